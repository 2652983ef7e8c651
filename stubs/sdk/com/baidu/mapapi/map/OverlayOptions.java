// Stand-in for the Baidu map SDK's overlay description.
package com.baidu.mapapi.map;

import java.util.List;

public abstract class OverlayOptions {
	abstract Overlay create(List<Overlay> owner);
}
