/*
 * Records one property change on a target object so that it can be undone and redone through
 * reflection. The constructor finds the public one-argument setter named "set" plus the
 * capitalised property. onUndo calls that setter with the old value and onRedo calls it with the
 * new value. A later change to the same target and property merges in by taking only its new
 * value, so the earliest old value is kept.
 */
package com.obdedex.com.editor.util.history;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PropertyChangeAction extends AbsChangeAction {

    private Object mTarget;
    private String property;
    private Method setter;
    private Object oldValue;
    private Object newValue;

    public PropertyChangeAction(Object target, String property, Object oldValue, Object newValue) {
        this.mTarget = target;
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
        initSetter();
    }

    /**
     * For example, property "color" gives "setColor". The first public method with that name and
     * one parameter is used whatever its parameter type. If none exists, the constructor fails
     * with a RuntimeException.
     */
    private void initSetter() {
        String p = upFirst(property);
        Class clazz = mTarget.getClass();
        try {
            // 查找接收一个参数的公开setter
            String name = "set" + p;
            for (Method method : clazz.getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
                    setter = method;
                    return;
                }
            }
            throw new NoSuchMethodException(name);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("Couldn't init setter", e);
        }
    }

    /**
     * 重做
     */
    @Override
    protected void onRedo() {
        try {
            setter.invoke(mTarget, newValue);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 撤销
     */
    @Override
    protected void onUndo() {
        try {
            setter.invoke(mTarget, oldValue);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean merge(ChangeAction change) {
        boolean r = false;
        if (change instanceof PropertyChangeAction) {
            PropertyChangeAction pca = (PropertyChangeAction) change;
            // The target must be the very same object, while property names are compared with
            // null-safe string equality.
            if (pca.mTarget == mTarget && TextUtils.equals(pca.property, property)) {
                newValue = pca.newValue;
                r = true;
            }
        }
        return r;
    }

    private static String upFirst(String s) {
        // Requires a non-empty property, because charAt(0) throws on an empty string.
        return Character.toUpperCase(s.charAt(0)) + s.substring(1, s.length());

    }

}
