// Stand-in for the Baidu map SDK's map status (view angle, rotation, centre and zoom).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final float overlook;
	public final float rotate;
	public final LatLng target;
	public final float zoom;

	MapStatus(float overlook, float rotate, LatLng target, float zoom) {
		this.overlook = overlook;
		this.rotate = rotate;
		this.target = target;
		this.zoom = zoom;
	}

	public static class Builder {
		private float overlook, rotate, zoom;
		private LatLng target;

		public Builder(MapStatus status) {
			overlook = status.overlook;
			rotate = status.rotate;
			target = status.target;
			zoom = status.zoom;
		}

		public Builder overlook(float overlook) {
			this.overlook = overlook;
			return this;
		}

		public Builder rotate(float rotate) {
			this.rotate = rotate;
			return this;
		}

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(overlook, rotate, target, zoom);
		}
	}
}
