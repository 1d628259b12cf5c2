/*
 * Lets the user choose male or female and saves the choice through updateUserInfo. The first
 * selection comes from the "data" extra as one of the GENDER_ constants. With GENDER_NONE neither
 * button is selected, and done stays disabled until a button is tapped. onNextClick sends "male"
 * or "female" and closes the screen when the reply arrives, whatever it says.
 */
package com.obdedex.com.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.StatusBarCompat;

import java.util.HashMap;

/**
 * 选择性别
 */
public class SetGenderActivity extends BaseActivity2 implements View.OnClickListener {
    public static final int GENDER_NONE = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    private View boyButton;
    private View girlButton;
    /**
     * Current choice; it starts from the extra and changes only in onClick.
     */
    private int gender;
    private View doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarDarkMode(this,true);
        StatusBarCompat.setStatusBarTranslucent(this);
        setContentView(R.layout.activity_select_sex);

        boyButton = findViewById(R.id.btnBoy);
        boyButton.setOnClickListener(this);
        girlButton = findViewById(R.id.btnGirl);
        girlButton.setOnClickListener(this);
        doneButton = findViewById(R.id.btnDone);

        gender = getIntent().getIntExtra("data",GENDER_NONE);
        doneButton.setEnabled(true);
        if (gender == GENDER_MALE) {
            boyButton.setSelected(true);
            girlButton.setSelected(false);
        } else if(gender == GENDER_FEMALE) {
            boyButton.setSelected(false);
            girlButton.setSelected(true);
        }else {
            // Any value other than 1 or 2, including a missing extra, leaves done disabled.
            doneButton.setEnabled(false);
        }
    }


    /**
     * The empty override ignores the back key, so the screen cannot be closed with it.
     */
    @Override
    public void onBackPressed() {

    }

    public void onNextClick(View view) {
        // Guards against a done press made before any selection.
        if (gender == GENDER_NONE) {
            return;
        }
        // Any choice other than GENDER_FEMALE is sent as "male".
        final String value = gender == GENDER_FEMALE ? "female":"male";
        HashMap<String, Object> map = new HashMap<>();
        map.put("gender", value);
        if (map.size() > 0) {
            final ProgressDialog loadingDialog = new ProgressDialog(this);
            final HttpService.RequestHandle requestHandle = ApiManager.getUserSession().updateUserInfo(map, new ResponseHandler<String>() {
                @Override
                public HttpService.RequestHandle handle(String userModel) {
                    // The reply string is not checked; the screen closes on any reply.
                    loadingDialog.dismiss();
                    finish();
                    return null;
                }
            });
            if (requestHandle != null) {
                loadingDialog.show();
                // Touches outside do not cancel the dialog; a cancel still aborts the request
                // through the listener below.
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        requestHandle.cancel();
                    }
                });

            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGirl:
                girlButton.setSelected(true);
                boyButton.setSelected(false);
                gender = GENDER_FEMALE;
                break;
            case R.id.btnBoy:
                boyButton.setSelected(true);
                girlButton.setSelected(false);
                gender = GENDER_MALE;
                break;
        }
        // Done is enabled after either button is tapped; the two button ids are the only views
        // this listener is registered on.
        doneButton.setEnabled(true);
    }
}
