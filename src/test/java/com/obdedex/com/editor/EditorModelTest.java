/*
 * Tests for the editor's page model, each building its data from JSON strings through
 * ElementFactory. One group replays changes through an UndoManager, which takes each change only
 * after it has already been applied to the page. Other tests check the ordering and removal rules
 * of the multi-page document, tap routing in ElementLayout, a tape brush drawn with one-pixel
 * tiles, and that the paging editor controller replaces the single-page one.
 */
package com.obdedex.com.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.obdedex.com.editor.brush.ElementLayout;
import com.obdedex.com.editor.core.BrushElement;
import com.obdedex.com.editor.core.Document;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.ElementFactory;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.drawable.BrushDrawable;
import com.obdedex.com.editor.history.AttributeChange;
import com.obdedex.com.editor.history.ChildAttachChange;
import com.obdedex.com.editor.history.ItemChange;
import com.obdedex.com.editor.history2.UndoManager;
import com.obdedex.com.editor.pagingeditor.PagingEditorController;
import com.obdedex.com.editor.pagingeditor.data.PagingProjectData;
import com.obdedex.com.editor.render.StickView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the editor's pages rest on: loading, saving, the undo history and the page list. */
@RunWith(RobolectricTestRunner.class)
public class EditorModelTest {

    /**
     * A page whose text element (index 2) comes before its image (index 1) in the array, so a
     * loader that kept array order would fail the layer-order asserts.
     */
    static final String PAGE = "{\"canvasSize\":{\"width\":750,\"height\":1334},\"content\":["
            + "{\"type\":\"text\",\"content\":\"Hello\",\"index\":2,\"style\":{\"left\":10,\"top\":20,\"width\":300,\"height\":60}},"
            + "{\"type\":\"img\",\"picId\":\"a.png\",\"index\":1,\"style\":{\"left\":0,\"top\":0,\"width\":100,\"height\":100}}]}";

    @Test
    public void aDocumentLoadsItsElementsInLayerOrderAndSavesThemBack() throws Exception {
        // The page sits under "data", with "title" alongside it, which is the shape that save()
        // writes back under "data.content".
        Document doc = ElementFactory.createGroup(new JSONObject("{\"title\":\"Trip\",\"data\":" + PAGE + "}"), 750);
        PageData2 page = doc.getPage();
        assertEquals(2, page.getChildren().size());
        assertEquals("img", page.getChildren().get(0).getType());
        assertEquals("text", page.getChildren().get(1).getType());
        // A loaded element's parent is the Document itself, not the PageData2 that lists it.
        assertSame(doc, page.getChildren().get(1).getParent());

        // The save is done before toString(), and the output is parsed again to check both
        // elements come back under data.content.
        doc.save();
        JSONObject saved = new JSONObject(doc.toString());
        assertEquals(2, saved.getJSONObject("data").getJSONArray("content").length());
    }

    @Test
    public void addingAnElementAndMovingItAreUndoneAndRedone() throws Exception {
        PageData2 page = ElementFactory.createGroup(new JSONObject("{\"data\":" + PAGE + "}"), 750).getPage();
        UndoManager history = new UndoManager();
        Element2 paster = ElementFactory.createEmpty("paster");
        // One above the highest index puts the new paster on top of the two loaded elements, at
        // index 3.
        paster.setIndex(page.getMaxIndex() + 1);
        page.addChild(paster);
        // The change is recorded after addChild has already run, so undo reverts it and redo
        // applies it again.
        history.record(new ItemChange(true, paster.getIndex(), paster, page));
        // setAttribute returns the value it replaced, and that old value is what undo puts back.
        Object old = paster.setAttribute("style.left", 50);
        history.record(new AttributeChange(paster, "style.left", old, 50));

        // Undo works newest first: the first undo reverts style.left, which leaves the key absent
        // so optInt falls back to -1, and the second undo removes the paster, leaving the two
        // loaded children.
        assertTrue(history.undo());
        assertEquals(-1, paster.getAttributes().optInt("style.left", -1));
        assertTrue(history.undo());
        assertEquals(2, page.getChildren().size());
        assertFalse(history.canUndo());

        assertTrue(history.redo());
        assertTrue(page.getChildren().contains(paster));
        assertTrue(history.redo());
        assertEquals(50, paster.getAttributes().getInt("style.left"));
        assertFalse(history.canRedo());
    }

