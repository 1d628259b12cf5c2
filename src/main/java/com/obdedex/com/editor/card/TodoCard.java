/*
 * Draws a vertical list of items, each with a title, an optional date and a checked flag, on a
 * scaled background. parseContent stores the JSON item array. loadConfig reads config.json from
 * the resource and scales its design metrics to cardWidth. measure lays out each item's text into
 * StaticLayouts and sums the height, and draw paints the background, icons and text. renderBitmap
 * runs measure and then draw on a new bitmap, so loadConfig must succeed before either, because
 * padding is only created there.
 */
package com.obdedex.com.editor.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.util.BitmapUtils2;
import com.obdedex.com.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Todo卡片
 */

public class TodoCard extends Card {

    /**
     * These keys must match those written by toJson and AgendaCard.agendaToJson and read in
     * measureItems.
     */
    protected static final String KEY_ID = "id";
    protected static final String KEY_TITLE = "title";
    protected static final String KEY_DATE = "date";
    protected static final String KEY_CHECKED = "checked";

    private JSONData.JsonAttributes config;

    private TextPaint titlePaint = new TextPaint();
    private TextPaint datePaint;
    private Paint paint;
    private NinePatch background;
    private RectF padding;

    private JSONArray items;
    /**
     * Set by the first successful parse and never cleared. A later parse error keeps the previous
     * items.
     */
    private boolean hasItems;

    private Bitmap icon;
    private Bitmap checkedIcon;
    /**
     * The layout arrays are indexed by item position and filled by measureItems; draw walks them
     * in step.
     */
    private StaticLayout[] titleLayouts;
    private StaticLayout[] dateLayouts;
    private int[] itemHeights;
    private boolean[] checkedStates;
    /**
     * Reused across renders and pointed at each new bitmap, so its draw filter is set only once.
     */
    private Canvas canvas;
    private float contentWidth;

    private int titleColor;
    private float titleSize;
    private int iconWidth;
    private int iconHeight;
    private int iconSpace;
    private int textSpace;
    private int itemSpacing;
    private int designWidth;
    private boolean dateAbove;

