/*
 * Collects device and app facts for requests and carries out small device actions. Lookups that
 * fail or lack a permission return "" instead of throwing, so callers can send the values as they
 * are.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** What the requests report about the device and app, and small device actions (keyboard, keys). */
public class SystemInfoUtil {

	/** Hides the soft keyboard of the screen. */
	public static void closeBoard(Context context) {
		// Only an Activity has a focused view whose window token can be passed on.
		if (!(context instanceof Activity)) {
			return;
		}
		View focus = ((Activity) context).getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (focus != null && imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Sends a key press, such as moving the focus to the next field (off the main thread). */
	public static void sendKeyCode(final int keyCode) {
		// sendKeyDownUpSync may not run on the main thread, so it gets its own thread, and the key
		// arrives after this method has returned.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new Instrumentation().sendKeyDownUpSync(keyCode);
				} catch (Exception e) {
					Common.println("sendKeyCode: " + e);
				}
			}
		}).start();
	}

	/** A booking time "yyyy-MM-dd HH:mm" against now: 1 later, 0 the same minute, -1 earlier or unreadable. */
	public static int checkToDate(String time) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time);
			// Both sides are cut to whole minutes, so seconds never count: a time 5 minutes ahead
			// gives signum(5) = 1, and the current minute gives 0.
			long now = System.currentTimeMillis() / 60000L;
			return Long.signum(date.getTime() / 60000L - now);
		} catch (ParseException | NullPointerException e) {
			return -1;
		}
	}

	/** The device's IPv4 address on any network, "" without one. */
	public static String getIpAddress(Context context) {
		try {
			// Returns the first non-loopback IPv4 address in enumeration order, on whatever
			// network it is; IPv6 addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Common.println("getIpAddress: " + e);
		}
		return "";
	}

	/** The IPv4 address on the Wi-Fi network (the mall portal's log-in), "" off Wi-Fi. */
	public static String getLocalIpAddressByWifi(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		// 0 means there is no Wi-Fi address.
		int ip = info == null ? 0 : info.getIpAddress();
		if (ip == 0) {
			return "";
		}
		// The int keeps the first octet in its lowest byte, so 0x0100A8C0 gives 192.168.0.1. The &
		// 0xff masks undo the sign extension of >> when the top byte is 128 or more.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		// A missing manager or connection gives "", not null.
		return mac == null ? "" : mac;
	}

	/** The SIM's own number where the app may read it, else "". */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm == null ? null : tm.getLine1Number();
			// Every "+86" in the number is removed, so a number stored with the country code comes
			// back in local form.
			return number == null ? "" : number.replace("+86", "");
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The device id that the requests send (Android id). */
	public static String getUniqueID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null id becomes "", so callers always get text.
		return id == null ? "" : id;
	}

	public static String getMODEL() {
		return Build.MODEL;
	}

	public static String getRELEASE() {
		return Build.VERSION.RELEASE;
	}

	public static String getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		// versionCode as decimal text, or "" if the package lookup failed.
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			// Flags 0 are enough, since only the basic version fields are read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
