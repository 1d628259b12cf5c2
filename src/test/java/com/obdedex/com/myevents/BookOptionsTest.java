/*
 * Tests two choices on the new-book screen against a server started and signed in before each
 * test. One is the privacy picked for a plain new book, the other the topic a new shared book
 * needs. Each choice is made on a picker the screen starts for result. answer builds that picker
 * from the captured intent, lets the test act on it and hands its result back, after which the
 * book is confirmed and its server row read.
 */
package com.obdedex.com.myevents;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.myevents.ui.BookTopicSelectActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new book's privacy is picked; a new shared book needs a topic, picked from the server's topics. */
@RunWith(RobolectricTestRunner.class)
public class BookOptionsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13800000703");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen the activity asked for, and hands its result back as the app does. */
    private static void answer(Activity from, Class<? extends Activity> type, java.util.function.Consumer<Activity> user) {
        // Takes the next activity started for result, so answer must follow the tap that starts
        // the picker.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        Activity picker = org.robolectric.Robolectric.buildActivity(type, asked.intent).setup().get();
        user.accept(picker);
        // receiveResult delivers the picker's result code and intent to the asking activity under
        // the original request.
        shadowOf(from).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void newBookGetsThePickedPrivacy() throws Exception {
        AppCompatActivity host = EventsSession.host();
        CreateNewBookActivity.launchNew(host);
        CreateNewBookActivity a = EventsSession.open(host, CreateNewBookActivity.class);
        a.findViewById(R.id.privacy_setting_item).performClick();
        // the choices are listed "public" first
        answer(a, PowerSelectActivity.class, p -> ((ViewGroup) p.findViewById(R.id.power_layout)).getChildAt(0).performClick());
        // Child 0, listed first, is shown as entry 2 of arr_book_privicy, and the saved privacy is
        // 2 as well.
        assertEquals(a.getResources().getStringArray(R.array.arr_book_privicy)[2], ((TextView) a.findViewById(R.id.text_power_des)).getText().toString());
        ((EditText) a.findViewById(R.id.edit_user_name)).setText("Open");
        a.findViewById(R.id.confirm).performClick();
        StandIn.waitFor(a::isFinishing);
        assertEquals(2, server.table("books").get(0).get("privacy").getAsInt());
    }

    @Test
    public void sharedBookNeedsATopic() throws Exception {
        for (int id = 2; id <= 3; id++) {
            JsonObject t = new JsonObject();
            t.addProperty("id", id);
            t.addProperty("tag_name", id == 2 ? "Family" : "Friends");
            server.table("share_book_tags").add(t);
        }
        AppCompatActivity host = EventsSession.host();
        CreateNewBookActivity.launchShareForResult(host, true, 1);
        CreateNewBookActivity a = EventsSession.open(host, CreateNewBookActivity.class);
        ((EditText) a.findViewById(R.id.edit_user_name)).setText("Us");
        a.findViewById(R.id.confirm).performClick();
        // Without a topic the confirm is refused by this toast and no book reaches the server.
        assertEquals("请选择主题", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("books").isEmpty());

        a.findViewById(R.id.topic_setting_layout).performClick();
        answer(a, BookTopicSelectActivity.class, p -> {
            ListView topics = p.findViewById(R.id.list);
            // waitFor throws a checked exception that a Consumer can't, so it is wrapped in an
            // AssertionError and a timeout still fails the test.
            try {
                StandIn.waitFor(() -> EventsSession.count(topics) == 2);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            topics.performItemClick(null, 2, 2); // the list's header row comes first; a tap picks and closes
        });
        a.findViewById(R.id.confirm).performClick();
        StandIn.waitFor(() -> !server.table("books").isEmpty());
        // Position 2, past the header row, is the second topic, id 3, which the book saves as its
        // share_tag.
        assertEquals(3, server.table("books").get(0).get("share_tag").getAsInt());
    }
}
