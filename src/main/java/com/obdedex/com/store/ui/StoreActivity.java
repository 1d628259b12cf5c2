/*
 * Hosts the store screen. On a fresh start it adds a StoreFragment2 into the store_home_fragment
 * container, and after recreation it leaves the fragment manager to restore the existing one.
 * Leaving plays a slide-right exit animation, and the static launch helpers start it from an
 * Activity or any Context.
 */
package com.obdedex.com.store.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;

public class StoreActivity extends BaseActivity2 {

    private StoreFragment2 storeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        // Skipping the add while state is being restored prevents a second fragment from stacking
        // on the re-created one; storeFragment then stays null.
        if (savedInstanceState == null) {
            storeFragment = StoreFragment2.newInstance("store", "long");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.store_home_fragment, storeFragment);
            transaction.commit();
        }
    }

    public void onBackButtonClicked(View view) {
        finish();
    }


    @Override
    protected String getPageName() {
        return "素材商城";
    }

    @Override
    protected String getPageTagName() {
        return "EVENT_CLIKE_STORE";
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit animation replaces the default transition for this
        // close.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    public static void launch(Activity activity){
        activity.startActivity(new Intent(activity,StoreActivity.class));
    }

    public static void launch(Context context){
        context.startActivity(new Intent(context,StoreActivity.class));
    }
}
