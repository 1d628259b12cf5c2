/*
 * Shows messages about a shared book in a list header and cycles through them when there is more
 * than one. The constructor inflates the header and measures it at screen width to record its
 * natural height. A click opens ShareMessageActivity for the current book. Rotation is a loop:
 * animateOut slides the body out, binds the next message and slides it back in, then showRunnable
 * schedules hideRunnable after 3000 ms, which calls animateOut again. The running flag is checked
 * at both ends of that loop, so stopRotation ends it by clearing the flag and dropping any pending
 * hide.
 */
package com.obdedex.com.myevents.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.myevents.sharebook.model.ShareMessageModel;
import com.obdedex.com.myevents.sharebook.ui.ShareMessageActivity;
import com.obdedex.com.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareMessageHeaderView implements View.OnClickListener {

    private Context context;
    private final ViewGroup container;
    private final View headerView;
    private final TextView nameView;
    private final TextView contentView;
    private final TextView timeView;
    private final TextView unreadBadge;
    private final View messageBody;
    private Book book;
    private int headerHeight;
    private View.OnClickListener externalClickListener;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animateOut();
        }
    };
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // Rotation is stopped here when running was cleared during the slide-in, since
                // nothing further gets scheduled.
                headerView.postDelayed(hideRunnable, 3000);
            }
        }
    };

    public View getHeaderView() {
        return headerView;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public ShareMessageHeaderView(Context context, ViewGroup parent) {
        this.context = context;
        // Inflated with the parent only for layout params and not attached; the visible header is
        // the container's first child.
        container = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.layout_event_list_header, parent, false);
        headerView = container.getChildAt(0);
        nameView = (TextView) headerView.findViewById(R.id.textUserName);
        contentView = (TextView) headerView.findViewById(R.id.text);
        timeView = (TextView) headerView.findViewById(R.id.text_time);
        unreadBadge = (TextView) headerView.findViewById(R.id.red_point);
        messageBody = headerView.findViewById(R.id.message_body);
        headerView.setOnClickListener(this);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Exact screen width and at most screen height give the header's natural height before it
        // is ever laid out; getHeaderHeight returns this fixed value.
        container.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
        headerHeight = container.getMeasuredHeight();
        container.setMinimumHeight(1);
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setTime(String time) {
        timeView.setText(time);
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
        // The book must be non-null; its share flag decides whether the header is shown.
        setVisible(book.isShare());
    }

    public void setUnreadCount(int unreadCount) {
        // A zero or negative count hides the badge; counts above 99 are capped, so 150 shows "99+"
        // and 7 shows "7".
        unreadBadge.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        unreadBadge.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
    }

    public void setVisible(boolean visible) {
        headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (externalClickListener != null) {
            externalClickListener.onClick(v);
        }
        // Clicking freezes the rotation on the first message before leaving. The cast requires the
        // clicked view's context to be an Activity.
        if (messages.size() > 0) {
            stopRotation();
            bindMessage(messages.get(0));
        }
        ShareMessageActivity.start((Activity) v.getContext(), book);
    }

    private List<ShareMessageModel> messages = new ArrayList<>();
    /**
     * Starts at -1 so the first showNextMessage call lands on index 0.
     */
    private int messageIndex = -1;
    private boolean running = false;

    /**
     * The new list replaces the old one. Null clears the texts, one message is shown without
     * rotating, and two or more start rotation. An empty list binds nothing, so the previous texts
     * stay.
     */
    public void setMessages(List<ShareMessageModel> messages) {
        stopRotation();
        this.messages.clear();
        if (messages == null) {
            bindMessage(null);
            return;
        }
        this.messages.addAll(messages);
        messageIndex = -1;
        if (this.messages.size() > 1) {
            startRotation();
        } else if (this.messages.size() > 0) {
            bindMessage(this.messages.get(0));
        }
    }

    /**
     * Slides the current message out, shows the next one and slides it back in.
     */
    private void animateOut() {
        // A stopped rotation runs no new animation. Each slide takes 250 ms, up by the body's
        // height and then back from the same distance below.
        if (!running) return;

        messageBody.animate().translationY(-messageBody.getHeight()).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                showNextMessage();
                messageBody.setTranslationY(messageBody.getHeight());
                messageBody.animate().translationY(0).setDuration(250).withEndAction(showRunnable).start();
            }
        }).start();
    }

    protected void showNextMessage() {
        if (messages.size() == 0) {
            stopRotation();
            return;
        }
        messageIndex++;
        // Wraps around, so with three messages the index runs 0, 1, 2, 0.
        if (messageIndex >= messages.size()) {
            messageIndex = 0;
        }

        bindMessage(messages.get(messageIndex));
    }

    protected void bindMessage(ShareMessageModel bindMessage) {
        // Null blanks all three texts rather than leaving the last message visible.
        if (bindMessage == null) {
            setContent("");
            setName("");
            setTime("");
            return;
        }
        setContent(bindMessage.getContent());
        setName(bindMessage.getName());
        setTime(TimeUtils.formatFriendlyDate(bindMessage.getTime()));
    }

    public void startRotation() {
        // Dropping a pending hide first keeps a restart from leaving an older scheduled cycle
        // alongside the new one.
        headerView.removeCallbacks(hideRunnable);
        if (messages.size() == 0) return;

        running = true;

        // The first message is bound and at once starts sliding out. With messages A and B, A is
        // visible only during that slide, then B slides in and stays 3000 ms.
        showNextMessage();
        animateOut();
    }

    public void stopRotation() {
        running = false;
        headerView.removeCallbacks(hideRunnable);
    }

    public void setExternalClickListener(View.OnClickListener listener) {
        this.externalClickListener = listener;
    }
}
