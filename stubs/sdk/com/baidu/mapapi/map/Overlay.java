// Stand-in for the Baidu map SDK's overlay: kept in its map's list until removed.
package com.baidu.mapapi.map;

import android.os.Bundle;

import java.util.List;

public class Overlay {
	private final List<Overlay> owner;
	private boolean visible = true;
	private Bundle extraInfo;

	Overlay(List<Overlay> owner) {
		this.owner = owner;
	}

	public void remove() {
		owner.remove(this);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
