/*
 * Shows plain-text toasts, plus a centred custom toast built from a layout that holds an image and
 * a message.
 */
package com.daldeto.yixiang.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.yixiang.R;

public class ToastUtil {
	public static void showMsgShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showMsgLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 带图标的Toast，duration取Toast.LENGTH_SHORT或Toast.LENGTH_LONG
	 */
	public static void showImageAndStringToast(LayoutInflater inflater, Context context, int imageResId, String msg, int duration) {
		// Inflated without a parent, so the root layout parameters of the toast layout are not
		// applied; the new Toast then uses this view in place of the default text view.
		View view = inflater.inflate(R.layout.toast_image_string, null);
		((ImageView) view.findViewById(R.id.img_toast)).setImageResource(imageResId);
		((TextView) view.findViewById(R.id.tv_toast)).setText(msg);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}
}
