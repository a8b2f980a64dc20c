/*
 * Converts between Base64 text and a file's bytes, a Bitmap or image bytes, using Android's Base64
 * with DEFAULT flags. Encoding reads the whole source into memory first.
 */
package com.daldeto.yixiang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * description: Base64
 */

public class Base64Util {
	/**
	 * The null-path and exception cases both return an empty string, while a path that names no
	 * existing file returns null.
	 */
	public static String fileToBase64(String filePath) {
		String result = "";
		if (filePath != null) {
			FileInputStream fis = null;
			ByteArrayOutputStream out = null;
			try {
				File file = new File(filePath);
					if(file.exists()){
						out = new ByteArrayOutputStream(2048);
						fis = new FileInputStream(file);
						// StreamUtils copies the whole file into the in-memory buffer, so memory
						// grows with file size.
						StreamUtils.readData(fis, out);
						out.flush();
						result = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
					}else {
						return null;
					}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOUtils.close(fis);
				IOUtils.close(out);
			}

		}
		return result;
	}

	//将Bitmap转换成base64字符串
	public static String bitmapToBase64(Bitmap bitmap) {
		// A null bitmap, or an exception while compressing, yields an empty string.
		String result = "";
		if (bitmap != null) {
			ByteArrayOutputStream out = null;
			try {
				out = new ByteArrayOutputStream(2048);
				//以jpeg格式、质量90压缩图片
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();

				// The bytes are JPEG-compressed at quality 90, so decoding them back gives a lossy
				// copy of the original bitmap.
				byte[] imgBytes = out.toByteArray();
				result = Base64.encodeToString(imgBytes, Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	//将base64字符串转换成Bitmap图片
	public static Bitmap base64ToBitmap(String base64String){
		// BitmapFactory returns null when the decoded bytes are not an image it can read.
		byte[] bytes=Base64.decode(base64String,Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
