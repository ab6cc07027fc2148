/*
 * Holds the app's shared constants: feature switches, source codes, message codes, broadcast
 * action names and, above all, the full request addresses for its server calls. When the class
 * initializes, the private helpers at the bottom pick three root addresses. They do this by
 * reading the test switch through getApi and the current mall id through Common.checkMall. Nearly
 * every address field is one of those roots with a path appended. Because these are static final
 * fields evaluated once, in textual order, the chosen roots stay fixed for the rest of the process
 * even if the stored switch changes later, and every root must stay declared above the fields
 * built on it.
 */
package com.garravio.brinotra.util;

import android.text.TextUtils;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.data.ChangeApiData;

/**
 * Contains only static members. Reading a literal-valued field does not initialize the class,
 * because such a field is a compile-time constant inlined at the use site. The first read of a
 * computed field, such as a root or an address built on one, runs the whole static initializer,
 * including getApi and Common.checkMall. Any exception thrown there surfaces as
 * ExceptionInInitializerError, and later uses of the class fail with NoClassDefFoundError.
 */
public class Constant {
	/**
	 * Compile-time constant false, so a block guarded by if (Constant.DEBUG) is compiled out of
	 * calling classes. Because the value is inlined, changing it only takes effect in classes
	 * recompiled afterwards.
	 */
	public static final boolean DEBUG = false; // 测试方式使用的常量
	/**
	 * Same inlining rule as DEBUG: turning logging on affects only callers compiled after the
	 * change.
	 */
	public static final boolean LOG = false; // log日志开关
	/**
	 * A compile-time switch, false here. Like the other booleans it is inlined, and reading it
	 * does not trigger the root lookups.
	 */
	public static final boolean UMENG_PUSH = false;
	/**
	 * The CSRC_, SRC_ and PSRC_ groups each carry the same pair of codes, one for the app and one
	 * for web pages.
	 */
	public static final String CSRC_ANDROID = "1"; // 来源标识(Android)
	public static final String CSRC_HTML = "3"; // 来源标识(html)
	/**
	 * Aliases CSRC_ANDROID, so an edit to that field carries over here. The alias is still a
	 * constant expression and is inlined into callers.
	 */
	public static final String SRC_ANDROID = CSRC_ANDROID; // 来源标识(Android)
	public static final String SRC_HTML = CSRC_HTML; // 来源标识(html)
	/**
	 * Repeats the literal instead of aliasing CSRC_ANDROID, so editing one of the two does not
	 * change the other.
	 */
	public static final String PSRC_ADNROID = "1"; // 来源标识(Android)
	public static final String PSRC_HTML = "3"; // 来源标识(html)

	/**
	 * Four distinct int codes, 201 through 204. They are compile-time constants inlined into
	 * callers, so any new code handled alongside them needs a value outside this range.
	 */
	public static final int INSTALL_APK = 201;
	public static final int UPDATE_PROGRESS = 202;
	public static final int CREAT_NOTIFICATIION = 203;
	public static final int IS_CONN = 204;

	/**
	 * A relative folder path with a leading slash and no trailing separator. A file name such as
	 * COMMENT_IMG_NAME appended to it needs its own separator.
	 */
	public static final String COMMENT_IMG_URL = "/Brinotra/img"; // 评论页面图片缓存地址
	public static final String COMMENT_IMG_NAME = "weibo.jpg"; // 评论页面保存的图片名称
	/**
	 * Broadcast actions are matched by exact string. Sender and receiver must both read this
	 * field, and WEB_WEI_XIN_PAY below is a different action that a receiver for this one will not
	 * see.
	 */
	public static final String WEIXIN_PAYMENT = "com.brinotra.weixin.payment"; // 微信支付完成后发送的广播标识符
	public static final String WEB_WEI_XIN_PAY = "com.brinotra.pay.web.weixinpay"; // WEB
																					// 微信支付完成后发送的广播标识符
	// 统计上报
	public static final String UPLOAD_ACTIVITY = "http://track.vendor.example/api/TrackPageview";
	/**
	 * The tracking addresses here and just above are complete literals. Unlike the root-based
	 * fields further down, they do not move with getApi or the mall id.
	 */
	public static final String UPLOAD_ACTION = "http://track.vendor.example/api/trackevent";
	public static final String UPLOAD_MAC = "http://www.baidu.com?isAppClient=1";
	public static final String UPLOAD_FOLDER = "mc";

	// 帐户状态
	public static final String AUTH = "http://10.5.4.11:8888/code.html"; // 获取授权码
	/**
	 * The account-state addresses in this group are literal full URLs on one fixed host and port.
	 * Neither the test switch nor the mall choice affects them.
	 */
	public static final String BING = "http://10.5.4.11:8888/bindOnline.html"; // 绑定账号上线
	public static final String CANCEL = "http://10.5.4.11:8888/appOffLine.html"; // 账号下线
	/**
	 * The login and sign-out actions share a prefix but are distinct strings. A receiver filtering
	 * on one action does not receive the other.
	 */
	public static final String BRINOTRA_LOGIN = "com.brinotra.login"; // 登录广播ACTION
	public static final String BRINOTRA_SIGN_OUT = "com.brinotra.login.out"; // 退出登录广播ACTION
	public static final String USER_IF_LINE = "http://10.5.4.11:8888/ifOnline.html"; // 是否在线

	// 接口根地址
	public static final String brinotraWebRootURL = getUrl();
	/**
	 * Fixed upload root. brinotraWebRootURL just above is the value getUrl picked during class
	 * initialization, whereas this root never changes with the test switch or the mall id.
	 */
	public static final String brinotraUploadRootURL = "http://upload.vendor.example/"; // 上传地址
	/**
	 * Evaluated once by getGisUrl. ROUTE_DATA and WFJ_POSTER are built on it, so they follow its
	 * test and mall choice rather than the web root's.
	 */
	public static final String brinotraWebRootGISURL = getGisUrl(); // 地图导航
	/**
	 * Fixed literal. It shares a host with UPLOAD_ACTIVITY and UPLOAD_ACTION, but those are
	 * separate strings, so editing this root does not move them.
	 */
	public static final String brinotraTrackURL = "http://track.vendor.example/api/"; // TRACK
	/**
	 * Chosen by the test switch alone, with no mall-specific host. It must stay declared above the
	 * fields built on it, such as the card register, point queries, bind and refresh, because a
	 * static initializer may not read a later static field by simple name.
	 */
	public static final String WFJRootURL = getApi() ? "http://test.memberapi.vendor.example/"
			: "http://memberapi.vendor.example/"; // 会员接口根地址
	/**
	 * First field built on brinotraWebRootURL, and it compiles only because the root is declared
	 * above it. Example: with getApi false and a mall id other than 77, the result is the default
	 * production root followed by Mall/MallConfig.
	 */
	public static final String MALL_CONFIG = brinotraWebRootURL
			+ "Mall/MallConfig";/* 商场配置信息 */

	/**
	 * In test mode getGisUrl returns the test GIS root without consulting the mall id. This
	 * address then becomes that root plus Navigation/GetGSegment, whatever mall is configured.
	 */
	public static final String ROUTE_DATA = brinotraWebRootGISURL
			+ "Navigation/GetGSegment";/* 地图路线规划 */

	/**
	 * Picked by the test switch only; the mall id plays no part. APP_HOME_TEMPLATE below has its
	 * own mall-specific production host.
	 */
	public static final String APP_TEMPLATE = getApi() ? "http://test.lapp.vendor.example/home/template"
			: "http://lapp.vendor.example/home/template"; /* 获取模版id */

	/**
	 * Holds the bare root from getAppHomeTemplateUrl with no path added. It ends in a slash, so a
	 * path appended to it should not start with one.
	 */
	public static final String APP_HOME_TEMPLATE = getAppHomeTemplateUrl();
	/**
	 * A complete address chosen only by the test switch. It does not go through getUrl, so the
	 * mall-77 production host from getUrl is never used for the version check.
	 */
	public static final String UPDATE_APP = getApi() ? "http://test.api.vendor.example/app/GetAPKVers"
			: "http://api.vendor.example/app/GetAPKVers"; /* 检测新版本接口 */

	/*************************************** 内部接类 *******************************************************/
	public static final String WFJ_POSTER = brinotraWebRootGISURL
			+ "WfjPoster/GetPosterID";// 获取海报ID
	
	/**
	 * Built on the web root, while WFJ_POSTER beside it uses the GIS root. The two can therefore
	 * land on different hosts under the same settings.
	 */
	public static final String WFJ_ECOUPON_EVENT = brinotraWebRootURL
			+ "mall/WfjEcouponEvent";// 领取电子优惠券的 UUID、MAC 通知

	/*************************************** 内部接类 *******************************************************/

