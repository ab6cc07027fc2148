/*
 * Turns one JSON object of mall settings into a fixed set of feature flags, plus a few strings and
 * integers, all parsed once when the object is built. The constructor passes the JSON straight to
 * setConfig, which writes every field exactly once. No method changes the fields afterwards, so
 * each getter reports only what the JSON held at construction. A boolean is true only when its key
 * holds the integer 1. A missing key, a non-numeric value, 0 or any other number all give false.
 * Several JSON keys differ from the field and getter names, and setConfig is the only place that
 * maps them.
 */
package com.garravio.brinotra.config;

import org.json.JSONObject;

public class MallConfig {

	/**
	 * These initial values are overwritten in setConfig, which the constructor always calls, so
	 * changing a default here has no effect on a constructed object.
	 */
	private boolean isPointCheck = false;
	private boolean isPointQuery = false;
	private boolean isEcard = false;

	private boolean isGroupon = false;
	private boolean isSale = false;
	private boolean isFood = false;
	private boolean isMovie = false;

	private boolean isPointExchange = false;
	private String checkinUrl = "";
	/**
	 * Holds the raw integer from key "gct" with no test against 1, so any int passes through
	 * unchanged; a missing key gives 0.
	 */
	private int charmode = 0;

	private boolean isParkPayment = false;
	private boolean isIndoorMap = false;
	private boolean isIndoorLocation = false;
	private boolean isPointGift = false;
	private boolean isGrouponOpen = false;
	private boolean isProductOpen = false;
	private boolean isHaveMapRoute = false;
	private boolean isModifyCard = false;
	private boolean isAppRegisterAndOpenCard = false;
	// 是否有冻结字段
	private boolean isHaveBlock = false;

	// 是否显示关注的店铺
	private boolean isAttentionShop = false;
	// 是否显示消息Tab
	private boolean isUserMessage = false;
	// 用户最高积分排名
	private boolean isMemberPoint = false;

	// 游戏券
	private boolean isGameTickits = false;

	/**
	 * The flags from here to isMapWait are read from keys that start with "wt" and are each
	 * returned unchanged by the getter of the same name.
	 */
	private boolean isShopWait = false;
	private boolean isFoodWait = false;
	private boolean isGrouponWait = false;
	private boolean isParkingWait = false;
	private boolean isVipWait = false;
	private boolean isActivitiesWait = false;
	private boolean isPromotionWait = false;
	private boolean isSaleWait = false;
	private boolean isMovieWait = false;
	private boolean isMapWait = false;

	// 修改手机号
	private boolean isModifyPhone = false;

	/**
	 * Holds the raw integer from "checkinType" rather than a flag, so callers must compare it
	 * themselves; an absent key gives 0.
	 */
	private int checkInType = 0;

	// 扫一扫积分说明
	private String scanCodeBonusExplain = "";

	private boolean isShowShopComment = false;

	private boolean isShowShopScore = false;
	
	/**
	 * The JSONObject must be non-null: setConfig dereferences it at once, so null throws
	 * NullPointerException and no object is created.
	 */
	public MallConfig(JSONObject jsonObject){
		setConfig(jsonObject);
	}
	
