/*
 * Static helpers for Android bitmap work: drawing a Path stretched to a target size, choosing a
 * down-sampling factor before decoding a file, querying MediaStore for JPEG/PNG images of at least
 * a given size, writing or moving images into a DCIM subfolder and announcing them to the media
 * scanner, and several blur and mask operations. The blur helpers build on one another: edgeBlur1
 * draws the output of edgeBlur over a full RenderScript blur from blur, and edgeBlur builds an
 * alpha mask and hands it to applyMaskAlpha255. createWithSvgPath, edgeBlur and edgeBlur1 reuse
 * one RectF per thread from sTempRect, so each such call on a thread overwrites it. Many methods
 * report failure by returning null; the four-argument saveImageToGallery instead throws when the
 * album folder cannot be made.
 */
package com.obdedex.com.editor.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.obdedex.com.R;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.log.Lg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BitmapUtils {

	private static final float BITMAP_SCALE = 0.5f;

	/**
	 * One scratch RectF per thread, created lazily on first use, so bounds math avoids allocation
	 * without threads sharing a rectangle.
	 */
	private static ThreadLocal<RectF> sTempRect = new ThreadLocal<RectF>();



	/**
	 * Returns null when either size is not positive or the path's bounds are empty.
	 */
	public static Bitmap createWithSvgPath(Path path, int width, int height, Paint paint) {
		Bitmap bitmap = null;
		if (width > 0 && height > 0) {
			RectF bounds = sTempRect.get();
			if (bounds == null) {
				bounds = new RectF();
				sTempRect.set(bounds);
			}

			// 计算缩放
			path.computeBounds(bounds, false);
			if (!bounds.isEmpty()) {
				// This shifts the caller's Path so its bounds start at the origin, and the path
				// stays shifted after the method returns.
				path.offset(-bounds.left, -bounds.top);

				// 绘制
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				// Each axis is scaled on its own, so aspect ratio is not kept: bounds of 50x25
				// drawn into 100x100 give scale factors 2 and 4.
				canvas.scale(width / bounds.width(), height / bounds.height());
				canvas.drawPath(path, paint);
				canvas.setBitmap(null);
			}
		}
		return bitmap;
	}

	/**
	 * Reads only the image header to get its size, then returns options ready for a real decode;
	 * returns null only for a null filename.
	 */
	public static BitmapFactory.Options getScaleBitmapOptions(String filename, int boundW, int boundH) {
		if (filename == null)
			return null;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(filename, opts);
			// A non-positive bound leaves that dimension unconstrained by using the image's own
			// size, which yields a factor of 1 for it.
			if (boundH <= 0)
				boundH = opts.outHeight;
			if (boundW <= 0)
				boundW = opts.outWidth;
			// Factors round up so the decoded image fits inside the bounds, e.g. a 4000x3000 image
			// in 1000x1000 gives scaleW 4 and scaleH 3, and the larger, 4, is used.
			int scaleH = (int) Math.ceil((double) opts.outHeight / boundH);
			int scaleW = boundW > 0 ? (int) Math.ceil((double) opts.outWidth / boundW) : 0;
			// Together the branches pick the largest factor above 1; when neither exceeds 1,
			// inSampleSize keeps its default and the image decodes at full size.
			if (scaleW > 1 && scaleH > 1) {
				opts.inSampleSize = scaleW > scaleH ? scaleW : scaleH;
			} else if (scaleW > 1 && scaleH <= 1) {
				opts.inSampleSize = scaleW;
			} else if (scaleW <= 1 && scaleH > 1) {
				opts.inSampleSize = scaleH;
			}
			// Cleared so the same options object decodes pixels rather than only bounds; an
			// exception before this line leaves it set.
			opts.inJustDecodeBounds = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return opts;
	}

	/**
	 * Newest-modified JPEG/PNG images whose width and height are both at least minSize, as file
	 * paths; returns null if context is null or the query gives no cursor.
	 */
	public static List<String> loadPhotoes(Context context, int minSize, int maxCount) {
		if (context == null)
			return null;

		List<String> items = null;
		String column = MediaStore.Images.Media.MIME_TYPE;
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				"(" + column + "=? OR " + column + "=?) AND height>=? AND width>=?", new String[] { "image/jpeg", "image/png",
						"" + minSize, "" + minSize }, "date_modified desc");
		if (cursor != null) {
			items = new ArrayList<String>(cursor.getCount());
			while (cursor.moveToNext()) {
				int fileColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (fileColumn < 0)
					continue;

				String path = cursor.getString(fileColumn);
				if (path == null || path.length() == 0)
					continue;

				// Rows whose file no longer exists on disk are skipped and do not count toward
				// maxCount.
				if (!(new File(path).exists()))
					continue;

				items.add(path);

				// Checked right after an add, so size is at least 1 here; a maxCount of zero or
				// less never matches and the list is unlimited.
				if (items.size() == maxCount)
					break;
			}
			cursor.close();
		}
		return items;
	}
	
	/**
	 * Same query as loadPhotoes, grouped by folder with no count limit.
	 */
	public static LinkedHashMap<String, List<String>> loadPhotoesByDir(Context context, int minSize) {
		LinkedHashMap<String, List<String>> items = null;
		String column = MediaStore.Images.Media.MIME_TYPE;
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				"(" + column + "=? OR " + column + "=?) AND height>=? AND width>=?", new String[] { "image/jpeg", "image/png",
						minSize + "", minSize + "" }, "date_modified desc");
		if (cursor != null) {
			items = new LinkedHashMap<String, List<String>>();
			List<String> allItems = new ArrayList<String>(cursor.getCount());
			// Inserted first, so iteration yields "all" and then folders in the order they first
			// appear in the newest-first results.
			items.put("all", allItems);
			while (cursor.moveToNext()) {
				int fileColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (fileColumn < 0)
					continue;

				String path = cursor.getString(fileColumn);
				File file = new File(path);
				if (file.exists()) {
					// The key is the path up to its last slash, so a file in /sdcard/DCIM/Camera
					// is grouped under /sdcard/DCIM/Camera.
					String dir = path.substring(0, path.lastIndexOf('/'));
					List<String> list = items.get(dir);
					if (list == null) {
						list = new ArrayList<String>();
						items.put(dir, list);
					}
					list.add(path);
					allItems.add(path);
				}
			}
			cursor.close();
		}
		return items;
	}
	
	/**
	 * 保存图片到图库
	 *
	 * @param context
	 * @param image
	 * @return
	 */
	public static File saveImageToGallery(Context context, File image, String albumName) {
		// A null name makes the four-argument overload use a timestamp name.
		return saveImageToGallery(context, image, albumName, null);
	}

    /**
     * 保存图片到图库
     *
     * @param context
     * @param image
     * @return
     */
    public static File saveImageToGallery(Context context, File image, String albumName, String destFileName) throws RuntimeException {
        // A null image returns null before any folder is created.
        if (image == null)
            return null;

        File camara = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File appDir = new File(camara, albumName);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // mkdirs' own result is not used; existence is checked afterwards instead.
        if (!appDir.exists()) {
            throw new RuntimeException(context.getString(R.string.msg_error_save_to_gallery));
        }

        // The default name is the current time in milliseconds with ".jpg", whatever the source
        // format.
        String fileName = destFileName != null ? destFileName : (System.currentTimeMillis() + ".jpg");
        File file = new File(appDir, fileName);

        try {
            // Any file already at the destination is removed first, so passing the same
            // destFileName replaces the earlier copy.
            file.delete();
            IOUtils.copy(image, file);
        } catch (IOException | NullPointerException e) {
            // On a copy failure nothing is broadcast and the caller gets null.
            return null;
        }
        // 通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
        return file;
    }

	/**
	 * 保存图片到图库
	 *
	 * @param context
	 * @param bmp
	 * @return
	 */
	public static File saveImageToGallery(Context context, Bitmap bmp, String albumName) {
		// Unlike the File overload, mkdir creates only the last folder level and its result is not
		// checked.
		File camara = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File appDir = new File(camara, albumName);
		if (!appDir.exists())
			appDir.mkdir();

		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Written as JPEG at quality 100.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
			return null;
		}
		try {
			// Also registered through MediaStore; if this throws, null is returned even though the
			// file has already been written.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName,
					null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		// 通知图库更新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + appDir)));
		return file;
	}

	/**
	 * 移动图片到图库
	 *
	 * @param context
	 * @param file
	 * @return
	 */
	public static File moveImageToGallery(Context context, File file) {
		// Always targets the DCIM/Tasks folder and gives the file a new timestamp name.
		File camara = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File appDir = new File(camara, "Tasks");
		if (!appDir.exists())
			appDir.mkdir();

		String fileName = System.currentTimeMillis() + ".jpg";
		File newfile = new File(appDir, fileName);
		file.renameTo(newfile);
		try {
			MediaStore.Images.Media.insertImage(context.getContentResolver(), newfile.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		// 通知图库更新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + appDir)));
		return newfile;
	}

	/**
	 * Any failure to open or decode the asset is logged and gives null.
	 */
	public static Bitmap loadFromAssets(Context context, String name) {
		Bitmap bmp = null;
		try {
			InputStream is = context.getAssets().open(name);
			bmp = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmp;
	}

	public static Bitmap loadFromResource(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * 在图片上面加一张边缘模糊的图片
	 * 
	 * @param source
	 *            原图
	 * @param radius
	 *            模糊半径
	 * @return
	 */
	public static Bitmap edgeBlur1(Context context, Bitmap source, float radius) {
		if (source == null)
			return null;

		final int width = source.getWidth();
		final int height = source.getHeight();

		// 做一份模糊后的原图全屏图作为底图
		Bitmap bitmap = blur(context, source, radius);

		// 做一份边缘模糊的图
		Bitmap topImage = edgeBlur(context, source, radius / 2.f);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// edgeBlur copies source and blur scales back to source size, so both bitmaps match and
		// this offset works out to zero.
		RectF dst = sTempRect.get();
		if (dst == null) {
			dst = new RectF();
			sTempRect.set(dst);
		}
		dst.set(0, 0, width, height);
		dst.offset((topImage.getWidth() - width) / 2, (topImage.getHeight() - height) / 2);
		// When radius is not positive, blur returns source itself, so this canvas draws onto the
		// caller's bitmap.
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(topImage, null, dst, paint);
		return bitmap;
	}

	/**
	 * 对图片进行边缘模糊
	 * 
	 * @param source
	 *            要处理的图片
	 * @param radius
	 *            模糊半径
	 * @return
	 */
	public static Bitmap edgeBlur(Context context, Bitmap source, float radius) {
		if (source == null)
			return null;

		final int width = source.getWidth();
		final int height = source.getHeight();

		// 防止模糊过度
		if (radius > 25)
			radius = 25;
		RectF brect = sTempRect.get();
		if (brect == null) {
			brect = new RectF();
			sTempRect.set(brect);
		}
		brect.set(0, 0, width, height);

		// 做个模糊遮罩
		Paint paint = new Paint();
		paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.SOLID));
		// The SOLID mask filter spreads the alpha outward while keeping the inside solid; the
		// offset written into the int[2] is discarded, and the alpha image is stretched into
		// brect.
		Bitmap maskImg = source.extractAlpha(paint, new int[2]);

		Bitmap maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas2 = new Canvas(maskBitmap);
		paint.reset();
		paint.setColor(Color.BLACK);
		// Only the alpha channel of this drawing is read later, by applyMaskAlpha255.
		canvas2.drawBitmap(maskImg, null, brect, paint);
		canvas2.setBitmap(null);

		// A mutable copy, so source is left unchanged and the mask can write pixels.
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);

		// 应用mask, 去掉边缘
		applyMaskAlpha255(bitmap, maskBitmap);
		maskBitmap.recycle();
		maskImg.recycle();
		return bitmap;
	}

	/**
	 * Replaces each non-transparent pixel's alpha with a value from a mask centered on the bitmap,
	 * e.g. a 120-wide mask over a 100-wide bitmap gives ox 10, so bitmap x 0 reads mask x 10.
	 */
	public static void applyMask(Bitmap bitmap, Bitmap maskBitmap, int alphaSub) {
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		int mw = maskBitmap.getWidth();
		int mh = maskBitmap.getHeight();
		int ox = (int) ((mw - bw) / 2.f);
		int oy = (int) ((mh - bh) / 2.f);

		int[] bpixels = new int[bw * bh];
		int[] mpixels = new int[mw * mh];
		bitmap.getPixels(bpixels, 0, bw, 0, 0, bw, bh);
		maskBitmap.getPixels(mpixels, 0, mw, 0, 0, mw, mh);

		for (int x = 0; x < bw; x++) {
			for (int y = 0; y < bh; y++) {

				int index = y * bw + x;
				int old = bpixels[index];
				int r = Color.red(old);
				int g = Color.green(old);
				int b = Color.blue(old);
				int a = Color.alpha(old);
				// Fully transparent pixels and pixels falling outside the mask keep their value.
				if (a != 0) {
					int mx = x + ox;
					int my = y + oy;
					if (mx >= 0 && my >= 0 && mx < mw && my < mh) {
						int mindex = my * mw + mx;
						int mold = mpixels[mindex];
						int ma = Color.alpha(mold);
						// An alphaSub of 255 inverts the mask: mask alpha 255 becomes 0 and 55
						// becomes 200; an alphaSub of 0 copies the mask alpha.
						ma = Math.abs(ma - alphaSub);
						int argb = Color.argb(ma, r, g, b);
						bpixels[index] = argb;
					}
				}

			}
		}
		// All pixels are written back at once, so bitmap must be mutable.
		bitmap.setPixels(bpixels, 0, bw, 0, 0, bw, bh);
	}

	/**
	 * 应用遮罩来去掉边缘
	 * 
	 * @param bitmap
	 *            原图
	 * @param maskBitmap
	 *            遮罩图片
	 */
	public static void applyMaskAlpha255(Bitmap bitmap, Bitmap maskBitmap) {
		float scaleW = bitmap.getWidth();
		float scaleH = bitmap.getHeight();

		float macalW = maskBitmap.getWidth();
		float macalH = maskBitmap.getHeight();
		// The mask is aligned at the top-left corner, not centered as in applyMask, and pixels are
		// read and written one at a time.
		for (int x = 0, endX = bitmap.getWidth(); x < endX; x++) {
			for (int y = 0, endY = bitmap.getHeight(); y < endY; y++) {
				int old = bitmap.getPixel(x, y);
				int r = Color.red(old);
				int g = Color.green(old);
				int b = Color.blue(old);
				int a = Color.alpha(old);
				if (a != 0) {
					int mx = x;
					int my = y;
					if (mx < maskBitmap.getWidth() && my < maskBitmap.getHeight()) {
						int matedata = maskBitmap.getPixel(mx, my);
						int ma = Color.alpha(matedata);
						// Only a fully opaque mask pixel keeps the pixel, and then its alpha
						// becomes 255; e.g. a half-transparent pixel under an opaque mask turns
						// opaque.
						ma = ma >= 255 ? ma : 0;
						int argb = Color.argb(ma, r, g, b);
						bitmap.setPixel(x, y, argb);
					}
				}
			}
		}
	}

	/**
	 * Draws only the blur halo outside the source's shape onto a canvas grown by radius in each
	 * dimension, with the source area centered: radius 10 turns 100x80 into 110x90 with a 5-pixel
	 * margin.
	 */
	public static Bitmap edgeBlur3(Bitmap source, int radius) {
		Bitmap result = Bitmap.createBitmap(source.getWidth() + radius, source.getHeight() + radius,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(result);
		RectF dst = new RectF();
		// Integer halving, so an odd radius such as 11 gives a left margin of 5 and 6 on the
		// right.
		dst.left = (result.getWidth() - source.getWidth()) / 2;
		dst.top = (result.getHeight() - source.getHeight()) / 2;
		dst.right = dst.left + source.getWidth();
		dst.bottom = dst.top + source.getHeight();

		Paint paint = new Paint();
		paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER));
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);

		canvas.drawBitmap(source, null, dst, paint);
		return result;
	}

	@Deprecated
	public static Bitmap featherBitmap(Bitmap source, int radius) {
		Lg.d("BitmapUtils", "featherImage:" + radius);
		if (radius > 25)
			radius = 25;
		int width = source.getWidth();
		int height = source.getHeight();
		int size = (radius * 2 + 1) * (radius * 2 + 1);

		int[] resultPixes = new int[width * height];

		int[] picPixes = new int[width * height];
		source.getPixels(picPixes, 0, width, 0, 0, width, height);

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int pix = picPixes[y * width + x];
				int r = 0, g = 0, b = 0, a = 0, c = 0, e = 0;
				boolean all0 = true;
				boolean allmax = true;
				// The window runs from -radius to radius-1 on each axis and is clipped at the
				// edges; e counts in-bounds samples and c the non-transparent ones.
				for (int i = -radius; i < radius; i++) {
					int cx = x + i;
					if (cx < 0 || cx > width - 1)
						continue;
					for (int j = -radius; j < radius; j++) {
						int cy = y + j;
						if (cy < 0 || cy > height - 1)
							continue;
						e++;
						int pcol = picPixes[cy * width + cx];
						int pa = Color.alpha(pcol);
						a += pa;
						if (pa > 0) {
							c++;
							r += Color.red(pcol);
							g += Color.green(pcol);
							b += Color.blue(pcol);
						}
						if (all0 && pa != 0)
							all0 = false;
						if (allmax && pa != 255)
							allmax = false;
					}
				}
				// Pixels whose whole window is fully transparent or fully opaque keep their value;
				// a radius of 0 leaves the window empty, so every pixel is copied.
				if (all0 || allmax) {
					resultPixes[y * width + x] = pix;
				} else {
					// Alpha is averaged over all samples, but colour only over non-transparent
					// ones so clear pixels do not darken it; the quotients are integers, e.g.
					// alphas 255,255,0,0 give 510/4 = 127.
					int col = Color.argb(Math.round(a / e), Math.round(r / c), Math.round(g / c), Math.round(b / c));
					resultPixes[y * width + x] = col;
				}
			}
		}
		return Bitmap.createBitmap(resultPixes, 0, width, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Blurs at half resolution.
	 */
	public static Bitmap blur(Context context, Bitmap image, float radius) {
		return blur(context, image, radius, 0.5f);
	}

	public static Bitmap blur(Context context, Bitmap image, float radius, float scale) {
		// A non-positive radius returns the same bitmap object, unblurred.
		if (radius <= 0)
			return image;
		// ScriptIntrinsicBlur accepts radii up to 25.
		if (radius > 25) {
			radius = 25;
		}
		// E.g. 1080x1920 at scale 0.5 is blurred as 540x960; scaling back up doubles the blur's
		// reach in original pixels.
		int width = Math.round(image.getWidth() * scale);
		int height = Math.round(image.getHeight() * scale);

		Bitmap inputBitmap = image;
		if (scale != 1.f) {
			inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
		}
		// A bitmap of the same size and config as the input, to receive the blurred pixels.
		Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

		RenderScript rs = RenderScript.create(context);

		ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
		Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
		theIntrinsic.setRadius(radius);
		theIntrinsic.setInput(tmpIn);
		theIntrinsic.forEach(tmpOut);
		tmpOut.copyTo(outputBitmap);
		// A new RenderScript context is made and every object is destroyed on each call, so
		// nothing is held between calls.
		tmpIn.destroy();
		tmpOut.destroy();
		theIntrinsic.destroy();
		rs.destroy();

		// Scaled back without filtering, so the result always has the input's dimensions.
		image = Bitmap.createScaledBitmap(outputBitmap, image.getWidth(), image.getHeight(), false);
		return image;
	}
}
