/*
 * Exercises the settings screens reached from the Mine tab against a StandInServer, checking both
 * the views and the stored user row. setUp signs PHONE in and opens the Mine tab; each test taps
 * an entry there and picks up the started activity with AccountSteps.next. Push and privacy
 * changes go through EmptyService. Robolectric only records that start, so runUpdateService takes
 * the intent and runs the service by hand before the test waits on the server. field reads one
 * value of the server row as a string, or null when the key is absent.
 */
package com.obdedex.com.account;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.obdedex.com.R;
import com.obdedex.com.account.setting.AboutActivity;
import com.obdedex.com.account.setting.LanguageSettingActivity;
import com.obdedex.com.account.setting.SettingActivity;
import com.obdedex.com.account.setting.push.PushSettingActivity;
import com.obdedex.com.account.setting.secret.PrivateSettingActivity;
import com.obdedex.com.account.setting.space.SpacePowerActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.common.service.EmptyService;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings from the Mine tab: the settings hub, push, privacy and who can see the space. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String PHONE = "13800005001";
    private StandInServer server;
    /**
     * The home screen on the Mine tab; each test opens its settings from here.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, PHONE);
        home = AccountSteps.mine();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The service the settings start to send a change (the system would run it). */
    private static void runUpdateService() {
        // Takes the next recorded service start and fails unless it is EmptyService, so each call
        // consumes the start made by the change just before it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EmptyService.class.getName(), intent.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 runs the command the system would otherwise
        // deliver.
        Robolectric.buildService(EmptyService.class, intent).create().startCommand(0, 1);
    }

    private String field(String name) {
        // The row is reread on every call, so waits see changes as they land. An absent key gives
        // null instead of failing on get.
        return AccountSteps.row(server, PHONE).has(name) ? AccountSteps.row(server, PHONE).get(name).getAsString() : null;
    }

    @Test
    public void theHubShowsTheCacheOpensAboutAndLanguageAndLogsOut() throws Exception {
        AccountSteps.tap(home, R.id.layout_setting_admin);
        SettingActivity settings = AccountSteps.next(home, SettingActivity.class);
        // Waiting for text containing MB means the cache size has been worked out and shown.
        AccountSteps.waitShows(settings, "MB");
        ((View) AccountSteps.find(settings, "语言").getParent()).performClick();
        AccountSteps.next(settings, LanguageSettingActivity.class);
        settings.findViewById(R.id.layout_aboutMori).performClick();
        AboutActivity about = AccountSteps.next(settings, AboutActivity.class);
        AccountSteps.waitShows(about, "版本");
        // five fast taps on the logo show the patch version, four don't
        for (int i = 0; i < 4; i++) about.findViewById(R.id.logoView).performClick();
        assertFalse(about.findViewById(R.id.patch_version).isShown());
        about.findViewById(R.id.logoView).performClick();
        assertTrue(about.findViewById(R.id.patch_version).isShown());
        // no downloaded update: the check says so and opens nothing
        AccountSteps.find(about, "检查更新").performClick();
        assertEquals("暂无更新", ShadowToast.getTextOfLatestToast());
        // The update check started no activity.
        assertEquals(null, shadowOf(about).getNextStartedActivity());
        ((View) AccountSteps.find(settings, "退出登录")).performClick();
        assertFalse(ApiManager.getUserSession().isLoggedIn());
        assertEquals(HomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushPrivacyAndSpaceChangesReachTheServer() throws Exception {
        AccountSteps.tap(home, R.id.layout_push);
        PushSettingActivity push = AccountSteps.next(home, PushSettingActivity.class);
        // push is on until turned off; each kind is off until turned on
        assertEquals(View.VISIBLE, push.findViewById(R.id.push_type).getVisibility());
        push.findViewById(R.id.comment_notice).performClick();
        // Every change here starts the service once, so it is run after each click.
        runUpdateService();
        // The comment kind, once turned on, is stored as 1.
        StandIn.waitFor(() -> "1".equals(field("comment_push_lock")));
        push.findViewById(R.id.open_push).performClick();
        assertEquals(View.GONE, push.findViewById(R.id.push_type).getVisibility());
        runUpdateService();
        // Turning push off hides the kinds. The server then stores 0 for both push_lock and
        // comment_push_lock.
        StandIn.waitFor(() -> "0".equals(field("push_lock")) && "0".equals(field("comment_push_lock")));

        AccountSteps.tap(home, R.id.layout_private);
        PrivateSettingActivity privacy = AccountSteps.next(home, PrivateSettingActivity.class);
        CompoundButton sina = privacy.findViewById(R.id.sc_sina_notice);
        sina.performClick();
        runUpdateService();
        // No starting state is assumed. The stored sina_find must match the switch after the
        // click: 1 when checked, 0 otherwise.
        StandIn.waitFor(() -> field("sina_find") != null && field("sina_find").equals(sina.isChecked() ? "1" : "0"));

        AccountSteps.tap(home, R.id.layout_space);
        SpacePowerActivity space = AccountSteps.next(home, SpacePowerActivity.class);
        ((View) space.findViewById(R.id.image_me_check).getParent()).performClick();
        StandIn.waitFor(() -> "0".equals(field("zone_permission")));
        assertEquals(View.VISIBLE, space.findViewById(R.id.image_me_check).getVisibility());
    }

    @Test
    public void aSpaceChangeTheServerDoesNotTakeClosesTheWaitAndShowsTheSavedChoice() throws Exception {
        AccountSteps.tap(home, R.id.layout_space);
        SpacePowerActivity space = AccountSteps.next(home, SpacePowerActivity.class);
        assertEquals(View.VISIBLE, space.findViewById(R.id.image_me_check).getVisibility());
        // With the server stopped, the request for the new choice cannot succeed.
        server.stop();
        ((View) space.findViewById(R.id.image_all_check).getParent()).performClick();
        // The wait dialog must close even though the request failed.
        StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, space.findViewById(R.id.image_me_check).getVisibility());
        assertEquals(View.INVISIBLE, space.findViewById(R.id.image_all_check).getVisibility());
        // The session user keeps space power 0, matching the still-checked "me" row.
        assertEquals(0, ApiManager.getUserSession().getUser().getSpacePower());
    }
}
