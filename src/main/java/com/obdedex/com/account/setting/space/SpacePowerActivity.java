/*
 * Lets the signed-in user choose who can see their space: 0 for only me, 1 for friends, 2 for
 * everyone, each shown by one check icon. A tap shows the new choice at once and hands it to
 * SpacePowerPresenter. The presenter writes the choice on the session user, saves and uploads it,
 * then reports back through the three callbacks. Success closes the screen. Failure redraws the
 * icons from the user, which the presenter has already set back to the earlier value.
 */
package com.obdedex.com.account.setting.space;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.ToastUtil;

public class SpacePowerActivity extends BaseActivity2 implements SpacePowerPresenter.SpacePowerCallback {

    ImageView meCheckIcon;

    ImageView friendCheckIcon;

    ImageView allCheckIcon;

    private SpacePowerPresenter presenter;

    private ProgressDialog progressDialog;

    @Override
    protected boolean needLogin() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_power);
        progressDialog = new ProgressDialog(this);
        bindViews();

        // The presenter is created inside refreshPower, after the icons are drawn.
        refreshPower();
    }

    private void refreshPower(){
        UserModel user = ApiManager.getUserSession().getUser();
        if(user==null){
            return;
        }
        // Any value other than 0, 1 or 2 leaves all three icons hidden.
        int power = user.getSpacePower();
        if (power == 0) {
            showLoading();
            meCheckIcon.setVisibility(View.VISIBLE);
        } else if (power == 1) {
            showLoading();
            friendCheckIcon.setVisibility(View.VISIBLE);
        } else if (power == 2) {
            showLoading();
            allCheckIcon.setVisibility(View.VISIBLE);
        }
        // Each refresh replaces the old presenter with a new one, for example after a swipe
        // release or a failed save.
        presenter = new SpacePowerPresenter(this);
    }

    @Override
    protected void onSwipeRelease() {
        super.onSwipeRelease();
        refreshPower();
    }

    private void bindViews() {
        meCheckIcon = (ImageView) findViewById(R.id.image_me_check);
        friendCheckIcon = (ImageView) findViewById(R.id.image_friend_check);
        allCheckIcon = (ImageView) findViewById(R.id.image_all_check);
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    public void allPeopleClicked(View view){
        showLoading();
        allCheckIcon.setVisibility(View.VISIBLE);
        // Example: a user at 1 taps this, the icon moves at once, and the stored power becomes 2.
        // If the server rejects it, the presenter restores 1 and onSaveFailed shows the friends
        // icon again.
        presenter.setSpacePower(2);
        presenter.submitSpacePower();
    }

    public void friendCheckClicked(View view){
        showLoading();
        friendCheckIcon.setVisibility(View.VISIBLE);
        presenter.setSpacePower(1);
        presenter.submitSpacePower();
    }

    public void meCheckClicked(View view){
        showLoading();
        meCheckIcon.setVisibility(View.VISIBLE);
        presenter.setSpacePower(0);
        presenter.submitSpacePower();
    }

    /**
     * Hides all three check icons; each caller then makes one visible.
     */
    public void showLoading(){
        meCheckIcon.setVisibility(View.INVISIBLE);
        friendCheckIcon.setVisibility(View.INVISIBLE);
        allCheckIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSaveSuccess() {
        ToastUtil.showToast(null, "修改成功");
        progressDialog.dismiss();
        finish();
    }

    @Override
    public void onSaveStart() {
        progressDialog.show();
    }

    @Override
    public void onSaveFailed() {
        progressDialog.dismiss();
        refreshPower();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // Stops any pending request and keeps callbacks from reaching this finished activity.
            presenter.cancel();
        }
        super.onDestroy();
    }
}
