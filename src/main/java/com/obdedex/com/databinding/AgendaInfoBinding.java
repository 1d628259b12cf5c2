/*
 * Declares the typed binding for the view_agenda_info layout: three views fixed at construction,
 * five bindable values, and static factories that inflate or bind that layout through
 * DataBindingUtil. The setters are abstract, so the concrete subclass decides which redraw each
 * value triggers, while the getters here only read the stored fields back. Callers get an instance
 * from inflate or bind and then call the setters; the views change when the binding runs its
 * pending bindings.
 */
package com.obdedex.com.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.schedule.Agenda;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.ui.DeleteActions;

public abstract class AgendaInfoBinding extends ViewDataBinding {

    @NonNull
    public final ImageView closeButton;
    /**
     * Written only by the subclass setters, so each getter returns null (false for selected) until
     * its setter has run.
     */
    @android.databinding.Bindable
    protected Agenda agenda;
    @android.databinding.Bindable
    protected ScheduleController category;
    @android.databinding.Bindable
    protected DeleteActions handler;
    @NonNull
    public final TextView nameView;
    @android.databinding.Bindable
    protected String cateName;
    @NonNull
    public final TextView titleView;
    @android.databinding.Bindable
    protected boolean selected;

    protected AgendaInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , ImageView closeButton
            , TextView nameView
            , TextView titleView
    ) {
        // The base class gets the root view and local field count; the three views are kept as
        // public final fields for callers.
        super(bindingComponent, root, localFieldCount);
        this.closeButton = closeButton;
        this.nameView = nameView;
        this.titleView = titleView;
    }
    public abstract void setSelected(boolean selected);

    @Nullable
    public Agenda getAgenda() {
        return agenda;
    }

    public abstract void setAgenda(@Nullable Agenda agenda);
    @Nullable
    public ScheduleController getCategory() {
        return category;
    }

    public abstract void setCategory(@Nullable ScheduleController category);
    @Nullable
    public DeleteActions getHandler() {
        return handler;
    }

    public abstract void setHandler(@Nullable DeleteActions handler);
    public boolean getSelected() {
        return selected;
    }

    @Nullable
    public String getCateName() {
        return cateName;
    }

    public abstract void setCateName(@Nullable String cateName);
    @NonNull
    public static AgendaInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default component; the four-argument form lets a caller supply its
        // own DataBindingComponent.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AgendaInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (AgendaInfoBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.view_agenda_info, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static AgendaInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AgendaInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and attachToRoot false, so the caller must add the binding's
        // root view to a view tree itself.
        return (AgendaInfoBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.view_agenda_info, null, false, bindingComponent);
    }
    public static AgendaInfoBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static AgendaInfoBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Binds a view already inflated from view_agenda_info; the cast relies on the view coming
        // from that layout.
        return (AgendaInfoBinding)bind(bindingComponent, view, R.layout.view_agenda_info);
    }
}
