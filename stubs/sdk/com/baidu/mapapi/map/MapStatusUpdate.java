// Stand-in for the Baidu map SDK's status change: a whole new status, or a new centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private final MapStatus status;
	private final LatLng target;

	MapStatusUpdate(MapStatus status, LatLng target) {
		this.status = status;
		this.target = target;
	}

	/** A missing centre keeps the current one. */
	MapStatus apply(MapStatus current) {
		if (status != null) {
			return status;
		}
		return target == null ? current : new MapStatus.Builder(current).target(target).build();
	}
}
