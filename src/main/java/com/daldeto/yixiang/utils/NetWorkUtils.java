/*
 * Checks for an active, connected network and, when there is none, shows a short toast before
 * returning false; a missing ConnectivityManager counts as no network.
 */
package com.daldeto.yixiang.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
	/**
	 * 检查网络是否可用，不可用时提示用户
	 */
	public static boolean checkNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected) {
			ToastUtil.showMsgShort(context, "网络不可用，请检查网络设置");
		}
		return connected;
	}
}
