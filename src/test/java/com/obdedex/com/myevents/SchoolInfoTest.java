package com.obdedex.com.myevents;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.myevents.sharebook.model.SchoolProfessionModel;
import com.obdedex.com.myevents.sharebook.ui.BookSchoolInfoActivity;
import com.obdedex.com.myevents.sharebook.ui.SearchProfessionActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 37, 38: the school form of a class book refuses missing fields; a major is found and picked. */
@RunWith(RobolectricTestRunner.class)
public class SchoolInfoTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13800000710");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void missingSchoolIsRefusedAndAMajorIsPicked() throws Exception {
        // the "class book" topic (id 1) opens the school form for the new book
        Book book = BookManager.createBookOfType(1, true);
        book.setShareTag(1);
        AppCompatActivity host = P7Session.host();
        BookSchoolInfoActivity.start(host, book);
        BookSchoolInfoActivity form = P7Session.open(host, BookSchoolInfoActivity.class);
        form.findViewById(R.id.save).performClick();
        assertEquals(form.getString(R.string.text_school_info_empty_tips_with_major), ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("POST api/user/share_book"));

        form.findViewById(R.id.ll_school_profession).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        SearchProfessionActivity majors = org.robolectric.Robolectric.buildActivity(SearchProfessionActivity.class, pick).setup().get();
        // the majors are read from the bundled list while the loading dialog shows
        StandIn.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((EditText) majors.findViewById(R.id.edit_search)).setText("软件");
        ListView list = majors.findViewById(R.id.list_search_location);
        StandIn.waitFor(() -> P7Session.count(list) == 1);
        list.performItemClick(null, 0, 0);
        Intent result = shadowOf(majors).getResultIntent();
        SchoolProfessionModel major = result.getParcelableExtra("profession");
        assertEquals("软件工程", major.getName());

        shadowOf(form).receiveResult(pick, android.app.Activity.RESULT_OK, result);
        assertEquals("软件工程", ((TextView) form.findViewById(R.id.text_profession)).getText().toString());
    }
}
