/*
 * Shows a source bitmap blurred at a radius picked from a group of buttons, where each button's
 * tag holds the radius as text. ImageShadowCache holds the source and computes each blur on a
 * background thread, and the result is posted back to the image view. The same result is handed
 * out by getBitmap. initView must run before setSourceBitmap, because it creates the processor and
 * looks up the views. Setting a new source resets the selection to the first button and applies
 * that button's radius.
 */
package com.obdedex.com.editor.ui.image;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.ToastUtil;

public class BlurImageFragment extends BitmapProviderFragment implements View.OnClickListener {

    private ImageView blurImageView;
    private ImageView blurMaskImageView;
    private ProgressDialog progressDialog;
    /**
     * Last result, written by the worker thread and read on the UI thread; a radius of 0 makes it
     * the source bitmap itself rather than a copy.
     */
    private Bitmap blurredBitmap;
    private ImageShadowCache blurProcessor;
    private ViewGroup radioGroup;
    private CompoundButton defaultButton;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_edit_image_blur, container, false);
    }

    @Override
    protected void initView() {
        blurProcessor = new ImageShadowCache(getContext());
        blurImageView = (ImageView) findView(R.id.blurImageView);
        blurMaskImageView = (ImageView) findView(R.id.blurMaskImageView);
        progressDialog = new ProgressDialog(getContext());
        radioGroup = (ViewGroup) findView(R.id.blurRadioGroup);
        // Every child of the group is cast to CompoundButton, and the first one becomes the
        // default that setSourceBitmap falls back to.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            CompoundButton button = (CompoundButton) radioGroup.getChildAt(i);
            if (i == 0) {
                defaultButton =  button;
            }
            button.setOnClickListener(this);
        }
    }

    private void applyBlur(final int radius) {
        // Radius 0 shows the unblurred source at once, with no thread and no progress dialog.
        if (radius == 0) {
            blurredBitmap = blurProcessor.getSourceBitmap();
            blurImageView.setImageBitmap(blurredBitmap);
            return;
        }
        progressDialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                try {
                    blurredBitmap = blurProcessor.getShadow(radius);
                    // The view update and dialog dismissal are posted because they must run on the
                    // UI thread, not the worker.
                    blurImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            blurImageView.setImageBitmap(blurredBitmap);
                            progressDialog.dismiss();
                        }
                    });
                } catch (OutOfMemoryError e) {
                    blurImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(null, R.string.msg_low_memory);
                            progressDialog.dismiss();
                        }
                    });
                    return;
                }
                time = System.currentTimeMillis() - time;
                LogHelper.D("performBlur", "use time:" + time + "ms");
            }
        });
        thread.start();
        // Touching outside does not close the dialog, but a back-press cancel interrupts the
        // worker thread.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    thread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void setSourceBitmap( Bitmap bitmap, Bitmap secondBitmap) {
        // Identity check: passing the same bitmap object again keeps the current blur and
        // selection.
        if (blurProcessor.getSourceBitmap() == bitmap) {
            return;
        }

        blurProcessor.setSourceBitmap(bitmap);
        blurImageView.setImageBitmap(bitmap);
        // Unchecks every other button so only the default stays checked, then onClick applies the
        // default's radius as if it were tapped.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            CompoundButton button = (CompoundButton) radioGroup.getChildAt(i);
            if (button != defaultButton) {
                button.setChecked(false);
            }
        }
        defaultButton.setChecked(true);
        onClick(defaultButton);
    }

    @Override
    public Bitmap getBitmap(int size) {
        // The size argument is ignored; this is null until a blur or radius 0 has been applied.
        return blurredBitmap;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) v;
            // Only a checked button acts; a tag of "0" shows the source, and a non-numeric tag
            // only logs a stack trace and leaves the image unchanged.
            if (button.isChecked()) {
                Object tag = button.getTag();
                if (tag == null) {
                    return;
                }

                try {
                    int i = Integer.parseInt(tag.toString());
                    applyBlur(i);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
