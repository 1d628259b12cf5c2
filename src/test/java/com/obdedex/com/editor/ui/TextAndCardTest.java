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
    public void tearDown() {
        P6Editor.closeAll();
        server.stop();
    }

    private static String next(EditorActivity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void theFontPanelOpensTheFontStoreTheFontOrderAndTheFontHelp() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        activity.findViewById(R.id.btnAddText).performClick();
        P6Editor.layout(activity);
        activity.findViewById(R.id.btnFontFamily).performClick();
        P6Editor.layout(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fontLayout).getVisibility());
        activity.findViewById(R.id.btn_font_store).performClick();
        assertEquals(FontListActivity.class.getName(), next(activity));
        activity.findViewById(R.id.btn_font_sort).performClick();
        assertEquals(FontSortActivity.class.getName(), next(activity));
        activity.findViewById(R.id.font_top_tip_view).performClick();
        assertEquals(WebViewActivity.class.getName(), next(activity));
    }

    @Test
    public void aPickedCardOpensItsCardEditor() throws Exception {
        // the card picker asks for category 0, all cards at once
        P6Editor.seed(server, "card", "Todo", "checklist", "habits");
        EditorActivity activity = P6Editor.open(server);
        RecyclerView list = P6Editor.openPanel(activity, R.id.btnAddCard, CardSelectFragment.class, 2);
        list.getChildAt(1).performClick();
        StandIn.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof CardEditFragment) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aSelectedElementIsDraggedByItsFrame() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        Element2 text = P6Editor.editor().getPage().getChildren().get(1);
        P6Editor.editor().selectElement(text);
        P6Editor.layout(activity);
        ElementEditFrame frame = P6Editor.editor().getToolbar();
        float left = text.getAttributes().getFloat("style.left");
        View page = P6Editor.editor().getRootView();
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
}
