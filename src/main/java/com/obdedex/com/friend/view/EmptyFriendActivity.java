/*
 * Displays the empty-friend layout; its searchNickNameClicked view handler does nothing when
 * called.
 */
package com.obdedex.com.friend.view;

import android.os.Bundle;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;

public class EmptyFriendActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_friend);
    }

    public void searchNickNameClicked(View view) {

    }

}
