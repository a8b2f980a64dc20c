/*
 * Shows a Snackbar from a Toast-style length: any value other than Toast.LENGTH_LONG maps to a
 * short Snackbar, and a null anchor shows nothing.
 */
package com.daldeto.yixiang.utils;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

public class SnackbarUtil {
	/**
	 * length取Toast.LENGTH_SHORT或Toast.LENGTH_LONG
	 */
	public static void show(View anchorView, String msg, int length) {
		if (anchorView != null) {
			Snackbar.make(anchorView, msg, length == Toast.LENGTH_LONG ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
		}
	}
}
