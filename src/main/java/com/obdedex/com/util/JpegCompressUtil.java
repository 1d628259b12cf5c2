/*
 * Writes a Bitmap to a JPEG file path. compressBitmap first calls NativeUtil.a, and when that
 * returns false or throws, it falls back to the platform Bitmap.compress with the same quality.
 */
package com.obdedex.com.util;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import net.bither.util.NativeUtil;

public class JpegCompressUtil {
	private final static String TAG = "JpegCompressUtil";
	private static int quality = 95;

	public static void compressWithNative(Bitmap bitmap, String outputFileName, boolean createDir) {
		NativeUtil.a(bitmap, outputFileName, createDir);
	}

	/**
	 * 将图片压缩为JPEG文件，优先使用jni压缩
	 * 
	 * @param bitmap
	 * @param quality
	 * @param outputFileName
	 * @param createDir
	 * @return 是否压缩成功
	 */
	public static boolean compressBitmap(Bitmap bitmap, int quality, String outputFileName, boolean createDir) {
		try {
			// Any Throwable from this call, linkage errors included, is logged and treated like a
			// false result, so control falls through to the fallback below.
			if (NativeUtil.a(bitmap, quality, outputFileName, createDir)) {
				return true;
			}
		} catch (Throwable e) {
			LogHelper.Logger.error(TAG, "compressBitmap", e);
		}
		// 如果jni处理失败则采用默认的方式压缩图片
		FileOutputStream output;
		try {
			output = new FileOutputStream(outputFileName);
			// Returns the result of Bitmap.compress. A path that cannot be opened lands in the
			// catch, and the method returns false.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LogHelper.Logger.debug(TAG, "compressBitmap:" + outputFileName);
		}
		return false;
	}

}
