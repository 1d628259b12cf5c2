/*
 * Base record for one editor element backed by a JSON object, holding its type, z-order index,
 * view id and owning project. A static block collects every public static final String in Attr by
 * reflection, and checkName accepts only those names. Adding a constant to Attr is therefore
 * enough to allow a new attribute. onInitialized reads type and index from JSON and writes the
 * index back, setIndex and setAttribute keep mIndex and the stored index in step, and scale
 * multiplies position, size and font size by a factor.
 */
package com.obdedex.com.editor.data;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 元素数据的基类
 */
public class ElementData extends JSONData{

    private String mType;
    private int mViewId;
    private ProjectData mProjectData;
    /**
     * Z-order; -1 means no index has been assigned. It is package-visible so GroupData can set it
     * directly.
     */
    int mIndex = -1;
    /**
     * Factor from stored units to device units; it is 1 unless a factory or subclass sets it.
     */
    protected float mDeviceScale = 1f;

    protected static Set<String> sAttrSet = new HashSet<>();

    static {
        Field[] fields = Attr.class.getFields();
        for (Field f : fields) {
            int modifiers = f.getModifiers();
            // getFields() returns only public fields; these checks also skip any that are not
            // static, final and of type String.
            if (Modifier.isFinal(modifiers) && Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)) {
                if (f.getType() == String.class) {
                    try {
                        sAttrSet.add((String)f.get(null));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public ElementData() {
    }

    public ElementData(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getType() {
        return mType;
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        JSONObject json = getJSONObject();
        mType = json.optString(Attr.TYPE);
        // Keeps the current value when the JSON has no index, then writes it back so the JSON
        // always holds one; a fresh element gets -1.
        mIndex = json.optInt(getIndexKey(), mIndex);
        try {
            json.putOpt(getIndexKey(), mIndex);
        } catch (JSONException e) {
        }
    }

    /**
     * Subclasses may store the index under another key; onInitialized, setIndex and setAttribute
     * all read the key from here.
     */
    protected @NonNull String getIndexKey(){
        return Attr.INDEX;
    }

    public int getViewId() {
        return mViewId;
    }

    public void setViewId(int id) {
        mViewId = id;
    }

    @Override
    protected boolean checkName(String name) {
         return sAttrSet.contains(name);
    }

    /**
     * A changed index goes through setAttribute, while an unchanged one is written straight
     * through getAttrs(). When getAttrs() returns null nothing is written, but mIndex is still
     * updated.
     */
    public void setIndex(int index){
        boolean changed = false;
        if (mIndex != index) {
            changed = true;
        }
        this.mIndex = index;
        DataAttrs attrs = getAttrs();
        if (attrs != null) {
            if (changed) {
                setAttribute(getIndexKey(), index);
            }else {
                attrs.set(getIndexKey(), index);
            }
        }
    }

    public void setProjectData(ProjectData projectData) {
        this.mProjectData = projectData;
    }

    public ProjectData getProjectData() {
        return mProjectData;
    }

    public int getIndex(){
        return mIndex;
    }

    /**
     * Width and height are scaled only when positive, and left, top and font size only when
     * nonzero, so absent values stay absent. For example, left 10 with scale 2 becomes 20, and
     * width 0 stays 0.
     */
    void scale(float scale) {
        DataAttrs attrs = getAttrs();
        float w = attrs.getFloat(Attr.WIDTH);
        float h = attrs.getFloat(Attr.HEIGHT);
        float l = attrs.getFloat(Attr.LEFT);
        float t = attrs.getFloat(Attr.TOP);
        float textSize = attrs.getFloat(Attr.TEXT_SIZE);
        if (w > 0) {
            attrs.set(Attr.WIDTH, w*scale);
        }
        if (h > 0) {
            attrs.set(Attr.HEIGHT, h*scale);
        }
        if (l != 0) {
            attrs.set(Attr.LEFT, l*scale);
        }
        if (t != 0) {
            attrs.set(Attr.TOP, t*scale);
        }
        if (textSize != 0) {
            attrs.set(Attr.TEXT_SIZE, textSize*scale);
        }
    }

    /**
     * Scales each named float attribute by the factor; missing names read as 0 and are left
     * untouched.
     */
    public static void scaleAttribute(@NonNull DataAttrs attrs,float scale, @NonNull String... attributes) {
        for (int i = 0; i < attributes.length; i++) {
            String n = attributes[i];
            float f = attrs.getFloat(n, 0);
            if (f != 0) {
                attrs.set(n, f*scale);
            }
        }
    }

    @Override
    public Object setAttribute(String name, Object value) {
        if (getIndexKey().equals(name)) {
            // Keeps the field in step with the stored index. null resets it to -1, and a value
            // that is not an Integer throws ClassCastException.
            mIndex = value == null ? -1 : (Integer)value;
        }
        return super.setAttribute(name, value);
    }

    public static final class Attr {
        protected Attr(){}
        public static final String TYPE = "type";

        public static final String TOP = "style.top";
        public static final String LEFT = "style.left";
        public static final String WIDTH = "style.width";
        public static final String HEIGHT = "style.height";
        public static final String OPACITY = "style.alpha";
        public static final String FLIP = "style.flip";
        public static final String SCALE = "style.scale";
        public static final String ROTATE = "style.rotate";

        public static final String TEXT = "content";
        public static final String TEXT_SIZE = "style.fontSize";
        public static final String TEXT_COLOR = "style.color";
        public static final String TEXT_BOLD = "style.bold";
        public static final String TEXT_ITALIC = "style.italic";
        public static final String TEXT_UNDERLINE = "style.underline";
        public static final String TEXT_ALIGN = "style.textAlign";
        public static final String LINE_HEIGHT = "style.lineHeightMult";
        public static final String TEXT_SHADOW_COLOR = "style.shadowColor";

        /**
         * 使用字体的id
         */
        public static final String FONT_RES_ID = "style.fontResId";
        public static final String FONT_NAME = "style.fontName";
        public static final String FONT_FAMILY = "style.fontFamily";
        public static final String FONT_URL = "style.fontUrl";

        public static final String FRAME_URL = "frame.url";
        public static final String INDEX = "index";

        /**
         * 图片的id
         */
        public static final String RES_ID = "resId";
        public static final String PIC_ID = "picId";

        public static final String FRAME_ID_COMPAT = "frame.id";
        public static final String FRAME_FRAME_ID ="frame.frameId";
        /**
         * 蒙版的id，组件蒙版
         */
        public static final String MASK_ID = "maskId";

        /**
         * 模板组件的相关字段
         */
        //是否自定适应內容长度
        public static final String AUTO_SIZE = "autoSize";

        public static final String CARD_TYPE = "cardType";
        public static final String CARD_URL = "cardUrl";
        public static final String CARD_DATA = "cardData";
        public static final String CARD_DATA_COMP = "data";
        public static final String TOP_CLICKED = "topClicked";
    }

    /**
     * Element type values that the factory maps to plain ElementData; brush types are defined in
     * BrushData.
     */
    public static final class Type {

        public static final String TEXT = "text";
        public static final String IMAGE = "img";
        public static final String PASTER = "paster";

        public static final String CARD = "card";
    }
}
