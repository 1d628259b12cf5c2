/*
 * Wraps one saved document: header attributes plus a single page kept under the "data" key.
 * Loading reads the editor platform and version into fields, stamps the platform attribute, then
 * builds the page with this document as its parent. Saving runs the other way: the page saves
 * itself first, and its JSON is then written back under "data". Title, event id and user id are
 * kept only in the attribute store.
 */
package com.obdedex.com.editor.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档数据
 */
public class Document extends JSONData {

    public static final String KEY_EVENT_ID = "eventId";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SNAPSHOTS = "snapshots";
    public static final String KEY_EDITOR_PLAT = "editorPlat";
    public static final String KEY_EDITOR_VERSION = "editorVersion";
    public static final String KEY_DATA = "data";


    /**
     * Built in onLoad, so it is null until load has run.
     */
    private PageData2 page;

    private String editorPlat;
    private int editorVersion;

    /** 记录页码 */
    protected int index;


    /**
     * The index is handed to the page as its page number when the page is built.
     */
    public Document(JSONObject json, int index){
        super(json);
        this.index = index;
    }

    /**
     * Header fields are read before the page is built. A missing "data" section still gives an
     * empty page, so page is always non-null after load. The document is the page's parent, which
     * the page hands on to its children.
     */
    @Override
    protected void onLoad() {
        super.onLoad();
        loadHeader();

        // optJSONObject gives null both when "data" is absent and when it holds something other
        // than an object.
        JSONObject dataJson = getJson().optJSONObject(KEY_DATA);
        if (dataJson != null){
            page = new PageData2(dataJson, index);
            page.setParent(this);
            page.load();

        }
        else {
            page = new PageData2(null, index);
            page.setParent(this);
            page.load();
        }

    }

    protected void loadHeader(){
        editorPlat = getJson().optString(KEY_EDITOR_PLAT);
        // The org.json opt getters give "" and 0 when the key is missing, so an old document loads
        // with an empty platform and version 0.
        editorVersion = getJson().optInt(KEY_EDITOR_VERSION);

        // The editorPlat field keeps the value that was loaded, while the attribute is
        // overwritten, so getEditorPlat and the stored attribute can differ.
        setAttribute(KEY_EDITOR_PLAT, "android");
    }

    @Override
    protected void onSave() {
        JSONObject jsonObject = getJson();
        try {
            // The page saves first so that its JSON is current when it is copied in.
            page.save();
            JSONObject pageJson = page.getJson();
            jsonObject.put(KEY_DATA, pageJson);

        } catch (JSONException e) {
            // A JSONException is only printed, so the save ends without rewriting "data".
            e.printStackTrace();
        }
    }

    /**
     * This also clears the page's listeners.
     */
    @Override
    public void removeAllListeners() {
        super.removeAllListeners();
        if (page != null){
            page.removeAllListeners();
        }
    }

    public PageData2 getPage() {
        return page;
    }

    public void setTitle(String title){
        setAttribute(KEY_TITLE, title);
    }

    public void setEventId(String eventId){
        setAttribute(KEY_EVENT_ID, eventId);
    }

    public void setUserId(int userId){
        setAttribute(KEY_USER_ID, userId);
    }

    public int getUserId(){
        return getAttributes().getInt(KEY_USER_ID);
    }

    public String getEventId() {
       return getAttributes().getString(KEY_EVENT_ID);
    }

    public String getTitle() {
        return getAttributes().getString(KEY_TITLE);
    }

    /**
     * Only the attribute changes here; the editorVersion field is set only in loadHeader, so
     * getEditorVersion keeps returning the loaded value.
     */
    public void setEditorVersion(int version){
        setAttribute(KEY_EDITOR_VERSION, version);
    }

    public String getEditorPlat() {
        return editorPlat;
    }

    public int getEditorVersion() {
        return editorVersion;
    }
}
