/*
 * Shows project covers as cards in a RecyclerView, sized so that two fit across the screen. The
 * adapter records the RecyclerView's side padding when it is attached and passes it to each new
 * holder, which fixes its cover width once. On each bind the holder loads the local cover file if
 * there is one, otherwise a remote image sized for the card, then fills in the title, date, author
 * avatar and comment and like counts. Shared books (a share id above 0) show the comment row and
 * the avatar; other books show only the plain date.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.AppState;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.LogHelper.Logger;
import com.obdedex.com.util.image.ImageLoader;

import java.util.Calendar;
import java.util.Locale;

public class CardListAdapter extends BaseRecyclerAdapter<ProjectModel> {
    /**
     * Sum of the RecyclerView's left and right padding. It stays 0 until onAttachedToRecyclerView
     * runs, and holders read it only when they are created, so a later padding change does not
     * reach holders that already exist.
     */
    private int horizontalPadding;
    Context mContext;
    public CardListAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflating with the parent but without attaching gives the item view the parent's layout
        // params, which the holder constructor casts to MarginLayoutParams to read the margins.
        View view = LayoutInflater.from(context).inflate(R.layout.view_card_list_item_inner, parent, false);
        return new CardPicItemViewHolder(view, horizontalPadding);
    }

    @Override
    protected void bindItem(ProjectModel data, RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CardPicItemViewHolder) {
            ((CardPicItemViewHolder) holder).bind(data);
        }
    }

    /**
     * 记录RecyclerView左右内边距之和，用于计算图片宽度。
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The padding is read here because it is known only once the adapter has a RecyclerView;
        // createViewHolder then passes it to every new holder.
        horizontalPadding = recyclerView.getPaddingLeft() + recyclerView.getPaddingRight();
    }

    /**
     * Holder for one card; the cover width is fixed at construction and the cover height is set
     * again on every bind.
     */
    static class CardPicItemViewHolder extends RecyclerView.ViewHolder{
        TextView descText;
        TextView dateText;
        ImageView headImage;
        ImageView authorAvatar;
        TextView commentCountText;
        TextView likeCountText;
        TextView dateOnlyText;//只有日期的文本
        RelativeLayout commentLayout;
        /**
         * Options for loading the remote cover; the width and height are copied from the cover's
         * layout params at construction.
         */
        private ImageLoader.LoadOptions imageOptions;
        /**
         * Avatar load options with cornerRadius -1, the same value ListPicAdapter uses for user
         * icons.
         */
        private ImageLoader.LoadOptions avatarOptions;
        private int imageWidth;

        public CardPicItemViewHolder(View itemView, int horizontalPadding) {
            super(itemView);
            headImage=itemView.findViewById(R.id.img_head);
            descText=itemView.findViewById(R.id.text_des);
            dateText=itemView.findViewById(R.id.text_date);
            authorAvatar=itemView.findViewById(R.id.iv_event_author);
            commentLayout=itemView.findViewById(R.id.rl_comment_layout);
            commentCountText=itemView.findViewById(R.id.tv_event_comment_count);
            likeCountText=itemView.findViewById(R.id.tv_event_like_count);
            dateOnlyText=itemView.findViewById(R.id.text_date_only);
            ViewGroup.LayoutParams params = headImage.getLayoutParams();

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // Takes half the screen width left after the RecyclerView padding, then subtracts this
            // item's own padding and margins. For example, screenWidth 1080, padding 40, item
            // padding 10+10 and margins 8+8 give (1080-40)/2 - 36 = 484.
            imageWidth = (CardListAdapter.screenWidth - horizontalPadding) / 2 - (itemView.getPaddingRight() + itemView.getPaddingLeft() + layoutParams.leftMargin + layoutParams.rightMargin);
            params.width = imageWidth;
            if (imageOptions == null){
                imageOptions = new ImageLoader.LoadOptions();
            }
            // The options keep the layout height as it was inflated; bind later changes
            // params.height, but these options are not updated.
            imageOptions.height = params.height;
            imageOptions.width = params.width;
            avatarOptions = new ImageLoader.LoadOptions();
            avatarOptions.cornerRadius = -1;
        }
        public void bind(ProjectModel projectModel){
            Logger.info("CardPicItemViewHolder", "layoutPosition=" + getLayoutPosition() + ", adapterPosition=" + getAdapterPosition());
            float scale = EditorConfig.scale;

            int srcWidth = imageWidth;
            int width = (int) ((float) imageWidth);
            // 按 330:484 的比例计算封面高度
            int height = (int) (srcWidth * 484.0f / 330.0f);

            ViewGroup.LayoutParams params = headImage.getLayoutParams();
            // Changes the shared layout params object in place, so every recycled holder gets its
            // height recomputed on each bind.
            params.height = height;
            String local=projectModel.getLocalCoverImage();
            // A local cover is used only when the path is set and the file still exists. Otherwise
            // the URL is built from the remote image, the target size and the page width.
            if (local!=null&& FileUtils.fileExists(local)){
                Logger.debug("ProjectBookPagerAdapter","bindData local="+local);
                projectModel.setLocalCoverImage(local);
                // The content description holds the path or URL that was loaded.
                headImage.setContentDescription(local);
                AppState.getInstance().getImageCache().displayThumbnail(local,headImage,width,height);
            }else {
                String albumUrl=projectModel.getImageUrl();
                String url= ImageUrlUtil.buildImageUrl(albumUrl, width, height, projectModel.getPageWidth());
                Logger.debug("ProjectBookPagerAdapter","bindData url="+url);
                headImage.setContentDescription(url);
                AppState.getInstance().getImageCache().display(url,headImage, imageOptions);

            }

            // A null or empty title clears the text, so a recycled card does not keep the previous
            // title.
            if (!TextUtils.isEmpty(projectModel.getTitle())){
                descText.setText(projectModel.getTitle()+"");
                Log.i("TestDes","getDescription: "+projectModel.getDescription()+"-----getAuthorDesc"+projectModel.getAuthorDesc());
            }else{
                descText.setText("");
            }
            // A shareBookId above 0 marks a shared book: the comment row is shown and the
            // date-only text is hidden. Otherwise it is the reverse.
            commentLayout.setVisibility(projectModel.getShareBookId() > 0 ? View.VISIBLE : View.GONE);
            dateOnlyText.setVisibility(projectModel.getShareBookId() > 0 ? View.GONE : View.VISIBLE);
            Calendar calendar=Calendar.getInstance();
            if (null!=projectModel.getMarkDate()){
                calendar.setTime(projectModel.getMarkDate());
                int iDay = calendar.get(Calendar.DATE);
                String day;
                // The day is padded to two digits but the month is not, so month 3 with day 5 ends
                // in "/3/05".
                if(iDay<10){
                    day = String.format(Locale.ENGLISH,"0%d",iDay);
                }else {
                    day = String.format(Locale.ENGLISH,"%d",iDay);
                }
                int iMonth = calendar.get(Calendar.MONTH) + 1;
                int iYear = calendar.get(Calendar.YEAR);
                dateText.setText(iYear+"/"+iMonth+"/"+day);
                dateOnlyText.setText(iYear+"/"+iMonth+"/"+day);
            }else{
                // With no mark date both date views are cleared, so recycled holders lose the old
                // date.
                dateText.setText("");
                dateOnlyText.setText("");
            }

            if (projectModel.getShareBookId() > 0) {
                authorAvatar.setVisibility(View.VISIBLE);
                AppState.getInstance().getImageCache().display(projectModel.getThumb(), authorAvatar, avatarOptions);
            } else {
                authorAvatar.setVisibility(View.GONE);
            }
            // A null or empty count is shown as "0".
            commentCountText.setText(TextUtils.isEmpty(projectModel.getCommentCount()) ? "0" : projectModel.getCommentCount());
            likeCountText.setText(TextUtils.isEmpty(projectModel.getLikedCount()) ? "0" : projectModel.getLikedCount());
        }
    }
}
