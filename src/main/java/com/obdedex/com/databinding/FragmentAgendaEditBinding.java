/*
 * Declares the binding for the agenda edit layout. It holds three views, fixed at construction,
 * and three bindable variables: the agenda, the action handler and an editable flag. A concrete
 * subclass stores these variables and applies them to the views through the abstract setters. The
 * static inflate and bind methods create or attach an instance for R.layout.fragment_agenda_edit
 * and cast the result to this type.
 */
package com.obdedex.com.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.schedule.Agenda;
import com.obdedex.com.schedule.SchCategoryView;
import com.obdedex.com.schedule.ui.AgendaEditActions;

public abstract class FragmentAgendaEditBinding extends ViewDataBinding {
    // 当前日程
    @android.databinding.Bindable
    protected Agenda mAgenda;
    // 事件响应接口
    @android.databinding.Bindable
    protected AgendaEditActions mPresenter;
    // 是否可编辑
    @android.databinding.Bindable
    protected boolean mEditable;
    @NonNull
    public final ImageView imageLocation;
    // 日程分类
    @NonNull
    public final SchCategoryView categoryView;
    @NonNull
    public final TextView textTitle;

    /**
     * The three views are assigned once and never replaced. The bindingComponent, the root and
     * localFieldCount are handed to ViewDataBinding unchanged.
     */
    protected FragmentAgendaEditBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount, ImageView imageLocation, SchCategoryView categoryView, TextView textTitle) {
        super(bindingComponent, root_, localFieldCount);
        this.imageLocation = imageLocation;
        this.categoryView = categoryView;
        this.textTitle = textTitle;
    }
    @Nullable
    public Agenda getAgenda() {
        return mAgenda;
    }
    @Nullable
    public AgendaEditActions getPresenter() {
        return mPresenter;
    }
    public boolean isEditable() {
        return mEditable;
    }
    /**
     * The getters only return the stored fields. Storing a new value, and any view update it
     * causes, is left to the subclass implementations of these setters.
     */
    public abstract void setAgenda(@Nullable Agenda agenda);
    public abstract void setPresenter(@Nullable AgendaEditActions presenter);
    public abstract void setEditable(boolean editable);

    @NonNull
    public static FragmentAgendaEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The overloads without a binding component pass DataBindingUtil.getDefaultComponent() in its place.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The cast assumes that DataBindingUtil returns a subclass of this type for this layout id.
     * With attachToParent false, parent only supplies layout parameters for the root and the root
     * is not added to it.
     */
    @NonNull
    public static FragmentAgendaEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentAgendaEditBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_agenda_edit, parent, attachToParent, bindingComponent);
    }
    @NonNull
    public static FragmentAgendaEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The layout is inflated with no parent and without attaching, so the root gets no layout
     * parameters from a container until it is added somewhere.
     */
    @NonNull
    public static FragmentAgendaEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentAgendaEditBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_agenda_edit, null, false, bindingComponent);
    }
    public static FragmentAgendaEditBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The view is wrapped without inflating anything. It must come from
     * R.layout.fragment_agenda_edit, because that layout id is what the base bind method is given.
     */
    public static FragmentAgendaEditBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentAgendaEditBinding)bind(bindingComponent, view, R.layout.fragment_agenda_edit);
    }
}
