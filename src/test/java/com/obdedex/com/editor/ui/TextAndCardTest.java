/*
 * Robolectric tests of the editor's text and card tools against a local StandInServer. Each test
 * signs in during setUp, opens an EditorActivity through P6Editor, drives it with clicks and
 * synthetic touch events, and checks either the started intents or the element attributes.
 * tearDown closes the editors, waits on StandIn.settleSync, and only then stops the server. The
 * helper next reads the next started activity, and cardEditor waits for a shown card editor whose
 * list has laid out its two rows.
 */
package com.obdedex.com.editor.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.card2.CardEditFragment;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.ui.cardselect.CardSelectFragment;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.Todo;
import com.obdedex.com.store.ui.FontListActivity;
import com.obdedex.com.store.ui.FontSortActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The text panel's font links, the card picker, and moving an element by its frame. */
@RunWith(RobolectricTestRunner.class)
public class TextAndCardTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13500004444");
    }

    @After
    public void tearDown() throws Exception {
        // Closing happens first, then the sync settles, then the server stops, so any work that
        // closing starts can still be answered by the server.
        P6Editor.closeAll();
        StandIn.settleSync();
        server.stop();
    }

    /**
     * Pops the next intent the activity started and returns its target class name, or null when
     * none was started. Each call consumes one intent, so successive assertions see successive
     * launches.
     */
    private static String next(EditorActivity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void theFontPanelOpensTheFontStoreTheFontOrderAndTheFontHelp() throws Exception {
        // The font panel is reached through a newly added text: the add-text click, a layout pass,
        // then the font-family click and another layout pass.
        EditorActivity activity = P6Editor.open(server);
        activity.findViewById(R.id.btnAddText).performClick();
        P6Editor.layout(activity);
        activity.findViewById(R.id.btnFontFamily).performClick();
        P6Editor.layout(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fontLayout).getVisibility());
        // Each launch is read right after its click, because next takes intents in the order they
        // were started.
        activity.findViewById(R.id.btn_font_store).performClick();
        assertEquals(FontListActivity.class.getName(), next(activity));
        activity.findViewById(R.id.btn_font_sort).performClick();
        assertEquals(FontSortActivity.class.getName(), next(activity));
        activity.findViewById(R.id.font_top_tip_view).performClick();
        // The help intent is taken directly rather than through next, because its url extra is
        // checked as well as its target.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra(WebViewActivity.EXTRA_URL).startsWith(server.baseUrl())); // the help page follows the server setting
    }

    /** The card editor shown (not the one given), once its list shows two rows. */
    private static CardEditFragment cardEditor(EditorActivity activity, CardEditFragment before) throws Exception {
        // A one-slot array lets the lambda hand back the fragment it found, since a lambda can
        // only capture effectively final locals.
        CardEditFragment[] shown = new CardEditFragment[1];
        StandIn.waitFor(() -> {
            P6Editor.layout(activity);
            // If several fragments match, the last one in the manager's list wins. The fragment
            // passed as before is skipped, so a second edit waits for a new editor instead of
            // returning the earlier one.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof CardEditFragment && f != before && f.getView() != null) {
                    shown[0] = (CardEditFragment) f;
                }
            }
            if (shown[0] == null) {
                return false;
            }
            // The whole root is measured and laid out at exactly 1080 by 1920, so the ListView has
            // row views for getChildCount to count. Until two rows exist, the wait keeps polling.
            View root = shown[0].getView().getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return ((android.widget.ListView) shown[0].getView().findViewById(R.id.list)).getChildCount() == 2;
        });
        return shown[0];
    }

    @Test
    public void aChecklistOfTwoPickedTodosIsPlacedOnThePage() throws Exception {
        // the card picker asks for category 0, all cards at once; a card's file is a zip with its config
        P6Editor.seed(server, "card", "Todo", "checklist", "habits");
        // Builds one in-memory zip that holds only config.json. The same bytes are served for both
        // card names, under a png path but with a zip content type.
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("config.json"));
            out.write("{\"bg\":{\"width\":360},\"content\":{\"icon\":{\"width\":20,\"height\":20},\"title\":{\"textSize\":14}}}".getBytes("UTF-8"));
        }
        for (String name : new String[]{"checklist", "habits"}) {
            server.files.put("res/card/" + name + ".png", new StandInServer.Raw(200, zip.toByteArray(), "application/zip"));
        }
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            Todo todo = ScheduleController.getInstance().createDefaultTodo();
            todo.setName(i == 0 ? "Buy milk" : "Call mum");
            assertTrue(ScheduleController.getInstance().saveTodo(todo));
            ids[i] = todo.getId();
        }
        EditorActivity activity = P6Editor.openFromHome(server);
        // The child count before insertion; the new card is expected at exactly this index.
        int before = P6Editor.editor().getPage().getChildren().size();
        // Opens the card panel and waits for two card rows. Row 1 is the second seeded card.
        RecyclerView cards = P6Editor.openPanel(activity, R.id.btnAddCard, CardSelectFragment.class, 2);
        cards.getChildAt(1).performClick();
        CardEditFragment dialog = cardEditor(activity, null);
        android.widget.ListView list = dialog.getView().findViewById(R.id.list);
        View insert = dialog.getView().findViewById(R.id.btnDone);
        assertFalse(insert.isEnabled()); // nothing picked: no card to insert
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertTrue(insert.isEnabled());
        insert.performClick();
        // Insertion is asynchronous, so the page is polled until it has exactly one more child.
        StandIn.waitFor(() -> P6Editor.editor().getPage().getChildren().size() == before + 1);
        Element2 card = P6Editor.editor().getPage().getChildren().get(before);
        assertEquals("card", card.getType());
        assertTrue(card.getAttributes().getString("data").contains(ids[0]));
        assertTrue(card.getAttributes().getString("data").contains(ids[1]));
        assertTrue(P6Editor.editor().getSelectedElement() == card);
        assertTrue(card.getLayer() != 0); // drawn on the page

        // a card on the page is edited in place: a double tap on it, one todo left out
        P6Editor.layout(activity);
        ElementEditFrame frame = P6Editor.editor().getToolbar();
        View page = P6Editor.editor().getRootView();
        // The taps go to the centre of the edit frame that the editor returns for the selected
        // card.
        float x = frame.getLeft() + frame.getWidth() / 2f, y = frame.getTop() + frame.getHeight() / 2f;
        // Two down/up pairs at the same point, each up 50 ms after its down, make a double tap.
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Passing the first dialog makes the helper wait for a new CardEditFragment, not the one
        // already used.
        CardEditFragment edit = cardEditor(activity, dialog);
        android.widget.ListView again = edit.getView().findViewById(R.id.list);
        String kept = ((Todo) again.getAdapter().getItem(0)).getId(), left = ((Todo) again.getAdapter().getItem(1)).getId();
        again.getChildAt(1).performClick();
        edit.getView().findViewById(R.id.btnDone).performClick();
        // Polls until the dropped id is gone from the data. The test then checks that no second
        // card was added and that the kept id is still present.
        StandIn.waitFor(() -> !card.getAttributes().getString("data").contains(left));
        assertEquals(before + 1, P6Editor.editor().getPage().getChildren().size());
        assertTrue(card.getAttributes().getString("data").contains(kept));
    }

    @Test
    public void aSelectedElementIsDraggedByItsFrame() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        // Child 1 of the page is used as the text element, so this test relies on the page that
        // P6Editor.open creates.
        Element2 text = P6Editor.editor().getPage().getChildren().get(1);
        P6Editor.editor().selectElement(text);
        P6Editor.layout(activity);
        ElementEditFrame frame = P6Editor.editor().getToolbar();
        float left = text.getAttributes().getFloat("style.left");
        View page = P6Editor.editor().getRootView();
        // Five moves of 12 by 8 pixels each carry the finger from the frame centre to an offset of
        // 60 by 40, and the up event lands there too. Only a growth of style.left is asserted.
        float x = frame.getLeft() + frame.getWidth() / 2f, y = frame.getTop() + frame.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + 12 * i, y + 8 * i, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + 60, y + 40, 0));
        P6Editor.layout(activity);
        assertTrue(text.getAttributes().getFloat("style.left") > left);
    }

    @Test
    public void aTextHeldByItsStretchHandleKeepsItsWidthWhenDeselected() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        Element2 text = P6Editor.editor().getPage().getChildren().get(1);
        P6Editor.editor().selectElement(text);
        P6Editor.layout(activity);
        ElementEditFrame frame = P6Editor.editor().getToolbar();
        float width = text.getAttributes().getFloat("style.width");
        // the finger goes down on the right-bottom handle, which stretches a text's width
        int handle = (int) (12.5 * frame.getResources().getDisplayMetrics().density + 0.5);
        float x = frame.getLeft() + frame.getWidth() - 2 * handle, y = frame.getTop() + frame.getHeight() - 2 * handle;
        long t = SystemClock.uptimeMillis();
        P6Editor.editor().getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The down event alone, with no move after it, puts the frame in horizontal-scale mode.
        assertEquals(ElementEditFrame.FLAG_HOR_SCALE, frame.getTouchMode());
        // the selection ends before the finger has stretched anything
        P6Editor.editor().clearSelection();
        assertEquals(width, text.getAttributes().getFloat("style.width"), 0.5f);
    }
}
