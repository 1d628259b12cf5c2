/*
 * Turns one recorded touch stroke into a brush element on the editor page. At stroke start it
 * finds the page render and builds a color, image or tape brush from the editor's current
 * background info, and tunes the recorder's point spacing to suit that brush. Each recorded point
 * is added to the brush and pushed to the brush view so it is drawn live. At stroke end the brush
 * is added to the editor and the live stroke is cleared.
 */
package com.obdedex.com.editor.touch;

import com.obdedex.com.editor.BackgroundInfo;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.core.BrushElement;
import com.obdedex.com.editor.core.ElementFactory;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.render.PageRender;
import com.obdedex.com.util.TouchPointRecorder;

import java.util.ArrayList;

/**
 * 处理笔刷
 */
public class BrushTouchHandler implements TouchPointRecorder.RecorderListener {
    private BrushElement brush;
    private EditorView editor;
    private PageRender pageView;
    private TouchPointRecorder touchHelper;

    public BrushTouchHandler(EditorView page, TouchPointRecorder tph) {
        this.editor = page;
        this.touchHelper = tph;
    }

    @Override
    public void onStrokeStart(float x, float y) {
        pageView = (PageRender) editor.getContentView();
        createBrush();
    }

    @Override
    public void onStrokeEnd() {
        finishBrush();
    }

    @Override
    public void onPointRecorded(float x,float y) {
        // Points that arrive with no active brush are dropped, for example when the background
        // matched none of the three brush kinds.
        if (brush == null) {
            return;
        }
        brush.addPoint(x,y);
        pageView.getBrushView().onBrushChanged(brush);
    }
    void finishBrush() {
        PageData2 mPage = editor.getPage();

        if (brush == null
                || mPage == null) {
            return;
        }

        editor.addElement(brush,false);

        // Clearing the live stroke and nulling brush lets the next onStrokeStart build a fresh
        // brush. Without the null, createBrush would return early and keep adding points to the
        // finished element.
        pageView.getBrushView().clearStroke();

        brush = null;
    }
    void createBrush() {
        BackgroundInfo bg = editor.getBackground();

        // A brush still in progress is kept, so a repeated stroke start does not replace it.
        if (brush != null) {
            return;
        }

        if (bg.isColor()) {
            brush = ElementFactory.createColorBrush(
                    new ArrayList<>(),
                    bg.fontSize, bg.index);

            // Color and tape brushes record almost every movement: 1.0 distance with no time gap.
            // Image brushes space their points by bg.fontSize and a minimum interval of 10.
            touchHelper.setDistanceThreshold(1.0F);
            touchHelper.setMinTimeInterval(0);

        } else if (bg.isImage()) {
            brush = ElementFactory.createImageBrush(
                    new ArrayList<>(),
                    bg.fontSize, bg.items);
            touchHelper.setDistanceThreshold(bg.fontSize);
            touchHelper.setMinTimeInterval(10);

        } else if (bg.isTape()) {
            brush = ElementFactory.createTapeBrush(
                    new ArrayList<>(),
                    bg.fontSize, bg.items);
            touchHelper.setDistanceThreshold(1.0F);
            touchHelper.setMinTimeInterval(0);

        } else {
            // Any other background kind makes no brush, so the later point and end callbacks do
            // nothing.
            return;
        }

        brush.setAttribute("resId", bg.label);
        pageView.getBrushView().setBrushElement(brush);
    }

}
