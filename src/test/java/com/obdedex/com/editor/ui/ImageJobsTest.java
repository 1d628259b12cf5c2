/*
 * Drives the editor's photo features end to end under Robolectric. Each test signs in against a
 * StandInServer started in setUp, opens the editor or the photo editor, and plays back the user's
 * taps, touches and activity results. The helpers chain together: pickFromAlbum taps the photo
 * tab, starts the album screen over the media provider that onThePhone registers, and returns the
 * intent that starts ImageEditorActivity. photoEditor starts that activity and waits until its
 * crop view holds a bitmap, and done confirms and returns the result intent, which tests feed back
 * into the editor with receiveResult.
 */
package com.obdedex.com.editor.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.obdedex.com.R;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.core.Element2;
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
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos in the editor: the photo tab, the photo editor's frame, shape and cutout, own backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {
    /**
     * Started fresh for each test in setUp and stopped in tearDown; tests seed resources into it
     * and inspect its files map.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13500005555");
        // Storage permissions are granted up front so the photo panel and the album can read the
        // cache files written by photo(name).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Destroys every activity P6Editor opened, which releases this test's editor controller
        // before the next test starts.
        P6Editor.closeAll();
        server.stop();
    }

    /**
     * Always names the same cache file, photo.png, and rewrites it on each call.
     */
    private static Uri photo() throws Exception {
        return Uri.fromFile(photo("photo.png"));
    }

    /**
     * Writes a 300 by 200 solid-colour PNG into the app cache under that name, replacing any file
     * already there, so tests have a real decodable image; that 300 by 200 size reappears in the
     * width and height extras the tests build.
     */
    private static File photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF1E88E5);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The phone's media store lists these photos, the last one newest. */
    private static void onThePhone(File... photos) {
        // Registered under the authority media, so the app's MediaStore queries reach this
        // provider.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
                android.database.MatrixCursor rows = new android.database.MatrixCursor(new String[]{
                        android.provider.MediaStore.Images.Media.DATA, android.provider.MediaStore.Images.Media.DATE_MODIFIED});
                // Rows are added only for paths under /external, last argument first:
                // onThePhone(older, newer) yields newer with 1001, then older with 1000. Any other
                // URI gets an empty cursor.
                for (int i = photos.length - 1; uri.getPath().startsWith("/external") && i >= 0; i--) {
                    rows.addRow(new Object[]{photos[i].getAbsolutePath(), 1000L + i});
                }
                return rows;
            }

            // The remaining provider operations are not used by these tests and return null or
            // zero.
            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, android.content.ContentValues v) {
                return null;
            }

            public int delete(Uri uri, String s, String[] a) {
                return 0;
            }

            public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
                return 0;
            }
        });
    }

    /** The photo tab's "more" opens the album; the photo chosen there goes to the photo editor. */
    private static Intent pickFromAlbum(EditorActivity activity) throws Exception {
        activity.findViewById(R.id.btnAddImage).performClick();
        // Waits until the photo panel's list shows a row, so the fragment and its view exist
        // before it is looked up by its class-name tag.
        P6Editor.list(activity, ImagePickFragment.class, 1);
        Fragment pick = activity.getSupportFragmentManager().findFragmentByTag(ImagePickFragment.class.getName());
        pick.getView().findViewById(R.id.btn_expanded_content).performClick();
        // Robolectric only records the album request; the test builds the album screen from that
        // intent itself.
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPickActivity.class.getName(), album.getComponent().getClassName());

        // the album lists the phone's photos; the one tapped is returned
        onThePhone(photo("photo.png"));
        PhotoPickActivity albumScreen = Robolectric.buildActivity(PhotoPickActivity.class, album).setup().get();
        android.widget.GridView grid = (android.widget.GridView) albumScreen.findViewById(R.id.photo_grid_view);
        // The grid fills asynchronously, so layout is repeated until it has bound a cell.
        StandIn.waitFor(() -> {
            P6Editor.layout(albumScreen);
            return grid.getChildCount() > 0;
        });
        grid.performItemClick(grid.getChildAt(grid.getCount() - 1), grid.getCount() - 1, 0);
        assertTrue(albumScreen.isFinishing());
        // The album's result is handed back by hand, and the editor must then request the photo
        // editor for the picked photo.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, shadowOf(albumScreen).getResultIntent());
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditorActivity.class.getName(), edit.getComponent().getClassName());
        return edit;
    }

    @Test
    public void aPhotoFromTheAlbumGoesThroughThePhotoEditorOntoThePage() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        Intent edit = pickFromAlbum(activity);
        // Built as the photo editor's result: the photo's URI, with its 300 by 200 size in the
        // width and height extras.
        Intent edited = new Intent().setData(photo()).putExtra("width", 300).putExtra("height", 200);
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, edited);
        P6Editor.layout(activity);
        // PAGE holds two elements, a text and a paster, so a third child of type img means the
        // photo was added after them.
        assertEquals(3, P6Editor.editor().getPage().getChildren().size());
        assertEquals("img", P6Editor.editor().getPage().getChildren().get(2).getType());
    }

    @Test
    public void aRecentPhotoGoesToThePhotoEditorOneGoneSinceIsReportedAndTheCameraAsksFirst() throws Exception {
        // newer is registered last, so the provider lists it first.
        File older = photo("older.png"), newer = photo("newer.png");
        onThePhone(older, newer);
        EditorActivity activity = P6Editor.open(server);
        activity.findViewById(R.id.btnAddImage).performClick();
        RecyclerView list = P6Editor.list(activity, ImagePickFragment.class, 3);
        // the camera, then the newest photo first
        assertTrue(newer.delete());
        list.getChildAt(1).performClick();
        assertEquals(activity.getString(R.string.msg_image_not_exists), ShadowToast.getTextOfLatestToast());
        StandIn.waitFor(() -> {
            P6Editor.layout(activity);
            return list.getAdapter().getItemCount() == 2;
        });
        list.getChildAt(1).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(older), edit.getData());

        // Row 0 is the camera; tapping it must request the camera permission before anything else.
        list.getChildAt(0).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Opens the photo editor on photo.png directly, without going through the page editor.
     */
    private ImageEditorActivity photoEditor() throws Exception {
        return photoEditor(new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class).setData(photo()));
    }

    /**
     * The activity is not added to P6Editor's opened list, so closeAll does not destroy it. The
     * wait ends only once the crop view has decoded the bitmap.
     */
    private ImageEditorActivity photoEditor(Intent intent) throws Exception {
        ActivityController<ImageEditorActivity> c = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup();
        ImageEditorActivity editor = c.get();
        StandIn.waitFor(() -> {
            P6Editor.layout(editor);
            return ((com.obdedex.com.common.imagecrop.CropView) editor.findViewById(R.id.imageCropView)).getBitmap() != null;
        });
        return editor;
    }

    private static Intent done(ImageEditorActivity editor) throws Exception {
        // Confirm may finish the activity only after background work, so the finish is polled. The
        // result code must be RESULT_OK before the intent is returned.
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
        // The framed result carries a nine-element float array under cropInverse, the size of a
        // 3x3 matrix.
        assertEquals(9, framed.getFloatArrayExtra("cropInverse").length);

        ImageEditorActivity shaper = photoEditor();
        firstShape(shaper);
        Intent shaped = done(shaper);
        // With the first shape picked, the result carries mask 1 and a square size. The different
        // defaults, 0 and -1, keep a missing extra from passing the width-equals-height check.
        assertEquals("1", shaped.getStringExtra("mask"));
        assertEquals(shaped.getIntExtra("width", 0), shaped.getIntExtra("height", -1));
    }

    @Test
    public void aShapedPhotoIsBlurredInThePreviewAndTheBlurIsWhatIsDone() throws Exception {
        ImageEditorActivity editor = photoEditor();
        firstShape(editor);
        editor.findViewById(R.id.btnRightAddition).performClick();
        P6Editor.layout(editor);
        android.widget.ImageView blurred = (android.widget.ImageView) editor.findViewById(R.id.blurImageView);
        // This is the drawable shown before a blur option is chosen. Picking the second option
        // must replace it, and done must still return the masked result.
        android.graphics.drawable.Drawable shaped = blurred.getDrawable();
        ((android.view.ViewGroup) editor.findViewById(R.id.blurRadioGroup)).getChildAt(1).performClick();
        StandIn.waitFor(() -> blurred.getDrawable() != shaped);
        Intent result = done(editor);
        assertNotNull(result.getData());
        assertEquals("1", result.getStringExtra("mask"));
    }

    /** Opens the shape tab and picks its first shape. */
    private static void firstShape(ImageEditorActivity editor) throws Exception {
        editor.findViewById(R.id.imgEditShape).performClick();
        RecyclerView shapes = (RecyclerView) editor.findViewById(R.id.shape_list);
        // The shape list loads asynchronously, so layout is repeated until its rows are bound.
        StandIn.waitFor(() -> {
            P6Editor.layout(editor);
            return shapes.getChildCount() > 0;
        });
        shapes.getChildAt(0).performClick();
    }

    @Test
    public void aPhotoOnThePageTappedTwiceIsReplacedThroughThePhotoEditor() throws Exception {
        EditorActivity activity = P6Editor.open(server);
        Intent edit = pickFromAlbum(activity);
        // The first pass takes the photo through the photo editor unchanged, so it lands on the
        // page as the third child.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, done(photoEditor(edit)));
        P6Editor.layout(activity);
        Element2 img = P6Editor.editor().getPage().getChildren().get(2);
        P6Editor.editor().selectElement(img);
        P6Editor.layout(activity);
        android.view.View frame = P6Editor.editor().getToolbar(), page = P6Editor.editor().getRootView();
        // Taps land at the centre of the controller's toolbar view and are dispatched to its root
        // view.
        float x = frame.getLeft() + frame.getWidth() / 2f, y = frame.getTop() + frame.getHeight() / 2f;
        // Two down/up pairs, each 50 ms long, make a double tap on the selected photo.
        for (int i = 0; i < 2; i++) {
            long t = android.os.SystemClock.uptimeMillis();
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }
        // the photo panel opens to replace it: the camera, then the phone's photo
        RecyclerView list = P6Editor.list(activity, ImagePickFragment.class, 2);
        list.getChildAt(1).performClick();
        Intent replace = shadowOf(activity).getNextStartedActivity();
        // The replace request carries the element's layer under data_id. The photo editor's result
        // therefore updates that element instead of adding one: the page keeps three children, and
        // the element gets maskId 1.
        assertEquals(img.getLayer(), replace.getIntExtra("data_id", 0));
        ImageEditorActivity editor = photoEditor(replace);
        firstShape(editor);
        shadowOf(activity).receiveResult(replace, Activity.RESULT_OK, done(editor));
        P6Editor.layout(activity);
        assertEquals(3, P6Editor.editor().getPage().getChildren().size());
        assertEquals("1", img.getAttributes().getString("maskId"));
    }

    /** The list of frames shown for the ratio whose button is tapped, once it holds n cells. */
    private static RecyclerView frames(ImageEditorActivity editor, int ratio, int n) throws Exception {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) editor.findViewById(R.id.framePager);
        // A one-element array lets the lambda hand the list back out.
        RecyclerView[] list = new RecyclerView[1];
        StandIn.waitFor(() -> {
            editor.findViewById(ratio).performClick(); // does nothing until the ratios arrive
            P6Editor.layout(editor);
            // The shown page is found by scroll position, so retries also wait for the pager to
            // settle on the tapped ratio.
            list[0] = P6Editor.shownPage(pager);
            return list[0] != null && list[0].getChildCount() >= n;
        });
        return list[0];
    }

    @Test
    public void aFrameFromTheServerFramesThePhotoOnThePageAndOneThatCannotBeLoadedIsReported() throws Exception {
        P6Editor.seed(server, "photoframe", "Vertical", "lace");
        P6Editor.seed(server, "photoframe", "Horizontal", "gold", "wood");
        P6Editor.seed(server, "photoframe", "Square", "ring");
        // Removing gold's picture makes the first Horizontal frame unloadable, while wood still
        // loads.
        server.files.remove("res/photoframe/gold.png");
        EditorActivity activity = P6Editor.open(server);
        Intent edit = pickFromAlbum(activity);
        ImageEditorActivity editor = photoEditor(edit);
        // the first cell of each ratio is "no frame", then that ratio's frames
        RecyclerView horizontal = frames(editor, R.id.crop_ratio_2, 3);
        // Toasts are counted before the tap, so the wait below detects a new toast rather than an
        // older one.
        int toasts = ShadowToast.shownToastCount();
        horizontal.getChildAt(1).performClick();
        StandIn.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // wood loads; its loading dialog must close before confirming. Then the result, and later
        // the page element, carry its res_id photoframe-wood.
        horizontal.getChildAt(2).performClick();
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StandIn.waitFor(() -> !loading.isShowing());
        Intent framed = done(editor);
        assertEquals("photoframe-wood", framed.getStringExtra("frameId"));

        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, framed);
        P6Editor.layout(activity);
        List<Element2> page = P6Editor.editor().getPage().getChildren();
        assertEquals(3, page.size());
        assertEquals("photoframe-wood", page.get(2).getAttributes().getString("frame.frameId"));
    }

    @Test
    public void aCutoutWithNothingPaintedIsRefused() throws Exception {
        ImageEditorActivity editor = photoEditor();
        editor.findViewById(R.id.imgEditCutout).performClick();
        P6Editor.layout(editor);
        // Confirming the cutout with nothing painted must show the failure toast and leave the
        // photo editor open.
        editor.findViewById(R.id.btnRight).performClick();
        StandIn.waitFor(() -> editor.getString(R.string.msg_get_image_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void anArtistUploadsAPhotoOfTheirOwnAsThePageBackground() throws Exception {
        P6Editor.seed(server, "background", "Paper", "dots");
        // Opened as an artist's journal, so the background panel offers an upload in cell 0 that
        // opens the album.
        EditorActivity activity = P6Editor.open(server, true);
        RecyclerView list = P6Editor.openPanel(activity, R.id.btnEditBg, BgSelectFragment.class, 2);
        list.getChildAt(0).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPickActivity.class.getName(), album.getComponent().getClassName());
        // a photo that is gone from the phone is left alone
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        // gone.png is never written, so this URI points at no file and nothing may be uploaded
        // under /res/background/.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        P6Editor.layout(activity);
        assertTrue(server.files.keySet().stream().noneMatch(k -> k.contains("/res/background/")));

        list.getChildAt(0).performClick();
        album = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo()));
        // The upload runs in the background. String.valueOf turns a missing background.image into
        // text so the poll can go on until it points under /res/background/, and exactly one such
        // file must then be on the server.
        StandIn.waitFor(() -> String.valueOf(P6Editor.editor().getPage().getAttributes()
                .getString("background.image")).contains("/res/background/"));
        assertEquals(1, server.files.keySet().stream().filter(k -> k.contains("/res/background/")).count());
    }
}
