/* Stand-in for the Baidu location SDK's options (the SDK can't be had here): the stand-in client has no positioning to tune, so they change nothing. */
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setServiceName(String name) {
	}

	public void setPoiExtraInfo(boolean on) {
	}

	public void setAddrType(String type) {
	}

	public void setScanSpan(int millis) {
	}

	public void setPriority(int priority) {
	}

	public void setPoiNumber(int number) {
	}

	public void disableCache(boolean disable) {
	}
}
