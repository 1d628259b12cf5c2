package com.obdedex.com.editor.pagingeditor;

import android.app.Activity;
import android.content.Intent;

import com.obdedex.com.R;
import com.obdedex.com.chargeTemplate.selectTemplate.SelectPageActivity;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.pagingeditor.data.PagingProjectData;
import com.obdedex.com.editor.pagingeditor.ui.PageOptionMenu;
import com.obdedex.com.editor.pagingeditor.ui.PagingEditorActivity;
import com.obdedex.com.editor.ui.P6Editor;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The paging editor's page menu: pages are moved, deleted and inserted. */
@RunWith(RobolectricTestRunner.class)
public class PageMenuTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13500004444");
    }

    @After
    public void tearDown() {
        // Editors are closed before the server stops.
        P6Editor.closeAll();
        server.stop();
    }

    @Test
    public void thePageMenuMovesAndDeletesPagesKeepsTheLastOneAndInsertOpensThePagePicker() throws Exception {
        PagingEditorActivity activity = P6Editor.openPages(server);
        PageOptionMenu menu = menu(activity);
        PagingProjectData pages = (PagingProjectData) PagingEditorController.getInstance().getDocument();
        PageData2 first = pages.getPage(0);
        PageData2 second = pages.getPage(1);
        // The first page is selected on opening, so it cannot move up.
        assertFalse(menu.findViewById(R.id.editor_page_move_up).isEnabled());

        // Moving down swaps the indices of the first two pages, 0 and 1.
        menu.findViewById(R.id.editor_page_move_down).performClick();
        assertEquals(1, first.getIndex());
        assertEquals(0, second.getIndex());
        // Delete acts on the page that was moved, which is still selected: three pages become two.
        menu.findViewById(R.id.editor_page_delete).performClick();
        assertEquals(2, pages.getPageCount());
        assertFalse(pages.getPages().contains(first));
        menu.findViewById(R.id.editor_page_delete).performClick();
        assertEquals(1, pages.getPageCount());
        // Deleting the last page is refused, the count stays at 1, and a toast explains why.
        menu.findViewById(R.id.editor_page_delete).performClick();
        assertEquals(1, pages.getPageCount());
        assertEquals(activity.getString(R.string.msg_can_not_dec_page), ShadowToast.getTextOfLatestToast());

        menu.findViewById(R.id.editor_page_insert).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anArtistInsertsABlankPageButFewerThanSixPagesAreNotSubmitted() throws Exception {
        P6Editor.openPages(server);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The artist route builds its activity from the intent that openArtist started, not
        // through openPages.
        EditorActivity.openArtist(from, PagingEditorController.getInstance().getProject());
        ActivityController<PagingEditorActivity> artist = Robolectric.buildActivity(PagingEditorActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        PageOptionMenu menu = menu(artist.get());
        PagingProjectData pages = (PagingProjectData) PagingEditorController.getInstance().getDocument();
        PageData2 first = pages.getPage(0);
        menu.findViewById(R.id.editor_page_insert).performClick();
        // Insert adds one blank page right away (three pages become four) after the first page,
        // whose index stays 0.
        assertEquals(4, pages.getPageCount());
        assertEquals(0, first.getIndex());
        assertEquals(1, pages.getPages().stream().filter(PageData2::isEmpty).count());

        artist.get().findViewById(R.id.btn_publish).performClick();
        // Publishing is refused by a toast while the pages are too few, and no activity starts.
        StandIn.waitFor(() -> "不能少于六张内页".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(artist.get()).getNextStartedActivity());
        artist.pause().stop().destroy();
    }

    private static PageOptionMenu menu(Activity activity) throws Exception {
        // The one-slot array lets the lambda set the result, since captured locals must be
        // effectively final.
        PageOptionMenu[] menu = new PageOptionMenu[1];
        StandIn.waitFor(() -> {
            // The layout is redone on each try because the menu may not exist yet when the
            // activity first lays out.
            P6Editor.layout(activity, 900);
            menu[0] = P6Editor.find(activity.getWindow().getDecorView(), PageOptionMenu.class);
            return menu[0] != null;
        });
        return menu[0];
    }
}
