/*
 * Keeps an ordered list of child elements for a group, loads them from a JSON array and writes
 * them back. onLoad builds each child with ElementFactory, sorts the children by index in
 * ascending order and passes each one to attachChild, so that a subclass can change how children
 * are attached. It then drops the array from the raw JSON, and onSave rebuilds the array from the
 * live children. Adding, removing and moving children fires ChildListener events. bringToFront and
 * sendToBack change a child's index value and leave its list position alone. Most walks over the
 * child list hold the lock on that list.
 */
package com.obdedex.com.editor.core;

import com.obdedex.com.util.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组组件
 */
public class GroupData extends Element2 {
    /**
     * Holds the same text that getContentKey returns by default, so a subclass that overrides
     * getContentKey reads and writes under its own key instead.
     */
    public static final String CONTENT_KEY = "content";
    /**
     * Holds children in attach order, not index order, and also serves as the lock object for the
     * synchronized blocks below.
     */
    private List<Element2> children = new ArrayList<>();
    /**
     * addListener does not check for duplicates, so a listener added twice gets every callback
     * twice.
     */
    private List<ChildListener> listeners = new ArrayList<>();

    public GroupData(JSONObject jsonObject) {
        super(jsonObject);
    }

    protected String getContentKey() {
        return "content";
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // optJSONArray returns null when the key is missing or its value is not an array, and in
        // that case no children are loaded.
        JSONArray contents = getJson().optJSONArray(getContentKey());
        if (contents != null) {
            List<Element2> elements = new ArrayList<>();
            for (int i = 0; i < contents.length(); i++) {
                JSONObject object = contents.optJSONObject(i);
                if (object != null) {
                    // Entries that are not objects, or for which the factory returns null, are
                    // skipped without notice.
                    Element2 element = ElementFactory.createElement(object, scale);
                    if (element != null) {
                        // Each child is given this group's parent as its parent, not the group
                        // itself.
                        element.setParent(getParent());
                        elements.add(element);
                    }
                }
            }
            // Sorts in ascending index order, so children stored with indices 3, 1, 2 are attached
            // in the order 1, 2, 3.
            Collections.sort(elements, new Comparator<Element2>() {
                @Override
                public int compare(Element2 element2, Element2 element21) {
                    return element2.getIndex() - element21.getIndex();
                }
            });
            for (Element2 element : elements) {
                attachChild(element);
            }
        }
        // 子组件加载完后从原始数据中移除
        getJson().remove(getContentKey());
    }

    @Override
    protected synchronized void onSave() {
        super.onSave();
        // Each child is saved before its JSON is collected, so the array holds current state, and
        // the array follows list order rather than index order.
        JSONArray contents = new JSONArray();
        synchronized (children) {
            for (Element2 child : children) {
                child.save();
                contents.put(child.getJson());
            }
        }
        try {
            getJson().putOpt(getContentKey(), contents);
        } catch (JSONException e) {
        }
    }

    /**
     * 通过{@link #onLoad()}添加的子组件，子类可以重写以改变添加方式
     */
    protected void attachChild(Element2 child) {
        addChild(child);
    }

    /**
     * 添加一个子组件
     */
    public boolean addChild(Element2 child) {
        if (child == null) {
            return false;
        }
        synchronized (children) {
            if (children.contains(child)) {
                return false;
            }
            children.add(child);
        }
        // Listeners are notified after the lock is released.
        notifyAdded(child);
        return true;
    }

    /**
     * @param i 相应子组件添加的位置
     */
    public boolean insertChild(int i, Element2 child) {
        if (child == null) {
            return false;
        }
        if (children.contains(child)) {
            return false;
        }
        // An index past the end is clamped to append: with 3 children, i=7 becomes 3. A negative i
        // goes straight to List.add, which throws IndexOutOfBoundsException.
        if (i > children.size()) {
            LogHelper.Logger.log("GroupData", "addChild:index out bounds, i=" + i);
            i = children.size();
        }
        children.add(i, child);
        notifyAdded(child);
        return true;
    }

    /**
     * 删除一个子组件
     */
    public boolean removeChild(Element2 child) {
        synchronized (children) {
            if (children.remove(child)) {
                notifyRemoved(child);
                return true;
            }
        }
        return false;
    }

    /**
     * @return 获取所有的子组件
     */
    public List<Element2> getChildren() {
        // Returns the live list, not a copy, so callers who change it directly skip the listener
        // events.
        return children;
    }

    public int indexOf(Element2 child) {
        return children.indexOf(child);
    }

    /**
     * 将一个组件移动到顶层
     */
    public boolean bringToFront(Element2 child) {
        // Puts the child one above the current top: if the top index is 4 the child gets 5, and if
        // there are no children it gets 1. Both the field and the "index" attribute are set, and
        // the list order does not change.
        int zIndex = getMaxIndex() + 1;
        child.index = zIndex;
        child.setAttribute("index", zIndex);
        notifyMoved(child, zIndex);
        return true;
    }

    /**
     * 将一个组件移动到底层
     */
    public boolean sendToBack(Element2 child) {
        // If the lowest index is 2 the child gets 1. With no children getMinIndex returns -1, so
        // the child gets -2, and indices can go negative.
        int zIndex = getMinIndex() - 1;
        child.index = zIndex;
        child.setAttribute("index", zIndex);
        notifyMoved(child, zIndex);
        return true;
    }

