/*
 * Binds TopicModel items into fixed-size cards for a RecyclerView. createViewHolder inflates the
 * card layout and applies the app typeface, and bindItem hands each model and the adapter's image
 * loader to ItemViewHolder.setupData. The holder sizes itself once, when it is built, from the
 * screen width and the layout margins. It reuses one set of image-loader params, sized to the
 * card, for every bind.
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
import com.obdedex.com.editor.util.ColorUtil;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.TypefaceUtil;
import com.obdedex.com.util.imageloader.ImageLoader;

import java.util.Locale;

public class SquareTopicAdapter extends BaseRecyclerAdapter<TopicModel> {

    public SquareTopicAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View contentView = mLayoutInflater.inflate(R.layout.view_square_activity_item, parent, false);
        TypefaceUtil.setTypeface(contentView);
        return new ItemViewHolder(contentView);
    }

    @Override
    protected void bindItem(TopicModel data, RecyclerView.ViewHolder viewHolder, int position) {
        // Only ItemViewHolder instances are filled; any other holder type is left as it is.
        if(viewHolder instanceof ItemViewHolder) {
            ((ItemViewHolder)viewHolder).setupData(data, getImageLoader());
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private int itemWidth;
        private int itemHeight;

        ImageView imageView;
        TextView titleView;
        TextView numberView;
        private ViewGroup numberLayout;
        private View lineView;
        private ImageLoader.Params mImageParams;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // Needs margin-capable layout params from the parent the view was inflated against,
            // otherwise this cast fails.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            itemWidth = mScreenWidth - params.leftMargin - params.rightMargin;
            // Keeps a 355:194 aspect ratio; e.g. a 1080px screen with 12px margins on each side
            // gives width 1056 and height (int)(1056*194/355) = 577.
            itemHeight = (int)(itemWidth * 194f/355f);

            itemView.getLayoutParams().height = itemHeight;
            itemView.getLayoutParams().width = itemWidth;
            itemView.requestLayout();

            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.title);
            numberView = (TextView) itemView.findViewById(R.id.number);
            // The number's parent is kept so setupData can show the whole counter block, not just
            // the text.
            numberLayout = (ViewGroup) numberView.getParent();
            lineView = itemView.findViewById(R.id.vline);
            // Decoded images are capped at the card size and drawn with 3dp rounded corners.
            mImageParams = new ImageLoader.Params();
            mImageParams.maxWidth = itemWidth;
            mImageParams.maxHeight = itemHeight;
            mImageParams.cornerRadius = ValueUtil.dip2px(3f);
        }

        public void setupData(TopicModel model, ImageLoader imageLoader) {
            titleView.setText(model.getTitle());
            lineView.setVisibility(View.VISIBLE);
            numberLayout.setVisibility(View.VISIBLE);
            // Locale.ENGLISH keeps the count in ASCII digits whatever the device locale.
            numberView.setText(String.format(Locale.ENGLISH, "%d", model.getTotalNum()));
            // Gives each card a random background color, visible behind the image while the
            // thumbnail loads.
            imageView.setBackgroundColor(ColorUtil.getRandom());
            imageLoader.loadImage(model.getThumb(), imageView, mImageParams);
        }
    }
}
