/*
 * Supplies the pages of a print preview pager, one PageData item per page. Each page view is
 * inflated and measured to the container's size. It is then bound with the item's image and with
 * an overlay chosen by the item's type string. Cover, back cover, head page and content types each
 * pick their own mask drawable and show or hide the edit icon and the cut view. Taps on the edit
 * icon go to an outside click listener, and the page type is in the icon's tag.
 */
package com.obdedex.com.print.preview.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BasePagerAdapter;
import com.obdedex.com.print.preview.model.PageData;
import com.obdedex.com.print.preview.model.PrintBook;
import com.obdedex.com.print.preview.view.PrintCutView;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;

public class PrintPreviewPageAdapter extends BasePagerAdapter<PageData> {

    private PrintBook book;

    @Override
    protected View createPageView(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_print_preview_page, container, false);
        // Measuring now, with exact specs from the container's layout params, gives the image a
        // measured width before any layout pass, so bindPageView can request an image of that
        // width.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view;
    }

    @Override
    protected void bindPageView(View view, int position) {
        PageData item = getItemAt(position);

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        ImageView maskText = (ImageView) view.findViewById(R.id.mask_image);
        ImageView maskIcon = (ImageView) view.findViewById(R.id.btn_icon);
        PrintCutView cutView = (PrintCutView) view.findViewById(R.id.printCutView);

        // The type tag lets the outside click listener tell which kind of page's icon was tapped.
        maskIcon.setTag(item.getType());
        maskIcon.setOnClickListener(this);

        String url = item.url;
        String type = item.getType();
        // Only URLs starting with "http:" are rewritten to a width-sized image URL; any other
        // value, including null, is passed to the loader unchanged.
        if (url != null && url.startsWith("http:")) {
            int width = imageView.getMeasuredWidth();
            url = ImageUrlUtil.buildImageUrl(item.url, width, 0, 0);
        }

        // Views are recyclable, so the cut view, icon and mask are reset here before the switch
        // sets them; types not listed in the switch keep these defaults.
        cutView.setVisibility(View.GONE);
        maskIcon.setVisibility(View.GONE);
        maskText.setImageResource(R.drawable.bg_covertop);

        ImageLoaderFactory.get(view.getContext()).display(url, imageView, imageView.getMeasuredWidth(), 0);

        switch (type) {
            case "cover":
                // 封面
                maskIcon.setVisibility(View.VISIBLE);
                maskIcon.setImageResource(R.drawable.btn_skn_order);
                maskText.setImageResource(R.drawable.bg_covershadow);
                break;
            case "back_cover":
                // 封底
                maskIcon.setVisibility(View.GONE);
                maskText.setImageResource(R.drawable.bg_printer_back);
                break;
            case "head_page_front":
                maskText.setImageResource(R.drawable.bg_covertop);
                maskIcon.setVisibility(View.VISIBLE);
                maskIcon.setImageResource(R.drawable.ic_order_head_edit);
                break;
            case "content":
                // 内容页
                maskText.setImageResource(R.drawable.bg_covertop);
                cutView.setVisibility(View.VISIBLE);
                maskIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the edit icon's clicks are routed to clickListener, and they are dropped if none is
        // set; every other click falls through to the base adapter's handling.
        if (id == R.id.btn_icon) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PageData item = getItemAt(position);
        String type = item.getType();
        switch (type) {
            case "cover":
                // 封面
                return "默认按手帐创建日期顺序排列";
            case "content":
                // 内容页
                return (position - 2) + "/" + (getCount() - 5);
            default:
                break;
        }
        return null;
    }

    @Override
    protected boolean isRecyclable(int position) {
        return true;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager drop and rebuild every page on
        // notifyDataSetChanged, so new data always shows.
        return PagerAdapter.POSITION_NONE;
    }

    public PrintBook getBook() {
        return book;
    }

    public void setBook(PrintBook book) {
        this.book = book;
    }

    /**
     * Receives clicks on the edit icon of a page; it may be null.
     */
    private View.OnClickListener clickListener;

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
