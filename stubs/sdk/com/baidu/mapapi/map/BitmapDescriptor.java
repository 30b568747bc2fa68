// Stand-in for a Baidu map marker picture (com.baidu.mapapi.map.BitmapDescriptor): names the app's drawable.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	/**
	 * Keeps only the id and decodes no bitmap, unlike Baidu's.
	 */
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
