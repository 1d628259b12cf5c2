package com.obdedex.com.schedule.ui;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obdedex.com.R;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.databinding.TodoInfoBinding;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.util.LogHelper;

public class TodoInfoFragment extends FullScreenDialogFragment implements TodoInfoListener {

    private TodoInfoBinding binding;
    private Todo todo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_todo_info, container, false);
        binding.setSchedule(ScheduleController.getInstance());
        binding.setPresenter(this);
        // Tapping the category icon closes the dialog.
        binding.imageCategoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        binding.scrollViewport.addOnLayoutChangeListener(layoutChangeListener);
        updateView();
        return binding.getRoot();
    }

    private void updateView() {
        if (binding != null && todo != null) {
            binding.setTodo(todo);
        }
    }

    public void setTodo(Todo todo) {
        this.todo = todo;
        updateView();
    }

    @Override
    public void onDeleteClick() {
        ScheduleController controller = ScheduleController.getInstance();
        // The dialog closes only when deleteTodo returns true; otherwise it stays open.
        if (controller.deleteTodo(todo)) {
            dismiss();
        }
    }

    @Override
    public void refresh() {
        TodoEditFragment editFragment = new TodoEditFragment();
        editFragment.bindTodo(todo, false);
        editFragment.show(getFragmentManager(), "TodoEditFragment.Edit");
        dismiss();
    }

    @Override
    public void onCheckClick() {
        // The checkbox state at click time is passed to checkTodo, and the dialog then closes.
        boolean isCheck = binding.allDayCheckBox.isChecked();
        LogHelper.Logger.log("TodoInfoFragment","onCheckClick:"+isCheck);
        ScheduleController.getInstance().checkTodo(todo, isCheck, true);
        dismiss();
    }

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.scrollViewport.getLayoutParams();
            int height = bottom - top;
            // Returns early when the height is unchanged, so layout passes that keep the same size
            // do nothing.
            if (height == oldBottom - oldTop) {
                return;
            }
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
}
