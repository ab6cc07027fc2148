package com.garravio.brinotra.user.action;

/**
 * Holds the numeric codes for user actions. The numbers are codes whose leading digits group them
 * by feature area: 11xx user, 21xx–23xx member card, 3xxx activity, 4xxx promotion, 6xxx food,
 * 12xxx groupon, 14xxx parking, 17xxx map.
 */
public class UserActions {

	/**
	 * The codes are not contiguous, so look them up through getValue, never through ordinal().
	 * Keep each value unique.
	 */
	public static enum UserActionEnum{
		/**
		 * HomeIndex and RollingScreen share the same comment but have different codes, 1 and 2.
		 */
		HomeIndex(1),//首页
		RollingScreen(2),//首页
		Scan(3),//扫描
		ChangeMall(4),//切换商场
		
		UserRegeister(1101),//微会员
		UserLogin(1102),// 微会员
		UserResetPassword(1103),//微会员
		UserFindPwd(1104),//微会员
		UserLoginOut(1105),//微会员
		UserRegeisterAdd(1106),//微会员
		UserPhoneBind(1108),//微会员
		UserSexModify(1109),//微会员
		UserNameModify(1110),//微会员
		UserNickNameModify(1111),//微会员
		ShareAdd(1112),//分享
		ShowBigPicAdd(1113),//放大
		OpenUrlByBrowser(1114),//打开第三方连接
		PhoneCall(1115),//打开拨打电话
		VoiceSearch(1116),//语音搜索
		UserSign(1117),//签到
		FirstTimeOpenApp(1118),// 首次打开app
		
		MallCardQrCode(2102),//会员卡
		MallCardMemberRight(2105),//会员卡
		MallCardInfo(2106),//会员卡
		MallCardRefresh(2107),//会员卡
		MallCardActivateCardAdd(2109),//会员卡
		MallCardBindCardAdd(2110),//会员卡
		MallCardInfoModify(2111),//会员卡
		MallCardUpgrade(2112),//会员卡
		MallCardInfoSupply(2113),//会员卡
		MallCardBonusQrAdd(2202),//会员卡
		MallCardBonusPhotoAdd(2203),//会员卡
		MallCardBonusPosAdd(2204),//会员卡
		RecordsConsumption(2205),//会员卡
		PayPsd(2206),//会员卡
		MallCardUnBindCardAdd(2207),//会员卡
		MallCardPswModify(2208),//会员卡
		MallCardGiftCouponAdd(2303),//会员卡-有礼
		
		GiftCouponShared(2306),//会员卡优惠券分享
		GiftCouponTab(2307),//会员卡优惠票卷tab点击
		MallECardAdd(2309),//会员卡二维码增加
		MallRefereeAdd(2310),//会员卡有礼补推荐人
		
		ActivityCouponAdd(3103),//活动
		ActivityTab(3106),//活动tab
		ActivityShared(3107),//活动分享
		ActivityCouponTab(3108),//活动优惠券tab
		
		PromotionCouponAdd(4103),//促销
		PromotionTab(4106),//促销tab
		PromotionShared(4107),//促销分享
		PromotionCouponTab(4108),//促销优惠券tab
		PromotionSearch(4109),//促销搜索
		
		MyQuestionnaire(5105),//我的问卷
		BindingPlateNum (5106),//绑定车辆
		CashCouponList (5107),//兑换优惠券
		LotteryCouponList (5108),//抽奖优惠券
		
		FoodLineUpAdd(6201),//点餐 排号
		MyFoodLineUpCancel(6204),//取消排号
		
		FoodBookAdd(6301),//点餐 预约
		FoodBookCancel(6304),//取消预约
		
		FoodMenuAdd(6403),//点餐-点菜
		MyFoodMenuPrint(6406),//点餐-打印
		FoodShared(6407),//点餐-分享
		FoodOrderTab(6408),//点餐-付款方式
		FoodMenuChange(6409),//点餐-修改
		FoodReservation(6410),//点餐-预约
		MyFoodReservationCancel(6411),//点餐-取消预约
		FoodSearch(6412),//点餐-搜索
		MyFoodMenuDelete(6413),//点餐-删除餐单
		
		GameShared(7105),//大转盘-分享
		
		ShopLike(8105),//商铺-点赞
		ShopCommentAdd(8107),//商铺-点评
		ShopFavoriteAdd(8108),//商铺-收藏
		ShopSearch(8110),//商铺搜索
		ShopVipCardAdd(8111),//商铺-开通或购买VIP卡
		