	// brinotraWebRootURL接口
	public static final String GET_APP_PUSH_INFO = brinotraWebRootURL
			+ "app/send";/* 获取消息推送数据 */
	/**
	 * From here on, fields are brinotraWebRootURL plus a path unless noted. They all move together
	 * when getUrl picks a different host.
	 */
	public static final String GET_MORE = brinotraWebRootURL
			+ "Mall/GetMoreInfo";/* 获取更多信息 */
	public static final String APP_DOWN_COUNT = brinotraWebRootURL
			+ "app/AddDownCount";// 下载数量
	/**
	 * This path has no version segment, unlike PHONE_MODIFY and PHONE_MODIFY_V3 further down. The
	 * versions are separate server paths, not aliases of one another.
	 */
	public static final String UPDATE_PHONE_KEY = brinotraWebRootURL
			+ "user/SendCodeForUpdate";// 修改用户手机号码的验证码(用户登录可以)
	public static final String REGISTER_KEY = brinotraWebRootURL
			+ "user/SendCheckCode";/* 获取注册验证码(未登录) */
	/**
	 * Versioned counterpart of REGISTER_KEY. Both stay defined on the same root, so a caller picks
	 * the server handler purely by which field it reads.
	 */
	public static final String REGISTER_KEY_V3 = brinotraWebRootURL
			+ "v3/User/GetCheckCode";/* 获取注册验证码(未登录) */
	public static final String COMMUNITY_SUGGEST = brinotraWebRootURL
			+ "Mall/GetArea";/* 获取区域 */
	/**
	 * CHECK_KEY uses an upper-case V2 segment, while CHECK_KEY_V3 uses a lower-case v3. Each
	 * string goes into the request address exactly as written, so changing letter case changes the
	 * address sent.
	 */
	public static final String CHECK_KEY = brinotraWebRootURL
			+ "V2/User/CheckCode";/* 检验验证码是否有效(未登录) */
	public static final String CHECK_KEY_V3 = brinotraWebRootURL
			+ "v3/User/CheckCode";/* 检验验证码是否有效(未登录) */
	public static final String REGISTER = brinotraWebRootURL
			+ "V2/User/Register";/* 注册 */
	/**
	 * REGISTER already sits under V2. This field differs by the _v2 suffix on the method name,
	 * giving a separate registration path alongside USER_REGISTER_V3 further down.
	 */
	public static final String REGISTER_V2 = brinotraWebRootURL
			+ "V2/User/Register_v2";/* 注册 */
	public static final String WFJ_BIND = brinotraWebRootURL
			+ "v2/user/BindAccount";/* 绑定账号 */
	public static final String REGISTER_METHOD_UNCHECK = brinotraWebRootURL
			+ "user/Register_Uncheck";/* 注册(不校验emailphone是否存在) */
	public static final String IS_MOBILE_CODE = brinotraWebRootURL
			+ "V2/User/GetConfig";/* 获取用户配置 */
	/**
	 * Version sibling of IS_MOBILE_CODE: the method name is identical, with a V3 segment instead
	 * of V2.
	 */
	public static final String IS_MOBILE_CODE_V3 = brinotraWebRootURL
			+ "V3/User/GetConfig";/* 获取用户配置 */

	public static final String CHECK_PHONE_V2 = brinotraWebRootURL
			+ "V2/User/CheckMobileExist_V2";/* 检查手机号是否存在 */
	/**
	 * Unlike CHECK_PHONE_V2, whose method is CheckMobileExist_V2, the v3 path uses a different
	 * method name. The two are not interchangeable by swapping only the version segment.
	 */
	public static final String CHECK_PHONE_V3 = brinotraWebRootURL
			+ "v3/User/CheckMobile";/* 检查手机号 */

	public static final String LOGIN_METHOD = brinotraWebRootURL
			+ "user/Login";/* 登录验证 */
	public static final String USER_LOGIN_V3 = brinotraWebRootURL
			+ "v3/User/Login";/* 登录验证 */
	/**
	 * Three login addresses coexist: user/Login, v3/User/Login and v2/user/Login. The path, not
	 * the field name, decides which server handler receives the request.
	 */
	public static final String NO_MD5_LOGIN_METHOD = brinotraWebRootURL
			+ "v2/user/Login";/* 登录验证 */
	public static final String PWD_MODIFY = brinotraWebRootURL
			+ "user/UpdatePassword";/* 修改用户登录密码 */
	public static final String NICK_NAME_MODIFY = brinotraWebRootURL
			+ "user/UpdateNickName";/* 修改昵称 */
	public static final String NAME_MODIFY = brinotraWebRootURL
			+ "user/UpdateName";/* 修改姓名 */
	public static final String GENDER_MODIFY = brinotraWebRootURL
			+ "user/UpdateGender";/* 修改性别 */
	public static final String PHONE_MODIFY = brinotraWebRootURL
			+ "V2/User/UpdateMobile";/* 修改手机号码 */
	public static final String PHONE_MODIFY_V3 = brinotraWebRootURL
			+ "v3/User/UpdateMobile";/* 修改手机号码 */
	public static final String FINDPWD_KEY = brinotraWebRootURL
			+ "user/FindPwd";/* 找回密码验证码 */
	/**
	 * The v2 reset path. RESET_PASSWORD_V3 further down is its v3 sibling, and the two are
	 * independent strings on one root.
	 */
	public static final String RESET_PASSWORD = brinotraWebRootURL
			+ "v2/user/ResetPassword";/* 找回密码 */
	public static final String SNS_BIND = brinotraWebRootURL
			+ "user/BindSNS";/* 绑定第三方登录 */
	public static final String SNS_UN_BIND = brinotraWebRootURL
			+ "user/UnBindSNS";/* 解除第三方登录 */
	public static final String SNS_REGISTER = brinotraWebRootURL
			+ "user/SNSRegister";/* 第三方注册 */
	public static final String SNS_LOGIN = brinotraWebRootURL
			+ "user/SNSLogin";/* 第三方联合登录 */
	public static final String SNS_CHECK = brinotraWebRootURL
			+ "user/CheckSNS";/* 前端检索账户是否存在 */

	public static final String CHECK_TOKEN = brinotraWebRootURL
			+ "user/CheckToken";/* 检查token */

	public static final String PAGE_PAGE_MENU = brinotraWebRootURL
			+ "v2/user/GetMyPageMenu";/* 我的页面菜单 */

	public static final String USER_INFO_CACHE = brinotraWebRootURL
			+ "User/GetUserInfoFromCache";/* 要求获取用户信息 */

	/* 获取预定时候用户信息 */
	public static final String USER_INFO_FOR_BOOK = brinotraWebRootURL
			+ "Services/GetUserInfoForBook";

	public static final String USER_INFO_ALL = brinotraWebRootURL
			+ "user/GetUserByID";/* 根据ID获取用户信息 */

	public static final String USER_INF_METHOD = brinotraWebRootURL
			+ "user/GetUserLoginInfoByToken";/* 根据token获取用户登录信息 */
	public static final String UPDATE_AVATAR = brinotraWebRootURL
			+ "user/UpdateAvatar";/* 上传用户头像 */
	public static final String SUGGEST = brinotraWebRootURL
			+ "book/GetRestaurantSuggest";/* 餐厅搜索建议 */
	public static final String PROMOTION_SUGGEST = brinotraWebRootURL
			+ "Promotion/Suggest";/* 优惠搜索建议 */
	public static final String SHOPSUGGEST = brinotraWebRootURL
			+ "shop/GetShopSuggest";/* 商家搜索建议 */
	public static final String GETAPPEXPIREDATE = brinotraWebRootURL
			+ "user/GetUserAuthorizationTimeFromCache";/* 获取用户授权时间 */
	public static final String GET_RESTAURANT_LIST = brinotraWebRootURL
			+ "Book/GetRestaurantList";/* 获取餐厅列表 */
	/**
	 * The V2/Food fields from here on form a separate family from the unversioned Book/ and book/
	 * fields around them. Both families are built on the same root.
	 */
	public static final String GET_FOOD_LIST = brinotraWebRootURL
			+ "V2/Food/GetFoodShopList";/* 获取订餐商家 */
	public static final String SUBMIT_COLLAR_NUMBER = brinotraWebRootURL
			+ "V2/Food/LineUp";/* 提交领取号码 */
	public static final String GET_SIT_LIST = brinotraWebRootURL
			+ "V2/Food/SitInfoList";/* 获取选择可用座位的信息 */
	public static final String GET_MY_QUEUE_LIST = brinotraWebRootURL
			+ "V2/Food/GetLineUpList";/* 获取我的排队列表信息 */
	public static final String GET_MY_QUEUE_DETAILS = brinotraWebRootURL
			+ "V2/Food/GetLineUpDetail";/* 获取我的排队详情 */
	public static final String CANCEL_MY_QUEUE = brinotraWebRootURL
			+ "V2/Food/CancelLineUp";/* 取消排队 */
	public static final String GET_SCHEDULED_TIME = brinotraWebRootURL
			+ "V2/Food/GetBookTime";/* 获取可预定时间 */
	public static final String GET_MALLCONFIG_DESC = brinotraWebRootURL
			+ "/Mall/MallConfigDesc";/* 获取商场配置说明 */
	/**
	 * The V2 booking path. The older Book/BookRestaurant path remains available as a separate
	 * field, BOOK_RESTAURANT.
	 */
	public static final String SCHEDULED_v2 = brinotraWebRootURL
			+ "V2/Food/Book";/* 预订v2 */
	public static final String DETAILS = brinotraWebRootURL
			+ "Book/Details";/* 预订详情 */
	public static final String GET_TIME = brinotraWebRootURL
			+ "Book/GetRestaurantBusinessHours";/* 获得餐厅可预订时段 */
	public static final String BOX_ROOM_ITEM = brinotraWebRootURL
			+ "Services/GetBookRoomItem";/* 获取可预定餐位类型 */
	public static final String SCHEDULED_LIST_V2 = brinotraWebRootURL
			+ "V2/Food/GetBookList";/* 获取预定订单列表 */
	public static final String CANCEL_SCHEDULED_V2 = brinotraWebRootURL
			+ "V2/Food/CancelBook";/* 取消一个预订 */
	public static final String CANCEL_SCHEDULED_DETAILS = brinotraWebRootURL
			+ "V2/Food/BookDetails";/* 预定信息详情 */

