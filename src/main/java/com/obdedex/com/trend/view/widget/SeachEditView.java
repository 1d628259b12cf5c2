/*
 * Search bar that wraps an EditText and a clear button, inflated into itself from
 * search_view_layout. A text watcher shows the clear button only while the field holds text.
 * Clearing first empties the field, which hides the button through that watcher, and then calls
 * the optional clear listener. setSearchViewListener switches the bar to a tap-only mode: the edit
 * field is hidden and taps on the search layout go to the given listener.
 */
package com.obdedex.com.trend.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obdedex.com.R;

public class SeachEditView extends RelativeLayout {
    private EditText editView;
    private View rootView;
    private View searchLayout;
    private View clearBtn;

    public SeachEditView(Context context) {
        super(context);
        initViews();
    }

    public SeachEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SeachEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        // Inflating with this as the root attaches the layout under this RelativeLayout, so the
        // lookups on rootView find its children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.search_view_layout, this);
        searchLayout = rootView.findViewById(R.id.search_layout);
        editView = rootView.findViewById(R.id.editview);
        clearBtn = rootView.findViewById(R.id.clear_btn);
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the button's layout space reserved while the
                // field is empty.
                if (s.toString().length() > 0) {
                    clearBtn.setVisibility(VISIBLE);
                } else {
                    clearBtn.setVisibility(INVISIBLE);
                }
            }
        });
        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires the watcher above, which hides the button before the external
                // listener runs.
                editView.setText("");
                if (clearListener != null) {
                    clearListener.onClick(v);
                }
            }
        });
    }

    /**
     * Optional; when null, clearing only empties the field.
     */
    private OnClickListener clearListener;

    public String getText() {

        return editView.getText().toString();
    }


    /**
     * No method in this class makes the edit field visible again after this call.
     */
    public void setSearchViewListener(OnClickListener listener) {
        editView.setVisibility(View.INVISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
        searchLayout.setOnClickListener(listener);
    }

    public void setEditTextOnKeyListener(View.OnKeyListener listener) {
        editView.setOnKeyListener(listener);
    }

    public EditText getEditText() {
        return editView;
    }

    public void setOnClearClickListener(OnClickListener listener) {
        clearListener = listener;
    }
}
