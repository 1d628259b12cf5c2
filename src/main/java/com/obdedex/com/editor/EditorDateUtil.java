package com.obdedex.com.editor;

/**
 * Date helpers of the editor (those of {@link com.obdedex.com.editor.util.DensityUtil}); callers
 * also reach DensityUtil and ColorParser through it as nested names.
 */
public class EditorDateUtil extends com.obdedex.com.editor.util.DensityUtil {

    public static class DensityUtil extends com.obdedex.com.editor.util.DensityUtil {
    }

    public static class ColorParser extends com.obdedex.com.editor.util.ColorParser {
    }
}
