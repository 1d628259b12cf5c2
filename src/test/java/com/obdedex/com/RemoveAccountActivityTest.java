/*
 * Builds RemoveAccountActivity through its full start, then checks that the removal text is shown
 * exactly once and that the back icon finishes the page.
 */
package com.obdedex.com;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The remove-account page tells how to remove the account; its back button closes it. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAccountActivityTest {

    @Test
    public void showsHowAndBackCloses() {
        RemoveAccountActivity page = Robolectric.buildActivity(RemoveAccountActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the given
        // string, ignoring case. A count of exactly one means the info text appears in one view
        // only.
        page.getWindow().getDecorView().findViewsWithText(found, page.getString(R.string.text_remove_account_info),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }
}
