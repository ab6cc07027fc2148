/* Stand-in for the beacon detector library's beacon (the library and the Bluetooth device can't be had here): one iBeacon
 * advertisement, read from a Bluetooth LE scan record. */
package com.garravio.bledetector;

import java.util.Locale;

public class IBeacon {

	private final String bluetoothAddress;
	private final int rssi;
	private final String proximityUuid;

	private IBeacon(String bluetoothAddress, int rssi, String proximityUuid) {
		this.bluetoothAddress = bluetoothAddress;
		this.rssi = rssi;
		this.proximityUuid = proximityUuid;
	}

	/** The beacon that a scan record advertises (Apple's 0x4C 0x00 0x02 0x15 prefix, then the UUID), or null when it is none. */
	public static IBeacon fromScanData(String address, int rssi, byte[] scanRecord) {
		for (int i = 0; scanRecord != null && i + 20 < scanRecord.length; i++) {
			if (scanRecord[i] == 0x4C && scanRecord[i + 1] == 0x00 && scanRecord[i + 2] == 0x02 && scanRecord[i + 3] == 0x15) {
				StringBuilder uuid = new StringBuilder();
				for (int j = 0; j < 16; j++) {
					uuid.append(String.format(Locale.US, "%02x", scanRecord[i + 4 + j] & 0xff));
					if (j == 3 || j == 5 || j == 7 || j == 9) {
						uuid.append('-');
					}
				}
				return new IBeacon(address, rssi, uuid.toString());
			}
		}
		return null;
	}

	public String getBluetoothAddress() {
		return bluetoothAddress;
	}

	public int getRssi() {
		return rssi;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}
}
