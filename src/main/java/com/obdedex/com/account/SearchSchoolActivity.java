/*
 * Lets the user search schools by name and returns the tapped school to the caller as an activity
 * result. Typing is debounced into search, which cleans the keyword and asks SchoolDbSearcher to
 * reload from the first page. Pull-to-refresh repeats the search, and load-more fetches the next
 * page. Every page comes back through the single PageLoader listener set in onCreate, which
 * replaces the list on page 0 and appends to it otherwise. The searcher gets the type passed to
 * start before any search runs.
 */
package com.obdedex.com.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaiky.imagespickers.adapter.CommonAdapter;
import com.jaiky.imagespickers.adapter.ViewHolder;
import com.obdedex.com.R;
import com.obdedex.com.account.model.DBSchool;
import com.obdedex.com.account.school.SchoolDbSearcher;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.utils.PageLoader;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;

import java.util.ArrayList;

/**
 * 搜索学校，选中后通过结果返回
 */

public class SearchSchoolActivity extends ButterKnifeActivity {
    public static final String EXTRA_INT_TYPE = "intType";
    /**
     * Key under which the chosen DBSchool is returned with RESULT_OK.
     */
    public static final String EXTRA_SCHOOL = "school";
    @BindView(R.id.edit_search)
    EditText editSearch;
    @BindView(R.id.image_clear)
    ImageView imageClear;
    @BindView(R.id.text_cancel)
    TextView textCancel;
    @BindView(R.id.list_search_location)
    ListView listSearhLocation;
    @BindView(R.id.search_no_data)
    RelativeLayout searchNoData;
    @BindView(R.id.refreshlayout)
    SwipeRefreshView mRefreshLayout;

    /**
     * Backing list handed to schoolAdapter; the listener changes it in place and then notifies the
     * adapter, so the list object must not be replaced.
     */
    private ArrayList<DBSchool> schools;
    /**
     * Latest text from the search box, read by the debounced runnable and by pull-to-refresh.
     */
    private String keyword;
    private CommonAdapter<DBSchool> schoolAdapter;

    private ProgressDialog loadingDialog;
    private int searchType;
    SchoolDbSearcher presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        presenter = new SchoolDbSearcher(this);
        // Search type from the caller, 0 when the extra is absent.
        searchType = getIntent().getIntExtra(EXTRA_INT_TYPE, 0);
        presenter.setSearchType(searchType);
        loadingDialog = new ProgressDialog(this);
        schools = new ArrayList<>();
        presenter.setListener(new PageLoader.Listener<DBSchool>() {
            @Override
            public void onResult(PageLoader.PageResult<DBSchool> result) {
                loadingDialog.dismiss();
                // Page 0 is a fresh search: old results are dropped, and the empty view shows only
                // when this first page has no items.
                if (result.page == 0) {
                    schools.clear();
                    if (result.items.size() == 0) {
                        searchNoData.setVisibility(View.VISIBLE);
                    }else {
                        searchNoData.setVisibility(View.GONE);
                    }
                }
                // Passes 1 while more pages remain and 2 otherwise, then stops both the refresh
                // and load-more spinners, whichever one started this load.
                mRefreshLayout.setLoadingStatus(result.hasMore ? 1 : 2);
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                schools.addAll(result.items);
                schoolAdapter.notifyDataSetChanged();
            }
        });
        showLoading();
    }

    private void showLoading(){

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reruns the current keyword from the first page.
                search(keyword);
            }
        });
        mRefreshLayout.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                presenter.loadNextPage();
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyword = editSearch.getText().toString();
                // Debounce: each keystroke cancels the pending search and reschedules it, so
                // typing "abc" quickly runs one search 300 ms after the last letter.
                editSearch.removeCallbacks(searchRunnable);
                editSearch.postDelayed(searchRunnable,300);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, so one Enter press searches once rather than on
                // both down and up.
                if(keyCode==KeyEvent.KEYCODE_ENTER&& event.getAction()==KeyEvent.ACTION_UP){
                    keyword = editSearch.getText().toString();
                    Log.i("BaseActivity", "onKey: 搜索了"+keyword);
                    // The dialog is shown only for a non-empty keyword; search returns early on
                    // empty text, and no result would then arrive to dismiss it.
                    if(!TextUtils.isEmpty(keyword)){
                        loadingDialog.show();
                    }
                    search(keyword);
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it.
                return false;
            }
        });
        // Each row shows the school's display name; the adapter reads the shared schools list.
        schoolAdapter = new CommonAdapter<DBSchool>(this, schools, R.layout.view_school_list_item) {
            @Override
            public void convert(ViewHolder holder, DBSchool item) {
                holder.setText(R.id.text, item.getDisplayName());
            }
        };
        listSearhLocation.setAdapter(schoolAdapter);
        listSearhLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DBSchool item = schoolAdapter.getItem(position);
                if (item != null) {
                    Intent intent = new Intent();
                    // The selected school goes back under EXTRA_SCHOOL and the screen closes.
                    intent.putExtra(EXTRA_SCHOOL, item);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Opens the search for a result; the caller receives the chosen school in onActivityResult
     * under reqCode.
     */
    public static void start(Activity activity, int type, int reqCode) {
        Intent it = new Intent(activity, SearchSchoolActivity.class);
        it.putExtra(EXTRA_INT_TYPE, type);
        activity.startActivityForResult(it, reqCode);
    }
    @OnClick(R.id.text_cancel)
    public void onCancelClicked(){
        finish();
    }

    @OnClick(R.id.image_clear)
    public void onClearEdit(){
        // Clearing fires onTextChanged, but search ignores the empty keyword, so the current
        // results stay listed.
        editSearch.setText("");
    }

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (presenter == null) {
                return;
            }
            search(keyword);
        }
    };

    private void search(String keyword) {
        // Null or empty keywords are ignored, and the list is left unchanged.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (presenter != null) {
            // Each run of single or double quotes becomes one space, e.g. O'Neil becomes O Neil
            // and a''b becomes a b.
            keyword = keyword.replaceAll("[\"']+"," ");
            presenter.setSearchName(keyword);
            // Starts from the first page, so the listener's page 0 branch clears the old results.
            presenter.reload();
        }
    }
}
