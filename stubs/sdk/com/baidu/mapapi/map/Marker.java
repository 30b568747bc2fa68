// Stand-in for a marker on the Baidu map (com.baidu.mapapi.map.Marker).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	/**
	 * Fixed at creation; Baidu's Marker also has setPosition.
	 */
	private final LatLng position;
	private final BitmapDescriptor icon;

	Marker(BaiduMap map, LatLng position, BitmapDescriptor icon) {
		super(map);
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	/** The drawable id the marker shows. */
	public int getIconResource() {
		return icon == null ? 0 : icon.resourceId;
	}
}
