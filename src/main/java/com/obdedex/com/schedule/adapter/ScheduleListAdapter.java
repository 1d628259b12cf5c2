package com.obdedex.com.schedule.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.myevents.adapter.BaseEventViewHolder;
import com.obdedex.com.myevents.adapter.EventHeaderViewHolder;
import com.obdedex.com.myevents.adapter.EventListAdapter;
import com.obdedex.com.myevents.mgr.DayEvent;
import com.obdedex.com.myevents.mgr.EventManager;
import com.obdedex.com.myevents.mgr.MsgInfo;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.schedule.gcalendar.AgendaHelper;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ViewUtil;
import com.obdedex.com.util.log.Lg;

public class ScheduleListAdapter extends EventListAdapter {

    public ScheduleListAdapter(Context context) {
        super(context);
    }


    @NonNull
    @Override
    protected EventHeaderViewHolder getHeaderViewHolder(ViewGroup parent) {
        // attachToRoot is false, so the row takes its layout params from parent but the list
        // attaches it itself.
        return new HeaderViewHolder(mInflater.inflate(R.layout.view_schedule_item_header, parent, false));
    }

    @Override
    @NonNull
    protected BaseEventViewHolder getItemViewHolder(ViewGroup parent, DayEvent item) {

        // Input rows inflate the layout named by item.resId rather than a fixed one, and always
        // pair it with InputViewHolder.
        if(item.uiType == DayEvent.Type.INPUT){
            return new InputViewHolder(mInflater.inflate(item.resId, parent, false));
        }

        return super.getItemViewHolder(parent, item);
    }

    public static class HeaderViewHolder extends EventHeaderViewHolder{

        /**
         * Both views are looked up once in the constructor; setupData makes this holder their
         * click listener.
         */
        private View moreView;
        private View addView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            moreView = itemView.findViewById(R.id.more);
            addView = itemView.findViewById(R.id.add);
        }

