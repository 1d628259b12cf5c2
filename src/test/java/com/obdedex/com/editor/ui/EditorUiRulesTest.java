/*
 * Checks the components the panels are built from, each created directly on the application
 * context with no editor or server. The areas covered are adapter selection, font-picked marks,
 * the colour and shadow swatch rows, font download progress, the grid footer, and CropView's
 * matrix restore, shape masks and cutouts. NATIVE graphics mode makes Robolectric draw for real,
 * so the pixels of cut bitmaps can be read back.
 */
package com.obdedex.com.editor.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdedex.com.common.imagecrop.CropView;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.ui.image.ResourceImageAdapter;
import com.obdedex.com.editor.ui.text.ColorPickerView;
import com.obdedex.com.editor.ui.text.FontDownloadProgressView;
import com.obdedex.com.editor.ui.text.FontGridAdapter;
import com.obdedex.com.editor.ui.text.ShadowPickerView;
import com.obdedex.com.artist.ui.MoriGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the editor's panels rest on: selections, the pickers, progress, crops and the font grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorUiRulesTest {

    /**
     * Builds a resource with an id and a fontName style; either may be null.
     */
    private static ResourceData res(String id, String font) {
        ResourceData r = new ResourceData();
        r.setResId(id);
        r.setStyle("fontName", font);
        return r;
    }

    @Test
    public void aFrameListKeepsOneSelectedItem() {
        ResourceImageAdapter adapter = new ResourceImageAdapter(RuntimeEnvironment.getApplication(), 60, 60);
        ResourceData a = res("a", null), b = res("b", null);
        adapter.setData(Arrays.asList(a, b));
        // setSelected returns the position of the item it selects: b is at 1 and a at 0.
        assertEquals(1, adapter.setSelected(b));
        assertEquals(0, adapter.setSelected(a));
        assertTrue(adapter.isSelected(a));
        // Selecting a clears b, so at most one item is selected; passing null clears them all.
        assertFalse(adapter.isSelected(b));
        adapter.setSelected(null);
        assertFalse(adapter.isSelected(a));
    }

    @Test
    public void theBuiltInFontCountsAsChosenUntilAnotherFontIs() {
        FontGridAdapter adapter = new FontGridAdapter(RuntimeEnvironment.getApplication(), 100, 50);
        // The built-in font has no id and the font name normal.
        ResourceData normal = res(null, "normal"), hand = res("hand", "Hand");
        adapter.addItems(Arrays.asList(normal, hand));
        assertEquals(2, adapter.getCount());
        View cell = adapter.getView(0, null, new LinearLayout(RuntimeEnvironment.getApplication()));
        // With no font set, the built-in font's cell shows the picked icon.
        assertEquals(View.VISIBLE, cell.findViewById(com.obdedex.com.R.id.iconPicked).getVisibility());
        // A new ResourceData with the same id and font, not the instance in the list, is
        // recognised as the chosen font.
        adapter.setSelectedFont(res("hand", "Hand"));
        cell = adapter.getView(0, null, new LinearLayout(RuntimeEnvironment.getApplication()));
        assertEquals(View.GONE, cell.findViewById(com.obdedex.com.R.id.iconPicked).getVisibility());
        cell = adapter.getView(1, null, new LinearLayout(RuntimeEnvironment.getApplication()));
        assertEquals(View.VISIBLE, cell.findViewById(com.obdedex.com.R.id.iconPicked).getVisibility());
    }

    @Test
    public void aTappedSwatchReportsItsColourAndIsTheOnlyOneRinged() {
        ColorPickerView picker = new ColorPickerView(RuntimeEnvironment.getApplication());
        AtomicInteger picked = new AtomicInteger();
        picker.setOnSelectColorListener(picked::set);
        LinearLayout row = (LinearLayout) picker.getChildAt(0);
        row.getChildAt(3).performClick();
        // The listener receives the tapped swatch's tag, which is its colour int.
        assertEquals(row.getChildAt(3).getTag(), picked.get());
        for (int i = 0; i < row.getChildCount(); i++) {
            // Only the tapped swatch, number 3, is selected.
            assertEquals(i == 3, row.getChildAt(i).isSelected());
        }
        LinearLayout shadows = (LinearLayout) new ShadowPickerView(RuntimeEnvironment.getApplication()).getChildAt(0);
        // The shadow picker has one more swatch than the colour row; the extra one is first and
        // carries Color.TRANSPARENT.
        assertEquals(row.getChildCount() + 1, shadows.getChildCount());
        assertEquals(Color.TRANSPARENT, shadows.getChildAt(0).getTag());
    }

    @Test
    public void fontDownloadsShowWhatIsDoneAndTheEndActionRunsOnce() {
        FontDownloadProgressView progress = new FontDownloadProgressView(RuntimeEnvironment.getApplication());
        progress.setCount(5, 2);
        // setCount(5, 2) shows 3/5: the second argument plus one, over the total.
        assertEquals("3/5", ((TextView) progress.getChildAt(1)).getText().toString());
        AtomicInteger ran = new AtomicInteger();
        progress.setDismissAction(ran::incrementAndGet);
        progress.dismiss();
        // The second dismiss comes while the first is still running.
        progress.dismiss();
        assertTrue(progress.isDismissing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time the end action has run exactly once, and the view is gone
        // and no longer dismissing.
        assertEquals(1, ran.get());
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(progress.isDismissing());
    }

    @Test
    public void theFontGridsFooterIsNoItem() {
        MoriGridView grid = new MoriGridView(RuntimeEnvironment.getApplication());
        grid.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b")));
        grid.addFooterView(new TextView(RuntimeEnvironment.getApplication()));
        // The adapter count includes the footer: two items plus one gives 3.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("b", grid.getItemAtPosition(1));
        assertNull(grid.getItemAtPosition(2));
        // The footer's position has no item and cannot be clicked.
        assertFalse(grid.getAdapter().isEnabled(2));
    }

    private static CropView crop(Bitmap picture) {
        CropView view = new CropView(RuntimeEnvironment.getApplication());
        // The view is measured and laid out at 400×400 before the picture is set, and the picture
        // rectangle covers the whole bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setSourceBitmap(picture, new RectF(0, 0, picture.getWidth(), picture.getHeight()), 0);
        return view;
    }

    @Test
    public void aCropIsRestoredFromItsSavedMatrixAndAShapeCutsTheCorners() {
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        CropView first = crop(picture);
        first.setCropRatio(1);
        Matrix moved = first.getDisplayImageMatrix();
        // The displayed image is shifted 30 px left, and that matrix is set back on the view
        // before the crop inverse is saved as nine floats.
        moved.postTranslate(-30, 0);
        float[] values = new float[9];
        moved.getValues(values);
        first.setDisplayImageMatrix(values);
        float[] saved = new float[9];
        first.getImageCropInverse().getValues(saved);

        CropView again = crop(picture);
        again.setCropRatio(1);
        // A second view with the same picture and ratio rebuilds the same display matrix from the
        // saved inverse.
        again.setImageCropInverse(saved);
        assertEquals(first.getDisplayImageMatrix(), again.getDisplayImageMatrix());

        Path circle = new Path();
        // The circle is 100 px across; the corner pixel (1, 1) falls outside it and comes out
        // transparent, while the centre keeps the picture's blue.
        circle.addCircle(50, 50, 50, Path.Direction.CW);
        again.setMaskPath(circle);
        Bitmap cut = again.getBitmap(0);
        assertEquals(Color.TRANSPARENT, cut.getPixel(1, 1));
        assertEquals(Color.BLUE, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
    }

    @Test
    public void aCutoutKeepsOnlyWhatWasPaintedAndNothingWhenNothingWas() {
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        CropView view = new CropView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 400);
        view.setImageBitmap(picture, new RectF(0, 0, 400, 400), 0);
        // With nothing painted into the mask there is no cutout, and null is returned.
        assertNull(view.getCroppedBitmap(0));
        view.getMaskPath().addCircle(200, 200, 50, Path.Direction.CW);
        // A 100×100 crop around the radius-50 circle centred at (200, 200).
        view.setCropRect(150, 150, 250, 250);
        Bitmap cut = view.getCroppedBitmap(0);
        assertEquals(100, cut.getWidth());
        // Pixel (2, 2) is about 68 px from the cut's centre (50, 50), outside the circle, so it is
        // transparent; the centre keeps the red.
        assertEquals(Color.TRANSPARENT, cut.getPixel(2, 2));
        assertEquals(Color.RED, cut.getPixel(50, 50));
    }
}
