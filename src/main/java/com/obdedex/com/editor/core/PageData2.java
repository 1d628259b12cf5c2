/*
 * Page-level group that keeps, besides its ordinary children, a separate list of BrushElements
 * loaded from the "brushes" array. Everything on the page is scaled by the ratio of the page width
 * to the stored canvas width. onLoad first rewrites the canvas size attributes and sets the scale,
 * then lets GroupData load the ordinary children, and then builds the brushes. onSave writes both
 * lists back. Brushes and children share one space of index values: getTopChild, addBrush and
 * resortChildren look at both lists. Brush additions and removals are reported to PageListeners,
 * separately from ChildListener events.
 */
package com.obdedex.com.editor.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.obdedex.com.util.LogHelper;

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

/**
 * 页面数据。
 * <p>
 * 该类的核心是：{@link #getBrushes()}和基类的子组件，本类控制这两个部分组件的新增删除移动等操作
 */

public class PageData2 extends GroupData {

    public static final boolean ENABLED = true;
    public static final String BRUSHES_KEY = "brushes";

    /**
     * Stays null until onLoad or getBrushes creates it.
     */
    List<BrushElement> brushes;

    public interface PageListener {
        void onBrushAdded(BrushElement element);

        void onBrushRemoved(BrushElement element);
    }

    /**
     * Set in onLoad and applied to attached children and to loaded brushes.
     */
    private float scale2 = 1.0f;
    private List<PageListener> pageListeners = new ArrayList<>();

    public PageData2(JSONObject jsonObject, int pageWidth) {
        super(jsonObject);
        // The JSONData constructor does not run onLoad; load() has to be called afterwards, and by
        // then width is set.
        width = pageWidth;
    }

    /**
     * Sorts in ascending index order. Collections.sort is stable, so elements with equal indices
     * keep their input order.
     */
    public static final Comparator<Element2> Z_ORDER_COMPARATOR = new Comparator<Element2>() {
        @Override
        public int compare(Element2 o1, Element2 o2) {
            int index1 = o1.getIndex();
            int index2 = o2.getIndex();
            return index1 == index2 ? 0 : (index1 > index2 ? 1 : -1);
        }
    };
    public static final class PageKeys {
        public static final String CANVAS_SIZE = "canvasSize";
        public static final String CANVAS_HEIGHT = CANVAS_SIZE + ".height";
        public static final String CANVAS_WIDTH = CANVAS_SIZE + ".width";
        public static final String BACKGROUND_IMAGE = "background.image";
        public static final String BACKGROUND_MODE = "background.mode";
        public static final String PAGE_INDEX = "pageIndex";
    }

