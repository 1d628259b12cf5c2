/*
 * Lets the user edit a nickname that starts from the launching intent's "data" extra. A name that
 * is blank after trimming is rejected; any other name is sent through the user session's
 * updateUserInfo. A progress dialog covers the request and is dismissed in the response handler on
 * both outcomes.
 */
package com.obdedex.com.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.ToastUtil;

import java.util.HashMap;

/**
 * 设置昵称: started by ProfileActivity with the current nickname in "data"; saves the new one
 * (PUT user, "nickname") and hands it back in "data" with RESULT_OK.
 */
public class SetNickNameActivity extends BaseActivity2 {
    private EditText nameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nickname);
        nameEditText = (EditText) findViewById(R.id.editText);
        nameEditText.setText(getIntent().getStringExtra("data"));
    }

    public void onDoneClick(View view) {
        // Trimming makes a name of only spaces count as empty, so it is rejected below, and
        // surrounding spaces are never sent.
        final String nickname = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showText(this, getString(R.string.msg_nickname_empty));
            return;
        }
        final ProgressDialog loadingDialog = new ProgressDialog(this);
        HashMap<String, Object> map = new HashMap<>();
        map.put("nickname", nickname);
        HttpService.RequestHandle request = ApiManager.getUserSession().updateUserInfo(map, new ResponseHandler<String>() {
            @Override
            public HttpService.RequestHandle handle(String error) {
                loadingDialog.dismiss();
                // On error only the dialog closes; the screen stays open with the typed name, so
                // the user can try again.
                if (error != null) {
                    return null;
                }
                // Reusing the launching intent as the result lets the caller read the new name
                // under the same "data" key it sent the old one.
                getIntent().putExtra("data", nickname);
                setResult(RESULT_OK, getIntent());
                finish();
                return null;
            }
        });
        // The dialog is shown only when a request handle came back, that is, when a request is
        // under way.
        if (request != null) {
            loadingDialog.show();
        }
    }

    public void onBackButtonClicked(View v) {
        onBackPressed();
    }
}
