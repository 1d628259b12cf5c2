/*
 * Drives the editor's bottom panels under Robolectric. Each test starts a StandInServer, signs in,
 * seeds resource categories on it and opens the editor through P6Editor. It then taps panel tabs
 * and list cells, and waits with StandIn.waitFor until the open page's elements, attributes or the
 * server's tables show the expected change. The helpers elements() and background() read whichever
 * editor P6Editor currently holds, so they only work after a test has opened one.
 */
package com.obdedex.com.editor.ui;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.ui.background.BgSelectFragment;
import com.obdedex.com.editor.ui.brush.BrushAdapter;
import com.obdedex.com.editor.ui.brush.BrushFragment;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.ui.paster.PasterPagerAdapter;
import com.obdedex.com.editor.ui.paster.PasterSelectFragment;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import im.maka.uikit.widget.ValueTipView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's bottom panels, opened from the editor's tabs the way a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class EditorPanelsTest {
    /**
     * Created again in setUp for each test; its baseUrl is also what ApiUrls.baseUrl is restored
     * to after the network test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13500006666");
    }

    @After
    public void tearDown() {
        // Editors are closed first and the server stopped second, so the next test starts from a
        // new server and sign-in.
        P6Editor.closeAll();
        server.stop();
    }

    /**
     * Returns the open page's children; the count starts at two, with index 0 the element the
     * tests treat as a paster and index 1 the "Hello" text, which is why placed items land at
     * index 2 and later.
     */
    private static List<Element2> elements() {
        return P6Editor.editor().getPage().getChildren();
    }

    /**
     * If the attribute comes back null, String.valueOf turns it into the text "null", so the
     * contains checks inside waitFor keep polling instead of throwing.
     */
    private static String background() {
        return String.valueOf(P6Editor.editor().getPage().getAttributes().getString("background.image"));
    }

    @Test
    public void aBackgroundPickedInThePanelBecomesThePageBackground() throws Exception {
        // Two background categories: Paper holding dots and grid, and Wood holding oak; each
        // category becomes one page of the panel's pager.
        P6Editor.seed(server, "background", "Paper", "dots", "grid");
        P6Editor.seed(server, "background", "Wood", "oak");
        // from Home, through the template centre's blank page
        EditorActivity activity = P6Editor.openFromHome(server);
        // Opens the background tab and returns the first page's list once it shows two cells.
        RecyclerView list = P6Editor.openPanel(activity, R.id.btnEditBg, BgSelectFragment.class, 2);
        // no upload cell for a journal that is not an artist's
        list.getChildAt(1).performClick();
        // Cell 1 is grid, the second Paper item; the pick is applied asynchronously, so the page
        // attribute is polled instead of asserted at once.
        StandIn.waitFor(() -> background().contains("grid"));
        // Picking a background marks the document as changed.
        assertTrue(P6Editor.editor().hasChanges());

        // the next category, swiped to
        P6Editor.openPanel(activity, R.id.btnEditBg, BgSelectFragment.class, 2);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.dialogViewPager);
        // Page 1 is Wood; passing false skips the smooth scroll, so no scroll animation has to
        // run.
        pager.setCurrentItem(1, false);
        // A one-slot array lets the lambda hand the found list back, since captured locals must be
        // effectively final.
        RecyclerView[] wood = new RecyclerView[1];
        // The swiped-to page is filled later, so each poll lays the activity out again until
        // shownPage returns a list with cells.
        StandIn.waitFor(() -> {
            P6Editor.layout(activity);
            wood[0] = P6Editor.shownPage(pager);
            return wood[0] != null && wood[0].getChildCount() > 0;
        });
        wood[0].getChildAt(0).performClick();
        StandIn.waitFor(() -> background().contains("oak"));
    }

    @Test
    public void aTappedStickerIsPlacedAndSeveralChosenAtOnceAreAllPlaced() throws Exception {
        // Three stickers, so the second round can choose two that differ from the one placed
        // first.
        P6Editor.seed(server, "stick", "Cute", "cat", "dog", "fox");
        EditorActivity activity = P6Editor.open(server);
        RecyclerView list = P6Editor.openPanel(activity, R.id.btnAddPaster, PasterSelectFragment.class, 3);
        list.getChildAt(0).performClick();
        // The page starts with two elements, so one placed sticker makes three, at index 2.
        StandIn.waitFor(() -> elements().size() == 3);
        assertEquals("paster", elements().get(2).getType());

        list = P6Editor.openPanel(activity, R.id.btnAddPaster, PasterSelectFragment.class, 3);
        View panel = activity.getSupportFragmentManager()
                .findFragmentByTag(PasterSelectFragment.class.getName()).getView();
        // Multi-select mode stops a tap from placing a sticker; the done button's label counts the
        // stickers chosen.
        panel.findViewById(R.id.multi_select_button).performClick();
        android.widget.TextView done = (android.widget.TextView) panel.findViewById(R.id.select_done);
        // The expected label is formatted from the same string resource, so the check does not
        // depend on the wording.
        String two = activity.getString(R.string.text_choose_paster_num, 2);
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        StandIn.waitFor(() -> done.getText().toString().equals(two));
        // a sticker tapped again by mistake is no longer chosen, until tapped once more
        list.getChildAt(2).performClick();
        // Tapping fox again removes it from the choice and the label drops to one at once, without
        // polling.
        assertEquals(activity.getString(R.string.text_choose_paster_num, 1), done.getText().toString());
        list.getChildAt(2).performClick();
        StandIn.waitFor(() -> done.getText().toString().equals(two));
        done.performClick();
        // Done places both chosen stickers: 3 elements plus 2 gives 5.
        StandIn.waitFor(() -> elements().size() == 5);
    }

    @Test
    public void stickersShowWhenThePanelOpensAgainAfterItsCategoriesFailedToLoad() throws Exception {
        P6Editor.seed(server, "stick", "Cute", "cat", "dog");
        EditorActivity activity = P6Editor.open(server);
        // the network is down while the panel first opens
        ApiUrls.baseUrl = "http://127.0.0.1:1/";
        // The category request fails, and the test waits for the panel's load-failure toast before
        // restoring the address.
        activity.findViewById(R.id.btnAddPaster).performClick();
        StandIn.waitFor(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
        ApiUrls.baseUrl = server.baseUrl();
        // closed, and opened again once the network is back
        activity.findViewById(R.id.btnAddPaster).performClick();
        P6Editor.layout(activity);
        activity.findViewById(R.id.btnAddPaster).performClick();
        // Half a second of main-looper time lets the reloaded categories arrive and the sticker
        // list be built before the cells are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        P6Editor.list(activity, PasterSelectFragment.class, 2); // both stickers show
    }

    @Test
    public void aLongPressedStickerIsCollectedIntoTheFavourites() throws Exception {
        P6Editor.seed(server, "stick", "Cute", "cat", "dog");
        EditorActivity activity = P6Editor.open(server);
        RecyclerView list = P6Editor.openPanel(activity, R.id.btnAddPaster, PasterSelectFragment.class, 2);
        View cat = list.getChildAt(0);
        // The long press comes first; the following tap on the same sticker is what the server
        // records as a collect.
        cat.performLongClick();
        P6Editor.layout(activity);
        list.getChildAt(0).performClick();
        StandIn.waitFor(() -> server.table("res_collects").size() == 1);
        // The seeded resource id is the type and name joined by a hyphen, here stick-cat.
        assertEquals("stick-cat", server.table("res_collects").get(0).get("res_id").getAsString());
        StandIn.waitFor(() -> activity.getString(R.string.toast_res_collect_success).equals(ShadowToast.getTextOfLatestToast()));
        // the favourites come first, before the sticker's own category
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.dialogViewPager);
        // Two pages: the favourites page and the Cute category.
        assertEquals(2, pager.getAdapter().getCount());

        // long-pressed and tapped again on the page shown, it leaves the favourites
        P6Editor.layout(activity);
        // The page shown is read again after each layout, because collecting rebuilt the pager's
        // pages.
        P6Editor.shownPage(pager).getChildAt(0).performLongClick();
        P6Editor.layout(activity);
        P6Editor.shownPage(pager).getChildAt(0).performClick();
        StandIn.waitFor(() -> server.table("res_collects").isEmpty());
        StandIn.waitFor(() -> activity.getString(R.string.toast_res_collect_cancel_failed).equals(ShadowToast.getTextOfLatestToast()));
        // With the favourites emptied, that page goes away and only Cute is left.
        StandIn.waitFor(() -> pager.getAdapter().getCount() == 1);
    }

    @Test
    public void aStickerPagerPageShowsTheStickersOfItsCategory() throws Exception {
        // The id comes from the server so the seeded category and the Category built here match.
        int cateId = server.nextId();
        P6Editor.seed(server, cateId, "stick", "Cute", "cat", "dog");
        Category cute = new Category();
        cute.setCateId(cateId);
        cute.setType("stick");
        // A bare Activity hosts the pager, so the adapter is checked apart from the editor.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        android.support.v4.view.ViewPager pager = new android.support.v4.view.ViewPager(host);
        host.setContentView(pager);
        PasterPagerAdapter adapter = new PasterPagerAdapter(false);
        adapter.setCategories(Collections.singletonList(cute));
        pager.setAdapter(adapter);
        StandIn.waitFor(() -> {
            P6Editor.layout(host);
            RecyclerView page = P6Editor.shownPage(pager);
            // Both stickers must be laid out with a real width, not just attached.
            return page != null && page.getChildCount() == 2 && page.getChildAt(0).getWidth() > 0;
        });
    }

    @Test
    public void aChosenBrushOpensTheBrushSettingsAndEditingWithoutDrawingIsRefused() throws Exception {
        P6Editor.seed(server, "brush", "Pens", "pencil", "marker");
        EditorActivity activity = P6Editor.open(server);
        RecyclerView list = P6Editor.openPanel(activity, R.id.btnAddBrush, BrushFragment.class, 2);
        // Choosing pencil switches the editor into drawing mode and shows the brush settings bar.
        list.getChildAt(0).performClick();
        StandIn.waitFor(() -> P6Editor.editor().isDrawing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editBrushConfigLayout).getVisibility());
        // With nothing drawn yet, editing a brush only shows the toast_edit_brush message.
        activity.findViewById(R.id.edit_brush_btn).performClick();
        assertEquals(activity.getString(R.string.toast_edit_brush), ShadowToast.getTextOfLatestToast());

        // each stroke on the page becomes a drawing
        for (int stroke = 1; stroke <= 2; stroke++) {
            View page = P6Editor.editor().getRootView();
            // x sits at a quarter of the width and y at a quarter of the height times the stroke;
            // on an 800×1200 page that gives y = 300 and then 600, so the two strokes do not
            // overlap.
            float x = page.getWidth() / 4f, y = page.getHeight() / 4f * stroke;
            long t = android.os.SystemClock.uptimeMillis();
            // Every event of a gesture shares the down time t, as a real touch sequence does.
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            // Ten moves 30 ms apart, each 40 px right and 10 px down; the last one reaches x+400,
            // y+100 at t+300.
            for (int i = 1; i <= 10; i++) {
                page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30 * i,
                        android.view.MotionEvent.ACTION_MOVE, x + 40 * i, y + 10 * i, 0));
            }
            // The up comes 30 ms after the last move, at the same point.
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 330, android.view.MotionEvent.ACTION_UP, x + 400, y + 100, 0));
            P6Editor.layout(activity);
            // After stroke n the page holds n brushes.
            assertEquals(stroke, P6Editor.editor().getPage().getBrushes().size());
        }
    }

    @Test
    public void aBrushListMadeWithoutItemSizesShowsItsBrushesAtTheLayoutsSize() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // The item view is made without the list laying it out.
        View item = new BrushAdapter(host).onCreateViewHolder(list, 0).itemView;
        // MeasureSpec.UNSPECIFIED used as a whole spec means unspecified mode with size 0, so any
        // non-zero size must come from the item layout itself.
        item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        View image = item.findViewById(R.id.imageView);
        assertTrue(image.getMeasuredWidth() > 0);
        assertTrue(image.getMeasuredHeight() > 0);
    }

    @Test
    public void typedTextBecomesATextElementAndEmptyTextIsRefused() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        activity.findViewById(R.id.btnAddText).performClick();
        P6Editor.layout(activity);
        EditText box = (EditText) activity.findViewById(R.id.editTextEdit);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setText("");
        activity.findViewById(R.id.btnTextEditDone).performClick();
        // The empty text is refused with a toast and the element count stays at the starting two.
        assertEquals(activity.getString(R.string.hit_empty_edittext), ShadowToast.getTextOfLatestToast());
        assertEquals(2, elements().size());

        box.setText("Sunny day");
        activity.findViewById(R.id.btnTextEditDone).performClick();
        P6Editor.layout(activity);
        assertEquals(3, elements().size());
        assertEquals("Sunny day", elements().get(2).getAttributes().getString("content"));
        // The first text's size is kept for comparison with the enlarged second text.
        float size = elements().get(2).getAttributes().getFloat("style.fontSize");

        // a second text, in a chosen colour and a size bigger
        activity.findViewById(R.id.btnAddText).performClick();
        P6Editor.layout(activity);
        box.setText("Rain");
        activity.findViewById(R.id.btnTextColor).performClick();
        P6Editor.layout(activity);
        // The colour picker's first child is its row of swatches; each swatch's tag holds its
        // colour as an int.
        android.view.ViewGroup swatches = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.colorPicker)).getChildAt(0);
        swatches.getChildAt(3).performClick();
        activity.findViewById(R.id.btnTextSizePlus).performClick();
        // the box is drawn in its new colour (Done reads the colour it is drawn in)
        box.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.btnTextEditDone).performClick();
        P6Editor.layout(activity);
        assertEquals(4, elements().size());
        Element2 rain = elements().get(3);
        assertEquals("Rain", rain.getAttributes().getString("content"));
        // The stored colour is the swatch tag converted by ColorParser.toHex.
        assertEquals(com.obdedex.com.editor.util.ColorParser.toHex((Integer) swatches.getChildAt(3).getTag()),
                rain.getAttributes().getString("style.color"));
        assertTrue(rain.getAttributes().getFloat("style.fontSize") > size);
    }

    @Test
    public void aSelectedTextIsRewrittenInTheTextPanel() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        Element2 hello = elements().get(1);
        // Selecting the existing text opens the text panel filled with its content.
        P6Editor.editor().selectElement(hello);
        P6Editor.layout(activity);
        EditText box = (EditText) activity.findViewById(R.id.editTextEdit);
        assertEquals("Hello", box.getText().toString());
        // the size grows step by step up to the editor's largest size, and no further
        for (int i = 0; i < 60; i++) {
            activity.findViewById(R.id.btnTextSizePlus).performClick();
        }
        assertEquals(com.obdedex.com.editor.EditorConfig.maxFontSize, hello.getAttributes().getFloat("style.fontSize"), 0.01f);
        box.setText("Hello again");
        activity.findViewById(R.id.btnTextEditDone).performClick();
        P6Editor.layout(activity);
        // Rewriting edits the same element in place: the count stays two and the original object
        // holds the new content.
        assertEquals(2, elements().size());
        assertEquals("Hello again", hello.getAttributes().getString("content"));
    }

    @Test
    public void theSizeBubbleTappedAgainWhileFadingStaysShown() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        P6Editor.editor().selectElement(elements().get(1));
        P6Editor.layout(activity);
        View plus = activity.findViewById(R.id.btnTextSizePlus);
        // The Choreographer is paused before the tap, so the bubble's animation runs on the looper
        // time the test advances.
        ShadowChoreographer.setPaused(true);
        plus.performClick();
        View bubble = P6Editor.find(activity.getWindow().getDecorView(), ValueTipView.class);
        // After a second, plus ten 10 ms steps, the bubble has begun to fade, which is checked
        // through an alpha below 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(bubble.getAlpha() < 1f);
        // tapped again while it fades: shown again for its full time
        plus.performClick();
        // Another 300 ms pass after the second tap; the bubble must still be visible at full
        // alpha.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals(1f, bubble.getAlpha(), 0f);
    }

    @Test
    public void textTypedIntoASelectedTextIsNotOfferedAsTheNextNewText() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        P6Editor.editor().selectElement(elements().get(1));
        P6Editor.layout(activity);
        EditText box = (EditText) activity.findViewById(R.id.editTextEdit);
        // The keyboard button brings up typing in the box; the text is changed but never confirmed
        // with Done.
        activity.findViewById(R.id.btnKeyboard).performClick();
        box.setText("Hello again");
        // left without Done, for a new text
        activity.findViewById(R.id.btnAddText).performClick();
        P6Editor.layout(activity);
        assertEquals(View.VISIBLE, box.getVisibility());
        // The new-text box starts empty instead of offering the unconfirmed "Hello again".
        assertEquals("", box.getText().toString());
    }

    @Test
    public void theOpacitySliderSetsTheSelectedElementsAlpha() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        P6Editor.editor().selectElement(elements().get(0));
        // The opacity panel is given the selected element as a paster before the slider is read.
        activity.setPageData("paster", elements().get(0));
        P6Editor.layout(activity);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.opacitySeekBar);
        // The listener is called by hand in the order a drag produces, with fromUser true.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(40);
        l.onProgressChanged(bar, 40, true);
        l.onStopTrackingTouch(bar);
        // A progress of 40 gives an alpha of 0.4, so progress is read as a percentage.
        assertEquals(0.4f, elements().get(0).getAttributes().getFloat("style.alpha"), 0.01f);
        P6Editor.editor().undo();
        // After undo the attribute may be absent, so optFloat with a default of 1 covers both an
        // absent attribute and an alpha reset to 1.
        assertEquals(1f, elements().get(0).getAttributes().optFloat("style.alpha", 1f), 0.01f);
    }

    @Test
    public void theToolbarCopiesAnElementMovesItToTheTopAndUndoesAndRedoes() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        Element2 paster = elements().get(0);
        P6Editor.editor().selectElement(paster);
        P6Editor.layout(activity);
        // Copy adds one element, undo removes it and redo brings it back.
        activity.findViewById(R.id.btn_edit_copy).performClick();
        assertEquals(3, elements().size());
        activity.findViewById(R.id.btn_edit_undo).performClick();
        assertEquals(2, elements().size());
        activity.findViewById(R.id.btn_edit_redo).performClick();
        assertEquals(3, elements().size());

        P6Editor.editor().selectElement(paster);
        activity.findViewById(R.id.btn_edit_layer_level).performClick();
        // The layer button opens a PopupWindow, which is taken as the latest one the application
        // shows.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.editor_btn_level_top).performClick();
        // Moving to the top gives the paster the page's highest index.
        assertEquals(P6Editor.editor().getPage().getMaxIndex(), paster.getIndex());
    }
}
