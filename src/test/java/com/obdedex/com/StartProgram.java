/*
 * Runs the app as a tool, not a check. It asserts nothing, and its printed lines plus the PNG are
 * the result. One test method starts the StandInServer, launches an activity, follows up to five
 * screens that each one starts, and accepts the first-start agreement when it shows. It then
 * prints the last screen's texts and draws that screen to a file. NATIVE graphics mode is needed
 * so that drawing and PNG encoding produce real pixels.
 */
package com.obdedex.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the program under Robolectric from the manifest's launcher, or from
 * the activity named by -Dstart.activity, follows the screens that it starts, prints the texts on the last
 * screen and writes a PNG of it to -Dstart.png (target/screen.png), with the server stand-in running (the app
 * pointed at it, as the tests do).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        StandInServer server = StandIn.start();
        System.out.println("server stand-in: " + server.baseUrl());
        String name = System.getProperty("start.activity", "");
        // An empty start.activity property selects the manifest's launcher intent. Any other value
        // is used as the class name of an activity in the app's own package.
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = null;
        // Each hop builds the activity that the previous screen started. The loop ends when a
        // screen starts nothing, and the cap of five stops a chain of screens that keep starting
        // one another.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            System.out.println("start: " + intent.getComponent().getClassName());
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Ten rounds, each advancing the main looper by one second and then sleeping 100 ms of
            // real time. This gives posted work about ten seconds of looper time and background
            // threads about one second of wall time to deliver results.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                Thread.sleep(100);
            }
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // A dialog counts as the agreement only if it is showing and holds a tv_iknow view.
            // Idling after the click runs whatever the click posts before the next started screen
            // is read.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_iknow) != null) {
                // the privacy agreement of the first start: agree, as a new user does
                printTexts(dialog.getWindow().getDecorView(), "");
                System.out.println("agree: " + dialog.getClass().getName());
                dialog.findViewById(R.id.tv_iknow).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // getNextStartedActivity consumes the intent, so each started screen is followed once;
            // null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root, "");
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        // Math.max keeps the bitmap at least 1×1, because createBitmap rejects a zero width or
        // height, as a root that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView text. A view that is not
     * VISIBLE is skipped together with all its children.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