	public static final String GET_INTELLIGENT_LIST = brinotraWebRootURL
			+ "V2/Food/SmartMenu";/* 智能点菜 */
	public static final String GET_INTELLIGENT_ADD_MENU = brinotraWebRootURL
			+ "V2/Food/SmartAddMenu";/* 智能点菜添加 */
	public static final String GET_INTELLIGENT_CHANGE_MENU = brinotraWebRootURL
			+ "V2/Food/SmartChangeMenu";/* 智能点菜更换 */
	public static final String BOOK_RESTAURANT = brinotraWebRootURL
			+ "Book/BookRestaurant";/* 预订餐厅 */
	/**
	 * Shares the GetMyOrder method name with MOVIE_GETMYORDER, but under the book/ controller, so
	 * the two fields reach different handlers.
	 */
	public static final String GET_MY_ORDER = brinotraWebRootURL
			+ "book/GetMyOrder";/* 获取我的订单 */
	public static final String LOCATION = brinotraWebRootURL
			+ "Ticket/CheckDistance";/* 检查距离 */
	public static final String CENCEL_ORDER = brinotraWebRootURL
			+ "book/CencelOrder";/* 订单取消 */
	public static final String GET_TICKET = brinotraWebRootURL
			+ "ticket/GetTicketByMobile";/* 根据手机号获取排号信息 */
	public static final String GET_SITINFO = brinotraWebRootURL
			+ "ticket/GetSitInfoForQueue";/* 获取排队座位信息 */
	public static final String GET_CINEMA_LIST = brinotraWebRootURL
			+ "Movie/GetCinemaList";/* 获取影院列表 */
	/**
	 * Movie payment has several routes: this generic Pay, plus MOVIE_UNION_PAY, MOVIE_ALI_PAY,
	 * VIP_CARD_CILEMA and MOVIE_POINT_PAY. Each is a distinct path under the Movie controller.
	 */
	public static final String MOVIE_PAY = brinotraWebRootURL
			+ "Movie/Pay";/* 电影支付 */
	public static final String GET_CINEMA_MOVIE_LIST = brinotraWebRootURL
			+ "Movie/CinemaMovieList";/* 获取一个影院的当前电影和影片细节 */
	public static final String GET_MOVIE_LIST = brinotraWebRootURL
			+ "Movie/GetMovieListOnScreen";/* 获取当前电影列表和电影院时间列表 */
	public static final String MOVIE_SUBPRIME = brinotraWebRootURL
			+ "Movie/GetMovieListOnScreenInDay";/* 获取当天上映电影列表 */
	public static final String GET_CHOICE_LIST = brinotraWebRootURL
			+ "Movie/GetPlaySeatStatus";/* 获取场次座位状态 */
	public static final String GET_SEAT_CHANGED_LIST = brinotraWebRootURL
			+ "Movie/GetPlayChangedSeats";/* 获取变更的座位 */
	public static final String LOCK_SEAT = brinotraWebRootURL
			+ "Movie/BuyAndLockSeat";/* 购买并锁定座位 */
	public static final String CARD_INFO = brinotraWebRootURL
			+ "Movie/GetCardDetail";/* 获取会员卡详情 */
	public static final String RECHARGE_CARD = brinotraWebRootURL
			+ "Movie/RechargeCard";/* 充值卡业务 */
	public static final String GET_ORDER_INFO = brinotraWebRootURL
			+ "Movie/GetOrderDetails";/* 获取订单的详细信息 */
	public static final String CENCEL_MOVIE_ORDER = brinotraWebRootURL
			+ "Movie/CencelOrder";/* 取消电影订单 */
	public static final String MOVIE_UNION_PAY = brinotraWebRootURL
			+ "Movie/UnionPayPayOrder";/* 银联电影支付 */
	public static final String GROUPON_ALI_PAY = brinotraWebRootURL
			+ "Groupon/AliPay";/* 团购支付宝支付 */
	public static final String MOVIE_ALI_PAY = brinotraWebRootURL
			+ "Movie/AlipayPayOrder";/* 电影支付宝支付 */
	/**
	 * Pay-type lookups exist per area. Besides this Movie one there are Groupon/GetPayType, the
	 * app-wide pay/GetPayType and its pay/GetPayType_v2 sibling, and each is its own string.
	 */
	public static final String GET_MOVIE_PAY_TYPE = brinotraWebRootURL
			+ "Movie/GetPayType";/* 电影支付类型 */
	public static final String MOVIE_GETMYORDER = brinotraWebRootURL
			+ "movie/GetMyOrder";/* 获取我的订单 */
	public static final String VIP_CARD_CILEMA = brinotraWebRootURL
			+ "movie/CinemaCardPayOrder";/* 会员卡电影支付 */
	public static final String PAY_LIST = brinotraWebRootURL
			+ "pay/GetPayType";/* 整个应用支付列表 */
	public static final String MOVIE_POINT_PAY = brinotraWebRootURL
			+ "Movie/PointPayOrder";/* 积分的电影支付 */
	public static final String MOVIE_UPDATE_ORDERSTATUS = brinotraWebRootURL
			+ "movie/UnionPayUpdateStatus";// 更新订单状态
	public static final String GET_MYTICKET_DETAILS = brinotraWebRootURL
			+ "movie/GetPayResult";// 获取支付的结果
	public static final String GET_TICKET_INFO = brinotraWebRootURL
			+ "movie/GetTicketInfo";// 获取电影票信息
	public static final String GET_INTEGRATION_ACTIVITIES = brinotraWebRootURL
			+ "PointEvent/QR";// 获取二维码的信息
	public static final String GET_MOVIE_DETAILS = brinotraWebRootURL
			+ "Movie/GetMovieDetailsByID";/* 获取影片详细信息 */
	/**
	 * Differs from GET_MOVIE_DETAILS only by the _V2 suffix on the method; both keep the
	 * unversioned Movie/ prefix.
	 */
	public static final String GET_MOVIE_DETAILSV2 = brinotraWebRootURL
			+ "Movie/GetMovieDetailsByID_V2";/* 获取影片详细信息 */
	public static final String ADD_LIKE_COUNT = brinotraWebRootURL
			+ "Movie/AddLikeCount";/* 添加点赞电影 */
	public static final String GET_MALL_INTRODUCTION = brinotraWebRootURL
			+ "Mall/GetMallDesc";/* 获取商场介绍 */
	public static final String MENU_GET_LIST = brinotraWebRootURL
			+ "menu/GetList";/* 获取菜单的一级，二级 */
	/**
	 * The method carries a _V2 suffix although the field name does not.
	 */
	public static final String GET_DINNING_CATEGORY = brinotraWebRootURL
			+ "mall/GetDinningCategory_V2";/* 获取美食分类 */
	public static final String POST_USER_MENU = brinotraWebRootURL
			+ "menu/PostUserMenu";/* 提交用户菜单 */
	public static final String GET_USER_MENU = brinotraWebRootURL
			+ "menu/GetMyMenu";/* 获得menu列表 */
	public static final String GET_USER_MENU_BY_ID = brinotraWebRootURL
			+ "menu/GetMenuMyID";/* 针对ID获得用户菜单 */
	public static final String GET_CATEGORY_LIST = brinotraWebRootURL
			+ "menu/GetCategoryList";/* 获取分类列表 */
	/**
	 * The menu/ family here runs parallel to the V2/Food menu fields further down, such as
	 * GET_FOOD_MENU_LIST. They are distinct paths on the same root.
	 */
	public static final String GET_MENU_LIST = brinotraWebRootURL
			+ "menu/GetMenuList";/* 获取菜单列表 */
	public static final String PRINT_MENU = brinotraWebRootURL
			+ "V2/Food/PrintMenu";// 打印菜单
	public static final String ERROR_LOG = brinotraWebRootURL
			+ "app/LogSystemError";// 上传错误日志
	public static final String QR_CODE = brinotraWebRootURL
			+ "v2/Mallcard/AutoRedeemBonus";// 自动积分兑换
	public static final String REGISRATION = brinotraWebRootURL
			+ "mall/Checkin";/* 商场签到 */
	public static final String USER_CHECKIN = brinotraWebRootURL
			+ "V2/User/Checkin";/* 用户签到 */
	public static final String GET_CITYLIST = brinotraWebRootURL
			+ "mall/GetCityList";/* 获取城市列表 */