        @Override
        public void setupData(Context context, DayEvent data) {
            super.setupData(context, data);

            // Wired on each bind; setOnClickListener replaces the earlier listener, so a reused
            // holder does not stack them.
            moreView.setOnClickListener(this);
            addView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The base click handling runs for every click before the header checks for its own
            // two buttons.
            super.onClick(v);

            ScheduleController controller = ScheduleController.getInstance();

            if (v == addView) {
                MsgInfo msgInfo = MsgInfo.obtain();
                msgInfo.action = 1;
                msgInfo.type = data.dataType;

                if (data.dataType == DayEvent.Type.AGENDA) {
                    AgendaHelper.GEvent gEvent = new AgendaHelper.GEvent();
                    final Time time = ScheduleController.getInstance().getIntTime();
                    // The start comes from the controller's getIntTime; toMillis(false) does not
                    // ignore daylight saving when converting.
                    gEvent.beginTime = time.toMillis(false);
                    // 默认时长一小时
                    gEvent.endTime = gEvent.beginTime + 3600000L;
                    gEvent.id = 0;
                    msgInfo.data = gEvent;
                    StatUtil.onEvent(null, "EVENT_CLICK_ADD_AGENDA", "source", "list");
                } else if (data.dataType == DayEvent.Type.TODO) {
                    msgInfo.data = controller.createTodo();
                    msgInfo.action = 2;
                    StatUtil.onEvent(null, "EVENT_CLICK_ADD_TODO", "source", "list");
                }
                // flag 2 is set on every add message, whatever its type.
                msgInfo.flag = 2;
                if (msgInfo.data != null) {
                    controller.postEvent(msgInfo);
                }
            } else if (v == moreView) {
                Lg.d(getClass().getSimpleName(), "more view Click");
                // The more message is obtained with 11 and carries only the header's dataType.
                MsgInfo msgInfo = MsgInfo.obtain(11);
                msgInfo.data = data.dataType;
                controller.postEvent(msgInfo);
            }
        }
    }

    public static class InputViewHolder extends BaseEventViewHolder implements TextWatcher{
        EditText mEditText;
        Todo mTodo;
        View mEditMore;

        public InputViewHolder(View itemView) {
            super(itemView);

            mEditText = (EditText) itemView.findViewById(R.id.title);
            mEditMore = itemView.findViewById(R.id.edit_more);
        }

        private final TextView.OnEditorActionListener mEditorActionL = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if(actionId == EditorInfo.IME_ACTION_DONE){
                    return !completeInput();
                }

                return false;
            }
        };

        /**
         *
         * @return 名称为空、未保存时返回true
         */
        public boolean completeInput() {
            InputMethodManager imm = (InputMethodManager) mEditText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

            // 只要点击回车，咱就关闭输入状态
            if(TextUtils.isEmpty(mTodo.getName())){
                MsgInfo msgInfo = MsgInfo.obtain(0);
                msgInfo.flag = 1;
                msgInfo.type = DayEvent.Type.TODO;
                EventManager.getInstance().post(msgInfo);
                return true;
            }else{
                // Only a non-empty name reaches saveTodo; the method then returns false.
                ScheduleController.getInstance().saveTodo(mTodo);
            }

            return false;
        }

        @Override
        public void setupData(Context context, DayEvent data) {

            if(data.item.origData == null){
                data.item.origData = ScheduleController.getInstance().createTodo();
            }
            mTodo = (Todo) data.item.origData;
            super.setupData(context, data);
            // A watcher added on an earlier bind can fire here, writing the same name back into
            // mTodo and the title.
            mEditText.setText(mTodo.getName());
            mEditText.setFocusable(true);
            mEditText.addTextChangedListener(this);
            mEditText.setOnEditorActionListener(mEditorActionL);
            mEditText.setOnKeyListener(mOnKeyListener);
            mEditMore.setOnClickListener(this);
            // The background is chosen per item by its getBackgroundResId.
            itemView.setBackgroundResource(data.item.getBackgroundResId());
        }

        public void syncData() {
            if(data != null){
                data.item.title = mTodo.getName();
                mEditText.setText(data.item.title);
            }
        }

        @Override
        public void onClick(View v) {
            if(v == mEditMore){
                // 进入详情编辑
                ScheduleController controller = ScheduleController.getInstance();
                MsgInfo msgInfo = MsgInfo.obtain();
                msgInfo.action = 1;
                msgInfo.type = data.dataType;
                msgInfo.data = data.item.origData;
                msgInfo.flag = 2;
                controller.postEvent(msgInfo);

                MsgInfo msgInfo2 = MsgInfo.obtain();
                msgInfo2.action = 0;
                msgInfo2.type = data.dataType;
                msgInfo2.data = data.item.origData;
                msgInfo2.flag = 1;
                controller.postEvent(msgInfo2);
            }else{
                super.onClick(v);
            }
        }

        /**
         * Makes the field focusable in touch mode, asks the input method to show, then simulates a
         * tap through ViewUtil. The Throwable makes the log record the calling stack.
         */
        public void showKeyboard() {
            if (null != mEditText) {
                Lg.i("ScheduleListAdapter","InputViewHolder.showKeyboard",new Throwable());
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                InputMethodManager imm = (InputMethodManager) mEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, 0);
                ViewUtil.mockClick(mEditText);
            }
        }

        public void hideKeyboard() {

            if (null != mEditText) {
                InputMethodManager imm = (InputMethodManager) mEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }

        }

        /**
         * Back is acted on only at ACTION_UP, so one press posts one message, the same one
         * completeInput sends for an empty name. Returning false lets Back keep its normal
         * handling.
         */
        private final View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event != null && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (KeyEvent.ACTION_UP == event.getAction()) {
                        MsgInfo msgInfo = MsgInfo.obtain(0);
                        msgInfo.flag = 1;
                        msgInfo.type = DayEvent.Type.TODO;
                        EventManager.getInstance().post(msgInfo);
                    }
                }

                return false;
            }
        };

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String name = String.valueOf(s);
            mTodo.setName(name);
            data.item.title = name;// 动态更新title
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
