package com.obdedex.com.util;

/** The comment screens' name for {@link LengthInputFilter}. */
public class TextLengthFilter extends LengthInputFilter {

    public TextLengthFilter(int maxLength) {
        super(maxLength);
    }

    public static double length(CharSequence text) {
        return getWeightedLength(text);
    }
}
