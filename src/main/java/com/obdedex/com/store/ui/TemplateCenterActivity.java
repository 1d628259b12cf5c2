/*
 * Hosts a two-tab template screen with purchased templates and the store, plus a date picker and a
 * book selector. The chosen date and book are written into static fields on ProjectCreator
 * (pendingTitle, pendingType, pendingBook), which are shared beyond this screen. setContentView
 * triggers onContentChanged, so titleLayout is set before initViews reaches initBookViews.
 * initBookViews must run before initBookList, because initBookList fills bookListView and
 * bookTitleText. When ProjectCreator reports success through onSuccess, the editor opens either
 * directly or after a permission request answered in onRequestPermissionsResult.
 */
package com.obdedex.com.store.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.account.picker.DatePickerDialog;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.utils.ProjectCreator;
import com.obdedex.com.common.widget.FloatTipView;
import com.obdedex.com.common.widget.MyTabLayout;
import com.obdedex.com.common.widget.tab.TabHolder;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.EditorDateUtil;
import com.obdedex.com.myevents.adapter.BookSelectAdapter;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TemplateCenterActivity extends BaseActivity2 implements View.OnClickListener,
        ProjectCreator.Callback ,DateProvider{

    public static final String SUB_TYPE_KEY = "sub_type";


    private MyTabLayout tabLayout;
    /**
     * Read from the intent and passed to both tab fragments.
     */
    private String subType;


    /**
     * Origin tag from the intent, used by the purchase fragment and the stat event closed in
     * onDestroy.
     */
    private String source;
    private TextView dayText;
    private TextView monthText;

    private TextView yearText;

    /**
     * Selected date. month is zero-based like Calendar.MONTH and indexes array_months directly.
     */
    private int day;
    private int month;
    private int year;


    private ProgressDialog loadingHelper;

    // 手帐本列表
    private TextView bookTitleText;
    private View bookArrowView;
    private ListView bookListView;
    private FrameLayout bookListLayout;
    private View closeBookView;

    private BookSelectAdapter bookAdapter;
    private FloatTipView tipPopup;
    private Book book;
    /**
     * Kept from onSuccess so onRequestPermissionsResult can open the editor with it after the
     * permission dialog.
     */
    private ProjectModel projectModel;
    private View titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subType = getIntent().getStringExtra(SUB_TYPE_KEY);
        source = getIntent().getStringExtra("source");
        loadingHelper = new ProgressDialog(this);
        setContentView(R.layout.activity_template_center);
        initViews();
        // Paired with endEvent in onDestroy.
        StatUtil.startEvent("EVENT_ACTIVE_CREATE");
        initBookList();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs inside setContentView, so titleLayout is already set when initBookViews attaches
        // its click listener.
        titleLayout = findViewById(R.id.book_title_layout);
    }

    private void initBookList() {
        // A book passed by startWithBook wins; otherwise the default book is used, and that may
        // still be null.
        book = getIntent().getParcelableExtra("book");
        if (book == null) {
            book = BookManager.getDefaultBook();
        }
        bookAdapter = new BookSelectAdapter(this, book);
        bookAdapter.setBooks(BookManager.queryBooks(true));
        bookListView.setAdapter(bookAdapter);
        // With no book at all, the pending fields and the title text are left as they were.
        if (book != null) {
            ProjectCreator.pendingType = book.getBookId();
            ProjectCreator.pendingBook = book;
            bookTitleText.setText(book.getTitle());
        }

        // 显示提示
        if (bookAdapter.getCount() > 1) {
            tipPopup = new FloatTipView(this);
            tipPopup.setName("template_center_select_book_tip");
            tipPopup.setText("这里可以选择手帐本");
            tipPopup.setIndicatorPosition(0.3f);
            tipPopup.setTipDirection(1);
            // Shown 200 ms after posting rather than at once, so it is anchored to the title view
            // after layout.
            postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    tipPopup.showAnchored(bookTitleText, 0, 0);
                }
            }, 200L);
        }
    }

    @Override
    protected void onDestroy() {
        // The tip popup is dismissed here before the activity is torn down.
        if (tipPopup != null) {
            tipPopup.forceDismiss();
        }
        StatUtil.endEvent("EVENT_ACTIVE_CREATE", "source", source);
        super.onDestroy();
    }

    private void initViews() {
        String[] titles = new String[]{getString(R.string.text_my_buy_template),
                getString(R.string.text_tab_store)};
        dayText = (TextView) findViewById(R.id.create_date);
        monthText = (TextView) findViewById(R.id.create_month);
        yearText = (TextView) findViewById(R.id.create_year);
        Calendar calendar = Calendar.getInstance();

        // 如果已经有了pendingTitle，默认使用
        if (ProjectCreator.pendingTitle != null) {
            try {
                calendar.setTime(EditorDateUtil.DensityUtil.dateFormat.parse(ProjectCreator.pendingTitle));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        updateDateText(this);
        findViewById(R.id.btn_edit_time).setOnClickListener(this);


        TextView titleView = (TextView) findViewById(R.id.text_title);
        tabLayout = (MyTabLayout) findViewById(R.id.addPage_tabLayout);
        ViewPager pager = (ViewPager) findViewById(R.id.addpage_viewpager);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(PurchaseTemplateFragment.newInstance("templatecenter",subType, source));
        fragments.add(StoreFragment.newInstance("template-center", subType));
        tabLayout.setVisibility(View.VISIBLE);
        pager.setAdapter(new TemplatePagerAdapter(getSupportFragmentManager(), fragments, titles));

        tabLayout.setupWithViewPager(pager);
        titleView.setText(getString(R.string.text_template));
        // Tab 1 (store) gets its own layout. Every other tab gets the default style and starts
        // selected.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabHolder.CustomTab tab = tabLayout.getTab(i);
            if (i == 1) {
                tab.setLayout(R.layout.view_sdcond_res_tab_item);
            } else {
                tab.setLayout(R.layout.view_one_res_tab_item);
                tab.applyDefaultStyle();
                tab.getView().setSelected(true);
            }
            ((TextView) tab.getView().findViewById(R.id.text1)).setText(titles[i]);
        }
        initBookViews();
    }

    private void initBookViews() {
        bookTitleText = (TextView) findViewById(R.id.text_book);
        bookArrowView = findViewById(R.id.image_title_down);
        bookListView = (ListView) findViewById(R.id.list_book);
        bookListLayout = (FrameLayout) findViewById(R.id.layout_book_list);
        closeBookView = findViewById(R.id.image_out_book);

        // With one book or none, the arrow is INVISIBLE, and bookClickListener then never opens
        // the list.
        if (BookManager.countAllBooks() > 1) {
            bookArrowView.setVisibility(View.VISIBLE);
        } else {
            bookArrowView.setVisibility(View.INVISIBLE);
        }
        closeBookView.setOnClickListener(bookClickListener);
        titleLayout.setOnClickListener(bookClickListener);

        bookListView.setOnItemClickListener(bookItemClickListener);
    }

    /**
     * No book extra, so initBookList falls back to the default book.
     */
    public static void startPaging(Context context, String source) {
        Intent intent = new Intent(context, TemplateCenterActivity.class);
        intent.putExtra("source", source);
        intent.putExtra(SUB_TYPE_KEY, "paging");
        context.startActivity(intent);
    }

    public static void startWithBook(Context context, String source, String subType, Book book) {
        Intent intent = new Intent(context, TemplateCenterActivity.class);
        intent.putExtra("source", source);
        intent.putExtra(SUB_TYPE_KEY, subType);
        intent.putExtra("book", book);
        context.startActivity(intent);
    }


    public void onBackButtonClicked(View view) {
        finish();
    }


    private void updateDateText(Context context) {
        // Pads single-digit days, e.g. 5 shows as "05" while 12 shows as "12".
        if (day < 10) {
            dayText.setText(String.format("0%d", day));
        } else {
            dayText.setText(String.format("%d", day));
        }
        String[] months = context.getResources().getStringArray(R.array.array_months);

        monthText.setText(months[month]);
        yearText.setText(String.format("%d", year));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_edit_time) {
            final DatePickerDialog datePicker = new DatePickerDialog(this);
            datePicker.setDate(year, month, day);
            datePicker.show();
            datePicker.setListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    day = datePicker.getDay();
                    // The picker's month is one-based; it is shifted down for the array index,
                    // e.g. picker value 3 is stored as 2.
                    month = datePicker.getMonth() - 1;
                    year = datePicker.getYear();
                    updateDateText(TemplateCenterActivity.this);
                    // Written with the picker's one-based month and no zero padding, e.g. month 3
                    // and day 5 give "...-3-5". initViews parses this string on the next visit.
                    ProjectCreator.pendingTitle = String.format("%d-%d-%d", year, datePicker.getMonth(), day);
                }
            });
        }
    }

    @Override
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the time of day stays at the current time.
        calendar.set(year, month, day);
        return calendar;
    }

    @Override
    public void onSuccess(ProjectModel projectModel) {
        // When this check returns true, the model is stored and both permissions are requested
        // with code 1; the editor then opens from onRequestPermissionsResult. Otherwise the editor
        // opens at once and this screen finishes.
        if(SystemUtils.hasStorageOrWifiPermission(this)){
            this.projectModel =projectModel;
            LogHelper.Logger.log("BaseActivity", "asuka  onCreateSuccess");
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.ACCESS_WIFI_STATE,

            }, 1);


        }else{
            EditorActivity.openWithSource(this, projectModel, "create_from_purchase");
            finish();
        }

    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    View.OnClickListener bookClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.book_title_layout:
                case R.id.text_book:
                    // The title toggles the list. If the list is visible or fading, or the arrow
                    // is hidden because there is only one book, the click hides it; only a GONE
                    // list with a visible arrow is shown.
                    if (bookListLayout.getVisibility() != View.GONE
                            || bookArrowView.getVisibility() != View.VISIBLE) {
                        hideBookList();
                    } else {
                        showLoading();
                    }
                    break;
                case R.id.image_out_book:
                    hideBookList();
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener bookItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Book book = bookAdapter.getBook(position);
            // Positions without a book are ignored and the list stays open.
            if (book == null) return;
            bookAdapter.setSelectedBook(book);
            TemplateCenterActivity.this.book = book;
            bookTitleText.setText(TemplateCenterActivity.this.book.getTitle());
            // Keeps the shared pending selection in step with the title text, as initBookList
            // does.
            ProjectCreator.pendingType = book.getBookId();
            ProjectCreator.pendingBook = book;

            hideBookList();
            StatUtil.trackEvent(null, "EVENT_CLICK_JOURNAL_BOOK_SWITCH", "source", "from_template_center");
        }
    };

    /**
     * Despite its name, this shows the book list. It fades from 0 to 1 over 240 ms and removes the
     * selection tip once the user opens the list.
     */
    protected void showLoading() {
        bookListLayout.setVisibility(View.VISIBLE);
        bookListLayout.setAlpha(0f);
        bookListLayout.animate().alpha(1f).setDuration(240).start();
        if (tipPopup != null) {
            tipPopup.dismissTip();
        }

    }


    public  void hideBookList() {
        // The layout becomes GONE only when the 240 ms fade ends. Until then a title click still
        // sees it as visible and hides it again.
        bookListLayout.animate()
                .alpha(0f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        bookListLayout.setVisibility(View.GONE);
                    }
                })
                .setDuration(240)
                .start();
    }

    @Override
    protected void 	onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only logged; nothing here depends on them.
        LogHelper.Logger.log("BaseActivity", "asuka:" + "requestCode=" + requestCode + ",resultCode=" + resultCode
                + ",data=" + data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:

                // The editor opens only when both requested permissions come back granted. If
                // either is denied, or fewer than two results arrive, this screen stays open.
                if (grantResults.length > 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                        EditorActivity.openWithSource(this, projectModel, "create_from_purchase");

                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }

    }
}