	public static final String GET_CITYLIST_V2 = brinotraWebRootURL
			+ "mall/GetCityList_V2";/* 获取城市列表v2 */
	public static final String SCROLL_PICS_v2 = brinotraWebRootURL
			+ "mall/GetMallScrollPics_v2";/* 商场轮播图v2 */
	/**
	 * Same mall/ controller as GET_CITYLIST but with the GetWFJCityList method. Like every
	 * root-based field here, it is built on brinotraWebRootURL, not WFJRootURL.
	 */
	public static final String GET_CITYLIST_WFJ = brinotraWebRootURL
			+ "mall/GetWFJCityList";/* 获取城市列表 */
	/**
	 * Concatenates exactly the same path as GET_CITYLIST, so both fields hold equal strings and
	 * reach the same handler.
	 */
	public static final String GET_MALLBYCITY = brinotraWebRootURL
			+ "mall/GetCityList";/* 根据城市ID获取所有购物中心 */
	public static final String GET_MALLINFO = brinotraWebRootURL
			+ "Mall/GetMall";/* 获取商场信息 */
	public static final String GET_MALLINFO_V2 = brinotraWebRootURL
			+ "Mall/GetMall_V2";/* 获取商场信息 */
	public static final String START_APP = brinotraWebRootURL
			+ "Mall/StartApp";/* 启动应用程序 */
	public static final String GET_MALL_LIST = brinotraWebRootURL
			+ "mall/GetList";/* 根据地理位置获取所有的商场 */

	/**
	 * Adds _V2 to the method name of GET_MALL_LIST; both fields are kept.
	 */
	public static final String GET_MALL_LISTT_V2 = brinotraWebRootURL
			+ "mall/GetList_V2";/* 根据地理位置获取所有的商场 */

	public static final String GET_MID_BY_BID = brinotraWebRootURL
			+ "mall/GetMallIDAndName";/* 获取商场ID和名称 */
	public static final String GET_MALL_NMAE_BY_MID = brinotraWebRootURL
			+ "mall/GetMallNameByID";/* 根据ID获取商场名称 */
	/**
	 * Despite WFJ in its name, it is built on brinotraWebRootURL rather than WFJRootURL. It
	 * therefore follows getUrl's mall choice.
	 */
	public static final String SEARCH_MALLLIST_WFJ = brinotraWebRootURL
			+ "mall/GetWFJMallList";/* 获取商场列表 */

	public static final String GET_MALL_INFO = brinotraWebRootURL
			+ "mall/GetMallByLocation";/* 根据位置获取商场 */
	
	/**
	 * The field name has no version, but the path method is GetList_V2.
	 */
	public static final String SEARCH_SHOPLIST = brinotraWebRootURL
			+ "shop/GetList_V2";/* 获取门店列表 */
	public static final String SEARCH_SHOPLIST_FAV = brinotraWebRootURL
			+ "shop/GetFavoriteShopList";/* 获取我关注的品牌列表 */
	public static final String GET_SHOPDETAILS = brinotraWebRootURL
			+ "shop/Details";/* 门店详情 */
	public static final String GET_MALLFLOORLIST = brinotraWebRootURL
			+ "mall/Getfloorlist";/* 获取商场楼层列表 */
	public static final String MALL_MAP_COUNT = brinotraWebRootURL
			+ "Mall/UseMapModel";/* 地图模块使用次数 */
	
	/**
	 * GET_SHOPDETAILS above and these shop/ fields share one controller. The _V2 in the field
	 * names does not appear in their paths.
	 */
	public static final String GET_SHOPBASEINFO_V2 = brinotraWebRootURL
			+ "shop/BasicInfo";/* 商家基本信息*/
	public static final String GET_SHOPNEWPRODUCTS_V2 = brinotraWebRootURL
			+ "shop/NewProducts";/* 商家新品*/
	public static final String GET_SHOPSEATSINFO_V2 = brinotraWebRootURL
			+ "shop/SeatsInfo";/* 座位信息*/
	public static final String GET_SHOPCARDANDPROMOTIONS_V2 = brinotraWebRootURL
			+ "shop/CardAndPromotions";/* 会员卡信息和促销信息*/
	public static final String GET_COMMENTINFO_V2 = brinotraWebRootURL
			+ "Shop/CommentInfo";/* 商家评论信息 */
	/**
	 * The groupon/ and Groupon/ fields mix letter case in the controller segment. Each string is
	 * sent as written.
	 */
	public static final String GET_GROUPONDETAILS_V2 = brinotraWebRootURL
			+ "groupon/Details";/* 团购详情*/
	public static final String GET_GROUPONDETAILSLIST_V2 = brinotraWebRootURL
			+ "groupon/List";/* 获取团购信息列表*/
	public static final String PAY_GROUPONORDER_V2 = brinotraWebRootURL
			+ "groupon/pay";/* 团购付款*/
	public static final String PAY_CONFIRMPAY_V2 = brinotraWebRootURL
			+ "groupon/ConfirmPay";/* 确认付款*/
	public static final String PAY_CANCELORDER_V2 = brinotraWebRootURL
			+ "groupon/Cancel";/* 取消该订单*/

	public static final String GROUPON_ORDER_SUBMIT = brinotraWebRootURL
			+ "Groupon/SubmitOrder";// 团购订单提交
	public static final String GET_GROUPON_PAY_TYPE = brinotraWebRootURL
			+ "Groupon/GetPayType";// 获取支付类型
	public static final String GET_REFUND_REASON = brinotraWebRootURL
			+ "Groupon/Refund";// 团购退款
	public static final String GET_REFUND_REASON_DETAILS = brinotraWebRootURL
			+ "Groupon/GotoRefund";// 进入团购退款
	public static final String GET_MOVIE_ORDER_LIST = brinotraWebRootURL
			+ "Movie/GetMovieOrderList";// 获取电影订单列表
	public static final String GET_ORDER_REFUND_REASON_DETAILS = brinotraWebRootURL
			+ "Groupon/GotoRefundFromOrder";// 从订单进入退款
	public static final String REFUND_FROM_ORDER = brinotraWebRootURL
			+ "Groupon/RefundFromOrder";// 从订单退款

	public static final String GET_GROUPON_COMBINATION = brinotraWebRootURL
			+ "Groupon/GroupCouponList";// 团购券组合列表
	public static final String GET_GROUPON_TICKETS_LIST = brinotraWebRootURL
			+ "Groupon/CouponList";// 获取团购券列表
	public static final String GET_CUSTOMERS_LIST = brinotraWebRootURL
			+ "Groupon/OrderList";// 团购订单列表
	public static final String GROUPON_REFRESH_STATUS = brinotraWebRootURL
			+ "Groupon/DealPayingOrder";// 刷新订单状态
	public static final String GROUPON_UNION_PAY = brinotraWebRootURL
			+ "Groupon/UnionPay";// 团购银联支付
	public static final String GET_GROUPON_MY_ORDER = brinotraWebRootURL
			+ "groupon/OrderDetails";// 获得订单详情
	/**
	 * OrderDetails and OrderDetails_V2 are separate paths; which one is requested depends only on
	 * the field a caller reads.
	 */
	public static final String GET_GROUPON_MY_ORDER_V2 = brinotraWebRootURL
			+ "groupon/OrderDetails_V2";// 获得订单详情V2
	public static final String GET_GROUPON_MY_COUPON = brinotraWebRootURL
			+ "groupon/GetMyCoupon";// 获得我购买的优惠券
	public static final String SALE_PAY = brinotraWebRootURL + "Product/Pay";// 提交销售订单

	public static final String GET_SALE_LIST = brinotraWebRootURL
			+ "Product/List";// 获取销售列表

	public static final String GET_SALE_DETAILS = brinotraWebRootURL
			+ "Product/Details";// 获得销售详情

	/**
	 * The Product/ fields mirror the Groupon/ set: list, details, buy and lock, confirm pay,
	 * cancel, refresh status and refund. Each is a distinct path on the same root.
	 */
	public static final String GET_SALE_DETAILS_LOCK = brinotraWebRootURL
			+ "Product/BuyAndLock";// 购买并锁定

	public static final String GET_SALE_TICKETS_DETAILS = brinotraWebRootURL
			+ "Product/CouponDetails";// 优惠券详情

	public static final String GET_SALE_TICKETS_LIST = brinotraWebRootURL
			+ "Product/CouponList";// 优惠券列表

	public static final String GET_PAY_INFO = brinotraWebRootURL
			+ "Product/ConfirmPay";// 确认支付

	public static final String GET_PAYTYPE = brinotraWebRootURL
			+ "pay/GetPayType_v2";// 获得支付类型V2

	public static final String GET_UNPAID_ORDER = brinotraWebRootURL
			+ "Product/GetWaitPayOrder";// 获得未支付订单

