/*
 * Binds ProjectModel items into cards that show a cover image, a title and a date. The adapter
 * records the RecyclerView's horizontal padding when it is attached and passes it to each new
 * holder. The holder sizes its image to half of the remaining width, minus its own padding and
 * margins. On bind, the holder sets the image height from that width and loads a local cover file
 * if one exists, or else a sized thumbnail URL. It then fills the title and the mark date as text.
 */
package com.obdedex.com.myevents.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.log.Lg;

import java.util.Calendar;
import java.util.Locale;

public class CardPicAdapter extends BaseRecyclerAdapter<ProjectModel> {

    Context context;

    /**
     * Sum of the RecyclerView's left and right padding. It is 0 until onAttachedToRecyclerView
     * runs and is read only when a holder is created.
     */
    private int mParentPadding;

    public CardPicAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Each holder takes the padding value current at its creation, so holders already made are
        // not resized if it changes.
        return new CardPicItemViewHolder(LayoutInflater.from(context).inflate(R.layout.view_card_list_item_inner, parent, false),mParentPadding);
    }

    @Override
    protected void bindItem(ProjectModel model, RecyclerView.ViewHolder viewHolder, int position) {
        // Holders of any other type are skipped instead of failing on the cast.
        if(viewHolder instanceof CardPicItemViewHolder){
            ((CardPicItemViewHolder) viewHolder).setupData(model);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Captured once on attach, so later padding changes on the RecyclerView are not picked up.
        mParentPadding = recyclerView.getPaddingLeft() + recyclerView.getPaddingRight();
    }

    static class CardPicItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imgHead;
        TextView textDes;
        TextView textDate;

        /**
         * Image width computed once in the constructor and reused on every bind to size the image
         * and request the cover.
         */
        private int mInnerWidth;
        /**
         * Size limits given to the image loader for remote covers, taken from the image's layout
         * size in the constructor.
         */
        private ImageLoader.Params mImageParam;

        public CardPicItemViewHolder(View itemView,int parentPadding) {
            super(itemView);
            imgHead = (ImageView) itemView.findViewById(R.id.img_head);
            textDes = (TextView) itemView.findViewById(R.id.text_des);
            textDate = (TextView) itemView.findViewById(R.id.text_date);

            ViewGroup.LayoutParams imageLp = imgHead.getLayoutParams();
            // The cast needs margin layout params; inflating against the parent without attaching
            // gives the item the parent's generated params.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // Example: screenWidth 1080 and parentPadding 40 give 520; with 20 of item padding and
            // 20 of margins, the width is 480.
            imageLp.width = (screenWidth - parentPadding) / 2 - (itemView.getPaddingRight() + itemView.getPaddingLeft()+ params.leftMargin+params.rightMargin);
            mInnerWidth = imageLp.width;

            if (mImageParam == null) {
                mImageParam = new ImageLoader.Params();
            }
            // This is the image's layout height as it stands here, before setupData overwrites it.
            mImageParam.maxHeight = imageLp.height;
            mImageParam.maxWidth = imageLp.width;
        }

        public void setupData(ProjectModel model){
            int position = getLayoutPosition();
            int adapterPosition = getAdapterPosition();
            Lg.i("CardPicItemViewHolder","layoutPosition="+position+", adapterPosition="+adapterPosition);
            float scale = EditorConfig.DEVICE_SCALE;
            int width = mInnerWidth;

            // Keeps a 330:484 aspect, so a width of 330 gives 484 and a width of 480 gives 704.
            int height = (int) (mInnerWidth*484f/330f);
            ViewGroup.LayoutParams imageLp = imgHead.getLayoutParams();
            imageLp.height = height;

            String localCover = model.getLocalCoverImage();
            // The local file is used only when the path is set and the file still exists.
            if (localCover!=null&& IOUtils.fileExists(localCover)){
                Lg.d("ProjectBookPagerAdapter","bindData local="+localCover);
                model.setLocalCoverImage(localCover);
                imgHead.setContentDescription(localCover);
                // The content description records which path or URL was shown.
                AppState.getInstance().getDefaultImageLoader().loadImageClipHeight(localCover, imgHead, width, height);
            }else{
                // The thumbnail URL is built from the image URL, the target size and the page
                // width.
                String url = OssImageProcessUtil.getThumbUrl(model.getImageUrl(),width,height,model.getPageWidth());
                Lg.d("ProjectBookPagerAdapter","bindData url="+url);
                imgHead.setContentDescription(url);
                AppState.getInstance().getDefaultImageLoader().loadImage(url, imgHead, mImageParam);
            }

            // A null or empty title clears the text, so a recycled holder does not keep the
            // previous item's title.
            if (!TextUtils.isEmpty(model.getTitle())){
                textDes.setText(model.getTitle()+"");

                Log.i("TestDes","getDescription: "+model.getDescription()+"-----getAuthorDesc"+
                        model.getAuthorDesc());
            }else{
                textDes.setText("");
            }
            // Date parts are read in the device's default time zone.
            Calendar calendar = Calendar.getInstance();
            if (model.getMarkDate() != null) {
                calendar.setTime(model.getMarkDate());
                int mDate = calendar.get(Calendar.DATE);
                String mDatestr;
                // Only the day is zero-padded; for day 5 of month index 2 the text ends in
                // "/3/05".
                if (mDate < 10){
                    mDatestr = String.format(Locale.ENGLISH, "0%d",mDate);
                }else {
                    mDatestr = String.format(Locale.ENGLISH, "%d",mDate);
                }
                int mMonthstr = calendar.get(Calendar.MONTH);
                // Calendar.MONTH counts from zero, hence the added one.
                mMonthstr += 1;
                int mYear = calendar.get(Calendar.YEAR);
                textDate.setText(mYear+"/"+mMonthstr+"/"+mDatestr);
            } else {
                // Cleared so that a recycled view shows no stale date.
                textDate.setText("");
            }
        }
    }

}
