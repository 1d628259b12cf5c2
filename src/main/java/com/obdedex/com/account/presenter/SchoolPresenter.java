/*
 * Edits the current user's first school entry and saves it to the server. The constructor keeps a
 * reference to the first School in the session user's list, or a fresh School if there is none, so
 * edits change that object in place. Pickers, the school search screen and the setters change its
 * fields and push them to the view. saveSchool posts it on an IO thread, and on a 200 response it
 * stores it back as the first school of the session user, saves the user and posts it on EventBus.
 */
package com.obdedex.com.account.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.R;
import com.obdedex.com.account.SearchSchoolActivity;
import com.obdedex.com.account.model.DBSchool;
import com.obdedex.com.account.model.School;
import com.obdedex.com.account.model.SchoolTypeModel;
import com.obdedex.com.account.picker.SchoolTimePickerDialog;
import com.obdedex.com.account.picker.SchoolTypeDialog;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolPresenter {

    Context context;
    SchoolView view;
    SchoolTypeDialog schoolTypeDialog;
    SchoolTimePickerDialog schoolTimeDialog;
    /**
     * Handle of the save request in flight; onCompleted clears it.
     */
    Subscription subscription;
    private School school;
    public SchoolPresenter(Context context, SchoolView view) {
        this.context = context;
        this.view = view;
        UserModel currentUser = ApiManager.getUserSession().getCurrentUser();
        school = new School();
        if (currentUser != null) {
            List<School> schools=currentUser.getSchool();
            // A null or empty list leaves the blank School, whose type 0 counts as not chosen.
            if(schools!=null && schools.size()>0){
                school=schools.get(0);
            }
        }
    }


    /**
     * Pushes every field to the view; type names come from SchoolTypeModel.
     */
    public void loadSchoolInfo() {

        view.setSchoolName(school.getSchoolName());
        view.setSchoolType(SchoolTypeModel.getTypeName(school.getSchoolType()), school.getSchoolType());//设置学校类型
        if(school.getSchoolTime()!=null && school.getSchoolTime().length()>0) {
            // Only the part before the first "-" is shown; for example, "2010-2014" shows "2010".
            String[] times = (school.getSchoolTime()).split("-");
            if(times.length>=1)
                view.setSchoolTime(times[0]);
        }
        view.setSchoolMajor(school.getSchoolMajor());

    }


    public School getSchool() {
        if (school != null) {
            return school;
        } else {
            return new School();
        }
    }



    /**
     * Complete means a non-empty name and a non-zero type, the same zero that chooseSchool treats
     * as no type chosen.
     */
    public boolean isSchoolComplete() {
        if(TextUtils.isEmpty(school.getSchoolName())) {
            return false;
        }
        if(school.getSchoolType() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Remembers the name typed for each school type while the user switches types. For example,
     * with type 1 named "A", switching to 2 stores {1:"A"} and sets the name to the stored value
     * for 2 (null at first); switching back to 1 restores "A".
     */
    private Map<Integer,String> typeNames=new HashMap<>();

    public void showSchoolTypeDialog() {
        // Created once and reused; the listener reads the selection back from the dialog itself.
        if (schoolTypeDialog == null) {
            schoolTypeDialog = new SchoolTypeDialog(context);
            schoolTypeDialog.setListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int type = schoolTypeDialog.getTypeId();
                    String typeName = schoolTypeDialog.getTypeName();
                    if (type != school.getSchoolType()){
                        typeNames.put(school.getSchoolType(), school.getSchoolName());
                        school.setSchoolName(typeNames.get(type));
                        school.setSchoolType(type);
                    }

                    // An empty type name leaves the view's type label alone, but the name is
                    // refreshed either way.
                    if (!TextUtils.isEmpty(typeName)) {
                        view.setSchoolType(typeName, type);
                    }
                    view.setSchoolName(school.getSchoolName());
                }
            });
        }
        schoolTypeDialog.show();
    }

    public void showSchoolTimeDialog() {
        if (schoolTimeDialog == null) {
            schoolTimeDialog = new SchoolTimePickerDialog(context);
            schoolTimeDialog.setListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The selected year string replaces the whole stored time value.
                    String time = schoolTimeDialog.getSelectedYear();
                    school.setSchoolTime(time);
                    view.setSchoolTime(time);
                }
            });
        }
        schoolTimeDialog.show();
    }

    /**
     * Requires a chosen type, which is passed to the search screen. The context must be an
     * Activity for the cast, and request code 1 is what onActivityResult checks.
     */
    public void chooseSchool() {
        if (school.getSchoolType() != 0) {
            SearchSchoolActivity.start((Activity) context, school.getSchoolType(), 1);
        } else {
            ToastUtil.showText(null, context.getString(R.string.text_choose_shool_type));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Only the name is taken from the picked school; type, time and major stay as edited.
            DBSchool dbSchool = intent.getParcelableExtra("school");
            if (dbSchool != null) {
                school.setSchoolName(dbSchool.getName());
                view.setSchoolName(dbSchool.getName());
                Log.i("onActivityResult", "onActivityResult: "+dbSchool.getName());
            }
        }
    }

    /**
     * An empty major keeps the previously stored one.
     */
    public void saveSchool(String majorName) {
        if (!TextUtils.isEmpty(majorName))school.setSchoolMajor(majorName);
        if(subscription!=null)
        {
            subscription=null;
        }
        if(view != null) {
            view.showLoading();
        }

        // postSchool runs synchronously on the IO scheduler. A 200 code is delivered to onNext,
        // and any other code becomes an error carrying the server's message.
        subscription = Observable.create(new Observable.OnSubscribe<ResultModel>() {
            @Override public void call(Subscriber<? super ResultModel> subscriber) {
                ResultModel mResultModel = postSchool();
                if (mResultModel.getCode() == 200) {
                    subscriber.onNext(mResultModel);
                } else if (mResultModel.getCode() != 200) {
                    subscriber.onError(new RuntimeException(mResultModel.getMessage()));
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultModel>() {
                    @Override public void onCompleted() {
                        subscription = null;
                    }

                    @Override public void onError(Throwable e) {
                        view.showError(e.getMessage());
                    }
                    // Skipped after the view is gone. Otherwise it writes the saved school into
                    // slot 0 of the session user's list, adding it if the list is empty, persists
                    // the user and broadcasts it so other screens can update. It assumes a current
                    // user exists.
                    @Override public void onNext(ResultModel model) {
                        if (view != null) {
                            view.onSchoolSaved();
                            UserModel userModel= ApiManager.getUserSession().getCurrentUser();
                            List<School> schools=userModel.getSchool();
                            if(schools==null){
                                schools=new ArrayList<School>();
                            }
                            if(schools.isEmpty()){
                                schools.add(0,school);
                            }else {
                                schools.set(0,school);
                            }
                            userModel.setSchool(schools);
                            ApiManager.getUserSession().saveUser(userModel);
                            EventBus.getDefault().post(userModel);
                        }
                    }

                });
    }

    /**
     * Empty names are ignored, so the previous name is kept.
     */
    public void setSchoolName(String schoolName) {
        if (!TextUtils.isEmpty(schoolName))school.setSchoolName(schoolName);
    }
    /**
     * Sends type and name always, and time and major only when non-empty. The request is posted
     * synchronously to the user's school endpoint built from the session uid, and the reply is
     * parsed with Gson into a ResultModel.
     */
    private ResultModel postSchool() {

        Map<String, Object> params = new HashMap<>();
        params.put("school_type", school.getSchoolType());
        params.put("school_name", school.getSchoolName());
        if(!TextUtils.isEmpty(school.getSchoolTime())) {
            params.put("school_time", school.getSchoolTime());
        }
        if(!TextUtils.isEmpty(school.getSchoolMajor())) {
            params.put("major", school.getSchoolMajor());
        }
        String result = ApiManager.getDefaultRequest().executeSync(
                "post",
                ApiUrls.buildFormattedUrl(null, "api/user/" + ApiManager.getUserSession().getUid() + "/school"),
                params, null
        ).getText();
        return GsonProvider.getGson().fromJson(result, ResultModel.class);
    }


    /**
     * Empty majors are ignored, so the previous major is kept.
     */
    public void setSchoolMajor(String majorName) {
        if (!TextUtils.isEmpty(majorName))school.setSchoolMajor(majorName);
    }

    /**
     * Screen side of the presenter; showLoading is called when a save starts, and then either
     * onSchoolSaved or showError.
     */
    public interface SchoolView {

        void setSchoolName(String schoolName);

        void setSchoolType(String typeName,int type );

        void setSchoolMajor(String  schoolMajor);

        void setSchoolTime(String time);


        /**
         * 学校信息提交成功
         */
        public void  onSchoolSaved();


        public void showError(String error);

        public void showLoading();

    }

}
