/*
 * Static helpers shared across screens, plus one instance use: a Common object holds a CoCallBack
 * and relays one location fix for each getCoordinate call. Every server time goes through getDate,
 * which tries the known patterns in turn, and all the date formatters build on it. The page trail
 * is a single static list. uploadGoForward reports from its last entry and then appends to it,
 * while setPreAction and the removal methods keep it in step with the screens. upload stamps every
 * statistics post with the user, mall and app type and sends it on a queue created on first use.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.baidu.location.BDLocation;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.HomeTabData;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.user.action.UserActions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers that every screen uses: the app's mall (checkMall) and the mall the user is in
 * (getMid), request signing (md5shot), dates, numbers and distances as shown, screen sizes,
 * dialing, web addresses, and the trail of pages that the statistics uploads report.
 */
public class Common {

	/** Server times come as "yyyy-MM-dd HH:mm:ss"; some fields carry only the date or use slashes. */
	private static final String[] SERVER_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd" };

	/** Pages and web addresses the user went through, the newest last (see uploadGoForward). */
	private static final ArrayList<String> preActivityList = new ArrayList<String>();

	/** Queue of the statistics uploads (the track server). */
	private static RequestQueue uploadQueue;

	/**
	 * The first http or https address, ending at whitespace, a quote or an angle bracket.
	 */
	private static final Pattern URL_IN_TEXT = Pattern.compile("https?://[^\\s\"'<>]+");

	/** Location tries after which a caller goes on without a position (see getCoordinate). */
	private static final int MAX_LOCATE_TIMES = 5;

	/**
	 * Set before calling getCoordinate. While it is null, answers are dropped.
	 */
	private CoCallBack coCallBack;

	public Common() {
	}

	/**
	 * Neither constructor keeps anything, and the context is not stored.
	 */
	public Common(Context context) {
	}

	/** Answer of a location request made with getCoordinate. */
	public interface CoCallBack {
		void getCoordinate(double lat, double lng);

		/** The fix failed; the caller may try again. */
		void restart();
	}

	/**
	 * Replaces any earlier listener, so only the latest one gets answers.
	 */
	public void setOnCallBackListener(CoCallBack coCallBack) {
		this.coCallBack = coCallBack;
	}