	public static final String SALE_ORDER_DETAILS = brinotraWebRootURL
			+ "Product/OrderDetails";// 销售订单详情
	public static final String SALE_CANCEL_ORDER = brinotraWebRootURL
			+ "Product/CancelOrder";// 销售取消订单

	public static final String SALE_REFRESH_ORDER_STATUS = brinotraWebRootURL
			+ "Product/DealPayingOrder";// 刷新销售订单状态

	public static final String GET_SALE_DETAILS_SPEC = brinotraWebRootURL
			+ "Product/UpdateSpec";// 更新规格

	public static final String SALE_GET_MY_ORDER = brinotraWebRootURL
			+ "Product/OrderList";// 销售我的订单

	public static final String MY_VIPCARDS_V2 = brinotraWebRootURL
			+ "UsersCard/MyCards_V2";// 我的会员卡

	public static final String ADD_APPFEEDBACK = brinotraWebRootURL
			+ "Mall/AddAppFeedBack";// 提交应用反馈

	public static final String GET_APPSHARE_V2 = brinotraWebRootURL
			+ "App/GetShare";// 获得要共享的文档V2

	public static final String GET_FORWARD_V2 = brinotraWebRootURL
			+ "App/Forward";// 转发

	public static final String GET_SHAREAPPDOCS = brinotraWebRootURL
			+ "Mall/GetShareAppDocs";// 获取分享文案

	/**
	 * This field and the one below share a trailing comment, but their paths differ:
	 * Product/Refund here and Product/GotoRefund below, matching the Groupon Refund and GotoRefund
	 * pair.
	 */
	public static final String GET_SALE_REFUND_REASON = brinotraWebRootURL
			+ "Product/Refund";// 销售退款原因

	public static final String GET_SALE_REFUND_REASON_DETAILS = brinotraWebRootURL
			+ "Product/GotoRefund";// 销售退款原因

	public static final String GET_MALL_GIFT_LIST = brinotraWebRootURL
			+ "V2/Gift/GetMallGiftList";// 获得礼品列表V2

	public static final String GET_MALL_GIFT_DETAILS = brinotraWebRootURL
			+ "V2/Gift/Details";// 获取礼品详情

	public static final String DO_EXCHANGE = brinotraWebRootURL
			+ "V2/Gift/DoExchange";// 礼品交换

	public static final String COUPON_LIST = brinotraWebRootURL
			+ "V2/Gift/CouponList";// 获取优惠券列表

	public static final String COUPON_DETAILS = brinotraWebRootURL
			+ "V2/Gift/CouponDetails";// 获得优惠券的细节

	public static final String GET_FOOD_MENU_CATEGORY_LIST = brinotraWebRootURL
			+ "V2/Food/GetMenuCategoryList";// 获得菜单的一级和二级

	public static final String GET_FOOD_MENU_LIST = brinotraWebRootURL
			+ "V2/Food/GetMenuList";// 获得指定的菜单详细信息基于类别ID

	public static final String POST_FOOD_MENU = brinotraWebRootURL
			+ "V2/Food/PostUserMenu";// 提交用户菜单

	public static final String GET_MY_MENU_DETAILS = brinotraWebRootURL
			+ "V2/Food/GetMyMenuDetails";// 我的菜单详情

	public static final String GET_MY_MENU_LIST = brinotraWebRootURL
			+ "V2/Food/GetMyMenuList";// 获得我的菜单的清单

	public static final String DELETE_USER_MENU = brinotraWebRootURL
			+ "V2/Food/DeleteUserMenu";// 删除一个菜单

	public static final String UN_BIND_MALL_CARD = brinotraWebRootURL
			+ "MallCard/UnbindMallCard";// 解绑商场会员卡

	public static final String UPLOAD_POINT_IMG = brinotraWebRootURL
			+ "v2/bonus/UploadPosTicket";// 上传小票积分图片

	public static final String GET_MALLVIPCARD = brinotraWebRootURL
			+ "MallCard/MyMallCard_V2";// 获得商场VIP卡

	/**
	 * These unversioned Gift/ fields are separate from the V2/Gift fields above, such as
	 * GET_MALL_GIFT_LIST.
	 */
	public static final String GET_GIFTEXCHANGELIST = brinotraWebRootURL
			+ "Gift/GetList";// 获得礼品兑换list

	public static final String GIFTEXCHANGE = brinotraWebRootURL
			+ "Gift/ExchangeGift";// 礼品兑换

	public static final String GET_MYGIFTEXCHANGELIST = brinotraWebRootURL
			+ "Gift/MyExchangeList"; // 我的礼品兑换列表

	public static final String GET_MYGIFTEXCHANGEDETAILS = brinotraWebRootURL
			+ "Gift/ExchangeDetials";

	public static final String GET_MALLPOINTCHECKIN = brinotraWebRootURL
			+ "Point/CheckIn";// 商铺积分签到

	public static final String GET_NOTIFICATIONLIST = brinotraWebRootURL
			+ "Notification/GetList";// 获得通知

	public static final String GET_NOTIFICATIONDETAILS = brinotraWebRootURL
			+ "Notification/GetDetails";// 获得通知明细

	public static final String POST_MALL_QA = brinotraWebRootURL
			+ "Mall/AddComment";// 提交商场问答

	public static final String GET_MALL_QA = brinotraWebRootURL
			+ "Mall/MallCommentList";// 获得商场问答

	public static final String VIP_CARD_QR = brinotraWebRootURL
			+ "MallCard/GetMallCardQrCode";// 获得商场VIP卡二维码

	/**
	 * Differs from QUERY_POINT_V2 further down only in the letter case of mallcard. As Java
	 * strings the two are unequal.
	 */
	public static final String GET_MYMALLPOINT = brinotraWebRootURL
			+ "v2/mallcard/QueryPoint";// 查询商场积分

	public static final String GET_PROMOTIONS = brinotraWebRootURL
			+ "mall/GetTimeLimitPromotions";// 获得时间限定优惠

	public static final String GAME_LIST = brinotraWebRootURL
			+ "mall/GameList";// 游戏列表

	public static final String PRIZE_LIST = brinotraWebRootURL
			+ "mall/GameAwardsList";// 奖品列表

	public static final String PRIZE_DETAILS = brinotraWebRootURL
			+ "mall/GameAwardsDetails";// 奖品详情

	/**
	 * Built on WFJRootURL, so in test mode it targets the test member host chosen there rather
	 * than the test web host.
	 */
	public static final String WFJ_MALL_REGISTER_VIPCARD = WFJRootURL
			+ "Register"; // 会员卡注册

	/**
	 * Three card-registration paths coexist: WFJ_MALL_REGISTER_VIPCARD on WFJRootURL, plus this
	 * one and V3/MallCard/Register on the web root. Under the same switch, the first can land on a
	 * different host from the other two.
	 */
	public static final String MALL_REGISTER_VIPCARD_V2 = brinotraWebRootURL
			+ "v2/mallcard/register";// 注册商场会员卡

	public static final String MALL_REGISTER_VIPCARD_V3 = brinotraWebRootURL
			+ "V3/MallCard/Register";// 注册商场会员卡

	public static final String BIND_VIP_CARD = brinotraWebRootURL
			+ "v2/mallcard/Bind";// 绑定会员卡

	public static final String BIND_VIP_CARD_V3 = brinotraWebRootURL
			+ "v3/mallcard/Bind";// 绑定会员卡

	/**
	 * The XYH-prefixed card fields here and below all sit under v2/mallcard with a YGXY method
	 * prefix, and they stay on the web root.
	 */
	public static final String XYH_BIND_VIP_CARD = brinotraWebRootURL
			+ "v2/mallcard/YGXYBindCard";// 绑定会员卡

	public static final String REFRESH_VIP_CARD_V2 = brinotraWebRootURL
			+ "v2/mallcard/Refresh";// 刷新商场MALLCARD信息(更新)

	public static final String JF_CARD_LIST = brinotraWebRootURL
			+ "v2/mallcard/GetSZJFCardInfo";// 获取积分卡信息

	public static final String GET_REFEREE_NUM = brinotraWebRootURL
			+ "v2/mallcard/GetRecommend";// 获取推荐人

	public static final String ADD_REFEREE_NUM = brinotraWebRootURL
			+ "v2/mallcard/UpdateRecommend";// 更新推荐人

	/**
	 * The field name has no version, while the path method is GetPromotionList_V2.
	 */
	public static final String GET_DISCOUNTLIST = brinotraWebRootURL
			+ "Promotion/GetPromotionList_V2";// 优惠列表v2

	public static final String DISCOUNT_DETAILS = brinotraWebRootURL
			+ "Promotion/Details_V2";// 获得优惠券的细节(V2)

	public static final String GET_DISCOUNTLIST_MYFAV = brinotraWebRootURL
			+ "Promotion/GetFavoriteShopPromotionList";// 收藏商家的优惠列表

	public static final String GET_MALLPROMOTIONLIST = brinotraWebRootURL
			+ "Promotion/GetActivityList";// 商场活动列表

	public static final String POST_COMMENT_V2 = brinotraWebRootURL
			+ "Comment/AddShopComment_V2";// 添加商家评论(V2)

