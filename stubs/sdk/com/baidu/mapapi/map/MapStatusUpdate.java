// Stand-in for a Baidu map state change (com.baidu.mapapi.map.MapStatusUpdate): the status to move to.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
