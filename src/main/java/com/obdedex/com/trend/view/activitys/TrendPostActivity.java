/*
 * Builds and submits a trend post made of text with topics, a set of images or one linked project,
 * an optional location and a privacy level. The post's data lives in the TrendPostModel held by
 * TrendPostPresenter. The shared TopicSelector singleton holds the chosen topics, and
 * LocationPresenter reports location results back through the view callbacks. The screen is built
 * only after the login dialog allows it. Later choices (picked images, location, privacy, project,
 * reset) come back as intents that carry a type extra, and onNewIntent routes each one into the
 * model and the views. After most model changes the code calls trendPresenter.onStart.
 */
package com.obdedex.com.trend.view.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaiky.imagespickers.ImageConfig;
import com.jaiky.imagespickers.ImageSelector;
import com.obdedex.com.R;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.artist.ArtistImageLoader;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.location.LocationPresenter;
import com.obdedex.com.location.PosInfo;
import com.obdedex.com.trend.post.TopicSelector;
import com.obdedex.com.trend.post.TrendPostPresenter;
import com.obdedex.com.trend.post.TrendProjectManager;
import com.obdedex.com.trend.model.Topic;
import com.obdedex.com.trend.model.TrendImageModel;
import com.obdedex.com.trend.model.TrendPostEvent;
import com.obdedex.com.trend.model.TrendPostModel;
import com.obdedex.com.trend.model.TrendProject;
import com.obdedex.com.trend.view.activitys.longPage.LongPagePreviewActivity;
import com.obdedex.com.trend.view.activitys.longPage.SelectLongPageActivity;
import com.obdedex.com.trend.view.activitys.splitPage.SelectPageTrendView;
import com.obdedex.com.trend.view.widget.CharLimitWatcher;
import com.obdedex.com.trend.view.widget.ToolbarView;
import com.obdedex.com.trend.view.widget.TrendEditText;
import com.obdedex.com.trend.view.widget.TrendEventView;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.LogHelper.Logger;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.CoordTransform;
import com.obdedex.com.util.permission.PermissionManager;
import com.obdedex.com.util.permission.PermissionRequester;
import com.obdedex.com.util.image.ImageLoaderFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrendPostActivity extends BaseActivity2 implements
        View.OnClickListener, LocationPresenter.LocationResultView,
        TrendPostPresenter.TrendPostView {
    /**
     * Preference key holding the day, formatted with DensityUtil.DATE_FORMAT, on which the
     * location-off dialog was last shown. checkLocationSettings compares it with today, so
     * automatic lookups show the dialog at most once a day.
     */
    public static final String SHOW_LOCATION_SWITCH_DATE_KEY = "TREND_SHOW_LOCATION_SWITCH_DATE";

    /**
     * Preference key holding the day the location permission was denied. On that same day
     * findLocation skips automatic permission requests, but taps by the user still ask again.
     */
    public static final String LOCATION_PERMISSION_DENIED_DATE_KEY = "LOCATION_PERMISSION_DENIED_DATE";

    private static final String LOG_TAG2 = "TrendActivity";

    /**
     * Type extra value that onNewIntent handles by replacing the linked project with the extra's
     * TrendProject.
     */
    public static final String SELECT_PROJECT_TYPE = "select_project";

    /**
     * PROJECT_ARG_KEY and PROJECT_EXTRA_KEY share the string "project". Which parcelable type is
     * read under it depends on the path: a TrendProject for SELECT_PROJECT_TYPE, otherwise a
     * ProjectModel.
     */
    public static final String PROJECT_ARG_KEY = "project";

    public static final String PROJECT_EXTRA_KEY = "project";

    public static final String TYPE_EXTRA_KEY = "type";

    public final static String LAT_EXTRA_KEY = "lat";

    public final static String LNG_EXTRA_KEY = "lng";

    public final static String LOCATION_EXTRA_KEY = "location";

    public final static String PRIVACY_EXTRA_KEY = "privacy";

    /**
     * Type put on the image picker's result intent in onSelectImageClick, so the picked files
     * return through onNewIntent.
     */
    public static final String SELECT_IMAGE_TYPE = "select_image";

    public static final String SELECT_LOCATION_TYPE = "select_location";

    /**
     * Type sent by startReset; onNewIntent answers it with resetPost.
     */
    public static final String RESET_TYPE = "reset";

    /**
     * Extra key under which the current privacy value is handed to PrivacyActivity.
     */
    private static final String PRIVACY_STATE_KEY = "PRIVACY_STATE";

    /**
     * Extra key for the id of the chosen place, built in startWithLocation from uid followed by
     * name, and later handed back to the location chooser.
     */
    private static final String LOCATION_ID_KEY = "LOCATION_ID";

    /**
     * Image picker configuration, rebuilt each time the picker is opened so it preselects the
     * current files.
     */
    private ImageConfig imagePicker;

    @BindView(R.id.toolbar_view)
    ToolbarView mToolbarView;

    /**
     * Red dot on the add-image button, shown according to SettingRedDots and hidden on the first
     * tap.
     */
    @BindView(R.id.trend_image_red)
    View mImageRend;

    @BindView(R.id.select_page_trendview)
    SelectPageTrendView mImageListView;

    @BindView(R.id.location_tv)
    TextView mLocationTv;

    @BindView(R.id.btn_clear_location)
    View mBtnClearLocation;

    @BindView(R.id.total_num)
    TextView mTotalNum;

    @BindView(R.id.input_num)
    TextView mInputNum;

    @BindView(R.id.trend_edit_text)
    TrendEditText mTrendEditText;

    @BindView(R.id.select_image)
    View mBtnSelectImage;

    @BindView(R.id.select_page)
    View mBtnSelectPage;

    @BindView(R.id.trend_event_view)
    TrendEventView mTrendEventView;
    @BindView(R.id.view_red_private)
    View redPrivate;//我的访问权限红点
    @BindView(R.id.text_privacy)
    TextView text_privacy;//我的访问权限

    /**
     * Source label for statistics. It is read from the deep link's "source" query or the "source"
     * extra, replaced with "external" for share intents, and reported in onDestroy and on a
     * successful post.
     */
    private String from;
    private TrendPostPresenter trendPresenter;
    private ProgressDialog loadingDialog;
    /**
     * Kept because initView, which restores the presenter from it, may run later from the login
     * callback rather than inside onCreate.
     */
    private Bundle instanceState;
    private LocationPresenter locationPresenter;
    private TopicSelector topicManager;
    /**
     * When true, resetPost does nothing, and the project delete button and the page selection
     * button stay hidden.
     */
    private boolean readOnly;
    /**
     * Whether the latest findLocation call came from a tap. Retries in onResume and
     * onGpsStateChange reuse it to choose between opening the chooser and a silent lookup.
     */
    private boolean userRequestedLocation;
    /**
     * Id of the last place chosen through SELECT_LOCATION_TYPE, passed to
     * TrendLocationChooseActivity so it can mark the current choice.
     */
    private String locationId;


    public static void start(Activity startActivity) {
        Intent intent = new Intent(startActivity, TrendPostActivity.class);
        startActivity.startActivity(intent);
    }

    /**
     * The ProjectModel extra is copied into the post model by handleIntent when the screen is
     * built.
     */
    public static void startWithProject(Activity activity, ProjectModel projectModel, String from) {
        Intent intent = new Intent(activity, TrendPostActivity.class);
        intent.putExtra(PROJECT_EXTRA_KEY, projectModel);
        intent.putExtra("source", from);
        activity.startActivity(intent);
    }

    /**
     * The "close" flag is read only in onNewIntent. There it opens EditorActivity with the project
     * and finishes this screen instead of editing the post.
     */
    public static void startWithProjectAndClose(Context context, ProjectModel projectModel, String source) {
        Intent intent = new Intent(context, TrendPostActivity.class);
        intent.putExtra("close", true);
        intent.putExtra(PROJECT_EXTRA_KEY, projectModel);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    /**
     * The type extra is read only in onNewIntent, so the project swap takes effect only when this
     * intent arrives there.
     */
    public static void startWithTrendProject(Activity activity, TrendProject trendProject) {
        Intent intent = new Intent(activity, TrendPostActivity.class);
        intent.putExtra(TYPE_EXTRA_KEY, SELECT_PROJECT_TYPE);
        intent.putExtra(PROJECT_ARG_KEY, trendProject);
        activity.startActivity(intent);
    }

    /**
     * For example, uid "a1" and name "Park" give the id "a1Park". A null location adds no extras,
     * so onNewIntent passes null to showLocation, which clears the location.
     */
    public static void startWithLocation(Context context, PosInfo location) {
        Intent intent = new Intent(context, TrendPostActivity.class);
        intent.putExtra(TYPE_EXTRA_KEY, SELECT_LOCATION_TYPE);
        if (location != null) {
            intent.putExtra(LOCATION_EXTRA_KEY, location);
            intent.putExtra(LOCATION_ID_KEY, location.uid + location.name);
        }

        context.startActivity(intent);
    }

    /**
     * The privacy values 0, 1 and 2 map in onNewIntent to the public, protected and private
     * labels.
     */
    public static void startWithPrivacy(int privacyState, Context context) {
        Log.i(LOG_TAG2, "selectPriacy: " + privacyState);
        Intent intent = new Intent(context, TrendPostActivity.class);
        intent.putExtra(TYPE_EXTRA_KEY, "select_privacySatet");
        intent.putExtra(PRIVACY_EXTRA_KEY, privacyState);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate, since initPresenters reads it and may run only later, from
        // the login dialog's runnable.
        this.instanceState = savedInstanceState;
        super.onCreate(savedInstanceState);

        // A deep link carries the source as a query parameter; a plain start carries it as an
        // extra.
        Uri data = getIntent().getData();
        if (data != null) {
            String from1 = data.getQueryParameter("source");
            Log.i(LOG_TAG2, "onCreate:from=" + from1);
            this.from = from1;
        } else {
            this.from = getIntent().getStringExtra("source");
        }

        // A null return means no dialog is shown, so the view is built at once. Otherwise building
        // waits for the runnable given to the dialog, and cancelling the dialog closes this
        // screen.
        LoginDialog dlg = LoginDialog.showLoginDialog(this, new Runnable() {
            @Override
            public void run() {
                initView();
            }
        });

        if (dlg == null) {
            initView();
        } else {
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    TrendPostActivity.this.finish();
                }
            });
        }

        // Starts the publish timing event, which onDestroy ends with the source label.
        StatUtil.startEvent("EVENT_ACTIVE_PUBLISH");
    }

    /**
     * The order matters. Presenters come first because handleIntent and setupViews read the
     * presenter's model. ButterKnife.bind must follow setContentView, or the bound fields stay
     * null. handleIntent fills the model before setupViews reads topics and images from it.
     * refreshProject runs last, so it either shows the project card or resets to the empty layout.
     */
    private void initView() {
        loadingDialog = new ProgressDialog(this);

        initPresenters();

        setContentView(R.layout.activity_trend);

        ButterKnife.bind(this);

        handleIntent(trendPresenter.getTrendPostModel());

        setupViews();

        bindLocationClick();

        refreshProject();

        PrefsUtil.putBooleanPref(this, "trend_red_point", true);
    }

    /**
     * A tap asks for a location as a user request, which opens the chooser. An automatic lookup is
     * started right away as well.
     */
    private void bindLocationClick() {
        mLocationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrendPostActivity.this.findLocation(true);
                Log.i(LOG_TAG2, "开启了");
            }
        });

        findLocation(false);
    }

    /**
     * Shows the chooser for taps or looks the location up silently, after making sure both
     * location permissions are held and location services are on.
     */
    protected void findLocation(boolean isUserRequest) {
        this.userRequestedLocation = isUserRequest;
        // 检测权限
        String[] perms = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        PermissionManager pm = PermissionManager.getInstance();
        if (pm.hasPermissions(this, perms)) {
            checkLocationSettings(isUserRequest);
        } else {
            // Left enabled so the user can tap the label to try again after a denial.
            mLocationTv.setEnabled(true);

            String denyDate = PrefsUtil.getStringPref(this, LOCATION_PERMISSION_DENIED_DATE_KEY, null);
            final String date = DensityUtil.DATE_FORMAT.format(System.currentTimeMillis());
            Logger.debug(LOG_TAG2, "findLocation:denyDate=" + denyDate + ", date" + date);
            Logger.debug(LOG_TAG2, "findLocation:isUserRequest=" + isUserRequest);
            // For example, if the permission was denied earlier today, denyDate equals date, so
            // automatic calls stop here while taps continue to the request.
            boolean userDenied = TextUtils.equals(denyDate, date);
            Logger.debug(LOG_TAG2, "findLocation:userDenied=" + userDenied);
            if (!isUserRequest && userDenied) {
                // 用户取消过，不在继续请求
                return;
            }

            // On denial, today's date is saved so automatic requests pause until tomorrow. For a
            // tap, a dialog is also shown whose runnable sets getLocationOnResume, and onResume
            // then retries the lookup.
            CoordTransform.requestLocationPermission(this, new PermissionRequester() {
                @Override
                public void onGranted() {
                    checkLocationSettings(isUserRequest);
                }

                @Override
                public void onDenied(String permission) {
                    PrefsUtil.putStringPref(TrendPostActivity.this, LOCATION_PERMISSION_DENIED_DATE_KEY, date);
                    Logger.debug(LOG_TAG2, "findLocation,onDenied:denyDate=" + PrefsUtil.getStringPref(TrendPostActivity.this, LOCATION_PERMISSION_DENIED_DATE_KEY, null));
                    ToastUtil.showText(null, getString(R.string.get_loaction_wrong));
                    if (isUserRequest) {
                        CoordTransform.showLocationPermissionDialog(TrendPostActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                getLocationOnResume = true;
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the retry flag together with the presenter's post state. The presenter is null
        // while the login dialog still blocks initView.
        outState.putBoolean("GetLocationOnResume", getLocationOnResume);

        if (trendPresenter != null) {
            trendPresenter.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag that onResume checks before retrying the location lookup.
        getLocationOnResume = savedInstanceState.getBoolean("GetLocationOnResume");
    }


    /**
     * Set by the permission dialog's runnable and cleared by checkLocationSettings and onDestroy.
     * While it is set, onResume retries the lookup once location services are on and no location
     * string exists yet.
     */
    private boolean getLocationOnResume;

    /**
     * With location services off, the dialog is shown when the user asked or when it was not yet
     * shown today. For example, on the first automatic call today the dialog appears and today is
     * saved. A second automatic call the same day skips the dialog and goes on to
     * locationPresenter.findLocation even though services are still off.
     */
    protected void checkLocationSettings(boolean isUserRequest) {
        getLocationOnResume = false;
        String date = PrefsUtil.getStringPref(this, SHOW_LOCATION_SWITCH_DATE_KEY, null);
        String curr = DensityUtil.DATE_FORMAT.format(System.currentTimeMillis());
        boolean isDateDiff = !TextUtils.equals(date, curr);
        if (!CoordTransform.isLocationEnabled(getApplicationContext()) && (isDateDiff || isUserRequest)) {
            // 显示提示
            PrefsUtil.putStringPref(this, SHOW_LOCATION_SWITCH_DATE_KEY, curr);
            // After the dialog, the presenter watches for provider changes, and onGpsStateChange
            // reruns this check when one is turned on.
            CoordTransform.showLocationNotOpenDialog(this, new Runnable() {
                @Override
                public void run() {
                    locationPresenter.observeLocationProvidersChanged();
                }
            });

            return;
        }

        // The chooser returns its pick through startWithLocation, which reaches onNewIntent.
        if (isUserRequest) {
            TrendLocationChooseActivity.start(this, locationId);
        } else {
            locationPresenter.findLocation();
        }
    }

    @Nullable
    private TrendImageModel toImageModel(Uri uri) {
        if (uri == null) {
            return null;
        }

        final TrendImageModel model = new TrendImageModel();
        String scheme = uri.getScheme();
        String uriStr = uri.getPath();
        if ("file".equals(scheme)) {
            model.setFileName(uriStr);
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            model.setUrl(uri.toString());
        } else if ("content".equals(scheme) && MediaStore.AUTHORITY.equals(uri.getAuthority())
                && uriStr != null && uriStr.contains("images/media")) {
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
            if (c == null) {
                return null;
            }
            if (!c.moveToFirst()) {
                c.close();
                return null;
            }
            // Index 0 is the DATA column, the only column in the projection.
            int columnIndex = 0;
            String picturePath = c.getString(columnIndex);
            c.close();

            // For media uris a fresh model holding only the file path is returned, not the one
            // prepared above.
            TrendImageModel trendImageModel = new TrendImageModel();
            trendImageModel.setFileName(picturePath);

            return trendImageModel;
        } else if ("content".equals(scheme)) {
            model.setUri(uri);
        } else {
            model.setUri(uri);
        }

        return model;
    }

    /**
     * The post model is restored from the saved state when there is one. The topic selector is a
     * shared singleton, which onDestroy resets. The location presenter takes this activity as its
     * view, so results arrive through showLocation, showLocationError and onGpsStateChange.
     */
    private void initPresenters() {
        trendPresenter = new TrendPostPresenter(getApplicationContext(), this);
        if (this.instanceState != null) {
            trendPresenter.restoreState(this.instanceState);
        } else {
            trendPresenter.onStop();
        }

        topicManager = TopicSelector.getInstance();

        locationPresenter = new LocationPresenter(this, this);
    }

    /**
     * Loads shared images off the main thread and then shows them in the image list. The source
     * becomes "external" before the empty check, so a share without images still counts as
     * external.
     */
    private void addImagesFromUris(TrendPostModel postModel, List<Uri> uris) {
        this.from = "external";
        if (uris == null || uris.size() == 0) {
            return;
        }

        AsyncTask<Uri, Void, List<TrendImageModel>> task = new AsyncTask<Uri, Void, List<TrendImageModel>>() {

            @Override
            protected List<TrendImageModel> doInBackground(Uri... args) {
                return loadImages(args);
            }


            @Override
            protected void onPostExecute(List<TrendImageModel> trendImageModels) {

                onImagesLoaded(trendImageModels);

            }

            protected List<TrendImageModel> loadImages(Uri... uris) {
                // New models are appended straight to the model's own list, and that same list is
                // returned for display.
                ArrayList<TrendImageModel> trendImageModels = postModel.getTrendImageModels();
                TrendImageModel tm = null;
                for (Uri uri : uris) {
                    if (uri == null) {
                        continue;
                    }

                    tm = toImageModel(uri);
                    if (tm != null) {
                        trendImageModels.add(tm);
                        continue;
                    }

                    // Reached only when toImageModel returned null for a non-null uri, that is,
                    // when its media query gave no cursor or no row. The same DATA query is then
                    // tried again, and the uri is skipped if it again yields nothing.
                    if ("content".equals(uri.getScheme())) {
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
                        if (c == null) {
                            continue;
                        }
                        if (!c.moveToFirst()) {
                            c.close();
                            continue;
                        }
                        // Index 0 is the DATA column, the only one in the projection.
                        int columnIndex = 0;
                        String picturePath = c.getString(columnIndex);
                        c.close();

                        TrendImageModel trendImageModel = new TrendImageModel();
                        trendImageModel.setFileName(picturePath);
                        trendImageModels.add(trendImageModel);


                    }
                }

                return trendImageModels;

            }


            // Runs on the main thread from onPostExecute. It fills the image list and switches the
            // layout to image mode through showLoading. The null check skips this when the view
            // field is not set.
            protected void onImagesLoaded(List<TrendImageModel> trendImageModels) {
                super.onPostExecute(trendImageModels);

                if (mImageListView != null) {
                    mImageListView.setData(trendImageModels);
                    showLoading();
                }
            }
        };
        // The array may contain null entries, for example from ACTION_SEND without EXTRA_STREAM;
        // loadImages skips them.
        task.execute(uris.toArray(new Uri[uris.size()]));

    }


    /**
     * Share intents are handled first and return early, so their project extras and topic query
     * parameters are ignored.
     */
    private void handleIntent(TrendPostModel postModel) {
        Intent intent = getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_SEND.equals(action)) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            final Uri shareUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            postModel.setContent(text);

            ArrayList<Uri> uris = new ArrayList<>();
            // shareUri may be null. The list then holds one null entry, which passes the size
            // check and is skipped in loadImages.
            uris.add(shareUri);
            addImagesFromUris(postModel, uris);
            return;
        }

        if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            postModel.setContent(text);

            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            addImagesFromUris(postModel, uris);
            return;
        }

        ProjectModel projectModel = intent.getParcelableExtra(PROJECT_EXTRA_KEY);
        if (projectModel != null) {
            postModel.setProjectModel(projectModel);
        }

        // Topic ids and names from the deep link are paired by index and must match in count. For
        // example, ?topic_id=3&topic_name=A&topic_id=5&topic_name=B selects two topics. A
        // non-numeric id throws, the catch stops the loop, and topics already selected stay
        // selected.
        try {
            Uri data = intent.getData();
            if (data != null) {
                List<String> topicIds = data.getQueryParameters("topic_id");
                List<String> topicNames = data.getQueryParameters("topic_name");
                if (topicIds != null && topicNames != null && topicNames.size() == topicIds.size()) {
                    for (int i = 0; i < topicIds.size(); i++) {
                        Topic topic = new Topic();
                        topic.setId(Integer.parseInt(topicIds.get(i)));
                        topic.setTitle(topicNames.get(i));
                        topicManager.selectTopic(topic);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume the topics in the shared selector are copied into the text field and
        // into the model, so picks made on the topic screen show up. The fields are still null
        // while login blocks initView.
        if (mTrendEditText != null && topicManager != null) {
            List<Topic> topics = topicManager.getSelectedTopics();
            mTrendEditText.setTopics(topics);
            trendPresenter.getTrendPostModel().setTopics(new ArrayList<>(topics));
            trendPresenter.onStart();
        }

        // Retries a lookup that the permission dialog deferred, but only when no location string
        // exists yet and location services are now on, reusing the last request mode.
        if (this.getLocationOnResume && locationPresenter != null && locationPresenter.getLocationStr() == null && CoordTransform.isLocationEnabled(getApplicationContext())) {
            checkLocationSettings(userRequestedLocation);
        }
        // Clears the share red point each time the screen comes to the front.
        SettingRedDots.clearShareTrendRedPoint(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // With "close" set, the intent opens the editor for its project and finishes this screen,
        // bypassing the type routing below.
        boolean close = intent.getBooleanExtra("close", false);
        if (close) {
            ProjectModel projectModel = intent.getParcelableExtra(PROJECT_EXTRA_KEY);
            String source = intent.getStringExtra("source");
            EditorActivity.openWithSource(this, projectModel, source);
            finish();
            return;
        }

        String type1 = intent.getStringExtra(TYPE_EXTRA_KEY);
        if (SELECT_PROJECT_TYPE.equals(type1)) {
            TrendProject trendProject = intent.getParcelableExtra(PROJECT_ARG_KEY);
            trendPresenter.getTrendPostModel().setProjectModel(trendProject.getProjectModel());
            refreshProject();
        } else if (SELECT_LOCATION_TYPE.equals(type1)) {
            PosInfo posInfo = intent.getParcelableExtra(LOCATION_EXTRA_KEY);
            // The id is kept for the next chooser launch. A null posInfo clears the location in
            // showLocation.
            locationId = intent.getStringExtra(LOCATION_ID_KEY);
            showLocation(posInfo);
        } else if ("select_privacySatet".equals(type1)) {
            // Any value other than 0, 1 or 2 leaves the label unchanged, but the value is still
            // stored in the model below.
            if (intent.getIntExtra(PRIVACY_EXTRA_KEY, 0) == 0) {
                text_privacy.setText(R.string.text_trend_public);
            } else if (intent.getIntExtra(PRIVACY_EXTRA_KEY, 0) == 1) {
                text_privacy.setText(R.string.text_trend_protected);
            } else if (intent.getIntExtra(PRIVACY_EXTRA_KEY, 0) == 2) {
                text_privacy.setText(R.string.text_trend_private);
            }
            privacy = intent.getIntExtra(PRIVACY_EXTRA_KEY, 0);
            trendPresenter.getTrendPostModel().setPrivacy(privacy);
            Log.i(LOG_TAG2, "onNewIntent: " + privacy);
            trendPresenter.onStart();
        } else if (SELECT_IMAGE_TYPE.equals(type1)) {
            //得到图片存储列表
            applySelectedImages(intent);
        } else if (RESET_TYPE.equals(type1)) {
            resetPost();

        }
    }

    /**
     * Merges picker results into the model. "select_result" holds file paths. The models missing
     * from it are removed, iterating over a copy so the list can be changed, and new paths are
     * added, using contains, that is, TrendImageModel equality. For example, [a, b] picked as [b,
     * c] becomes [b, c]. A parcelable "list" extra replaces the whole list. An empty result resets
     * the post.
     */
    private void applySelectedImages(Intent intent) {
        ArrayList<String> selectedFiles = intent.getStringArrayListExtra("select_result");

        List<TrendImageModel> trendImageModels = trendPresenter.getTrendPostModel().getTrendImageModels();
        if (selectedFiles != null) {
            //清除已经去掉的数据
            for (TrendImageModel model : new ArrayList<>(trendImageModels)) {
                // Images without a file name, such as URL or uri ones, are removed here unless the
                // selection holds null.
                if (selectedFiles.contains(model.getFileName())) {
                    continue;
                } else {
                    trendImageModels.remove(model);
                }
            }

            for (String selectedFile : selectedFiles) {
                TrendImageModel m = TrendImageModel.createWidthFile(selectedFile);
                if (trendImageModels.contains(m)) {
                    continue;
                } else {
                    trendImageModels.add(m);
                }
            }

            mImageListView.setData(trendImageModels);
        }

        ArrayList<TrendImageModel> selectItems = intent.getParcelableArrayListExtra("list");
        if (selectItems != null) {
            trendImageModels.clear();
            trendImageModels.addAll(selectItems);
            mImageListView.setData(trendImageModels);
        }


        if (trendImageModels != null && trendImageModels.size() != 0) {
            showLoading();
        } else {
            resetPost();
        }
    }

    /**
     * Switches to image mode: the image list and the add button are shown, and the page selection
     * button is hidden.
     */
    public void showLoading() {
        mImageListView.setVisibility(View.VISIBLE);
        mBtnSelectImage.setVisibility(View.VISIBLE);
        mBtnSelectPage.setVisibility(View.GONE);
        trendPresenter.onStart();
    }

    @Override
    protected void onDestroy() {
        // Ends the timing event started in onCreate, tagged with the source label.
        StatUtil.endEvent("EVENT_ACTIVE_PUBLISH", "source", from);

        this.getLocationOnResume = false;

        super.onDestroy();

        if (topicManager != null) {
            // Resets the shared selector so this post's topics do not carry into the next one.
            // After the fields are nulled, onPostSuccess skips its work if a result arrives late.
            topicManager.reset();
        }
        if (locationPresenter != null) {
            locationPresenter.release();
        }

        topicManager = null;
        locationPresenter = null;
    }

    private void setupViews() {
        // Red dots on the image and privacy buttons come from SettingRedDots and are cleared when
        // the buttons are tapped.
        mImageRend.setVisibility(SettingRedDots.isTrendImageBtnRed(this) ? View.VISIBLE : View.GONE);
        redPrivate.setVisibility(SettingRedDots.isTrendPrivateBtnRed(this) ? View.VISIBLE : View.GONE);
        mToolbarView.setTitle(getString(R.string.trend_post));
        // The toolbar's left action submits the post.
        mToolbarView.setLeftAction(getString(R.string.trend), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPost();
            }
        });

        /**
         * 我的访问权限
         */
        text_privacy.setOnClickListener(new View.OnClickListener() {//访问权限
            @Override
            public void onClick(View v) {
                redPrivate.setVisibility(View.GONE);
                SettingRedDots.clearTrendPrivateBtnRed(TrendPostActivity.this);
                // PrivacyActivity gets the current value; the choice comes back through
                // startWithPrivacy and onNewIntent.
                Intent intent = new Intent(TrendPostActivity.this, PrivacyActivity.class);
                intent.putExtra(PRIVACY_STATE_KEY, privacy);
                PrivacyActivity.launch(TrendPostActivity.this, intent);
            }
        });

        // Shows the running character count, turning both counters red once the limit is exceeded.
        mTrendEditText.setEditChangeListener(new CharLimitWatcher.LimitListener() {
            @Override
            public void onCountChanged(int count, boolean exceed) {
                mInputNum.setText(count + "");
                mInputNum.setTextColor(ContextCompat.getColor(TrendPostActivity.this, exceed ? R.color.trend_red_text : R.color.trend_gary_text));
                mTotalNum.setTextColor(ContextCompat.getColor(TrendPostActivity.this, exceed ? R.color.trend_red_text : R.color.trend_gary_text));
            }
        });

        // The project card is sized from a 750-unit design width, 345 by 462 units. On a
        // 1080-pixel screen the scale is 1.44, giving 496 by 665 pixels. It is measured at once so
        // refreshProject can read its measured size before layout to size the image URL.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTrendEventView.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float scale = dm.widthPixels / 750.f;
        lp.width = (int) (345 * scale);
        lp.height = (int) (462 * scale);
        mTrendEventView.requestLayout();
        mTrendEventView.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
        mTrendEventView.setOnClickListener(this);
        mTrendEventView.setDeleteBtnVisible(!readOnly);
        // Deleting the project clears it from the model, and refreshProject then resets to the
        // empty layout.
        mTrendEventView.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrendPostModel postModel = trendPresenter.getTrendPostModel();
                postModel.setProjectModel(null);
                refreshProject();
            }
        });


        mBtnClearLocation.setOnClickListener(this);

        if (readOnly) {
            findViewById(R.id.select_page).setVisibility(View.GONE);
        }

        // 恢复选择的话题
        List<Topic> topics = trendPresenter.getTrendPostModel().getTopics();
        if (topics != null) {
            for (Topic topic : topics) {
                topicManager.selectTopic(topic);
            }
            mTrendEditText.addTopics(topics);
        }

        mImageListView.setOnAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectImageClick(view);
            }
        });

        // Every removal is allowed; removing the last image resets the post layout.
        mImageListView.setOnRemoveItemListener(new SelectPageTrendView.RemoveListener() {
            @Override
            public boolean canRemove(List<?> objects, int position) {
                return true;
            }

            @Override
            public void onRemoved(List<Object> objects, int position) {
                if (objects.size() == 0) {
                    resetPost();
                }
            }
        });

        mImageListView.setOnItemClickListener(new SelectPageTrendView.ItemClickListener() {

            @Override
            public boolean onItemClick(View view, int position) {

                // Opens the image browser on the model's current list at the tapped position.
                TrendImageBrowserActivity.start(TrendPostActivity.this, trendPresenter.getTrendPostModel().getTrendImageModels(), position);

                return false;
            }
        });

        // Images already in the model, such as ones restored from saved state, are shown in image
        // mode.
        if (trendPresenter.getTrendPostModel().getTrendImageModels().size() > 0) {
            mImageListView.setVisibility(View.VISIBLE);
            mImageListView.setData(trendPresenter.getTrendPostModel().getTrendImageModels());
            showLoading();
        }
    }

    /**
     * Content over 140 characters by getTextLength stops here with a toast; 141 is refused and 140
     * passes. Text and topics are copied into the model right before submitting, and the retry
     * dialog calls this again.
     */
    protected void submitPost() {
        TrendPostModel m = trendPresenter.getTrendPostModel();
        String content = mTrendEditText.getContent();
        if (mTrendEditText.getTextLength() > 140) {
            ToastUtil.show(this, R.string.content_can_not_more_than_140);
            return;
        }
        m.setContent(content);
        m.setTopics(new ArrayList<>(topicManager.getSelectedTopics()));
        trendPresenter.submit();
    }

    /**
     * Returns to the empty layout: the image list and project card are hidden, both selection
     * buttons are shown, and the presenter clears the post content. In read-only mode nothing
     * changes.
     */
    private void resetPost() {
        Logger.debug(LOG_TAG2, "reset");
        if (readOnly) {
            // 只读
            return;
        }
        mImageListView.setVisibility(View.GONE);
        mTrendEventView.setVisibility(View.GONE);
        mBtnSelectImage.setVisibility(View.VISIBLE);
        mBtnSelectPage.setVisibility(View.VISIBLE);

        trendPresenter.clearContent();
    }

    /**
     * 话题的增加与显示
     **/
    public void selectTopic(View view) {
        // Opens topic selection; the chosen topics reach the text field in onResume.
        SelectTopicActivity.start(this);
    }

    /**
     * With no project, the shared current title is cleared and the post is reset. Otherwise the
     * title is set to the project's event id, and the card shows the title and an image URL sized
     * to the card's measured width and height.
     */
    public void refreshProject() {
        TrendPostModel pm = trendPresenter.getTrendPostModel();
        ProjectModel projectModel = pm.getProjectModel();
        if (projectModel == null) {
            TrendProjectManager.currentTitle = null;
            resetPost();
            return;
        }

        TrendProjectManager.currentTitle = projectModel.getEventId();

        mTrendEventView.setTitle(projectModel.getTitle());
        int width = mTrendEventView.getMeasuredWidth();
        int height = mTrendEventView.getMeasuredHeight();
        String imgSize = ImageUrlUtil.buildImageUrl(projectModel.getImageUrl(), width, height, 0);
        ImageLoaderFactory.get(this).display(imgSize, mTrendEventView.getImageView());

        showEventView();
    }

    /**
     * Switches to project mode. The image list and add-image button are hidden, and page selection
     * is shown unless the screen is read-only.
     */
    protected void showEventView() {
        mTrendEventView.setVisibility(View.VISIBLE);
        mImageListView.setVisibility(View.GONE);
        mBtnSelectImage.setVisibility(View.GONE);
        if (!readOnly) {
            mBtnSelectPage.setVisibility(View.VISIBLE);
        }
        trendPresenter.onStart();
    }

    @Override
    public void onPostStart() {

        // Does nothing until initView has created the presenter. Cancelling the loading dialog
        // cancels the upload in the presenter.
        if (trendPresenter == null) {
            return;
        }

        loadingDialog.show();
        loadingDialog.setMessage("");
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                trendPresenter.cancel();
            }
        });
    }

    /**
     * Logs one topic event per selected topic, then the success event. In that event "text" and
     * "address" are "1" when content or a location string exists. It then opens the user's trends,
     * posts a TrendPostEvent on EventBus and closes. After onDestroy has nulled the fields, only
     * the dialog is dismissed.
     */
    @Override
    public void onPostSuccess(Map<String, Object> map) {
        loadingDialog.dismiss();
        if (topicManager != null && locationPresenter != null) {
            List<Topic> selectedTopics = topicManager.getSelectedTopics();
            if (selectedTopics != null && selectedTopics.size() > 0) {
                for (Topic topic : selectedTopics) {
                    StatUtil.trackEvent(null, "EVENT_CLICK_PUBLISH_SUCCESS_TOPIC_INSERT", "topicname", topic.getTitle());
                }
            }
            StatUtil.trackEvent(null, "EVENT_ACTIVE_PUBLISH_SUCCESS", "source", from, "type", "" + map.get("type"), "text", TextUtils.isEmpty(mTrendEditText.getContent()) ? "0" : "1", "address", TextUtils.isEmpty(locationPresenter.getLocationStr()) ? "0" : "1");
            ToastUtil.show(this, R.string.text_trend_post_success);

            MyTrendsActivity.start(this);
            EventBus.getDefault().post(new TrendPostEvent());
            finish();
        }
    }

    @Override
    public void showError(String message) {
        loadingDialog.dismiss();
        ToastUtil.showText(this, message);
    }


    /**
     * Reports how many images failed to upload. Retry resubmits the whole post, and cancel just
     * closes the dialog.
     */
    @Override
    public void showUnuploadedImages(List<TrendImageModel> images) {
        loadingDialog.dismiss();
        new CustomDialog(this)
                .setMessage(images.size() + getString(R.string.text_pic_up_error))
                .setNeutralButton(R.string.text_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrendPostActivity.this.submitPost();
                    }
                })
                .setPositiveButton(R.string.text_cancel, null)
                .show();
    }

    /**
     * The dialog progress takes the total value, and the message shows finished over the image
     * count in the model, for example "2/5".
     */
    @Override
    public void onImageProgress(TrendImageModel model, int total, int finish) {
        loadingDialog.setProgress(total);
        int size = trendPresenter.getTrendPostModel().getTrendImageModels().size();
        loadingDialog.setMessage(finish + "/" + size);
    }

    /**
     * Posted to the toolbar view so the dialog is changed on the main thread. A negative percent
     * opens the dialog and attaches the cancel listener, while other values only update the
     * message, for example 40 giving "40%".
     */
    @Override
    public void showProgressDialog(final int percent, final DialogInterface.OnCancelListener listener) {
        mToolbarView.post(new Runnable() {
            @Override
            public void run() {
                if (percent < 0) {
                    loadingDialog.setMessage("手帖正在上传中 ");
                    loadingDialog.show();

                    if (listener != null) {
                        loadingDialog.setOnCancelListener(listener);
                    }
                } else {
                    loadingDialog.setMessage("手帖正在上传中 " + percent + "%");
                }
            }
        });
    }

    /**
     * 界面内的选择话题
     */
    public void onSelectTopicClick(View v) {
        SelectTopicActivity.start(this);
    }

    /**
     * 选择长页
     */
    public void onSelectEventClick(View v) {
        // Opens long-page selection; a chosen project can come back through startWithTrendProject.
        SelectLongPageActivity.start(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the results to the PermissionManager singleton that findLocation checks, so it
        // can act on them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager pm = PermissionManager.getInstance();
        pm.onRequestPermissionsResult(permissions, grantResults);
    }

    /**
     * The label reads "city·name" only when both are present, but coordinates are stored either
     * way. A null location clears the label text and sets both coordinates to zero.
     */
    @Override
    public void showLocation(PosInfo location) {
        TrendPostModel postModel = trendPresenter.getTrendPostModel();
        if (location == null) {
            mLocationTv.setText(R.string.text_trend_location_empty);
            postModel.setLocation(null);
            postModel.setLng(0);
            postModel.setLat(0);
        } else {
            if (location.city != null && location.name != null) {
                String loc = location.city + "·" + location.name;
                mLocationTv.setText(loc);
                postModel.setLocation(loc);
            } else {
                mLocationTv.setText(R.string.text_trend_location_empty);
                postModel.setLocation(null);
            }
            double lat = location.lat;
            double lng = location.lng;
            postModel.setLat(lat);
            postModel.setLng(lng);
        }

        trendPresenter.onStart();
    }

    @Override
    public void showLocationError(String message) {
        // Re-enables the label so the user can tap to try again.
        mLocationTv.setText(R.string.text_trend_location_empty);
        mLocationTv.setEnabled(true);
    }

    @Override
    public void onGpsStateChange(boolean hasGps) {
        // When a provider comes on, the settings check reruns in the mode of the last request.
        if (hasGps) {
            checkLocationSettings(userRequestedLocation);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the project card opens a deletable preview, and the clear button asks the
        // location presenter to clear the location.
        switch (v.getId()) {
            case R.id.trend_event_view:
                TrendPostModel postModel = trendPresenter.getTrendPostModel();
                if (postModel != null) {
                    LongPagePreviewActivity.startDeletable(this, postModel.getProjectModel(), true);
                }
                break;
            case R.id.btn_clear_location:
                locationPresenter.clear();
                break;
        }
    }

    /**
     * When SystemUtils.hasStorageOrWifiPermission returns true, storage and Wi-Fi permissions are
     * requested with code 1 and the picker is not opened. Otherwise the picker opens for up to 9
     * images, with the current file images preselected, and its result intent points back here
     * with SELECT_IMAGE_TYPE so applySelectedImages handles the picks.
     */
    public void onSelectImageClick(View v) {

        if (SystemUtils.hasStorageOrWifiPermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE}, 1);
        } else {
            mImageRend.setVisibility(View.GONE);
            SettingRedDots.clearTrendImageBtnRed(this);
            Intent intent = new Intent(this, TrendPostActivity.class);
            intent.putExtra(TYPE_EXTRA_KEY, SELECT_IMAGE_TYPE);
            //已经选择了得图片列表
            ArrayList<String> selectPics = new ArrayList<>();
            ArrayList<TrendImageModel> trendImageModels = trendPresenter.getTrendPostModel().getTrendImageModels();
            Iterator<TrendImageModel> iterator = trendImageModels.iterator();
            while (iterator.hasNext()) {
                TrendImageModel next = iterator.next();
                String fileName = next.getFileName();
                if (fileName != null) {
                    selectPics.add(fileName);
                }
            }

            imagePicker = new ImageConfig.Builder(new ArtistImageLoader())
                    .steepToolBarColor(getResources().getColor(R.color.colorPrimaryDark))
                    .titleBgColor(getResources().getColor(R.color.colorPrimary))
                    .titleSubmitTextColor(getResources().getColor(R.color.titlePrimaryColor))
                    .titleTextColor(getResources().getColor(R.color.titlePrimaryColor))
                    .titleText(getString(R.string.title_trend_image_add)).mutiSelect()
                    .mutiSelectMaxSize(9)
                    .pathList(selectPics)
                    .filePath("/temp")
                    .crop(false)
                    .preview(true)
                    .showCamera()
                    .resultIntent(intent).build();
            ImageSelector.open(this, imagePicker);
        }
    }

    /**
     * Current privacy value, where 0 matches the public label. It is updated from privacy intents
     * and passed to PrivacyActivity.
     */
    int privacy = 0;

    /**
     * Asks a running instance to clear the post; onNewIntent answers with resetPost.
     */
    public static void startReset(Context context) {
        Intent intent = new Intent(context, TrendPostActivity.class);
        intent.putExtra(TYPE_EXTRA_KEY, TrendPostActivity.RESET_TYPE);
        context.startActivity(intent);
    }

}
