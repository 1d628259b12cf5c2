/*
 * Pages a list of project models in a ViewPager, one item view per page, where each page's first
 * child image is loaded at a height scaled from the project's page size. Views taken out by
 * destroyItem go into a pool, and instantiateItem reuses them before it inflates new ones. Each
 * bound view carries its position as its tag, and onClick reads that tag back to tell the
 * registered listener which page was tapped. setProjects replaces the list and appendProjects
 * extends it; both then notify the pager so it rebuilds its pages.
 */
package com.obdedex.com.ui;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BoughtTemplatePagerAdapter extends PagerAdapter implements View.OnClickListener{

    private List<ProjectModel> projects;

    /**
     * Pool of detached item views: destroyItem adds to the end and instantiateItem takes from the
     * front.
     */
    List<View> recycledViews = new ArrayList<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if(recycledViews.size() > 0){
            view = recycledViews.remove(0);
        }else{
            view = createItemView(container, position);
        }
        view.setOnClickListener(this);
        container.addView(view);
        // A newly inflated view has not been laid out yet, so it is measured against the container
        // (AT_MOST its size) here; without this bindItem would read zero image sizes. A reused
        // view keeps its earlier measurement.
        if(view.getMeasuredWidth() == 0){
            int widthSpec = View.MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(),View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(),View.MeasureSpec.AT_MOST);

            view.measure(widthSpec, heightSpec);
        }
        bindItem(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if(view != null){
            container.removeView(view);
            // Pooled views keep their old tag and image until bindItem runs on them again.
            recycledViews.add(view);
        }
    }

    /**
     * The position must lie within getCount, because the project that getProject returns is used
     * without a null check.
     */
    protected void bindItem(View view, int position) {
        ProjectModel project = getProject(position);
        view.setTag(position);

        // The item layout's root must be a ViewGroup whose first child is the ImageView.
        ImageView imageView = (ImageView) ((ViewGroup) view).getChildAt(0);

        // 获取图片
        String imageUrl = project.getImageUrl();

        // 构建图片
        int imageWidth = imageView.getMeasuredWidth();
        int imageHeight = imageView.getMeasuredHeight();

        // The height measured above is replaced by the page's aspect ratio. For example, an image
        // 300 wide for a page 600 by 1000 gives scale 0.5 and height 500; a page width of 0 keeps
        // scale 1, so the height is then the raw page height.
        float scale = project.getPageWidth() == 0 ? 1 : (float) imageWidth /project.getPageWidth();
        imageHeight = (int) (scale * project.getPageHeight());

        String imageLoadUrl = imageUrl;
        // A null URL reaches the image cache unchanged.
        if(imageUrl != null) {
            imageLoadUrl = ImageUrlUtil.buildImageUrl(
                    imageUrl, imageWidth, imageHeight, project.getPageWidth());
        }

        AppState.getInstance().getImageCache().load(imageLoadUrl, imageView, imageWidth, imageHeight);

        view.setContentDescription("view" + position);
    }

    protected View createItemView(ViewGroup container, int position) {
        return LayoutInflater.from(container.getContext()).inflate(R.layout.view_bought_tempate_item, container, false);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return projects == null ? 0 : projects.size();
    }

    /**
     * Returns null for an empty list or for any position outside 0 to count - 1.
     */
    public ProjectModel getProject(int position){
        int count = getCount();
        if(count == 0){
            return null;
        }
        if(position >= 0 && position < getCount()){
            return projects.get(position);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ProjectModel project = getProject(position);
        if(project == null){
            return null;
        }else{
            return project.getTitle();
        }
    }

    public void setProjects(List<ProjectModel> projects){
        this.projects = projects;
        notifyDataSetChanged();
    }

    /**
     * When no list is held yet, the given list itself is kept, so later appends add into the
     * caller's list.
     */
    public void appendProjects(List<ProjectModel> projects){
        if(this.projects == null){
            this.projects = projects;
        }else{
            this.projects.addAll(projects);
        }
        notifyDataSetChanged();
    }

    private OnPageItemClickListener listener;

    public OnPageItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnPageItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The tag is the Integer position set in bindItem; views without a tag, or clicks with no
     * listener set, are ignored.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if(tag != null && listener != null){
            listener.onPageItemClick(v,(Integer) tag);
        }
    }

    public interface OnPageItemClickListener{
        void onPageItemClick(View view,int position);
    }
}
