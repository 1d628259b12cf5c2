/*
 * Alert dialog with a title, a message, a close icon and up to two buttons, configured through
 * chainable setters. setContentView in the constructor triggers onContentChanged, which looks up
 * the views, wires the clicks and hides both buttons. The setters therefore work only after
 * construction. Each button setter updates visibility and then rebalances the button widths.
 * onClick runs the matching listener before closing the dialog.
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
import com.obdedex.com.editor.util.ValueUtil;

public class UnlockAlertDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Listener for button1, the negative button, which is reported with which = 1.
     */
    private DialogInterface.OnClickListener mOnClickListener1;
    private TextView button1;
    private TextView button2;
    /**
     * Listener for button2, the positive button, which is reported with which = 2.
     */
    private DialogInterface.OnClickListener mOnClickListener2;
    private TextView message;
    private TextView titleView;
    private View closeIcon;

    public UnlockAlertDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.view_unlock_dialog);
        // The dialog spans the full screen width and only as much height as its content needs.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().getAttributes();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        button1 = (TextView) findViewById(R.id.button1);
        button2 = (TextView) findViewById(R.id.button2);
        titleView = (TextView) findViewById(R.id.dialog_title);
        message = (TextView) findViewById(R.id.message);
        closeIcon = findViewById(R.id.buttonClose);
        closeIcon.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);

        // Both buttons start hidden, and setNegativeButton and setPositiveButton show them only
        // when given non-empty text.
        setNegativeButton(null, null);
        setPositiveButton(null, null);

    }

    public UnlockAlertDialog setMessage(String msg) {
        message.setText(msg);
        return this;
    }

    public UnlockAlertDialog setMessage(int msg) {
        message.setText(msg);
        return this;
    }

    public UnlockAlertDialog setTitle(String title) {
        // The cast selects the overridden setTitle(CharSequence); without it this overload would
        // call itself endlessly.
        setTitle((CharSequence) title);
        return this;
    }

    public UnlockAlertDialog setTitleSize(int textsize) {
        titleView.setTextSize(textsize);
        return this;
    }

    public UnlockAlertDialog setMessageSize(int textsize) {
        message.setTextSize(textsize);
        return this;
    }


    @Override
    public void setTitle(@Nullable CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) message.getLayoutParams();
        // With no title, the title view collapses and the message gets a 12dp top margin instead,
        // e.g. 36px at density 3; with a title the margin is 0.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            int h = (int) (12 * getContext().getResources().getDisplayMetrics().density);
            lp.topMargin = h;
        } else {
            titleView.setVisibility(View.VISIBLE);
            lp.topMargin = 0;
        }
        // The margin was changed on the existing layout params, so a new layout pass is requested
        // for it to take effect.
        message.requestLayout();
    }

    public UnlockAlertDialog setNegativeButton(String negativeButton, DialogInterface.OnClickListener onClickListener) {
        mOnClickListener1 = onClickListener;
        if (TextUtils.isEmpty(negativeButton)) {
            button1.setVisibility(View.GONE);
            button1.setText(null);
        } else {
            button1.setText(negativeButton);
            button1.setVisibility(View.VISIBLE);
        }
        layoutButtons();
        return this;
    }

    public UnlockAlertDialog setPositiveButton(String positiveButton, DialogInterface.OnClickListener onClickListener) {
        mOnClickListener2 = onClickListener;
        if (TextUtils.isEmpty(positiveButton)) {
            button2.setVisibility(View.GONE);
        } else {
            button2.setText(positiveButton);
            button2.setVisibility(View.VISIBLE);
        }
        layoutButtons();
        return this;
    }

    /**
     * With both buttons visible, each gets weight 1 so they share the row equally. A lone negative
     * button gets a fixed 150dp width, and a lone positive button fills the row. With neither
     * visible, nothing is changed.
     */
    private void layoutButtons() {
        if (button1.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) button1.getLayoutParams();
            if (button2.getVisibility() == View.VISIBLE) {
                lp1.weight = 1;
                lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;

                lp1 = (LinearLayout.LayoutParams) button2.getLayoutParams();
                lp1.weight = 1;
                lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp1.weight = 0;
                lp1.width = ValueUtil.dip2px(getContext(), 150);
            }
        } else {
            if (button2.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) button2.getLayoutParams();
                lp1.weight = 1;
                lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    public UnlockAlertDialog setNegativeButton(int negativeButton, DialogInterface.OnClickListener onClickListener) {
        // Resource id 0 counts as no text and hides the button, while the listener is still
        // stored.
        return negativeButton == 0 ? setNegativeButton((String) null, onClickListener) :
                setNegativeButton(getContext().getString(negativeButton), onClickListener);
    }

    public UnlockAlertDialog setPositiveButton(int positiveButton, DialogInterface.OnClickListener onClickListener) {
        return positiveButton == 0 ? setPositiveButton((String) null, onClickListener) :
                setPositiveButton(getContext().getString(positiveButton), onClickListener);
    }

    @Override
    public void onClick(View view) {
        // The listener runs first, then button1 and the close icon cancel the dialog while button2
        // dismisses it. The close icon calls no listener.
        if (view == button1 && mOnClickListener1 != null) {
            mOnClickListener1.onClick(this, 1);
        } else if (view == button2 && mOnClickListener2 != null) {
            mOnClickListener2.onClick(this, 2);
        }

        if (view == button1 || view == closeIcon) {
            cancel();
        } else if (view == button2) {
            dismiss();
        }
    }
}
