/*
 * Entry points for reporting user actions: two action-type string constants and static methods
 * that each take a Context. homeTabClickUpload and homeEntryClickUpload test their int argument
 * against HomeWidgetUtil constants in an if/else chain. payWayUpload switches on the pay type.
 * Every method returns without touching its arguments or any state, so they can be called from any
 * screen, in any order, with no effect.
 */
package com.garravio.brinotra.user.action;

import android.content.Context;

import com.garravio.brinotra.widget.home.HomeWidgetUtil;

/**
 * 
 * 	用户行为统计接口类
 * 
 */
public class UserActionUtil {
	
	/**
	 * 	浏览
	 */
	public static final String ATYPE_VIEW = "1";
	
	/**
	 * 	加入
	 */
	public static final String ATYPE_ADD = "2";
	
	/**
	 * 操作：首页底部Tab点击
	 */
	public static void homeTabClickUpload(Context ctx, int TabId) {
		// The tab id is compared with each HomeWidgetUtil tab constant in turn, and the first
		// match ends the chain. No branch holds a statement, so a matching id and an unknown id
		// both return at once.
		if (TabId == HomeWidgetUtil.TAB_HOME) {
			//TODO 首页

		}else if (TabId == HomeWidgetUtil.TAB_ACTIVITIES) {
			//TODO 活动

		}else if (TabId == HomeWidgetUtil.TAB_MAP) {
			//TODO 地图

		}else if (TabId == HomeWidgetUtil.TAB_MESSAGE) {
			//TODO 消息

		}else if (TabId == HomeWidgetUtil.TAB_MOBILE_MALL) {
			//TODO 移动商城

		}else if (TabId == HomeWidgetUtil.TAB_MORE) {
			//TODO 更多

		}else if (TabId == HomeWidgetUtil.TAB_PREFERENTIAL) {
			//TODO 优惠

		}else if (TabId == HomeWidgetUtil.TAB_SERVICE) {
			//TODO 服务

		}else if (TabId == HomeWidgetUtil.TAB_SHOP_LIST) {
			//TODO 商铺

		}else if (TabId == HomeWidgetUtil.TAB_USER) {
			//TODO 用户

		}else if (TabId == HomeWidgetUtil.TAB_VIP) {
			//TODO vip 会员卡
			
		}else if (TabId == HomeWidgetUtil.TAB_WIFI_INTERNET) {
			
		}
	}

	/**
	 * 操作：首页入口点击
	 */
	public static void homeEntryClickUpload(Context ctx, int entry) {
		// Works like homeEntryClickUpload's tab chain but against HomeWidgetUtil entry constants;
		// the first equal constant wins, and nothing runs for any value.
		if (entry == HomeWidgetUtil.SHOP_LIST) {
			//TODO 商铺

		}else if (entry == HomeWidgetUtil.FOOD_LIST) {
			//TODO 点餐

		}else if (entry == HomeWidgetUtil.GROUPON_LIST) {
			//TODO 团购

		}else if (entry == HomeWidgetUtil.PARK_LIST) {
			//TODO 停车

		}else if (entry == HomeWidgetUtil.VIP_CARD) {
			//TODO 会员卡

		}else if (entry == HomeWidgetUtil.ACTIVITIES_LIST) {
			//TODO 活动

		}else if (entry == HomeWidgetUtil.PREFERENTIAL_LIST) {
			//TODO 优惠券

		}else if (entry == HomeWidgetUtil.SALE_LIST) {
			//TODO 特卖

		}else if (entry == HomeWidgetUtil.MAP) {
			//TODO 地图

		}else if (entry == HomeWidgetUtil.POINTS) {
			//TODO 积分
			
		}else if (entry == HomeWidgetUtil.GAME_LIST) {
			
		}
	}
	
	
	/**
	 * 操作：付款方式点击
	 * 
	 * @param context		上下文
	 * @param payType		付款方式
	 * @param oid			订单ID
	 */
	public static void payWayUpload(Context context, int payType, String oid) {
		// Every payType, known or not, reaches the default branch and returns immediately; context
		// and oid are not read.
		switch (payType) {
		default:
			return;
		}
	}
	
