/*
 * Hosts a pager of calendar, planner and schedule fragments and routes event-bus messages to
 * viewers, editors and list screens. onCreate either waits for a login dialog's callback or runs
 * setupLayout at once. Inflating the layout triggers onContentChanged, which wires the pager and
 * tab views. The calendar permission check then leads to loadContent, which fills the pager. Tab
 * order comes from BookTabs: refreshTabs reorders the tab views and rebuilds fragmentArray, which
 * backs the pager adapter by position. The activity is registered with EventManager from a
 * logged-in onResume until onPause, so onEvent only handles messages while it is in the
 * foreground.
 */
package com.obdedex.com.myevents;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.utils.ProjectCreator;
import com.obdedex.com.common.widget.MyViewPager;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.myevents.builder.BookTabs;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.myevents.calendar.CalendarFragment;
import com.obdedex.com.myevents.setting.BookSettingActivity;
import com.obdedex.com.myevents.view.ZOrderLinearLayout;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.calendar.AgendaHelper;
import com.obdedex.com.schedule.ui.AgendaEditFragment;
import com.obdedex.com.schedule.ui.AgendaListActivity;
import com.obdedex.com.schedule.ui.ScheduleFragment;
import com.obdedex.com.schedule.ui.TodoEditFragment;
import com.obdedex.com.schedule.ui.TodoInfoFragment;
import com.obdedex.com.schedule.ui.TodoListActivity;
import com.obdedex.com.share.EventPreviewLauncher;
import com.obdedex.com.store.ui.TemplateCenterActivity;
import com.obdedex.com.ui.CreateProjectDialog;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.ui.UnsavedWorkPrompter;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 标签分页页面
 */
@Deprecated
public class MyEventActivity extends BaseActivity2 implements EventCallback {
    private static final String TAG = "MyEventActivity";

    /**
     * TAB_CALENDAR is the pager position setupPager falls back to when the launch intent has no
     * tab extra or names a tab BookTabs cannot find.
     */
    public static final int TAB_CALENDAR = 0;
    public static final int TAB_PLANNER = 1;
    public static final int TAB_SCHEDULE = 2;
    public static final int TAB_ALL = 4;
    /**
     * Intent key for a tab id, written by createIntent and read once in setupPager.
     */
    private static final String EXTRA_TAB = "tab";

    /**
     * Each child is a tab view tagged with its tab id; a child's index must equal its page's
     * position, because the click listener uses indexOfChild as the pager position.
     */
    ZOrderLinearLayout tabLayout;
    private TodoEditFragment todoDialog;
    private CreateProjectDialog createDialog;
    private String createSource;
    private UnsavedWorkPrompter preloader;
    private FragmentStatePagerAdapter pagerAdapter;
    private View plannerText;
    /**
     * Private copy of the last list applied from BookTabs, so refreshTabs can skip rebuilding when
     * nothing changed and outside edits to BookTabs' list cannot alter the comparison.
     */
    private List<BookTabs.BookTab> tabInfos;

    /**
     * Maps each tab id to its view; it is filled once from the inflated layout so reorderTabViews
     * can re-add views after removing them all.
     */
    private Map<String, View> tabViews;


    private ProgressDialog loadingDialog;
    private EventPreviewLauncher shareHelper;
    private ViewPager viewPager;
    @Deprecated
    private AgendaEditFragment legacyDialog;
    /**
     * Pager position to fragment; the adapter's getItem and getCount read it live, so it must be
     * filled before initPageAdapter runs.
     */
    private SparseArray<BaseFragment> fragmentArray;
    /**
     * One cached instance per tab id, created lazily by getTabFragment so every pager rebuild
     * reuses the same fragments.
     */
    private CalendarFragment calendarFragment;
    private PlannerFragment plannerFragment;
    private ScheduleFragment scheduleFragment;
    /**
     * Tells the login callback whether onResume has already run, since onResume skips registration
     * while the user is logged out.
     */
    private boolean resumed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentArray = new SparseArray<>();

