/*
 * Integer codes for kinds of message targets: detail pages at 4, 5 and 16 to 19, feedback and
 * notification at 20 and 21, list pages at 30 to 35, and WEBVIEW at 999. They are plain public
 * ints with no methods and no ordering meaning, so each value works only as an exact code.
 */
package com.garravio.brinotra.message;

public class MessageType {
	public static final int WEBVIEW = 999;
	/**
	 * 优惠活动详情
	 * */
    public static final int PROMOTION_DETAILS = 4;
	/**
	 * 产品促销详情
	 * */
    public static final int ACTIVITY_DETAILS = 5;
	/**
	 * 商户团购详情
	 * */
    public static final int SHOP_GROUPON_DETAILS = 16;
	/**
	 * 商场团购详情
	 * */
    public static final int MALL_GROUPON_DETAILS = 17;
	/**
	 * 折扣信详情
	 * */
    public static final int SALE_DETAILS = 18;
	/**
	 * 电影详情
	 * */
    public static final int MOVIE_DETAILS = 19;
	/**
	 * 意见反馈页面
	 * */
    public static final int FEEDBACK = 20;
	/**
	 * 通知消息
	 * */
    public static final int NOTIFICATION_MSG = 21;
	/**
	 * 游戏领奖页面
	 * */
    public static final int GAME_PRIZE_LIST = 30;
	/**
	 * 活动页面
	 * */
    public static final int ACTIVITY_LIST = 31;
	/**
	 * 优惠页面
	 * */
    public static final int PROMOTION_LIST = 32;
	/**
	 * 商场团购页面
	 * */
    public static final int GROUPON_LIST = 33;
	/**
	 * 特卖页面
	 * */
    public static final int SALE_LIST = 34;
	/**
	 * 可兑换积分页面
	 * */
    public static final int POINTS_QUREY = 35;
}