    public TodoCard(Context context, int cardWidth) {
        super(context, cardWidth);
        titlePaint.setAntiAlias(true);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        datePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Only status 1 writes checked=true. Other statuses omit the key, which measureItems reads as
     * false.
     */
    public static String toJson(List<Todo> todoGroup) {
        JSONArray items = new JSONArray();
        try {
            for(Todo item : todoGroup) {
                JSONObject object = new JSONObject();
                object.put(KEY_ID, item.getId());
                object.put(KEY_TITLE, item.getName());
                if(item.getStatus() == 1) {
                    object.put(KEY_CHECKED, true);
                }
                items.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items.toString();
    }

    @Override
    public void parseContent(String content) {
        try {
            items = new JSONArray(content);
            hasItems = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
        titlePaint.setTypeface(typeface);
        datePaint.setTypeface(typeface);
    }

    @Override
    public boolean loadConfig() {
        if (config == null) {
            String configStr = readText("config.json");
            if (configStr == null) {
                return false;
            }
            try {
                config = new JSONData.JsonAttributes(new JSONObject(configStr));
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        // bg
        Bitmap bgImage = null;
        String bgPath = config.getString("bg.url");
        if (bgPath != null) {
            bgImage = decodeBitmap(bgPath);
        }
        if (bgImage == null) {
            Logger.e("TodoCard", "loadConfig: bgImage is null");
        }
        designWidth = config.getInt("bg.width");
        // A zero or missing width would divide by zero in the scale, so the build fails with
        // ERROR_BUILD_FAILED instead.
        if (designWidth == 0) {
            return false;
        }
        float scale = (float) cardWidth / designWidth;
        float s = scale;
        designWidth = cardWidth;

        setWidth(designWidth);

        // padding
        padding = new RectF();
        padding.left = config.getInt("padding.left") * s;
        padding.right = config.getInt("padding.right") * s;
        padding.top = config.getInt("padding.top") * s;
        padding.bottom = config.getInt("padding.bottom") * s;

        // The background keeps its aspect ratio at card width; for example, a 360x200 image on a
        // 720 card becomes 720x400. The nine-patch bounds passed are 2 px either side of the
        // centre.
        if (bgImage != null) {
            int bgHeight = designWidth * bgImage.getHeight() / bgImage.getWidth();
            Bitmap bitmap = Bitmap.createBitmap(designWidth, bgHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bgImage, null, new RectF(0, 0, designWidth, bgHeight), paint);
            canvas.setBitmap(null);
            int cx = designWidth / 2;
            int cy = bgHeight / 2;
            background = BitmapUtils2.createNinePatch(bitmap, cy - 2, cx - 2, cy + 2, cx + 2, resolvePath(bgPath));
            bgImage.recycle();
        }
        itemSpacing = (int) (config.getInt("content.itemSpace") * s);
        iconHeight = (int) (config.getInt("content.icon.height") * s);
        iconWidth = (int) (config.getInt("content.icon.width") * s);
        checkedIcon = decodeBitmap(config.getString("content.icon.checkedUrl"));
        icon = decodeBitmap(config.getString("content.icon.url"));
        iconSpace = (int) (config.getInt("content.iconSpace") * s);
        textSpace = (int) (config.getInt("content.textSpace") * s);
        titleColor = config.getSize("content.title.textColor");
        // Text sizes are multiplied by the scale and then by 2, unlike the other metrics.
        titleSize = config.getFloat("content.title.textSize") * s * 2;

        titlePaint.setTextSize(titleSize);
        titlePaint.setColor(titleColor);

        int dateColor = config.putInt("content.date.textColor", Color.BLACK);
        float dateSize = config.getFloat("content.date.textSize") * s * 2;

        datePaint.setTextSize(dateSize);
        datePaint.setColor(dateColor);

        String dateLayout = config.getString("content.dateLayout");
        // Only the exact value "up" puts the date above the title; a missing or different value
        // puts it below.
        dateAbove = "up".equals(dateLayout);
        return true;
    }

    /**
     * Height is the top and bottom padding plus the measured items. Text width is the card width
     * less the side padding, the icon width and the icon gap. With no parsed items, one
     * itemSpacing is added instead.
     */
    public void measure() {
        float h = padding.top + padding.bottom;

        contentWidth = designWidth - padding.left - padding.right - iconSpace - iconWidth;
        JSONArray items = this.items;
        if (items != null) {
            int len = items.length();
            if (hasItems) {
                h = measureItems(h, len);
            }
        } else {
            h += itemSpacing;
        }
        setHeight((int) h);
    }

    /**
     * Runs on the build executor from Card.buildImage. The bitmap size comes from the width set in
     * loadConfig and the height set by measure.
     */
    public synchronized Bitmap renderBitmap() {
        if (!hasResource()) {
            return null;
        }
        measure();
        return drawToBitmap(getWidth(), getHeight());
    }

    /**
     * Each item is as tall as its text block or its icon, whichever is taller, and spacing is
     * added only between items. For example, a 40 px title, 8 px textSpace and 30 px date give 78,
     * which beats a 48 px icon. Each entry is expected to be a JSON object.
     */
    private float measureItems(float h, int len) {
        titleLayouts = new StaticLayout[len];
        dateLayouts = new StaticLayout[len];
        checkedStates = new boolean[len];

        itemHeights = new int[len];
        for (int i = 0; i < len; i++) {
            JSONObject item = items.optJSONObject(i);
            checkedStates[i] = item.optBoolean(KEY_CHECKED, false);
            String title = item.optString(KEY_TITLE, "");
            // A missing date gives null and an empty one is treated the same, so neither gets a
            // date layout or textSpace.
            String date = item.optString(KEY_DATE, null);

            StaticLayout titleLayout;
            titleLayout = new StaticLayout(title, titlePaint, (int) contentWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.f, true);
            titleLayouts[i] = titleLayout;

            int itemHeight = titleLayout.getHeight();
            if (!TextUtils.isEmpty(date)) {
                StaticLayout dateLayout = new StaticLayout(date, datePaint, (int) contentWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.f, true);
                dateLayouts[i] = dateLayout;
                itemHeight += textSpace;
                itemHeight += dateLayout.getHeight();
            } else {
                dateLayouts[i] = null;
            }
            itemHeights[i] = Math.max(itemHeight, iconHeight);
            h += itemHeights[i];
            if (i < len - 1) {
                h += itemSpacing;
            }
        }
        return h;
    }

    /**
     * A new bitmap is created for every render. The canvas is detached afterwards so it does not
     * keep the returned bitmap.
     */
    private Bitmap drawToBitmap(int designWidth, int contentHeight) {
        Bitmap bitmap = Bitmap.createBitmap(designWidth, contentHeight, Bitmap.Config.ARGB_8888);
        if(canvas == null) {
            canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        }else{
            canvas.setBitmap(bitmap);
        }

        draw(canvas);

        canvas.setBitmap(null);
        return bitmap;
    }

    public void draw(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        if (background != null) {
            Rect target = new Rect(0, 0, width, height);
            background.draw(canvas, target, paint);
        }
        canvas.translate(padding.left, padding.top);

        if(titleLayouts == null) return;
        RectF iconTarget = new RectF(0, 0, iconWidth, iconHeight);
        for (int i = 0; i < titleLayouts.length; i++) {
            StaticLayout titleLayout = titleLayouts[i];
            if(titleLayout.getLineCount() == 0) {
                continue;
            }

            StaticLayout dateLayout = dateLayouts[i];
            Bitmap icon = checkedStates[i] ? checkedIcon : this.icon;
            if (icon != null) {
                canvas.drawBitmap(icon, null, iconTarget, paint);
            }
            int x = iconWidth + iconSpace;
            // Saving here lets restoreToCount return to the item's top-left corner after the text
            // offsets, before moving down.
            int save = canvas.save();
            if (dateLayout != null && dateAbove) {
                canvas.translate(x, (iconHeight - dateLayout.getHeight() / dateLayout.getLineCount()) >> 1);
                dateLayout.draw(canvas);
                canvas.translate(0, dateLayout.getHeight() + textSpace);
            } else {
                canvas.translate(x, (iconHeight - titleLayout.getHeight() / titleLayout.getLineCount()) >> 1);
            }
            titleLayout.draw(canvas);
            if (dateLayout != null && !dateAbove) {
                canvas.translate(0, titleLayout.getHeight() + textSpace);
                dateLayout.draw(canvas);
            }

            canvas.restoreToCount(save);

            // Advancing by the measured height plus spacing matches the total that measureItems
            // summed.
            canvas.translate(0, itemHeights[i] + itemSpacing);
        }
    }

    @Override
    public void release() {
        super.release();
        canvas = null;
        if(checkedIcon != null) {
            checkedIcon.recycle();
        }
        if(icon != null) {
            icon.recycle();
        }
        if(background != null) {
            background = null;
        }
        dateLayouts = null;
        titleLayouts = null;
        itemHeights = null;
        checkedIcon = null;
        icon = null;
    }
}
