/*
 * Holds a place's position, name, subtitle and label style, and adds it to a BaiduMap as a fixed
 * icon, a text overlay or a composed bitmap marker. Both marker variants attach a bundle under the
 * key "info" holding name, the show flag, a kind flag and title, so code holding the Marker can
 * read them back.
 */
package org.norveria.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;

import org.norveria.frame.R;

public class MarkerMsg {
	/**
	 * Set by the marker methods; MarkerManager removes and nulls it in clearSelected and checks it
	 * for null before changing visibility.
	 */
	public Marker marker;
	public Text text;
	private LatLng position;
	private int fontSize;
	private int fontColor;
	private int rotate;
	private int bgColor;
	private String title;
	/**
	 * Distance to the last location fix, set only on the nearest-type path in MarkerFactory.
	 */
	private double weight;
	private String name;
	private int zIndex;
	private int minZoom;
	private OverlayOptions textOptions;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getMinZoom() {
		return minZoom;
	}

	public void setMinZoom(int minZoom) {
		this.minZoom = minZoom;
	}

	public int getZIndex() {
		return zIndex;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MarkerMsg(LatLng position, String name) {
		this.position = position;
		rotate = 0;
		fontColor = Color.WHITE;
		// Defaults are white text of size 14 on mid grey at alpha 180 out of 255, with no
		// rotation.
		bgColor = Color.argb(180, 128, 128, 128);
		fontSize = 14;
		this.name = name;
	}

	// 地图上显示标注物件
	public void showMarker(BaiduMap map, String isShow) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_mark);
		marker = (Marker) map.addOverlay(new MarkerOptions().position(position)
				.icon(bitmap));
		Bundle info = new Bundle();
		// The third value "1" marks this plain-icon marker; showBitmapMarker uses "0" instead.
		String[] values = { name, isShow, "1", title };
		info.putSerializable("info", values);
		marker.setExtraInfo(info);
	}

	/**
	 * Unlike the marker methods, this keeps only the options in textOptions, not the added
	 * overlay.
	 */
	public void showText(BaiduMap map, String isShow) {
		textOptions = new TextOptions().bgColor(bgColor).fontSize(fontSize)
				.fontColor(fontColor).text(name).rotate(rotate)
				.position(position);
		map.addOverlay(textOptions);
		Bundle info = new Bundle();
		String[] values = { name, isShow, "0", title };
		info.putSerializable("info", values);
	}

	// 在地图上动态显示一个通过bitmap+文字合成的标注
	public void showBitmapMarker(Context c, BaiduMap map, String isShow) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromBitmap(MapUtils.createMarkerBitmap(c, this));
		marker = (Marker) map.addOverlay(new MarkerOptions().position(position)
				.icon(bitmap));
		Bundle info = new Bundle();
		String[] values = { name, isShow, "0", title };
		info.putSerializable("info", values);
		marker.setExtraInfo(info);
	}
}
