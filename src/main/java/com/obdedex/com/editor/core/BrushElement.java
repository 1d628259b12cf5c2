/*
 * Holds one brush stroke of the editor as a list of points plus a stroke size, in one of three
 * kinds chosen by the type attribute. "color" strokes also build an android Path; "image" strokes
 * carry picture paths and cached bitmaps and drop points closer than the stroke size; "tape"
 * strokes keep a start point and a movable end point. A stroke is either built from drawn points
 * by a constructor or loaded from JSON in onLoad, which reads type, then size and points
 * multiplied by the scale field, then pictures or color, and finally writes the points back
 * through savePoints. addPoint and updatePoint change points and clear the cached bounds that
 * computeBounds rebuilds.
 */
package com.obdedex.com.editor.core;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.obdedex.com.editor.EditorDateUtil;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于记录画笔和标签着陆轨迹的数据对象,保存了轨迹上的每一个点，以及笔刷大小
 *
 */
public class BrushElement extends Element2 {

    public static final String KEY_POINTS = "points";
    public static final String KEY_SIZE = "size";
    public static final String KEY_PICS = "pics";
    public static final String KEY_COLOR = "color";
    public static final String KEY_TYPE = "type";

    /**
     * Same string as KEY_COLOR; it also serves as the type value of color strokes, which is what
     * the factory dispatches on.
     */
    public static final String KEY_COLOR_ALT= "color";

    public static final String TYPE_TAPE = "tape";
    public static final String TYPE_IMAGE = "image";


    /**
     * Each entry is a two-element {x, y} array; updatePoint and tape strokes change entries in
     * place.
     */
    private List<float[]> points;
    private float strokeSize;
    /**
     * Stroke kind, read from or written to the type attribute; getType returns this instead of
     * Element2's own type field.
     */
    private String type2;

    private String[] picPaths;
    private int color;
    private Path path;
    private float[] pointArray;
    /**
     * Parallel to picPaths; any null entry makes isReady return false.
     */
    private Bitmap[] bitmaps;

    public BrushElement(JSONObject json) {
        super(json);
    }

    public BrushElement(JSONObject json, float scale) {
        super(json);
        // The scale must be set before loading, since onLoad multiplies the stored size and
        // coordinates by it.
        this.scale = scale;
    }

    /**
     * For color strokes the path starts with moveTo at the first point and joins the rest with
     * lineTo. The points list is kept by reference, and it is not written to JSON until savePoints
     * runs.
     */
    public BrushElement(List<float[]> points, int color, float strokeSize) {
        this.points = points;
        this.color = color;
        this.strokeSize = strokeSize;
        path = new Path();
        pointArray = new float[points.size() << 1];
        for (int i = 0; i < points.size(); i++) {
            float[] point = points.get(i);
            if (i == 0) {
                path.moveTo(point[0], point[1]);
            } else {
                path.lineTo(point[0], point[1]);
            }
            pointArray[i] = point[0];
            pointArray[i + 1] = point[1];
        }

        setAttribute(KEY_COLOR, EditorDateUtil.ColorParser.formatColor(color));
        setAttribute(KEY_SIZE, strokeSize);
        // Records the stroke kind in the field and as the type attribute in one step.
        setAttribute(KEY_TYPE, this.type2 = KEY_COLOR_ALT);
    }

    public BrushElement(List<float[]> points,String[] pics, float strokeSize, String type) {
        this.points = points;
        this.strokeSize = strokeSize;
        this.picPaths = pics;
        // One bitmap slot per picture, filled from the cache here.
        bitmaps = new Bitmap[pics.length];
        JSONArray picArray = new JSONArray();
        for (int i = 0; i < pics.length; i++) {
            try {
                picArray.put(i, pics[i]);
            } catch (JSONException e) {
                LogHelper.Logger.error("BrushData", "init pictures", e);
            }
            bitmaps[i] = PubResManager.getCachedBitmap(pics[i]);
        }
        setAttribute(KEY_PICS, picArray);
        setAttribute(KEY_SIZE, strokeSize);
        setAttribute(KEY_TYPE, this.type2 = type);
    }

