/*
 * Drives the square screen against the server from StandIn.start, whose square_hot, square_topics
 * and square_works tables are filled by row before any screen exists. SquareFragment is hosted in
 * a bare AppCompatActivity. The test waits for the hot list, switches the pager to its second page
 * and taps the first topic. It builds the detail activity from the Intent that tap started, then
 * taps the h5 topic and a work. Each getNextStartedActivity call takes one Intent off the shadow's
 * queue, so the checks must read them in launch order.
 */
package com.obdedex.com.square;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.comment.ui.CommentActivity;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The square (nothing reaches it; hosted here as its code expects) lists hot works and campaign topics;
 * a topic opens its detail screen with the topic's works (an h5 topic opens as a web page); a work opens its comments. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {

    /**
     * Appends a row with a fresh nextId to the named table and returns it so callers can read that
     * id. fields are name, value pairs, so ("title", "Summer", "type", "h5_url") sets title=Summer
     * and type=h5_url. An odd count fails with an index error on the last name.
     */
    private static JsonObject row(StandInServer server, String table, String... fields) {
        JsonObject r = new JsonObject();
        r.addProperty("id", server.nextId());
        for (int i = 0; i < fields.length; i += 2) r.addProperty(fields[i], fields[i + 1]);
        server.table(table).add(r);
        return r;
    }

    /** How many rows the list under this view holds (0 before it exists). */
    private static int items(View view) {
        // Both null checks let waitFor conditions poll before the fragment's view or adapter
        // exists. The adapter is cast to BaseRecyclerAdapter for its data count.
        RecyclerView list = view == null ? null : view.findViewById(R.id.recyclerView);
        return list == null || list.getAdapter() == null ? 0 : ((BaseRecyclerAdapter) list.getAdapter()).getDataCount();
    }

    @Test
    public void hotWorksAndTopicsAreListedAndATopicShowsItsWorks() throws Exception {
        StandInServer server = StandIn.start();
        try {
            StandIn.signIn(server, "13800000037");
            row(server, "square_hot", "event_id", "h1", "title", "Hot one");
            row(server, "square_hot", "event_id", "h2", "title", "Hot two");
            JsonObject topic = row(server, "square_topics", "title", "Spring diary", "type", "topic", "total_num", "2");
            row(server, "square_topics", "title", "Summer", "type", "h5_url", "url", "https://h5.example/summer");
            // Two works carry the first topic's server id and w3 points at topic 999, which has no
            // row, so seeing 2 on the detail screen shows that works are filtered by topic.
            for (String id : new String[]{"w1", "w2"}) row(server, "square_works", "event_id", id, "uid", "7", "topic_id", topic.get("id").getAsString());
            row(server, "square_works", "event_id", "w3", "topic_id", "999");

            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            SquareFragment square = new SquareFragment();
            // commitNow runs the transaction at once instead of queuing it, so the fragment is
            // attached before the waits below start polling.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, square).commitNow();
            StandIn.waitFor(() -> square.getHotFragment() != null && items(square.getHotFragment().getView()) == 2);

            square.getView().findViewById(R.id.tabActivity).performClick();
            assertEquals(1, ((ViewPager) square.getView().findViewById(R.id.viewPager)).getCurrentItem());
            // The topics page is child fragment 1; the size check keeps get(1) in range while the
            // pager is still creating it.
            StandIn.waitFor(() -> square.getChildFragmentManager().getFragments().size() == 2
                    && items(square.getChildFragmentManager().getFragments().get(1).getView()) == 2);
            RecyclerView topics = square.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerView);
            StandIn.waitFor(() -> topics.getChildCount() >= 2); // laid out
            // The plain topic was seeded first and sits at child 0; the h5 topic is at child 1.
            assertEquals("Spring diary", ((TextView) topics.getChildAt(0).findViewById(R.id.title)).getText().toString());
            topics.getChildAt(0).performClick();

            // The click only records an Intent on the host; building TopicDetailV2Activity from it
            // runs that screen so its title and works list can be checked.
            TopicDetailV2Activity detail = Robolectric.buildActivity(TopicDetailV2Activity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            assertEquals("Spring diary", ((TextView) detail.findViewById(R.id.title)).getText().toString());
            StandIn.waitFor(() -> items(detail.findViewById(R.id.contentFragment)) == 2);

            topics.getChildAt(1).performClick(); // an h5 topic opens as a web page
            // The detail Intent was already taken off the queue above, so this returns the one
            // from the h5 tap.
            Intent web = shadowOf(host).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("https://h5.example/summer", web.getStringExtra(WebViewActivity.EXTRA_URL));

            RecyclerView works = detail.findViewById(R.id.contentFragment).findViewById(R.id.recyclerView);
            StandIn.waitFor(() -> works.getChildCount() >= 1); // laid out
            works.getChildAt(0).performClick(); // a work opens its comments, from the activity page
            // peek leaves the Intent queued, so the getNextStartedActivity on the next line still
            // returns it.
            StandIn.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
            Intent comment = shadowOf(detail).getNextStartedActivity();
            assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
            assertEquals("activity", comment.getStringExtra("source"));
            assertEquals("w1", ((ProjectModel) comment.getParcelableExtra("project")).getEventId());
        } finally {
            // Stopped in finally so a failed assertion does not leave this server running into the
            // next test.
            server.stop();
        }
    }
}
