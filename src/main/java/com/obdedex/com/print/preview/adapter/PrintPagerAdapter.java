/*
 * Supplies the pages of a print-book preview pager from a list of PageData, choosing the mask,
 * icon and cut overlay by each page's type string. Each page view is measured to its parent's size
 * as soon as it is inflated, so the image URL and the load size can use the image's measured
 * width. Clicks on a page's icon button go to the external click listener, and all other clicks go
 * to the base adapter. The adapter also holds a PrintBook for callers to store and read back.
 */
package com.obdedex.com.print.preview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BasePagerAdapter;
import com.obdedex.com.print.preview.model.PageData;
import com.obdedex.com.print.preview.model.PrintBook;
import com.obdedex.com.print.preview.view.PrintCutView;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.ImageUrlBuilder;

public class PrintPagerAdapter extends BasePagerAdapter<PageData> {


    private View.OnClickListener clickListener;
    private PrintBook printBook;

    @Override
    protected View createPageView(ViewGroup parent, int position) {
        // The page is measured right away with the parent's exact layout width and height, so
        // imageView.getMeasuredWidth() already has a value in bindPageView before layout has run.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_print_preview_page, parent, false);
        ViewGroup.LayoutParams lp = parent.getLayoutParams();
        view.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(lp.height,View.MeasureSpec.EXACTLY));
        return view;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public PrintBook getPrintBook() {
        return printBook;
    }

    @Override
    protected boolean isPageEnabled(int pos) {
        // Every page is enabled, whatever its type.
        return true;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Cover pages get a fixed caption, content pages get a counter, and every other type gets
        // no title.
        switch (getItem(position).getType()) {
            case "cover":
                return "默认按手帐创建日期顺序排列";
            case "content":
                // The counter skips two leading pages and leaves out five pages in total. For
                // example, with 10 pages, position 3 gives "1/5".
                return (position - 2) + "/" + (getCount() - 5);
        }
        return null;
    }

    @Override
    protected void bindPageView(View pageView, int position) {

        PageData page = getItem(position);
        ImageView imageView = (ImageView) pageView.findViewById(R.id.image);
        ImageView maskImage = (ImageView) pageView.findViewById(R.id.mask_image);
        ImageView iconButton = (ImageView) pageView.findViewById(R.id.btn_icon);
        PrintCutView printCutView = (PrintCutView) pageView.findViewById(R.id.printCutView);

        // The tag carries the page type, so the external click listener can tell which kind of
        // page's icon was tapped.
        iconButton.setTag(page.getType());
        iconButton.setOnClickListener(this);

        String url = page.url;
        // Only URLs that begin with "http:" are rebuilt to the measured width. Any other URL,
        // including one beginning with "https:", is loaded as it is.
        if (url != null && url.startsWith("http:")) {
            url = ImageUrlBuilder.build(page.url, imageView.getMeasuredWidth(), 0, 0);
        }

        // Visibility and mask are reset before the type switch because a page view can be rebound
        // to a page of a different type.
        printCutView.setVisibility(View.GONE);
        iconButton.setVisibility(View.GONE);
        maskImage.setImageResource(R.drawable.bg_covertop);

        ImageLoader.with(pageView.getContext())
                .loadWithSize(url, imageView, imageView.getMeasuredWidth(), 0);

        // Types that match no case keep the reset state set above: no icon, no cut view and the
        // cover-top mask.
        switch (page.getType()) {
            case "head_page_front":
                maskImage.setImageResource(R.drawable.bg_covertop);
                iconButton.setVisibility(View.VISIBLE);
                iconButton.setImageResource(R.drawable.ic_order_head_edit);
                break;
            case "cover":
                iconButton.setVisibility(View.VISIBLE);
                iconButton.setImageResource(R.drawable.btn_skn_order);
                maskImage.setImageResource(R.drawable.bg_covershadow);
                break;
            case "back_cover":
                iconButton.setVisibility(View.GONE);
                maskImage.setImageResource(R.drawable.bg_printer_back);
                break;
            case "content":
                maskImage.setImageResource(R.drawable.bg_covertop);
                printCutView.setVisibility(View.VISIBLE);
                iconButton.setVisibility(View.GONE);
                break;
        }
    }

    public void setPrintBook(PrintBook printBook) {
        this.printBook = printBook;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Icon clicks stop here and go only to the external listener, even when that listener is
        // null.
        if (v.getId() == R.id.btn_icon) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
            return;
        }
        super.onClick(v);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager recreate every page on notifyDataSetChanged, so
        // pages are rebound with the current data.
        return POSITION_NONE;
    }

}
