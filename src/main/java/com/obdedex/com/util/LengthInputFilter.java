package com.obdedex.com.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps text at a weighted length: an ASCII character counts one half, any other character one.
 * Input that would pass the cap is cut to what still fits.
 */
public class LengthInputFilter implements InputFilter {
    private final int maxLength;

    public LengthInputFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    public static double getWeightedLength(CharSequence text) {
        if (text == null) return 0;
        double len = 0;
        for (int i = 0; i < text.length(); i++) {
            len += weight(text.charAt(i));
        }
        return len;
    }

    private static double weight(char c) {
        return c < 128 ? 0.5 : 1;
    }

    /** null keeps the input as typed; otherwise the part of it that fits. */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        double kept = getWeightedLength(dest) - getWeightedLength(dest.subSequence(dstart, dend));
        double room = maxLength - kept;
        double added = getWeightedLength(source.subSequence(start, end));
        if (added <= room) {
            return null;
        }
        int i = start;
        while (i < end && room - weight(source.charAt(i)) >= 0) {
            room -= weight(source.charAt(i));
            i++;
        }
        if (i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
            i--;
        }
        return source.subSequence(start, i);
    }
}
