/*
 * Turns one place record into a MarkerMsg and adds it to the map according to the requested type.
 * Icon and text types differ only in font colour and show a composed bitmap marker, while the
 * nearest type shows a plain icon weighted by its distance to the last location fix.
 */
package org.norveria.map;

import android.content.Context;
import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class MarkerFactory {
	public static final int TYPE_ICON = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_NEAREST = 2;
	private BaiduMap map;
	private Context context;

	public MarkerFactory(Context context, BaiduMap map) {
		this.context = context;
		this.map = map;
	}

	/**
	 * Returns null for an unknown type; a non-numeric latitude, longitude or grade makes the parse
	 * calls throw NumberFormatException.
	 */
	public MarkerMsg createMarker(MarkerManager.LoactionMessage place, int type) {
		MarkerMsg markerMsg = null;
		switch (type) {
		case TYPE_ICON:
			LatLng latLng0 = new LatLng(
					Double.parseDouble(place.latitude),
					Double.parseDouble(place.longitude));
			markerMsg = new MarkerMsg(latLng0, place.title);
			markerMsg.setFontColor(Color.WHITE);
			markerMsg.setMinZoom(Integer
					.parseInt(place.grade));
			markerMsg.setTitle(place.note);
			// Grade doubles as the minimum zoom; only grades below 4 get a marker, e.g. grade 3 is
			// shown while grade 5 leaves marker null.
			if (Integer.parseInt(place.grade) < 4) {
				markerMsg
						.showBitmapMarker(context, map, place.isShow);
			}
			break;
		case TYPE_TEXT:
			LatLng latLng1 = new LatLng(
					Double.parseDouble(place.latitude),
					Double.parseDouble(place.longitude));
			markerMsg = new MarkerMsg(latLng1, place.title);
			markerMsg.setFontColor(Color.BLACK);
			markerMsg.setMinZoom(Integer
					.parseInt(place.grade));
			markerMsg.setTitle(place.note);
			if (Integer.parseInt(place.grade) < 4) {
				markerMsg
						.showBitmapMarker(context, map, place.isShow);
			}

			break;
		case TYPE_NEAREST:
			LatLng latLng2 = new LatLng(
					Double.parseDouble(place.latitude),
					Double.parseDouble(place.longitude));
			markerMsg = new MarkerMsg(latLng2, place.title);
			markerMsg.setWeight(DistanceUtil.getDistance(latLng2,
					LoactionContext.getLastLocation()));
			markerMsg.showMarker(map, place.isShow);
			break;
		default:

			break;
		}
		return markerMsg;
	}
}
