/*
 * Base for image-editing fragments: each must render its result at a requested size and may supply
 * an output mask, null by default.
 */
package com.obdedex.com.editor.ui.image;

import android.graphics.Bitmap;

import com.obdedex.com.common.fragment.BaseFragment;

public abstract class ImageEditFragment extends BaseFragment {

    /**
     * 获取结果图
     *
     * @param size 输出大小
     */
    public abstract Bitmap getResultImage(int size);

    /**
     * 获取输出图的遮罩，默认没有
     */
    public Bitmap getOutMaskImage() {
        return null;
    }

}
