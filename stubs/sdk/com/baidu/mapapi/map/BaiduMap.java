// Stand-in for the Baidu map model (com.baidu.mapapi.map.BaiduMap).
// Keeps its status and overlays so that what the app put on it can be read back; renders nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private MapStatus status;
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	/** Draws no tiles, so there is no type to keep. */
	public void setMapType(int type) {
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.make(this);
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	void remove(Overlay overlay) {
		overlays.remove(overlay);
	}
}
