/*
 * Shows projects in a grid of square cards, sized from the screen width, the column count and the
 * RecyclerView's horizontal padding. The adapter inflates TemplateViewHolder cards, and each
 * holder fills its views and starts image loads in setupViewData. On an item click it snapshots
 * the thumbnail into a bitmap before delegating to the base click handling, and listeners read it
 * back through getClickItemSnapshot. Clicks on the like-count view go to a separate listener,
 * using the ProjectModel stored in that view's tag.
 */
package com.obdedex.com.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.editor.util.ColorUtil;
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.log.Lg;

public class TemplateAdapter extends BaseRecyclerAdapter<ProjectModel> {

    /**
     * Sum of the RecyclerView's left and right padding, captured on attach; holders created
     * afterwards use it to size their thumbnails.
     */
    private int mParentPadding;
    private int mColumns;
    /**
     * Bitmap of the most recently clicked thumbnail, replaced on every item click.
     */
    private Bitmap mClickItemSnapshot;
    private OnItemClickListener<ProjectModel> mOnLikeClickListener;

    public TemplateAdapter(Context context, int cols) {
        super(context);
        mColumns = cols;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Passes the column count and the captured parent padding so each holder can compute its
        // thumbnail width once, at creation.
        return new TemplateViewHolder(LayoutInflater.from(getContext())
                .inflate(R.layout.view_square_project_item, parent, false),mColumns,mParentPadding);
    }

    @Override
    protected void bindItem(ProjectModel data, RecyclerView.ViewHolder viewHolder, int layoutPosition) {
        TemplateViewHolder holder = (TemplateViewHolder) viewHolder;
        holder.setupViewData(data, AppState.getInstance().getDefaultImageLoader());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mParentPadding = recyclerView.getPaddingLeft()+recyclerView.getPaddingRight();
    }

