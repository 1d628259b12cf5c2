/*
 * Lets the user pick a photo frame from three categories (vertical, horizontal, square) and crop
 * an image with a CropView. Each category is a ViewPager page holding a horizontal RecyclerView,
 * and three ratio buttons are kept in step with the current page. Once the view exists, the frame
 * categories are fetched. bindFrameTypes then builds one adapter per category, and loadAllFrames
 * fetches page 0 of each, with load-more asking for the following pages. A clicked frame is passed
 * to the host listener and highlighted on the current page only. Frames with a resId have their
 * bitmap loaded through a 2 MiB LruCache, while others clear the frame and apply the crop ratio.
 */
package com.obdedex.com.editor.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.imagecrop.CropView;
import com.obdedex.com.common.widget.rv.MyLinearLayoutManager;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.CategoryList;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.resource.model.ResourceList;
import com.obdedex.com.util.Logger;
import com.obdedex.com.util.ToastUtil;

import rx.Subscriber;
import rx.Subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑图片子编辑器, 选择相框并裁切图片
 */
public class FrameImageFragment extends BitmapProviderFragment {

    public static final String TAG = "EditImageFragment";

    /**
     * Number of resources asked for per request. A page that returns fewer than this marks its
     * adapter as having no more data.
     */
    public static final int PAGE_SIZE = 40;
    private ViewPager framePager;
    /**
     * Page views cached by category position 0..2, so that a page the pager destroys and builds
     * again keeps its RecyclerView, layout manager and decoration.
     */
    View[] pageViews = new View[3];
    /**
     * The page count follows frameAdapters.length, and pages are created lazily. When a cached
     * view is reused, its adapter is set again because bindFrameTypes replaces frameAdapters after
     * the views may already exist.
     */
    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return frameAdapters.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = pageViews[position];
            if (pageView == null) {
                final RecyclerView recyclerView = new RecyclerView(container.getContext());
                pageView = recyclerView;
                recyclerView.setAdapter(frameAdapters[position]);
                // Each item gets a 15dp right offset, and the list gets 15dp of left and right
                // padding. With clipToPadding off, items can scroll into the padded edges.
                final int padding = DensityUtil.dpToPx(getContext(), 15.0F);
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.set(0,0,padding,0);
                    }
                });
                recyclerView.setClipToPadding(false);
                recyclerView.setPadding(padding,0,padding,0);
                pageViews[position] = pageView;
                recyclerView.setLayoutManager(new MyLinearLayoutManager(null,RecyclerView.HORIZONTAL,false));
            } else {
                ((RecyclerView) pageView).setAdapter(frameAdapters[position]);
            }
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the container but stays in pageViews for reuse by
            // instantiateItem.
            View pageView = pageViews[position];
            if (pageView != null) {
                container.removeView(pageView);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    private ResourceData selectedData;
    private CompoundButton verticalButton;
    private CompoundButton horizontalButton;
    private CompoundButton squareButton;
    private View progressView;
    private ProgressDialog loadingDialog;
    private CropView cropView;
    private String frameResId;
    private String sourceUrl;
    /**
     * Width/height ratio from ratioOf. It is applied to the CropView only when a frame with an
     * empty resId is clicked.
     */
    private float cropRatio;

    /**
     * The limit is in bytes because sizeOf returns getByteCount. For example, a 512x512 ARGB_8888
     * frame takes 512*512*4 = 1,048,576 bytes, so at most two such frames fit in the
     * 2,097,152-byte budget.
     */
    private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(2 * 1024 * 1024) {

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return byteSize(key,value);
        }

        protected int byteSize(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Maps each subtype to its pager position, in the same order as the categories list.
     * onPageSelected expects the ratio buttons to sit in their parent in this same order.
     */
    private Map<String, Integer> typeIndexMap = new HashMap<>();

    {
        typeIndexMap.put("vertical", 0);
        typeIndexMap.put("horizontal", 1);
        typeIndexMap.put("square", 2);
    }

    private FrameSelectListener listener;
    private List<Category> categories;
    private Map<String, Category> categoryMap = new HashMap<>();
    /**
     * Starts as three nulls and is replaced in bindFrameTypes. A slot stays null when its category
     * is missing.
     */
    private ResourceImageAdapter[] frameAdapters = new ResourceImageAdapter[3];
    /**
     * Last page number loaded for each category. Load-more asks for this value plus one.
     */
    private int[] loadedPages = new int[3];

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Frame clicks are forwarded only when the host context implements FrameSelectListener.
        if (context instanceof FrameSelectListener) {
            listener = (FrameSelectListener) context;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.edit_image_frame_mask, container, false);
    }

    @Override
    protected void initView() {
        // One shared click handler serves all three ratio buttons. It reads the Category that
        // bindFrameTypes stores in each button's tag.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRatioClick(v);
            }
        };
        verticalButton = (CompoundButton) findView(R.id.crop_ratio_1);
        verticalButton.setOnClickListener(listener);
        horizontalButton = (CompoundButton) findView(R.id.crop_ratio_2);
        horizontalButton.setOnClickListener(listener);
        squareButton = (CompoundButton) findView(R.id.crop_ratio_3);
        squareButton.setOnClickListener(listener);
        loadingDialog = new ProgressDialog(getContext());
        cropView = (CropView) findView(R.id.imageCropView);
        progressView = findView(R.id.frameLoadProgress);
        framePager = (ViewPager) findView(R.id.framePager);
        // A limit of 3 keeps all three pages alive.
        framePager.setOffscreenPageLimit(3);
        framePager.setAdapter(pagerAdapter);
        framePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checks the ratio button whose child index in horizontalButton's parent equals
                // the selected page.
                View v = ((ViewGroup)horizontalButton.getParent()).getChildAt(position);
                ((CompoundButton)v).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Replays a hidden flag that setPhotoFrameHidden recorded before the view existed, when
        // getView() was still null.
        setPhotoFrameHidden(photoFrameHidden);
        progressView.setVisibility(View.GONE);
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        // Sets cropRatio to 0.75 and shows page 0 before any categories arrive.
        setRatioType("vertical");
        loadFrameTypes();
    }

    private Subscription categorySubscription;

    /**
     * Fetches the "photoframe" categories and shows the progress view until completion or error.
     * onNext drops the result if the fragment is no longer attached.
     */
    private void loadFrameTypes() {
        Logger.info(TAG, "load frame type from web");
        progressView.setVisibility(View.VISIBLE);
        categorySubscription = PubResManager.observeCategories("photoframe", null)
                .subscribe(new Subscriber<CategoryList>() {
                    @Override
                    public void onCompleted() {
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                        categorySubscription = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        categorySubscription = null;
                        Logger.error(TAG, "loadFrameTypes fialed:", e);
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(CategoryList resultModel) {
                        List<Category> dataList = resultModel.getData().getDataList();
                        if (getContext() == null || isDetached()) {
                            return;
                        }
                        bindFrameTypes(dataList);
                    }
                });
    }

    /**
     * Indexes categories by subtype, skipping empty subtypes; a later duplicate overwrites an
     * earlier one. Each ratio button is tagged with its category, so until this runs, or when a
     * category is missing, onRatioClick sees a null tag and does nothing.
     */
    private void bindFrameTypes(List<Category> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        for (Category category : dataList) {
            String subType = category.getSubType();
            if (TextUtils.isEmpty(subType)) {
                continue;
            }
            categoryMap.put(subType, category);
        }
        categories = new ArrayList<>();
        Category verticalCategory = categoryMap.get("vertical");
        Category horizontalCategory = categoryMap.get("horizontal");
        Category squareCategory = categoryMap.get("square");
        categories.add(verticalCategory);
        categories.add(horizontalCategory);
        categories.add(squareCategory);
        verticalButton.setTag(verticalCategory);
        horizontalButton.setTag(horizontalCategory);
        squareButton.setTag(squareCategory);
        View parent = (View) framePager.getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        // Expects the pager's parent to have a fixed pixel height in its layout params. Item
        // height is that height minus the pager's top and bottom padding.
        int itemHeight = layoutParams.height - framePager.getPaddingTop() - framePager.getPaddingBottom();
        frameAdapters = new ResourceImageAdapter[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (category != null) {
                float ratio = ratioOf(category.getSubType());
                // For example, with itemHeight 300: vertical gives 300*0.75 = 225, horizontal
                // gives 300*1.333 = 400, and square gives 300.
                int width = (int) (itemHeight * ratio);
                final int frameIndex = i;
                final ResourceImageAdapter adapter = new ResourceImageAdapter(getContext(), width, itemHeight);
                frameAdapters[i] = adapter;
                adapter.setOnItemClickListener(adapterListener);
                adapter.setFooterEnabled(false);
                // If the page view exists, the next-page request is posted to it so it runs on a
                // later message-loop turn instead of inside this callback.
                adapter.setLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(BaseRecyclerAdapter adapter) {
                        if (pageViews[frameIndex] != null) {
                            pageViews[frameIndex].post(new Runnable() {
                                @Override
                                public void run() {
                                    loadCategoryPage(frameIndex, loadedPages[frameIndex] + 1);
                                }
                            });
                        } else {
                            loadCategoryPage(frameIndex, loadedPages[frameIndex] + 1);
                        }
                    }
                });
                // Pages that already exist get the new adapter directly. notifyDataSetChanged does
                // not rebuild them, because the default getItemPosition keeps existing pages in
                // place.
                if (pageViews[i] instanceof RecyclerView) {
                    ((RecyclerView) pageViews[i]).setAdapter(adapter);
                }
            }
        }
        framePager.getAdapter().notifyDataSetChanged();

        // 选中
        if (selectedData != null && selectedData.getSubType() != null) {
            Integer index = typeIndexMap.get(selectedData.getSubType());
            if (index != null) {
                framePager.setCurrentItem(index);
            }
        }

        loadAllFrames();
    }

    /**
     * Requests page 0 of every category; null category slots are skipped inside loadCategoryPage.
     */
    private void loadAllFrames() {
        if (categories == null || categories.size() == 0) {
            Logger.warn(TAG, "loadFrameList: categories is empty");
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            loadCategoryPage(i, 0);
        }
    }

    private SparseArray<Subscription> pendingRequests = new SparseArray<>();
    /**
     * Requires categories to be set and index within range. A non-null category always has an
     * adapter, since both are filled together in bindFrameTypes. The current selection is applied
     * again before each load.
     */
    private void loadCategoryPage(final int index, final int pageNo) {
        final Category category = categories.get(index);
        if (category == null) {
            return;
        }
        final ResourceImageAdapter adapter = frameAdapters[index];
        adapter.setSelected(selectedData);
        // At most one request per category is tracked. An older request for the same index is
        // unsubscribed before the new one starts.
        Subscription subscription = pendingRequests.get(index);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        progressView.setVisibility(View.VISIBLE);
        subscription = PubResManager.observeResources(category, null, pageNo, PAGE_SIZE)
                .subscribe(new Subscriber<ResourceList>() {
                    @Override
                    public void onCompleted() {
                        pendingRequests.remove(index);
                        // The progress view is hidden only when the last tracked request finishes,
                        // whether it completes or fails.
                        if (pendingRequests.size() == 0) {
                            progressView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pendingRequests.remove(index);
                        if (pendingRequests.size() == 0) {
                            progressView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(ResourceList resourceList) {
                        List<ResourceData> dataList = resourceList.getData().getDataList();
                        if (getContext() == null || isDetached()) {
                            return;
                        }
                        // Page 0 replaces the data and puts a placeholder first, while later pages
                        // append.
                        if (pageNo == 0) {
                            insertPlaceholder(dataList, category);
                            adapter.setData(dataList);
                        } else {
                            adapter.appendData(dataList);
                        }
                        // On page 0 the size includes the placeholder, so 39 fetched items plus
                        // the placeholder make 40 and load-more stays enabled.
                        adapter.setNoMoreData(dataList.size() < PAGE_SIZE);
                        // Updated only when data arrives, so after an error the next load-more
                        // asks for the same page again.
                        loadedPages[index] = pageNo;
                    }
                });
        pendingRequests.put(index, subscription);
    }

    /**
     * Builds a "photoframe" entry whose single source and subtype are the category's subtype, and
     * inserts it at index 0. No resId is set here.
     */
    private void insertPlaceholder(List<ResourceData> dataList, Category category) {
        ResourceData placeholder = new ResourceData();
        placeholder.setSource(new String[] {category.getSubType()});
        placeholder.setType("photoframe");
        placeholder.setSubType(category.getSubType());
        dataList.add(0, placeholder);
    }

    public void applyCrop(Uri from,Bitmap cropBmp, RectF crop, int angle) {
        cropView.applyCrop(cropBmp, crop, angle);
    }

    /**
     * Returns width/height: vertical gives 3/4 = 0.75, horizontal gives 4/3 ≈ 1.333, and any other
     * string, square included, gives 1. A null type throws NullPointerException in the string
     * switch.
     */
    private float ratioOf(String type) {
        float width = 1;
        float height = 1;
        switch (type) {
            case "vertical":
                width = 3;
                height = 4;
                break;
            case "horizontal":
                width = 4;
                height = 3;
                break;
            default: break;
        }
        return width / height;
    }

    /**
     * cropRatio changes even for an unknown type, which gives 1. The page is switched, without
     * animation, only for types found in typeIndexMap. The CropView itself is not updated here.
     */
    private void setRatioType(String type) {
        cropRatio = ratioOf(type);
        Integer index = typeIndexMap.get(type);
        if (index == null) {
            return;
        }
        framePager.setCurrentItem(index, false);
    }

    private boolean photoFrameHidden;

    public void onRatioClick(View view) {
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }
        Category category = (Category) tag;
        setRatioType(category.getSubType());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (categorySubscription != null) {
            categorySubscription.unsubscribe();
            categorySubscription = null;
        }
        // Every tracked page request is unsubscribed on detach, along with the category request.
        for (int i = 0; i < pendingRequests.size(); i++) {
            Subscription subscription = pendingRequests.valueAt(i);
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }
        bitmapCache.evictAll();
        listener = null;
    }

    /**
     * Clears the selection in every adapter except the current page's, then selects the item in
     * the current page's adapter, so it assumes the click came from the visible page.
     */
    private BaseRecyclerAdapter.OnItemClickListener<ResourceData> adapterListener = new BaseRecyclerAdapter.OnItemClickListener<ResourceData>() {
        @Override
        public void onItemClick2(ResourceData data, int pos) {
            if (listener != null) {
                listener.onFrameSelected(data);
            }
            for (int i = 0; i <  frameAdapters.length; i++) {
                if (i == framePager.getCurrentItem() || frameAdapters[i] == null) {
                    continue;
                }

                frameAdapters[i].setSelected((ResourceData) null);
            }
            ResourceImageAdapter adapter = frameAdapters[framePager.getCurrentItem()];
            adapter.setSelected(data);
            frameResId = data.getResId();
            // A non-empty resId goes through setFrame, which records the selection and loads the
            // frame bitmap. An empty resId removes the frame image and applies the current
            // cropRatio.
            if (!TextUtils.isEmpty(frameResId)) {
                setFrame(data);
            } else {
                sourceUrl = data.getSourceAt(0);
                cropView.setFrameImage(null);
                cropView.setCropRatio(cropRatio);
            }
        }
    };

    /**
     * A null frame only clears the stored ids and selection and leaves the CropView as it is.
     * Otherwise the selection is pushed to every adapter, and the bitmap is taken from the cache
     * by resId or loaded with the loading dialog showing.
     */
    public void setFrame(ResourceData frame) {
        if (frame == null) {
            frameResId = null;
            sourceUrl = null;
            selectedData = null;
            return;
        }

        frameResId = frame.getResId();
        sourceUrl = frame.getSourceAt(0);
        selectedData = frame;

        if (frameAdapters != null) {
            for (ResourceImageAdapter adapter : frameAdapters) {
                if (adapter != null) {
                    adapter.setSelected(selectedData);
                }
            }
        }

        if (frameResId == null) {
            return;
        }

        Bitmap frameBmp = bitmapCache.get(frame.getResId());
        if (frameBmp != null){
            cropView.setFrameImage(frameBmp);
            return;
        }

        if (sourceUrl != null && frameResId != null) {
            loadingDialog.show();
            PubResManager.loadBitmap(frame, new LoadCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap result) {
                    // The loaded bitmap is cached under the frame's resId, so choosing the same
                    // frame again skips the load while it remains in the cache.
                    bitmapCache.put(frame.getResId(), result);
                    cropView.setFrameImage(result);
                    loadingDialog.dismiss();
                }

                @Override
                public void onError(String msg, int code) {
                    ToastUtil.showError(getContext(), msg);
                    loadingDialog.dismiss();
                }
            });
        } else {
            // Reached when the frame has a resId but no first source.
            ToastUtil.show(getContext(), R.string.msg_data_error);
        }

    }

    public String getFrameResId() {
        return frameResId;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public CropView getCropView() {
        return cropView;
    }

    @Override
    public Bitmap getBitmap(int maxSize) {
        return cropView.getBitmap(maxSize);
    }

    /**
     * Stores the flag and hides the frame layout only when the flag is true and the view exists.
     * Passing false does not show the layout again.
     */
    public void setPhotoFrameHidden(boolean photoFrameHidden) {
        this.photoFrameHidden = photoFrameHidden;
        if (this.photoFrameHidden && getView() != null) {
            getView().findViewById(R.id.photo_frame_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Requires initView to have run, because the buttons are used here. An unknown type checks no
     * button, sets cropRatio to 1 and leaves the page as it is.
     */
    public void selectRatio(String type) {
        switch (type) {
            case "square":
                squareButton.setChecked(true);
                break;
            case "vertical":
                verticalButton.setChecked(true);
                break;
            case "horizontal":
                horizontalButton.setChecked(true);
                break;
            default: break;
        }
        setRatioType(type);
    }

    /**
     * Implemented by the host to receive every clicked frame, including entries with an empty
     * resId.
     */
    public interface FrameSelectListener {

        void onFrameSelected(ResourceData frame);
    }

}
