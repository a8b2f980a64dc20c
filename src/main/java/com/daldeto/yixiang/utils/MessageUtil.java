/*
 * Builds and shows a one-off AlertDialog with a star icon, the given title and message, and up to
 * three buttons; each button is added only when both its label and its listener are non-null.
 */
package com.daldeto.yixiang.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageUtil { 
	
	
	
	public static void showDialog(Context context,String title,String message,
			String positiveButtonString,String negtiveButtonString,String neutralButtonString,
			DialogInterface.OnClickListener onclickPositive_listener,
			DialogInterface.OnClickListener onclickNegative_listener,
			DialogInterface.OnClickListener onclickNeutral_listener)
	{
		
		AlertDialog.Builder d_builder=new AlertDialog.Builder(context);
		d_builder.setTitle(title);
		d_builder.setIcon(android.R.drawable.btn_star);
		d_builder.setMessage(message);
	// A label without a listener is dropped, not shown as a dismiss-only button: passing "OK" with
	// a null listener yields no positive button.
	if (positiveButtonString!=null&&onclickPositive_listener!=null) {
		d_builder.setPositiveButton(positiveButtonString, onclickPositive_listener);
	}
	if (negtiveButtonString!=null&&onclickNegative_listener!=null) {
		d_builder.setNegativeButton(negtiveButtonString, onclickNegative_listener);
	}
	if (neutralButtonString!=null&&onclickNeutral_listener!=null) {
		d_builder.setNeutralButton(neutralButtonString, onclickNeutral_listener);
	}
	AlertDialog dialog= d_builder.create();
	
	dialog.show();
	}
}
