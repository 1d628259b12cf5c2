/*
 * Loads the locally stored projects as trend projects and searches them by title for two kinds of
 * views. A broadcast receiver reloads the list whenever the download-complete action arrives; it
 * is registered on construction unless the flag says otherwise. Loading runs on an IO thread, and
 * the result reaches the list view on the main thread. Loaded projects go into a static cache
 * shared by every presenter, and searchProjects filters a copy of it on a computation thread for
 * the search view.
 */
package com.obdedex.com.trend.post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectDownloadService;
import com.obdedex.com.trend.callback.ErrorCallback;
import com.obdedex.com.trend.model.TrendProject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TrendProjectPresenter {
    public static final String TAG = "SearchLongPr**Presenter";
    private Context context;
    private ProjectListView listener;
    private ProjectSearchView view;
    private Subscription subscription;
    /**
     * Static, so a load by one presenter is what every instance searches, and an unregister by any
     * instance empties it for all of them.
     */
    private static List<TrendProject> cachedProjects = new ArrayList<>();
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive:" + intent.getAction());
            loadProjects();
        }
    };

    /**
     * With the flag false, the receiver is registered here. No load starts, so the first list
     * arrives only on a broadcast or a reloadProjects call.
     */
    public TrendProjectPresenter(Context context, boolean skipLoadAndRegister) {
        this.context = context;
        if (!skipLoadAndRegister) {
            registerReceiver();
        }
    }

    public void registerReceiver() {
        context.registerReceiver(receiver, new IntentFilter("com.ishouzhang.danye.common.action.ACTION_DOWNLOAD_COMPLETE"));
    }

    private void loadProjects() {
        Log.i(TAG, "loadProjects");
        Observable.create(new Observable.OnSubscribe<List<TrendProject>>() {
            @Override
            public void call(Subscriber<? super List<TrendProject>> subscriber) {
                // A null query result is treated as no projects, and each model is wrapped with
                // its index in the returned list.
                List<ProjectModel> projects = ApiManager.getLocalService().queryLocalProjects((String) null);
                List<TrendProject> result = new ArrayList<>();
                if (projects != null) {
                    for (int i = 0; i < projects.size(); i++) {
                        result.add(new TrendProject(projects.get(i), i));
                    }
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TrendProject>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "loadProjects", e);
                    }

                    @Override
                    public void onNext(List<TrendProject> trendProjects) {

                        Log.i(TAG, "loadProjects" + trendProjects.size());
                        cachedProjects = trendProjects;
                        if (listener != null) {
                            listener.showProjects(cachedProjects);
                        }
                    }
                });
    }

    public void setListener(ProjectListView listener) {
        this.listener = listener;
    }

    public void setView(ProjectSearchView view) {
        this.view = view;
    }

    /**
     * Loads only once ProjectDownloadService reports it has finished; otherwise it just logs and
     * leaves the cache as it was.
     */
    public void reloadProjects() {
        if (ProjectDownloadService.isFinished()) {
            loadProjects();
        } else {
            Log.i(TAG, "getTrendProjects: sync not complete");
        }
    }

    public void searchProjects(final String keyword) {
        // Cancelling the previous search first stops an older, slower result from replacing a
        // newer one in the view.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // A null or empty keyword clears the view by passing null instead of running a search. The
        // view must be set beforehand.
        if (TextUtils.isEmpty(keyword)) {
            view.showProjects(null);
            return;
        }

        //clone一份避免遍历的时候会被改变
        final List<TrendProject> snapshot = new ArrayList<>(cachedProjects);
        subscription = Observable.create(new Observable.OnSubscribe<List<TrendProject>>() {
            @Override
            public void call(Subscriber<? super List<TrendProject>> subscriber) {
                List<TrendProject> result = new ArrayList<>();
                for (TrendProject project : snapshot) {
                    // Matching is a case-sensitive substring test on the title, e.g. "Trip"
                    // matches "Spring Trip" but not "trip".
                    if (project.getProjectModel().getTitle().contains(keyword)) {
                        result.add(project);
                    }
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TrendProject>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<TrendProject> trendProjects) {
                        view.showProjects(trendProjects);
                    }
                });
    }

    public void unregisterReceiver() {
        // Android throws when unregistering a receiver that is not registered, so failures are
        // caught and printed. The cache is cleared either way.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cachedProjects.clear();
    }

    public interface ProjectSearchView extends ErrorCallback {
        void showProjects(List<TrendProject> projects);
    }

    public interface ProjectListView extends ErrorCallback {
        void showProjects(List<TrendProject> projects);
    }
}
