/*
 * Full-screen picker that loads background resources into a four-column grid and returns the
 * chosen one to its caller. onCreate sizes the tiles from the screen width, starts the load with
 * this activity as callback, and wires item clicks to onItemSelected. Results arrive through
 * onSuccess or onError, and both are ignored once the activity is finishing. onDestroy cancels the
 * request if it is still held. Every exit goes through finish, which plays a slide-down animation.
 */
package com.obdedex.com.editor.ui.background;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.widget.ToolbarHelper;
import com.obdedex.com.common.widget.rv.MyGridLayoutManager;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.api.http.HttpService;

import java.util.List;

public class BgSelectActivity extends BaseActivity2 implements LoadCallback<List<ResourceData>> {

    private BackgroundAdapter adapter;
    private HttpService.RequestHandle loadTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bg_select);

        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int mNumberOfColumn = 4;
        // Four columns need five gaps. Example: a 1080px screen and a 30px margin give (1080 -
        // 150) / 4 = 232px per tile.
        int itemWidth = (screenWidth - margin*(mNumberOfColumn+1))/mNumberOfColumn;
        // Keeps a 160:260 width-to-height ratio, so 232px wide gives 60320 / 160 = 377px tall.
        // Multiplying before dividing avoids losing precision to integer division.
        int itemHeight = 260 * itemWidth / 160;
        adapter = new BackgroundAdapter(this, itemWidth, itemHeight);
        adapter.setItemSpacing(margin);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listView);
        // With clipToPadding off, rows scroll under the padding instead of being cut at it.
        recyclerView.setClipToPadding(false);
        int half = margin / 2;
        // Half the margin as horizontal padding, plus each tile's near-half margin, makes the
        // screen-edge gap close to the gap between tiles.
        recyclerView.setPadding(half, 0, half, 0);
        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new MyGridLayoutManager(null, mNumberOfColumn);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ResourceData>() {
            @Override
            public void onItemClick2(ResourceData data, int position) {
                onItemSelected(data);
            }
        });
        int limit = 40;
        // Requests with a first argument of 0 and a limit of 40. The handle is kept so onDestroy
        // can cancel it.
        loadTask = PubResManager.getBackgroundResources(0, limit, this);
        ToolbarHelper helper = new ToolbarHelper(findViewById(R.id.simple_toolbar));
        helper.setSubtitle(null);
        helper.setNavigationIcon(R.drawable.ic_collapse);
        helper.setRightAction(null);
        helper.setTitle(R.string.text_background);
        helper.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean handle(Throwable e) {
        // Any error passed here closes the picker, and returning true reports it as handled.
        finish();
        return true;
    }

    @Override
    public void onSuccess(List<ResourceData> backs) {
        if (isFinishing()) {
            return;
        }
        adapter.setData(backs);
    }

    @Override
    public void onError(String message, int status) {
        if (isFinishing()) {
            return;
        }
        Toast.makeText(this, R.string.msg_load_background_error, Toast.LENGTH_SHORT).show();
    }

    protected  void onItemSelected(ResourceData data) {
        if (data == null) {
            return;
        }
        Intent intent = new Intent();
        // The caller gets both the resource id and the whole ResourceData as extras.
        intent.putExtra("id", data.getResId());
        intent.putExtra("data", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // There is no enter animation, and the picker slides down as it leaves.
        overridePendingTransition(0, R.anim.slide_bottom_hide);
    }
}
