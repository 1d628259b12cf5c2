package com.obdedex.com.schedule.ui;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.databinding.TodoEditBinding;
import com.obdedex.com.schedule.BaseScheduleModel;
import com.obdedex.com.schedule.SchCategory;
import com.obdedex.com.schedule.SchCategoryView;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.dialog.AllDayRemindDialog;
import com.obdedex.com.schedule.dialog.DateTimeDialog;
import com.obdedex.com.schedule.dialog.RemindDialog;
import com.obdedex.com.schedule.dialog.RepeatDialog;
import com.obdedex.com.util.LengthInputFilter;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 日程编辑界面
 */

public class TodoEditFragment extends FullScreenDialogFragment implements SchCategoryView.OnItemSelectedListener, AgendaEditActions {

    /**
     * Character cap for the note field; the title field uses its own cap of 16 * 20 = 320.
     */
    private static final int MAX_TITLE_LENGTH = 32;

    /**
     * Null until onCreateView inflates it, so bindTodo pushes data only once this exists.
     */
    private TodoEditBinding binding;

    /**
     * Created lazily by showEndTimeDialog and reused, so it keeps its state between openings; the
     * repeat-until picker uses its own instance instead.
     */
    private DateTimeDialog datePicker;
    private RepeatDialog repeatPicker;

