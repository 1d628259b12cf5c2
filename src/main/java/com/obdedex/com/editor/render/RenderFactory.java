/*
 * Builds render views for editor elements and hands out view ids from one shared counter.
 * createElement picks a render class from the element's type string, gives the view a fresh id and
 * writes that id back to the element as its layer. createBrushView reuses a brush element's
 * existing layer as the view id and assigns a new one only when the layer is 0.
 */
package com.obdedex.com.editor.render;

import android.content.Context;

import com.obdedex.com.editor.core.BrushElement;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.util.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * RenderView 工厂
 */
public class RenderFactory {

    private static final AtomicInteger idCounter = new AtomicInteger(0x0FF);

    /**
     * Returns the current value and stores the next one with compareAndSet, retrying on contention
     * so concurrent callers get distinct values. After 0x00FFFFFF it wraps back to 0x0FF, so ids
     * stay between those two values.
     */
    public static int nextId(){
        for (;;) {
            int c = idCounter.get();
            int next = c + 1;
            if (next > 0x00ffffff) next = 0x0FF;
            if (idCounter.compareAndSet(c, next))
                return c;
        }
    }

    static ElementRender<Element2> createElement(Context context, Element2 element){
        String type = element.getType();
        if (type == null) {
            Logger.warn("RenderFactory", "createElement data with empty type:" + element);
            // A null type, like an unknown one, yields null.
            return null;
        }
        ElementRender<Element2> result = null;
        switch (type) {
            case "img":
                result = new ImageRender(context);
                break;
            case "text":
                result = new TextRender(context);
                break;
            case "paster":
                result = new StickView(context);
                break;
            case "card":
                result = new CardRender(context);
                break;
            default:
                Logger.warn("RenderFactory", "createElement unknown type:" + type);
        }
        if (result != null) {
            result.setId(nextId());
            element.setLayer(result.getId());
            // For example "text:300", built from the type and the new id.
            result.setContentDescription(element.getType() + ":" + result.getId());
        }

        return result;
    }

    static BrushRender createBrushView(Context context, BrushElement element) {
        BrushRender brushRender = new BrushRender(context);
        if (element.getLayer() == 0)
            element.setLayer(nextId());

        brushRender.setId(element.getLayer());
        brushRender.setData(element);
        return brushRender;
    }


}
