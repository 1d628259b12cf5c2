/*
 * Runs the single-page project editor. It builds an EditorController from a project that comes
 * from the launch intent, the local store or saved state, loads the project's JSON into it, and
 * wires each bottom tab to either a resource picker fragment (background, card, paster, brush,
 * image) or an inline panel (text, opacity, brush config). A picked resource goes through
 * prepareResource, which downloads it and then runs a callback that edits the document. Save and
 * publish both run saveProject and then saveAndRun, which saves locally and then syncs or uploads
 * before a follow-up runnable opens preview, share or artist screens. The activity is also the
 * EditorHost that the controller calls back for scrolling, panel switching and missing-font lists.
 */
package com.obdedex.com.editor;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.PayOrderModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.artist.adapter.MaterialAdapter;
import com.obdedex.com.artist.ui.ArtistHomeActivity;
import com.obdedex.com.artist.ui.WorkAuditActivity;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.chargeTemplate.ProjectSaver;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.imagecrop.ImageFormats;
import com.obdedex.com.common.widget.FloatTipView;
import com.obdedex.com.editor.card2.CardEditFragment;
import com.obdedex.com.editor.core.BrushElement;
import com.obdedex.com.editor.core.Document;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.ElementFactory;
import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.pagingeditor.ui.PagingEditorActivity;
import com.obdedex.com.editor.projectsync.ProjectSyncManager;
import com.obdedex.com.editor.projectsync.ProjectUploader;
import com.obdedex.com.editor.render.LongPageRender;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.ResourceDownloadHelper;
import com.obdedex.com.editor.resource.ResourceDownloader;
import com.obdedex.com.editor.resource.TypefaceManager;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.ui.EditorPanel;
import com.obdedex.com.editor.ui.XScrollView;
import com.obdedex.com.editor.ui.background.BgSelectFragment;
import com.obdedex.com.editor.ui.base.EditorToolbar;
import com.obdedex.com.editor.ui.base.OpacityPanel;
import com.obdedex.com.editor.ui.base2.EditorResSelectFragment;
import com.obdedex.com.editor.ui.brush.BrushConfigPanel;
import com.obdedex.com.editor.ui.brush.BrushFragment;
import com.obdedex.com.editor.ui.cardselect.CardSelectFragment;
import com.obdedex.com.editor.ui.image.ImageEditorActivity;
import com.obdedex.com.editor.ui.image.ImagePickFragment;
import com.obdedex.com.editor.ui.image.ImageToolPanel;
import com.obdedex.com.editor.ui.paster.PasterSelectFragment;
import com.obdedex.com.editor.ui.text.TextEditorPanel;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.util.EditorUtils;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.myevents.EventPreviewActivity;
import com.obdedex.com.pay.PayDialogFragment;
import com.obdedex.com.share.ShareActivity;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.Interpolators;
import com.obdedex.com.util.KeyboardUtil;
import com.obdedex.com.util.MathUtil;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.util.Logger;
import com.obdedex.com.util.permission.PermissionManager;
import com.obdedex.com.util.permission.PermissionRequester;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 编辑界面
 */
public class EditorActivity extends BaseActivity2 implements View.OnClickListener, MaterialAdapter.ItemClickListener, EditorHost {

    public static final String TAG = "EditorActivity";
    /**
     * Intent extra holding the project's local id. onCreate looks the id up in the local store,
     * and a stored copy it finds replaces any parcelled model.
     */
    public static final String EXTRA_PROJECT_ID = "project_id";
    public static final String EXTRA_DATA = "data";
    /**
     * Intent extra and saved-state key for the parcelled ProjectModel. createIntent adds it only
     * for small JSON; onSaveInstanceState writes it back with the draft flag set.
     */
    public static final String EXTRA_PROJECT = "project";
    /**
     * When this extra is true, onEditorReady marks the document modified, so a restored draft
     * counts as unsaved work on exit.
     */
    public static final String EXTRA_KEY_IS_RESTORE = "KEY_IS_RESTORE";
    /**
     * Used as the value of the "source" extra by openRestore; onDestroy reports the source with
     * the end-of-session analytics event.
     */
    public static final String EXTRA_CREATE_FROM_DRAFT = "create_from_draft";
    /**
     * Default request code for every open variant except openForResult, where the caller chooses
     * the code.
     */
    public static final int REQUEST_EDIT = 88;

