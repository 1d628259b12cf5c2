/*
 * Collects school details for a book: school level, region, school, graduation year and, for the
 * university level only, a major. It then creates the book with those details. Pickers are dialogs
 * built on first use and reused, while school and major come back from search activities through
 * onActivityResult, which the host must forward. submit checks the fields and sends them as extra
 * params to CreateBookMission. On success it makes the result the default book and either signs up
 * (when started with from "sign_up") or hands the book to the view. setView must run before
 * submit, since it creates the loading dialog.
 */
package com.obdedex.com.myevents.sharebook.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.account.SearchSchoolActivity;
import com.obdedex.com.account.model.DBSchool;
import com.obdedex.com.account.picker.AddressPickerDialog;
import com.obdedex.com.account.picker.SchoolTimePickerDialog;
import com.obdedex.com.account.picker.SchoolTypeDialog;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.myevents.mission.CreateBookMission;
import com.obdedex.com.myevents.sharebook.model.SchoolProfessionModel;
import com.obdedex.com.myevents.sharebook.model.SignUpEvent;
import com.obdedex.com.myevents.sharebook.request.BookMemberRequest;
import com.obdedex.com.myevents.sharebook.ui.SearchProfessionActivity;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.ToastUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BookSchoolInfoPresenter{


    private static final String TAG = "BookSchoolInfoPresenter";

    /**
     * Request codes that tell the school and major search results apart in onActivityResult.
     */
    private static final int REQUEST_CODE_SCHOOL = 101;
    private static final int REQUEST_CODE_PROFESSION = 102;

    private SchoolInfoView view;
    private SchoolTypeDialog schoolTypeDialog;
    private String schoolTypeName;
    /**
     * Level id from the type dialog; chooseSchool refuses 0.
     */
    private int schoolType;
    private DBSchool school = null;
    private SchoolProfessionModel profession = null;
    private Context context;

    private SchoolTimePickerDialog professionDialog;
    private AddressPickerDialog regionDialog;
    /**
     * Dash-separated region text, set by the region picker or derived from the chosen school.
     */
    private String region;
    private String year;
    private ProgressDialog loadingDialog;

    private Subscription subscription;
    /**
     * Intent extra telling where the screen was opened from; "sign_up" makes submit sign up after
     * the book is created.
     */
    private String from;

    private Book book;

    /**
     * The intent must carry the book to update as a parcelable "book" extra.
     */
    public BookSchoolInfoPresenter(Context context , Intent intent){
        this.context = context;
        book = intent.getParcelableExtra("book");
        from = intent.getStringExtra("from");
    }

    public void setView(SchoolInfoView view){
        this.view = view;
        loadingDialog = new ProgressDialog(context);
    }

    public void showSchoolTypeDialog(){
        // Built once and reused, so its listener is attached only once.
        if (schoolTypeDialog == null) {
            schoolTypeDialog = new SchoolTypeDialog(context);
            schoolTypeDialog.setListener(new DialogInterface.OnClickListener() {//点击确定回调
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (view == null) {
                        return;
                    }
                    schoolType = schoolTypeDialog.getTypeId();
                    schoolTypeName =  schoolTypeDialog.getTypeName();
                    if(!TextUtils.isEmpty(schoolTypeName)) {
                        view.setSchoolType(schoolTypeName);//校园级别

                        // Only the university level has a major; picking another level hides the
                        // major row and clears any chosen major, so submit won't send it.
                        boolean isUniversity = context.getString(R.string.text_university).equals(schoolTypeName);
                        view.setMajorVisibility(isUniversity?View.VISIBLE : View.GONE);
                        if(!isUniversity){
                            view.setProfession("");
                            profession = null;
                        }
                    }
                }
            });
        }
        schoolTypeDialog.show();
    }

    public void showRegionDialog(){
        if (regionDialog == null) {
            regionDialog = new AddressPickerDialog(context);
            regionDialog.setListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(view == null){
                        return ;
                    }
                    region = regionDialog.getAddressWithDashes();
                    view.setRegion(region);
                }
            });
        }
        // Preloads the current region, which may come from this picker or from a chosen school.
        regionDialog.setAddress(region);
        regionDialog.show();
    }

    public void chooseSchool() {
        // A level must be picked first because the school search is filtered by the level id; a
        // level name with id 0 is refused as well.
        if(TextUtils.isEmpty(schoolTypeName)){
            ToastUtil.showToast(context, R.string.text_choose_shool_type);
            return;
        }

        int schoolType = this.schoolType;
        if(schoolType != 0) {
            //school info
            SearchSchoolActivity.start((Activity)context, schoolType, REQUEST_CODE_SCHOOL);
        }else{
            ToastUtil.showToast(null,R.string.text_choose_shool_type);
        }
    }

    public void showYearDialog() {
        if (professionDialog == null) {
            professionDialog = new SchoolTimePickerDialog(context);
            professionDialog.setListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(view == null){
                        return;
                    }
                    year = professionDialog.getSelectedYear();
                    view.setYear(year);
                }
            });
        }
        professionDialog.show();
    }

    public void chooseProfession() {
        // The result returns to onActivityResult under REQUEST_CODE_PROFESSION; context must be an
        // Activity.
        SearchProfessionActivity.start((Activity)context, REQUEST_CODE_PROFESSION);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(view == null){
            return;
        }
        // Cancelled results and unknown request codes leave every field unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SCHOOL:
                    school = data.getParcelableExtra("school");
                    if (school != null) {
                        String province = school.getProvince();
                        String city = school.getCity();
                        // Province "P" and city "C" give "P-C"; with only one of them, that one is
                        // used; with neither, region keeps its previous value.
                        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                            region = province + "-" + city;
                        } else if (!TextUtils.isEmpty(province)) {
                            region = province;
                        } else if (!TextUtils.isEmpty(city)) {
                            region = city;
                        }
                        view.setSchoolName(school.getName());
                        view.setRegion(region);
                    }
                    break;
                case REQUEST_CODE_PROFESSION:
                    profession = (SchoolProfessionModel) data.getParcelableExtra("profession");
                    if(profession != null){
                        view.setProfession(profession.getName());
                    }
                    break;
            }
        }
    }

    public void submit() {

        // Level, region, school and year are all required, and a major as well when the level is
        // university; otherwise a tip is shown and nothing is sent.
        if (TextUtils.isEmpty(schoolTypeName) ||
                TextUtils.isEmpty(region)|| school == null || TextUtils.isEmpty(year)|| context.getString(R.string.text_university).equals(schoolTypeName)&& profession == null) {
            ToastUtil.showToast(context, context.getString(R.string.text_university).equals(schoolTypeName)?
                    R.string.text_school_info_empty_tips
                    :R.string.text_school_info_empty_tips_with_major);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("school_id", school.getId());
        params.put("school_type", schoolType);
        params.put("school_year", year);
        // school_major is only sent when a major was chosen.
        if(profession != null){
            params.put("school_major", profession.getId());
        }


        CreateBookMission mission = new CreateBookMission(book);

        mission.setExtraParams(params);
        // The loading dialog is shown after the load starts, and cancelling it cancels the
        // mission.
        mission.load(new BaseLoader.ResultCallback<Book>() {
            @Override
            public void onSuccess(Book book) {
                loadingDialog.dismiss();
                // A null book or a detached view skips the follow-up, but the dialog is still
                // dismissed above.
                if (book != null && view != null) {
                    // The created book becomes the default before either branch runs.
                    BookManager.setDefaultBook(book);
                    if("sign_up".equals(from)){
                        signUp(book);
                    }else {
                        view.onBookUpdated(book);
                    }
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                loadingDialog.dismiss();
                ToastUtil.showToast(null, errMsg);
            }
        });
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mission.cancel();
            }
        });
        loadingDialog.show();

    }

    private void signUp(Book book){
        // Runs only after the book has been created, and reuses the same loading dialog.
        subscription = BookMemberRequest.signUpGraduate(book.getBookId())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Replaces submit's cancel listener, so cancelling now stops the sign-up
                        // request instead of the mission.
                        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if(subscription != null && !subscription.isUnsubscribed()){
                                    subscription.unsubscribe();
                                }
                            }
                        });
                        loadingDialog.show();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogHelper.Logger.d(TAG,"报名失败",e);
                        // RuntimeException messages are shown directly; other errors get a generic
                        // sign-up failure text.
                        if(e instanceof RuntimeException){
                            ToastUtil.showToast(null, e.getMessage());
                        }else{
                            ToastUtil.showToast(null, "报名失败");
                        }
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Posts the created book so other screens learn of the sign-up, then
                        // closes this screen; context must be an Activity.
                        EventBus.getDefault().post(new SignUpEvent(book));
                        ((Activity)context).finish();
                    }
                });
    }

    /**
     * Stops a pending sign-up and clears the view, so picker and result callbacks return early.
     */
    public void detach(){
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
        view = null;
    }

    public interface SchoolInfoView{
        void setMajorVisibility(int visibility);
        void onBookUpdated(Book book);
        void setSchoolType(String schoolTypeName);
        void setRegion(String region);
        void setYear(String year);
        void setSchoolName(String name);
        void setProfession(String name);
    }

}
