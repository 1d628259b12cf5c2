/*
 * Loads locally stored projects for the long-page flow, wraps each as a TrendProject and hands
 * them to the UI, and filters that list by title keyword. A non-search instance registers a
 * broadcast receiver, so each download-complete broadcast reloads the list on an io thread and
 * delivers it on the main thread. getTrendProjects loads directly only when ProjectDownloadService
 * reports completion. The loaded list lives in a static field shared by all instances, which
 * searchProjects filters on the computation scheduler. clear() unregisters the receiver and
 * empties the shared list.
 */
package com.obdedex.com.trend.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectDownloadService;
import com.obdedex.com.trend.callback.ShowErrorCallBack;
import com.obdedex.com.trend.model.TrendProject;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SeachLongProjectPresenter {
    private ShowTrendProjectsCallBack mShowTrendProjectsCallBack;
    private ShowSeachProjectsCallBack mShowSeachProjectsCallBack;
    private Subscription mSearchSubscribe;
    /**
     * Static, so a search instance can filter the list loaded by a non-search instance; each load
     * replaces it wholesale.
     */
    private static List<TrendProject> sTrendProjects = new ArrayList<>();
    private Context mContext;
    public static final String TAG = "SearchLongPr**Presenter";


    /**
     * A search instance skips registration and gets no reload broadcasts unless start() is called.
     */
    public SeachLongProjectPresenter(Context context, boolean isSearch) {

        mContext=context;
        if (!isSearch) {
            start();
        }
    }
    public void start(){
        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(
                "com.ishouzhang.danye.common.action.ACTION_DOWNLOAD_COMPLETE"));
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive:" + intent.getAction());
            loadProjects();
        }
    };

    /**
     * Reads the local list on Schedulers.io(). Then, on the main thread, it replaces
     * sTrendProjects and notifies the trend callback if one is set. A null list from the service
     * yields an empty list rather than an error.
     */
    private void loadProjects() {
        Log.i(TAG,"loadProjects");
        Observable.OnSubscribe<List<TrendProject>> subscribe = new Observable.OnSubscribe<List<TrendProject>>() {

            @Override
            public void call(Subscriber<? super List<TrendProject>> subscriber) {
                List<ProjectModel> mProjectModels = Api.getProjectService().getLocalListForLongPage(null);
                List<TrendProject> trendProjects = new ArrayList<>();
                if(mProjectModels!=null) {
                    for (int i = 0; i < mProjectModels.size(); i++) {
                        // Each project keeps its index in the local list as its position, so the
                        // first model gets 0.
                        trendProjects.add(new TrendProject(mProjectModels.get(i),i));
                    }
                }
                subscriber.onNext(trendProjects);
                subscriber.onCompleted();
            }
        };
       Observable.create(subscribe).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<TrendProject>>() {
           @Override
           public void onCompleted() {

           }

           @Override
           public void onError(Throwable e) {
               Log.i(TAG,"loadProjects",e);
           }

           @Override
           public void onNext(List<TrendProject> trendProjects) {
               Log.i(TAG,"loadProjects"+trendProjects.size());
               sTrendProjects = trendProjects;
               if( mShowTrendProjectsCallBack != null){
                   mShowTrendProjectsCallBack.showTrendProjects(sTrendProjects);
               }
           }
       });

    }

    public void setShowTrendProjectsCallBack(
            ShowTrendProjectsCallBack showTrendProjectsCallBack) {
        mShowTrendProjectsCallBack = showTrendProjectsCallBack;
    }

    public void setShowSeachProjectsCallBack(
            ShowSeachProjectsCallBack showSeachProjectsCallBack) {
        mShowSeachProjectsCallBack = showSeachProjectsCallBack;
    }

    public interface ShowTrendProjectsCallBack extends ShowErrorCallBack {
        void showTrendProjects(List<TrendProject> trendProjects);
    }

    public interface ShowSeachProjectsCallBack extends ShowErrorCallBack {
        void showSearchTrendProjects(List<TrendProject> trendProjects);
    }

    /**
     * When the download is incomplete, nothing is delivered now; the data arrives later through
     * the receiver, if it is registered.
     */
    public void getTrendProjects() {
        if(ProjectDownloadService.isComplete()) {
            loadProjects();
        }else {
            Log.i(TAG,"getTrendProjects: sync not complete");
        }

    }


    public void searchProjects(final String keyword) {
        // Dropping the previous search keeps a slower earlier query from delivering results after
        // a newer one.
        if (mSearchSubscribe != null) {
            mSearchSubscribe.unsubscribe();
        }
        if(TextUtils.isEmpty(keyword)){
            // An empty or null keyword clears the results by passing null instead of running a
            // search.
            mShowSeachProjectsCallBack.showSearchTrendProjects(null);
            return;
        }
        // A snapshot copy, so the background filter never iterates a list that loadProjects or
        // clear() changes on the main thread.
        final List<TrendProject> allList = new ArrayList<>(sTrendProjects);
        Observable.OnSubscribe<List<TrendProject>> subscribe = new Observable.OnSubscribe<List<TrendProject>>() {
            @Override
            public void call(Subscriber<? super List<TrendProject>> subscriber) {
                List<TrendProject> selectList = new ArrayList<>();
                for (TrendProject trendProject : allList) {
                    if (trendProject.getProjectModel().getTitle()
                            .contains(keyword)) {
                        selectList.add(trendProject);
                    }
                }
                subscriber.onNext(selectList);
                subscriber.onCompleted();
            }
        };
        mSearchSubscribe = Observable.create(subscribe).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<TrendProject>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<TrendProject> trendProjects) {
                mShowSeachProjectsCallBack.showSearchTrendProjects(trendProjects);
            }
        });

    }

    /**
     * Unregistering is wrapped because Android throws when the receiver was never registered, as
     * for a search instance that never called start().
     */
    public void clear() {
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sTrendProjects.clear();
    }
}