    public boolean isReady() {
        // Color strokes have no bitmap array and count as ready.
        if (bitmaps == null)
            return true;
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the "points" entry of the JSON with an array of {x, y} objects, e.g. [[1.5,2]]
     * becomes [{"x":1.5,"y":2}].
     */
    void savePoints() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < points.size(); i++) {
            JSONObject json = new JSONObject();
            try {
                float[] point = points.get(i);

                json.put("x", point[0]);
                json.put("y", point[1]);
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            getJson().put(KEY_POINTS, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    void scale(float scale) {
        // Besides the base scaling of style attributes, records the factor so that onLoad applies
        // it to size and points.
        super.scale(scale);
        this.scale = scale;
    }

    @Override
    protected void onLoad() {
        super.onLoad();

        JSONObject json = getJson();

        // Read before the points, because addPoint below applies the tape and image rules
        // according to it.
        type2 = json.optString(KEY_TYPE);

        // The size is read as an int before scaling, e.g. a stored 12.7 is read as 12 and becomes
        // 6 at scale 0.5.
        strokeSize = json.optInt(KEY_SIZE) * this.scale;
        setStrokeSize(strokeSize);

        JSONArray array = json.optJSONArray(KEY_POINTS);
        // Null entries are skipped, and a missing x or y reads as NaN through optDouble's default.
        // Once a tape stroke holds two points, each later point moves the second one, so three
        // stored points a, b and c load as a and c.
        if (array != null) {
            points = new ArrayList<float[]>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject xy = array.optJSONObject(i);
                if (xy != null) {
                    addPoint((float)xy.optDouble("x") * this.scale, (float)xy.optDouble("y") * this.scale);
                }
            }
        }

        if (TYPE_IMAGE.equals(type2) || TYPE_TAPE.equals(type2)) {
            JSONArray picArray = json.optJSONArray(KEY_PICS);
            if (picArray != null) {
                // Empty entries are skipped and later entries move forward, e.g. ["a","","b"]
                // gives picPaths ["a","b"].
                picPaths = new String[picArray.length()];
                bitmaps = new Bitmap[picArray.length()];
                int count = 0;
                for (int i = 0; i < picArray.length(); i++) {
                    String pic = picArray.optString(i);
                    if (!TextUtils.isEmpty(pic)) {
                        picPaths[count] = pic;
                        bitmaps[count] = PubResManager.getCachedBitmap(pic);
                        ++count;
                    }
                }
                picPaths = Arrays.copyOf(picPaths, count);
                bitmaps = Arrays.copyOf(bitmaps, count);
            }
        } else {
            // Non-picture strokes take their color from the "color" attribute through getSize.
            color = getAttributes().getSize(KEY_COLOR);
        }

        // Writes the loaded points back, so the JSON then holds the scaled coordinates.
        savePoints();
    }

    /**
     * Synchronized with computeBounds, so bounds are never computed from a list that is being
     * changed.
     */
    public synchronized void addPoint(float x, float y) {
        if(TYPE_TAPE.equals(type2)){
            // Once a tape stroke has exactly two points, later calls move the second point instead
            // of adding one.
            if (points.size() == 2) {
                float[] dest = points.get(1);
                dest[0] = x;
                dest[1] = y;
                bounds = null;
                return;
            }else{
                float[] dest = new float[] { x, y };
                points.add(dest);
            }
        } else {
            // Example of the thinning with stroke size 10 and last point (0,0): (3,4) is 5 away
            // and dropped, while (6,8) is 10 away and kept.
            if(TYPE_IMAGE.equals(type2) && points.size() > 0){
                // 计算相邻两点间的距离，若两点过近 则弃掉其中一点
                float[] lastPoint = points.get(points.size() - 1);
                float distance = MathUtil.distance2D(lastPoint[0], lastPoint[1], x, y);
                if (distance < strokeSize){
                    return;
                }
            }

            float[] dest = new float[] { x, y };
            points.add(dest);

            // Only color strokes maintain the Path, created lazily for strokes loaded from JSON;
            // the first point in the list starts it with moveTo.
            if (KEY_COLOR_ALT.equals(type2)) {
                if (path == null){
                    path = new Path();
                }
                if (points.size() == 1){
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }

        }

        // 清空边界
        bounds = null;
    }

    /**
     * 调整最后一个点的位置
     */
    public void updatePoint(float x, float y){
        // With no points there is nothing to move; otherwise the last point moves and the Path's
        // last point is kept in step.
        if (points.size() < 1){
            return;
        }

        float[] point = points.get(points.size() - 1);
        point[0] = x;
        point[1] = y;
        if (path != null) {
            path.setLastPoint(x, y);
        }
        bounds = null;
    }
    

    public List<float[]> getPoints() {
        return points;
    }

	public Bitmap[] getBitmaps() {
		return bitmaps;
	}
	public String[] getPicPaths() {
		return picPaths;
	}

    public int getColor() {
        return color;
    }

    public float getStrokeSize() {
        return strokeSize;
    }

    protected void setStrokeSize(float strokeSize){
        // Keeps the field and the "size" attribute in step.
        this.strokeSize = strokeSize;
        getAttributes().optValue(KEY_SIZE, strokeSize);
    }

    public Path getPath() {
        return path;
    }

    @Override
    public String getType() {
        return type2;
    }

    public void setBitmaps(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
    }

    private RectF bounds;

    /**
     * Returns the cached rectangle until a point change clears it, e.g. points (1,5) and (4,2)
     * give left 1, top 2, right 4, bottom 5. With no points the starting extremes remain, so left
     * ends up greater than right.
     */
    public synchronized void computeBounds(RectF outBounds){
        if (bounds != null){
            outBounds.set(bounds);
            return;
        }

        bounds = new RectF();

        float left = Integer.MAX_VALUE;
        float top = Integer.MAX_VALUE;
        float right = Integer.MIN_VALUE;
        float bottom = Integer.MIN_VALUE;
        for (float[] point:points){

            left = Math.min(left, point[0]);
            right = Math.max(right, point[0]);

            top = Math.min(top, point[1]);
            bottom = Math.max(bottom, point[1]);
        }

        outBounds.set(left, top, right, bottom);

        bounds.set(outBounds);
    }

    @Override
    protected boolean isValidAttribute(String key) {
        // 笔刷接受任意属性
        return true;
    }
}
