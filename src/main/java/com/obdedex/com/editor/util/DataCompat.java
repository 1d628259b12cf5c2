/*
 * Rewrites the style box of brush strokes saved by older Android editors and flags them so other
 * code can tell them apart. checkData must run on a page before isOldVersionBrush can report true
 * for its brushes, since only checkData sets the flag.
 */
package com.obdedex.com.editor.util;

import android.graphics.RectF;

import com.obdedex.com.editor.data.BrushData;
import com.obdedex.com.editor.data.DataAttrs;
import com.obdedex.com.editor.data.PageData;
import com.obdedex.com.editor.data.ProjectData;
import com.obdedex.com.util.log.Lg;

import java.util.List;

/**
 * 兼容老版本数据
 */
public class DataCompat {
    private static final String TAG = "DataCompat";

    private static final String EXTRA_OLD_VERSION = "EXTRA_OLD_VERSION";

    /**
     * 检查做个Page数据，如果有老版本的data数据，需要进行一定的逻辑处理
     */
    public static void checkData(PageData pageData) {
        List<BrushData> brushDatas = pageData.getBrushDatas();
        Lg.d(TAG, "checkData:brushes size="+brushDatas.size());
        RectF bounds = new RectF();
        for (BrushData brushData : brushDatas) {
            ProjectData projectData = brushData.getProjectData();
            DataAttrs attrs = brushData.getAttrs();
            int version = projectData.getLastEditorVersion();
            String platform = projectData.getLastEditorPlatform();
            int index = attrs.getInt("index", -1);
            Lg.d(TAG, "index=" + index);
            // A brush is rewritten only if it was saved on "android" and either lacks an index
            // attribute or comes from an editor version below 4.
            if (index != -1 && version >= 4) {
                // 4.0以上版本不需要修正
                continue;
            } else if (!"android".equals(platform)) {
                // 非安卓版本未进行处理
                continue;
            }
            brushData.getPointsBound(bounds);
            brushData.getEditorData().putBoolean(EXTRA_OLD_VERSION, true);
            //  index 兼容处理 （通过index是否存在判断是老版本数据）
            float half = brushData.getSize()/2.0f;
            // The box is the points' bounds grown by half the brush size on each side. For bounds
            // with left 10, top 20, width 100, height 50 and size 8, this gives left 6, top 16,
            // width 108, height 58. The int casts truncate toward zero.
            attrs.set("style.left", (int)(bounds.left - half));
            brushData.getPointsBound(bounds);
            attrs.set("style.top", (int)(bounds.top - half));
            attrs.set("style.width", bounds.width() + brushData.getSize());
            attrs.set("style.height", bounds.height() + brushData.getSize());

            Lg.d(TAG, "checkData:"+"brush is old version");
        }
    }

    public static boolean isOldVersionBrush(BrushData data) {
        // False for any brush checkData never flagged, including every brush on a page it has not
        // processed.
        return data.getEditorData().getBoolean(EXTRA_OLD_VERSION, false);
    }
}
