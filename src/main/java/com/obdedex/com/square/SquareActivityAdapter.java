/*
 * Recycler adapter that shows topic items as fixed-ratio cards. Each holder sizes its card from
 * screenWidth and the layout margins once, when it is created. bind then fills the title, total
 * count and thumbnail through the adapter's image loader. createViewHolder inflates the card and
 * passes it through ViewUtils.adjustView before wrapping it.
 */
package com.obdedex.com.square;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.TopicModel;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.editor.EditorDateUtil.ColorParser;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.util.ViewUtils;
import com.obdedex.com.util.image.ImageLoader;

import java.util.Locale;

public class SquareActivityAdapter extends BaseRecyclerAdapter<TopicModel> {

    public SquareActivityAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.view_square_activity_item, parent, false);
        ViewUtils.adjustView(view);

        return new ActivityViewHolder(view);
    }

    @Override
    protected void bindItem(TopicModel item, RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are skipped and stay unbound.
        if (holder instanceof ActivityViewHolder) {
            ((ActivityViewHolder)holder).bind(item, getImageLoader());
        }
    }

    public static class ActivityViewHolder extends RecyclerView.ViewHolder {
        private int itemWidth;
        private int itemHeight;
        ImageView imageView;
        TextView titleView;
        TextView numberView;
        private ViewGroup parentLayout;
        private View dividerLine;
        private ImageLoader.LoadOptions imageOptions;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // Width is the screen minus the card's side margins, and height keeps a 355:194 ratio;
            // a 1080 px screen with 30 px margins gives 1020 wide and 1020 * 194 / 355 = 557 high
            // after truncation.
            itemWidth = screenWidth - params.leftMargin - params.rightMargin;
            itemHeight = (int) (itemWidth * 194f / 355);
            itemView.getLayoutParams().height = itemHeight;
            itemView.getLayoutParams().width = itemWidth;
            itemView.requestLayout();

            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.title);
            numberView = (TextView) itemView.findViewById(R.id.number);
            // The number's parent is kept so bind can show the whole count group, not only the
            // text.
            parentLayout = (ViewGroup) numberView.getParent();
            dividerLine = itemView.findViewById(R.id.vline);

            // Built once per holder and reused on every bind, asking the loader for an image at
            // the card's size with 3 dp corners.
            imageOptions = new ImageLoader.LoadOptions();
            imageOptions.width = itemWidth;
            imageOptions.height = itemHeight;
            imageOptions.cornerRadius = DensityUtil.dp(3f);
        }

        public void bind(TopicModel activity, ImageLoader imageLoader) {
            titleView.setText(activity.getTitle());
            // Divider and count group are reset to visible on every bind because a recycled holder
            // keeps whatever state it last had.
            dividerLine.setVisibility(View.VISIBLE);
            parentLayout.setVisibility(View.VISIBLE);
            // Locale.ENGLISH keeps the count in ASCII digits whatever the device language.
            numberView.setText(String.format(Locale.ENGLISH, "%d", activity.getTotalNum()));
            // The default colour fills the image view until the thumbnail is drawn.
            imageView.setBackgroundColor(ColorParser.defaultColor());
            imageLoader.display(activity.getThumb(), imageView, imageOptions);


        }
    }

}
