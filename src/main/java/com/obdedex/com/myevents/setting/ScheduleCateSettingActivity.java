/*
 * Lists schedule categories in a drag-sort list with an "add" footer. Categories load on an IO
 * thread into the adapter, which also serves as the list's drag-sort listener. Tapping a row opens
 * the editor with that category, and tapping the footer opens it with none. A RESULT_OK result
 * from the editor reloads the list. Only the latest load's subscription is held, and it is
 * released in onDestroy.
 */
package com.obdedex.com.myevents.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.mobeta.android.dslv.DragSortListView;
import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.SchCategory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.List;

public class ScheduleCateSettingActivity extends BaseActivity2 implements View.OnClickListener {

    DragSortListView categoryList;
    CategoryListAdapter categoryAdapter;
    private View footerView;
    /**
     * Non-null only while a load is in flight; the onNext callback sets it back to null.
     */
    private Subscription loadSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_settting);
        // setContentView has already run onContentChanged, so categoryAdapter exists before
        // results arrive.
        loadCategories();

    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        categoryAdapter = new CategoryListAdapter(this);
        categoryList = (DragSortListView) findViewById(R.id.listView);
        categoryList.setAdapter(categoryAdapter);

        // The footer has its own click listener, so taps on it reach onClick rather than
        // itemClickListener.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_sch_cate_list_foot,categoryList,false);
        footerView.setOnClickListener(this);
        categoryList.addFooterView(footerView);

        categoryList.setOnItemClickListener(itemClickListener);
        // The adapter receives the drag and drop callbacks, so reordering is handled there.
        categoryList.setDragSortListener(categoryAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadSubscription!=null){
            loadSubscription.unsubscribe();
        }
    }

    private void loadCategories(){
        // Any earlier load is unsubscribed before a new one is stored, so only the latest load keeps a
        // handle.
        if(loadSubscription!=null){
            loadSubscription.unsubscribe();
        }
        loadSubscription = Observable.create(new Observable.OnSubscribe<List<SchCategory>>() {
            @Override
            public void call(Subscriber<? super List<SchCategory>> subscriber) {
                ScheduleController controller = ScheduleController.getInstance();
                // Categories are reloaded in the controller before being read, so edits saved by
                // the editor are picked up.
                controller.loadCategories();
                subscriber.onNext(controller.getCategories());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<List<SchCategory>>() {
            @Override
            public void call(List<SchCategory> categories) {
                categoryAdapter.setItems(categories);
                // Clearing the field after delivery keeps onDestroy and the next load from
                // unsubscribing a finished load.
                loadSubscription = null;
            }
        });
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,View view, int position, long id){
            SchCategory c = categoryAdapter.getItem(position);
            openCategoryEditor(c);
        }
    };

    public void onBackButtonClicked(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v==footerView){
            openCategoryEditor((SchCategory)null);
        }
    }

    /**
     * A null category starts the editor with no "data" extra. Request code 1 ties the result to
     * onActivityResult.
     */
    public void openCategoryEditor(SchCategory category) {
        Intent intent = new Intent(this,ScheduleCateEditActivity.class);
        if(category!=null){
            intent.putExtra("data",category);
        }
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other codes, or a cancelled editor, leave the list unchanged.
        if(requestCode==1 && resultCode==RESULT_OK){
            loadCategories();
        }
    }

    public void onSortClick(View view) {
        Intent intent = new Intent();
    }
}
