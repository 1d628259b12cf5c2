/*
 * Lets the user pick up to five tags from a server list shown in a three-column grid, then saves
 * the choice to the user session and the server. The first load is started from a posted runnable
 * in onCreate, and later loads come from pull-to-refresh. Both go through showLoading to the
 * TagListLoader, which answers through onRefresh2 or onRefreshError. Item clicks toggle selection
 * in TagAdapter and enable the done button only while something is selected. onNextClick sends the
 * update, and on success finishWithResult leaves the screen. onDestroy cancels both the loader and
 * any pending update and nulls them, and the callbacks check for that null to drop replies that
 * arrive afterwards.
 */
package com.obdedex.com.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.loader.TagListLoader;
import com.obdedex.com.api.model.TagModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.account.adapter.TagAdapter;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.rv.MyGridLayoutManager;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.StatusBarCompat;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TagPickerActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener,
    PagedListLoader.PageCallback<TagModel>,
    BaseRecyclerAdapter.OnItemClickListener<TagModel> {
    /**
     * Intent extra keys. The title extra replaces the layout's heading, and the done-text extra
     * replaces the done button label. The back-button flag decides both whether the back button is
     * shown and whether a result is returned.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DONE_TEXT = "doneText";
    public static final String EXTRA_SHOW_BACK_BUTTON = "showBackButton";
    
    private SwipeRefreshLayout refreshLayout;
    private TagListLoader tagRequest;
    private TextView doneButton;
    private TagAdapter adapter;
    private boolean showBack;
    /**
     * Handle of the running tag update. It is null when no update is running, and it is set back
     * to null on cancel or destroy. The response handler reads that null as a sign to drop the
     * reply.
     */
    private HttpService.RequestHandle pendingCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarDarkMode(this, true);
        StatusBarCompat.setStatusBarTranslucent(this);
        setContentView(R.layout.activity_tag_picker);

        tagRequest = new TagListLoader();
        tagRequest.setPath(ApiUrls.UserUrls.getUserTagsUrl());

        TextView titleView = (TextView) findViewById(R.id.title);
        View backButton = findViewById(R.id.btnLeft);
        doneButton = (TextView) findViewById(R.id.btnDone);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            titleView.setText(title);
        }
        // The activity title follows the heading's final text, so it matches whether or not the
        // extra was given.
        setTitle(titleView.getText());
        
        String doneText = getIntent().getStringExtra(EXTRA_DONE_TEXT);
        if (doneText != null) {
            doneButton.setText(doneText);
        }

        showBack = getIntent().getBooleanExtra(EXTRA_SHOW_BACK_BUTTON, false);
        if (showBack) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            backButton.setVisibility(View.GONE);
        }

        // Tags already chosen by the caller, read from the same "data" key that finishWithResult
        // uses for its result. The value is null if the caller left the extra out.
        ArrayList<TagModel> selectedTags = getIntent().getParcelableArrayListExtra("data");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        int margin = DensityUtil.dip2px(this, 10.0F);
        // Three columns share the screen width minus four margins. For example, on a 1080 px
        // screen where 10 dp is 30 px, the width is (1080 - 120) / 3 = 320 px per item.
        int itemWidth = (int) ((getResources().getDisplayMetrics().widthPixels - margin * 4) / 3f);

        adapter = new TagAdapter(this, itemWidth);
        adapter.setSelectedItems(selectedTags);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Three spans, matching the division by 3 used for itemWidth.
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(null, 3);

        recyclerView.setLayoutManager(layoutManager);

        // Every item gets half a margin on each side, so neighbouring items end up a full margin
        // apart (15 px each side when the margin is 30 px). Turning clipToPadding off lets the
        // items scroll through the padding.
        final int halfSpacing = margin >> 1;
        recyclerView.setPadding(margin, margin, margin, margin);
        recyclerView.setClipToPadding(false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
            }
        });

        refreshLayout.setOnRefreshListener(this);
        // Posted so that the spinner is switched on after the layout has been attached. The first
        // load starts here rather than through onRefresh.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                showLoading();
                refreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tagRequest.cancel();
        // Nulled so that onRefresh2 and onRefreshError, which check this field, ignore a response
        // that arrives after destruction.
        tagRequest = null;
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
    }

    @Override
    public void onRefresh() {
        // 下拉刷新
        showLoading();
    }
    
    private void showLoading() {
        tagRequest.refresh(this);
    }

    @Override
    public void onRefresh2(List<TagModel> data) {
        if (tagRequest == null) {
            return;
        }
        refreshLayout.setRefreshing(false);

        // With null data only the spinner stops, and the adapter keeps whatever items it already
        // holds.
        if (data == null) {
            return;
        }
        adapter.setData(data);
    }

    @Override
    public void onRefreshError(String message, int errorCode) {
        if (tagRequest == null) {
            return;
        }
        refreshLayout.setRefreshing(false);

        ToastUtil.showToast(this, message);
    }

    @Override
    public void onItemClick2(TagModel item,  int position) {

        // Toggles the tag in or out of the selection. A null selection list is counted as zero, so
        // the done button stays disabled until at least one tag is chosen.
        if (adapter.isSelected(item)) {
            adapter.deselectItem(item);
        } else {
            adapter.selectItem(item);
        }
        
        int count = adapter.getSelectedItems() == null ? 0 : adapter.getSelectedItems().size();
        doneButton.setEnabled(count > 0);
    }

    public void onNextClick(View view) {
        
        List<TagModel> selectedTags = adapter.getSelectedItems();

        final ProgressDialog progressDialog = new ProgressDialog(this);
        // The local user model gets the new tags before the request is sent, so it holds them even
        // if the request fails or is cancelled.
        ApiManager.getUserSession().getUser().setTagModels(selectedTags);
        // A reply that arrives after pendingCall was cleared is ignored. Otherwise the dialog is
        // dismissed, and the screen either finishes or shows the error text.
        pendingCall = ApiManager.getUserSession().updateTags(new ResponseHandler<String>() {
            @Override
            public HttpService.RequestHandle handle(String error) {
                if (pendingCall == null) {
                    return null;
                }

                progressDialog.dismiss();
                if (error == null) {
                    finishWithResult();
                } else {
                    ToastUtil.showToast(TagPickerActivity.this, error);
                }

                return null;
            }
        });

        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog cancels the request and clears pendingCall, so the handler drops
        // any late reply. A tap outside the dialog does not cancel it.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingCall.cancel();
                pendingCall = null;
            }
        });
        progressDialog.show();
    }

    /**
     * A result is set only when the screen was opened with the back button. The selection is
     * copied into a new ArrayList because the parcelable extra needs that type. The screen then
     * leaves through onBackPressed either way.
     */
    private void finishWithResult() {
        if (showBack) {
            List<TagModel> initTag = adapter.getSelectedItems();
            Intent data = new Intent();

            data.putParcelableArrayListExtra("data", new ArrayList<>(initTag));
            setResult(Activity.RESULT_OK, data);
        }
        onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including one reached through onBackPressed, uses the slide-out exit
        // animation.
        overridePendingTransition(0, R.anim.slide_right_out);
    }
}
