/*
 * Message dialog with up to three buttons, built on view_custom_dialog. The constructor's
 * setContentView triggers onContentChanged, which finds the views, wires their clicks to this
 * class and resets the title and all buttons to hidden. The setters use those fields, so none may
 * be called earlier. Each button setter stores its listener, shows the button only for non-empty
 * text and calls updateButtons to reorder the visible buttons and set their backgrounds. onClick
 * calls the matching listener with 1, 2 or 3, then cancels or dismisses.
 */
package com.obdedex.com.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdedex.com.R;

public class CustomDialog extends BaseDialog implements View.OnClickListener {

    private DialogInterface.OnClickListener firstListener;
    private DialogInterface.OnClickListener secondListener;
    private DialogInterface.OnClickListener thirdListener;

    private TextView firstButton;
    private TextView secondButton;
    private TextView thirdButton;
    private TextView messageView;
    private TextView titleView;
    private LinearLayout buttonLayout;
    private View closeButton;

	private ViewGroup contentContainer;

    public CustomDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.view_custom_dialog);
        // Set after setContentView so the window is full width while its height follows the
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        contentContainer = (ViewGroup) findViewById(R.id.extra_content_layout);
        firstButton = (TextView) findViewById(R.id.button1);
        secondButton = (TextView) findViewById(R.id.button2);
        thirdButton = (TextView) findViewById(R.id.button3);
		buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.message);
        closeButton = findViewById(R.id.buttonClose);

        closeButton.setOnClickListener(this);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);

        // setTitleText(null) takes the no-title branch of setTitle, so a fresh dialog shows the
        // message at 16 dp with the extra margins.
        setTitleText(null);
        setPositiveButton(null, null);
        setNeutralButton(null, null);
        setNegativeButton(null, null);
    }

    public CustomDialog setMessage(String text){
        messageView.setText(text);
        return this;
    }

    public CustomDialog setMessage(int res){
        messageView.setText(res);
        return this;
    }

    /**
     * Dialog.setTitle(int) resolves the string and calls setTitle(CharSequence), so the override
     * below still runs.
     */
    public CustomDialog setTitleRes(@StringRes int res){
        super.setTitle(res);
        return this;
    }

    public CustomDialog setTitleText(String text){
        setTitle(text);
        return this;
    }

    /**
     * Sizes are applied in dp units (COMPLEX_UNIT_DIP), not sp.
     */
    public CustomDialog setTitleSize(int size){
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        return this;
    }

    public CustomDialog setMessageSize(int size){
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        return this;
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);

        // The cast expects content_layout's parent to give it margin layout params.
        ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) findViewById(R.id.content_layout).getLayoutParams();
        float density = getContext().getResources().getDisplayMetrics().density;
        // Without a title, the content gets 11 dp top and 8.5 dp bottom margins (33 and 25 px at
        // density 3.0 after truncation) and the message grows to 16 dp. With a title both margins
        // are 0 and the message is 14 dp.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            contentParams.topMargin = (int) (11*density);
            contentParams.bottomMargin = (int) (8.5f*density);
            setMessageSize(16);
        } else {
            titleView.setVisibility(View.VISIBLE);
            contentParams.bottomMargin = 0;
            contentParams.topMargin = 0;
            setMessageSize(14);
        }
        messageView.requestLayout();
    }

    public CustomDialog setPositiveButton(String text, DialogInterface.OnClickListener listener){
        firstListener = listener;
        if(TextUtils.isEmpty(text)){
            firstButton.setVisibility(View.GONE);
            // Only the positive button also clears its text when hidden; the other two keep their
            // old text.
            firstButton.setText(null);
        }else {
            firstButton.setText(text);
            firstButton.setVisibility(View.VISIBLE);
        }
        updateButtons();
        return this;
    }

    public CustomDialog setNeutralButton(String text, DialogInterface.OnClickListener listener){
        secondListener = listener;
        if(TextUtils.isEmpty(text)){
            secondButton.setVisibility(View.GONE);
        }else {
            secondButton.setText(text);
            secondButton.setVisibility(View.VISIBLE);
        }
        updateButtons();
        return this;
    }

    public CustomDialog setNegativeButton(String text, DialogInterface.OnClickListener listener){
        thirdListener = listener;
        if(TextUtils.isEmpty(text)){
            thirdButton.setVisibility(View.GONE);
        }else {
            thirdButton.setText(text);
            thirdButton.setVisibility(View.VISIBLE);
        }
        updateButtons();
        return this;
    }

    private boolean isVisible(View view){
        return view.getVisibility() == View.VISIBLE;
    }

    private void setButtonOrientation(int orientation){
        buttonLayout.setOrientation(orientation);
    }
    /** 重新布局按钮 **/
    private void updateButtons(){

        // Visibility is the only state read here, so each setter sets it before calling this.
        int count = 0;
        if(isVisible(firstButton)){
            count++;
        }
        if(isVisible(secondButton)){
            count++;
        }
        if(isVisible(thirdButton)){
            count++;
        }
        buttonLayout.removeAllViews();
        // With all three visible they stack vertically as neutral, negative, positive, putting the
        // positive button at the bottom.
        if(count == 3){
            buttonLayout.addView(secondButton);
            buttonLayout.addView(thirdButton);
            buttonLayout.addView(firstButton);
            setButtonOrientation(LinearLayout.VERTICAL);
        }else {
            // With fewer they sit side by side in the order positive, negative, neutral. For
            // example, positive and negative put positive on the left.
            if(isVisible(firstButton)) {
                buttonLayout.addView(firstButton);
            }
            if(isVisible(thirdButton)) {
                buttonLayout.addView(thirdButton);
            }
            if(isVisible(secondButton)) {
                buttonLayout.addView(secondButton);
            }
            setButtonOrientation(LinearLayout.HORIZONTAL);
        }
        // Backgrounds follow the child count. One button gets the bottom shape, and two get the
        // left and right shapes. With three, the first two get plain text backgrounds and the last
        // gets the bottom shape. With none, nothing changes.
        if (buttonLayout.getChildCount() == 1) {
            buttonLayout.getChildAt(0).setBackgroundResource(R.drawable.uk_dialog_btn_bottom);
        } else if (buttonLayout.getChildCount() == 2) {
            buttonLayout.getChildAt(1).setBackgroundResource(R.drawable.uk_dialog_btn_right);
            buttonLayout.getChildAt(0).setBackgroundResource(R.drawable.uk_dialog_btn_left);
        } else if (buttonLayout.getChildCount() == 3) {
            buttonLayout.getChildAt(1).setBackgroundResource(R.drawable.uk_text_button_background);
            buttonLayout.getChildAt(0).setBackgroundResource(R.drawable.uk_text_button_background);

            buttonLayout.getChildAt(2).setBackgroundResource(R.drawable.uk_dialog_btn_bottom);
        }

    }

    /**
     * resId 0 hides the button as null text does, but the listener is still stored.
     */
    public CustomDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener){
        if(resId == 0){
            return setPositiveButton(null, listener);
        }
        return setPositiveButton(getContext().getString(resId), listener);
    }

    public CustomDialog setNeutralButton(int resId, DialogInterface.OnClickListener listener){
        if(resId == 0){
            return setNeutralButton(null, listener);
        }
        return setNeutralButton(getContext().getString(resId), listener);
    }

    public CustomDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener){
        if(resId == 0){
            return setNegativeButton(null, listener);
        }
        return setNegativeButton(getContext().getString(resId), listener);
    }

    @Override
    public void onClick(View view) {
        // 1, 2 and 3 are this class's own which values, not the negative DialogInterface.BUTTON_
        // constants.
        if(view == firstButton && firstListener != null){
            firstListener.onClick(this, 1);
        }else if(view == secondButton && secondListener != null){
            secondListener.onClick(this, 2);
        }else if(view == thirdButton && thirdListener != null){
            thirdListener.onClick(this, 3);
        }
        // This runs whether or not a listener is set. The first and close buttons cancel, which
        // also fires any cancel listener; neutral and negative only dismiss.
        if(view == firstButton || view == closeButton) {
            cancel();
        }else if(view == secondButton || view == thirdButton) {
            dismiss();
        }
    }

    /**
     * Replaces whatever extra_content_layout holds with the given view.
     */
    public CustomDialog setCustomView(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view);
        return this;
    }

    public CustomDialog setCustomLayout(@LayoutRes int layoutResId) {
        // Inflating against contentContainer without attaching gives the view that container's
        // layout params before it is added.
        View view = LayoutInflater.from(getContext()).inflate(layoutResId, contentContainer, false);
        return setCustomView(view);
    }
}
