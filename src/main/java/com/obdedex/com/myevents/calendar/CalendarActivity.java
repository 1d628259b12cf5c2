package com.obdedex.com.myevents.calendar;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Time;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.myevents.EventCallback;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.myevents.setting.ScheduleSettingActivity;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.calendar.AgendaHelper;
import com.obdedex.com.schedule.ui.AgendaListActivity;
import com.obdedex.com.schedule.ui.TodoEditFragment;
import com.obdedex.com.schedule.ui.TodoInfoFragment;
import com.obdedex.com.schedule.ui.TodoListActivity;
import com.obdedex.com.share.EventPreviewLauncher;
import com.obdedex.com.store.ui.TemplateCenterActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CalendarActivity extends BaseActivity2 implements EventCallback {
    @BindView(R.id.layout)
    LinearLayout layout;
    /**
     * Set by initContent, either found in the fragment manager or newly added; it stays null until
     * then, which is why onRequestPermissionsResult checks it.
     */
    CalendarFragment calendarFragment;
    /**
     * One edit dialog instance is reused for every add and edit, so its cancel listener is
     * attached only once.
     */
    TodoEditFragment todoDialog;
    /**
     * Created on the first project preview and reused after that.
     */
    private EventPreviewLauncher shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        ButterKnife.bind(this);
        //判断是否登录，未登录弹出登录界面
        LoginDialog asyncTask = LoginDialog.showLoginDialog(this, new Runnable() {
            @Override
            public void run() {
                initContent();
                // Registration happens here because onResume already ran before login and skipped
                // it while no session existed.
                EventManager.getInstance().register(CalendarActivity.this);
            }
        });
        if (asyncTask != null) {
            asyncTask.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            initContent();
        }
    }

    private void initContent() {
        // A fragment restored after recreation is looked up first, so a second copy is not stacked
        // in the same container.
        calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(R.id.layout);
        if (calendarFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            calendarFragment = new CalendarFragment();
            transaction.add(R.id.layout, calendarFragment);
            transaction.commit();
        }
        // Only the read permission is checked, but read and write are requested together with
        // request code 1; the answer comes back through onRequestPermissionsResult.
        if (SystemUtils.checkSelfPermissionSafe(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1);
        }
    }

    public void onSettingClick(View view) {
        if (checkLogin(null)) return;
        startActivity(new Intent(this, ScheduleSettingActivity.class));
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CalendarActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onResult(boolean isLong, String id) {
        if (checkLogin(null)) return;
        openTemplateCenter(isLong, id);

    }

    @Override
    public void onAddAgenda() {
        if (checkLogin(null)) return;
        AgendaHelper.EventInstance agenda = new AgendaHelper.EventInstance();
        // The new agenda starts at getNextHalfHourTime and ends 1000 * 60 * 60 = 3,600,000 ms, one
        // hour, later.
        Time startTime = ScheduleController.getInstance().getNextHalfHourTime();
        agenda.beginTime = startTime.toMillis(false);
        agenda.endTime = agenda.beginTime + 1000L * 60 * 60;
        // Id 0 marks an event that does not exist yet; the edit handler uses the same test to
        // count a calendar creation.
        agenda.id = 0;
        openCalendarEvent(agenda);
    }

    @Override
    public void onAddTodo() {
        if (checkLogin(null)) return;
        showTodoDialog().bindTodo(ScheduleController.getInstance().createDefaultTodo(), true);
    }

    private TodoEditFragment showTodoDialog() {
        if (todoDialog == null) {
            todoDialog = new TodoEditFragment();
            todoDialog.setCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    EventMessage msg = EventMessage.obtain(0);
                    msg.type = EventItem.EventType.TODO;
                    msg.data = todoDialog.getTodo();
                    msg.flag = 0;
                    EventManager.getInstance().postEvent(msg);
                }
            });
        }

        // A visible instance is dismissed before show, so the same fragment is not added twice
        // under one tag.
        if (todoDialog.isVisible()) {
            todoDialog.dismiss();
        }
        todoDialog.show(getSupportFragmentManager(), TodoEditFragment.class.getName());

        return todoDialog;
    }

    private void openCalendarEvent(AgendaHelper.EventInstance agenda) {
        // The AgendaHelper intent is tried first; if starting it throws, the launcher entry of
        // com.android.calendar is tried, and a second failure is swallowed so the tap does
        // nothing.
        Intent intent = AgendaHelper.getInstance().showEventIntent(agenda.id, agenda.beginTime, agenda.endTime);
        try {
            this.startActivity(intent);
        } catch (Exception e) {
            Intent intent2 = new Intent();
            intent2.setPackage("com.android.calendar");
            intent2.setAction(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
            intent2.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                this.startActivity(intent2);
            } catch (Exception e2) {
            }
        }
    }

    private void openTemplateCenter(final boolean isHorizontal, final String categoryId) {
        // With no session, this shows the login dialog and a prompt toast. A null callback result
        // makes it call itself again with the same arguments, which now takes the logged-in
        // branch, and any other result is shown as a toast.
        if (!ApiManager.getUserSession().isLoggedIn()) {
            LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.setOwnerActivity(this);
            loginDialog.showIfNotLoggedIn();
            ToastUtil.show(this, R.string.msg_login_please);
            loginDialog.setCallback(new LoginDialog.LoginResultListener() {

                @Override
                public void onLoginResult(String s) {
                    if (s == null) {
                        openTemplateCenter(isHorizontal, categoryId);
                    } else {
                        ToastUtil.show(CalendarActivity.this, s);
                    }
                }
            });
        } else {
            // Horizontal requests open the template center with "long" and the default book;
            // others open its paging view.
            if (isHorizontal) {
                TemplateCenterActivity.startWithBook(this, categoryId, "long", BookManager.getDefaultBook());
            } else {
                TemplateCenterActivity.startPaging(this, categoryId);
            }
        }
    }

    /**
     * Delivered on the main thread. Action 10 goes to the view handler, 1 to the edit handler and
     * 11 to list opening, and each handled message is recycled afterwards; messages with other
     * actions are left untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage msg) {
        switch (msg.action) {
            case 10:
                handleActionView(msg);
                msg.recycle();
                break;
            case 1:
                handleActionEdit(msg);
                msg.recycle();
                break;
            case 11:
                openListActivity(msg);
                msg.recycle();
                break;
        }
    }

    /**
     * @Description: 打开TodoList或AgendaList
     * @Param: [msg]
     */
    public void openListActivity(EventMessage msg) {
        if (checkLogin(null)) return;
        EventItem.EventType type = (EventItem.EventType) msg.data;
        Class<?> clazz = null;
        if (type == EventItem.EventType.TODO) {
            clazz = TodoListActivity.class;
        } else if (type == EventItem.EventType.AGENDA) {
            clazz = AgendaListActivity.class;
        }
        if (clazz != null) {
            startActivity(new Intent(this, clazz));
        }
    }

    private void handleActionView(EventMessage msg) {
        if (checkLogin(null)) return;
        Logger.info("BaseActivity", "onActionView:info=" + msg);
        if (msg.data instanceof AgendaHelper.EventInstance) {
            AgendaHelper.EventInstance agenda = (AgendaHelper.EventInstance) msg.data;
            Intent intent = AgendaHelper.getInstance().showEventIntent(agenda.id, agenda.beginTime, agenda.endTime);
            startActivity(intent);
        } else if (msg.data instanceof ProjectModel) {
            ProjectModel projectModel = (ProjectModel) msg.data;
            if (shareHelper == null) {
                shareHelper = new EventPreviewLauncher(this, "calendar");
            }
            StatUtil.trackEvent(this, "EVENT_CLIKE_MYJOURNAL");//统计
            shareHelper.openPreview(projectModel, (Book) null);
        } else if (msg.data instanceof Todo) {
            TodoInfoFragment f = new TodoInfoFragment();
            f.setTodo((Todo) msg.data);
            f.show(getSupportFragmentManager(), f.getClass().getName());
        }
    }

    private void handleActionEdit(EventMessage msg) {
        if (checkLogin(null)) return;
        if (msg.data instanceof AgendaHelper.EventInstance) {
            AgendaHelper.EventInstance agenda = (AgendaHelper.EventInstance) msg.data;
            Logger.info("onScheduleEvent", "ACTION_AGENDA_EDIT:agenda=" + agenda);
            Intent intent = AgendaHelper.getInstance().showEventIntent(agenda.id, agenda.beginTime, agenda.endTime);
            try {
                if (agenda.id == 0) {
                    StatUtil.startEvent(" EVENT_ACTIVE_CREATCALENDAR");
                }
                this.startActivity(intent);
            } catch (Throwable e) {
                Logger.error("BaseActivity", "onActionEdit:error open agenda edit", e);
            }
        } else if (msg.data instanceof Todo) {
            Todo todo = (Todo) msg.data;
            TodoEditFragment editFragment = showTodoDialog();
            editFragment.bindTodo(todo, true);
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
        // Unregistering on every pause pairs with registering on resume, so no events are handled
        // while the screen is hidden.
        EventManager.getInstance().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment is refreshed whatever the user answered, so granted calendar access shows
        // at once.
        if (calendarFragment != null) {
            calendarFragment.refresh();
        }
    }
}
