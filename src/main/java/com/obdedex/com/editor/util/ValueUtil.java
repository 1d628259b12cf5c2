package com.obdedex.com.editor.util;

/** The older name of {@link DensityUtil}, which holds all of its helpers. */
public class ValueUtil extends DensityUtil {
}
