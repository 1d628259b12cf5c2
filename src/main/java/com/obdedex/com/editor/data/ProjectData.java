/*
 * Holds a whole project document: title, event id, user id and editor info at the top level, with
 * the single page under "data". Initialization records which platform and version last wrote the
 * document, then builds and initializes a PageData from "data" (or from an empty object) and
 * passes it to DataCompat.checkData. writeJson puts the page's serialized JSON back under "data".
 */
package com.obdedex.com.editor.data;

import com.obdedex.com.editor.util.DataCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectData extends JSONData{
    public static final String KEY_EDITOR_PLATFORM = "editorPlat";
    public static final String KEY_TITLE = "title";
    public static final String KEY_EVENT_ID = "eventId";
    public static final String KEY_DATA = "data";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_SNAPSHOTS = "snapshots";
    public static final String KEY_EDITOR_VERSION = "editorVersion";


    protected int mCanvasWidth;
    private PageData mPageData;
    private String mPlatform;
    private int mEditorVersion;

    public ProjectData(JSONObject jsonObject,int canvasWidth) {
        super(jsonObject);
        mCanvasWidth = canvasWidth;
    }


    @Override
    protected void onInitialized() {
        super.onInitialized();
        initEditorInfo();
        JSONObject json = getJSONObject().optJSONObject(KEY_DATA);
        if (json != null) {
            mPageData = new PageData(json, mCanvasWidth);
            // The project is attached before init so the page and its brushes can read it during
            // initialization.
            mPageData.setProjectData(this);
            mPageData.init();
            DataCompat.checkData(mPageData);//进行兼容性处理
        } else {
            mPageData = new PageData(null,mCanvasWidth);
            mPageData.setProjectData(this);
            mPageData.init();
            DataCompat.checkData(mPageData);//进行兼容性处理
        }

    }

    protected void initEditorInfo() {
        // The earlier platform and version are read before the platform is overwritten with
        // "android", so the getters report the previous editor rather than this one.
        mPlatform = getJSONObject().optString(KEY_EDITOR_PLATFORM);
        mEditorVersion = getJSONObject().optInt(KEY_EDITOR_VERSION);
        setAttribute(KEY_EDITOR_PLATFORM, "android");
    }

    @Override
    protected void writeJson() {
        JSONObject jsonObject  = getJSONObject();

        try {
            // The page serializes itself before its object is stored under "data".
            mPageData.updateJSON();
            jsonObject.put(KEY_DATA,mPageData.getJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PageData getPageData() {
        return mPageData;
    }

    public void setTitle(String title) {
        setAttribute(KEY_TITLE,title);
    }

    public void setEventId(String id) {
        setAttribute(KEY_EVENT_ID, id);
    }

    public void setUserId(int userId) {
        setAttribute(KEY_USER_ID, userId);
    }

    public int getUserId() {
        // Returns 0 when no user id is stored.
        return getAttrs().getInt(KEY_USER_ID);
    }

    public String getEventId() {
        return getAttrs().getStr(KEY_EVENT_ID);
    }

    public String getTitle() {
        return getAttrs().getStr(KEY_TITLE);
    }

    public void setEditorVersion(int v) {
        setAttribute(KEY_EDITOR_VERSION, v);
    }

    public String getLastEditorPlatform() {
        return mPlatform;
    }

    public int getLastEditorVersion() {
        return mEditorVersion;
    }
}
