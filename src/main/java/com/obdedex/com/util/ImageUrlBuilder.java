/*
 * Three more names for the four-argument ImageUrlUtil.buildImageUrl. Each passes url, width,
 * height and maxWidth through unchanged, so all three give the same result.
 */
package com.obdedex.com.util;

/** Another name for {@link ImageUrlUtil#buildImageUrl}. */
public class ImageUrlBuilder extends ImageUrlUtil {

    public static String buildUrl(String url, int width, int height, int maxWidth) { return buildImageUrl(url, width, height, maxWidth); }

    public static String build(String url, int width, int height, int maxWidth) { return buildImageUrl(url, width, height, maxWidth); }

    public static String buildSizedUrl(String url, int width, int height, int maxWidth) { return buildImageUrl(url, width, height, maxWidth); }
}
