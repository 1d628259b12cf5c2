/*
 * Tests the paging editor against a StandInServer, using the three-page journal from
 * P6Editor.openPages. One test places a sticker from the paster panel on the page shown; the other
 * flings the PageScrollView and checks where it comes to rest.
 */
package com.obdedex.com.editor.ui;

import android.os.Looper;

import com.obdedex.com.R;
import com.obdedex.com.editor.pagingeditor.PagingEditorController;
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

/** The paging editor: it scrolls a journal of pages page by page, and its panels edit the page shown. */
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

    @Test
    public void aStickerPickedInThePagingEditorIsPlacedOnThePageShown() throws Exception {
        P6Editor.seed(server, "stick", "Cute", "cat", "dog");
        PagingEditorActivity activity = P6Editor.openPages(server);
        // openPages does not wait for the paging controller, so the test waits until it is ready.
        StandIn.waitFor(() -> PagingEditorController.getInstance() != null
                && ((PagingEditorController) PagingEditorController.getInstance()).isReady());
        android.support.v7.widget.RecyclerView list = P6Editor.openPanel(activity, R.id.btnAddPaster,
                com.obdedex.com.editor.ui.paster.PasterSelectFragment.class, 2);
        list.getChildAt(1).performClick();
        // The sticker is added asynchronously. The third child follows the two from PAGE and
        // carries the dog's res_id.
        StandIn.waitFor(() -> PagingEditorController.getInstance().getPage().getChildren().size() == 3);
        assertEquals("stick-dog", PagingEditorController.getInstance().getPage().getChildren().get(2)
                .getAttributes().getString("resId"));
    }

    /**
     * Advances the main looper in twenty 50 ms steps, one second in all, calling computeScroll at
     * each step so the scroll animation moves forward.
     */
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
        // A fling of 10 is too slow to turn the page, so the view settles back at 0. A fling of
        // 5000 must come to rest exactly at the top of the second page.
        pages.fling(10);
        settle(pages);
        assertEquals(0, pages.getScrollY());

        pages.fling(5000);
        settle(pages);
        assertTrue(pages.getScrollY() > 0);
        assertEquals(pages.getViewport().getChildAt(1).getTop(), pages.getScrollY());
    }
}
