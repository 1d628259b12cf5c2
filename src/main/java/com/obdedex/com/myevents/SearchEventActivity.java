/*
 * Searches a book's events by title and lists the matches under sticky headers. The book comes
 * from the launching intent. Pressing Enter calls search, which runs on an IO thread: it loads the
 * event list once (page by page from the server for shared books, otherwise from BookManager),
 * caches it in projects, and filters it without regard to case. The list, footer and no-result
 * view are then updated on the main thread. An OBDEDEX EventMessage drops the cache and reruns the
 * current query. Tapping a row opens a preview, and onDestroy unregisters, cancels the search and
 * releases the launcher.
 */
package com.obdedex.com.myevents;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.TemplateListModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.util.DisplayUtil;
import com.obdedex.com.myevents.adapter.ListPicAdapter;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.share.EventPreviewLauncher;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchEventActivity extends ButterKnifeActivity {
    @BindView(R.id.list_find_mori)
    StickyListHeadersListView mListView;
    @BindView(R.id.edit_search)
    EditText mEditSearch;
    @BindView(R.id.layout_no_result)
    RelativeLayout mLayoutNoResult;

    /**
     * Starts with an empty list; search replaces its models through setModels.
     */
    ListPicAdapter adapter;
    ProgressDialog loadingDialog;
    private View footerView;
    /**
     * Cache of every event in the book; null means not loaded yet. getProjects fills it on the IO
     * thread, and onEvent resets it.
     */
    private List<ProjectModel> projects;
    /**
     * The running search, kept so a new search or onDestroy can cancel it.
     */
    private Subscription subscription;
    private Book book;
    private EventPreviewLauncher projectShare;
    /**
     * Passed to EventPreviewLauncher to tag previews opened from this screen.
     */
    public static final String FROM_SEARCH = "from_search";
    public static final String CREATE_FROM_JOURNAL = "create_from_journal";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_event);
        // getProjects dereferences book, so this extra must be present before any search runs.
        book = getIntent().getParcelableExtra("book");
        initViews();
        showLoading();
    }

    /**
     * Shows nothing; it only registers this activity with EventManager so that onEvent receives
     * EventMessage posts.
     */
    private void showLoading() {

        EventManager.getInstance().register(this);
    }

    private void initViews() {
        loadingDialog = new ProgressDialog(this);
        mEditSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter key-up starts a search, so one press searches once; the key-down
                // still returns false and propagates.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    CharSequence text = mEditSearch.getText();
                    String query = text.toString().trim();
                    search(query);
                    return true;
                }
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProjectModel model = adapter.getModel(position);
                // Positions with no model behind them are ignored.
                if (model == null) {
                    return;
                }
                // Created on the first tap and reused for later taps; onDestroy releases it.
                if (projectShare == null) {
                    projectShare = new EventPreviewLauncher(SearchEventActivity.this, FROM_SEARCH);
                }
                projectShare.openPreview(model, (View) null);
            }
        });
        // The list is passed as parent only for layout params and is not attached (false); the
        // view is added as a footer below.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_list_no_more_data, mListView.getWrappedList(), false);
        if (Build.VERSION.SDK_INT >= 26) {
            // Turns off autofill for the list on API 26 and above.
            mListView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
        // A negative offset pulls the sticky header up by 7dp.
        mListView.setStickyHeaderTopOffset(-DisplayUtil.dpToPx(7.0F));
        mListView.addFooterView(footerView);
        // Stays hidden until a search returns at least one match.
        footerView.setVisibility(View.GONE);
        adapter = new ListPicAdapter(this, new ArrayList<ProjectModel>());
        mListView.setAdapter(adapter);
    }

    public void onClearClicked(View view) {
        // Clears only the text; the list and no-result view keep their state.
        if (!TextUtils.isEmpty(mEditSearch.getText())) {
            mEditSearch.setText("");
        }
    }


    public void onClickCancel(View view) {
        finish();
    }

    /**
     * 按关键字搜索
     */
    protected void search(String keyword) {
        // Returns silently when no user is logged in or the keyword is null or empty, so no dialog
        // is shown in those cases.
        if (!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
        }
        // Cancels the previous search so its late result cannot overwrite a newer one.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Shown before subscribing; onNext, onCompleted and onError each dismiss it.
        loadingDialog.show();
        subscription = Observable.create(new Observable.OnSubscribe<List<ProjectModel>>() {
            @Override
            public void call(Subscriber<? super List<ProjectModel>> subscriber) {
                // Runs on the IO thread, because the first call may page through the server
                // synchronously.
                subscriber.onNext(filterByTitle(keyword));
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ProjectModel>>() {

                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(List<ProjectModel> projectModels) {
                        // An empty result shows the no-result view and hides the footer.
                        if (projectModels == null || projectModels.size() <= 0) {
                            mLayoutNoResult.setVisibility(View.VISIBLE);
                            footerView.setVisibility(View.GONE);
                            loadingDialog.dismiss();
                        } else {
                            mLayoutNoResult.setVisibility(View.GONE);
                            loadingDialog.dismiss();
                            // Fills the list with the matches and shows the end-of-list footer
                            // below them.
                            adapter.setModels(projectModels);
                            footerView.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failure, including one thrown while loading events, gets the same UI
                        // as an empty result.
                        throwable.printStackTrace();
                        mLayoutNoResult.setVisibility(View.VISIBLE);
                        footerView.setVisibility(View.GONE);
                        loadingDialog.dismiss();
                    }
                });
    }

    @NonNull
    protected List<ProjectModel> filterByTitle(String keyword) {
        List<ProjectModel> source = getProjects();
        List<ProjectModel> result = new ArrayList<>();
        if (source != null) {
            for (int i = 0; i < source.size(); i++) {
                ProjectModel m = source.get(i);
                String title = m.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    if (title.toUpperCase().contains(keyword.toUpperCase())) {
                        result.add(m);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Loads lazily on first use. An empty list stays cached until onEvent clears it, but a null
     * from BookManager leaves projects null, so the next search loads again.
     */
    private List<ProjectModel> getProjects() {
        if (projects == null) {
            if (book.isShare()) {
                projects = fetchAllEvents();       //通过服务端接口获取
            } else {
                projects = BookManager.listProjects(book);
            }
        }
        return projects;
    }

    /**
     * Requests pages of 20 from page_num 0 until a page comes back null or empty. With 45 events,
     * pages 0, 1 and 2 give 20, 20 and 5, and page 3 is empty, so the result holds 45. Any
     * exception ends the loop and is rethrown, so no partial list is returned.
     */
    private List<ProjectModel> fetchAllEvents() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("per_page", 20);
        params.put("is_share_book", book.getShareBook());
        List<ProjectModel> result = new ArrayList<>();
        try {
            int page = 0;
            do {
                // page_num is set before the increment, so the first request asks for page 0. The
                // same map is reused, so per_page and is_share_book stay fixed.
                params.put("page_num", page);
                page++;
                List<ProjectModel> events = fetchEventPage(params);
                if (events != null && events.size() > 0) {
                    result.addAll(events);
                } else {
                    break;
                }
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Makes a blocking GET to /api/user/{uid}/book/{bookId}/event, so it must run off the main
     * thread. It throws when the HTTP call fails, when the body has no data, or when code is not
     * 200 or error is not 0. A null or empty data list ends paging in fetchAllEvents.
     */
    private List<ProjectModel> fetchEventPage(Map<String, Object> params) {
        String api = ApiUrls.buildFormattedUrl(null, "/api/user/%s/book/%s/event",
                book.getUid(), book.getBookId());
        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("get", api, params, null);
        if (!response.isSuccess()) {
            throw new RuntimeException(response.error);
        }
        TemplateListModel model = response.getObject(TemplateListModel.class, null);

        if (model == null || model.getData() == null) {
            throw new RuntimeException("数据格式不正确");
        }
        if (model.getCode() != 200 || model.getError() != 0) {
            throw new RuntimeException(model.getMessage());
        }
        return model.getData().getDataList();
    }

    /**
     * Delivered on the main thread; only OBDEDEX is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        switch (message.type) {
            case OBDEDEX:
                // Dropping the cache forces search to reload the events. If the field is empty,
                // search returns early and the reload waits for the next search.
                projects = null;
                CharSequence text = mEditSearch.getText();
                String query = text.toString().trim();
                search(query);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to this activity. Unsubscribing keeps
        // a pending result from touching its views.
        EventManager.getInstance().unregister(this);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (this.projectShare != null) {
            this.projectShare.release();
        }
    }
}
