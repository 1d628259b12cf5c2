/*
 * Lists projects as cover cards in a grid of columnCount columns. onAttachedToRecyclerView records
 * the list's horizontal padding. Each new ProjectViewHolder combines that padding with screenWidth
 * to size its cover. bind fills the title, cover, author avatar, like count and comment count
 * through the shared ImageLoader. On an item click, the visible part of the cover is copied into a
 * bitmap, read through getThumbnail, before the base class dispatches the click; clicks on the
 * like count go to clickListener.onItemClick2.
 */
package com.obdedex.com.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.editor.EditorDateUtil;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.image.ImageLoader;

/**
 * 封面列表适配器
 */
public class ProjectListAdapter extends BaseRecyclerAdapter<ProjectModel>{

    private int columnCount = 1;
    /**
     * Sum of the RecyclerView's left and right padding. It is set on attach and read when each
     * view holder is created.
     */
    private int headerPadding;
    private BaseRecyclerAdapter.OnItemClickListener<ProjectModel> clickListener;

    public ProjectListAdapter(Context context, int columnCount) {
        super(context);
        this.columnCount = columnCount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup view){
        // headerPadding is passed in at creation, so holders made before attaching would size
        // covers without the list padding.
        return new ProjectViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_square_project_item, view, false), columnCount, headerPadding);
    }

    @Override
    protected void bindItem(ProjectModel project, RecyclerView.ViewHolder holder, int i) {
        ProjectViewHolder viewHolder = (ProjectViewHolder) holder;
        viewHolder.bind(project, getImageLoader());
    }

    private static class ProjectViewHolder extends RecyclerView.ViewHolder {

        public ProjectModel project;

        public TextView likeCountView;
        public TextView commentCountView;
        public TextView userNameView;
        public TextView titleView;
        private ImageLoader.LoadOptions thumbOptions;
        private ImageLoader.LoadOptions avatarOptions;
        public ImageView thumbView;
        public ImageView userIconView;
        private int columns;
        /**
         * Shared by all holders and computed once from the first holder's density: 3 dp rounded,
         * e.g. 9 px at density 3.0. bind uses it as the cover's corner radius.
         */
        private static int dividerPx = 0;

        private int thumbWidth ;

        public ProjectViewHolder(View itemView, int columnCount, int headerPadding) {
            super(itemView);
            columns = columnCount;
            itemView.setTag(this);

            if(dividerPx == 0) {
                DisplayMetrics metrics = itemView.getResources().getDisplayMetrics();
                dividerPx = (int) (3.0f * metrics.density + 0.5);
            }

            titleView = (TextView) itemView.findViewById(R.id.titleView);
            thumbView = (ImageView) itemView.findViewById(R.id.thumbView);

            userNameView = (TextView) itemView.findViewById(R.id.userNameView);
            userIconView = (ImageView) itemView.findViewById(R.id.userIconView);
            likeCountView = (TextView) itemView.findViewById(R.id.likeCountView);
            commentCountView = (TextView) itemView.findViewById(R.id.commentCountView);
            ViewGroup.LayoutParams params = thumbView.getLayoutParams();
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();

            // Each column gets an equal share of the width left after the list padding, minus the
            // item's own padding and margins. For example, screenWidth 1080, padding 30, two
            // columns and 20 px of item padding plus margins give 525 - 20 = 505 px.
            int avali = (screenWidth - headerPadding) / columnCount;
            thumbWidth = params.width = avali - (itemView.getPaddingRight() + itemView. getPaddingLeft() + margin.leftMargin + margin.rightMargin);
        }

        public void bind(ProjectModel project, ImageLoader imageLoader) {

            this.project = project;

            if(TextUtils.isEmpty(project.getTitle())){
                titleView.setText("");
            }else {
                titleView.setText(project.getTitle());
            }

            ViewGroup.LayoutParams params = thumbView.getLayoutParams();
            // The height is set to 1.3815 times the width only when the page width is known;
            // otherwise it keeps its earlier value. A width of 505 gives 697.
            if(project.getPageWidth() > 0) {
                params.height = (int) (thumbWidth * 1.3815);
            }

            thumbView.setBackgroundColor(EditorDateUtil.ColorParser.getPlaceholderColor());
            String url = project.getImageUrl();
            // The cover URL is rebuilt for the thumbnail's size; a null URL is passed on
            // unchanged.
            if (url != null) {
                url = ImageUrlUtil.buildImageUrl(url, thumbWidth, params.height, project.getPageWidth());
            }
            thumbView.setContentDescription(url);
            // Option objects are created once per holder and refreshed on every bind, since the
            // cover height can change per project.
            if (thumbOptions == null) {
                thumbOptions = new ImageLoader.LoadOptions();
            }
            thumbOptions.cornerRadius = dividerPx  ;
            thumbOptions.height = params.height;
            thumbOptions.width = params.width;
            imageLoader.display(url, thumbView, thumbOptions);

            if (avatarOptions == null) {
                avatarOptions = new ImageLoader.LoadOptions();
            }
            avatarOptions.cornerRadius = -1;
            avatarOptions.width = userIconView.getLayoutParams().width;
            avatarOptions.height = userIconView.getLayoutParams().height;
            userIconView.setImageResource(0);

            // The avatar is requested through an OSS resize parameter set to the avatar view's
            // layout width.
            String thumb = project.getThumb() + "?x-oss-process=image/resize,w_" + avatarOptions.width;
            LogHelper.Logger.debug("TemplateAdapter", "eventId=" + project.getEventId() + ",user thumb=" + thumb);
            // The previous avatar URL, kept in the content description, is cancelled first so a
            // recycled holder does not get a stale avatar.
            if(userIconView.getContentDescription() != null) {
                imageLoader.cancel(userIconView.getContentDescription().toString());
            }
            userIconView.setContentDescription(thumb);

            if(TextUtils.isEmpty(thumb)) {
                thumb = "/null";
            }
            imageLoader.display(thumb, userIconView, avatarOptions);

            if(project.getUserName() != null) {
                userNameView.setText(project.getUserName());
            } else {
                userNameView.setText(null);
            }

            likeCountView.setText(project.getTotalLiked());
            // The tag carries the project so onClick can find it; the selected state shows whether
            // the project is collected.
            likeCountView.setTag(project);
            likeCountView.setSelected(project.isCollected());

            // A missing comment count is written back into the model as "0", so the shown text is
            // never null.
            if(project.getCommentCount() == null){
                project.setCommentCount("0");

            }

            commentCountView.setText(project.getCommentCount());
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        headerPadding = recyclerView.getPaddingLeft() + recyclerView.getPaddingRight();
    }

    private Bitmap thumbnail;


    @Override
    protected void notifyItemClick(View view) {
        View thumbnailView = view.findViewById(R.id.thumbView);

        // The snapshot keeps the screen's aspect ratio at the cover's width, capped at the view
        // height. For example, a 1080x1920 screen and a 505x697 view give 897.
        int drawHeight = (int) ((float) (screenHeight * thumbnailView.getWidth()) / screenWidth);
        if(drawHeight > thumbnailView.getHeight()) {
            drawHeight = thumbnailView.getHeight();
        }
        // RGB_565 uses two bytes per pixel and has no alpha. Detaching the bitmap from the canvas
        // afterwards leaves the canvas holding no reference to it.
        Bitmap bitmap = Bitmap.createBitmap(thumbnailView.getWidth(), drawHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        thumbnailView.draw(canvas);
        canvas.setBitmap(null);
        // Stored before super.notifyItemClick, so the click listener can already read it through
        // getThumbnail().
        thumbnail = bitmap;
        super.notifyItemClick(view);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.likeCountView) {
            // 点击喜欢
            if(clickListener != null){
                ProjectModel project = (ProjectModel) view.getTag();
                // The position comes from indexOf on the tagged project.
                clickListener.onItemClick2(project, indexOf(project));
            }
        }else {
            super.onClick(view);
        }
    }

    public OnItemClickListener<ProjectModel> getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnItemClickListener<ProjectModel> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns the snapshot from the latest item click, or null before any click.
     */
    public Bitmap getThumbnail() {
        return thumbnail;
    }
}
