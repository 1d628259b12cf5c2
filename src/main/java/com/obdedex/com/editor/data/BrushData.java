/*
 * Holds one free-drawing stroke as a list of [x, y] points, plus a brush type that decides how the
 * points are kept and drawn. A color brush is traced by a Path, an image brush is a row of
 * textures spaced at least one brush size apart, and a tape brush is a single two-point segment. A
 * stroke is built either from live points through the two point-list constructors or from saved
 * JSON. For JSON, onInitialized reads type, size, points and pictures, multiplies sizes and
 * coordinates by mDeviceScale, and writes the scaled points back. addPoint and replaceLast change
 * the points and clear the cached bounds, which getPointsBound then recomputes on demand.
 */
package com.obdedex.com.editor.data;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.obdedex.com.editor.resource.PublicResource;
import com.obdedex.com.editor.util.ColorUtil;
import com.obdedex.com.util.MathUtils;
import com.obdedex.com.util.log.Lg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画笔-用于自由画
 *
 */
public class BrushData extends ElementData{

    public static final String KEY_SIZE = "size";
    public static final String KEY_COLOR = "color";
    public static final String KEY_TYPE  = "type";
    public static final String KEY_PICS = "pics";
    public static final String KEY_POINTS = "points";

    /**
     * Brush width; for image brushes it is also the minimum gap between kept points.
     */
    private float mSize;
    private int mColor;
    /**
     * Each entry is a two-element array {x, y}; replaceLast and tape updates change these arrays
     * in place.
     */
    private List<float[]> mPoints;
    private String mType;
    private String[] mPictures;
    private Bitmap[] mTextures;
    /**
     * Only built for color brushes; it stays null for image and tape brushes, so getPath returns
     * null for them.
     */
    private Path mPath;
    /**
     * Interleaved coordinates x0, y0, x1, y1, filled only by the color constructor: points
     * (1,2),(3,4) give [1, 2, 3, 4].
     */
    private float[] mLinePoints;

    /**
     * Cached result of getPointsBound; null means it must be recomputed, and every point change
     * sets it back to null.
     */
    private RectF mBounds;

    /**
     * Values of the type attribute; the same strings select the brush case in
     * DataFactory.createElement.
     */
    public static final String TYPE_COLOR = "color";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_TAPE  = "tape";

