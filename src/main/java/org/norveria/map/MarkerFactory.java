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
	 * The type picks the marker style, and an unknown type returns null. Strings are parsed here,
	 * so malformed coordinates or grade throw NumberFormatException.
	 */
	public MarkerMsg createMarker(MarkerManager.LoactionMessage regularLaMessage, int type) {
		MarkerMsg tmpMarkerMsg = null;
		switch (type) {
		case TYPE_ICON:
			LatLng latLng0 = new LatLng(
					Double.parseDouble(regularLaMessage.latitude),
					Double.parseDouble(regularLaMessage.longitude));
			tmpMarkerMsg = new MarkerMsg(latLng0, regularLaMessage.title);
			tmpMarkerMsg.setFontColor(Color.WHITE);
			// The grade doubles as the minimum zoom. Only grades below 4 are drawn; higher grades
			// keep a null marker.
			tmpMarkerMsg.setMinZoom(Integer
					.parseInt(regularLaMessage.grade));
			// The note becomes the title, while the message title became the name.
			tmpMarkerMsg.setTitle(regularLaMessage.note);
			if (Integer.parseInt(regularLaMessage.grade) < 4) {
				tmpMarkerMsg
						.showBitmapMarker(context, map, regularLaMessage.isShow);
			}
			break;
		case TYPE_TEXT:
			LatLng latLng1 = new LatLng(
					Double.parseDouble(regularLaMessage.latitude),
					Double.parseDouble(regularLaMessage.longitude));
			tmpMarkerMsg = new MarkerMsg(latLng1, regularLaMessage.title);
			// The only difference from TYPE_ICON is the font colour.
			tmpMarkerMsg.setFontColor(Color.BLACK);
			tmpMarkerMsg.setMinZoom(Integer
					.parseInt(regularLaMessage.grade));
			tmpMarkerMsg.setTitle(regularLaMessage.note);
			if (Integer.parseInt(regularLaMessage.grade) < 4) {
				tmpMarkerMsg
						.showBitmapMarker(context, map, regularLaMessage.isShow);
			}

			break;
		case TYPE_NEAREST:
			LatLng latLng2 = new LatLng(
					Double.parseDouble(regularLaMessage.latitude),
					Double.parseDouble(regularLaMessage.longitude));
			tmpMarkerMsg = new MarkerMsg(latLng2, regularLaMessage.title);
			// Weight is the distance in metres from the last fix, which is null until the first
			// location arrives.
			tmpMarkerMsg.setWeight(DistanceUtil.getDistance(latLng2,
					LoactionContext.getLastLocation()));
			tmpMarkerMsg.showMarker(map, regularLaMessage.isShow);
			break;
		default:

			break;
		}
		return tmpMarkerMsg;
	}
}
