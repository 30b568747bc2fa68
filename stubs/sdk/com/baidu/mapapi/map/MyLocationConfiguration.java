// Stand-in for the Baidu map's my-location settings (com.baidu.mapapi.map.MyLocationConfiguration);
// the app only declares a field of its LocationMode.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}
}