    private Todo todo;
    /**
     * Kept so rebindTodo can re-apply it; it is passed to the binding's newMode variable.
     */
    private boolean readOnly;
    /**
     * The last length-limit toast, cancelled before a new one is made so they do not stack up.
     */
    private Toast toast;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_todo_edit, container, false);
        binding.setPresenter(this);

        binding.closeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                });

        binding.allDayCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding == null || binding.allDayCheck == null || todo == null) {
                    return;
                }
                LogHelper.Logger.log("TodoEditFragment","onCreateView$switchClick:"+binding.allDayCheck.isChecked()+", endTime="+todo.getEndTime());
                if (binding.allDayCheck.isChecked()) {
                    if (todo.getEndTime() == 0) {
                        Time time = ScheduleController.getInstance().getNextHalfHourTime();
                        todo.setEndTime(time.toMillis(false));
                        // Only setTodo is called here, not bindTodo, so the repeating flag keeps
                        // its current value.
                        binding.setTodo(todo);
                    }
                }
            }
        });

        // A non-null result from the parent filter means the input was replaced, and that is taken
        // as the limit being hit.
        binding.noteEdit.setFilters(new InputFilter[] {new LengthInputFilter(MAX_TITLE_LENGTH) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                CharSequence newText = super.filter(source, start, end, dest, dstart, dend);
                if (newText != null) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    // 输入范围过大提示
                    toast = ToastUtil.makeToast(getActivity(), String.format(getString(R.string.msg_text_length_limit), MAX_TITLE_LENGTH));
                }
                return newText;
            }
        }});

        // The title is capped at 16 * 20 = 320 characters, with the same toast as the note field.
        binding.titleEdit.setFilters(new InputFilter[] {new LengthInputFilter(16 * 20) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                CharSequence newText = super.filter(source, start, end, dest, dstart, dend);
                if (newText != null) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    // 输入范围过大提示
                    toast = ToastUtil.makeToast(getActivity(), String.format(getString(R.string.msg_text_length_limit), 16 * 20));
                }
                return newText;
            }
        }});

        // Switches the container's gravity between top and centred as its height changes; see
        // layoutChangeListener.
        binding.repeatContainerLayout.addOnLayoutChangeListener(layoutChangeListener);
        if (todo != null) {
            bindTodo(todo, readOnly);
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 焦点在末尾处
        binding.noteEdit.setFocusable(true);
        binding.noteEdit.setFocusableInTouchMode(true);

        // 延时向编辑框发送一个点击，使之在末尾处获取焦点
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Guards the case where the binding or field is gone when the 500 ms delay ends.
                if (binding == null || binding.noteEdit == null) {
                    return;
                }
                long downTime = System.currentTimeMillis();
                final EditText edit = binding.noteEdit;
                // A tap at x = width - 1, y = 1 hits the right edge of the first line, so the
                // cursor lands at the end of the text; the same event is reused for ACTION_UP and
                // then recycled.
                MotionEvent downEvent = MotionEvent.obtain(
                        downTime, downTime,
                        MotionEvent.ACTION_DOWN, edit.getWidth() - 1, 1, 0);
                edit.dispatchTouchEvent(downEvent);
                downEvent.setAction(MotionEvent.ACTION_UP);
                edit.dispatchTouchEvent(downEvent);
                downEvent.recycle();
            }
        }, 500);
    }

    public Todo getTodo() {
        return todo;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void showStartTimeDialog() {

    }

    @Override
    public void showRepeatDialog() {
        if (repeatPicker == null) {
            repeatPicker = new RepeatDialog(getContext());
            repeatPicker.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (todo != null) {
                        todo.setRepeatType(repeatPicker.getSelectedValue());
                        rebindTodo(todo);
                    }
                }
            });
        }
        repeatPicker.show();
    }

    @Override
    public void showRemindDialog() {
        if (todo != null && todo.isAllDay()) {
            final AllDayRemindDialog allDayRemindDialog = new AllDayRemindDialog(getContext());
            allDayRemindDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int remindTime = allDayRemindDialog.getRemindMinutes();
                    if (remindTime < 0) {
                        todo.setRemindType(BaseScheduleModel.REMIND_TYPE_NONE);
                    } else {
                        todo.setRemindType(BaseScheduleModel.REMIND_TYPE_NOTIFY);
                        todo.setRemindTime(remindTime);
                    }
                    rebindTodo(todo);
                }
            });
            allDayRemindDialog.setRemindMinutes(todo.getRemindTime());
            allDayRemindDialog.show();
        } else {
            final RemindDialog remindDialog = new RemindDialog(getContext());
            remindDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int remindTime = remindDialog.getSelectedValue();
                    if (remindTime < 0) {
                        todo.setRemindType(BaseScheduleModel.REMIND_TYPE_NONE);
                    } else {
                        todo.setRemindType(BaseScheduleModel.REMIND_TYPE_NOTIFY);
                        todo.setRemindTime(remindTime);
                    }
                    rebindTodo(todo);
                }
            });
            remindDialog.setRemindMinutes(todo.getRemindTime());
            remindDialog.show();
        }
    }

    @Override
    public void showRepeatUntilDialog() {
        if (todo == null) {
            return;
        }
        // A separate dialog is used here, so the minimum date set below does not carry over to
        // showEndTimeDialog.
        final DateTimeDialog dateTimeDialog = new DateTimeDialog(getContext());
        dateTimeDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                long time = dateTimeDialog.getDateTime();
                todo.setRepeatUntil(time);
                rebindTodo(todo);
            }
        });
        // The end time is the lower bound, so the repeat-until date cannot come before it.
        dateTimeDialog.setMinDate(todo.getEndTime());
        dateTimeDialog.setDateTime(todo.getRepeatUntil());
        dateTimeDialog.setAllDayVisible(false);
        dateTimeDialog.show();
    }

    @Override
    public void showEndTimeDialog() {
        if (todo == null) {
            return;
        }
        if (datePicker == null) {
            datePicker = new DateTimeDialog(getContext());
        }
        final DateTimeDialog dateTimeDialog = datePicker;
        dateTimeDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                long time = dateTimeDialog.getDateTime();
                boolean allDay = datePicker.isAllDay();

                todo.setEndTime(time);
                // The remind time is reset to the default only when the all-day mode changes, so a
                // reminder picked for the same mode is kept.
                if (allDay != todo.isAllDay()) {
                    todo.setRemindTime(ScheduleFormatter.getDefaultRemindTime(allDay, 0));
                }
                // Set after the comparison above, which needs the old all-day value.
                todo.setAllDay(allDay);
                rebindTodo(todo);
            }
        });
        dateTimeDialog.setDateTime(todo.getEndTime());
        dateTimeDialog.setAllDay(todo.isAllDay());
        dateTimeDialog.setAllDayVisible(true);
        dateTimeDialog.show();
    }

    @Override
    public void onSaveClick() {
        if (todo != null) {
            LogHelper.Logger.log("TodoEditFragment", "onSaveClick:hanEndDate=" + binding.getRepeating());
            // The repeating flag is set by bindTodo from endTime > 0.
            if (!binding.getRepeating()) {
                // 无结束时间，清除时间相关设置
                todo.setEndTime(0);
                todo.setRemindType(BaseScheduleModel.REMIND_TYPE_NONE);
                todo.setRepeatType(BaseScheduleModel.REPEAT_TYPE_NONE);
                todo.setRepeatRule(null);
            }
            // Not cancellable, so the editor cannot be used while the save runs.
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.show();
            progressDialog.setCancelable(false);
            // saveTodo runs on the IO scheduler and its result is delivered on the main thread; an
            // exception thrown by saveTodo reaches the error action.
            Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    ScheduleController controller = ScheduleController.getInstance();
                    boolean success = controller.saveTodo(todo);
                    subscriber.onNext(success);
                    subscriber.onCompleted();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    progressDialog.dismiss();
                                    // Both success and failure close the editor after the toast;
                                    // the error path only closes the progress dialog and keeps the
                                    // editor open.
                                    if (aBoolean) {
                                        ToastUtil.showToast(getContext(), R.string.tip_save_success);
                                    } else {
                                        ToastUtil.showToast(getContext(), R.string.msg_save_failed);
                                    }
                                    dismiss();
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    progressDialog.dismiss();
                                    ToastUtil.showToast(getContext(), R.string.msg_save_failed);
                                }
                            }
                    );
        }
    }

    public void bindTodo(Todo todo, boolean readOnly) {
        this.todo = todo;
        this.readOnly = readOnly;
        if (binding != null && todo != null) {
            binding.setTodo(todo);
            // An end time of 0 gives repeating = false, which onSaveClick then uses to clear the
            // time settings.
            binding.setRepeating(todo.getEndTime() > 0);
            binding.setNewMode(readOnly);
        }
    }

    private void rebindTodo(Todo todo) {
        bindTodo(todo, readOnly);
    }

    @Override
    public void onItemSelected(SchCategory category, int position) {
        // A null category or position -1 is ignored; otherwise only the category id is written,
        // with no rebind.
        if (category == null || position == -1) {
            return;
        }
        if (todo != null) {
            todo.setCateId(category.getId());
        }
    }

    /**
     * Content taller than the scroll view gets TOP gravity, and shorter content is centred; equal
     * heights leave the gravity as it is. E.g. a height of 1200 in an 800 scroll view gives TOP.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.repeatContainerLayout.getLayoutParams();
            int height = bottom - top;
            int scrollHeight = binding.scrollView.getHeight();
            if (height > scrollHeight) {
                if (params.gravity != Gravity.TOP) {
                    params.gravity = Gravity.TOP;
                }
            } else if (height < scrollHeight) {
                if (params.gravity != Gravity.CENTER_VERTICAL) {
                    params.gravity = Gravity.CENTER_VERTICAL;
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started here and ended in onDestroy under the same key, so the event spans the
        // fragment's lifetime.
        StatUtil.startEvent("EVENT_ACTIVE_CREATTODO");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StatUtil.endEvent("EVENT_ACTIVE_CREATTODO");
    }
}
