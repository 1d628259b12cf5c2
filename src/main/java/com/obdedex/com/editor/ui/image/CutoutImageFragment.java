/*
 * Lets the user brush a freehand cutout area over an image shown in a CropView, and returns the
 * cropped bitmap. Touch points from a TouchPointRecorder reach touchListener. The listener grows a
 * per-stroke path and the view's shared mask path with swept quads and circles of the current
 * radius. It also widens cutoutRect, which becomes the crop rectangle. Finished strokes go on an
 * undo stack, and undo, redo and clear rebuild the mask from the stacks. Each rebuild is flattened
 * to the outline of the covered region, clipped to the view.
 */
package com.obdedex.com.editor.ui.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.common.imagecrop.CropView;
import com.obdedex.com.common.widget.RadioCenterButton;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.MathUtil;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.TouchPointRecorder;

import java.util.Stack;

public class CutoutImageFragment extends BitmapProviderFragment implements View.OnClickListener {

    public static final String KEY_URI = "URI";
    public static final String KEY_CUTOUT_RADIUS = "cutout_radius";

    private CropView cropView;

    private Stack<Path> undoStack;
    private Stack<Path> redoStack;

    private View undoButton;
    private View redoButton;
    private View clearButton;

    private TouchPointRecorder touchHelper = new TouchPointRecorder();

    /**
     * Starts at 25, but initView replaces it with the stored preference or with the first size
     * radio's drawable width.
     */
    private int radius = 25; // radius in px

    /**
     * Bounds of every brush circle drawn so far; empty means no stroke yet, so the next stroke
     * start seeds it.
     */
    private RectF cutoutRect = new RectF();// 抠图范围
    private Path currentPath;
    /**
     * clipRegion, boundsRegion, maskMatrix and boundaryPath are created lazily and reused by
     * toBoundaryPath on every call.
     */
    private Region clipRegion;
    private Region boundsRegion;
    private Matrix maskMatrix;
    private Path boundaryPath;

    private final TouchPointRecorder.RecorderListener touchListener = new TouchPointRecorder.RecorderListener() {

        private float startX;
        private float startY;
        private int mMoveCount;

        @Override
        public void onStrokeStart(float x, float y) {
            // Seeds the rect with the first circle only; later points widen it through union.
            if (cutoutRect.isEmpty()) {
                cutoutRect.set(x - radius, y - radius, x + radius, y + radius);
            }
            // WINDING keeps overlapping quads and circles filled where their windings differ,
            // instead of leaving holes.
            cropView.getMaskPath().setFillType(Path.FillType.WINDING);

            currentPath = new Path();

            startX = x;
            startY = y;

            mMoveCount = 0;

        }

        @Override
        public void onStrokeEnd() {

            // The stroke is closed and reduced to its outline before it is pushed. currentPath is
            // then nulled so rebuildMask does not add it a second time, since it already sits on
            // undoStack.
            currentPath.close();
            toBoundaryPath(currentPath);
            pushUndo(currentPath);
            currentPath = null;
            // 重建MaskPath
            Path maskPath = cropView.getMaskPath();
            // Rebuilding from the stack makes the mask match the recorded strokes exactly,
            // dropping the pieces added point by point.
            rebuildMask(maskPath);
            cropView.invalidate();
        }

        @Override
        public void onPointRecorded(float x, float y) {

            mMoveCount++;
            DensityUtil.startTiming();

            float r = radius;
            double distance = MathUtil.distance2D(x, y, startX, startY);
            Path path = currentPath;
            Path maskPath = cropView.getMaskPath();

            // A repeated point gives zero distance and a degenerate quad, so only the circle is
            // added.
            if (distance > 0) {

                // 将线弧看作是和x轴成angle夹角的直线(弧等效为该直线的平移)，那么该直线和
                // 坐标轴有两个交点，这两点分别平移后的点可以构成一个多边形
                // 该多边形的边即为原交点的亮平移到原点连线的垂线,即

                double angle = -Math.atan2(x - startX, y - startY);
                // dx,dy is a radius-long offset perpendicular to the motion. From (0,0) to (0,10),
                // atan2(0,10)=0, so with r=25: dx=25, dy=0. The quad corners are then (25,0),
                // (-25,0), (-25,10), (25,10), a band 2r wide along the segment.
                float dx = (float) (r * Math.cos(angle));
                float dy = (float) (r * Math.sin(angle));

                float x1 = startX + dx;
                float y1 = startY + dy;
                float x2 = startX - dx;
                float y2 = startY - dy;
                float x3 = x - dx;
                float y3 = y - dy;
                float x4 = x + dx;
                float y4 = y + dy;

                path.moveTo(x1, y1);
                path.lineTo(x2, y2);
                path.lineTo(x3, y3);
                path.lineTo(x4, y4);
                path.lineTo(x1, y1);

                maskPath.moveTo(x1, y1);
                maskPath.lineTo(x2, y2);
                maskPath.lineTo(x3, y3);
                maskPath.lineTo(x4, y4);
                maskPath.lineTo(x1, y1);
            }

            // 圆头
            path.addCircle(x, y, r, Path.Direction.CCW);

            // The circle at each point rounds the stroke's end and fills the joints between
            // consecutive quads.
            maskPath.addCircle(x, y, r, Path.Direction.CCW);
            // Replacing the mask with its outline at every point keeps it from piling up separate
            // subpaths.
            toBoundaryPath(maskPath);

            cutoutRect.union(x - r, y - r, x + r, y + r);

            // The crop rectangle follows the stroke bounds as they grow.
            cropView.setCropRect(cutoutRect.left, cutoutRect.top, cutoutRect.right, cutoutRect.bottom);

            // On every 21st point, the mask is rebuilt in full from the undo stack plus the
            // in-progress stroke.
            if (mMoveCount > 20) {
                mMoveCount = 0;
                rebuildMask(maskPath);
            }

            DensityUtil.logTiming("onMoving update path use time");
            cropView.invalidate();

            // The next segment starts from this point.
            startX = x;
            startY = y;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        undoStack = new Stack<>();
        redoStack = new Stack<>();

        touchHelper.setListener(touchListener);
        touchHelper.setEnabled(true);
        touchHelper.setMinTimeInterval(10);
        touchHelper.setDistanceThreshold(0.0F);

    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_cutout_image, parent, false);
    }