    /**
     * Holds every public static final String value of PageKeys, so adding such a constant there
     * makes its name accepted with no other change.
     */
    private static Set<String> ALLOWED_KEYS = new HashSet<>();
    static {
        // 收集PageKeys中所有public static final的String字段值作为合法属性名
        Field[] fields = PageKeys.class.getFields();

        for (Field field : fields) {
            int modifiers = field.getModifiers();
            if (Modifier.isFinal(modifiers) && Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && field.getType() == String.class) {
                try {
                    ALLOWED_KEYS.add((String) field.get(null));

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getBrushCount() {
        if (brushes == null) {
            return 0;
        }
        return brushes.size();
    }

    final private int width;
    @Override
    protected boolean isValidAttribute(String name) {
        // A name is accepted if the parent class accepts it or if it is one of the PageKeys
        // values.
        return super.isValidAttribute(name) || ALLOWED_KEYS.contains(name);
    }

    @Override
    protected void onLoad() {
        // 按页面宽度与画布宽度计算缩放比
        float canvasWidth = getAttributes().optFloat(PageKeys.CANVAS_WIDTH, (float) width);
        // For a page width of 1080 and a stored canvas width of 720, scale2 is 1.5. A missing
        // canvas width defaults to the page width, giving 1.0.
        scale2 = width / canvasWidth;
        // Set before super.onLoad, because GroupData passes scale to ElementFactory when it
        // creates children.
        scale = scale2;
        // The stored canvas width is replaced by the page width.
        getAttributes().optValue(PageKeys.CANVAS_WIDTH, width);
        float canvasHeight = getAttributes().optFloat(PageKeys.CANVAS_HEIGHT, width * 1.7786666f);
        LogHelper.Logger.log("PageData", "onInitialized:canvasSize=" + getAttributes().getSection(PageKeys.CANVAS_SIZE));
        // The height is stored after scaling: a stored 1280 with scale2 of 1.5 becomes 1920. A
        // missing height defaults to the width times a fixed ratio.
        getAttributes().optValue(PageKeys.CANVAS_HEIGHT, canvasHeight * scale2);
        super.onLoad(); // load normal children in this level

        brushes = new ArrayList<>();
        JSONArray brushArray = getJson().optJSONArray(BRUSHES_KEY);
        if (brushArray != null) {
            for (int i = 0; i < brushArray.length(); i++) {
                BrushElement brush = ElementFactory.createBrush(brushArray.optJSONObject(i), scale2);
                // getInt returns 0 for missing keys too, so these four style values are cleared
                // when they are absent or when all of them are zero.
                PropertyStore brusAttr = brush.getAttributes();
                // 笔刷的style位置和大小全为0时移除这些属性
                if (brusAttr.getInt("style.left") == 0 &&
                        brusAttr.getInt("style.top") == 0 && brusAttr.getInt("style.width") == 0 &&
                        brusAttr.getInt("style.height") == 0) {
                    brusAttr.optValue("style.left", null);
                    brusAttr.optValue("style.top", null);
                    brusAttr.optValue("style.width", null);
                    brusAttr.optValue("style.height", null);
                }
                brush.setParent(getParent());
                brush.scale(scale2);
                brush.load();
                brushes.add(brush);
            }
            // The raw array is removed only when it was present. onSave rebuilds it from the list.
            getJson().remove(BRUSHES_KEY);
        }
    }

    @Override
    protected void attachChild(Element2 child) {
        // 先乘以缩放比
        if (child == null) {
            return;
        }
        // Each loaded child is scaled by the page ratio before GroupData adds it and notifies
        // listeners.
        child.scale(scale2);
        super.attachChild(child);
    }

    /**
     * 添加一个笔刷并通知页面监听器
     */
    public boolean addBrush(BrushElement brush) {
        if (brush == null) {
            throw new NullPointerException("data cannot be null!");
        }
        // Calling getBrushes here makes sure the list exists before getMaxIndex reads the brushes
        // field through getTopChild.
        if (getBrushes().contains(brush)) {
            return false;
        }
        // Places the brush above every brush and child, because the overridden getTopChild scans
        // both lists.
        brush.setIndex(getMaxIndex() + 1);
        getBrushes().add(brush);
        brush.savePoints();
        for (PageListener pageListener : pageListeners) {
            pageListener.onBrushAdded(brush);
        }
        return true;
    }

    public boolean removeBrush(BrushElement brush) {
        // Uses the field directly, so the list must already exist from onLoad, getBrushes or
        // addBrush.
        if (!brushes.remove(brush)) {
            return false;
        }
        for (PageListener pageListener : pageListeners) {
            pageListener.onBrushRemoved(brush);
        }
        return true;
    }

    public List<BrushElement> getBrushes() {
        if (brushes == null) {
            brushes = new ArrayList<>();
        }
        return brushes;
    }

    public List<PageListener> getPageListeners() {
        return pageListeners;
    }

    public void addPageListener(PageListener pageListener, boolean addExists) {
        if (pageListener == null) {
            return;
        }
        pageListeners.add(pageListener);

        if (!addExists) {
            return;
        }
        // When addExists is true, onBrushAdded is replayed for each existing brush.
        for (BrushElement element : getBrushes()) {
            pageListener.onBrushAdded(element);
        }
    }

    /**
     * @param child 要搜索索引的 Element2
     * @return 返回该元素的在所有元素中的index
     * 需要从brushes和children 里面分别搜寻index
     */
    @Override
    public int indexOf(Element2 child) {
        // Brushes are numbered first: with 2 brushes, the child at list position 1 gets 3. With no
        // brushes, the GroupData position is used unchanged.
        if (brushes == null || brushes.size() == 0) {
            return super.indexOf(child);
        } else {
            if (child instanceof BrushElement) {
                return brushes.indexOf(child);
            } else {
                return super.indexOf(child) + brushes.size();
            }
        }
    }

    public int indexOfChild(Element2 child, boolean includeBrushElement) {
        if (includeBrushElement) {
            return indexOf(child);
        } else {
            // Passing false gives the plain position in the child list, with no brush offset.
            return super.indexOf(child);
        }
    }

    @Override
    public Element2 getTopChild() {
        Element2 topChild = null;
        int layerId = -1;

        // Brushes are scanned before children, so when a brush and a child share the top index,
        // the child wins.
        for (int i = 0; i < brushes.size(); i++) {
            Element2 child = brushes.get(i);
            if (child.getIndex() >= layerId) {
                layerId = child.getIndex();
                topChild = child;
            }
        }

        List<Element2> children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            Element2 child = children.get(i);
            if (child.getIndex() >= layerId) {
                layerId = child.getIndex();
                topChild = child;
            }
        }
        return topChild;
    }

    /**
     * 按index统一重新排列笔刷和子组件的index
     */
    public void resortAll() {
        resortChildren(null);
    }

    /**
     * @param tempArray 不为null时按新的index存放相应的组件
     */
    public void resortChildren(@Nullable SparseArray<Element2> tempArray) {
        // 这里获取底层BrushElement和Element2 统一排序
        List<Element2> layerList = getChildren();
        List<BrushElement> brushElements = getBrushes();
        List allElements = new ArrayList();
        allElements.addAll(brushElements);
        allElements.addAll(layerList);
        // Sorts both lists together by index and renumbers from 0. Indices brush 5, child 2 and
        // child 9 become child 0, brush 1 and child 2. The values are written through the store
        // directly, so no AttributeListener is notified.
        Collections.sort(allElements, Z_ORDER_COMPARATOR);
        int zIndex = 0;
        for (Object elementObj : allElements) {
            Element2 element = (Element2) elementObj;
            element.getAttributes().optValue("index", zIndex);
            // When tempArray is given, it is filled with the new index as the key for each
            // element.
            if (tempArray != null)
                tempArray.put(zIndex, element);
            zIndex++;
        }
    }

    public void clearPageListeners() {
        pageListeners.clear();
    }

    @Override
    protected void onSave() {
        // GroupData writes the child array first, and then the brushes array is written beside it.
        super.onSave();
        JSONArray brushesJson = new JSONArray();
        if (brushes != null) {
            for (BrushElement brush : brushes) {
                brush.save();
                brushesJson.put(brush.getJson());
            }
        }
        try {
            getJson().putOpt(BRUSHES_KEY, brushesJson);
        } catch (JSONException e) {
            // do nothing
        }
    }

    @Override
    public void removeAllListeners() {
        super.removeAllListeners();
        clearPageListeners();
    }

    public float getCanvasWidth() {
        // Returns 0 when the attribute is missing.
        return getAttributes().getFloat(PageKeys.CANVAS_WIDTH);
    }

    public float getCanvasHeight() {
        return getAttributes().getFloat(PageKeys.CANVAS_HEIGHT);
    }

    @Override
    @NonNull
    protected String getIndexKey(){
        // Pages keep their index under pageIndex, which is a PageKeys constant and so is in
        // ALLOWED_KEYS.
        return PageKeys.PAGE_INDEX;
    }

    public boolean isEmpty(){
        // getBrushCount treats a brush list that was never created as empty.
        return getChildren().size() == 0 && getBrushCount() == 0;
    }

}
