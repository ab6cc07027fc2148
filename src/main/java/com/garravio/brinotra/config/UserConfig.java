/*
 * Exposes display switches for user, points, ticket, parking and dining entries, each backed by
 * one integer string resource. Every method fetches its resource through the given Context on each
 * call, parses it with Integer.parseInt and returns true only for the value 1. Nothing is cached,
 * so the answer follows whichever resource variant the context resolves. The methods share no
 * state and may be called in any order.
 */
package com.garravio.brinotra.config;

import android.content.Context;

import com.garravio.brinotra.R;

public class UserConfig {
	/**
	 * A null context throws NullPointerException at getResources. A resource that is not an
	 * integer, such as "", throws NumberFormatException rather than returning false.
	 */
	public static boolean isShowScore(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_score)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * If is_show_follow holds "2", parsing succeeds and the method returns false; only 1 enables
	 * the entry.
	 */
	public static boolean isShowFollow(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_follow)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Leading or trailing spaces in is_show_sign, as in " 1", make parseInt throw instead of
	 * returning true.
	 */
	public static boolean isShowSign(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_sign)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowMsg(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_msg)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * is_show_consume_point is a separate resource from is_show_consume_point_query, which
	 * isShowConsumePointQuery reads, so the two switches can differ.
	 */
	public static boolean isShowConsumePoint(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_consume_point)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowParkPoint(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_park_point)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowConsumePointQuery(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_consume_point_query)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Reads is_show_giftexchange, which is a different resource from the is_show_gift_exchange
	 * used by VipCardConfig.isGiftExchange, so changing one leaves the other alone.
	 */
	public static boolean isShowGiftExchange(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_giftexchange)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowVipExplain(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_vip_explain)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowPaymentPass(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_payment_pass)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * isShowPointRegister and isShowPointQuery read separate resources and are evaluated
	 * independently.
	 */
	public static boolean isShowPointRegister(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_point_register)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowPointQuery(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_point_query)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 是否显示商场会员卡
	 */
	public static boolean isShowMallVipcard(Context context) {
		// Independent of isShowShopVipcard: both, either or neither may return true, because each
		// reads its own resource.
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_mall_vipcard)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 是否显示各店铺会员卡
	 */
	public static boolean isShowShopVipcard(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_shop_vipcard)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowFeedback(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_feedback)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * The ticket switches from here through isShowLuckDrawTicket each read one is_show_..._ticket
	 * resource. A value such as "-1" parses and gives false.
	 */
	public static boolean isShowGrouponTicket(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_groupon_ticket)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowPromotionTicket(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_promotion_ticket)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowActivityTicket(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_activity_ticket)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowCashTicket(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_cash_ticket)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowSignGiftTicket(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_sign_gift_ticket)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowSaleTicket(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_sale_ticket)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowGiftTicket(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_gift_ticket)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Reads only a resource. MallConfig.isGameTickits comes from the JSON key "gameCoupon"
	 * instead, and nothing here combines the two.
	 */
	public static boolean isShowGameTicket(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_game_ticket)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowLotteryTicket(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_lottery_ticket)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowLuckDrawTicket(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_luck_draw_ticket)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * isShowMovie, isShowSale and isShowGroupon read their own resources; ReleaseConfig's
	 * isOldMovie, isOldSale and isOldGroupon read different ones, and nothing here combines them.
	 */
	public static boolean isShowMovie(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_movie)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowSale(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_sale)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowGroupon(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_groupon)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Parsing happens before the comparison, so a malformed is_show_lsj fails on every call, not
	 * just the first.
	 */
	public static boolean isShowLsj(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_lsj)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * isShowPark, isShowParkPayment and isShowParkBind are independent, so isShowParkPayment can
	 * return true even when isShowPark returns false.
	 */
	public static boolean isShowPark(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_park)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowParkPayment(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_park_payment)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowParkBind(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_park_bind)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * isShowQueue, isShowBook and isShowMenu read plain resources; the Cydyc methods below read
	 * separate is_show_cydyc_... resources.
	 */
	public static boolean isShowQueue(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_queue)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowBook(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_book)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowMenu(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_menu)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Each Cydyc switch from here to the end has its own resource. For example, is_show_cydyc_menu
	 * = "1" with is_show_menu = "0" makes isShowCydycMenu true and isShowMenu false.
	 */
	public static boolean isShowCydycTakeaway(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_cydyc_takeaway)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowCydycMenu(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_cydyc_menu)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowCydycBook(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_cydyc_book)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowCydycQueue(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_cydyc_queue)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowCydycGroupon(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_cydyc_groupon)) == 1) {
			return true;
		}
		return false;
	}

	public static boolean isShowCydycEvaluation(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_cydyc_evaluation)) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Like every method here, this returns false for any parsed value other than 1, including 0
	 * and negative numbers.
	 */
	public static boolean isShowCydycPayment(Context context) {
		if (Integer.parseInt(context.getResources().getString(
				R.string.is_show_cydyc_payment)) == 1) {
			return true;
		}
		return false;
	}

}
