/*
 * Inflates the back-page layout into this frame and keeps references to its text, QR code and
 * divider views. setChildScale sizes the text and places every child from fixed base numbers
 * multiplied by one scale factor. The setters fill in the preface, the author line and the page
 * count.
 */
package com.obdedex.com.print.preview.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;

public class BackPageView extends FrameLayout {

    TextView prefaceView;
    TextView authorView;
    TextView infoLabelView;
    TextView infoValueView;
    TextView contactView;
    TextView qrcodeLabelView;
    ImageView qrcodeView;
    View lineView;

    public BackPageView(@NonNull Context context) {
        this(context, null);
    }

    public BackPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackPageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_printer_headpage_back, this);

        prefaceView = (TextView) findViewById(R.id.preface);
        authorView = (TextView) findViewById(R.id.author);
        infoLabelView = (TextView) findViewById(R.id.info_label);
        infoValueView = (TextView) findViewById(R.id.info_value);
        contactView = (TextView) findViewById(R.id.contact);
        qrcodeLabelView = (TextView) findViewById(R.id.qrcode_label);
        qrcodeView = (ImageView) findViewById(R.id.qrcode);
        lineView = findViewById(R.id.line);

    }

    /**
     * Each value is a fixed base times scale, in pixels, not a multiple of the current value, so
     * calling this again with the same scale gives the same layout. For example, scale 2 gives a
     * 38px preface 764px from the top. The layout params are changed in place, and the single
     * requestLayout at the end applies them all.
     */
    public void setChildScale(float scale){
        prefaceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 19 * scale);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 11 * scale);
        infoLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10 * scale);
        infoValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10 * scale);
        contactView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * scale);
        qrcodeLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * scale);

        MarginLayoutParams prefaceP = (MarginLayoutParams) prefaceView.getLayoutParams();
        prefaceP.topMargin = (int) (382 * scale);
        prefaceP.leftMargin = (int) (58 * scale);

        MarginLayoutParams authorP = (MarginLayoutParams) authorView.getLayoutParams();
        authorP.topMargin = (int) (423 * scale);
        authorP.leftMargin = (int) (58 * scale);

        MarginLayoutParams infoLabelP = (MarginLayoutParams) infoLabelView.getLayoutParams();
        // The cast truncates, so at scale 1.5 the 225.75 result becomes 225.
        infoLabelP.bottomMargin = (int) (150.5 * scale);
        infoLabelP.leftMargin = (int) (58 * scale);

        MarginLayoutParams infoValueP = (MarginLayoutParams) infoValueView.getLayoutParams();
        infoValueP.bottomMargin = (int) (150.5 * scale);
        infoValueP.leftMargin = (int) (125 * scale);

        MarginLayoutParams contactP = (MarginLayoutParams) contactView.getLayoutParams();
        contactP.bottomMargin = (int) (86.5 * scale);
        contactP.leftMargin = (int) (58 * scale);

        MarginLayoutParams qrcodeLabelP = (MarginLayoutParams) qrcodeLabelView.getLayoutParams();
        qrcodeLabelP.bottomMargin = (int) (86.5 * scale);
        qrcodeLabelP.rightMargin = (int) (70 * scale);

        MarginLayoutParams qrcodeP = (MarginLayoutParams) qrcodeView.getLayoutParams();
        qrcodeP.bottomMargin = (int) (108.5 * scale);
        qrcodeP.rightMargin = (int) (59 * scale);
        // Width and height share one value, so the QR code stays square at every scale.
        qrcodeP.width = qrcodeP.height = (int) (60 * scale);

        MarginLayoutParams lineP = (MarginLayoutParams) lineView.getLayoutParams();
        // The 1.25 is added after scaling, so it does not grow with scale; at scale 1 it gives
        // 349.25, truncated to 349.
        lineP.topMargin = (int) (348 * scale + 1.25f);
        lineP.leftMargin = (int) (58 * scale);
        lineP.width = (int) (207 * scale);
        // The thickness truncates to an int, so any scale below 2 gives 0; for example, scale 1.5
        // gives 0.75, which becomes 0.
        lineP.height = (int) (0.5f * scale);

        requestLayout();
    }

    public void setTitle(String title) {
        prefaceView.setText(title);
    }

    public void setAuthor(String author) {
        // Wraps the name in a fixed prefix and suffix; a null author is printed as the text
        // "null".
        authorView.setText("@ " + author + " 著");
    }

    public void setPageCount(int count) {
        // The count is passed as the format argument of the string resource.
        infoValueView.setText(getResources().getString(R.string.text_print_head_page_info_value, count));
    }
}