	/**
	 * From here on, each method takes a Context it does not read and has an empty body, so calling
	 * one only satisfies the call site.
	 */
	public static void UserRegeister(Context ctx) {
		
	}
	
	public static void UserLogin(Context ctx) {
		
	}
	
	public static void UserResetPassword(Context ctx) {

	}
	
	public static void UserFindPwd(Context ctx) {

	}
	
	public static void UserLoginOut(Context ctx) {

	}

	public static void UserRegeisterAdd(Context ctx) {

	}

	/**
	 * Several member-card names here, such as MallCardQrCode, MallCardMemberRight and
	 * MallCardRefresh, match constants in UserActions.UserActionEnum, but no method here reads
	 * that enum or its codes.
	 */
	public static void MallCardDetail(Context ctx) {

	}
	
	public static void MallCardQrCode(Context ctx) {

	}
	
	public static void MallCardMemberRight(Context ctx) {

	}
	
	public static void MallCardRefresh(Context ctx) {

	}
	
	public static void MallCardCustomerManagerInfo(Context ctx) {

	}
	
	public static void MallCardBonusHistoryList(Context ctx) {

	}
	
	public static void MallCardGiftList(Context ctx) {

	}
	
	public static void MallCardGiftDetail(Context ctx) {

	}
	
	public static void MallCardGiftCouponAdd(Context ctx) {

	}
	
	public static void MyMallCardGiftCoupon(Context ctx) {

	}
	
	public static void MyMallCardGiftCouponList(Context ctx) {

	}
	
	/**
	 * Activity, promotion and food methods follow the same empty pattern, and none of them depends
	 * on any other being called first.
	 */
	public static void ActivityList(Context ctx) {

	}
	
	public static void ActivityDetail(Context ctx) {

	}
	
	public static void ActivityCouponAdd(Context ctx) {

	}
	
	public static void MyActivityCouponList(Context ctx) {

	}
	
	public static void PromotionList(Context ctx) {

	}
	
	public static void PromotionDetail(Context ctx) {

	}
	
	public static void PromotionCouponAdd(Context ctx) {

	}
	
	public static void PromotionCouponDetail(Context ctx) {

	}
	
	public static void MyPromotionCouponList(Context ctx) {

	}
	
	public static void MyCenter(Context ctx) {

	}
	
	public static void MyInfo(Context ctx) {

	}
	
	public static void MyCheckinList(Context ctx) {

	}
	
	public static void MyNoticeList(Context ctx) {

	}
	
	public static void FoodShopList(Context ctx) {

	}
	
	public static void FoodShopDetail(Context ctx) {

	}
	
	public static void FoodLineUpAdd(Context ctx) {

	}
	
	public static void MyFoodLineUpList(Context ctx) {

	}
	
	public static void MyFoodLineUpDetail(Context ctx) {

	}
	
	public static void FoodBookAdd(Context ctx) {

	}
	
	public static void MyFoodBookList(Context ctx) {

	}
	
	public static void MyFoodBookDetail(Context ctx) {

	}
	
	public static void FoodBookCancel(Context ctx) {

	}
	
	public static void FoodMenuCategoryList(Context ctx) {

	}
	
	public static void FoodMenuFoodList(Context ctx) {

	}
	
	public static void FoodMenuAdd(Context ctx) {

	}
	
	public static void MyFoodMenuList(Context ctx) {

	}
	
	public static void MyFoodMenuDetail(Context ctx) {

	}
	
	public static void MyFoodMenuPrint(Context ctx) {

	}
	
	public static void GameList(Context ctx) {

	}
	
	public static void GameDetail(Context ctx) {

	}
	
	public static void MyGameAwardsCouponList(Context ctx) {

	}
	
	public static void MyGameAwardsCouponDetail(Context ctx) {

	}
	
	public static void ShopList(Context ctx) {

	}
	
	public static void ShopDetail(Context ctx) {

	}
	
	public static void ShopCommentList(Context ctx) {

	}
	
