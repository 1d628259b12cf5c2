package com.obdedex.com.editor.util;

/** The current name of {@link ColorUtil}: colour strings to ints and back. */
public class ColorParser extends ColorUtil {

    public static int parseColor(String v, int def) {
        return parse(v, def);
    }

    public static String toHex(int color) {
        return toHexString(color);
    }

    public static String formatColor(int color) {
        return toHexString(color);
    }

    public static int getDefaultColor() {
        return getPlaceholderColor();
    }

    public static int defaultColor() {
        return getPlaceholderColor();
    }
}