        tabViews = new HashMap<>();
        // A non-null dialog means login is still needed: layout setup waits for the callback, and
        // if the activity is already resumed by then, the EventManager registration that onResume
        // skipped happens here.
        LoginDialog dlg = LoginDialog.showLoginDialog(this, new Runnable() {

            @Override
            public void run() {
                setupLayout();
                if (resumed) {
                    EventManager.getInstance().register(MyEventActivity.this);
                }
            }
        });
        if(dlg != null) {
            // Cancelling login leaves nothing to show, so the activity closes.
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });

        } else {
            // No login dialog was returned, so setup runs immediately and the loading dialog used
            // by the project-creation flow is created.
            setupLayout();
            loadingDialog = new ProgressDialog(this);
        }
    }

    private void setupLayout() {
        // setContentView triggers onContentChanged, so the pager, tab views and tab order are
        // ready before loadContent runs.
        setContentView(R.layout.activity_all_in_one);
        DensityUtil.init();

        // Without READ_CALENDAR, both calendar permissions are requested with request code 1, and
        // loadContent runs from onRequestPermissionsResult instead of here.
        if (SystemUtils.checkSelfPermissionSafe(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                    1);

        } else {
            // With permission already granted, content loading is deferred by 200 ms through
            // postDelayedTask.
            postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    loadContent();
                }
            }, 200);
        }

        // This registration pairs with the unregister in onDestroy.
        registerReceiver(downloadReceiver, new IntentFilter("com.ishouzhang.danye.common.action.ACTION_DOWNLOAD_COMPLETE"));

    }

    private void initPageAdapter(){
        // A new adapter is built on every call; it reads fragmentArray at the moment the pager
        // asks, not at the moment it is built.
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return (Fragment) fragmentArray.get(position);
            }
            @Override
            public int getCount() {
                return  fragmentArray.size();
            }
        };
        // A failure while attaching the adapter is logged and reported to the crash reporter
        // rather than crashing the activity.
        try {
            viewPager.setAdapter(pagerAdapter);
        }
        catch (Throwable e){
            LogHelper.Logger.warn(TAG,"initPageAdapter",e);
            CrashReport.postCatchedException(e);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 is the calendar request from setupLayout; content loads whether or not
        // access was granted, and a denial adds a dialog whose positive button opens the app's
        // system settings.
        if (requestCode == 1) {
            loadContent();
            if (SystemUtils.checkSelfPermissionSafe(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this)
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
    protected void onDestroy() {
        if (shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
        }
        // The receiver is only registered once setupLayout has run, which never happens if login
        // was cancelled; unregistering an unregistered receiver throws, so the exception is
        // swallowed.
        try {
            unregisterReceiver(downloadReceiver);

        } catch (Throwable e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the login check so the login callback sees the activity as resumed even when
        // this method returns early.
        resumed = true;
        StatUtil.startEvent("EVENT_ACTIVE_ME");

        // While logged out, tab refresh and event registration are left to the login callback in
        // onCreate.
        if(!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }

        // refreshTabs returns early when BookTabs reports the same list as last time, so repeated
        // resumes do not rebuild the pager.
        refreshTabs();
        updatePlannerVisibility();

        DensityUtil.log("MyEventActivity start");

        View view = getWindow().getDecorView();
        if (view != null) {
            view.setBackgroundColor(Color.WHITE);
        }
        // This registration is undone in onPause, so events arrive only while the activity is in
        // the foreground.
        EventManager.getInstance().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        StatUtil.endEvent("EVENT_ACTIVE_ME");
        // Pairs with the registration in onResume or in the login callback.
        EventManager.getInstance().unregister(this);
    }

    @Override
    protected void onStop() {
        if (preloader != null) {
            // Dropping the prompter makes the next loadContent build a fresh one.
            preloader.dismissPrompt();
            preloader = null;
        }
        super.onStop();
    }

    @Override
    public void onContentChanged() {
        // Called by setContentView in setupLayout; every lookup below depends on the layout it
        // inflated.
        super.onContentChanged();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        MyViewPager.setup(viewPager);

        tabLayout = (ZOrderLinearLayout) findViewById(R.id.tabLayout);
        plannerText = findViewById(R.id.text_planner);

        updatePlannerVisibility();
        // Every tab child must carry a tag; its string form is the tab id that BookTabs entries
        // use, and a child without a tag throws here.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View view = tabLayout.getChildAt(i);
            String tag = view.getTag().toString();
            tabViews.put(tag, view);
        }

        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            tabLayout.getChildAt(i).setOnClickListener(tabClickListener);
        }
        // tabInfos is still null on the first pass, so any non-null list from BookTabs is applied
        // here.
        refreshTabs();

    }


    /**
     * Compares the current BookTabs list with the stored copy using list equality. For example,
     * [calendar, planner] against a stored [calendar, planner] returns early, while [planner,
     * calendar] reorders the tab views and rebuilds the fragments.
     */
    private void refreshTabs() {
        List<BookTabs.BookTab> tabs = BookTabs.getTabs();
        if (tabs == null || tabs.equals(tabInfos)) {
            return;
        }
        this.tabInfos = new ArrayList<BookTabs.BookTab>(tabs);
        reorderTabViews(tabLayout, this.tabInfos);
        setTabs(this.tabInfos);
    }

    /**
     * Maps a tab id to its cached fragment, creating it on first use. Any id other than
     * "calendar", "planner" or "schedule" gives null, and callers store that null in fragmentArray
     * as is.
     */
    private BaseFragment getTabFragment(@NonNull String tab) {

       if(tab == null){
           return null;
       }
       switch (tab){
           case "calendar":
               if(calendarFragment == null){
                   calendarFragment = new CalendarFragment();
               }
               return calendarFragment;
           case "planner":
               if(plannerFragment == null){
                   plannerFragment = new PlannerFragment();
               }
               return plannerFragment;
           case "schedule":
               if(scheduleFragment == null){
                   scheduleFragment = new ScheduleFragment();
               }
               return scheduleFragment;
       }
       return null;
    }


    private void loadContent() {
        // The pager is filled first; the unsaved-project prompt is queued through enqueueTask
        // after it, reusing one prompter until onStop clears it.
        setupPager();
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                if (preloader == null) {
                    preloader = new UnsavedWorkPrompter(MyEventActivity.this);
                }
                preloader.promptUnsavedProject();
            }
        });
    }

    /**
     * Uses the BookTabs order when refreshTabs has already stored it. Otherwise it falls back to
     * the fixed order calendar, planner, schedule at positions 0, 1 and 2.
     */
    private void setupPager() {
        if (tabInfos != null && tabInfos.size() > 0) {
            for (int position = 0; position < tabInfos.size(); position++) {
                BaseFragment fragment = getTabFragment(tabInfos.get(position).tabId);
                fragmentArray.put(position, fragment);
            }
        } else {
            fragmentArray.put(0, getTabFragment("calendar"));
            fragmentArray.put(1, getTabFragment("planner"));
            fragmentArray.put(2, getTabFragment("schedule"));
        }
        initPageAdapter();
        String tab = getIntent().getStringExtra(EXTRA_TAB);
        // The tab extra is turned into a position with BookTabs.indexOfTab, and a negative result
        // falls back to calendar. For example, an extra of "schedule" that indexOfTab reports at 1
        // opens page 1, while an unknown id opens page 0.
        int lastTab = tab != null ? BookTabs.indexOfTab(tab) : TAB_CALENDAR ;
        lastTab = lastTab < 0 ? TAB_CALENDAR : lastTab;
        viewPager.setCurrentItem(lastTab, false);

        // A limit of 5 exceeds the three tab ids getTabFragment knows, so all tab fragments stay
        // alive instead of being destroyed offscreen.
        viewPager.setOffscreenPageLimit(5);
        // The selected tab view is raised by index in the tab strip, matching what a click does
        // with moveToFront.
        tabLayout.bringChildToFront(lastTab);
    }

    @Override
    protected boolean isLockEnabled() {
        return true;
    }

    /**
     * Runs on the main thread. Actions 10, 1 and 11 go to the view, edit and list handlers, and
     * each message is recycled only after its handler returns. Other actions are ignored here and
     * not recycled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage info) {


        switch (info.action) {
            case 10: {
                onActionView(info);
                info.recycle();
            }
            break;
            case 1: {
                onActionEdit(info);
                info.recycle();
            }
            break;
            case 11:{
                openListActivity(info);
                info.recycle();
            }
            break;
            default:
                break;
        }
    }

    public void openListActivity(EventMessage message){
        EventItem.EventType type = (EventItem.EventType)message.data;

        Class<?> target = null;
        if(type == EventItem.EventType.TODO)
        {
            target = TodoListActivity.class;
        }
        else if(type == EventItem.EventType.AGENDA)
        {
            target = AgendaListActivity.class;
        }

        if(target != null)
        {
            startActivity(new Intent(this,target));
        }
    }

    private void onActionView(EventMessage info) {
        LogHelper.Logger.debug(TAG, "onActionView:info=" + info);
        if (info.data instanceof AgendaHelper.EventInstance) {
           AgendaHelper.EventInstance agenda =  (AgendaHelper.EventInstance)info.data;
            Intent intent = AgendaHelper.getInstance().showEventIntent(agenda.id, agenda.beginTime, agenda.endTime);
           startActivity(intent);
        } else if (info.data instanceof ProjectModel) {
            ProjectModel project = (ProjectModel)info.data;
            if (shareHelper == null) {
                shareHelper = new EventPreviewLauncher(this, "calendar");
            }
            StatUtil.trackEvent(this, "EVENT_CLIKE_MYJOURNAL");
            shareHelper.openPreview(project, (View) null);
        } else if(info.data instanceof Todo) {
            TodoInfoFragment fragment = new TodoInfoFragment();
            fragment.setTodo((Todo)info.data);
            fragment.show(getSupportFragmentManager(),fragment.getClass().getName());
        }
    }

    private void onActionEdit(EventMessage info){
        // Calendar events are edited through the same show-event intent used for viewing; a
        // failure to start it is logged instead of thrown.
        if(info.data instanceof  AgendaHelper.EventInstance){
            AgendaHelper.EventInstance agenda =  (AgendaHelper.EventInstance)info.data;
            LogHelper.Logger.debug("onScheduleEvent", "ACTION_AGENDA_EDIT:agenda=" + agenda);

            Intent intent = AgendaHelper.getInstance().showEventIntent(agenda.id,agenda.beginTime, agenda.endTime);
            try {
                // An id of 0 marks a new agenda event, as built in onAddAgenda.
                if(agenda.id == 0L)
                {
                    StatUtil.startEvent(" EVENT_ACTIVE_CREATCALENDAR");
                }
                startActivity(intent);
            } catch(Throwable e) {
                LogHelper.Logger.error(TAG, "onActionEdit:error open agenda edit", e);
            }
        } else if(info.data instanceof Todo) {
            Todo todo = (Todo) info.data;
            getTodoDialog().bindTodo(todo, true);
        }
    }

    /**
     * Opens the given calendar event. If no activity can handle the event intent, it tries the
     * launcher entry of the com.android.calendar package, and if that also fails it silently does
     * nothing.
     */
    private void openCalendarEvent(AgendaHelper.EventInstance info){
        Intent intent = AgendaHelper.getInstance().showEventIntent(info.id,info.beginTime, info.endTime);
        try {
            startActivity(intent);
        } catch(Exception e) {
            // fall back to launching the system calendar app
            Intent launchIntent = new Intent();
            launchIntent.setPackage("com.android.calendar");
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                startActivity(launchIntent);
            } catch(Exception e2) {
            }
        }
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped tab is raised visually before the pager moves to the page at the same
            // child index.
            tabLayout.moveToFront(v);

            int position = tabLayout.indexOfChild(v);
            viewPager.setCurrentItem(position);
        }
    };

    @Deprecated
    private AgendaEditFragment showLegacyDialog(){
        if(legacyDialog == null){
            legacyDialog = new AgendaEditFragment();
        }
        legacyDialog.dismiss();
        legacyDialog.show(getSupportFragmentManager(), AgendaEditFragment.class.getName());
        return legacyDialog;
    }

    private TodoEditFragment getTodoDialog(){
        if(todoDialog == null) {
            todoDialog = new TodoEditFragment();
            todoDialog.setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    EventMessage message = EventMessage.obtain(0);
                    message.type = EventItem.EventType.TODO;
                    message.data = (todoDialog.getTodo());
                    message.flag = 0;
                    EventManager.getInstance().postEvent(message);
                }
            });
        }
        if(todoDialog.isVisible()) {
            todoDialog.dismiss();
        }
        todoDialog.show(getSupportFragmentManager(), TodoEditFragment.class.getName());
        return todoDialog;
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void onBackButtonClicked(View view) {
        finish();
    }

    public void onSettingClicked(View view) {
        startActivity(new Intent(this, BookSettingActivity.class));
        // A slide-in-from-right animation plays for the settings screen with no exit animation for
        // this one.
        overridePendingTransition(R.anim.slide_right_in, 0);
    }



    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish so the fade-out replaces the default close animation.
        overridePendingTransition(0,android.R.anim.fade_out);
    }


    @Override
    public void onResult(boolean untitled, String tag) {
        startTemplateCenter(untitled, tag);
    }

    @NonNull
    public  static Intent createIntent(Context ctx, String tab ){
        Intent intent = new Intent(ctx,MyEventActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        return intent;
    }


    @Override
    public void onAddAgenda() {
        AgendaHelper.EventInstance instance = new AgendaHelper.EventInstance();
        // The begin time comes from ScheduleController's next half-hour time, and the end is
        // 3,600,000 ms, one hour, later. For example, a begin of 10:30 gives an end of 11:30.
        instance.beginTime = ScheduleController.getInstance().getNextHalfHourTime().toMillis(false);
        instance.endTime = instance.beginTime + 3600000L;
        instance.id = 0;
        openCalendarEvent(instance);
    }

    @Override
    public void onAddTodo() {
        TodoEditFragment fragment = getTodoDialog();
        Todo todo = ScheduleController.getInstance().createDefaultTodo();
        fragment.bindTodo(todo,true);
    }

    private void startTemplateCenter(final boolean untitled, final String tag) {
        // When logged out, a login dialog and a toast are shown, and a successful login calls this
        // method again with the same arguments. A failed login shows its error message instead.
        if(!ApiManager.getUserSession().isLoggedIn()) {
            LoginDialog login = new LoginDialog(MyEventActivity.this);
            login.setOwnerActivity(MyEventActivity.this);
            login.showIfNotLoggedIn();
            ToastUtil.showToast(MyEventActivity.this, R.string.msg_login_please);

            login.setCallback(new LoginDialog.LoginResultListener() {
                @Override
                public void onLoginResult(String errorMessage) {
                    if(errorMessage == null) {
                        // login success
                        startTemplateCenter(untitled, tag);

                    } else {
                        ToastUtil.showText(MyEventActivity.this, errorMessage);
                    }
                }
            });
            return;
        }

        // Untitled requests open the template center for the default book with "long"; others open
        // it in paging mode with the tag only.
        if(untitled) {
            TemplateCenterActivity.startWithBook(MyEventActivity.this, tag, "long", BookManager.getDefaultBook());

        } else {
            TemplateCenterActivity.startPaging(MyEventActivity.this, tag);
        }
    }

    /**
     * Created with the activity, so the instance exists before setupLayout registers it and
     * onDestroy unregisters it.
     */
    private DownloadCompleteReceiver downloadReceiver = new DownloadCompleteReceiver();

    /**
     * Receives the result of ProjectCreator jobs started from the create dialog.
     */
    private final ProjectCreator.Callback templateListener = new ProjectCreator.Callback() {

        @Override
        public void onSuccess(ProjectModel model) {
            // The loading dialog is hidden on every result, including a null model, which stops
            // here.
            loadingDialog.hide();
            if(model == null){
                return;
            }
            // When SystemUtils.hasStorageOrWifiPermission returns true, storage and Wi-Fi
            // permissions are requested with request code 1 instead of opening the editor.
            // Otherwise the editor opens with the createSource recorded when the job started.
            if (SystemUtils.hasStorageOrWifiPermission(MyEventActivity.this)) {
                ActivityCompat.requestPermissions(MyEventActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE},
                        1);

            } else {
                EditorActivity.openWithSource(MyEventActivity.this, model, createSource);
            }

            if(createDialog != null){
                createDialog.dismissAllowingStateLoss();
            }
        }

        @Override
        public void onLoadingChanged(boolean showLoading) {
            loadingDialog.show();
        }
    };

    /**
     * Replaces any existing create dialog with a new one that tracks the given source.
     */
    private void showCreateDialog(String source){
        if(createDialog !=  null){
            createDialog.dismissAllowingStateLoss();
        }
        createDialog = new CreateProjectDialog();
        createDialog.setClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A negative index selects no project, so nothing starts.
                if(which >= 0) {
                    ProjectModel model = createDialog.getProject(which);
                    if (model != null) {
                        final ProjectCreator creator = ProjectCreator.obtain(MyEventActivity.this);
                        creator.setMarkTime(createDialog.formatDate());
                        // Cancelling the loading dialog cancels the running creator job.
                        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                creator.cancel();
                            }
                        });
                        // A model without an event id starts from a blank project, passing null to
                        // the creator; otherwise the chosen template model is used. Each path
                        // records its own createSource and stat event.
                        if (model.getEventId() == null) {
                            createSource="create_from_blank";
                            StatUtil.trackEvent(MyEventActivity.this,"EVENT_CLICK_CREATE_BLANK");
                            creator.setProject((ProjectModel) null).setCallback(templateListener).start();
                        } else {
                            StatUtil.trackEvent(MyEventActivity.this,"EVENT_CLICK_CREATE_TEMPLATE");
                            createSource="create_from_template";
                            creator.setProject(model).setCallback(templateListener).start();
                        }
                    }
                }
            }
        });
        // A failure to show the dialog is logged and reported to analytics rather than thrown.
        try {
            createDialog.setSource(source);
            createDialog.show(getSupportFragmentManager(),"MyEventActivity");
        }
        catch (Throwable e){
            LogHelper.Logger.warn(TAG,"showCreate",e);
            MobclickAgent.reportError(AppState.getInstance().getAppContext(),e);
        }
    }


    /**
     * Tells fragments when they become visible or hidden, but only once the pager settles.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Starts at -1 so the first settle only notifies the new page.
        int lastPosition = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }

        @Override
        public void onPageSelected(int position) {


        }

        @Override
        public void onPageScrollStateChanged(int state) {
            int position = viewPager.getCurrentItem();
            // Acts only when scrolling has stopped on a different page. For example, settling on
            // page 2 after page 0 marks fragment 2 visible and fragment 0 hidden, then stores 2.
            if(state == ViewPager.SCROLL_STATE_IDLE && lastPosition != position) {
                BaseFragment currentFragment =  fragmentArray.get(position);
                if(currentFragment != null) {
                    currentFragment.onVisibilityChanged(true);
                }
                if(lastPosition >= 0) {
                    BaseFragment lastFragment = fragmentArray.get(lastPosition);
                    if(lastFragment != null) {
                        lastFragment.onVisibilityChanged(false);
                    }
                }

                lastPosition = position;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // When EventManager runs a pending item, that item takes the back press and the activity
        // stays open.
        if(EventManager.getInstance().runNextPending()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Clears and refills fragmentArray in list order, then builds a new adapter so the pager drops
     * pages from the previous layout. The one-tab and many-tab branches fill the array the same
     * way.
     */
    public void setTabs(List<BookTabs.BookTab> tabs) {
        if (fragmentArray != null) {
            fragmentArray.clear();
        }

        if (tabs.size() == 1) {
            BookTabs.BookTab tabInfo = tabs.get(0);
            fragmentArray.put(0, getTabFragment(tabInfo.tabId));

            initPageAdapter();
        } else {
            for (int j = 0; j < tabs.size(); j++) {
                BookTabs.BookTab tabInfo = tabs.get(j);
                if (fragmentArray != null) {
                    fragmentArray.put(j, getTabFragment(tabInfo.tabId));
                }
            }
            initPageAdapter();
        }
    }


    /**
     * Re-adds the stored tab views in the order of tabInfos so child indexes match pager
     * positions. A single tab removes every tab view, since updatePlannerVisibility shows the
     * planner text for that case. A null or empty list leaves the strip unchanged.
     */
    public void reorderTabViews(ViewGroup parent, List<BookTabs.BookTab> tabInfos) {
        List<View> items = new ArrayList<View>();
        if (tabInfos != null && tabInfos.size() > 0) {
            if (tabInfos.size() == 1) {
                parent.removeAllViews();
                return;
            }
            for (int i = 0; i < tabInfos.size(); i++) {
                BookTabs.BookTab tabInfo = tabInfos.get(i);
                items.add(tabViews.get(tabInfo.tabId));
            }

            parent.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                parent.addView(items.get(i));
            }
        }
    }

    /**
     * The planner text shows only when exactly one tab is configured; with no tab list yet, its
     * visibility is left as inflated.
     */
    public void updatePlannerVisibility() {
        if(tabInfos != null && tabInfos.size() > 0) {
            if (tabInfos.size() == 1) {
                plannerText.setVisibility(View.VISIBLE);
            } else {
                plannerText.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only logged; no request code is acted on here.
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.Logger.debug(TAG, "onActivityResult:requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);

    }


    /**
     * Turns each broadcast of the registered download-complete action into an EventManager
     * message.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Action 5 is posted with type OBDEDEX whenever a completed download is broadcast.
            EventMessage message = EventMessage.obtain(5);
            message.type = EventItem.EventType.OBDEDEX;
            EventManager.getInstance().postEvent(message);
        }
    }


}
