/*
 * Turns a loaded project into an editable page and keeps one such controller alive through a
 * static instance. loadProject sets the project and its file store. loadData or loadJsonObject
 * then parse the JSON on a background HandlerThread, and performRender builds the page view on the
 * main thread. Edits from the attribute, element, layer, background and page-height methods pass
 * through recordChange, which marks the project modified, records an undo entry and schedules a
 * delayed draft write. Selection lives in currentElement and editTarget and is mirrored by a
 * lazily built edit frame; brush editing and preview mode are tracked by the editing and
 * previewMode flags together with the touch recorder. checkPermissions renders snapshots, isReady
 * performs the full save, and release tears everything down.
 */
package com.obdedex.com.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.editor.core.BrushElement;
import com.obdedex.com.editor.core.Document;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.ElementFactory;
import com.obdedex.com.editor.core.GroupData;
import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.history.AttributeChange;
import com.obdedex.com.editor.history.AttributesChange;
import com.obdedex.com.editor.history.ChildAttachChange;
import com.obdedex.com.editor.history.HasItem;
import com.obdedex.com.editor.history.ItemChange;
import com.obdedex.com.editor.history.ItemsIndexChange;
import com.obdedex.com.editor.render.BrushRender;
import com.obdedex.com.editor.render.ElementRender;
import com.obdedex.com.editor.render.LongPageRender;
import com.obdedex.com.editor.render.PageRender;
import com.obdedex.com.editor.resource.ProjectFileStore;
import com.obdedex.com.editor.resource.ResourceDownloadHelper;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.util.ColorParser;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.history2.UndoManager;
import com.obdedex.com.editor.history2.Undoable;
import com.obdedex.com.editor.touch.BrushTouchHandler;
import com.obdedex.com.editor.touch.ElementFrameListener;
import com.obdedex.com.editor.touch.EventDispatcher;
import com.obdedex.com.editor.touch.PageTouchListener;
import com.obdedex.com.editor.ui.EditActionBar;
import com.obdedex.com.editor.ui.ElementEditFrame;
import com.obdedex.com.util.BeanUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.TouchPointRecorder;
import com.obdedex.com.util.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * A controller used to make document editable!
 */
public class EditorController implements EditorView {

    public static final String BACKGROUND_THREAD_NAME = "editor-background";
    public static final String TAG = "EditorController";

    /**
     * Held through a WeakReference, so a callback with no other strong reference can be collected;
     * the result of get() is null-checked before each use.
     */
    private WeakReference<EditorCallback> callback;

    /**
     * True while brush drawing mode is on, set by startBrush and cleared by exitBrushMode; it
     * keeps clearSelection from showing the host toolbar and, together with previewMode, decides
     * whether the touch recorder is enabled.
     */
    private boolean editing;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    private Document document;
    private PageData2 page;

    private String[] snapshotPaths;
    private String editorType;

    private UndoManager history;
    private TouchPointRecorder touchInterceptor;
    /**
     * The selected element's data and its view; setEditTarget sets both and clearSelection nulls
     * both.
     */
    private JSONData currentElement;
    private ElementRender editTarget;
    private EditorHost scroller;
    private PageRender renderView;
    private ProjectModel project;
    private Context appContext;
    /**
     * Brush background settings handed out by startBrush and filled by setBrushResource; created
     * in performRender, so it is null before the first render.
     */
    private BackgroundInfo editorParams;
    private BrushElement elementFactory;

    private final int screenWidth;
    private EventDispatcher eventBus = new EventDispatcher();
    private static EditorController instance;
    /**
     * Set by markModified and cleared only at the end of a complete checkPermissions run; while it
     * is false and the snapshot files exist, checkPermissions reuses them instead of rendering
     * again.
     */
    private boolean snapshotDirty;

    private ElementEditFrame toolbar;
    private ElementFrameListener toolController;
    private ExecutorService executor;
    private ProjectFileStore resourceManager;
    private ResourceDownloadHelper resourceLoader;
    private Runnable modeChangeListener;
    /**
     * Keeps the picture reference records of image and card elements in step with their picId
     * attribute; elementListener attaches it to those children.
     */
    private JSONData.AttributeListener attributeListener = new JSONData.AttributeListener() {
        @Override
        public void onAttributeChanged(PropertyStore data, String key, Object newValue, Object oldValue) {
            // Only picture changes matter, and only once performRender has run, so attribute
            // values applied while the document is being built add no records.
            if (!"picId".equals(key) || !rendered) {
                return;
            }
            if (newValue != null) {
                String picId = (String) newValue;
                Logger.debug(TAG, "image pic changed:" + picId);
                // A path containing a slash is skipped unless it contains the project's event id;
                // bare names and paths with the event id get a record.
                if (picId.contains("/") && !picId.contains(project.getEventId())) {
                    return;
                }
                // Records are keyed by the bare file name, e.g. "x/y/photo.png" gives "photo.png".
                String name = getFileName(picId);
                Logger.debug(TAG, "image pic changed, add record:" + name);
                // 更新图片引用记录
                if (!resourceManager.addRecord(name, project.getLocalId())) {
                    Logger.error(TAG, "image pic change: add record failed");
                }
            }
            // The old picture's record is dropped only when the value really changed; a null old
            // value has nothing to drop.
            if (oldValue != null && !oldValue.equals(newValue)) {
                // 删除旧图片引用
                ProjectFileStore.deleteRecord(getFileName((String) oldValue));
                Logger.debug(TAG, "image pic changed: remove old record:" + oldValue);
            }
        }
    };
    /**
     * Registered on the page in performRender; it starts picture tracking for added image and card
     * children and, for removed images, stops tracking and drops the picture record.
     */
    private final GroupData.ChildListener elementListener = new GroupData.ChildListener() {
        @Override
        public void onChildAdded(Element2 element) {
            if (("img".equals(element.getType()) || "card".equals(element.getType()))) {
                element.addListener(attributeListener);
            }
        }

        @Override
        public void onChildRemoved(Element2 element) {
            // Removed elements of other types leave here with no change.
            if (!"img".equals(element.getType())) {
                return;
            }
            element.removeListener(attributeListener);
            String picId = element.getAttributes().getString("picId");

            // Pictures whose id does not contain the project's event id keep their record.
            if(!picId.contains(  project.getEventId() )){
                return;
            }

            // 删除图片引用记录
            ProjectFileStore.deleteRecord(getFileName(picId));
        }

        @Override
        public void onChildMoved(Element2 element, int newIndex) {

        }
    };
    /**
     * dirty is set by any edit and cleared by isReady(), which sets saved. hasChanges() returns
     * dirty and isDirty() returns saved.
     */
    private boolean dirty;
    private boolean saved;
    private boolean previewMode;
    private boolean rendered;
    /**
     * new Handler() binds to the Looper of the thread running the field initialisers, so the
     * controller must be created on the main thread for runLater and the autosave timer to run
     * there.
     */
    private Handler mainHandler = new Handler();

