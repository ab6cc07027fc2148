/*
 * Reads integer switches from Android string resources that decide whether the old login, movie,
 * groupon, sale, activity and preferential modules are enabled. Each method parses its resource on
 * every call and returns true only when the value equals 1.
 */
package com.garravio.brinotra.config;

import android.content.Context;

import com.garravio.brinotra.R;

public class ReleaseConfig {

	/**
	 * 是否是老的登录方式
	 */
	public static boolean isOldLogin(Context context) {
		// Integer.parseInt throws NumberFormatException if the resource is empty or not a plain
		// integer, such as "yes". The value "01" parses to 1 and counts as on.
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_old_login)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 是否有老的电影模块
	 */
	public static boolean isOldMovie(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_old_movie)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 是否有老的团购模块
	 */
	public static boolean isOldGroupon(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_old_groupon)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 是否有老的特卖模块
	 */
	public static boolean isOldSale(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_old_sale)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 是否有老的活动模块
	 */
	public static boolean isOldActivity(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_old_activity)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 是否有老的优惠模块
	 */
	public static boolean isOldPreferential(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_old_preferential)) == 1) {
			return true;
		}
		return false;
	}
}
