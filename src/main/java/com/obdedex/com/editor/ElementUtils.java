/*
 * Helpers for editor elements: a brush element counts as background, and copyElement clones any
 * JSONData into a new element placed a little down and to the right of the original, which is how
 * a duplicate gets its position. getElementTypeName maps an element's type attribute through
 * EditActionBar.typeToObject.
 */
package com.obdedex.com.editor;

import com.obdedex.com.editor.core.BrushElement;
import com.obdedex.com.editor.core.Document;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.ElementFactory;
import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.ui.EditActionBar;

import org.json.JSONException;
import org.json.JSONObject;

public class ElementUtils {
    public static boolean isBackgroundElement(Element2 element){
        return element instanceof BrushElement;
    }

    /**
     * Clones by saving origin, turning it into a JSON string and building a new element from it at
     * scale 1.0. The copy keeps the parent only when origin is an Element2; otherwise its parent
     * is null. Returns null when the factory yields nothing or the JSON fails to parse.
     */
    public static Element2 copyElement(JSONData origin, float maxW, float maxH, int index){
        Document parent = null;
        if(origin instanceof Element2){
            parent = ((Element2) origin).getParent();
        }
        try{
            origin.save();
            JSONObject json = new JSONObject(origin.toString());
            Element2 ele = ElementFactory.createElement(json, 1.0f);
            if(ele == null){
                return null;
            }
            ele.setParent(parent);
            // 背景笔迹需要load
            if (ele instanceof BrushElement) {
                // Brush elements are loaded right after creation, as the original comment asks.
                ele.load();
            }

            PropertyStore ps = ele.getAttributes();
            // With scale 1.44 the offset is 43.2. A copy of an element at left 100 lands at 143.2.
            // If 143.2 + width/2 exceeds maxW, left resets to 0 instead.
            final float ref = EditorConfig.scale * 30;
            float l = ps.getFloat("style.left");
            float t = ps.getFloat("style.top");
            float w = ps.getFloat("style.width");
            float h = ps.getFloat("style.height");
            ps.getFloat("style.scale");

            // 向右下方偏移
            l += ref;
            t += ref;
            // 超出范围就贴着边放
            if((l + w/2 > maxW)){
                l = 0;
            }
            if((t + h/ 2 > maxH)){
                t = 0;
            }
            ps.optValue("style.left", l);
            ps.optValue("style.top", t);
            return ele;
        }catch (JSONException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a null element.
     */
    public static String getElementTypeName(Element2 element) {
        if(element == null) {
            return null;
        }
        String type = element.getAttributes().getString("type");
        return EditActionBar.typeToObject.get(type);
    }
}
