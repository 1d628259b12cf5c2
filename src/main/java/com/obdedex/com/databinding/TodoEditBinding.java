package com.obdedex.com.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.schedule.SchCategoryView;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.ui.AgendaEditActions;

public abstract class TodoEditBinding extends ViewDataBinding {
    @Bindable
    protected Todo mTodo;
    @Bindable
    protected AgendaEditActions mPresenter;
    @Bindable
    protected boolean mNewMode;
    @Bindable
    protected boolean mRepeating;
    @NonNull
    public final ImageView btnClose;
    @NonNull
    public final SchCategoryView categoryView;
    @NonNull
    public final EditText editName;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final FrameLayout repeatContainer;
    @NonNull
    public final CheckBox allDay;
    @NonNull
    public final TextView labelTime;
    @NonNull
    public final EditText editNote;
    /**
     * Only stores the views passed in by the subclass. localFieldCount goes straight to
     * ViewDataBinding.
     */
    protected TodoEditBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , ImageView btnClose
        , SchCategoryView categoryView
        , EditText editName
        , ScrollView scrollView
        , FrameLayout repeatContainer
        , CheckBox allDay
        , TextView labelTime
        , EditText editNote
        ) {
        super(bindingComponent, root, localFieldCount);
        this.btnClose = btnClose;
        this.categoryView = categoryView;
        this.editName = editName;
        this.scrollView = scrollView;
        this.repeatContainer = repeatContainer;
        this.allDay = allDay;
        this.labelTime = labelTime;
        this.editNote = editNote;
    }
    /**
     * The getters below return the last value stored in the protected fields. Setting a field
     * directly skips any rebind the setter performs.
     */
    public abstract void setTodo(@Nullable Todo todo);
    @Nullable
    public Todo getTodo() {
        return mTodo;
    }
    public abstract void setPresenter(@Nullable AgendaEditActions presenter);
    @Nullable
    public AgendaEditActions getPresenter() {
        return mPresenter;
    }
    public abstract void setNewMode(boolean newMode);
    public boolean getNewMode() {
        return mNewMode;
    }
    public abstract void setRepeating(boolean repeating);
    public boolean getRepeating() {
        return mRepeating;
    }
    @NonNull
    public static TodoEditBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static TodoEditBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The result is always a binding for fragment_todo_edit. attachToRoot follows
        // LayoutInflater rules, so with a null root there is nothing to attach to.
        return (TodoEditBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_todo_edit, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static TodoEditBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static TodoEditBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached; the caller adds the root view itself.
        return (TodoEditBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_todo_edit, null, false, bindingComponent);
    }
    public static TodoEditBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static TodoEditBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The view is expected to be the root of an inflated fragment_todo_edit layout, since the
        // layout id is passed along with it.
        return (TodoEditBinding)bind(bindingComponent, view, R.layout.fragment_todo_edit);
    }
}
