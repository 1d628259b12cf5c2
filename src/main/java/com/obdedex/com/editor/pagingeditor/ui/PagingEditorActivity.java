package com.obdedex.com.editor.pagingeditor.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.obdedex.com.chargeTemplate.selectTemplate.TemplateSelectManager;
import com.obdedex.com.chargeTemplate.selectTemplate.PageTemplateManager;
import com.obdedex.com.chargeTemplate.selectTemplate.SelectPageActivity;
import com.obdedex.com.chargeTemplate.selectTemplate.TemplateSelectFragment;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.imagecrop.ImageFormats;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.EditorHost;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.card2.CardEditFragment;
import com.obdedex.com.editor.core.BrushElement;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.core.ElementFactory;
import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.core.Document;
import com.obdedex.com.editor.pagingeditor.PagingEditorController;
import com.obdedex.com.editor.pagingeditor.data.PagingProjectData;
import com.obdedex.com.editor.pagingeditor.render.ProjectRender;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.ResourceDownloadHelper;
import com.obdedex.com.editor.resource.ResourceDownloader;
import com.obdedex.com.editor.resource.TypefaceManager;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.projectsync.ProjectSyncManager;
import com.obdedex.com.editor.ui.EditorPanel;
import com.obdedex.com.editor.ui.PageScrollView;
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
import com.obdedex.com.editor.ui.paster.PasterSelectFragment;
import com.obdedex.com.editor.ui.text.TextEditorPanel;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.util.EditorUtils;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.myevents.EventPreviewActivity;
import com.obdedex.com.pay.PayDialogFragment;
import com.obdedex.com.share.ShareActivity;
import com.obdedex.com.ui.LoginDialog;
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
 * Acts as the editor's EditorHost, so the controller calls back into it for scrolling, visible
 * height, panel switching, progress and selected-element actions, and as the font list's click
 * listener.
 */
public class PagingEditorActivity extends BaseActivity2 implements View.OnClickListener, MaterialAdapter.ItemClickListener, EditorHost {

    /** 编辑事件 */
    public static final int REQUEST_EDIT = 88;

    /**
     * Passed as the "source" extra by launchRestore; the source string is later reported when the
     * editor statistics event ends in onDestroy.
     */
    public static final String SOURCE_CREATE_FROM_DRAFT = "create_from_draft";

	/**
	 * Image limit handed to preloadPageImages in saveProjectThen; when preloading reports trouble
	 * the user must confirm before saving goes on.
	 */
	public static final int SAVE_IMAGE_LIMIT = 10;

    public static final String TAG = "PagingEditorActivity";

	/**
	 * createIntent sets this to "artist" for artist projects; onCreate passes it to
	 * setEditSessionId and derives it from the project when the extra is empty.
	 */
	public static final String EXTRA_WHO = "who";

    /** 转发事件 */
    public static final int REQUEST_SHARE = 1;
    /**
     * Request code for ImageEditorActivity; onActivityResult hands the returned data and its
     * data_id back to the editor.
     */
    private static final int REQUEST_IMAGE_EDIT = 112;

    /**
     * Handler message code that leads to sharing, or to the artist publish checks; the
     * save-success message uses the literal 1.
     */
    private static final int MSG_SHARE = 2;

	/**
	 * Parcelable project key, read from the intent in onCreate and also written by
	 * onSaveInstanceState, whose copy wins on restore.
	 */
	public static final String EXTRA_PROJECT = "project";
    public static final String EXTRA_PROJECT_ID = "project_id";
	/**
	 * Serialized list of known fonts, used by the background scan in onEditorLoaded to find fonts
	 * the pages need.
	 */
	public static final String EXTRA_FONTS = "fonts";
    /**
     * When true, onEditorLoaded marks the editor modified so leaving asks about saving.
     */
    public static final String EXTRA_IS_RESTORE = "KEY_IS_RESTORE";
    /** 事项数据 */
    public static final String EXTRA_DATA = "data";
	/**
	 * Page up/down controls; kept invisible until onEditorLoaded has attached the editor view.
	 */
	private View pageControlLayout;
    /** 滚动区域 */
    private ScrollView pageScrollView;
	/**
	 * Same object as pagingController once onCreate succeeds; null after onDestroy, so callbacks
	 * that may run late check it first.
	 */
	private EditorView editor;

    private BgSelectFragment bgFragment;
    private TemplateSelectFragment templateFragment;
    private ImagePickFragment imageFragment;
 	private BrushFragment brushFragment;
    private PasterSelectFragment pasterFragment;
    private CardSelectFragment cardFragment;
    private OpacityPanel opacityPanel;
    private TextEditorPanel textPanel;
    private BrushConfigPanel brushConfigPanel;
    private EditorToolbar toolbar;

    /**
     * Only cancelled in animateToolbar when running; the tab slide itself uses
     * ViewPropertyAnimator.
     */
    private ValueAnimator toolbarAnimator;
    /** 当前选择的面板 */
    private EditorPanel currentPanel;
    private HorizontalScrollView bottomToolBar;

	private ObjectAnimator pageAnimator;
    private List<ResourceData> fontList;
	private Runnable pendingRunnable;
	private int screenWidth;