    /**
     * Only the application context is kept, so the controller does not keep the passed context
     * itself alive; the screen width is read once and never refreshed.
     */
    private EditorController(Context context) {
        appContext = context.getApplicationContext();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Only one controller exists at a time; an existing one is torn down through release() before
     * it is replaced.
     */
    static EditorController create(Context context) {
        if (instance != null) {
            instance.release();
            instance = null;
        }
        // The new controller is stored in the static field that getInstance returns.
        instance = new EditorController(context);
        return instance;
    }

    public static EditorController getInstance() {
        return instance;
    }

    @Override
    public void clearSelection() {
        assertMainThread("请在主线程调用:releaseCurrent");
        if (currentElement == null) {
            return;
        }
        currentElement.removeListener(elementChangeListener);
        toolbar.detach(currentElement);
        currentElement = null;
        editTarget = null;
        // The host toolbar comes back only in normal editing; in preview or brush mode it is left
        // as it is.
        if (scroller != null && !previewMode && !editing) {
            scroller.showToolbar();
        }
        EditorCallback cb = callback.get();
        if (cb != null) {
            cb.onSelectionChanged();
        }
    }

    private void assertMainThread(String err) {
        // Compares the calling thread with the main Looper's thread and throws an AssertionError
        // carrying the given message when they differ.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new AssertionError(err);
        }
    }

    @Override
    public void setAttribute(String name, Object value) {
        Logger.verbose(TAG, "setAttribute:name=" + name + ",val=" + value);
        assertMainThread("请在主线程调用:setAttribute");
        if (currentElement != null) {
            // setAttribute returns the value it replaced, and that value becomes the undo value.
            Object prev = currentElement.setAttribute(name, value);
            recordChange(new AttributeChange(currentElement, name, prev, value));
        }
    }

    @Override
    public void setAttribute(String name, Object value, Object prevValue) {
        assertMainThread("请在主线程调用:setAttribute");
        Logger.verbose(TAG, "setAttribute:name=" + name + ",val=" + value);
        if (currentElement != null) {
            currentElement.setAttribute(name, value);
            recordChange(new AttributeChange(currentElement, name, prevValue, value));
        }
    }

    @Override
    public void setAttributes(String[] names, Object[] values) {
        try {
            assertMainThread("请在主线程调用:setAttributes");
        } catch (RuntimeException e) {
            return;// 非主线程调用时忽略
        }
        // Names and values are matched by position; unequal lengths are rejected before anything
        // is changed.
        if (names.length != values.length) {
            throw new IllegalArgumentException("name.length!=value.length");
        }
        if (currentElement == null) {
            return;
        }
        // Each replaced value is kept at the same position, so one AttributesChange undoes all of
        // them in a single step.
        Object[] prev = new Object[values.length];
        for (int i = 0; i < names.length; i++) {
            prev[i] = currentElement.setAttribute(names[i], values[i]);
        }
        recordChange(new AttributesChange(currentElement, names, prev, values));
    }

    @Override
    public void setAttributes(String[] names, Object[] values, Object[] prevValue) {
        // Same as above, but the previous values come from the caller, as in the three-argument
        // setAttribute.
        assertMainThread("请在主线程调用:setAttributes");
        if (names.length != values.length) {
            throw new IllegalArgumentException("name.length!=value.length");
        }
        if (currentElement == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            currentElement.setAttribute(names[i], values[i]);
        }
        recordChange(new AttributesChange(currentElement, names, prevValue, values));
    }

    @Override
    public void addElement(Element2 element) {
        addElement(element, true);
    }

    @Override
    public void selectElement(Element2 element) {
        ElementRender view = renderView.findElementView(element);
        setEditTarget(view);
    }

    /**
     * 在最前面插入一个元素
     */
    @Override
    public void addElement(Element2 element, boolean switchTo) {
        // When no page is cached yet, it is taken from the document; with neither, the call does
        // nothing and records nothing.
        assertMainThread("请在主线程调用:addElement");
        if (page == null && document != null) {
            page = document.getPage();
        }
        if (page == null) {
            return;
        }
        // Brushes go to the page's brush list and are recorded as a ChildAttachChange; other
        // elements go on the child list and are recorded as an ItemChange.
        if (element instanceof BrushElement) {
            BrushElement brushElement = (BrushElement) element;
            page.addBrush(brushElement);
            recordChange(new ChildAttachChange(page, brushElement, true));
            setTitle("add-brush");
        } else {
            // The new element is placed one above the highest index, e.g. a maximum of 4 gives 5;
            // a negative maximum, as on an empty page, gives 1.
            int lastIndex = page.getMaxIndex();
            element.setIndex((lastIndex < 0 ? 0 : lastIndex) + 1);
            page.addChild(element);
            recordChange(new ItemChange(true, element.getIndex(), element, page));
            setTitle("add-element");
        }
        // The model change and its undo entry stay in place even with no view yet; only the
        // selection step is skipped.
        if (renderView == null) {
            return;
        }
        if (switchTo) {
            ElementRender view = renderView.findElementView(element);
            setEditTarget(view);
        }
    }

    @Override
    public void removeElement(Element2 element) {
        // Clears the selection first, so the edit frame is not left attached to the element being
        // removed.
        assertMainThread("请在主线程调用:removeElement");
        clearSelection();
        if (page == null) {
            return;
        }
        // The index is read before removal so the ItemChange can put the element back at its old
        // layer on undo.
        int index = element.getIndex();
        if (element instanceof BrushElement) {
            page.removeBrush((BrushElement) element);
            setTitle("remove-brush");
        } else {
            page.removeChild(element);
            setTitle("remove-element");
        }
        recordChange(new ItemChange(false, index, element, page));
        if (currentElement == element) {
            currentElement = null;
        }
        page.resortAll();
    }

    @Override
    public void bringToFront() {
        // Moves the selection to the highest index; the layers above its old slot each drop by
        // one.
        assertMainThread("请在主线程调用:bringToFront");
        if (currentElement == null) {
            return;
        }
        int lastIndex = page.getMaxIndex();
        moveElementToIndex(lastIndex);
    }

    @Override
    public void bringToBack() {
        // Moves the selection to index 0; the layers below its old slot each rise by one.
        assertMainThread("请在主线程调用:bringToBack");
        if (currentElement == null) {
            return;
        }
        moveElementToIndex(0);
    }

    /**
     * Layers between the old and the new index shift by one toward the old slot, and the element
     * takes the target slot. E.g. moving from 1 to 3 turns the elements at 2 and 3 into 1 and 2
     * and sets the element to 3; all three moves go into one ItemsIndexChange, so a single undo
     * restores them.
     */
    private void moveElementToIndex(int toIndex) {
        if (currentElement == null) {
            return;
        }
        // Targets outside 0..getMaxIndex are ignored, which also makes moveElementUp at the top a
        // no-op.
        if (toIndex < 0 || toIndex > page.getMaxIndex()) {
            return;
        }
        Element2 element = (Element2) currentElement;
        // resortChildren fills this map with the page's children keyed by index; SparseArray
        // iterates its keys in ascending order.
        SparseArray<Element2> pageChildren = new SparseArray<>();
        page.resortChildren(pageChildren);
        int fromIndex = element.getAttributes().getInt("index");
        if (fromIndex == toIndex) {
            return;
        }
        List<Element2> items = new ArrayList<>();
        List<Integer> fromIndexList = new ArrayList<>();
        List<Integer> toIndexList = new ArrayList<>();
        for (int i = 0; i < pageChildren.size(); i++) {
            int index = pageChildren.keyAt(i);
            Element2 e = pageChildren.valueAt(i);
            // Moving up: every layer in the range (from, to] drops by one.
            if (toIndex > fromIndex && index > fromIndex && index <= toIndex) {
                items.add(e);
                fromIndexList.add(index);
                toIndexList.add(index - 1);
                e.setIndex(index - 1);
            } else if (toIndex < fromIndex && index < fromIndex && index >= toIndex) {
                items.add(e);
                fromIndexList.add(index);
                toIndexList.add(index + 1);
                e.setIndex(index + 1);
            }
        }

        // The moved element is updated last and added last to the three parallel lists.
        element.setIndex(toIndex);
        items.add(element);
        fromIndexList.add(fromIndex);
        toIndexList.add(toIndex);
        recordChange(new ItemsIndexChange(items, fromIndexList, toIndexList));
    }

