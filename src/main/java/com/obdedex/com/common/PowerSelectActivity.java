/*
 * Lets the user pick one of three visibility options, public, friends-only or private, each row
 * marked by its own check image. The current choice arrives as the "power" string extra and its
 * check is shown on start. Tapping a row shows its check, returns that option string in the
 * "power" extra and finishes. reSetState hides every check first, so at most one is visible.
 */
package com.obdedex.com.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obdedex.com.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class PowerSelectActivity extends ExceptionActivity {

    /**
     * Passed to setResult as the result code, not a request code, so the caller must compare the
     * result code against 1011.
     */
    private static final int BACKCREATBOOK = 1011;

    @BindView(R.id.image_check_open)
    ImageView mImageOpen;

    @BindView(R.id.image_check_friend)
    ImageView mImageFriend;

    @BindView(R.id.image_check_private)
    ImageView mImagePrivate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_select);

        // Must run after setContentView so the bound views exist, and before initView, which uses
        // the bound fields.
        ButterKnife.bind(this);

        initView();
    }

    private void initView(){
        String power = getIntent().getStringExtra("power");
        // A missing or empty extra, or a value matching none of the three literals, leaves the
        // checks as the layout defines them.
        if(!TextUtils.isEmpty(power)){
            if(power.equals("公开")){
                reSetState();
                mImageOpen.setVisibility(View.VISIBLE);
            }else if(power.equals("好友可见")){
                reSetState();
                mImageFriend.setVisibility(View.VISIBLE);
            }else if(power.equals("私密")){
                reSetState();
                mImagePrivate.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Finishes without calling setResult, so no power extra is returned.
     */
    public void onBackButtonClicked(View view){
        finish();
    }
    /**
     * Each click handler follows the same order: update the checks, put the option string, set the
     * result, then finish. The literal must match the one initView compares against, or a reopened
     * screen will show no check.
     */
    @OnClick(R.id.layout_open)
    public void openCliked(){
        reSetState();
        mImageOpen.setVisibility(View.VISIBLE);
        Intent intent = new Intent();
        intent.putExtra("power","公开");
        setResult(BACKCREATBOOK,intent);
        finish();
    }
    @OnClick(R.id.layout_friend)
    public void friendCliked(){
        reSetState();
        mImageFriend.setVisibility(View.VISIBLE);
        Intent intent = new Intent();
        intent.putExtra("power","好友可见");
        setResult(BACKCREATBOOK,intent);
        finish();
    }
    @OnClick(R.id.layout_private)
    public void privateCliked(){
        reSetState();
        mImagePrivate.setVisibility(View.VISIBLE);
        Intent intent = new Intent();
        intent.putExtra("power","私密");
        setResult(BACKCREATBOOK,intent);
        finish();
    }

    public void reSetState(){
        mImageOpen.setVisibility(View.INVISIBLE);
        mImageFriend.setVisibility(View.INVISIBLE);
        mImagePrivate.setVisibility(View.INVISIBLE);
    }
}
