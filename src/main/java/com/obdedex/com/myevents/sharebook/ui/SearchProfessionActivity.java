/*
 * Lets the user pick a profession by filtering a list loaded by `SearchProfessionPresenter`, and
 * is started for a result under the caller's request code. The activity sets up the search box,
 * the list adapter and the presenter, then asks the presenter to load. The presenter drives the
 * screen back through the `ProfessionView` methods: loading state, hint text, result list,
 * visibility of the list or the empty view, and a cancelable progress dialog. Typing, the search
 * icon and row clicks are all forwarded to the presenter, which is detached in `onDestroy`.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.obdedex.com.R;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.myevents.sharebook.model.SchoolProfessionModel;
import com.obdedex.com.myevents.sharebook.presenter.SearchProfessionPresenter;

import java.util.ArrayList;
import java.util.List;

public class SearchProfessionActivity extends ButterKnifeActivity
        implements AdapterView.OnItemClickListener,SearchProfessionPresenter.ProfessionView {
    @BindView(R.id.edit_search)
    EditText mSearchEdit;
    @BindView(R.id.list_search_location)
    ListView mSearchList;




    @BindView(R.id.refreshlayout)
    SwipeRefreshView mRefreshLayout;
    @BindView(R.id.search_no_data)
    RelativeLayout mSearchNoData;


    private ProgressDialog loadingDialog;
    // 搜索结果列表
    private List<SchoolProfessionModel> professions;

    private SearchProfessionPresenter presenter;

    private com.jaiky.imagespickers.adapter.CommonAdapter<SchoolProfessionModel> adapter;

    public static void start(Activity activity, int reqCode) {
        Intent intent = new Intent(activity, SearchProfessionActivity.class);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);

        // Called after `setContentView` because it uses the bound views.
        showLoading();
    }

    private void showLoading() {
        // Every text change filters again with the trimmed text.
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                presenter.filterProfessions(editable.toString().trim());

            }
        });
        // 搜索结果
        professions = new ArrayList<>();
        // Each row shows only the profession's name in the `R.id.text` view of
        // `view_school_list_item`.
        adapter = new com.jaiky.imagespickers.adapter.CommonAdapter<SchoolProfessionModel>(this,professions, R.layout.view_school_list_item) {
            @Override
            public void convert(com.jaiky.imagespickers.adapter.ViewHolder holder, SchoolProfessionModel item) {
                holder.setText(R.id.text, item.getName());

            }
        };
        mSearchList.setAdapter(adapter);
        mSearchList.setOnItemClickListener(this);
        // The presenter is created after the adapter and list are ready, so results from
        // `loadProfessions` have a list to fill.
        presenter = new SearchProfessionPresenter(this,this);
        presenter.loadProfessions();
    }

    @Override
    public void setLoading(boolean loading) {
        // The refresh layout is enabled only while the presenter reports that a load is in
        // progress.
        mRefreshLayout.setEnabled(loading);
    }

    @Override
    public void showLoadingMessage(String message) {
        mSearchEdit.setHint(message);
    }

    @Override
    public void showProfessions(List<SchoolProfessionModel> professions) {
        this.professions.clear();
        this.professions.addAll(professions);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setListVisibility(int visible) {
        mSearchList.setVisibility(visible);
    }

    @Override
    public void setEmptyViewVisibility(int visible) {
        mSearchNoData.setVisibility(visible);
    }

    @Override
    public void setLoadingCancelListener(DialogInterface.OnCancelListener listener) {
        // The dialog is created the first time it is needed and then reused. Each call shows it
        // and replaces its cancel listener with the presenter's.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setOnCancelListener(listener);
    }

    @Override
    public void hideLoading() {
        // Assumes `setLoadingCancelListener` has already created the dialog.
        loadingDialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Passes the displayed list and the tapped position to the presenter, which handles the
        // selection.
        presenter.selectProfession(professions,position);
    }

    @OnClick({R.id.image_search, R.id.image_clear, R.id.text_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.image_search:
                // The search icon repeats the same trimmed filter that typing applies.
                presenter.filterProfessions(mSearchEdit.getText().toString().trim());
                break;
            case R.id.image_clear:
                mSearchEdit.setText("");
                break;
            case R.id.text_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter before the activity is torn down, so later presenter callbacks
        // are not sent to this view.
        presenter.detachView();
        super.onDestroy();
    }
}
