// Stand-in for the Baidu map controller: no map is drawn; it keeps the overlays, map type, status,
// info window and location data the app gives it, so they can be read back, and tells the status
// listener when the status changes.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private int mapType = MAP_TYPE_NORMAL;
	private float maxZoom = 21, minZoom = 3;
	private MapStatus mapStatus = new MapStatus(0, 0, null, 12);
	private InfoWindow infoWindow;
	private boolean heatMapEnabled, myLocationEnabled;
	private MyLocationData locationData;
	private MyLocationConfiguration locationConfiguration;
	private OnMapStatusChangeListener statusListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap bitmap);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create(overlays);
		overlays.add(overlay);
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		maxZoom = max;
		minZoom = min;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/** Applies the update at once, zoom kept within the limits, and tells the status listener. */
	public void setMapStatus(MapStatusUpdate update) {
		MapStatus s = update.apply(mapStatus);
		mapStatus = new MapStatus(s.overlook, s.rotate, s.target, Math.max(minZoom, Math.min(maxZoom, s.zoom)));
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(mapStatus);
			statusListener.onMapStatusChange(mapStatus);
			statusListener.onMapStatusChangeFinish(mapStatus);
		}
	}

	/**
	 * Both animate overloads set the status at once and ignore any duration, whereas the SDK moves
	 * the map there gradually.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		setMapStatus(update);
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/**
	 * The flag is only stored, so no heat-map layer appears, unlike in the SDK.
	 */
	public void setBaiduHeatMapEnabled(boolean enabled) {
		heatMapEnabled = enabled;
	}

	public boolean isBaiduHeatMapEnabled() {
		return heatMapEnabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		locationConfiguration = configuration;
	}

	public MyLocationConfiguration getLocationConfigeration() {
		return locationConfiguration;
	}

	/** Hands on a picture of the map view as it is drawn now. */
	public void snapshot(SnapshotReadyCallback callback) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		callback.onSnapshotReady(bitmap);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	/**
	 * This setter and the next two drop their listener, so map clicks, touches and marker taps are
	 * never reported, whereas the SDK calls them on those gestures.
	 */
	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}
}
