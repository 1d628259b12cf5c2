/*
 * Edits the user's description, starting from the "data" extra and capped at a weighted length
 * taken from the "maxLength" extra, default 36. A LengthInputFilter limits input to the cap and
 * raises a toast, while a text watcher keeps the counter and the done button in step with the
 * text. onDoneClick sends the text to updateUserInfo. On success it returns the text as "data"
 * with RESULT_OK; on failure it shows the returned message and stays open.
 */
package com.obdedex.com.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.LengthInputFilter;
import com.obdedex.com.util.StatusBarCompat;
import com.obdedex.com.util.ToastUtil;

import java.util.HashMap;

/**
 * 设置简介
 */
public class SetDescActivity extends BaseActivity2 {
    public static final int DEFAULT_MAX_LENGTH = 36;
    private TextView counterView;
    private EditText descEditText;
    private ProgressDialog loadingDialog;
    /**
     * Handle of the pending update, cancelled through the loading dialog's cancel listener.
     */
    private HttpService.RequestHandle doneRequest;
    /**
     * Last limit warning, kept so the next warning can cancel it instead of queueing behind it.
     */
    private Toast toast;
    private int maxLength = DEFAULT_MAX_LENGTH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarDarkMode(this,true);
        StatusBarCompat.setStatusBarTranslucent(this);
        setContentView(R.layout.activity_set_desc);

        // The counter and the input filter below both use maxLength from the extra.
        maxLength = getIntent().getIntExtra("maxLength",maxLength);

        View btnDone = findViewById(R.id.btnDone);
        counterView = (TextView) findViewById(R.id.textCounter);
        descEditText = (EditText) findViewById(R.id.editText);
        // The text is set before setFilters below, so the length filter governs only later edits.
        descEditText.setText(getIntent().getStringExtra("data"));
        // The counter shows the weighted length rounded to a whole number, e.g. 12.5 rounds to 13,
        // giving "13/36".
        counterView.setText(Math.round(LengthInputFilter.getWeightedLength(descEditText.getText()))  + "/" + maxLength);


        LengthInputFilter lengthFilter = new LengthInputFilter(maxLength){
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // A non-null result means the filter replaced the typed text, so the user is
                // warned; null lets the input through unchanged.
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null) {
                    if (toast != null) {
                        toast.cancel();
                        toast = null;
                    }
                    // The message formats maxLength into msg_text_length_limit.
                    toast = ToastUtil.showText(SetDescActivity.this, String.format(getString(R.string.msg_text_length_limit), maxLength));
                }
                return result;
            }
        };
        descEditText.setFilters(new InputFilter[] {lengthFilter});

        descEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On each change the done button follows whether the text is empty, and the
                // counter is recomputed the same way as at start.
                if (TextUtils.isEmpty(s)) {
                    btnDone.setEnabled(false);
                }else {
                    btnDone.setEnabled(true);
                }
                counterView.setText(Math.round(LengthInputFilter.getWeightedLength(s))  + "/" + maxLength);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Posted so the cursor moves to the end once the view is ready, after the prefilled text
        // is in place.
        descEditText.post(new Runnable() {
            @Override
            public void run() {
                descEditText.setSelection(descEditText.length());
            }
        });

    }

    public void onDoneClick(View view){
        // A fresh dialog is made on each tap; onDestroy cancels whichever one is current.
        loadingDialog = new ProgressDialog(this);
        HashMap<String,Object> map = new HashMap<>();
        final String description = descEditText.getText().toString();
        map.put("description", description);
        doneRequest = ApiManager.getUserSession().updateUserInfo(map, new ResponseHandler<String>() {
            @Override
            public HttpService.RequestHandle handle(String userModel) {
                loadingDialog.dismiss();
                // A null reply means success; a non-null string is shown as the error and the
                // screen stays open for another try.
                if (userModel != null) {
                    ToastUtil.showText(null,userModel);
                    return null;
                }
                // Writes the saved text back into the launching intent under "data" and returns
                // that intent as the result.
                getIntent().putExtra("data",description);
                setResult(RESULT_OK, getIntent());
                finish();
                return null;
            }
        });
        // The dialog is shown, and set to cancel the request, only when a request was actually
        // started.
        if (doneRequest != null) {
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    doneRequest.cancel();
                }
            });
            loadingDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling rather than dismissing runs the cancel listener, which also cancels the
        // pending update.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        super.onDestroy();
    }


    public void onBackButtonClicked(View v) {
        onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,R.anim.slide_right_out);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Drops the toast reference once the screen is no longer visible.
        toast = null;
    }
}
