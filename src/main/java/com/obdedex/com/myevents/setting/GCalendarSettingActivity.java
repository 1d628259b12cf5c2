/*
 * Lists the device calendars and lets the user pick which ones feed the schedule view. The
 * layout's list and adapter are set up in onContentChanged, which runs inside setContentView.
 * Calendars are then loaded once calendar read permission is held: from onCreate, after the
 * permission result, or from onResume when the list is still empty. loadCalendars queries on an IO
 * thread and marks each calendar's selection from a comma-separated id pref. Each tap rewrites
 * that pref and asks EventManager to refresh agenda events.
 */
package com.obdedex.com.myevents.setting;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.schedule.calendar.AgendaHelper;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.List;

public class GCalendarSettingActivity extends BaseActivity2 {

    protected static final String TAG = "GCalendarSettingActivity";
    ListView calendarList;
    private CalendarAdapter calendarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcalendar_setting);

        // The request asks for read and write together under request code 1, which
        // onRequestPermissionsResult matches.
        if(SystemUtils.checkSelfPermissionSafe(this, Manifest.permission.READ_CALENDAR)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{
                    Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR},1);
        }else {
            // When permission is already held, the load is posted 200 ms later through
            // BaseActivity2 rather than run at once.
            postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    loadCalendars();
                }
            },200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // 用户可能拒绝了日历权限,重新检查日历权限
            loadCalendars();

            if (SystemUtils.checkSelfPermissionSafe(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog
                        .Builder(this)
                        .setTitle(R.string.title_tip)
                        .setMessage(R.string.msg_read_calendar_permission_deny)
                        .setPositiveButton(R.string.text_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SystemUtils.openAppSettings(getApplicationContext());
                            }
                        })
                        .setNegativeButton(R.string.text_cancel, null)
                        .show();
            }
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Runs inside setContentView, so calendarAdapter exists before onCreate's permission
        // branch or onResume uses it.
        calendarList = (ListView) findViewById(R.id.listView);
        calendarAdapter = new CalendarAdapter(this);
        calendarList.setAdapter(calendarAdapter);
        calendarList.setOnItemClickListener(itemClickListener);

        calendarList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.log(TAG,"mListView onTouch");
                // Returning false leaves the event unconsumed, so scrolling and item clicks still
                // work; the listener only logs.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 检查日历权限
        if(calendarAdapter.getCount()==0
                && SystemUtils.checkSelfPermissionSafe(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED){
            loadCalendars();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void loadCalendars(){
        Observable.create(
                new Observable.OnSubscribe<List<AgendaHelper.CalendarInfo>>() {
                    public void call(Subscriber<? super List<AgendaHelper.CalendarInfo>> subscriber){
                        // Runs on the IO scheduler. A null result skips the selection pass and is
                        // passed to the adapter unchanged.
                        List<AgendaHelper.CalendarInfo> infoList = AgendaHelper.getInstance().queryCalendars(getApplicationContext());
                        if(infoList!=null){
                            String calendarIds = PrefsUtil.getStringPref(getApplicationContext(),
                                    "schedule_selected_calendars","");
                            String[] ids;
                            // An empty pref means nothing has been saved yet, and then every
                            // calendar starts selected.
                            if(TextUtils.isEmpty(calendarIds)){
                                ids = null;
                            }else {
                                ids = calendarIds.split(",");
                            }

                            for (AgendaHelper.CalendarInfo c:infoList) {
                                if(ids==null || ids.length==0){
                                    c.selected = true;
                                }else{
                                    // The loop stops at the first matching id. For example, with
                                    // pref "3,7", calendar 7 is false after "3" and true after
                                    // "7", while calendar 5 ends false. A token that fails to
                                    // parse leaves the previous value. The pref "0", written when
                                    // nothing is selected, is not empty, so it selects only a
                                    // calendar whose id is 0.
                                    for(String s : ids){
                                        try{
                                            c.selected = Long.parseLong(s) == c.id;
                                        }catch (NumberFormatException ex){
                                        }
                                        if(c.selected){
                                            break;
                                        }
                                    }
                                }
                                Logger.log(TAG, "loadData-->call:c.selected="+c.selected);
                            }
                        }
                        subscriber.onNext(infoList);
                        subscriber.onCompleted();
                    }
                }

        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AgendaHelper.CalendarInfo>>() {
                    public void call(List<AgendaHelper.CalendarInfo> infos){
                        calendarAdapter.setItems(infos);
                    }
                });
    }

    public static class CalendarAdapter extends BaseListAdapter<AgendaHelper.CalendarInfo> {

        public CalendarAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_gcalendar_list_item, parent, false);
                holder = new ViewHolder();
                holder.labelView = (TextView) convertView.findViewById(R.id.text);
                holder.iconView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            AgendaHelper.CalendarInfo info = getItem(position);
            // Selection drives the row's selected state, the check icon and the label together, so
            // recycled rows never keep a stale state.
            convertView.setSelected(info.selected);
            holder.iconView.setImageResource(info.selected ? R.drawable.ic_checked : R.drawable.ic_uncheck);
            holder.labelView.setSelected(info.selected);

            Logger.log(TAG, "holder.mCheckBox.selected="+holder.labelView.isSelected());

            // A clickable row would take the click itself. Keeping it non-clickable lets the
            // ListView deliver the tap to itemClickListener.
            convertView.setClickable(false);
            holder.labelView.setText(info.displayName);

            return convertView;
        }

            /*
            返回日历的id
             */
        @Override
        public long getItemId(int position) {
            // The row id is the calendar id, so the id argument in onItemClick is the calendar's
            // own id.
            return getItem(position).id;
        }

    }

    static class ViewHolder {
        public TextView labelView;
        public ImageView iconView;
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,View view, int position, long id){
            Logger.log(TAG, "onItemClick:"+position);
            AgendaHelper.CalendarInfo c = calendarAdapter.getItem(position);
            // The item's flag is flipped in place, and the pref is then rebuilt from every item
            // rather than edited.
            c.selected = !c.selected;

            StringBuilder builder = new StringBuilder();
            for(AgendaHelper.CalendarInfo info:calendarAdapter.getAllItems()){

                // Only selected calendars with positive ids are written. For example, ids 3 and 7
                // give "3,7," and then "3,7" after the trailing comma is removed.
                if(info.selected && info.id>0){
                    builder.append(info.id);
                    builder.append(',');
                }
            }

            if(builder.length()>0){
                builder.deleteCharAt(builder.length()-1);
            }else{
                // "0" is written instead of an empty string because the loader reads an empty pref
                // as "select all".
                builder.append("0");
            }

            PrefsUtil.putStringPref(getApplicationContext(),"schedule_selected_calendars", builder.toString());
            EventManager.getInstance().refreshTypes(EventItem.EventType.AGENDA);
            calendarAdapter.notifyDataSetChanged();
        }
    };

    public void onBackButtonClicked(View view) {
        finish();
    }
}
