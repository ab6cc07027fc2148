/*
 * Provides on/off switches for member card entries, each read from its own integer string
 * resource. Every method looks up its resource through the Context on each call, parses it with
 * Integer.parseInt and returns true only when the result is 1. A non-integer resource throws
 * NumberFormatException instead of returning false. The methods keep no state and can be called in
 * any order.
 */
package com.garravio.brinotra.config;

import android.content.Context;

import com.garravio.brinotra.R;

public class VipCardConfig {
	// 电子会员卡详情
	public static boolean isConsumePointLog(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_consume_point_log)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isParkPointLog(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_park_point_log)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isConsumeRecord(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_consume_record)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isSelfIntegral(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_self_integral)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isPointLog(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_point_log)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isPointGiftList(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_point_gift_list)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isVipPreferential(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_vip_preferential)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Reads is_show_gift_exchange, not the is_show_giftexchange resource that
	 * UserConfig.isShowGiftExchange uses.
	 */
	public static boolean isGiftExchange(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_gift_exchange)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isInfo(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_info)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isUser(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_user)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * The resource id is_show_icture_show differs from the method name. A rename of either one
	 * must keep the R.string reference matching the resource, or the code will not compile.
	 */
	public static boolean isPictureShow(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_icture_show)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isVipMsg(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_vip_msg)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Backed by the resource is_show_vip_peferee, whose id must match the R.string reference
	 * exactly for this to compile.
	 */
	public static boolean isVipRefereeText(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_vip_peferee)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isChangeVipCard(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_change_vip_card)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isService(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_service)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isKeyService(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_key_service)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Separate from UserConfig.isShowPaymentPass, which reads is_show_payment_pass, so the two
	 * switches can differ.
	 */
	public static boolean isPointPaymentPassword(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_point_payment_password)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isRefresh(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_refresh)) == 1) {
			return true;
		}
		return false;
	}
	

	public static boolean isUnbind(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_unbind)) == 1) {
			return true;
		}
		return false;
	}
	
	public static boolean isVipUpdate(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_vip_update)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isGrowUp(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_grow_up)) == 1) {
			return true;
		}
		return false;
	}
	
	public static boolean isVipQr(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_vip_qr)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Like the other switches, "1" returns true, "0" or any other integer returns false, and a
	 * non-integer throws.
	 */
	public static boolean isMallVipCardNotice(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_mall_vipcard_notice)) == 1) {
			return true;
		}
		return false;
	}
}
