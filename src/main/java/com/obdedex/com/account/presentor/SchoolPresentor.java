/*
 * Edits the user's first school entry. It is taken from the cached user model, shown field by
 * field through SchoolView, and changed through type and date dialogs, a school-search screen and
 * setters. save() runs the HTTP request on an IO thread. On success it makes the school the first
 * entry of the cached user, saves the user and posts it on EventBus. mSelectedSchool keeps the
 * name picked for each type, so switching type and back restores it. Request code 1 links
 * selectSchoolName() to onActivityResult().
 */
package com.obdedex.com.account.presentor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.R;
import com.obdedex.com.account.SearchSchoolActivity;
import com.obdedex.com.account.dialog.EnterSchoolDialog;
import com.obdedex.com.account.dialog.SchoolTypeDialog;
import com.obdedex.com.account.model.DBSchool;
import com.obdedex.com.account.model.School;
import com.obdedex.com.account.model.SchoolTypeModel;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SchoolPresentor {

    public interface SchoolView {
        void showSchoolType(String schoolName, int type);

        void showSchoolName(String name);

        void showStartTime(String startTime);

        void showMajor(String major);

        void updateSchoolFail(String msg);

        void updateSchoolSuccess();

        void showDialog();
    }


    Context mContext;
    SchoolView mSchoolView;
    SchoolTypeDialog mSchoolTypeDialog;
    EnterSchoolDialog mEnterSchoolDialog;
    Subscription mLoadSubscribe;
    private School mSchool;
    /**
     * Maps a school type to the name held while that type was selected.
     */
    private Map<Integer, String> mSelectedSchool = new HashMap<>();

    /**
     * mSchool is the first entry of the user's school list, or a new School when the user or the
     * list is missing or empty.
     */
    public SchoolPresentor(Context context, SchoolView schoolView) {
        this.mContext = context;
        this.mSchoolView = schoolView;
        UserModel userModel = Api.getUserService().getUser();
        mSchool = new School();

        //初始化
        if (userModel != null) {
            List<School> schoolApply = userModel.getSchool();
            if (schoolApply != null && schoolApply.size() > 0) {
                mSchool = schoolApply.get(0);
            }
        }
    }

    /**
     * Only the part of the school time before the first '-' is shown: "2015-09-01 00:00:00" shows
     * "2015".
     */
    public void init() {

        mSchoolView.showSchoolName(mSchool.getSchoolName());
        mSchoolView.showSchoolType(SchoolTypeModel.getTypeName(mSchool.getSchoolType()), mSchool.getSchoolType());

        String time = mSchool.getSchoolTime();
        if (time != null && time.length() > 0) {
            String[] timeArr = time.split("-");
            if (timeArr.length >= 1) {
                mSchoolView.showStartTime(timeArr[0]);
            }
        }
        mSchoolView.showMajor(mSchool.getSchoolMajor());
    }

    public School getSchool() {
        return mSchool != null ? mSchool : new School();
    }

    /**
     * A type of 0 means none chosen; selectSchoolName() also refuses it.
     */
    public boolean isDone() {
        return !TextUtils.isEmpty(mSchool.getSchoolName()) && mSchool.getSchoolType() != 0;
    }

    public void selectSchoolType() {
        // The dialog is created once and reused; its listener reads the choice back from that same
        // instance.
        if (mSchoolTypeDialog == null) {
            mSchoolTypeDialog = new SchoolTypeDialog(mContext);
            mSchoolTypeDialog.setOnDoneClicked(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int schoolType = mSchoolTypeDialog.getSchoolType();
                    String schoolName = mSchoolTypeDialog.getSchoolTypeName();
                    // On a type change, the current name is stored under the old type and the new
                    // type's stored name is restored (null if there is none). Type 1 "A" changed
                    // to type 2 clears the name; changing back to type 1 restores "A".
                    if (schoolType != mSchool.getSchoolType()) {
                        mSelectedSchool.put(mSchool.getSchoolType(), mSchool.getSchoolName());
                        mSchool.setSchoolName(mSelectedSchool.get(schoolType));
                        mSchool.setSchoolType(schoolType);
                    }
                    // The view's type label is updated only when the dialog supplies a name.
                    if (!TextUtils.isEmpty(schoolName)) {
                        mSchoolView.showSchoolType(schoolName, schoolType);
                    }
                    mSchoolView.showSchoolName(mSchool.getSchoolName());
                }
            });
        }
        mSchoolTypeDialog.show();
    }

    public void selectStarTime() {
        if (mEnterSchoolDialog == null) {
            mEnterSchoolDialog = new EnterSchoolDialog(mContext);
            mEnterSchoolDialog.setOnDoneClicked(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String schoolDate = mEnterSchoolDialog.getSchoolDate();
                    // Stored as returned; updateUserSchool() later sends only the part before the
                    // first '-'.
                    mSchool.setSchoolTime(schoolDate);
                    mSchoolView.showStartTime(schoolDate);
                }
            });
        }
        mEnterSchoolDialog.show();
    }

    public void selectSchoolName() {
        // Search needs a type. It opens with request code 1, and the result comes back through
        // onActivityResult(). The cast requires the presenter to be built with an Activity.
        if (mSchool.getSchoolType() != 0) {
            SearchSchoolActivity.open((Activity) mContext, mSchool.getSchoolType(), 1);
        } else {
            ToastUtil.toast(null, mContext.getString(R.string.text_choose_shool_type));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled; the picked school is read from the
        // "school" extra.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                DBSchool dbSchool = data.getParcelableExtra("school");
                if (dbSchool != null) {
                    mSchool.setSchoolName(dbSchool.getName());
                    mSchoolView.showSchoolName(dbSchool.getName());
                    Log.i("onActivityResult", "onActivityResult: " + dbSchool.getName());
                }
            }
        }
    }


    public void save(String major) {
        // An empty major keeps the one already set.
        if (!TextUtils.isEmpty(major)) {
            mSchool.setSchoolMajor(major);
        }
        if (mLoadSubscribe != null) {
            mLoadSubscribe = null;
        }
        if (mSchoolView != null) {
            mSchoolView.showDialog();
        }

        // The request runs blocking inside call() on an IO thread. Code 200 goes to onNext; any
        // other code becomes an error carrying the server message, delivered on the main thread.
        mLoadSubscribe = Observable.create(new Observable.OnSubscribe<ResultModel>() {
            @Override
            public void call(Subscriber<? super ResultModel> subscriber) {
                ResultModel resultModel = updateUserSchool();
                if (resultModel.getCode() == 200) {
                    subscriber.onNext(resultModel);
                } else if (resultModel.getCode() != 200) {
                    subscriber.onError(new RuntimeException(resultModel.getMessage()));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultModel>() {
                    @Override
                    public void onCompleted() {
                        mLoadSubscribe = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mSchoolView.updateSchoolFail(e.getMessage());
                    }

                    @Override
                    public void onNext(ResultModel result) {
                        // Writes mSchool into slot 0 of the cached user's list, creating the list
                        // if it is null. The user is then saved and posted on EventBus so other
                        // subscribers see the new school.
                        if (mSchoolView != null) {
                            mSchoolView.updateSchoolSuccess();
                            UserModel userModel = Api.getUserService().getUser();
                            List<School> schools = userModel.getSchool();
                            if (schools == null) {
                                schools = new ArrayList<>();
                            }
                            if (schools.isEmpty()) {
                                schools.add(0, mSchool);
                            } else {
                                schools.set(0, mSchool);
                            }
                            userModel.setSchool(schools);
                            Api.getUserService().save(userModel);
                            EventBus.getDefault().post(userModel);
                        }
                    }
                });
    }

    /**
     * Empty names are ignored, so the current name stays.
     */
    public void setSchoolName(String schoolName) {
        if (!TextUtils.isEmpty(schoolName)) {
            mSchool.setSchoolName(schoolName);
        }
    }

    /**
     * Builds the form, posts it to api/user/{uid}/school and parses the JSON reply. It blocks, so
     * it is called only from the IO thread in save().
     */
    private ResultModel updateUserSchool() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("school_type", mSchool.getSchoolType());
        params.put("school_name", mSchool.getSchoolName());
        // Only the year of the school time is used, so a fixed day is appended: "2015" is sent as
        // "2015-09-01 00:00:00". The time is sent only when it is not empty.
        String schoolTime = mSchool.getSchoolTime();
        if (!TextUtils.isEmpty(schoolTime)) {
            params.put("school_time", schoolTime.split("-", 2)[0] + "-09-01 00:00:00");
        }
        // The major is sent only when set, so an empty one never overwrites the server value.
        if (!TextUtils.isEmpty(mSchool.getSchoolMajor())) {
            params.put("major", mSchool.getSchoolMajor());
        }
        HttpClient.HttpResponse response = Api.getHttpClient().sendData("post", ApiUrl.buildUrlWithVersion(null, "api/user/" + Api.getUserService().getUid() + "/school"), params, null);
        String jsonResp = response.getString();
        ResultModel resultModel = GsonUtil.getDefault().fromJson(jsonResp, ResultModel.class);
        return resultModel;

    }

    /**
     * Empty input is ignored, the same as in save().
     */
    public void saveMajor(String schoolMajor) {
        if (!TextUtils.isEmpty(schoolMajor)) {
            mSchool.setSchoolMajor(schoolMajor);
        }
    }
}
