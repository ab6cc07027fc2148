/*
 * Turns a home-screen entry, given as a JSON object with a "type" code plus fields such as "id",
 * "sid" and "url", into the screen that entry stands for. startActivity first requires stored mall
 * config and mall info, records the click, then branches on the type. Most feature branches read a
 * per-feature wait flag from mall config and, when it is set, open a placeholder through
 * startWaitActivity instead. Movie entries without a cinema id go through movieClick, which reads
 * the cinema list cached in the local DB; getCinemaJson fills that cache over the network, from
 * the constructor and again whenever movieClick finds it empty. Many branches cast the context to
 * Activity, so callers are expected to pass an Activity.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.LookingForwardActivity;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.activity.ActivitiesList;
import com.garravio.brinotra.activity.ActivitiesListActivityV4;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.db.CinemaListDB;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.db.ParkListDB;
import com.garravio.brinotra.food.FoodListActivityV2;
import com.garravio.brinotra.game.MallGameActivity;
import com.garravio.brinotra.game.MallGamePrizeDetailsActivity;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.groupon.GrouponListActivity;
import com.garravio.brinotra.mall.MallIntroductionActivity;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.map.MapGotoActivity;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.movie.CinemaActivity;
import com.garravio.brinotra.movie.MovieDetailsActivityV3;
import com.garravio.brinotra.movie.MovieListActivityV3;
import com.garravio.brinotra.park.CarParkDetailsActivity;
import com.garravio.brinotra.park.CarParkListActivity;
import com.garravio.brinotra.park.SearchCarByPaymentActivity;
import com.garravio.brinotra.preferential.PreferentialActivity;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.preferential.PreferentialListActivityV4;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.sale.SaleListActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.shop.ShopListActivityV2;
import com.garravio.brinotra.user.RedPacket;
import com.garravio.brinotra.user.action.UserActionUtil;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV3;
import com.garravio.brinotra.user.xhgc.MallVipCarPointQueryActivity;
import com.garravio.brinotra.user.xhgc.MallVipConsumePointQueryActivity;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.vipcard.MallVipConsumeQueryActivityV2;
import com.garravio.brinotra.vipcard.MallVipPointsExchangeListActivityV2;
import com.garravio.brinotra.vipcard.MallVipPointsQureyListActivityV2;
import com.garravio.brinotra.webview.CydycFoodWebViewActivity;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.webview.OldWebViewActivity;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivityUtil {

	/**
	 * Used for DB access, toasts and starting screens; the branches that call
	 * startActivityForResult, finish or getLocalClassName cast it to Activity.
	 */
	private Context context;
	/**
	 * Last known cinema-list JSON. The network callback writes it, and movieClick overwrites it
	 * with the DB copy before each use.
	 */
	public String cinemaJson = "";

	/**
	 * Starts the cinema-list request at once, so the DB cache is likely filled before the user
	 * taps a movie entry.
	 */
	public StartActivityUtil(Context context) {
		this.context = context;
		cinemaJson = "";
		getCinemaJson();
	}

	/**
	 * Reads the config from the DB on every call, so startActivity sees the stored config at click
	 * time. It can be null; startActivity checks that before any branch dereferences it.
	 */
	private MallConfig getMallConfig() {
		return new MallConfigDB(context).getMallConfig();
	}

	/**
	 * Opens the placeholder screen only for the type codes listed here; for any other code the
	 * call does nothing.
	 */
	private void startWaitActivity(int type) {
			
		if (type == HomeWidgetUtil.SHOP_LIST	|| type == HomeWidgetUtil.SHOP_DETAILS
				|| type == HomeWidgetUtil.FOOD_LIST	|| type == HomeWidgetUtil.FOOD_DETAILS
				|| type == HomeWidgetUtil.GROUPON_LIST|| type == HomeWidgetUtil.GROUPON_DETAILS
				|| type == HomeWidgetUtil.PARK_LIST|| type == HomeWidgetUtil.PARK_DETAILS
				|| type == HomeWidgetUtil.VIP_CARD|| type == HomeWidgetUtil.ACTIVITIES_LIST
				|| type == HomeWidgetUtil.ACTIVITIES_DETAILS|| type == HomeWidgetUtil.PARK_LIST
				|| type == HomeWidgetUtil.PARK_DETAILS || type == HomeWidgetUtil.SALE_LIST
				|| type == HomeWidgetUtil.SALE_DETAILS || type == HomeWidgetUtil.MOVIE_LIST
				|| type == HomeWidgetUtil.MOVIE_DETAILS|| type == HomeWidgetUtil.MAP
				|| type == HomeWidgetUtil.STORE_VALUE_CAED|| type == HomeWidgetUtil.PREFERENTIAL_LIST) {
			
			Intent intent = new Intent(context, LookingForwardActivity.class);
			context.startActivity(intent);
		}

	}

	/**
	 * tag 1 leads to a movie list and tag 2 to the details of film fid; the cinema is chosen from
	 * the cached list rather than passed in.
	 */
	private void movieClick(int tag, int fid) {
		cinemaJson = "" + new CinemaListDB(context).getCinemaListInfo();
		// With an empty cache the user is told to retry and a new fetch starts, so a later tap can
		// find the data.
		if ( cinemaJson.equals("")||cinemaJson== null)
		{
			Toast.makeText(context, "影院列表信息尚未读取完成，请稍后再试",Toast.LENGTH_SHORT).show();
			getCinemaJson();
			return;
		}
		try {
			Common.println("影院数据:"+cinemaJson);
			JSONArray cinemaList = new JSONArray();
			// Expects an object whose "d" array holds the cinemas, each with an int "sid" and an
			// optional "url".
			JSONObject jsonObject = new JSONObject(cinemaJson);
			cinemaList = jsonObject.optJSONArray("d");
			// Chooses by cinema count: none shows a toast, more than one opens the cinema picker
			// with the whole JSON, and exactly one goes straight to that cinema. For example,
			// d=[{"sid":5}] opens MovieListActivityV3 with sid 5.
			if (tag == 1) {
				if (cinemaList == null || cinemaList.length() == 0) {
					Toast.makeText(context, "暂无影院数据", Toast.LENGTH_LONG).show();;
				}else if (cinemaList.length() >1) {
					Intent intent = new Intent(context, CinemaActivity.class);
					intent.putExtra("json", cinemaJson);
					context.startActivity(intent);
				} else{
					Intent intent = new Intent(context, MovieListActivityV3.class);
					intent.putExtra("sid",cinemaList.getJSONObject(0).optInt("sid"));
					// A non-empty url replaces the intent, so that cinema opens as a web page and
					// the sid extra is not carried over.
					if (!TextUtils.isEmpty(
							cinemaList.getJSONObject(0).optString("url"))
							&&cinemaList.getJSONObject(0).optString("url")!=null) {
						intent = new Intent(context, OldWebViewActivity.class);
						intent.putExtra("url", cinemaList.getJSONObject(0).optString("url"));
						
					}
					context.startActivity(intent);
				}
			}
			else if (tag == 2){
				// Details use the first cinema's sid. If "d" is present but empty,
				// getJSONObject(0) throws and control ends in the catch below without opening
				// anything.
				if (cinemaList != null) {
					Intent intent = new Intent(context,
							MovieDetailsActivityV3.class);
					intent.putExtra("sid",
							cinemaList.getJSONObject(0).optInt("sid"));
					intent.putExtra("fid", fid);
					context.startActivity(intent);
				}
			}
		} catch (JSONException e) {
			// A malformed cache only prints the stack trace; no screen opens and no message is
			// shown.
			e.printStackTrace();
		}
	}

	/**
	 * Posts pi=1 and ps=10 to the cinema-list endpoint. The call is asynchronous, so cinemaJson
	 * and the DB are only updated later, in the success listener.
	 */
	private void getCinemaJson() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", "1");
		map.put("ps", "10");
		Response.Listener<String> onNewPostSuccessListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println("影院数据加载完毕:" + response);
				// The raw response goes into both the field and the DB; movieClick reads the DB
				// copy, so the stored copy is what matters.
				cinemaJson = response;
				new CinemaListDB(context).insertCinemaListInfo(response);

			}

		};
		Response.ErrorListener onNewPostErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// Failures are only logged. The cache keeps its old content, and movieClick keeps
				// asking the user to retry while it stays empty.
				if (error != null) {
					Common.println("" + error.getMessage());

					if (error.networkResponse != null) {
						Common.println("" + error.networkResponse.statusCode);

					}
				}

			}
		};
		WebAPI.getInstance(context).requestPost(Constant.GET_CINEMA_LIST,
				map, onNewPostSuccessListener, onNewPostErrorListener);

	}

	/**
	 * The meaning of "id" depends on the type: a shop sid, a groupon gid, a pid for activities,
	 * preferential and sale details, a film fid, or a game prize aid. A "sid" of 0 on movie
	 * entries means no cinema was chosen.
	 */
	public void startActivity(JSONObject json,
			CheckInReloadLinstener checkInReloadLinstener,SignSuccessLinstener signSuccessListener) {
		// Every branch depends on mall data, so without either stored record nothing opens and a
		// toast is shown.
		if (getMallConfig() == null||new MallInfoDB(context).getMallInfo()==null) {
			Toast.makeText(context, "商场信息尚未配置完成，请稍后再试", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		HomeWidgetUtil.println("startActivity:" + json);
		int type = json.optInt("type");
		int id = json.optInt("id");
		int sid = json.optInt("sid");
		// The click is uploaded before branching, so entries that end up opening nothing are still
		// recorded.
		UserActionUtil.homeEntryClickUpload(context, type);
		if (type == HomeWidgetUtil.SHOP_LIST) {
			if (getMallConfig().isShopWait())
				startWaitActivity(HomeWidgetUtil.SHOP_LIST);
			else {
				Intent intent = new Intent(context, ShopListActivityV2.class);
				context.startActivity(intent);
			}
		}

		else if (type == HomeWidgetUtil.FOOD_LIST) {
			if (getMallConfig().isFoodWait())
				startWaitActivity(HomeWidgetUtil.FOOD_LIST);
			else {
				Intent intent ;
				// Malls matched by CydycUtil.isCydycByMid get a web-based food list instead of the
				// native one.
				if (CydycUtil.isCydycByMid(context)) {
					intent= new Intent(context,CydycFoodWebViewActivity.class);
				}
				else {
					intent= new Intent(context,FoodListActivityV2.class);
				}
				context.startActivity(intent);
			}
		} else if (type == HomeWidgetUtil.FOOD_DETAILS) {
			// Food details open the shop details screen, with the entry id as sid. The wait case
			// shows the FOOD_LIST placeholder.
			if (getMallConfig().isFoodWait())
				startWaitActivity(HomeWidgetUtil.FOOD_LIST);
			else {
				Intent intent = new Intent(context, ShopDetailsActivityV4.class);
				intent.putExtra("sid", id);
				context.startActivity(intent);
			}
		} else if (type == HomeWidgetUtil.GROUPON_LIST) {
			if (getMallConfig().isGrouponWait())
				startWaitActivity(HomeWidgetUtil.GROUPON_LIST);
			else {
				Intent intent;
				if (ReleaseConfig.isOldGroupon(context)) {
					intent = new Intent(context, GrouponListActivity.class);
					
				} else {
					intent = new Intent(context, GrouponListActivity.class);
				}
				context.startActivity(intent);
			}
		} 
		else if( type == HomeWidgetUtil.PARK_LIST)//停车场列表
		{
			if (getMallConfig().isParkingWait()) {
				startWaitActivity(HomeWidgetUtil.PARK_LIST);
			}
			else {
				// Picks the target from the cached mall and outside car-park lists: a single car
				// park opens its details directly, and anything else opens the list.
				JSONObject mmallCarParkList = new ParkListDB(context).getMallParkListInfo();
				JSONObject outCarParkList = new ParkListDB(context).getOutParkListInfo();
				// With neither list cached there is nothing to choose from, so the full list
				// screen opens and loads its own data.
				if (mmallCarParkList == null && outCarParkList == null) {
					Intent intent = new Intent(context, CarParkListActivity.class);
					context.startActivity(intent);
				}else{
					// A list counts only when its "m" field is 1; otherwise its count stays 0. For
					// example, a mall list with m=1 holding one car park and an outside list with
					// m=0 give counts 1 and 0, which opens that car park's details.
					int mMallIsOnClick = 0;
					int outMallIsOnClick= 0;

					int mm=mmallCarParkList == null ? 0 : mmallCarParkList.optInt("m");
					int hh=outCarParkList == null ? 0 : outCarParkList.optInt("m");
					JSONArray mmallList = new JSONArray();
					JSONArray outList = new JSONArray();
					if ( mm== 1) {
						mmallList = mmallCarParkList.optJSONArray("d");
						mMallIsOnClick =mmallList.length() ;
					}
					if (hh == 1) {
						outList = outCarParkList.optJSONArray("d");
						outMallIsOnClick = outList.length() ;
					}
					if (mMallIsOnClick ==1 && outMallIsOnClick ==0) {
						Intent intent2 = new Intent(context, CarParkDetailsActivity.class);
						// Mall car parks are identified by "pid" and tagged carPark=1. Outside
						// ones below take "id" and carPark=2, and both are started for result with
						// request code 200.
						intent2.putExtra("pid", mmallList.optJSONObject(0).optInt("pid"));
						intent2.putExtra("carPark", 1);
						((Activity) context).startActivityForResult(intent2, 200);
					}else if( mMallIsOnClick == 0 && outMallIsOnClick ==1){
						Intent intent2 = new Intent(context, CarParkDetailsActivity.class);
						intent2.putExtra("pid", outList.optJSONObject(0).optInt("id"));
						intent2.putExtra("carPark", 2);
						((Activity) context).startActivityForResult(intent2, 200);
					}else {
						Intent intent = new Intent(context, CarParkListActivity.class);
						context.startActivity(intent);
					}
				}
				
			}
		}else if( type == HomeWidgetUtil.PARK_DETAILS){

			if (getMallConfig().isParkingWait()) {
				startWaitActivity(HomeWidgetUtil.PARK_DETAILS);
			}
		} else if (type == HomeWidgetUtil.VIP_CARD) {
			if (getMallConfig().isVipWait())
				startWaitActivity(HomeWidgetUtil.VIP_CARD);
			else {
				// The VIP card screen opens only when UserUtil.isLogin returns true; otherwise
				// this branch starts nothing itself.
				if (UserUtil.isLogin(context)) {
					Intent intent = new Intent(context,
							MallVipCardMainActivity.class);
					context.startActivity(intent);
				}

			}
		} else if (type == HomeWidgetUtil.ACTIVITIES_LIST) {

			if (getMallConfig().isActivitiesWait())
				startWaitActivity(HomeWidgetUtil.ACTIVITIES_LIST);
			else {
				Intent intent;
				// ReleaseConfig decides between the old activities list and the V4 one; the
				// details branch further down makes the same choice.
				if (ReleaseConfig.isOldActivity(context)) {
					intent = new Intent(context, ActivitiesList.class);					
				} else {
					intent = new Intent(context, ActivitiesListActivityV4.class);					
				}
				context.startActivity(intent);
			}
		} else if (type == HomeWidgetUtil.PREFERENTIAL_LIST) {
			if (getMallConfig().isPromotionWait())
				startWaitActivity(HomeWidgetUtil.PREFERENTIAL_LIST);
			else {
				Intent intent;
				if (ReleaseConfig.isOldPreferential(context)) {
					intent = new Intent(context, PreferentialActivity.class);
					
				} else {
					intent = new Intent(context, PreferentialListActivityV4.class);					
				}
				context.startActivity(intent);
			}
		} else if (type == HomeWidgetUtil.SALE_LIST) {
			if (getMallConfig().isSaleWait())
				startWaitActivity(HomeWidgetUtil.SALE_LIST);
			else {
				Intent intent;
				if (ReleaseConfig.isOldSale(context)) {
					intent = new Intent(context, SaleListActivity.class);					
				} else {
					intent = new Intent(context, SaleListActivity.class);					
				}
				context.startActivity(intent);
			}
		} else if (type == HomeWidgetUtil.MOVIE_LIST) {
			if (getMallConfig().isMovieWait())
				startWaitActivity(HomeWidgetUtil.MOVIE_LIST);
			else {
					// Without a cinema id, movieClick picks one from the cached list. With one,
					// the list for that cinema opens directly.
					if (sid == 0) {
						movieClick(1, 0);
					}else{
						Intent intent = new Intent(context,
								MovieListActivityV3.class);
						intent.putExtra("sid", sid);
						context.startActivity(intent);						
					}
			}
		} else if (type == HomeWidgetUtil.MOVIE_DETAILS) {
			if (getMallConfig().isMovieWait())
				startWaitActivity(HomeWidgetUtil.MOVIE_DETAILS);
			else {
				// Here the entry id is the film id, passed as fid; with sid 0, movieClick chooses
				// the cinema.
				if (sid == 0) {
					movieClick(2, id);
				}else{
					Intent intent = new Intent(context,
							MovieDetailsActivityV3.class);
					intent.putExtra("sid", sid);
					intent.putExtra("fid", id);
					context.startActivity(intent);
				}
			}
		} else if (type == HomeWidgetUtil.MAP) {
			if (getMallConfig().isMapWait())				
				startWaitActivity(HomeWidgetUtil.MAP);
			else {
				Intent intent = new Intent(context, MapActivity.class);
				context.startActivity(intent);
			}
		}

		else if (type == HomeWidgetUtil.SHOP_DETAILS) {
			if (getMallConfig().isShopWait())
				startWaitActivity(HomeWidgetUtil.SHOP_DETAILS);
			else {
				Intent intent = new Intent(context, ShopDetailsActivityV4.class);
				intent.putExtra("sid", id);
				context.startActivity(intent);
			}
		} else if (type == HomeWidgetUtil.GROUPON_DETAILS) {
			if (getMallConfig().isGrouponWait())
				startWaitActivity(HomeWidgetUtil.GROUPON_DETAILS);
			else {
				Intent intent;
				if(ReleaseConfig.isOldGroupon(context)){
					intent= new Intent(context,DetailsActivity_v2.class);					
				}else{
					intent = new Intent(context, GrouponDetailsActivity.class);				
				}
				// Both groupon detail screens receive the entry id under the "gid" key.
				intent.putExtra("gid", id);
				context.startActivity(intent);
			}
		} else if (type == HomeWidgetUtil.ACTIVITIES_DETAILS) {
			if (getMallConfig().isActivitiesWait())
				startWaitActivity(HomeWidgetUtil.ACTIVITIES_DETAILS);
			else {
				Intent intent;
				if (ReleaseConfig.isOldActivity(context)) {
					intent = new Intent(context, ActivitiesDetailsActivityV3.class);					
				} else {
					intent = new Intent(context, ActivitiesDetailsActivityV4.class);					
				}
				// Activities, preferential and sale details all receive the entry id under "pid".
				intent.putExtra("pid", id);
				context.startActivity(intent);
			}
		} else if (type == HomeWidgetUtil.PREFERENTIAL_DETAILS) {
			if (getMallConfig().isPromotionWait())
				startWaitActivity(HomeWidgetUtil.PREFERENTIAL_DETAILS);
			else {
				Intent intent;
				if (ReleaseConfig.isOldPreferential(context)) {
					intent = new Intent(context, PreferentialDetailsActivityV2.class);					
				} else {
					intent = new Intent(context, PreferentialDetailsActivityV3.class);					
				}
				intent.putExtra("pid", id);
				context.startActivity(intent);
			}
		} else if (type == HomeWidgetUtil.SALE_DETAILS) {
			if (getMallConfig().isSaleWait())
				startWaitActivity(HomeWidgetUtil.SALE_DETAILS);
			else {
				Intent intent;
				if (ReleaseConfig.isOldSale(context)) {
					intent = new Intent(context, SaleDetailsActivityV3.class);					
				} else {
					intent = new Intent(context, SaleDetailsActivityV3.class);					
				}
				intent.putExtra("pid", id);
				context.startActivity(intent);
			}
		} else if (type == HomeWidgetUtil.STORE_VALUE_CAED) {

			// This type always shows the placeholder, whatever the config flags are.
			startWaitActivity(HomeWidgetUtil.STORE_VALUE_CAED);
		} else if (type == HomeWidgetUtil.POINTS) {
			if (UserUtil.isLogin(context)) {
				// Opens the scanner for result with request code 1234. The isPoints extra is set
				// only for malls matched by the Tjdyc or Cydyc checks.
				Intent intent = new Intent(context, CaptureActivity.class);
				if (TjdycUtil.isTjdycByMid(context)||CydycUtil.isCydycByMid(context)) {
					intent.putExtra("isPoints", true);
				}
				((Activity) context).startActivityForResult(intent, 1234);
			}
		} else if (type == HomeWidgetUtil.GAME_LIST) {
			if (UserUtil.isLogin(context)) {
				Intent intent = new Intent(context, MallGameActivity.class);
				context.startActivity(intent);
			}
		}else if (type == HomeWidgetUtil.GAME_DETAILS) {
			if (UserUtil.isLogin(context)) {
				Intent intent = new Intent(context, NewWebViewActivity.class);
				String url = json.optString("url");
				intent.putExtra("url", url);
				// Passes the calling Activity's local class name to the web view.
				intent.putExtra("preActivity", ((Activity) context).getLocalClassName());
				context.startActivity(intent);
			}
		} else if (type == HomeWidgetUtil.CLICK_WEB_VIEW) {
			// An entry whose "login" flag is false opens without a login check; a true flag
			// requires UserUtil.isLogin.
			if (!json.optBoolean("login")||UserUtil.isLogin(context)) {
				Common.println("::::::::::::::::::::::" + json.optString("title") + ":::::::::::::::::"
						+ json.optString("url"));
				Intent intent = new Intent(context, NewWebViewActivity.class);
				intent.putExtra("title", json.optString("title"));
				intent.putExtra("url", json.optString("url"));
				intent.putExtra("preActivity", ((Activity) context).getLocalClassName());
				context.startActivity(intent);
			}
		}
		else if (type == HomeWidgetUtil.SCORE_EXCHANGE_LIST) {
			Intent intent = new Intent(context, MallVipPointsExchangeListActivityV2.class);
			context.startActivity(intent);
		} else if (type == HomeWidgetUtil.SCORE_EXCHANGE_DETAILS) {
			// no action for this entry type
		}
		else if (type == HomeWidgetUtil.FILM_MASTER) {
			if (UserUtil.isLogin(context)) {
				Intent intent = new Intent(context, NewWebViewActivity.class);
				intent.putExtra("title", json.optString("title"));
				intent.putExtra("url", json.optString("url"));
				intent.putExtra("preActivity", ((Activity) context).getLocalClassName());
				context.startActivity(intent);
			}
		} else if (type == HomeWidgetUtil.SING_IN) {
			if (UserUtil.isLogin(context)) {
				// Sign-in runs in SignUtil.clickSign, which receives the caller's success
				// listener.
				checkIn(signSuccessListener);
			}
		} else if (type == HomeWidgetUtil.RED_PACKET) {
			if (UserUtil.isLogin(context)) {
				Intent intent = new Intent(context, RedPacket.class);
				context.startActivity(intent);
			}
		} else if (type == HomeWidgetUtil.LOGIN) {
			if (UserUtil.isLogin(context)) {
			}
		} else if (type == HomeWidgetUtil.CHECK_IN_WEB_VIW) {
			String url = json.optString("url");
			Common.println("url ====== " + url);
			// URLs containing this host need a logged-in user; without one the entry is ignored.
			if (url.contains("api.partner-service.example") && !UserUtil.isLogin(context)) {
				return;
			}
			// URLs on the three listed hosts open in the food web view with the URL under
			// "urlOpen" and isFromHome set; all other URLs open in the general web view.
			if(url.contains("food.mall-partner.example")||url.contains("tuan.mall-partner.example")||url.contains("api.partner-service.example")){
				Intent intent = new Intent(context, CydycFoodWebViewActivity.class);
				intent.putExtra("isFromHome", true);
				intent.putExtra("urlOpen", url);
				context.startActivity(intent);
			}else {
				Intent intent = new Intent(context, NewWebViewActivity.class);
				intent.putExtra("title", json.optString("title"));
				intent.putExtra("url", json.optString("url"));
				intent.putExtra("preActivity", ((Activity) context)
						.getLocalClassName());
				context.startActivity(intent);
			}
		} else if (type == HomeWidgetUtil.KEY_SERVICE) {
			// The entry's "value" string is handed to Common.callPhone.
			String value = json.optString("value");
			Common.callPhone(value, context);
		} else if (type == HomeWidgetUtil.OPEN_URL) {
			String url = json.optString("url");
			Common.openUrl(context, url);
		} else if (type == HomeWidgetUtil.FINSH_ACTIVITY) {
			((Activity) context).finish();
		} else if (type == HomeWidgetUtil.OPEN_NEW_WEBVIEW) {
			Intent intent = new Intent(context, NewWebViewActivity.class);
			intent.putExtra("title", json.optString("title"));
			intent.putExtra("url", json.optString("url"));
			intent.putExtra("preActivity", ((Activity) context)
					.getLocalClassName());
			context.startActivity(intent);
		}else if (type == HomeWidgetUtil.MY_ACTIVITY_TICKET_LIST) {
			if (UserUtil.isLogin(context)) {
				Intent intent = new Intent(context, MyPreferentialActivityV3.class);
				// ct=1 is passed to the user's preferential list screen.
				intent.putExtra("ct",1);
				((Activity) context).startActivity(intent);
			}
		}else if (type == HomeWidgetUtil.MALL_BRIEF) {
				Intent intent = new Intent(context,MallIntroductionActivity.class);
				((Activity) context).startActivity(intent);
		}else if (type == HomeWidgetUtil.GET_PARK_BY_CARDNUMBER) {
			Intent intent = new Intent(context,SearchCarByPaymentActivity.class);
			((Activity) context).startActivity(intent);
		}else if (type == HomeWidgetUtil.CONSUME_SCORE) {
			if (UserUtil.isLogin(context)) {
				Intent intent = new Intent(context,MallVipConsumePointQueryActivity.class);
				((Activity) context).startActivity(intent);
			}

		}else if (type == HomeWidgetUtil.CONSUMPTION_SCORE_LIST) {
			if (UserUtil.isLogin(context)) {
				Intent intent = new Intent(context,MallVipConsumeQueryActivityV2.class);
				((Activity) context).startActivity(intent);
			}

		}else if (type == HomeWidgetUtil.PARK_SCORE_LIST) {
			if (UserUtil.isLogin(context)) {
				Intent intent = new Intent(context,MallVipCarPointQueryActivity.class);
				((Activity) context).startActivity(intent);
			}
		}else if (type == HomeWidgetUtil.SCORE_QUEUE) {
			if (UserUtil.isLogin(context)) {
				Intent intent = new Intent(context,MallVipPointsQureyListActivityV2.class);
				((Activity) context).startActivity(intent);
			}
		}else if (type == HomeWidgetUtil.NAVIGATION) {
				// Builds a map point from the entry's "fid", "x" and "y", with fixed text for
				// name, address, industry and floor. Float.valueOf throws NumberFormatException
				// when x or y is missing or not numeric, because optString then yields a
				// non-number, and nothing here catches it.
				Intent i = new Intent(context, MapGotoActivity.class);
				MapPoint mp = new MapPoint();
				mp.setFid(json.optString("fid"));
				mp.setX(Float.valueOf(json.optString("x")));
				mp.setY(Float.valueOf(json.optString("y")));
				mp.setAddr("未知");
				mp.setName("服务台");
				mp.setIndustry("公共设施");
				mp.setFloorName("未知");
				i.putExtra("name", mp.getName());
				i.putExtra("request_type", 3);
				// The point goes to MapGotoActivity as its saved-string form, with request_type 3.
				i.putExtra("map_choosed_point", mp.asSaveString());
				((Activity) context).startActivity(i);
		} else if (type == HomeWidgetUtil.GAME_PRIZE_DETAILS) {
			Intent intent = new Intent(context, MallGamePrizeDetailsActivity.class);
			// The entry id is passed as the prize "aid".
			intent.putExtra("aid", id);
			((Activity) context).startActivity(intent);
		}
	}
	
	/**
	 * Delegates the whole sign-in flow to SignUtil; the listener is handed on unchanged.
	 */
	private void checkIn(SignSuccessLinstener listener){
		SignUtil.clickSign(context, listener);
	}

	/**
	 * Callback type taken by startActivity as its second argument.
	 */
	public interface CheckInReloadLinstener {
		public void onCheckInReload();
	}
	
	/**
	 * Listener passed through checkIn to SignUtil.clickSign for sign-in entries.
	 */
	public interface SignSuccessLinstener {
		public void onSignSuccess();
	}
}
