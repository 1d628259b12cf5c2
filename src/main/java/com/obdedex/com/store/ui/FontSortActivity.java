/*
 * Lets the user reorder fonts by dragging them in a three-column grid. start stores a copy of the
 * list in the static pendingFonts, which onCreate takes and clears; after recreation both lists
 * come from the saved state instead. Each drag updates the adapter's list and keeps a copy in
 * sortedFonts. finish writes that copy to preferences under the type key and returns RESULT_OK
 * only when something was moved.
 */
package com.obdedex.com.store.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.editor.EditorDateUtil;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.store.adapter.ItemMoveCallback;
import com.obdedex.com.store.adapter.OnItemMoveListener;
import com.obdedex.com.store.adapter.PurchaseFontAdapter;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;

import java.util.ArrayList;
import java.util.List;

public class FontSortActivity extends BaseActivity2 implements OnItemMoveListener{

    private List<ResourceData> fonts = null;
    private RecyclerView recyclerView;
    private PurchaseFontAdapter adapter;
    private List<ResourceData> sortedFonts;
    private String type;
    public static final  String EXTRA_TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatUtil.trackEvent(this,"EVENT_CLIKE_CREATE_FONT_REORDER");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_sort);
        recyclerView = (RecyclerView) findViewById(R.id.drag_recyclerView);
        fonts = savedInstanceState != null
                ? (List<ResourceData>) savedInstanceState.getSerializable("fonts") : pendingFonts;
        if (savedInstanceState != null) {
            sortedFonts = (List<ResourceData>) savedInstanceState.getSerializable("sortedFonts");
        }
        pendingFonts = null;
        type = getIntent().getStringExtra(EXTRA_TYPE);
        showLoading();
    }

    /**
     * Hand-off from start to the next onCreate. It is cleared once read, so it doesn't carry over
     * to a later launch.
     */
    private static List<ResourceData> pendingFonts;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null && adapter.getData() != null) {
            outState.putSerializable("fonts", new ArrayList<>(adapter.getData()));
        }
        if (sortedFonts != null) {
            outState.putSerializable("sortedFonts", new ArrayList<>(sortedFonts));
        }
    }

    private void showLoading() {
        int screeWidth = getResources().getDisplayMetrics().widthPixels;

        int margin = EditorDateUtil.DensityUtil.toPx(12.0F);
        int w = (screeWidth- recyclerView.getLayoutParams().width -margin*4)/3;
        // Cells keep a 105:48 width-to-height ratio, so a 210 px width gives a height of 96 px.
        int h = (int) (w * 48.0F / 105.0F);
        adapter = new PurchaseFontAdapter(this,w,h);
        GridLayoutManager manager = new GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        ItemMoveCallback callback = new ItemMoveCallback(this);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        new Category().setType("font");
        adapter.setData(fonts);
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // Without a move, sortedFonts is null, so nothing is saved and the caller gets the default
        // canceled result. setResult has to come before super.finish to reach the caller.
        if(null != sortedFonts) {
            PrefsUtil.putSerializable(this,type,sortedFonts);
            setResult(RESULT_OK, intent);
        }
        super.finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    public static void start(String type, Activity activity, int requestCode,List<ResourceData> data){
        Intent intent = new Intent(activity,FontSortActivity.class);
        pendingFonts = new ArrayList<>(data);
        intent.putExtra(EXTRA_TYPE,type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // A move is a removal followed by an insertion. Moving 0 to 2 in [A, B, C] removes A to
        // give [B, C], then inserts it at 2 to give [B, C, A]. The copy keeps sortedFonts separate
        // from the adapter's list.
        List<ResourceData> originalFonts = adapter.getData();
        ResourceData remove = originalFonts.remove(fromPosition);
        originalFonts.add(toPosition,remove);
        adapter.notifyItemMoved(fromPosition,toPosition);
        sortedFonts = new ArrayList<>(originalFonts);
    }
}
