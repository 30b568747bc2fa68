/*
 * Reads one string from the application's manifest meta-data. A null context or key, no meta-data,
 * a missing key or a failed package lookup (which is logged) all give null.
 */
package com.pririren.bus.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

	/** 读取AndroidManifest中application的meta-data, 没有时返回null */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LLog.d("Utils", "no meta-data " + metaKey);
		}
		return null;
	}
}
