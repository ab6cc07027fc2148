/* Stand-in for the beacon detector library's listener (the library can't be had here). */
package com.garravio.bledetector;

public interface IBeaconDetectedListener {

	void onDataReceived(IBeacon beacon);
}
