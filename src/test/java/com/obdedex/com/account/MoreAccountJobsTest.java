/*
 * Covers smaller account flows, each against a fresh StandInServer: the gender screen after a
 * first sign-in, the tag picker, the language setting, the share sheet, and AccountActivity
 * forwarding to Home. tearDown puts back the default Locale captured when the test instance was
 * made.
 */
package com.obdedex.com.account;

import android.view.View;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.account.setting.LanguageSettingActivity;
import com.obdedex.com.account.setting.SettingActivity;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.util.LocaleUtils;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gender asked after a first sign-in, the tag picker, the language, sharing and the old account screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreAccountJobsTest {
    private StandInServer server;
    /**
     * Captured when JUnit creates the test instance, before the test body runs, so tearDown can
     * restore it.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // a chosen language is applied to the whole process
        Locale.setDefault(locale);
    }

    @Test
    public void aNewUserIsAskedForAGenderAfterSigningIn() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tapping image_book while signed out brings up the sign-in dialog, which StandIn.signIn
        // then completes with a new number.
        home.findViewById(R.id.image_book).performClick();
        StandIn.signIn(server, ShadowDialog.getLatestDialog(), "13800008001");
        // SetGenderActivity is started only after the sign-in reply arrives, so the test waits for
        // it before next consumes the intent.
        StandIn.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        SetGenderActivity gender = AccountSteps.next(home, SetGenderActivity.class);
        // Done stays disabled until a gender is picked. btnGirl must end up stored as female, and
        // the screen closes after saving.
        assertFalse(gender.findViewById(R.id.btnDone).isEnabled());
        gender.findViewById(R.id.btnGirl).performClick();
        gender.findViewById(R.id.btnDone).performClick();
        StandIn.waitFor(() -> "female".equals(AccountSteps.row(server, "13800008001").get("gender").getAsString()));
        StandIn.waitFor(gender::isFinishing);
    }

    @Test
    public void theUserPicksTagsFromTheCatalog() throws Exception {
        StandIn.signIn(server, "13800008002");
        // Two catalog tags are put into user_tags before the picker opens, so it lists them from
        // the server.
        for (String name : new String[]{"Handwriting", "Planner"}) {
            JsonObject tag = new JsonObject();
            tag.addProperty("id", server.nextId());
            tag.addProperty("name", name);
            server.table("user_tags").add(tag);
        }
        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.avatarImage);
        ProfileActivity profile = AccountSteps.next(home, ProfileActivity.class);
        ((View) profile.findViewById(R.id.tagLayout).getParent()).performClick();
        TagPickerActivity picker = AccountSteps.next(profile, TagPickerActivity.class);
        // Rows are found by their shown text, and the click goes to the text's parent view.
        AccountSteps.waitShows(picker, "Planner");
        // a tag picked and dropped again leaves nothing to save
        ((View) AccountSteps.find(picker, "Handwriting").getParent()).performClick();
        ((View) AccountSteps.find(picker, "Handwriting").getParent()).performClick();
        assertFalse(picker.findViewById(R.id.btnDone).isEnabled());
        ((View) AccountSteps.find(picker, "Handwriting").getParent()).performClick();
        ((View) AccountSteps.find(picker, "Planner").getParent()).performClick();
        picker.findViewById(R.id.btnDone).performClick();
        StandIn.waitFor(() -> AccountSteps.row(server, "13800008002").has("tags"));
        assertEquals(2, AccountSteps.row(server, "13800008002").getAsJsonArray("tags").size());
        assertEquals("Handwriting", AccountSteps.row(server, "13800008002").getAsJsonArray("tags").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void theChosenLanguageIsKeptAndHomeRestarts() throws Exception {
        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.layout_setting_admin);
        SettingActivity settings = AccountSteps.next(home, SettingActivity.class);
        ((View) AccountSteps.find(settings, "语言").getParent()).performClick();
        LanguageSettingActivity language = AccountSteps.next(settings, LanguageSettingActivity.class);
        ((View) AccountSteps.find(language, "日本語").getParent()).performClick();
        AccountSteps.find(language, language.getString(R.string.text_save)).performClick();
        assertEquals(Locale.JAPANESE.getLanguage(), LocaleUtils.getSavedLocale(language).getLanguage());
        assertEquals(HomeActivity.class.getName(), shadowOf(language).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingTheAppOpensTheShareSheetAndTheOldAccountScreenForwardsToHome() throws Exception {
        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.layout_share);
        // The share row must show a dialog, the latest one Robolectric recorded.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // it finishes in onCreate, so Android goes on to onDestroy
        AccountActivity old = Robolectric.buildActivity(AccountActivity.class).create().get();
        // Built only through create(), AccountActivity must already be finishing and must have
        // started HomeActivity.
        assertTrue(old.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
    }
}
