/*
 * Base fragment supplying a bitmap at a requested size; the fallback bitmap defaults to null.
 */
package com.obdedex.com.editor.ui.image;

import android.graphics.Bitmap;

import com.obdedex.com.common.fragment.BaseFragment;

public abstract class BitmapProviderFragment extends BaseFragment {
	public abstract Bitmap getBitmap(int size);

	public Bitmap getFallbackBitmap() {
        return null;
    }
}