    @Override
    protected void initView() {
        cropView = (CropView) findView(R.id.cropView);
        cropView.setFixedCropRect(true);
        // The recorder receives the view's touches and turns them into touchListener callbacks.
        cropView.setOnTouchListener(touchHelper);
        cropView.setOverlayShadowColor(0x80000000);
        cropView.setBorderColor(0x00000000);

        redoButton = findView(R.id.redo);
        redoButton.setOnClickListener(this);
        undoButton = findView(R.id.undo);
        undoButton.setOnClickListener(this);
        clearButton = findView(R.id.clear);
        clearButton.setOnClickListener(this);

        // All three stay disabled until pushUndo records the first stroke.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        clearButton.setEnabled(false);

        ViewGroup radiosGroup = (ViewGroup) findView(R.id.sizeRadios);

        // A stored 0 means no saved size, so the loop below takes the first radio drawable's width
        // instead.
        radius = PrefsUtil.getInt(getContext(), KEY_CUTOUT_RADIUS, 0);

        for (int i = 0; i < radiosGroup.getChildCount(); i++) {
            RadioCenterButton v = (RadioCenterButton) radiosGroup.getChildAt(i);
            v.setOnClickListener(this);

            Drawable d = v.getButtonDrawable();
            if (radius == 0 && d != null) {
                radius = d.getIntrinsicWidth();
            }
            // Checks each radio whose drawable width matches the radius, which shows the active
            // size.
            if (d != null && d.getIntrinsicWidth() == radius) {
                v.setChecked(true);
            }
        }
    }

    public void setCropBitmap(Bitmap bitmap, RectF rect, int degree) {
        cropView.setImageBitmap(bitmap, rect, degree);
    }

    public CropView getCropView() {
        return cropView;
    }

    @Override
    public Bitmap getBitmap(int style) {
        // The style argument is not used; the crop is always requested with 0.
        return cropView.getCroppedBitmap(0);
    }

    // clear all cutting
    private void clearAll() {
        undoStack.clear();
        redoStack.clear();

        cropView.getMaskPath().reset();
        // An empty rect lets the next stroke start seed it afresh.
        cutoutRect.setEmpty();
        cropView.setCropRect(0, 0, 0, 0);

        cropView.invalidate();
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
    }