    /**
     * A project with a page count above zero goes to PagingEditorActivity instead; only projects
     * with no pages open this activity. Every open variant below repeats this routing.
     */
    public static void open(Activity context, ProjectModel ProjectModel) {
        if (ProjectModel.getPageCount() > 0) {
            PagingEditorActivity.launch(context, ProjectModel);
            return;
        }
        Intent intent = createIntent(context, ProjectModel);
        context.startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * The local id is always put. The whole model is parcelled only when its JSON is non-null and
     * at most 4096 characters; a larger project is passed by id alone, and onCreate reloads it
     * from the local store.
     */
    public static Intent createIntent(Activity context, ProjectModel projectModel) {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra(EXTRA_PROJECT_ID, projectModel.getLocalId());
        if(projectModel.getJsonData()!=null&&projectModel.getJsonData().length()<=4096){
            intent.putExtra(EXTRA_PROJECT, projectModel);
            Logger.info(TAG, "getOpenIntent: transform with serialize:" + projectModel.getLocalId());
        }else{
            Logger.info(TAG, "getOpenIntent: transform with id:" + projectModel.getLocalId());
        }
        return intent;
    }

    /**
     * Same routing as open, plus a "source" extra that onCreate keeps and onDestroy reports with
     * the end-of-session event.
     */
    public static void openWithSource(Activity context, ProjectModel ProjectModel, String source) {
        if (ProjectModel.getPageCount() > 0) {
            PagingEditorActivity.launchWithSource(context, ProjectModel, source);
            return;
        }
        Intent intent = createIntent(context, ProjectModel);
        intent.putExtra("source", source);
        context.startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * Passes the restore flag for onEditorReady and fixes the source to the create-from-draft
     * value.
     */
    public static void openRestore(Activity context, ProjectModel ProjectModel, boolean isRestore) {
        if (ProjectModel.getPageCount() > 0) {
            PagingEditorActivity.launchRestore(context, ProjectModel,isRestore);
            return;
        }
        Intent intent = createIntent(context, ProjectModel);
        intent.putExtra(EXTRA_KEY_IS_RESTORE, isRestore);
        intent.putExtra("source", EXTRA_CREATE_FROM_DRAFT);
        context.startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * The caller supplies the request code, so the result reaches the caller's own
     * onActivityResult rather than the REQUEST_EDIT handling.
     */
    public static void openForResult(Activity context, ProjectModel ProjectModel, int requestCode, String source) {
        if (ProjectModel.getPageCount() > 0) {
            PagingEditorActivity.launchForResult(context, ProjectModel, requestCode, source);
            return;
        }
        Intent intent = EditorActivity.createIntent(context,ProjectModel);
        intent.putExtra("source", source);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The isArtist extra overrides the default that onCreate derives from the project with
     * EditorUtils.isArtistProject.
     */
    public static void openArtist(Activity context, ProjectModel ProjectModel) {
        if (ProjectModel.getPageCount() > 0) {
            PagingEditorActivity.launchForArtist(context, ProjectModel);
            return;
        }
        Intent intent = createIntent(context, ProjectModel);
        if (intent != null) {
            intent.putExtra("isArtist", true);
            context.startActivityForResult(intent, REQUEST_EDIT);
        }
    }

    /**
     * Adds the admin flag on top of the artist flag; onContentChanged then hides the save and
     * publish buttons, and onBackPressed finishes without asking to save.
     */
    public static void openAdmin(Activity context, ProjectModel ProjectModel, boolean newTask) {
        if (ProjectModel.getPageCount() > 0) {
            PagingEditorActivity.launchForArtist(context, ProjectModel);
            return;
        }
        Intent intent = createIntent(context, ProjectModel);
        if (intent != null) {
            intent.putExtra("isArtist", true);
            intent.putExtra("admin", true);
            context.startActivityForResult(intent, REQUEST_EDIT);
        }
    }


    /**
     * REQUEST_SHARE is answered in onActivityResult by leaving the editor when the share screen
     * returns -1.
     */
    private static final int REQUEST_SHARE =1;
    private static final int REQUEST_OTHER =2;

    /**
     * Request code for ImageEditorActivity; the result carries back the data_id that editImage
     * stored, so the controller knows which element to update.
     */
    private static final int REQUEST_IMAGE_EDIT = 112;

    private EditorToolbar toolbar;
    /**
     * Created in onCreate and nulled in onDestroy. Posted runnables and async callbacks check it
     * for null because they can run after release.
     */
    private EditorView editorController;
    /**
     * Its scroll offset and inner height (height minus top and bottom padding) form the visible
     * window passed to setVisibleRect.
     */
    private View scrollView;
    private TextEditorPanel textPanel;
    private OpacityPanel opacityPanel;
    private ImageToolPanel imageMenuPanel;
    private BrushConfigPanel brushConfigPanel;

    private View pageControlLayout;
    private ViewGroup mainTabLayout;
    /**
     * Kept so that selectPage and showProgress can cancel a running scroll before another starts.
     */
    private ObjectAnimator scrollAnimator;

    /**
     * Fragment last shown by showSelectDialog. A repeat request for it while it is visible is
     * ignored, and hideAllDialogs clears it.
     */
    private EditorResSelectFragment currentDialog;
    private ImagePickFragment imagePanel;//图片
    private PasterSelectFragment pasterPanel;//贴图
    private BrushFragment brushPanel;//涂鸦
    private CardSelectFragment cardPanel;//贺卡

    /**
     * Display width in pixels, read once in onCreate. It drives paster sizing and columns, the
     * page step size and the first visible rect.
     */
    private int screenWidth4;
    /**
     * The one inline panel (text, opacity or brush config) now shown. Switching to another hides
     * this one first; hiding brush config clears it.
     */
    private EditorPanel activePanel;
    private ImageView publishButton;
    private boolean isArtist;
    /**
     * Background font scan started from onEditorReady for non-artist projects; its result feeds
     * addResources.
     */
    private AsyncTask<Void, Void, List<ResourceData>> loadResourcesTask;
    private String source;

    /**
     * Hint anchored to the publish button; dismissed on publish click and force-dismissed in
     * onDestroy.
     */
    private FloatTipView publishTip;
    private boolean isAdmin;
    private NetworkReceiver helper;
    private Runnable pendingRunnable;
    private View printModeButton;

    //底部加字体布局
    private List<ResourceData> fontList;
    /**
     * Container for the missing-font list; hidden when the scan finds nothing, when the last font
     * downloads, or when the user dismisses the list.
     */
    private View fontDialogLayout;
    private View fontLayout;
    private ListView fontListView;
    private View fontInteriorLayout;
    private View fontListContent;
    /**
     * Font the user last tapped. fontDownloadListener removes it from fontList on success; only
     * the most recent tap is remembered.
     */
    private ResourceData pendingFont;
    private UserModel currentUser;
    /**
     * Pay dialog for a priced font; the pay callbacks and the free-order callback dismiss it
     * before starting the download.
     */
    private PayDialogFragment payDialog;
    /**
     * Created once in addResources over the fontList instance, so the in-place edits to fontList
     * show up after notifyDataSetChanged.
     */
    private MaterialAdapter fontAdapter;//字体

    /**
     * Follow-up after a plain save: opens the preview or artist home screen and then finishes.
     */
    private final Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            navigateAfterSave();
        }
    } ;
    /**
     * Follow-up after a publish save. showSaveSuccess compares against this very instance to
     * decide whether to add the note about posting to the user's space.
     */
    private final Runnable publishRunnable = new Runnable() {
        @Override
        public void run() {
          publishAction();
        }
    };

    /**
     * The picked card resource is downloaded first; the callback then closes open panels and opens
     * the card editor for a new card element.
     */
    private final EditorResSelectFragment.ItemCallback cardListener = new EditorResSelectFragment.ItemCallback() {
        @Override
        public void onItemAction(Object data, int action) {
            if (data instanceof ResourceData) {
                final ResourceData resource = (ResourceData) data;
                prepareResource(resource, new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed2();
                        showCardDialog(resource);
                    }
                });
            }
        }
    };
    /**
     * The brush resource is downloaded first; the callback then closes panels, sets the resource
     * on the controller and enters drawing mode with the config panel.
     */
    private final EditorResSelectFragment.ItemCallback brushListener = new EditorResSelectFragment.ItemCallback() {

        @Override
        public void onItemAction(Object data, int action) {
            if (data instanceof ResourceData) {
                final ResourceData resource = (ResourceData) data;
                prepareResource(resource, new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed2();
                        applyBrushResource(resource);
                    }
                });
            }
        }
    };
    /**
     * Makes the tab row act as a single choice. Every other checked CompoundButton is unchecked,
     * which fires tabCheckListener with false and hides that tab's panel. An analytics event is
     * then logged for the known tab ids.
     */
    private final View.OnClickListener mainButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup vg = mainTabLayout;
            if (vg != null) {
                Logger.debug(TAG, "MainBthClick===============================================" + ((CompoundButton) v).getText());
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View childView = vg.getChildAt(i);
                    if (childView instanceof CompoundButton) {
                        final CompoundButton cb = (CompoundButton) childView;
                        // The clicked button keeps the checked state it just toggled to; only the
                        // others are cleared.
                        if (cb != v && cb.isChecked()) {
                            cb.setChecked(false);
                            Logger.debug(TAG, "MainBthClick hide:" + cb.getText());
                        }
                        if (v == cb) {
                            Logger.debug(TAG, "MainBthClick view:" + cb.getText() + ",checked=" + cb.isChecked());
                        }
                        Logger.debug(TAG, "MainBthClick:" + cb.getText() + ",checked=" + cb.isChecked());
                    }
                }
                Logger.debug(TAG, "MainBthClick------------------------------------------");
            }

            // The card tab has no case here, so clicking it logs no event.
            switch (v.getId()) {
                case R.id.btnEditBg:
                    StatUtil.trackEvent(EditorActivity.this, "EVENT_CLICK_CREATE_EDITOR_BACKGROUND_MENU");
                    break;
                case R.id.btnAddPaster:
                    StatUtil.trackEvent(EditorActivity.this, "EVENT_CLICK_CREATE_EDITOR_STICKERS_MENU");
                    break;
                case R.id.btnAddText:
                    StatUtil.trackEvent(EditorActivity.this, "EVENT_CLICK_CREATE_EDITOR_TEXT_MENU");
                    break;
                case R.id.btnAddImage:
                    StatUtil.trackEvent(EditorActivity.this, "EVENT_CLICK_CREATE_EDITOR_IMAGES_MENU");
                    break;
                case R.id.btnAddBrush:
                    StatUtil.trackEvent(EditorActivity.this, "EVENT_CLICK_CREATE_EDITOR_PENCIL_MENU");
                    break;
            }
        }
    };
    /**
     * A single ResourceData is downloaded and placed at a random spot. A List comes from
     * multi-select and goes to addPasters, which lays the items out in columns.
     */
    private final EditorResSelectFragment.ItemCallback pasterListener = new EditorResSelectFragment.ItemCallback() {

        @Override
        public void onItemAction(Object itemData, int action) {
            if (itemData instanceof ResourceData) {
                final ResourceData resourceData = (ResourceData) itemData;
                Logger.debug(TAG, "do add paster");
                prepareResource(resourceData, new Runnable() {
                    @Override
                    public void run() {
                        createPasterData(resourceData, null);
                        onBackPressed2();
                    }
                });
            } else if (itemData instanceof List) {
                // Unchecked cast: the list is taken to hold ResourceData items, as addPasters and
                // createPasterData expect.
                List<ResourceData> list = (List<ResourceData>) itemData;
                addPasters(list);
            }
        }
    };

    /**
     * Loads each resource's image size on the io scheduler, then places the items one by one on
     * the main thread into three columns that share the offsets array, selecting each new element
     * in turn. The completion action dismisses the loading dialog; cancelling the dialog
     * unsubscribes, which stops the rest of the items.
     */
    public void addPasters(List<ResourceData> resList) {
        // Running height of each of three columns, all starting at 0; createPasterData puts each
        // paster in the column MathUtil.minIndex picks and grows that entry.
        final int[] offsets = new int[3];
        loadingDialog.show();
        // The map step runs off the main thread because loadImageSize may need I/O; element
        // creation must stay on the main thread, hence observeOn.
        final Subscription subscription = Observable.from(resList).map(new Func1<ResourceData, ResourceData>() {
            @Override
            public ResourceData call(ResourceData resourceData) {
                PubResManager.loadImageSize(resourceData);
                return resourceData;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResourceData>() {
                    @Override
                    public void call(ResourceData resourceData) {
                        Element2 element = createPasterData(resourceData, offsets);
                        editorController.selectElement(element);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtil.showLong(EditorActivity.this, getString(R.string.msg_add_paster_failed));
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        loadingDialog.dismiss();
                    }
                });
        // The cancel listener is attached after subscribe so that it can reach the subscription;
        // cancelling stops later items but keeps pasters already added.
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                subscription.unsubscribe();
            }
        });
        // Picker panels close right away, while images are still loading behind the dialog.
        onBackPressed2();
    }

    /**
     * Builds a paster element sized from the resource's width and height styles times
     * EditorConfig.scale, caps the width at a third of the screen while keeping the aspect ratio,
     * then places it at a random spot or in the next column and adds it to the editor.
     */
    private Element2 createPasterData(ResourceData resourceData, int[] columnHeights) {
        // 添加贴纸
        Element2 element = ElementFactory.createEmpty("paster");
        // The first source becomes the picture id; resId ties the element back to its resource.
        element.setAttribute("picId", resourceData.getSourceAt(0));
        element.setAttribute("resId", resourceData.getResId());

        // A status of -1 sets autoSize on the element.
        if (resourceData.getStatus() == -1) {
            element.setAttribute("autoSize", true);
        }

        // 根据原始缩略图的尺寸缩放一下,
        int maxWidth = (int) (screenWidth4 / (EditorConfig.scale * 3));
        // maxWidth is the fallback when the style has no width or height. With screenWidth4 1080
        // and scale 2 it is (int)(1080/6)=180, so the default size is 180*2=360 px.
        int resWidth = (int) (resourceData.getIntStyle("width", maxWidth) * EditorConfig.scale);
        int resHeight = (int) (resourceData.getIntStyle("height", maxWidth) * EditorConfig.scale);

        // Cap at a third of the screen. For example, with 1080 px and a style width of 300 at
        // scale 2, resWidth is 600 and exceeds 360, so r=0.6 and the size becomes 360 by 60% of
        // the height.
        float maxPasterWidth = getScreenWidth() / 3f;
        if(resWidth>maxPasterWidth){
            float r = maxPasterWidth/resWidth;
            resWidth = (int)maxPasterWidth;
            resHeight = (int)(resHeight*r);
        }

        element.setAttribute("style.width", resWidth);
        element.setAttribute("style.height", resHeight);

        // 自动排布到合适的位置
        int top, left;
        // With no column array this is a single add, placed randomly within the visible area.
        if (columnHeights == null) {
            // mid is half the visible page height. top is 50 px below the current scroll offset
            // plus a random part of mid; left is random so the paster fits across the width.
            int mid = getPageTotal() >> 1;
            top = 50 + getCurrentIndex() + MathUtil.randomInt(0, mid);
            left = MathUtil.randomInt(0, screenWidth4 - resWidth);
        } else {
            // Picks the column index MathUtil.minIndex returns for the current heights.
            int column = MathUtil.minIndex(columnHeights);
            top = 50 + getCurrentIndex() + columnHeights[column];
            // The shift binds after the minus, so this centres the paster in its third. With 1080
            // px and width 200, (360-200)>>1=80 in column 0 and 80+360=440 in column 1.
            left = (screenWidth4 / 3 - resWidth >> 1) + screenWidth4 * column / 3;
            // Grows the column by the paster's height plus a 50 px gap, so the next paster placed
            // there sits below it.
            columnHeights[column] += (resHeight + 50);
        }
        element.setAttribute("style.top", top);
        element.setAttribute("style.left", left);

        //预览图
        String prevUrl = resourceData.getStrStyle("preview", resourceData.getPreview());
        // The preview URL is resized to half the element width, and the style's preview wins over
        // the resource preview.
        String url = PubResManager.resizeImageUrl(prevUrl, resWidth / 2);
        element.getBundle().putString("preview", url);

        // The second argument is true only for single placement, not for column layout.
        editorController.addElement(element, columnHeights == null);

        return element;
    }

    /**
     * Controller callbacks. Load success or failure ends the loading dialog shown in onCreate;
     * state changes drive the toolbar buttons.
     */
    private EditorView.EditorCallback editorListener = new EditorView.EditorCallback() {


        @Override
        public void onError(Throwable t) {
            // A load failure closes the editor after a toast, because there is no document to
            // edit.
            loadingDialog.dismiss();
            Logger.info(TAG, "open editor fialed", t);
            ToastUtil.show(EditorActivity.this, R.string.msg_loading_failed);
            finish();
        }

        @Override
        public void onSuccess() {
            loadingDialog.dismiss();
            // onEditorReady is posted to a later main-loop turn so that it runs after the current
            // callback returns and the views can be added.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    onEditorReady();
                }
            });

        }

        // Redo and undo buttons follow the controller's history state; the toolbar check covers
        // callbacks that arrive before onContentChanged has bound it.
        @Override
        public void onStateChange(boolean canRedo, boolean canUndo) {
            if (toolbar != null) {
                toolbar.setRedoEnabled(canRedo);
                toolbar.setUndoEnabled(canUndo);
            }
        }
        //当前选中的数据有改变时回调
        @Override
        public void onSelectionChanged() {
            // Copy and layer-order buttons are enabled only while an element is selected.
            if (toolbar != null) {
                boolean isCopyEnabled=editorController.getSelectedElement()!=null;
                toolbar.setCopyEnabled(isCopyEnabled);
                toolbar.setLevelEnabled(isCopyEnabled);
            }
        }
    };

    /**
     * Creates an empty card element carrying the resource's subtype, first source and id, then
     * replaces any visible card editor fragment with one for that element.
     */
    private void showCardDialog(ResourceData data) {
        if (editorController == null) {
            return;
        }
        Element2 element = ElementFactory.createEmpty("card");
        if(element == null){
            return;
        }
        PropertyStore attrs = element.getAttributes();
        attrs.optValue("cardType", data.getSubType());
        attrs.optValue("cardUrl", data.getSourceAt(0));
        attrs.optValue("resId", data.getId());

        // dismissAllowingStateLoss avoids the exception a normal dismiss throws after state has
        // been saved.
        if (cardEditFragment != null && cardEditFragment.isVisible()) {
            cardEditFragment.dismissAllowingStateLoss();
        }
        // createForType may return null, for example for a card type it does not handle, in which
        // case nothing is shown.
        cardEditFragment = CardEditFragment.createForType(editorController,element);
        if (cardEditFragment != null) {
            cardEditFragment.show(getSupportFragmentManager(), cardEditFragment.getClass().getName());
        }
    }
    /**
     * Current card editor fragment, shared by showCardDialog and editSelectedCard so that only one
     * is visible at a time.
     */
    private CardEditFragment cardEditFragment;

    /**
     * Shows or hides the brush picker and, in either case, leaves any drawing or erasing mode and
     * hides the config panel, so a brush picked earlier does not stay active while the picker is
     * toggled.
     */
    private void toggleBrushPanel(boolean checked) {
        if (checked) {
            if (brushPanel == null) {
                brushPanel = new BrushFragment();
            }
            if (toolbar != null) {
                brushPanel.setTopPadding(toolbar.getPaddingTop());
            }
            brushPanel.setCallback(brushListener);
            showSelectDialog(brushPanel);
        } else if (brushPanel != null) {
            hideDialog(brushPanel);
        }
        if (editorController.isDrawing() || editorController.isErasing()) {
            editorController.exitBrushMode();
            hideBrushConfigPanel();
        }
    }

    /**
     * 关闭笔刷配置页
     */
    private void hideBrushConfigPanel() {
        brushConfigPanel.hide();
        // activePanel is cleared only if it still points at the brush config panel, so another
        // panel that became active is not lost.
        if (brushConfigPanel == activePanel) {
            activePanel = null;
        }
    }

    /**
     * The resource must be set before startBrush so that drawing begins with it; the config panel
     * then opens for size and colour.
     */
    private void applyBrushResource(ResourceData data) {
        editorController.setBrushResource(data);
        editorController.startBrush();
        brushConfigPanel.show2();
    }

    /**
     * The fragment is created once and reused; the top padding and listener are set on every show,
     * including for a fragment restored by onCreate.
     */
    private void toggleBackgroundPanel(boolean checked) {
        if (checked) {
            if (backgroundPanel == null) {
                backgroundPanel = new BgSelectFragment();
            }
            if (toolbar != null) {
                backgroundPanel.setTopPadding(toolbar.getPaddingTop());
            }
            // The listener is re-set on every show, so the picker always reports to
            // backgroundListener.
            backgroundPanel.setCallback(backgroundListener);
            showSelectDialog(backgroundPanel);
        } else {
            if (backgroundPanel != null) {
                hideDialog(backgroundPanel);
            }
        }
    }

    /**
     * Same lazy create-and-reuse pattern as the background picker, reporting to cardListener.
     */
    private void toggleCardPanel(boolean checked) {
        if (checked) {
            if (cardPanel == null) {
                cardPanel = new CardSelectFragment();
            }
            if (toolbar != null) {
                cardPanel.setTopPadding(toolbar.getPaddingTop());
            }
            cardPanel.setCallback(cardListener);
            showSelectDialog(cardPanel);
        } else {
            if (cardPanel != null) {
                hideDialog(cardPanel);
            }
        }
    }

    /**
     * Text editing is an inline panel rather than a fragment. The selection is cleared first;
     * checking hides any other active panel, and unchecking clears activePanel.
     */
    private void toggleTextPanel(boolean checked) {
        editorController.clearSelection();
        if (checked) {
            if (activePanel != null && activePanel != textPanel) {
                activePanel.hide();
            }
            activePanel = textPanel;
            textPanel.setVisible(true);
        } else {
            activePanel = null;
            textPanel.hide();
        }
    }

    /**
     * The paster picker is created lazily and reused; unchecking only hides it, keeping it for the
     * next open.
     */
    private void togglePasterPanel(boolean checked) {
        // Any runnable queued on the tab row under pendingRunnable is removed before the toggle.
        if (pendingRunnable != null) {
            mainTabLayout.removeCallbacks(pendingRunnable);
        }
        if (!checked) {
            if (pasterPanel != null) {
                hideDialog(pasterPanel);
            }
            return;
        }
        if (pasterPanel == null) {
            pasterPanel = new PasterSelectFragment();
        }
        if (toolbar != null) {
            pasterPanel.setTopPadding(toolbar.getPaddingTop());
        }
        pasterPanel.setCallback(pasterListener);
        showSelectDialog(pasterPanel);

    }


    /**
     * The image picker opens with no extras, in contrast to editImage, which passes extras to
     * replace a selected image.
     */
    private void toggleImagePanel(boolean checked) {
        if (!checked) {
            hideDialog(imagePanel);
            return;
        }
        ImagePickFragment imageEditLayout = obtainImagePanel();
        // Clears extras left by an earlier change-image request, so the tab picks a new image
        // instead of replacing one.
        imageEditLayout.setExtras(null);
        showSelectDialog(imageEditLayout);
        imageEditLayout.setPageIndex(0);
    }

    /**
     * Creates the image picker once. A click on its root closes everything when nothing is
     * selected; with a selection only the picker hides, leaving the selection's panel in place.
     */
    private ImagePickFragment obtainImagePanel() {
        if (imagePanel == null) {
            imagePanel = new ImagePickFragment();
            imagePanel.setRootClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editorController == null) {
                        return;
                    }
                    if (editorController.getSelectedElement() == null) {
                        onBackPressed2();
                    } else {
                        hideDialog(imagePanel);
                    }

                }
            });
        }
        // The editor is attached on every call so that a picker restored or kept across recreation
        // points at the current controller.
        imagePanel.attachEditor(editorController);
        return imagePanel;
    }



    /**
     * Shows one picker fragment and hides the others. An already-added fragment is shown with a
     * fade; otherwise it is removed and re-added under editorContainer with its class name as tag,
     * the tag onCreate uses to find restored pickers.
     */
    private void showSelectDialog(EditorResSelectFragment dialog) {
        Logger.debug(TAG, "showSelectDialog:" + dialog);
        // Returns early while isQueuing() from the base activity is true; a null fragment is
        // ignored.
        if (dialog == null || isQueuing()) {
            return;
        }

        // A repeat request for the fragment already on screen does nothing, so the picker does not
        // flicker or get re-added.
        if (currentDialog == dialog && dialog.isVisible()) {
            return;
        }
        hideAllDialogs();
        dialog.attachEditor(editorController);
        // isAdded decides between a show with fade and a fresh add.
        if (dialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).show(dialog).commit();
        } else {
            // The remove runs before the add as a separate transaction, so the add starts from a
            // fragment not held by the manager.
            getSupportFragmentManager().beginTransaction().remove(dialog).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.editorContainer, dialog, dialog.getClass().getName()).commit();
        }

        // commit() is asynchronous, so the show animation is asked for before the transaction has
        // executed.
        dialog.hide();
        currentDialog = dialog;
    }

    /**
     * Hides every picker fragment and returns true if any was visible. tryClosePanels uses that
     * result to decide whether back was consumed.
     */
    private boolean hideAllDialogs() {
        boolean sc = false;
        // Uses |= rather than || so that every picker is hidden, with no short-circuit after the
        // first visible one.
        sc |= hideDialog(backgroundPanel);
        sc |= hideDialog(cardPanel);
        sc |= hideDialog(pasterPanel);
        sc |= hideDialog(brushPanel);
        sc |= hideDialog(imagePanel);
        currentDialog = null;
        refreshTabActivation();
        return sc;
    }

    /**
     * Returns true only for a fragment that was visible when called; a null or hidden one returns
     * false and nothing happens.
     */
    private boolean hideDialog(EditorResSelectFragment dialog) {
        if (dialog == null) {
            return false;
        }
        if(!dialog.isVisible()){
            return false;
        }
        // postTask(null) is called on the fragment before the hide transaction.
        dialog.postTask(null);
        // A commit that throws, as after state save, is ignored, and the method still reports that
        // the fragment was visible.
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
            ft.hide(dialog);
            ft.commit();
        } catch (Throwable t) {
        }
        return true;
    }

    /**
     * 选择资源
     */
    public void prepareResource(final ResourceData resourceData, Runnable runnable) {
        // Picks made while the controller is missing or not ready are dropped without feedback, so
        // selections during load do nothing.
        if (editorController == null) {
            return;
        }
        if (!editorController.isReady()) {
            return;
        }

        // Reuses the controller's download helper and creates and registers one only if none is
        // set; loading the resource and running the follow-up is left to loadResource.
        ResourceDownloadHelper downloadHelper = editorController.getResourceSource();
        if (downloadHelper == null) {
            downloadHelper = new ResourceDownloadHelper(this);
            editorController.setResourceCallback(downloadHelper);
        }
        downloadHelper.loadResource(resourceData, runnable);
    }


    /**
     * 编辑图片或者更换图片
     */
    public void onEditImageClick(View v) {
        // The change-image button asks for replacement; any other button that routes here asks for
        // in-place editing.
        boolean change = v.getId() == R.id.btnChangeImage;
        editImage(change);
    }

    /**
     * Works only on a selected "img" element. Frame, mask and layer data go into a bundle;
     * replacement opens the image picker with that bundle, while editing launches the image editor
     * on the original file.
     */
    public void editImage(boolean change) {
        Element2 element = editorController.getSelectedElement();
        if (element == null || !"img".equals(element.getType())) {
            return;
        }
        Bundle bundle = new Bundle();
        PropertyStore attrs = element.getAttributes();
        // Frame id comes from frame.frameId, falling back to frame.id.
        String frameId = attrs.optString("frame.frameId", attrs.getString("frame.id"));
        String frameUrl = attrs.getString("frame.url");
        String mask = attrs.getString("maskId");

        if (frameId != null) {
            bundle.putString("frameId", frameId);
        }
        if (frameUrl != null) {
            bundle.putString("frameUrl", frameUrl);
        }
        if (mask != null) {
            bundle.putString("mask", mask);
        }
        // The element's layer is sent as data_id; onActivityResult reads it back to find which
        // element to update.
        bundle.putInt("data_id", element.getLayer());
        // Replacement passes the current width and height and the original source, so the new
        // image can be fitted to the same box.
        if (change) {
            bundle.putFloat("width", attrs.getFloat("style.width"));
            bundle.putFloat("height", attrs.getFloat("style.height"));
            Uri sourceUri = element.getBundle().getParcelable("source");
            if (sourceUri != null) {
                bundle.putString("source", sourceUri.toString());
            }

            ImagePickFragment pick = obtainImagePanel();
            pick.setExtras(bundle);
            showSelectDialog(pick);
            pick.setPageIndex(0);
        } else {
            Uri sourceUri = element.getBundle().getParcelable("source");
            // Only elements whose bundle records a "source" Uri can be edited; other images show a
            // toast and stop.
            if (sourceUri == null) {
                // 没有记录原始地址,不能编辑
                Logger.warn(TAG, "没有记录原始图片地址,不能编辑");
                Toast.makeText(this, "只有自己添加的图片才可编辑", Toast.LENGTH_SHORT).show();
                return;
            }
            // The Uri must resolve to an existing file path, since the image editor works on the
            // file on the device.
            String path = ImageFormats.getPath(this, sourceUri);
            if (path == null || !new File(path).exists()) {
                Logger.warn(TAG, "记录的图片不存在:" + sourceUri);
                Toast.makeText(this, "手机上没有找到这张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            // The element's whole bundle is merged in after the frame and mask keys, so its
            // entries win on any clash.
            bundle.putAll(element.getBundle());
            ImageEditorActivity.launch(this, sourceUri, bundle, REQUEST_IMAGE_EDIT);
        }


    }

    /**
     * Under low memory, drops the paster, background and brush pickers that are not on screen in
     * one transaction, and nulls their fields so they are rebuilt on the next toggle. The image
     * and card pickers are kept.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if(isQueuing()){
            return;
        }

        // AppState.isLowMemory decides whether to trim; otherwise the callback only returns.
        if (AppState.isLowMemory()) {
            ToastUtil.show(this, R.string.msg_low_memory);
            try {
                // 如果未显示则释放引用,这样在恢复时不会显示
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Removing a hidden picker keeps it from reappearing when the activity is
                // restored.
                if (pasterPanel != null && !pasterPanel.isVisible()) {
                    ft.remove(pasterPanel);
                    pasterPanel = null;
                }
                if (backgroundPanel != null && !backgroundPanel.isVisible()) {
                    ft.remove(backgroundPanel);
                    backgroundPanel = null;
                }
                if (brushPanel != null && !brushPanel.isVisible()) {
                    ft.remove(brushPanel);
                    brushPanel = null;
                }
                ft.commit();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    /**
     * Loads the project, picks the newest JSON, creates the controller and then sets the layout.
     * The order matters: setContentView triggers onContentChanged, which reads editorController,
     * so the controller must already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "onCreate:"+savedInstanceState);

        // screenWidth4 and the font size limits go into static EditorConfig before any editor view
        // is built.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth4 = dm.widthPixels;

        EditorConfig.minFontSize = getResources().getDimensionPixelSize(R.dimen.edit_min_font_size);
        EditorConfig.maxFontSize = getResources().getDimensionPixelSize(R.dimen.edit_max_font_size);
        EditorConfig.setScreenWidth(screenWidth4);

        // The model comes from the intent parcel first; a store copy found by local id replaces
        // it.
        String localId = getIntent().getStringExtra(EXTRA_PROJECT_ID);
        ProjectModel model = getIntent().getParcelableExtra(EXTRA_PROJECT);
        if (!TextUtils.isEmpty(localId)) {
            ProjectModel localModel = ApiManager.getLocalService().findByLocalId(localId);
            if (localModel != null) {
                model = localModel;
            }
        }

        // Saved state replaces both, because onSaveInstanceState stored the model with its draft
        // flag set.
        if (savedInstanceState != null) {
            model = savedInstanceState.getParcelable(EXTRA_PROJECT);
        }

        // Finishes with a toast when no source produced a model.
        if (model == null) {
            ToastUtil.show(null, "非法调用(0)");
            ToastUtil.show(null, R.string.text_event_not_exists);
            Logger.warn(TAG, "localId=" + localId);
            finish();
            return;
        }

        // The intent's isArtist extra wins; without it the project decides.
        isArtist = getIntent().getBooleanExtra("isArtist", EditorUtils.isArtistProject(model));
        Logger.info(TAG, "onCreate: isArtist:"+isArtist);

        // Picks the newer JSON. The draft file is used when the upload data is empty or the model
        // has a draft, e.g. after onSaveInstanceState set hasDraft and saved the draft.
        String jsonData = ProjectService.loadUploadData(model);

        // If reading the draft file throws, setJsonData is skipped and jsonData keeps the upload
        // data.
        try {
            // 比较更新的数据在哪
            String modifyJson = FileUtils.readFile(ProjectService.getDataFileById(model.getLocalId()));
            if (!TextUtils.isEmpty(modifyJson)) {
                if (TextUtils.isEmpty(jsonData) || model.isHasDraft()) {
                    jsonData = modifyJson;
                }
            }
            model.setJsonData(jsonData);
        } catch (Throwable tr) {
            Logger.info(TAG, "onCreate", tr);
        }


        // A failure to create the controller is reported to the crash reporter, shown as a toast,
        // and ends the activity.
        try {
            EditorController controller = EditorController.create(getApplicationContext());
            editorController = controller;
            if (isArtist) {
                controller.setEditorType("artist");
            }
        } catch (Exception e) {
            Logger.info(TAG, "onCreate", e);
            CrashReport.postCatchedException(e);
            ToastUtil.show(this,e.getLocalizedMessage());
            finish();
            return;
        }
        // loadProject returning false ends the activity with a create-failed message.
        if (!editorController.loadProject(model)) {
            ToastUtil.showLong(this, getString(R.string.msg_create_event_failed));
            finish();
            return;
        }
        // Callback and host are set before loading, because loadData reports through
        // editorListener.
        editorController.setCallback(editorListener);
        editorController.setHost(this);
        editorController.setResourceCallback(new ResourceDownloadHelper(this));
        // This call runs onContentChanged, which binds the toolbar, tabs and panels to the
        // controller.
        setContentView(R.layout.activity_editor);
        // The loading dialog stays up until editorListener's onSuccess or onError dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // On a fresh start the JSON is required; on restore the pickers are re-found by tag before
        // loading.
        if (savedInstanceState == null) {
            if (jsonData == null) {
                ToastUtil.show(this, R.string.msg_data_error);
                finish();
                return;
            }
            editorController.loadData(jsonData);
        } else {
            // Restored pickers are looked up by the class-name tags showSelectDialog uses, then
            // re-attached to the new controller and hidden in one transaction.
            FragmentManager fm = getSupportFragmentManager();
            backgroundPanel = (BgSelectFragment) fm.findFragmentByTag(BgSelectFragment.class.getName());
            imagePanel = (ImagePickFragment) fm.findFragmentByTag(ImagePickFragment.class.getName());
            brushPanel = (BrushFragment) fm.findFragmentByTag(BrushFragment.class.getName());
            pasterPanel = (PasterSelectFragment)fm.findFragmentByTag(PasterSelectFragment.class.getName());
            cardPanel = (CardSelectFragment)fm.findFragmentByTag(CardSelectFragment.class.getName());
            Logger.info(TAG,"onCreate:恢复数据,bg="+backgroundPanel+", image="+imagePanel+", brush="+brushPanel+",paster="+pasterPanel);
            // Background, paster and card pickers get their listeners here; the image and brush
            // pickers have theirs set when next opened.
            FragmentTransaction transaction = fm.beginTransaction();
            if(backgroundPanel!=null){
                backgroundPanel.attachEditor(editorController);
                transaction.hide(backgroundPanel);
                backgroundPanel.setCallback(backgroundListener);
            }
            if(imagePanel!=null){
                imagePanel.attachEditor(editorController);
                transaction.hide(imagePanel);
            }
            if(brushPanel!=null){
                brushPanel.attachEditor(editorController);
                transaction.hide(brushPanel);
            }
            if(pasterPanel!=null){
                transaction.hide(pasterPanel);
                pasterPanel.attachEditor(editorController);
                pasterPanel.setCallback(pasterListener);
            }
            if(cardPanel!=null){
                transaction.hide(cardPanel);
                cardPanel.attachEditor(editorController);
                cardPanel.setCallback(cardListener);
            }
            transaction.commit();
            Logger.info(TAG,"恢复数据....");
            // Restore reloads from the JSON chosen above, which includes the draft file when one
            // exists.
            editorController.loadData(jsonData);
        }

        // Kept for the end-of-session analytics event in onDestroy.
        source = getIntent().getStringExtra("source");
        PubResManager.checkResVersions();


        // Registers a network listener for font retries; onDestroy unregisters it.
        helper=NetworkReceiver.register(this, resourceUpdateListener);
        StatUtil.startEvent("EVENT_ACTIVE_CREATE_EDITOR");
        // Schedules the publish hint once the activity is created.
        showPublishTip();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onStart() {
        super.onStart();

        // Shows the project title; skipped when onCreate ended before the controller loaded a
        // project.
        if(editorController!=null && editorController.getProject()!=null){
            setTitle(editorController.getProject().getTitle());
        }
    }

    /**
     * Runs from setContentView in onCreate, so every view lookup and panel build here happens
     * before loadData completes.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        bindMainTabs();
        initFontViews();
        printModeButton = findViewById(R.id.fl_toogle_print_model);
        printModeButton.setOnClickListener(this);

        // The print-mode button starts out matching the static EditorConfig.printMode.
        if (EditorConfig.printMode) {
            printModeButton.setSelected(true);
        } else {
            printModeButton.setSelected(false);
        }
        toolbar = (EditorToolbar) findViewById(R.id.editor_toolbar);
        toolbar.setEditor(editorController);
        scrollView = findViewById(R.id.editorPageScrollView);
        // On each scroll the visible rect becomes the scroll offset through offset plus inner
        // height, so the controller works with the part on screen.
        if (scrollView instanceof XScrollView) {
            ((XScrollView) scrollView).setOnScrollChangedListener(new XScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
                    int y = getCurrentIndex();
                    if (editorController == null) {
                        return;
                    }
                    editorController.setVisibleRect(0, y, scrollView.getWidth(), y + getPageTotal());
                }
            });
        }

        opacityPanel = new OpacityPanel(editorController, findViewById(R.id.opacityConfigView));
        textPanel = new TextEditorPanel(this, findViewById(R.id.editTextEditLayout), editorController);

        if (toolbar != null) {
            // Posted so the toolbar is measured first; the scroll view and the title line are then
            // pushed down by the toolbar height.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    // The chained assignment gives both top margins the same toolbar height.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
                    ((ViewGroup.MarginLayoutParams) findViewById(R.id.titleBottomLine).getLayoutParams()).topMargin =
                            params.topMargin = toolbar.getMeasuredHeight();
                    textPanel.setTopPadding(toolbar.getPaddingTop());
                }
            });

        }


        // The original bottom padding is kept, and the text panel's height is added to it so
        // content can scroll above the panel.
        final View scrollContent = findViewById(R.id.editorScrollContent);
        final int paddingBottom = scrollContent.getPaddingBottom();
        textPanel.setHeightListener(new TextEditorPanel.HeightChangeListener() {
            @Override
            public void onHeightChanged(int height) {
                scrollContent.setPadding(0, 0, 0, paddingBottom + height);
            }
        });
        // Lets the text panel react to the soft keyboard showing and hiding.
        KeyboardUtil.observeSoftKeyboard(this, textPanel);
        brushConfigPanel = new BrushConfigPanel(findViewById(R.id.editBrushConfigLayout), editorController);

        findViewById(R.id.btnBack).setOnClickListener(this);
        publishButton = (ImageView) findViewById(R.id.btn_publish);
        publishButton.setOnClickListener(this);
        View saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        // Admin mode removes the save and publish buttons; leaving then goes through
        // onBackPressed's admin branch.
        isAdmin = getIntent().getBooleanExtra("admin", false);
        if (isAdmin) {
            publishButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }

        // Artist projects put the resource manager in artist mode and show an artist icon on the
        // publish button.
        if (isArtist) {
            editorController.getResourceManager().setArtistMode(true);
            publishButton.setImageResource(R.drawable.ic_artist_share);
        }



    }
    /**
     * Binds each CompoundButton in the tab row twice: the check listener toggles panels and the
     * click listener enforces the single choice and logs events.
     */
    private void bindMainTabs() {
        mainTabLayout = (ViewGroup) findViewById(R.id.editor_main_tab_layout);
        if (mainTabLayout != null) {
            for (int i = 0; i < mainTabLayout.getChildCount(); i++) {
                View childView = mainTabLayout.getChildAt(i);
                if (childView instanceof CompoundButton) {
                    CompoundButton cb = (CompoundButton) childView;
                    // Both listeners are needed, because the click listener unchecks the others
                    // and the check listener reacts to every change.
                    cb.setOnCheckedChangeListener(tabCheckListener);
                    cb.setOnClickListener(mainButtonClickListener);
                }
            }
            refreshTabActivation();
        }

        // Page controls stay invisible until onEditorReady shows them.
        pageControlLayout = findViewById(R.id.pageControlLayout);
        pageControlLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.btnDecPage).setOnClickListener(pageButtonListener);
        findViewById(R.id.btnIncPage).setOnClickListener(pageButtonListener);
    }


    /**
     * Moves the page by a step derived from the screen width; the controller's return value sets
     * whether the pressed button stays enabled.
     */
    private View.OnClickListener pageButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editorController == null || !editorController.isReady()) {
                return;
            }
            int id = v.getId();
            // With screenWidth4 1080 the step is (int)(1080*1.7786666/2)=960 px.
            int step = (int) (screenWidth4 * 1.7786666f / 2f);
            if (id == R.id.btnIncPage) {
                // After moving one way, the opposite button is always re-enabled, because a move
                // back is possible again.
                v.setEnabled(editorController.incPage(step));
                findViewById(R.id.btnDecPage).setEnabled(true);
            } else if (id == R.id.btnDecPage) {
                v.setEnabled(editorController.decPage(step));
                findViewById(R.id.btnIncPage).setEnabled(true);
            }
        }
    };

    private void clearState() {
    }

    /**
     * Background picker, created lazily by toggleBackgroundPanel or found again on restore.
     */
    private BgSelectFragment backgroundPanel;//背景

    /**
     * A picked background is downloaded, then set from its first source and optional bg_mode
     * style; a non-ResourceData item shows a failure toast.
     */
    private final EditorResSelectFragment.ItemCallback backgroundListener = new EditorResSelectFragment.ItemCallback() {
        @Override
        public void onItemAction(Object data, int action) {
            if (data instanceof ResourceData) {
                final ResourceData resource = (ResourceData) data;
                prepareResource(resource, new Runnable() {
                    @Override
                    public void run() {
                        // bg_mode may be null, in which case the controller uses its default mode.
                        editorController.setBackgroundImage(resource.getSourceAt(0),resource.getStrStyle("bg_mode", null));
                        onBackPressed2();
                    }
                });
            }else{
                // Any non-resource item, including a list, is reported as a failed background.
                ToastUtil.show(null, R.string.msg_failed_to_setup_background);
            }

        }

    } ;

    /**
     * Checking any tab clears the current selection, then the tab id picks which panel to toggle.
     * Unchecking from the click listener reaches here with false and hides that panel.
     */
    private CompoundButton.OnCheckedChangeListener tabCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.debug(TAG, "tab change:" + buttonView.getText() + ", checked=" + isChecked);
            // Only checking clears the selection; unchecking leaves it alone.
            if (isChecked) {
                editorController.clearSelection();
            }
            switch (buttonView.getId()) {
                case R.id.btnEditBg:
                    toggleBackgroundPanel(isChecked);
                    break;
                case R.id.btnAddCard:
                    toggleCardPanel(isChecked);
                    break;
                case R.id.btnAddText:
                    toggleTextPanel(isChecked);
                    break;
                case R.id.btnAddBrush:
                    toggleBrushPanel(isChecked);
                    break;
                case R.id.btnAddPaster:
                    togglePasterPanel(isChecked);
                    break;
                case R.id.btnAddImage:
                    toggleImagePanel(isChecked);
                    break;
            }
        }
    };

    /**
     * When connectivity returns, TypefaceManager retries fonts that failed to load.
     */
    private NetworkReceiver.NetworkListener resourceUpdateListener = new NetworkReceiver.NetworkListener() {
        @Override
        public void onConnectivityChanged(boolean available, boolean isWifi) {
            // Either flag triggers the retry.
            if (available || isWifi) {
                TypefaceManager.getInstance().retryFailed();
            }
        }
    };

    /**
     * Shows the save-success overlay, then runs the follow-up. The overlay fades in over 100 ms
     * and the content grows from 0.1 scale with overshoot over 300 ms; after a 2000 ms delay it
     * fades out over 240 ms, and the runnable runs at the end, about 2.6 s after the call.
     */
    private void showSaveSuccess(final Runnable runnable) {
        // Calls from other threads are re-posted to the main thread through scrollView, since the
        // animations and view updates must run there.
        final Thread mainThread = Looper.getMainLooper().getThread();
        final Thread curThread = Thread.currentThread();
        if (mainThread != curThread) {
            // 不在主线程, 转入主线程处理
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    showSaveSuccess(runnable);
                }
            });
            return;
        }
        // The controller is read once into a local variable, because onDestroy may null the field
        // while this runs.
        final EditorView controller = editorController;
        if (controller == null) {
            return;
        }
        final View layout = findViewById(R.id.save_success_layout);
        final View content = layout.findViewById(R.id.save_success_content);
        layout.setVisibility(View.VISIBLE);
        layout.setAlpha(0);
        layout.animate().alpha(1).setDuration(100).start();
        TextView messageView = (TextView) layout.findViewById(R.id.save_success_message);
        // Artists get a template message; others get the title of the project's book.
        if (isArtist) {
            messageView.setText(R.string.msg_template_save_success);
        } else {
            ProjectModel model = controller.getProject();
            // Projects without a book fall back to the default book.
            Book book = BookManager.getBookOf(model);
            if (book == null) {
                book = BookManager.getDefaultBook();
            }
            String bookTitle = book.getTitle();
            String msg = getString(R.string.msg_save_success, bookTitle);
            // The posting note is added only for a publish save (publishRunnable) into a
            // non-shared book of a project with no system trend id yet.
            if (!book.isShare() && publishRunnable == runnable && TextUtils.isEmpty(model.getSystemTrendId())) {
                msg += ",\n并将同步发布动态至你的空间";
            }
            messageView.setText(msg);
        }
        content.setVisibility(View.VISIBLE);
        content.setScaleX(0.1f);
        content.setScaleY(0.1f);
        content.animate().scaleY(1).scaleX(1).setInterpolator(Interpolators.OVERSHOOT).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The follow-up runs in the end action of the fade-out, so navigation waits for
                // the whole animation.
                layout.animate().alpha(0).setStartDelay(2000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (runnable != null) {
                            runnable.run();
                        }
                        System.out.println("####SaveSuccess animate done");
                        layout.setVisibility(View.GONE);
                    }
                }).setDuration(240).start();
            }
        }).start();
    }

    /**
     * Called from onResume so the overlay is not left on screen when returning from another
     * activity.
     */
    private void hideSaveSuccess() {
        final View layout = findViewById(R.id.save_success_layout);
        final View content = layout.findViewById(R.id.save_success_content);
        layout.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
    }

    /**
     * Host-facing back: closes panels and modes without reaching the exit logic in onBackPressed.
     */
    @Override
    public void onBackPressed2() {
        tryClosePanels();
    }

    /**
     * Saves, then shows the success overlay and continues with exitRunnable. If login is needed,
     * the same click is retried after login.
     */
    private void onSaveClick() {
        if (editorController == null) {
            return;
        }
        // A runnable that calls onSaveClick again, handed to the login check.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                onSaveClick();
            }
        };

        // When login is needed, the same click is retried after login succeeds. ensureLoggedIn is
        // true only when the user is signed in.
        if (!ensureLoggedIn(runnable)) {
            return;
        }
        // saveProject checks images and network first; saveAndRun then persists and uploads.
        saveProject(new Runnable() {
            @Override
            public void run() {
                saveAndRun(exitRunnable, true);
            }
        });
    }

    /**
     * Publishes through the same save path; artists skip the success overlay and go straight to
     * the audit screen.
     */
    private void onPublishClick() {
        // The publish hint is dismissed as soon as publish is tapped.
        if (publishTip != null) {
            publishTip.dismissTip();
        }
        if (editorController == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                onPublishClick();
            }

        };

        if (!ensureLoggedIn(runnable)) {
            return;
        }

        // An artist template with an empty page is refused before any save work.
        if (isArtist && editorController.getDocument().getPage().isEmpty()) {
            ToastUtil.show(null, R.string.msg_template_content_empty);
            return;
        }

        // showSuccess is false for artists, so the publish follow-up runs without the overlay.
        saveProject(new Runnable() {
            @Override
            public void run() {
                saveAndRun(publishRunnable, !isArtist);
            }
        });

    }


    /**
     * After a save: artists return to artist home, others open the project preview; both then
     * finish the editor.
     */
    private void navigateAfterSave() {
        EditorView controller = editorController;
        if (controller == null) {
            return;
        }
        // The two branches log different analytics events for the save.
        if (isArtist) {
            ArtistHomeActivity.start(EditorActivity.this, "back");
            StatUtil.trackEvent(null, "EVENT_CLIKE_ME_ARTIST_CREATETEMPLATE_SAVE");
        } else {
            EventPreviewActivity.start(this, controller.getProject());
            StatUtil.trackEvent(this, "EVENT_CLICK_CREATE_EDITOR_SAVE");
        }
        finishEditing();
    }

    /**
     * Artists submit the template for audit; others publish the project and open the share screen.
     */
    private void publishAction() {
        if (isArtist) {
            publishArtistTemplate();
        } else {
            openShare(null);
        }
    }

    /**
     * Opens the audit screen for the current project, with "editor" as the origin.
     */
    private void publishArtistTemplate() {
        StatUtil.trackEvent(null, "EVENT_CLIKE_ME_ARTIST_CREATETEMPLATE_PUBLISH");
        WorkAuditActivity.launch(this, editorController.getProject(), "editor");
    }


    /**
     * Shared progress dialog: shown during load, saves and multi-paster adds, and dismissed by
     * each flow's final callback.
     */
    private ProgressDialog loadingDialog;

    /**
     * Stops editing, saves the project locally, then either syncs it (non-artist) or runs the
     * saver's upload (artist) before showing success or running the follow-up.
     */
    private void saveAndRun(final Runnable runnable,final boolean showSuccess) {
        if (editorController == null) {
            return;
        }
        // Brush mode is left and editing disabled so the document cannot change while it is saved.
        editorController.exitBrushMode();
        editorController.setEditable(false);
        if (activePanel != null) {
            activePanel.hide();
        }
        StatUtil.trackEvent(this, "EVENT_CLICK_CREATE_EDITOR_PREVIEW");
        // One saver per call; its listeners are cleared if the dialog is cancelled.
        final ProjectSaver saver = new ProjectSaver(this, editorController.getProject(), editorController);

        loadingDialog.show();
        // Cancelling the dialog drops the saver's result and progress listeners, so a late result
        // does not run the follow-up.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                saver.clearResultListener();
                saver.clearProgressListener();
            }
        });

        // The model is captured now because the sync listener runs later, off this call.
        final ProjectModel model = editorController.getProject();
        // The local save comes first; its success starts the remote step, and its failure shows
        // the error code and message.
        saver.saveToLocal(new ProjectSaver.ResultListener() {
            @Override
            public void onSuccess() {
                // Non-artist projects go through ProjectSyncManager and return before the saver's
                // own upload.
                if(!isArtist){
                    // Upload steps arrive on another thread; each handler hops to the UI thread
                    // before touching views.
                    ProjectSyncManager.getInstance().startSync(model, new ProjectUploader.UploadListener() {
                        @Override
                        public void onStep(final ProjectUploader uploader, final int state) {
                            // Steps arrive on the upload thread; the screen is updated on the main
                            // thread. The loading dialog is dismissed on any step. Only step 5
                            // with no failure runs the follow-up; step 5 with a failure shows a
                            // toast.
                            runOnUiThread(new Runnable() { public void run() {
                            loadingDialog.dismiss();
                            if(state==ProjectUploader.STEP_COMPLETE){
                                if(uploader.getResultCode()==0){
                                    if(showSuccess){
                                        showSaveSuccess(runnable);
                                    }else{
                                        runnable.run();
                                    }
                                }else{
                                    ToastUtil.showLong(EditorActivity.this,"保存失败");
                                }

                            }
                            }});
                        }

                        @Override
                        public void onFailed(ProjectUploader uploader, int state, Throwable error) {
                            runOnUiThread(new Runnable() { public void run() {
                            loadingDialog.dismiss();
                            ToastUtil.showLong(EditorActivity.this,"保存失败");
                            }});
                        }

                        @Override
                        public void onProgress2(ProjectUploader uploader, String message, float percent) {

                        }
                    });
                    // Ends the non-artist path, so saver.saveProject below runs only for artists.
                    return;
                }
                // The artist path reports progress in the dialog and completes at state 5.
                saver.saveProject(new ProjectSaver.ProgressListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // Only state 5 dismisses the dialog and continues; other states change
                        // nothing here.
                        if (state == 5) {
                            loadingDialog.dismiss();
                            if(showSuccess){
                                showSaveSuccess(runnable);
                            }else{
                                runnable.run();
                            }
                        }
                    }

                    @Override
                    public void onError(int state, Throwable error) {
                        loadingDialog.dismiss();
                        if (error != null && error.getMessage() != null) {
                            error.getMessage();
                        }
                    }

                    // Progress phase text and percent are mirrored into the loading dialog.
                    @Override
                    public void onProgress(String phase, int percent) {
                        loadingDialog.setProgress(percent);
                        loadingDialog.setMessage(phase);
                    }
                });

            }

            // A failed local save shows the code and message and stops there, so no upload or
            // follow-up runs.
            @Override
            public void onFailure(String msg, int code) {
                loadingDialog.dismiss();
                ToastUtil.showError(null, msg, code);
            }
        });
    }

    /**
     * Marks the project published, clears the editing id, and opens the share screen by local id
     * for REQUEST_SHARE.
     */
    private void openShare(ArrayList<String> keys) {
        EditorView controller = editorController;
        if (controller == null) {
            Logger.warn(TAG, "openShare:mController为空");
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);

        ProjectModel model = controller.getProject();
        if (model == null) {
            Logger.warn(TAG, "openShare:ProjectModel为空");
            return;
        }
        // Publishing and clearing the editing id happen before the share screen opens.
        ProjectService.publishEvent(model);
        ProjectService.clearEditingProjectId(this);


        intent.putExtra("source", "edit");
        intent.putExtra("local_id", model.getLocalId());
        // CLEAR_TOP lets the share screen replace any copy of itself already in the task above
        // this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_SHARE);
        overridePendingTransition(android.R.anim.fade_in, 0);

        StatUtil.trackEvent(this, "EVENT_CLICK_CREATE_EDITOR_SAVE");
    }


    /**
     * Runs once the document has loaded. Adds the controller's view, sets the first visible rect,
     * shows page controls, marks the editing project and, for non-artist projects, scans for
     * missing fonts off the main thread.
     */
    private void onEditorReady() {
        ViewGroup tv = (ViewGroup) findViewById(R.id.editorScrollContent);
        if (tv == null || editorController == null) return;
        View editor = editorController.getRootView();
        if (editor == null) {
            return;
        }
        // The editor view goes in at index 0, so it sits under the other children of the scroll
        // content.
        tv.addView(editor, 0);
        // Posted so the scroll view has a height when getPageTotal runs; the first rect starts at
        // the top.
        editor.post(new Runnable() {
            @Override
            public void run() {
                if (editorController == null) return;
                editorController.setVisibleRect(0, 0, screenWidth4, getPageTotal());
            }
        });
        // Page buttons only work once the editor exists, so they appear only now.
        pageControlLayout.setVisibility(View.VISIBLE);
        syncEditorState();
        // A restore or a stored draft marks the document modified, so leaving asks whether to
        // save.
        boolean isRestore = getIntent().getBooleanExtra(EXTRA_KEY_IS_RESTORE, false);
        if (isRestore || editorController.getProject().isHasDraft()) {
            editorController.markModified();
        }

        // Artist projects skip the missing-font scan.
        if (!isArtist) {
            loadResourcesTask = new AsyncTask<Void, Void, List<ResourceData>>() {

                @Override
                protected List<ResourceData> doInBackground(Void... params) {
                    if (editorController == null) {
                        return null;
                    }
                    Document document = editorController.getDocument();
                    if (document == null) {
                        return null;
                    }
                    List<ResourceData> resList = new ArrayList<ResourceData>();
                    // Collects ResourceData for fonts used on the page that are missing, appending
                    // to resList.
                    EditorUtils.collectMissingFonts(editorController, null, resList, document.getPage());
                    return resList;
                }

                @Override
                protected void onPostExecute(List<ResourceData> resourceDatas) {
                    // A cancelled task or a missing controller or document shows nothing; an empty
                    // result hides the font list.
                    if (isCancelled() || resourceDatas == null) {
                        return;
                    }
                    if (resourceDatas.size() > 0) {
                        addResources(resourceDatas);
                    } else {
                        fontDialogLayout.setVisibility(View.GONE);
                    }

                }
            };

            loadResourcesTask.execute();
        }

    }

    /**
     * Marks this controller's project as the one being edited; called on ready, on resume and
     * before the emergency exit.
     */
    private void syncEditorState() {
        if (editorController != null) {
            editorController.setEditingProject();
        }
    }

    /**
     * Saves a draft and stores the model with hasDraft true, so onCreate can restore it and choose
     * the draft file over the upload data.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug(TAG, "onSaveInstanceState");
        // Only a visible editor saves; before the editor is shown nothing is written and no model
        // key is stored.
        if (editorController != null && editorController.isVisible()) {
            editorController.saveDraft();
            ProjectModel model = editorController.getProject();
            if (model != null) {
                model.setHasDraft(true);
                outState.putParcelable(EXTRA_PROJECT, model);
            }
        }
    }

    /**
     * Tears down in order: hint, analytics, network receiver, dialog, panels, then the controller,
     * whose callbacks and host are cleared so late events find nothing to call.
     */
    @Override
    protected void onDestroy() {
        if(publishTip != null){
            publishTip.forceDismiss();
        }
        StatUtil.endEvent("EVENT_ACTIVE_CREATE_EDITOR", "source", source, "cate", "new-editor");
        Logger.debug(TAG, "onDestroy");
        if(helper!=null){
            helper.unregister(this);
            helper=null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (activePanel != null) {
            activePanel.reset();
        }
        if (textPanel != null) {
            textPanel.release();
        }
        // release runs before the callbacks are cleared, and the field is nulled so posted
        // runnables see null and stop.
        if (editorController != null) {
            editorController.release();
            editorController.setCallback(null);
            editorController.setHost(null);
            AppState.getInstance().getRefWatcher().watch(editorController);
            editorController = null;
        }
        // Cancels pending requests tagged "editor" and drops the "editor" image loader handed out
        // by getActivityHelper.
        ApiManager.getRequest("editor").cancelAll();
        ImageLoaderFactory.remove("editor");
        PubResManager.release();
        AppState.getInstance().getRefWatcher().watch(this);
        System.gc();
        super.onDestroy();
    }


    /**
     * Image loader keyed "editor" for this activity; onDestroy removes it.
     */
    @Override
    public ImageLoader getActivityHelper() {
        return ImageLoaderFactory.get(this,"editor");
    }


    @Override
    protected void onStop() {

        Logger.debug(TAG, "onStop");
        super.onStop();
    }

    /**
     * Asks for write-storage permission and runs onSuccess when granted; a denial shows a toast.
     */
    private void requestStoragePermission(final Runnable onSuccess) {
        String[] perms = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        PermissionManager.getInstance().request(this, perms, new PermissionRequester() {

            @Override
            public void onGranted() {
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }

            @Override
            public void onDenied(String perm) {
                Toast.makeText(EditorActivity.this, R.string.msg_read_image_permission_denied, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Forwards results to PermissionManager, which dispatches them to the waiting requester.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grants) {
        super.onRequestPermissionsResult(requestCode, perms, grants);
        PermissionManager.getInstance().onRequestPermissionsResult(perms, grants);
    }

    /**
     * 直接显示编辑属性面板
     */
    @Override
    public void setStatus(String item) {
        // Opens the editing UI for the selected element's type: keyboard for text, replacement
        // picker for images, card editor for cards; other types do nothing.
        if ("text".equals(item)) {
            if (textPanel != null) {
                textPanel.showKeyboard(true);
            }
        } else {
            if ("img".equals(item)) {
                editImage(true);
                return;
            } else if ("card".equals(item)) {
                editSelectedCard();
            }
        }
    }

    /**
     * Despite its name, this closes the picker fragments through hideAllDialogs.
     */
    @Override
    public void hideKeyboard(){
        hideAllDialogs();
    }

    /**
     * Reopens the card editor on the selected card, replacing any visible card editor.
     */
    private void editSelectedCard() {
        Element2 element = editorController.getSelectedElement();
        if (element != null && "card".equals(element.getType())) {
            if (cardEditFragment != null && cardEditFragment.isVisible()) {
                cardEditFragment.dismiss();
            }
            cardEditFragment = CardEditFragment.createForType(editorController, element);
            if (cardEditFragment != null) {
                cardEditFragment.show(getSupportFragmentManager(), cardEditFragment.getClass().getName());
            }
        }
    }

    /**
     * Closes one layer of UI per back press and returns true if something was closed. Brush mode
     * comes first, then an open brush config panel, then picker fragments and tabs, and finally
     * the controller's current mode.
     */
    private boolean tryClosePanels(){
        EditorView controller = editorController;
        if (controller != null) {
            // In brush mode back is always consumed; the config panel hides only when neither
            // drawing nor erasing is active.
            if (controller.isBrushMode()) {
                if (!controller.isDrawing() && !editorController.isErasing()) {
                    hideBrushConfigPanel();
                }
                return true;
            } else if (activePanel == brushConfigPanel) {
                hideBrushConfigPanel();
                return true;
            }
        }

        // Pickers are hidden before the tab check, so one back press closes a picker and unchecks
        // its tab together.
        boolean hasDialog = hideAllDialogs();
        if (uncheckTabs()) {
            return true;
        }

        // With no tab checked, back is consumed if a picker was visible or the controller left a
        // mode.
        return hasDialog || editorController.exitCurrentMode();
    }

    /**
     * After panels are closed: admin finishes directly, unsaved changes ask first, and otherwise
     * the editor exits without saving. A null project does nothing.
     */
    @Override
    public void onBackPressed() {
        StatUtil.trackEvent(this, "EVENT_CLICK_CREATE_EDITOR_BACK");
        if(tryClosePanels()){
            return;
        }

        // Admin exit never saves and never asks.
        if (isAdmin) {
            finishEditing();
        } else if (editorController.hasChanges()) {
            askSaveBeforeExit();
        } else if (editorController.getProject() == null) {
        } else {
            exitWithoutSave(false);
        }

    }


    /**
     * Save runs the normal save flow; Don't Save goes through exitWithoutSave.
     */
    private void askSaveBeforeExit() {
        Logger.info(TAG, "askSaveBeforeExit");
        CustomDialog dialog = new CustomDialog(EditorActivity.this);

        dialog.setMessage(getString(R.string.text_ask_save_title));
        // The neutral button is Save; the positive one discards.
        dialog.setNeutralButton(R.string.text_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                onSaveClick();
            }
        });

        dialog.setPositiveButton(getString(R.string.text_not_save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                exitWithoutSave(false);
            }
        });

        dialog.show();
    }

    /**
     * Deletes a brand-new project that was never saved, or else clears its draft flag and stores
     * it. Errors are logged and the editor still finishes.
     */
    private void exitWithoutSave(boolean fromBack) {
        try {

            ProjectService.clearEditingProjectId(this);

            ProjectModel model = editorController.getProject();
            Logger.info(TAG, "exitNotSave:" + model);
            // Deleted only when version is 1, the project is not a copy, and no save is pending.
            if (model.getVersion() == 1 && model.getCopiedId() == null && !model.isNeedSave()) {
                //如果是创建出的非保存模型，则删除记录
                Logger.info(TAG, "exitNotSave:version=1,not copy,not need save,delete");
                ApiManager.getLocalService().deleteUnsavedProject(model);
            } else {
                // Existing projects keep their record but lose the draft flag, so the next open
                // does not prefer the draft file.
                model.setHasDraft(false);
                ApiManager.getLocalService().saveProject(model, false);
            }

        } catch (Throwable tr) {
            tr.printStackTrace();
            Logger.info(TAG,"exitNotSave", tr);
        }
        // Runs even after an exception, so leaving cannot get stuck.
        finishEditing();
    }

    /**
     * Unchecks the first checked tab and returns true; unchecking fires tabCheckListener, which
     * hides that tab's panel.
     */
    public boolean uncheckTabs() {
        ViewGroup tabLayout = (ViewGroup) findViewById(R.id.editor_main_tab_layout);
        if (tabLayout != null) {
            for (int i = 0; i < tabLayout.getChildCount(); i++) {
                View childView = tabLayout.getChildAt(i);
                if (!(childView instanceof CompoundButton)) {
                    continue;
                }
                final CompoundButton cb = (CompoundButton) childView;
                // Returns after the first checked tab, so at most one tab is cleared per call.
                if (cb.isChecked()) {
                    cb.setChecked(false);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The editor view gets key events first; unhandled keys go to the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View view = editorController.getRootView();
        if (view != null) {
            if (view.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Records the project id in ProjectService.cacheRoot, releases the controller when nothing is
     * left to save, clears the editing id and returns RESULT_OK.
     */
    private void finishEditing() {
        if(editorController!=null){
            ProjectModel model = editorController.getProject();
            if(model!=null){
                // The id is stored before finishing so that other screens can read which project
                // was last open.
                ProjectService.cacheRoot = model.getLocalId();
            }
            // With changes left the controller is not released here; onDestroy releases it later.
            if(!editorController.hasChanges()){
                // 没有需要存储的修改
                editorController.release();
            }
        }
        ProjectService.clearEditingProjectId(this);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Slides the tab row back in, or down by its measured height to make room for an inline panel.
     * Hiding also unchecks the active tab so its picker closes.
     */
    private void animateMainTab(boolean showTab) {
        int tabHeight = mainTabLayout.getMeasuredHeight();

        // Translation 0 is the resting position; the measured height moves the row out below.
        if (showTab) {
            mainTabLayout.animate().translationY(0).start();
        } else {
            // 如果显示转入子类面板隐藏主面板
            mainTabLayout.animate().translationY(tabHeight).start();
            uncheckTabs();
        }

        refreshTabActivation();
    }

    /**
     * Only the text and paster tabs take an activated state, read from SettingRedDots.
     */
    private void refreshTabActivation() {
        // Called after every hideAllDialogs and animateMainTab, so the markers follow the current
        // settings.
        boolean active;

        active = SettingRedDots.isEditorTextColorRed(this);
        mainTabLayout.findViewById(R.id.btnAddText).setActivated(active);

        active = SettingRedDots.isEditorPasterCollectRed(this);
        mainTabLayout.findViewById(R.id.btnAddPaster).setActivated(active);


    }

    /**
     * Host callback when the selection type changes. Pickers close, then the matching inline panel
     * opens: text for "text", opacity for images, pasters and cards, brush config for brush
     * elements; any other type closes the active panel.
     */
    @Override
    public void setPageData(String type, JSONData data) {
        if (type == null) {
            return;
        }


        // Every selection change closes the picker fragments first.
        hideAllDialogs();
        switch (type) {
            case "text":
                // When the matching panel is already active, setEditable(false) is called and
                // nothing is re-shown.
                if (activePanel == textPanel) {
                    activePanel.setEditable(false);
                    return;
                }
                if (activePanel != null) {
                    activePanel.hide();
                }
                activePanel = textPanel;
                textPanel.show2();
                animateMainTab(false);
                break;
            case "img":
            case "paster":
            case "card":
                // Image, paster and card share the opacity panel.
                if (activePanel == opacityPanel) {
                    activePanel.setEditable(false);
                    return;
                }
                if (activePanel != null) {
                    activePanel.hide();
                }
                activePanel = opacityPanel;
                opacityPanel.show2();
                animateMainTab(false);
                break;

            default:
                // An unknown type with brush data opens brush config; otherwise an open panel is
                // closed and the tab row returns.
                if (data instanceof BrushElement) {
                    if (activePanel == brushConfigPanel) {
                        activePanel.setEditable(false);
                        return;
                    }
                    if (activePanel != null) {
                        activePanel.hide();
                    }
                    activePanel = brushConfigPanel;
                    brushConfigPanel.show2();
                } else if (activePanel != null) {
                    showToolbar();
                }
                break;
        }
    }

    /**
     * Scrolls the page to scrollY with a 200 ms accelerate-decelerate animation on the scroll
     * view's scrollY property.
     */
    @Override
    public void selectPage(int scrollY, boolean animate) {

        // A running scroll is cancelled first so two animations do not fight over scrollY.
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollY", scrollY);
        scrollAnimator.setDuration(200);
        scrollAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scrollAnimator.start();
    }

    @Override
    public void hideToolbar() {
    }

    @Override
    public void showToolbar() {
        if (activePanel != null) {
            activePanel.hide();
        }
        activePanel = null;
        animateMainTab(true);
    }

    @Override
    public int getWidth() {
        return mainTabLayout.getHeight();
    }

    @Override
    public int getHeight() {
        return toolbar.getHeight();
    }

    public int getScreenWidth() {
        return screenWidth4;
    }

    /**
     * Inner height of the scroll view. For example, height 1600 with top padding 0 and bottom
     * padding 300 gives 1300.
     */
    @Override
    public int getPageTotal() {
        return scrollView.getHeight() - scrollView.getPaddingBottom() - scrollView.getPaddingTop();
    }

    /**
     * Sets the scroll view's bottom padding and recomputes the visible rect. -1 means
     * defaultBottomPadding; values at or above the view height are ignored.
     */
    @Override
    public void setCurrentPage(int pageBottom) {
        if (scrollView == null || editorController == null) {
            return;
        }
        // -1 stands for the default bottom padding.
        if (pageBottom == -1) {
            pageBottom = defaultBottomPadding;
        }
        // A padding as tall as the view or taller would leave no visible area, so it is rejected.
        if (pageBottom >= scrollView.getHeight()) {
            return;
        }
        // Only the bottom padding changes; the other sides are kept.
        scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), pageBottom);
        int y = getCurrentIndex();
        editorController.setVisibleRect(0, y, scrollView.getWidth(), y + getPageTotal());
    }

    private int defaultBottomPadding;

    /**
     * The vertical scroll offset, used as the top of the visible rect.
     */
    @Override
    public int getCurrentIndex() {
        return scrollView.getScrollY();
    }

    /**
     * Stops and drops any scroll animation started by selectPage.
     */
    @Override
    public void showProgress() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    @Override
    public void hideProgress() {
        loadingDialog.show();

    }

    @Override
    public void refreshView() {
        loadingDialog.dismiss();

    }

    /**
     * Resets the active panel and saves a draft while changes are pending, so work survives if the
     * process is killed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (activePanel != null) {
            activePanel.reset();
        }
        // Unchanged documents write no draft.
        if(editorController.hasChanges()){
            editorController.saveDraft();
        }

    }

    /**
     * Refreshes the active panel, marks the editing project again, recomputes the visible rect and
     * hides the success overlay.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Logger.debug(TAG, "onResume");

        if (activePanel != null) {
            activePanel.refresh();
        }
        syncEditorState();

        // The visible rect is rebuilt from the current scroll, since it may have changed while
        // paused.
        if (editorController != null) {
            int top = getCurrentIndex();
            editorController.setVisibleRect(0, top, scrollView.getWidth(), top + getPageTotal());
        }
        // Clears the save overlay in case a follow-up left the screen before the animation ended.
        hideSaveSuccess();
    }

    /**
     * The text panel handles its own requests first. Share and image-edit results are handled
     * here, and every request that is not share goes to the resource download helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A true result means the text panel used the result, so nothing else sees it.
        if (textPanel != null && textPanel.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        switch (requestCode) {

            // A -1 result (RESULT_OK) from sharing leaves the editor for artist home or the
            // preview; the early return keeps the download helper from seeing this result.
            case REQUEST_SHARE:
                if (-1 == resultCode) {
                    if (isArtist) {
                        ArtistHomeActivity.start(this, "back");
                    } else {
                        EditorView controller = editorController;
                        if (controller == null) {
                            return;
                        }
                        EventPreviewActivity.start(this, controller.getProject());
                    }
                    finishEditing();
                }
                return;
            case REQUEST_OTHER:
            default:

                break;
            // The layer stored as data_id in editImage tells the controller which image element to
            // update.
            case REQUEST_IMAGE_EDIT:
                if (resultCode == RESULT_OK) {
                    // 0 is the fallback when the extra is missing.
                    int dataId = data.getIntExtra("data_id", 0);
                    editorController.onImageEdited(data, dataId);
                }
                break;

        }
        // Results for other codes, such as pickers started by the download helper, are passed to
        // it.
        ResourceDownloadHelper helper = editorController.getResourceSource();
        if (helper != null) {
            helper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Host error handler: on any thrown error the editor saves a draft and returns home. It always
     * reports the error as handled.
     */
    @Override
    public boolean handle(Throwable tr) {

        //发生异常退出
        final Thread mainThread = Looper.getMainLooper().getThread();
        final Thread curThread = Thread.currentThread();
        // Errors raised off the main thread are re-posted to it, since exitToHome touches
        // activities.
        if (mainThread != curThread) {
            // 不在主线程, 转入主线程处理
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    exitToHome();
                }
            });


        } else {
            exitToHome();
        }

        // True tells the caller the error was handled here.
        return true;
    }

    /**
     * Emergency exit: marks the project, deletes its share image, saves a draft, releases the
     * controller and opens the first home tab.
     */
    private void exitToHome() {
        if (editorController != null) {
            syncEditorState();

            ProjectModel pm = editorController.getProject();
            if (pm != null) {
                // The share image path, when set, is deleted.
                String path = pm.getShareImage();
                if (path != null) {
                    File shareImg = new File(path);
                    shareImg.delete();
                }
            }
            // The draft is saved before release, so edits survive the crash exit.
            editorController.saveDraft();
            editorController.release();

        }
        // Tab 0 of the home screen is opened before this activity finishes.
        HomeActivity.launchAtTab(this, 0);
        finish();
    }

    /**
     * Handles back, print-mode toggle, save, publish and the missing-font dismiss area.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            // Print mode is toggled on the editor view only when it is a LongPageRender; the
            // button's selected state mirrors the result.
            case R.id.fl_toogle_print_model:
                if (editorController == null)
                    break;

                View view = editorController.getRootView();

                // Other editor views leave the button unchanged.
                if (view instanceof LongPageRender) {
                    LongPageRender pr = (LongPageRender) view;
                    pr.setPrintMode(!pr.isPrintMode());
                    v.setSelected(pr.isPrintMode());

                    if (pr.isPrintMode())
                        StatUtil.trackEvent(null, "EVENT_CLICK_EDITOR_PRINT_MODEL");
                }
                break;
            case R.id.btn_save:
                onSaveClick();
                StatUtil.trackEvent(null, "EVENT_CLICK_EDITOR_SAVE");
                break;
            // Dismissing the font list hides it and marks every listed font's resId as ignored in
            // the document; errors go to the crash reporter.
            case R.id.text_font_list_content:
                fontDialogLayout.setVisibility(View.GONE);
                try {
                    HashSet<String> fontFamilies = new HashSet<>();
                    for (int i = 0; i < fontList.size(); i++)
                    {
                        ResourceData data=fontList.get(i);
                        if (data != null)
                        {
                            fontFamilies.add(data.getResId());
                        }
                    }

                    // The fonts are marked ignored in the document itself.
                    EditorUtils.markFontsIgnored(editorController.getDocument(), fontFamilies);
                } catch (Exception ex) {
                    CrashReport.postCatchedException(ex);
                }
                break;
            case R.id.btn_publish:
                onPublishClick();
                StatUtil.trackEvent(null, "EVENT_CLICK_EDITOR_PUBLISH");
                break;
        }

    }

    /**
     * 保存事件
     */
    private void saveProject(final Runnable sucessCallback) {
        // Flags the project as needing a save, stores that at once, then checks page images off
        // the main thread. When offline, or when preloadPageImages returns true, a dialog asks
        // before continuing; otherwise the callback runs.
        ProjectModel model = editorController.getProject();
        if (model == null) {
            return;
        }

        // The flags are stored before any upload, so an interrupted save leaves the record marked
        // unsaved.
        model.setNeedSave(true);
        model.setSaved(false);
        model.setResourceUploaded(false);
        ApiManager.getLocalService().saveProject(model, false);

        // The dialog is not cancelable during the image check.
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        // The image check runs through controller.post, and the result comes back through
        // runLater.
        editorController.post(new Runnable() {
            @Override
            public void run() {
                EditorView controller = editorController;
                // With no controller, project or document there is nothing to check, so the save
                // continues.
                if (controller == null || controller.getProject() == null) {
                    sucessCallback.run();
                    return;
                }

                Document document = controller.getDocument();
                if(document==null){
                    sucessCallback.run();
                    return;
                }
                // The second argument 10 is passed to preloadPageImages as given; the offline
                // check short-circuits, so no preload runs without network.
                final boolean confirmSave = !NetworkUtils.isNetworkAvailable(EditorActivity.this)
                        || controller.getResourceManager().preloadPageImages(document, 10);
                if (controller != null) {
                    // The dialog and callback run through runLater.
                    controller.runLater(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            // Cancel does nothing; continue runs the save callback.
                            if (confirmSave) {
                                CustomDialog dialog = new CustomDialog(EditorActivity.this);
                                dialog.setMessage(R.string.msg_save_image_timeout);
                                dialog.setTitleText("");
                                dialog.setPositiveButton(R.string.text_cancel, null);
                                dialog.setNeutralButton(getString(R.string.text_continue_save),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                sucessCallback.run();
                                            }
                                        });
                                dialog.show();
                            } else {
                                sucessCallback.run();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Inverts checkLogin, so a true from checkLogin stops the caller, which is retried by the
     * runnable.
     */
    private boolean ensureLoggedIn(Runnable runnable) {
        return !checkLogin(runnable);
    }


    /**
     * 将FontAdapter的每项onClick事件转移到此处响应。
     */
    @Override
    public void onResourceSelected(final ResourceData resource) {
        // Three paths: a bought font downloads at once; a priced font opens the pay dialog and
        // downloads after payment; a free font places a free order first and downloads if it
        // succeeds.
        pendingFont = resource;
        currentUser = ApiManager.getUserSession().getCurrentUser();
        // getBuyed true means the font is already owned.
        if (resource.getBuyed()) {//已购买
            StatUtil.trackEvent(null, "EVENT_CLIKE_CREATE_TEMPLATE_FONT_DOWNLOAD", "cate", "editor");

            ResourceDownloader.getInstance().downloadFont(resource, fontDownloadListener);
            // Refreshes the list so the tapped row can show its download state.
            fontAdapter.notifyDataSetChanged();
        } else if (resource.getPrice() > 0) {
            StatUtil.trackEvent(null, "EVENT_CLIKE_CREATE_TEMPLATE_FONT_PAY", "cate", "editor");
            // The old dialog reference is dropped and a new one made for this font.
            if(payDialog!=null) payDialog = null;
            payDialog = PayDialogFragment.newInstance(currentUser.getId(),resource.getResId());
            payDialog.show(getSupportFragmentManager(),"buyfont");
            payDialog.setResultListener(new PayDialogFragment.PayResultListener() {
                @Override
                public void onPaySuccess(String purpose, String payData) {
                    StatUtil.trackEvent(null, "EVENT_ATIVE_CREATE_TEMPLATE_FONT_PAY_SUCESS", "cate", "editor");
                    if(payDialog!=null) payDialog.dismiss();
                    ToastUtil.showLong(null,getString(R.string.text_successfully_bought));
                    ResourceDownloader.getInstance().downloadFont(resource, fontDownloadListener);
                }

                @Override
                public void onPayFailure(String purpose, String payData, int code) {
                    // The fixed already-bought failure text still leads to a download; any other
                    // failure is shown.
                    if(TextUtils.equals("用户已购买",payData)){
                        if(payDialog!=null) payDialog.dismiss();
                        ResourceDownloader.getInstance().downloadFont(resource, fontDownloadListener);
                    }else{
                        ToastUtil.showLong(null,"失败：" + payData);
                    }

                }
            });
        } else {//免费
            // Posts a free_payment order for the resource, using the current user's id in the URL.
            HashMap<String, Object> params = new HashMap<>();
            params.put("purpose", "buy_res");
            params.put("pay_data", resource.getResId());
            ApiManager.getDefaultRequest().requestTyped("post",
                    ApiUrls.getApiUrl("users/%d/free_payment", currentUser.getId()),
                    params, null, PayOrderModel.class, new HttpService.ResponseCallback<PayOrderModel>() {
                        @Override
                        public HttpService.RequestHandle onSuccess(PayOrderModel order) {
                            StatUtil.trackEvent(null, "EVENT_CLIKE_CREATE_TEMPLATE_FONT_DOWNLOAD", "cate", "editor");

                            // Error 0 in the order means success; any other value does nothing.
                            if (order.getError() == 0) {
                                if(payDialog!=null) payDialog.dismiss();
                                ResourceDownloader.getInstance().downloadFont(resource, fontDownloadListener);
                            }

                            return null;
                        }

                        @Override
                        public HttpService.RequestHandle onError(String msg, int code) {
                            // The already-bought message or code 1204 still leads to a download.
                            if( TextUtils.equals("用户已购买",msg) || code == 1204){
                                if(payDialog!=null) payDialog.dismiss();
                                ResourceDownloader.getInstance().downloadFont(resource, fontDownloadListener);
                            }else{
                                ToastUtil.showLong(null,"失败：" + msg);
                            }

                            return null;
                        }

                    });
        }
    }

    /**
     * 实现资源调用下载完成的时所需要的逻辑操作。
     */
    private final LoadCallback<Typeface> fontDownloadListener = new LoadCallback<Typeface>() {
        // On success the pending font leaves the list, and the list hides when this was its last
        // entry.
        @Override
        public void onSuccess(Typeface typeface) {
            StatUtil.trackEvent(null, "EVENT_ATIVE_CREATE_TEMPLATE_FONT_DOWNLOAD_SUCESS", "cate", "editor");
            // The check runs before removal: size 1 hides the list and then empties it, while size
            // 2 keeps it with one entry.
            if (fontList.size() < 2) {
                fontDialogLayout.setVisibility(View.GONE);
            }
            fontList.remove(pendingFont);
            fontAdapter.notifyDataSetChanged();
        }

        // Refreshes the rows so a failed download shows its state.
        @Override
        public void onError(String message, int errorCode) {
            fontAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 初始化字体部分的各个View。
     */
    protected void initFontViews() {
        // Looks up the font list views once; the list content doubles as the dismiss area, handled
        // in onClick.
        fontDialogLayout = findViewById(R.id.font_list_dialog_fragment);
        fontLayout = findViewById(R.id.font_layout);
        fontListView = (ListView) findViewById(R.id.font_listview);
        fontInteriorLayout = findViewById(R.id.font_interior_layout);
        fontListContent = findViewById(R.id.text_font_list_content);
        fontListContent.setOnClickListener(this);
    }

    /**
     * 显示文档中用到但尚未下载的字体列表
     */
    @Override
    public void addResources(List<ResourceData> list) {
        // Appends fonts to the list, de-duplicates them in order, sizes the layout when there are
        // more than two, and shows the list through one shared adapter.
        if (list == null || list.size() == 0) {
            return;
        }
        // The first call copies the list; later calls append, so scans can add fonts.
        if (fontList == null) {
            fontList = new ArrayList<>(list);
        } else {
            fontList.addAll(list);
        }
        if (fontList.size() == 0) {
            fontDialogLayout.setVisibility(View.GONE);
            return;
        }
        // After 100 ms the font layout height is set to the list content bottom plus list top
        // padding, 100 dp, interior bottom padding and interior top.
        if (fontList.size() > 2) {
            fontInteriorLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int bottom = fontListContent.getBottom();
                    int paddingTop = fontListView.getPaddingTop();
                    ViewGroup.LayoutParams params = fontLayout.getLayoutParams();
                    // The 100 ms delay lets layout run so getBottom and getTop have real values.
                    params.height = bottom + paddingTop + DensityUtil.dp2px(100f)
                            + fontInteriorLayout.getPaddingBottom() + fontInteriorLayout.getTop();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    fontLayout.setLayoutParams(params);
                }
            }, 100);
        }
        // 去重并保持原有顺序
        LinkedHashSet<ResourceData> set = new LinkedHashSet<>(fontList);
        // Clearing and refilling the same list keeps fontAdapter, which holds it, in step.
        fontList.clear();
        fontList.addAll(set);
        fontDialogLayout.setVisibility(View.VISIBLE);
        // The adapter is built once; later calls reset it on the ListView and notify it.
        if (fontAdapter == null) {
            fontAdapter = new MaterialAdapter(this, fontList, "editor");
        }
        fontListView.setAdapter(fontAdapter);
        fontAdapter.setListener(this);
        fontAdapter.notifyDataSetChanged();
    }

    /**
     * The EditorHost's activity is this one.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Page name used by the base activity.
     */
    @Override
    protected String getPageName() {
        return "编辑器";
    }

    /**
     * The base activity's lock is off on this screen.
     */
    @Override
    protected boolean isLockEnabled() {
        return false;
    }

    public void onDocumentChanged() {

    }

    @Override
    public void setToolbarVisible(boolean visible, int delay) {

    }

    /**
     * Shows the publish hint only for projects whose share book id is 0 or less, anchored to the
     * publish button 200 ms later.
     */
    private void showPublishTip(){
        if(editorController ==null) return;
        ProjectModel model = editorController.getProject();
        if (model == null){
            return;
        }
        // A project already tied to a share book gets no hint.
        if (model.getShareBookId() > 0){
            return;
        }
        publishTip = new FloatTipView(this);
        publishTip.setText("点击「发布」将同步发布动态至空间");
        publishTip.setTipDirection(1);
        publishTip.setName("editor_publish");
        publishTip.setIndicatorPosition(0.9f);
        // Delayed by 200 ms so the publish button has been laid out before the hint anchors to it.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                publishTip.showAnchored(publishButton,DensityUtil.dp2px( -10f), 0);
            }
        }, 200);

    }
}
