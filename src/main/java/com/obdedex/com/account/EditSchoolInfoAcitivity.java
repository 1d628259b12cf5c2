/*
 * Lets the user fill in school details: type, name, start time and, for types that have one, a
 * major. SchoolPresenter holds the data and loads any existing values, then calls back through the
 * SchoolView methods to fill the views. Most of those callbacks then ask the presenter whether the
 * record is complete, which enables or disables the save button. Dialogs, school choice and saving
 * all go through the presenter, and activity results are passed to it.
 */
package com.obdedex.com.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.account.model.SchoolTypeModel;
import com.obdedex.com.account.presenter.SchoolPresenter;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.ToastUtil;

/**
 * 编辑学校信息页面
 */

public class EditSchoolInfoAcitivity extends ButterKnifeActivity implements SchoolPresenter.SchoolView {
    /**
     * These views are assigned by id in EditSchoolInfoAcitivity_ViewBinding, so they stay
     * package-visible and non-final.
     */
    @BindView(R.id.text_school_type)
    TextView mTextSchoolType;
    @BindView(R.id.text_start_school)
    TextView mTextStartSchool;
    @BindView(R.id.edit_major)
    TextView mEditMajor;
    @BindView(R.id.layout_major)
    View mLayoutMajor;
    @BindView(R.id.text_save)
    TextView mTextSave;

    ProgressDialog loadingDialog;
    private SchoolPresenter presenter;
    @BindView(R.id.text_name_school)
    TextView textNameSchool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_school_info);
        initViews();
    }


    public static void launch(Context context) {
        Intent intent = new Intent(context, EditSchoolInfoAcitivity.class);
        context.startActivity(intent);
    }

    private void initViews() {
        loadingDialog = new ProgressDialog(this);
        // The major row starts hidden; setSchoolType shows it only when the chosen type has a
        // major.
        mLayoutMajor.setVisibility(View.GONE);
        presenter = new SchoolPresenter(this, this);
        presenter.loadSchoolInfo();
        mEditMajor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text is pushed to the presenter, so clearing the field leaves the
                // presenter's last major and the save state unchanged. Text set by setSchoolMajor
                // also passes through this watcher.
                if (mEditMajor.getText().length() > 0) {
                    presenter.setSchoolMajor(mEditMajor.getText().toString());
                    refreshSaveState();
                }
            }
        });
    }


    public void onBackButtonClicked(View view) {
        finish();
    }


    public void onSchoolTypeClicked(View view) {
        presenter.showSchoolTypeDialog();
    }

    @Override
    public void setSchoolType(String schoolTypeName, int type) {
        // An empty type name changes nothing, not even the save state.
        if (!TextUtils.isEmpty(schoolTypeName)) {
            mTextSchoolType.setText(schoolTypeName);
            mTextSchoolType.setTextColor(Color.parseColor("#4E4E4E"));
            if (SchoolTypeModel.hasMajor(type))
                mLayoutMajor.setVisibility(View.VISIBLE);
            else
                mLayoutMajor.setVisibility(View.GONE);
            refreshSaveState();
        }
    }


    public void onStartSchoolCliked(View view) {
        presenter.showSchoolTimeDialog();

    }


    public void onSaveClicked(View view) {
        String major = mEditMajor.getText().toString();
        // More than 16 characters is rejected before the presenter sees it, so a 17-character
        // major shows a toast and nothing is saved; the field is read even while its row is
        // hidden.
        if (major.length() > 16) {
            ToastUtil.showText(null, getString(R.string.text_profession_longer_sixteen));
            return;
        }
        presenter.saveSchool(major);
    }

    private void refreshSaveState() {
        // Completeness is decided by the presenter alone; setSchoolType, setSchoolTime,
        // setSchoolName and the major watcher call this after each change.
        boolean canCommit = presenter.isSchoolComplete();
        mTextSave.setEnabled(canCommit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter=null;
        }
    }

    @Override
    public void setSchoolTime(String schoolTime) {
        // Unlike setSchoolType, this refreshes the save state even when the time is empty.
        if (!TextUtils.isEmpty(schoolTime)) {
            mTextStartSchool.setText(schoolTime);
        }
        refreshSaveState();
    }

    @Override
    public void onSchoolSaved() {
        ToastUtil.showText(null, "学校信息添加成功");
        // The loading dialog opened by showLoading is closed here on success, or in showError on
        // failure.
        loadingDialog.dismiss();
        finish();
    }

    @Override
    public void showError(String s) {
        ToastUtil.showText(null, s);
        loadingDialog.dismiss();
    }

    @Override
    public void setSchoolName(String schoolName) {
        textNameSchool.setText(schoolName);
        refreshSaveState();
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    @Override
    public void setSchoolMajor(String schoolMajor) {
        mEditMajor.setText(schoolMajor);
    }

    public void onShoolNameClicked(View view) {
        presenter.chooseSchool();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while the presenter exists; after onDestroy clears it, they
        // are ignored.
        if (presenter != null)
            presenter.onActivityResult(requestCode, resultCode, data);
    }
}