	public static final String GET_COMMENTLIST_V2 = brinotraWebRootURL
			+ "Comment/GetList_V2";// 评论列表(V2)

	public static final String POST_MOVIE_COMMENT_V2 = brinotraWebRootURL
			+ "Comment/AddMovieComment_V2";// 要求新的电影评论

	public static final String GET_MALL_COMMENTLIST = brinotraWebRootURL
			+ "Comment/MallCommentList";// 商场评论列表

	public static final String GET_COMMENTLIST_DETAILS = brinotraWebRootURL
			+ "Comment/Details";// 评论详情

	public static final String SHOPLIKE = brinotraWebRootURL
			+ "shop/addlikecount";// 商家点赞

	public static final String MALLLIKE = brinotraWebRootURL
			+ "mall/addlikecount";// 添加点赞商场购物中心

	public static final String FAV_SHOP = brinotraWebRootURL
			+ "favorite/addshop";// 收藏商家

	public static final String FAV_MALL = brinotraWebRootURL
			+ "favorite/addmall";// 收藏商场

	public static final String DEL_FAV_MALL = brinotraWebRootURL
			+ "favorite/DeleteMallFavorited";// 取消收藏商场

	public static final String JOINPROMOTION = brinotraWebRootURL
			+ "promotion/joinpromotion";// 加入优惠

	/**
	 * Paired with JOINPROMOTION above, which uses the lower-case promotion/joinpromotion path
	 * without the _V2 suffix.
	 */
	public static final String JOINPROMOTIONV2 = brinotraWebRootURL
			+ "Promotion/JoinPromotion_V2";// 加入优惠券

	public static final String MY_COUPONS = brinotraWebRootURL
			+ "promotion/GetMyPromotions_V2";// 获取我的优惠券

	public static final String MY_COUPONS_DETAILS = brinotraWebRootURL
			+ "Promotion/TicketDetails_V2";// 获取优惠券细节

	/**
	 * Built on brinotraWebRootURL, not WFJRootURL, despite its prefix.
	 */
	public static final String WFJ_AUTH = brinotraWebRootURL
			+ "v2/user/Wfj_MobileAuth";

	public static final String MY_FAV = brinotraWebRootURL
			+ "favorite/getlist";// 获得我的收藏list

	public static final String MY_FAV_DEL = brinotraWebRootURL
			+ "favorite/delete";// 删除一个收藏对象

	public static final String MY_FAVSHOPLIST = brinotraWebRootURL
			+ "Shop/GetFavBrandShopList";// 获取收藏的品牌商家列表

	public static final String SHOP_REGISTER_VIPCARD = brinotraWebRootURL
			+ "UsersCard/GetShopCard_V2"; // 领取商家会员卡

	public static final String SHOP_VIPCARD_DETAILS = brinotraWebRootURL
			+ "UsersCard/ShopCardDetails_V2"; // 商家会员卡详情

	/**
	 * The unversioned sibling of MY_VIPCARDS_V2. Both paths sit under UsersCard/ on the same root.
	 */
	public static final String MY_VIPCARDS = brinotraWebRootURL
			+ "UsersCard/MyCards";// 我的会员卡

	public static final String GET_CATEGORY = brinotraWebRootURL
			+ "mall/GetCategory";// 得到分类列表

	public static final String XYH_MODIFY_VIPCARD_INFO = brinotraWebRootURL
			+ "v2/mallcard/YGXYUpdateCardInfo";

	public static final String XYH_GET_VIPCARD_INFO = brinotraWebRootURL
			+ "v2/mallcard/YGXYGetAllCardInfo";/* 获取VIPCARD详细信息用于修改 */

	public static final String GET_PARKDETAILS = brinotraWebRootURL
			+ "Park/Details_V2";// 获得停车场详细信息V2

	public static final String PARKLOG_ADD = brinotraWebRootURL
			+ "ParkLog/Add_V2";// 添加停车信息V2

	public static final String IS_EXISTS_PARKING_NO = brinotraWebRootURL
			+ "v2/Park/IsExistsParkingNo";// 验证输入 返回true 表示存在 false 未找到

	public static final String PARKLOG_INFO = brinotraWebRootURL
			+ "ParkLog/Get";// 获取停车记录

	public static final String PARKLOG_LEAVE = brinotraWebRootURL
			+ "ParkLog/LeavePark";// 用户离开停车

	public static final String PARKLOG_MYPARKLIST = brinotraWebRootURL
			+ "ParkLog/GetList_V2";// 停车记录列表

	public static final String PARKLOG_MYPARKLOGDETAILS = brinotraWebRootURL
			+ "ParkLog/Details_V2";// 停车记录详情

	/**
	 * Requests location and fee together through GetCarLocAndParkFee. GET_CAR_PARK_FEE below uses
	 * the separate GetCarParkFee path.
	 */
	public static final String OARKING_PAYMENT = brinotraWebRootURL
			+ "v2/ParkFee/GetCarLocAndParkFee";// 获取车辆位置和停车费

	public static final String PARK_PAYMENT = brinotraWebRootURL
			+ "v2/ParkFee/Pay";// 提交支付

	public static final String PARK_LIST = brinotraWebRootURL
			+ "v2/Park/GetMallParkList"; // 获取停车场列表

	/**
	 * PARK_LIST above uses v2/Park/GetMallParkList, while this field uses Park/GetList_V2. They
	 * are two separate park-list paths.
	 */
	public static final String GET_PARKLIST = brinotraWebRootURL
			+ "Park/GetList_V2";// 停车场列表

	public static final String PARK_DETAILS = brinotraWebRootURL
			+ "v2/Park/GetDetails";

	public static final String GET_CAR_PARK_FEE = brinotraWebRootURL
			+ "v2/parkfee/GetCarParkFee";// 获取停车费

	/**
	 * DealPayingOrder appears under Groupon, Product and v2/parkfee, so each area has its own
	 * status-refresh path.
	 */
	public static final String REFRESH_PARKORDER_STATUS = brinotraWebRootURL
			+ "v2/parkfee/DealPayingOrder";// 刷新停车订单状态

	public static final String GET_MALLPARKINFO = brinotraWebRootURL
			+ "Mall/GetMallParkInfo";// 获取商场停车信息

	public static final String GET_PARKLOG_BY_CARNUMBER = brinotraWebRootURL
			+ "v2/Park/GetParkLatestParkLog";// 通过车牌号码得到最近的停车记录

	public static final String PARKLOG_PLATEGETCAR = brinotraWebRootURL
			+ "v2/park/GetCarLocation"; // 通过车牌搜索得到车的位置信息
	
	public static final String PARKLOG_DETAILS_BY_PARK_NUMBER = brinotraWebRootURL
			+ "ParkLog/GetParkDetails"; // 通过停车点搜索得到车的位置信息
	
	public static final String Park_HaveParkNumList = brinotraWebRootURL
			+ "v2/park/GetEmptySpaceList"; // 获取空车位列表
	
	public static final String PARK_PAYMENT_LIST = brinotraWebRootURL
			+ "v2/parkfee/OrderList"; // 获取停车缴费列表
	
	public static final String PARK_PAYMENT_DETAILS = brinotraWebRootURL
			+ "v2/parkfee/OrderDetails"; // 获取停车缴费详情
	
	public static final String PARK_GET_INVOCICE = brinotraWebRootURL
			+ "v2/parkfee/GetParkingLot"; // 获取停车发票标题
	
	public static final String PARK_INVOCICE_DETILS = brinotraWebRootURL
			+ "v2/parkfee/ParkingLotDetails"; // 获取停车发票详情

	/**
	 * These Ticket/ queue fields are a separate family from the V2/Food LineUp ones, such as
	 * GET_MY_QUEUE_LIST and CANCEL_MY_QUEUE, and both families stay defined.
	 */
	public static final String MY_QUEUE = brinotraWebRootURL
			+ "Ticket/GetList";// 我的排队列表

	public static final String MY_QUEUE_DELETE = brinotraWebRootURL
			+ "Ticket/Cancel";// 取消排队

	public static final String MY_QUEUE_GetAgain = brinotraWebRootURL
			+ "Ticket/GetTicketAgain";// 重新取号

	public static final String Push_AddConfig = brinotraWebRootURL
			+ "Push/AddPushConfig";// 添加推送配置

	/**
	 * One of two push-config paths, alongside Push/AddPushConfig above. The UMENG_PUSH flag near
	 * the top is a separate compile-time switch and is not referenced by either field.
	 */
	public static final String ADD_UMENG_PUSH_CONFIG = brinotraWebRootURL
			+ "Push/AddAndriodPushConfig";

	public static final String GETMALLSUPPORTNAV = brinotraWebRootURL
			+ "Mall/SupportNav";// 商场是否支持导航

