package com.obdedex.com.editor.util;

/**
 * The name some screens use for DensityUtil's conversions.
 */
public class DisplayUtil extends DensityUtil {
}
