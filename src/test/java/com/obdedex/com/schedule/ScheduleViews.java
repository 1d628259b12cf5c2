package com.obdedex.com.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** View look-ups shared by the schedule and book tests. */
public final class ScheduleViews {

    private ScheduleViews() {
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Closes the screens opened here, as leaving them does (they stop taking the app's event messages). */
    public static void closeAll() {
        for (ActivityController<?> c : OPENED) {
            c.pause().stop().destroy();
        }
        OPENED.clear();
    }

    private static <T extends Activity> T open(ActivityController<T> c) {
        OPENED.add(c);
        return c.setup().get();
    }

    /** Home, Mine tab, a tap on one of its rows: the screen that this starts, as the app starts it. */
    public static <T extends Activity> T fromMine(int row, Class<T> type) {
        HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class));
        home.findViewById(R.id.layout_mine).performClick();
        ((View) home.findViewById(R.id.layout_profile).getParent()).findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(home, type);
    }

    /** Builds the screen that `from` started last, which must be of this class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(Robolectric.buildActivity(type, intent));
    }

    /** Lays out the plan screen's list and taps its row showing this text. */
    public static void tapRow(Activity plan, String text) {
        android.widget.ListView list = plan.findViewById(R.id.listView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The views of a type under root, in layout order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The first TextView under root showing exactly this text, or null. */
    public static TextView withText(View root, String text) {
        for (TextView t : all(root, TextView.class)) {
            if (text.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /** All texts of a screen, its lists laid out first. */
    public static String shownTexts(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return texts(root);
    }

    /** All texts under root, joined, for asserting what the screen shows. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : all(root, TextView.class)) {
            sb.append(t.getText()).append('|');
        }
        return sb.toString();
    }
}
