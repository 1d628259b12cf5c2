/*
 * Hosts a FontListFragment and relays font choices from the detail screen to its own caller. On a
 * fresh start it adds the fragment. After recreation it takes the one the fragment manager
 * restored, so no second copy is added. A result carrying a font finishes this screen with that
 * font, and a result without one refreshes the list.
 */
package com.obdedex.com.store.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.editor.resource.model.ResourceData;

public class FontListActivity extends BaseActivity2{

    private FontListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_list);
        if (savedInstanceState == null) {
            fragment = FontListFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.font_list_fragment,fragment);
            transaction.commit();
        } else {
            fragment = (FontListFragment) getSupportFragmentManager().findFragmentById(R.id.font_list_fragment);
        }
    }

    @Override
    protected String getPageTagName(){
        return "EVENT_ACTIVE_CREATE_TEXT_STORE";
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Closing slides out to the right with no enter animation.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    public static void start(Activity activity,int requestCode){
        Intent intent = new Intent(activity,FontListActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 888 is the request code FontDetailActivity.start uses.
        if(requestCode == 888
                && resultCode == RESULT_OK){
            ResourceData font = (ResourceData) data.getSerializableExtra("font_data");
            // The incoming intent is reused as this screen's result, with use forced to true.
            if(null != font){
                data.putExtra("font_data",font);
                data.putExtra("use",true);
                setResult(RESULT_OK,data);
                finish();
            }else{
                fragment.refresh();
            }

        }

    }
}
