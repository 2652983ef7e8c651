// Stand-in for the Baidu location SDK's client options: taken and unused, as the stand-in client
// reports one fix when started.
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
