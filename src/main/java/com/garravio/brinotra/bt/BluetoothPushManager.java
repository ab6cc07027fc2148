package com.garravio.brinotra.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.garravio.bledetector.IBeacon;
import com.garravio.bledetector.IBeaconDetectedListener;

/**
 * Scans for Bluetooth LE beacons and hands each iBeacon it sees to the listener.
 */
public class BluetoothPushManager {

	private static BluetoothPushManager instance;

	private IBeaconDetectedListener beaconListener;

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			IBeacon beacon = IBeacon.fromScanData(device.getAddress(), rssi, scanRecord);
			if (beacon != null && beaconListener != null) {
				beaconListener.onDataReceived(beacon);
			}
		}
	};

	public static synchronized BluetoothPushManager getInstance(Context context) {
		if (instance == null) {
			instance = new BluetoothPushManager();
		}
		return instance;
	}

	public void setBeaconDetectedListener(IBeaconDetectedListener listener) {
		beaconListener = listener;
	}

	/**
	 * Starts the LE scan. Without Bluetooth, or with it switched off, nothing is scanned.
	 */
	public void startBltLocThread() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.isEnabled()) {
			adapter.startLeScan(scanCallback);
		}
	}
}