	public static final String GETAPITOKEN = brinotraWebRootURL
			+ "APIToken/GetAPIAuthorization";// 获取令牌API
	/**
	 * 积分查询接口
	 */
	public static final String WFJ_POINT_QueryYearPoint = WFJRootURL
			+ "QueryYearPoint";/* 年积分查询 */
	/**
	 * The point queries, bind and refresh in this group use WFJRootURL. They switch between test
	 * and production member hosts with getApi and ignore the mall id.
	 */
	public static final String WFJ_POINT_QueryDayPoint = WFJRootURL
			+ "QueryDayPoint";/* 日积分查询 */
	public static final String WFJ_POINT_QueryPointDetail = WFJRootURL
			+ "QueryPointDetail";/* 积分明细查询 */
	/**
	 * Shares the Bind method name with BIND_VIP_CARD, but the two are built on different roots and
	 * so reach different hosts.
	 */
	public static final String WFJ_VIPCARD_BIND = WFJRootURL + "Bind";/* 绑定会员卡 */
	public static final String WFJ_VIPCARD_REFRESH = WFJRootURL
			+ "Refresh";/* 更新 */
	// 收藏
	public static final String GET_FAVORITE_LIST = brinotraWebRootURL
			+ "Favorite/GetList";/* 获取收藏列表 */
	/**
	 * Differs from MY_FAV_DEL's favorite/delete only in letter case, just as GET_FAVORITE_LIST
	 * differs from MY_FAV. The strings are unequal in Java.
	 */
	public static final String DELETE_FAVORITE = brinotraWebRootURL
			+ "Favorite/Delete";/* 删除收藏 */
	public static final String GET_V3_COUNT = brinotraWebRootURL
			+ "v2/user/GetNoticeFavoriteAndCheckinCount";/* 获取通知、收藏和签到计数 */
	public static final String GET_MY_PAGE_ALL_COUNTS = brinotraWebRootURL
			+ "/V2/User/GetMyPageAllCounts";/* 获取我的页面的信息 */
	public static final String ACTIVITY_SUMMARY = brinotraWebRootURL
			+ "ActivitySummary/List";/* 活动摘要清单 */
	public static final String GET_USER_RIGHT_LIST = brinotraWebRootURL
			+ "UserRight/GetList";/* 会员权益清单 */
	public static final String GET_USER_RIGHT_DETAIL = brinotraWebRootURL
			+ "UserRight/GetDetails";/* 会员权益详情 */
	public static final String GET_ECARD_LIST = brinotraWebRootURL
			+ "ECard/GetList";/* 电子卡列表 */
	public static final String GET_ECARD_DETAIL = brinotraWebRootURL
			+ "ECard/GetDetails";/* 电子卡详情 */
	public static final String APPLY_ECARD = brinotraWebRootURL
			+ "ECard/ApplyECard";/* 申请电子卡 */
	/**
	 * Upper-case MallCard here, lower-case mallcard in GET_MYMALLPOINT; otherwise the paths match.
	 */
	public static final String QUERY_POINT_V2 = brinotraWebRootURL
			+ "v2/MallCard/QueryPoint";/* 查询积分 */
	public static final String GET_VIP_CARD_BONUS = brinotraWebRootURL
			+ "v3/mallCard/GetVipCardBonus";/* 获取会员积分V3 */
	public static final String QUERY_CONSUME = brinotraWebRootURL
			+ "V2/MallCard/QueryConsume";/* 查询消费 */
	public static final String XJS_QUERY_POINT_DETAILS = brinotraWebRootURL
			+ "V2/MallCard/QuerySHXSJBonusDetails";/* 积分明细查询 */
	public static final String VIP_GIFT_LIST = brinotraWebRootURL
			+ "V2/MallCard/GetGiftList";/* 礼物清单 */
	public static final String GET_GIFT_CATEGORY_LIST = brinotraWebRootURL
			+ "V2/Gift/GetGiftCategoryList";/* 获得礼品分类 */
	public static final String VIP_PREFERENTIAL_TICKETS_LIST = brinotraWebRootURL
			+ "V2/MallCard/GetMyPromotions";/* 获得优惠清单 */
	public static final String GET_MEMBER_ACTIVITY_LIST = brinotraWebRootURL
			+ "Promotion/GetMallMemberActivityList";/* 会员活动 */
	public static final String JOYCITY_MEMBER = brinotraWebRootURL
			+ "v2/MallCard/JoycityMember";/* 获取会员信息 */
	public static final String SHDYC_JOYCITY = brinotraWebRootURL
			+ "v2/user/Register_ShJoycity";/* 用户注册 */
	public static final String SHDYC_CHECK_MIBILE = brinotraWebRootURL
			+ "v2/user/CheckFindPwdMobile_ShJoycity";/* 校验手机号码 */
	public static final String SHDYC_FIND_PWD = brinotraWebRootURL
			+ "v2/user/FindPwd_ShJoycity";/* 找回密码 */

	public static final String GET_USER_CARD = brinotraWebRootURL
			+ "v3/User/GetVipCard";// 获取会员卡

	/**
	 * The v3/User registration fields RegisterBindCard, RegisterOpenCard and Register, together
	 * with CHECK_PARAMERTER, are independent paths. None is derived from another.
	 */
	public static final String USER_REGISTER_BIND_VIP_CARD_V3 = brinotraWebRootURL
			+ "v3/User/RegisterBindCard";// 注册绑定卡

	public static final String RESET_PASSWORD_V3 = brinotraWebRootURL // 重置密码
			+ "v3/User/ResetPassword";

	public static final String USER_REGISTER_OPENCARD_V3 = brinotraWebRootURL
			+ "v3/User/RegisterOpenCard";// 注册并开卡

	public static final String USER_REGISTER_V3 = brinotraWebRootURL
			+ "v3/User/Register";// 注册

	public static final String CHECK_PARAMERTER = brinotraWebRootURL
			+ "v3/User/CheckOpenCard";// 检查开卡参数

	/**
	 * UPDATE_CARDINFO and GET_VIPCARD_INFO further down use the same method names under
	 * v2/mallcard; this field and the one below are their v3 counterparts.
	 */
	public static final String MODIFY_VIP_CARD_INFO_V3 = brinotraWebRootURL
			+ "v3/MallCard/UpdateCardInfo";// VIP修改信息

	public static final String GET_VIP_CARD_INFO_V3 = brinotraWebRootURL
			+ "v3/MallCard/GetCardInfoForUpdate";// 获取VIP卡更新信息

	public static final String REGISTER_SETTING = brinotraWebRootURL
			+ "v3/user/getMallCardSetting";// 注册设置

	public static final String ACTIVITY_GIFT_LIST = brinotraWebRootURL
			+ "ActivityGiftCoupon/GetList";// 活动礼券列表

	public static final String ACTIVITY_GIFT_DETAILS = brinotraWebRootURL
			+ "ActivityGiftCoupon/GetDetails";// 活动礼券详情

	public static final String XYH_HOTRECOMMEND = brinotraWebRootURL
			+ "Mall/GetMallHotRecommend";/* 热门推荐 */

	public static final String GET_SHOP_ACTIVITY = brinotraWebRootURL
			+ "v2/MallEvent/GetShopActivity";/* 获取店铺活动 */
	/**
	 * Notices can be read through two paths: v2/MallEvent/ReadUserNotice here and
	 * v2/UserNotice/ReadUserNoticeByNoticeID in RED_MESSAGE.
	 */
	public static final String READ_USER_NOTICE = brinotraWebRootURL
			+ "v2/MallEvent/ReadUserNotice";/* 读取消息通知 */
	public static final String GET_SHOP_ACTIVITY_ID = brinotraWebRootURL
			+ "v2/mallevent/GetShopIDByMacAndUUID";/* 根据MAC和UUID获取店铺ID */
	public static final String GROUPON_AND_PRODUCT = brinotraWebRootURL
			+ "Mall/MallGrouponAndProduct";/* 得到团购和销售 */

	public static final String MESSAGE_LIST = brinotraWebRootURL
			+ "v2/UserNotice/GetList";// 提供通知列表
	public static final String RED_MESSAGE = brinotraWebRootURL
			+ "v2/UserNotice/ReadUserNoticeByNoticeID";// 阅读消息

	public static final String GET_ACTIVITY_BY_INNER_LOC = brinotraWebRootURL
			+ "v2/MallEvent/GetShopActivityByInnerLoc";// 根据室内位置获取店铺活动

	/**
	 * Each IS_MALL_HAVE_* check has a matching list path: hot activity pairs with
	 * MALL_ACTIVITY_LIST, and hot promotion with MALL_PROMOTION_LIST.
	 */
	public static final String IS_MALL_HAVE_HOT_ACTIVITY = brinotraWebRootURL
			+ "Promotion/IsMallHaveHotActivity";// 商场是否有热门活动

	public static final String MALL_ACTIVITY_LIST = brinotraWebRootURL
			+ "Promotion/MallActivityList";// 商场活动列表

	public static final String IS_MALL_HAVE_PROMOTION = brinotraWebRootURL
			+ "Promotion/IsMallHaveHotPromotion";// 商场是否有热门优惠

	public static final String MALL_PROMOTION_LIST = brinotraWebRootURL
			+ "Promotion/MallPromotionList";// 商场优惠列表

	public static final String PROMOTION_DETAIL_V3 = brinotraWebRootURL
			+ "Promotion/Details_V3";// 优惠细节

