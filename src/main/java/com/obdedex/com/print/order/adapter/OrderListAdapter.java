/*
 * Shows the orders held by BaseRecyclerAdapter as order_list_item rows. OrderViewHolder.bind fills
 * each row's texts and cover image and shows only the buttons its status allows. Each button is
 * tagged with its row's Order and shares clickListener, which sends cancel and pay straight to
 * OnOrderActionListener and sends confirm-receipt through a confirmation CustomDialog first. The
 * action listener is called without a null check, so setActionListener has to run before any
 * button can be tapped.
 */
package com.obdedex.com.print.order.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.print.order.model.Order;
import com.obdedex.com.util.image.ImageLoader;

import java.text.SimpleDateFormat;

public class OrderListAdapter extends BaseRecyclerAdapter<Order> {

    /**
     * Used both to inflate rows and to build the confirmation dialog.
     */
    private Context context;

    public OrderListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.order_list_item, parent,false);
        return new OrderViewHolder(view);
    }

    @Override
    protected void bindItem(Order item, RecyclerView.ViewHolder viewHolder, int position) {
        OrderViewHolder holder = (OrderViewHolder) viewHolder;
        // The loader comes from the base adapter; bind leaves the image untouched when it is null.
        holder.bind(item,getImageLoader());
    }


    /**
     * One dialog is shared by all rows and is built lazily on the first confirm-receipt tap.
     */
    private CustomDialog confirmDialog;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // bind tags each button with its row's Order, so no position lookup is needed here.
            final Order order = (Order) v.getTag();
            switch (v.getId()) {
                case R.id.text_cancel:
                    // 取消订单
                    actionListener.onCancel(order);
                    break;
                case R.id.text_pay_now:
                    // 支付
                    actionListener.onPay(order);
                    break;
                case R.id.text_comfirm:
                    // 确认收货
                    if (confirmDialog == null) {
                        confirmDialog = new CustomDialog(context);
                        confirmDialog.setMessage("确认已收到货了吗？\n该操作完成后将不可撤销");
                        confirmDialog.setPositiveButton(R.string.text_cancel, null);
                    } else {
                        confirmDialog.dismiss();
                    }
                    // Rebinding this button on every tap makes it confirm the order just tapped
                    // rather than the one captured when the dialog was first built.
                    confirmDialog.setNeutralButton("确认收货", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            actionListener.onConfirm(order);
                        }
                    });
                    confirmDialog.show();
                    break;
            }
        }
    };

    public void setActionListener(OnOrderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private OnOrderActionListener actionListener;

    public interface OnOrderActionListener{
        void onPay(Order order);
        void onCancel(Order order);
        void onConfirm(Order order);
    }

    /**
     * Looks up the row's views once and keeps them for reuse as the row is recycled.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView titleText;
        TextView pageStyleText;
        TextView coverText;
        TextView priceText;
        TextView shippingText;
        TextView totalText;
        TextView quantityText;
        ViewGroup buttonLayout;
        TextView statusText;
        TextView timeText;
        TextView confirmButton;
        TextView cancelButton;
        TextView payButton;
        TextView printNumberText;

        public OrderViewHolder(View rootView) {
            super(rootView);
            // The root view's tag holds this holder.
            rootView.setTag(this);

            timeText = (TextView) rootView.findViewById(R.id.text_time);
            statusText = (TextView) rootView.findViewById(R.id.text_status);
            image = (ImageView) rootView.findViewById(R.id.img_pic);
            titleText = (TextView) rootView.findViewById(R.id.textTitle);
            printNumberText = (TextView) rootView.findViewById(R.id.text_print_number);
            pageStyleText = (TextView) rootView.findViewById(R.id.text_print_style);
            coverText = (TextView) rootView.findViewById(R.id.text_face);
            priceText = (TextView) rootView.findViewById(R.id.text_price);
            shippingText = (TextView) rootView.findViewById(R.id.text_tran_free);
            totalText = (TextView) rootView.findViewById(R.id.text_money);

            cancelButton = (TextView) rootView.findViewById(R.id.text_cancel);
            payButton = (TextView) rootView.findViewById(R.id.text_pay_now);
            quantityText = (TextView) rootView.findViewById(R.id.text_num);
            confirmButton = (TextView) rootView.findViewById(R.id.text_comfirm);
            buttonLayout = (ViewGroup) rootView.findViewById(R.id.layout_button);

        }

        public void bind(Order order, ImageLoader loader) {
            // With a null order, the row keeps whatever a previous bind put there.
            if (order == null) {
                return;
            }

            // time
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
            String format = null;
            try {
                format = sdf.format(order.getCreateDate());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If formatting fails, for example on a missing date, the time text becomes null and
            // the view shows nothing.
            timeText.setText(format);

            // 按钮事件
            cancelButton.setTag(order);
            payButton.setTag(order);
            confirmButton.setTag(order);
            cancelButton.setOnClickListener(clickListener);
            payButton.setOnClickListener(clickListener);
            confirmButton.setOnClickListener(clickListener);

            // 状态
            int status = order.getStatus();
            switch (status) {
                case 1:
                    statusText.setText("待付款");
                    cancelButton.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    statusText.setText("等待发货");
                    cancelButton.setVisibility(View.GONE);
                    payButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    statusText.setText("已发货");
                    cancelButton.setVisibility(View.GONE);
                    payButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    statusText.setText("交易成功");
                    cancelButton.setVisibility(View.GONE);
                    payButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    statusText.setText("交易失败");
                    cancelButton.setVisibility(View.GONE);
                    payButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                    break;
            }
            printNumberText.setText("打印页数：" + order.getBookPageNum());
            pageStyleText.setText("页数规格："+order.getPageNumDes());
            coverText.setText("封面类型："+order.getCoverName());
            // Amounts are stored in hundredths and divided by 100f for display, so a price of 1990
            // shows as ¥19.9.
            priceText.setText("¥" + order.getPrice() / 100f);
            shippingText.setText("(含运费 ¥" + order.getFreight() / 100f + ")");
            // The total is unit price times quantity plus freight, divided once at the end: price
            // 1990, amount 2 and freight 1000 give 4980, which shows as ¥49.8.
            totalText.setText("¥" + (order.getPrice() * order.getAmount() + order.getFreight()) / 100f);
            // The quantity badge appears only for more than one copy, and is hidden otherwise so
            // recycled rows do not show a stale count.
            if(order.getAmount() > 1) {
                quantityText.setVisibility(View.VISIBLE);
                quantityText.setText("x"+order.getAmount());
            }else {
                quantityText.setVisibility(View.GONE);
            }

            // 图片
            if (loader != null) {
                loader.display(order.getCoverPreview(), image);
            }
        }
    }

}
