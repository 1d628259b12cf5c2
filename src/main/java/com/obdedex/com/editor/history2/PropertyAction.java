/*
 * Records one property change on any object and replays it through that object's public
 * one-argument setter, found by reflection. The constructor binds the setter right away. Redo
 * writes newValue and undo writes oldValue through that setter.
 */
package com.obdedex.com.editor.history2;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通用属性修改Action, 通过反射的方式修改属性
 */
public class PropertyAction extends UndoableAction {

    private Object target;

    private String propertyName;

    private Object oldValue;

    private Object newValue;

    private Method setter;

    public PropertyAction(Object target, String propetyName, Object oldValue,
            Object newValue) {
        super();
        this.target = target;
        this.propertyName = propetyName;
        this.oldValue = oldValue;
        this.newValue = newValue;

        bindSetter();
    }

    /**
     * Builds "set" plus the capitalized name, e.g. "width" gives "setWidth", and takes the first
     * public method, inherited ones included, with that name and one parameter. With overloads,
     * the pick follows reflection order. No match makes the constructor throw RuntimeException.
     */
    private void bindSetter() {
        String methodName = capitalize(propertyName);
        Class clazz = target.getClass();
        try {
            for (Method m : clazz.getMethods()) {
                if (m.getName().equals("set" + methodName) && m.getParameterTypes().length == 1) {
                    setter = m;
                    break;
                }
            }
            if (setter == null) {
                throw new NoSuchMethodException("set" + methodName);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("Couldn't init setter", e);
        }
    }

    @Override
    protected void doRedo() {
        // Reflection failures are only printed, so UndoableAction still flips its applied flag.
        try {
            setter.invoke(target, newValue);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void doUndo() {
        try {
            setter.invoke(target, oldValue);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean mergeWith(Undoable other) {
        if (!(other instanceof PropertyAction)) {
            return false;
        }
        PropertyAction tmpAction = (PropertyAction) other;
        // The target is compared by identity. On a match this action keeps its own oldValue and
        // takes the later newValue, e.g. 10→20 then 20→30 becomes 10→30, so one undo restores 10.
        if (tmpAction.target == this.target
                && TextUtils.equals(tmpAction.propertyName, this.propertyName)) {
            this.newValue = tmpAction.newValue;
            return true;
        }
        return false;
    }

    /**
     * An empty name throws StringIndexOutOfBoundsException at charAt(0).
     */
    private static String capitalize(String name) {
        return Character.toUpperCase(name.charAt(0))
                + name.substring(1, name.length());
    }
}