	private void setConfig(JSONObject jsonObject){
		// optInt returns 0 for a missing or non-numeric key, so an absent flag reads as off. For
		// example, {"pointCheck":2} also gives false, because only the exact value 1 turns a flag
		// on.
		isPointCheck = jsonObject.optInt("pointCheck")==1 ? true : false;
		isPointQuery = jsonObject.optInt("pointQuery")==1 ? true : false;
		isEcard = jsonObject.optInt("ecard")==1 ? true : false;
		isAttentionShop = jsonObject.optInt("attentionShop")==1 ? true : false;
		isUserMessage = jsonObject.optInt("userMessage")==1 ? true : false;
		isMemberPoint = jsonObject.optInt("memberPoint")==1 ? true : false;
		isMovie = jsonObject.optInt("movie")==1 ? true : false;
		isFood = jsonObject.optInt("food")==1 ? true : false;
		isGroupon = jsonObject.optInt("groupon")==1 ? true : false;
		// isSale comes from the key "product", not "sale", while isProductOpen comes from
		// "isProductOpen", so getSale and isProductOpen can disagree.
		isSale = jsonObject.optInt("product")==1 ? true : false;
		isPointExchange = jsonObject.optInt("pointExchange")==1 ? true : false;
		// optString gives an empty string for a missing key, so checkinUrl is never null after
		// construction and callers must test for "" instead.
		checkinUrl = jsonObject.optString("checkinViewUrl");
		charmode = jsonObject.optInt("gct");
		// Each assignment reads only its own key and none depends on another field, so the order
		// of these lines does not matter.
		isParkPayment = jsonObject.optInt("parkpay")==1 ? true : false;
		isIndoorMap = jsonObject.optInt("idm")==1 ? true : false;
		isIndoorLocation = jsonObject.optInt("nv")==1 ? true : false;
		isPointGift = jsonObject.optInt("pointGift")==1 ? true : false;
		isGrouponOpen = jsonObject.optInt("isGrouponOpen")==1 ? true : false;
		isProductOpen = jsonObject.optInt("isProductOpen")==1 ? true : false;
		isHaveMapRoute = jsonObject.optInt("isHaveMapRoute")==1 ? true : false;
		isModifyCard = jsonObject.optInt("modifyCard")==1 ? true : false;
		isAppRegisterAndOpenCard = jsonObject.optInt("registAndOpenCard")==1 ? true : false;
		isHaveBlock = jsonObject.optInt("isHaveBlock")==1 ? true : false;
		isGameTickits = jsonObject.optInt("gameCoupon") == 1 ? true : false;
		isShopWait = jsonObject.optInt("wtShop")==1 ? true : false;
		isFoodWait = jsonObject.optInt("wtFood")==1 ? true : false;
		isGrouponWait = jsonObject.optInt("wtGroupon")==1 ? true : false;
		isParkingWait = jsonObject.optInt("wtParking")==1 ? true : false;
		isVipWait = jsonObject.optInt("wtMember")==1 ? true : false;
		isActivitiesWait = jsonObject.optInt("wtActivity")==1 ? true : false;
		isPromotionWait = jsonObject.optInt("wtPromotion")==1 ? true : false;
		isSaleWait = jsonObject.optInt("wtCheap")==1 ? true : false;
		isMovieWait = jsonObject.optInt("wtMovie")==1 ? true : false;
		isMapWait = jsonObject.optInt("wtMapNavigation")==1 ? true : false;
		isModifyPhone = jsonObject.optInt("uam") == 1 ? true : false;
		checkInType = jsonObject.optInt("checkinType");
		// Like checkinUrl, this becomes an empty string when the key is absent.
		scanCodeBonusExplain = jsonObject.optString("scanCodeBonusExplain");
		isShowShopComment = jsonObject.optInt("showShopComment") == 1 ? true : false;
		isShowShopScore = jsonObject.optInt("showShopScore") == 1 ? true : false;
		
	}

	public boolean getPointCheck() {
		return isPointCheck;
	}

	public boolean getPointQuery() {
		return isPointQuery;
	}

	public boolean getEcard() {
		return isEcard;
	}

	public boolean getAttentionShop() {
		return isAttentionShop;
	}

	public boolean getUserMessage() {
		return isUserMessage;
	}

	public boolean getMemberPoint() {
		return isMemberPoint;
	}

	public boolean getGroupon() {
		return isGroupon;
	}

	public boolean getSale() {
		return isSale;
	}

	public boolean getFood() {
		return isFood;
	}

	public boolean getMovie() {
		return isMovie;
	}

	public boolean getPointExchange() {
		return isPointExchange;
	}

	public String getCheckinUrl() {
		return checkinUrl;
	}

	/**
	 * Returns the value read from "gct" into charmode.
	 */
	public int getCarMode() {
		return charmode;
	}

	public boolean getParkPayment() {
		return isParkPayment;
	}

	public boolean getIndoorMap() {
		return isIndoorMap;
	}

	public boolean getIndoorLocation() {
		return isIndoorLocation;
	}

	public boolean getPointGift() {
		return isPointGift;
	}

	public boolean isGrouponOpen() {
		return isGrouponOpen;
	}

	public boolean isProductOpen() {
		return isProductOpen;
	}

	public boolean isHaveMapRoute() {
		return isHaveMapRoute;
	}

	/**
	 * Returns isModifyCard, which is read from the key "modifyCard".
	 */
	public boolean isModifyVipCard() {
		return isModifyCard;
	}

	public boolean isAppRegisterAndOpenCard() {
		return isAppRegisterAndOpenCard;
	}

	public boolean isHaveBlock() {
		return isHaveBlock;
	}

	public boolean isGameTickits() {
		return isGameTickits;
	}

	public boolean isShopWait() {
		return isShopWait;
	}

	public boolean isFoodWait() {
		return isFoodWait;
	}

	public boolean isGrouponWait() {
		return isGrouponWait;
	}

	public boolean isParkingWait() {
		return isParkingWait;
	}

	public boolean isVipWait() {
		return isVipWait;
	}

	public boolean isActivitiesWait() {
		return isActivitiesWait;
	}

	public boolean isPromotionWait() {
		return isPromotionWait;
	}

	public boolean isSaleWait() {
		return isSaleWait;
	}

	public boolean isMovieWait() {
		return isMovieWait;
	}

	public boolean isMapWait() {
		return isMapWait;
	}

	public boolean isModifyPhone() {
		return isModifyPhone;
	}

	public int getCheckInType() {
		return checkInType;
	}

	public String getScanCodeBonusExplain() {
		return scanCodeBonusExplain;
	}

	public boolean isShowShopComment() {
		return isShowShopComment;
	}

	public boolean isShowShopScore() {
		return isShowShopScore;
	}

}
