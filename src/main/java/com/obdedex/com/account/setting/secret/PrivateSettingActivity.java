/*
 * Screen for the privacy options. It has two switches for being found through sina or through the
 * address book, a pair of check icons that act as a one-of-two choice for friend_autores, and an
 * entry to the lock password screen. Each change by the user goes through PrivacySettings: the
 * matching setter runs, then syncSettings saves and uploads all three flags. The views are read
 * back from PrivacySettings in initViews and again on every onResume, so returning to the screen
 * shows the values the session user holds. The lock row's text comes from the LOCK_STATUS
 * preference, and its red dot comes from SettingRedDots.
 */
package com.obdedex.com.account.setting.secret;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.account.project.ToggleController;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.myevents.setting.lock.LockSettingActivity;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;

public class PrivateSettingActivity extends BaseActivity2 implements ToggleController.SwitchListener{

    ImageView autoCheckIcon;

    ImageView noAutoCheckIcon;

    CompoundButton sinaNoticeSwitch;

    CompoundButton addressNoticeSwitch;

    ProgressDialog loadingDialog;

    private PrivacySettings settings;

    private TextView passwordDesText;

    private View passwordRedDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_setting);

        // Only the application context is kept from this, and only if this call creates the shared
        // instance.
        settings = PrivacySettings.getInstance(getBaseContext());

        initViews();
        // Sets the switches and check icons from the stored user values; despite its name, it
        // shows no dialog.
        showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // LOCK_STATUS defaults to false, so with no stored value the row reads as closed.
        boolean isLock = PrefsUtil.getBooleanPref(this, "LOCK_STATUS", false);
        if (isLock) {
            passwordDesText.setText(R.string.text_open);
        } else {
            passwordDesText.setText(R.string.text_close);
        }
        // Reads the flags again, so changes made while the screen was hidden are picked up.
        showLoading();
    }

    @Override
    protected void onStart() {
        super.onStart();
        boolean isLock = PrefsUtil.getBooleanPref(this, "LOCK_STATUS", false);
        if (isLock) {
            passwordDesText.setText(R.string.text_open);
        } else {
            passwordDesText.setText(R.string.text_close);
        }
    }

    private void showLoading() {
        sinaNoticeSwitch.setChecked(PrivacySettings.getInstance(getBaseContext()).isSinaFind());
        addressNoticeSwitch.setChecked(PrivacySettings.getInstance(getBaseContext()).isAddressBookFind());
        if (PrivacySettings.getInstance(getBaseContext()).isFriendAutores()) {
            // Both icons are hidden first so that exactly one of the pair is visible.
            hideCheckIcons();
            autoCheckIcon.setVisibility(View.VISIBLE);
        } else {
            hideCheckIcons();
            noAutoCheckIcon.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        loadingDialog = new ProgressDialog(this);
        autoCheckIcon = (ImageView) findViewById(R.id.image_auto_check);
        noAutoCheckIcon = (ImageView) findViewById(R.id.image_no_auto_check);
        sinaNoticeSwitch = (CompoundButton) findViewById(R.id.sc_sina_notice);
        addressNoticeSwitch = (CompoundButton) findViewById(R.id.sc_phone_address_notice);
        passwordDesText = (TextView) findViewById(R.id.text_password_des);

        sinaNoticeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CompoundButton toggles itself before it calls its click listener, so isChecked
                // here is already the new state the user chose.
                if (sinaNoticeSwitch.isChecked()){
                    settings.setSinaFind(true);
                    settings.syncSettings();
                }else {
                    settings.setSinaFind(false);
                    settings.syncSettings();
                }
            }
        });
        addressNoticeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressNoticeSwitch.isChecked()){
                    settings.setAddressBookFind(true);
                    settings.syncSettings();
                }else {
                    settings.setAddressBookFind(false);
                    settings.syncSettings();
                }
            }
        });
        passwordRedDot = findViewById(R.id.password_red_dot);
        // Shown only while SettingRedDots still has the password dot set; lockCliked clears it.
        passwordRedDot.setVisibility(SettingRedDots.isPasswordRedDot(this)? View.VISIBLE:View.GONE );
        sinaNoticeSwitch.setChecked(PrivacySettings.getInstance(getBaseContext()).isSinaFind());
        addressNoticeSwitch.setChecked(PrivacySettings.getInstance(getBaseContext()).isAddressBookFind());
    }

    /**
     * Launches this screen with a plain intent and no extras.
     */
    public static void start9(Context context){
        Intent intent=new Intent(context,PrivateSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onFirstStateChanged(boolean state) {

    }

    @Override
    public void onSecondStateChanged(boolean state) {

    }

    @Override
    public void onThirdStateChanged(boolean state) {

    }

    /**
     * Handler for the auto row: makes it the single checked choice, stores friend_autores as 1 and
     * syncs.
     */
    public void autoPassClicked(View view){
        hideCheckIcons();
        autoCheckIcon.setVisibility(View.VISIBLE);
        settings.setFriendAutores(true);
        settings.syncSettings();
    }

    /**
     * Mirror of autoPassClicked: checks the other icon and stores friend_autores as 0.
     */
    public void noAutoPassClicked(View view){
        hideCheckIcons();
        noAutoCheckIcon.setVisibility(View.VISIBLE);
        settings.setFriendAutores(false);
        settings.syncSettings();
    }

    /**
     * A tap on the row goes through performClick, so it toggles the switch and runs the same
     * listener as a direct tap.
     */
    public void findMeByAddressClick(View view){
        addressNoticeSwitch.performClick();
    }

    public void findMeBySinaClick(View view) {
        sinaNoticeSwitch.performClick();
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    private void hideCheckIcons(){
        autoCheckIcon.setVisibility(View.INVISIBLE);
        noAutoCheckIcon.setVisibility(View.INVISIBLE);
    }

    private void clearSwitches(){
        sinaNoticeSwitch.setChecked(false);
        addressNoticeSwitch.setChecked(false);
    }

    /**
     * Logs the tap and opens LockSettingActivity with a slide animation. It then clears the stored
     * red-dot flag and hides the dot at once, because onResume does not check the dot again.
     */
    public void lockCliked(View v){
        StatUtil.trackEvent(this, "EVENT_CLIKE_ME_JOURNALSETTING_PASSWORD");
        startActivity(new Intent(this, LockSettingActivity.class));
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        SettingRedDots.clearPasswordRedDot(this);
        passwordRedDot.setVisibility(View.GONE);
    }
}