    private void undo() {
        if (undoStack.size() == 0) {
            return;
        }

        // The popped stroke moves to redo, and the mask is rebuilt from the strokes that remain.
        Path path = undoStack.pop();

        redoStack.push(path);

        Path maskPath = cropView.getMaskPath();

        rebuildMask(maskPath);

        // The crop rect is recomputed from the rebuilt mask, because the union could only grow.
        // With no strokes left, the bounds come out empty.
        cutoutRect.setEmpty();
        maskPath.computeBounds(cutoutRect, false);

        cropView.setCropRect(cutoutRect.left, cutoutRect.top, cutoutRect.right, cutoutRect.bottom);

        cropView.invalidate();

        undoButton.setEnabled(!undoStack.empty());
        redoButton.setEnabled(true);
    }

    private void pushUndo(Path path) {
        undoStack.push(path);

        // A new stroke discards redo history, so redo cannot replay onto a diverged mask.
        if (redoStack.size() > 0) {
            redoStack.clear();
        }

        undoButton.setEnabled(true);
        redoButton.setEnabled(false);
        clearButton.setEnabled(true);

    }

    private void redo() {
        if (redoStack.size() == 0) {
            return;
        }

        Path path = redoStack.pop();

        undoStack.push(path);

        Path maskPath = cropView.getMaskPath();
        // Only the restored stroke is appended before re-outlining, because the mask already
        // covers the other undo entries.
        maskPath.addPath(path);

        toBoundaryPath(maskPath);

        cutoutRect.setEmpty();
        maskPath.computeBounds(cutoutRect, false);
        cropView.setCropRect(cutoutRect.left, cutoutRect.top, cutoutRect.right, cutoutRect.bottom);

        cropView.invalidate();

        redoButton.setEnabled(!redoStack.empty());
        undoButton.setEnabled(true);

    }

    @Override
    public void onClick(View v) {
        // The size radios have no dedicated case and fall to default.
        switch (v.getId()) {
            case R.id.clear:
                clearAll();
                break;
            case R.id.undo:
                undo();
                break;
            case R.id.redo:
                redo();
                break;
            default: {
                if (v instanceof RadioCenterButton) {
                    Drawable d = ((RadioCenterButton) v).getButtonDrawable();
                    if (d == null) {
                        return;
                    }
                    // The new width applies only to later strokes; strokes already recorded keep
                    // the radius they were drawn with.
                    radius = d.getIntrinsicWidth();
                    PrefsUtil.putInt(getContext(), KEY_CUTOUT_RADIUS, radius);
                }
                break;
            }
        }
    }

    private void rebuildMask(Path maskPath) {
        maskPath.reset();
        for (Path path : undoStack) {
            maskPath.addPath(path);
        }
        // Includes the in-progress stroke when rebuildMask runs mid-stroke.
        if (currentPath != null) {
            maskPath.addPath(currentPath);
        }
        toBoundaryPath(maskPath);
    }

    // Replaces the path with the outline of the area it covers inside the crop view
    private Path toBoundaryPath(Path path) {
        DensityUtil.startTiming();
        if (clipRegion == null) {
            clipRegion = new Region();
        }

        if (boundsRegion == null) {
            boundsRegion = new Region(0, 0, cropView.getWidth(), cropView.getHeight());
        }
        // The bounds are reset on every call, so the clip follows the view's current size.
        boundsRegion.set(0, 0, cropView.getWidth(), cropView.getHeight());

        clipRegion.setEmpty();
        // Converting to a region clipped to the view drops any area outside it and merges overlaps
        // into one shape.
        clipRegion.setPath(path, boundsRegion);
        if (boundaryPath == null) {
            boundaryPath = new Path();
        }
        boundaryPath.reset();
        clipRegion.getBoundaryPath(boundaryPath);
        Path p2 = new Path();

        if (maskMatrix == null) {
            maskMatrix = new Matrix();
        }

        // The identity scale makes p2 a plain copy of the boundary. The argument path is then
        // overwritten in place, so a caller holding that Path object, such as the CropView mask,
        // sees the outline.
        maskMatrix.setScale(1.f, 1.f, 0.f, 0.f);
        path.reset();
        boundaryPath.transform(maskMatrix, p2);
        path.set(p2);
        DensityUtil.logTiming("getBoundaryPath use time");
        return p2;
    }
}
