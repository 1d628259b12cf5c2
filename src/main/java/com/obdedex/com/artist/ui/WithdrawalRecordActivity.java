/*
 * Lists the user's withdrawal records with pull-to-refresh and paging. setContentView in onCreate
 * triggers onContentChanged, which builds the list, adapter, progress dialog, presenter and a
 * ListStateController. The controller receives the presenter's pages and dismisses the dialog
 * after each refresh, whether it succeeds or fails. The first load waits behind a login prompt, or
 * is queued through enqueueTask when no prompt is returned. Tapping a row opens
 * WithdrawDetailsActivity with source "record", and onDestroy cancels the presenter and
 * unregisters the network receiver.
 */
package com.obdedex.com.artist.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.artist.model.RecordModel;
import com.obdedex.com.artist.workflow.WithdrawRecordPresenter;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.noticecenter.ListStateController;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.NetworkUtils;

import java.util.List;

public class WithdrawalRecordActivity extends BaseActivity2 implements NetworkReceiver.NetworkListener {

    private ListView listView;
    private RecordAdapter adapter;
    private WithdrawRecordPresenter presenter;

    private SwipeRefreshView refreshView;
    private ListStateController<RecordModel> loadCallback;
    private View noNetworkView;
    private View emptyView;
    private ProgressDialog loadingDialog;
    private NetworkReceiver networkMonitor;

    // Dismisses the loading dialog once a load has finished
    public void showLoading() {
        // Called by loadCallback after both a refresh error and a successful refresh.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_record);

        // Shows the dialog, starts the first refresh and only then registers for network changes,
        // so nothing loads before login succeeds.
        Runnable onLoggedIn = new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
                loadRecords();
                // Assigned only here, so it stays null if login never completes; onDestroy checks
                // for that.
                networkMonitor = NetworkReceiver.register(WithdrawalRecordActivity.this, WithdrawalRecordActivity.this);
            }
        };
        // A non-null dialog is treated as a pending login prompt, and cancelling it closes this
        // screen; null is treated as already logged in.
        LoginDialog dialog = LoginDialog.showLoginDialog(this,onLoggedIn);
        if(dialog != null){
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    WithdrawalRecordActivity.this.finish();
                }
            });
        }
        else {
            enqueueTask(onLoggedIn);
        }
    }

    public void onBackButtonClicked(View view) {
        finish();
    }
    public static void start(Activity activity){
        activity.startActivity(new Intent(activity,WithdrawalRecordActivity.class));
    }
    /**
     * Holds a row's three TextViews in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class RecordViewHolder{
        public TextView timeText;
        public TextView moneyText;
        public TextView statusText;
        public void bindView(Context context,RecordModel record){
            String time = record.getCreate_time();
            // Keeps create_time up to two characters past its last '-', so "YYYY-MM-DD hh:mm:ss"
            // shows as "YYYY-MM-DD".
            timeText.setText(time.substring(0,time.lastIndexOf("-")+3));
            // Money is in hundredths and is passed as a float to the text_withdraw_record format,
            // so 500 is formatted as 5.0.
            moneyText.setText(context.getString(R.string.text_withdraw_record,record.getMoney()/(float)100));
            //0 处理中 1 成功 －1失败
            int status = record.getStatus();
            // Each known status sets both the label and its colour.
            if(status == 0){
                statusText.setText("处理中");
                statusText.setTextColor(Color.parseColor("#FFF8945B"));
            }
            else if(status == 1){
                statusText.setText("成功");
                statusText.setTextColor(Color.parseColor("#FF88D376"));
            }
            else if(status == -1){
                statusText.setText("失败");
                statusText.setTextColor(Color.parseColor("#FFF34949"));
            }
        }
    }
    public static class RecordAdapter extends BaseListAdapter<RecordModel>{
        private Context context;
        public RecordAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder viewHolder;
            // A fresh row is inflated and tagged with a new holder; a recycled row reuses the
            // holder from its tag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.view_withdraw_record_list_item,parent,false);
                viewHolder = new RecordViewHolder();
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.textview_time);
                viewHolder.moneyText = (TextView) convertView.findViewById(R.id.textview_money);
                viewHolder.statusText = (TextView) convertView.findViewById(R.id.textview_status);
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (RecordViewHolder) convertView.getTag();
            }
            viewHolder.bindView(context,getItem(position));
            return convertView;
        }
    }
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs from setContentView inside onCreate, so these views and loadingDialog exist before
        // onLoggedIn calls show on it.
        listView = (ListView) findViewById(R.id.record_listview);

        adapter = new RecordAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        loadingDialog = new ProgressDialog(this);

        refreshView = (SwipeRefreshView) findViewById(R.id.swiperefresh_view);
        noNetworkView = findViewById(R.id.no_network_view);
        emptyView = findViewById(R.id.record_empty_view);

        // 加载提款记录
        presenter = new WithdrawRecordPresenter();
        // Updates the refresh view, adapter, empty view and no-network view, then dismisses the
        // loading dialog on either outcome.
        loadCallback = new ListStateController<RecordModel>(refreshView, adapter, emptyView, noNetworkView) {
            @Override
            public void onRefreshError(String message, int code) {
                super.onRefreshError(message, code);
                showLoading();
            }

            @Override
            public void onRefresh2(List<RecordModel> list) {
                super.onRefresh2(list);
                showLoading();
            }
        };

        // Integer half of the page size; a page size of 20 gives 10, and 15 gives 7.
        refreshView.setLoadOffset(presenter.getPageSize() / 2);

        listView.setOnItemClickListener(itemClickListener);
        refreshView.setOnLoadListener(loadListener);
        // A pull-down refresh reloads without showing the progress dialog.
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords();
            }
        });
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the network is back, it reloads with the dialog; otherwise it opens the
                // device's wireless settings.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    reloadWithDialog();
                } else {
                    Intent intent;
                    // Newer platforms use the settings action, while older ones name the settings
                    // component directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        intent = new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        intent.setClassName(
                                "com.android.settings",
                                "com.android.settings.WirelessSettings");
                    }
                    startActivity(intent);
                }
            }
        });
    }

    private void reloadWithDialog() {
        loadingDialog.show();
        loadRecords();
    }

    /**
     * Both loaders do nothing when logged out and report to the same loadCallback, so refresh and
     * paging share one view state.
     */
    private void loadRecords() {
        if (!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }
        presenter.refresh(loadCallback);
    }

    private void loadMoreRecords() {
        if (!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }
        presenter.loadNextPage(loadCallback);
    }

    /**
     * Field initialisers run before onCreate, so this listener is already set when
     * onContentChanged passes it to refreshView.
     */
    private SwipeRefreshView.OnLoadListener loadListener = new SwipeRefreshView.OnLoadListener() {
        @Override
        public void onLoadMore() {
            loadMoreRecords();
        }
    };

    /**
     * Built in an instance initialiser so it exists before onContentChanged attaches it to the
     * list.
     */
    private final AdapterView.OnItemClickListener itemClickListener;
    {
        itemClickListener = new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecordModel record = adapter.getItem(position);
                // Rows with no model behind the position are ignored.
                if (record != null) {
                    // Passing "record" makes the details screen pick its layout from the record's
                    // status.
                    WithdrawDetailsActivity.start(WithdrawalRecordActivity.this,"record",record);
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Presenter is null only if onContentChanged never ran.
        if (presenter != null) {
            presenter.cancel();
        }
        if (networkMonitor != null) {
            networkMonitor.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onConnectivityChanged(boolean isAvailable, boolean isMobile) {
    }
}
