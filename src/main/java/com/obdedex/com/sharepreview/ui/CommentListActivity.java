package com.obdedex.com.sharepreview.ui;

import android.os.Bundle;

import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.CommentBean;

/**
 * All replies to one comment ("all replies" on a trend's page): hosts CommentListFragment. The
 * comment and its trend are handed over in the static fields, not as extras.
 */
public class CommentListActivity extends BaseActivity2 {
    public static CommentBean sharedComment;
    public static ArticalDetailModel sharedArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            if (sharedComment == null) {
                finish();
                return;
            }
            Bundle args = new Bundle();
            args.putParcelable(CommentListFragment.EXTRA_COMMENT, sharedComment);
            args.putParcelable(CommentListFragment.EXTRA_ARTICLE_DETAIL, sharedArticle);
            CommentListFragment fragment = new CommentListFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
