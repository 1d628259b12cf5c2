/*
 * Turns finger movement reported by a MovePointRecorder into a brush element on the editor's
 * current page. A stroke begins in onMoveBegin, which builds BrushData to match the editor's brush
 * style and tunes the recorder's sampling. onMoving appends each point and redraws the page's
 * brush view. onMoveEnd adds the finished data to the editor and stops the live brush.
 */
package com.obdedex.com.editor.base;

import com.obdedex.com.editor.BrushStyle;
import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.data.BrushData;
import com.obdedex.com.editor.data.DataFactory;
import com.obdedex.com.editor.data.PageData;
import com.obdedex.com.editor.render.PageRender;
import com.obdedex.com.util.MovePointRecorder;

import java.util.ArrayList;

public class BrushPointRecordListener implements MovePointRecorder.OnRecordListener {
    private Editor mEditor;
    private BrushData mCurrentBrushData;
    private PageRender mPageRender;
    private MovePointRecorder mPointRecorder;

    public BrushPointRecordListener(Editor editor, MovePointRecorder pointRecorder) {
        mEditor = editor;
        mPointRecorder = pointRecorder;
    }

    @Override
    public void onMoveBegin(float x, float y) {
        // Captured once per stroke, so every point goes to the page that was current when the
        // stroke began.
        mPageRender = (PageRender) mEditor.getCurrentPage();
        beginBrush();
    }

    @Override
    public void onMoveEnd() {
        completeBrush();
    }

    /**
     * 开始画笔
     */
    void beginBrush() {
        BrushStyle brushStyle = mEditor.getBrushStyle();

        // A stroke already in progress is kept; a second begin does not replace it.
        if (mCurrentBrushData == null) {
            if (brushStyle.isColorType()) {
                mCurrentBrushData = DataFactory.createBrush(new ArrayList<>(), brushStyle.size, brushStyle.color);
                mPointRecorder.setMinPixelInterval(1);
                mPointRecorder.setMinTimeInterval(0);
            } else if (brushStyle.isImageType()) {
                mCurrentBrushData = DataFactory.createImageBrush(new ArrayList<>(), brushStyle.size, brushStyle.mImages);
                // Image brushes sample points at least one brush size apart and with a minimum
                // time interval of 10, so the images are spaced out. Colour and tape brushes take
                // every pixel of movement.
                mPointRecorder.setMinPixelInterval(brushStyle.size);
                mPointRecorder.setMinTimeInterval(10);
            } else if (brushStyle.isTapeType()) {
                mCurrentBrushData = DataFactory.createTapeBrush(new ArrayList<>(), brushStyle.size, brushStyle.mImages);
                mPointRecorder.setMinPixelInterval(1);
                mPointRecorder.setMinTimeInterval(0);
            } else {
                // For an unknown style no data is created, so onMoving and completeBrush do
                // nothing for this stroke.
                return;
            }

            mCurrentBrushData.setAttribute("resId", brushStyle.resId);

            mPageRender.getBrushView().startBrush(mCurrentBrushData);
        }
    }

    @Override
    public void onMoving(float x, float y) {
        if (mCurrentBrushData != null) {
            mCurrentBrushData.addPoint(x, y);
            mPageRender.getBrushView().updateBrush(mCurrentBrushData);
        }
    }

    /**
     * 完成画笔
     */
    void completeBrush() {
        PageData pageData = mEditor.getPageData();
        // Clearing the data afterwards lets the next onMoveBegin start a new stroke.
        if (mCurrentBrushData != null && pageData != null) {
            mEditor.addElement(mCurrentBrushData, false);
            mPageRender.getBrushView().stopBrush();
            mCurrentBrushData = null;
        }
    }
}
