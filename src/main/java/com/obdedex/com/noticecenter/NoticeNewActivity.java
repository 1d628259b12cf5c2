/*
 * Shows the notice menu layout and sends each row's tap to the activity for that notice list. The
 * back button shares the fallback branch of the click handler, which closes the screen.
 */
package com.obdedex.com.noticecenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;

/**
 * The notice centre the world tab's bell opens: the user's notice lists (comments on their
 * moments, likes, shared-book messages), each opened from its row.
 */
public class NoticeNewActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_new);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.notice_comments).setOnClickListener(this);
        findViewById(R.id.notice_likes).setOnClickListener(this);
        findViewById(R.id.notice_share_book).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.notice_comments) {
            startActivity(new Intent(this, TrendCommentNoticeActivity.class));
        } else if (id == R.id.notice_likes) {
            startActivity(new Intent(this, TrendLikeNoticeActivity.class));
        } else if (id == R.id.notice_share_book) {
            // The shared-book list is opened through its own static start helper rather than a
            // plain Intent.
            ShareBookNoticeActivity.start(this);
        } else {
            // Of the views registered in onCreate, only btnBack reaches this branch, so it acts as
            // back.
            finish();
        }
    }
}
