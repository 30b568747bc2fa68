// Stand-in for a thing drawn on the Baidu map (com.baidu.mapapi.map.Overlay); remove takes it off its map.
package com.baidu.mapapi.map;

public abstract class Overlay {
	private final BaiduMap map;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	public void remove() {
		map.remove(this);
	}
}
