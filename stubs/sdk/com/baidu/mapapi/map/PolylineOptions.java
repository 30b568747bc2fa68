// Stand-in for the Baidu map's line description (com.baidu.mapapi.map.PolylineOptions): width, colour, points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private int width;
	private int color;
	private List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		// Accepts any number of points; Baidu's throws when given fewer than two.
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	@Override
	Overlay make(BaiduMap map) {
		return new Polyline(map, points, width, color);
	}
}
