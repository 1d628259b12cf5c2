/*
 * Shows a dialog that cannot be cancelled, whose body is an HTML string resource with each link
 * replaced by a CustomUrlSpan in a fixed colour. onStart sizes and locks the window before
 * super.onStart shows it. onViewCreated builds the text and wires the two buttons. Declining
 * dismisses the dialog and finishes the host activity. Accepting dismisses it and then calls the
 * listener given to setDismissListener, and since the overridden onDismiss only logs, that
 * listener runs only from this button.
 */
package com.obdedex.com;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class PrivateProtocolDialogFragment extends DialogFragment {
    /**
     * Kept within the 23-character limit that older Android versions place on log tags.
     */
    private static final String TAG = "PrivateProtocolDialogFr";

    private DialogInterface.OnDismissListener dismissListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_private_protocol, container, false);
    }

    @Override
    public void onDestroy() {
        // Releases the listener when the fragment is destroyed, so a recreated fragment has none
        // until setDismissListener is called again.
        dismissListener = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d(TAG, "onDismiss: ");
    }

    @Override
    public void onStart() {
        try {
            // A colour of 0 is fully transparent, so only the layout's own background is drawn; a
            // missing dialog or window throws here and is caught, leaving the default size and
            // cancel behaviour.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            lp.width = getResources().getDimensionPixelSize(R.dimen.sw_px_300);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(lp);
            // Together these stop back presses and outside touches from closing the dialog, so the
            // two buttons are the only exits.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // super.onStart shows the dialog, so the window attributes are applied before it appears.
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = view.findViewById(R.id.tv_content);
        String html = getString(R.string.private_protocol_1);
        // The mode argument exists from API 24, and FROM_HTML_MODE_LEGACY parses the same way as
        // the one-argument call used on older versions.
        Spanned text = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) :
                Html.fromHtml(html);
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence charSequence = textView.getText();
        // If the held text is not Spannable, the links keep their default URLSpan handling.
        if (charSequence instanceof Spannable) {
            int end = charSequence.length();
            Spannable spannable = (Spannable) charSequence;
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            // The URLSpan array and every start and end offset are read from the original text,
            // because clearSpans below empties this copy, dropping any other HTML styling as well.
            SpannableStringBuilder ssb = new SpannableStringBuilder(charSequence);
            // 清除所有的旧的Span
            ssb.clearSpans();
            for (URLSpan span : urlSpans) {
                String privacyUrl = "https://policy.example/service_policy";
                CustomUrlSpan customUrlSpan;
                // A link whose URL equals this address gets the first title, and every other link
                // gets the second.
                if (span.getURL().equals(privacyUrl)) {
                    customUrlSpan = new CustomUrlSpan(span.getURL(), "Mori用户服务协议", getContext());
                } else {
                    customUrlSpan = new CustomUrlSpan(span.getURL(), "Mori个人信息保护政策", getContext());
                }
                ssb.setSpan(customUrlSpan, spannable.getSpanStart(span), spannable.getSpanEnd(span),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The colour is added explicitly because the original link styling was cleared
                // with the other spans.
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#187CEA")),
                        spannable.getSpanStart(span), spannable.getSpanEnd(span),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(ssb);
        }
        view.findViewById(R.id.tv_not_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids an exception if the click arrives after the
                // activity has saved its state.
                dismissAllowingStateLoss();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        view.findViewById(R.id.tv_iknow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (dismissListener != null) {
                    dismissListener.onDismiss(getDialog());
                }
            }
        });
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
