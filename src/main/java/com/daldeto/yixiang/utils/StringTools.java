/*
 * Blank-string test that treats null and whitespace-only text as empty.
 */
package com.daldeto.yixiang.utils;

public class StringTools {
	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean strIsNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