		MoviePurchaseConfirm(11107),//电影-确认购票
		MovieOrderPay(11109),//电影-订单支付
		MoviePayOK(11110),//电影-支付完成
		MovieShared(11111),//电影-分享
		MovieAppraiseList(11112),//电影-影评列表
		MovieAppraise(11113),//电影-写影评
		MovieOrderTab(11114),//电影-付款方式
		MoviePayPoints(11115),//积分支付
		MoviePayPointsOK(11116),//积分支付完成
		MovieOrderCancel(11117),//电影订单支付取消
		MovieLike(11118),//电影点赞
		
		/**
		 * GrouponOrderAdd–GrouponOrderPay and SaleOrderAdd–SaleOrderPay carry the same comment
		 * text but separate codes (12104 versus 13110); whoever receives them must keep the two
		 * apart.
		 */
		GrouponOrderAdd(12104),//特卖-订单创建
		GrouponOrderCancel(12105),//特卖-取消订单
		GrouponOrderPay(12106),//特卖-支付订单
		GrouponRefundAdd(12114),// 特卖-退票
		GrouponAlipay(12115),//特卖-支付宝
		GrouponAlipayOK(12116),//特卖-支付宝支付成功
		GrouponMpPay(12117),//特卖-手机支付
		GrouponMpPayOK(12118),//特卖-手机支付成功
		GrouponUnionPayControl(12119),//特卖-银联支付
		GrouponUnionPayControlOK(12120),//特卖-银联支付成功
		GrouponBaiduPay(12121),//特卖-百度钱包支付
		GrouponBaiduPayOK(12122),//特卖-百度钱包 支付成功
		GrouponShared(12123),//特卖-分享
		GrouponOrderTab(12124),//特卖付款方式
		GrouponPaySuccess(12126),//特卖付款方式付款成功
		GBonusPay (12127),//特卖 积分支付
		GBonusPaySuccess(12128),//特卖积分支付成功
		GrouponRefundOK(12129),//退款成功页面的点击
		GrouponRefundDetails(12130),//退款详情页面
		
		ProductShared(13101),//商超-分享
		ProductOrderTab(13102),//商超下单 选择支付方式
		ProductPaySuccess(13104),//商超付款方式点击付款成功
		ProductBonusPay(13105),// 商超积分支付
		ProductBonusPayOk(13106),//商超积分支付成功
		ProductRefundOk(13107),//商超退款成功退款
		ProductRefundDetails(13109),//商超退款详情
		SaleOrderAdd(13110),//特卖-订单创建
		SaleOrderCancel(13111),// 特卖-取消订单
		SaleOrderPay(13112),//特卖-支付订单
		SaleDealPayingOrder(13113),//特卖处理待付款订单
		SaleRefundAdd(13114),//特卖退货
		
		
		ParkMyCardLoc(14106),//停车-绑车位
		ParkGetMyCardLoc(14107),//停车-绑定后获取我的车位
		/**
		 * ParkParkLogAdd 14112 and ParkLogTJAdd 14113 share the comment "停车" but are separate
		 * codes.
		 */
		ParkParkLogAdd(14112),//停车-停车
		ParkLogTJAdd(14113),//停车-停车
		HowToThere(14118),//停车-如何前往
		ParkBonusPay(14119),//停车缴费积分支付
		ParkBonusPayOk(14120),//支付 成功提示页面
		ParkBonus(14121),//外面的缴费
		ParkPay(14122),//停车缴费
		ParkGetCar(14123),//停车缴费后取车
		ParkLeave(14124),//停车离场
		ParkHaveParkNumList(14125),//寻车
		ParkIsExistsParkingNo(14126),//寻车
		ParkFindCar(14127),//寻车
		ParkUserCarNumberBind(14128),//车位绑定
		ParkGetNavRoute(14129),//双引擎地图寻车
		ParkGetParkingLot(14130),//获取停车位置
		
		
		MallQAAdd(15103),//商场问答添加
		MallFeedbackAdd(15105),//客流反馈添加
		MallOutMap(15109),//商场周边地图
		MallWebsite(15110),//商场官网
		MallWeibo(15111),//商场微博

		MapStartNavigation(17101),//地图开始导航
		MapStartFollow(17102),//地图开始跟随
		MapEndNavigation(17103),//地图结束导航
		MapEndFollow(17104),//地图结束跟随
		MapElevatorFirst(17105),//地图电梯优先
		MapEscalatorFirst(17106),//地图扶梯优先
		MapStairsFirst(17107),//地图楼梯优先
		
		SignInAlert(21101),//签到弹窗
		SignInDetails(21102),//签到执行
		
		AppStart(22101),// app开启
		/**
		 * This semicolon ends the constant list; new constants go before it.
		 */
		;
		
		/**
		 * The initial 1 is always overwritten by the constructor, since every constant passes a
		 * value.
		 */
		private int value = 1;

		UserActionEnum(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
}
