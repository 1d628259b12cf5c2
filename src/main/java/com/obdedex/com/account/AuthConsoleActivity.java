/*
 * Shows a paged list of console items and opens the tapped one in the editor. Startup creates a
 * first-page ResourceListRequest and a progress dialog, then logs in through LoginHelper. The
 * onLoginSuccess callback runs whatever request is currently stored. Pull-to-refresh and load-more
 * both replace that request and call onLoginSuccess directly, so it doubles as "load the current
 * request". The loadMore flag decides whether a result replaces the adapter or is appended to it.
 * loadingDialog is nulled in onDestroy and acts as the liveness check for every late callback. A
 * tapped item's JSON is downloaded, stored as a local project and handed to EditorActivity.
 */
package com.obdedex.com.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.account.adapter.AuthConsoleAdapter;
import com.obdedex.com.account.model.AuthConsoleModel;
import com.obdedex.com.account.model.AuthConsoleWhole;
import com.obdedex.com.account.project.LoginHelper;
import com.obdedex.com.account.project.ResourceListRequest;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.utils.ProjectCreator;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.editor.EditorActivity;

public class AuthConsoleActivity extends BaseActivity2 implements LoginHelper.LoginListener {

    ListView listView;

    /**
     * Replaced before every load. onLoginSuccess always runs the request held here at that moment.
     */
    ResourceListRequest request;

    SwipeRefreshView swipeRefreshView;

    /**
     * Latest page result, overwritten on each successful load. Load-more reads its current and
     * last page numbers to pick the next page.
     */
    AuthConsoleWhole consoleData;

    private LoginHelper presenter;

    /**
     * Besides showing progress, its null state after onDestroy tells pending callbacks to do
     * nothing.
     */
    private ProgressDialog loadingDialog;

    /**
     * Rebuilt on the first load and on refresh, and appended to on load-more.
     */
    private AuthConsoleAdapter adapter;

    int currentPage = 0;

    /**
     * False for first load and refresh (replace the list), true for load-more (append). Only
     * load-more sets it true and only refresh resets it.
     */
    Boolean loadMore = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_console);
        listView = (ListView) findViewById(R.id.list_auth_console);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a project from the tapped model before the download, so the callback only
                // has to attach the downloaded JSON.
                AuthConsoleModel item = adapter.getModel(position);
                final ProjectModel project =
                        ProjectCreator.fromStoreDetail(item);
                String url = item.getJsonUrl();
                loadingDialog.show();
                // Fetches the item's JSON URL. On success the dialog is closed, the JSON stored on
                // the project, the project saved locally and the editor opened. The returned
                // request handle is not kept.
                ApiManager.getDefaultRequest().requestString(url, null, null, new HttpService.ResponseCallback<String>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(String value) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        project.setJsonData(value);
                        ApiManager.getLocalService().saveProject(project, false);
                        EditorActivity.openAdmin(AuthConsoleActivity.this, project, true);
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String error, int errorCode) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        return null;
                    }
                });
            }
        });
        swipeRefreshView = (SwipeRefreshView) findViewById(R.id.layout_swipRefresh);
        swipeRefreshView.setOnLoadListener(loadListener);
        // Starts the login and the first page load right after the load-more listener is attached.
        showLoading();
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to the first-page request and replace mode. It calls
                // onLoginSuccess directly without logging in again.
                request = new ResourceListRequest(1,0,20);
                loadMore = false;
                loadingDialog.show();
                onLoginSuccess();
            }
        });
    }


    /**
     * Sets up the first-page request and the dialog before login, because the login callback loads
     * from request and dismisses loadingDialog. The login result arrives through LoginListener,
     * which this activity implements.
     */
    private void showLoading() {
        request = new ResourceListRequest(1,0,20);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.show();

        presenter = new LoginHelper(this, this);
        presenter.login();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AuthConsoleActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onLoginSuccess() {
        Log.i("BaseActivity", "loginSuccess: "+"登录成功");
        // Null once the screen is destroyed; a login answer arriving after that loads nothing.
        if (loadingDialog == null) {
            return;
        }
        request.load(new BaseLoader.ResultCallback<AuthConsoleWhole>() {
            @Override
            public void onSuccess(AuthConsoleWhole result) {
                if (loadingDialog == null) {
                    return;
                }
                // Stored before branching so the next load-more sees this page's numbers.
                consoleData = result;
                if(!loadMore){
                    Log.i("BaseActivity", "onLoadSuccess: "+ loadMore);
                    Log.i("BaseActivity", "onLoadSuccess: "+ result.toString());
                    adapter = new AuthConsoleAdapter(result.getData(),AuthConsoleActivity.this);
                    listView.setAdapter(adapter);
                    loadingDialog.dismiss();
                    swipeRefreshView.setRefreshing(false);
                    swipeRefreshView.setLoading(false);
                    // Status 2 when more pages remain, otherwise 1. For example, current_page 1
                    // with last_page 3 gives 2, and current_page 3 with last_page 3 gives 1.
                    swipeRefreshView.setLoadingStatus(
                            result.getLast_page() > result.getCurrent_page() ? 2 : 1);

                }else{
                    Log.i("BaseActivity", "onLoadSuccess: "+ loadMore);
                    Log.i("BaseActivity", "onLoadSuccess: "+ result.toString());
                    adapter.addModels(result.getData());
                    adapter.notifyDataSetChanged();
                    loadingDialog.dismiss();
                    swipeRefreshView.setRefreshing(false);
                    swipeRefreshView.setLoading(false);
                    swipeRefreshView.setLoadingStatus(
                            result.getLast_page() > result.getCurrent_page() ? 2 : 1);
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.i("BaseActivity", "onLoadError: "+error);
                if (loadingDialog == null) {
                    return;
                }
                loadingDialog.dismiss();
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setLoading(false);
            }
        });
    }

    private SwipeRefreshView.OnLoadListener loadListener = new SwipeRefreshView.OnLoadListener() {
        @Override
        public void onLoadMore() {
            currentPage =  consoleData.getCurrent_page();
            int lastPage = consoleData.getLast_page();
            // No request is made once the last page is shown. For example, current 3 of last 3
            // shows the "no more" toast, and current 2 of last 3 requests page 3 below.
            if(currentPage>=lastPage){
                Toast.makeText(getApplicationContext(),R.string.text_no_more,Toast.LENGTH_SHORT).show();
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setLoading(false);
                return;
            }
            // The second argument is the only one load-more changes, set to the page after the
            // current one.
            request = new ResourceListRequest(1, currentPage + 1, 20);
            loadMore = true;
            onLoginSuccess();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(request!=null){
            request = null;
        }
        if(loadingDialog!=null){
            loadingDialog = null;
        }
        if(adapter!=null){
            adapter = null;
        }
    }
}
