/*
 * Drives PhotoCropActivity end to end with real bitmaps under Robolectric's native graphics mode.
 * Each test writes a PNG into the cache directory and starts the activity with the file's URI as
 * data and with "out", "width" and "height" extras. It waits until the CropView holds the decoded
 * bitmap, taps the confirm button and waits for the activity to finish. The written file is then
 * decoded, and its size and sample pixels show both the output scaling and which part of the
 * source was kept.
 */
package com.obdedex.com.common.photopick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.obdedex.com.R;
import com.obdedex.com.common.imagecrop.CropView;
import com.obdedex.com.testutil.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Cropping a photo: the crop is written to the "out" file at the asked size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCropActivityTest {

    @Test
    public void okWritesTheCropAtTheAskedSize() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "photo.png");
        // The 400×300 source is all blue, so every pixel of the 200×200 output must be blue
        // whatever region the crop keeps.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(source)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File cropped = new File(dir, "avatar.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCropActivity.class)
                .setData(Uri.fromFile(source))
                .putExtra("out", Uri.fromFile(cropped))
                .putExtra("width", 200).putExtra("height", 200);

        final PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get();
        // The CropView's bitmap is not yet set when setup returns, so the tap must wait until the
        // bitmap is there.
        StandIn.waitFor(() -> ((CropView) crop.findViewById(R.id.cropView)).getBitmap() != null);
        crop.findViewById(R.id.btnRight).performClick();
        StandIn.waitFor(crop::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // RESULT_OK alone is not enough; the result intent must also lack an "error" extra.
        assertFalse(shadowOf(crop).getResultIntent().hasExtra("error"));
        Bitmap written = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(200, written.getWidth());
        assertEquals(200, written.getHeight());
        assertEquals(Color.BLUE, written.getPixel(100, 100));
    }

    @Test
    public void aTargetSizeWithoutARatioCropsAtThatShape() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "wide.png");
        // a blue photo with a red strip down its left edge
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // Columns 0 to 49 are red, one eighth of the 400-pixel width.
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 300; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        try (FileOutputStream out = new FileOutputStream(source)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File cropped = new File(dir, "cover.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCropActivity.class)
                .setData(Uri.fromFile(source))
                .putExtra("out", Uri.fromFile(cropped))
                .putExtra("width", 300).putExtra("height", 150);

        final PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get();
        StandIn.waitFor(() -> ((CropView) crop.findViewById(R.id.cropView)).getBitmap() != null);
        crop.findViewById(R.id.btnRight).performClick();
        StandIn.waitFor(crop::isFinishing);

        // a 2:1 frame takes the photo's whole width, so the red strip is kept, not squeezed out
        Bitmap written = BitmapFactory.decodeFile(cropped.getPath());
        // Trace: a 300×150 target gives a 2:1 frame. At the full 400-pixel width that frame is 200
        // tall, which fits in the 300-pixel height, so the crop scales by 0.75. Red columns 0–49
        // land at about 0–37, so x=5 is red, and x=150 (source x about 200) is blue.
        assertEquals(300, written.getWidth());
        assertEquals(150, written.getHeight());
        assertEquals(Color.RED, written.getPixel(5, 75));
        assertEquals(Color.BLUE, written.getPixel(150, 75));
    }
}
