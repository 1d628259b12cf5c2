package com.obdedex.com.schedule.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.myevents.adapter.ClickableViewHolder;
import com.obdedex.com.myevents.adapter.EventHeaderViewHolder;
import com.obdedex.com.myevents.adapter.EventListAdapter;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.calendar.AgendaHelper;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.LogHelper;

public class ScheduleAdapter extends EventListAdapter {

    public ScheduleAdapter(Context context) {
        super(context);
    }

    @Override
    @NonNull
    protected EventHeaderViewHolder createHeaderHolder(ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.view_schedule_item_header, parent, false));
    }

    @Override
    @NonNull
    protected ClickableViewHolder createItemHolder(ViewGroup parent, EventItem book) {
        // INPUT items get the editable holder, inflated from the item's own layoutRes; every other
        // type keeps the base holder.
        if (book.type == EventItem.EventType.INPUT) {
            return new InputViewHolder(inflater.inflate(book.layoutRes, parent, false));
        } else {
            return super.createItemHolder(parent, book);
        }
    }

    /**
     * Section header whose add and more buttons both route to this holder's onClick.
     */
    public static class HeaderViewHolder extends EventHeaderViewHolder {

        private View moreButton;
        private View addButton;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            moreButton = itemView.findViewById(R.id.more);
            addButton = itemView.findViewById(R.id.add);
        }

        @Override
        public void bind(Context context, EventItem book) {
            super.bind(context, book);

            // Set on each bind; onClick uses the bound book's kind to decide what to create.
            moreButton.setOnClickListener(this);
            addButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            final ScheduleController scheduleController = ScheduleController.getInstance();
            if (v == addButton) {
                EventMessage event = EventMessage.obtain();
                event.action = 1;
                event.type = book.kind;

                if (book.kind == EventItem.EventType.AGENDA) {
                    AgendaHelper.EventInstance instance = new AgendaHelper.EventInstance();
                    instance.beginTime = ScheduleController.getInstance().getNextHalfHourTime().toMillis(false);
                    instance.endTime = instance.beginTime + 60 * 60 * 1000L;
                    instance.id = 0;
                    event.data = instance;

                    StatUtil.trackEvent(null, "EVENT_CLICK_ADD_AGENDA",
                                        "source", "list");

                } else if (book.kind == EventItem.EventType.TODO) {
                    event.data = scheduleController.createDefaultTodo();
                    event.action = 2;

                    StatUtil.trackEvent(null, "EVENT_CLICK_ADD_TODO", "source", "list");
                }
                event.flag = 2;

                if (event.data != null) {
                    scheduleController.publishEvent(event);
                }
            } else if (v == moreButton) {
                LogHelper.debug(getClass().getSimpleName(), "more view Click");
                // More publishes message type 11 carrying the header's kind.
                EventMessage event = EventMessage.obtain(11);
                event.data = book.kind;
                scheduleController.publishEvent(event);
            }
        }
    }

    /**
     * Holder for the inline new-to-do row; it also serves as its own EditText's TextWatcher.
     */
    public static class InputViewHolder extends ClickableViewHolder
            implements TextWatcher {

        EditText titleEdit;
        View moreButton;
        Todo todo;

        public InputViewHolder(View itemView) {
            super(itemView);

            titleEdit = (EditText) itemView.findViewById(R.id.title);
            moreButton = itemView.findViewById(R.id.edit_more);
        }

        /**
         * 输入完成，提交标题信息
         * @return 标题为空时返回 true
         */
        public boolean commitTitle() {
            InputMethodManager imm = (InputMethodManager) titleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(titleEdit.getWindowToken(),  0);

            if (TextUtils.isEmpty(todo.getName())) {
                // 关闭输入项
                EventMessage event = EventMessage.obtain(0);
                event.flag = 1;
                event.type = EventItem.EventType.TODO;
                EventManager.getInstance().postEvent(event);

                return true;
            }

            ScheduleController.getInstance().saveTodo(todo);

            return false;
        }

        private final TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning the negation of commitTitle marks Done as handled only after a save;
                // with an empty title the editor's default Done action still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 点击完成
                    return !commitTitle();
                }
                return false;
            }
        };

        private final View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // A null event cannot be inspected, so the key is left to the view.
                if (keyEvent == null) {
                    return false;
                }

                // Only the release of the back key posts the close message, and the handler always
                // returns false so the view still processes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                    // 关闭输入项
                    EventMessage event = EventMessage.obtain(0);
                    event.flag = 1;
                    event.type = EventItem.EventType.TODO;
                    EventManager.getInstance().postEvent(event);
                }

                return false;
            }
        };

        @Override
        public void bind(Context context, EventItem book) {
            if (book.content.data == null) book.content.data = ScheduleController.getInstance().createDefaultTodo();
            todo = (Todo) book.content.data;

            super.bind(context, book);

            titleEdit.setText(todo.getName());
            titleEdit.setFocusable(true);
            titleEdit.addTextChangedListener(this);
            titleEdit.setOnEditorActionListener(editorListener);
            titleEdit.setOnKeyListener(keyListener);
            moreButton.setOnClickListener(this);

            itemView.setBackgroundResource(book.content.getBackgroundRes());
        }

        public void refreshTitle() {
            if (book != null) {
                book.content.title = todo.getName();
                titleEdit.setText(book.content.title);
            }
        }

        @Override
        public void onClick(View view) {
            // More publishes action 1 with flag 2 carrying the item's data, then action 0 with
            // flag 1 for the same data, in that order.
            if (view == moreButton) {
                ScheduleController scheduleController = ScheduleController.getInstance();

                EventMessage event = EventMessage.obtain();
                event.action = 1;
                event.type = book.kind;
                event.data = book.content.data;
                event.flag = 2;
                scheduleController.publishEvent(event);

                event = EventMessage.obtain();
                event.action = 0;
                event.type = book.kind;
                event.data = book.content.data;
                event.flag = 1;
                scheduleController.publishEvent(event);

            } else {
                super.onClick(view);
            }
        }

        /**
         * 弹出键盘，编辑标题
         */
        public void showKeyboard() {
            if (titleEdit == null) {
                return;
            }
            // Logs a new Throwable so the debug output includes the calling stack.
            LogHelper.debug("ScheduleListAdapter", "InputViewHolder.showKeyboard", new Throwable());
            // The field is made focusable in touch mode before the keyboard is requested through
            // both InputMethodManager and KeyboardUtils.show.
            titleEdit.setFocusable(true);
            titleEdit.setFocusableInTouchMode(true);

            InputMethodManager imm = (InputMethodManager) titleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(titleEdit, 0);
            KeyboardUtils.show(titleEdit);
        }

        /**
         * 隐藏键盘
         */
        public void hideKeyboard() {
            if (titleEdit == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) titleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(titleEdit.getWindowToken(),  0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String name = String.valueOf(s);
            todo.setName(name);

            book.content.title = name;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
