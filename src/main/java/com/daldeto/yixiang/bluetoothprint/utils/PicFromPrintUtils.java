/*
 * Turns a bitmap into one ESC/POS command stream: line spacing set to zero, then one bit-image
 * command per 24-pixel strip, with each strip followed by a line feed.
 */
package com.daldeto.yixiang.bluetoothprint.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 把图片转成ESC/POS打印机的位图数据：每24行像素为一条，用ESC * 33（24点双密度）逐列发送，深色像素打点
 */
public class PicFromPrintUtils {

	public static byte[] draw2PxPoint(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Rounds up so a partial last strip still prints; for example, a height of 50 gives 3
		// strips, and the last is padded with light pixels.
		int stripes = (height + 23) / 24;
		// 行距设为0，每条：ESC * 33 nL nH + 每列3字节 + 换行
		byte[] data = new byte[3 + stripes * (5 + width * 3 + 1)];
		int k = 0;
		data[k++] = 0x1b;
		data[k++] = 0x33;
		data[k++] = 0x00;
		for (int stripe = 0; stripe < stripes; stripe++) {
			data[k++] = 0x1b;
			data[k++] = 0x2a;
			data[k++] = 33;
			// Width is sent low byte first, so 384 columns become 128 and 1.
			data[k++] = (byte) (width % 256);
			data[k++] = (byte) (width / 256);
			for (int x = 0; x < width; x++) {
				for (int part = 0; part < 3; part++) {
					int b = 0;
					for (int bit = 0; bit < 8; bit++) {
						int y = stripe * 24 + part * 8 + bit;
						// The first bit shifted in ends up as the high bit, so the topmost pixel
						// of each 8-pixel group becomes bit 7.
						b = (b << 1) | (isDark(bitmap, x, y) ? 1 : 0);
					}
					data[k++] = (byte) b;
				}
			}
			data[k++] = 0x0a;
		}
		return data;
	}

	/**
	 * 灰度低于128且不透明的像素为深色，超出图片范围的为浅色
	 */
	private static boolean isDark(Bitmap bitmap, int x, int y) {
		if (y >= bitmap.getHeight()) {
			return false;
		}
		int pixel = bitmap.getPixel(x, y);
		if (Color.alpha(pixel) < 128) {
			return false;
		}
		int gray = (int) (Color.red(pixel) * 0.299 + Color.green(pixel) * 0.587 + Color.blue(pixel) * 0.114);
		return gray < 128;
	}
}