	public static void ShopCommentAdd(Context ctx) {

	}
	
	public static void ShopMap(Context ctx) {

	}
	
	public static void QRInfo(Context ctx) {

	}
	
	public static void QRPos(Context ctx) {

	}
	
	public static void GetLocForDetection(Context ctx) {

	}
	
	public static void MovieCinemaList(Context ctx) {

	}
	
	public static void MovieList(Context ctx) {

	}
	
	public static void MovieDetail(Context ctx) {

	}
	
	public static void MoviePosterList(Context ctx) {

	}
	
	public static void MoviePayOK(Context ctx) {

	}
	
	/**
	 * Among the group-buy methods, names such as GrouponOrderCancel, GrouponAlipay and
	 * GrouponMpPayOK match enum constants, while the ones ending in Upload do not. All of them are
	 * equally empty.
	 */
	public static void GrouponOrderAddUpload(Context ctx) {

	}
	
	public static void GrouponOrderCancelUpload(Context ctx) {

	}
	
	public static void GrouponOrderPayUpload(Context ctx) {

	}
	
	public static void GrouponOrderPayedUpload(Context ctx) {

	}
	
	public static void GrouponOrderPaying(Context ctx) {

	}
	
	public static void GrouponOrderRepay(Context ctx) {

	}
	
	public static void GrouponRefundAdd(Context ctx) {

	}
	
	public static void GrouponAlipay(Context ctx) {

	}
	
	public static void GrouponAlipayOK(Context ctx) {

	}
	
	public static void GrouponMpPay(Context ctx) {

	}
	
	public static void GrouponMpPayOK(Context ctx) {

	}
	
	public static void GrouponUnionPayControl(Context ctx) {

	}
	
	public static void GrouponUnionPayControlOK(Context ctx) {

	}
	
	public static void GrouponBaiduPay(Context ctx) {

	}
	
	public static void GrouponBaiduPayOK(Context ctx) {

	}
	
	public static void GrouponCouponDetail(Context ctx) {

	}
	
	public static void GrouponOrderAdd(Context ctx) {

	}
	
	public static void GrouponRefund(Context ctx) {

	}
	
	public static void GrouponOrderCancel(Context ctx) {

	}
	
	public static void ParkList(Context ctx) {
		
	}
	
	public static void ParkDetails(Context ctx) {
		
	}
	
	public static void MallParkListView(Context ctx) {

	}
	
	public static void MallParkDetails(Context ctx) {

	}
	
	public static void ParkMap(Context ctx) {
		
	}
	
	public static void ParkMyCardLoc(Context ctx) {
		
	}
	
	public static void ParkGetMyCardLoc(Context ctx) {
		
	}
	
	public static void ParkPrompt(Context ctx) {
		
	}
	
	public static void MallMyCardLoc(Context ctx) {

	}
	
	public static void ParkOrderDetails(Context ctx) {
		
	}
	
	public static void ParkingLotDetails(Context ctx) {
		
	}
	
	/**
	 * ParkParkLogAdd and ParkLogTJAdd match enum codes 14112 and 14113, but like the other parking
	 * methods they report nothing.
	 */
	public static void ParkParkLogAdd(Context ctx) {

	}
	
	public static void ParkLogTJAdd(Context ctx) {

	}
	
	public static void ParkLogDetails(Context ctx) {

	}
	
	public static void ParkLogp(Context ctx) {

	}
	
	public static void ParkLogGetNewParkLog(Context ctx) {

	}
	
	public static void ParkLogGetParkLogList(Context ctx) {

	}
	
	public static void MallHelp(Context ctx) {

	}
	
	public static void MallQAList(Context ctx) {

	}
	
	public static void MallQAAdd(Context ctx) {

	}
	
	public static void MallAbout(Context ctx) {

	}
	
	public static void MallIntroduction(Context ctx) {

	}
	
	/**
	 * The rink methods close the class and, like every method above, ignore their Context
	 * argument.
	 */
	public static void RinkDetail(Context ctx) {

	}
	
	public static void RinkScheduleList(Context ctx) {

	}
}
