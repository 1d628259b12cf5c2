/*
 * Lets the user edit a project's title and mark date, then saves the result locally and uploads
 * it. The screen is started with a ProjectModel in the parcelable "model" extra. onCreate fills
 * the title field and a formatted date from it and keeps the initial date string, so a later save
 * can tell whether the date changed. A lazily built date picker overwrites the selected date
 * string. onSaveClicked writes the title, and a new mark time if the date changed, saves through
 * the local service, then uploads with ProjectSaver while a progress dialog is shown.
 */
package com.obdedex.com.myevents;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.account.picker.DatePickerDialog;
import com.obdedex.com.chargeTemplate.ProjectSaver;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.util.LengthInputFilter;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import java.util.Calendar;
import java.util.Locale;

public class EditTitleAndDateActivity extends BaseActivity2 {

    private ProjectModel mProject;
    @BindView(R.id.edit_title)
    EditText mEditTitle;
    @BindView(R.id.text_date)
    TextView mTextDate;
    private ProgressDialog mLoadingDialog;
    private DatePickerDialog mDatePicker;
    private String mOriginalDate;
    private String mSelectedDate;
    private String mDay;
    private int mYear;
    private int mMonth;

    /**
     * The extra key must match the one read in onCreate, or the new screen finishes at once.
     */
    public static void start(Context activity, ProjectModel project){
        Intent intent = new Intent(activity, EditTitleAndDateActivity.class);
        intent.putExtra("model",  project);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_title_and_date);
        ButterKnife.bind(this);
        mProject = getIntent().getParcelableExtra("model");
        // Without a model nothing can be shown or saved, so the screen closes immediately.
        if (mProject == null) {
            finish();
            return;
        }

        Calendar calendar = Calendar.getInstance();

        mLoadingDialog = new ProgressDialog(this);
        // When the project has no mark date, mYear and mMonth stay 0, mDay stays null and both
        // date strings stay null. The date text is then empty, so saving is refused until a date
        // is picked.
        if (mProject.getMarkDate() != null) {
            calendar.setTime(mProject.getMarkDate());
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            mDay = "";
            // Only the day is zero-padded. Calendar.MONTH is zero-based and is shifted by one
            // below without padding. For example, day 5 of month index 2 gives mDay "05", mMonth 3
            // and a selected date ending in "-3-05".
            if ((day) < 10) {
                mDay = String.format(Locale.ENGLISH, "0%d", (day));
            } else {
                mDay = String.format(Locale.ENGLISH, "%d", (day));
            }

            mMonth = calendar.get(Calendar.MONTH);
            mMonth++;
            mYear = calendar.get(Calendar.YEAR);
            mTextDate.setText(mYear + "年" + mMonth + "月" + mDay + "日");
            mSelectedDate = mYear + "-" + mMonth + "-" + mDay;
            // Kept unchanged so onSaveClicked can compare it with a date picked later.
            mOriginalDate = mSelectedDate;
        }

        mEditTitle.setText(mProject.getTitle());
        // Set after the title text because TextView.setText runs the current filters, so an
        // existing longer title is shown in full and only later edits are limited. setFilters also
        // replaces any filters the layout declared.
        mEditTitle.setFilters(new InputFilter[]{new LengthInputFilter(9)});
    }
    public void onBackButtonClicked(View v) {
        finish();
    }
    public void onClickDate(View v) {
        StatUtil.trackEvent(null,"EVENT_CLICK_JOURNAL_DATE");
        // The picker is built and seeded only on the first click; later clicks reopen the same
        // instance, which keeps whatever the user last chose.
        if (mDatePicker == null) {
            mDatePicker = new DatePickerDialog(this);
            mDatePicker.setDate(mYear, mMonth, DensityUtil.toInt(mDay));
            mDatePicker.setListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int year = mDatePicker.getYear();
                    int month = mDatePicker.getMonth();
                    int day = mDatePicker.getDay();
                    // The picker's own date string becomes the value that is compared and saved.
                    // The shown text is rebuilt from the separate parts and is not zero-padded.
                    mSelectedDate = mDatePicker.getDate();
                    mTextDate.setText(year + "年" + month + "月" + day + "日");

                }
            });
        }
        mDatePicker.show();
    }
    public void onSaveClicked(View v) {
        // An empty title or an empty date text makes save a silent no-op.
        if (TextUtils.isEmpty(mEditTitle.getText().toString())||TextUtils.isEmpty(mTextDate.getText().toString())){
            return;
        }
        mProject.setTitle(mEditTitle.getText().toString());
        // The mark time is rewritten only when the picked date differs from the initial one. It
        // joins the selected date with the current time as formatted by DensityUtil.formatTime.
        if (!TextUtils.equals(mOriginalDate, mSelectedDate)){
            long markTime = System.currentTimeMillis();
            mProject.setMarkTime(mSelectedDate + " " + DensityUtil.formatTime(markTime));
        }
        // The local save and dirty mark happen before the upload starts, so they stay in place
        // even if the upload later fails.
        ApiManager.getLocalService().save2(mProject);
        ApiManager.getLocalService().markDirty();

        ProjectSaver projectSaver = new ProjectSaver(this, mProject);
        mLoadingDialog.show();
        projectSaver.uploadInfo(new ProjectSaver.ResultListener() {
            @Override
            public void onSuccess() {
                ToastUtil.showToast(null,"保存成功");
                mLoadingDialog.dismiss();
                finish();
            }

            @Override
            public void onFailure(String errorText, int code) {
                ToastUtil.showToast(null,"保存失败");
                mLoadingDialog.dismiss();
            }
        });
    }
}
