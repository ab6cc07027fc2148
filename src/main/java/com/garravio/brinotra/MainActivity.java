/*
 * Hosts the app's main tabbed screen, with one FrameLayout per tab and a fragment created lazily
 * into each container the first time that tab is shown. Only the selected container is visible.
 * onCreate starts the SDKs, registers the login and sign-out receivers and binds the views.
 * initInfo then builds the home fragment and the tab bar; MainUtil can call initInfo again once
 * mall info arrives. The tab JSON delivered by HomeTab records which tabs exist, and that record
 * later decides whether a home item opens a tab or a separate activity, and which fragment is
 * rebuilt after account changes. The back key unwinds nested states before a double-press exit.
 */
package com.garravio.brinotra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.activity.ActivitiesFragment;
import com.garravio.brinotra.activity.ActivitiesMainFragmentV4;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.WifiInternetFragment;
import com.garravio.brinotra.home.HomeFragment;
import com.garravio.brinotra.internet.InternetAuth;
import com.garravio.brinotra.mall.MallListActivityV2;
import com.garravio.brinotra.map.MapFragment;
import com.garravio.brinotra.message.MessageFragment;
import com.garravio.brinotra.more.MoreFragment;
import com.garravio.brinotra.preferential.PreferentialFragment;
import com.garravio.brinotra.preferential.PreferentialMainFragmentV4;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.shop.ShopListFragment;
import com.garravio.brinotra.user.AccountActivity;
import com.garravio.brinotra.user.UserFragmentV5;
import com.garravio.brinotra.user.action.UserActionUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.CrashHandler;
import com.garravio.brinotra.util.MainUtil;
import com.garravio.brinotra.util.MallUtil;
import com.garravio.brinotra.util.MapUtil;
import com.garravio.brinotra.util.SignUtil;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.util.UmengPushUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.util.app.XtjUtil;
import com.garravio.brinotra.vipcard.MallVipCardFragmentV2;
import com.garravio.brinotra.webview.FavoriteWebViewFragment;
import com.garravio.brinotra.webview.MallEventWebViewActivity;
import com.garravio.brinotra.webview.MobileMallWebViewFragment;
import com.garravio.brinotra.webview.ServiceWebViewFragment;
import com.garravio.brinotra.widget.home.HomeTab;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.map.MapLocationMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

	/**
	 * Holds the tab bar view; setTabClick empties and refills it each time initInfo runs.
	 */
	private LinearLayout tab;
	
	/**
	 * Every tab pairs a fragment field with a FrameLayout container. A null fragment means the
	 * next setFragment for that tab creates a new one and puts it into the container with replace.
	 */
	private HomeFragment homeFragment;//首页
	private FrameLayout homeFra;
	private PreferentialFragment preferentialFragment;//优惠券
	private FrameLayout preferentialFra;
	private ActivitiesFragment activityFragment;//活动
	/**
	 * Only one of preferentialFragment and preferentialFragmentV4 is used, chosen by
	 * ReleaseConfig.isOldPreferential. Both go into main_preferential. The activities pair just
	 * below works the same way with isOldActivity.
	 */
	private PreferentialMainFragmentV4 preferentialFragmentV4;
	private FrameLayout activitiesFra;
	private ActivitiesMainFragmentV4 activityFragmentV4;
	
	private UserFragmentV5 userFragment;//我的
	private FrameLayout userFra;
	private MoreFragment moreFragment;//更多
	private FrameLayout moreFra;
	private MessageFragment messageFragment;//消息
	private FrameLayout messageFra;
	private MallVipCardFragmentV2 vipCardFragment;//会员卡
	private FrameLayout vipCardFra;
	
	private ServiceWebViewFragment serviceFragment;
	private FrameLayout serviceFra;
	private MobileMallWebViewFragment mobileMallFragment;
	private FrameLayout mobileMallFra;
	private ShopListFragment shopListFragment;
	private FrameLayout shopListFra;
	private MapFragment mapFragment;
	private FrameLayout mapFra;
	private WifiInternetFragment wifiFragment;//wifi
	private FrameLayout wifiFra;
	private LookingForwardFragment waitFragment;
	private FrameLayout waitFra;
	private FavoriteWebViewFragment favoriteFragment;
	private FrameLayout favoriteFra;
	
	/**
	 * Set only when a result with resultCode 1000 comes back from a request other than 1000. Here
	 * the values are only logged.
	 */
	private String floorId = "";
	private String floorName = "";

	/**
	 * setFragment compares its type against these fields, while startActivityOrFragment and the
	 * VIP/message login check pass HomeWidgetUtil constants directly. Both paths pick the same tab
	 * only while each field keeps its constant's value.
	 */
	public int home = HomeWidgetUtil.TAB_HOME;
	public int preferential = HomeWidgetUtil.TAB_PREFERENTIAL;
	public int activities = HomeWidgetUtil.TAB_ACTIVITIES;
	public int user = HomeWidgetUtil.TAB_USER;
	public int more = HomeWidgetUtil.TAB_MORE;
	public int message = HomeWidgetUtil.TAB_MESSAGE;
	public int vipCard = HomeWidgetUtil.TAB_VIP;
	
	public int service = HomeWidgetUtil.TAB_SERVICE;
	public int mobileMall = HomeWidgetUtil.TAB_MOBILE_MALL;
	public int shopList = HomeWidgetUtil.TAB_SHOP_LIST;
	public int map = HomeWidgetUtil.TAB_MAP;
	public int wifi = HomeWidgetUtil.TAB_WIFI_INTERNET;
	public int wait = HomeWidgetUtil.TAB_WAIT;
	public int favorite = HomeWidgetUtil.TAB_FAVORITE;
	
	/**
	 * Created in onCreate before create() is called. Its mall-info listener re-runs initInfo,
	 * which rebuilds every tab.
	 */
	private MainUtil mainUtil = null;
	private LoginBroadcastReceiver mBroadcastReceiver;
	private signOutBroadcastReceiver mSignOutBroadcastReceiver;
	private StartActivityUtil startActivityUtil;
	/**
	 * Reset to false in setTabClick and set to true only when the loaded tab data contains a
	 * TAB_MORE entry.
	 */
	public static boolean isTabMore = false;
	/**
	 * Set to true when the loaded tab data includes the matching tab. onActivityResult reads
	 * isTabUser and isTabVipCard to choose which fragment to rebuild after an account change.
	 */
	private boolean isTabUser = false;//首页是否有"我的"这个Tab
	private boolean isTabVipCard = false;//首页是否有“我VIP卡”这个Tab
	
	/**
	 * Set to true by the sign-success callback in startActivity. The next time the user tab is
	 * shown, or refreshUser runs with an existing user fragment, getTopCount is called once and
	 * the flag is cleared.
	 */
	private boolean readUserSign = false;
	
	/**
	 * Each setFragment or refreshUser call replaces this with a new transaction, so it always
	 * holds the most recent one. The resultCode 500 branch of onActivityResult uses it.
	 */
	private FragmentTransaction ft;
	
	/**
	 * Stays null until HomeTab finishes loading. While it is null, startActivityOrFragment sends
	 * every item to startActivity instead of matching it to a tab.
	 */
	private JSONArray tabJsonArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getViews must run before initInfo, because setFragment toggles the containers and
		// setTabClick fills the tab bar.
		setContentView(R.layout.main_v2);

		Common.uploadBehavior(this, UserActions.UserActionEnum.AppStart, getLocalClassName());
		
		// Starts the shared library context with an app id and key, then gives it the mall id from
		// the R.string.mid resource and the debug flag from Constant.getApi().
		AppContext.init(getApplicationContext(), 10001, "YOUR_APP_KEY");
		AppContext.setMallId(getResources().getString(R.string.mid));
		AppContext.setDebugMode(Constant.getApi());
		
		MapUtil.mapInits(getApplicationContext());
		new UmengPushUtil().startPushServer(getApplicationContext());
		
		mainUtil = new MainUtil(this);

		// The receivers are kept in fields so that onDestroy can unregister the same instances it
		// registered here.
		mBroadcastReceiver = new LoginBroadcastReceiver();
		mSignOutBroadcastReceiver = new signOutBroadcastReceiver();
		registerReceiver();
		registerSignOutReceiver();

		getViews();
		initInfo();

		// The listener runs initInfo a second time when MainUtil has mall info, which drops and
		// recreates every tab fragment.
		mainUtil.create(getIntent(), new MainUtil.IMallInfoListener() {
			@Override
			public void getMallInfo() {
				initInfo();
			}
		});

		setUserInfo();
	}

	/**
	 * Writes the stored uid and token to a "beacons" file in the app's files directory, where the
	 * Bluetooth configuration reads user info.
	 */
	private void setUserInfo() {
		String uid = UserData.getUserUID(this);
		String token = UserData.getUserToken(this);
		Common.writeUserInfo(getFilesDir().getAbsolutePath() + "/beacons", uid, token);// 蓝牙配置用户信息
	}

	/**
	 * Opens a new MallConfigDB on every call, so the click handlers below query it several times
	 * per tap.
	 */
	private MallConfig getMallConfig() {
		MallConfigDB mallConfigDB = new MallConfigDB(this);
		return mallConfigDB.getMallConfig();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes onResume's mainUtil.resume(getIntent()) see this intent rather than the
		// one that started the activity.
		setIntent(intent);
		
		boolean gotoUser = intent.getBooleanExtra("gotoUser", false);
		if(gotoUser){
			// A gotoUser extra of true switches to the user tab and reports the page view, as a
			// direct tap would.
			setFragment(user, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hands the current intent to MainUtil together with a listener that routes any item it
		// produces through startActivity(JSONObject). getMyState then refreshes the unread badge
		// on every resume.
		mainUtil.resume(getIntent(), new HomeWidgetUtil.IClickListener() {
			@Override
			public void clickListener(JSONObject jsonObject){
				startActivity(jsonObject);
			}
		});
		getMyState();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map location manager and unregisters both receivers that onCreate
		// registered.
		MapLocationMgr.getInstance().destory(getApplicationContext());
		// 解除广播
		unLoginReceiver();
		unRegisterSignOutReceiver();
	}

	/**
	 * 登录广播
	 * */
	public void registerReceiver() {
		// A new Receiver helper is made on each call. Registration depends only on the receiver
		// instance passed in, which the unregister calls reuse.
		new Receiver().registerBoradcastReceiver(this, mBroadcastReceiver);
	}

	public void unLoginReceiver() {
		new Receiver().unRegisterBoradcastReceiver(this, mBroadcastReceiver);
	}

	/**
	 * 注销广播
	 * */
	public void registerSignOutReceiver() {
		new Receiver().registerSignOutBoradcastReceiver(this, mSignOutBroadcastReceiver);
	}

	public void unRegisterSignOutReceiver() {
		new Receiver().unRegisterSignOutBoradcastReceiver(this, mSignOutBroadcastReceiver);
	}

	/**
	 * Reacts only to the "com.brinotra.login" action. If the mall's check-in type is 1 it signs in
	 * automatically. A usable token discards and rebuilds the user fragment, and refreshHome runs
	 * either way.
	 */
	class LoginBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.brinotra.login")) {

				if (getMallConfig().getCheckInType() == 1) {
					SignUtil.sign(MainActivity.this, null);
				}

				String strToken = UserData.getUserToken(MainActivity.this);
				// Rejects a null token, an empty one, and the literal string "null".
				if (strToken != null && !"".equals(strToken) && !"null".equals(strToken)) {
					userFragment = null;
					refreshUser();
				}

				refreshHome();
			}
		}
	}

	/**
	 * On "com.brinotra.login.out" it discards the user fragment and has refreshUser put a new one
	 * into main_user.
	 */
	class signOutBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Common.println("mBroadcastReceiver:" + intent.getAction());
			if (intent.getAction().equals("com.brinotra.login.out")) {
				userFragment = null;// 首页"我的"界面实例
				refreshUser();
			}
		}

	}
	
	/**
	 * Two callbacks come back from MallUtil. The data callback puts the mall name ("n") and icon
	 * ("p") on homeFragment, which initInfo creates before calling this. The config callback signs
	 * in automatically when the check-in type is 1.
	 */
	private void getMallInfo(){
		//获取商场信息
		MallUtil.initMallInfo(this, new MallUtil.IDataLoadCompletedLinstener() {
			@Override
			public void onDataLoadCompleted(JSONObject jsonObject) {
				homeFragment.setMallName(jsonObject.optString("n"));
				homeFragment.setMallIcon(jsonObject.optString("p"));
			}
		}, new MallUtil.MallConfigCompletedLinstener() {
			@Override
			public void onMallConfigCompleted() {
				//商场配置加载完成后自动签到
				if (getMallConfig().getCheckInType() == 1) {
					SignUtil.sign(MainActivity.this, null);
				}
			}
		});
	}

	/**
	 * Binds the tab bar and the fourteen tab containers declared in main_v2.
	 */
	private void getViews() {
		tab = (LinearLayout) findViewById(R.id.home_tab);
		homeFra = (FrameLayout) findViewById(R.id.main_home);
		preferentialFra = (FrameLayout) findViewById(R.id.main_preferential);
		activitiesFra = (FrameLayout) findViewById(R.id.main_activity);
		userFra = (FrameLayout) findViewById(R.id.main_user);
		moreFra = (FrameLayout) findViewById(R.id.main_more);
		messageFra = (FrameLayout) findViewById(R.id.main_message);
		vipCardFra = (FrameLayout) findViewById(R.id.main_card);
		serviceFra = (FrameLayout) findViewById(R.id.main_service);
		mobileMallFra = (FrameLayout) findViewById(R.id.main_mobile_mall);
		shopListFra = (FrameLayout) findViewById(R.id.main_shop_list);
		mapFra = (FrameLayout) findViewById(R.id.main_map);
		wifiFra = (FrameLayout) findViewById(R.id.main_wifi);
		waitFra = (FrameLayout) findViewById(R.id.main_wait);
		favoriteFra = (FrameLayout) findViewById(R.id.main_favorite);
	}

	/**
	 * Nulls every fragment reference so that each tab is rebuilt on its next display; replace
	 * swaps out any fragment still in a container. Home is shown before getMallInfo so its
	 * callbacks find homeFragment set.
	 */
	private void initInfo() {
		
		// The StartActivityUtil is recreated too, so item launches after a mall change use the new
		// instance.
		startActivityUtil = new StartActivityUtil(MainActivity.this);
		
		homeFragment = null;
		moreFragment = null;
		userFragment = null;
		preferentialFragmentV4 = null;
		preferentialFragment = null;
		activityFragmentV4 = null;
		activityFragment = null;
		messageFragment = null;
		vipCardFragment = null;
		serviceFragment = null;
		mobileMallFragment = null;
		mapFragment = null;
		shopListFragment = null;
		wifiFragment = null;
		waitFragment = null;
		favoriteFragment = null;
		
		setFragment(home, false);

		setTabClick();
		
		getMallInfo();
		
	}

	/**
	 * Asks for counts only when a non-empty token is stored, posting an empty parameter map to
	 * GET_V3_COUNT. The "unc" value, which optInt turns into 0 when missing, becomes the tab
	 * badge. Network errors only log the HTTP status, and a logged-out user gets a badge of 0.
	 */
	public void getMyState() {
		String userToken = UserData.getUserToken(MainActivity.this);
		if (userToken != null && !"".equals(userToken)) {
			Map<String, String> map = new HashMap<String, String>();
			WebAPI.getInstance(this).requestPost(Constant.GET_V3_COUNT, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Common.println(response);
					try {
						JSONObject json = new JSONObject(response);
						int unc = json.optInt("unc");
						homeTab.setMyStatus(unc);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (error.networkResponse != null) {
						Common.println("error.networkResponse:" + error.networkResponse.statusCode);
					}
				}
			});
		}else{
			homeTab.setMyStatus(0);
		}
	}

	/**
	 * Initialised when the activity object is constructed, before onCreate, so it exists in every
	 * method even though it is declared after getMyState.
	 */
	private HomeTab homeTab  = new HomeTab();
	
	private void setTabClick() {
		// Clears the old bar and isTabMore before adding the newly built tab view. isTabMore only
		// becomes true again if the fresh data contains a more tab.
		tab.removeAllViews();
		isTabMore = false;
		tab.addView(homeTab.initHomeTab(this, new HomeWidgetUtil.IClickListener() {
			@Override
			public void clickListener(JSONObject jsonObject) {

				// Each tab entry carries its tab code in "t". Codes not listed here do nothing.
				int type = jsonObject.optInt("t");
				if (type == HomeWidgetUtil.TAB_HOME) {
					setFragment(home, false);
				} else if (type == HomeWidgetUtil.TAB_PREFERENTIAL) {
					// Preferential, activities, VIP, shop list and map need both the mall config
					// and the mall info to be stored. When a tab's wait flag is set it opens
					// LookingForwardActivity instead of the tab; when the data is missing only a
					// toast is shown.
					if (getMallConfig() != null && new MallInfoDB(MainActivity.this).getMallInfo() != null) {
						if (getMallConfig().isPromotionWait()) {
							startWaitActivity(HomeWidgetUtil.PREFERENTIAL_LIST);
						} else {
							setFragment(preferential, false);
						}
					} else {
						Toast.makeText(MainActivity.this, "商场信息尚未配置完成，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} else if (type == HomeWidgetUtil.TAB_ACTIVITIES) {
					if (getMallConfig() != null && new MallInfoDB(MainActivity.this).getMallInfo() != null) {
						if (getMallConfig().isActivitiesWait()) {
							startWaitActivity(HomeWidgetUtil.ACTIVITIES_LIST);
						} else {
							setFragment(activities, false);
						}
					} else {
						Toast.makeText(MainActivity.this, "商场信息尚未配置完成，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} else if (type == HomeWidgetUtil.TAB_USER) {
					// Only the user tab passes true here, so a tapped user tab is reported as a
					// page view, while refreshes after login are not.
					setFragment(user, true);
				} else if (type == HomeWidgetUtil.TAB_MORE) {
					setFragment(more, false);
				} else if (type == HomeWidgetUtil.TAB_MESSAGE) {
					setFragment(message, false);
				} else if (type == HomeWidgetUtil.TAB_WIFI_INTERNET) {
					setFragment(wifi, false);
				} else if (type == HomeWidgetUtil.TAB_FAVORITE) {
					setFragment(favorite, false);
				} else if (type == HomeWidgetUtil.TAB_VIP) {
					if (getMallConfig() != null && new MallInfoDB(MainActivity.this).getMallInfo() != null) {
						if (getMallConfig().isVipWait()) {
							startWaitActivity(HomeWidgetUtil.VIP_CARD);
						} else {
							setFragment(vipCard, false);
						}
					} else {
						Toast.makeText(MainActivity.this, "商场信息尚未配置完成，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} else if (type == HomeWidgetUtil.TAB_SERVICE) {
					setFragment(service, false);
				} else if (type == HomeWidgetUtil.TAB_MOBILE_MALL) {
					
					// When Common.checkMall returns 89, a mobile-mall entry with an empty "weburl"
					// shows the wait fragment instead of the web view. Every other mall always
					// gets the web view.
					if(Common.checkMall(MainActivity.this) == 89){
						Common.println("json == " + jsonObject);
						String weburl = jsonObject.optString("weburl");
						if(TextUtils.isEmpty(weburl)){
							setFragment(wait, false);
						}else{
							setFragment(mobileMall, false);
						}
					}else{
						setFragment(mobileMall, false);
					}
				} else if (type == HomeWidgetUtil.TAB_SHOP_LIST) {
					if (getMallConfig() != null && new MallInfoDB(MainActivity.this).getMallInfo() != null) {
						if (getMallConfig().isShopWait()) {
							// The shop-list wait path passes the SHOP_LIST item code, which
							// startWaitActivity accepts.
							startWaitActivity(HomeWidgetUtil.SHOP_LIST);
						} else {
							setFragment(shopList, false);
						}
					} else {
						Toast.makeText(MainActivity.this, "商场信息尚未配置完成，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} else if (type == HomeWidgetUtil.TAB_MAP) {
					if (getMallConfig() != null && new MallInfoDB(MainActivity.this).getMallInfo() != null) {
						if (getMallConfig().isMapWait()) {
							startWaitActivity(HomeWidgetUtil.MAP);
						} else {
							setFragment(map, false);
						}
					} else {
						Toast.makeText(MainActivity.this, "商场信息尚未配置完成，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, new HomeTab.IDataLoadCompletedLinstener() {
			@Override
			public void onDataLoadCompleted(JSONArray jsonArray) {
				
				// Stores the tab list for startActivityOrFragment and scans each entry's "t" to
				// record whether the bar has more, user and VIP tabs.
				tabJsonArray = jsonArray;
				
				if(tabJsonArray != null){
					for (int i = 0; i < tabJsonArray.length(); i++) {
						JSONObject tabJsonObject = tabJsonArray.optJSONObject(i);
						if (tabJsonObject.optInt("t") == HomeWidgetUtil.TAB_MORE) {
							isTabMore = true;
						}
						if (tabJsonObject.optInt("t") == HomeWidgetUtil.TAB_USER) {
							isTabUser = true;
						}
						if (tabJsonObject.optInt("t") == HomeWidgetUtil.TAB_VIP) {
							isTabVipCard = true;
						}
					}
				}
			}
		}));

	}

	/**
	 * Puts a new user fragment into main_user when there is none, or refreshes its top count after
	 * a sign-in. It never changes visibility or the selected tab. commitAllowingStateLoss avoids
	 * an IllegalStateException when this runs from a receiver or a result after the state was
	 * saved.
	 */
	private void refreshUser() {
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		if (userFragment == null) {
			userFragment = new UserFragmentV5();
			ft.replace(R.id.main_user, userFragment, user + "");
		} else {
			if (readUserSign) {
				readUserSign = false;
				userFragment.getTopCount();
			}
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Reports the tab click and blocks the VIP and message tabs for a logged-out user before
	 * anything changes. Otherwise it shows the tab's container, creates its fragment if needed,
	 * reports the page and commits one transaction.
	 */
	public void setFragment(final int type, boolean uploadUserFragment) {
		UserActionUtil.homeTabClickUpload(this, type);
		if (type == HomeWidgetUtil.TAB_VIP || type == HomeWidgetUtil.TAB_MESSAGE) {
			if (!UserUtil.isLogin(MainActivity.this)) {
				return;
			}
		}
		
		Common.println("type ==== " + type);
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		
		// Visibility switches at once, while the fragment is added only when the transaction
		// commits at the end.
		setViewVisibility(type);
		
		if (type == home) {
			if (homeFragment == null) {
				// The home fragment gets three callbacks: item taps routed through
				// startActivityOrFragment, a mall switch, and a QR scan.
				homeFragment = new HomeFragment(new HomeFragment.IStartItem() {//home
						@Override
						public void startItem(JSONObject jsonObject) {
							if (jsonObject != null) {
								startActivityOrFragment(jsonObject);
							}
						}
					}, new View.OnClickListener() {//切换商场
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MainActivity.this, MallListActivityV2.class);
							Common.println("startActivity:" + MallData.getCity(MainActivity.this));
							intent.putExtra("city", MallData.getCity(MainActivity.this));
							// Opens the mall list with request code 500. onActivityResult acts on
							// a resultCode of 500, not on this request code.
							startActivityForResult(intent, 500);
						}
					}, new View.OnClickListener() {//扫一扫
						@Override
						public void onClick(View v) {
							// For a Tjdyc mall, scanning needs a logged-in user; otherwise nothing
							// happens. Other malls always open the scanner, and Cydyc malls add
							// isPoints. A scan result comes back with resultCode 1234.
							if (TjdycUtil.isTjdycByMid(MainActivity.this)) {
								if (UserUtil.isLogin(MainActivity.this)) {
									if (Constant.getApi()) {
										Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
										startActivityForResult(intent, 1234);
									} else {
										Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
										startActivityForResult(intent, 1234);
									}
								}
							} else {
								Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
								if (CydycUtil.isCydycByMid(MainActivity.this)) {
									intent.putExtra("isPoints", true);
								}
								startActivityForResult(intent, 1234);
							}
						}
					});
				ft.replace(R.id.main_home, homeFragment, home + "");
			}
			// Reports the page by its class name with the "class " prefix removed. "class
			// com.garravio.brinotra.home.HomeFragment" becomes
			// "com.garravio.brinotra.home.HomeFragment".
			Common.uploadGoForward(this,homeFragment.getClass().toString().replace("class ", ""));
		} else if (type == preferential) {
			if(ReleaseConfig.isOldPreferential(this)){
				if (preferentialFragment == null) {
					preferentialFragment = new PreferentialFragment(false, new PreferentialFragment.Callback() {
						@Override
						public void startFragment() {

						}
					});
					ft.replace(R.id.main_preferential, preferentialFragment, preferential + "");
				}
				Common.uploadGoForward(this, preferentialFragment.getClass().toString().replace("class ", ""));
			}else{
				if (preferentialFragmentV4 == null) {
					preferentialFragmentV4 = new PreferentialMainFragmentV4(false, MainActivity.this);
					ft.replace(R.id.main_preferential, preferentialFragmentV4, preferential + "");
				}
				Common.uploadGoForward(this, preferentialFragmentV4.getClass().toString().replace("class ", ""));
			}
		} else if (type == activities) {
			if(ReleaseConfig.isOldActivity(MainActivity.this)){
				if (activityFragment == null) {
					activityFragment = new ActivitiesFragment(false);
					ft.replace(R.id.main_activity, activityFragment, activities + "");
				}
				Common.uploadGoForward(this, activityFragment.getClass().toString().replace("class ", ""));
			}else{
				if (activityFragmentV4 == null) {
					activityFragmentV4 = new ActivitiesMainFragmentV4(false, MainActivity.this);
					ft.replace(R.id.main_activity, activityFragmentV4, activities + "");
				}
				Common.uploadGoForward(this, activityFragmentV4.getClass().toString().replace("class ", ""));
			}
		} else if (type == user) {
			if(userFragment == null){
				userFragment = new UserFragmentV5();
				ft.replace(R.id.main_user, userFragment, user + "");
			}else{
				if (readUserSign) {
					readUserSign = false;
					userFragment.getTopCount();
				}
			}
			// Page views for the user tab are reported only when uploadUserFragment is true, that
			// is, for direct taps and gotoUser intents.
			Common.println("uploadUserFragment == " + uploadUserFragment);
			if(uploadUserFragment){
				Common.uploadGoForward(this, userFragment.getClass().toString().replace("class ", ""));
			}
		} else if (type == more) {
			if(moreFragment == null){
				moreFragment = new MoreFragment();
				ft.replace(R.id.main_more, moreFragment, more + "");
			}
			Common.uploadGoForward(this, moreFragment.getClass().toString().replace("class ", ""));
		} else if (type == message) {
			if(messageFragment == null){
				messageFragment = new MessageFragment(false);
				ft.replace(R.id.main_message, messageFragment, message + "");
			}
			Common.uploadGoForward(this, messageFragment.getClass().toString().replace("class ", ""));
		} else if (type == vipCard) {
			if(vipCardFragment == null){
				vipCardFragment = new MallVipCardFragmentV2(false,-1);
				ft.replace(R.id.main_card, vipCardFragment, vipCard + "");
			}
			Common.uploadGoForward(this, vipCardFragment.getClass().toString().replace("class ", ""));
		} else if (type == service) {
			if(serviceFragment == null){
				serviceFragment = new ServiceWebViewFragment();
				ft.replace(R.id.main_service, serviceFragment, service + "");
			}
			Common.uploadGoForward(this, serviceFragment.getClass().toString().replace("class ", ""));
		} else if (type == mobileMall) {
			if(mobileMallFragment == null){
				mobileMallFragment = new MobileMallWebViewFragment();
				ft.replace(R.id.main_mobile_mall, mobileMallFragment, mobileMall + "");
			}
			Common.uploadGoForward(this, mobileMallFragment.getClass().toString().replace("class ", ""));
		} else if (type == shopList) {
			if(shopListFragment == null){
				shopListFragment = new ShopListFragment(false, this);
				ft.replace(R.id.main_shop_list, shopListFragment, shopList + "");
			}
			Common.uploadGoForward(this, shopListFragment.getClass().toString().replace("class ", ""));
		} else if (type == map) {
			if(mapFragment == null){
				mapFragment = new MapFragment(Common.getMid(this), false);
				ft.replace(R.id.main_map, mapFragment, map + "");
			}
			Common.uploadGoForward(this, mapFragment.getClass().toString().replace("class ", ""));
		} else if (type == wait) {
			if(waitFragment == null){
				waitFragment = new LookingForwardFragment();
				ft.replace(R.id.main_wait, waitFragment, wait + "");
			}
			Common.uploadGoForward(this, waitFragment.getClass().toString().replace("class ", ""));
		} else if (type == wifi) {
			if(wifiFragment == null){
				wifiFragment = new WifiInternetFragment(new WifiInternetFragment.IStartItem() {//wifi
					@Override
					public void startItem(JSONObject jsonObject) {
						if (jsonObject != null) {
							startActivityOrFragment(jsonObject);
						}
					}
				});
				ft.replace(R.id.main_wifi, wifiFragment, wifi + "");
			}
			Common.uploadGoForward(this, wifiFragment.getClass().toString().replace("class ", ""));
		} else if (type == favorite) {
			if(favoriteFragment == null){
				favoriteFragment = new FavoriteWebViewFragment();
				ft.replace(R.id.main_favorite, favoriteFragment, favorite + "");
			}
			Common.uploadGoForward(this, favoriteFragment.getClass().toString().replace("class ", ""));
		}

		// Committed even when every fragment already existed and the transaction has no
		// operations.
		ft.commitAllowingStateLoss();

	}
	
	/**
	 * Highlights the tab in the bar, hides every container and then shows the one matching type.
	 * An unmatched type leaves all of them hidden.
	 */
	private void setViewVisibility(int type) {
		homeTab.selectItem(type);
		
		homeFra.setVisibility(View.GONE);
		preferentialFra.setVisibility(View.GONE);
		activitiesFra.setVisibility(View.GONE);
		userFra.setVisibility(View.GONE);
		moreFra.setVisibility(View.GONE);
		messageFra.setVisibility(View.GONE);
		vipCardFra.setVisibility(View.GONE);
		serviceFra.setVisibility(View.GONE);
		mobileMallFra.setVisibility(View.GONE);
		shopListFra.setVisibility(View.GONE);
		mapFra.setVisibility(View.GONE);
		wifiFra.setVisibility(View.GONE);
		waitFra.setVisibility(View.GONE);
		favoriteFra.setVisibility(View.GONE);
		
		if (type == home) {
			homeFra.setVisibility(View.VISIBLE);
		} else if (type == preferential) {
			preferentialFra.setVisibility(View.VISIBLE);
		} else if (type == activities) {
			activitiesFra.setVisibility(View.VISIBLE);
		} else if (type == user) {
			userFra.setVisibility(View.VISIBLE);
		} else if (type == more) {
			moreFra.setVisibility(View.VISIBLE);
		} else if (type == message) {
			messageFra.setVisibility(View.VISIBLE);
		} else if (type == vipCard) {
			vipCardFra.setVisibility(View.VISIBLE);
		} else if (type == service) {
			serviceFra.setVisibility(View.VISIBLE);
		} else if (type == mobileMall) {
			mobileMallFra.setVisibility(View.VISIBLE);
		} else if (type == shopList) {
			shopListFra.setVisibility(View.VISIBLE);
		} else if (type == map) {
			mapFra.setVisibility(View.VISIBLE);
		} else if (type == wifi) {
			wifiFra.setVisibility(View.VISIBLE);
		} else if (type == wait) {
			waitFra.setVisibility(View.VISIBLE);
		} else if (type == favorite) {
			favoriteFra.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Routes home and WiFi items. With the mall data stored and tabs loaded, an item whose type
	 * matches a tab in the bar switches to that tab, or opens the wait activity and returns when
	 * the tab's wait flag is set. For example, VIP_CARD with TAB_VIP present calls
	 * setFragment(TAB_VIP), which needs a login. Without a matching tab, startActivity handles the
	 * item.
	 */
	private void startActivityOrFragment(JSONObject jsonObject) {

		if (getMallConfig() != null && new MallInfoDB(MainActivity.this).getMallInfo() != null) {
			Common.println("jsonObject == " + jsonObject);
			int itemType = jsonObject.optInt("type");
			boolean isStartFragment = false;// 是否启动Fragment
			if(tabJsonArray != null){
				for (int i = 0; i < tabJsonArray.length(); i++) {
					JSONObject tabJsonObject = tabJsonArray.optJSONObject(i);
					int tabType = tabJsonObject.optInt("t");
					
					HomeWidgetUtil.println("tabType:" + tabType + ":itemType:" + itemType);
					
					// Items pair with tab types here: PREFERENTIAL_LIST, ACTIVITIES_LIST, MORE and
					// VIP_CARD each open their tab, and both WIFI_INTERNET and APP_DOWNLOAD open
					// the WiFi tab.
					if (tabType == HomeWidgetUtil.TAB_PREFERENTIAL && itemType == HomeWidgetUtil.PREFERENTIAL_LIST) {
						isStartFragment = true;
						if (getMallConfig().isPromotionWait()) {
							startWaitActivity(HomeWidgetUtil.PREFERENTIAL_LIST);
							return;
						}
						setFragment(HomeWidgetUtil.TAB_PREFERENTIAL, false);
					} else if (tabType == HomeWidgetUtil.TAB_ACTIVITIES && itemType == HomeWidgetUtil.ACTIVITIES_LIST) {
						isStartFragment = true;
						if (getMallConfig().isActivitiesWait()) {
							startWaitActivity(HomeWidgetUtil.ACTIVITIES_LIST);
							return;
						}
						setFragment(HomeWidgetUtil.TAB_ACTIVITIES, false);
					} else if (tabType == HomeWidgetUtil.TAB_MORE && itemType == HomeWidgetUtil.MORE) {
						isStartFragment = true;
						setFragment(HomeWidgetUtil.TAB_MORE, false);
					} else if (tabType == HomeWidgetUtil.TAB_VIP && itemType == HomeWidgetUtil.VIP_CARD) {
						isStartFragment = true;
						if (getMallConfig().isVipWait()) {
							startWaitActivity(HomeWidgetUtil.VIP_CARD);
							return;
						}
						setFragment(HomeWidgetUtil.TAB_VIP, false);
					} else if (tabType == HomeWidgetUtil.TAB_WIFI_INTERNET && itemType == HomeWidgetUtil.WIFI_INTERNET) {
						isStartFragment = true;
						setFragment(HomeWidgetUtil.TAB_WIFI_INTERNET, false);
					}else if (tabType == HomeWidgetUtil.TAB_WIFI_INTERNET && itemType == HomeWidgetUtil.APP_DOWNLOAD) {
						isStartFragment = true;
						setFragment(HomeWidgetUtil.TAB_WIFI_INTERNET, false);
					}

				}
				// Stays false when no tab in the bar matched, and the item then goes to
				// StartActivityUtil.
				if (!isStartFragment) {
					startActivity(jsonObject);
				}
			}else{
				startActivity(jsonObject);
			}
			
		} else {
			Toast.makeText(MainActivity.this, "商场信息尚未配置完成，请稍后再试", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * An overload taking a JSONObject, separate from Activity.startActivity(Intent). A check-in
	 * reload reloads the home fragment, and a successful sign-in sets readUserSign so the user tab
	 * refreshes its count.
	 */
	private void startActivity(JSONObject jsonObject){
		
		startActivityUtil.startActivity(jsonObject, new StartActivityUtil.CheckInReloadLinstener() {
			@Override
			public void onCheckInReload() {
				reload();
			}
		}, new StartActivityUtil.SignSuccessLinstener() {
			@Override
			public void onSignSuccess() {
				readUserSign = true;
			}
		});
		
	}

	/**
	 * Opens LookingForwardActivity only for the listed item codes; any other type does nothing.
	 */
	private void startWaitActivity(int type) {
		if (type == HomeWidgetUtil.SHOP_LIST || type == HomeWidgetUtil.SHOP_DETAILS || type == HomeWidgetUtil.FOOD_LIST
				|| type == HomeWidgetUtil.FOOD_DETAILS || type == HomeWidgetUtil.GROUPON_LIST
				|| type == HomeWidgetUtil.GROUPON_DETAILS || type == HomeWidgetUtil.PARK_LIST
				|| type == HomeWidgetUtil.PARK_DETAILS || type == HomeWidgetUtil.VIP_CARD
				|| type == HomeWidgetUtil.ACTIVITIES_LIST || type == HomeWidgetUtil.ACTIVITIES_DETAILS
				|| type == HomeWidgetUtil.PARK_LIST || type == HomeWidgetUtil.PARK_DETAILS
				|| type == HomeWidgetUtil.SALE_LIST || type == HomeWidgetUtil.SALE_DETAILS
				|| type == HomeWidgetUtil.MOVIE_LIST || type == HomeWidgetUtil.MOVIE_DETAILS || type == HomeWidgetUtil.MAP
				|| type == HomeWidgetUtil.PREFERENTIAL_LIST) {

			Intent intent = new Intent(this, LookingForwardActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * True for 2 seconds after the first back press on the home tab, so a second press within that
	 * time exits.
	 */
	boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(serviceFragment != null && serviceFra.getVisibility() == View.VISIBLE){
				if(serviceFragment.canGoBack()){
					serviceFragment.goBack();
					return true;
				}
			}
			
			if(mobileMallFragment != null && mobileMallFra.getVisibility() == View.VISIBLE){
				if(mobileMallFragment.canGoBack()){
					mobileMallFragment.goBack();
					return true;
				}
			}
			
			if(shopListFragment != null && shopListFragment.onKeyDown()){
				return true;
			}
			
			if(mapFragment != null && mapFragment.checkPopLayer() == true){
				mapFragment.closePopLayer();
				return true;
			}
			
			// Any tab other than home returns to home before the exit prompt appears.
			if(homeFra.getVisibility() == View.GONE){
				setFragment(home, false);
				return true;
			}
			if (!isExit) {
				isExit = true;
				Toast.makeText(getApplicationContext(), "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
				// After 2000 ms the message reaches mHandler, which clears isExit and re-arms the
				// prompt.
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				// For Cydyc malls it calls InternetAuth.exit and waits 500 ms on this thread
				// before finishing and ending the process with System.exit(0).
				if (CydycUtil.isCydycByMid((this))) {
					InternetAuth auth = new InternetAuth(MainActivity.this);
					auth.exit();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				finish();
				System.exit(0);
			}
			return false;
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, in both directions, before the framework handling.
		CrashHandler.getInstance().sendPreviousReportsToServer();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Any message it receives clears isExit. Only the delayed back-press message is sent to it
	 * here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	private void reload() {
		homeFragment.reload();
	}

	/**
	 * Only Xtj-type apps reinitialise the home scroll after a login or account change.
	 */
	public void refreshHome() {
		if (XtjUtil.isXtjByAppType(this)) {
			homeFragment.initScroll();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000) {// 登录，修改，注销
			if (resultCode == 1000 || resultCode == AccountActivity.LOGIN_OUT || resultCode == AccountActivity.MODIFY) {

				userFragment = null;// 首页"我的"界面实例
				vipCardFragment = null;// 首页"会员卡"界面实例
				
				refreshHome();

				Common.println("isTabUser == " + isTabUser);
				Common.buryPrintln("isTabUser == " + isTabUser);
				if (isTabUser) {
					Common.println("setFragment(user)");
					refreshUser();
				} else if (isTabVipCard) {
					// Unlike the user path, this one makes the VIP tab the visible one.
					setFragment(vipCard, false);
				}
			}
		} else if (resultCode == 1000) {
			if (data != null) {
				floorId = data.getStringExtra("floorId");
				floorName = data.getStringExtra("floorName");
				Common.println("floorId:" + floorId + ":floorName:" + floorName);
			}
		} else if (resultCode == 500) {
			// After a mall change, initInfo recreates every tab and the tab bar, and the new
			// HomeFragment replaces the old one in main_home.
			ft.remove(homeFragment);
			initInfo();
		} else if (resultCode == 1234) {
			// Passes the scanned text from the "str" extra to MultiQRUtil. Codes that combine an
			// event and a shop go to mCallBack, and other items go through
			// startActivity(JSONObject).
			String str = data.getStringExtra("str");
			Common.println("str==" + str);
			MultiQRUtil mqu = new MultiQRUtil(this);
			mqu.checkQR(str, mCallBack, new HomeWidgetUtil.IClickListener() {
				@Override
				public void clickListener(JSONObject jsonObject) {
					startActivity(jsonObject);
				}
			});
		}
	}

	/**
	 * Shows a dialog whose two buttons lead to event details or shop details. Type 1 opens the
	 * event web view with its url, message, name, id and the calling class; any other type opens
	 * ShopDetailsActivityV4 with the shop's sid.
	 */
	MultiQRUtil.MultiQRCallBack mCallBack = new MultiQRUtil.MultiQRCallBack() {

		@Override
		public void MultiCallBack(final String url, final String message, final String name, final int eventID, final int eventSid) {

			LoadingDialog loadingDialog = new LoadingDialog();
			loadingDialog.alertDialogCallback(MainActivity.this, "消息", message, "进入活动详情", "进入商户详情", new LoadingDialog.CallbackListener() {
				@Override
				public void callback(int type) {
					if (type == 1) {
						Intent intent = new Intent(MainActivity.this, MallEventWebViewActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("msg", message);
						intent.putExtra("n", name);
						intent.putExtra("id", eventID);
						intent.putExtra("preActivity", getLocalClassName());
						startActivity(intent);
					} else {
						Intent intent = new Intent(MainActivity.this, ShopDetailsActivityV4.class);
						intent.putExtra("sid", eventSid);
						startActivity(intent);
					}
				}
			});
		}
		
	};

}
