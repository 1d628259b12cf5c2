/*
 * Full-screen dialog that edits one Agenda in place and saves it through ScheduleController. The
 * agenda can be handed in before or after the view exists: setAgenda only stores it while the
 * binding is null, and onCreateView replays it once the layout is inflated. Every picker dialog
 * follows the same path: it is preset from the agenda, its confirm listener writes the chosen
 * value back into the agenda, and setAgenda then rebinds the view. Saving runs on an io thread
 * behind a progress dialog and reports the result on the main thread.
 */
package com.obdedex.com.schedule.ui;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.databinding.FragmentAgendaEditBinding;
import com.obdedex.com.schedule.Agenda;
import com.obdedex.com.schedule.BaseScheduleModel;
import com.obdedex.com.schedule.SchCategory;
import com.obdedex.com.schedule.SchCategoryView;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.dialog.AllDayRemindDialog;
import com.obdedex.com.schedule.dialog.DateTimeDialog;
import com.obdedex.com.schedule.dialog.RemindDialog;
import com.obdedex.com.schedule.dialog.RepeatDialog;
import com.obdedex.com.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AgendaEditFragment extends FullScreenDialogFragment implements SchCategoryView.OnItemSelectedListener, AgendaEditActions {
    /**
     * The agenda under edit, changed in place by each dialog listener and by onItemSelected, then
     * handed to saveAgenda; showRemindDialog and onItemSelected expect it to be non-null.
     */
    private Agenda agenda;
    /**
     * Also passed to binding.setEditable, and when true it fills a missing category (cateId 0)
     * from the category view's current selection.
     */
    private boolean selectDefaultCategory;
    private FragmentAgendaEditBinding binding;
    /**
     * One date-time picker shared by the start, end and repeat-until dialogs; each show method
     * replaces its listener, min date and preset values, so the last caller owns it.
     */
    private DateTimeDialog dateTimeDialog;
    private RepeatDialog repeatDialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_agenda_edit, container, false);
        // setAgenda may have been called while binding was still null, in which case it only
        // stored the fields; replay it now that the binding exists.
        if (agenda != null) {
            setAgenda(agenda);
        }
        binding.categoryView.setOnItemSelectedListener(this);
        binding.categoryView.setData(ScheduleController.getInstance().getCategories());
        binding.setPresenter(this);
        // Tapping the location image closes the editor without saving.
        binding.imageLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



    }
    /**
     * Stores both values and, once the view exists, rebinds the agenda; dialog listeners call it
     * after each edit to refresh the view. Example: with selectDefaultCategory true and cateId 0,
     * cateId becomes categoryView.getSelectedId(); a non-zero cateId is kept.
     */
    public void setAgenda(Agenda agenda, boolean selectDefaultCategory) {
        this.selectDefaultCategory = selectDefaultCategory;
        this.agenda = agenda;
        if (binding != null && this.agenda != null) {
            binding.setAgenda(agenda);
            binding.setEditable(this.selectDefaultCategory);
            if (this.selectDefaultCategory && this.agenda.getCateId() == 0) {
                this.agenda.setCateId(binding.categoryView.getSelectedId());
            }
        }
    }

    /**
     * Keeps the current selectDefaultCategory flag, so rebinding after an edit does not change the
     * editable state.
     */
    public void setAgenda(Agenda agenda) {
        setAgenda(agenda, selectDefaultCategory);
    }

    @Override
    public void showRepeatDialog() {
        // Created once and reused; the listener reads the agenda field at confirm time, so it
        // writes into whichever agenda is current then.
        if (repeatDialog == null) {
            repeatDialog = new RepeatDialog(getContext());
            repeatDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (agenda != null) {
                        agenda.setRepeatType(repeatDialog.getSelectedValue());
                        setAgenda(agenda);
                    }
                }
            });
        }
        repeatDialog.show();
    }

    @Override
    public void showRemindDialog() {
        // All-day agendas use AllDayRemindDialog and the others use RemindDialog; both are newly
        // created on each call. A negative minute value means no reminder: the type becomes NONE
        // and remindTime is left unchanged. For example, 15 gives NOTIFY with remindTime 15, and
        // -1 gives NONE.
        if (agenda.isAllDay()) {
            final AllDayRemindDialog remindDialog = new AllDayRemindDialog(getContext());
            remindDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int minutes = remindDialog.getRemindMinutes();
                    if (minutes < 0) {
                        agenda.setRemindType(BaseScheduleModel.REMIND_TYPE_NONE);
                    } else {
                        agenda.setRemindType(BaseScheduleModel.REMIND_TYPE_NOTIFY);
                        agenda.setRemindTime(minutes);
                    }
                    setAgenda(agenda);
                }
            });
            remindDialog.setRemindMinutes(agenda.getRemindTime());
            remindDialog.show();
        } else {
            final RemindDialog remindDialog = new RemindDialog(getContext());
            remindDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int minutes = remindDialog.getSelectedValue();
                    if (minutes < 0) {
                        agenda.setRemindType(BaseScheduleModel.REMIND_TYPE_NONE);
                    } else {
                        agenda.setRemindType(BaseScheduleModel.REMIND_TYPE_NOTIFY);
                        agenda.setRemindTime(minutes);
                    }
                    setAgenda(agenda);
                }
            });
            remindDialog.setRemindMinutes(agenda.getRemindTime());
            remindDialog.show();
        }

    }

    @Override
    public void showStartTimeDialog() {
        if (agenda == null) {
            return;
        }
        // Created lazily; later calls reuse the same instance.
        if (dateTimeDialog == null) {
            dateTimeDialog = new DateTimeDialog(getContext());
        }
        // Replaced on every call because the end and repeat-until dialogs install their own
        // listeners on the same instance.
        dateTimeDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                long time = dateTimeDialog.getDateTime();
                agenda.setBeginTime(time);
                agenda.setAllDay(dateTimeDialog.isAllDay());
                setAgenda(agenda);
            }
        });
        dateTimeDialog.setAllDayVisible(true);
        // A min date of 0 lets the start be any time, while the end and repeat-until dialogs use
        // the begin time as their floor.
        dateTimeDialog.setMinDate(0);
        dateTimeDialog.setDateTime(agenda.getBeginTime());
        dateTimeDialog.setAllDay(agenda.isAllDay());
        dateTimeDialog.show();
    }

    @Override
    public void showEndTimeDialog() {
        if (agenda == null) {
            return;
        }
        if (dateTimeDialog == null) {
            dateTimeDialog = new DateTimeDialog(getContext());
        }
        final DateTimeDialog dialog = dateTimeDialog;
        dialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                long time = dialog.getDateTime();
                agenda.setEndTime(time);
                // The end picker's all-day toggle also overwrites the agenda's all-day flag, just
                // as the start picker does.
                agenda.setAllDay(dateTimeDialog.isAllDay());
                setAgenda(agenda);
            }
        });
        dialog.setMinDate(agenda.getBeginTime());
        dialog.setDateTime(agenda.getEndTime());
        dialog.setAllDay(agenda.isAllDay());
        dialog.setAllDayVisible(true);
        dialog.show();
    }

    @Override
    public void showRepeatUntilDialog() {
        if (agenda == null) {
            return;
        }
        if (dateTimeDialog == null) {
            dateTimeDialog = new DateTimeDialog(getContext());
        }
        final DateTimeDialog dialog = dateTimeDialog;
        dialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                long time = dialog.getDateTime();
                agenda.setRepeatUntil(time);
                setAgenda(agenda);
            }
        });
        dialog.setMinDate(agenda.getBeginTime());
        dialog.setDateTime(agenda.getRepeatUntil());
        // The all-day toggle is hidden, and confirming writes only repeatUntil, leaving the
        // all-day flag as it was.
        dialog.setAllDayVisible(false);
        dialog.show();
    }

    @Override
    public void onSaveClick() {
        if (agenda != null) {
            // The progress dialog is made non-cancelable so it stays up until the save finishes.
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.show();
            progressDialog.setCancelable(false);
            // saveAgenda runs on the io scheduler and its Boolean result is delivered on the main
            // thread; the subscription is not kept, so it is never cancelled.
            Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    subscriber.onNext(ScheduleController.getInstance().saveAgenda(agenda));
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            progressDialog.dismiss();
                            // After a true or false result the toast is shown and the editor
                            // closes; the error handler below only toasts, which leaves the editor
                            // open with its edits.
                            if (aBoolean) {
                                ToastUtil.show(getContext(), R.string.tip_save_success);
                            } else {
                                ToastUtil.show(getContext(), R.string.msg_save_failed);
                            }
                            dismiss();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            progressDialog.dismiss();
                            ToastUtil.show(getContext(), R.string.msg_save_failed);
                        }
                    });

        }
    }

    @Override
    public void onItemSelected(SchCategory item, int position) {
        // Position -1 or a null item means no real selection, so the agenda's category is left
        // unchanged.
        if (position == -1 || item == null) {
            return;
        }
        agenda.setCateId(item.getId());
    }
}