    @Test
    public void aBrushStrokeIsUndoneAndRedoneAndANewEditDropsTheRedo() throws Exception {
        PageData2 page = ElementFactory.createGroup(new JSONObject("{\"data\":" + PAGE + "}"), 750).getPage();
        UndoManager history = new UndoManager();
        // A colour brush with no points, a stroke width of 8 and opaque black in ARGB.
        BrushElement stroke = ElementFactory.createColorBrush(new ArrayList<float[]>(), 8f, 0xff000000);
        page.addBrush(stroke);
        history.record(new ChildAttachChange(page, stroke, true));

        history.undo();
        assertEquals(0, page.getBrushCount());
        history.redo();
        assertEquals(1, page.getBrushCount());

        history.undo();
        // Recording a new change while an undone one waits clears the redo side.
        history.record(new AttributeChange(page.getChildren().get(0), "style.top", 0, 5));
        assertFalse(history.canRedo());
    }

    @Test
    public void aTapReachesTheElementUnderItWhenTheElementViewsHaveNoIds() {
        ElementLayout layout = new ElementLayout(RuntimeEnvironment.getApplication());
        StickView left = new StickView(RuntimeEnvironment.getApplication());
        StickView right = new StickView(RuntimeEnvironment.getApplication());
        layout.addView(left);
        layout.addView(right);
        layout.layout(0, 0, 200, 100);
        left.layout(0, 0, 100, 100);
        right.layout(100, 0, 200, 100);
        // The layout is drawn once before the tap is dispatched.
        layout.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        int[] touched = new int[1];
        left.setClickable(true);
        // The pre-increment makes the listener return true on its first call, consuming the tap
        // and counting it.
        left.setOnTouchListener((v, e) -> ++touched[0] > 0);

        // The point (50, 50) lies inside the left view's bounds (0 to 100), not the right one's.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertEquals(1, touched[0]);
    }

    @Test
    public void pagesAreOrderedAndTheLastOneCannotBeRemoved() throws Exception {
        // The first page gets pageIndex 1 and is listed first, while an empty page with pageIndex
        // 0 follows it, so the asserts show pages are ordered by pageIndex rather than by array
        // position.
        JSONObject json = new JSONObject("{\"pages\":[" + PAGE.replace("{\"canvasSize\"", "{\"pageIndex\":1,\"canvasSize\"")
                + "," + "{\"pageIndex\":0,\"canvasSize\":{\"width\":750,\"height\":1334}}]}");
        PagingProjectData doc = ElementFactory.createPagingElement(json, 750);
        assertEquals(2, doc.getPageCount());
        assertTrue(doc.getPage(0).isEmpty());
        assertFalse(doc.getPage(1).isEmpty());

        // removePage returns the page that now holds the removed one's place.
        PageData2 next = doc.removePage(doc.getPage(0));
        assertSame(doc.getPage(0), next);
        // With one page left, removal is refused: it returns null and the count stays at 1.
        assertNull(doc.removePage(doc.getPage(0)));
        assertEquals(1, doc.getPageCount());
    }

    @Test
    public void aPagingDocumentLoadedFromASinglePageReleasesItsListeners() throws Exception {
        // JSON with "data" but no "pages" yields a paging document with no first or last page, and
        // after removeAllListeners its page count reads -1.
        PagingProjectData doc = ElementFactory.createPagingElement(new JSONObject("{\"data\":" + PAGE + "}"), 750);
        assertNull(doc.getFirstPage());
        assertNull(doc.getLastPage());
        doc.removeAllListeners();
        assertEquals(-1, doc.getPageCount());
    }

    @Test
    public void aTapeWhoseTilesAreNarrowerThanAPixelIsDrawnToItsEnd() throws Exception {
        BrushElement tape = ElementFactory.createBrush(new JSONObject(
                "{\"type\":\"tape\",\"size\":20,\"points\":[{\"x\":0,\"y\":50},{\"x\":100,\"y\":50}]}"), 1f);
        tape.load();
        Bitmap narrow = Bitmap.createBitmap(1, 100, Bitmap.Config.ARGB_8888);
        tape.setBitmaps(new Bitmap[]{narrow, narrow});
        BrushDrawable drawable = new BrushDrawable();
        drawable.setBrush(tape);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // Drawing runs on a daemon thread so that a draw that never returns fails the test after
        // the five-second join instead of hanging it, and cannot keep the JVM alive.
        Thread drawing = new Thread(() -> drawable.draw(canvas));
        drawing.setDaemon(true);
        drawing.start();
        drawing.join(5000);
        assertFalse(drawing.isAlive());
    }

    @Test
    public void openingThePagingEditorReleasesTheSinglePageOne() {
        // The single-page controller is created first, so the null getInstance shows that creating
        // the paging controller cleared it.
        EditorController.create(RuntimeEnvironment.getApplication());
        PagingEditorController paging = PagingEditorController.create(RuntimeEnvironment.getApplication());
        assertNull(EditorController.getInstance());
        assertSame(paging, PagingEditorController.getInstance());
        paging.release();
    }
}
