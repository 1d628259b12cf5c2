/*
 * Checks that saving a journal in the editor writes a share image with the watermark in its
 * bottom-right corner. Each test signs a user in against a freshly started server, opens the
 * editor through P6Editor, clicks save, and waits until the project's share image file decodes. It
 * then samples pixels just inside the margin, in the middle of the margin strip, and at the
 * top-left corner, and tests each one with a colour threshold that matches the mark. Native
 * graphics mode is set so the saved bitmap holds real pixels. The French-locale test repeats the
 * same steps under a different resource qualifier.
 */
package com.obdedex.com.util.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.editor.ui.P6Editor;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.util.FileUtils;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The watermark (job 21): saving a journal in the editor stamps its share image at the bottom right. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareImageWatermarkTest {
    /**
     * Started in setUp and stopped in tearDown for every test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13500007781");
    }

    @After
    public void tearDown() {
        // Closes any editor the test opened before the server it talks to is stopped.
        P6Editor.closeAll();
        server.stop();
    }

    /** The placeholder mark (assets watermask/static) is a solid crimson. */
    private static boolean marked(int pixel) {
        // Checks each channel against a threshold rather than comparing one exact colour value.
        return Color.red(pixel) > 150 && Color.green(pixel) < 100 && Color.blue(pixel) < 150;
    }

    @Test
    public void savingAJournalStampsTheMarkInsideTheShareImagesMargin() throws Exception {
        EditorActivity editor = P6Editor.open(server);
        ProjectModel model = EditorController.getInstance().getProject();
        editor.findViewById(R.id.btn_save).performClick();
        // Existence alone is not enough, because the file may be only partly written; it must also
        // decode.
        StandIn.waitFor(() -> FileUtils.fileExists(model.getShareImage()) && BitmapFactory.decodeFile(model.getShareImage()) != null); // once written whole

        Bitmap image = BitmapFactory.decodeFile(model.getShareImage());
        // The margin scales with the image: an image exactly DESIGN_WIDTH wide gives 28 pixels,
        // and one twice as wide gives 56.
        int margin = (int) (28 * image.getWidth() / EditorConfig.DESIGN_WIDTH);
        int right = image.getWidth() - margin;
        int bottom = image.getHeight() - margin;
        // Four pixels up and left of the margin corner must fall inside the mark.
        assertTrue(marked(image.getPixel(right - 4, bottom - 4)));
        // Halfway into the margin strip must fall outside the mark, so the mark stops short of the
        // edge.
        assertFalse(marked(image.getPixel(right + margin / 2, bottom + margin / 2)));
        assertFalse(marked(image.getPixel(4, 4)));
    }

    /** A phone in a language that has no mark of its own (French) gets the default-language mark. */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void aLanguageWithoutItsOwnMarkGetsTheDefaultMark() throws Exception {
        // Calls the other test directly so both check the same pixels; setUp has already run for
        // this test, so the server is up and the user signed in.
        savingAJournalStampsTheMarkInsideTheShareImagesMargin();
    }
}
