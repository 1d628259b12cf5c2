package com.obdedex.com.myevents.calendar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obdedex.com.R;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.myevents.EventCallback;
import com.obdedex.com.myevents.builder.BookTabs;
import com.obdedex.com.schedule.calendar.AgendaHelper;
import com.obdedex.com.util.Interpolators;
import com.obdedex.com.util.StatUtil;

/**
 * Dialog for picking what kind of event to add.
 */
public class EventAddDialogFragment extends FullScreenDialogFragment implements View.OnClickListener {

    /**
     * Analytics tag passed with most tracked clicks and to onResult; null until setSource is
     * called.
     */
    private String source;
    private EventCallback listener;

    private View buttonLayout;
    private View scheduleLayout;
    private View paginationButton;
    private View longPageButton;
    private View closeButton;
    private View bgView;

    /**
     * When true, the button layout and the long-page and pagination options are hidden.
     */
    private boolean optionsHidden;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_dialog_event_add, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog_transparent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        longPageButton = view.findViewById(R.id.btn_create_long_page);
        longPageButton.setOnClickListener(this);
        paginationButton = view.findViewById(R.id.btn_create_pagination);
        paginationButton.setOnClickListener(this);
        View agendaButton = view.findViewById(R.id.btn_add_agenda);
        agendaButton.setOnClickListener(this);
        View todoButton = view.findViewById(R.id.btn_add_todo);
        todoButton.setOnClickListener(this);
        closeButton = view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        // The close button starts turned 45 degrees and the background starts transparent; onShow
        // animates both to their resting state.
        closeButton.setRotation(45);

        bgView = view.findViewById(R.id.bg_view);
        bgView.setAlpha(0);
        // The agenda option needs AgendaHelper to allow inserting events. Below, both schedule
        // options are hidden again when no schedule tab exists.
        agendaButton.setVisibility(AgendaHelper.canInsertEvent(getContext())? View.VISIBLE : View.GONE);

        buttonLayout = view.findViewById(R.id.btn_layout);
        scheduleLayout = view.findViewById(R.id.btn_schedule_layout);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY)
        , View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));

        // Applies a flag set through setOptionsHidden before the views existed.
        if (optionsHidden) {
            buttonLayout.setVisibility(View.GONE);
            longPageButton.setVisibility(View.GONE);
            paginationButton.setVisibility(View.GONE);
        }

        scheduleLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Recomputed on each layout: the pivot's y is the close button's top minus the
                // layout's top, and its x is half the layout's width.
                scheduleLayout.setPivotY(closeButton.getTop() - scheduleLayout.getTop());
                scheduleLayout.setPivotX(scheduleLayout.getWidth() / 2);
            }
        });

        if(!BookTabs.hasScheduleTab(getContext())){
            agendaButton.setVisibility(View.GONE);
            todoButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Every entry animation lasts 240 ms. The option groups are reset to transparent right
        // before their fade-in, so each showing starts from invisible.
        super.onShow(dialog);

        bgView.animate().alpha(1).setDuration(240).start();

        closeButton.animate().rotation(0).setDuration(240).setInterpolator(Interpolators.ENTER).start();

        scheduleLayout.setAlpha(0);
        scheduleLayout.animate().alpha(1).setDuration(240).setInterpolator(Interpolators.ENTER).start();
        buttonLayout.setAlpha(0);
        buttonLayout.animate().alpha(1).setDuration(240).setInterpolator(Interpolators.ENTER).start();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Window animations are turned off so that only the view animations in onShow and
            // dismissAnimated are seen.
            window.setWindowAnimations(R.style.noAnimation);
        }
        return dialog;
    }

    /**
     * Option buttons track analytics, call the listener only when one is set, and then dismiss at
     * once; the close button alone uses the animated exit.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_add_todo) {
            StatUtil.trackEvent(null, "EVENT_CLICK_PLAN_TODO");

            if (listener != null) {
                listener.onAddTodo();
            }
            StatUtil.trackEvent(null, "EVENT_CLICK_ADD_TODO", "source", source);
            dismiss();
        } else if (id == R.id.btn_add_agenda) {
            StatUtil.trackEvent(null, "EVENT_CLICK_ADD_AGENDA", "source", source);
            StatUtil.trackEvent(null, "EVENT_CLICK_PLAN_CALENDER", "source", source);
            if (listener != null) {
                listener.onAddAgenda();
            }
            dismiss();
        } else if (R.id.btn_create_long_page == id) {
            StatUtil.trackEvent(null, "EVENT_CLICK_ADD_OBDEDEX", "source", source);
            StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_LONGCHART",  "source", source);
            if (listener != null) {
                // true selects the long-page variant and false, below, the paginated one.
                listener.onResult(true, source);
            }
            dismiss();
        } else if (R.id.btn_create_pagination == id) {
            StatUtil.trackEvent(null, "EVENT_CLICK_ADD_OBDEDEX", "source", source);
            StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_PAGING", "source", source);
            if (listener != null) {
                listener.onResult(false, source);
            }
            dismiss();
        } else if (id == R.id.btn_close) {
            dismissAnimated();
        }
    }

    private void dismissAnimated() {
        // The fade lasts 200 ms, and the dialog is removed only in its end action; the qualified
        // super call is needed because this runs inside an anonymous Runnable.
        bgView.animate().alpha(0).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                EventAddDialogFragment.super.dismiss();
            }
        }).start();
        closeButton.animate().setDuration(200).rotation(45).start();
        scheduleLayout.animate().alpha(0).setDuration(200).start();
        buttonLayout.animate().alpha(0).setDuration(200).start();
    }

    public void setListener(EventCallback listener) {
        this.listener = listener;
    }

    public boolean isOptionsHidden() {
        return optionsHidden;
    }

    /**
     * Stores the flag and updates any views already found; before onViewCreated the views are
     * null, and onViewCreated applies the flag instead.
     */
    public void setOptionsHidden(boolean optionsHidden) {
        this.optionsHidden = optionsHidden;
        int visibility = optionsHidden? View.GONE : View.VISIBLE;
        if (buttonLayout != null) {
            buttonLayout.setVisibility(visibility);
        }
        if (paginationButton != null) {
            paginationButton.setVisibility(visibility);
        }
        if (longPageButton != null) {
            longPageButton.setVisibility(visibility);
        }
    }

    public void setSource(String source) {
        this.source = source;
    }
}
