package com.obdedex.com.schedule.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.myevents.EventCallback;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventItem.EventType;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.myevents.setting.ScheduleSettingActivity;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.calendar.AgendaHelper;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 日程界面
 *
 */
public class ScheduleActivity extends BaseActivity2 implements EventCallback {

    @BindView(R.id.layout)
    LinearLayout mLayout;

    /**
     * Set in loadContent, so it stays null until content has loaded; the permission callback
     * checks for this.
     */
    ScheduleFragment scheduleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        ButterKnife.bind(this);
        // When a dialog is shown, the runnable loads content and registers for events itself,
        // because onResume has already skipped registration while the user was logged out.
        LoginDialog loginDialog = LoginDialog.showLoginDialog(this, new java.lang.Runnable() {
            @Override
            public void run() {
                loadContent();
                EventManager.getInstance().register(ScheduleActivity.this);
            }
        });
        // A null return means no login dialog was shown, so content loads right away.
        if (loginDialog != null) {
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ScheduleActivity.this.finish();
                }
            });
        } else {
            loadContent();
        }
    }

    private void loadContent() {
        // Reuses the fragment restored after recreation, so a second copy is not added to the same
        // container.
        scheduleFragment = (ScheduleFragment) getSupportFragmentManager().findFragmentById(R.id.layout);
        if (scheduleFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            scheduleFragment = new ScheduleFragment();
            ft.add(R.id.layout, scheduleFragment);
            ft.commit();
        }

        String id = getIntent().getStringExtra("id");
        if ("todo".equals(getIntent().getStringExtra("type"))) {
            Todo todo = ScheduleController.getInstance().getTodo(id);
            if (todo != null) {
                showTodoInfo(todo);
            }
        }

        // Asks for read and write calendar access with request code 1; onRequestPermissionsResult
        // then refreshes the fragment whatever the user answers.
        if (SystemUtils.checkSelfPermissionSafe(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
            }, 1);
        }
    }


    public void onSettingClick(View view) {
        // Stops whenever checkLogin returns true; the other entry points guard themselves the same
        // way.
        if (checkLogin(null)) return;
        Intent settingIntent = new Intent(ScheduleActivity.this, ScheduleSettingActivity.class);
        startActivity(settingIntent);
    }


    public void onBackButtonClicked(View view) {
        finish();
    }

    @Override
    public void onResult(boolean isSuccess, String errorHint) {

    }

    public static void start(Context context) {
        Intent activity = new Intent(context, ScheduleActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(activity);
    }

    public static void startWithTarget(Context context, String type, String id) {
        Intent activity = new Intent(context, ScheduleActivity.class);
        activity.putExtra("type", type);
        activity.putExtra("id", id);
        if (!(context instanceof Activity)) {
            activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(activity);
    }

    @Override
    public void onAddAgenda() {
        if (checkLogin(null)) return;
        AgendaHelper.EventInstance eventInstance = new AgendaHelper.EventInstance();
        // The new event starts at the next half hour and lasts one hour; for example, 10:30 gives
        // an end at 11:30. An id of 0 asks the calendar intent for a new event.
        eventInstance.beginTime = ScheduleController.getInstance().getNextHalfHourTime().toMillis(false);
        eventInstance.endTime = eventInstance.beginTime + 60 * 60 * 1000;
        eventInstance.id = 0;
        launchCalendarEvent(eventInstance);
    }

    TodoEditFragment todoDialog;

    @Override
    public void onAddTodo() {
        if (checkLogin(null)) return;
        Todo todo = ScheduleController.getInstance().createDefaultTodo();
        getTodoDialog().bindTodo(todo, true);
    }

    /**
     * 显示待办编辑对话框（首次使用时创建）
     */
    private TodoEditFragment getTodoDialog() {
        if (todoDialog == null) {
            todoDialog = new TodoEditFragment();
            todoDialog.setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    EventMessage event = EventMessage.obtain(0);
                    event.type = (EventItem.EventType.TODO);
                    event.data = todoDialog.getTodo();
                    event.flag = 0;
                    EventManager.getInstance().postEvent(event);
                }
            });
        }
        // Dismisses a dialog that is already showing before showing it again, so the same fragment
        // is not shown twice.
        if (todoDialog.isVisible()) {
            todoDialog.dismiss();
        }
        todoDialog.show(getSupportFragmentManager(), TodoEditFragment.class.getName());
        return todoDialog;
    }

    private void launchCalendarEvent(AgendaHelper.EventInstance event) {
        Intent intent = AgendaHelper.getInstance().showEventIntent(event.id, event.beginTime, event.endTime);

        // If the event intent cannot be started, falls back to the launcher entry of the
        // com.android.calendar package, and any failure of that is ignored too.
        try {
            startActivity(intent);
        } catch (Exception t) {
            intent = new Intent();
            intent.setPackage("com.android.calendar");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        // Action 1 edits, 10 shows details and 11 opens a list; each handled message is recycled,
        // and other actions are left alone.
        switch (message.action) {
            case 1:
                editEvent(message);
                message.recycle();
                break;
            case 10:
                handleInfo(message);
                message.recycle();
                break;
            case 11:
                showList(message);
                message.recycle();
                break;
            default:
                break;
        }
    }

    public void showList(EventMessage message) {
        if (checkLogin(null)) return;
        EventType type = (EventType) message.data;
        Class<?> cls = null;
        if (type == EventType.TODO) {
            cls = TodoListActivity.class;
        } else if (type == EventType.AGENDA) {
            cls = AgendaListActivity.class;
        }
        if (cls != null) {
            Intent intent = new Intent(this, cls);
            startActivity(intent);
        }
    }

    private void handleInfo(EventMessage info) {
        if (checkLogin(null)) return;
        Logger.log("BaseActivity", "onActionView:info=" + info);
        if (info.data instanceof AgendaHelper.EventInstance) {
            AgendaHelper.EventInstance event = (AgendaHelper.EventInstance) info.data;
            Intent intent = AgendaHelper.getInstance().showEventIntent(event.id, event.beginTime, event.endTime);
            try {
                startActivity(intent);
            } catch (Throwable e) {
                Logger.error("BaseActivity", "onActionView:error open agenda info", e);
            }

        } else if (info.data instanceof Todo) {
            showTodoInfo((Todo) info.data);
        }
    }

    private void showTodoInfo(Todo todo) {
        TodoInfoFragment infoFragment = new TodoInfoFragment();
        infoFragment.setTodo(todo);
        infoFragment.show(getSupportFragmentManager(), infoFragment.getClass().getName());
    }

    private void editEvent(EventMessage info) {
        if (checkLogin(null)) return;
        if (info.data instanceof AgendaHelper.EventInstance) {
            AgendaHelper.EventInstance event = (AgendaHelper.EventInstance) info.data;
            Logger.log("onScheduleEvent", "ACTION_AGENDA_EDIT:agenda=" + event);
            Intent intent = AgendaHelper.getInstance().showEventIntent(event.id, event.beginTime, event.endTime);
            try {
                // An id of 0 means a new event, which records a statistics event before the
                // calendar is opened.
                if (event.id == 0) {
                    // 新建
                    StatUtil.startEvent(" EVENT_ACTIVE_CREATCALENDAR");
                }
                startActivity(intent);
            } catch (Throwable e) {
                Logger.error("BaseActivity", "onActionEdit:error open agenda edit", e);
            }
        } else if (info.data instanceof Todo) {
            Todo todo = (Todo) info.data;
            getTodoDialog().bindTodo(todo, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Event messages are received only once the user is logged in.
        if (!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }
        EventManager.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventManager.getInstance().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null when the permission result arrives before content has loaded.
        if (scheduleFragment != null) {
            scheduleFragment.refresh();
        }
    }
}
