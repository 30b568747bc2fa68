package com.pririren.bus.util;

import com.pririren.bus.time.TimePickerView;

/**
 * 全局数据
 */
public class AppHolder {
	/** 屏幕宽度(像素) */
	public static int WIDTH;
	/** 当前打开的时间选择器, 返回键先关闭它 */
	public static TimePickerView pvTime;
	/** 定位所在城市 */
	public static String city;
	/** 定位经纬度 */
	public static double latitude, longitude;
}
