/*
 * Shows a text element in a TextView and keeps the view in step with the element's attributes.
 * onAttrChanged maps attribute keys to setters for content, color, size, alignment, font, shadow
 * and line spacing. Font changes go through setFontUrl and loadFont, which apply a local typeface
 * first, download through PubResManager when the project files need it, and also register a
 * TypefaceManager callback that can apply a face. onMeasure lets the text take its full height,
 * and onSizeChanged writes the new height, and a clamped top, back into the element.
 */
package com.obdedex.com.editor.render;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.TypefaceManager;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;

public class TextRender extends ElementRender<Element2> {

    public static final String TOP = "top";
    public static final String MIDDLE = "middle";
    public static final String BOTTOM = "bottom";
    public static final String CENTER = "center";
    public static final String LEFT = "left";
    public static final String RIGHT = "right";

    private TextView textView;
    /**
     * Horizontal and vertical gravity are stored apart, so setTextAlign and setTextVAlign each
     * change one axis and combine it with the other.
     */
    private int horizontalGravity;
    private int verticalGravity;
    /**
     * Only the RGB part is used; the alpha byte comes from the render's opacity.
     */
    private int textColor;
    private String fontUrl;

    public TextRender(Context context) {
        super(context);
        setMinimumHeight(DensityUtil.dpToPx(getContext(), 25f));
        setLayoutParams(new ViewGroup.LayoutParams(0, getMinimumHeight()));
    }

    @Override
    protected View createInnerView(final Context context) {
        textView = new TextView(context);
        return textView;
    }

