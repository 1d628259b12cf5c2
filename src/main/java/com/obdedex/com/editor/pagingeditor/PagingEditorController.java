/*
 * Drives a multi-page editor: project JSON is parsed into pages on a background HandlerThread,
 * then on the main thread a ProjectRender holds every page view while one page is active and at
 * most one element is selected with an edit frame. Edits go through addHistory, which flags the
 * project modified, records an Undoable in the UndoManager and debounces a draft write; undo and
 * redo come back through onUndoRedo, which scrolls to and reselects what changed. loadProject must
 * run before loadData or loadFromJson, because the background load stops without a project. One
 * static instance exists at a time, and release() saves unsaved changes and drops every reference.
 */
package com.obdedex.com.editor.pagingeditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.editor.BackgroundInfo;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.editor.EditorHost;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.ElementUtils;
import com.obdedex.com.editor.core.BrushElement;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.ElementFactory;
import com.obdedex.com.editor.core.GroupData;
import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.core.Document;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.history.AttributeChange;
import com.obdedex.com.editor.history.AttributesChange;
import com.obdedex.com.editor.history.ChildAttachChange;
import com.obdedex.com.editor.history.HasItem;
import com.obdedex.com.editor.history.ItemChange;
import com.obdedex.com.editor.history.ItemsIndexChange;
import com.obdedex.com.editor.history.PageChange;
import com.obdedex.com.editor.pagingeditor.data.PagingProjectData;
import com.obdedex.com.editor.pagingeditor.render.ProjectRender;
import com.obdedex.com.editor.pagingeditor.ui.PageOptionMenu;
import com.obdedex.com.editor.render.BrushRender;
import com.obdedex.com.editor.render.ElementRender;
import com.obdedex.com.editor.render.PageRender;
import com.obdedex.com.editor.resource.ProjectFileStore;
import com.obdedex.com.editor.resource.ResourceDownloadHelper;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.touch.BrushTouchHandler;
import com.obdedex.com.editor.touch.ElementFrameListener;
import com.obdedex.com.editor.touch.EventDispatcher;
import com.obdedex.com.editor.touch.PageTouchListener;
import com.obdedex.com.editor.ui.EditActionBar;
import com.obdedex.com.editor.ui.ElementEditFrame;
import com.obdedex.com.editor.util.ColorParser;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.util.EditorUtils;
import com.obdedex.com.editor.history2.UndoManager;
import com.obdedex.com.editor.history2.Undoable;
import com.obdedex.com.util.BeanUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.TouchPointRecorder;
import com.obdedex.com.util.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class PagingEditorController implements EditorView, PagingListener {
    public static final String TAG = "EditorController";
    private Context context;
    private WeakReference<EditorCallback> listenerRef;

    private ResourceDownloadHelper resourceManager;

    private ProjectModel project;

    /**
     * Three change flags. markModified sets dirty and snapshotDirty and clears saved; isReady
     * clears dirty and sets saved after a successful database save; checkPermissions clears
     * snapshotDirty once page images are written. saveDraft touches none of them, so release()
     * still sees dirty after a draft write and writes the draft again.
     */
    private boolean dirty;
    private boolean saved;
    private boolean snapshotDirty;

    private ProjectFileStore projectFiles;
    /**
     * Returned by getName and set only through setEditSessionId; nothing else in this class reads
     * it.
     */
    private String editSessionId;

    private final int screenWidth;

    /**
     * Runs the JSON parsing posted by loadData and loadFromJson. It is created lazily by post and
     * postDelayed and quit in release().
     */
    private HandlerThread backgroundThread;
    public static final String BACKGROUND_THREAD_NAME = "editor-background";

    private ExecutorService executor;


    private UndoManager historyManager;
    private Canvas renderCanvas;

    private BackgroundInfo editorState;

    /**
     * autoSelectSuspended is true while an element is selected, so the auto page selection in
     * setVisibleRect cannot switch the active page under it. editing is brush mode, switched by
     * startBrush and exitBrushMode; previewMode is set by setEditable and dims elements to alpha
     * 50.
     */
    private boolean autoSelectSuspended;
    private boolean editing;
    private boolean previewMode;
    /**
     * Stored by runOnIdle and run at the end of every setEditable call, not when it is stored.
     */
    private Runnable modeChangeCallback;
    private PageOptionMenu pageOptionMenu;
    private View.OnClickListener elementClickListener;
    private EventDispatcher eventDispatcher = new EventDispatcher();
    /**
     * Time of the last accepted page move, used by movePageToIndex to drop moves that come within
     * 250 ms of each other.
     */
    private long lastMoveTime;
    /**
     * Buttons of the page option menu act on the active page: insert shows the host toolbar with
     * argument 2, delete removes the page unless it is the only one, move-down calls
     * onPageChanged, which moves the page one slot later, and move-up calls onPageSelected, which
     * moves it one slot earlier.
     */
    private final PageOptionMenu.PageOptionListener pageOptionListener = new PageOptionMenu.PageOptionListener() {
        @Override
        public void onInsertClick(View view) {
            pageScroller.setToolbarVisible(true, 2);
        }

        @Override
        public void onDeleteClick(View view) {
            removePageIfAllowed(pageData);
        }

        @Override
        public void onMoveDownClick(View view) {
            onPageChanged(pageData);
        }

        @Override
        public void onMoveUpClick(View view) {
            onPageSelected(pageData);
        }
    };
    // page view
    private ProjectRender pageContainer;
    /**
     * Resource-collecting tasks started by loadPageResources, kept so release() can cancel them;
     * created lazily on the first page add or insert.
     */
    private List<AsyncTask> asyncTasks;
    /**
     * Set at the end of performRender. Until then markModified ignores changes, the picId listener
     * records no files and page-change events do not select pages, so building the pages during
     * load does not count as an edit.
     */
    private boolean rendered;
    private PageRender currentPageView;

    /**
     * Keeps only the application context. screenWidth is read once in pixels and is the width used
     * to create pages, to store the page width in isReady and to centre new images in
     * handleIntent.
     */
    private PagingEditorController(Context context) {
        this.context = context.getApplicationContext();
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static PagingEditorController create(Context context) {
        // Only one controller lives at a time: a previous instance, or the single-page editor's
        // controller, is torn down with release() before the new one replaces it.
        if (EditorController.getInstance() != null) {
            EditorController.getInstance().release();
        }
        if (instance != null) {
            instance.release();
            instance = null;
        }
        instance = new PagingEditorController(context);
        return instance;
    }

    private static PagingEditorController instance;

    public static EditorView getInstance() {
        return instance;
    }

    /**
     * Ends the current selection: the geometry listener and edit frame are detached from the
     * element, the host toolbar is shown again unless brush or preview mode is on, the callback
     * hears of the change and automatic page selection resumes. With nothing selected it returns
     * at once, so the callback is not called.
     */
    @Override
    public void clearSelection() {
        assertMainThread("请在主线程调用:releaseCurrent");

        if (selectedElement == null) {
            return;
        }

        selectedElement.removeListener(selectedAttributeListener);
        elementToolbar.detach(selectedElement);
        selectedElement = null;
        editTargetView = null;
        if (pageScroller != null && !previewMode && !editing) {
            pageScroller.showToolbar();
        }

        EditorCallback callback = listenerRef.get();
        if (callback != null) {
            callback.onSelectionChanged();
        }

        resumeAutoSelect();
    }

    /**
     * 不在主线程调用时抛出 AssertionError
     */
    private void assertMainThread(String message) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new AssertionError(message);
        }
    }

    /**
     * 改变元素属性
     *
     * @param name
     * @param val
     */
    @Override
    public void setAttribute(String name, Object val) {
        Logger.debug(TAG, "setAttribute:name=" + name + ",val=" + val);
        assertMainThread("请在主线程调用:setAttribute");
        // The previous value comes from the element's own setAttribute return, so undo restores
        // whatever the element held just before. With no selection the call does nothing and
        // records no history.
        if (selectedElement != null) {
            Object oldVal = selectedElement.setAttribute(name, val);
            addHistory(new AttributeChange(selectedElement, name, oldVal, val));
        }
    }

    /**
     * 改变元素属性
     *
     * @param name
     * @param val
     */
    @Override
    public void setAttribute(String name, Object val, Object oldVal) {
        assertMainThread("请在主线程调用:setAttribute");
        Logger.debug(TAG, "setAttribute:name=" + name + ",val=" + val);
        // Unlike the two-argument form, the history entry takes oldVal from the caller, so undo
        // restores that value even if the element held something else just before this call.
        if (selectedElement != null) {
            selectedElement.setAttribute(name, val);
            addHistory(new AttributeChange(selectedElement, name, oldVal, val));
        }
    }

    /**
     * 改变元素属性
     *
     * @param names
     * @param vals
     */
    @Override
    public void setAttributes(String[] names, Object[] vals) {
        try {
            assertMainThread("请在主线程调用:setAttributes");
        } catch (RuntimeException e) {
            return;
        }

        if (names.length != vals.length) {
            throw new IllegalArgumentException("name.length!=value.length");
        }

        if (selectedElement == null) {
            return;
        }

        // Old values are collected in the same order as names so AttributesChange can restore each
        // pair; all attributes form one history entry, so a single undo reverts them together.
        Object[] oldVal = new Object[vals.length];
        for (int i = 0; i < names.length; i++) {
            oldVal[i] = selectedElement.setAttribute(names[i], vals[i]);
        }

        addHistory(new AttributesChange(selectedElement, names, oldVal, vals));
        return;
    }

    /**
     * 改变元素属性
     *
     * @param names
     * @param val
     * @param oldVal
     */
    @Override
    public void setAttributes(String[] names, Object[] val, Object[] oldVal) {
        assertMainThread("请在主线程调用:setAttributes");
        if (names.length != val.length) {
            throw new IllegalArgumentException("name.length!=value.length");
        }

        if (selectedElement == null) {
            return;
        }
        // oldVal comes from the caller and must line up with names; only names and val are
        // compared in length here.
        for (int i = 0; i < names.length; i++) {
            selectedElement.setAttribute(names[i], val[i]);
        }
        addHistory(new AttributesChange(selectedElement, names, oldVal, val));
    }

    @Override
    public void addElement(Element2 element) {
        addElement(element, true);
    }

    /**
     * 添加一个元素
     *
     * @param element
     */
    @Override
    public void addElement(Element2 element, boolean clearStack) {
        assertMainThread("请在主线程调用:addElement");
        // Without an active page, that is before the load finishes or after release(), the element
        // is dropped with only a log entry.
        if (pageData == null) {
            Logger.error(TAG, "addElement:mPageData is null" + element);
            return;
        }
        // Brushes are kept in the page's separate brush list and get no z-index; their undo entry
        // is a ChildAttachChange rather than an ItemChange.
        if (element instanceof BrushElement) {
            BrushElement brushElement = (BrushElement) element;
            pageData.addBrush(brushElement);
            addHistory(new ChildAttachChange(pageData, brushElement, true));

            setTitle("add-brush");
        } else {
            // Other elements go on top: the index is one above the page's current maximum, so a
            // maximum of 4 gives 5, and a negative maximum is treated as 0, giving 1.
            int id = pageData.getMaxIndex();
            element.setIndex((id >= 0 ? id : 0) + 1);
            pageData.addChild(element);
            addHistory(new ItemChange(true, element.getIndex(), element, pageData));

            setTitle("add-element");
        }

        // clearStack only decides whether the new element's view is selected and scrolled into
        // view; finding that view needs currentPageView, which activatePage sets.
        if (clearStack) {
            selectView(currentPageView.findElementView(element));
        }
    }


    @Override
    public void removeElement(Element2 element) {
        assertMainThread("请在主线程调用:removeElement");

        // The selection is cleared first so the edit frame is not left on a removed element. The
        // index is read before removal so the ItemChange can put the element back at the same
        // place on undo; resortAll runs on the page afterwards.
        clearSelection();

        PageData2 pageData = this.pageData;
        if (pageData == null) {
            return;
        }
        int index = element.getIndex();
        if (element instanceof BrushElement) {
            BrushElement brush = (BrushElement) element;
            pageData.removeBrush(brush);

            setTitle("remove-brush");
        } else {
            pageData.removeChild(element);

            setTitle("remove-element");
        }
        addHistory(new ItemChange(false, index, element, pageData));

        if (selectedElement == element) {
            selectedElement = null;
        }
        pageData.resortAll();
    }

    /**
     * Keeps the project file store's records in step with image sources once rendering is done. A
     * new picId that is a bare file name, or a path containing the project's event id, is recorded
     * by file name under the project's local id; a path with a slash but without the event id
     * returns early and also skips the old-record step. A differing old value has its record
     * deleted.
     */
    private JSONData.AttributeListener elementAttributeListener = new JSONData.AttributeListener() {
        @Override
        public void onAttributeChanged(PropertyStore store, String name, Object val, Object oldVal) {
            if ("picId".equals(name) && rendered) {
                // 图片素材改变时增加缓存记录，同时删除原来素材的记录
                if (val != null) {
                    String newValue = (String) val;
                    Logger.info(TAG, "image pic changed:" + newValue);
                    if (newValue.contains("/") && !newValue.contains(project.getEventId())) {
                        return;
                    }
                    String localFile = getFileName(newValue);
                    Logger.info(TAG, "image pic changed, add record:" + localFile);
                    if (!projectFiles.addRecord(localFile, project.getLocalId())) {
                        Logger.error(TAG, "image pic change: add record failed");
                    }
                }
                if (oldVal != null && !oldVal.equals(val)) {
                    ProjectFileStore.deleteRecord(getFileName((String) oldVal));
                    Logger.info(TAG, "image pic changed: remove old record:" + oldVal);
                }
            }
        }
    };

    /**
     * Returns the part after the last slash: "a/b/c.webp" gives "c.webp", a name without a slash
     * comes back unchanged, and null gives an empty string.
     */
    public String getFileName(String filePath) {
        if (filePath == null) {
            return "";
        }
        if (!filePath.contains("/")) {
            return filePath;
        }
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    /**
     * Attached to each page by pageListener. Image and card elements get elementAttributeListener
     * when added; when an image is removed its listener is taken off and, if its picId contains
     * the project's event id, the record for that file name is deleted. Cards keep their listener
     * on removal because only "img" is handled there.
     */
    private final GroupData.ChildListener elementListener = new GroupData.ChildListener() {
        @Override
        public void onChildAdded(Element2 child) {
            // 给元素添加属性监听
            boolean bindAttributeListener =
                    "img".equals(child.getType()) ||
                            "card".equals(child.getType());

            if (bindAttributeListener) {
                child.addListener(elementAttributeListener);
            }
        }

        @Override
        public void onChildRemoved(Element2 child) {
            if ("img".equals(child.getType())) {
                child.removeListener(elementAttributeListener);
                String oldValue = child.getAttributes().getString("picId");
                if (!oldValue.contains(project.getEventId())) {
                    return;
                }
                String localFile = getFileName(oldValue);
                ProjectFileStore.deleteRecord(localFile);
            }
        }

        @Override
        public void onChildMoved(Element2 child, int index) {

        }
    };

    /**
     * For each page that PagingProjectData reports, the page gets elementListener, becomes the
     * active page once rendering is done, and its inner view gets one shared click listener, made
     * on first use, that clears the selection when that view is clicked.
     */
    private final PagingProjectData.OnPageChangeListener pageListener = new PagingProjectData.OnPageChangeListener() {
        @Override
        public void onPageChanged(PageData2 pageData, int index) {
            pageData.addListener(elementListener, false);

            if (rendered) {
                selectPage(pageData);
            }

            if (elementClickListener == null) {
                elementClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedElement != null) {
                            clearSelection();
                        }
                    }
                };
            }

            PageRender pageView = pageContainer.findPageRender(pageData);
            if (pageView != null) {
                pageView.getInnerView().setOnClickListener(elementClickListener);
            }
        }

        @Override
        public void onPageSelected(PageData2 page) {
            page.addListener(elementListener, true);

        }
    };
    /**
     * Built with the no-argument constructor during object creation, so it binds to the Looper of
     * the thread that calls create(); saveLocalTask and runLater go through it.
     */
    private Handler mainHandler = new Handler();
    private Handler backgroundHandler;

    /**
     * Moves the selected element to index 0, the bottom of the page order; the elements below its
     * old place each move up one index.
     */
    @Override
    public void bringToBack() {
        assertMainThread("请在主线程调用:bringToBack");
        if (selectedElement == null) {
            return;
        }
        int maxIndex = 0;
        moveElementToIndex(maxIndex);
    }

    /**
     * Targets outside 0..getMaxIndex() are ignored, so moveElementUp at the top does nothing.
     * Children are sorted into a SparseArray keyed by index, and every element between the old and
     * new index shifts one step toward the old slot. Example: moving index 1 to 3 turns 2 and 3
     * into 1 and 2 and the selected element into 3; moving 3 to 0 turns 0, 1 and 2 into 1, 2 and
     * 3. All changes, the selected element last, form one ItemsIndexChange.
     */
    private void moveElementToIndex(int index) {
        if (selectedElement == null) {
            return;
        }
        PageData2 pageData = this.pageData;
        if (index < 0 || index > pageData.getMaxIndex()) {
            // 错误的下标无法移动
            return;
        }

        Element2 element = (Element2) selectedElement;
        SparseArray<Element2> canvasChildren = new SparseArray<>();
        pageData.resortChildren(canvasChildren);

        int oIndex = element.getAttributes().getInt("index");

        // A target equal to the current index records no history and leaves every index as it was.
        if (oIndex == index) {
            return;
        }
        List<Element2> changedList = new ArrayList<>();
        List<Integer> oldList = new ArrayList<>();
        List<Integer> newList = new ArrayList<>();

        for (int i = 0; i < canvasChildren.size(); i++) {
            int key = canvasChildren.keyAt(i);
            Element2 tmpElement = canvasChildren.valueAt(i);
            if (index > oIndex && key > oIndex && key <= index) {
                changedList.add(tmpElement);
                oldList.add(key);
                newList.add(key - 1);
                tmpElement.setIndex(key - 1);
            } else if (index < oIndex && key < oIndex && key >= index) {
                changedList.add(tmpElement);
                oldList.add(key);
                newList.add(key + 1);
                tmpElement.setIndex(key + 1);
            }
        }
        element.setIndex(index);
        changedList.add(element);
        oldList.add(oIndex);
        newList.add(index);

        addHistory(new ItemsIndexChange(changedList, oldList, newList));


    }

    /**
     * 元素移动到最上层
     */
    @Override
    public void bringToFront() {
        assertMainThread("请在主线程调用:bringToFront");
        if (selectedElement == null) {
            return;
        }
        moveElementToIndex(pageData.getMaxIndex());
    }

    @Override
    public void moveElementUp() {
        assertMainThread("请在主线程调用:moveElementUp");
        if (selectedElement == null) {
            return;
        }
        moveElementToIndex(((Element2) selectedElement).getIndex() + 1);
    }

    /**
     * 元素向下移动一层
     */
    @Override
    public void moveElementDown() {
        assertMainThread("请在主线程调用:moveElementUp");
        if (selectedElement == null) {
            return;
        }

        // Index 0 is already the bottom, so there is nothing below to swap with.
        int index = ((Element2) selectedElement).getIndex();
        if (index == 0) {
            return;
        }

        moveElementToIndex(index - 1);
    }

    /**
     * 添加历史记录
     *
     * @param change
     */
    private void addHistory(Undoable change) {
        // Flags the project as modified, which does nothing before the first render, and records
        // the change for undo before the draft write is scheduled.
        markModified();
        historyManager.record(change);
        Logger.debug(TAG, "addHistory:" + change);
        // Debounces the local save: any pending run of saveLocalTask is dropped from the
        // main handler and a new one is queued 100 ms out, so a burst of edits writes the
        // JSON file once, 100 ms after the last edit.
        mainHandler.removeCallbacks(saveLocalTask);
        mainHandler.postDelayed(saveLocalTask, 100);
    }

    /**
     * 将素材设置到背景信息中
     *
     * @param resData
     */
    @Override
    public void setBrushResource(ResourceData resData) {
        // Fills the shared BackgroundInfo that startBrush returns. A resource without a sub type
        // shows a toast and leaves it untouched. For color, a seven-character value has its
        // leading # replaced by #99, so "#RRGGBB" becomes "#99RRGGBB" before parsing into index,
        // and items is cleared; tape and image take the resource's source as items; any other type
        // only sets type and label. getBackground is null until performRender has run.
        BackgroundInfo tmpBackground = getBackground();

        String type = resData.getSubType();
        if (type == null) {
            ToastUtil.showText(context, "数据异常:没有sub_type");
            return;
        }

        tmpBackground.type = type;
        tmpBackground.label = resData.getResId();
        switch (type) {
            case "color": {
                String color = resData.getStrStyle("color", "");
                if (color.length() == 7) {
                    color = "#99" + color.substring(1);
                }
                tmpBackground.index = ColorParser.parse(color, 0);
                tmpBackground.items = null;
                break;
            }

            case "tape":
            case "image": {
                tmpBackground.items = resData.getSource();
                break;
            }
            default:
                break;

        }

    }

    @Override
    public String getName() {
        return editSessionId;
    }

    @Override
    public Document getDocument() {
        return pageList;
    }

    public void setEditSessionId(String name) {
        editSessionId = name;
    }

    @Override
    public void post(Runnable runnable) {
        // Recreates the background thread on demand if it was never started or has been quit, for
        // example by release(); the same check sits in postDelayed.
        if (backgroundThread == null || !backgroundThread.isAlive()) {
            backgroundThread = new HandlerThread(BACKGROUND_THREAD_NAME);
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        backgroundHandler.post(runnable);
    }

    @Override
    public void postDelayed(Runnable runnable, long delay) {
        if (backgroundThread == null || !backgroundThread.isAlive()) {
            backgroundThread = new HandlerThread(BACKGROUND_THREAD_NAME);
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        backgroundHandler.postDelayed(runnable, delay);
    }

    @Override
    public void runOnUi(Runnable runnable) {
        // Despite its name, this only removes a pending copy of the runnable from the background
        // handler and runs nothing.
        if (backgroundHandler != null) {
            backgroundHandler.removeCallbacks(runnable);
        }
    }

    @Override
    public void runLater(Runnable r) {
        mainHandler.post(r);
    }


    /**
     * Refused when a page is already loaded. On the background thread the JSON becomes pages at
     * screen width, and a parse failure reaches notifyError on the main thread. The pages are
     * tagged with the project's user and event ids and an editor version, an empty result gets one
     * blank page, and pageData becomes the list's current page, or page 0 when there is none.
     * performRender then runs on the main thread.
     */
    public void loadFromJson(final JSONObject data) {
        if (!ensureEditorClosed()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                final ProjectModel project = PagingEditorController.this.project;
                if (project == null) {
                    return;
                }
                try {
                    pageList = ElementFactory.createPagingElement(data, screenWidth);
                } catch (final Throwable e) {
                    e.printStackTrace();
                    runLater(new Runnable() {
                        @Override
                        public void run() {
                            notifyError(e);
                        }
                    });
                    return;
                }

                pageList.setUserId(project.getUid());
                pageList.setEventId(project.getEventId());
                pageList.setEditorVersion(5);

                // 如果内容为空则，追加一个空页面
                if (pageList.getPageCount() == 0) {
                    pageList.addPage(ElementFactory.createPage(screenWidth));
                }

                // 默认选择第一页
                pageData = pageList.getPage();
                if (pageData == null) {
                    pageData = pageList.getPage(0);
                } else {
                    pageData.resortAll();
                }

                runLater(new Runnable() {
                    @Override
                    public void run() {
                        performRender();
                    }
                });

            }
        });
    }

    @Override
    public void loadData(final String jsonData) {
        if (!ensureEditorClosed()) {
            return;
        }

        // The string is parsed on the background thread; an empty or null string gives an empty
        // JSONObject. Because loadFromJson is then called from the background thread, its
        // closed-editor check runs there and it posts a second task.
        post(new Runnable() {
            @Override
            public void run() {

                JSONObject data;
                if (TextUtils.isEmpty(jsonData)) {
                    data = new JSONObject();
                } else {
                    try {
                        data = new JSONObject(jsonData);
                    } catch (final Exception e) {
                        e.printStackTrace();
                        runLater(new Runnable() {
                            @Override
                            public void run() {
                                notifyError(e);
                            }
                        });
                        return;
                    }
                }

                loadFromJson(data);
            }
        });
    }

    /**
     * A non-null pageData means a project is already loaded, so the load is refused and the
     * callback gets an IllegalStateException. release() is where pageData is cleared again.
     */
    private boolean ensureEditorClosed() {
        Exception error = null;
        if (pageData != null) {
            error = new IllegalStateException("Editor not close");
        }
        if (error != null) {
            EditorCallback callback = getListener();
            if (callback != null) {
                callback.onError(error);
            }
        }
        return pageData == null;
    }

    /**
     * Runs on the main thread after parsing. Without pages or project the problem goes to the
     * crash reporter and nothing is built. The project's page size comes from the active page's
     * canvasSize, and EditorConfig.maxOffset is raised to at least that height, which is the cap
     * incPage checks. History, page views, touch listener, page-change listener and brush gesture
     * recorder are set up before page 0 is selected; only after that is rendered set and onSuccess
     * delivered.
     */
    private boolean performRender() {

        if (pageList == null || project == null) {
            Exception e = new IllegalStateException("解析数据失败！mPageData=" + pageData + ", mProject=" + project);
            Logger.info(TAG, "performRender", e);
            CrashReport.postCatchedException(e);
            return false;
        }
        project.setPageWidth(pageData.getAttributes().getInt("canvasSize.width"));
        project.setPageHeight(pageData.getAttributes().getInt("canvasSize.height"));
        EditorConfig.maxOffset = Math.max(EditorConfig.maxOffset, pageData.getAttributes().getInt("canvasSize.height"));

        Logger.debug(TAG, "performRender:" + pageData);
        editorState = new BackgroundInfo();


        initHistory();
        pageContainer = new ProjectRender(context);
        pageContainer.setProjectFiles(projectFiles);
        pageContainer.setOnDispatchTouchListener(new PageTouchListener(context, this));

        pageContainer.setData(pageList);


        pageList.addOnPageChangeListener(pageListener);
        if (gestureHandler == null) {
            gestureHandler = new TouchPointRecorder();
            gestureHandler.setListener(new BrushTouchHandler(this, gestureHandler));
        }
        selectPage(pageList.getPage(0));
        rendered = true;
        EditorCallback listener = getListener();
        if (listener != null) {
            listener.onSuccess();
        }

        resumeAutoSelect();

        return true;
    }

    /**
     * Set on the active page by activatePage. A click on an element view selects it, but brush
     * views are ignored unless preview mode is on.
     */
    private final View.OnClickListener elementTouchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.debug(TAG, "child onClick:" + v.getId());
            if (v instanceof BrushRender && !previewMode) {
                return;
            }

            if (v instanceof ElementRender) {
                selectView((ElementRender) v);
            }

        }

    };

    protected void scrollToPage(PageData2 page, int visibleHeight) {
        PageRender render = pageContainer.findPageRender(page);
        scrollToRender(render, visibleHeight);
    }

    /**
     * Waits 200 ms on the render's own queue, then asks the host to scroll to the render's top
     * with animation. A null render or a missing host does nothing, and visibleHeight is not used
     * here.
     */
    protected void scrollToRender(final PageRender render, int visibleHeight) {
        if (render != null) {
            render.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EditorHost scroller = getHost();
                    if (scroller != null) {
                        scroller.selectPage(render.getTop(), true);
                    }
                }
            }, 200);
        }
    }

    protected void selectPage(PageData2 page) {
        activatePage(page, true);
    }

    /**
     * Switches the active page: the old page view is deactivated and loses its element click
     * listener, and a selection whose view is not inside the new page is cleared. The new page
     * gets the click listener and the brush gesture recorder; its elements are clickable only
     * outside brush and preview mode, and preview mode dims them to alpha 50.
     */
    protected void activatePage(PageData2 page, boolean scroll) {
        if (currentPageView != null) {
            currentPageView.setActivated(false);
            currentPageView.setOnElementClickListener(null);
        }
        PageRender pageView = pageContainer.selectPageRender(page);
        if (pageView == null) {
            return;
        }

        // 编辑中
        if (editTargetView != null && pageView.findViewById(editTargetView.getId()) != editTargetView) {
            clearSelection();
        }

        currentPageView = pageView;
        pageData = page;

        currentPageView.setActivated(true);
        currentPageView.setOnElementClickListener(elementTouchListener);
        currentPageView.setOnInterceptTouchListener(gestureHandler);
        currentPageView.setElementsClickable(!editing && !previewMode, previewMode);

        if (previewMode) {
            currentPageView.setElementAlpha(50, 255);
        } else {
            currentPageView.setElementAlpha(255, 255);
        }

        // Scrolls only when less than half the visible height shows the page. Example: visible
        // height 1000 at scroll top 0 and a page spanning 800 to 2000 overlap by min(2000, 1000) -
        // max(800, 0) = 200, below 500, so it scrolls, with animation via scrollToRender when
        // scroll is true and at once otherwise.
        int canvasTop = getScrollTop();

        int canvasBottom = canvasTop + getVisibleHeight();
        int pageTop = currentPageView.getTop();
        int pageBottom = currentPageView.getBottom();
        EditorHost scroller = getHost();
        if (scroller != null) {
            if (Math.min(pageBottom, canvasBottom) - Math.max(pageTop, canvasTop) < 0.5 * getVisibleHeight()) {
                if (scroll) {
                    scrollToRender(currentPageView, 0);
                } else {
                    scroller.selectPage(pageTop, false);
                }
            }


        }


        // A single option menu is inflated on first use and moved into whichever page is active;
        // its buttons are then updated from the page's index and the page count.
        if (pageOptionMenu == null) {
            pageOptionMenu = (PageOptionMenu) LayoutInflater.from(context).inflate(R.layout.view_editor_page_option_menu, pageView, false);
            pageOptionMenu.setOptionItemClickListener(pageOptionListener);
        }

        ViewGroup parent = (ViewGroup) pageOptionMenu.getParent();
        if (parent != null) {
            parent.removeView(pageOptionMenu);
        }
        currentPageView.addView(pageOptionMenu);
        int pageIndex = pageData.getIndex();
        pageOptionMenu.updateButtons(pageIndex, pageList.getPageCount());
        // When the page bottom lies below the visible area, the menu is lifted to the visible
        // bottom edge. Example: canvasBottom 1500, page top 0 and page height 1800 give offset
        // -300; with a menu height of 100 the limit is 100 - 1800 = -1700, so the menu moves up
        // 300. An offset at or beyond that limit, or a non-negative one, resets it to 0.
        int offset = canvasBottom - (pageTop + currentPageView.getPageHeight());//负值需要上移
        if (offset < 0 && offset > pageOptionMenu.getHeight() - currentPageView.getPageHeight()) {
            pageOptionMenu.setTranslationY(offset);
        } else {
            pageOptionMenu.setTranslationY(0);
        }

        setTitle("page-change");
    }


    /**
     * A fresh UndoManager for each render, with this controller as its listener; release()
     * detaches it and clears it.
     */
    private void initHistory() {
        historyManager = new UndoManager();
        historyManager.setListener(PagingEditorController.this);
    }


    /**
     * The callback is held through a WeakReference, so this returns null both before setCallback
     * and after the caller has been garbage-collected.
     */
    private EditorCallback getListener() {
        if (listenerRef == null) {
            return null;
        }
        return listenerRef.get();
    }

    @Override
    public void setCallback(EditorCallback callback) {
        this.listenerRef = new WeakReference<EditorCallback>(callback);
    }


    private void notifyError(Throwable e) {
        EditorCallback listener = getListener();
        if (null != listener) {
            listener.onError(e);
        }
    }

    /**
     * Returns true when an element was selected, clearing that selection first; returns false when
     * nothing was selected.
     */
    @Override
    public boolean isSaved() {
        if (this.selectedElement != null) {
            clearSelection();
            return true;
        }
        return false;
    }


    @Override
    public UndoManager getPresenter() {
        return historyManager;
    }

    /**
     * Renders every page at up to 1080 pixels wide, writes each to its page file and a share
     * image, sets page 0's files as the project's cover and share image, then saves the project to
     * the local database and clears snapshotDirty. The cover path is cleared first, so it stays
     * null if page 0 fails. Any error, including the page-count check, is caught: a toast is shown
     * and false returned.
     */
    @Override
    public boolean checkPermissions(@Nullable List<String> results) {
        Logger.debug(TAG, "saveSnapshot");
        project.setLocalCoverImage(null);
        try {
            DensityUtil.startTiming();
            String[] imageName = ProjectService.getPageFileNames(project);
            String[] shareName = ProjectService.getShareFileNames(project);

            // The page count held by project is written in this class only by isReady, so the
            // number of page views must match the count from the last full save or this throws.
            int pageSize = pageContainer.getPageRenders().size();
            if (pageSize != project.getPageCount()) {
                throw new AssertionError("renderPageSize=" + pageSize + "," + "mProject.getPageCount()=" + project.getPageCount());
            }
            for (int i = 0; i < pageSize; i++) {
                Bitmap bitmap = renderPageBitmap(1080, i);
                if (bitmap != null) {
                    String pageName = imageName[i];
                    String shareImageCache = shareName[i];
                    File pageFile = projectFiles.saveBitmapToFile(pageName, bitmap, EditorConfig.DEFAULT_FORMAT, EditorConfig.QUALITY);
                    if (pageFile != null) {
                        Logger.info(TAG, "封面截图成功:" + pageFile);
                        File shareFile = ProjectService.saveShareImageToFile(bitmap, project, projectFiles.getLocalFile(shareImageCache));
                        // Only page 0 sets the cover and share image paths. A page whose file save
                        // fails is logged and the loop goes on, and every bitmap is recycled after
                        // use.
                        if (i == 0) {
                            project.setLocalCoverImage(pageFile.getAbsolutePath());
                            project.setShareImage(shareFile.getAbsolutePath());
                        }
                    } else {
                        Logger.error(TAG, "封面截图失败");
                    }

                    bitmap.recycle();
                }
            }

            DensityUtil.logTiming("截封面图用时");

            DensityUtil.startTiming();
            ProjectModel entity = project;
            ApiManager.getLocalService().save2(entity);
            DensityUtil.logTiming("保存到数据库用时");

            snapshotDirty = false;
            return true;
        } catch (Throwable e) {
            Logger.info(TAG, "saveSnapshot", e);
            ToastUtil.show(null, R.string.msg_gen_image_failed);
            return false;
        }
    }

    /**
     * Draws a horizontal band of the active page, from y down height pixels, into a white RGB_565
     * bitmap as wide as the view. The canvas is moved by -y so row y lands at the top and moved
     * back afterwards, because renderCanvas is shared with renderPageBitmap. Debug drawing is
     * switched off during the draw and its old value restored.
     */
    private Bitmap captureCurrentPage(int y, int height) {
        boolean old = EditorConfig.debugMode;
        EditorConfig.debugMode = false;
        Bitmap bitmap = Bitmap.createBitmap(currentPageView.getWidth(), height, Bitmap.Config.RGB_565);
        if (renderCanvas == null) {
            renderCanvas = new Canvas();
        }
        bitmap.eraseColor(Color.WHITE);
        renderCanvas.setBitmap(bitmap);
        renderCanvas.translate(0, -y);
        currentPageView.draw(renderCanvas);
        renderCanvas.translate(0, y);
        renderCanvas.setBitmap(null);
        EditorConfig.debugMode = old;

        return bitmap;
    }

    @Nullable
    private Bitmap renderPageBitmap(int expect, int pageIndex) {
        PageRender pageView = pageContainer.getPageRenders().get(pageIndex);
        int width = pageView.getPageWidth();
        int height = pageView.getPageHeight();

        if (expect > width) {
            expect = width;
        }
        // expect is clamped to the page width, so a page is never scaled up, and a non-positive
        // expect means full size. Example: width 1440, height 2560 and expect 1080 give scale 0.75
        // and a 1080x1920 bitmap.
        float scale = expect <= 0 ? 1 : expect / (float) width;

        if (width * height == 0) {
            return null;
        }

        Bitmap bitmap = null;
        // Each OutOfMemoryError shrinks the scale by a tenth and retries, so 0.75 becomes 0.675
        // and then 0.6075; any other failure returns null.
        while (bitmap == null) {
            try {
                bitmap = Bitmap.createBitmap((int) (scale * width), (int) (scale * height), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
            } catch (OutOfMemoryError e) {
                Logger.info(TAG, "snapshot", e);
                scale *= 0.9f;
            } catch (Throwable e) {
                Logger.info(TAG, "snapshot", e);
                return null;
            }
        }


        if (renderCanvas == null) {
            renderCanvas = new Canvas();
        }


        // save and restore keep the scale from carrying into the next use of the shared canvas,
        // and the bitmap is detached again afterwards.
        renderCanvas.setBitmap(bitmap);
        renderCanvas.save();
        renderCanvas.scale(scale, scale);
        pageView.drawTo(renderCanvas);
        renderCanvas.restore();
        renderCanvas.setBitmap(null);
        return bitmap;
    }

    /**
     * Tears the controller down in order: tasks are cancelled and the edit frame released, unsaved
     * changes are written with saveDraft while pageList and project still exist, the background
     * thread is quit and the static instance cleared, downloads and file-store work are cancelled,
     * history is detached and emptied, listeners and page views are removed, and then every
     * reference is nulled. create() builds a new instance afterwards.
     */
    @Override
    public void release() {
        Logger.debug(TAG, "close");

        if (asyncTasks != null) {
            for (AsyncTask task : asyncTasks) {
                if (task != null) {
                    task.cancel(true);
                }
            }
            asyncTasks.clear();
            asyncTasks = null;
        }

        if (elementToolbar != null) {
            elementToolbar.release();
        }

        if (hasChanges()) {
            saveDraft();
        }
        if (backgroundThread != null) {
            backgroundThread.quit();
        }

        instance = null;
        if (resourceManager != null) {
            resourceManager.cancelDownload();
            resourceManager = null;
        }

        if (backgroundThread != null && backgroundThread.isAlive()) {
            backgroundThread.quit();
        }


        if (projectFiles != null) {
            projectFiles.cancelAll();
        }
        if (historyManager != null) {
            historyManager.setListener((UndoManager.Listener) null);
            historyManager.clear();
            historyManager = null;
        }
        if (pageList != null) {
            pageList.removeAllListeners();
        }
        if (pageContainer != null) {
            pageContainer.removeAllViews();
        }
        pageData = null;
        pageList = null;
        dirty = false;
        project = null;

        editTargetView = null;
        selectedElement = null;
        elementToolbar = null;
        elementAttributeListener = null;
        pageContainer = null;
        pageScroller = null;
        listenerRef = null;
        context = null;
    }

    /**
     * 保存项目数据到本地文件和数据库
     *
     * @return
     */
    @Override
    public synchronized boolean isReady() {

        // Returns false before anything is loaded, and after release().
        if (pageList == null) {
            return false;
        }
        ProjectModel project = this.project;
        // An untitled project takes the topmost non-empty text on the active page, cut to its
        // first 16 characters; when there is no such text and EditorUtils finds no content, a
        // fixed default title is used.
        if (TextUtils.isEmpty(project.getTitle())) {
            String title = findTitleFromText();
            if (!TextUtils.isEmpty(title)) {
                project.setTitle(title.length() > 16 ? title.substring(0, 16) : title);
            } else if (!EditorUtils.hasContent(project)) {
                project.setTitle("我的手帐作品");
            }
        }

        // pageList.save() is called before serializing, the same order toJson uses.
        pageList.save();
        String jsonData = pageList.toString();

        project.setHasDraft(false);
        // The stored page height is a fixed multiple of the screen width rather than the page's
        // canvas height.
        project.setPageWidth(screenWidth);
        project.setPageHeight((int) (screenWidth * 1.7786666F));
        project.setPageCount(pageList.getPageCount());
        project.setJsonData(jsonData);
        Logger.debug(TAG, "saveLocal:data=" + project.getJsonData());
        // A failed file write is only printed; the result depends on the database save alone, and
        // this is the only place dirty is cleared and saved set.
        try {
            File dataFile = ProjectService.getDataFileById(project.getLocalId());
            FileUtils.writeString(jsonData, dataFile);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (ApiManager.getLocalService().saveWithUploadData(project)) {
            dirty = false;
            saved = true;
            return true;
        }
        return false;
    }

    @Override
    public String toJson() {
        pageList.save();
        return pageList.toString();
    }

    /**
     * 保存项目数据到本地文件
     *
     * @return
     */
    @Override
    public synchronized boolean saveDraft() {
        // Writes the JSON to the project's data file only; the database and the three change flags
        // stay as they are. Being synchronized like isReady, the two cannot write the file at the
        // same time on this object.
        if (pageList == null) {
            return false;
        }
        String jsonData = toJson();
        Logger.info(TAG, "saveLocal");
        try {
            File dataFile = ProjectService.getDataFileById(project.getLocalId());
            FileUtils.writeString(jsonData, dataFile);
            return true;
        } catch (Throwable e) {
            Logger.info(TAG, "saveLocal", e);
            return false;
        }
    }

    @Override
    public PageData2 getPage() {
        return pageData;
    }

    @Override
    public View getRootView() {
        return pageContainer;
    }

    @Override
    public void setVisibleRect(int left, int top, int right, int bottom) {
        // Repositions the page option menu with the same offset rule as activatePage, except that
        // the menu is reset only when the offset turns positive while it is lifted; an offset of
        // exactly 0 leaves its translation as it is.
        if (pageOptionMenu != null && currentPageView != null && pageOptionMenu.getParent() == currentPageView) {
            int offset = getScrollTop() + getVisibleHeight() - (currentPageView.getTop() + currentPageView.getPageHeight());//负值需要上移
            if (offset < 0 && offset > pageOptionMenu.getHeight() - currentPageView.getPageHeight()) {
                pageOptionMenu.setTranslationY(offset);
            } else if (offset > 0 && pageOptionMenu.getTranslationY() < 0) {
                pageOptionMenu.setTranslationY(0);
            }


        }

        // Once rendered and laid out, a page covering more than 90% of the visible height becomes
        // active.
        if (rendered
                && getRootView() != null
                && getRootView().getHeight() > 0) {
            autoSelectPage(top, bottom, 0.9f);

        }

    }

    private void suspendAutoSelect() {
        autoSelectSuspended = true;
    }

    private void resumeAutoSelect() {
        autoSelectSuspended = false;
    }

    /**
     * 自动选中可见部分超过 p 倍可视高度的页面
     *
     * @param canvasTop
     * @param canvasBottom
     * @param p
     */
    private void autoSelectPage(int canvasTop, int canvasBottom, float p) {
        if (pageContainer != null) {
            List<PageRender> children = pageContainer.getPageRenders();
            for (int i = 0; i < children.size(); i++) {
                PageRender child = children.get(i);
                int pageTop = child.getTop();
                int pageBottom = child.getBottom();
                // Example: visible height 1000 gives a threshold of 900; a page from 0 to 2000
                // against a window from 500 to 1500 overlaps by 1000 and is selected, unless an
                // element is selected or the page reports isEnabled() as true.
                int overlapHeight = Math.min(canvasBottom, pageBottom) - Math.max(canvasTop, pageTop);

                if (!autoSelectSuspended && overlapHeight > p * getVisibleHeight() && !child.isEnabled()) {
                    Log.i(TAG, "autoSelectPage:" + child.getIndex());
                    selectPage(child.getData());
                }
            }
        }

    }

    @Override
    public ResourceDownloadHelper getResourceSource() {
        return resourceManager;
    }

    @Override
    public ProjectFileStore getResourceManager() {
        return projectFiles;
    }

    private TouchPointRecorder gestureHandler;

    public void showLoading() {

    }

    @Override
    public void markModified() {
        // Before the first render this is a no-op, so building pages during load does not count as
        // an edit.
        if (!rendered) {
            return;
        }

        dirty = true;
        saved = false;
        snapshotDirty = true;

        if (project == null) {
            return;
        }

    }

    @Override
    public boolean hasChanges() {
        return dirty;
    }

    /**
     * Returns the saved flag: true after a successful isReady and false again after the next
     * change.
     */
    @Override
    public boolean isDirty() {
        return saved;
    }

    /**
     * Returns true when the cover path is empty or no file exists there; otherwise it returns
     * snapshotDirty, which markModified sets and checkPermissions clears. project must be set.
     */
    @Override
    public boolean isProcessing() {
        String localCoverImage = project.getLocalCoverImage();
        if (!TextUtils.isEmpty(localCoverImage) && FileUtils.fileExists(localCoverImage)) {
            return snapshotDirty;
        }
        return true;
    }

    /**
     * True from the moment loadFromJson sets pageData until release() clears it.
     */
    @Override
    public boolean isVisible() {
        return pageData != null;
    }

    /**
     * Enters brush mode: the gesture recorder, which activatePage attaches to the active page,
     * starts taking touches, and the shared BackgroundInfo configured by setBrushResource is
     * returned. Returns null when no page is loaded.
     */
    @Override
    public BackgroundInfo startBrush() {
        if (!isVisible()) {
            return null;
        }
        gestureHandler.setEnabled(true);
        editing = true;
        return editorState;
    }

    public boolean isBrushMode() {
        if (!isVisible()) {
            return false;
        }
        return gestureHandler.isEnabled();
    }

    @Override
    public boolean isErasing() {
        return previewMode;
    }

    @Override
    public boolean isDrawing() {
        return editing;
    }

    /**
     * Leaves brush and preview mode together: setEditable(false) restores element alpha and clears
     * the selection, and the gesture recorder is turned off.
     */
    @Override
    public void exitBrushMode() {
        if (!isVisible()) {
            return;
        }
        editing = false;
        setEditable(false);
        gestureHandler.setEnabled(editing);
    }

    public void notifyHistoryState() {
        EditorCallback listener = getListener();
        if (listener != null) {
            // Passes redo availability first and undo availability second.
            listener.onStateChange(historyManager.canRedo(), historyManager.canUndo());
        }
    }

    @Override
    public void redo() {
        // Tracks the click with StatUtil, then replays the next step; before render or after
        // release there is no history manager and nothing happens.
        StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_REDO");
        UndoManager presenter = getPresenter();
        if (presenter == null) {
            return;
        }
        presenter.redo();
        Logger.debug(TAG, "redo:" + presenter.getRedoCount());
    }

    @Override
    public void undo() {
        StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_REVOKED");
        UndoManager presenter = getPresenter();
        if (presenter == null) {
            return;
        }
        presenter.undo();
        Logger.debug(TAG, "undo" + presenter.getUndoCount());
    }


    @Override
    public ProjectModel getProject() {
        return project;
    }


    /**
     * Sets ProjectService.cacheRoot, which is static and shared, to the project's local id and
     * opens a ProjectFileStore for it. Returns false only when the store cannot be created; a null
     * project returns true and leaves the previous store in place.
     */
    @Override
    public boolean loadProject(ProjectModel project) {
        this.project = project;
        if (this.project != null) {
            ProjectService.cacheRoot = project.getLocalId();
            try {
                projectFiles = new ProjectFileStore(context, getProject());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;

    }

    @Override
    public String getProjectId() {
        return project == null ? null : project.getJsonData();
    }

    /**
     * When pageList.getPage() is null, the host toolbar is shown with argument 1 unless there are
     * already 12 pages. Otherwise the active page grows by feature, so height 2000 with feature
     * 500 becomes 2500; once the height has reached EditorConfig.maxOffset a toast is shown and
     * false returned.
     */
    @Override
    public boolean incPage(int feature) {
        if (pageList.getPage() == null) {
            if (pageList.getPageCount() >= 12) {
                return false;
            }

            pageScroller.setToolbarVisible(true, 1);
        } else {
            if (pageData == null || pageData.getAttributes() == null) {
                return false;
            }
            float inc = pageData.getAttributes().getFloat("canvasSize.height");
            if (inc >= EditorConfig.maxOffset) {
                Logger.debug(TAG, "incPage failed:maxPageHeight=" + EditorConfig.maxOffset + ", current height=" + inc);
                ToastUtil.showText(context, context.getString(R.string.msg_can_not_add_page));
                return false;
            }
            setPageHeight((int) (inc + feature));
        }
        return true;
    }

    /**
     * When pageList.getPage() is null, the last page is removed unless it is the only one.
     * Otherwise the active page shrinks by feature but not below EditorConfig.pageHeight: with a
     * minimum of 1900, height 2200 and feature 500 gives 1900 rather than 1700, and a page already
     * at the minimum shows a toast.
     */
    @Override
    public boolean decPage(int feature) {
        if (pageList.getPage() == null) {
            if (pageList.getPageCount() == 1) {
                return false;
            } else {
                removePageIfAllowed(pageList.getLastPage());
            }
        } else {
            float mH = pageData.getAttributes().getFloat("canvasSize.height");

            if (mH <= EditorConfig.pageHeight) {
                ToastUtil.showText(context, context.getString(R.string.msg_can_not_dec_page));
                return false;
            } else {
                if (mH - feature <= EditorConfig.pageHeight) {
                    Logger.debug(TAG, "decPage failed:minPageHeight=" + EditorConfig.pageHeight + ", current height=" + mH);
                }
                setPageHeight((int) (mH - feature <= EditorConfig.pageHeight ? EditorConfig.pageHeight : (mH - feature)));
                return true;
            }
        }
        return true;
    }

    /**
     * Changes the active page's canvas height as one undoable AttributeChange; pageData must be
     * set, and the result is true in every case.
     */
    @Override
    public boolean setPageHeight(int feature) {
        Object old = pageData.setAttribute("canvasSize.height", feature);
        addHistory(new AttributeChange(pageData, "canvasSize.height", old, feature));

        return true;

    }

    /**
     * Forwards undo and redo availability to the callback and marks the project modified.
     */
    @Override
    public void onStackChanged(final int undoSize, final int redoSize) {
        notifyHistoryState();
        markModified();
    }


    @Override
    public void onUndoRedo(final Undoable change, boolean isUndo) {
        // Brings into view whatever the undone or redone step touched; a page is simply scrolled
        // to.
        if (change instanceof HasItem) {
            JSONData tmpData = ((HasItem) change).getItem();
            if (tmpData instanceof PageData2) {
                scrollToPage((PageData2) tmpData, 0);
            } else if (tmpData instanceof Element2) {
                Element2 targetElement = (Element2) tmpData;
                // Element views are looked up by layer id. For a live view its page is activated
                // without scrolling and, 30 ms later, the element is selected if its view is
                // clickable, or the selection is cleared if not.
                View targetView = pageContainer.findViewById(targetElement.getLayer());
                if (targetView instanceof ElementRender) {
                    final ElementRender elementRender = (ElementRender) targetView;
                    activatePage(getPageViewOf(elementRender).getData(), false);
                    elementRender.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 可编辑
                            if (elementRender.isClickable()) {
                                selectElementView(elementRender, true);
                            } else {
                                selectElementView(null, true);
                            }
                        }
                    }, 30);

                } else if (targetView == null) {
                    // When no view has that id, an ItemChange's container page is activated and
                    // the selection cleared.
                    if (change instanceof ItemChange) {
                        ItemChange itemChange = (ItemChange) change;

                        activatePage(itemChange.getContainer(), false);
                    }
                    selectElementView(null, true);
                    Logger.warn(TAG, "onUndoRedo:in ElementTargetChange;target view=" + targetView);
                }
            }
        } else if (change instanceof ChildAttachChange) {
            // For a brush attach or detach the brush's view on the active page is scrolled to, and
            // in preview mode, where brushes take clicks, it is selected.
            BrushElement tmpElement = ((ChildAttachChange) change).getChild();
            ElementRender view = currentPageView.findElementView(tmpElement);
            if (view != null) {
                scrollToView(view, 0);
            }

            if (isErasing()) {
                selectView(view);
            }
        } else if (change instanceof PageChange) {
        } else if (change instanceof ItemsIndexChange) {
            // For a page reorder, movePageToIndex adds the moved page last, so the last item is
            // the one scrolled to.
            Element2[] items = ((ItemsIndexChange) change).getItems();
            if (items != null && items.length > 0 && items[0] instanceof PageData2) {
                scrollToPage((PageData2) items[items.length - 1], 0);
            }
        }

        // Undo and redo change the document without going through addHistory, so the debounced
        // draft write is scheduled here as well.
        mainHandler.removeCallbacks(saveLocalTask);
        mainHandler.postDelayed(saveLocalTask, 100);

        setTitle("redo-undo");
    }

    private final Runnable saveLocalTask = new Runnable() {
        @Override
        public void run() {
            saveDraft();
        }
    };

    @Override
    public void scrollToEditTarget(int y) {
        scrollToView(editTargetView, y);
    }

    /**
     * Scrolls so the element and its frame show. Example: page top 1000, hit rect top 200 and
     * frame padding 20 give viewTop 1200 and toolbarTop 1160; if 1200 is above the scroll top the
     * view scrolls to 1160. Otherwise y is capped at half the visible height, and a view bottom
     * below the visible area is scrolled up to the edge but no further than toolbarTop: with
     * visible height 1000, y 0 and a view bottom of 2500, the target 1500 is cut to 1160.
     */
    public void scrollToView(ElementRender tmpView, int y) {
        ElementEditFrame toolbar = elementToolbar;
        if (tmpView != null && toolbar != null) {
            PageRender pageView = getPageViewOf(tmpView);
            int pageTop = pageView.getTop();
            Rect rect = tmpView.getHitRect();
            int viewTop = pageTop + Math.max(0, rect.top);
            int toolbarTop = pageTop + Math.max(0, rect.top - toolbar.getPaddingTop() * 2);
            if (viewTop < getScrollTop()) {
                pageScroller.selectPage(toolbarTop, true);
            } else {
                if (y > getVisibleHeight() / 2) {
                    y = getVisibleHeight() / 2;
                }

                int viewBottom = pageTop + Math.min(pageView.getHeight(), rect.bottom);
                int visibleHeight = getVisibleHeight() - y;


                if (viewBottom > getScrollTop() + visibleHeight) {
                    int delta = viewBottom - visibleHeight;
                    if (delta > toolbarTop) {
                        delta = toolbarTop;
                    }
                    pageScroller.selectPage(delta, true);
                }

            }
        }
    }

    /**
     * Walks up the parent chain to the enclosing PageRender; the view has to sit inside one.
     */
    @NonNull
    protected PageRender getPageViewOf(ElementRender tmpView) {
        View parent = (View) tmpView.getParent();
        while (!(parent instanceof PageRender)) {
            parent = (View) parent.getParent();
        }
        return (PageRender) parent;
    }

    /**
     * 选中元素并滚动到可见位置
     *
     * @param view
     */
    public void selectView(ElementRender view) {
        selectElementView(view, true);
    }

    /**
     * 切换当前选中的元素
     *
     * @param view   要编辑的元素视图，为 null 时释放当前元素
     * @param scroll 是否调整位置
     */
    public void selectElementView(ElementRender view, boolean scroll) {
        assertMainThread("请在主线程调用:setEditTarget");

        if (view == null) {
            clearSelection();
            return;
        }

        // The edit frame is created on the first selection and added hidden to the active page;
        // reset() runs on every call.
        if (elementToolbar == null) {
            createEditToolbar();
        }
        elementToolbar.reset();

        // 已是当前编辑的元素
        if (selectedElement == view.getData()) {
            // Reselecting the same element only re-attaches the frame; listeners, callback and
            // scrolling are not repeated.
            elementToolbar.attachTo(selectedElement);
            return;
        }


        // The previous element loses its frame and geometry listener before the new one is taken.
        if (selectedElement != null) {
            elementToolbar.detach(selectedElement);//menu也同样解除绑定关系
            selectedElement.removeListener(selectedAttributeListener);
        }
        editTargetView = view;

        JSONData data = editTargetView.getData();
        selectedElement = data;
        if (selectedElement == null) {
            editTargetView = null;
            clearSelection();
            return;
        }


        // Auto page selection stays off until clearSelection() releases the selection, so scrolling to the
        // element cannot switch pages under it.
        suspendAutoSelect();
        PageRender tmpPage = currentPageView;

        // When the view belongs to another page, the host jumps to that page's top without
        // animation and the page is activated without scrolling on its own.
        if (tmpPage.findViewById(editTargetView.getId()) != editTargetView) {
            tmpPage = getPageViewOf(editTargetView);
            getHost().selectPage(tmpPage.getTop(), false);
            activatePage(tmpPage.getData(), false);
        }


        // 绑定图层,设置 view 类型
        setToolbarType(data.getAttributes().getString("type"));

        // 移除原来的 父容器
        if (elementToolbar.getParent() != tmpPage) {
            ViewGroup parentView = (ViewGroup) elementToolbar.getParent();
            if (parentView != null) {
                parentView.removeView(elementToolbar);
            }
            tmpPage.addView(elementToolbar);
        }
        // The frame is kept inside the element's page and brought to front so it draws above the
        // page's elements.
        elementToolbar.bringToFront();
        elementToolbar.attachTo(data);

        if (pageScroller != null) {
            pageScroller.setPageData(data.getAttributes().getString("type"), data);
        }
        // The geometry listener is added after attachTo so later moves, resizes or rotations keep
        // the frame aligned; clearSelection removes it again.
        data.addListener(selectedAttributeListener);

        EditorCallback listener = this.listenerRef.get();
        if (listener != null) {
            listener.onSelectionChanged();
        }

        if (scroll) {
            scrollToEditTarget(0);
        }


    }


    private void setToolbarType(String type) {
        toolbarHelper.updateForType(type);
    }

    /**
     * The frame and its ElementFrameListener are created together; the listener is what
     * setToolbarType updates for each element type.
     */
    private void createEditToolbar() {
        elementToolbar = new ElementEditFrame(context);
        toolbarHelper = new ElementFrameListener(this);
        toolbarHelper.bindFrame(elementToolbar);

        elementToolbar.setVisibility(View.GONE);
        currentPageView.addView(elementToolbar);
    }


    /**
     * 元素属性变化监听器
     */
    private JSONData.AttributeListener selectedAttributeListener = new JSONData.AttributeListener() {
        @Override
        public void onAttributeChanged(PropertyStore data, String name, Object val, Object oldVal) {
            // Acts only on the main thread while an element is selected; changes to position,
            // size, scale or rotation re-attach the frame so it follows the element, and every
            // other attribute is ignored.
            final JSONData tmpElement = selectedElement;
            if (elementToolbar != null
                    && tmpElement != null
                    && Thread.currentThread() == AppState.getInstance().getMainThread()) {

                Logger.debug(TAG, "current data onAttributeChanged:" + name + ":" + oldVal + "=>" + val);
                switch (name) {
                    case "style.left":
                    case "style.top":
                    case "style.width":
                    case "style.height":
                    case "style.scale":
                    case "style.rotate": {
                        elementToolbar.attachTo(tmpElement);
                        break;
                    }

                    default:
                        break;
                }
            }

        }
    };

    @Override
    public void selectElement(Element2 element) {
        selectView(currentPageView.findElementView(element));
    }


    public static boolean isTextElement(JSONData element) {
        String type = element.getAttributes().getString("type");
        return "text".equals(type);
    }

    /**
     * The host's getCurrentIndex() serves as the scroll offset and getPageTotal() as the visible
     * height, both in the coordinates of the page views' tops. Without a host both are 0.
     */
    public int getScrollTop() {
        final EditorHost scroller = pageScroller;
        if (scroller == null) {
            return 0;
        } else {
            return scroller.getCurrentIndex();
        }
    }

    public int getVisibleHeight() {
        final EditorHost scroller = pageScroller;
        if (scroller == null) {
            return 0;
        } else {
            return scroller.getPageTotal();
        }
    }


    @Override
    public ElementEditFrame getToolbar() {
        return elementToolbar;
    }

    private ElementEditFrame elementToolbar;
    private EditorHost pageScroller;
    // 当前编辑的元素
    private ElementRender editTargetView;
    private ElementFrameListener toolbarHelper;


    /**
     * Data of the selected element; selectElementView sets it together with editTargetView and
     * clearSelection clears both. Most editing methods act on it and return early when it is null.
     */
    private JSONData selectedElement;
    /**
     * The active page, also the loaded marker that ensureEditorClosed and isVisible check.
     */
    private PageData2 pageData;
    private PagingProjectData pageList;

    @Override
    public ElementRender getPanel() {
        return editTargetView;
    }

    @Override
    public void addEventListener(String event, Runnable runnable) {
        eventDispatcher.addListener(event, runnable);
    }

    public void scrollToEditTarget() {
        if (pageScroller != null && editTargetView != null) {
            pageScroller.selectPage(editTargetView.getHitRect().top, true);
            return;
        }
    }

    @Override
    public BackgroundInfo getBackground() {
        return editorState;
    }

    @Override
    public EditorHost getHost() {
        return pageScroller;
    }

    @Override
    public void setHost(EditorHost host) {
        this.pageScroller = host;
    }

    @Override
    public void setBackgroundImage(String picId, String tiling) {
        if (pageData == null) {
            return;
        }
        assertMainThread("请在主线程调用:setBackgroundImage");
        Object oldPic = pageData.setAttribute("background.image", picId);
        Object oldTiling = pageData.setAttribute("background.mode", tiling);
        // Both background attributes form one AttributesChange, so a single undo restores image
        // and mode together.
        addHistory(new AttributesChange(pageData,
                new String[]{"background.image",
                        "background.mode"},
                new Object[]{oldPic, oldTiling},
                new Object[]{picId, tiling})
        );
    }


    /**
     * A value containing a slash is kept as it is; a bare name gets the project's resource path in
     * front, so "x.png" with "/res/" becomes "/res/x.png", and stays bare when the project has no
     * resource path.
     */
    public String resolveResPath(String picId) {
        if (picId.contains("/")) {
            return picId;
        }
        if (project.getResPath() == null) {
            return picId;
        }
        return project.getResPath() + picId;
    }

    @Override
    public Element2 getSelectedElement() {
        return (Element2) selectedElement;
    }

    @Override
    public View getContentView() {
        return currentPageView;
    }

    /**
     * 根据返回的图片数据添加图片元素
     *
     * @param data
     */
    @Override
    public void handleIntent(Intent data) {
        // The image comes either as a bitmap extra or as a Uri, and the bitmap is used when both
        // are present. It is stored in the project under a generated name ending in .webp or .png
        // depending on EditorConfig.SUPPORTS_WEBP.
        Uri fileUri = data.getData();
        Bitmap bitmap = data.getParcelableExtra("data");

        String frameId = data.getStringExtra("frameId");
        String frameUrl = data.getStringExtra("frameUrl");
        String maskId = data.getStringExtra("mask");
        String imageName = DensityUtil.createImageName() + (EditorConfig.SUPPORTS_WEBP ? ".webp" : ".png");
        boolean imported = false;
        if (bitmap != null) {
            imported = getResourceManager().addImage(imageName,
                    bitmap, EditorConfig.SUPPORTS_WEBP ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG) != null;
        } else if (fileUri != null) {
            imported = getResourceManager().importFile(imageName, fileUri);
        }

        if (!imported) {
            Toast.makeText(context, R.string.msg_add_image_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        Element2 child = ElementFactory.createEmpty("img");
        child.setAttribute("picId", resolveResPath(imageName));

        // The default size is 400 by 400. Left centres on the screen width, so (1080 - 400) / 2 =
        // 340; top is the content y of the visible top plus half of the visible height left over
        // after the image.
        int width = data.getIntExtra("width", 400);
        int height = data.getIntExtra("height", 400);
        child.setAttribute("style.width", width);
        child.setAttribute("style.height", height);
        child.setAttribute("style.top", toContentY(0) + (getHost().getPageTotal() - height) / 2);
        child.setAttribute("style.left", (this.getCurrentPage() - width) / 2);
        child.getBundle().putAll(data.getExtras());
        // A frame clears maskId and a mask clears both frame fields, so at most one of them is set
        // on the new element.
        if (frameId != null) {
            child.setAttribute("frame.frameId", frameId);
            child.setAttribute("frame.url", frameUrl);
            child.setAttribute("maskId", null);
            StatUtil.trackEvent(context, "EVENT_CLICK_CREATE_EDITOR_IMAGES_INSERT", "type", "frame");
        } else if (maskId != null) {
            child.setAttribute("maskId", maskId);
            child.setAttribute("frame.frameId", null);
            child.setAttribute("frame.url", null);

            StatUtil.trackEvent(context, "EVENT_CLICK_CREATE_EDITOR_IMAGES_INSERT", "type", "shape");
        } else {
            StatUtil.trackEvent(context, "EVENT_CLICK_CREATE_EDITOR_IMAGES_INSERT", "type", "empty");
        }

        // addElement records the history entry and selects the new image.
        addElement(child);
    }


    @Override
    public void onImageEdited(Intent data, int requestCode) {
        // requestCode carries the element id on the active page. The element is selected first
        // because setAttributes below works on the selected element.
        Element2 element = getPage().getChildById(requestCode);
        if (element == null) {
            return;
        }

        if (getSelectedElement() != element) {
            selectElement(element);
        }

        Uri fileUri = data.getData();
        Bitmap bitmap = data.getParcelableExtra("data");

        // edit image
        // 更改边框
        String frameId = data.getStringExtra("frameId");
        String frameUrl = data.getStringExtra("frameUrl");
        String maskId = data.getStringExtra("mask");
        // A result with both a frame and a mask is rejected with an exception before anything is
        // saved.
        if (frameId != null && maskId != null) {
            throw new IllegalStateException("frameId与maskId 只能有一个");
        }

        String oldValue = element.getAttributes().getString("picId");
        // The edited image is saved under the element's current file name, and a failed save shows
        // a toast and changes nothing.
        String imageName = getFileName(oldValue);

        String imagePath = null;
        if (fileUri != null) {
            imagePath = getResourceManager().saveImageFromUri(imageName, fileUri);
        } else if (bitmap != null) {
            imagePath = getResourceManager().saveImageToProject(imageName, bitmap);
        }

        if (imagePath == null) {
            Toast.makeText(context, R.string.msg_edit_image_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] keys = {"picId",
                "frame.frameId",
                "frame.url",
                "maskId",
                "style.width",
                "style.height"
        };

        // Width and height fall back to the current values when the result carries none. The six
        // values form one AttributesChange, so one undo restores image, frame, mask and size.
        float oldWidth = element.getAttributes().getFloat("style.width");
        float oldHeight = element.getAttributes().getFloat("style.height");
        float width = data.getIntExtra("width", (int) oldWidth);
        float height = data.getIntExtra("height", (int) oldHeight);

        element.getBundle().putAll(data.getExtras());
        setAttributes(keys, new Object[]{
                resolveResPath(imagePath),
                frameId,
                frameUrl,
                maskId,
                width,
                height
        });

        element.getBundle().putAll(data.getExtras());

        if (frameId != null) {
            StatUtil.trackEvent(context, "EVENT_CLICK_CREATE_EDITOR_CHANGEIMAGE", "type", "frame");
        } else if (maskId != null) {
            StatUtil.trackEvent(context, "EVENT_CLICK_CREATE_EDITOR_CHANGEIMAGE", "type", "shape");
        } else {
            StatUtil.trackEvent(context, "EVENT_CLICK_CREATE_EDITOR_CHANGEIMAGE", "type", "empty");
        }
    }

    /**
     * Reads the local id that setEditingProject stores under "editing_project".
     */
    public static String loadEditingProjectId(Context context) {
        return PrefsUtil.getStringPref(context, "editing_project", "");
    }

    @Override
    public void setEditingProject() {
        // Records the project's local id in preferences and saves the project through the local
        // service, passing false.
        ProjectModel project = getProject();
        if (project == null) {
            return;
        }
        PrefsUtil.putStringPref(context, "editing_project", project.getLocalId());
        ApiManager.getLocalService().saveProject(project, false);
    }

    @Override
    public void setResourceCallback(ResourceDownloadHelper resourceCallback) {
        this.resourceManager = resourceCallback;
    }

    /**
     * Returns the screen width in pixels; handleIntent uses it as the page width when centring an
     * image.
     */
    @Override
    public int getCurrentPage() {
        return screenWidth;
    }

    @Override
    public String toString() {
        return "dirty=" + hasChanges()
                + ",\nsnapshotDirty=" + snapshotDirty
                + ",\nproject=" + BeanUtil.toMap(project, true)
                + "\n";
    }

    /**
     * Each call generates a new image name, so two calls give two different paths.
     */
    public String getCurrentPageImagePath() {
        return projectFiles.getLocalPath(DensityUtil.createImageName() + (EditorConfig.SUPPORTS_WEBP ? ".webp" : ".png"));
    }

    void deleteShareImage() {
        if (project != null) {
            String shareImage = project.getShareImage();
            if (shareImage != null) {
                File file = new File(shareImage);
                file.delete();
            }
        }
    }

    /**
     * Refused at 12 pages. Otherwise the selection is cleared, the page appended as one undoable
     * PageChange and scrolled to, and the fonts its elements need are collected in the background.
     */
    @Override
    public void onPageAdded(PageData2 child) {
        if (pageList.getPageCount() >= 12) {
            ToastUtil.show(null, R.string.msg_can_not_add_page);
            return;
        }
        clearSelection();
        pageList.addPage(child);
        addHistory(new PageChange(pageList, child, true));
        ToastUtil.showText(null, "添加成功");
        scrollToPage(child, 0);

        loadPageResources(child);
    }

    @Override
    public void onPageInserted(PageData2 child, int pageIndex) {
        // Replaces the page at pageIndex: the new page is inserted there and the page that held
        // that slot is removed. Unlike add, remove and move, no history entry is recorded.
        PageData2 oldPage = pageList.getPage(pageIndex);
        clearSelection();
        pageList.insertPage(child, pageIndex);
        pageList.removePage(oldPage);

        loadPageResources(child);
    }

    /**
     * Collects the page's fonts through EditorUtils.collectMissingFonts in an AsyncTask and hands
     * the result to the host on the main thread; the task is kept so release() can cancel it.
     */
    private void loadPageResources(PageData2 child) {
        if (asyncTasks == null) {
            asyncTasks = new ArrayList<>();
        }
        AsyncTask<PageData2, Void, List<ResourceData>> task = new AsyncTask<PageData2, Void, List<ResourceData>>() {
            @Override
            protected List<ResourceData> doInBackground(PageData2... pages) {
                ArrayList<ResourceData> resources = new ArrayList<>();
                // Resources are collected off the main thread and handed to the host only if the
                // editor is still loaded; release() cancels pending tasks.
                EditorUtils.collectMissingFonts(PagingEditorController.this, null, resources, pages[0]);

                return resources;
            }

            @Override
            protected void onPostExecute(List<ResourceData> resources) {
                if (!isVisible() || pageScroller == null) {
                    return;
                }
                pageScroller.addResources(resources);
                super.onPostExecute(resources);
            }
        };
        task.execute(child);
        asyncTasks.add(task);
    }

    private void loadAllResources() {
        final List<PageData2> pages = pageList.getPages();
        post(new Runnable() {
            @Override
            public void run() {
                ArrayList<ResourceData> resources = new ArrayList<>();
                for (int i = 0; i < pages.size(); i++) {
                    EditorUtils.collectMissingFonts(PagingEditorController.this, null, resources, pages.get(i));

                }
            }
        });
    }

    /**
     * The last page cannot be removed; a toast is shown instead.
     */
    private void removePageIfAllowed(PageData2 page) {
        if (pageList.getPageCount() <= 1) {
            ToastUtil.show(null, R.string.msg_can_not_dec_page);
            return;
        }

        onPageRemoved(page);
    }

    @Override
    public void onPageRemoved(PageData2 child) {
        removePageInternal(child);

    }

    /**
     * Keeps at least one page. removePage returns the page to select next; when it returns null
     * nothing is selected and no history is recorded.
     */
    protected void removePageInternal(PageData2 child) {
        if (pageList.getPageCount() <= 1) {
            ToastUtil.show(null, R.string.msg_can_not_dec_page);
            return;
        }
        clearSelection();
        PageData2 selectedPageData = pageList.removePage(child);
        if (selectedPageData == null) {
            return;
        }
        selectPage(selectedPageData);
        addHistory(new PageChange(pageList, child, false));
    }

    @Override
    public void onPageReplaced(PageData2 oldPage, PageData2 newPage) {


    }

    @Override
    public void onPageMoved(PageData2 child, int index) {
        // Refused at 12 pages; otherwise the page is inserted at index as an undoable PageChange
        // and scrolled to.
        if (pageList.getPageCount() >= 12) {
            ToastUtil.show(null, R.string.msg_can_not_add_page);
            return;
        }
        clearSelection();
        pageList.insertPage(child, index);
        addHistory(new PageChange(pageList, child, true));
        scrollToPage(child, 0);
    }

    @Override
    public void onPageSelected(PageData2 pageData) {
        // Moves the page one slot earlier; the first page stays.
        if (pageData.getIndex() == 0) {
            return;
        }

        int index = pageData.getIndex() - 1;
        if (index < 0) {
            return;
        }
        movePageToIndex(pageData, index);
    }


    @Override
    public void onPageChanged(PageData2 pageData) {
        // Moves the page one slot later; the last page stays.
        if (pageData == pageList.getLastPage()) {
            return;
        }

        int index = pageData.getIndex() + 1;
        if (index >= pageList.getPageCount()) {
            return;
        }
        movePageToIndex(pageData, index);
    }

    /**
     * Moves pages within 250 ms of the last accepted move are dropped. Every page between the old
     * and new index shifts one slot toward the old one through its pageIndex attribute, then the
     * page takes the new index. Example: with pages 0 to 3, moving page 3 to 1 turns 1 and 2 into
     * 2 and 3. All changes, the moved page last, form one ItemsIndexChange, and the page is then
     * scrolled to.
     */
    public void movePageToIndex(PageData2 pageData, int index) {
        if (System.currentTimeMillis() - lastMoveTime < 250) {
            return;
        }
        lastMoveTime = System.currentTimeMillis();
        int oldIndex = pageData.getIndex();

        List<Element2> itemList = new ArrayList<>();
        List<Integer> oldList = new ArrayList<>();
        List<Integer> newList = new ArrayList<>();


        int count = pageList.getPageCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                PageData2 child = pageList.getPage(i);
                int index2 = child.getIndex();
                if (index < oldIndex && index2 < oldIndex && index2 >= index) {
                    int newIndex = index2 + 1;
                    itemList.add(child);
                    oldList.add(index2);
                    newList.add(newIndex);
                    child.setAttribute("pageIndex", newIndex);
                } else if (index > oldIndex && index2 > oldIndex && index2 <= index) {
                    int newIndex = index2 - 1;
                    itemList.add(child);
                    oldList.add(index2);
                    newList.add(newIndex);
                    child.setAttribute("pageIndex", newIndex);

                }
            }

            itemList.add(pageData);
            oldList.add(oldIndex);
            newList.add(index);
            pageData.setIndex(index);

            addHistory(new ItemsIndexChange(itemList, oldList, newList));

            PageRender render = pageContainer.findPageRender(pageData);
            int top = render.getTop();
            scrollToRender(render, getHost().getCurrentIndex() - top);
        }

    }


    /**
     * Turns a y offset in the visible area into a y within the active page: the part of the page
     * scrolled past, at least 0, plus y. Example: scroll top 2500 and page top 2000 give 500 + y.
     */
    @Override
    public int toContentY(int y) {
        int minIndex = Math.max(0, getScrollTop() - getContentView().getTop());
        return minIndex + y;
    }

    /**
     * A copy of the selected element is made within the page's canvas size. A brush copy is
     * attached as an undoable ChildAttachChange and the draft written at once; any other copy goes
     * through addElement, which selects it; a null copy shows a toast.
     */
    @Override
    public void duplicateElement() {
        Element2 selected;
        if (pageData == null || (selected = getSelectedElement()) == null || pageScroller == null) {
            return;
        }

        Element2 copy = ElementUtils.copyElement(selected, pageData.getCanvasWidth(), pageData.getCanvasHeight(), pageScroller.getCurrentIndex());
        if (copy instanceof BrushElement) {
            BrushElement brushElement = (BrushElement) copy;
            pageData.addBrush(brushElement);
            addHistory(new ChildAttachChange(pageData, brushElement, true));
            saveDraft();

        } else if (copy != null) {
            addElement(copy);
        } else {
            ToastUtil.showText(null, "复制失败！");
        }
    }

    /**
     * Dispatches the string as an event to listeners added with addEventListener; edit methods
     * pass names such as "add-element" or "page-change".
     */
    @Override
    public void setTitle(String title) {
        eventDispatcher.dispatch(title);
    }

    /**
     * Returns the content of the text element with the smallest style.top on the active page,
     * skipping empty content; null when there is no active page or no such text. The children are
     * copied into a new list before the scan.
     */
    String findTitleFromText() {
        PageData2 tmpData = pageData;
        if (tmpData == null) {
            return null;
        }
        List<Element2> children = new ArrayList<>(tmpData.getChildren());
        Element2 minElement = null;
        float min = Float.MAX_VALUE;
        for (Element2 child : children) {
            if ("text".equals(child.getType())) {
                float t = child.getAttributes().getFloat("style.top");
                String content = child.getAttributes().getString("content");
                if (t < min && !TextUtils.isEmpty(content)) {
                    minElement = child;
                    min = t;
                }
            }

        }

        if (minElement != null) {
            return minElement.getAttributes().getString("content");
        }

        return null;
    }

    @Override
    public void pauseRender() {
        if (pageContainer != null) {
            pageContainer.pause();
        }
    }

    @Override
    public void resumeRender() {
        if (pageContainer != null) {
            pageContainer.resume();
        }
    }

    /**
     * In brush mode this flips preview on and off; outside brush mode it always turns preview off.
     */
    public void toggleBrushEditMode() {
        setEditable(editing && !previewMode);
    }

    /**
     * editable is stored as previewMode. In preview the elements are dimmed to alpha 50 and the
     * last brush, if any, is selected; leaving preview restores alpha and clears the selection.
     * The gesture recorder draws only in brush mode outside preview, elements are clickable only
     * outside preview, and the runOnIdle callback runs last.
     */
    @Override
    public void setEditable(boolean editable) {
        if (currentPageView == null) {
            return;
        }

        previewMode = editable;
        if (previewMode) {
            currentPageView.setElementAlpha(50, 255);
            if (pageData.getBrushCount() > 0) {
                selectElement(pageData.getBrushes().get(pageData.getBrushCount() - 1));
            }

        } else {
            currentPageView.setElementAlpha(255, 255);
            clearSelection();
        }

        gestureHandler.setEnabled(editing && !previewMode);
        currentPageView.setElementsClickable(!previewMode, previewMode);

        if (modeChangeCallback != null) {
            modeChangeCallback.run();
        }
    }

    @Override
    public boolean exitCurrentMode() {
        // Leaves preview first, then brush mode, one step per call; true when a mode was left,
        // false when neither was on.
        if (previewMode) {
            toggleBrushEditMode();
            return true;
        }
        if (editing) {
            exitBrushMode();
            return true;
        }
        return false;
    }

    /**
     * Only stores the runnable; setEditable runs it after each mode change, replacing any earlier
     * one.
     */
    @Override
    public void runOnIdle(Runnable runnable) {
        modeChangeCallback = runnable;
    }

    public String getSelectedTypeLabel() {
        if (selectedElement == null) {
            return null;
        }


        String type = selectedElement.getAttributes().getString("type");

        // Maps the selected element's type attribute through EditActionBar.typeToObject; null when
        // nothing is selected.
        return EditActionBar.typeToObject.get(type);
    }

}
