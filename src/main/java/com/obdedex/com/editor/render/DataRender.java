/*
 * Base view for anything bound to an editable JSONData element. setData makes this view the
 * element's attribute listener and drops the previous element. Each named attribute change goes to
 * the subclass's onAttrChanged, except "@editor-data", which goes to onExtraData. An optional
 * inner view is made once in the constructor. The class also forwards resource-load events to an
 * optional tracker and checks whether code is running on the main thread.
 */
package com.obdedex.com.editor.render;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obdedex.com.AppState;
import com.obdedex.com.editor.DataHolder;
import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.resource.ProjectFileStore;
import com.obdedex.com.util.LogHelper;

/**
 * 可编辑数据的Render
 */

public abstract class DataRender<T extends JSONData> extends FrameLayout implements JSONData.AttributeListener, DataHolder<T> {

    private T data;

    /**
     * The display width in pixels, taken once at construction.
     */
    protected final int screenWidth;

    /**
     * Optional receiver for load events; it is cleared when the view leaves the window.
     */
    private ResLoadListener resLoadTracker;

    private ProjectFileStore projectFiles;
    private boolean paused;

    public DataRender(Context context) {
        super(context);

        this.screenWidth = context .getResources().getDisplayMetrics().widthPixels;

        // 初始化内部渲染视图
        innerView = createInnerView(context);
        // createInnerView runs from this constructor, before any subclass field initialisers, so
        // overrides must not rely on their own fields. A null result adds no child.
        if (innerView != null){
            // The child size comes from the two getInitInnerView hooks, which fill the parent by
            // default.
            addView(innerView, getInitInnerViewWidth(), getInitInnerViewHeight());
        }
    }

    private View innerView;
    public View getInnerView() {
        return innerView;
    }

    protected abstract View createInnerView(Context context);

    @Override
    public T getData() {
        return data;
    }

    @Override
    public void setData(final T data) {
        // The old element is unbound first, so the view listens to one element at a time; setting
        // the same element again removes the listener and adds it back.
        if (this.data != null){
            this.data.removeListener(this);
        }
        this.data = data;
        if (this.data != null) {
            this.data.addListener(this);
        }
        else {
            // Clearing the data also drops the project files, while binding a new element keeps
            // the current ones.
            projectFiles = null;
        }
    }


    // JSONData.AttributeListener方法
    @Override
    public final void onAttributeChanged(PropertyStore attrs, String key, Object oldValue, Object newValue) {
        // Changes with a null or empty key are ignored.
        if (key == null || key.length() == 0){
            return;
        }

        // "@editor-data" goes to onExtraData with newValue, and never reaches
        // onAttrChanged. Non-string values are dropped.
        if ("@editor-data".equals(key)) {
            if (newValue instanceof String) {
                onExtraData((String) newValue, getData().getBundle());
            }
            return;
        }

        // The subclass handles the change first, and then the key and the old value are logged.
        onAttrChanged(key, attrs);
        LogHelper.Logger.log("DataRender", "onAttributeChanged:"+key+"=" + oldValue);
    }

    protected abstract void onAttrChanged(String key, PropertyStore attrs);

    /**
     * 处理"@editor-data"属性的数据
     */
    protected void onExtraData(String editorData, Bundle dataBundle){

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // The back key is offered to consumeBackKey first; the default returns false, so
            // FrameLayout handles it.
            if (consumeBackKey()){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected boolean consumeBackKey(){
        return false;
    }

    protected void drawBefore(Canvas canvas){}

    protected void drawAfter(Canvas canvas){}

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, and drawBefore and drawAfter both run after them, in that
        // order.
        super.dispatchDraw(canvas);
        drawBefore(canvas);
        drawAfter(canvas);
    }

    protected boolean isOffUiThread(){
        // The check compares the current thread with the main thread recorded in AppState.
        return Thread.currentThread() != AppState.getInstance().getMainThread();
    }

    public ProjectFileStore getProjectFiles() {
        return projectFiles;
    }

    public void setProjectFiles(ProjectFileStore projectFiles) {
        this.projectFiles = projectFiles;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops the tracker and the listener but keeps the data; this class adds the
        // listener back only in setData.
        resLoadTracker = null;

        if (data != null){
            data.removeListener(this);
        }
    }

    /**
     * 通知资源已开始加载（如：文件下载等）
     */
    protected void notifyLoadStart(String url){
        // Each notify method does nothing when no tracker is set.
        if (resLoadTracker != null){
            resLoadTracker.onLoadStart(url);
        }
    }

    protected void notifyLoadSuccess(String url){
        if (resLoadTracker != null){
            resLoadTracker.onLoadSuccess(url);
        }
    }

    protected void notifyLoadFailed(String url, String reason){
        if (resLoadTracker != null){
            resLoadTracker.onLoadFailed(url, reason);
        }
    }

    public ResLoadListener getResLoadTracker() {
        return resLoadTracker;
    }

    public void setResLoadTracker(ResLoadListener resLoadTracker) {
        this.resLoadTracker = resLoadTracker;
    }

    public void resume(){
        paused = false;
        // The invalidate makes the view redraw as soon as it resumes.
        invalidate();
    }

    public void pause(){
        paused = true;
    }

    public void drawTo(Canvas canvas){
        // draw renders the whole view, background included, onto whatever canvas is passed in.
        draw(canvas);
    }

    protected int getInitInnerViewWidth(){
        return LayoutParams.MATCH_PARENT;
    }

    protected int getInitInnerViewHeight(){
        return LayoutParams.MATCH_PARENT;
    }

    /**
     * Each callback carries the URL of the resource being loaded; a failure also carries a reason.
     */
    public interface ResLoadListener{

        void onLoadStart(String url);

        void onLoadSuccess(String url);

        void onLoadFailed(String url, String reason);
    }
}
