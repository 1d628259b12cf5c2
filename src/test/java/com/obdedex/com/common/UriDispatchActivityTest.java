/*
 * Feeds UriDispatchActivity ACTION_VIEW intents through open(), which builds the activity with the
 * intent and runs it through setup; each test then reads the next started activity from the
 * dispatcher's shadow. A mori share link passes its last path segment as the "event_id" extra of
 * CommentActivity. A share link with a malformed id starts nothing. An http link is handed on
 * whole as the "url" extra. The dispatcher finishes itself in every case.
 */
package com.obdedex.com.common;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links into the app: a shared journal opens its comment page, a web link the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class UriDispatchActivityTest {

    private UriDispatchActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(UriDispatchActivity.class, intent).setup().get();
    }

    @Test
    public void sharedJournalLinkOpensItsCommentPage() {
        UriDispatchActivity dispatch = open("mori://com.obdedex.com/H5share/10020_6NPNKEFOII");
        Intent next = shadowOf(dispatch).getNextStartedActivity();
        assertEquals("com.obdedex.com.comment.ui.CommentActivity", next.getComponent().getClassName());
        assertEquals("10020_6NPNKEFOII", next.getStringExtra("event_id"));
        assertTrue(dispatch.isFinishing());
    }

    @Test
    public void malformedShareIdIsIgnored() {
        // The id is dropped rather than passed on: no activity is started, yet the screen still
        // finishes.
        UriDispatchActivity dispatch = open("mori://com.obdedex.com/H5share/not-an-id");
        assertNull(shadowOf(dispatch).getNextStartedActivity());
        assertTrue(dispatch.isFinishing());
    }

    @Test
    public void webLinkOpensTheInAppBrowser() {
        UriDispatchActivity dispatch = open("http://viewer.app.example/page?x=1");
        Intent next = shadowOf(dispatch).getNextStartedActivity();
        assertEquals("http://viewer.app.example/page?x=1", next.getStringExtra("url"));
        assertTrue(dispatch.isFinishing());
    }
}
