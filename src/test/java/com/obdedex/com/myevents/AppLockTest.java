/*
 * Drives the app-lock screens under Robolectric and reads each result back from LockManager. A
 * four-digit password is entered twice to turn the lock on. It is then changed by entering the old
 * one and the new one twice, and turned off by entering the current one. type taps digits on the
 * on-screen keyboard, tip reads the prompt, and fromSwitch taps the lock switch and opens the
 * password screen it starts.
 */
package com.obdedex.com.myevents;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.PasswordInputView;
import com.obdedex.com.myevents.setting.BookSettingActivity;
import com.obdedex.com.myevents.setting.lock.LockManager;
import com.obdedex.com.myevents.setting.lock.LockSettingActivity;
import com.obdedex.com.myevents.setting.lock.PasswordSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app lock is turned on with a password, changed and turned off (local only). */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * Fetched for the Robolectric application, so its checks read what the password screens saved.
     */
    private final LockManager lock = LockManager.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Each key is found by a tag equal to its digit's text, so "1234" clicks the keys tagged "1",
     * "2", "3", "4" in order. The main looper is then advanced two seconds, so work the keys
     * posted runs before the caller asserts.
     */
    private static void type(Activity a, String digits) {
        View keyboard = a.findViewById(R.id.keyboard);
        for (char d : digits.toCharArray()) {
            keyboard.findViewWithTag(String.valueOf(d)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /**
     * The prompt is the marked-words text view of the PasswordInputView.
     */
    private static String tip(Activity a) {
        return ((PasswordInputView) a.findViewById(R.id.password_input)).getMarkedwordstext().getText().toString();
    }

    private PasswordSettingActivity fromSwitch(LockSettingActivity settings) {
        settings.findViewById(R.id.open_lock).performClick();
        return EventsSession.open(settings, PasswordSettingActivity.class);
    }

    @Test
    public void lockIsSetFromBookSettingsChangedAndTurnedOff() {
        BookSettingActivity book = Robolectric.buildActivity(BookSettingActivity.class).setup().get();
        book.onLockSetting(book.findViewById(R.id.lock_status));
        LockSettingActivity settings = EventsSession.open(book, LockSettingActivity.class);

        PasswordSettingActivity set = fromSwitch(settings);
        // The first entry only switches the prompt to asking again; the matching second entry
        // saves the password and finishes the screen.
        type(set, "1234");
        assertEquals(set.getString(R.string.text_pwd_input_again), tip(set));
        type(set, "1234");
        assertTrue(set.isFinishing());
        assertTrue(lock.isLockEnabled());
        assertTrue(lock.checkPassword("1234"));

        settings.findViewById(R.id.modification_lock).performClick();
        PasswordSettingActivity change = EventsSession.open(settings, PasswordSettingActivity.class);
        // Changing takes the current password first, then the new one twice.
        type(change, "1234");
        type(change, "5678");
        type(change, "5678");
        assertTrue(lock.checkPassword("5678"));

        PasswordSettingActivity close = fromSwitch(settings);
        // The old password no longer matches, so the lock stays on and the screen stays open for
        // another try.
        type(close, "1234");
        assertEquals(close.getString(R.string.text_pwd_input_error), tip(close));
        assertTrue(lock.isLockEnabled());
        type(close, "5678");
        assertFalse(lock.isLockEnabled());
    }

    @Test
    public void secondEntryThatDiffersStartsOver() {
        LockSettingActivity settings = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        PasswordSettingActivity set = fromSwitch(settings);
        // Two entries that differ discard the first, so nothing is saved and the screen returns to
        // the first prompt.
        type(set, "1111");
        type(set, "2222");
        assertFalse(lock.isLockEnabled());
        assertFalse(set.isFinishing());
        assertEquals(set.getString(R.string.text_pwd_input_set1), tip(set));
    }
}
