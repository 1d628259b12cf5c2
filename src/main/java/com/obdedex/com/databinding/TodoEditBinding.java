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
    protected Todo todo;
    @Bindable
    protected AgendaEditActions presenter;
    @Bindable
    protected boolean newMode;
    @Bindable
    protected boolean repeating;
    @NonNull
    public final ImageView closeButton;
    @NonNull
    public final SchCategoryView categoryView;
    @NonNull
    public final EditText titleEdit;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final FrameLayout repeatContainerLayout;
    @NonNull
    public final CheckBox allDayCheck;
    @NonNull
    public final TextView timeLabel;
    @NonNull
    public final EditText noteEdit;
    protected TodoEditBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , ImageView closeButton
        , SchCategoryView categoryView
        , EditText titleEdit
        , ScrollView scrollView
        , FrameLayout repeatContainerLayout
        , CheckBox allDayCheck
        , TextView timeLabel
        , EditText noteEdit
        ) {
        // Only stores the views a subclass has located; the superclass receives localFieldCount,
        // the number of observed fields.
        super(bindingComponent, root, localFieldCount);
        this.closeButton = closeButton;
        this.categoryView = categoryView;
        this.titleEdit = titleEdit;
        this.scrollView = scrollView;
        this.repeatContainerLayout = repeatContainerLayout;
        this.allDayCheck = allDayCheck;
        this.timeLabel = timeLabel;
        this.noteEdit = noteEdit;
    }
    /**
     * Setters are abstract so a subclass can mark its own dirty state and request a rebind. Each
     * getter here returns the last value stored, which is null or false until something sets it.
     */
    public abstract void setTodo(@Nullable Todo todo);
    @Nullable
    public Todo getTodo() {
        return todo;
    }
    public abstract void setPresenter(@Nullable AgendaEditActions presenter);
    @Nullable
    public AgendaEditActions getPresenter() {
        return presenter;
    }
    public abstract void setNewMode(boolean newMode);
    public boolean getNewMode() {
        return newMode;
    }
    public abstract void setRepeating(boolean repeating);
    public boolean getRepeating() {
        return repeating;
    }
    @NonNull
    public static TodoEditBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component; the four-argument overload does the
        // actual inflation.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static TodoEditBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (TodoEditBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_todo_edit, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static TodoEditBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static TodoEditBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // to a view hierarchy itself.
        return (TodoEditBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_todo_edit, null, false, bindingComponent);
    }
    public static TodoEditBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static TodoEditBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Wraps an already inflated view tree as this binding; the layout id passed along selects
        // which binding to build.
        return (TodoEditBinding)bind(bindingComponent, view, R.layout.fragment_todo_edit);
    }
}