    @Override
    public void moveElementUp() {
        assertMainThread("请在主线程调用:moveElementUp");
        if (currentElement == null) {
            return;
        }
        int index = ((Element2) currentElement).getIndex();
        // One step up; at the top the target exceeds getMaxIndex and moveElementToIndex ignores
        // it.
        moveElementToIndex(index + 1);
    }

    @Override
    public void moveElementDown() {
        assertMainThread("请在主线程调用:moveElementUp");
        if (currentElement == null) {
            return;
        }
        int index = ((Element2) currentElement).getIndex();
        // At index 0 there is no layer below.
        if (index == 0) {
            return;
        }
        moveElementToIndex(index - 1);
    }

    /**
     * Every recorded edit marks the project dirty, adds the undo entry, then restarts a 100 ms
     * autosave timer. The pending dispatchRunnable is removed from the main handler and
     * posted again, so a burst of edits causes one file write 100 ms after the last one.
     */
    private void recordChange(Undoable change) {
        markModified();
        if (history != null) {
            history.record(change);
        }
        mainHandler.removeCallbacks(dispatchRunnable);
        mainHandler.postDelayed(dispatchRunnable, 100);
    }

    /**
     * Runs on the main thread and writes the document JSON to the project's data file
     * through saveDraft(). It does not touch the database or the dirty flags.
     */
    private final Runnable dispatchRunnable = new Runnable() {
        @Override
        public void run() {
            saveDraft();
        }
    };

