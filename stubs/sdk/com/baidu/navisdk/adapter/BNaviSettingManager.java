// Stand-in for the Baidu navigation settings (com.baidu.navisdk.adapter.BNaviSettingManager): keeps what is set.
package com.baidu.navisdk.adapter;

import java.util.HashMap;
import java.util.Map;

public class BNaviSettingManager {
	/**
	 * Values are only stored here and nothing reads them back, so unlike the SDK no setting
	 * changes guidance, voice or display.
	 */
	private static final Map<String, Integer> settings = new HashMap<String, Integer>();

	public static void setDayNightMode(int mode) {
		settings.put("dayNightMode", mode);
	}

	public static void setShowTotalRoadConditionBar(int mode) {
		settings.put("showTotalRoadConditionBar", mode);
	}

	public static void setVoiceMode(int mode) {
		settings.put("voiceMode", mode);
	}

	public static void setPowerSaveMode(int mode) {
		settings.put("powerSaveMode", mode);
	}

	public static void setRealRoadCondition(int mode) {
		settings.put("realRoadCondition", mode);
	}
}
