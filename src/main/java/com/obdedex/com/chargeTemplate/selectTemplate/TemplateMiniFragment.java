/*
 * Shows the templates loaded by TemplateSelectPresenter as a tabbed pager in the editor's bottom
 * panel, with one tab and one horizontal thumbnail strip per template. The fragment registers
 * itself as the shared presenter's callbacks and asks it to load on every show. Results arrive
 * through showCurrentTemplate and showPurchaseTemplates, and each model added appends a tab, a
 * model and a page view together. The model list and page-view list are the same objects the pager
 * adapter reads, so they must keep equal length and the same order as the tabs. Tapping a
 * thumbnail passes the selected template and page index to PageEditPresenter and closes the
 * selection views.
 */
package com.obdedex.com.chargeTemplate.selectTemplate;

import android.support.annotation.NonNull;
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
import com.obdedex.com.common.widget.tablayout.TabLayout;
import com.obdedex.com.editor.pagingeditor.ui.PagingEditorActivity;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.TypefaceUtil;
import com.obdedex.com.util.imageloader.ImageLoaderManager;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TemplateMiniFragment extends BottomFragment  implements TemplateSelectPresenter.PurchaseTemplateCallBack,
        TemplateSelectPresenter.CurrentTemplateCallBack, TemplateSelectPresenter.ErrorCallBack {
    private static final String TAG = "templateSelect";
    private View mRootView;
    private MyTabLayout miniTabLayout;
    private ViewPager mViewPager;
    private MyPagerAdapter mPagerAdapter;
    private View storeBtn;
    private TextView openBtn;
    private ProgressBar mProgressBar;
    private TemplateSelectPresenter mPresenter;
    /**
     * Models in tab order. The adapter holds this same list object, so additions here change its
     * page count directly.
     */
    private ArrayList<StoreDetailModel> mTemplateList = new ArrayList<>();
    /**
     * Prebuilt page views, kept at the same indices as mTemplateList; MyPagerAdapter attaches them
     * to the ViewPager when pages are instantiated.
     */
    private List<View> mPagetViewList = new ArrayList<>();
    private PageEditPresenter mPageEditPresenter;

    public TemplateMiniFragment() {
    }

    public static TemplateMiniFragment newInstance() {
        TemplateMiniFragment fragment = new TemplateMiniFragment();
        return fragment;
    }

    @Override
    View provideView() {
        // The outer FrameLayout only wraps the dialog root. Removing the root from it lets the
        // root be returned and attached elsewhere, because a view that already has a parent cannot
        // be added to another.
        FrameLayout view = (FrameLayout) getLayoutInflater().inflate(R.layout.view_mini_res_select_template, null, false);
        mRootView = view.findViewById(R.id.dialogRootLayout);
        view.removeView(mRootView);
        return mRootView;
    }

    @Override
    void initView() {
        // Both presenters are shared singletons, so this fragment points them at its current
        // mEditor and mPageEditor and registers itself for every callback kind.
        mPresenter = TemplateSelectPresenter.getInstance();
        mPresenter.setEditor(mEditor);
        mPresenter.setPageEditor(mPageEditor);
        mPresenter.setErrorCallBack(this);
        mPresenter.setPurchaseTemplateCallBack(this);
        mPresenter.setCurrentTemplateCallBack(this);

        mPageEditPresenter = PageEditPresenter.getInstance();
        mPageEditPresenter.setEditor(mEditor);
        mPageEditPresenter.setPageEditor(mPageEditor);

        storeBtn = mRootView.findViewById(R.id.store_btn);
        openBtn = (TextView) mRootView.findViewById(R.id.btn_expanded_content);
        miniTabLayout = (MyTabLayout) mRootView.findViewById(R.id.miniTabLayout);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.dialogViewPager);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.res_loading_progressBar);
        // The adapter gets the fragment's own lists, not copies.
        mPagerAdapter = new MyPagerAdapter(mPagetViewList, mTemplateList);
        mViewPager.setAdapter(mPagerAdapter);

        miniTabLayout.setupWithViewPager(mViewPager);
        // The pager moves to a tab only when that tab is the tab layout's selected one. This check
        // runs on first selection and again on reselection.
        miniTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                int currentTabPosition = miniTabLayout.getSelectedTabPosition();
                if (position == currentTabPosition) {
                    mViewPager.setCurrentItem(currentTabPosition);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                int currentTabPosition = miniTabLayout.getSelectedTabPosition();
                if (position == currentTabPosition) {
                    mViewPager.setCurrentItem(currentTabPosition);
                }
            }
        });
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full page selection screen. The cast requires the host activity to be
                // a PagingEditorActivity; any other host throws ClassCastException.
                SelectPageActivity.start(getActivity());
                PagingEditorActivity at = (PagingEditorActivity) getActivity();
                at.hideAllSelectView();
            }
        });
        // Same action as openBtn.
        storeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPageActivity.start(getActivity());
                PagingEditorActivity at = (PagingEditorActivity) getActivity();
                at.hideAllSelectView();
            }
        });
    }


    @Override
    void showFragment() {
        System.out.println("#### showFragment");
        // Callbacks are set again on every show because the shared presenter keeps only one
        // callback of each kind.
        mPresenter.setPurchaseTemplateCallBack(this);
        mPresenter.setCurrentTemplateCallBack(this);
        // A new adapter is needed because hiddenFragment detaches the old one. It reads the
        // retained lists, so templates loaded earlier reappear at once.
        mPagerAdapter = new MyPagerAdapter(mPagetViewList, mTemplateList);
        mViewPager.setAdapter(mPagerAdapter);
        // Loading is asynchronous. The spinner shows only while no templates are held, and both
        // result callbacks hide it.
        mPresenter.getPurchaseTemplates();
        if (mTemplateList.isEmpty()) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void hiddenFragment() {
        // Detaching the adapter makes the pager destroy its pages. The lists are kept so that
        // showFragment can reattach them.
        mPagerAdapter = null;
        mViewPager.setAdapter(null);
    }

    /**
     * Appends the tab, the model and its page in one step, so all three stay index-aligned. A null
     * model is ignored.
     */
    private void addTabAndViewPater(StoreDetailModel model) {
        if (model != null) {
            Log.i(TAG, "addTabAndViewPater: " + model.getName());
            miniTabLayout.addTab(newTitleTab(model.getName()));
            Log.i(TAG, "miniTabLayout childsize:" + miniTabLayout.getChildCount());
            mTemplateList.add(model);
            mPagetViewList.add(newPager(model));
        }
    }

    @NonNull
    public TabLayout.Tab newTitleTab(String name) {
        TabLayout.Tab tab = miniTabLayout.newImageTab(R.layout.template_editor_dialog_tab_title);
        tab.setText(name);
        return tab;
    }


    /**
     * Builds a horizontal RecyclerView of the template's page thumbnails, with one item for each
     * URL in getImagesUrl().
     */
    private View newPager(final StoreDetailModel model) {

        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        CommonAdapter<String> pagerAdapter = new CommonAdapter<String>(getActivity(), R.layout.view_page_item, model.getImagesUrl()) {
            @Override
            protected void convert(ViewHolder holder, String img, int position) {
                ImageView view = holder.getView(R.id.page_id);
                // Builds a thumbnail URL from the image URL, using sizes given in dp and converted
                // to pixels for the screen density.
                String thumbUrl = OssImageProcessUtil.getThumbUrl(img, ValueUtil.dip2px(73f), ValueUtil.dip2px(130f), ValueUtil.dip2px(73f));
                ImageLoaderManager.getImageLoader(mContext).loadImage(thumbUrl, view);
            }
        };
        pagerAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The template is read from the selected tab, not from the captured model, and
                // position is the index of the tapped thumbnail.
                mPageEditPresenter.doOperation("mini", getCurrentTemplate(), position);
                PagingEditorActivity at = (PagingEditorActivity) getActivity();
                at.hideAllSelectView();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(pagerAdapter);
        return recyclerView;
    }

    public StoreDetailModel getCurrentTemplate() {
        // Uses the selected tab position directly as a list index. This relies on tab positions
        // matching mTemplateList indices.
        return mTemplateList.get(miniTabLayout.getSelectedTabPosition());
    }

    @Override
    public void showPurchaseTemplates(List<StoreDetailModel> storeDatas) {
        mProgressBar.setVisibility(View.GONE);
        Log.i(TAG, "showPurchaseTemplates: " + storeDatas.size());
        // Results are appended after what is already held. When the presenter first sent a current
        // template, that template stays at tab 0 and this list follows it.
        for (StoreDetailModel data :
                storeDatas) {
            addTabAndViewPater(data);
        }
        // mPagerAdapter is null while the fragment is hidden. The lists still grow, so the next
        // showFragment picks up the new entries.
        if (mPagerAdapter != null) mPagerAdapter.notifyDataSetChanged();
        // Applied after the new tabs exist, so they get the typeface too.
        TypefaceUtil.setTypeface(miniTabLayout);
    }

    @Override
    public void showMorePurchaseTemplates(List<StoreDetailModel> list) {

    }

    @Override
    public void showError(int code, String msg) {
        // Only the message is shown; the code is not used.
        ToastUtil.toast(getActivity(), msg);
    }

    @Override
    public void showCurrentTemplate(StoreDetailModel model) {
        mProgressBar.setVisibility(View.GONE);
        Log.i(TAG, "showCurrentTemplate: ");
        // Clearing happens only when the tab layout has child views. It empties the model and page
        // lists so that this template becomes index 0.
        if (miniTabLayout.getChildCount() > 0) {
            clearALL();
        }
        addTabAndViewPater(model);
        if (mPagerAdapter != null) mPagerAdapter.notifyDataSetChanged();
    }

    private void clearALL() {
        Log.i(TAG, "clearALL: ");
        // Both lists are cleared together to stay aligned. After this, getItemPosition returns
        // POSITION_NONE for the old views, so the pager drops them.
        mPagetViewList.clear();
        mTemplateList.clear();
        if (mPagerAdapter != null) mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isVisiale() {
        // The presenter checks this before pushing a cached current template, and skips the push
        // while this fragment is not visible.
        return this.isVisible();
    }

    /**
     * Pager adapter over prebuilt views. The page count comes from the model list, and each page's
     * content is the view at the same index in the view list.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private List<View> mChildList;
        private List<StoreDetailModel> mTemplateList;


        public MyPagerAdapter(List<View> childlist, List<StoreDetailModel> mTemplateList) {
            mChildList = childlist;
            this.mTemplateList = mTemplateList;
        }

        @Override
        public int getCount() {
            return mTemplateList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            Log.i(TAG, "isViewFromObject: " + (view == object));
            return view == object;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.i(TAG, "instantiateItem:  childview size:" + mChildList.size() + " model size:" + mTemplateList.size() +
                    "container size" + container.getChildCount());
            // Adds the prebuilt view and returns it as the page key. isViewFromObject then
            // compares that key with the view by identity.
            container.addView(mChildList.get(position));
            Log.i(TAG, "instantiateItem: addChildView " + position);
            return mChildList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.i(TAG, "destroyItem: position " + position);
            View view = (View) object;
            if (object != null) {
                container.removeView(view);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTemplateList.get(position).getName();
        }

        @Override
        public int getItemPosition(Object object) {
            // A view still in the list keeps its current index. A removed view gets POSITION_NONE,
            // and notifyDataSetChanged then destroys it.
            int index = mChildList.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }

        public void clear() {

        }
    }


}
