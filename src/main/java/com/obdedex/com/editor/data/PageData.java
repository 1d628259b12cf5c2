/*
 * Models one page: the page JSON handled by GroupData plus a separate list of brush layers, all
 * scaled from the stored canvas width to the device canvas width. onInitialized computes the
 * scale, rewrites canvasSize in device units, initializes the children through the superclass, and
 * moves the "brushes" array out of the JSON into BrushData objects; writeJson puts the brushes
 * back. indexOf places brushes before children, while findTopElement and buildChildrenIndexes rank
 * both kinds by their index. OnBrushChangeListener observers are told of brush additions and
 * removals.
 */
package com.obdedex.com.editor.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.obdedex.com.util.log.Lg;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageData extends GroupData {

    public static final boolean BRUSH_ON_TOP = true;

    public static final String KEY_BRUSHES = "brushes";

    /**
     * PAGE属性定义
     */
    public final static class Attr {
        public static final String canvas = "canvasSize";
        public static final String width = canvas + ".width";
        public static final String height = canvas + ".height";
        public static final String pageIndex = "pageIndex";
        public static final String bgImage = "background.image";
        public static final String bgMode = "background.mode";
    }

    /**
     * Holds every public static final String in Attr, gathered by reflection once when the class
     * loads, so a new constant added there is accepted by checkName without further edits.
     */
    private static Set<String> sAttrSet = new HashSet<>();
    static {
        Field[] fields = Attr.class.getFields();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            if(Modifier.isFinal(modifiers) && Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)) {
                if (field.getType() == String.class) {
                    try {
                        sAttrSet.add((String) field.get(null));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected boolean checkName(String name) {
        // A name passes if the superclass accepts it or it is one of the Attr paths, such as
        // "canvasSize.width".
        return super.checkName(name)  || sAttrSet.contains(name);
    }

    /**
     * 图层信息
     */
    List<BrushData> mBrushDatas;
    /**
     * Target canvas width in device units, fixed at construction.
     */
    private final int mCanvasWidth;
    /**
     * Ratio of the device canvas width to the stored canvas width; it stays 1 until onInitialized
     * runs.
     */
    private float mDimenScale = 1;

    public static interface OnBrushChangeListener {
        void onBrushAdded(BrushData data);
        void onBrushRemoved(BrushData data);
    }

    private List<OnBrushChangeListener> mOnBrushChangeListener = new ArrayList<>();

    public PageData(JSONObject data, int canvasWidth) {
        super(data);
        mCanvasWidth = canvasWidth;
    }

    @Override
    protected void onInitialized() {
        float width = getAttrs().getFloat(Attr.width, mCanvasWidth);
        // With canvasWidth 1080 and a stored width of 540, the scale is 2; a missing width
        // defaults to canvasWidth, which gives 1.
        mDimenScale = (float) mCanvasWidth / width;

        mDeviceScale = mDimenScale;

        // The stored size is overwritten in device units: the width becomes canvasWidth and the
        // height is multiplied by the scale, so 960 becomes 1920 at scale 2.
        getAttrs().set(Attr.width, mCanvasWidth);
        float height = getAttrs().getFloat(Attr.height, mCanvasWidth * 1.7786666f);
        Lg.d("PageData", "onInitialized:canvasSize="+getAttrs().get("canvasSize"));
        getAttrs().set(Attr.height, height * mDimenScale);

        // Runs after canvasSize is rewritten and the scale is set, so superclass initialization
        // and initAddChild see the device scale.
        super.onInitialized();

        mBrushDatas = new ArrayList<>();
        JSONArray array = getJSONObject().optJSONArray(KEY_BRUSHES);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                BrushData bd = DataFactory.createBrush(item,mDimenScale);
                DataAttrs attrs = bd.getAttrs();

                // A brush whose style left, top, width and height all read 0, which includes being
                // absent, has those four keys removed.
                if(attrs.getInt("style.left") == 0&&attrs.getInt("style.top") == 0
                        && attrs.getInt("style.width") == 0
                        && attrs.getInt("style.height") == 0) {
                    attrs.set("style.left", null);
                    attrs.set("style.top", null);
                    attrs.set("style.width", null);
                    attrs.set("style.height", null);
                }
                // Each brush is given the project, then scaled, then initialized, in that order.
                bd.setProjectData(getProjectData());
                bd.scale(mDimenScale);
                bd.init();
                mBrushDatas.add(bd);
            }
            // The array is removed from the page JSON so the list is the only copy while editing;
            // writeJson rebuilds it.
            getJSONObject().remove(KEY_BRUSHES);
        }

    }

    @Override
    protected void initAddChild(ElementData child) {
        if (child != null) {
            // Children are scaled before the superclass adds them; null children are ignored.
            child.scale(mDimenScale);
            super.initAddChild(child);
        }
    }


    /**
     * Rejects null with a NullPointerException and returns false for a brush already in the list.
     * Otherwise it places the brush above the current top index, appends it, writes its points and
     * notifies listeners.
     */
    public boolean addBrush(BrushData data) {
        if (data == null) {
            throw new NullPointerException("data cannot be null!");
        }
        if(getBrushDatas().contains(data)) {
            return false;
        }
        data.setIndex(getTopIndex() + 1);
        getBrushDatas().add(data);
        data.writePoints();
        for(OnBrushChangeListener l: mOnBrushChangeListener) {
            l.onBrushAdded(data);
        }
        return true;
    }

    /**
     * Returns false without notifying anyone when the brush is not in the list.
     */
    public boolean removeBrush(BrushData data) {
        boolean removed = mBrushDatas.remove(data);
        if(!removed) {
            return false;
        }
        for(OnBrushChangeListener l: mOnBrushChangeListener) {
            l.onBrushRemoved(data);
        }
        return true;
    }

    public List<BrushData> getBrushDatas() {
        if(mBrushDatas == null) {
            mBrushDatas = new ArrayList<>();
        }
        return mBrushDatas;
    }

    public List<OnBrushChangeListener> getOnBrushChangeListeners() {
        return mOnBrushChangeListener;
    }

    /**
     * With callForExists, the new listener immediately receives onBrushAdded for each brush
     * already present. Duplicate listeners are not filtered.
     */
    public void addOnBrushChangeListener(OnBrushChangeListener onBrushChangeListener, boolean callForExists) {
        if (onBrushChangeListener != null) {
            mOnBrushChangeListener.add(onBrushChangeListener);

            if (callForExists) {
                for(BrushData data: getBrushDatas()) {
                    onBrushChangeListener.onBrushAdded(data);
                }
            }
        }
    }

    @Override
    public int indexOf(ElementData child) {
        // Brushes come first in the combined order. With 3 brushes, a child at superclass index 1
        // maps to 4, and a brush maps to its own list position.
        if (mBrushDatas == null || mBrushDatas.size() == 0) {
            return super.indexOf(child);
        }
        if (child instanceof BrushData) {
            return mBrushDatas.indexOf(child);
        }
        return super.indexOf(child) + mBrushDatas.size();
    }

    public int indexOf(ElementData child, boolean includeBrush) {
        if (includeBrush) {
            return indexOf(child);
        }else{
            return super.indexOf(child);
        }
    }


    public int getBrushCount() {
        return mBrushDatas == null ? 0 : mBrushDatas.size();
    }



    @Override
    public ElementData findTopElement() {
        // Ties go to the later element because the test is >=. Children are scanned after brushes,
        // so a child wins a tie with a brush. Returns null when there are neither brushes nor
        // children.
        int index = -1;
        ElementData topElement = null;
        for(int i = 0;i<mBrushDatas.size();i++) {
            ElementData elementData = mBrushDatas.get(i);
            if (elementData.getIndex() >= index) {
                index = elementData.getIndex();
                topElement = elementData;
            }
        }
        List<ElementData> children = getChildren();
        for(int i = 0 ; i < children.size();i++) {
            ElementData elementData = children.get(i);
            if (elementData.getIndex() >= index) {
                index = elementData.getIndex();
                topElement = elementData;
            }
        }
        return topElement;
    }

    public static final Comparator<ElementData> sElementIndexComparator = new Comparator<ElementData>() {
        @Override
        public int compare(ElementData lhs, ElementData rhs) {
            int lIndex = lhs.getIndex();
            int rIndex = rhs.getIndex();
            // Orders ascending by getIndex.
            return lIndex == rIndex ? 0 : lIndex > rIndex ? 1 : -1;
        }
    };

    /**
     * 重新生成编号
     */
    public void buildChildrenIndexes() {
        buildChildrenIndexes(null);
    }

    /**
     * Merges brushes and children, sorts them by current index and renumbers them 0, 1, 2 and so
     * on into each element's "index" attribute, so stored indexes 5, 2, 9 become 1, 0, 2.
     * Collections.sort is stable, so on equal indexes brushes stay ahead of children. When
     * indexedElements is given, it maps each new number to its element.
     */
    public void buildChildrenIndexes(@Nullable SparseArray<ElementData> indexedElements) {
        List<ElementData> children = getChildren();
        List<BrushData> brushes = getBrushDatas();

        List<ElementData> elementes = new ArrayList<>();
        elementes.addAll(brushes);
        elementes.addAll(children);
        Collections.sort(elementes,sElementIndexComparator);

        int index = 0;
        for(ElementData el: elementes) {
            int value = index++;
            el.getAttrs().set("index", value);
            if (indexedElements != null) {
                indexedElements.put(value, el);
            }

        }
    }

    public void clearOnBrushChangeLisnter() {
        mOnBrushChangeListener.clear();
    }

    @Override
    protected void writeJson() {
        // Superclass state is written first. Each brush then serializes itself, and a fresh array
        // replaces any previous "brushes" entry.
        super.writeJson();

        JSONArray brushes = new JSONArray();
        if (mBrushDatas != null) {
            for(BrushData child :mBrushDatas) {
                child.updateJSON();
                brushes.put(child.getJSONObject());
            }
        }
        try {
            getJSONObject().putOpt(KEY_BRUSHES,brushes);
        } catch (JSONException e) {
        }
    }


    @NonNull
    @Override
    protected String getIndexKey() {
        // Key under which this page's index is stored, returned to the superclass.
        return Attr.pageIndex;
    }


    public float getPageWidth() {
        return getAttrs().getFloat(Attr.width);
    }

    public float getPageHeight() {
        return getAttrs().getFloat(Attr.height);
    }

    /**
     * Empty only when there are neither children nor brushes.
     */
    public boolean isEmpty() {
        return getChildren().size() == 0 && getBrushCount() == 0;
    }
}
