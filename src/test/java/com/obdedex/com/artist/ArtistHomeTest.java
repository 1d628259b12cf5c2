package com.obdedex.com.artist;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.artist.model.ArtistHomeModel;
import com.obdedex.com.artist.ui.ArtistHomeActivity;
import com.obdedex.com.artist.ui.WithdrawDetailsActivity;
import com.obdedex.com.artist.ui.WithdrawalRecordActivity;
import com.obdedex.com.store.P9Session;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19 and 27: my works grouped on sale, in review and draft; my withdrawal records. */
@RunWith(RobolectricTestRunner.class)
public class ArtistHomeTest {

    private StandInServer server;
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        uid = P9Session.signIn(server, "wx-maker").get("id").getAsString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void work(String resId, int status) {
        JsonObject r = P9Session.res(server, resId, "template", "Work " + resId, 100);
        r.addProperty("uid", uid);
        r.addProperty("status", status);
    }

    private ArtistHomeActivity openHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtistHomeActivity.class).putExtra("source", "me");
        return Robolectric.buildActivity(ArtistHomeActivity.class, intent).setup().get();
    }

    @Test
    public void worksAreGroupedByState() throws Exception {
        work("w1", 2);
        work("w2", 2);
        work("w3", 1);
        ArtistHomeActivity home = openHome();
        ListView list = home.findViewById(R.id.template_listview);
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE);
        ListAdapter sections = list.getAdapter();
        // header + sale, review, draft + footer
        assertEquals(5, sections.getCount());
        assertEquals(2, ((ArtistHomeModel) sections.getItem(1)).getCount());
        assertEquals(1, ((ArtistHomeModel) sections.getItem(2)).getCount());
        assertEquals(0, ((ArtistHomeModel) sections.getItem(3)).getCount());
    }

    @Test
    public void withoutWorksTheEmptyPageShows() throws Exception {
        ArtistHomeActivity home = openHome();
        View empty = home.findViewById(R.id.no_template_view);
        StandIn.waitFor(() -> home.findViewById(R.id.artist_home).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void withdrawalRecordsAreListedAndOpen() throws Exception {
        for (int money : new int[]{10000, 25000}) {
            JsonObject w = new JsonObject();
            w.addProperty("uid", uid);
            w.addProperty("money", money);
            w.addProperty("status", 1);
            w.addProperty("alipay_account", "a@example.com");
            w.addProperty("create_time", "2026-01-05 10:30:00");
            server.table("withdrawals").add(w);
        }
        WithdrawalRecordActivity records = Robolectric.buildActivity(WithdrawalRecordActivity.class).setup().get();
        ListView list = records.findViewById(R.id.record_listview);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(records).getNextStartedActivity();
        assertEquals(WithdrawDetailsActivity.class.getName(), next.getComponent().getClassName());
    }
}
