/*
 * Shows a user's print orders in a RecyclerView: each row is bound from an Order by an inner view
 * holder, and the buttons a row shows depend on the order's status code. Every button shares one
 * click listener, which reads the Order from the button's tag and passes it to an
 * OrderActionListener set with setListener. Cancel and pay go to that listener at once, while
 * confirm-receipt first opens a reused MessageDialog and calls the listener only when its confirm
 * button is pressed. setListener must be called before any button is tapped, because the click
 * listener calls the listener without a null check.
 */
package com.obdedex.com.print.order.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.MessageDialog;
import com.obdedex.com.print.order.model.Order;
import com.obdedex.com.util.image.ImageLoadOptions;

import java.text.SimpleDateFormat;

/**
 * 我的订单列表适配器
 */
public class MyOrderListAdapter extends BaseRecyclerAdapter<Order> {
    /**
     * Kept so rows can be inflated and the confirm-receipt dialog can be built from inside the
     * click listener.
     */
    private Context context;
    public MyOrderListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        // Passing false leaves attaching the row to the parent to the RecyclerView, while the
        // parent still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.order_list_item, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    protected void onBindItem(Order order, RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateItemViewHolder only ever creates OrderViewHolder
        // instances.
        OrderViewHolder h = (OrderViewHolder) holder;
        h.bind(order, getImageLoadOptions());
    }


    /**
     * One listener serves the cancel, pay and confirm buttons of every row, and it tells them
     * apart by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // bind stores the row's Order as each button's tag, so the tapped order comes back
            // here without needing an adapter position.
            Order item = (Order) v.getTag();
            switch (v.getId()) {
                case R.id.text_cancel:
                    listener.onCancelOrder(item);
                    break;
                case R.id.text_pay_now:
                    listener.onPay(item);
                    break;
                case R.id.text_comfirm:
                    // The dialog is built once and its message and cancel button are set only
                    // then, so later taps reuse the same instance.
                    if (dialog == null) {
                        dialog = new MessageDialog(context);
                        dialog.setMessage("确认已收到货了吗？\n该操作完成后将不可撤销");
                        dialog.setCancelButton(R.string.text_cancel, null);
                    } else {
                        // Dismissing first keeps a dialog that is still on screen from being shown
                        // again on top of itself.
                        dialog.dismiss();
                    }
                    String negativeReally = "确认收货";
                    // The confirm button is set again on every tap so that its handler refers to
                    // the order that was just tapped rather than an earlier one.
                    dialog.setConfirmButton(negativeReally, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            listener.onConfirmReceive(item);
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    };
    /**
     * Created on the first confirm-receipt tap and kept for the adapter's lifetime.
     */
    private MessageDialog dialog;
    /**
     * Receives the pay, cancel and confirm-receipt actions, and stays null until setListener is
     * called.
     */
    private OrderActionListener listener;


    /**
     * Looks up all row views once, in the constructor, so that bind only sets values on views it
     * already holds.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        //商品基本信息
        TextView timeText;//下单时间
        TextView statusText;
        ImageView picImage;//商品图片
        TextView printNumberText;//打印页数
        TextView printStyleText;//页数规格
        TextView faceText;//封面类型
        TextView priceText;//单价
        TextView numText;//数量
        TextView moneyText;//合计
        TextView titleText;
        TextView transFreeText;//运费


        TextView cancelButton;//取消订单
        TextView payNowButton;//立即付款
        TextView confirmButton;//确认收货
        ViewGroup buttonLayout;

        public OrderViewHolder(View itemView) {
            super(itemView);
            // The root view's tag holds this holder, while the button tags hold the bound Order.
            itemView.setTag(this);
            timeText = (TextView) itemView.findViewById(R.id.text_time);
            statusText = (TextView) itemView.findViewById(R.id.text_status);
            picImage = (ImageView) itemView.findViewById(R.id.img_pic);
            titleText = (TextView) itemView.findViewById(R.id.textTitle);
            printNumberText = (TextView) itemView.findViewById(R.id.text_print_number);
            printStyleText = (TextView) itemView.findViewById(R.id.text_print_style);
            faceText = (TextView) itemView.findViewById(R.id.text_face);
            priceText = (TextView) itemView.findViewById(R.id.text_price);
            transFreeText = (TextView) itemView.findViewById(R.id.text_tran_free);
            moneyText = (TextView) itemView.findViewById(R.id.text_money);

            cancelButton = (TextView) itemView.findViewById(R.id.text_cancel);
            payNowButton = (TextView) itemView.findViewById(R.id.text_pay_now);
            numText = (TextView) itemView.findViewById(R.id.text_num);
            confirmButton = (TextView) itemView.findViewById(R.id.text_comfirm);
            buttonLayout = (ViewGroup) itemView.findViewById(R.id.layout_button);
        }


        /**
         * Returns at once for a null order, which leaves the recycled row showing whatever it held
         * before.
         */
        public void bind(Order item, ImageLoadOptions ImageLoadOptions) {
            if (item == null) return;
            // The pattern gives month, day, hour and minute, so for example 5 March at 14:07 shows
            // as "03/05 14:07".
            SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
            String timeStr = null;
            // If formatting throws, the stack trace is printed and timeText is set to null, which
            // clears the text.
            try {
                timeStr = format.format(item.getCreateTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            timeText.setText(timeStr);
            // The tags and the listener are set on every bind because a recycled holder may still
            // carry the tag of a different order.
            cancelButton.setTag(item);
            payNowButton.setTag(item);
            confirmButton.setTag(item);
            cancelButton.setOnClickListener(clickListener);
            payNowButton.setOnClickListener(clickListener);
            confirmButton.setOnClickListener(clickListener);

            // Each status sets the status text and all button visibilities. Status 1 shows cancel
            // and pay, status 3 shows only confirm, and statuses 2, 4 and 5 to 8 hide the whole
            // button row.
            switch (item.getStatus()) {
                case 1:
                    statusText.setText("待付款");
                    cancelButton.setVisibility(View.VISIBLE);
                    payNowButton.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    statusText.setText("等待发货");
                    cancelButton.setVisibility(View.GONE);
                    payNowButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    statusText.setText("已发货");
                    cancelButton.setVisibility(View.GONE);
                    payNowButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    statusText.setText("交易成功");
                    cancelButton.setVisibility(View.GONE);
                    payNowButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    statusText.setText("交易失败");
                    cancelButton.setVisibility(View.GONE);
                    payNowButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                    break;
            }


            printNumberText.setText("打印页数：" + item.getPageCount());
            printStyleText.setText("页数规格：" + item.getPageSpec());
            faceText.setText("封面类型：" + item.getCoverType());
            // Amounts are divided by 100.0F for display, so a price of 1250 shows as ¥12.5.
            priceText.setText("¥" + item.getPrice() / 100.0F);
            transFreeText.setText("(含运费 ¥" + item.getFreight() / 100.0F + ")");
            // The total is price times quantity plus freight, and it is divided by 100 only at the
            // end. For example, price 1250, quantity 2 and freight 800 give (2500 + 800) / 100 =
            // ¥33.0.
            moneyText.setText("¥" + (item.getPrice() * item.getQuantity() + item.getFreight()) / 100.0F);
            // A quantity of 1 or less hides the count instead of showing "x1".
            if (item.getQuantity() > 1) {
                numText.setVisibility(View.VISIBLE);
                numText.setText("x" + item.getQuantity());
            } else {
                numText.setVisibility(View.GONE);
            }
            // When no image options are supplied, the picture is not loaded and picImage keeps its
            // previous content.
            if (ImageLoadOptions != null) {
                ImageLoadOptions.load(item.getImageUrl(), picImage);
            }
        }
    }

    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * These are the actions a row can trigger, and each receives the Order taken from the tapped
     * button's tag.
     */
    public interface OrderActionListener {
        void onPay(Order order);

        void onConfirmReceive(Order order);

        void onCancelOrder(Order order);
    }
}
