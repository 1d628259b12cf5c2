/*
 * Builds editor data objects either from JSON or from scratch: groups, paging projects, pages,
 * elements dispatched on the JSON "type" value, and brushes from drawn points. Basic element types
 * become plain Element2 objects that are scaled and loaded here, while brush types are handed to
 * BrushElement.
 */
package com.obdedex.com.editor.core;

import android.support.annotation.Nullable;

import com.obdedex.com.editor.pagingeditor.data.PagingProjectData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ElementFactory {

    /**
     * Groups and paging projects are loaded right away, so callers receive them populated.
     */
    public static Document createGroup(JSONObject json, int index){
        Document element = new Document(json, index);
        element.load();
        return element;
    }

    public static PagingProjectData createPagingElement(JSONObject json, int index){
        PagingProjectData element = new PagingProjectData(json, index);
        element.load();
        return element;
    }

    @Nullable
    public static Element2 createElement(JSONObject json, float scale){
        // A missing type reads as an empty string and returns null, as does any type not listed
        // below.
        String type = json.optString("type");
        if (type == null || type.length() == 0){
            return null;
        }

        Element2 element = null;
        switch (type){
            case Element2.ElementType2.IMG:
            case Element2.ElementType2.TEXT:
            case Element2.ElementType2.PASTER:
            case Element2.ElementType2.CARD:
                element = new Element2(json);
                element.scale = scale;
                break;
            case BrushElement.KEY_COLOR_ALT:
            case BrushElement.TYPE_IMAGE:
            case BrushElement.TYPE_TAPE:
                // Brushes are returned without calling load here, unlike the basic types.
                return createBrush(json, scale);
        }

        if (element != null){
            element.load();
        }

        return element;
    }


    /**
     * Only the four basic types produce an element; any other type, brush types included, gives
     * null.
     */
    public static Element2 createEmpty(String type){
        JSONObject json = new JSONObject();
        try{
            json.put("type", type);
        } catch (JSONException jsonEx){
            jsonEx.printStackTrace();
        }

        Element2 element = null;
        switch (type){
            case Element2.ElementType2.IMG:
            case Element2.ElementType2.TEXT:
            case Element2.ElementType2.PASTER:
            case Element2.ElementType2.CARD:
                element = new Element2(json);
                break;
        }

        if (element != null){
            element.load();
        }

        return element;
    }

    public static BrushElement createBrush(JSONObject json, float scale){
        return new BrushElement(json, scale);
    }

    /**
     * 创建颜色笔刷
     * @param points 点
     * @param strokeSize 线的粗细
     */
    public static BrushElement createColorBrush(List<float[]> points, float strokeSize, int color){
        return new BrushElement(points, color, strokeSize);
    }

    public static BrushElement createImageBrush(List<float[]> points, float strokeSize, String[] pics){
        return new BrushElement(points, pics, strokeSize, BrushElement.TYPE_IMAGE);
    }

    public static BrushElement createTapeBrush(List<float[]> points, float strokeSize, String[] pics){
        return new BrushElement(points, pics, strokeSize, BrushElement.TYPE_TAPE);
    }

    public static PageData2 createPage(int pageWidth){
        PageData2 page = new PageData2(new JSONObject(), pageWidth);

        page.getAttributes().optValue("canvasSize.width", pageWidth);
        // The height follows a fixed ratio to the width, e.g. a width of 750 gives a height of
        // about 1334.
        page.getAttributes().optValue("canvasSize.height", pageWidth * (1.7786666F));

        return page;
    }

    public static PageData2 createPageFromJson(JSONObject json, int index, Document document){
        PageData2 page = new PageData2(json, index);
        page.getCanvasWidth();
        page.load();
        return page;
    }
}
