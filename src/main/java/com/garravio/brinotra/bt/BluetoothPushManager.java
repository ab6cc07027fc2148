package com.garravio.brinotra.bt;

/**
 * No members in this class.
 */
public class BluetoothPushManager {
}
