/*
 * Debug logging switched by DEBUG; String.valueOf logs a null message as "null".
 */
package com.pririren.bus.util;

import android.util.Log;

/**
 * 调试日志
 */
public class LLog {
	public static boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
