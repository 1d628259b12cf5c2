/*
 * Binds font resources into list rows that show a preview image, a selection tick and the font's
 * download state. bindItem picks the row's indicators from whether the font file exists and from
 * the resource's download status, loads the preview, then calls ViewHolder.setup. setup makes the
 * holder the progress listener of any running download for the font's first source URL. Progress
 * callbacks then resize a mask view in place, and the listener is dropped when the row is rebound
 * to other data or leaves the window.
 */
package com.obdedex.com.editor.ui.text;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.ImageListAdapter;
import com.obdedex.com.editor.resource.FontDownloadService;
import com.obdedex.com.editor.resource.PublicResource;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;
import com.obdedex.com.util.log.Lg;

import java.io.File;

public class FontListAdapter extends ImageListAdapter<ResourceData> {

    /**
     * Built on the first bind from mImageWidth and mImageHeight and reused afterwards, so later
     * size changes never reach the loader params.
     */
    private ImageLoader.Params mImageParams;

    public FontListAdapter(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }

    public FontListAdapter(Context context) {
        super(context);
    }

    public FontListAdapter(Context context, int imageWidth) {
        super(context, imageWidth);
    }

    @Override
    protected View newView(ViewGroup parent) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_font_list_item, parent, false);
         // The holder is stored as the view's tag and bindItem reads it back with getTag, so every
         // view passed to bindItem must come from here.
         ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);
        return v;
    }

    @Override
    protected boolean isSelected(ResourceData data) {
        // Three cases. With no selection, only the font named "normal" (any case) counts as
        // picked. When the selected data has a real resource id (not empty and not "unknown"), an
        // item matches if both are "normal" or the base class check passes. Otherwise items match
        // when their first source URLs are equal, two null URLs counting as equal.
        ResourceData selectedData = getSelectedData();
        String url = data.getSourceAt(0);
        if (selectedData == null) {
            return "normal".equalsIgnoreCase(data.getFontName());
        } else if (!TextUtils.isEmpty(selectedData.getResId())
                && !TextUtils.equals("unknown",selectedData.getResId())) {
            return ("normal".equalsIgnoreCase(selectedData.getFontName())
                    && "normal".equalsIgnoreCase(data.getFontName()))
                    || super.isSelected(data);
        } else {
            return TextUtils.equals(url, selectedData.getSourceAt(0));
        }
    }

    @Override
    protected boolean bindItem(View v, ResourceData data) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        File fontFile = PublicResource.getFontFile(data);
        // 系统字体 无下载按钮
        String fontName = data.getFontName();
        boolean isNormal = "normal".equals(fontName);
        // Evaluated as (file exists) || isNormal, so the "normal" font counts as downloaded
        // without any file, and here the name match is case-sensitive. Status 2 marks this state
        // and hides every indicator.
        if (fontFile != null && fontFile.exists() || isNormal) {
            data.setDownloadStatus(2);
            holder.downloadView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.errView.setVisibility(View.GONE);
            holder.progressMaskView.setVisibility(View.GONE);
        } else {
            // A status of 2 with no file on disk is reset to 0, so the row falls to the default
            // branch and offers the download icon again.
            if (data.getDownloadStatus() == 2) {
                // 文件被删除了，需要重新下载
                data.setDownloadStatus(0);
            }
            // -1 shows the error icon and 1 shows the progress mask. Any other value, 0 included,
            // shows the download icon.
            switch (data.getDownloadStatus()) {
                case -1:
                    holder.progressBar.setVisibility(View.GONE);
                    holder.downloadView.setVisibility(View.GONE);
                    holder.errView.setVisibility(View.VISIBLE);
                    holder.progressMaskView.setVisibility(View.GONE);
                    break;
                case 1: {
                    holder.downloadView.setVisibility(View.GONE);
                    holder.errView.setVisibility(View.GONE);
                    holder.progressMaskView.setVisibility(View.VISIBLE);
                    // 当前进度
                    float progress = data.getDownloadProgress();
                    // Until the first progress value arrives the spinner stands in, and the mask
                    // is collapsed to zero width.
                    if (progress == 0) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressMaskView.setScaleX(0f);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    holder.progressBar.setVisibility(View.GONE);
                    holder.errView.setVisibility(View.GONE);
                    holder.downloadView.setVisibility(View.VISIBLE);
                    holder.progressMaskView.setVisibility(View.GONE);
                    break;
            }
        }

        // 图片
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        // The image view is resized to the adapter's image size on every bind, not only when the
        // view is created.
        params.height = mImageHeight;
        params.width = mImageWidth;
        if (mImageParams == null) {
            mImageParams = new ImageLoader.Params();
            mImageParams.maxWidth = mImageWidth;
            mImageParams.maxHeight = mImageHeight;
            mImageParams.cornerRadius = ValueUtil.dip2px(8f);
        }
        ImageLoader imageLoader = ImageLoaderManager.getImageLoader(getContext(), "editor");
        // A fixed query suffix asking for WebP format is appended to the preview URL before
        // loading.
        imageLoader.loadImage(data.getPreview() + "?x-oss-process=image/format,webp", holder.imageView, mImageParams);

        // 是否选中
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.pickView.setVisibility(isSelected(data) ? View.VISIBLE : View.GONE);

        // Runs after the switch, so the mask width and spinner visibility end up matching the
        // current progress value.
        holder.setup(data);
        return true;
    }

    /**
     * Holds the row's views and serves as both the download progress listener and the attach-state
     * listener for the row's view.
     */
    static class ViewHolder implements ResourceData.OnDownloadProgressListener, View.OnAttachStateChangeListener {
        public View itemView;
        public ImageView imageView;
        public ImageView pickView;
        public ImageView downloadView;
        public ProgressBar progressBar;
        ImageView errView;

        View progressMaskView;

        /**
         * The data last bound. Its progress listener is cleared on rebind and on detach.
         */
        private ResourceData mData;

        public ViewHolder(View v) {
            this.itemView = v;
            v.addOnAttachStateChangeListener(this);
            this.imageView = (ImageView) v.findViewById(R.id.image);
            this.pickView = (ImageView) v.findViewById(R.id.iconPicked);
            this.downloadView = (ImageView) v.findViewById(R.id.iconDownload);
            this.progressBar = (ProgressBar) v.findViewById(R.id.progress);
            this.errView = (ImageView) v.findViewById(R.id.iconErr);
            progressBar.setVisibility(View.GONE);
            pickView.setVisibility(View.GONE);
            errView.setVisibility(View.GONE);

            progressMaskView = v.findViewById(R.id.progressMask);
            progressMaskView.setVisibility(View.GONE);
            // With the pivot at the left edge, a progress of 0.4f passed to setScaleX draws the
            // mask over 40% of its width, growing from the left.
            progressMaskView.setPivotX(0);
        }

        public void setup(ResourceData data) {
            // A recycled row first drops the listener of its previous data, so the old download
            // stops updating this row.
            if (mData != null) {
                mData.setOnDownloadProgressListener(null);
            }
            String url = data.getSourceAt(0);
            if (url != null) {
                // The listener goes on the ResourceData owned by the running download task for
                // this URL, which may be a different object from data. With no task or a null URL,
                // nothing is registered.
                FontDownloadService.FontDownloadAsyncTask task = FontDownloadService.getInstance().getFontDownloadTask(url);
                if (task != null) {
                    ResourceData resourceData = task.getResoureData();
                    if (resourceData != null) {
                        resourceData.setOnDownloadProgressListener(this);
                    }
                }
            }
            mData = data;
            int downloadStatus = data.getDownloadStatus();
            if (downloadStatus == 1) {
                float progress = data.getDownloadProgress();
                progressMaskView.setScaleX(progress);
                if (progress > 0) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onProgressChanged(ResourceData data, float progress) {
            // Only a row currently showing the mask (status 1 at bind time) is rescaled. The
            // spinner is hidden as soon as any progress arrives.
            if (progressMaskView.getVisibility() == View.VISIBLE) {
                progressMaskView.setScaleX(progress);
            }
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            Lg.d(FontListAdapter.class.getSimpleName(), "onViewAttachedToWindow");
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            Lg.d(FontListAdapter.class.getSimpleName(), "onViewDetachedFromWindow");
            // Stops progress callbacks for a row that has left the window; they return only when
            // setup runs again.
            if (mData != null) {
                mData.setOnDownloadProgressListener(null);
            }
        }
    }
}
