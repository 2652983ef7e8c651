// Stand-in for the Baidu map SDK's text overlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Text extends Overlay {
	private final String text;
	private final LatLng position;

	Text(List<Overlay> owner, String text, LatLng position) {
		super(owner);
		this.text = text;
		this.position = position;
	}

	public String getText() {
		return text;
	}

	public LatLng getPosition() {
		return position;
	}
}
