package com.obdedex.com.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.ui.TodoInfoListener;

public abstract class TodoInfoBinding extends ViewDataBinding {
    @Bindable
    protected ScheduleController schedule;
    @Bindable
    protected Todo todo;
    @Bindable
    protected TodoInfoListener presenter;
    @Bindable
    protected boolean isNew;
    @NonNull
    public final ImageView imageCategoryIcon;
    @NonNull
    public final CheckBox allDayCheckBox;
    @NonNull
    public final TextView nameEdit;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final FrameLayout scrollViewport;
    @NonNull
    public final TextView textView;

    /**
     * Receives the view references already located in the layout and keeps them in the public
     * final fields; the binding component, root view and local field count go to ViewDataBinding
     * unchanged.
     */
    protected TodoInfoBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , ImageView imageCategoryIcon
            , CheckBox allDayCheckBox
            , TextView nameEdit
            , NestedScrollView scrollView
            , FrameLayout scrollViewport
            , TextView textView
            ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageCategoryIcon = imageCategoryIcon;
        this.allDayCheckBox = allDayCheckBox;
        this.nameEdit = nameEdit;
        this.scrollView = scrollView;
        this.scrollViewport = scrollViewport;
        this.textView = textView;
    }

    @Nullable
    public ScheduleController getSchedule() { return schedule; }

    @Nullable
    public Todo getTodo() { return todo; }

    @Nullable
    public TodoInfoListener getPresenter() { return presenter; }

    /**
     * A primitive boolean, so it reads false until setIsNew is called, while the other three
     * getters can return null.
     */
    public boolean getIsNew() { return isNew; }

    @NonNull
    public static TodoInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with the application's default binding
        // component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static TodoInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil returns a ViewDataBinding for the layout id, and the cast relies on
        // fragment_todo_info being bound by this type.
        return (TodoInfoBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_todo_info, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static TodoInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static TodoInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // A null parent with attachToRoot false returns the inflated view unattached, so the
        // root's XML layout parameters are not resolved against any parent.
        return (TodoInfoBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_todo_info, null, false, bindingComponent);
    }
    public static TodoInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static TodoInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Binds a view that has already been inflated from fragment_todo_info, rather than
        // inflating a new one.
        return (TodoInfoBinding)bind(bindingComponent, view, R.layout.fragment_todo_info);
    }

    /**
     * Implementations store the value and schedule a rebind; the getters above return whatever was
     * last set here.
     */
    public abstract void setTodo(@Nullable Todo Todo);
    public abstract void setSchedule(@Nullable ScheduleController Schedule);
    public abstract void setPresenter(@Nullable TodoInfoListener Presenter);
    public abstract void setIsNew(boolean IsNew);
}
