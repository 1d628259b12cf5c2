package im.maka.uikit.dialog;

import android.content.Context;

/** The image alert dialog under the name the UI-kit demo uses. */
public class BannerDialog extends ImageAlertDialog {

    public BannerDialog(Context context) {
        super(context);
    }
}
