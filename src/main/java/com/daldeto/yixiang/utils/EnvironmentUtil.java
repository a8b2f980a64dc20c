/*
 * Resolves where the app keeps its files, preferring external storage when it is mounted.
 */
package com.daldeto.yixiang.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class EnvironmentUtil {
	/**
	 * 外部存储的图片目录，与FrescoUtils.SDCARD_PIC_DIR相同
	 */
	public static File SDCARD_PIC = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);

	/**
	 * 应用自己的文件目录下的子目录（有外部存储时在外部存储上），不负责创建
	 */
	public static File getMyFileDir(Context context, String subDir) {
		File base = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalFilesDir(null);
		}
		// getExternalFilesDir can return null even when storage reports as mounted, so internal
		// storage is the fallback in both cases.
		if (base == null) {
			base = context.getFilesDir();
		}
		return new File(base, subDir);
	}
}
