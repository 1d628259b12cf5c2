/*
 * Holds the pixel layout of a book page: the cover, page, title, date, avatar and button
 * rectangles, plus a margin. The constructor fills design-unit defaults. loadConfig replaces them
 * with a template read from a JSON asset through Gson. setScale converts the values in place to
 * screen pixels. copyConfig makes an independent copy through a JSON round trip. Registered
 * listeners run only when notifyListeners is called.
 */
package com.obdedex.com.myevents.cover;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.annotations.SerializedName;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * 记录本子视图的配置
 */
public class CoverConfig{

    private static final String TAG = "CoverConfig";
    /**
     * Records the last factor passed to setScale; the rectangles already hold values multiplied by
     * every factor applied so far.
     */
    private float scale = 1f;

    /**
     * Integer rectangle with a font size; the protected no-argument constructor lets Gson and
     * scaled() build empty instances.
     */
    public static class CoverRect{
        private int top;
        private int left;
        private int width;
        private int height;
        private float fontSize;

        protected CoverRect(){
        }


        public CoverRect(int left, int top, int width, int height) {
            this.top = top;
            this.left = left;
            this.width = width;
            this.height = height;
        }

        public void setFontSize(float fontSize) {
            this.fontSize = fontSize;
        }

        public float getFontSize() {
            return fontSize;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getTop() {
            return top;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getLeft() {
            return left;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Returns a new scaled rectangle and leaves this one unchanged; fractions are cut off, so
         * left 91 at 1.44 becomes 131, not 131.04.
         */
        public CoverRect scaled(float scale){
            CoverRect scaledRect = new CoverRect();
            scaledRect.top = (int)(top * scale);
            scaledRect.left = (int)(left * scale);
            scaledRect.width = (int)(width * scale);
            scaledRect.height = (int)(height * scale);
            scaledRect.fontSize = fontSize * scale;
            return scaledRect;
        }

        /**
         * Scales in place with the same truncation, so repeated calls compound and lose precision
         * each time.
         */
        public void applyScale(float scale){
            this.top = (int)(top * scale);
            this.left = (int)(left * scale);
            this.width = (int)(width * scale);
            this.height = (int)(height * scale);
            this.fontSize = fontSize * scale;
        }

    }

    /**
     * 封面区域尺寸
     */
    public CoverRect coverRect;

    /** 页面区域尺寸* */
    public CoverRect pageRect;

    /**标题栏区域尺寸 */
    public CoverRect titleBarRect;
    public CoverRect titleRect;
    public CoverRect subtitleRect;
    /** 头像区域尺寸 */
    public CoverRect avatarRect;

    /**ICON区域尺寸 */
    public CoverRect iconRect;

    /**日期区域尺寸 */
    public CoverRect dateRect;

    /** 扩展资源区域尺寸**/
    public CoverRect extraRect;
    /**多个扩展资源区域尺寸*/
    public CoverRect[] extraRects;

    /** 分页指示控件区域尺寸 */
    public CoverRect pageIndicatorRect;

    /** 封面查看按钮区域尺寸 */
    @SerializedName("btn_cover")
    public CoverRect coverButtonRect;
    /** 页面边距**/
    public float margin = 15;    
    
    /**关闭按钮**/
    public CoverRect closeRect;
    
    /**
     * Runnables to run from notifyListeners; a HashSet ignores duplicates and gives no calling
     * order.
     */
    public Set<Runnable> listeners = new HashSet<>();

    public CoverConfig(){
        initRects();
    }
    public void addListener(Runnable r){
        listeners.add(r);
    }

    public void removeListener(Runnable r){
        listeners.remove(r);
    }

    public void notifyListeners(){
        for(Runnable r : listeners){
            r.run();
        }
    }
    /**
     * Defaults are in design units, with horizontal positions counted from x=91. Subtracting 91
     * moves them to the page's own origin: pageRect.left becomes 0, dateRect 69, avatarRect -76
     * and coverButtonRect -91.
     */
    public void initRects() {

        coverRect = new CoverRect(0, 0, 520, 824);
        pageRect = new CoverRect(91, 0, 550, 884);

        titleRect = new CoverRect(0, 0, 0, 0);
        titleRect.fontSize = 24;

        subtitleRect = new CoverRect(0, 0, 386, 0);
        subtitleRect.fontSize = 48;

        dateRect = new CoverRect(160, 660, 450, 214);

        pageIndicatorRect = new CoverRect(11, 0, 24, 24);

        iconRect = new CoverRect(10, 0, 44, 44);

        avatarRect = new CoverRect(15, 752, 80, 80);

        coverButtonRect = new CoverRect(0, 0, 80, 80);
        
        closeRect = new CoverRect(0,0,36,36);

        margin = 15f;
        pageRect.left -= 91;
        dateRect.left -= 91;
        coverButtonRect.left -= 91;
        avatarRect.left -= 91;
        
    }

    /**
     * A null template id reads cover/0.json. Any read or parse failure is logged and returns null,
     * so callers must handle a missing config.
     */
    public static CoverConfig loadConfig(Context context, String templateId){
        if(templateId == null){
            templateId = "0";
        }

        CoverConfig config = null;
        AssetManager am = context.getAssets();
        try {
            String json = FileUtils.readStream(am.open("cover/" + templateId + ".json"));
            Logger.debug(TAG,"loadFromAsset:json=" + json);
            config = GsonProvider.getGson().fromJson(json, CoverConfig.class);
            Logger.debug(TAG,"loadFromAsset:config=" + GsonProvider.getGson().toJson(config));
        }catch (Exception e){
            Logger.error(TAG,"loadFromAsset:" + templateId, e);
        }

        return config;
    }

    /**
     * Multiplies every non-null rectangle and the margin in place, so calls compound:
     * setScale(1.5) then setScale(2) leaves sizes at 3× while scale records 2.
     */
    public void setScale(float scale) {
        this.scale = scale;
        if(coverRect != null) coverRect.applyScale(scale);
        if(pageRect != null) pageRect.applyScale(scale);
        if(titleBarRect != null) titleBarRect.applyScale(scale);
        if(titleRect != null) titleRect.applyScale(scale);
        if(subtitleRect != null) subtitleRect.applyScale(scale);
        if(avatarRect != null) avatarRect.applyScale(scale);
        if(dateRect != null) dateRect.applyScale(scale);
        if(iconRect != null) iconRect.applyScale(scale);
        if(extraRect != null) extraRect.applyScale(scale);
        if(extraRects != null) for(CoverRect e : extraRects) e.applyScale(scale);
        if(pageIndicatorRect != null) pageIndicatorRect.applyScale(scale);
        if(coverButtonRect != null) coverButtonRect.applyScale(scale);
        if(closeRect != null) closeRect.applyScale(scale);
        margin *= scale;
    }
    
    /**
     * The listeners are swapped out before serializing so that Gson does not write the Runnables,
     * and finally restores them even if toJson throws. The copy gets an empty listener set but
     * keeps scale and the already-scaled sizes.
     */
    public CoverConfig copyConfig(){
        Set<Runnable> savedListeners = listeners;
        listeners = new HashSet<>();
        String json;
        try {
            json = GsonProvider.getGson().toJson(this);
        } finally {
            listeners = savedListeners;
        }
        return GsonProvider.getGson().fromJson(json, CoverConfig.class);

    }

    public float getScale() {
        return scale;
    }
}
