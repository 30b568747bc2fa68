// Stand-in for the Baidu push service client (com.baidu.android.pushservice.PushManager).
// No push server here: startWork only keeps that push was started and with which key.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	private static boolean working;
	private static String apiKey;

	public static void startWork(Context context, int loginType, String key) {
		// Only records the call; unlike Baidu's client, it registers nothing.
		working = true;
		apiKey = key;
	}

	public static boolean isWorking() {
		return working;
	}

	public static String getApiKey() {
		return apiKey;
	}
}
