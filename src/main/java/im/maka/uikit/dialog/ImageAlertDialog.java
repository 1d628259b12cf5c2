/*
 * Extends the app's custom dialog by inserting an image view into the card that holds the title.
 * The caller sets the picture through getImageView.
 */
package im.maka.uikit.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.CustomDialog;

/** The app's alert dialog with a banner image above the title (getImageView sets the picture). */
public class ImageAlertDialog extends CustomDialog {
    private final ImageView imageView;

    public ImageAlertDialog(Context context) {
        super(context);
        imageView = new ImageView(context);
        // With the height on wrap_content, adjustViewBounds keeps the image's aspect ratio.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Relies on the title's parent being the card layout; index 0 puts the image above the
        // title.
        ViewGroup card = (ViewGroup) findViewById(R.id.dialog_title).getParent();
        card.addView(imageView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public ImageView getImageView() {
        return imageView;
    }
}
