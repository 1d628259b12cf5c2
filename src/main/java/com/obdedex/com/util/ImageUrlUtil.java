package com.obdedex.com.util;

/** The name most screens build image urls through; the work is {@link OssImageProcessUtil}'s. */
public class ImageUrlUtil extends OssImageProcessUtil {

    public static String buildImageUrl(String url, int width, int height, int maxWidth) {
        return getThumbUrl(url, width, height, maxWidth);
    }

    public static String buildImageUrl(String url, int width, int height, int maxWidth, boolean isWithType) {
        return getThumbUrl(url, width, height, maxWidth, isWithType);
    }
}
