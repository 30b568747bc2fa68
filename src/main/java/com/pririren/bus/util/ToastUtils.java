/*
 * Toast helpers for short, long and error toasts; error toasts are also logged under tag "error".
 * All go through show, which does nothing for a null context and passes the application context
 * rather than the caller's.
 */
package com.pririren.bus.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtils {

	public static void ToastShortMessage(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void ToastLongMessage(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	/** 出错提示 (也写入日志) */
	public static void toastError(Context context, String msg) {
		LLog.d("error", msg);
		show(context, msg, Toast.LENGTH_LONG);
	}

	private static void show(Context context, String msg, int duration) {
		if (context != null) {
			Toast.makeText(context.getApplicationContext(), msg, duration).show();
		}
	}
}
