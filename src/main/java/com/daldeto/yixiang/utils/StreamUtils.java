/*
 * Copies streams in 4 KB chunks and saves an input stream to a file, creating parent folders as
 * needed.
 */
package com.daldeto.yixiang.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	/**
	 * 把输入流读完写入输出流，两个流都不关闭
	 */
	public static void readData(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * 把输入流存成文件，然后关闭输入流
	 */
	public static void saveFile(InputStream in, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			readData(in, fos);
			fos.flush();
		} finally {
			IOUtils.close(fos);
			// The input stream is closed here even though readData leaves it open, so callers must
			// not reuse it after saveFile.
			IOUtils.close(in);
		}
	}
}
