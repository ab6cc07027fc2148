/*
 * Each switch reads its own string resource and parses it as an integer. Only the value 1 shows
 * the field.
 */
package com.garravio.brinotra.config;

import android.content.Context;

import com.garravio.brinotra.R;

/**
 * Per-build switches for the fields of the bind VIP card screen, read from string resources on
 * every call.
 */
public class BindVipCardConfig {

	public static boolean isShowName(Context context) {
		return isShow(context, R.string.card_bind_name);
	}

	public static boolean isShowSex(Context context) {
		return isShow(context, R.string.card_bind_sex);
	}

	public static boolean isShowPhone(Context context) {
		return isShow(context, R.string.card_bind_phone);
	}

	public static boolean isShowPermit(Context context) {
		return isShow(context, R.string.card_bind_permit);
	}

	public static boolean isShowBirthday(Context context) {
		return isShow(context, R.string.card_bind_birthday);
	}

	private static boolean isShow(Context context, int resId) {
		// Any integer other than 1 hides the field. Text that is not an integer makes parseInt
		// throw NumberFormatException.
		return Integer.parseInt(context.getResources().getString(resId)) == 1;
	}
}
