/*
 * A debug screen whose public methods that take a View serve as click handlers, each exercising
 * one piece of the app on its own. Some open other screens directly. Others build a small dialog
 * at runtime to edit preferences that change how the app behaves: the API host under "test_host",
 * a web URL under "weburl" in the "test_pref" file, and the channel under "DEBUG_CHANNEL", which
 * is also copied into AppState.channel. The rest render bitmaps into a dialog for visual checks,
 * or log the results of scheduling, expression and data calls. Changing the host stores the value
 * and then ends the process in the same click.
 */
package com.obdedex.com.test;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.SetGenderActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.calendarview.CalendarTestActivity;
import com.obdedex.com.cloudsync.SyncTestActivity;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.utils.NoticeAlertHelper;
import com.obdedex.com.common.widget.ExpandableViewGroup;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.GrayPoolCalculator;
import com.obdedex.com.editor.pagingeditor.ui.PagingEditorActivity;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.friend.view.FriendListActivity;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.myevents.CreateNewBookActivity;
import com.obdedex.com.myevents.MyEventActivity;
import com.obdedex.com.myevents.MyNewEventActivity;
import com.obdedex.com.myevents.calendar.CalendarActivity;
import com.obdedex.com.myevents.cover.BookCoverImageMaker;
import com.obdedex.com.myevents.sharebook.ShareBookCreator;
import com.obdedex.com.myevents.sharebook.ui.AcceptInvitationActivity;
import com.obdedex.com.myevents.sharebook.ui.BookMemberActivity;
import com.obdedex.com.myevents.sharebook.ui.ShareMessageActivity;
import com.obdedex.com.myevents.sharebook.ui.fragment.BookTopicDialogFragment;
import com.obdedex.com.myevents.sharebook.ui.fragment.ShareFragment;
import com.obdedex.com.noticecenter.ShareBookNoticeActivity;
import com.obdedex.com.print.order.model.Order;
import com.obdedex.com.print.order.ui.MyOrderListActivity;
import com.obdedex.com.print.order.ui.OrderDetailActivity;
import com.obdedex.com.print.preview.model.PageData;
import com.obdedex.com.print.preview.model.PrintBook;
import com.obdedex.com.print.preview.page.PrintBookUtil;
import com.obdedex.com.schedule.Agenda;
import com.obdedex.com.schedule.AgendaInstance;
import com.obdedex.com.schedule.AgendaInstanceHelper;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.ui.ScheduleActivity;
import com.obdedex.com.trend.view.ApiTestActivity;
import com.obdedex.com.trend.view.activitys.SelectTopicActivity;
import com.obdedex.com.trend.view.activitys.TrendPostActivity;
import com.obdedex.com.trend.view.activitys.splitPage.SearchTrendProjectActivity;
import com.obdedex.com.trend.view.activitys.splitPage.SelectTrendProjectActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.WeiBoFansLoader;
import com.obdedex.com.util.WeiBoUserList;
import com.obdedex.com.util.calendar.CalendarHelper;
import com.obdedex.com.util.Logger;
import com.obdedex.com.util.watermark.TextWatermarkMaker;
import com.obdedex.com.util.watermark.WatermarkMaker;
import com.obdedex.com.web.MoriWebViewActivity;
import com.obdedex.com.web.WebViewTestActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestActivity extends BaseActivity2 {
    /**
     * Tag for the Logger calls in the watermark, agenda and pool tests; the Log.i calls further
     * down pass the literal "TestActivity" instead.
     */
    final String logTag = "TestActivity";
    /**
     * Receives the "切换渠道" text after a channel is picked in onChannelClick.
     */
    private TextView channelLabel;
    private ExpandableViewGroup expandableGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() is called right after super.onCreate and no content view is set, so the
        // activity closes as soon as it is created.
        finish();
    }

    /**
     * 切换hostname
     */
    public void onChangeHostname(View view) {
        // The field starts with the saved "test_host" value, or with ApiUrls.baseUrl when no value
        // has been saved yet.
        final EditText editText = new EditText(this);
        editText.setFocusable(true);
        editText.setText(PrefsUtil.getStringPref(this, "test_host", ApiUrls.baseUrl));


        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // -1 and -2 are the LayoutParams values MATCH_PARENT and WRAP_CONTENT, giving a full-width
        // field that is only as tall as its content.
        linearLayout.addView(editText, -1, -2);
        Button button = new Button(this);
        button.setText("使用测试服务器");
        // This button only fills the text field; nothing is stored until the positive button is
        // pressed.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("http://test.server.example");
            }
        });
        linearLayout.addView(button, -1, -2);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("输入域名").setView(linearLayout)
                .setNegativeButton(getString(R.string.text_cancel), null);

        builder.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is saved exactly as typed, with no format check, so an empty field
                // stores an empty string rather than removing the key.
                String host = editText.getText().toString();
                PrefsUtil.putStringPref(getApplicationContext(), "test_host", host);
                // After the preference is written, the session is logged out and the process is
                // killed, with System.exit as the next step, so the current run ends right after
                // the new host is stored.
                ApiManager.getUserSession().logout();
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        });
        builder.setNeutralButton("恢复默认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing the key, rather than writing the default, makes the lookup at the top
                // of this method fall back to ApiUrls.baseUrl again.
                PrefsUtil.removePref(getApplicationContext(), "test_host");
                ApiManager.getUserSession().logout();
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        });
        builder.show();
    }

    public void onShareImageFooterClick(View view) {
        try {
            Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.img_launch);
            // The canvas is screen-wide and (source height + 100) × scale tall. For example, a
            // 1000 px source with a scale of 1.5 gives (1000 + 100) × 1.5 = 1650 px, and the image
            // below covers the top 1500 px, leaving a 150 px band at the bottom.
            Bitmap bitmap = Bitmap.createBitmap(EditorConfig.screenWidth, (int) ((src.getHeight() + 100) * EditorConfig.scale), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // A null source rect draws the whole resource, stretched to the full bitmap width, so
            // its aspect ratio changes unless its scaled width matches the screen width.
            canvas.drawBitmap(src, null, new RectF(0, 0, bitmap.getWidth(), src.getHeight() * EditorConfig.scale), null);
            // The composed bitmap goes to ProjectService.addWaterMask before it is shown, so the
            // dialog displays whatever that call leaves on it.
            ProjectService.addWaterMask(this, bitmap, null);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(bitmap);
            new AlertDialog.Builder(getContext())
                    .setView(imageView)
                    .show();

        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    /**
     * Static entry point; it uses the caller's context, so it must be called from a context that
     * can start activities.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TestActivity.class);
        context.startActivity(intent);
    }

    private Context getContext() {
        return this;
    }

    public void EditerRes(View view) {
    }

    /**
     * Lists every locally stored project by title and event id; choosing one resets its upload and
     * save state, then reopens it in the paging editor.
     */
    public void onLocalEventClick(View view) {
        final List<ProjectModel> projectModels = ApiManager
                .getLocalService()
                .getProjects();

        List<Map<String, Object>> data = new ArrayList<>();
        for (ProjectModel model : projectModels) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("title", model.getTitle());
            item.put("id", model.getEventId());
            data.add(item);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("此功能会覆盖上次保存的数据");

        // simple_list_item_2 shows each map's "title" in text1 and its "id" in text2, in the order
        // the projects were returned.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, data, android.R.layout.simple_list_item_2, new String[]{"title", "id"}, new int[]{android.R.id.text1, android.R.id.text2});
        builder.setAdapter(simpleAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row position, and it indexes data directly because the adapter rows
                // were built from data in the same order.
                Map<String, Object> item = data.get(which);
                String id = (String) item.get("id");
                ProjectModel projectModel = ApiManager
                        .getLocalService()
                        .findByLocalId(id);
                if (projectModel != null) {
                    try {
                        // Both flags are cleared and the project is saved before its JSON is read,
                        // which is the overwrite the dialog title warns about.
                        projectModel.setResourceUploaded(false);
                        projectModel.setSaved(false);
                        ApiManager
                                .getLocalService()
                                .saveProject(projectModel, false);
                        // The editor content comes from data.json in the project's directory. If
                        // reading fails, a toast is shown and the editor is not opened, but the
                        // flag reset saved just above remains.
                        File dataFile = new File(ProjectService.getProjectDir(projectModel), "data.json");
                        projectModel.setJsonData(FileUtils.readFile(dataFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.show(TestActivity.this, "数据不存在");
                        return;
                    }
                    PagingEditorActivity.launch(TestActivity.this, projectModel);

                }
            }
        });
        builder.show();
    }


    public void webviewFragment(View view) {
        WebViewTestActivity.start(this);
    }

    public void onWebViewClick(View view) {
        final EditText editText = new EditText(this);
        // The last URL entered is kept in the "test_pref" file under "weburl", so the dialog
        // starts with it next time; the literal is used only before anything has been saved.
        String url = PrefsUtil.getStringPref("test_pref", getContext(), "weburl", "http://192.168.2.48:3069/");
        editText.setText(url);
        new AlertDialog.Builder(this)
                .setView(editText)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = editText.getText().toString();
                        // The URL is stored before the web view opens, so it is kept even if the
                        // page fails to load.
                        PrefsUtil.putStringPref("test_pref", getContext(), "weburl", url);
                        MoriWebViewActivity.start(getApplicationContext(), url, "");
                    }
                })
                .show();
    }

    public void onExceptionClick(View view) {
        // Throws an unchecked exception straight out of the click handler; nothing in this class
        // catches it.
        throw new RuntimeException("测试异常");
    }

    public void onCalendarEventClick(View view) {
        CalendarHelper calendarHelper = new CalendarHelper(this);
        // The event time is the current time plus 10 × 1000 ms, which is ten seconds from now.
        calendarHelper.addEvent("测试事件", "<a href='http://appsite.example'>打开Mori手帐</a>", System.currentTimeMillis() + 10 * 1000L);
    }

    public void onNoticeCheckClick(View view) {
        NoticeAlertHelper.showIfNeeded(this);
    }

    public void onSelectGenderClick(View view) {
        Intent intent = new Intent(this, SetGenderActivity.class);
        startActivity(intent);
    }

    public void onChannelClick(View view) {
        // Each entry has the form "code #label"; only the code part before the '#' is used.
        final CharSequence[] items = {
                "app #官网",
                "artistconsole #艺术家审核",
                "yingyongbao #腾讯应用宝",
                "c360 #360手机助手",
                "baidu #百度手机助手",
                "m91 #91手机助手",
                "anzhuo #安卓市场",
                "xiaomi #小米市场",
                "oppo #OPPO手机",
                "meizu #魅族应用中心",
                "huawei #华为智汇云",
                "wandoujia #豌豆荚",
                "pp #P助手",
                "sogou #搜狗手机助手",
                "yingyonghui #应用汇",
                "anzhi #安智市场",
                "eoe #优亿市场",
                "gfan #机锋",
                "jinli #金立易用汇",
                "lenovo #联想乐商店",
                "letv #乐视应用商城",
                "samsung #三星应用商店",
                "_3g #3G门户",
                "mumayi #木蚂蚁",
                "wo #联通沃商店",
                "vivo #VIVO",
                "yiyonghui #易用汇",
                "cuizi #锤子",
                "maopaotang #冒泡堂",
                "iqiyi #爱奇艺",
                "yingyongbei #应用贝",
                "haixin #海信应用商店",
                "google #Google Play",
                "test #测试"
        };
        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String itemName = items[which].toString();
                        // Splitting on '#' and trimming the first part turns "test #测试" into
                        // "test".
                        String channelName = itemName.split("#")[0].trim();
                        // The channel is set in AppState for the running process and saved under
                        // "DEBUG_CHANNEL" as well.
                        AppState.channel = channelName;
                        PrefsUtil.putStringPref(getApplicationContext(), "DEBUG_CHANNEL", channelName);
                        channelLabel.setText(String.format("切换渠道%s", AppState.channel));
                    }
                })
                .show();
    }

    public void onWaterMaskClick(View view) {
        // The caption values are put into the Bundle from getBundle before getBitmap is called,
        // with a scale of 4. The "bg" path keeps the literal ${lang} placeholder; this method does
        // not substitute it.
        WatermarkMaker watermarkMaker = new TextWatermarkMaker(getApplicationContext());
        watermarkMaker.setScale(4f);
        Bundle arg = watermarkMaker.getBundle();
        arg.putString("date", "2017.08.09");
        arg.putString("username", "By 王小明你好,hello,只有我最摇摆！");
        arg.putString("bg", "assets://watermask/static/bg.${lang}.png");

        Bitmap bitmap = watermarkMaker.getBitmap();
        // A null bitmap is only logged as an error, and no dialog appears.
        if (bitmap != null) {
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);
            new AlertDialog.Builder(this)
                    .setView(imageView)
                    .show();
        } else {
            Logger.error(logTag, "make failed----------");
        }
    }

    public void onDownloadClick(View view) {
        startActivity(new Intent(this, DownloadTestActivity.class));
    }

    /**
     * Builds a repeating agenda, resolves its instance over a one-month window, and logs per-day
     * membership, a resolve at a later time, and the next repeat time.
     */
    public void onAgendaTest(View view) {
        try {
            Agenda agenda = new Agenda();
            Time time = new Time();
            // Time.set(second, minute, hour, monthDay, month, year) takes a 0-based month, so
            // month 2 here is the third month of the year. The agenda spans midnight of day 1 to
            // midnight of day 3 of that month.
            time.set(0, 0, 0, 1, 2, 2017);
            agenda.setBeginTime(time.toMillis(false));
            time.set(0, 0, 0, 3, 2, 2017);
            agenda.setEndTime(time.toMillis(false));
            agenda.setName("测试一下啦");
            // The repeat type 2 is passed to Agenda unchanged.
            agenda.setRepeatType(2);
            // The three-argument set(monthDay, month, year) places the repeat limit on day 1 of
            // month 0 in a year far ahead, so it never limits the window tested below.
            time.set(1, 0, 2222);
            agenda.setRepeatUntil(time.toMillis(false));


            // The query window runs from day 1 of month index 2 to day 1 of month index 3, one
            // whole month.
            time.set(1, 2, 2017);
            long start = time.toMillis(false);
            time.set(1, 3, 2017);
            long end = time.toMillis(false);
            AgendaInstance agendaInstance = AgendaInstanceHelper.getAgendaInstance(agenda, start, end);
            if (agendaInstance == null) {
                // AssertionError is an Error rather than an Exception, so the catch below does not
                // handle it, and it leaves the click handler.
                throw new AssertionError("agenda Instance should not be null");
            }

            Logger.debug(logTag, "agendaTest:" + "----------------------------------------------");

            Logger.debug(logTag, "agendaTest:" + "agendaInstance=" + agendaInstance);
            // Month index 2 has 31 days, so i from 1 to 31 checks each day of the window once and
            // never rolls into the next month.
            for (int i = 1; i <= 31; i++) {
                time.set(i, 2, 2017);
                boolean inDay = agendaInstance.isInDay(time.toMillis(false));
                Logger.debug(logTag, "agendaTest:" + time.format2445() + "::::" + inDay);
            }

            Logger.debug(logTag, "agendaTest:" + "splitAgendaAtTime:*****************************");
            // Day 4 of month index 4 lies after the query window, so the instance is resolved at a
            // time outside the range it was built for.
            time.set(4, 4, 2017);
            Agenda agenda2 = ScheduleController.getInstance().resolveAgendaAt(agendaInstance, time.toMillis(false));
            Logger.debug(logTag, "agenda1=" + agenda);
            Logger.debug(logTag, "agenda2=" + agenda2);

            Logger.debug(logTag, "agendaTest:" + "//////////////////////////////////////");

            // Logs the repeat following the agenda's own begin time.
            Logger.debug(logTag, "nextRepeatTime=" + AgendaInstanceHelper.getNextRepeatTime(agenda, agenda.getBeginTime()));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void onSyncTest(View view) {
        startActivity(new Intent(this, SyncTestActivity.class));
    }

    public void onCalendarTest(View view) {
        startActivity(new Intent(this, MyEventActivity.class));
    }

    public void onCalendarTest2(View view) {
        startActivity(new Intent(this, CalendarTestActivity.class));
    }

    public void onPoolCalc(View view) {
        // Evaluates a boolean rule against fixed counts and logs the result.
        GrayPoolCalculator calculator = new GrayPoolCalculator();
        Map<String, Integer> values = new HashMap<>();
        values.put("text_count", 2);
        values.put("text_length", 1289);
        values.put("brush_count", 4);
        values.put("stick_count", 14);
        values.put("image_count", 4);

        // With the usual meaning of these operators, the values give true: text_length 1289 ≥ 200
        // satisfies the first group even though text_count 2 < 5, and stick_count 14 ≥ 8 satisfies
        // the second group even though brush_count 4 < 5.
        Object evaluate = calculator.evaluate("(text_count>=5 || text_length>=200)&&(brush_count>=5||stick_count>=8||image_count>=5)", values);
        Logger.info(logTag, "onPoolCalc::" + evaluate);
    }

    public void onLoginClick(View view) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final EditText editType1 = new EditText(this);
        editType1.setHint("输入登录类型");
        linearLayout.addView(editType1);

        final EditText editThirdId = new EditText(this);
        editThirdId.setHint("输入第三方ID");
        linearLayout.addView(editThirdId);

        final EditText editUnionId = new EditText(this);
        editUnionId.setHint("unionId");
        linearLayout.addView(editUnionId);

        new AlertDialog.Builder(this)
                .setTitle("登录")
                .setView(linearLayout)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String type = editType1.getText().toString();
                        String thirdId = editThirdId.getText().toString();
                        // Type and third-party id are required; if either is empty, the dialog
                        // closes without logging out. The union id may be left empty.
                        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(thirdId)) {
                            return;
                        }
                        // The current session is logged out before login2 is called with the
                        // entered values and a null last argument.
                        ApiManager.getUserSession().logout();
                        String unionId = editUnionId.getText().toString();
                        ApiManager.getUserSession().login2(type, thirdId, unionId, null);
                    }
                })
                .show();
    }


    public void onUpdateClick(View view) {
    }

    public void onNewEditorClick(View view) {
        ProjectModel projectModel = new ProjectModel();
        // Starts the editor on a new model whose JSON is the empty object "{}", tagged with the
        // source "test".
        projectModel.setJsonData("{}");
        PagingEditorActivity.launchWithSource(this, projectModel, "test");
    }

    public void trendtest(View view) {
        TrendPostActivity.start(this);
    }

    public void apiTest(View view) {
        ApiTestActivity.start(this);
    }

    public void addpage(View view) {
        SelectTrendProjectActivity.start(this);
    }

    public void searchProject(View view) {
        SearchTrendProjectActivity.start(this);
    }

    public void selectTopic(View view) {
        SelectTopicActivity.start(this);
    }

    public void loginTest(View view) {
        new LoginDialog(TestActivity.this).show();
    }


    public void loginFriend(View view) {
        FriendListActivity.launch(this);
    }

    public void loginData(View view) {
//获取微博花粉
        new WeiBoFansLoader(this, new WeiBoFansLoader.OnFansLoadedListener() {
            @Override
            public void onLoaded(List<WeiBoUserList.WeiBoUser> result) {
                Log.i("TestActivity", "getweibofan: " + result.toString());
            }
        });
    }

    public void BookView(View view) {
        Intent intent = new Intent(this, MyNewEventActivity.class);
        startActivity(intent);
    }

    public void Schedule(View view) {
        Intent intent = new Intent(this, ScheduleActivity.class);
        startActivity(intent);
    }

    public void Calendar(View view) {
        CalendarActivity.start(this);
    }

    public void onBookCoverClick(View view) {
        BookCoverImageMaker mCoverMaker = BookCoverImageMaker.getInstance(getContext());
        try {
            // The asset "cover/1.1.jpg" is decoded and passed to composeCover; an IOException from
            // opening the asset is only printed.
            Bitmap bitmap = mCoverMaker.composeCover(BitmapFactory.decodeStream(getAssets().open("cover/1.1.jpg")));
            ImageView imageView = new ImageView(this);
            // The white background shows behind any transparent parts of the composed cover.
            imageView.setBackgroundColor(0xffffffff);
            imageView.setImageBitmap(bitmap);

            new AlertDialog.Builder(this)
                    .setView(imageView)
                    .show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void HomeActivity(View view) {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    public void CreateBook(View view) {
        Intent intent = new Intent(this, CreateNewBookActivity.class);
        startActivity(intent);
    }

    public void bookData(View view) {
        // Logs each book returned by BookManager.listBooks, one line per book.
        List<Book> books = BookManager.listBooks();
        for (int i = 0; i < books.size(); i++) {
            Log.i("TestActivity", "bookData: " + books.get(i).toString());
        }
    }

    public void onBooksClick(View view) {
        HomeActivity.launch(this);
    }

    public void onUIKitClick(View view) {
        startActivity(new Intent(getContext(), UIKitActivity.class));
    }

    public void onBookMemberClick(View view) {
        // Opens the member screen with a newly constructed Book, with none of its fields set here.
        BookMemberActivity.start(this, new Book());
    }

    public void onShareMessageClick(View view) {
        ShareMessageActivity.start(this, null);
    }

    public void onShareNoticeClick(View view) {
        ShareBookNoticeActivity.start(this);
    }

    public void onAcceptInvitationClick(View view) {
        // Expects "orderId,eventId"; for example, "12,345" opens the invitation with orderId 12
        // and eventId 345.
        final EditText editText = new EditText(this);

        new AlertDialog.Builder(this)
                .setView(editText)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = editText.getText().toString();
                        String[] split = s.split(",");
                        int orderId = DensityUtil.parseInt(split[0]);
                        int eventId = DensityUtil.parseInt(split[1]);
                        // Only a positive event id opens the invitation screen; otherwise the
                        // dialog just closes.
                        if (eventId > 0) {
                            AcceptInvitationActivity.start(getContext(), orderId, eventId);
                        }
                    }
                })
                .show();
    }

    public void onTopicClick(View view) {
        BookTopicDialogFragment.newInstance()
                .show(getSupportFragmentManager(), BookTopicDialogFragment.class.getSimpleName());
    }

    public void onMarketClick(View view) {
        startActivity(new Intent(this, TestMarket.class));
    }

    public void onOrderClick(View view) {
        PrintBook printBook = new PrintBook();
        printBook.setBookId(456);
        printBook.setUid(10009);
        printBook.setForeword("这是一段序言可由作者自定义");
        printBook.setAuthor("作者");
        printBook.setTitle("森系小清新手帐本");
        PageData cov = new PageData();
        cov.setUrl("http://img.app-home.example/common/bookDefaultCover/bookCover1.1.jpg");
        cov.setType("cover");
        cov.setResId("cover1");
        List<PageData> pages = new ArrayList<>();
        pages.add(cov);
        printBook.setPages(pages);
    }

    public void onEventRegisterClick(View view) {
        ShareBookCreator.createShareBook(this);
    }

    public void onShareClick(View view) {
        // The JSON has a single "share_info" object with a URL, share text, an empty icon and a
        // separate weibo text, and it is handed to ShareFragment as a raw string.
        String testData = "{\n" +
                "\"share_info\":{\n" +
                "\"share_url\":\"http://www.baidu.com\",\n" +
                "\"share_text\":\"分享啦\",\n" +
                "\"share_icon\":\"\",\n" +
                "\"weibo_text\":\"微博分享啦\"\n" +
                "}\n" +
                "}";
        ShareFragment.newInstance(testData)
                .show(getSupportFragmentManager(), ShareFragment.class.getSimpleName());
    }

    public void onClearEventClick(View view) {
        // Clears every key in the "file_event_entrance" preferences file; apply() writes to disk
        // asynchronously.
        getSharedPreferences("file_event_entrance", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    public void onPrintClick(View view) {
        PrintBookUtil.showSelectBookDialog(this, "1");
    }

    public void onPrintListClick(View view) {
        MyOrderListActivity.start(this);
    }

    public void onPrintDetialClick(View view) {
        // Every field of the Order is set in memory with fixed values, and the Order is passed
        // straight to the detail screen without any server call.
        Order mOrder = new Order();
        mOrder.setTitle("森系小清新手帐本");
        mOrder.setOrderId("20180425U9B3DC82Z6J");
        mOrder.setUserId(10008);
        mOrder.setResId("1");
        mOrder.setCoverPreview("http://res.app-home.example/common/print/cover/1.preview.png");
        mOrder.setCoverName("女孩");
        mOrder.setBookPageNum(1);
        mOrder.setPageNumDes("32页");
        mOrder.setBookPageNum(15);
        mOrder.setPrice(8880);
        mOrder.setFreight(700);
        mOrder.setAmount(2);
        mOrder.setName("陈小红");
        mOrder.setPhone("phone");
        mOrder.setProvince("广东省");
        mOrder.setCity("广州");
        mOrder.setArea("天河区");
        mOrder.setAddress("幸福路88号银河系赛博坦星球东区331");
        mOrder.setStatus(2);
        mOrder.setCreateTime("2018-04-25T04:16:57.000Z");
        mOrder.setUpdateTime("2018-04-25T04:16:57.000Z");
        OrderDetailActivity.start(this, mOrder);
    }

    public void onCopyToken(View view) {
        String token = ApiManager.getUserSession().getToken();
        // A null token means no user is logged in, so a toast is shown and nothing is copied.
        if (token == null) {
            ToastUtil.show(null, "未登录");
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The token goes to the clipboard through android.content.ClipboardManager.setText, and
        // the toast shows the full token.
        cm.setText(token);
        ToastUtil.show(null, "已复制token:" + token);
    }
}
