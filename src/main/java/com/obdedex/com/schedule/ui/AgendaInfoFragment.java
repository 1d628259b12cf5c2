/*
 * Full-screen dialog that shows the details of one occurrence of an agenda and lets the user edit
 * or delete it. setInstance may run before or after the view is inflated, so both setInstance and
 * onCreateView call bindData, and bindData does nothing until both the instance and the binding
 * exist. For a repeating occurrence, edit and delete first open a bottom card that asks which
 * scope to use and pass the chosen ScheduleController mode; a single occurrence uses mode 0
 * directly. Every edit or delete path closes this dialog afterwards.
 */
package com.obdedex.com.schedule.ui;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.databinding.AgendaInfoBinding;
import com.obdedex.com.schedule.Agenda;
import com.obdedex.com.schedule.AgendaInstance;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.ScheduleFormatter;

/**
 * 显示提醒信息的界面（显示点击日历中事件的详情）
 *
 */
public class AgendaInfoFragment extends FullScreenDialogFragment implements DeleteActions {


    /**
     * Occurrence being shown; its repeat flag decides whether a scope dialog comes first.
     */
    private AgendaInstance instance;
    /**
     * Start time of this particular occurrence, which can differ from the agenda's own start when
     * the agenda repeats.
     */
    private long instanceStart;
    private AgendaInfoBinding binding;
    /**
     * Optional external listener; it runs before the dialog closes when the close button is
     * pressed.
     */
    private View.OnClickListener clickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.view_agenda_info, container, false);
        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                dismiss();
            }
        });
        // Covers the case where setInstance ran before the view existed.
        bindData();
        return binding.getRoot();
    }


    private void bindData() {
        // Both are required: the binding exists only after onCreateView, and the instance only
        // after setInstance.
        if (instance != null && binding != null) {
            Agenda agenda = instance.agenda;
            binding.setAgenda(agenda);
            binding.setCategory(ScheduleController.getInstance());
            binding.setHandler(this);
            binding.setSelected(false);
            // The displayed range is the occurrence's start plus the instance duration; for
            // example, a start of 9:00 with a duration of 3600000 ms formats 9:00 to 10:00, or as
            // all day when the agenda is marked that way.
            String cateName = ScheduleFormatter.format(instanceStart, instanceStart + instance.duration, agenda.isAllDay(), getContext());
            binding.setCateName(cateName);
        }
    }

    @Override
    public void onDeleteClick(){
        // Repeating occurrences ask for a scope first; any other occurrence is deleted at once
        // with mode 0.
        if (instance.repeat) {
            showDeleteDialog();
        } else {
            deleteAgenda(0);
            dismiss();
        }
    }

    private void editAgenda(int mode) {
        // The controller returns the Agenda to edit for this occurrence and mode, and that object
        // is passed to the edit dialog before this one closes.
        Agenda eventAgenda = ScheduleController.getInstance().editAgenda(instance, instanceStart, mode);

        AgendaEditFragment dialog = new AgendaEditFragment();
        dialog.setAgenda(eventAgenda, false);
        dialog.show(getFragmentManager(), "AgendaEditFragment.Edit");
        dismiss();

    }

    @Override
    public void refresh(){
        if (instance.repeat) {
            showEditDialog();
        } else {
            editAgenda(0);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setInstance(AgendaInstance instance, long instanceStart) {
        this.instance = instance;
        this.instanceStart = instanceStart;

        // Rebinds straight away only when the view has already been created; otherwise
        // onCreateView does the binding.
        if (this.instance != null && binding != null) {
            bindData();
        }
    }

    private void showEditDialog() {

        final BottomCardDialog dialog = new BottomCardDialog(getActivity());

        dialog.setContentView(R.layout.dialog_edit_agenda_alert);

        View cancelView = dialog.findViewById(R.id.btn_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView editCurrentView = (TextView) dialog.findViewById(R.id.btn_current_only);
        TextView editCurrentAllView = (TextView) dialog.findViewById(R.id.btn_current_future);

        // The current-only button passes MODE_SPLIT and the current-and-future button passes
        // MODE_ONLY to editAgenda.
        editCurrentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editAgenda(ScheduleController.MODE_SPLIT);
                dialog.dismiss();
            }
        });
        editCurrentAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editAgenda(ScheduleController.MODE_ONLY);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showDeleteDialog() {
        final BottomCardDialog dialog = new BottomCardDialog(getActivity());

        dialog.setContentView(R.layout.dialog_delete_agenda_alert);
        View cancelView = dialog.findViewById(R.id.btn_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView editCurrentView = (TextView) dialog.findViewById(R.id.btn_current_only);
        TextView editCurrentAllView = (TextView) dialog.findViewById(R.id.btn_current_future);

        // Uses the same button-to-mode mapping as the edit dialog: current-only passes MODE_SPLIT,
        // current-and-future passes MODE_ONLY.
        editCurrentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAgenda(ScheduleController.MODE_SPLIT);
                dialog.dismiss();
            }
        });
        editCurrentAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAgenda(ScheduleController.MODE_ONLY);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void deleteAgenda(int mode) {
        // Deletion goes through the controller with the occurrence start, so the mode decides
        // which occurrences are removed.
        ScheduleController.getInstance().deleteAgendaInstance(instance, instanceStart, mode);
        dismiss();
    }
}