    public BrushData(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * onInitialized uses this scale to convert stored sizes and coordinates to device units.
     */
    public BrushData(JSONObject jsonObject, float scale) {
        super(jsonObject);
        mDeviceScale = scale;
    }

    /**
     * Keeps the given list by reference, so later addPoint calls also grow the caller's list. The
     * path starts with moveTo at the first point and adds a lineTo for each later one.
     */
    public BrushData(List<float[]> points, int color, float size) {
        mPoints = points;
        mColor = color;
        mSize = size;
        mPath = new Path();
        mLinePoints = new float[points.size()*2];
        for (int i = 0; i < points.size(); i++) {
            float[] p = points.get(i);
            if (i == 0) {
                mPath.moveTo(p[0], p[1]);
            }else {
                mPath.lineTo(p[0], p[1]);
            }
            mLinePoints[i * 2] = p[0];
            mLinePoints[i * 2 + 1] = p[1];
        }
        // The color is stored in JSON as a hex string produced by ColorUtil.
        setAttribute(KEY_COLOR, ColorUtil.toHexString(color));
        setAttribute(KEY_SIZE, size);

        mType = TYPE_COLOR;
        setAttribute(KEY_TYPE, TYPE_COLOR);
    }

    /**
     * Texture brush: mTextures runs parallel to pics, with one texture looked up per picture name.
     * An entry stays null when its lookup gives null, and isResourceLoaded reports that.
     */
    public BrushData(List<float[]> points, String[] pics, float size, String type) {
        mPoints = points;
        mSize = size;
        mPictures = pics;
        mTextures = new Bitmap[pics.length];
        JSONArray array = new JSONArray();
        for (int i = 0; i < mPictures.length; i++) {
            try {
                // A JSONException is only logged, so one bad entry does not stop texture lookup
                // for the remaining pictures.
                array.put(i, pics[i]);
            } catch (JSONException e) {
                Lg.e("BrushData", "init pictures", e);
            }
            mTextures[i] = PublicResource.getBrushTexture(pics[i]);
        }
        setAttribute(KEY_PICS, array);
        setAttribute(KEY_SIZE, size);

        mType = type;
        setAttribute(KEY_TYPE, type);
    }

    /**
     * True when there is no texture array (color brushes) or when every slot holds a bitmap; false
     * as soon as one slot is null.
     */
    public boolean isResourceLoaded() {
        if (mTextures != null) {
            for (int i = 0; i < mTextures.length; i++) {
                if (mTextures[i] == null) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Brush keys such as size, color and pics are not among the Attr constants that
     * ElementData.checkName accepts, so this override accepts every name.
     */
    @Override
    protected boolean checkName(String name) {
        //暂时全部放开
        return true;
    }

    /**
     * Rebuilds the points array as objects {"x", "y"} and replaces KEY_POINTS in the backing JSON,
     * so the stored values are whatever mPoints holds now, including any device scaling.
     */
    void writePoints() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < mPoints.size(); i++) {
            JSONObject value = new JSONObject();
            try {
                float[] point = mPoints.get(i);
                value.put("x", point[0]);
                value.put("y", point[1]);
                array.put(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            getJSONObject().put(KEY_POINTS, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the factor as well as scaling the base attributes, so a later onInitialized
     * multiplies size and point coordinates by it.
     */
    @Override
    void scale(float scale) {
        super.scale(scale);
        mDeviceScale = scale;
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        JSONObject jsonObject = getJSONObject();
        mType = jsonObject.optString(KEY_TYPE);
        // optInt truncates before scaling: a stored size of 12.5 with scale 2 gives 12 × 2 = 24.
        mSize = jsonObject.optInt(KEY_SIZE) * mDeviceScale;
        // Also stores the scaled size through getAttrs(), not only in the field.
        setSize(mSize);
        JSONArray points = jsonObject.optJSONArray(KEY_POINTS);
        // mType is already set here, so addPoint applies the tape and image rules while loading. A
        // saved image stroke loses points closer than the brush size, and a tape keeps at most two
        // points, the second being the last one saved.
        mPoints = new ArrayList<>();
        if (points != null) {
            for (int i = 0; i < points.length(); i++) {
                JSONObject point = points.optJSONObject(i);
                if (point != null) {
                    addPoint((float)point.optDouble("x") * mDeviceScale, (float)point.optDouble("y") * mDeviceScale);
                }
            }
        }

        if (TYPE_IMAGE.equals(mType) || TYPE_TAPE.equals(mType)) {
            JSONArray pics = jsonObject.optJSONArray(KEY_PICS);
            if (pics != null) {
                // Empty names are skipped and the rest shifted left: ["a","","b"] gives ["a","b"].
                mPictures = new String[pics.length()];
                mTextures = new Bitmap[pics.length()];
                int j = 0;
                for (int i = 0; i < pics.length(); i++) {
                    String pic = pics.optString(i);
                    if (!TextUtils.isEmpty(pic)) {
                        mPictures[j] = pic;
                        mTextures[j] = PublicResource.getBrushTexture(pic);
                        j++;
                    }
                }
                mPictures = Arrays.copyOf(mPictures, j);
                mTextures = Arrays.copyOf(mTextures, j);
            }
        }else {
            // Color brushes read their color from the attributes; image and tape brushes leave
            // mColor at 0.
            mColor = getAttrs().getColor(KEY_COLOR);
        }

        // Stores the points back in their scaled form.
        writePoints();
    }

    /**
     * For tape, once two points exist each new point replaces the second, so the tape always spans
     * from the first touch to the latest position. For image, a point closer than mSize to the
     * last kept point is dropped: with size 20 and last point (0,0), (10,10) at about 14.1 is
     * dropped and (15,15) at about 21.2 is kept.
     */
    public synchronized void addPoint(float x, float y) {
        if (TYPE_TAPE.equals(mType)) {
            if (mPoints.size() == 2) {
                //移动最后一个点的位置
                float[] p = mPoints.get(1);
                p[0] = x;
                p[1] = y;
                mBounds = null;
                return;
            }
        }else if (TYPE_IMAGE.equals(mType)) {
            if(mPoints.size() > 0){
                //限制点的距离
                float[] lp = mPoints.get(mPoints.size() - 1);
                double d = MathUtils.distance(lp[0], lp[1], x, y);
                if (d < mSize) {
                    return;
                }
            }
        }
        mPoints.add(new float[]{x, y});
        // Only color brushes extend the path; it is created here for strokes loaded from JSON. The
        // first point is a moveTo and each later point a lineTo.
        if (TYPE_COLOR.equals(mType)) {
            if (mPath == null) {
                mPath = new Path();
            }
            if (mPoints.size() == 1) {
                mPath.moveTo(x, y);
            }else {
                mPath.lineTo(x, y);
            }
        }
        mBounds = null;
    }

    /**
     * Moves the last point in place instead of adding one. It does nothing on an empty stroke, and
     * for color brushes it keeps the path's last vertex in step.
     */
    public void replaceLast(float x , float y){
        if (mPoints.size() >= 1) {
            float[] f = mPoints.get(mPoints.size() - 1);
            f[0] = x;
            f[1] = y;
            if (TYPE_COLOR.equals(mType) && mPath != null) {
                mPath.setLastPoint(x, y);
            }
            mBounds = null;
        }
    }

    /**
     * Returns the live list; changes made through it do not clear the cached bounds.
     */
    public List<float[]> getPoints() {
        return mPoints;
    }

    public Bitmap[] getTextures() {
        return mTextures;
    }

    public String[] getPictures() {
        return mPictures;
    }

    public int getColor() {
        return mColor;
    }

    public float getSize() {
        return mSize;
    }

    protected void setSize(float size) {
        mSize = size;
        getAttrs().set(KEY_SIZE, size);
    }

    public Path getPath() {
        return mPath;
    }

    @Override
    public String getType() {
        return mType;
    }

    public void setTextures(Bitmap[] textures) {
        mTextures = textures;
    }

    /**
     * Fills out with the min/max box of all points, reusing mBounds until a point change clears
     * it. With no points the box comes out inverted: left and top near 2.1e9, right and bottom
     * near -2.1e9.
     */
    public synchronized void getPointsBound(RectF out) {
        if (mBounds != null) {
            out.set(mBounds);
        }else {
            mBounds = new RectF();
            List<float[]> points = mPoints;
            float minx = Integer.MAX_VALUE, maxx = -Integer.MAX_VALUE;
            float miny = Integer.MAX_VALUE, maxy = -Integer.MAX_VALUE;
            for (float[] p : points) {
                minx = Math.min(minx, p[0]);
                maxx = Math.max(maxx, p[0]);
                miny = Math.min(miny, p[1]);
                maxy = Math.max(maxy, p[1]);
            }
            out.set(minx, miny, maxx, maxy);
            mBounds.set(out);
        }
    }
}
