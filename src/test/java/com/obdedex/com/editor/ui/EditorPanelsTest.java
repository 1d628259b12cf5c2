package com.obdedex.com.editor.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.obdedex.com.R;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.ui.background.BgSelectFragment;
import com.obdedex.com.editor.ui.brush.BrushFragment;
import com.obdedex.com.editor.ui.paster.PasterSelectFragment;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's bottom panels, opened from the editor's tabs the way a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class EditorPanelsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13500006666");
    }

    @After
    public void tearDown() {
        P6Editor.closeAll();
        server.stop();
    }

    private static List<Element2> elements() {
        return P6Editor.editor().getPage().getChildren();
    }

    @Test
    public void aBackgroundPickedInThePanelBecomesThePageBackground() throws Exception {
        P6Editor.seed(server, "background", "Paper", "dots", "grid");
        EditorActivity activity = P6Editor.open(server);
        RecyclerView list = P6Editor.openPanel(activity, R.id.btnEditBg, BgSelectFragment.class, 2);
        list.getChildAt(1).performClick();
        StandIn.waitFor(() -> String.valueOf(P6Editor.editor().getPage().getAttributes()
                .getString("background.image")).contains("grid"));
        assertTrue(P6Editor.editor().hasChanges());
    }

    @Test
    public void aTappedStickerIsPlacedAndSeveralChosenAtOnceAreAllPlaced() throws Exception {
        P6Editor.seed(server, "stick", "Cute", "cat", "dog", "fox");
        EditorActivity activity = P6Editor.open(server);
        RecyclerView list = P6Editor.openPanel(activity, R.id.btnAddPaster, PasterSelectFragment.class, 3);
        list.getChildAt(0).performClick();
        StandIn.waitFor(() -> elements().size() == 3);
        assertEquals("paster", elements().get(2).getType());

        list = P6Editor.openPanel(activity, R.id.btnAddPaster, PasterSelectFragment.class, 3);
        View panel = activity.getSupportFragmentManager()
                .findFragmentByTag(PasterSelectFragment.class.getName()).getView();
        panel.findViewById(R.id.multi_select_button).performClick();
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        android.widget.TextView done = (android.widget.TextView) panel.findViewById(R.id.select_done);
        StandIn.waitFor(() -> done.getText().toString().equals(activity.getString(R.string.text_choose_paster_num, 2)));
        done.performClick();
        StandIn.waitFor(() -> elements().size() == 5);
    }

    @Test
    public void aLongPressedStickerIsCollectedIntoTheFavourites() throws Exception {
        P6Editor.seed(server, "stick", "Cute", "cat", "dog");
        EditorActivity activity = P6Editor.open(server);
        RecyclerView list = P6Editor.openPanel(activity, R.id.btnAddPaster, PasterSelectFragment.class, 2);
        View cat = list.getChildAt(0);
        cat.performLongClick();
        P6Editor.layout(activity);
        list.getChildAt(0).performClick();
        StandIn.waitFor(() -> server.table("res_collects").size() == 1);
        assertEquals("stick-cat", server.table("res_collects").get(0).get("res_id").getAsString());
        StandIn.waitFor(() -> activity.getString(R.string.toast_res_collect_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aChosenBrushOpensTheBrushSettingsAndEditingWithoutDrawingIsRefused() throws Exception {
        P6Editor.seed(server, "brush", "Pens", "pencil", "marker");
        EditorActivity activity = P6Editor.open(server);
        RecyclerView list = P6Editor.openPanel(activity, R.id.btnAddBrush, BrushFragment.class, 2);
        list.getChildAt(0).performClick();
        StandIn.waitFor(() -> P6Editor.editor().isDrawing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editBrushConfigLayout).getVisibility());
        activity.findViewById(R.id.edit_brush_btn).performClick();
        assertEquals(activity.getString(R.string.toast_edit_brush), ShadowToast.getTextOfLatestToast());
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
        assertEquals(activity.getString(R.string.hit_empty_edittext), ShadowToast.getTextOfLatestToast());
        assertEquals(2, elements().size());

        box.setText("Sunny day");
        activity.findViewById(R.id.btnTextEditDone).performClick();
        P6Editor.layout(activity);
        assertEquals(3, elements().size());
        assertEquals("Sunny day", elements().get(2).getAttributes().getString("content"));
    }

    @Test
    public void theOpacitySliderSetsTheSelectedElementsAlpha() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        P6Editor.editor().selectElement(elements().get(0));
        activity.setPageData("paster", elements().get(0));
        P6Editor.layout(activity);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.opacitySeekBar);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(40);
        l.onProgressChanged(bar, 40, true);
        l.onStopTrackingTouch(bar);
        assertEquals(0.4f, elements().get(0).getAttributes().getFloat("style.alpha"), 0.01f);
        P6Editor.editor().undo();
        assertEquals(1f, elements().get(0).getAttributes().optFloat("style.alpha", 1f), 0.01f);
    }

    @Test
    public void theToolbarCopiesAnElementMovesItToTheTopAndUndoesAndRedoes() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        Element2 paster = elements().get(0);
        P6Editor.editor().selectElement(paster);
        P6Editor.layout(activity);
        activity.findViewById(R.id.btn_edit_copy).performClick();
        assertEquals(3, elements().size());
        activity.findViewById(R.id.btn_edit_undo).performClick();
        assertEquals(2, elements().size());
        activity.findViewById(R.id.btn_edit_redo).performClick();
        assertEquals(3, elements().size());

        P6Editor.editor().selectElement(paster);
        activity.findViewById(R.id.btn_edit_layer_level).performClick();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.editor_btn_level_top).performClick();
        assertEquals(P6Editor.editor().getPage().getMaxIndex(), paster.getIndex());
    }
}
