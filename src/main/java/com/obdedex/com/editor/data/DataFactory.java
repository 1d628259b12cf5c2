/*
 * Builds editor data objects: projects and pages from JSON, elements whose JSON type selects the
 * class, and brush strokes either from JSON or from drawn point lists. Projects, paging projects,
 * non-brush elements and JSON pages are initialized with init() before they are returned. Brushes
 * and the blank page from createPage(int) are returned as constructed.
 */
package com.obdedex.com.editor.data;

import android.support.annotation.Nullable;

import com.obdedex.com.editor.pagingeditor.data.PagingProjectData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFactory {

    /**
     * Callers get a project that has already gone through init().
     */
    public static ProjectData createProjectData(JSONObject json, int deviceWidth) {
        ProjectData projectData = new ProjectData(json, deviceWidth);
        projectData.init();
        return projectData;
    }

    public static PagingProjectData createPagingProjectData(JSONObject json, int deviceWidth) {
        PagingProjectData projectData = new PagingProjectData(json, deviceWidth);
        projectData.init();

        return projectData;
    }

    /**
     * Returns null when the type is missing or unknown. The four element types get their scale set
     * before init(), so initialization sees it. The brush types color, image and tape go to
     * createBrush.
     */
    public @Nullable static ElementData createElement(JSONObject json, float scale) {
        final String type = json.optString("type");
        if (type == null || type.length() == 0) {
            return null;
        }

        ElementData data = null;
        switch (type) {
            case ElementData.Type.CARD:
            case ElementData.Type.IMAGE:
            case ElementData.Type.TEXT:
            case ElementData.Type.PASTER:
                data = new ElementData(json);
                data.mDeviceScale = scale;
                break;
            case "color":
            case "image":
            case "tape":
                return createBrush(json, scale);
            default:
                break;
        }
        if (data != null) {
            data.init();
        }

        return data;
    }

    /**
     * Builds an element from a JSON object holding only the given type. Only card, img, text and
     * paster produce an element, and its device scale stays at the default 1.
     */
    public static ElementData createElement(String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ElementData data = null;
        switch (type) {
            case ElementData.Type.CARD:
            case ElementData.Type.IMAGE:
            case ElementData.Type.TEXT:
            case ElementData.Type.PASTER:
                data = new ElementData(json);
                break;
            default:
                break;
        }
        if (data != null) {
            data.init();
        }
        return data;
    }

    public static BrushData createBrush(JSONObject jsonObject, float scale) {
        return new BrushData(jsonObject, scale);
    }

    /**
     * The argument order differs from the BrushData constructor, which takes color before size.
     */
    public static BrushData createBrush(List<float[]> points, float lineWidth, int color){
        BrushData data = new BrushData(points, color, lineWidth);
        return data;
    }

    public static BrushData createImageBrush(List<float[]> points, float size, String[] pictures) {
        BrushData data = new BrushData(points, pictures, size, BrushData.TYPE_IMAGE);
        return data;
    }

    public static BrushData createTapeBrush(List<float[]> points, float size, String[] pictures) {
        BrushData data = new BrushData(points, pictures, size, BrushData.TYPE_TAPE);
        return data;
    }

    /**
     * Blank page whose height keeps a fixed ratio to the width: a width of 750 gives 750 ×
     * 1.7786666 ≈ 1334.
     */
    public static PageData createPage(int deviceWidth) {
        PageData pageData = new PageData(new JSONObject(), deviceWidth);
        pageData.getAttrs().set("canvasSize.width", deviceWidth);
        pageData.getAttrs().set("canvasSize.height", deviceWidth * 1.7786666F);
        return pageData;
    }

    public static PageData createPage(JSONObject page, int deviceWidth, ProjectData projectData) {
        PageData pageData = new PageData(page, deviceWidth);
        pageData.getPageWidth();
        pageData.init();
        return pageData;
    }

}
