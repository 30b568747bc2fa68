// Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer).
// The map stand-in needs no engine, so this only notes that it was called.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static boolean initialized;

	public static void initialize(Context context) {
		// Loads no map engine, unlike Baidu's SDK.
		initialized = true;
	}
}
