/*
 * Shows the user's purchased templates as tabs in a bottom panel, where each tab's page is a
 * horizontal strip of page thumbnails and tapping a thumbnail applies that page through
 * PageTemplateManager and closes the panels. The fragment registers itself with the shared
 * TemplateSelectManager in initContent, which must run before onPanelShown because it creates the
 * pager, the tabs and the manager reference. Each time the panel is shown, a load is started, and
 * the results come back through onCurrentTemplateLoaded and onPurchaseTemplatesLoaded. Those
 * callbacks append to the tab layout and to two parallel lists (models, pageViews), which the
 * pager adapter reads directly.
 */
package com.obdedex.com.chargeTemplate.selectTemplate;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.MyTabLayout;
import com.obdedex.com.common.widget.tab.TabHolder;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.pagingeditor.ui.PagingEditorActivity;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.TabLayoutUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TemplateSelectFragment extends BaseResSelectFragment implements TemplateSelectManager.CurrentTemplateCallback, TemplateSelectManager.TemplateErrorCallback, TemplateSelectManager.PurchaseTemplateCallback {
    private static final String LOG_TAG = "templateSelect";
    private View rootLayout;
    private View storeButton;
    private MyTabLayout tabLayout;
    private TextView expandContentButton;
    private ViewPager viewPager;
    private ProgressBar loadingBar;
    /**
     * Parallel to pageViews and to the tab order: index i in each list belongs to tab i. The
     * adapter holds these same list objects, so changes made here appear in the pager after
     * notifyDataSetChanged.
     */
    private ArrayList<StoreDetailModel> models = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();
    private TemplatePagerAdapter pagerAdapter;
    private TemplateSelectManager manager;
    private PageTemplateManager miniManager;

    public static TemplateSelectFragment newInstance() {
        TemplateSelectFragment fragment = new TemplateSelectFragment();
        return fragment;
    }

    @Override
    View createContentView() {
        // The layout is inflated inside a wrapper and rootLayout is then detached from it, because
        // a view with a parent cannot be added to another container.
        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.view_mini_res_select_template, null, false);
        rootLayout = layout.findViewById(R.id.dialogRootLayout);
        layout.removeView(rootLayout);
        return rootLayout;
    }

    @Override
    void initContent() {
        // The manager is a process-wide singleton, so these setters replace whatever editor and
        // listeners an earlier fragment registered.
        manager = TemplateSelectManager.getInstance();
        manager.setEditor(editor);
        manager.setPagingEditor(pagingEditor);
        manager.setErrorListener(this);
        manager.setPurchaseListener(this);
        manager.setCurrentListener(this);
        miniManager = PageTemplateManager.getInstance();
        miniManager.setEditor(editor);
        miniManager.setPagingEditor(pagingEditor);
        storeButton = rootLayout.findViewById(R.id.store_btn);
        expandContentButton = (TextView) rootLayout.findViewById(R.id.btn_expanded_content);
        tabLayout = (MyTabLayout) rootLayout.findViewById(R.id.miniTabLayout);
        viewPager = (ViewPager) rootLayout.findViewById(R.id.dialogViewPager);
        loadingBar=(ProgressBar)rootLayout.findViewById(R.id.res_loading_progressBar);
        pagerAdapter = new TemplatePagerAdapter(pageViews, models);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Both selecting and reselecting a tab move the pager to that tab. The move happens only
        // when the tab's own position equals the layout's selected position.
        tabLayout.setOnTabSelectedListener(new TabHolder.TabSelectedListener() {
            @Override
            public void onTabSelected(TabHolder.CustomTab customTab) {
                int position= customTab.getPosition();
                int checkPosition=tabLayout.getSelectedTabPosition();
                if(position==checkPosition)
                viewPager.setCurrentItem(checkPosition);
            }

            @Override
            public void onTabUnselected(TabHolder.CustomTab customTab) {
            }

            @Override
            public void onTabReselected(TabHolder.CustomTab customTab) {
                int position= customTab.getPosition();
                int checkPosition=tabLayout.getSelectedTabPosition();
                if(position==checkPosition)
                    viewPager.setCurrentItem(checkPosition);
            }
        });
        // Both buttons open SelectPageActivity and close the panels; the cast requires the host
        // activity to be a PagingEditorActivity.
        expandContentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectPageActivity.start(getActivity());
                ((PagingEditorActivity)getActivity()).hideAllPanels();
            }
        });
        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectPageActivity.start(getActivity());
                ((PagingEditorActivity)getActivity()).hideAllPanels();
            }
        });
    }

    @Override
    void onPanelShown() {
        System.out.println("#### showFragment");
        // Listeners are registered again here so that this fragment receives results, even if
        // another caller replaced them on the singleton meanwhile.
        manager.setPurchaseListener(this);
        manager.setCurrentListener(this);
        // A fresh adapter over the same lists is attached, because onPanelHidden detached the
        // previous one.
        pagerAdapter = new TemplatePagerAdapter(pageViews, models);
        viewPager.setAdapter(pagerAdapter);
        manager.loadPurchaseTemplates();
        // The spinner is shown only when nothing has been loaded yet. The load request itself may
        // return at once if a load is already running.
        if(models.isEmpty())loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    void onPanelHidden() {
        // With the adapter set to null, the load callbacks skip notifyDataSetChanged while the
        // panel is hidden, but they still append to models and pageViews.
        pagerAdapter = null;
        viewPager.setAdapter(null);
    }

    private void addTemplateTab(StoreDetailModel model) {
        // A null model adds nothing, so the tab layout, models and pageViews keep growing together
        // in the same order.
        if (model == null) return;
        Log.i(LOG_TAG, "addTabAndViewPater: " + model.getName());
        tabLayout.addTab(createTab(model.getName()));
        Log.i(LOG_TAG, "miniTabLayout childsize:" + tabLayout.getChildCount());
        models.add(model);
        pageViews.add(createPageView(model));
    }

    public TabHolder.CustomTab createTab(String title) {
        TabHolder.CustomTab tab = tabLayout.newTab(R.layout.template_editor_dialog_tab_title);
        tab.setText(title);
        return tab;
    }

    private View createPageView(StoreDetailModel model) {
        // Each tab gets its own RecyclerView that is built once and kept in pageViews. The pager
        // adds and removes this same object instead of creating a new one.
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // One item per URL from model.getImagesUrl(). Each image is requested through ImageUrlUtil
        // with the dimensions 73dp, 130dp and 73dp converted to pixels.
        com.zhy.adapter.recyclerview.CommonAdapter<String> itemAdapter = new com.zhy.adapter.recyclerview.CommonAdapter<String>(getActivity(), R.layout.view_page_item, model.getImagesUrl()) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder cViewHolder, String itemUrl, int pos) {
                ImageView itemImage = (ImageView) cViewHolder.getView(R.id.page_id);
                ImageLoader.getInstance(mContext).displayImage(ImageUrlUtil.buildImageUrl(itemUrl, DensityUtil.dpToPx(73.0F), DensityUtil.dpToPx(130.0F), DensityUtil.dpToPx(73.0F)), itemImage);
            }
        };
        itemAdapter.setOnItemClickListener(new com.zhy.adapter.recyclerview.MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int pos) {
                // pos is the thumbnail's index inside the model of the currently selected tab,
                // which getSelectedModel looks up when the tap happens.
                miniManager.applyTemplate("mini", getSelectedModel(), pos);
                ((PagingEditorActivity)getActivity()).hideAllPanels();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int pos) {
                return false;
            }
        });
        recyclerView.setAdapter(itemAdapter);
        return recyclerView;
    }

    public StoreDetailModel getSelectedModel() {
        // The selected tab position is used directly as the index into models, which works only
        // while tabs and models are in the same order.
        return models.get(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onPurchaseTemplatesChanged(List<StoreDetailModel> templates) {
    }

    @Override
    public void onPurchaseTemplatesLoaded(List<StoreDetailModel> templates) {
        // Loaded templates are appended after any tabs already present; for example, a current
        // template delivered just before this call stays at index 0, and the loaded list follows
        // from index 1.
        loadingBar.setVisibility(View.GONE);
        Log.i(LOG_TAG, "showPurchaseTemplates: " + templates.size());
        for (StoreDetailModel model : templates) {
            addTemplateTab(model);
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        TabLayoutUtil.refresh(tabLayout);
    }

    @Override
    public void onError(int errno, String errMsg) {
        ToastUtil.show(getActivity(), errMsg);
    }

    @Override
    public void onCurrentTemplateLoaded(StoreDetailModel template) {
        loadingBar.setVisibility(View.GONE);
        Log.i(LOG_TAG, "showCurrentTemplate: ");
        // When the tab layout has children, the lists are emptied before the current template is
        // added, so it becomes entry 0 in models and pageViews.
        if (tabLayout.getChildCount() > 0) {
            clearAll();
        }
        addTemplateTab(template);
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isViewVisible() {
        return isVisible();
    }

    private void clearAll() {
        Log.i(LOG_TAG, "clearALL: ");
        pageViews.clear();
        models.clear();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Serves the prebuilt views from pageViews as pages. Its count comes from models, so both
     * lists must have the same length or instantiateItem can index past the end of views.
     */
    public class TemplatePagerAdapter extends PagerAdapter {
        private List<View> views;
        private List<StoreDetailModel> models;

        public TemplatePagerAdapter(List<View> views, List<StoreDetailModel> models) {
            this.views = views;
            this.models = models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            Log.i(LOG_TAG, "isViewFromObject: " + (view == o));
            // instantiateItem returns the page view itself as the page key, so an identity
            // comparison is enough here.
            return view == o;
        }

        public void reset() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.i(LOG_TAG, "instantiateItem:  childview size:" + views.size() + " model size:" + models.size() + "container size" + container.getChildCount());
            // Because the same view object is reused for a position, destroyItem must remove it
            // from the container before it can be added again.
            container.addView(views.get(position));
            Log.i(LOG_TAG, "instantiateItem: addChildView " + position);
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.i(LOG_TAG, "destroyItem: position " + position);
            View view = (View) object;
            if (object != null)
                container.removeView(view);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from the template names in the same models list.
            return models.get(position).getName();
        }
    }

}