    /**
     * Keeps the edit frame on the selected element: a change to its position, size, scale or
     * rotation re-attaches the frame, and other keys are ignored.
     */
    private JSONData.AttributeListener elementChangeListener = new JSONData.AttributeListener() {
        @Override
        public void onAttributeChanged(PropertyStore data, String key, Object newValue, Object oldValue) {
            JSONData el = currentElement;
            if (toolbar == null || el == null) {
                return;
            }
            // Changes arriving on another thread are ignored, since the frame is a View and may
            // only be touched on the main thread.
            if (Thread.currentThread() != AppState.getInstance().getMainThread()) {
                return;
            }
            Log.i(TAG, "current data onAttributeChanged:" + key + ":" + oldValue + "=>" + newValue);
            switch (key) {
                case "style.left":
                case "style.top":
                case "style.width":
                case "style.height":
                case "style.scale":
                case "style.rotate":
                    toolbar.attachTo(el);
                    break;
                default:
                    break;
            }
        }
    };
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.verbose(TAG, "child onClick:" + v.getId());
            // Brush views can be selected only in preview mode; in normal mode a click on them
            // does nothing.
            if (v instanceof BrushRender) {
                if (!previewMode) {
                    return;
                }
            }
            if (v instanceof ElementRender) {
                setEditTarget((ElementRender) v);
            }
        }
    };

    @Override
    public void setBrushResource(ResourceData resource) {
        BackgroundInfo target = getBackground();
        String type = resource.getSubType();
        if (type == null) {
            ToastUtil.show(appContext, "数据异常:没有sub_type");
            return;
        }
        target.type = type;
        target.label = resource.getResId();
        switch (type) {
            case "color":
                String str = resource.getStrStyle("color", "");
                // A 7-character "#RRGGBB" value gets "99" inserted as its alpha byte, e.g.
                // "#FF0000" becomes "#99FF0000"; values of other lengths are parsed as given.
                if (str.length() == 7) {
                    str = "#99" + str.substring(1);
                }
                target.index = ColorParser.parseColor(str, 0);
                target.items = null;
                break;
            // Tape and image take the resource's source list and leave index unchanged.
            case "tape":
            case "image":
                target.items = resource.getSource();
                break;
        }
    }

    @Override
    public String getName() {
        return editorType;
    }

    public void setEditorType(String type) {
        this.editorType = type;
        Logger.debug(TAG, "setEditorType: " + type);
    }

    @Override
    public Document getDocument() {
        return document;
    }

    /**
     * The background thread is created on first use and again after it has been quit, so posting
     * after release() starts a new one.
     */
    @Override
    public void post(Runnable r) {
        if (backgroundThread == null || !backgroundThread.isAlive()) {
            backgroundThread = new HandlerThread(BACKGROUND_THREAD_NAME);
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        backgroundHandler.post(r);
    }

    @Override
    public void postDelayed(Runnable r, long delayed) {
        if (backgroundThread == null || !backgroundThread.isAlive()) {
            backgroundThread = new HandlerThread(BACKGROUND_THREAD_NAME);
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        backgroundHandler.postDelayed(r, delayed);
    }

    /**
     * Only removes pending posts of r from the background handler; r itself is not run.
     */
    @Override
    public void runOnUi(Runnable r) {
        if (backgroundHandler != null) {
            backgroundHandler.removeCallbacks(r);
        }
    }

    @Override
    public void runLater(Runnable r) {
        // Posts to the main handler, i.e. the thread that created this controller.
        mainHandler.post(r);
    }

    /**
     * 装载工程文件
     *
     * @param json JSONObject
     */
    public void loadJsonObject(final JSONObject json) {
        // Refuses to load over an open page. The project must already be set by loadProject;
        // otherwise the background task returns without loading or reporting anything.
        if (!checkNotOpen()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // The project is read into a local once, and the task stops here if it is not set.
                final ProjectModel proj = project;
                if (proj == null) {
                    return;
                }
                try {
                    // Parsing runs on the background thread; a failure is reported to the callback
                    // on the main thread and leaves document and page as they were.
                    document = ElementFactory.createGroup(json, screenWidth);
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
                document.setUserId(proj.getUid());
                document.setEventId(proj.getEventId());
                document.setEditorVersion(5);
                page = document.getPage();
                page.resortAll();
                // The view must be built on the main thread, so rendering is posted there through
                // runLater.
                runLater(new Runnable() {
                    @Override
                    public void run() {
                        performRender();
                    }
                });
            }
        });
    }

    /**
     * 解析数据
     */
    @Override
    public void loadData(final String text) {
        // Empty or null text loads as an empty JSON object; malformed text is reported through the
        // callback on the main thread.
        if (!checkNotOpen()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                JSONObject json;
                if (TextUtils.isEmpty(text)) {
                    json = new JSONObject();
                } else {
                    try {
                        json = new JSONObject(text);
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
                // loadJsonObject checks again that no page is open and posts the build as a
                // further background task, which runs after this one.
                loadJsonObject(json);
            }
        });
    }

    /**
     * Returns true only when no page is loaded; otherwise it reports an IllegalStateException to
     * the callback, so release must run before another document can be loaded.
     */
    private boolean checkNotOpen() {
        IllegalStateException e = page != null ? new IllegalStateException("Editor not close") : null;
        if (e != null) {
            EditorCallback cb = getCallback();
            if (cb != null) {
                cb.onError(e);
            }
        }
        return page == null;
    }

    /**
     * Builds the page view on the main thread after a load, wires clicks and touches to this
     * controller, and reports success to the callback.
     */
    private boolean performRender() {

        // A missing page or project is sent to the crash reporter and no view is built.
        if (page == null || project == null) {
            IllegalStateException e = new IllegalStateException("解析数据失败！mPageData=" + page + ", mProject=" + project);
            Logger.debug(TAG, "performRender", e);
            CrashReport.postCatchedException(e);
            return false;
        }

        project.setPageWidth(page.getAttributes().getInt("canvasSize.width"));
        project.setPageHeight(page.getAttributes().getInt("canvasSize.height"));
        // maxOffset is raised to at least the loaded canvas height, so incPage's limit is never
        // below a page that already exists; e.g. a limit of 3000 and a page 4000 high make it
        // 4000.
        EditorConfig.maxOffset = Math.max(EditorConfig.maxOffset, page.getAttributes().getInt("canvasSize.height"));
        Logger.verbose(TAG, "performRender:" + page);
        editorParams = new BackgroundInfo();
        // A fresh UndoManager is created for each render, with this controller as its listener.
        initHistory();
        renderView = new LongPageRender(appContext);
        renderView.setSelected(true);
        renderView.setOnDispachTouchListener(new PageTouchListener(appContext, this));
        renderView.setProjectFiles(resourceManager);
        renderView.setData(page);
        page.addListener(elementListener, true);
        renderView.setOnElementClickListener(clickListener);
        // A click on the empty page area deselects the current element.
        renderView.getInnerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentElement != null) {
                    clearSelection();
                }
            }
        });
        // The touch recorder is kept across renders; only its listener is replaced.
        if (touchInterceptor == null) {
            touchInterceptor = new TouchPointRecorder();
        }
        touchInterceptor.setListener(new BrushTouchHandler(this, touchInterceptor));
        renderView.setOnInterceptTouchListener(touchInterceptor);
        // From here on, markModified and the picture-record listener take effect.
        rendered = true;
        EditorCallback cb = getCallback();
        if (cb != null) {
            cb.onSuccess();
        }
        return true;
    }

    private void initHistory() {
        history = new UndoManager();
        history.setListener(this);
    }

    private EditorCallback getCallback() {
        return callback == null ? null : callback.get();
    }

    @Override
    public void setCallback(EditorCallback cb) {
        callback = new WeakReference<>(cb);
    }

    private void notifyError(Throwable e) {
        EditorCallback cb = getCallback();
        if (cb != null) {
            cb.onError(e);
        }
    }


    @Override
    public boolean isSaved() {
        if (currentElement != null) {
            clearSelection();
            return true;
        }
        return false;
    }

    @Override
    public UndoManager getPresenter() {
        return history;
    }

    @Override
    public boolean checkPermissions(@Nullable List<String> images) {
        if (renderView == null) {
            return false;
        }
        int maxHeight = renderView.getHeight();
        // Slices are this many pixels high at view scale: a view 1080 wide gives 1920 (1080 ×
        // 1.7786666 = 1920.96, truncated).
        int screenOffset = (int) (renderView.getWidth() * 1.7786666f);
        Logger.verbose(TAG, "saveSnapshot");
        File dir = ProjectService.getProjectDir(project);
        if (images == null) {
            // 仅要求生成封面
            String coverFileName = ProjectService.getSnapshotName(project, 0);
            File coverFile = new File(dir, coverFileName);
            if (coverFile.exists()) {
                coverFile.delete();
            }
        } else if (snapshotPaths != null && snapshotPaths.length > 0 && !snapshotDirty) {
            // 已经截图过，直接返回
            for (String snapshotPath : snapshotPaths) {
                String localPath = resourceManager.getLocalPath(snapshotPath);
                if (FileUtils.fileExists(localPath)) {
                    images.add(localPath);
                } else {
                    Logger.warn(TAG, "saveSnapshot:" + snapshotPath + " not exists");
                }
            }
            if (images.size() == snapshotPaths.length) {
                Logger.verbose(TAG, "saveSnapshot: 未编辑,跳过");
                return true;
            }
        }
        // Earlier snapshot images are released from the resource manager before new ones are
        // written.
        if (snapshotPaths != null) {
            for (String snapshotPath : snapshotPaths) {
                resourceManager.releaseImage(snapshotPath);
            }
        }
        project.setLocalCoverImage(null);
        List<String> fileNames = new ArrayList<>();
        try {
            DensityUtil.startTiming();
            // 生成封面
            Bitmap bm = renderBitmap(1080, 0);
            if (bm != null) {
                int coverWidth = bm.getWidth();
                int coverHeight = screenWidth;
                File coverFile = resourceManager.saveBitmapToFile("thumb_image.jpg", bm, EditorConfig.DEFAULT_FORMAT, EditorConfig.QUALITY);
                if (coverFile != null) {
                    Logger.debug(TAG, "封面截图成功:" + coverFile);
                    project.setLocalCoverImage(coverFile.getAbsolutePath());
                } else {
                    Logger.error(TAG, "封面截图失败");
                }
                // The share image path is set here first and replaced once the full image below
                // has been saved.
                project.setShareImage(resourceManager.getLocalPath("share_image.jpg"));
                bm.recycle();
            }
            DensityUtil.endTiming("截封面图用时");
            if (images != null) {
                DensityUtil.startTiming();
                // Slices step down the page, and the last one is cut to what remains: a height of
                // 4000 with a step of 1920 gives slices at 0, 1920 and 3840, the last one 160
                // high.
                for (int top = 0; top < maxHeight; top += screenOffset) {
                    int height = top + screenOffset > maxHeight ? maxHeight - top : screenOffset;
                    Bitmap bmp = renderSlice(top, height);
                    // The file name is indexed by the current size of images, so each new slice
                    // gets the next number.
                    String fileName = ProjectService.getSnapshotName(project, images.size());
                    File file = new File(dir, fileName);
                    FileOutputStream out = new FileOutputStream(file);
                    boolean success;
                    // The stream is closed in finally even when compression throws.
                    try {
                        success = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } finally {
                        out.close();
                    }
                    fileNames.add(fileName);
                    bmp.recycle();
                    // A failed slice returns false at once; snapshotPaths and snapshotDirty keep
                    // their old values.
                    if (success) {
                        Logger.debug(TAG, "片段截图成功:" + top + file);
                        images.add(file.getAbsolutePath());
                    } else {
                        Logger.error(TAG, "片段截图失败:" + top);
                        return false;
                    }
                }
                // The names written in this run become the cached snapshot list.
                String[] array = new String[fileNames.size()];
                fileNames.toArray(array);
                snapshotPaths = array;
                DensityUtil.endTiming("片段截图用时");
            }
            DensityUtil.startTiming();
            // 生成整图
            Bitmap shareImage = renderBitmap(0, 0);
            if (shareImage != null) {
                // The full-size image gets its watermark before it is saved.
                ProjectService.addWaterMask(appContext, shareImage, project);
                File file = resourceManager.saveBitmapToFile("share_image.jpg", shareImage, Bitmap.CompressFormat.JPEG, 100);
                if (file != null) {
                    project.setShareImage(file.getAbsolutePath());
                    Logger.debug(TAG, "作品全图截图保存成功:" + file);
                } else {
                    Logger.error(TAG, "作品全图截图保存失败:");
                }
                shareImage.recycle();
            }
            DensityUtil.endTiming("创建分享图用时");
            DensityUtil.startTiming();
            // 保存到数据库
            ApiManager.getLocalService().saveProject(project, false);
            DensityUtil.endTiming("保存到数据库用时");
            // Only a run that reaches the database save clears snapshotDirty.
            snapshotDirty = false;
            return true;
        } catch (Throwable e) {
            Logger.debug(TAG, "saveSnapshot", e);
            ToastUtil.showRes(null, R.string.msg_gen_image_failed);
        }
        return false;
    }

    /**
     * Draws one horizontal band of the page into an RGB_565 bitmap 1440 pixels wide. The scale is
     * 1440 / view width, so a view 720 wide and a band 400 high give a 1440×800 bitmap drawn at
     * rate 2.
     */
    private Bitmap renderSlice(int top, int height) {
        boolean d = EditorConfig.debugMode;
        // Debug mode is switched off while drawing and restored afterwards.
        EditorConfig.debugMode = false;
        float rate = 1440f / renderView.getWidth();
        int width = (int) (renderView.getWidth() * rate);
        int height1 = (int) (height * rate);
        Bitmap bmp = Bitmap.createBitmap(width, height1, Bitmap.Config.RGB_565);
        if (canvas == null) {
            canvas = new Canvas();
        }
        // The bitmap is filled white before drawing.
        bmp.eraseColor(0xFFFFFFFF);
        canvas.setBitmap(bmp);
        canvas.save();
        canvas.scale(rate, rate);
        // Translating by -top brings the band's top to the bitmap's top; content outside the band
        // falls off the bitmap.
        canvas.translate(0, -top);
        renderView.draw(canvas);
        canvas.translate(0, top);
        canvas.restore();
        // Unbinding the bitmap lets the shared canvas be reused by the next render.
        canvas.setBitmap(null);
        EditorConfig.debugMode = d;
        return bmp;
    }

    /**
     * One Canvas shared by renderSlice and renderBitmap; each call binds its own bitmap and
     * unbinds it afterwards.
     */
    private Canvas canvas;

    /**
     * @param maxWidth  最大宽度，为0 不缩放
     * @param maxHeight 额外高度，大于零才有效
     */
    private Bitmap renderBitmap(int maxWidth, int maxHeight) {
        int mWidth = renderView.getWidth();
        int mHeight = renderView.getHeight();
        maxWidth = maxWidth > mWidth ? mWidth : maxWidth;
        float rate = maxWidth <= 0 ? 1 : (float) maxWidth / mWidth;// rate < 1 时缩小
        // A view of zero width or height yields null.
        if (mWidth * mHeight == 0) {
            return null;
        }
        if (maxHeight > 0) {
            mHeight += maxHeight;
        }
        Bitmap bmp = null;
        // On OutOfMemoryError the scale shrinks by 10% and allocation is retried (1.0, 0.9, 0.81,
        // …); any other failure returns null.
        while (bmp == null) {
            int width = (int) (mWidth * rate);
            int height = (int) (mHeight * rate);
            try {
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bmp.eraseColor(0xFFFFFFFF);
            } catch (OutOfMemoryError e) {
                Logger.debug(TAG, "snapshot", e);
                rate = 0.9f * rate;// 每次缩小10%;
            } catch (Throwable e) {
                Logger.debug(TAG, "snapshot", e);
                return null;
            }
        }
        if (canvas == null) {
            canvas = new Canvas();
        }
        canvas.setBitmap(bmp);
        canvas.save();
        canvas.scale(rate, rate);
        renderView.draw(canvas);
        canvas.restore();
        canvas.setBitmap(null);
        return bmp;
    }

    @Override
    public void release() {
        eventBus.clearListeners();
        Logger.verbose(TAG, "close");
        if (toolbar != null) {
            toolbar.release();
        }
        // The draft is written before document is nulled, because saveDraft does nothing without a
        // document.
        if (hasChanges()) {
            saveDraft();
        }
        // A queued autosave later finds no document; the write above already covered it.
        if (backgroundThread != null) {
            backgroundThread.quit();
        }
        // The static instance is cleared, so getInstance returns null after release.
        instance = null;
        if (resourceLoader != null) {
            resourceLoader.cancelDownload();
            resourceLoader = null;
        }
        if (backgroundThread != null && backgroundThread.isAlive()) {
            backgroundThread.quit();
        }
        if (resourceManager != null) {
            resourceManager.cancelAll();
        }
        if (history != null) {
            // The controller is detached from the undo stack before the stack is cleared.
            history.setListener((UndoManager.Listener) null);
            history.clear();
            history = null;
        }
        if (document != null) {
            document.clearListeners();
            document.removeAllListeners();
        }
        if (page != null) {
            page.clearListeners();
            page.clearChildListeners();
            page.clearPageListeners();
            // Each child drops its listeners, and then the child list is emptied.
            List<Element2> elements = page.getChildren();
            for (Element2 element : elements) {
                element.removeAllListeners();
            }
            elements.clear();
        }
        if (renderView != null) {
            renderView.removeAllViews();
        }
        // Once these fields are nulled, the controller cannot be reused; create builds a new one.
        page = null;
        document = null;
        dirty = false;
        project = null;
        editTarget = null;
        currentElement = null;
        toolbar = null;
        attributeListener = null;
        renderView = null;
        scroller = null;
        callback = null;
        appContext = null;
    }

    /**
     * 保存到本地
     *
     * @return 失败时返回false
     */
    @Override
    public synchronized boolean isReady() {
        if (document == null) {
            return false;
        }
        // An untitled project takes the topmost non-empty text, or a default title when there is
        // none.
        if (TextUtils.isEmpty(project.getTitle())) {
            String title = findTitleText();
            if (!TextUtils.isEmpty(title)) {
                // 设置作品标题
                project.setTitle(title.length() > 16 ? title.substring(0, 16) : title);
            } else {
                project.setTitle("我的手帐作品");
            }
        }
        // Layers are re-sorted and document.save is called before serialising, the same order
        // toJson uses.
        page.resortAll();
        document.save();
        String dataString = document.toString();
        // 保存工程到本地
        project.setHasDraft(false);
        project.setPageWidth(page.getAttributes().getInt("canvasSize.width"));
        project.setPageHeight(page.getAttributes().getInt("canvasSize.height"));
        project.setJsonData(dataString);
        Logger.debug(TAG, "saveLocal:data=" + project.getJsonData());
        // 保存工程文件
        try {
            FileUtils.writeString(dataString, ProjectService.getDataFileById(project.getLocalId()));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (ApiManager.getLocalService().saveWithUploadData(project)) {
            this.dirty = false;
            this.saved = true;
            return true;
        }
        return false;
    }

    @Override
    public String toJson() {
        // document.save is called before serialising, so the string follows it.
        document.save();
        return document.toString();
    }

    /**
     * 自动保存到本地
     */
    @Override
    public synchronized boolean saveDraft() {
        // Synchronized together with isReady, so the autosave and an explicit save
        // never write the data file at the same time.
        if (document == null) {
            return false;
        }
        // 保存到本地
        String dataString = toJson();
        Logger.debug(TAG, "saveLocal");
        try {
            FileUtils.writeString(dataString, ProjectService.getDataFileById(project.getLocalId()));
            return true;
        } catch (Throwable e) {
            Logger.debug(TAG, "saveLocal", e);
        }
        return false;
    }

    @Override
    public PageData2 getPage() {
        return page;
    }

    @Override
    public View getRootView() {
        return renderView;
    }

    /**
     * 更新Margins
     */
    @Override
    public void setVisibleRect(int left, int top, int right, int bottom) {
        if (renderView != null) {
            DensityUtil.startTiming();
            renderView.setElementsOutScreen(false);
            DensityUtil.endTiming("mRender.checkElementsOutScreen");
        }
    }

    @Override
    public ProjectFileStore getResourceManager() {
        return resourceManager;
    }

    @Override
    public void markModified() {
        // Changes before the first render, such as attributes set while the document is built, do
        // not mark the project modified.
        if (!rendered) {
            return;
        }
        // One edit marks all three states: unsaved changes, not fully saved, and stale snapshots.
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

    @Override
    public boolean isDirty() {
        return saved;
    }

    @Override
    public boolean isProcessing() {
        // True when the cover file is missing or the snapshots are stale, the cases in which
        // checkPermissions has to render again.
        String path = project.getLocalCoverImage();
        if (TextUtils.isEmpty(path) || !FileUtils.fileExists(path)) {
            return true;
        }
        return snapshotDirty;
    }

    @Override
    public boolean isVisible() {
        return page != null;
    }

    /**
     * 获取默认的参数用于编辑背景
     */
    @Override
    public BackgroundInfo startBrush() {
        // Turns on brush mode: the touch recorder starts taking page touches, and clearSelection
        // stops restoring the host toolbar. Returns null when no page is loaded.
        if (!isVisible()) {
            return null;
        }
        touchInterceptor.setEnabled(true);
        editing = true;
        return editorParams;
    }

    public boolean isBrushMode() {
        // Reports the touch recorder's enabled state; false with no page.
        if (!isVisible()) {
            return false;
        }
        return touchInterceptor.isEnabled();
    }

    @Override
    public boolean isErasing() {
        return previewMode;
    }

    @Override
    public boolean isDrawing() {
        return editing;
    }

    @Override
    public void exitBrushMode() {
        // Leaving brush mode also leaves preview mode, and then the touch recorder is disabled.
        if (!isVisible()) {
            return;
        }
        editing = false;
        if (previewMode) {
            setEditable(false);
        }
        touchInterceptor.setEnabled(editing);
    }

    @Override
    public void redo() {
        // Does nothing before the first render, when no history exists yet.
        UndoManager presenter = getPresenter();//Undo& Redo
        if (presenter == null) {
            return;
        }
        presenter.redo();
        Logger.debug(TAG, "redo:" + presenter.getRedoCount());
    }

    /**
     * The callback receives redo availability first, then undo availability.
     */
    public void notifyHistoryState() {
        EditorCallback cb = getCallback();
        if (cb != null) {
            cb.onStateChange(history.canRedo(), history.canUndo());
        }
    }

    @Override
    public void undo() {
        UndoManager presenter = getPresenter();//Undo& Redo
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

    @Override
    public boolean loadProject(ProjectModel model) {
        // Must precede loadData. It sets the global cache root to the project's local id and opens
        // the project's file store; a null model is accepted and returns true without a store,
        // while a failing store returns false.
        project = model;
        if (project != null) {
            ProjectService.cacheRoot = project.getLocalId();
            try {
                resourceManager = new ProjectFileStore(appContext, getProject());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public String getProjectId() {
        if (project == null) {
            return null;
        }
        return project.getJsonData();
    }

    @Override
    public boolean incPage(int offset) {
        if (page != null && page.getAttributes() != null) {
            float height = page.getAttributes().getFloat("canvasSize.height");
            if (height >= EditorConfig.maxOffset) {
                Logger.verbose(TAG, "incPage failed:maxPageHeight=" + EditorConfig.maxOffset + ", current height=" + height);
                ToastUtil.show(appContext, appContext.getString(R.string.msg_can_not_add_page));
                return false;
            }
            float newHeight = height + offset;
            if (newHeight >= EditorConfig.maxOffset) {
                ToastUtil.show(appContext, appContext.getString(R.string.msg_can_not_add_page));
                return false;
            }
            setPageHeight((int) newHeight);
            return true;
        }
        return false;
    }

    @Override
    public boolean decPage(int offset) {
        float height = page.getAttributes().getFloat("canvasSize.height");
        if (height <= EditorConfig.pageHeight) {
            ToastUtil.show(appContext, appContext.getString(R.string.msg_can_not_dec_page));
            return false;
        }
        float newHeight = height - offset;
        if (newHeight <= EditorConfig.pageHeight) {
            Logger.verbose(TAG, "decPage failed:minPageHeight=" + EditorConfig.pageHeight + ", current height=" + height);
            setPageHeight((int) EditorConfig.pageHeight);
            return true;
        }
        setPageHeight((int) newHeight);
        return true;
    }

    @Override
    public boolean setPageHeight(int height) {
        // Recorded as an undoable attribute change like any other edit.
        Object prev = page.setAttribute("canvasSize.height", height);
        recordChange(new AttributeChange(page, "canvasSize.height", prev, height));
        return true;
    }

    @Override
    public void onStackChanged(int undoCount, int redoCount) {
        notifyHistoryState();
        markModified();
    }

    @Override
    public void onUndoRedo(Undoable change, boolean undo) {
        if (change instanceof HasItem) {
            JSONData item = ((HasItem) change).getItem();
            if (item instanceof Element2) {
                Element2 element = (Element2) item;
                ElementRender view = renderView.findElementView(element);
                if (view != null && view.isClickable()) {
                    setEditTarget(view);
                } else {
                    setEditTarget((ElementRender) null);
                }
                scrollToView(view);
            }
        } else if (change instanceof ChildAttachChange) {
            BrushElement brush = ((ChildAttachChange) change).getChild();
            ElementRender view = renderView.findElementView(brush);
            if (view != null) {
                scrollToView(view);
            }
            // A brush change selects the brush only in preview mode, the mode in which brush
            // clicks are accepted.
            if (isErasing()) {
                setEditTarget(view);
            }
        }
        // The change is already in history, so only the autosave timer is restarted here instead
        // of going through recordChange.
        mainHandler.removeCallbacks(dispatchRunnable);
        mainHandler.postDelayed(dispatchRunnable, 100L);
        setTitle("redo-undo");
    }

    @Override
    public void scrollToEditTarget(int offset) {
        scrollToView(editTarget);
    }

    /**
     * 滚动页面使元素可见
     */
    public void scrollToView(ElementRender view) {
        if (view != null && toolbar != null) {
            Rect hitRect = view.getHitRect();
            int top = hitRect.top;
            // An element entirely above the viewport is scrolled to its top, less four times the
            // frame's top padding.
            if (hitRect.bottom < getVisibleTop()) {
                scroller.selectPage(top - toolbar.getPaddingTop() * 4, true);
            } else if (hitRect.height() < getVisibleHeight()) {
                int bottom = hitRect.bottom;
                // An element shorter than the viewport whose top lies below it is scrolled so that
                // its bottom plus twice the bottom padding meets the viewport's bottom: visible
                // top 1000, height 800, bottom 2200 and padding 10 give 1420.
                if (top > getVisibleTop() + getVisibleHeight()) {
                    scroller.selectPage(bottom - getVisibleHeight() + toolbar.getPaddingBottom() * 2, true);
                }
            }
        }
    }

    /**
     * Selects the element behind a view; a null view, or a view with no data, clears the selection
     * instead.
     */
    public void setEditTarget(ElementRender target) {
        assertMainThread("请在主线程调用:setEditTarget");
        if (target == null) {
            clearSelection();
            return;
        }
        if (toolbar == null) {
            // The edit frame is built on the first selection.
            createToolbar();
        }
        toolbar.reset();
        // Selecting the current element again only re-attaches the frame.
        if (currentElement == target.getData()) {
            toolbar.attachTo(currentElement);
            return;
        }
        // The previous element loses the frame and the listener before the new one is taken.
        if (currentElement != null) {
            toolbar.detach(currentElement);
            currentElement.removeListener(elementChangeListener);
        }
        editTarget = target;
        JSONData data = target.getData();
        currentElement = data;
        if (currentElement == null) {
            editTarget = null;
            clearSelection();
            return;
        }
        updateToolType(data.getAttributes().getString("type"));
        toolbar.bringToFront();
        toolbar.attachTo(data);
        if (scroller != null) {
            scroller.setPageData(data.getAttributes().getString("type"), data);
        }
        // The change listener keeps the frame in step with later moves and resizes of this
        // element.
        data.addListener(elementChangeListener);
        scrollToEditTarget(0);
        EditorCallback cb = callback.get();
        if (cb != null) {
            cb.onSelectionChanged();
        }
    }

    private void updateToolType(String type) {
        toolController.updateForType(type);
    }

    /**
     * The frame starts hidden and is added as a child of the page view, so renderView must already
     * exist.
     */
    private void createToolbar() {
        toolbar = new ElementEditFrame(appContext);
        toolController = new ElementFrameListener(this);
        toolController.bindFrame(toolbar);
        toolbar.setVisibility(View.GONE);
        renderView.addView(toolbar);
    }

    public static boolean isText(JSONData data) {
        return "text".equals(data.getAttributes().getString("type"));
    }

    /**
     * Uses the host's current index as the visible top; 0 without a host.
     */
    public int getVisibleTop() {
        if (scroller == null) {
            return 0;
        }
        return scroller.getCurrentIndex();
    }

    /**
     * Uses the host's page total as the visible height; 0 without a host.
     */
    public int getVisibleHeight() {
        if (scroller == null) {
            return 0;
        }
        return scroller.getPageTotal();
    }

    @Override
    public ElementEditFrame getToolbar() {
        return toolbar;
    }

    @Override
    public ElementRender getPanel() {
        return editTarget;
    }

    @Override
    public BackgroundInfo getBackground() {
        return editorParams;
    }

    @Override
    public EditorHost getHost() {
        return scroller;
    }

    @Override
    public void setHost(EditorHost host) {
        this.scroller = host;
    }

    @Override
    public void setBackgroundImage(String image, String mode) {
        if (page == null) {
            return;
        }
        assertMainThread("请在主线程调用:setBackgroundImage");
        // Both values go into one AttributesChange, so a single undo restores image and mode
        // together.
        Object prevImage = page.setAttribute("background.image", image);
        Object prevMode = page.setAttribute("background.mode", mode);
        recordChange(new AttributesChange(page, new String[]{"background.image", "background.mode"},
                new Object[]{prevImage, prevMode}, new Object[]{image, mode}));
    }

    public String getResPath(String name) {
        return resolveResPath(project, name);
    }

    /**
     * Names containing a slash are returned unchanged, and bare names get the project's resource
     * path prepended: "dir/" and "a.png" give "dir/a.png". With no resource path, the name is
     * returned as is.
     */
    public static String resolveResPath(ProjectModel model, String name) {
        if (name.contains("/")) {
            return name;
        }
        if (model.getResPath() == null) {
            return name;
        }
        return model.getResPath() + name;
    }

    /**
     * null gives an empty string, a bare name is returned unchanged, and "x/y/z.png" gives
     * "z.png".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        if (!path.contains("/")) {
            return path;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        Bitmap bitmap = (Bitmap) intent.getParcelableExtra("data");
        String frameId = intent.getStringExtra("frameId");
        String frameUrl = intent.getStringExtra("frameUrl");
        String maskId = intent.getStringExtra("mask");
        // WebP is used when EditorConfig.SUPPORTS_WEBP is set, PNG otherwise.
        String fileName = DensityUtil.newFileName() + (EditorConfig.SUPPORTS_WEBP ? ".webp" : ".png");
        boolean success;
        if (bitmap != null) {
            success = getResourceManager().addImage(fileName, bitmap,
                    EditorConfig.SUPPORTS_WEBP ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG) != null;
        } else if (uri != null) {
            success = getResourceManager().importFile(fileName, uri);
        } else {
            success = false;
        }
        if (!success) {
            Toast.makeText(appContext, R.string.msg_add_image_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Element2 element = ElementFactory.createEmpty("img");
        element.setAttribute("picId", getResPath(fileName));
        // The size defaults to 400×400 when the extras are absent.
        int width = intent.getIntExtra("width", 400);
        int height = intent.getIntExtra("height", 400);
        element.setAttribute("style.width", width);
        element.setAttribute("style.height", height);
        // Centred vertically in the visible area and horizontally in the screen width: visible top
        // 1000, visible height 800 and height 400 give top 1200; a screen 1080 wide and a width of
        // 400 give left 340.
        element.setAttribute("style.top", getVisibleTop() + (getVisibleHeight() - height) / 2);
        element.setAttribute("style.left", (getCurrentPage() - width) / 2);
        element.getBundle().putAll(intent.getExtras());
        // A frame clears any mask and a mask clears any frame, so at most one of the two is set.
        if (frameId != null) {
            element.setAttribute("frame.frameId", frameId);
            element.setAttribute("frame.url", frameUrl);
            element.setAttribute("maskId", null);
            StatUtil.trackEvent(appContext, "EVENT_CLICK_CREATE_EDITOR_IMAGES_INSERT", "type", "frame");
        } else if (maskId != null) {
            element.setAttribute("maskId", maskId);
            element.setAttribute("frame.frameId", null);
            element.setAttribute("frame.url", null);
            StatUtil.trackEvent(appContext, "EVENT_CLICK_CREATE_EDITOR_IMAGES_INSERT", "type", "shape");
        } else {
            StatUtil.trackEvent(appContext, "EVENT_CLICK_CREATE_EDITOR_IMAGES_INSERT", "type", "empty");
        }
        // addElement also selects the new element.
        addElement(element);
    }

    @Override
    public void onImageEdited(Intent intent, int elementId) {
        Element2 element = getPage().getChildById(elementId);
        if (element == null) {
            return;
        }
        if (getSelectedElement() != element) {
            selectElement(element);
        }
        Uri uri = intent.getData();
        Bitmap bitmap = (Bitmap) intent.getParcelableExtra("data");
        String frameId = intent.getStringExtra("frameId");
        String frameUrl = intent.getStringExtra("frameUrl");
        String maskId = intent.getStringExtra("mask");
        // An edit result may carry a frame or a mask, but not both.
        if (frameId != null && maskId != null) {
            throw new IllegalStateException("frameId与maskId 只能有一个");
        }
        // The new picture is saved under the old picture's file name.
        String fileName = getFileName(element.getAttributes().getString("picId"));
        String newPath = null;
        if (uri != null) {
            newPath = getResourceManager().saveImageFromUri(fileName, uri);
        } else if (bitmap != null) {
            newPath = getResourceManager().saveImageToProject(fileName, bitmap);
        }
        if (newPath == null) {
            Toast.makeText(appContext, R.string.msg_edit_image_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = {"picId", "frame.frameId", "frame.url", "maskId", "style.width", "style.height"};
        float oldWidth = element.getAttributes().getFloat("style.width");
        float oldHeight = element.getAttributes().getFloat("style.height");
        // Width and height fall back to the element's current size when the intent carries none.
        float width = intent.getIntExtra("width", (int) oldWidth);
        float height = intent.getIntExtra("height", (int) oldHeight);
        element.getBundle().putAll(intent.getExtras());
        // All six attributes change in one AttributesChange, so a single undo restores picture,
        // frame, mask and size.
        setAttributes(names, new Object[]{getResPath(newPath), frameId, frameUrl, maskId, width, height});
        element.getBundle().putAll(intent.getExtras());
        if (frameId != null) {
            StatUtil.trackEvent(appContext, "EVENT_CLICK_CREATE_EDITOR_CHANGEIMAGE", "type", "frame");
        } else if (maskId != null) {
            StatUtil.trackEvent(appContext, "EVENT_CLICK_CREATE_EDITOR_CHANGEIMAGE", "type", "shape");
        } else {
            StatUtil.trackEvent(appContext, "EVENT_CLICK_CREATE_EDITOR_CHANGEIMAGE", "type", "empty");
        }
    }

    public static String getEditingProjectId(Context context) {
        // Returns the local id stored by setEditingProject, or an empty string when none is
        // stored.
        return PrefsUtil.getString(context, "editing_project", "");
    }

    @Override
    public void setEditingProject() {
        // Saves the project to the database and remembers its local id under "editing_project".
        ProjectModel model = getProject();
        if (model == null) {
            return;
        }
        ApiManager.getLocalService().saveProject(model, false);
        PrefsUtil.putString(appContext, "editing_project", model.getLocalId());
    }

    @Override
    public ResourceDownloadHelper getResourceSource() {
        return resourceLoader;
    }

    @Override
    public void setResourceCallback(ResourceDownloadHelper helper) {
        resourceLoader = helper;
    }

    @Override
    public int getCurrentPage() {
        // Returns the screen width in pixels; handleIntent centres new images horizontally with
        // it.
        return screenWidth;
    }

    @Override
    public String toString() {
        return "dirty=" + hasChanges() + ",\nsnapshotDirty=" + snapshotDirty + ",\nproject=" + BeanUtil.toJson(project, true) + "\n";
    }

    public String createImagePath() {
        // A fresh name from DensityUtil.newFileName, with the WebP or PNG extension, resolved to a
        // local path by the resource manager.
        return resourceManager.getLocalPath(DensityUtil.newFileName() + (EditorConfig.SUPPORTS_WEBP ? ".webp" : ".png"));
    }

    /**
     * 取最靠上的非空文本作为标题
     */
    String findTitleText() {
        if (page == null) {
            return null;
        }
        Iterator<Element2> iterator = new ArrayList<>(page.getChildren()).iterator();
        Element2 titleElement = null;
        float minTop = Float.MAX_VALUE;
        while (iterator.hasNext()) {
            Element2 element = iterator.next();
            if ("text".equals(element.getType())) {
                float top = element.getAttributes().getFloat("style.top");
                String content = element.getAttributes().getString("content");
                if (top < minTop && !TextUtils.isEmpty(content)) {
                    titleElement = element;
                    minTop = top;
                }
            }
        }
        if (titleElement != null) {
            return titleElement.getAttributes().getString("content");
        }
        return null;
    }

    @Override
    public void resumeRender() {
        if (renderView != null) {
            renderView.resume();
        }
    }

    @Override
    public void pauseRender() {
        if (renderView != null) {
            renderView.pause();
        }
    }

    public void toggleBrushEditMode() {
        // While brush editing, this flips preview mode; outside brush editing, it always leaves
        // preview mode.
        setEditable(editing && !previewMode);
    }

    @Override
    public void setEditable(boolean preview) {
        if (renderView == null) {
            return;
        }
        previewMode = preview;
        if (previewMode) {
            // Preview dims elements by passing 50 instead of 255 as the first alpha, then selects
            // the last brush in the page's list.
            renderView.setElementAlpha(50, 255);
            if (page.getBrushCount() > 0) {
                selectElement(page.getBrushes().get(page.getBrushCount() - 1));
            }
        } else {
            renderView.setElementAlpha(255, 255);
            clearSelection();
        }
        // The touch recorder runs only in brush editing outside preview.
        touchInterceptor.setEnabled(editing && !previewMode);
        renderView.setElementsClickable(!previewMode, previewMode);
        // The listener stored by runOnIdle runs after each mode change.
        Runnable listener = modeChangeListener;
        if (listener != null) {
            listener.run();
        }
    }

    @Override
    public boolean exitCurrentMode() {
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

    @Override
    public void runOnIdle(Runnable listener) {
        modeChangeListener = listener;
    }

    @Override
    public Element2 getSelectedElement() {
        return (Element2) currentElement;
    }

    @Override
    public View getContentView() {
        return renderView;
    }

    public String getSelectedTypeName() {
        // Maps the selection's type through EditActionBar.typeToObject; null with no selection or
        // an unmapped type.
        if (currentElement == null) {
            return null;
        }
        String type = currentElement.getAttributes().getString("type");
        return EditActionBar.typeToObject.get(type);
    }

    @Override
    public int toContentY(int y) {
        View view = getContentView();
        if (view == null) {
            return 0;
        }
        return getVisibleTop() - view.getTop() + y;
    }

    @Override
    public void duplicateElement() {
        if (page != null && getSelectedElement() != null && scroller != null) {
            Element2 copy = ElementUtils.copyElement(getSelectedElement(), page.getCanvasWidth(), page.getCanvasHeight(), scroller.getCurrentIndex());
            if (copy != null) {
                addElement(copy);
            } else {
                ToastUtil.show(null, "复制失败！");
            }
        }
    }

    @Override
    public void addEventListener(String event, Runnable listener) {
        eventBus.addListener(event, listener);
    }

    @Override
    public void setTitle(String event) {
        eventBus.dispatch(event);
    }

    public void onPause() {
    }
}
