package com.obdedex.com.store;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.artist.ui.ArtistHomeActivity;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

/** Store rows and the artist's way in from the launcher, for the store tests (sign-in: StandIn.signIn). */
public final class StoreSession {

    private StoreSession() {
    }

    /** A store resource row: a template or a font with a price in cents, and its own id. */
    public static JsonObject res(StandInServer server, String resId, String kind, String name, int price) {
        JsonObject r = new JsonObject();
        r.addProperty("id", server.nextId());
        r.addProperty("res_id", resId);
        r.addProperty("kind", kind);
        r.addProperty("name", name);
        r.addProperty("price", price);
        r.addProperty("status", 0);
        server.table("store_res").add(r);
        return r;
    }

    /** Gives the signed-in user an artist state (is_artist), then Home -> Mine -> "artist" is tapped. */
    public static HomeActivity tapArtist(StandInServer server, int isArtist) throws Exception {
        server.find("users", "id", ApiManager.getUserSession().getUser().getId()).addProperty("is_artist", isArtist);
        ApiManager.getUserSession().refreshUser();
        StandIn.waitFor(() -> ApiManager.getUserSession().getUser().getIsArtist() == isArtist);
        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.text_artist);
        return home;
    }

    /** A certified artist (is_artist 2) reaches the artist home. */
    public static ArtistHomeActivity artistHome(StandInServer server) throws Exception {
        return AccountSteps.next(tapArtist(server, 2), ArtistHomeActivity.class);
    }
}
