/*
 * Inflates the first-page layout with a head image, a quote mark, the preface, the title and the
 * author line. Tapping anywhere on the view calls the registered edit listener. setChildScale
 * places and sizes the children from fixed base numbers times a scale, and the setters fill their
 * text and image.
 */
package com.obdedex.com.print.preview.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdedex.com.R;

import java.io.File;

public class FirstPageView extends RelativeLayout implements View.OnClickListener, ChildScalable {

    private ImageView headImage, quoteImage;

    private TextView prefaceText1,prefaceText2,authorText;

    private OnEditClickListener editClickListener;

    public interface OnEditClickListener {
        public void onEditClick(View v);
    }

    public FirstPageView(Context context) {
        this(context, null);
    }

    public FirstPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FirstPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_printer_firstpager, this, true);
        headImage = (ImageView) findViewById(R.id.iv_icon);
        quoteImage = (ImageView) findViewById(R.id.iv_yinhao);
        authorText = (TextView) findViewById(R.id.tv_author);
        prefaceText1 = (TextView) findViewById(R.id.tv_preface1);
        prefaceText2 = (TextView) findViewById(R.id.tv_preface2);
        // The whole page is the click target, so a tap on any child that does not take the click
        // itself also reaches the edit listener.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (editClickListener != null) {
            editClickListener.onEditClick(v);
        }
    }

    /**
     * Values are base numbers times scale, in pixels, so repeated calls with one scale give the
     * same layout. The head and quote params are changed without setLayoutParams; they are used on
     * the parent's next layout, which the setLayoutParams calls on the text views request.
     */
    @Override
    public void setChildScale(float scale) {
        MarginLayoutParams params1 = (MarginLayoutParams) authorText.getLayoutParams();
        authorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * scale);
        params1.bottomMargin = (int) (90 * scale);
        authorText.setLayoutParams(params1);

        MarginLayoutParams params2 = (MarginLayoutParams) prefaceText2.getLayoutParams();
        // For example, scale 2 gives 251.4, truncated to a 251px bottom margin.
        params2.bottomMargin = (int) (125.7f * scale);
        prefaceText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * scale);
        prefaceText2.setLayoutParams(params2);


        MarginLayoutParams  pparams = (MarginLayoutParams) prefaceText1.getLayoutParams();
        pparams.bottomMargin = (int) (14 * scale);
        prefaceText1.setLayoutParams(pparams);
        prefaceText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13 * scale);

        MarginLayoutParams pParams =(MarginLayoutParams)  headImage.getLayoutParams();
        // One value for width and height keeps the head image square, 176px at scale 1.
        pParams.width = pParams.height = (int) (176 * scale);
        pParams.bottomMargin = (int) (106 * scale);


        MarginLayoutParams qParams = (MarginLayoutParams) quoteImage.getLayoutParams();
        qParams.width = (int) (18.5 * scale);
        qParams.height = (int) (13.5 * scale);
        qParams.bottomMargin = (int) (40 * scale);
    }

    public void reset() {

    }

    public void refresh() {

    }

    public void setEditClickListener(OnEditClickListener listener) {
        this.editClickListener = listener;
    }

    public void setAuthorAndPreface(String author, String preface){
        // The author goes to authorText and the preface to prefaceText1; prefaceText2 is filled
        // separately by setTitle.
        authorText.setText("@ "+author+" 著");
        prefaceText1.setText(preface);
    }

    public void setTitle(String title){
        // Wraps the title in book-title brackets in the second preface view.
        prefaceText2.setText("《"+title+"》");
    }

    /**
     * Loads the image through a file URI; the file is read when the image view decodes it.
     */
    public void setHeadImage(File file) {
        headImage.setImageURI(Uri.fromFile(file));
    }

}
