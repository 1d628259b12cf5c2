/*
 * Loads school professions from a CSV asset off the main thread, keeps them in memory, filters
 * them by keyword for the view and returns the chosen item to the calling Activity.
 * loadProfessions must finish before filterProfessions has anything to search; until then
 * professions is null and filtering does nothing. selectProfession casts the context to Activity
 * to set the result and finish. detachView clears the view, after which load callbacks and the
 * other calls return without acting.
 */
package com.obdedex.com.myevents.sharebook.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obdedex.com.myevents.sharebook.model.SchoolProfessionModel;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择专业
 */
public class SearchProfessionPresenter {

    /**
     * Intent extra key under which selectProfession stores the chosen model.
     */
    public static final String EXTRA_PROFESSION = "profession";

    private static final String TAG = "SearchProfessionPresent";
    private Context context;
    private ProfessionView view;

    /**
     * Full parsed list, set once loading delivers a result. It stays null until then, and stays
     * null if the result arrives after detachView.
     */
    private List<SchoolProfessionModel> professions;

    public SearchProfessionPresenter(Context context, ProfessionView view) {
        this.context = context;
        this.view = view;
    }

    public void loadProfessions() {
        if (view == null) {
            return;
        }
        view.setLoading(false);
        view.showLoadingMessage("搜索学校专业");

        // The asset is read on the io scheduler, because in RxJava 1 the subscribeOn closest to
        // the source decides where it runs. observeOn then delivers the results on the main
        // thread. The returned subscription is not stored, so this load cannot be unsubscribed
        // from here.
        Observable.create(new Observable.OnSubscribe<List<SchoolProfessionModel>>() {
            @Override
            public void call(Subscriber<? super List<SchoolProfessionModel>> subscriber) {
                try {
                    InputStream is = context.getAssets().open("school_profession.csv");
                    String json = FileUtils.readStream(is);

                    List<SchoolProfessionModel> models = new ArrayList<>();
                    // String.split drops trailing empty strings, so a final newline adds no extra
                    // line.
                    String[] lines = json.split("\n");
                    for (String line : lines) {
                        // The first two comma-separated values of each line go to the model. For
                        // example, the line "a,b" gives new SchoolProfessionModel("a", "b"). A
                        // line without a comma throws ArrayIndexOutOfBoundsException, which skips
                        // onNext and is reported through onError.
                        String[] arr = line.split(",");
                        models.add(new SchoolProfessionModel(arr[0], arr[1]));
                    }
                    subscriber.onNext(models);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Passes no cancel listener for this load.
                        view.setLoadingCancelListener(null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SchoolProfessionModel>>() {

                    @Override
                    public void onNext(List<SchoolProfessionModel> models) {
                        // A result arriving after detachView is dropped, leaving professions null.
                        if (view == null) return;
                        professions = models;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        // The error is sent to CrashReport and logged, then the loading indicator
                        // is hidden if a view is still attached.
                        CrashReport.postCatchedException(throwable);
                        Logger.d(TAG, "获取学校专业数据出错", throwable);
                        if(view != null) {
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if(view != null) {
                            view.hideLoading();
                        }
                    }


                });
    }

    /**
     * Keeps models whose name contains the keyword, using case-sensitive String.contains. For
     * example, the keyword "Eng" matches "Engineering" but "eng" does not. An empty keyword
     * returns without touching the view, so the previous list stays shown.
     */
    public void filterProfessions(String keyword) {
        if (view == null || professions == null) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        List<SchoolProfessionModel> lastProfessions = new ArrayList<>();
        for (SchoolProfessionModel item : professions) {
            if (item.getName().contains(keyword)) {
                lastProfessions.add(item);
            }
        }

        // The list content is replaced only when something matched. With no match, the list is
        // hidden behind the empty view but keeps its old data.
        if (lastProfessions.size() > 0) {
            view.showProfessions(lastProfessions);
            view.setEmptyViewVisibility(View.GONE);
            view.setListVisibility(View.VISIBLE);
        } else {
            view.setListVisibility(View.GONE);
            view.setEmptyViewVisibility(View.VISIBLE);
        }
    }

    /**
     * The position is checked against the list passed in, not against professions. The chosen item
     * is returned with RESULT_OK and the Activity finishes. The cast throws ClassCastException if
     * the context is not an Activity.
     */
    public void selectProfession(List<SchoolProfessionModel> professionList, int position) {
        if (view == null) {
            return;
        }
        if (professionList == null || position < 0 || position >= professionList.size()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PROFESSION, professionList.get(position));
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        ((Activity) context).finish();
    }

    public void detachView() {
        view = null;
    }

    public interface ProfessionView {
        void setLoading(boolean bool);
        void showLoadingMessage(String msg);
        void setLoadingCancelListener(DialogInterface.OnCancelListener onCancelListener);
        void hideLoading();

        void setEmptyViewVisibility(int visibility);
        void setListVisibility(int visibility);
        void showProfessions(List<SchoolProfessionModel> professionList);
    }
}
