/*
 * Walks two profile sub-screens against a StandInServer: the school editor, with its type picker
 * and school search, and the personal-tags picker. setUp signs PHONE in and reaches
 * ProfileActivity through openProfile. The school test hands results back to the editor with
 * receiveResult, as the system would when the search returns. It checks both the editor's views
 * and the school array saved in the server row. The tags test seeds the tag table first, so the
 * picker has choices to load.
 */
package com.obdedex.com.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile rows that open screens of their own: school (searched in the school database) and personal tags. */
@RunWith(RobolectricTestRunner.class)
public class SchoolAndTagsTest {
    private static final String PHONE = "13800003001";
    private StandInServer server;
    private ProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, PHONE);
        profile = AccountSteps.next(openProfile(), ProfileActivity.class);
    }

    /**
     * Returns the home activity, not the profile, because AccountSteps.next in setUp is given the
     * activity that started the profile.
     */
    private Activity openProfile() {
        com.obdedex.com.home.HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.avatarImage);
        return home;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the activity as a parameter because rows are clicked both on the profile and on the
     * school editor; each row is the parent of its value view.
     */
    private static void clickRow(Activity a, int valueId) {
        ((View) a.findViewById(valueId).getParent()).performClick();
    }

    @Test
    public void theUserPicksATypeFindsTheSchoolAndSavesIt() throws Exception {
        clickRow(profile, R.id.text_school);
        EditSchoolInfoAcitivity edit = AccountSteps.next(profile, EditSchoolInfoAcitivity.class);
        clickRow(edit, R.id.text_name_school);
        // no type yet: the search does not open
        assertEquals(edit.getString(R.string.text_choose_shool_type), ShadowToast.getTextOfLatestToast());
        // Save is disabled while no school is chosen; it is checked again once a name is set.
        assertFalse(edit.findViewById(R.id.text_save).isEnabled());

        clickRow(edit, R.id.text_school_type);
        // Confirming the type picker at its initial choice gives type 1, the value asserted in the
        // saved school.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        clickRow(edit, R.id.text_name_school);
        SearchSchoolActivity search = AccountSteps.next(edit, SearchSchoolActivity.class);
        // an OK answer that carries no school leaves the name as it was
        shadowOf(edit).receiveResult(search.getIntent(), Activity.RESULT_OK, new Intent());
        assertEquals("", ((TextView) edit.findViewById(R.id.text_name_school)).getText().toString());
        ((EditText) search.findViewById(R.id.edit_search)).setText("Primary");
        // Idling 400 ms after the text change lets the search run. The wait then expects two
        // matching rows, not counting footers.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        ListView list = search.findViewById(R.id.list_search_location);
        StandIn.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        // Clicking position 0 with no view sets the search screen's result intent, which is handed
        // to the editor next.
        list.performItemClick(null, 0, 0);
        shadowOf(edit).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("First Primary School", ((TextView) edit.findViewById(R.id.text_name_school)).getText().toString());
        assertTrue(edit.findViewById(R.id.text_save).isEnabled());

        edit.findViewById(R.id.text_save).performClick();
        StandIn.waitFor(() -> AccountSteps.row(server, PHONE).has("school"));
        // The saved school is the first element of the row's school array.
        JsonObject school = AccountSteps.row(server, PHONE).getAsJsonArray("school").get(0).getAsJsonObject();
        assertEquals("First Primary School", school.get("school_name").getAsString());
        assertEquals(1, school.get("school_type").getAsInt());
        StandIn.waitFor(edit::isFinishing);
    }

    @Test
    public void theUserChoosesPersonalTags() throws Exception {
        // Three tags with fresh ids from server.nextId fill the user_tags table the picker loads.
        for (String name : new String[]{"Stickers", "Travel", "Cats"}) {
            JsonObject tag = new JsonObject();
            tag.addProperty("id", server.nextId());
            tag.addProperty("name", name);
            server.table("user_tags").add(tag);
        }
        clickRow(profile, R.id.text_tab_des);
        PersonalTabelActivity tags = AccountSteps.next(profile, PersonalTabelActivity.class);
        AccountSteps.waitShows(tags, "Travel");
        View done = tags.findViewById(R.id.text_done);
        // Done is hidden before any tag is chosen.
        assertEquals(View.GONE, done.getVisibility());
        AccountSteps.find(tags, "Travel").performClick();
        done.performClick();
        StandIn.waitFor(tags::isFinishing);
        // Only Travel was chosen, so it is the first entry of the saved tags array.
        assertEquals("Travel", AccountSteps.row(server, PHONE).getAsJsonArray("tags").get(0).getAsJsonObject().get("name").getAsString());
        // The profile's tag row then shows the chosen name.
        StandIn.waitFor(() -> "Travel".equals(((TextView) profile.findViewById(R.id.text_tab_des)).getText().toString()));
    }
}
