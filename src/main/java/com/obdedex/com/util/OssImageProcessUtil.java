/*
 * Builds the thumbnail URL for an OSS image-processing request. The shorter overloads fill in
 * isWithType true and roundCorner 0. A relative path is first prefixed with the image host from
 * ApiUrl, and then a fixed chain of quality, resize, crop, format and rounded-corner steps is
 * appended.
 */
package com.obdedex.com.util;

import com.obdedex.com.api.ApiUrl;

public class OssImageProcessUtil {

    public static String getThumbUrl(String url, int with,int hight,int maxWidth){
        return getThumbUrl(url, with, hight, maxWidth, true);
    }
    
	/***
	 *
	 * @param url
	 * @param with
	 * @param hight			带裁剪的
	 * @param maxWidth		最大宽度，大于该宽度，限制大小为它
	 * @param isWithType	是否使用去webp额图片格式
	 * @return
	 */
	public static String getThumbUrl(String url, int with,int hight,int maxWidth,boolean isWithType){
		return getThumbUrl(url, with, hight, maxWidth, 0, isWithType);
	}

	public static String getThumbUrl(String url, int with, int hight, int maxWidth, int roundCorner, boolean isWithType){
		if (url!=null){
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				// A leading slash is removed before the path is joined to the image host.
				if(url.startsWith("/")) {
					url = url.substring(1);
				}
				url = ApiUrl.getImgHost() + url;
			}
            if (maxWidth>0) {
            	// Scales the height by the same ratio as the width: width 1000, height 600 and
            	// maxWidth 500 give scale 2, width 500 and height 300.
            	if(with>maxWidth) {
            		float scale = ((float) with) / ((float) maxWidth);
            		with = maxWidth;
            		hight = (int)(hight/scale);
            	}
            }
			url += "?x-oss-process=image";

			url +="/quality,Q_80";

			url +="/resize,limit_0,w_"+with;
			// A crop step is added only for a positive height, and a rounded-corner step only for
			// a positive roundCorner. A null url skips all of this and is returned as null.
			if(hight>0){
				url +="/crop,h_"+hight;
			}
            if(isWithType){
                url+="/format,webp";
            }
			if (roundCorner>0) {
				url +="/rounded-corners,r_"+roundCorner;
			}
		}

		return url;
	}

}
