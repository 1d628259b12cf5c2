/*
 * A confirmation dialog that fills the window width and holds a title, a message, up to two text
 * buttons and a close button. The constructor's setContentView triggers onContentChanged, which
 * finds the views, routes every button to this click handler and hides both buttons, so the
 * chainable setters work right after construction. Each button setter stores its listener, shows
 * or hides the button depending on its text, and lays out the button row again. A click reports to
 * the matching listener first and then closes the dialog.
 */
package com.obdedex.com.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.editor.util.DensityUtil;

public class UnlockDialog extends BaseDialog implements View.OnClickListener {
    private TextView negativeButton;
    private TextView positiveButton;
    private TextView messageView;
    private TextView titleView;
    private View closeButton;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public UnlockDialog(Context context) {
        super(context,R.style.dialog);
        setContentView(R.layout.view_unlock_dialog);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().getAttributes();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        positiveButton = (TextView) findViewById(R.id.button1);
        negativeButton = (TextView) findViewById(R.id.button2);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.message);
        closeButton = findViewById(R.id.buttonClose);

        closeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // Both buttons start with no text, so they stay hidden until a caller sets them.
        setPositiveButton(null,null);
        setNegativeButton(null, null);
    }

    public UnlockDialog setMessage(String text) {
        messageView.setText(text);
        return this;
    }

    public UnlockDialog setMessageRes(int resId) {
        messageView.setText(resId);
        return this;
    }

    public UnlockDialog setTitleText(String s) {
        setTitle(s);
        return this;
    }

    public UnlockDialog setTitleSize(int s) {
        titleView.setTextSize(s);
        return this;
    }

    public UnlockDialog setMessageSize(int s) {
        messageView.setTextSize(s);
        return this;
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) messageView.getLayoutParams();
        // An empty title hides the title view and gives the message a 12dp top margin in its
        // place, for example 36px at density 3. With a title, the title sits directly above the
        // message with no margin.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            params.topMargin = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        } else {
            titleView.setVisibility(View.VISIBLE);
            params.topMargin = 0;
        }
        // The margin is changed in place on the existing params, so a layout request is needed for
        // the change to take effect.
        messageView.requestLayout();
    }

    public UnlockDialog setPositiveButton(String text,DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        if (TextUtils.isEmpty(text)) {
            positiveButton.setVisibility(View.GONE);
            positiveButton.setText((String) null);
        } else {
            positiveButton.setText(text);
            positiveButton.setVisibility(View.VISIBLE);
        }
        updateButtonLayout();
        return this;
    }

    public  UnlockDialog  setNegativeButton(String text,DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        if (TextUtils.isEmpty(text)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(text);
            negativeButton.setVisibility(View.VISIBLE);
        }
        updateButtonLayout();
        return this;
    }

    /**
     * With both buttons visible, each gets weight 1 and they share the row equally. With only the
     * positive button, it gets weight 0 and a fixed 150dp width. With only the negative button, it
     * gets weight 1 across the row. With neither, nothing changes. The params are edited in place.
     */
    private void updateButtonLayout() {
        if (positiveButton.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)positiveButton.getLayoutParams();
            if (negativeButton.getVisibility() == View.VISIBLE) {
                params1.weight = 1;
                params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)negativeButton.getLayoutParams();
                params2.weight = 1;
                params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params1.weight = 0;
                params1.width = DensityUtil.dip2px(getContext(),150f);
            }
        } else if (negativeButton.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)negativeButton.getLayoutParams();
            params.weight = 1;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * A resource id of 0 hides the button but still stores the listener.
     */
    public  UnlockDialog  setPositiveButtonRes(int resId,DialogInterface.OnClickListener listener) {
        if (resId == 0) {
            return setPositiveButton(null,listener);
        }
        return setPositiveButton(getContext().getString(resId),listener);
    }

    public  UnlockDialog  setNegativeButtonRes(int resId,DialogInterface.OnClickListener listener) {
        if (resId == 0) {
            return setNegativeButton(null,listener);
        }
        return setNegativeButton(getContext().getString(resId),listener);
    }

    @Override
    public void onClick(View v) {
        // The positive listener receives which=1 and the negative listener which=2. The close
        // button has no listener of its own.
        if (v == positiveButton && positiveListener != null) {
            positiveListener.onClick(this, 1);
        } else if (v == negativeButton && negativeListener != null) {
          negativeListener.onClick(this, 2);
        }

        // Positive and close go through cancel, so a cancel listener also fires, while negative
        // only dismisses. Closing runs after the listener, so the listener still sees the dialog
        // open.
        if (v == positiveButton || v == closeButton) {
            cancel();
        } else if (v == negativeButton) {
            dismiss();
        }
    }
}
