/*
 * Applies the mall and the target carried by the intent that opened the main screen or came back
 * to it. create stores the reload listener before the first mall change, so a mall picked at
 * launch reloads the screen. resume applies any mall change first, then builds the item for a
 * tapped notification and passes it to the click listener. Extras that are used are removed from
 * the intent, so a later resume with the same intent does nothing more.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.entity.MallInfo;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the main screen does with the way it was opened. A mall picked on the mall map
 * ("currentMall") or named by a tapped push ("mid") becomes the current mall, and the main screen
 * reloads (IMallInfoListener). A tapped push (Umeng's sets "isPush", Baidu's hands on its
 * notification's extras: ActivityID, DetailID, DetailParamID, url) or beacon notification
 * ("isBeacons": beaconStr) then opens what it names through the main screen's item opener. Each
 * extra is used once.
 */
public class MainUtil {

	/** Reloads the main screen for the current mall. */
	public interface IMallInfoListener {
		void getMallInfo();
	}

	private final Activity activity;
	/**
	 * Null until create runs; without it, a mall change is still applied but the screen is not
	 * reloaded.
	 */
	private IMallInfoListener mallInfoListener;

	public MainUtil(Activity activity) {
		this.activity = activity;
	}

	public void create(Intent intent, IMallInfoListener listener) {
		mallInfoListener = listener;
		changeMall(intent);
	}

	public void resume(Intent intent, HomeWidgetUtil.IClickListener listener) {
		changeMall(intent);
		try {
			if (isPush(intent)) {
				JSONObject item = new JSONObject();
				// Ids arrive as strings; missing or non-numeric ids become 0.
				item.put("type", toInt(intent.getStringExtra("ActivityID")));
				item.put("id", toInt(intent.getStringExtra("DetailID")));
				item.put("sid", toInt(intent.getStringExtra("DetailParamID")));
				item.put("url", intent.getStringExtra("url"));
				// Removing these makes isPush false on the next pass.
				intent.removeExtra("isPush");
				intent.removeExtra("ActivityID");
				intent.removeExtra("url");
				listener.clickListener(item);
			} else if (intent.getBooleanExtra("isBeacons", false)) {
				intent.removeExtra("isBeacons");
				listener.clickListener(new JSONObject(intent.getStringExtra("beaconStr")));
			}
		} catch (JSONException e) {
			Common.println("MainUtil: " + e);
		}
	}

	private void changeMall(Intent intent) {
		String before = Common.getMid(activity);
		String currentMall = intent.getStringExtra("currentMall");
		// The pushed mid is read only for a push; when both are present, a mall from the map wins.
		String pushMid = isPush(intent) ? intent.getStringExtra("mid") : null;
		intent.removeExtra("currentMall");
		try {
			if (currentMall != null) {
				new MallInfo(activity, new JSONObject(currentMall));
			} else if (!TextUtils.isEmpty(pushMid)) {
				MallData.setMid(activity, pushMid);
			}
		} catch (JSONException e) {
			Common.println("MainUtil: " + e);
		}
		// Reloads only when the stored mid really changed, for example from "42" to "46"; picking
		// the current mall again does nothing.
		if (!before.equals(Common.getMid(activity)) && mallInfoListener != null) {
			mallInfoListener.getMallInfo();
		}
	}

	private static boolean isPush(Intent intent) {
		// Any one marker is enough, so a notification that carries only a url counts as a push.
		return intent.getBooleanExtra("isPush", false) || intent.hasExtra("ActivityID") || intent.hasExtra("url");
	}

	private static int toInt(String s) {
		try {
			// A null or text such as "abc" makes this throw and gives 0; " 12 " gives 12.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