    /**
     * 移动一个控件的位置
     *
     * @param child 要移动的控件
     * @param i     移动后的位置
     */
    @Deprecated
    public boolean moveChild(Element2 child, int i) {
        synchronized (children) {
            // Works on list position, not index. With [a,b,c], moveChild(a,5) clamps i to 2, takes
            // a out and inserts it at 2, giving [b,c,a]. It returns false when there are fewer
            // than two children, when the child is absent, or when the child already sits at i.
            if (children.size() < 2) {
                return false;
            }
            if (children.indexOf(child) == -1) {
                return false;
            }
            if (i > children.size() - 1) {
                i = children.size() - 1;
            }
            if (i < 0) {
                i = 0;
            }
            if (children.get(i) == child) {
                return false;
            }
            children.remove(child);
            children.add(i, child);
        }
        // Unlike bringToFront and sendToBack, this passes a list position as the zIndex argument.
        notifyMoved(child, i);
        return true;
    }

    /**
     * 通知所有的监听器一个组件已经添加
     */
    protected void notifyAdded(Element2 child) {
        for (ChildListener listener : listeners) {
            listener.onChildAdded(child);
        }
    }

    /**
     * 通知所有监听器一个组件已被移除
     */
    private void notifyRemoved(Element2 child) {
        for (ChildListener listener : listeners) {
            listener.onChildRemoved(child);
        }
    }

    /**
     * 通知所有监听器一个组件已被移动
     *
     * @param child 相应的子组件
     * @param i     相应子组件移动后所在位置
     */
    protected void notifyMoved(Element2 child, int i) {
        for (ChildListener listener : listeners) {
            listener.onChildMoved(child, i);
        }
    }

    /**
     * 添加一个监听器
     *
     * @param notifyExists 是否通知已经存在的子组件
     */
    public void addListener(ChildListener listener, boolean notifyExists) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
        if (!notifyExists) {
            return;
        }
        // When notifyExists is true, onChildAdded is replayed for each current child while the
        // children lock is held.
        synchronized (children) {
            for (Element2 child : children) {
                listener.onChildAdded(child);
            }
        }
    }

    public void removeListener(ChildListener listener) {
        listeners.remove(listener);
    }

    public void clearChildListeners() {
        listeners.clear();
    }

    /**
     * 根据layer获取相应的子组件
     *
     * @param id 子组件的layer
     * @return 不存在时返回null
     */
    public Element2 getChildById(int id) {
        synchronized (children) {
            if (children == null) {
                return null;
            }
            if (children.size() == 0) {
                return null;
            }
            // Matches on getLayer, not getIndex, and returns the first match in list order.
            for (int i = 0; i < children.size(); i++) {
                Element2 element = children.get(i);
                if (element.getLayer() == id) {
                    return element;
                }
            }
            return null;
        }
    }

    public Element2 getTopChild() {
        List<Element2> children = getChildren();
        Element2 topChild = null;
        // Children whose index is below -1 are never picked. Because the test is >=, a later child
        // wins a tie. An empty list returns null.
        int layerId = -1;

        for (int i = 0; i < children.size(); i++) {
            Element2 child = children.get(i);
            if (child.getIndex() >= layerId) {
                layerId = child.getIndex();
                topChild = child;
            }
        }
        return topChild;
    }

    public Element2 getBottomChild() {
        List<Element2> children = getChildren();
        Element2 bottomChild = null;
        int layerId = Integer.MAX_VALUE;

        for (int i = 0; i < children.size(); i++) {
            Element2 child = children.get(i);
            // Because the test is strict, the first child wins a tie. An empty list returns null.
            if (child.getIndex() < layerId) {
                layerId = child.getIndex();
                bottomChild = child;
            }
        }
        return bottomChild;
    }

    @Override
    void scale(float ratio) {
        super.scale(ratio);
        applyScale(ratio);
    }

    /**
     * 将缩放比例应用到所有子组件
     */
    @Override
    protected void applyScale(float ratio) {
        super.applyScale(ratio);
        synchronized (children) {
            for (Element2 child : children) {
                child.scale(ratio);
            }
        }
    }

    public int getMaxIndex() {
        Element2 topChild = getTopChild();
        // With no children, or a top index below zero, this returns 0. For example, a top index of
        // -3 gives 0.
        int i = topChild == null ? -1 : topChild.getIndex();
        return i < 0 ? 0 : i;
    }

    public int getMinIndex() {
        Element2 bottomChild = getBottomChild();
        // Returns -1 when there are no children.
        return bottomChild == null ? -1 : bottomChild.getIndex();
    }

    @Override
    public void removeAllListeners() {
        super.removeAllListeners();
        clearChildListeners();
    }

    /**
     * The zIndex argument of onChildMoved is an index value from bringToFront and sendToBack, but
     * a list position from moveChild.
     */
    public interface ChildListener {
        void onChildAdded(Element2 element);

        void onChildRemoved(Element2 element);

        void onChildMoved(Element2 element, int zIndex);
    }
}
