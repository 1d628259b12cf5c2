/*
 * SchCategoryView is a horizontally scrolling strip of category items followed by an "add" button,
 * all children of one inner LinearLayout. setData rebuilds the strip: it marks the item whose id
 * matches selectedId, then simulates a click on the first item. Clicking an item moves the
 * highlight, updates selectedId and notifies the listener with the category and its index.
 * Clicking the add button notifies the listener with null and -1 and changes no selection.
 */
package com.obdedex.com.schedule;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obdedex.com.R;
import com.obdedex.com.editor.util.DensityUtil;

import java.util.List;

/**
 * 日程的类别列表
 */
public class SchCategoryView extends HorizontalScrollView implements View.OnClickListener {
    private OnItemSelectedListener onItemSelectedListener;
    private ViewGroup container;
    private List<SchCategory> categories;
    private int padding;
    private SchCategoryItemView selectedView;
    private long selectedId;
    private View addButton;

    public SchCategoryView(Context context) {
        this(context, null);
    }

    public SchCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SchCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The initial selectedId comes from the first attribute of R.styleable.SchCategoryView,
        // defaulting to 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SchCategoryView);
        selectedId = a.getInteger(0, 0);
        a.recycle();

        // Must run before any setData call, because refreshViews relies on container, addButton
        // and padding.
        initViews();

    }

    public List<SchCategory> getData() {
        return categories;
    }

    public void setData(List<SchCategory> categories) {
        this.categories = categories;
        refreshViews();
    }

    private void refreshViews() {
        // Also detaches addButton, so it can be added again at the end without already having a
        // parent.
        container.removeAllViews();
        if (categories != null) {
            int N = categories.size();
            for (int i = 0; i < N; i++) {
                SchCategory category = categories.get(i);
                View view = createItemView(category, i);
                container.addView(view);
            }

            container.addView(addButton);

            // The click on the first item overrides any preselection: if the matching category was
            // third, the first item's selectItem deselects it, sets selectedId to the first
            // category's id and fires the listener.
            if(categories.size()>0) {
                onClick(container.getChildAt(0));
            }
        }
    }

    private View createItemView(SchCategory category, int position) {
        SchCategoryItemView itemView = new SchCategoryItemView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Items after the first get a left gap of padding; the container's own side padding spaces
        // the ends.
        if (position > 0) {
            layoutParams.leftMargin = padding;
        }
        itemView.setLayoutParams(layoutParams);
        itemView.setCategory(category);

        // Marks the preselected item directly, without going through selectItem, so no listener
        // call happens here.
        if (category.getCateId() == selectedId) {
            itemView.setSelected(true);
            selectedView = itemView;
        }

        itemView.setOnClickListener(this);

        return itemView;
    }

    private void initViews() {
        padding = DensityUtil.dpToPx(getContext(), 12.0F);

        container = new LinearLayout(getContext());
        container.setPadding(padding, 0, padding, 0);
        addView(container, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        addButton = LayoutInflater.from(getContext()).inflate(R.layout.view_sch_category_add, container, false);
        // Inflating with the container as parent but attachToRoot false gives LinearLayout params,
        // which this cast needs.
        MarginLayoutParams lp = (MarginLayoutParams) addButton.getLayoutParams();
        lp.leftMargin = padding;
        addButton.setOnClickListener(this);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof SchCategoryItemView) {
            SchCategoryItemView itemView = (SchCategoryItemView) v;
            selectItem(itemView, itemView.getCategory());
        } else if (v == addButton && onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(null, -1);
        }
    }

    private void selectItem(SchCategoryItemView view, SchCategory category) {
        // Tapping the selected item again returns early, so the listener is not called twice.
        if (selectedView == view) {
            return;
        }

        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        selectedView = view;
        if (selectedView != null) {
            selectedView.setSelected(true);
        }

        selectedId = category.getCateId();

        if (onItemSelectedListener != null) {
            // The position comes from indexOf on the current list, so it relies on how SchCategory
            // defines equality.
            onItemSelectedListener.onItemSelected(category, categories.indexOf(category));
        }
    }

    public long getSelectedId() {
        return selectedId;
    }

    public SchCategoryItemView getSelectedView() {
        return selectedView;
    }

    public static interface OnItemSelectedListener {
        /**
         * 选中列表项
         *
         * @param category 选中的项（null表示为新建分类），
         * @param position data中位置或者为-1（分类不存在）
         */
        void onItemSelected(SchCategory category, int position);
    }
}