    /**
     * Fragment panel last shown by showPanel; hideAllPanels resets it to null so the next
     * showPanel call is never skipped.
     */
    private com.obdedex.com.editor.ui.base2.EditorPanel activePanel;
	private ViewGroup tabLayout;
	private View fontLayout;
	private View fontInteriorLayout;
	private View textFontListContent;
    private ListView fontListView;
    private View fontListDialog;
    /**
     * Fonts that pages use but are not available, shown in the font dialog; addResources merges
     * and deduplicates it and a successful download removes the pending font.
     */
    private List<ResourceData> fontResources;
    /**
     * Font the user last picked in the dialog; the typeface callback removes exactly this entry
     * when its download succeeds.
     */
    private ResourceData pendingFont;
    private MaterialAdapter fontAdapter;
    private View previewButton;
    private ImageView publishButton;
    private View saveButton;
    private View printModeView;
    /**
     * Entry source from the launching intent, reported with the editor statistics event in
     * onDestroy.
     */
    private String source;
    private CardEditFragment cardEditFragment;
    private NetworkReceiver networkReceiver;
    private Runnable hideTabRunnable;
    /**
     * Artist mode switches publishing to template review, skips the font scan and uploads after a
     * local save.
     */
    private boolean isArtist;
	/**
	 * Loads the picked card resource first, then closes open panels and opens the card edit dialog
	 * for a new card element.
	 */
	private final EditorResSelectFragment.ItemCallback cardCallback = new EditorResSelectFragment.ItemCallback() {
        @Override
        public void onItemAction(Object data, int position) {
            if(data instanceof ResourceData){
                final ResourceData d = (ResourceData) data;
                loadResourceAndRun(d,new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed2();
                        addCardElement(d);
                    }
                });

            }
        }
    };
	/**
	 * Reacts to a font download started from the font dialog; on failure only the list is
	 * refreshed so the item can show its new state.
	 */
	private final LoadCallback<Typeface> typefaceCallback = new LoadCallback<Typeface>() {
        @Override
        public void onSuccess(Typeface result) {
            StatUtil.trackEvent(null,"EVENT_ATIVE_CREATE_TEMPLATE_FONT_DOWNLOAD_SUCESS","cate", "editor");
			// The size check runs before the removal, so with one pending font left (size 1) the
			// dialog is hidden and the list ends empty.
			if (fontResources.size() < 2) {
				fontListDialog.setVisibility(View.GONE);
			}
			fontResources.remove(pendingFont);
            fontAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String errmsg, int errcode) {
            fontAdapter.notifyDataSetChanged();
        }
    };

	/**
	 * Opens the editor for a result under REQUEST_EDIT; nothing happens when the activity is null.
	 */
	public static void launch(Activity activity, ProjectModel project) {
        Intent intent = createIntent(activity, project);
        if(intent != null) {
            activity.startActivityForResult(intent, REQUEST_EDIT);
        }
    }

	/**
	 * Same as launch but forces artist mode through the "isArtist" extra, which onCreate reads
	 * ahead of its own project check.
	 */
	public static void launchForArtist(Activity activity, ProjectModel project) {
		Intent intent = createIntent(activity, project);
		if(intent != null) {
            intent.putExtra("isArtist", true);
            activity.startActivityForResult(intent, REQUEST_EDIT);
		}
	}

	/**
	 * Only the project's local id travels in the intent; onCreate reloads the full project from
	 * the local service by that id, so project must not be null.
	 */
	public static Intent createIntent(Activity activity, ProjectModel project) {
		if(activity == null) {
			return null;
		}
		Intent intent = new Intent(activity, PagingEditorActivity.class);
		intent.putExtra(EXTRA_PROJECT_ID, project.getLocalId());

		if(EditorUtils.isArtistProject(project)) {
			intent.putExtra(EXTRA_WHO, "artist");
		}
		return intent;
	}

	/**
	 * Adds a "source" extra that onDestroy reports when the editor statistics event ends.
	 */
	public static void launchWithSource(Activity activity, ProjectModel project, String source) {
        Intent intent = createIntent(activity, project);
        if(intent != null) {
            intent.putExtra("source", source);
            activity.startActivityForResult(intent, REQUEST_EDIT);
        }
    }

    /** 从草稿箱进入编辑器 **/
    public static void launchRestore(Activity activity, ProjectModel project, boolean restore) {
        // Drafts open with the restore flag and the draft source, so the editor is marked modified
        // after loading.
        Intent intent = createIntent(activity,project);
        if(intent == null) {
            return;
        }
        intent.putExtra(EXTRA_IS_RESTORE, restore);
        intent.putExtra("source",SOURCE_CREATE_FROM_DRAFT);
        activity.startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * Lets the caller choose its own request code instead of REQUEST_EDIT.
     */
    public static void launchForResult(Activity activity, ProjectModel project, int requestCode, String source) {
        Intent intent = createIntent(activity, project);
        if(intent == null) {
            return;
        }
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds an empty card element holding the card type, the first source URL and the resource
     * id, and hands it to a new CardEditFragment; this method itself does not add the element to
     * the editor.
     */
    private void addCardElement(ResourceData data) {
        if(editor == null) {
            return;
        }

        Element2 cardElement = ElementFactory.createEmpty("card");
        if(cardElement == null) {
            return;
        }
        PropertyStore attrStore = cardElement.getAttributes();
        attrStore.optValue("cardType", data.getSubType());
        attrStore.optValue("cardUrl", data.getSourceAt(0));
        attrStore.optValue("resId", data.getId());

        // Any card dialog still showing is dismissed first, so only one edit dialog is open at a
        // time.
        if(cardEditFragment != null && cardEditFragment.isVisible()) {
            cardEditFragment.dismiss();
        }
        cardEditFragment = CardEditFragment.createForType(editor, cardElement);
        if(cardEditFragment != null) {
            cardEditFragment.show(getSupportFragmentManager(), cardEditFragment.getClass().getName());
        }
    }

    /**
     * Shows or hides the brush resource fragment; the trailing check runs on both paths, so
     * toggling the tab always leaves drawing or erasing mode and hides the brush config panel.
     */
    private void toggleBrushPanel(boolean show) {
        if(show) {
            if(brushFragment == null) {
                brushFragment = new BrushFragment();
            }
            if (toolbar != null) {
                brushFragment.setTopPadding(toolbar.getPaddingTop());
            }
            brushFragment.setCallback(brushCallback);
 			showPanel(brushFragment);
		} else if(brushFragment != null) {
            hidePanel(brushFragment);
		}

        if(editor.isDrawing() || editor.isErasing()) {
            editor.exitBrushMode();
            hideBrushPanel();
        }
    }

    /**
     * Points both template managers at this editor and sets the template mode from position;
     * artists apply the template in place and return, others open SelectPageActivity and then run
     * the back handling to close panels.
     */
    @Override
    public void setToolbarVisible(boolean visible, int position) {
        TemplateSelectManager.getInstance().setEditor(editor);
        pageTemplateManager.setMode(position);
        if(isArtist) {
            //艺术家上传模板
            pageTemplateManager.applyTemplate("editor");
            return;
        } else {
            SelectPageActivity.start(getActivity());
        }

        hideKeyboard();
    }

    /**
     * Delegates to handleBackPress, so besides the keyboard it also leaves editor modes, closes
     * fragment panels and unchecks a tab.
     */
    @Override
    public void hideKeyboard() {
        handleBackPress();
    }

    /**
     * Sets the chosen resource as the brush, enters brush mode and shows the brush config panel.
     */
    private void applyBackground(ResourceData data) {
        editor.setBrushResource(data);
        editor.startBrush();
        brushConfigPanel.show2();
    }

	/**
	 * Creates the background fragment on first use, aligns it under the toolbar padding and
	 * reattaches bgCallback each time it is shown.
	 */
	private void toggleBackgroundPanel(boolean show) {
        if(show) {
            if(bgFragment == null) {
                bgFragment = new BgSelectFragment();
            }
            if (toolbar != null) {
                bgFragment.setTopPadding(toolbar.getPaddingTop());
            }
            bgFragment.setCallback(bgCallback);
            showPanel(bgFragment);
		} else {
            if(bgFragment != null) {
                hidePanel(bgFragment);
            }
		}
	}

    /**
     * Same lazy pattern as the other fragment panels, wired to cardCallback.
     */
    private void toggleCardPanel(boolean on) {
        if(on) {
            if(cardFragment == null) {
                cardFragment = new CardSelectFragment();
            }
            if (toolbar != null) {
                cardFragment.setTopPadding(toolbar.getPaddingTop());
            }
            cardFragment.setCallback(cardCallback);
            showPanel(cardFragment);
		} else if(cardFragment != null) {
            hidePanel(cardFragment);
		}
	}

	/**
	 * The text panel is a plain view panel, so it goes through currentPanel instead of showPanel;
	 * any other view panel is hidden first, and the selection is cleared either way.
	 */
	private void toggleTextPanel(boolean on) {
        editor.clearSelection();

        if(on) {
            if(currentPanel != null && currentPanel != textPanel) {
                currentPanel.hide();
            }
            currentPanel = textPanel;
            textPanel.setVisible(true);
		} else {
			currentPanel = null;
            textPanel.hide();
		}
	}

    private void togglePasterPanel(boolean on) {
        // Drops a pending tab-hiding callback before the paster panel changes state.
        if(hideTabRunnable != null) {
            tabLayout.removeCallbacks(hideTabRunnable);
        }

        if(on) {
            if(pasterFragment == null) {
                pasterFragment = new PasterSelectFragment();
            }
            if (toolbar != null) {
                pasterFragment.setTopPadding(toolbar.getPaddingTop());
            }
            pasterFragment.setCallback(pasterCallback);
            showPanel(pasterFragment);
        } else {
            if(pasterFragment != null) {
                hidePanel(pasterFragment);
            }
        }
    }

    /**
     * Adds several pasters in columns: the three-slot positions array holds each column's used
     * height and is shared by every item of the stream. Image sizes load on the io scheduler,
     * elements are created on the main thread in order, and cancelling the loading dialog
     * unsubscribes so remaining items are skipped.
     */
    public void addPasters(List<ResourceData> pasters) {
        final int[] positions = new int[3];
        loadingDialog.show();
        final Subscription subscription = Observable.from(pasters).map(new Func1<ResourceData, ResourceData>() {
            @Override
            public ResourceData call(ResourceData resourceData) {
                return prepareResource(resourceData);
            }

            protected ResourceData prepareResource(ResourceData resource) {
                PubResManager.loadImageSize(resource);
                return resource;
            }
        }).subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new Action1<ResourceData>() {
             @Override
             public void call(ResourceData resourceData) {
                 addPasterElement(resourceData);
             }

             protected void addPasterElement(ResourceData data) {
                 // createPasterElement already adds the element to the editor; the returned
                 // reference is not used further here.
                 Element2 element = createPasterElement(data,positions);
             }
         },new Action1<Throwable>() {
             @Override
             public void call(Throwable throwable) {
                 showPasterError(throwable);
             }

             protected void showPasterError(Throwable e) {
                 ToastUtil.showLong(PagingEditorActivity.this, getString(R.string.msg_add_paster_failed));
             }
         },new Action0() {
             @Override
             public void call() {
                 // The completion action dismisses the dialog; on error the toast is shown
                 // instead.
                 loadingDialog.dismiss();
             }
         });
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                subscription.unsubscribe();
            }
        });
        // Runs right after subscribing, so panels close while the pasters are still loading.
        onBackPressed2();
    }

    /**
     * Sizes and places a paster, then adds it; with positions it fills the shortest of three
     * columns, without positions it picks a random spot.
     */
    private Element2 createPasterElement(ResourceData data, int[] positions) {
        Element2 element = ElementFactory.createEmpty("paster");
        element.setAttribute("picId", data.getSourceAt(0));
        element.setAttribute("resId", data.getResId());
        if (data.getDownloadStatus() == ResourceData.STATUS_ERROR) {
            element.setAttribute("autoSize", true);
        }

        // Fallback size is a third of the screen in unscaled units; with scale 1 on a 1080 px
        // screen it is 360.
        int DEFAULT_PASTER_SIZE = (int) (screenWidth / (EditorConfig.scale * 3.0F));
        int width = (int) (data.getIntStyle("width", DEFAULT_PASTER_SIZE) * EditorConfig.scale);
        int height = (int) (data.getIntStyle("height", DEFAULT_PASTER_SIZE) * EditorConfig.scale);

        // Wide pasters shrink to a third of the screen keeping aspect ratio: width 600 and height
        // 400 on 1080 px gives a limit of 360, height 400*360/600 = 240 and width 360.
        float MAX_PASTER_WIDTH = getScreenWidth() / 3.0F;
        if (width > MAX_PASTER_WIDTH) {
            height = (int) (MAX_PASTER_WIDTH / (float) width * height);
            width = (int) MAX_PASTER_WIDTH;
        }
        element.setAttribute("style.width", width);
        element.setAttribute("style.height", height);

        int top;
        int left;
        if(positions != null) {
            // 按列排布,放到当前最短的一列
            int idx = MathUtil.indexOfMin(positions);
            top = editor.toContentY(0) + 50 + positions[idx];
            left = screenWidth * idx / 3 + ((screenWidth / 3 - width) >> 1);
            positions[idx] += height + 50;
        } else {
            // Random placement uses a top offset up to half the visible height and a left between
            // 0 and screenWidth minus width.
            top = editor.toContentY(0) + 50 + MathUtil.randomInt(0, getPageTotal() >> 1);
            left = MathUtil.randomInt(0, screenWidth - width);
        }
        element.setAttribute("style.top", top);
        element.setAttribute("style.left", left);

        String preview = data.getStrStyle("preview", data.getPreview());
        // The preview URL is resized to half the element width.
        String cp = PubResManager.resizeImageUrl(preview, width / 2);
        element.getBundle().putString("preview", cp);

        // The second argument is true only for single pasters placed at random.
        editor.addElement(element,positions == null);
        return element;
    }

    /**
     * A plain add clears extras so the picker does not keep size or source left over from a
     * change-image request.
     */
    private void toggleImagePanel(boolean show) {
        if(!show) {
            hidePanel(imageFragment);
        } else {
            ImagePickFragment f = getImageFragment();
            f.setExtras(null);
            showPanel(f);
            f.setPageIndex(0);
		}
	}

    /**
     * Created once; tapping its root closes everything through the back handling when nothing is
     * selected, otherwise hides only this panel.
     */
    private ImagePickFragment getImageFragment() {
        if(imageFragment == null) {
            imageFragment = new ImagePickFragment();
            imageFragment.setRootClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(editor.getSelectedElement() == null) {
                        onBackPressed2();
                    } else {
                        hidePanel(imageFragment);
                    }
                }
            });
        }
        return imageFragment;
    }

    /**
     * Panels that are fragments are shown in the editor container under their class name, which
     * onCreate uses to find them after a restore. Panels that are not fragments only get hide(),
     * which slides them in, and become active. Nothing happens while a selector is showing or when this fragment is
     * already the visible active panel.
     */
    private void showPanel(com.obdedex.com.editor.ui.base2.EditorPanel panel) {
        Log.i("templateSelect", "showSelectDialog");
        if (panel == null || isQueuing()) {
            return;
        }

        if(panel instanceof BaseFragment) {
            BaseFragment f = (BaseFragment) panel;
            if (activePanel == f && f.isVisible()) {
                return;
            }
            hideAllPanels();
            panel.attachEditor(editor);
            if(f.isAdded()) {
                getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
					.show(f)
					.commit();

            } else {
                // A fragment not yet added is removed in one transaction and added in a second one
                // to editorContainer, tagged with its class name.
                getSupportFragmentManager().beginTransaction()
                        .remove(f)
                        .commit();
                getSupportFragmentManager().beginTransaction().add(R.id.editorContainer,f,f.getClass().getName())
                        .commit();
            }

		}
        panel.hide();
        activePanel = panel;
	}

	/**
	 * Hides the six fragment panels, returning true when any was visible; handleBackPress uses
	 * that result to decide if the back press was consumed. View panels are not touched here.
	 */
	public boolean hideAllPanels() {
		boolean stateChanged = false;

        stateChanged |= hidePanel(templateFragment);
		stateChanged |= hidePanel(bgFragment);
		stateChanged |= hidePanel(cardFragment);
		stateChanged |= hidePanel(pasterFragment);
		stateChanged |= hidePanel(brushFragment);
		stateChanged |= hidePanel(imageFragment);
		activePanel = null;
		
		// Refreshes the red-dot activation on the text and paster tabs.
		updateTabState();
		
		return stateChanged;
	}

	/**
	 * Returns false for a missing or already hidden panel; otherwise clears the panel's posted
	 * task, commits a fading hide and reports true whether or not the transaction succeeded.
	 */
	private boolean hidePanel(com.obdedex.com.editor.ui.base2.EditorPanel panel) {
		if(panel == null) {
			return false;
		}
		if(!panel.isVisible()) {
			return false;
		}
		panel.postTask(null);
		try {
			FragmentTransaction action = getSupportFragmentManager().beginTransaction();
			action.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			// Every panel passed here is a Fragment subclass, which this cast depends on.
			action.hide((Fragment) panel);
			action.commit();
		} catch (Throwable e) {

		}
		return true;
	}

	/**
	 * Downloads a resource and then runs the action; when the editor is missing or not visible
	 * nothing is loaded and the action never runs.
	 */
	public void loadResourceAndRun(ResourceData resourceData, Runnable runnable) {
        if(editor == null) {
            return;
        }
		if(!editor.isVisible()) {
			return;
		}

		// The download helper is created lazily and registered on the editor, so onActivityResult
		// can forward results to it later.
		ResourceDownloadHelper helper = editor.getResourceSource();
		if(helper == null) {
			helper = new ResourceDownloadHelper(this);
            editor.setResourceCallback(helper);
		}
        helper.loadResource(resourceData,runnable);
	}

    /**
     * 点击之后编辑图片
     * */
    public void onEditImageClick(View view) {
        // The change-image button swaps the picture; any other button edits the existing one.
        editImage(view.getId() == R.id.btnChangeImage);
    }
    /**
     * Works only on a selected "img" element; collects frame and mask ids, with "frame.frameId"
     * falling back to "frame.id", plus the element layer as data_id, which the image editor result
     * returns to onImageEdited.
     */
    public void editImage(boolean changeImage){
        Element2 ele = editor.getSelectedElement();
        if(ele == null || !"img".equals(ele.getType())) {
            return;
        }
        Bundle param = new Bundle();
        PropertyStore attrStore = ele.getAttributes();
        String frameId = attrStore.optString("frame.frameId", attrStore.getString("frame.id"));
        String frameUrl = attrStore.getString("frame.url");
        String mask = attrStore.getString("maskId");
        if(frameId != null) {
            param.putString("frameId", frameId);
        }
        if(frameUrl != null) {
            param.putString("frameUrl", frameUrl);
        }
        if(mask != null) {
            param.putString("mask", mask);
        }
        param.putInt("data_id", ele.getLayer());

        // Changing the image reopens the picker with the element's current width, height and
        // original source, so the new picture can be fitted to the same box.
        if(changeImage) {
            // 只更换图片
            param.putFloat("width", attrStore.getFloat("style.width"));
            param.putFloat("height", attrStore.getFloat("style.height"));

            Uri source = (Uri) ele.getBundle().getParcelable("source");
            if(source != null) {
                param.putString("source", source.toString());
            }
            ImagePickFragment pickFragment = getImageFragment();
            pickFragment.setExtras(param);
            showPanel(pickFragment);
            pickFragment.setPageIndex(0);
        } else {
            // Editing needs the original source Uri recorded on the element and a readable file on
            // the device; otherwise a toast explains why and nothing opens.
            Uri source = (Uri) ele.getBundle().getParcelable("source");
            if (source == null) {
				Logger.warn(TAG, "没有记录原始图片地址,不能编辑");
                Toast.makeText(this,"只有自己添加的图片才可编辑", Toast.LENGTH_SHORT).show();
                return;
            }

            String path = ImageFormats.getPath(this, source);
            if(path == null || !new File(path).exists()) {
				Logger.warn(TAG, "记录的图片不存在:" + source);
                Toast.makeText(this, "手机上没有找到这张图片", Toast.LENGTH_SHORT).show();
                return;
            }

            // The whole element bundle goes along so the image editor starts from the element's
            // saved state.
            param.putAll(ele.getBundle());
            ImageEditorActivity.launch(this, source, param, REQUEST_IMAGE_EDIT);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Skipped while a selector is showing or when the app state says memory should not be
		// released.
		if(isQueuing() || !AppState.shouldReleaseOnLowMemory()) {
			return;
		}
		ToastUtil.show(this, R.string.msg_low_memory);

        try{
            // Only hidden fragments are dropped and their fields nulled; the paster, background
            // and brush fragments are recreated by their toggle methods on next use, while the
            // image and card fragments are kept.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if(pasterFragment != null && !pasterFragment.isVisible()) {
                ft.remove(pasterFragment);
                pasterFragment = null;
            }

            if(templateFragment != null && !templateFragment.isVisible()) {
                ft.remove(templateFragment);
                templateFragment = null;
            }

            if(bgFragment != null &&!bgFragment.isVisible()) {
                ft.remove(bgFragment);
                bgFragment = null;
            }

            if(brushFragment != null && !brushFragment.isVisible()) {
                ft.remove(brushFragment);
                brushFragment = null;
            }
            ft.commit();
        }catch (Throwable t){
            t.printStackTrace();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logger.debug(TAG, "onCreate:" + savedInstanceState);

        // Screen width and font size limits are stored in EditorConfig before the controller is
        // created.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        EditorConfig.minFontSize = getResources().getDimensionPixelSize(R.dimen.edit_min_font_size);
        EditorConfig.maxFontSize = getResources().getDimensionPixelSize(R.dimen.edit_max_font_size);
        EditorConfig.setScreenWidth(screenWidth);

        // Priority of sources: a saved-state project replaces everything, a non-empty project id
        // replaces the intent parcelable, and the intent parcelable is the last fallback.
        String projectId = getIntent().getStringExtra(EXTRA_PROJECT_ID);
        fontList = (List<ResourceData>) getIntent().getSerializableExtra(EXTRA_FONTS);
		ProjectModel project = getIntent().getParcelableExtra(EXTRA_PROJECT);

		if(!TextUtils.isEmpty(projectId)) {
            project = ApiManager.getLocalService().findByLocalId(projectId);
		}
        if(savedInstanceState != null) {
            project = savedInstanceState.getParcelable(EXTRA_PROJECT);
        }

        // Without a project the screen shows two toasts and closes immediately.
        if(project == null) {
            ToastUtil.show(null, "非法调用(0)");
            ToastUtil.show(null, R.string.text_event_not_exists);
            Logger.warn(TAG, "localId=" + projectId);
            finish();
            return;
        }

        ApiManager.getLocalService();
        // Upload data is the default content; a non-empty draft file replaces it when there is no
        // upload data or the project is flagged as having a draft, and failures here are only
        // logged.
        String jsonData = ProjectService.loadUploadData(project);
        // 读取草稿
        try {
            File unsavedPath = ProjectService.getDataFileById(project.getLocalId());
            String draft = FileUtils.readFile(unsavedPath);
            if(!TextUtils.isEmpty(draft)) {
                if(TextUtils.isEmpty(jsonData) || project.isHasDraft()) {
                    jsonData = draft;
                }
            }
            project.setJsonData(jsonData);
        } catch (Throwable e) {
            Logger.info(TAG, "onCreate", e);
        }
 
        try {
            // Creating the controller can throw; the error is reported to the crash service and
            // the screen finishes.
            PagingEditorController controller = PagingEditorController.create(getApplicationContext());
			String who = getIntent().getStringExtra(EXTRA_WHO);
			if(TextUtils.isEmpty(who) && EditorUtils.isArtistProject(project)) {
				who = "artist";
			}
			controller.setEditSessionId(who);
			this.editor = controller;
            this.pagingController = controller;
        } catch (Exception e) {
            Logger.info(TAG, "onCreate", e);
            CrashReport.postCatchedException(e);
            ToastUtil.show(this, e.getLocalizedMessage());
            finish();
            return;
        }
        // A project the controller cannot load ends the screen with a creation failure message.
        if(!editor.loadProject(project)) {
            ToastUtil.showLong(this, getString(R.string.msg_create_event_failed));
            finish();
            return;
        }

        editor.setCallback(editorCallback);
        editor.setHost(this);

		editor.setResourceCallback(new ResourceDownloadHelper(this));
        // setContentView triggers onContentChanged, which builds panels around editor and assigns
        // publishButton, so the editor must exist before and the artist branch below can use
        // publishButton after.
        setContentView(R.layout.activity_paging_editor);
        printModeView = findViewById(R.id.fl_toogle_print_model);
        printModeView.setOnClickListener(this);
        printModeView.setSelected(false);

        // The template manager is a shared singleton, so it is re-pointed at this editor; its
        // update listener marks the editor modified after template changes.
        pageTemplateManager = PageTemplateManager.getInstance();
        pageTemplateManager.setEditor(editor);
        pageTemplateManager.setPagingEditor((PagingEditorController) editor);
        pageTemplateManager.setListener(new PageTemplateManager.PageUpdateListener() {
            @Override
            public void onUpdated() {
                editor.markModified();
            }
        });
        pageTemplateManager.setContext(this);

		// The explicit "isArtist" extra wins; without it the project's own artist check decides.
		isArtist = getIntent().getBooleanExtra("isArtist",EditorUtils.isArtistProject(project));
        if(isArtist) {
            editor.getResourceManager().setArtistMode(true);
            publishButton.setImageResource(R.drawable.ic_artist_share);
        }

        // Kept non-cancelable while the data loads; editorCallback dismisses it on success or
        // error.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        if(savedInstanceState == null) {
            // A fresh start without data is fatal; the restore branch loads whatever data was
            // resolved.
            if(jsonData == null) {
                ToastUtil.show(this,R.string.msg_data_error);
                finish();
                return;
            }
			editor.loadData(jsonData);
        } else {
            // After recreation the fragment manager brings back panel fragments by their
            // class-name tags; they are hidden, and the background and paster ones get their
            // callbacks again, while the others receive theirs when their tab shows them.
            FragmentManager fm = getSupportFragmentManager();

            bgFragment = (BgSelectFragment)fm.findFragmentByTag(BgSelectFragment.class.getName());
            templateFragment = (TemplateSelectFragment)fm.findFragmentByTag(TemplateSelectFragment.class.getName());
            imageFragment = (ImagePickFragment)fm.findFragmentByTag(ImagePickFragment.class.getName());
            brushFragment = (BrushFragment) fm.findFragmentByTag(BrushFragment.class.getName());
            pasterFragment = (PasterSelectFragment)fm.findFragmentByTag(PasterSelectFragment.class.getName());
            cardFragment = (CardSelectFragment)fm.findFragmentByTag(CardSelectFragment.class.getName());

            Logger.info(TAG, "onCreate:恢复数据,bg=" + bgFragment + ", image=" + imageFragment + ", brush=" + brushFragment + ",paster=" + pasterFragment);

            FragmentTransaction ft = fm.beginTransaction();
            if(bgFragment != null) {
                ft.hide(bgFragment);
                bgFragment.setCallback(bgCallback);
            }
            if(templateFragment != null) {
                ft.hide(templateFragment);
            }
            if(imageFragment != null){
                ft.hide(imageFragment);
            }
            if(brushFragment != null){
                ft.hide(brushFragment);
            }
            if(pasterFragment != null){
                ft.hide(pasterFragment);
                pasterFragment.setCallback(pasterCallback);
            }
            if(cardFragment != null) {
                ft.hide(cardFragment);
            }

            ft.commit();

            Logger.info(TAG, "恢复数据....");
            editor.loadData(jsonData);
        }
        source = getIntent().getStringExtra("source");

        // The receiver stays registered until onDestroy and retries failed font downloads when
        // connectivity returns.
        PubResManager.checkResVersions();
        networkReceiver = NetworkReceiver.register(this, networkListener);

        // Paired with endEvent in onDestroy.
        StatUtil.startEvent("EVENT_ACTIVE_CREATE_EDITOR");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Title follows the project once the editor is ready.
        if(editor != null && editor.getProject() != null)
            setTitle(editor.getProject().getTitle());
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Called from setContentView, so this wiring happens before onCreate continues.
        initMainTabs();
		
		fontListDialog = findViewById(R.id.font_list_dialog_fragment);
        fontLayout = findViewById(R.id.font_layout);
        fontListView = (ListView) findViewById(R.id.font_listview);
		fontInteriorLayout = findViewById(R.id.font_interior_layout);
		textFontListContent = findViewById(R.id.text_font_list_content);
		textFontListContent.setOnClickListener(this);

        pageScrollView = (ScrollView) findViewById(R.id.editorPageScrollView);
		// Original bottom padding of the scroll view, restored by setCurrentPage(-1).
		defaultPaddingBottom = pageScrollView.getPaddingBottom();

        // Each scroll tells the editor which band is visible: from scrollY down by the visible
        // height, e.g. scrollY 400 and height 1200 gives 400 to 1600.
        if(pageScrollView instanceof XScrollView) {
            ((XScrollView) pageScrollView).setOnScrollChangedListener(new XScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int x, int y, int oldx, int oldy) {
                    int lastY = getCurrentIndex();
					if(editor == null) {
						return;
					}
                    editor.setVisibleRect(0, lastY, pageScrollView.getWidth(),
                            getPageTotal() + lastY);

                }
            });
        }

        // Both panels take the editor in their constructors, which is why editor is set before
        // setContentView.
        opacityPanel = new OpacityPanel(editor, findViewById(R.id.opacityConfigView));
        textPanel = new TextEditorPanel(this, findViewById(R.id.editTextEditLayout), editor);

        toolbar = (EditorToolbar) findViewById(R.id.editor_toolbar);
        // Runs after layout, when the toolbar has a measured height; the scroll view and title
        // line are pushed below it and the text panel gets the same top padding.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pageScrollView.getLayoutParams();
                View line = findViewById(R.id.titleBottomLine);
                ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
                lp2.topMargin = lp.topMargin = toolbar.getMeasuredHeight();
                textPanel.setTopPadding(toolbar.getPaddingTop());

            }
        });

        toolbar.setEditor(editor);

		final View scrollContent = findViewById(R.id.editorScrollContent);
		// Captured once, so the text panel height is added to the original padding instead of
		// accumulating: 20 plus a 300 px panel gives 320, and height 0 brings it back to 20.
		final int paddingBottom = scrollContent.getPaddingBottom();
		textPanel.setHeightListener(new TextEditorPanel.HeightChangeListener() {
            @Override
            public void onHeightChanged(int height) {
                scrollContent.setPadding(0, 0, 0, paddingBottom + height);
            }
        });
        // Keyboard visibility changes are forwarded to the text panel.
        KeyboardUtil.observeSoftKeyboard(this, textPanel);
        brushConfigPanel = new BrushConfigPanel(findViewById(R.id.editBrushConfigLayout), editor);

        findViewById(R.id.btnBack).setOnClickListener(this);
        publishButton = (ImageView) findViewById(R.id.btn_publish);
        publishButton.setOnClickListener(this);
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
    }

    @Override
    public int getWidth() {
        // Answers with the current height of the bottom tab layout.
        return tabLayout.getHeight();
    }

    @Override
    public int getHeight() {
        // Answers with the toolbar height.
        return toolbar.getHeight();
    }

    /**
     * Merges newly found missing fonts into the dialog list and shows the dialog; an empty or null
     * list changes nothing.
     */
    @Override
	public void addResources(List<ResourceData> list) {
		if (list == null || list.size() == 0) {
			return;
		}

		if(fontResources == null) {
            fontResources = new ArrayList<ResourceData>(list);
        } else {
            fontResources.addAll(list);
        }

        if(fontResources.size() == 0){
            fontListDialog.setVisibility(View.GONE);
            return;
        }

        // With more than two fonts the dialog is resized after 100 ms, once its children are laid
        // out: height is the content bottom, list top padding, 100 dp, the inner bottom padding
        // and the inner layout top.
        if(fontResources.size() > 2) {
            fontInteriorLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int top = textFontListContent.getBottom();
                    int top2 = fontListView.getPaddingTop();
                    ViewGroup.LayoutParams lp = fontLayout.getLayoutParams();
                    lp.height = top + top2 + DensityUtil.dp2px(100.0F) + fontInteriorLayout.getPaddingBottom() + fontInteriorLayout.getTop();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    fontLayout.setLayoutParams(lp);
                }
            }, 100);

        }

        // 去重,保持原有顺序
        LinkedHashSet<ResourceData> set = new LinkedHashSet<>(fontResources);
		fontResources.clear();
		fontResources.addAll(set);
		fontListDialog.setVisibility(View.VISIBLE);

        // The adapter is created once and keeps referring to the same fontResources list, so later
        // merges only need a refresh.
        if(fontAdapter == null) {
            fontAdapter = new MaterialAdapter(this, fontResources, "editor");
        }

        fontListView.setAdapter(fontAdapter);
        fontAdapter.setListener(this);
        fontAdapter.notifyDataSetChanged();
	}

	/**
	 * Each tab button gets two listeners: the checked-change one toggles its panel, the click one
	 * unchecks sibling tabs and records statistics.
	 */
	private void initMainTabs() {
		tabLayout = (ViewGroup) findViewById(R.id.editor_main_tab_layout);
        bottomToolBar = (HorizontalScrollView) findViewById(R.id.bottom_tool_bar);
		if (tabLayout != null) {
			for (int i = 0; i < tabLayout.getChildCount(); i++) {
				View child = tabLayout.getChildAt(i);
				if (child instanceof CompoundButton) {
					CompoundButton btn = (CompoundButton) child;
					btn.setOnCheckedChangeListener(tabCheckedListener);
	                btn.setOnClickListener(mainTabListener);

				}
			}
	        updateTabState();
		}
        // Page buttons share pageButtonListener, and the controls stay invisible until the editor
        // has loaded.
        pageControlLayout = findViewById(R.id.pageControlLayout);

        pageControlLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.btnDecPage).setOnClickListener(pageButtonListener);
        findViewById(R.id.btnIncPage).setOnClickListener(pageButtonListener);
    }

	/**
	 * Tabs with a pending red dot are shown activated.
	 */
	private void updateTabState() {
		boolean a = SettingRedDots.isEditorTextColorRed(this);
        tabLayout.findViewById(R.id.btnAddText).setActivated(a);

        boolean a2 = SettingRedDots.isEditorPasterCollectRed(this);
        tabLayout.findViewById(R.id.btnAddPaster).setActivated(a2);
    }
	
	/**
	 * Fades the overlay in over 100 ms while the content scales from 0.1 to 1 over 300 ms; 2000 ms
	 * later it fades out over 240 ms, runs onDone and hides, about 2.5 s in total.
	 */
	private void showSaveSuccess(final Runnable onDone){
        System.out.println("####SaveSuccess");
        System.out.println("####SaveSuccess showAnimate");
		final View layout = findViewById(R.id.save_success_layout);
		final View content = layout.findViewById(R.id.save_success_content);

        layout.setVisibility(View.VISIBLE);
        layout.setAlpha(0);
        layout.animate().alpha(1).setDuration(100).start();

		TextView tv = (TextView) layout.findViewById(R.id.save_success_message);
        if(isArtist) {
            tv.setText(R.string.msg_template_save_success);
        } else {
            // Non-artist messages name the project's book, or the default book when the project
            // has none.
            Book book = BookManager.getBookOf(editor.getProject());
            if(book == null) {
                book = BookManager.getDefaultBook();
            }
            tv.setText(getString(R.string.msg_save_success, book.getTitle()));
        }
		content.setVisibility(View.VISIBLE);
		content.setScaleX(0.1f);
		content.setScaleY(0.1f);
		content.animate()
			.scaleY(1).scaleX(1)
			.setInterpolator(Interpolators.BACK_OUT)
			.setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    layout.animate().alpha(0).setStartDelay(2000).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if(onDone != null) {
                                onDone.run();
                            }
                            System.out.println("####SaveSuccess animate done");
                            layout.setVisibility(View.GONE);

                        }
                    }).setDuration(240).start();
                }
            }).start();
	}

    /** 保存完成之后跳转到相应界面 **/
    private void navigateAfterSave() {
        // Artists return to their home screen and others go to the event preview; both paths close
        // the editor afterwards.
        if(isArtist) {
            ArtistHomeActivity.start(this, "back");
            StatUtil.trackEvent(null,"EVENT_CLIKE_ME_ARTIST_CREATETEMPLATE_SAVE");
            closeEditor();
        } else {
            if(editor == null){
                return;
            }
            EventPreviewActivity.start(this, editor.getProject());
            StatUtil.trackEvent(this,"EVENT_CLICK_CREATE_EDITOR_SAVE");
            closeEditor();
        }
    }

	private void hideSaveSuccess(){
		// Called from onResume so the overlay is gone when the user comes back.
		final View layout = findViewById(R.id.save_success_layout);
		final View content = layout.findViewById(R.id.save_success_content); 

        layout.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
	}

    /**
     * 保存当前编辑内容
     */
    private void onSaveClick() {
        // The login check takes a retry action, so after signing in the login flow can run this
        // method again.
        if(this.editor == null) {
            return;
        }
        if(!ensureLoggedIn(new Runnable() {
            @Override
            public void run() {
                onSaveClick();
            }
        })) {
            return;
        }

        // Images are preloaded and confirmed before the actual save begins.
        saveProjectThen(new Runnable() {
            @Override
            public void run() {
                saveAndOpenPreview();
            }
        });
    }

    /**
     * Locks editing, closes the view panel and saves locally; non-artists then sync and get the
     * success overlay, artists upload with a second saver and get the overlay when it reports
     * state 5.
     */
    private void saveAndOpenPreview() {
        editor.clearSelection();
        editor.setEditable(false);
        if(currentPanel != null) {
            currentPanel.hide();
        }

        StatUtil.trackEvent(this, "EVENT_CLICK_CREATE_EDITOR_PREVIEW");

        final ProjectModel project = editor.getProject();
        projectSaver = new ProjectSaver(this, project, editor);
        loadingDialog.show();
        loadingDialog.setCancelable(true);
        // Cancelling drops the listeners of whichever saver is current, so a result arriving later
        // shows nothing.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(projectSaver != null) {
                    projectSaver.clearResultListener();
                    projectSaver.clearProgressListener();
                }
            }
        });

        projectSaver.saveToLocal(new ProjectSaver.ResultListener() {
            @Override
            public void onSuccess() {
                ToastUtil.show(PagingEditorActivity.this, "保存到本地成功");
                if(!isArtist){
                    loadingDialog.dismiss();
                    ProjectSyncManager.getInstance().startSync(project);
                    handler.sendEmptyMessage(1);
                    return;
                }
                final ProgressDialog progress = loadingDialog;
                progress.setMessage("正在上传");
                // The uploading saver replaces the field, so a cancel during upload clears its
                // listeners.
                projectSaver = new ProjectSaver(PagingEditorActivity.this, project, editor);
                projectSaver.saveProject(new ProjectSaver.ProgressListener() {
                    @Override
                    public void onStateChanged(int state) {
                        if(state == 5) {
                            progress.dismiss();

                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onError(int state, Throwable t) {
                        progress.dismiss();
                        String message = (t != null && t.getMessage() != null) ? t.getMessage() : "";
                        ToastUtil.showLong(PagingEditorActivity.this, "保存失败:" + message);
                    }

                    @Override
                    public void onProgress(String msg, int progressValue) {
                        // Progress is ignored after the dialog was dismissed or cancelled.
                        if (!progress.isShowing()) {
                            return;
                        }
                        progress.setMessage("正在上传 " + msg);
                        progress.setProgress(progressValue);
                    }
                });
            }

            @Override
            public void onFailure(String msg, int code) {
                // A failure after cancel is ignored because the dialog is no longer showing.
                if (!loadingDialog.isShowing()) {
                    return;
                }
                loadingDialog.dismiss();
                showSaveFailed(msg, code);
            }
        });
    }

    /**
     * Created with the activity on the main thread, so both message types run there; 1 shows the
     * save overlay and then navigates, MSG_SHARE publishes for artists or opens sharing.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    showSaveSuccess(new Runnable() {
                        @Override
                        public void run() {
                            navigateAfterSave();
                        }
                    });
                    break;
                case MSG_SHARE:
                    if(isArtist)
                    {
                        publishArtist();
                    }else{
                        StatUtil.trackEvent(null,"EVENT_CLICK_CREATE_EDITOR_SHARE");
                        openShare((ArrayList<String>) null);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 保存事项
     *
     * @param onDone 保存完成执行
     */
    private void saveProjectThen(final Runnable onDone) {
        // Marks the project as needing save, not saved and without uploaded resources, and stores
        // those flags locally before anything else happens.
        final ProjectModel project = editor.getProject();
        if (project == null) {
            return;
        }

        project.setResourceUploaded(false);
        project.setSaved(false);
        project.setNeedSave(true);
        ApiManager.getLocalService().saveProject(project, false);

        loadingDialog.show();
        loadingDialog.setCancelable(false);

        // Work is posted to the editor; without a project or document onDone runs right away.
        editor.post(new Runnable() {
            @Override
            public void run() {
                EditorView editorView = editor;
                if(editorView == null || editorView.getProject() == null) {
                    onDone.run();
                    return;
                }
                Document document = editorView.getDocument();
                if(document == null) {
                    onDone.run();
                    return;
                }

                // Confirmation is needed when offline or when preloading up to SAVE_IMAGE_LIMIT
                // page images reports true; cancelling the dialog leaves onDone unrun.
                final boolean needConfirm = !NetworkUtils.isConnected(PagingEditorActivity.this)
                        || editor.getResourceManager().preloadPageImages(document, SAVE_IMAGE_LIMIT);

                // The dialog is handled in the editor's runLater, after the preload has been
                // queued.
                editor.runLater(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if(needConfirm) {
                            final CustomDialog dlg = new CustomDialog(PagingEditorActivity.this);
                            dlg.setTitle(R.string.msg_save_image_timeout);
                            dlg.setMessage("");
                            dlg.setNegativeButton(R.string.text_cancel, null);
                            dlg.setPositiveButton(getString(R.string.text_continue_save), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onDone.run();
                                }
                            }).show();
                        } else {
                            onDone.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Current saver, referenced by the loading dialog's cancel listeners.
     */
    private ProjectSaver projectSaver;
    /**
     * Shows one fixed local-save failure message; msg and code are not displayed.
     */
    private void showSaveFailed(String msg, int code) {
        ToastUtil.showLong(PagingEditorActivity.this, "保存到本地 失败");
    }

    /** 上传 */
    private void publishWork() {
        // Same login retry pattern as saving, followed by the same image preload and confirmation.
        if(editor == null) {
            return;
        }
        if(!ensureLoggedIn(new Runnable() {
            @Override
            public void run() {
                publishWork();
            }
        })) {
            return;
        }

        StatUtil.trackEvent(this, "EVENT_CLICK_CREATE_EDITOR_PREVIEW");

        saveProjectThen(new Runnable() {
            @Override
            public void run() {
                publishNow();
            }
        });
    }

    /**
     * Saves locally, then artists go straight to the publish checks and others post MSG_SHARE so
     * sharing opens through the handler.
     */
    private void publishNow() {
        editor.clearSelection();
        editor.setEditable(false);
        if(currentPanel != null) {
            currentPanel.hide();
        }

        final ProjectModel project = editor.getProject();

        loadingDialog.show();
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(projectSaver != null) {
                    projectSaver.clearResultListener();
                    projectSaver.clearProgressListener();
                }
            }
        });

        projectSaver = new ProjectSaver(this, project, editor);
        projectSaver.saveToLocal(new ProjectSaver.ResultListener() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                if(isArtist){
                    publishArtist();
                }else{
                    handler.sendEmptyMessage(MSG_SHARE);
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                loadingDialog.dismiss();
                showSaveFailed(msg, code);
            }
        });
    }

    /**艺术家发布事项*/
    private void publishArtist(){
        // Templates need at least six pages and no empty page: five pages are rejected before any
        // page is checked.
        StatUtil.trackEvent(null,"EVENT_CLIKE_ME_ARTIST_CREATETEMPLATE_PUBLISH");
        PagingProjectData data = (PagingProjectData) editor.getDocument();
        if(data.getPageCount() < 6) {
            ToastUtil.showLong(null, "不能少于六张内页");
            return;
        }
        for(int i = 0; i < data.getPageCount(); i++) {
            PageData2 page = data.getPage(i);
            if(page != null && page.isEmpty()) {
                ToastUtil.showLong(null, "模板中不能含有空白内页");
                return;
            }
        }

        // Passing the checks opens the review screen for the project.
        WorkAuditActivity.launch(this, editor.getProject(), "editor");
    }

	private void openShare(ArrayList<String> imagePaths) {
        // Starts syncing the project, then opens ShareActivity with its local id; a RESULT_OK from
        // it closes the editor in onActivityResult.
        EditorView editorView = editor;
        if(editorView == null) {
            Logger.warn(TAG, "openShare:mController为空");
            return;
        }

		Intent intent = new Intent(this, ShareActivity.class);
        ProjectModel project = editorView.getProject();
        if(project == null) {
			Logger.warn(TAG, "openShare:ProjectModel为空");
			return;
		}

		final ProjectSyncManager projectSyncManager = ProjectSyncManager.getInstance();
		projectSyncManager.startSync(project);

        intent.putExtra("source", "edit");
        intent.putExtra("local_id", project.getLocalId());

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_SHARE);
        overridePendingTransition(android.R.anim.fade_in, 0);
	}

    /**
     * Receives load results and undo, redo and selection state from the controller.
     */
    private EditorView.EditorCallback editorCallback = new EditorView.EditorCallback() {
        @Override
        public void onError(Throwable t) {
            loadingDialog.dismiss();
            Logger.info(TAG, "open editor fialed",t);
            ToastUtil.show(PagingEditorActivity.this, R.string.msg_loading_failed);
            // A load failure closes the screen.
            finish();
        }

        @Override
        public void onSuccess() {
            loadingDialog.dismiss();
            // onEditorLoaded is posted so it runs after the scroll view's current layout pass.
            pageScrollView.post(new Runnable() {
                @Override
                public void run() {
                    onEditorLoaded();
                }
            });
        }

        @Override
        public void onStateChange(boolean canRedo, boolean canUndo) {
            // Toolbar may not exist yet, so state updates before layout are skipped.
            if (toolbar != null) {
                toolbar.setRedoEnabled(canRedo);
                toolbar.setUndoEnabled(canUndo);
            }
        }

        @Override
        public void onSelectionChanged() {
            if(toolbar != null) {
                boolean b = editor.getSelectedElement() != null;
                toolbar.setCopyEnabled(b);
                toolbar.setLevelEnabled(b);
            }
        }

    };

    /**
     * Background font scan; onDestroy cancels it.
     */
    private AsyncTask<Void, Void, List<ResourceData>> loadTask;

    /**
     * Inserts the controller's root view at the top of the scroll content, sets the first visible
     * band to 0 through the visible height, shows page controls and, for non-artist projects,
     * starts the missing-font scan.
     */
    private void onEditorLoaded() {
        ViewGroup scrollContent = (ViewGroup) findViewById(R.id.editorScrollContent);
        if(scrollContent == null || editor == null){
            return;
        }

        ViewGroup view = (ViewGroup) editor.getRootView();
        if(view == null){
            return;
        }
        scrollContent.addView(view,0);
        view.post(new Runnable() {
            @Override
            public void run() {
                if(editor == null) {
                    return;
                }
                editor.setVisibleRect(0, 0, screenWidth, getPageTotal());
            }
        });
        pageControlLayout.setVisibility(View.VISIBLE);

        finishEditingSafely();

        // Restored or drafted projects count as modified, so leaving asks whether to save.
        if(getIntent().getBooleanExtra(EXTRA_IS_RESTORE,false) || editor.getProject().isHasDraft()){
            editor.markModified();
        }

		if(pageScrollView instanceof PageScrollView) {
            ((PageScrollView) pageScrollView).setViewport((ViewGroup) view.getChildAt(0));
        }

        if(!isArtist){
            loadTask = new AsyncTask<Void, Void, List<ResourceData>>() {
                @Override
                protected List<ResourceData> doInBackground(Void... params) {
                    // Runs off the main thread; each page adds fonts missing from fontList, and
                    // cancellation stops the loop early.
                    PagingProjectData document = (PagingProjectData) editor.getDocument();
                    if(document == null) {
                        return null;
                    }

                    int cnt = document.getPageCount();
                    ArrayList<ResourceData> list = new ArrayList<>();

                    for (int i = 0; i < cnt; i++) {
                        if (isCancelled()) {
                            return null;
                        }
                        PageData2 page = document.getPage(i);
                        if(page == null) {
                            continue;
                        }

                        EditorUtils.collectMissingFonts(editor, fontList, list, page);
                    }
                    return list;
                }

                @Override
                protected void onPostExecute(List<ResourceData> list) {
                    onResourcesLoaded(list);
                }

                protected void onResourcesLoaded(List<ResourceData> list) {
                    if(isCancelled() || list == null) {
                        return;
                    }
                    // Fonts found open the dialog; none found hides it.
                    if (list.size() > 0) {
                        addResources(list);
                    } else {
                        fontListDialog.setVisibility(View.GONE);
                    }
                }

            };
            loadTask.execute();
        }

    }

    /**
     * Called after loading, on resume and before exiting home.
     */
    private void finishEditingSafely(){
        if (editor != null){
			editor.setEditingProject();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    	Logger.debug(TAG, "onSaveInstanceState");

        // Nothing is stored while the editor is missing or not visible.
        if(this.editor == null || !editor.isVisible()) {
            return;
        }

        // Unsaved changes go to the draft file, and the current JSON travels with the parcelled
        // project, which onCreate prefers on restore.
        if(editor.hasChanges()){
            editor.saveDraft();
        }
        this.editor.getProject().setJsonData(editor.toJson());
        outState.putParcelable(EXTRA_PROJECT, this.editor.getProject());
    }
    @Override
    protected void onDestroy() {
        // Closes the statistics event started in onCreate, tagged with the entry source.
        StatUtil.endEvent("EVENT_ACTIVE_CREATE_EDITOR", "source", source, "cate", "new-editor");

        if(loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }

    	Logger.debug(TAG, "onDestroy");
    	if(networkReceiver != null) {
    		networkReceiver.unregister(this);
    		networkReceiver = null;
    	}
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (currentPanel != null) {
            currentPanel.reset();
        }
        if(textPanel != null) {
            textPanel.release();
        }

        // editor and pagingController refer to the same controller, so each reference is released,
        // detached from callback and host, handed to the leak watcher and cleared.
        if (editor != null) {
            editor.release();
            editor.setCallback((EditorView.EditorCallback) null);
            editor.setHost((EditorHost) null);
            AppState.getInstance().getLeakWatcher().watch(editor);
            editor = null;
        }
        if(pagingController != null) {
            pagingController.release();
            pagingController.setCallback((EditorView.EditorCallback) null);
            pagingController.setHost((EditorHost) null);
            AppState.getInstance().getLeakWatcher().watch(pagingController);
            pagingController = null;
		}

        // Cancels requests tagged "editor" and drops the image loader registered under the same
        // tag.
        ApiManager.getRequest("editor").cancelAll();
        ImageLoaderFactory.remove("editor");
        PubResManager.release();

        AppState.getInstance().getLeakWatcher().watch(this);

        System.gc();

        super.onDestroy();
    }

    @Override
    public ImageLoader getActivityHelper() {
        // Image loader scoped to the "editor" tag, removed in onDestroy.
        return ImageLoaderFactory.get(this, "editor");
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "onStop");
        super.onStop();
    }

    /**
     * Runs the action only after write storage permission is granted; a denial shows a toast.
     */
    private void checkStoragePermission(final Runnable action) {
        PermissionManager.getInstance().request(this, new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE"
        }, new PermissionRequester() {
            @Override
            public void onGranted() {
                if(action != null) {
                    action.run();
                }
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(PagingEditorActivity.this, R.string.msg_read_image_permission_denied, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PermissionManager needs the raw results to call back the matching requester.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    public void setStatus(String status) {
        // The editor asks for an action by element type: text opens the keyboard, img reopens the
        // picker to change the picture, card opens the card dialog.
        if("text".equals(status)) {
            if(textPanel != null) {
                textPanel.showKeyboard(true);
            }
        } else if("img".equals(status)){
            editImage(true);
        } else if("card".equals(status)) {
            openCardEditorIfNeeded();
        }
    }

    private void openCardEditorIfNeeded() {
        Element2 e = editor.getSelectedElement();
        // The instanceof test also rejects a null selection.
        if(!(e instanceof Element2)) {
            return;
        }
        Element2 ce = e;
        if (!"card".equals(ce.getType())) {
            return;
        }

        if(cardEditFragment != null && cardEditFragment.isVisible()) {
            cardEditFragment.dismiss();
        }
        cardEditFragment = CardEditFragment.createForType(editor, ce);
        if(cardEditFragment != null) {
            cardEditFragment.show(getSupportFragmentManager(), cardEditFragment.getClass().getName());
        }
    }

    /**
     * Back handling in order: leave an editor mode, close the brush config panel, hide fragment
     * panels, uncheck a checked tab. It returns false only when nothing was closed and isSaved()
     * is false, which lets onBackPressed go on to leave.
     */
    private boolean handleBackPress() {
        if(editor !=null) {
            if(editor.exitCurrentMode()) {
                // After leaving a mode, the brush panel closes only when neither drawing nor
                // erasing remains.
                if(!editor.isDrawing() && !editor.isErasing()){
                    hideBrushPanel();
                }

                return true;
            }

            if(currentPanel == brushConfigPanel) {
                hideBrushPanel();
                return true;
            }
        }

        // 隐藏面板
        boolean stateChanged = hideAllPanels();

        if(closeTabIfChecked()) {
            return true;
        }
        if(!stateChanged && !editor.isSaved()) {
            return false;
        }

        return true;
    }

    /**
     * Clears currentPanel only when it was the brush panel, so another open view panel is left
     * alone.
     */
    private void hideBrushPanel(){
        brushConfigPanel.hide();
        if(currentPanel == brushConfigPanel) {
            currentPanel = null;
        }
    }

    @Override
    public void onBackPressed2() {
        handleBackPress();
    }

    @Override
    public void onBackPressed() {

        StatUtil.trackEvent(this, "EVENT_CLICK_CREATE_EDITOR_BACK");

        if(handleBackPress()) {
            return;
        }

        // Unsaved changes open the save prompt instead of leaving.
        if(editor.hasChanges()) {

            showSaveDialog();
            return;
        }

        ProjectModel project = editor.getProject();
        if(project == null) {
            return;
        }

        // Needs save but not saved yet; the value is passed on to exitWithoutSaving.
        boolean isSave = project.isNeedSave() && !project.isSaved();
        exitWithoutSaving(isSave);
    }

    private void showSaveDialog() {
        // Saving goes through the login and image checks; not saving leaves at once.
        CustomDialog dlg = new CustomDialog(this);
        dlg.setTitle(getString(R.string.text_ask_save_title));
        dlg.setPositiveButton(R.string.text_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSaveClick();
            }
        });

        dlg.setNegativeButton(getString(R.string.text_not_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitWithoutSaving(false);
            }
        });

        dlg.show();
    }

    private void exitWithoutSaving(boolean isSave) {
        try {
            // A project at version 1 that is not a copy and does not need saving is deleted as
            // unsaved; any other project is kept with its draft flag cleared.
            ProjectService.clearEditingProjectId(this);
            ProjectModel project = editor.getProject();
            Logger.info(TAG, "exitNotSave:" + project);
            if(project.getVersion() == 1 && project.getCopiedId() == null && !project.isNeedSave()) {
                Logger.info(TAG, "exitNotSave:version=1,not copy,not need save,delete");
                ApiManager.getLocalService().deleteUnsavedProject(project);
            } else {
                project.setHasDraft(false);
                ApiManager.getLocalService().save2(project);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.info(TAG, "exitNotSave", e);
        }
        closeEditor();
    }

    /** 取消选中的底部标签 */
	public boolean closeTabIfChecked() {
        // Unchecks only the first checked tab; its checked listener then hides that tab's panel.
        ViewGroup tabLayout = (ViewGroup) findViewById(R.id.editor_main_tab_layout);
        if(tabLayout != null) {
            for (int i = 0; i < tabLayout.getChildCount(); i++) {
                View child = tabLayout.getChildAt(i);
                if (child instanceof CompoundButton) {
                    CompoundButton btn = (CompoundButton) child;
                    if (btn.isChecked()) {
                        btn.setChecked(false);
                        return true;
                    }
                }
            }
        }
		return false;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller's root view gets the key first; editor must be non-null here.
        View view = editor.getRootView();
        if(view != null) {
            if(view.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

	private void closeEditor() {
        System.out.println("####SaveSuccess closeEditor");

		// Remembers the project's local id in ProjectService.cacheRoot and releases the controller
		// only when nothing is unsaved.
		if(editor != null) {
	        ProjectModel project = editor.getProject();
	        if(project!=null) {
	        	ProjectService.cacheRoot = project.getLocalId();
	        }
			
			if(!editor.hasChanges()){
				editor.release();
			}
        }

        // Shared template managers are cleared, the editing id forgotten and RESULT_OK returned to
        // the caller.
        PageTemplateManager.getInstance().clear();
        TemplateSelectManager.getInstance().release();
        ProjectService.clearEditingProjectId(this);
        setResult(RESULT_OK);

        System.out.println("####SaveSuccess closeEditor end");

        finish();
    }

	private NetworkReceiver.NetworkListener networkListener = new NetworkReceiver.NetworkListener() {
        @Override
        public void onConnectivityChanged(boolean connected, boolean wifi) {
            // Any connection makes the typeface manager retry failed font downloads.
            if(connected || wifi) {
            	TypefaceManager.getInstance().retryFailed();
            }
        }
    };

    /**
     * Slides the tab bar back in, or down by its measured height; hiding also unchecks every tab,
     * whose listeners then close their panels.
     */
    private void animateToolbar(boolean show) {
        if(toolbarAnimator != null && toolbarAnimator.isRunning()) {
            toolbarAnimator.cancel();
        }

        int fromHeight = tabLayout.getMeasuredHeight();

        if(show){
            tabLayout.animate().translationY(0).start();
        }else{
            tabLayout.animate().translationY(fromHeight).start();
            if(tabLayout != null){
                for (int i = 0; i < tabLayout.getChildCount(); i++) {
                    View child = tabLayout.getChildAt(i);
                    if (child instanceof CompoundButton) {
                        ((CompoundButton) child).setChecked(false);
                    }
                }
            }
        }

        updateTabState();
    }

	/**
	 * 根据选中元素的类型切换编辑面板
	 * */
    @Override
    public void setPageData(String status, JSONData data) {
		// A null status changes nothing, not even the fragment panels.
		if(status == null)return;

        // Fragment panels always close first, then a view panel is chosen by element type.
        hideAllPanels();

		switch (status) {
			case "img":
            case "paster":
            case "card":
				// Selecting the same element type again only makes the panel non-editable and
				// returns, leaving the tab bar as it is.
				if (currentPanel == opacityPanel) {
					currentPanel.setEditable(false);
					return;
				} else {
					if (currentPanel != null)
						currentPanel.hide();
					currentPanel = opacityPanel;
					currentPanel.show2();

                    animateToolbar(false);

				}
				break;
			case "text":
				if (currentPanel == textPanel) {
					currentPanel.setEditable(false);
					return;
				} else {
					if (currentPanel != null)
						currentPanel.hide();
					currentPanel = textPanel;
					textPanel.show2();

                    animateToolbar(false);
				}
				break;
			default:
				// Brush elements get the brush config panel; any other status brings the tab bar
				// back, but only when a view panel was open.
				if (data instanceof BrushElement) {
					if (currentPanel == brushConfigPanel) {
						currentPanel.setEditable(false);
                        return;
					}else {
						if (currentPanel != null)
							currentPanel.hide();
						currentPanel = brushConfigPanel;
						currentPanel.show2();
					}
				}else {
                    if(currentPanel != null) {
                        showToolbar();
                    }
                }
		}
    }

    @Override
    public void showToolbar(){
        // Closing a view panel also scrolls the content back into view through hideToolbar.
        if(currentPanel != null) {
            currentPanel.hide();
            hideToolbar();
        }
        currentPanel = null;
        animateToolbar(true);
    }

    @Override
    public void selectPage(int index, boolean animated) {
        // Both branches call smoothScrollTo, with index used as a vertical pixel offset.
        if (animated) {
            pageScrollView.smoothScrollTo(0, index);
        } else {
            pageScrollView.smoothScrollTo(0, index);
            pageScrollView.smoothScrollTo(0, index);
        }
	}
	
    @Override
    public void hideToolbar() {
        // The throwable only makes the log carry the caller's stack.
        Logger.debug(TAG, "scrollToCorrectPosition:", new Throwable());


        if(pageScrollView instanceof PageScrollView) {
            int top =  editor.getContentView().getTop();
            int scrollY = pageScrollView.getScrollY();
            // Keeps the content view inside the visible band: top 200 with scrollY 100 scrolls to
            // 200; bottom 1500, scrollY 800 and height 900 ends below 1700, so it scrolls to 600.
            if(top > scrollY) {
                pageScrollView.smoothScrollTo(0, top);
            } else {
                int bottom = editor.getContentView().getBottom();
                int height = getPageTotal();
                if(bottom < scrollY + height) {
                    pageScrollView.smoothScrollTo(0, bottom - height);
                }
            }
        }
	}

    @Override
    public void showProgress() {
		// A running page animation is cancelled before the two zero-distance smooth scrolls.
		if(pageAnimator != null) {
            pageAnimator.cancel();
            pageAnimator = null;
		}

		pageScrollView.smoothScrollBy(0, 0);
        pageScrollView.smoothScrollBy(0, 0);
    }

    public int getScreenWidth(){
    	return screenWidth;
    }

    @Override
    public int getPageTotal() {
        // Visible content height inside the padding, e.g. 1600 height, 400 bottom and 0 top
        // padding gives 1200.
        return pageScrollView.getHeight() - pageScrollView.getPaddingBottom() - pageScrollView.getPaddingTop();
    }
    private int defaultPaddingBottom;
    private PagingEditorController pagingController;
	private PageTemplateManager pageTemplateManager;

	/**
	 * Sets the scroll view's bottom padding to totalHeight, with -1 restoring the original
	 * padding; values at or above the view's height are ignored, and the editor's visible band is
	 * then recomputed.
	 */
	@Override
    public void setCurrentPage(int totalHeight) {
		if(pageScrollView == null || editor == null){
			return;
		}
        if(totalHeight == -1) {
            totalHeight = defaultPaddingBottom;
        }

        if(totalHeight >= pageScrollView.getHeight()) {
            return;
        }
        pageScrollView.setPadding(pageScrollView.getPaddingLeft(), pageScrollView.getPaddingTop(), pageScrollView.getPaddingRight(), totalHeight);

        int lastY = getCurrentIndex();
        editor.setVisibleRect(0, lastY, pageScrollView.getWidth(), lastY + getPageTotal());
	}

    @Override
    public int getCurrentIndex() {
        // The current scroll offset in pixels.
        return pageScrollView.getScrollY();
    }

	private ProgressDialog loadingDialog;
	private DialogInterface.OnCancelListener cancelListener;

	@Override
    public void hideProgress() {
 		// Shows the loading dialog.
 		loadingDialog.show();
	}

	@Override
    public void refreshView() {
		// Dismisses the loading dialog.
		loadingDialog.dismiss();
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the open view panel and saves a draft when there are unsaved changes, so leaving
        // the app keeps edits.
        if(currentPanel != null) {
            currentPanel.reset();
        }

        if(editor.hasChanges()) {
            editor.saveDraft();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        // Refreshes the open view panel, resyncs the visible band with the scroll position and
        // hides any leftover save overlay.
        if(currentPanel != null) {
            currentPanel.refresh();
        }

        finishEditingSafely();

        if(editor != null){
            int lastY = getCurrentIndex();
            editor.setVisibleRect(0, lastY, pageScrollView.getWidth(), lastY + getPageTotal());
        }
        hideSaveSuccess();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		
		// The text panel consumes its own results first.
		if(textPanel.handleActivityResult(requestCode, resultCode, data)){
			return;
		}
		
        switch (requestCode) {
            case REQUEST_SHARE: {
                // Only a successful share leaves: artists return home, others go to the preview,
                // and the editor closes.
                if (Activity.RESULT_OK == resultCode) {
                    if(isArtist){
                        ArtistHomeActivity.start(this,"back");
                    }
                    else{
                        // 跳转到预览界面
                        EditorView editorView = editor;
                        if(editorView == null) {
                            return;
                        }
                        ProjectModel project = editorView.getProject();
                        EventPreviewActivity.start(this, project);
                    }
                    closeEditor();
                }
                break;
            }
            case REQUEST_IMAGE_EDIT: {
                if(resultCode == Activity.RESULT_OK) {
                    // data_id was set from the element layer in editImage and tells the editor
                    // which element to update.
                    int dataId = data.getIntExtra("data_id", 0);
                    editor.onImageEdited(data, dataId);
                }
                break;
            }
        }

		// Other results, including the ones handled above, also go to the resource helper.
		ResourceDownloadHelper resourceSource = editor.getResourceSource();
		if(resourceSource != null) {
			resourceSource.onActivityResult(requestCode, resultCode, data);
		}
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev); 
	}

	@Override
	public boolean handle(final Throwable t) {
        Thread thread = Thread.currentThread();
        Looper mainLooper = getMainLooper();
        if(thread != mainLooper.getThread()) {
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

		return true;
	}
	
	/**
	 * Deletes the share image file, saves a draft, releases the controller, then opens the home
	 * screen on its first tab.
	 */
	private void exitToHome() {
		if(editor != null) {
			finishEditingSafely();
			ProjectModel project = editor.getProject();
			if(project != null) {
				String shareImagePath = project.getShareImage();
				if(shareImagePath != null) {
					new File(shareImagePath).delete();
				}
			}
			editor.saveDraft();
			editor.release();
		}

		HomeActivity.launchAtTab(this, 0);

        finish();
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.fl_toogle_print_model:
                if(editor != null){
                    // Print mode flips on the root render view, and the button's selected state
                    // mirrors the new mode.
                    ProjectRender projectView = (ProjectRender)editor.getRootView();
                    projectView.setPrintMode(!projectView.isPrintMode());
                    view.setSelected(projectView.isPrintMode());
                    if(projectView.isPrintMode()){
                        StatUtil.trackEvent(null, "EVENT_CLICK_EDITOR_PRINT_MODEL");
                    }
                }
                break;
             case R.id.btn_save:
                 onSaveClick();
                 break;
            case R.id.text_font_list_content:
                // Closing the font dialog marks every listed font id as ignored in the document;
                // errors go to the crash service.
                fontListDialog.setVisibility(View.GONE);
				try{
					HashSet<String> resIds = new HashSet<>();
					for(int i = 0; i < fontResources.size(); i++){
						ResourceData resourceData = fontResources.get(i);
						if(resourceData != null){
							resIds.add(resourceData.getResId());
						}
					}
					EditorUtils.markFontsIgnored((PagingProjectData)editor.getDocument(), resIds);
				}
				catch(Exception exception){
					CrashReport.postCatchedException(exception);
				}
                break;
            case R.id.btn_publish:
                publishWork();
                break;
        }
    }

    /**
     * Recreated for every paid font; the old reference is dropped first.
     */
    private PayDialogFragment payDialog;
    private UserModel currentUser;
    @Override
    public void onResourceSelected(final ResourceData data) {
        pendingFont = data;
        currentUser = ApiManager.getUserSession().getUser();

        if(data.getBuyed()) {
            StatUtil.trackEvent(null,"EVENT_CLIKE_CREATE_TEMPLATE_FONT_DOWNLOAD","cate", "editor");
            ResourceDownloader.getInstance().downloadFont(data, typefaceCallback);
            fontAdapter.notifyDataSetChanged();
            return;
        }

        if (data.getPrice() > 0) {
            StatUtil.trackEvent(null,"EVENT_CLIKE_CREATE_TEMPLATE_FONT_PAY","cate", "editor");
            if (payDialog != null) {
                payDialog = null;
            }
            if (payDialog == null) {
                payDialog = PayDialogFragment.newInstance(currentUser.getId(), data.getResId());
            }
            payDialog.show(getSupportFragmentManager(), "buyfont");
            payDialog.setResultListener(new PayDialogFragment.PayResultListener() {
                @Override
                public void onPaySuccess(String payModel, String desc) {
                    StatUtil.trackEvent(null,"EVENT_ATIVE_CREATE_TEMPLATE_FONT_PAY_SUCESS","cate", "editor");
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                    ToastUtil.showLong(null, getString(R.string.text_successfully_bought));
                    ResourceDownloader.getInstance().downloadFont(data, typefaceCallback);
                }

                @Override
                public void onPayFailure(String s, String s1, int errorCode) {
                    // The "用户已购买" message is treated like a success and starts the download.
                    if (TextUtils.equals("用户已购买", s1)) {
                        if (payDialog != null) {
                            payDialog.dismiss();
                        }
                        ResourceDownloader.getInstance().downloadFont(data, typefaceCallback);
                    } else {
                        ToastUtil.showLong(null, "失败：" + s1);
                    }
                }
            });
            return;
        }

        HashMap<String, Object> payload = new HashMap<>();
        payload.put("purpose", "buy_res");
        payload.put("pay_data", data.getResId());
        // The user id is filled into the free payment path by ApiUrls.
        ApiManager.getDefaultRequest().requestTyped("post", ApiUrls.getApiUrl("users/%d/free_payment", currentUser.getId()), payload, null,
                PayOrderModel.class, new HttpService.ResponseCallback<PayOrderModel>() {

            @Override
            public HttpService.RequestHandle onSuccess(PayOrderModel result) {
                StatUtil.trackEvent(null,"EVENT_CLIKE_CREATE_TEMPLATE_FONT_DOWNLOAD","cate", "editor");
                if (result.getError() == 0) {
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                    ResourceDownloader.getInstance().downloadFont(data, typefaceCallback);
                }
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String errmsg, int errcode) {
                // The same message, or error code 1204, also leads to the download; other errors
                // are shown as a toast.
                if (TextUtils.equals("用户已购买", errmsg)
                    || errcode == 1204) {
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                    ResourceDownloader.getInstance().downloadFont(data, typefaceCallback);
                } else {
                    ToastUtil.showLong(null, "失败：" + errmsg);
                }
                return null;
            }
        });
    }

    /**
     * Loads the picked brush resource, then closes panels and starts drawing with it.
     */
    private final EditorResSelectFragment.ItemCallback brushCallback = new EditorResSelectFragment.ItemCallback() {
        @Override
        public void onItemAction(Object data, int position) {
            if(data instanceof ResourceData) {
                final ResourceData resourceData = (ResourceData) data;
                loadResourceAndRun(resourceData, new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed2();
                        applyBackground(resourceData);
                    }
                });
            }
        }
    };

    /**
     * CompoundButton toggles before its click listener runs, so the clicked tab is already checked
     * here; unchecking the other tabs makes their listeners hide their panels.
     */
    private final View.OnClickListener mainTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup group = tabLayout;
            if(group != null) {
                Logger.debug(TAG, "MainBthClick===============================================" + ((CompoundButton) v).getText());
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (child instanceof CompoundButton) {
                        CompoundButton btn = (CompoundButton) child;
                        if (btn != v && btn.isChecked()) {
                            btn.setChecked(false);
                            Logger.debug(TAG, "MainBthClick hide:" + btn.getText());
                        }
                        if (v == btn) {
                            Logger.debug(TAG, "MainBthClick view:" + btn.getText() + ",checked=" + btn.isChecked());
                        }
                        Logger.debug(TAG, "MainBthClick:" + btn.getText() + ",checked=" + btn.isChecked());
                    }
                }
                Logger.debug(TAG, "MainBthClick------------------------------------------");
            }
            switch (v.getId()) {
                case R.id.btnEditBg:
                    StatUtil.trackEvent(PagingEditorActivity.this, "EVENT_CLICK_CREATE_EDITOR_BACKGROUND_MENU");
                    break;
                case R.id.btnAddPaster:
                    StatUtil.trackEvent(PagingEditorActivity.this, "EVENT_CLICK_CREATE_EDITOR_STICKERS_MENU");
                    break;
                case R.id.btnAddText:
                    StatUtil.trackEvent(PagingEditorActivity.this, "EVENT_CLICK_CREATE_EDITOR_TEXT_MENU");
                    break;
                case R.id.btnAddImage:
                    StatUtil.trackEvent(PagingEditorActivity.this, "EVENT_CLICK_CREATE_EDITOR_IMAGES_MENU");
                    break;
                case R.id.btnAddBrush:
                    StatUtil.trackEvent(PagingEditorActivity.this, "EVENT_CLICK_CREATE_EDITOR_PENCIL_MENU");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A single paster is placed at a random spot; a list goes through addPasters for the
     * three-column layout.
     */
    private final EditorResSelectFragment.ItemCallback pasterCallback
        = new EditorResSelectFragment.ItemCallback() {
        @Override
        public void onItemAction(Object data, int position) {
            if(data instanceof ResourceData) {
                final ResourceData resourceData = (ResourceData) data;

                Logger.debug(TAG, "do add paster");
                loadResourceAndRun(resourceData, new Runnable() {
                    @Override
                    public void run() {
                        createPasterElement(resourceData, null);
                        onBackPressed2();
                    }
                });
            } else if(data instanceof List) {
                final List<ResourceData> pasters = (List<ResourceData>) data;
                addPasters(pasters);
            }
        }
    };

    /**
     * Applies the first source of the picked resource as page background with its optional bg_mode
     * style; non-resource data shows a failure toast.
     */
    private EditorResSelectFragment.ItemCallback bgCallback = new EditorResSelectFragment.ItemCallback() {
        @Override
        public void onItemAction(Object data, int position) {
            if(data instanceof ResourceData) {
                final ResourceData resourceData = (ResourceData) data;
                loadResourceAndRun(resourceData, new Runnable() {
                    @Override
                    public void run() {
                        editor.setBackgroundImage(resourceData.getSourceAt(0), resourceData.getStrStyle("bg_mode", null));
                        onBackPressed2();
                    }
                });
            } else {
                ToastUtil.show(null, R.string.msg_failed_to_setup_background);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener tabCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.debug(TAG, "tab change:" + buttonView.getText() + ", checked=" + isChecked);

            // Checking any tab clears the selection first, so a view panel for the old element
            // does not stay tied to it.
            if (isChecked) {
                editor.clearSelection();
            }

            switch (buttonView.getId()) {
                case R.id.btnEditBg:
                    // The background tab scrolls the bottom bar to its start; the card tab scrolls
                    // it to the card tab's left edge.
                    bottomToolBar.scrollTo(0, 0);
                    toggleBackgroundPanel(isChecked);
                    break;
                case R.id.btnAddPaster:
                    togglePasterPanel(isChecked);
                    break;
                case R.id.btnAddText:
                    toggleTextPanel(isChecked);
                    break;
                case R.id.btnAddImage:
                    toggleImagePanel(isChecked);
                    break;
                case R.id.btnAddBrush:
                    toggleBrushPanel(isChecked);
                    break;
                case R.id.btnAddCard: {
                    View lastTab = findViewById(R.id.btnAddCard);
                    bottomToolBar.scrollTo(lastTab.getLeft(), 0);
                    toggleCardPanel(isChecked);
                    break;
                }
                default: break;

            }
        }
    };


    private View.OnClickListener pageButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			if(editor == null || !editor.isVisible()) {
				return;
			}
            int id = v.getId();
            // Offset passed to incPage and decPage: 1080 px gives 1080 * 1.7786666 / 2 = 960 after
            // truncation.
            int currentPageIndex = (int) (screenWidth * 1.7786666F / 2.0F);
            if(id == R.id.btnIncPage) {
                // A failed move disables the pressed button and re-enables the opposite one, so
                // each button turns off at its end of the pages.
                if(!editor.incPage(currentPageIndex)) {
                    v.setEnabled(false);
                } else {
                    v.setEnabled(true);
                }
                findViewById(R.id.btnDecPage).setEnabled(true);
            } else if(id == R.id.btnDecPage) {
                if(!editor.decPage(currentPageIndex)) {
                    v.setEnabled(false);
                } else {
                    v.setEnabled(true);
                }
                findViewById(R.id.btnIncPage).setEnabled(true);
            }

        }
    };

	/**
	 * Returns true when the user is signed in. Otherwise action is handed to the login flow.
	 */
	private boolean ensureLoggedIn(Runnable action) {
        // checkLogin returns true when login is still needed, so the result is inverted.
        return !checkLogin(action);
	}
	
	private boolean canClose() {
		return true;
	}

	/**
	 * Page name "编辑器" is the name passed to BaseActivity2.
	 */
	@Override
    protected String getPageName() {
        return "编辑器";
    }

    @Override
    public Activity getActivity() {
        return this;
    }

	@Override
    protected boolean isSwipeCloseEnabled() {
        // Swipe-to-close is off for this screen.
        return false;
    }
}
