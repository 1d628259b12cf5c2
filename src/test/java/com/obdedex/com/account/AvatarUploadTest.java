/*
 * Follows an avatar change through each screen in one flow. The Mine tab opens ProfileActivity,
 * whose avatar row starts AvatarPickerActivity for a result. The picked file comes back, and
 * ProfileActivity then starts PhotoCropActivity; the crop result leads to an upload to the
 * StandInServer and a thumb stored on the user row. Results are handed back with receiveResult,
 * because each activity here is built on its own.
 */
package com.obdedex.com.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.imagecrop.CropView;
import com.obdedex.com.common.photopick.PhotoCropActivity;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new avatar: picked from the photos, cropped, uploaded, then saved on the user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarUploadTest {
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePickedAndCroppedPhotoBecomesTheAvatar() throws Exception {
        server = StandIn.start();
        String id = StandIn.signIn(server, "13800002101").getId() + "";
        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.avatarImage);
        ProfileActivity profile = AccountSteps.next(home, ProfileActivity.class);

        // A solid red 400×300 PNG in the profile's cache directory serves as the photo the picker
        // returns.
        File photo = new File(profile.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((View) profile.findViewById(R.id.avatarImage).getParent()).performClick();
        // The avatar row starts the picker for a result, and that same intent is used both to
        // build the picker and to hand its result back.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        AvatarPickerActivity picker = Robolectric.buildActivity(AvatarPickerActivity.class, pick).setup().get();
        picker.onPhotoPicked(Uri.fromFile(photo), 0);
        shadowOf(profile).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent asked = shadowOf(profile).getNextStartedActivityForResult().intent;
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, asked).setup().get();
        // The crop view's bitmap is set after the screen starts, so the confirm button is pressed
        // only once the bitmap is there.
        StandIn.waitFor(() -> ((CropView) crop.findViewById(R.id.cropView)).getBitmap() != null);
        crop.findViewById(R.id.btnRight).performClick();
        // The crop screen's result code and intent are read only after it is finishing.
        StandIn.waitFor(crop::isFinishing);
        shadowOf(profile).receiveResult(asked, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The thumb must name the signed-in user's own avatar path, and some key in server.files
        // must be the tail of that URL, which ties the saved thumb to an uploaded file.
        StandIn.waitFor(() -> AccountSteps.row(server, "13800002101").has("thumb"));
        String thumb = AccountSteps.row(server, "13800002101").get("thumb").getAsString();
        assertTrue(thumb, thumb.contains("user/" + id + "/avatar_"));
        assertTrue(server.files.keySet().stream().anyMatch(k -> thumb.endsWith(k)));
    }
}