    @Override
    protected int getInitInnerViewHeight() {
        return LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text takes the width the parent allows, as if MATCH_PARENT.
        int wSpec = getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT);
        // 高度不受父布局限制
        int hSpec = MeasureSpec.makeMeasureSpec(65536, MeasureSpec.AT_MOST);
        textView.measure(wSpec, hSpec);
        int textHeight = textView.getMeasuredHeight();
        int textWidth = textView.getMeasuredWidth();
        // Never smaller than the suggested minimum, which the constructor sets to 25dp in height.
        int measuredWidth = Math.max(textWidth, getSuggestedMinimumWidth());
        int measuredHeight = Math.max(textHeight, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSizeAndState(measuredWidth, widthMeasureSpec, 0), resolveSizeAndState(measuredHeight, heightMeasureSpec, 0));
        setWidth(measuredWidth);
        setHeight(measuredHeight);
        int height = textView.getMeasuredHeight();
        textView.layout(0, 0, measuredWidth, height);
    }

    @Override
    protected int getLayoutParamHeight() {
        return LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void layoutInnerView(View childView, int l, int t) {
        super.layoutInnerView(childView, l, childView.getMeasuredHeight());
        childView.invalidate();
    }

    @Override
    protected void onAttrChanged(String strKey, PropertyStore attrs) {
        switch(strKey) {
            case "content":
                setContent(attrs.getString(strKey));
                break;
            case "style.color":
                setTextColor(attrs.getSize(strKey));
                Logger.debug("TextRender", " color change:" + attrs.getString(strKey));
                break;
            case "style.fontSize":
                setTextSize(attrs.getLength(strKey));
                break;
            case "style.textAlign":
                // A missing alignment means left, a missing font URL clears the typeface, and a
                // missing line-height multiplier means 1.
                setTextAlign(attrs.optString(strKey, LEFT));
                break;
            case "style.fontUrl":
                setFontUrl(attrs.optString(strKey, null));
                break;
            case "style.shadowColor":
                KeyboardUtils.applyShadowColor(textView, attrs.getSize(strKey));
                break;
            case "style.lineHeightMult":
                setLineHeightMultiple(attrs.optFloat(strKey, 1));
                break;
            case "style.scale":
                // 忽略scale属性
                break;
            default:
                super.onAttrChanged(strKey, attrs);
        }
    }

    private void setFontUrl(String fontUrl) {
        // An empty or null URL goes back to the default typeface.
        if (TextUtils.isEmpty(fontUrl)) {
            setTypeface(null);
            return;
        }
        PropertyStore attrs = getData().getAttributes();
        String fontResId = attrs.getString("style.fontResId");
        // fontFamily is preferred and fontName is the fallback. A missing resource id becomes
        // "unknown".
        String fontName = attrs.optString("style.fontFamily", attrs.getString("style.fontName"));
        ResourceData data = new ResourceData();
        if (TextUtils.isEmpty(fontResId)) {
            fontResId = "unknown";
        }

        data.setResId(fontResId);
        data.setSource(new String[]{fontUrl});
        data.setStyle("fontName", fontName);
        loadFont(data);
    }

    private HttpService.RequestHandle fontRequest;
    /**
     * One listener instance is kept, so the unregister calls in loadFont and onDetachedFromWindow
     * remove the same registration.
     */
    private final TypefaceManager.TypefaceCallback fontListener = new TypefaceManager.TypefaceCallback(){

        @Override
        public void onTypefaceReady(ResourceData data, Typeface typeface) {

            setTypeface(typeface);
        }
    };

    private void loadFont(ResourceData data) {

        // Cancels an unfinished earlier download before starting a new one.
        if (fontRequest != null && !fontRequest.isFinished()) {
            fontRequest.cancel();
        }

        final String fontKey = data.getSourceAt(0);
        notifyLoadStart(fontKey);

        // Unregistering first drops the registration left by a previous font before registering
        // for this one.
        TypefaceManager.getInstance().unregisterCallback(fontListener);
        TypefaceManager.getInstance().registerCallback(data, fontListener);

        // 尝试从本地加载
        Typeface typeface = getProjectFiles().getTypeface(data);
        // A local typeface is applied at once; a download below may still run and replace it.
        if (typeface != null) {
            setTypeface(typeface);
        }

        if (getProjectFiles().needsDownload()) {
            // 按需下载字体
            fontRequest = PubResManager.loadTypeface(data, new LoadCallback<Typeface>() {
                @Override
                public void onSuccess(Typeface typeface) {
                    notifyLoadSuccess(fontKey);
                    fontRequest = null;
                    setTypeface(typeface);
                }

                @Override
                public void onError(String message, int code) {
                    // HTTP 404 is reported as "not_found"; any other code is reported as
                    // "netword".
                    notifyLoadFailed(fontKey,code == 404 ? "not_found" : "netword");
                    fontRequest = null;
                    ToastUtil.show(getContext(), message);
                }
            });
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops both font paths once the view leaves the window.
        TypefaceManager.getInstance().unregisterCallback(fontListener);
        HttpService.RequestHandle httpRequest = this.fontRequest;
        if (httpRequest != null) {
            httpRequest.cancel();
        }
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
        // 设置了字体后，再次请求重新排版
        postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        }, 20);
    }

    @Override
    public void setData(Element2 data) {
        super.setData(data);
        PropertyStore attributes = data.getAttributes();
        attributes.optValue("style.height", getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Element2 data = getData();
        if (data == null) {
            return;
        }

        // Only height changes are written back to the element.
        if (h == oldh) {
            return;
        }
        float top = getTop();
        // The limit is integer half the height: h = 100 gives -50, so a view whose top is at -80
        // gets style.top -50.
        float minTop = - h / 2;
        if (top <= minTop) {
            data.setAttribute("style.top", minTop);
        }

        data.setAttribute("style.height", h);
    }

    public void setContent(String content) {
        textView.setText(content);
    }

    public void setTextAlign(String alignType) {
        if (alignType == null) {
            return;
        }
        horizontalGravity = gravityFromAlign(alignType);
        textView.setGravity(horizontalGravity | verticalGravity);
    }

    public static int gravityFromAlign(@NonNull String alignType) {
        // Any unrecognised value falls through to left.
        int gravity = Gravity.LEFT;
        switch (alignType) {
            case CENTER:
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case LEFT:
                break;
            case RIGHT:
                gravity = Gravity.RIGHT;
                break;
            default:
                //没有传值默认为左对齐
        }
        return gravity;
    }

    public void setTextVAlign(String vAlignType) {
        if (vAlignType == null) {
            return;
        }
        switch (vAlignType) {
            case MIDDLE:
                verticalGravity = Gravity.CENTER_VERTICAL;
                break;
            case TOP:
                verticalGravity = Gravity.TOP;
                break;
            case BOTTOM:
                verticalGravity = Gravity.BOTTOM;
                break;
            default:
                //未知值保持原有的垂直对齐
        }
        textView.setGravity(horizontalGravity | verticalGravity);
    }

    public void setTextSize(float textSize) {
        // The size is taken in pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        requestLayout();
    }

    public float getTextSize(){
        return textView.getTextSize();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Opacity goes into the top byte: opacity 128 with color 0xFF3366 gives 0x80FF3366.
        textView.setTextColor((getOpacity() << 24) | (this.textColor & 0xffffff));
    }

    @Override
    protected void onOpacityChanged(int opacity) {
        textView.setTextColor((opacity << 24) | (this.textColor & 0xffffff));
        if (!isOffUiThread()) {
            textView.postInvalidate();
        }
    }


    public void setBoldText(boolean bold) {
        // These setters change flags on the TextView's paint directly, which by itself requests
        // neither layout nor redraw.
        textView.getPaint().setFakeBoldText(bold);
    }

    public boolean isBoldText() {
        return textView.getPaint().isFakeBoldText();
    }

    public void setItalicText(boolean bold) {
        // Italic is a -0.25 skew; isItalicText checks for that exact value.
        textView.getPaint().setTextSkewX(bold ? -0.25f : 0);
    }

    public boolean isItalicText() {
        return textView.getPaint().getTextSkewX() == -0.25f;
    }

    public void setUnderlineText(boolean bold) {
        textView.getPaint().setUnderlineText(bold);
    }

    public boolean isUnderlineText2() {
        return textView.getPaint().isUnderlineText();
    }

    public void setThrulineText(boolean bold) {
        textView.getPaint().setStrikeThruText(bold);
    }

    public boolean isThrulineText() {
        return textView.getPaint().isStrikeThruText();
    }

    public void setLineHeightMultiple(float lineHeightMult) {
        // No extra spacing is added; only the multiplier changes line height.
        textView.setLineSpacing(0, lineHeightMult);
        requestLayout();
    }
}
