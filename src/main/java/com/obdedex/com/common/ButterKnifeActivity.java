/*
 * Activity base that binds ButterKnife fields whenever the content view changes and releases that
 * binding when the activity is destroyed.
 */
package com.obdedex.com.common;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class ButterKnifeActivity extends BaseActivity2 {
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged runs after setContentView, so the annotated views already exist when
        // they are bound here.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // Unbinding comes before super.onDestroy, and nulling the field makes a repeated call do
        // nothing.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
