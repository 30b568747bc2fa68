// Stand-in for a line on the Baidu map (com.baidu.mapapi.map.Polyline).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

/**
 * No getWidth or getColor here, unlike Baidu's Polyline.
 */
public class Polyline extends Overlay {
	private final List<LatLng> points;
	private final int width;
	private final int color;

	Polyline(BaiduMap map, List<LatLng> points, int width, int color) {
		super(map);
		this.points = points;
		this.width = width;
		this.color = color;
	}

	public List<LatLng> getPoints() {
		return Collections.unmodifiableList(points);
	}
}
