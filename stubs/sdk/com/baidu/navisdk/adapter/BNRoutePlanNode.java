// Stand-in for a Baidu navigation route point (com.baidu.navisdk.adapter.BNRoutePlanNode).
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum CoordinateType {
		/**
		 * Only BD09LL exists in this stub, while the SDK's CoordinateType also has other
		 * coordinate systems such as WGS84 and GCJ02.
		 */
		BD09LL
	}

	private final double longitude;
	private final double latitude;
	private final String name;
	private final String description;
	private final CoordinateType coordinateType;

	public BNRoutePlanNode(double longitude, double latitude, String name, String description, CoordinateType coordinateType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.description = description;
		this.coordinateType = coordinateType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	/** NaN, infinite or 0/0 (no fix) cannot be navigated to. */
	boolean isUsable() {
		return !Double.isNaN(longitude) && !Double.isNaN(latitude) && !Double.isInfinite(longitude)
				&& !Double.isInfinite(latitude) && !(longitude == 0 && latitude == 0);
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
