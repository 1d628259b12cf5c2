/*
 * Element that owns an ordered list of child elements and notifies registered listeners when
 * children are added, removed or reordered. On initialization it turns each object in the content
 * array into an element through DataFactory, sorts them by index and adds them, then drops the
 * array from its own JSON. writeJson rebuilds that array from the children. Two orderings coexist:
 * list position, changed by addChild(int, …) and reorderChild, and each child's index field,
 * changed by bringToFront and bringToBack. scale also scales every child, so it reaches the whole
 * tree.
 */
package com.obdedex.com.editor.data;

import com.obdedex.com.util.log.Lg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupData extends ElementData{

    public static final String KEY_CHILDREN = "content";

    private List<ElementData> mChildren = new ArrayList<>();

    /**
     * Listeners are called in registration order; the same listener can be added twice and is then
     * called twice.
     */
    private List<OnChildChangeListener> mChildChangeListeners = new ArrayList<>();

    public interface OnChildChangeListener {
        void onChildAdded(ElementData child);

        void onChildRemoved(ElementData child);

        void onOrderChanged(ElementData child, int newIndex);
    }

    public GroupData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // getChildrenKey lets subclasses read their children from another key.
        JSONArray children = getJSONObject().optJSONArray(getChildrenKey());
        if (children != null) {
            List<ElementData> elementDataList = new ArrayList<>();
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.optJSONObject(i);
                if (child != null) {
                    // An object whose type is empty or unknown is skipped; children without an
                    // index load with -1 and sort first.
                    ElementData element = DataFactory.createElement(child, mDeviceScale);
                    if (element != null) {
                        element.setProjectData(getProjectData());
                        elementDataList.add(element);
                    }
                }
            }
            // Collections.sort is stable, so children with equal indexes keep their JSON order.
            Collections.sort(elementDataList, new Comparator<ElementData>() {
                @Override
                public int compare(ElementData lhs, ElementData rhs) {
                    return lhs.getIndex() - rhs.getIndex();
                }
            });
            for (ElementData child : elementDataList) {
                initAddChild(child);
            }
        }

        // From here on mChildren holds the children; writeJson puts a fresh array back under this
        // key.
        getJSONObject().remove(getChildrenKey());
    }

    protected String getChildrenKey(){
        return KEY_CHILDREN;
    }

    /**
     * 写回数据
     */
    @Override
    protected synchronized void writeJson(){
        // Each child is brought up to date with updateJSON before its JSON is embedded, and the
        // list lock is held while iterating.
        super.writeJson();
        JSONArray childrenJson = new JSONArray();
        synchronized (mChildren) {
            for (ElementData elementData : mChildren) {
                elementData.updateJSON();
                JSONObject json = elementData.getJSONObject();
                childrenJson.put(json);
            }
        }

        try {
            getJSONObject().putOpt(getChildrenKey(), childrenJson);
        } catch (JSONException e) {
        }
    }

    /**
     * 初始化时添加子节点
     * @param child
     */
    protected void initAddChild(ElementData child) {
        // Hook for children added during loading. By default it behaves like addChild, so
        // listeners registered before init receive onChildAdded.
        addChild(child);
    }

    /**
     * Rejects null and duplicates (by equals) and returns false for them; listeners are told after
     * the lock is released.
     */
    public boolean addChild(ElementData child) {
        if (child != null) {
            synchronized (mChildren) {
                if(!mChildren.contains(child)){
                    mChildren.add(child);
                }else {
                    return false;
                }
            }
            emitChildAdded(child);
            return true;
        }

        return false;
    }

    /**
     * An index past the end is clamped so the child is appended: with 3 children, index 7 inserts
     * at 3. A negative index throws IndexOutOfBoundsException.
     */
    public boolean addChild(int index, ElementData child) {
        if (child != null  && !mChildren.contains(child)) {
            if (index > mChildren.size()) {
                Lg.d("GroupData", "addChild:index out bounds, i=" + index);
                index = mChildren.size();
            }
            mChildren.add(index, child);
            emitChildAdded(child);
            return true;
        }

        return false;
    }

    public boolean removeChild(ElementData child) {
        synchronized (mChildren) {
            if (mChildren.remove(child)) {
                emitChildRemoved(child);
                return true;
            }
        }

        return false;
    }

    public List<ElementData> getChildren() {
        return mChildren;
    }

    public int indexOf(ElementData child) {
        return mChildren.indexOf(child);
    }

    /**
     * Sets the child's index one above the highest in the group, even if the child already holds
     * that index: top 3 gives 4. An empty group counts as top 0, as does one whose indexes are all
     * negative, giving 1. The list order is unchanged.
     */
    public boolean bringToFront(ElementData child) {
        int topIndex = getTopIndex();
        child.mIndex = topIndex + 1;
        child.setAttribute(Attr.INDEX, child.mIndex);
        emitOrderChanged(child, child.mIndex);
        return true;
    }

    /**
     * Sets the index one below the lowest: bottom 0 gives -1, and an empty group, whose bottom is
     * -1, gives -2.
     */
    public boolean bringToBack(ElementData child) {
        int bottomIndex = getBottomIndex();
        child.mIndex = bottomIndex - 1;
        child.setAttribute(Attr.INDEX, child.mIndex);
        emitOrderChanged(child, child.mIndex);
        return true;
    }

    /**
     * Moves the child to list position i, clamped to 0..size-1: with four children, i = 9 becomes
     * 3. Returns false for fewer than two children, a child not in the list, or a child already at
     * the target.
     */
    @Deprecated
    public boolean reorderChild(ElementData child, int i) {
        synchronized (mChildren) {
            if (mChildren.size() < 2) {
                return false;
            }

            //查找序号
            int index = mChildren.indexOf(child);
            //没有找到
            if (index == -1) {
                return false;
            }

            if (i > mChildren.size() - 1) {
                i = mChildren.size() - 1;
            }
            if (i < 0) {
                i = 0;
            }
            if (mChildren.get(i) == child) {
                return false;
            }
            mChildren.remove(child);
            mChildren.add(i, child);
        }
        emitOrderChanged(child, i);
        return true;
    }

    protected void emitChildAdded(ElementData child){
        for (OnChildChangeListener listener: mChildChangeListeners) {
            listener.onChildAdded(child);
        }
    }

    private void emitChildRemoved(ElementData child){
        for (OnChildChangeListener listener: mChildChangeListeners) {
            listener.onChildRemoved(child);
        }
    }

    protected void emitOrderChanged(ElementData child, int toIndex) {
        for (OnChildChangeListener listener: mChildChangeListeners) {
            listener.onOrderChanged(child, toIndex);
        }
    }

    /**
     * With emitInitState the new listener gets onChildAdded for each existing child, so it can
     * catch up with the current state.
     */
    public void addOnChildChangeListener(OnChildChangeListener listener, boolean emitInitState) {
        if (listener != null) {
            mChildChangeListeners.add(listener);
            if (emitInitState) {
                synchronized (mChildren) {
                    for (ElementData element : mChildren) {
                        listener.onChildAdded(element);
                    }
                }
            }
        }
    }

    public void removeOnChildChangeListener(OnChildChangeListener listener) {
        mChildChangeListeners.remove(listener);
    }

    public void clearOnChildChangeListeners() {
        mChildChangeListeners.clear();
    }

    /**
     * Matches on view id, not index, and returns the first hit.
     */
    public ElementData findChildById(int elementId) {
        synchronized (mChildren) {
            if (mChildren == null || mChildren.size() == 0) {
                return null;
            }

            for (int i = 0; i < mChildren.size(); i++) {
                final ElementData child = mChildren.get(i);
                if (child.getViewId() == elementId) {
                    return child;
                }
            }
            return null;
        }
    }

    /**
     * 查找最顶的元素data
     * @return
     */
    public ElementData findTopElement() {
        // Ties go to the later child because of >=. Returns null when the group is empty or every
        // index is below -1.
        int topIndex = -1;
        ElementData topElement = null;
        final List<ElementData> elements = getChildren();
        for (int i = 0; i < elements.size(); i++) {
            ElementData elementData = elements.get(i);
            if (elementData.getIndex() >= topIndex) {
                topIndex = elementData.getIndex();
                topElement = elementData;
            }
        }
        return topElement;
    }

    /**
     * 查找最底下的元素data
     * @return
     */
    public ElementData findBottomElement() {
        // Ties go to the earliest child because of the strict <; returns null for an empty group.
        int bottomIndex = Integer.MAX_VALUE;
        ElementData bottomElement = null;
        final List<ElementData> elements = getChildren();
        for (int i = 0; i < elements.size(); i++) {
            ElementData elementData = elements.get(i);
            if (elementData.getIndex() < bottomIndex) {
                bottomIndex = elementData.getIndex();
                bottomElement = elementData;
            }
        }
        return bottomElement;
    }

    @Override
    void scale(float scale) {
        super.scale(scale);
        dispatchScale(scale);
    }

    /**
     * GroupData.scale scales this group's own attributes and then calls this, so each child group
     * in turn scales its own children.
     */
    @Override
    protected void dispatchScale(float scale) {
        super.dispatchScale(scale);
        synchronized (mChildren) {
            for (ElementData element : mChildren) {
                element.scale(scale);
            }
        }
    }

    /**
     * 查找最顶的元素的index
     * @return
     */
    public int getTopIndex() {
        // Never below 0: an empty group, or one whose top index is negative, reports 0.
        ElementData topElement = findTopElement();
        int topIndex = topElement == null ? -1 : topElement.getIndex();
        if (topIndex < 0) {
            topIndex = 0;
        }

        return topIndex;
    }
    /**
     * 查找最底下的元素的index
     * @return
     */
    public int getBottomIndex() {
        // Returns -1 for an empty group; unlike getTopIndex, the result is not clamped.
        ElementData bottomElement = findBottomElement();
        int bottomIndex = bottomElement == null ? -1 : bottomElement.getIndex();
        return bottomIndex;
    }
}
