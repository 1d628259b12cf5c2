package com.obdedex.com.util;

import android.graphics.Path;
import android.support.v4.graphics.PathParser;

/** SVG path data ("M0,0 L10,10 Z") to a {@link Path}. */
public class SvgPathParser {

    /** null when the data can't be read. */
    public static Path parsePath(String pathData) {
        try {
            return PathParser.createPathFromPathData(pathData);
        } catch (RuntimeException e) {
            Logger.warn("SvgPathParser", "bad path data: " + pathData, e);
            return null;
        }
    }
}
