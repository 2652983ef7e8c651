// Stand-in for the Baidu map SDK's text overlay description: the colours, size and rotation are
// taken and not drawn, as no map is drawn here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class TextOptions extends OverlayOptions {
	private String text;
	private LatLng position;

	public TextOptions bgColor(int color) {
		return this;
	}

	public TextOptions fontSize(int size) {
		return this;
	}

	public TextOptions fontColor(int color) {
		return this;
	}

	public TextOptions rotate(float degrees) {
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	@Override
	Overlay create(List<Overlay> owner) {
		return new Text(owner, text, position);
	}
}
