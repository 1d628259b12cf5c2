package com.obdedex.com.myevents.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.util.LogHelper.Logger;
import com.obdedex.com.util.image.ImageLoaderFactory;

public class EventItemViewHolder extends ClickableViewHolder {
    public TextView titleView;
    public TextView subTitleView;
    public ImageView thumbView;
    public ImageView dotView;
    public TextView cateNameView;
    public CheckBox checkBox;

    public EventItemViewHolder(LayoutInflater inflater, EventItem item, ViewGroup parent) {
        // Inflates the layout named by item.layoutRes, so different event types can share this
        // holder while using different layouts.
        this(inflater.inflate(item.layoutRes, parent, false));
    }

    public EventItemViewHolder(View itemView) {
        super(itemView);
        titleView = findView(R.id.title);
        subTitleView = findView(R.id.subTitle);
        thumbView = findView(R.id.thumb);
        dotView = findView(R.id.dot);
        cateNameView = findView(R.id.cate_name);
        checkBox = findView(R.id.checkbox);
    }

    protected <T> T findView(@IdRes int id) {
        // Unchecked cast to the type of the receiving field; it returns null when the layout has
        // no view with that id.
        return (T) itemView.findViewById(id);
    }

    public void setTitle(CharSequence text) {
        if (titleView == null) {
            return;
        }
        // Null becomes an empty string, so the title view is cleared instead of keeping a recycled
        // value.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        titleView.setText(text);

    }

    public void setSubTitle(CharSequence text) {
        if (subTitleView == null) {
            return;
        }
        // An empty subtitle hides the view completely instead of leaving a blank line.
        if (TextUtils.isEmpty(text)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
        }
        subTitleView.setText(text);

    }

    /**
     * The same colour tints the category text and the dot; the dot uses SRC_ATOP, so only its
     * opaque pixels take the colour.
     */
    public void setColor(int color) {
        if (cateNameView != null) {
            cateNameView.setTextColor(color);
        }
        if (dotView != null) {
            dotView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void bind(Context context, EventItem book) {
        super.bind(context, book);
        // The row and the checkbox both go to onClick below, which tells them apart by the clicked
        // view.
        itemView.setOnClickListener(this);
        if (checkBox != null) {
            checkBox.setOnClickListener(this);
            checkBox.setChecked(this.book.content.selected);
        }
        EventItem.EventContent content = book.content;
        // The priority value is used directly as a colour.
        setColor(content.priority);
        setTitle(content.title);
        setSubTitle(content.subTitle);
        if (book.content != null && book.content.data instanceof Todo) {
            if (titleView != null) {
                titleView.setAlpha(book.content.selected ? 0.5f : 1.0f);
            }
            boolean isDone = ScheduleFormatter.isDone(((Todo) book.content.data));
            if (subTitleView != null) {
                subTitleView.setEnabled(!isDone);
            }
        } else {
            if (titleView != null) {
                titleView.setAlpha(1.0f);
            }
            if (subTitleView != null) {
                subTitleView.setEnabled(true);
            }
        }
        if (content.thumb != null && thumbView != null) {
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderFactory.get(context).display(content.thumb, thumbView);
        }

        if (cateNameView != null) {
            cateNameView.setVisibility(View.VISIBLE);
            cateNameView.setText(content.cateName);
        }
        setBackground(content.getBackgroundRes(), content);
    }

    /**
     * Hook for subclasses; this version sets only the background resource and does not use
     * content.
     */
    protected void setBackground(int res, EventItem.EventContent content) {

        itemView.setBackgroundResource(res);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == checkBox) {
            if (book.type == EventItem.EventType.TODO) {
                Todo todo = (Todo) book.content.data;
                ScheduleController.getInstance().checkTodo(todo, checkBox.isChecked(), true);
                book.content.selected = todo.getStatus() == 1;
            }
            return;
        }
        Logger.debug("EventItemViewHolder", "onClick:" + view + ", data=" + book);
        // Any other click publishes an EventMessage with action 10 and the item's data, event time
        // and type.
        EventMessage eventMessage = EventMessage.obtain();
        eventMessage.action = 10;
        eventMessage.data = book.content.data;
        eventMessage.eventTime = book.content.eventTime;
        eventMessage.type = book.type;
        if (book.type == EventItem.EventType.AGENDA) {
            long eventTime = book.content.eventTime;
            eventMessage.data = book.content.data;
            eventMessage.eventTime = eventTime;
        } else if (book.type == EventItem.EventType.TODO) {
            eventMessage.data = book.content.data;
        }
        ScheduleController.getInstance().publishEvent(eventMessage);
    }

}