	public static final String GET_PROMOTION_COUPON = brinotraWebRootURL
			+ "Promotion/GetPromotionCoupon";// 获得有关优惠券

	public static final String PROMOTION_COUPON_LIST = brinotraWebRootURL
			+ "Promotion/PromotionCouponList";// 优惠券列表

	public static final String PROMOTION_COUPON_DETAIL = brinotraWebRootURL
			+ "Promotion/CouponDetails";// 优惠券详细

	public static final String GET_BLOCK_FLOORLIST = brinotraWebRootURL
			+ "Mall/GetBlockAndFloorList";/* 搜索块和楼层列表 */

	/**
	 * Like every root-based field, it is fixed at class initialization. It points at whichever
	 * host getApi and the mall id selected then, whatever the switch holds afterwards.
	 */
	public static final String CHANGE_API = brinotraWebRootURL
			+ "Mall/ChangeApi";/* 改变API */

	public static final String VIP_REGISTER_IS_CODE = brinotraWebRootURL
			+ "V2/MallCard/IsValidateVCode";/* 会员卡注册是否需要验证码 */

	public static final String UPDATE_CARDINFO = brinotraWebRootURL
			+ "v2/mallcard/UpdateCardInfo";// VIP修改信息

	public static final String GET_VIPCARD_INFO = brinotraWebRootURL
			+ "v2/mallcard/GetCardInfoForUpdate";// 获取VIP卡更新信息

	public static final String GET_AREA_INFO = brinotraWebRootURL
			+ "mall/GetCities";// 获取所有城市

	public static final String GET_VIPCARD_OPTIONS = brinotraWebRootURL
			+ "v2/mallcard/GetCardOptions";// 获取会员卡选项

	public static final String GET_FLOOR_PROMOTIONS = brinotraWebRootURL
			+ "Promotion/GetFloorPromotionShopList";// 楼层优惠商家列表

	public static final String GET_PHOTO_PHOTOLIST = brinotraWebRootURL
			+ "photo/PhotoList";// 图片列表

	public static final String UPDATE_CARD_PASSWORD_V3 = brinotraWebRootURL
			+ "v3/mallCard/UpdateCardPassword";// 更新密码v3

	public static final String LIANG_SHI_JU_GET_COUNT = brinotraWebRootURL
			+ "MMall/User/WantProcessingOrderCount";// 获取处理中的订单数
	
	public static final String UPLOAD_VERSION = brinotraWebRootURL
			+ "Home/UpdateHomeTemplateVersion";// 首页模板 上传版本
	
	public static final String GET_VERSION = brinotraWebRootURL
			+ "Home/GetHomeTemplateVersion";// 首页模板 获得版本
	
	public static final String UPLOAD_TEMPALE_ONE_INFO = brinotraWebRootURL
			+ "Home/UpdateHomeTemplate_v2";// 首页模版1 上传信息
	
	public static final String GET_TEMPALE_ONE_INFO = brinotraWebRootURL
			+ "Home/GetHomeTemplateInfo_v2";// 首页模版1 获取信息
	
	public static final String UPLOAD_TEMPALE_TWO_INFO = brinotraWebRootURL
			+ "Home/UpdateHomeTemplate1";// 首页模版2 上传信息
	
	public static final String GET_TEMPALE_TWO_INFO = brinotraWebRootURL
			+ "Home/GetHomeTemplateInfo1";// 首页模版2 获取信息
	
	public static final String UPLOAD_TAB_INFO = brinotraWebRootURL
			+ "Home/UpdateHomeTab";// 首页模版底部栏 上传信息
	
	public static final String GET_TAB_INFO = brinotraWebRootURL
			+ "Home/GetHomeTemplateInfoTab";// 首页模版底部栏 获取信息
	
	public static final String UPLOAD_APP_ITEM_LOCATION = brinotraWebRootURL
			+ "Home/UpdateHomeTemplateSort";// 首页模板 上传排序
	
	public static final String GET_APP_ITEM_LOCATION = brinotraWebRootURL
			+ "Home/GetHomeTemplateInfoSort";// 首页模板 获取排序
	
	public static final String GET_TEMPALE_THREE_INFO = brinotraWebRootURL
			+ "Home/GetTempleteActivity";// 首页模版3 获取信息

	public static final String UPLOAD_BEHAVIOR = brinotraWebRootURL
			+ "V2/UserAction/Add";// 上传行为
	
	public static final String CHECK_VIP_BONUS = brinotraWebRootURL
			+ "v3/mallCard/CheckVipBonus";// 检查会员积分

	/**
	 * The v3 fields at the end spell the controller mallCard, with a lower-case m, while others
	 * use MallCard or mallcard. Each is sent exactly as written.
	 */
	public static final String LOTTERY_ORDER_LIST = brinotraWebRootURL
			+ "v3/Lottery/OrderList";// 抽奖订单列表

	public static final String GET_PLATE_NOS = brinotraWebRootURL
			+ "v3/mallCard/GetPlateNos";// 获取与会员卡关联的车牌

	public static final String BIND_PLATE_NO = brinotraWebRootURL
			+ "v3/mallCard/BindPlateNo";// 会员卡绑定车牌

	public static final String REFUND_DETAILS = brinotraWebRootURL
			+ "Groupon/RefundDetails";// 退款详情

	public static final String GET_MEMBER_COUPON = brinotraWebRootURL
			+ "v3/mallCard/GetMemberCoupon";// 会员优惠券

	public static final String GET_UPGRADE = brinotraWebRootURL
			+ "v3/mallCard/GetUpgrade";// 升级列表

	public static final String UPGRADE = brinotraWebRootURL
			+ "v3/mallCard/Upgrade";// 升级

	/**
	 * A separate nested class holding key strings. Its fields are compile-time constants, so
	 * reading them initializes neither this class nor Constant and triggers none of the root
	 * lookups.
	 */
	public static class ShowMsgActivity {
		public static final String STitle = "showmsg_title"; // 标题
		public static final String SMessage = "showmsg_message"; // 内容
		public static final String BAThumbData = "showmsg_thumb_data"; // 图片数据
	}

	/**
	 * Returns true only when the stored value, read through ChangeApiData.getApi, equals "true"
	 * ignoring case. Null, empty or any other text yields false. Class initialization calls it
	 * several times, once per field or helper that checks it.
	 */
	public static boolean getApi() {
		// Read on every call, with no caching in this method. It depends on
		// BrinotraApplication.getInstance() being available when Constant first initializes.
		String isChange = ChangeApiData
				.getApi(BrinotraApplication.getInstance()
						.getApplicationContext());
		// The emptiness check runs first, so a null value never reaches equalsIgnoreCase. Example:
		// "TRUE" gives true, while "1" or "yes" gives false.
		if (!TextUtils.isEmpty(isChange)&&isChange.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}
	/**
	 * Selects the web root. Mall id 77 has its own production host, every other id uses the
	 * default host, and both cases use the same test host when getApi is true.
	 */
	private  static  String getUrl(){
		// Unlike the two helpers below, this method reads the mall id before checking the test
		// switch, so Common.checkMall runs even in test mode.
		int mallId = Common.checkMall(BrinotraApplication.getInstance()
				.getApplicationContext());
		String url;
		// Example: mall 77 with getApi false yields the mall-77 production host, while mall 5 with
		// getApi true yields the shared test host.
		if (mallId == 77) {
			url = getApi()?"http://test.api.vendor.example/":"http://api.client.example/";
		} else {
			url = getApi()?"http://test.api.vendor.example/":"http://api.vendor.example/";
		}
		return url;
	}
	/**
	 * Returns the root stored in APP_HOME_TEMPLATE. The test switch wins outright; otherwise mall
	 * id 77 picks its own production host and any other id picks the default.
	 */
	private static String getAppHomeTemplateUrl() {
		// Returning early in test mode means Common.checkMall is not called at all on this path.
		if(getApi()){
			return "http://test.lapp.vendor.example/";
		}
		String url;
		 int mallId = Common.checkMall(BrinotraApplication.getInstance()
		 .getApplicationContext());
		 // Any id other than 77, including whatever value checkMall returns when no mall is set,
		 // falls to the default host.
		 if (mallId == 77) {
		 url = "http://lapp.client.example/";
		 } else {
		 url = "http://lapp.vendor.example/";
		 }
		return url;
	}
	/**
	 * Picks the GIS root used by ROUTE_DATA and WFJ_POSTER, with the same order of choice as
	 * getAppHomeTemplateUrl: the test switch first, then the mall id.
	 */
	private static String getGisUrl() {
		// In test mode the mall id is ignored and checkMall is never called.
		if(getApi()){
			return "http://test.gis.vendor.example/";
		}
		String url;
		int mallId = Common.checkMall(BrinotraApplication.getInstance()
				.getApplicationContext());
		// Example: mall 77 in production gives the mall-77 GIS host, and any other id gives the
		// default GIS host.
		if (mallId == 77) {
			url = "http://gis.client.example/";
		} else {
			url = "http://gis.api.vendor.example/";
		}
		return url;
	}
}
