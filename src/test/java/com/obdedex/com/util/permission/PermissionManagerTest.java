/*
 * Checks runtime permission handling two ways: through the app's own screens, and directly through
 * PermissionManager. The first test takes a signed-in user from Home's Mine tab through the friend
 * list to the address book screen. It reads back the contacts request that screen made, then feeds
 * a denial into onRequestPermissionsResult and expects the empty-state layout plus a dialog
 * offering the settings. The second test grants a permission to a bare activity up front and calls
 * PermissionManager.request, expecting the requester's callback and no system request. The results
 * list gathers what the requester reports, in order, so the outcome compares as one string.
 */
package com.obdedex.com.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.obdedex.com.R;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.friend.view.AddressBookListActivity;
import com.obdedex.com.friend.view.FriendListActivity;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runtime permissions (contacts of Mine -> friends -> address book, storage, location): asked once, answered to the requester. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    /**
     * Each JUnit test runs on a new instance, so this list starts empty every time; entries are
     * "granted", or "denied " followed by the permission name.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Builds a requester that records each callback into results; onDenied adds the permission so
     * a test can tell which one was refused.
     */
    private PermissionRequester requester() {
        return new PermissionRequester() {
            @Override public void onGranted() { results.add("granted"); }
            @Override public void onDenied(String permission) { results.add("denied " + permission); }
        };
    }

    @Test
    public void theAddressBookAsksForContactsAndARefusalOffersTheSettings() throws Exception {
        StandInServer server = StandIn.start();
        try {
            StandIn.signIn(server, "13800000031");
            HomeActivity home = AccountSteps.mine();
            AccountSteps.tap(home, R.id.text_myFriend);
            FriendListActivity friends = AccountSteps.next(home, FriendListActivity.class);
            friends.findViewById(R.id.layout_address).performClick();
            AddressBookListActivity book = AccountSteps.next(friends, AddressBookListActivity.class);
            // Reads the request the address book screen made on opening; if no request was made
            // this is null and the next line throws.
            ShadowActivity.PermissionsRequest asked = shadowOf(book).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);

            // Answers as the system would, reusing the request's own code and permission array so
            // the screen matches the answer to its request.
            book.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            // Runs the main-thread work the denial posted, so the layout and dialog exist before
            // the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(book.findViewById(R.id.layout_no_address_friend).isShown());
            assertTrue(AccountSteps.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), book.getString(R.string.text_go_setting)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void heldPermissionIsGrantedWithoutAsking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionManager.getInstance().request(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requester());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[granted]", results.toString());
        // Null here shows no system prompt was raised, because the permission was already held.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }
}
