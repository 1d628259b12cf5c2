package com.obdedex.com.util;

/** Soft keyboard callbacks in the editor's terms. */
public class SoftKeyboardUtil {

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
    }
}
