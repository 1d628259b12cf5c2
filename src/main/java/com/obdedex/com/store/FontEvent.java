/*
 * Carries one ResourceData in a public field, which stays null when the no-argument constructor is
 * used.
 */
package com.obdedex.com.store;

import com.obdedex.com.editor.resource.model.ResourceData;

/**
 * 资源模型变化事件
 */
public class FontEvent {


    public FontEvent() {
    }

    public FontEvent(ResourceData model) {
        mModel = model;
    }

    public ResourceData mModel;
}
