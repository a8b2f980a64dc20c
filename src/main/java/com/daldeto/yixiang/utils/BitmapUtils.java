/*
 * Loads images from files at a bounded size and writes bitmaps back to files.
 */
package com.daldeto.yixiang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
	/**
	 * 读出图片并按比例缩小到maxWidth x maxHeight以内，小图不放大；读不出时为null
	 */
	public static Bitmap getSmallBitmap(String filePath, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions; a file that cannot be decoded leaves them
		// non-positive, and the method returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int inSampleSize = 1;
		// Doubles the sample size while the halved image still covers both limits; for example,
		// 4000x3000 with limits of 800x600 stops at 4, which decodes to about 1000x750.
		while (options.outWidth / (inSampleSize * 2) >= maxWidth && options.outHeight / (inSampleSize * 2) >= maxHeight) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			return null;
		}
		// The smaller ratio keeps the aspect ratio; for the 1000x750 example it is 0.8, giving
		// exactly 800x600.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 保存图片，文件名以png结尾时存为PNG，否则存为JPEG
	 */
	public static void save(Bitmap bitmap, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// Only the ending of the name decides the format; the quality of 90 affects JPEG
			// output.
			Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith("png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 90, fos);
			fos.flush();
		} finally {
			IOUtils.close(fos);
		}
	}
}
