/*
 * Robolectric tests of the search box in SearchWeiBoActivity, started with an intent whose data
 * extra is an AddressFriendList of three invite entries. The find helper types the words, sends
 * Enter, and idles the main looper so the filtered list is drawn before the assertions. The tests
 * check that only names containing the words are shown, that a miss shows the empty view, and that
 * a miss after a hit clears the earlier matches.
 */
package com.obdedex.com.friend;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.obdedex.com.R;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.friend.model.AddressFriend;
import com.obdedex.com.friend.model.AddressFriendList;
import com.obdedex.com.friend.view.SearchWeiBoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search box of the contacts and Weibo lists filters the list it was handed by name. */
@RunWith(RobolectricTestRunner.class)
public class SearchContactsTest {
    private SearchWeiBoActivity search;

    @Before
    public void setUp() {
        AddressFriendList all = new AddressFriendList();
        for (String name : new String[]{"Anna", "Jan", "Bo"}) {
            AddressFriend f = new AddressFriend();
            f.setName(name);
            all.getInvite().add(f);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchWeiBoActivity.class).putExtra("data", all);
        search = Robolectric.buildActivity(SearchWeiBoActivity.class, intent).setup().get();
    }

    private void find(String words) {
        EditText box = search.findViewById(R.id.edit_search);
        box.setText(words);
        // Enter is sent as a key-up event, the same way the search tests in this package send it.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyNamesContainingTheWordsAreShown() {
        // Of the three names, only the second contains a lowercase "an". The first name holds "An"
        // with a capital letter, so its absence shows that the filter respects case.
        find("an");
        assertTrue(AccountSteps.shows(search.getWindow().getDecorView(), "Jan"));
        assertFalse(AccountSteps.shows(search.getWindow().getDecorView(), "Anna"));
        assertFalse(AccountSteps.shows(search.getWindow().getDecorView(), "Bo"));
    }

    @Test
    public void noMatchShowsTheEmptyView() {
        find("zz");
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_no_result).getVisibility());
    }

    @Test
    public void aSearchWithoutMatchesNoLongerShowsTheLastOnesMatches() {
        // The first search leaves a match on screen, so the second must replace the list rather
        // than keep the old rows.
        find("an");
        find("zz");
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_no_result).getVisibility());
        assertFalse(AccountSteps.shows(search.getWindow().getDecorView(), "Jan"));
    }
}