    @Override
    protected void notifyItemClick(View v) {
        // 截取缩略图
        View thumbView = v.findViewById(R.id.thumbView);
        // Takes a screen-aspect slice of the thumbnail, capped at the thumbnail's height. For
        // example, on a 1080x1920 screen a 500-wide thumbnail gives 888, which drops to 690 if the
        // thumbnail is only 690 tall. The thumbnail must already be laid out with a nonzero size
        // for createBitmap to accept it.
        int h = (int)((float)(screenHeight * thumbView.getWidth())/screenWidth);
        if(h > thumbView.getHeight()){
            h = thumbView.getHeight();
        }
        // RGB_565 has no alpha channel and uses 2 bytes per pixel, half the memory of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(thumbView.getWidth(),h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        thumbView.draw(canvas);
        // Detaches the bitmap from the canvas once drawing is finished.
        canvas.setBitmap(null);
        // This must be stored before super.notifyItemClick so click listeners can read it through
        // getClickItemSnapshot.
        mClickItemSnapshot = bitmap;
        super.notifyItemClick(v);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.likeCountView){
            if(mOnLikeClickListener != null){
                // The tag was set to this card's ProjectModel in setupViewData, so it always
                // matches the model currently bound to the view.
                ProjectModel data = (ProjectModel) v.getTag();
                this.mOnLikeClickListener.onItemClick2(data,indexOf(data));
            }
        }else {
            super.onClick(v);
        }
    }

    public OnItemClickListener<ProjectModel> getOnLikeClickListener() {
        return mOnLikeClickListener;
    }

    public void setOnLikeClickListener(OnItemClickListener<ProjectModel> onLikeClickListener) {
        this.mOnLikeClickListener = onLikeClickListener;
    }

    public Bitmap getClickItemSnapshot(){
        return mClickItemSnapshot;
    }

    /**
     * Holds one card's views and reusable loader parameters; the thumbnail width is computed once
     * in the constructor and reused on every bind.
     */
    private static class TemplateViewHolder extends RecyclerView.ViewHolder{
        public ProjectModel mProjectModel;
        public TextView mTitleView;
        public ImageView mImageView;
        public TextView mUserNameView;
        public ImageView mUserAvatarView;
        public TextView mLikeCountView;
        public TextView mCommentCountView;
        /**
         * Shared by all holders and computed by the first one: 3dp rounded to pixels, e.g. density
         * 2 gives (int)6.5 = 6.
         */
        private static int cornerRadius;

        private int mColumnCount;
        private ImageLoader.Params mImageParam;
        private ImageLoader.Params mAvatarParam;
        private int mInnerWidth;

        public TemplateViewHolder(View itemView, int columnCount, int parentPadding) {
            super(itemView);
            mColumnCount = columnCount;
            // The item view's tag points back to this holder.
            itemView.setTag(this);

            if(cornerRadius==0){
                cornerRadius = (int)(3* itemView.getResources().getDisplayMetrics().density+0.5);
            }
            mTitleView = (TextView) itemView.findViewById(R.id.titleView);
            mImageView = (ImageView) itemView.findViewById(R.id.thumbView);
            mUserNameView = (TextView) itemView.findViewById(R.id.userNameView);
            mUserAvatarView = (ImageView) itemView.findViewById(R.id.userIconView);
            mLikeCountView = (TextView) itemView.findViewById(R.id.likeCountView);
            mCommentCountView = (TextView) itemView.findViewById(R.id.commentCountView);

            ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
            // RecyclerView supplies RecyclerView.LayoutParams, which extend MarginLayoutParams, so
            // this cast holds for views inflated with the RecyclerView as parent.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)itemView.getLayoutParams();
            // Column width minus the card's own padding and margins. For example, screen 1080,
            // parent padding 24 and 2 columns give 528; with margins of 8 and 8 and no padding the
            // width is 512.
            mInnerWidth = lp.width =  (screenWidth-parentPadding)/ mColumnCount  - (itemView.getPaddingRight()+itemView.getPaddingLeft()+mlp.leftMargin+mlp.rightMargin);

        }


        public void setupViewData(ProjectModel data,ImageLoader imageLoader) {
            mProjectModel = data;
            if(TextUtils.isEmpty(data.getTitle())) {
                mTitleView.setText("");
            } else {
                mTitleView.setText(data.getTitle());
            }
            ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
            // Height is set to 1.3815 times the width only when the page width is known, e.g. 512
            // gives 707. Otherwise the height is left as it was, which may be a value from a
            // previous bind of this recycled holder.
            if (data.getPageWidth() > 0) {
                lp.height = (int) (mInnerWidth * 1.3815);
            }
            // A random color stays visible behind the thumbnail until the image arrives.
            mImageView.setBackgroundColor(ColorUtil.getRandom());
            // 异步加载图片，并缩放
            String imageUrl = data.getImageUrl();
            if (imageUrl != null) {
                imageUrl = OssImageProcessUtil.getThumbUrl(imageUrl, mInnerWidth,lp.height,data.getPageWidth());
            }
            mImageView.setContentDescription(imageUrl);
            // Loader parameters are allocated once per holder and overwritten on each bind.
            if(mImageParam == null){
                mImageParam = new ImageLoader.Params();
            }
            mImageParam.cornerRadius = cornerRadius;
            mImageParam.maxHeight = lp.height ;
            mImageParam.maxWidth = lp.width;
            imageLoader.loadImage(imageUrl,mImageView,mImageParam);

            if(mAvatarParam == null){
                mAvatarParam = new ImageLoader.Params();
            }
            mAvatarParam.cornerRadius = -1;
            mAvatarParam.maxWidth = mUserAvatarView.getLayoutParams().width;
            mAvatarParam.maxHeight = mUserAvatarView.getLayoutParams().height;
            mUserAvatarView.setImageResource(0);
            String avatarUrl = data.getThumb();
            avatarUrl+="?x-oss-process=image/resize,w_"+mAvatarParam.maxWidth;
            Lg.d("TemplateAdapter","eventId="+data.getEventId()+",user thumb="+avatarUrl);
            // Cancels the avatar load started by an earlier bind, using the URL stored in the
            // content description, so a recycled card doesn't receive a stale avatar.
            if(mUserAvatarView.getContentDescription()!=null){
                imageLoader.cancel(mUserAvatarView.getContentDescription().toString());
            }
            mUserAvatarView.setContentDescription(avatarUrl);
            if(TextUtils.isEmpty(avatarUrl))avatarUrl="/null";
            imageLoader.loadImage(avatarUrl,mUserAvatarView,mAvatarParam);

            if(data.getUserName()!=null){
                mUserNameView.setText(data.getUserName());
            } else {
                mUserNameView.setText(null);
            }
            mLikeCountView.setText(data.getTotalLiked());
            mLikeCountView.setTag(data);
            mLikeCountView.setSelected(data.isCollected());
            // Replaces a missing comment count with "0" on the model itself, not only in the view.
            if (data.getCommentCount() == null) {
                data.setCommentCount("0");
            }
            mCommentCountView.setText(data.getCommentCount());
        }
    }

}
