package com.obdedex.com.myevents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.myevents.cover.CreateBookFragment;
import com.obdedex.com.myevents.cover.NewCoverFragment;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** For the events tests: the signed-in user's server row, other users, and opening a screen the way its caller does. */
final class EventsSession {

    private EventsSession() {
    }

    /** The server's row of the signed-in user (StandIn.signIn signs in). */
    static JsonObject me(StandInServer server) {
        return server.find("users", "id", ApiManager.getUserSession().getUid());
    }

    /** A plain screen to start screens and dialogs from, as the app's screens do. */
    static AppCompatActivity host() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** A user the server knows (someone else than the signed-in one). */
    static JsonObject user(StandInServer server, String nickname) {
        JsonObject u = new JsonObject();
        u.addProperty("id", server.nextId());
        u.addProperty("nickname", nickname);
        u.addProperty("gender", "female");
        server.table("users").add(u);
        return u;
    }

    /** The button of the last shown dialog that has it (the app's CustomDialog: button1, button2, button3), once shown. */
    static View dialogButton(int id) throws Exception {
        View[] found = new View[1];
        StandIn.waitFor(() -> {
            java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                View b = shown.get(i).findViewById(id);
                if (b != null && shown.get(i).isShowing()) found[0] = b;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** How many items the list's own adapter holds (headers and footers not counted). */
    static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The row view that the list's adapter makes for an item (what the user sees at that place). */
    static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter.getView(position, null, list);
    }

    /** Starts the screen that the host was asked to open. */
    static <T extends Activity> T open(Activity host, Class<T> type) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The new-book tile (or the new-shared-book tile) of Home's cover tab, once the user's books are in. */
    static CreateBookFragment tile(HomeActivity home, boolean share) throws Exception {
        android.support.v4.view.ViewPager covers = home.findViewById(R.id.viewPager);
        StandIn.waitFor(() -> covers.getAdapter() != null && covers.getAdapter().getCount() > 2);
        covers.setCurrentItem(covers.getAdapter().getCount() - (share ? 1 : 2), false);
        CreateBookFragment[] found = new CreateBookFragment[1];
        StandIn.waitFor(() -> {
            for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof NewCoverFragment)) continue;
                for (android.support.v4.app.Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page instanceof CreateBookFragment && page.getView() != null && ((CreateBookFragment) page).getBook().isShare() == share) {
                        found[0] = (CreateBookFragment) page;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
