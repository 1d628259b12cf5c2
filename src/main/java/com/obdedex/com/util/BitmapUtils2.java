package com.obdedex.com.util;

import android.graphics.Bitmap;
import android.graphics.NinePatch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Nine-patches built in code. */
public class BitmapUtils2 {

    /**
     * A nine-patch whose stretchable area is the rectangle (left, top)-(right, bottom) of the
     * bitmap, with no padding.
     */
    public static NinePatch createNinePatch(Bitmap bitmap, int top, int left, int bottom, int right, String srcName) {
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * 4 + 9 * 4).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);   // wasDeserialized
        buffer.put((byte) 2);   // x divs
        buffer.put((byte) 2);   // y divs
        buffer.put((byte) 9);   // colors
        buffer.putInt(0);       // skip
        buffer.putInt(0);
        buffer.putInt(0);       // padding left, right, top, bottom
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);       // skip
        buffer.putInt(left);
        buffer.putInt(right);
        buffer.putInt(top);
        buffer.putInt(bottom);
        for (int i = 0; i < 9; i++) {
            buffer.putInt(1);   // NO_COLOR
        }
        return new NinePatch(bitmap, buffer.array(), srcName);
    }
}
