/*
 * Two keys of the "park" file, "car_number" and "parking_record", each read and written as a
 * string through SharedPreferencesData's get and put.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/** The user's car: its plate number and the parking record (where it was parked), in SharedPreferences "park". */
public class ParkData {

	private static final String FILE = "park";

	public static String getCarNumber(Context context) {
		return SharedPreferencesData.get(context, FILE, "car_number");
	}

	public static void setCarNumber(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "car_number", value);
	}

	/**
	 * The record is one opaque string, and reading it before any set yields "".
	 */
	public static String getParkingRecord(Context context) {
		return SharedPreferencesData.get(context, FILE, "parking_record");
	}

	public static void setParkingRecord(Context context, String value) {
		SharedPreferencesData.put(context, FILE, "parking_record", value);
	}
}
