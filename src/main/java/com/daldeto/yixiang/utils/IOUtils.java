/*
 * Closes any Closeable and logs errors instead of throwing, so cleanup code needs no try block.
 */
package com.daldeto.yixiang.utils;

import java.io.Closeable;

public class IOUtils {
	/**
	 * 安静地关闭，null不处理
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				MyExceptionUtil.exceptionPrintStackTrack(e);
			}
		}
	}
}