	/**
	 * Asks the Baidu location for one fix; the answer goes to the CoCallBack set with
	 * setOnCallBackListener: the position, or restart when the fix is no position. A caller that
	 * has given up (times above MAX_LOCATE_TIMES, as after cancelling) gets (0, 0) at once, so it
	 * goes on without a position.
	 */
	public void getCoordinate(Context context, int times) {
		// Past the limit the answer is posted to the main thread, so the callback runs after this
		// call has returned rather than inside it.
		if (times > MAX_LOCATE_TIMES) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (coCallBack != null) {
						coCallBack.getCoordinate(0, 0);
					}
				}
			});
			return;
		}
		// Each call starts a new request, and the listener reads coCallBack when the answer
		// arrives, not when the request is made.
		BaiduLocationAPI.getInstance(context).requestLocationInfo(new BaiduLocationAPI.SuccessLocationListenner() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (coCallBack == null) {
					return;
				}
				// A latitude or longitude within 1e-6 of zero counts as no fix: (0, 0) or (31.2,
				// 0) both lead to restart.
				if (location != null && Math.abs(location.getLatitude()) > 1e-6 && Math.abs(location.getLongitude()) > 1e-6) {
					coCallBack.getCoordinate(location.getLatitude(), location.getLongitude());
				} else {
					coCallBack.restart();
				}
			}
		});
	}

	/** Dials the number (the dialer lets the user confirm). */
	public void tel(String phone, Activity activity) {
		callPhone(phone, activity);
	}

	public static void println(String msg) {
		if (Constant.LOG) {
			// String.valueOf logs a null message as "null" instead of failing.
			Log.d("Brinotra", String.valueOf(msg));
		}
	}

	/** Log of the statistics ("bury") points. */
	public static void buryPrintln(String msg) {
		if (Constant.LOG) {
			Log.d("BrinotraBury", String.valueOf(msg));
		}
	}

	// ---------------------------------------------------------------- mall

	/**
	 * The mall the user is in: the one picked from the mall list (MallData), else the app's own
	 * mall R.string.mid.
	 */
	public static String getMid(Context context) {
		String mid = MallData.getMid(context);
		// An empty or missing picked mall falls back to the built-in one.
		if (TextUtils.isEmpty(mid)) {
			mid = context.getResources().getString(R.string.mid);
		}
		return mid;
	}

	/** The app's own mall id (R.string.mid), which selects the mall-specific branches ("app type"). */
	public static int checkMall(Context context) {
		try {
			// trim tolerates spaces in the resource. A value that is not a number gives -1.
			return Integer.parseInt(context.getResources().getString(R.string.mid).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Whether this app serves several malls the user can switch between (R.string.mall_type "1"). */
	public static boolean isManyMall(Context context) {
		// No trimming, so " 1" or "01" count as a single mall.
		return "1".equals(context.getResources().getString(R.string.mall_type));
	}

	/** The home module layout style of mall 113's app: 1 is the list style, anything else the tile style. */
	public static int getBrinotraAppStyle(Context context) {
		try {
			return Integer.parseInt(context.getResources().getString(R.string.app_style).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- signing

	/** MD5 of the UTF-8 text as 32 lower-case hex digits; signs requests and hides passwords. */
	public static String md5shot(String text) {
		try {
			// String.valueOf hashes a null text as the four letters "null".
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a signed byte into 0 to 255, so each byte gives exactly two
				// digits: byte -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- dates

	/** Parses a server time, or null. */
	public static Date getDate(String time) {
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		// The first pattern that parses wins. parse(String) accepts trailing text, so the longer
		// patterns must come first, or a date-only pattern would take a full time and drop the
		// clock.
		for (String format : SERVER_FORMATS) {
			try {
				// A new formatter on each try, because SimpleDateFormat is not thread-safe.
				SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
				// Strict mode rejects out-of-range fields such as month 13 instead of rolling them
				// over.
				sdf.setLenient(false);
				return sdf.parse(time.trim());
			} catch (ParseException e) {
				// next format
			}
		}
		return null;
	}

	/** A server time shown in the given pattern; text that is no time is returned as it is. */
	public static String formatDateTime(String time, String pattern) {
		Date date = getDate(time);
		if (date == null) {
			// Null becomes "", and unreadable text comes back unchanged.
			return time == null ? "" : time;
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String formatDate(String date, String pattern) {
		return formatDateTime(date, pattern);
	}

	private static String dayFromToday(int days) {
		Calendar c = Calendar.getInstance();
		// Adds days to the current clock time, so the time of day stays and only the date moves.
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(c.getTime());
	}

	public static String getToday() {
		return dayFromToday(0);
	}

	public static String getTomorrow() {
		return dayFromToday(1);
	}

	/** The day after tomorrow. */
	public static String getAcquired() {
		return dayFromToday(2);
	}

	/** "周一" ... "周日" of a server time, or "". */
	public static String getWeek(String time) {
		Date date = getDate(time);
		if (date == null) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		String[] weeks = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), hence the minus one and Sunday first
		// in the array.
		return weeks[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** Sign of now minus the time: negative while the time is ahead, 0 when it can't be read. */
	public static int checkTime(String time) {
		Date date = getDate(time);
		if (date == null) {
			return 0;
		}
		// 1 once the time is past, -1 while it is ahead, 0 in the same millisecond.
		return Long.signum(System.currentTimeMillis() - date.getTime());
	}

	/** The time some minutes after start (an order's pay deadline). */
	public static Date getendDate(Date start, int minutes) {
		if (start == null) {
			return null;
		}
		// The long literal makes the product long, so large minute counts do not overflow int.
		return new Date(start.getTime() + minutes * 60000L);
	}

	/** Time left from now to end as "HH:mm:ss", "00:00:00" once it is past; "" without dates. */
	public static String countdown(Date now, Date end) {
		if (now == null || end == null) {
			return "";
		}
		// Whole seconds, rounded down and never below zero: 3725 s gives 01:02:05. Hours have no
		// cap, so 100 hours shows as 100:00:00.
		long seconds = Math.max(0, (end.getTime() - now.getTime()) / 1000);
		return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** Time left until the end time as "X天X小时", "已结束" once past. */
	public static String daysBetweenWithHour(String endTime) {
		Date end = getDate(endTime);
		if (end == null) {
			return "";
		}
		// Division drops the partial hour: 49.5 hours left gives 2天1小时, and under an hour gives
		// 0天0小时.
		long hours = (end.getTime() - System.currentTimeMillis()) / 3600000L;
		if (hours < 0) {
			return "已结束";
		}
		return (hours / 24) + "天" + (hours % 24) + "小时";
	}

	/** Minutes as "X小时Y分钟" (parking time). */
	public static String minuteToHour(int minutes) {
		if (minutes < 60) {
			return minutes + "分钟";
		}
		// 135 gives 2小时15分钟. Anything under 60, negatives included, shows only minutes.
		return (minutes / 60) + "小时" + (minutes % 60) + "分钟";
	}

	/** Time between two server times as "X小时Y分钟" (parking time so far). */
	public static String getTimeDifference(String begin, String end) {
		Date b = getDate(begin);
		Date e = getDate(end);
		if (b == null || e == null) {
			return "";
		}
		// Leftover seconds are dropped, and an end before the begin gives 0分钟.
		return minuteToHour((int) Math.max(0, (e.getTime() - b.getTime()) / 60000L));
	}

	/** State of an offer between its start and end: "X天后开始", "剩余X天" (or hours), "已结束". */
	public static String getTimeInfo(String start, String end) {
		Date s = getDate(start);
		Date e = getDate(end);
		long now = System.currentTimeMillis();
		if (s != null && now < s.getTime()) {
			// Adding one day minus a millisecond rounds up: one hour before the start shows 1天后开始,
			// and exactly two days shows 2.
			long days = (s.getTime() - now + 86399999L) / 86400000L;
			return days + "天后开始";
		}
		if (e == null) {
			return "";
		}
		if (now >= e.getTime()) {
			return "已结束";
		}
		long hours = (e.getTime() - now) / 3600000L;
		// Under a day it shows hours, at least 1, so the last minutes read 1小时. From 24 hours on
		// it shows whole days rounded down: 47 hours gives 剩余1天.
		if (hours < 24) {
			return "剩余" + Math.max(1, hours) + "小时";
		}
		return "剩余" + (hours / 24) + "天";
	}

	/** A "HH:mm" before 06:00 (a late-night showing). */
	public static boolean isBeforeSix(String hhmm) {
		// Unreadable text gives -1, which the first check turns into false. isAfterSix is false
		// for it as well.
		return minuteOfDay(hhmm) >= 0 && minuteOfDay(hhmm) < 6 * 60;
	}

	/** A "HH:mm" from 18:00 on (an evening showing). */
	public static boolean isAfterSix(String hhmm) {
		return minuteOfDay(hhmm) >= 18 * 60;
	}

	private static int minuteOfDay(String hhmm) {
		try {
			String[] parts = hhmm.trim().split(":");
			// Only the first two fields count, so "01:30:59" gives 90. A missing part or a
			// non-number throws and is caught.
			return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
		} catch (Exception e) {
			return -1;
		}
	}

	// ---------------------------------------------------------------- numbers and text

	/** The number rounded half up to the given decimals, as text; text that is no number stays. */
	public static String decimalPlace(String number, int places) {
		try {
			// Half up: "2.345" to 2 places gives 2.35. toPlainString never uses exponent form. A
			// null number is caught and comes back as null.
			return new BigDecimal(number.trim()).setScale(places, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return number;
		}
	}

	/** Metres as "N米", from 1000 on as "N.N公里". */
	public static String formatDistance(int metres) {
		if (metres < 1000) {
			return metres + "米";
		}
		// 1250 gives 1.25, which rounds up to 1.3公里. 999 stays 999米.
		return decimalPlace(String.valueOf(metres / 1000.0), 1) + "公里";
	}

	/** The text in groups of the given size, split by spaces (card and order numbers). */
	public static String resolveString(int group, String text) {
		if (text == null || group <= 0) {
			return text == null ? "" : text;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			// A space goes before every group start except the first: group 4 over "12345678"
			// gives "1234 5678".
			if (i > 0 && i % group == 0) {
				sb.append(' ');
			}
			sb.append(text.charAt(i));
		}
		return sb.toString();
	}

	/** A phone number with its middle four digits hidden: 138****5678. */
	public static String phoneToStar(String phone) {
		if (phone == null) {
			return "";
		}
		if (phone.length() < 11) {
			return phone;
		}
		// Keeps the first three characters and everything from index 7: "13812345678" becomes
		// 138****5678. Longer text keeps its whole tail.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** The list without repeats, first-seen order kept. */
	public static List<String> removeDuplicateWithOrder(List<String> list) {
		List<String> out = new ArrayList<String>();
		for (String s : list) {
			// contains uses equals, so equal strings, and nulls too, are kept just once.
			if (!out.contains(s)) {
				out.add(s);
			}
		}
		return out;
	}

	/** A score such as "8.6" as "8.6分", its whole part large and the rest small, in one colour. */
	public static CharSequence getScore(String score, int color, int bigSp, int smallSp) {
		// Empty text or the literal "null" shows as 0分.
		String value = TextUtils.isEmpty(score) || "null".equals(score) ? "0" : score;
		String text = value + "分";
		int dot = value.indexOf('.');
		// The large part runs up to the dot. "8.6" makes 8 large and ".6分" small, while "9" makes
		// only 分 small.
		int bigEnd = dot < 0 ? value.length() : dot;
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The true flag reads both sizes as dip units.
		span.setSpan(new AbsoluteSizeSpan(bigSp, true), 0, bigEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(smallSp, true), bigEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	// ---------------------------------------------------------------- screen and images

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 80 dp at density 1.5 gives 120.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * An image address asking the image server for the given size: type 1 crops to width x
	 * height, 3 scales to the width, 4 to the height; imgType 2 asks for a PNG.
	 */
	public static String getFullImgURL(String url, int width, int height, int type) {
		return getFullImgURL(url, width, height, type, 1);
	}

	public static String getFullImgURL(String url, int width, int height, int type, int imgType) {
		if (TextUtils.isEmpty(url) || "null".equals(url)) {
			return "";
		}
		// Uses & when the address already has a query: "a.jpg?v=2" at 200 by 100, type 1, gives
		// a.jpg?v=2&w=200&h=100&m=1.
		return url + (url.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height + "&m=" + type
				+ (imgType == 2 ? "&f=png" : "");
	}

	/** An image address at its own size, scaled only to the screen width. */
	public static String getNormalImgURL(Context context, String url) {
		return getFullImgURL(url, getWidth(context), 1, 3);
	}

	/** The picture in grey (an offer that is used up or over). */
	public static Bitmap convertToBlackWhite(Bitmap bitmap) {
		// Draws into a new ARGB_8888 bitmap of the same size, and the input bitmap is left as it
		// is.
		Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 maps every colour to its grey level.
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
		return grey;
	}

	/** A member card's built-in background, named by the card colour code 1 to 4 (else grey). */
	public static void setSelectedVipCardBg(String code, View view) {
		int color;
		if ("1".equals(code)) {
			color = R.color.ticket_blue;
		} else if ("2".equals(code)) {
			color = R.color.ticket_green;
		} else if ("3".equals(code)) {
			color = R.color.ticket_pink;
		} else if ("4".equals(code)) {
			color = R.color.ticket_yellow;
		} else {
			color = R.color.ticket_grey;
		}
		// These are colour resources, so the background becomes that plain colour.
		view.setBackgroundResource(color);
	}

	// ---------------------------------------------------------------- device

	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWiFiOpen(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi != null && wifi.isWifiEnabled();
	}

	/** Indoor positioning needs Wi-Fi: false, after offering the Wi-Fi settings, while it is off. */
	public static boolean checkWifiisOpenShowAlert(final Activity activity) {
		if (isWiFiOpen(activity)) {
			return true;
		}
		// The dialog is shown and false is returned at once, without waiting for the user. Cancel
		// only closes it.
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("您的WiFi未开启，不能正常使用室内定位，是否打开WiFi?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
		return false;
	}

	/** Whether a position can be had: the app holds a location permission and a provider is on. */
	public static boolean isLocation(Context context) {
		// Fine or coarse permission is enough, together with either the GPS or the network
		// provider being on.
		boolean permitted = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return permitted && lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/** Bluetooth LE beacons can be used (Android 4.3 and a Bluetooth adapter). */
	public static boolean isSupportBeacons() {
		// LE APIs start at level 18. A device without an adapter reports false.
		return Build.VERSION.SDK_INT >= 18 && BluetoothAdapter.getDefaultAdapter() != null;
	}

	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			// Matches the process named like the package, so other processes of the app do not
			// count.
			if (p.processName.equals(context.getPackageName())
					&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** Opens the dialer with the number. */
	public static void callPhone(String phone, Context context) {
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
		// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Several numbers: the user picks one to dial. */
	public static void callDialog(final String[] phones, final Activity activity) {
		// A single number skips the chooser and dials at once.
		if (phones.length == 1) {
			callPhone(phones[0], activity);
			return;
		}
		new AlertDialog.Builder(activity).setTitle("拨打电话").setItems(phones, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callPhone(phones[which], activity);
			}
		}).show();
	}

	/** Opens the address in the browser. */
	public static void openUrl(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Writes the user id and token to the file that the beacon service reads (one a line). */
	public static void writeUserInfo(String path, String uid, String token) {
		// The path is made absolute from the root. Nothing is written when its folder is missing,
		// and an existing file is overwritten.
		File file = new File(File.separator + path);
		if (!file.getParentFile().isDirectory()) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// uid and token on separate lines. A null value is written as "null".
			out.write((uid + "\n" + token).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			println("writeUserInfo: " + e);
		}
	}

	/** The user id and token that writeUserInfo stored, "" each when there are none. */
	public static String[] readUserInfo(String path) {
		String[] user = { "", "" };
		try (FileInputStream in = new FileInputStream(new File(File.separator + path))) {
			// One read of up to 4096 bytes. Math.max turns an empty file, where read returns -1,
			// into an empty string.
			byte[] buf = new byte[4096];
			int n = in.read(buf);
			// A limit of 2 keeps any further newlines inside the token. A missing file leaves both
			// values "".
			String[] lines = new String(buf, 0, Math.max(0, n), StandardCharsets.UTF_8).split("\n", 2);
			user[0] = lines[0];
			user[1] = lines.length > 1 ? lines[1] : "";
		} catch (Exception e) {
			println("readUserInfo: " + e);
		}
		return user;
	}

	// ---------------------------------------------------------------- web addresses

	public static String getProtocol(String url) {
		// These URL helpers parse with Uri and turn a null address or a missing part into "".
		String scheme = url == null ? null : Uri.parse(url).getScheme();
		return scheme == null ? "" : scheme;
	}

	public static String getHost(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		return host == null ? "" : host;
	}

	public static String getPath(String url) {
		String path = url == null ? null : Uri.parse(url).getEncodedPath();
		return path == null ? "" : path;
	}

	/** The part after "?" (without the "#" part). */
	public static String getQuery(String url) {
		String query = url == null ? null : Uri.parse(url).getEncodedQuery();
		return query == null ? "" : query;
	}

	/** The part after "#". */
	public static String getUrlRef(String url) {
		String ref = url == null ? null : Uri.parse(url).getEncodedFragment();
		return ref == null ? "" : ref;
	}

	/** "a=1&b=2" as a map in the given order. */
	public static Map<String, String> getParseParameters(String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (TextUtils.isEmpty(query)) {
			return map;
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			// A pair without "=" maps to "", and a repeated key keeps its first position with the
			// later value. Values stay encoded: "a=1&b&a=3" gives {a=3, b=}.
			map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
		}
		return map;
	}

	/** The first web address in a share text (the page a QQ share opens). */
	public static String getSinaUrl(String text) {
		Matcher m = URL_IN_TEXT.matcher(text == null ? "" : text);
		return m.find() ? m.group() : "";
	}

	/** The address of the home tab of the given type (its "weburl" in the stored tab set), or "". */
	public static String getTabUrl(Context context, int tabType) {
		try {
			JSONArray malls = new JSONArray(HomeTabData.getTabData(context));
			for (int i = 0; i < malls.length(); i++) {
				JSONObject mall = malls.optJSONObject(i);
				// Only the group whose "mid" matches the current mall is searched, and the first
				// tab with a matching "t" wins. A bad stored set is caught and gives "".
				if (!getMid(context).equals(mall.optString("mid"))) {
					continue;
				}
				JSONArray tabs = mall.optJSONArray("d");
				for (int j = 0; tabs != null && j < tabs.length(); j++) {
					if (tabs.optJSONObject(j).optInt("t") == tabType) {
						return tabs.optJSONObject(j).optString("weburl");
					}
				}
			}
		} catch (Exception e) {
			println("getTabUrl: " + e);
		}
		return "";
	}

	/**
	 * The script that starts a web page's app bridge (startapp.init), handing it the page the user
	 * came from when isAddPreActivity is set: the given name, else the last page of the trail.
	 */
	public static String getJSUrl(Context context, boolean isAddPreActivity, String preActivity) {
		String pre = "";
		if (isAddPreActivity) {
			// An explicit name wins. Otherwise the trail's last entry is used, or "" when the
			// trail is empty.
			pre = !TextUtils.isEmpty(preActivity) ? preActivity
					: (preActivityList.isEmpty() ? "" : preActivityList.get(preActivityList.size() - 1));
		}
		// Backslashes and both quote kinds are dropped, because the name sits in a double-quoted
		// argument inside a single-quoted eval string.
		pre = pre.replace("\\", "").replace("'", "").replace("\"", "");
		return "javascript:eval('if(window.startapp && window.startapp.init){ startapp.init(\"" + pre + "\"); }')";
	}

	/** Rich text from the server as a page that fits the screen width. */
	public static String getMatchScreenHTML(String content) {
		// A device-width viewport and images capped at full width keep wide pictures inside the
		// screen. Null content gives an empty body.
		return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<style>img{max-width:100%;height:auto;}body{margin:8px;word-wrap:break-word;}</style></head><body>"
				+ (content == null ? "" : content) + "</body></html>";
	}

	public static String getQQid() {
		return BrinotraApplication.getInstance().getString(R.string.QQ_id);
	}

	public static String getQQkey() {
		return BrinotraApplication.getInstance().getString(R.string.QQ_key);
	}

	public static String getWeiXin() {
		return BrinotraApplication.getInstance().getString(R.string.weixin_app_id);
	}

	// ---------------------------------------------------------------- page trail and statistics

	public static ArrayList<String> getPreActivityList() {
		// The live list, not a copy: changing it changes the trail.
		return preActivityList;
	}

	/** A web page was opened: its address joins the trail. */
	public static void setPreAction(String url) {
		if (!TextUtils.isEmpty(url)) {
			preActivityList.add(url);
		}
	}

	/** The web pages of a closing web view leave the trail. */
	public static void deleteUrl(List<String> urls) {
		for (String url : urls) {
			// remove(Object) drops only the first equal entry for each address.
			preActivityList.remove(url);
		}
	}

	/** A closing page leaves the trail. */
	public static void popUpClass(String className) {
		// Only the first matching name goes, so a page that is on the trail twice stays once.
		preActivityList.remove(className);
	}

	private static String lastPage() {
		return preActivityList.isEmpty() ? "" : preActivityList.get(preActivityList.size() - 1);
	}

	/** Reports a page view from the previous page to the new one, which joins the trail. */
	public static void uploadGoForward(Context context, String className) {
		// Order matters: the report uses the last page before the new one is appended.
		uploadPage(context, lastPage(), className);
		preActivityList.add(className);
	}

	/** Reports coming back to a page from the one above it. */
	public static void uploadGoBack(Context context, String className) {
		// The trail is not changed here. The page above leaves it through popUpClass.
		uploadPage(context, lastPage(), className);
	}

	/** Reports coming back from a web page to the app page below it. */
	public static void uploadWebGoBackToApp(Context context, String url) {
		ArrayList<String> pages = new ArrayList<String>(preActivityList);
		// The context must be an Activity or the cast fails. Its own name is removed from a copy,
		// so the report names the page below and the trail stays as it is.
		pages.remove(((Activity) context).getLocalClassName());
		uploadPage(context, url, pages.isEmpty() ? "" : pages.get(pages.size() - 1));
	}

	/** A closing page that covered a web page reports going back to that web page. */
	public static void checkAppGoBackToWeb(Activity activity) {
		String name = activity.getLocalClassName();
		int at = preActivityList.lastIndexOf(name);
		// The page has to be on the trail and not first. The entry below counts as a web page when
		// it contains "://".
		if (at > 0) {
			String below = preActivityList.get(at - 1);
			if (below.contains("://")) {
				// Reported from the closing page to the web page under it, and the trail is left
				// unchanged.
				uploadPage(activity, name, below);
			}
		}
	}

	public static void uploadBehavior(Context context, UserActions.UserActionEnum action, String className) {
		uploadBehavior(context, action, className, "");
	}

	/** Reports a user action (its code) on a page, with an optional value such as a tab id. */
	public static void uploadBehavior(Context context, UserActions.UserActionEnum action, String className, String value) {
		Map<String, String> map = new HashMap<String, String>();
		// Payload keys a, p and v. upload adds u, mid and _at.
		map.put("a", String.valueOf(action.getValue()));
		map.put("p", className);
		map.put("v", value == null ? "" : value);
		upload(context, Constant.UPLOAD_ACTION, map);
	}

	private static void uploadPage(Context context, String from, String to) {
		// The page reports name their own keys f and t, and go to a different address from the
		// action reports.
		buryPrintln(from + " -> " + to);
		Map<String, String> map = new HashMap<String, String>();
		map.put("f", from);
		map.put("t", to);
		upload(context, Constant.UPLOAD_ACTIVITY, map);
	}

	private static void upload(Context context, String url, final Map<String, String> map) {
		// Every report carries the user, the current mall and the app type from checkMall.
		map.put("u", UserData.getUserUID(context));
		map.put("mid", getMid(context));
		map.put("_at", String.valueOf(checkMall(context)));
		if (uploadQueue == null) {
			// Created on the first upload from the application context, so the queue does not hold
			// the calling screen.
			uploadQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		// Answers and failures are only logged, and nothing is retried.
		uploadQueue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				buryPrintln(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				buryPrintln("upload: " + error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley sends this map as the POST form body.
				return map;
			}
		});
	}
}
