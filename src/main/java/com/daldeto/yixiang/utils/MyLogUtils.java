/*
 * Both helpers check TApplication.isRelease on each call, so changing the flag at run time
 * switches output on or off.
 */
package com.daldeto.yixiang.utils;

import android.util.Log;

import com.daldeto.yixiang.service.TApplication;

/**
 * 日志工具，发布版不输出
 */
public class MyLogUtils {
	public static void i(String tag, String msg) {
		if (!TApplication.isRelease) {
			Log.i(tag, msg);
		}
	}

	public static void mySystemOutPrintln(String msg) {
		if (!TApplication.isRelease) {
			System.out.println(msg);
		}
	}
}
