package com.obdedex.com.editor.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.obdedex.com.R;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.ui.background.BgSelectFragment;
import com.obdedex.com.editor.ui.image.ImageEditorActivity;
import com.obdedex.com.editor.ui.image.ImagePickFragment;
import com.obdedex.com.editor.ui.image.PhotoPickActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos in the editor: the photo tab, the photo editor's frame, shape and cutout, own backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13500005555");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        P6Editor.closeAll();
        server.stop();
    }

    private static Uri photo() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF1E88E5);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    @Test
    public void aPhotoFromTheAlbumGoesThroughThePhotoEditorOntoThePage() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        activity.findViewById(R.id.btnAddImage).performClick();
        P6Editor.list(activity, ImagePickFragment.class, 1);
        Fragment pick = activity.getSupportFragmentManager().findFragmentByTag(ImagePickFragment.class.getName());
        pick.getView().findViewById(R.id.btn_expanded_content).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPickActivity.class.getName(), album.getComponent().getClassName());

        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo()));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditorActivity.class.getName(), edit.getComponent().getClassName());
        Intent edited = new Intent().setData(photo()).putExtra("width", 300).putExtra("height", 200);
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, edited);
        P6Editor.layout(activity);
        assertEquals(3, P6Editor.editor().getPage().getChildren().size());
        assertEquals("img", P6Editor.editor().getPage().getChildren().get(2).getType());
    }

    private ImageEditorActivity photoEditor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class).setData(photo());
        ActivityController<ImageEditorActivity> c = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup();
        ImageEditorActivity editor = c.get();
        StandIn.waitFor(() -> {
            P6Editor.layout(editor);
            return ((com.obdedex.com.common.imagecrop.CropView) editor.findViewById(R.id.imageCropView)).getBitmap() != null;
        });
        return editor;
    }

    private static Intent done(ImageEditorActivity editor) throws Exception {
        editor.findViewById(R.id.btnRight).performClick();
        StandIn.waitFor(() -> editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent();
    }

    @Test
    public void aPhotoIsCroppedToTheFrameAndCutToAShape() throws Exception {
        ImageEditorActivity editor = photoEditor();
        Intent framed = done(editor);
        assertNotNull(framed.getData());
        assertEquals(9, framed.getFloatArrayExtra("cropInverse").length);

        ImageEditorActivity shaper = photoEditor();
        shaper.findViewById(R.id.imgEditShape).performClick();
        RecyclerView shapes = (RecyclerView) shaper.findViewById(R.id.shape_list);
        StandIn.waitFor(() -> {
            P6Editor.layout(shaper);
            return shapes.getChildCount() > 0;
        });
        shapes.getChildAt(0).performClick();
        Intent shaped = done(shaper);
        assertEquals("1", shaped.getStringExtra("mask"));
        assertEquals(shaped.getIntExtra("width", 0), shaped.getIntExtra("height", -1));
    }

    @Test
    public void aShapedPhotoIsBlurredInThePreviewAndTheBlurIsWhatIsDone() throws Exception {
        ImageEditorActivity editor = photoEditor();
        editor.findViewById(R.id.imgEditShape).performClick();
        RecyclerView shapes = (RecyclerView) editor.findViewById(R.id.shape_list);
        StandIn.waitFor(() -> {
            P6Editor.layout(editor);
            return shapes.getChildCount() > 0;
        });
        shapes.getChildAt(0).performClick();
        editor.findViewById(R.id.btnRightAddition).performClick();
        P6Editor.layout(editor);
        android.widget.ImageView blurred = (android.widget.ImageView) editor.findViewById(R.id.blurImageView);
        android.graphics.drawable.Drawable shaped = blurred.getDrawable();
        ((android.view.ViewGroup) editor.findViewById(R.id.blurRadioGroup)).getChildAt(1).performClick();
        StandIn.waitFor(() -> blurred.getDrawable() != shaped);
        Intent result = done(editor);
        assertNotNull(result.getData());
        assertEquals("1", result.getStringExtra("mask"));
    }

    @Test
    public void aCutoutWithNothingPaintedIsRefused() throws Exception {
        ImageEditorActivity editor = photoEditor();
        editor.findViewById(R.id.imgEditCutout).performClick();
        P6Editor.layout(editor);
        editor.findViewById(R.id.btnRight).performClick();
        StandIn.waitFor(() -> editor.getString(R.string.msg_get_image_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void anArtistUploadsAPhotoOfTheirOwnAsThePageBackground() throws Exception {
        P6Editor.seed(server, "background", "Paper", "dots");
        EditorActivity activity = P6Editor.open(server, true);
        RecyclerView list = P6Editor.openPanel(activity, R.id.btnEditBg, BgSelectFragment.class, 2);
        list.getChildAt(0).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPickActivity.class.getName(), album.getComponent().getClassName());
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo()));
        StandIn.waitFor(() -> String.valueOf(P6Editor.editor().getPage().getAttributes()
                .getString("background.image")).contains("/res/background/"));
        assertTrue(server.files.keySet().stream().anyMatch(k -> k.contains("/res/background/")));
    }
}
