/*
 * Backs one editor element by its JSON through the JSONData base, adding a type, a layer, a parent
 * Document, a scale factor and an index mirrored between a field and an attribute. Attribute keys
 * are limited to the string constants of ElementKey, collected by reflection once when the class
 * loads; subclasses widen this by overriding isValidAttribute. onLoad reads type and index and
 * writes the index back, while setAttribute and setIndex keep field and attribute equal under the
 * key from getIndexKey.
 */
package com.obdedex.com.editor.core;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片或文字元素
 */
public class Element2 extends JSONData {

    /**
     * Stays -1 until an index is loaded or set; onLoad writes it into the JSON even when it is
     * still -1.
     */
    int index = -1;
    private String type;

    public Element2() {
    }

    public Element2(JSONObject json) {
        super(json);
    }

    /**
     * Filled once in the static block with the value of each public static final String field of
     * ElementKey, so adding such a constant there makes it a valid attribute key.
     */
    protected static Set<String> KNOWN_KEYS = new HashSet<>();
    static {
        for (Field field:ElementKey.class.getFields()){
            int modifiers = field.getModifiers();
            if (Modifier.isFinal(modifiers) && Modifier.isStatic(modifiers)
                    && Modifier.isPublic(modifiers) && field.getType() == String.class){
                try {
                    KNOWN_KEYS.add((String) field.get(null));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static final class ElementType2 {
        /** 文字 */
        public static final String TEXT = "text";
        /** 图片 */
        public static final String IMG = "img";
        /** 标签 */
        public static final String PASTER = "paster";
        /** 卡片 */
        public static final String CARD = "card";
    }

    public static final class ElementKey {
        // -------------------基础属性-------------------- //

        public static final String TYPE = "type";
        public static final String INDEX = "index";
        public static final String TOP_CLICKED = "topClicked";

        // ------------------- style-------------------- //

        public static final String STYLE_HEIGHT = "style.height";
        public static final String STYLE_WIDTH = "style.width";
        /** 距离左边的距离 */
        public static final String STYLE_LEFT = "style.left";
        /** 距离顶部的距离 */
        public static final String STYLE_TOP = "style.top";
        /** 缩放 */
        public static final String STYLE_SCALE = "style.scale";
        /** 透明度 */
        public static final String STYLE_ALPHA = "style.alpha";
        /** 旋转 */
        public static final String STYLE_ROTATE = "style.rotate";
        /** 图片翻转 */
        public static final String STYLE_FLIP = "style.flip";

        // __________________文字_________________ //

        /** 文字内容*/
        public static final String CONTENT = "content";
        public static final String STYLE_COLOR = "style.color";
        /** 文字对齐 */
        public static final String STYLE_TEXT_ALIGN = "style.textAlign";
        public static final String STYLE_FONT_SIZE = "style.fontSize"; // 字体大小
        public static final String STYLE_FONT_FAMILY = "style.fontFamily";
        public static final String STYLE_FONT_NAME = "style.fontName";
        public static final String STYLE_FONT_URL = "style.fontUrl";
        public static final String STYLE_FONT_RES_ID = "style.fontResId";
        public static final String AUTO_SIZE = "autoSize";
        public static final String STYLE_SHADOW_COLOR = "style.shadowColor"; // 文字阴影色
        public static final String STYLE_BOLD = "style.bold";
        public static final String STYLE_ITALIC = "style.italic"; // 斜体
        public static final String STYLE_UNDERLINE = "style.underline"; // 文字下划线

        /** 行间距倍数 */
        public static final String STYLE_LINE_HEIGHT_MULT = "style.lineHeightMult";

        // ------------------- 标签-------------------- //
        public static final String PIC_ID = "picId";
        public static final String RES_ID = "resId";

        // ------------------- 卡片-------------------- //
        public static final String CARD_TYPE = "cardType"; // 卡片类型
        public static final String CARD_DATA = "cardData";
        public static final String CARD_URL = "cardUrl";
        public static final String DATA = "data";
        // ------------------- 遮罩用于图片-------------------- //
        public static final String MASK_ID = "maskId";
        public static final String FRAME_FRAME_ID = "frame.frameId";
        public static final String FRAME_URL = "frame.url";
        public static final String FRAME_ID = "frame.id";

        protected ElementKey(){}
    }

    private Document parent;
    private int layer;
    /**
     * 1 means no scaling; the factory sets it before load, so a subclass such as BrushElement can
     * scale the values it loads.
     */
    protected float scale = 1.0f;

    public String getType() {
        return type;
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        JSONObject json = getJson();
        type = json.optString(ElementKey.TYPE);
        // Keeps the current field value when the JSON has no index, and putOpt then stores it, so
        // the loaded JSON carries the key.
        index = json.optInt(getIndexKey(), index);
        try {
            json.putOpt(getIndexKey(), index);
        } catch (JSONException ignored) {
        }
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    @Override
    protected boolean isValidAttribute(String key) {
        return KNOWN_KEYS.contains(key);
    }

    public void setIndex(int index) {
        // A changed value goes through this class's setAttribute, while an equal one is written
        // with optValue instead; nothing is stored while attributes are null.
        boolean isValueChanged = this.index != index;
        this.index = index;
        PropertyStore attrs = getAttributes();
        if (attrs != null) {
            if (isValueChanged) {
                setAttribute(getIndexKey(), index);
            } else {
                attrs.optValue(getIndexKey(), index);
            }
        }
    }

    public void setParent(Document parent) {
        this.parent = parent;
    }

    public Document getParent() {
        return parent;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Multiplies width and height only when positive, and left, top and font size only when
     * non-zero. For example, at scale 1.5 width 100 becomes 150, left -20 becomes -30, and a zero
     * height is left alone.
     */
    void scale(float scale) {
        PropertyStore json = getAttributes();

        float width = json.getFloat(ElementKey.STYLE_WIDTH);
        float height = json.getFloat(ElementKey.STYLE_HEIGHT);
        float left = json.getFloat(ElementKey.STYLE_LEFT);
        float top = json.getFloat(ElementKey.STYLE_TOP);
        float fontSize = json.getFloat(ElementKey.STYLE_FONT_SIZE);

        if (width > 0)
            json.optValue(ElementKey.STYLE_WIDTH, width * scale);
        if (height > 0)
            json.optValue(ElementKey.STYLE_HEIGHT, height * scale);

        if (!(left == 0))
            json.optValue(ElementKey.STYLE_LEFT, left * scale);
        if (!(top == 0))
            json.optValue(ElementKey.STYLE_TOP, top * scale);

        if (!(fontSize == 0))
            json.optValue(ElementKey.STYLE_FONT_SIZE, fontSize * scale);
    }

    /* ======== 共用代码 ======== */
    public static void scaleAttributes(@NonNull PropertyStore json, float scale, @NonNull String... keys) {
        // Applies the same rule to any keys: a missing key reads as 0 and is skipped, so no
        // attribute is created. For example, a value of 8 at scale 0.5 becomes 4.
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            float val = json.optFloat(key, 0);
            if (!(val == 0)) {
                json.optValue(key, val * scale);
            }
        }
    }

    /**
     * 设置属性的值 <br/>
     * 注意：getIndexKey == key 时， 若 value 为null,自动转成-1
     */
    @Override
    public Object setAttribute(String key, Object value) {
        if (getIndexKey().equals(key)) {
            // The value must be null or an Integer because of this cast; null sets the field to -1
            // and is still passed on to the base unchanged.
            index = value == null ? -1 : (int) value;
        }
        return super.setAttribute(key, value);
    }

    @NonNull
    protected String getIndexKey() {
        return ElementKey.INDEX;
    }

    @Override
    public void removeAllListeners() {
        // Also drops the parent reference along with the listeners.
        super.removeAllListeners();
        parent = null;
    }
}
