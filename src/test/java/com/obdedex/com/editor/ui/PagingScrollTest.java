package com.obdedex.com.editor.ui;

import android.os.Looper;

import com.obdedex.com.R;
import com.obdedex.com.editor.pagingeditor.ui.PagingEditorActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paging editor scrolls a journal of pages page by page. */
@RunWith(RobolectricTestRunner.class)
public class PagingScrollTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13500003333");
    }

    @After
    public void tearDown() {
        P6Editor.closeAll();
        server.stop();
    }

    private static void settle(PageScrollView pages) {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pages.computeScroll();
        }
    }

    @Test
    public void aFlingTurnsToTheNextPageAndASlowShortDragDoesNot() throws Exception {
        PagingEditorActivity activity = P6Editor.openPages(server);
        PageScrollView pages = (PageScrollView) activity.findViewById(R.id.editorPageScrollView);
        StandIn.waitFor(() -> {
            P6Editor.layout(activity, 900);
            return pages.getViewport() != null && pages.getViewport().getChildCount() == 3;
        });
        pages.fling(10);
        settle(pages);
        assertEquals(0, pages.getScrollY());

        pages.fling(5000);
        settle(pages);
        assertTrue(pages.getScrollY() > 0);
        assertEquals(pages.getViewport().getChildAt(1).getTop(), pages.getScrollY());
    }
}
