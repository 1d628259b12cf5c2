package com.obdedex.com.util;

import android.graphics.Path;

/** Older name of {@link SvgPathParser}. */
public class Svg2Path {

    public static Path parse(String pathData) {
        return SvgPathParser.parsePath(pathData);
    }
}
