/*
 * CustomTab wraps a FrameLayout that its parent adds to the tab strip; the frame holds a centred
 * TextView for the text and, optionally, a custom view that hides that TextView. A click on the
 * frame goes to the parent's selectTab, and the parent pushes selection back through
 * setSelectedState to the frame and custom view, so selector backgrounds and colours in custom
 * layouts follow it. The parent sets position when the tab is added.
 */
package com.obdedex.com.common.widget.tab;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One tab of a BaseTabLayout and the listener of tab selection. A tab is a frame in the tab strip
 * that shows its text, or a custom layout set with setCustomView / setLayout.
 */
public class TabHolder {

    public interface TabSelectedListener {
        void onTabSelected(CustomTab customTab);

        void onTabUnselected(CustomTab customTab);

        void onTabReselected(CustomTab customTab);
    }

    public static class CustomTab {
        final BaseTabLayout parent;
        final FrameLayout view;
        private final TextView textView;
        private View customView;
        private CharSequence text;
        private Object tag;
        /**
         * -1 until the tab is added to a BaseTabLayout.
         */
        int position = -1;

        CustomTab(BaseTabLayout parent) {
            this.parent = parent;
            view = new FrameLayout(parent.getContext());
            textView = new TextView(parent.getContext());
            view.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            applyDefaultStyle();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public CustomTab setText(CharSequence text) {
            this.text = text;
            textView.setText(text);
            // A custom layout shows the title too if it has a TextView with id android.R.id.text1.
            View label = customView == null ? null : customView.findViewById(android.R.id.text1);
            if (label instanceof TextView) {
                ((TextView) label).setText(text);
            }
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        public CustomTab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public int getPosition() {
            return position;
        }

        /** The tab's own view in the strip. */
        public View getView() {
            return view;
        }

        public View getCustomView() {
            return customView;
        }

        public CustomTab setCustomView(View custom) {
            // Replaces any earlier custom view; passing null shows the text view again.
            if (customView != null) {
                view.removeView(customView);
            }
            customView = custom;
            textView.setVisibility(custom == null ? View.VISIBLE : View.GONE);
            if (custom != null) {
                view.addView(custom);
                // Copies the frame's current selected state, so a view set after selection looks
                // selected at once.
                custom.setSelected(view.isSelected());
            }
            return this;
        }

        public CustomTab setCustomView(int layoutId) {
            // The frame supplies layout params only; setCustomView attaches the inflated view.
            return setCustomView(LayoutInflater.from(view.getContext()).inflate(layoutId, view, false));
        }

        /** Shows the tab with that layout instead of its text. */
        public CustomTab setLayout(int layoutId) {
            return setCustomView(layoutId);
        }

        /** The default look: padding around the content and a minimum width. */
        public void applyDefaultStyle() {
            // 12dp; example: at density 2, pad is 24px, vertical padding 12px and minimum width
            // 144px.
            int pad = (int) (12 * view.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad / 2, pad, pad / 2);
            view.setMinimumWidth(pad * 6);
        }

        public boolean isSelected() {
            // Compares this tab's position with the parent's selected position.
            return parent.getSelectedTabPosition() == position;
        }

        public void select() {
            parent.selectTab(this);
        }

        void setSelectedState(boolean selected) {
            // The frame's selected state drives state-list drawables on it; the custom view is set
            // separately since it is its own view.
            view.setSelected(selected);
            if (customView != null) {
                customView.setSelected(selected);
            }
        }
    }
}
