/*
 * Runs an indoor mall map screen: it shows floors, shop cards, public facility markers, promotion
 * icons, live location following and routes fetched from the server. onCreateView inflates the
 * layout. onActivityCreated then binds views, greys out features the stored mall config lacks,
 * configures the MapView and its listeners, and requests the floor list. Map callbacks, network
 * responses and activity results all write shared fields: mFloorId/floorname, sid/strShopName,
 * mChoosedPoint, mStartPoint/mStopPoint, isTraced and isNavgationOn. mType 3 turns the screen into
 * a point picker that returns mChoosedPoint via RESULT_CODE. Route requests go out to
 * MapGotoActivity with REQUEST_CODE and return through onActivityResult and parsePathData.
 */
package com.garravio.brinotra.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.search.SearchActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.shop.ShopFloorAdapter;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.bean.Poi.TPoiType;
import com.garvotro.lib.bean.location.MapLocation;
import com.garvotro.lib.config.Config;
import com.garvotro.lib.map.DefaultAreaDrawer;
import com.garvotro.lib.map.MapLocationMgr;
import com.garvotro.lib.map.MapUtil;
import com.garvotro.lib.map.MapView;
import com.garvotro.lib.map.interfaces.OnLocationDataChangeListener;
import com.garvotro.lib.map.interfaces.OnMapChangedListener;
import com.garvotro.lib.map.interfaces.OnMapLoadListener;
import com.garvotro.lib.map.interfaces.OnMapLoadListener.TMapError;
import com.garvotro.lib.map.interfaces.OnPoiChangedListener;
import com.garvotro.lib.svg.Area;
import com.garvotro.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the system recreates this fragment it uses only the no-argument constructor, so values
 * given to the other constructors are lost; the lint warning about that is suppressed here.
 */
@SuppressLint("ValidFragment")
public class MapFragment extends Fragment implements OnClickListener,
		OnItemClickListener {

	private Header mHeader;
	/**
	 * Request code for MapGotoActivity; onActivityResult sends results for this code to
	 * parsePathData. SHOP_LIST below has the same value but is used as a result code.
	 */
	public static final int REQUEST_CODE = 1000;
	/**
	 * Result code set by mapChooseFinish when the user confirms a point in mode 3.
	 */
	public static final int RESULT_CODE = 1001;
	/**
	 * Result code used when leaving the map (back button, header back, onBackDown), with the
	 * current floorId and floorName extras.
	 */
	public static final int SHOP_LIST = 1000;
	private Activity mActivity;
	private LinearLayout btnBack = null;
	private ImageView mSearchImg = null;
	private MapView mMapView = null;
	private LinearLayout floor_item = null;
	private LoadingView mLoadingView = null;
	private LinearLayout mMapBottonMenu = null;
	private TextView mCancelNavigation = null;
	private TextView mPathText = null, mFollowText = null,
			mPromotionText = null;
	private View mTrangleView = null;
	private View mShopBasicInfoView = null;
	private TextView mMerchantDetailText = null;
	private TextView mMerchantGotoText = null;
	private View mShopBottomMenu = null;
	private View mShopInfoOk = null;
	private LinearLayout mShopCardPromotionLayout;
	private ArrayList<ImageView> mImageViews;
	private NetworkImageView mShopLogoImg;
	private TextView mShopNameText;
	private TextView mShopTypeText;
	private TextView mShopAddrText;
	public LinearLayout btnQueryfloor = null;
	public TextView txt_floor = null;
	public View shopfloorCon = null;
	public ListView mListViewFloor = null;
	public JSONArray mfloorData = null;
	public ShopFloorAdapter floorAdapter = null;
	public LinearLayout mDirectElevatorLayout;
	public LinearLayout mEscalatorLayout;
	public LinearLayout mStairsLayout;
	public LinearLayout mToiletLayout;
	public LinearLayout mParkLotLayout;
	public LinearLayout mInfomDeskLayout;
	public LinearLayout btnQueryPublic = null;
	private ImageView mFloorImg = null, mNearImg = null;
	public TextView txt_public = null;
	public View shopPublicCon = null;
	/**
	 * Start mode. Value 3 hides search, filters and menus and shows confirm buttons that return
	 * the chosen point; any other value starts location following if the mall supports it.
	 */
	private int mType = -1;
	public String strSearchText = "";

	private View mPublicFacility;
	private TextView mPublicFacilityOk;
	private TextView mPublicFacilityText;
	/**
	 * Tells the one-shot location listener in parsePathData which route end to fill: 1 fills the
	 * start, 2 fills the stop, 0 fills neither.
	 */
	private int mLocationFlag = 0;

	/**
	 * Follow state. setTraceStatus and startNavigationOnStart keep it in line with the follow
	 * button's icon and label.
	 */
	private boolean isTraced = false;
	/**
	 * Set in requestPath's response handler; while true, onPoiChanged ignores POI taps. Cleared by
	 * cancel and by setPathInfo's finally block.
	 */
	private boolean isNavgationOn = false;
	/**
	 * Route ends sent to requestPath; filled from saved strings, from setters, or from a location
	 * fix in parsePathData.
	 */
	private MapPoint mStartPoint = null, mStopPoint = null;
	private View mShopLocationIconView;
	private MallConfig mMallConfig = null;
	/**
	 * Id of the last shop whose card was shown. setShopBaseInfo compares it so a repeated tap on
	 * the same visible shop does not replay the slide-in animation.
	 */
	private int preClickedShopId = -1;
	private int mChoosedFloorId = -1;
	/**
	 * Point built from the last tapped POI and completed by setShopBaseInfo or
	 * setPublicFacilities; passed on as a save string by mapChooseFinish and startGotoActivity.
	 */
	private MapPoint mChoosedPoint = null;
	/**
	 * Promotion button state, flipped on each tap of map_promotion_text.
	 */
	private boolean mPromotionChoosed = false;

	/**
	 * 商户ID
	 */
	private int sid = 0;
	/**
	 * 楼层名称
	 */
	private String floorname = "";
	/**
	 * 楼层ID
	 */
	private String mFloorId = "0";
	/**
	 * 商户名字
	 */
	private String strShopName = "";
	private boolean isShowBack = false;
	/**
	 * Route mode sent as "rm" by requestPath. Defaults to 1 and is replaced by the "first_choose"
	 * extra in parsePathData.
	 */
	private int choose = 1;
	/**
	 * Mall id passed to loadBuilding and to the floor promotion request.
	 */
	private String mid;

	/**
	 * Stores the shop, floor and mode to open with. A missing or negative mid only raises a toast;
	 * the fragment is still built, and setupMapView later decides from mFloorId whether to load a
	 * building.
	 */
	@SuppressLint("ValidFragment")
	public MapFragment(String mid, int sid, String floorid, int type,
			boolean isShowBack) {
		super();
		this.mid = mid;
		this.sid = sid;
		this.mFloorId = floorid;
		this.mType = type;
		this.isShowBack = isShowBack;
		// Integer.valueOf throws NumberFormatException for a non-numeric mid. The toast uses
		// the application context, since mActivity is not yet assigned while the constructor runs.
		if (mid == null || "".equals(mid) || Integer.valueOf(mid) < 0) {
			Toast.makeText(BrinotraApplication.getInstance(), "抱歉，此商场暂无室内地图。", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Leaves the defaults in place: mid null, sid 0, mFloorId "0", mType -1.
	 */
	public MapFragment() {
		super();
	}

	/**
	 * Sets only mid and the back-button flag; sid stays 0 and mFloorId "0", so no shop card is
	 * requested on start.
	 */
	public MapFragment(String mid, boolean isShowBack) {
		super();
		this.isShowBack = isShowBack;
		this.mid = mid;
	}

	/**
	 * Sets the "rm" value that the next requestPath call sends.
	 */
	public void setFirstChoose(int first) {
		choose = first;
	}

	/**
	 * Read in onActivityCreated to label the floor button, so it must be called before the
	 * fragment's activity is created to show at start.
	 */
	public void setFloorName(String floorName) {
		this.floorname = floorName;
	}

	/**
	 * Only stores the points. The String overload below also sends the route request at once.
	 */
	public void setNavigationPoint(MapPoint startPoint, MapPoint stopPoint) {
		mStartPoint = startPoint;
		mStopPoint = stopPoint;
	}

	/**
	 * setupViews and onActivityCreated read mType, so this affects the layout only if called
	 * before onActivityCreated.
	 */
	public void setStartType(int startType) {
		mType = startType;
	}

	/**
	 * Always reports the back key as unhandled; onBackDown is the method that closes the card or
	 * finishes the activity.
	 */
	public boolean onBackKeyPressed() {
		return false;
	}

	/**
	 * Keeps the activity and the inflated root in fields that every later findViewById and
	 * listener uses; the views themselves are bound in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.map_fragment, container, false);

		return view;
	}

	/**
	 * The order matters. Colors are read before the area drawer paints. setupViews must fill the
	 * fields before setOnClickListener uses them. isMapFunctionSupported must run after
	 * setOnClickListener, because setting a listener makes a view clickable again. The floor
	 * request needs the adapter that setupViews creates.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Mall config is read from the local database; isMapFunctionSupported and
		// startNavigationOnStart both depend on it.
		mMallConfig = new MallConfigDB(getActivity()).getMallConfig();

		mImageViews = new ArrayList<ImageView>();

		// MyAreaDrawer reads RED and GREY at draw time; both are 0 until this point.
		RED = getResources().getColor(R.color.red_bg);
		GREY = getResources().getColor(R.color.map_grey_bg);

		setupViews();
		setOnClickListener();

		isMapFunctionSupported();

		setupMapView();

		requestMallFloorList();

		if (!(floorname == null || floorname.isEmpty())) {
			txt_floor.setText(floorname);
		}

		// Mode 3 turns map margins off and never starts following; other modes turn on margins and
		// try to follow at once.
		if (mType == 3) {
			mMapView.setMargin(false);
		} else {
			mMapView.setMargin(true);

			// 非选点模式下直接开启跟随
			startNavigationOnStart();
		}

		// A fresh empty point is created before requestShopInfo so that setShopBaseInfo has an
		// object to fill.
		mChoosedPoint = new MapPoint();

		// sid 0 means no shop was given, so no shop card is requested.
		if (sid != 0)
			requestShopInfo(sid + "");

		// Slides the shop card up from 250 px below its place over 1000 ms; setShopBaseInfo starts
		// it when the card appears.
		mShowAction = new TranslateAnimation(0, 0, 250, 0);
		mShowAction.setDuration(1000);

	}

	/**
	 * 地图模式启动时判断跟随状态
	 */
	private void startNavigationOnStart() {
		if(!mMallConfig.getIndoorLocation()){
			mFollowText.setClickable(false);
			mFollowText.setTextColor(getResources().getColor(R.color.grey_b3));
			mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_grey, 0,
					0, 0);
		}else{
			mMapView.requestNavigation(false);
			mMapView.requestNavigation(true);
			isTraced = true;
			mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stop, 0,
					0, 0);
			// For mid "53" the follow button uses a different label set; setOnClickListener and
			// setTraceStatus repeat the same check, and all three must change together.
			if(Common.getMid(mActivity).equals("53")){
				mFollowText.setText("结束导航");
			}else{
				mFollowText.setText("停止跟随");
			}
		}
		
	}

	/**
	 * 设置起点和终点
	 */
	public void setNavigationPoint(String startPt, String stopPt) {
		mStartPoint = new MapPoint(startPt);
		mStopPoint = new MapPoint(stopPt);

		requestPath(mStartPoint, mStopPoint);
	}

	private TranslateAnimation mShowAction;
	private int RED;
	private int GREY;

	/**
	 * Chooses the header by Common.checkMall. With value 27 the alternate header supplies the
	 * floor and near controls and search, and btnBack stays null. Otherwise the common header's
	 * controls are bound, and the back and search listeners are set here.
	 */
	protected void setupViews() {
		// 顶部头部显示(部分商场使用不同头部)
		mCydycHeader = view.findViewById(R.id.map_header_cydyc);
		mCommonHeader = view.findViewById(R.id.map_header);
		if (Common.checkMall(mActivity) == 27) {
			mSearchImg = (ImageView) view.findViewById(R.id.search_img);
			initCydycHeader();
		} else {
			mSearchImg = (ImageView) view.findViewById(R.id.search_img);
			btnBack = (LinearLayout) view.findViewById(R.id.new_back);
			if (!isShowBack) {
				btnBack.setVisibility(View.INVISIBLE);
			}
			// Stops following and opens search with request code 1. onActivityResult handles the
			// reply by its result code 1, which carries sid, floor and floorname.
			mSearchImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setTraceStatus(false);
					Intent intent = new Intent(mActivity, SearchActivity.class);
					intent.putExtra("str", "");
					intent.putExtra("hint", "搜索商户名称或品牌...");
					intent.putExtra("type", 3);
					startActivityForResult(intent, 1);
				}
			});
			// Stops navigation and hands back the current floor id and name under SHOP_LIST before
			// finishing the host activity, as onBackDown does.
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mMapView.requestNavigation(false);
					Intent intent = new Intent();
					intent.putExtra("floorId", mFloorId);
					intent.putExtra("floorName", floorname);
					mActivity.setResult(SHOP_LIST, intent);
					mActivity.finish();
				}
			});

			txt_floor = (TextView) view.findViewById(R.id.txt_floor);
			mFloorImg = (ImageView) view.findViewById(R.id.floor_img);
			btnQueryfloor = (LinearLayout) view
					.findViewById(R.id.shoplist_searchfloorcon);

			mNearImg = (ImageView) view.findViewById(R.id.near_img);

			btnQueryPublic = (LinearLayout) view
					.findViewById(R.id.shoplist_nearpubliccon);
			txt_public = (TextView) view.findViewById(R.id.txt_nearpublic);


		}

		mTrangleView = view.findViewById(R.id.map_floor_choose_hide);

		mMapPathLayout = (LinearLayout) view.findViewById(R.id.map_path_layout);

		mShopCardPromotionLayout = (LinearLayout) view
				.findViewById(R.id.shop_info_card_promotion_layout);
		mShopAddrText = (TextView) view
				.findViewById(R.id.shop_info_addr);
		mShopLogoImg = (NetworkImageView) view
				.findViewById(R.id.shop_info_logo);
		mShopNameText = (TextView) view
				.findViewById(R.id.shop_info_name);
		mShopTypeText = (TextView) view
				.findViewById(R.id.shop_info_shop_type);

		// For mids "83" and "68" the path layout is hidden with INVISIBLE, so it keeps its space
		// in the layout.
		if (Common.getMid(mActivity).equals("83")
				|| Common.getMid(mActivity).equals("68")) {
			mMapPathLayout.setVisibility(View.INVISIBLE);
		}
		mPathText = (TextView) view.findViewById(R.id.map_path_text);
		mFollowText = (TextView) view.findViewById(R.id.map_follow_text);
		mPromotionText = (TextView) view.findViewById(R.id.map_promotion_text);
		mCancelNavigation = (TextView) view.findViewById(R.id.cancel_navigation);
		mMapBottonMenu = (LinearLayout) view
				.findViewById(R.id.shoplist_bottom_menu);

		mPublicFacility = view
				.findViewById(R.id.map_public_facility);
		mPublicFacilityOk = (TextView) mPublicFacility
				.findViewById(R.id.public_facility_ok);
		mPublicFacilityText = (TextView) mPublicFacility
				.findViewById(R.id.public_facility_logo);
		mLoadingView = (LoadingView) view
				.findViewById(R.id.map_loadingpage);
		mShopBasicInfoView = view
				.findViewById(R.id.shoplist_shop_info);
		mMerchantDetailText = (TextView) mShopBasicInfoView
				.findViewById(R.id.shop_info_detail_text);
		mMerchantGotoText = (TextView) mShopBasicInfoView
				.findViewById(R.id.shop_info_go_there_text);
		mShopBottomMenu = mShopBasicInfoView
				.findViewById(R.id.shop_info_bottom_menu);
		mShopInfoOk = mShopBasicInfoView.findViewById(R.id.shop_info_ok);
		mShopLocationIconView = mShopBasicInfoView
				.findViewById(R.id.shop_info_location_icon);
		floor_item = (LinearLayout) view.findViewById(R.id.floor_items);

		mListViewFloor = (ListView) view
				.findViewById(R.id.shopfloor);
		shopfloorCon = view.findViewById(R.id.shoplist_shopfloorcon);

		// Starts empty. getMallFloorResult appends the fetched floors to this array, and the
		// selection methods set each entry's "selected" flag before notifying floorAdapter.
		mfloorData = new JSONArray();

		floorAdapter = new ShopFloorAdapter(mActivity, mfloorData,
				R.layout.floor_list_right_item);
		mListViewFloor.setAdapter(floorAdapter);

		shopPublicCon = view
				.findViewById(R.id.shoplist_nearpublicalert);

		// Point-picker mode hides search, facility filters and both bottom menus. It wires the
		// shop card's ok button to onClick, and relabels the facility card button with the confirm
		// text and icon.
		if (mType == 3) {
			btnQueryPublic.setVisibility(View.GONE);
			mSearchImg.setVisibility(View.GONE);
			mMapBottonMenu.setVisibility(View.GONE);
			mShopBottomMenu.setVisibility(View.GONE);

			mShopInfoOk.setOnClickListener(this);

			mTrangleView.setVisibility(View.GONE);

			mPublicFacilityOk.setText("确定选择");
			mPublicFacilityOk.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_sure_shop_choose, 0, 0);
		} else {
			mShopInfoOk.setVisibility(View.GONE);
		}
		// Needs the root view bound; it looks up and wires the six facility filter rows.
		setNearFilterClickListener();
	}

	/**
	 * Shows the alternate header and hides the common one, then rebinds txt_floor, btnQueryfloor,
	 * mFloorImg, mNearImg, btnQueryPublic and txt_public to that header's ids. Its search button
	 * does not stop following, unlike the common header's.
	 */
	private void initCydycHeader() {
		mCydycHeader.setVisibility(View.VISIBLE);
		mCommonHeader.setVisibility(View.GONE);
		mHeader = (Header) view.findViewById(R.id.cydyc_map_header);

		mHeader.setHeaderText("地图");
		mHeader.setLineGone();
		mHeader.setRightImg(R.drawable.ic_search_title);
		mHeader.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMapView.requestNavigation(false);
				Intent intent = new Intent();
				intent.putExtra("floorId", mFloorId);
				intent.putExtra("floorName", floorname);
				mActivity.setResult(SHOP_LIST, intent);
				mActivity.finish();
			}
		});
		mHeader.setRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SearchActivity.class);
				intent.putExtra("str", "");
				intent.putExtra("hint", "搜索商户名称或品牌...");
				intent.putExtra("type", 3);
				startActivityForResult(intent, 1);
			}
		});

		txt_floor = (TextView) view.findViewById(R.id.cydyc_map_txt_floor);
		btnQueryfloor = (LinearLayout) view
				.findViewById(R.id.cydyc_map_searchfloorcon);
		mFloorImg = (ImageView) view.findViewById(R.id.cydyc_map_floor_img);
		mNearImg = (ImageView) view.findViewById(R.id.cydyc_map_near_img);
		btnQueryPublic = (LinearLayout) view
				.findViewById(R.id.cydyc_map__nearpubliccon);
		txt_public = (TextView) view.findViewById(R.id.cydyc_map_txt_nearpublic);
	}

	/**
	 * Sends most taps to this fragment's onClick, which dispatches on view id, and sets the follow
	 * button's first label.
	 */
	private void setOnClickListener() {
		mListViewFloor.setOnItemClickListener(this);
		mPathText.setOnClickListener(this);
		mFollowText.setOnClickListener(this);
		mPromotionText.setOnClickListener(this);
		mCancelNavigation.setOnClickListener(this);
		mMerchantDetailText.setOnClickListener(this);
		mMerchantGotoText.setOnClickListener(this);
		btnQueryPublic.setOnClickListener(this);
		btnQueryfloor.setOnClickListener(this);

		// Passing null still makes these panels clickable, so taps on them are consumed instead of
		// reaching the views beneath.
		shopPublicCon.setOnClickListener(null);
		shopfloorCon.setOnClickListener(null);

		mPublicFacilityOk.setOnClickListener(this);
		
		if(Common.getMid(mActivity).equals("53")){
			mFollowText.setText("开始导航");
		}else{
			mFollowText.setText("开始跟随");
		}
	}

	public LinearLayout mMapPathLayout;
	private View mCydycHeader;
	private View mCommonHeader;

	/**
	 * 附近设施筛选项点击监听
	 */
	public void setNearFilterClickListener() {
		mDirectElevatorLayout = (LinearLayout) view
				.findViewById(R.id.direct_elevator_layout);
		mEscalatorLayout = (LinearLayout) view
				.findViewById(R.id.escalator_layout);
		mStairsLayout = (LinearLayout) view.findViewById(R.id.stairs_layout);
		mToiletLayout = (LinearLayout) view.findViewById(R.id.toilet_layout);
		mParkLotLayout = (LinearLayout) view.findViewById(R.id.park_lot_layout);
		mInfomDeskLayout = (LinearLayout) view
				.findViewById(R.id.infom_desk_layout);

		mDirectElevatorLayout.setOnClickListener(this);
		mEscalatorLayout.setOnClickListener(this);
		mStairsLayout.setOnClickListener(this);
		mToiletLayout.setOnClickListener(this);
		mParkLotLayout.setOnClickListener(this);
		mInfomDeskLayout.setOnClickListener(this);
	}

	/**
	 * 判断是否支持路径规划等功能
	 */
	private void isMapFunctionSupported() {
		Common.println("maplog-isMapRouteSupported: "
				+ mMallConfig.isHaveMapRoute());
		if (!mMallConfig.isHaveMapRoute()) {
			mPathText.setClickable(false);
			mPathText.setTextColor(getResources().getColor(R.color.grey_b3));
			mPathText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_path_grey, 0,
					0, 0);

			mMerchantGotoText.setClickable(false);
			mMerchantGotoText
					.setTextColor(getResources().getColor(R.color.grey_b3));
			mMerchantGotoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_path_grey,
					0, 0, 0);

			mPublicFacilityOk.setClickable(false);
			mPublicFacilityOk.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_path_grey,
					0, 0);
		}

		if(!mMallConfig.getIndoorLocation()){
			mFollowText.setClickable(false);
			mFollowText.setTextColor(getResources().getColor(R.color.grey_b3));
			mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_grey, 0,
					0, 0);
		}
		
	}

	/**
	 * 检测当前是否有弹层
	 */
	public boolean checkPopLayer() {
		boolean mShopBasicInfoBool = mShopBasicInfoView.getVisibility() == View.VISIBLE;
		boolean mPublicFacilityBool = mPublicFacility.getVisibility() == View.VISIBLE;

		boolean shopfloorConBool = shopfloorCon.getVisibility() == View.VISIBLE;
		boolean shopPublicConBool = shopPublicCon.getVisibility() == View.VISIBLE;

		if (mShopBasicInfoBool || mPublicFacilityBool || shopfloorConBool
				|| shopPublicConBool) {
			return true;
		}

		return false;
	}

	/**
	 * 不论哪种模式的地图，关闭弹层的时候，都还原所有点击状态
	 */
	public void closePopLayer() {
		mShopBasicInfoView.setVisibility(View.GONE);
		mPublicFacility.setVisibility(View.GONE);
		shopfloorCon.setVisibility(View.GONE);
		mFloorImg.setImageResource(R.drawable.bottom_style);
		shopPublicCon.setVisibility(View.GONE);
		mNearImg.setImageResource(R.drawable.bottom_style);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 恢复时隐藏商户与公共设施弹层
		if (mShopBasicInfoView != null) {
			mPublicFacility.setVisibility(View.INVISIBLE);
			mShopBasicInfoView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sends the follow request to the map view if present, sets the follow button icon and label
	 * for the mid, uploads a start or end behavior event, then stores the state.
	 * getClass().toString() yields "class " plus the full class name, so removing that prefix
	 * leaves just the class name.
	 */
	private void setTraceStatus(boolean trceStatus) {

		if (mMapView != null) {
			mMapView.requestNavigation(trceStatus);
		}

		if (trceStatus) {
			mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stop, 0, 0,
					0);

			Common.uploadBehavior(mActivity, UserActionEnum.MapStartNavigation,
					getClass().toString().replace("class ", ""));
			
			if(Common.getMid(mActivity).equals("53")){
				mFollowText.setText("结束导航");
			}else{
				mFollowText.setText("停止跟随");
			}
		} else {
			Common.uploadBehavior(mActivity, UserActionEnum.MapEndNavigation,
					getClass().toString().replace("class ", ""));
			mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow, 0, 0,
					0);
			if(Common.getMid(mActivity).equals("53")){
				mFollowText.setText("开始导航");
			}else{
				mFollowText.setText("开始跟随");
			}
		}

		isTraced = trceStatus;
	}

	/**
	 * Marks as selected only the floor whose "ID" string equals mFloorId, so "3" and "03" do not
	 * match. An entry that fails to read is skipped. The label is refreshed only if floorname is
	 * set.
	 */
	private void setChooseFloor() {
		for (int i = 0; i < mfloorData.length(); i++) {
			try {
				if (!mfloorData.getJSONObject(i).getString("ID")
						.equals(mFloorId)) {
					mfloorData.getJSONObject(i).put("selected", false);
				} else {
					mfloorData.getJSONObject(i).put("selected", true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (!(floorname == null || floorname.isEmpty())) {
			txt_floor.setText(floorname);
		}

		floorAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads the building only when mFloorId is non-empty and not "-99"; otherwise the view waits
	 * for a later loadMap.
	 */
	protected void setupMapView() {
		// map view
		mMapView = (MapView) view.findViewById(R.id.mapView);

		Common.println("sid:" + sid + ":floorname:" + floorname
				+ ":strShopName:" + strShopName + ":floorId:" + mFloorId);

		 // Config fields are static, so these colors apply to every map view in the process, not
		 // only this one.
		 if (!StringUtil.isEmpty(mFloorId) && !mFloorId.equals("-99")) {
			 mMapView.loadBuilding(mid, mFloorId);
		 }

		MapLocationMgr.getInstance().setUseSimulatorState(false);

		mMapView.setLocationIconResId(R.drawable.arrow_2x);

		// 设置地图背景色
		Config.MapViewBackgroundColor = Color.WHITE;
		// 设置选中时高亮显示的轮廓边框颜色
		Config.KMapViewHighlightBorderColor = getResources().getColor(
				R.color.map_high_light);
		// 设置poi name的文字颜色
		Config.KMapViewPoiNameColor = Color.BLACK;

		// 设置高亮不同颜色
		mMapView.setAreaDrawer(new MyAreaDrawer());

		mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
		mMapView.setOnMapChangedListener(mMapViewMapChangedListener);
		mMapView.setOnGestureListener(new InnerGestureListener());
		mMapView.setOnMapLoadListener(new mapLoadListener());

		// If the map is already ready, the shop is highlighted now; otherwise
		// mapLoadListener.onMapReady highlights it once loading finishes.
		if (mMapView.isMapReady()) {
			if (sid > 0) {
				Common.println("MapShowActivity-"
						+ new String[] { "" + sid }.toString() + mFloorId);
				mMapView.setPoisHighlightByIds(
						new String[] { "" + sid }, "" + mFloorId);
			}
		}
	}

	/**
	 * Hides the soft keyboard first, then dispatches on the view id. Floor and facility-filter ids
	 * are checked for both header variants.
	 */
	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(mActivity);
		if (v.getId() == R.id.map_follow_text) {
			trace_click();
		} else if (v.getId() == R.id.map_path_text) {
			// Opens route planning with "my position" as the default start label; the reply comes
			// back under REQUEST_CODE to parsePathData.
			Intent i = new Intent(mActivity, MapGotoActivity.class);
			i.putExtra("request_type", 1);
			i.putExtra("mypos_name", "我的位置");
			startActivityForResult(i, REQUEST_CODE);
		} else if (v.getId() == R.id.shoplist_searchfloorcon || v.getId() == R.id.cydyc_map_searchfloorcon) {

			// Toggles the floor list. Opening it runs hideAllAlertCon so the facility list and
			// both cards close first, and only one list is ever open.
			mPublicFacility.setVisibility(View.INVISIBLE);
			mShopBasicInfoView.setVisibility(View.INVISIBLE);

			if (shopfloorCon.isShown()) {
				mFloorImg.setImageResource(R.drawable.bottom_style);
				shopfloorCon.setVisibility(View.GONE);
			} else {
				mFloorImg.setImageResource(R.drawable.top_style);

				// 隐藏所有弹层
				hideAllAlertCon();

				shopfloorCon.setVisibility(View.VISIBLE);
			}

			// Sets the floor list background to alpha 80 of 255, about 31 percent opacity, on
			// every toggle.
			floor_item.getBackground().setAlpha(80);

		} else if (v.getId() == R.id.shoplist_nearpubliccon || v.getId() == R.id.cydyc_map__nearpubliccon) {

			mPublicFacility.setVisibility(View.INVISIBLE);
			mShopBasicInfoView.setVisibility(View.INVISIBLE);
			if (shopPublicCon.isShown()) {
				shopPublicCon.setVisibility(View.GONE);
				mNearImg.setImageResource(R.drawable.bottom_style);
			} else {
				mNearImg.setImageResource(R.drawable.top_style);
				// 隐藏所有弹层
				hideAllAlertCon();

				shopPublicCon.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.direct_elevator_layout
				|| v.getId() == R.id.escalator_layout
				|| v.getId() == R.id.stairs_layout
				|| v.getId() == R.id.toilet_layout
				|| v.getId() == R.id.park_lot_layout
				|| v.getId() == R.id.infom_desk_layout) {

			nearFilterListener(v.getId());
		} else if (v.getId() == R.id.shop_info_go_there_text) {
			startGotoActivity();
		} else if (v.getId() == R.id.public_facility_ok) {
			// In mode 3 the facility card button returns the point; in other modes it opens route
			// planning to the facility.
			if (mType == 3) {
				mapChooseFinish();
			} else {
				startGotoActivity();
			}
		} else if (v.getId() == R.id.shop_info_ok) {
			mapChooseFinish();
		} else if (v.getId() == R.id.map_promotion_text) {
			// Each tap flips the state and its icon. When switched on while the map has no
			// promotions, icons are fetched for the mid and the floor shown at tap time.
			mPromotionChoosed = !mPromotionChoosed;
			if (mPromotionChoosed) {
				mPromotionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hui_choosed, 0,
						0, 0);
				if (mMapView.getPromotion()) {
					mMapView.setPromotion(false);
				} else {
					requestFloorPromotion(mid, mFloorId);
				}
			} else {
				mPromotionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hui, 0, 0,
						0);
				mMapView.setPromotion(false);
			}
		} else if (v.getId() == R.id.cancel_navigation) {
			// Ends a shown route by restoring the menus and clearing the path. isTraced and the
			// follow button label stay as they were.
			Common.uploadBehavior(mActivity, UserActionEnum.MapEndNavigation,
					getClass().toString().replace("class ", ""));

			isNavgationOn = false;
			mCancelNavigation.setVisibility(View.GONE);
			mMapBottonMenu.setVisibility(View.VISIBLE);
			mShopBottomMenu.setVisibility(View.VISIBLE);

			mMapView.clearPath();
			mMapView.requestNavigation(false);
		} else if (v.getId() == R.id.shop_info_detail_text) {
			// Opens the details of the shop in sid, which was last set by a POI tap, a search
			// result or the constructor.
			Intent i = new Intent(mActivity, ShopDetailsActivityV4.class);

			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			i.putExtra("sid", sid);
			startActivity(i);
		}
	}

	/**
	 * 检测版本号
	 */
	private boolean checkSystemVersion() {
		if (Build.VERSION.SDK_INT > 18) {
			return true;
		}

		return false;
	}

	/**
	 * Puts the chosen point's save string under two keys, sets RESULT_CODE and finishes the host
	 * activity.
	 */
	private void mapChooseFinish() {
		Intent i = new Intent();
		i.putExtra("map_choosed_point", mChoosedPoint.asSaveString());
		i.putExtra("choosed_point", mChoosedPoint.asSaveString());

		mActivity.setResult(RESULT_CODE, i);
		mActivity.finish();
	}

	/**
	 * 打开查看路线Activity
	 */
	private void startGotoActivity() {
		Common.println("maplog-startGotoActivity----------");
		Intent i = new Intent(mActivity, MapGotoActivity.class);
		i.putExtra("sid", sid);
		i.putExtra("name", strShopName);
		i.putExtra("request_type", 2);
		if (mChoosedPoint != null) {
			i.putExtra("map_choosed_point", mChoosedPoint.asSaveString());
		}

		startActivityForResult(i, REQUEST_CODE);
	}

	/**
	 * Maps the tapped row to a title and POI type. Focus is cleared with none before the new type
	 * is set, so only one facility type stays focused; an unknown id leaves type none and just
	 * clears focus. It then updates the filter label and closes all panels.
	 */
	private void nearFilterListener(int id) {

		Poi.TPoiType type = Poi.TPoiType.none;
		String nearTitle = "";

		Log.i("MapShowActivity", "nearFilterListener-start.");
		if (id == R.id.direct_elevator_layout) {
			nearTitle = "直达电梯";
			type = Poi.TPoiType.elevator;
		} else if (id == R.id.escalator_layout) {
			nearTitle = "扶梯";
			type = Poi.TPoiType.escalator;
		} else if (id == R.id.stairs_layout) {
			nearTitle = "步梯";
			type = Poi.TPoiType.stair;
		} else if (id == R.id.toilet_layout) {
			nearTitle = "洗手间";
			type = Poi.TPoiType.toilet;
		} else if (id == R.id.infom_desk_layout) {
			nearTitle = "服务台";
			type = Poi.TPoiType.service;
		} else if (id == R.id.park_lot_layout) {
			nearTitle = "停车场";
			type = Poi.TPoiType.parking;
		}

		// 恢复原本未选中的图标样式
		mMapView.setPoiFocus(Poi.TPoiType.none);

		// 新选中的图标
		mMapView.setPoiFocus(type);

		if (nearTitle != null) {
			txt_public.setText(nearTitle);
			mNearImg.setImageResource(R.drawable.bottom_style);
		}
		hideAllAlertCon();
	}

	/**
	 * 隐藏所有弹层
	 * 
	 * @return 楼层或附近设施列表此前是否显示
	 */
	protected boolean hideAllAlertCon() {

		boolean hasShown = false;
		if (shopfloorCon.isShown() || shopPublicCon.isShown()) {
			hasShown = true;
		}
		mPublicFacility.setVisibility(View.GONE);
		mShopBasicInfoView.setVisibility(View.GONE);
		shopfloorCon.setVisibility(View.GONE);
		shopPublicCon.setVisibility(View.GONE);

		return hasShown;
	}

	/**
	 * Fills the chosen point's name, industry and address with fixed texts for the facility type.
	 * Its coordinates and floor were already set by onPoiChanged. An unknown type leaves drawable
	 * id 0, which shows no icon. The facility card is then shown in place of the shop card and
	 * bottom menu.
	 */
	private void setPublicFacilities(TPoiType typeID) {
		int id = 0;
		if (typeID == TPoiType.elevator) {
			mChoosedPoint.setName("电梯");
			mChoosedPoint.setIndustry("公共设施");
			mChoosedPoint.setAddr("未知");
			id = R.drawable.elevator;
		} else if (typeID == TPoiType.escalator) {
			mChoosedPoint.setName("扶梯");
			mChoosedPoint.setIndustry("公共设施");
			mChoosedPoint.setAddr("未知");
			id = R.drawable.ic_staircase;
		} else if (typeID == TPoiType.stair) {
			mChoosedPoint.setName("楼梯");
			mChoosedPoint.setIndustry("公共设施");
			mChoosedPoint.setAddr("未知");
			id = R.drawable.ic_stepladder;
		} else if (typeID == TPoiType.toilet) {
			mChoosedPoint.setName("厕所");
			mChoosedPoint.setIndustry("公共设施");
			mChoosedPoint.setAddr("未知");
			id = R.drawable.ic_toilet;
		} else if (typeID == TPoiType.service) {
			mChoosedPoint.setName("服务台");
			mChoosedPoint.setIndustry("公共设施");
			mChoosedPoint.setAddr("未知");
			id = R.drawable.ic_service;
		} else if (typeID == TPoiType.parking) {
			mChoosedPoint.setName("停车场");
			mChoosedPoint.setIndustry("公共设施");
			mChoosedPoint.setAddr("未知");
			id = R.drawable.ic_port;
		}

		mPublicFacility.setVisibility(View.VISIBLE);
		mPublicFacilityText.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
		mPublicFacilityText.setText(mChoosedPoint.getName());

		mShopLocationIconView.setVisibility(ImageView.INVISIBLE);
		mShopBasicInfoView.setVisibility(View.INVISIBLE);

		mMapBottonMenu.setVisibility(View.GONE);
	}

	/**
	 * Floor changes are posted through mHandler. The handler stores the new floor id first so
	 * setChooseFloor selects it, then looks up the floor's name by numeric ID. If no entry
	 * matches, floorname and the label become empty.
	 */
	final OnMapChangedListener mMapViewMapChangedListener = new OnMapChangedListener() {
		@Override
		public void onFloorChanged(String buildingId, final String floorId) {

			mHandler.post(new Runnable() {
				@Override
				public void run() {

					String strFloorName = "";
					mFloorId = floorId;
					for (int i = 0; i < mfloorData.length(); i++) {
						JSONObject obj = mfloorData.optJSONObject(i);
						if (obj != null) {
							// optInt reads the ID whether it is stored as a number or numeric
							// text, so an entry with ID "2" matches floorId "2".
							if (obj.optInt("ID") == Integer.valueOf(floorId)) {
								strFloorName = obj.optString("Name");
								setChooseFloor();
								break;
							}
						}
					}
					floorname = strFloorName;
					txt_floor.setText(strFloorName);
				}
			});
		}

		@Override
		public void onZoomChanged(float level) {
			Log.v("MapActivity", "onZoomChanged: level=" + level);
		}

		@Override
		public void onVisibleAreaChanged(RectF visibleArea, Rect rectScreen) {
			PointF ptMap = new PointF();
			ptMap.x = 10.0f;
			ptMap.y = 10.0f;
		}
	};

	/**
	 * A null POI means empty space was tapped: the shop card closes and the bottom menu returns.
	 * While a route is being applied, taps are ignored. Otherwise the tap fills mChoosedPoint from
	 * the POI and current floor, updates strShopName and sid, and branches on POI type.
	 */
	final OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {
		@Override
		public void onPoiChanged(Poi poi, android.graphics.Point pointInScreen,
				boolean onScreen) {
			if (poi == null) {
				// 如果当前有详情/Public信息，点击空白处再显示底边栏
				if (mShopBasicInfoView.getVisibility() == View.VISIBLE) {
					mShopBasicInfoView.setVisibility(View.GONE);
				}

				mMapBottonMenu.setVisibility(View.VISIBLE);
				return;
			}

			if (isNavgationOn) {
				return;
			}

			if (mChoosedPoint == null) {
				mChoosedPoint = new MapPoint();
			}
			mChoosedPoint.setName(poi.getName());
			mChoosedPoint.setX(poi.getX());
			mChoosedPoint.setY(poi.getY());
			mChoosedPoint.setFid(mFloorId);
			mChoosedPoint.setFloorName(floorname);

			strShopName = poi.getName();
			if (poi.getId() != null) {
				sid = Integer.valueOf(poi.getId());
			}

			// In mode 3 the shop card's confirm button becomes visible after any POI tap.
			if (mType == 3) {
				mShopInfoOk.setVisibility(View.VISIBLE);
			}

			if (poi.getType() == TPoiType.merchant) {
				String strsid = poi.getId();
				// The shop info response completes mChoosedPoint with address, industry and
				// possibly better coordinates.
				requestShopInfo(strsid);
			} else if (poi.getType() == TPoiType.elevator
					|| poi.getType() == TPoiType.escalator
					|| poi.getType() == TPoiType.stair
					|| poi.getType() == TPoiType.toilet
					|| poi.getType() == TPoiType.service
					|| poi.getType() == TPoiType.parking) {

				// Facilities carry a fixed shop name, and their floor id is taken from the map's
				// current floor rather than from the POI.
				strShopName = "公共设施";
				mChoosedFloorId = Integer.valueOf(mMapView.getCurFloor()
						.getId());

				Common.println("MapActivity" + poi.getName() + "; fid: "
						+ mChoosedFloorId + " <X,Y>: " + poi.getX() + "-"
						+ poi.getY());
				setPublicFacilities(poi.getType());

				mMapBottonMenu.setVisibility(View.GONE);
			} else if (poi.getType() == TPoiType.none) {
				mMapBottonMenu.setVisibility(View.VISIBLE);
				if (mShopBasicInfoView != null) {
					if (mShopBasicInfoView.isShown()) {
						mShopBasicInfoView.setVisibility(View.GONE);
					}
				}

				if (mPublicFacility.isShown()) {
					mPublicFacility.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Created for each route request by createLoadingDialog; closed by whichever response or
	 * location callback ends that request.
	 */
	private LoadingDialog mLoadingDlg = null;

	/**
	 * The first back closes an open shop card and returns false. Otherwise it stops navigation,
	 * returns the floor under SHOP_LIST and finishes the activity, returning true. Other open
	 * panels do not stop the activity from finishing.
	 */
	public boolean onBackDown() {
		boolean bFinish = false;
		if (mShopBasicInfoView.getVisibility() == View.VISIBLE) {
			mShopBasicInfoView.setVisibility(View.GONE);
			mMapBottonMenu.setVisibility(View.VISIBLE);
		} else {

			mFloorImg.setImageResource(R.drawable.bottom_style);
			if (mMapView != null) {
				mMapView.requestNavigation(false);
			}
			Intent intent = new Intent();
			intent.putExtra("floorId", mFloorId);
			intent.putExtra("floorName", floorname);
			mActivity.setResult(SHOP_LIST, intent);
			mActivity.finish();
			bFinish = true;
		}

		return bFinish;
	}

	/**
	 * When the Wi-Fi check fails, following is forced off. Otherwise the state toggles only once
	 * the map is ready; before that a tap does nothing.
	 */
	public void trace_click() {
		if (!Common.checkWifiisOpenShowAlert(mActivity)) {
			setTraceStatus(false);
			return;
		}
		if (mMapView != null && mMapView.isMapReady()) {
			isTraced = !isTraced;
			setTraceStatus(isTraced);
		}
	}

	public void zoomin_click() {
		mMapView.zoomIn();
	}

	public void zoomout_click() {
		mMapView.zoomOut();
	}

	/**
	 * Following is left running while paused: when on, the request is sent again, and nothing here
	 * stops it.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (isTraced) {
			mMapView.requestNavigation(isTraced);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Static and shared by all instances; handleMessage adds nothing, so the handler is only used
	 * to post floor-change work.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Each call makes a new dialog and replaces the field; its cancel button dismisses that
	 * dialog.
	 */
	private void createLoadingDialog() {
		mLoadingDlg = new LoadingDialog();
		mLoadingDlg.progressDialogShowIsCancelable(mActivity, "正在获取路线数据",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mLoadingDlg.progressDialogDismiss();
					}
				});
	}

	/**
	 * Result code 1 is checked first, so any result with code 1 is treated as a search result
	 * whatever the request code. Otherwise only request code 1000 reaches parsePathData.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == 1) {
			if (data != null) {
				sid = data.getIntExtra("sid", -1);
				floorname = data.getStringExtra("floorname");
				mFloorId = data.getStringExtra("floor");
				strShopName = data.getStringExtra("strShopName");

				Common.println("sid:" + sid + ":floorname:" + floorname
						+ ":floorId:" + mFloorId + ":strShopName:"
						+ strShopName);

				requestShopInfo(sid + "");

				// The map is reloaded only when the result names a floor and a positive shop id.
				if (!(mFloorId == null || "".equals(mFloorId)) && sid > 0) {
					MapUtil.clearDrawText();
					mMapView.loadMap(mFloorId);
				}

				// A null or empty floor becomes "0" so parseInt below cannot fail on it; for
				// example null gives "0", which matches only a floor with ID 0.
				mFloorId = (mFloorId == null || "".equals(mFloorId)) ? "0"
						: mFloorId;
				// Entries before the match are set unselected and the match is set selected; the
				// loop stops there, so entries after it keep their previous flag. floorname
				// changes only if a match is found.
				for (int i = 0; i < mfloorData.length(); i++) {
					JSONObject obj = mfloorData.optJSONObject(i);
					if (obj != null) {
						if (obj.optInt("ID") == Integer.parseInt(mFloorId)) {
							floorname = obj.optString("Name");
							try {
								obj.put("selected", true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							floorAdapter.notifyDataSetChanged();
							break;
						} else {
							try {
								obj.put("selected", false);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// Old highlights are cleared before the shop is highlighted on the new floor, so
				// only the returned shop stays marked.
				mMapView.clearAllHighlight();
				if (sid > 0)
					mMapView.setPoisHighlightByIds(
							new String[] { "" + sid }, "" + mFloorId);
				txt_floor.setText(floorname);
			}
		} else if (requestCode == 1000) {
			parsePathData(requestCode, resultCode, data);
		}
	}

	/**
	 * Result code 1003 carries both route ends. Code 1007 carries the stop and takes the start
	 * from a location fix; code 1008 carries the start and takes the stop from a fix. Without data
	 * nothing happens, and choose keeps its value.
	 */
	private void parsePathData(int requestCode, int resultCode, Intent data) {
		String sStr = "";
		String eStr = "";
		if (data != null) {
			choose = data.getIntExtra("first_choose", 1);
			Common.println("maplog-parsePathData-firstChoose: " + choose);
			if (requestCode == REQUEST_CODE
					&& resultCode == 1003) {

				createLoadingDialog();

				sStr = data.getStringExtra("start_point");
				eStr = data.getStringExtra("stop_point");

				mStartPoint = new MapPoint(sStr);
				mStopPoint = new MapPoint(eStr);

				Common.println("maplog-map-start: " + mStartPoint.toString());
				Common.println("maplog-map-stop: " + mStopPoint.toString());
				requestPath(mStartPoint, mStopPoint);

			} else {
				if (requestCode == REQUEST_CODE
						&& resultCode == 1007) {

					createLoadingDialog();

					eStr = data.getStringExtra("stop_point");

					// 起点取当前定位
					mLocationFlag = 1;
					if (mStopPoint == null) {
						mStopPoint = new MapPoint();
					}
					// Reuses the existing stop point, updating it from the saved string instead of
					// replacing it.
					mStopPoint.setParams(eStr);

				} else if (requestCode == REQUEST_CODE
						&& resultCode == 1008) {

					createLoadingDialog();

					sStr = data.getStringExtra("start_point");

					// 终点取当前定位
					mLocationFlag = 2;
					if (mStartPoint == null) {
						mStartPoint = new MapPoint();
					}
					mStartPoint.setParams(sStr);
				}

				// A one-shot location listener completes the route. A valid fix with positive x
				// and y fills the end named by mLocationFlag, resets the flag to 0 and requests
				// the path. A fix with a zero coordinate closes the dialog, stops navigation and
				// shows a failure toast.
				MapLocationMgr.getInstance().registerSingleLocationListener(
						new OnLocationDataChangeListener() {
							@Override
							public void onLocationChanged(MapLocation location) {
								if (location == null || !location.isValid()) {
									return;
								}
								if (location != null && location.getX() > 0
										&& location.getY() > 0) {
									if (mLocationFlag == 1) {
										if (mStartPoint == null) {
											mStartPoint = new MapPoint();
										}
										mStartPoint.setName("我的位置");
										mStartPoint.setX(location.getX());
										mStartPoint.setY(location.getY());
										mStartPoint.setFid(location.getFloorId());
									} else if (mLocationFlag == 2) {
										if (mStopPoint == null) {
											mStopPoint = new MapPoint();
										}
										mStopPoint.setName("我的位置");
										mStopPoint.setX(location.getX());
										mStopPoint.setY(location.getY());
										mStopPoint.setFid(location.getFloorId());
									}

									mLocationFlag = 0;

									Common.println("maplog-location-mStart: "
											+ mStartPoint.toString());
									Common.println("maplog-location-mStop: "
											+ mStopPoint.toString());
									requestPath(mStartPoint, mStopPoint);
								} else {
									if (mLoadingDlg != null) {
										mLoadingDlg.progressDialogClose();
									}
									mMapView.requestNavigation(false);
									Toast.makeText(mActivity, "获取路线失败。",
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onLocationStatus(int status) {
								// Any status report closes the loading dialog, so a status
								// arriving before a fix hides the dialog while the path request
								// may still follow.
								if (mLoadingDlg != null) {
									mLoadingDlg.progressDialogClose();
								}
							}
						});
			}
		}
	}

	/**
	 * 请求商场楼层列表
	 */
	private void requestMallFloorList() {
		HashMap<String, String> params = new HashMap<String, String>();

		WebAPI.getInstance(mActivity).requestPost(Constant.GET_MALLFLOORLIST,
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Common.println("maplog-mall-floor: " + result);
						getMallFloorResult(result);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
	}

	/**
	 * 	请求楼层内优惠消息
	 * @param mid 商场id
	 * 
	 * @param fid 楼层id
	 */
	private void requestFloorPromotion(String mid, String fid) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("mid", mid);
		params.put("fid", fid);

		WebAPI.getInstance(mActivity).requestPost(
				Constant.GET_FLOOR_PROMOTIONS, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						setPromotionIcons(result);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
	}
	
	/**
	 * 显示商户优惠和借卡赠券等信息
	 * 
	 * @param shopID
	 */
	private void requestShopPromotions(String shopID) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", shopID);

		WebAPI.getInstance(mActivity).requestPost(
				Constant.GET_SHOPCARDANDPROMOTIONS_V2, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						setShopCardAndPromotions(result);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
	}

	/**
	 * A network error is ignored, so the card stays in whatever state it had.
	 */
	private void requestShopInfo(String sid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_SHOPBASEINFO_V2,
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						setShopBaseInfo(result);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
	}

	/**
	 * 请求地图查询路线
	 * 
	 * @param startPoint
	 * @param stopPoint
	 */
	public void requestPath(MapPoint startPoint, MapPoint stopPoint) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fpfid", "" + startPoint.getFid());
		params.put("fpx", "" + startPoint.getX());
		params.put("fpy", "" + startPoint.getY());
		params.put("tpfid", "" + stopPoint.getFid());
		params.put("tpx", "" + stopPoint.getX());
		params.put("tpy", "" + stopPoint.getY());
		params.put("rm", "" + choose);

		Common.println("maplog-requestPath-choose: " + choose);
		WebAPI.getInstance(mActivity).requestPost(Constant.ROUTE_DATA, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {

						Common.println("maplog-GETPATHDATA: " + result);

						mMapBottonMenu.setVisibility(View.GONE);
						mShopBottomMenu.setVisibility(View.GONE);
						mShopBasicInfoView.setVisibility(View.GONE);

						isNavgationOn = true;
						mCancelNavigation.setVisibility(View.VISIBLE);
						setPathInfo(result);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mLoadingDlg != null) {
							mLoadingDlg.progressDialogClose();
						}
					}
				});
	}

	/**
	 * Succeeds only when "m" is 1. The floors in "d" are appended to mfloorData, so a second call
	 * would add the list again. All entries are then unselected and the server default "fid" is
	 * selected. A JSON error stops the remaining steps.
	 */
	public void getMallFloorResult(String strResult) {
		boolean success = true;
		Common.println("maplog-getMallFloorResult:" + strResult);
		try {
			JSONObject jObj = new JSONObject(strResult);
			success = jObj.getInt("m") == 1 ? true : false;

			if (success) {
				JSONArray listData = jObj.getJSONArray("d");
				String mDefaultFloor = jObj.getString("fid");
				if (listData.length() > 0) {
					for (int i = 0; i < listData.length(); i++) {
						mfloorData.put(listData.get(i));
					}

					for (int i = 0; i < mfloorData.length(); i++) {
						mfloorData.getJSONObject(i).put("selected", false);
					}

					setChoosedFloor(mDefaultFloor);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置选择默认楼层
	 */
	private void setChoosedFloor(String defF) {
		String choosedF = mFloorId;
		if(StringUtil.isEmpty(mFloorId)){
			choosedF = defF;
			if(StringUtil.isEmpty(defF)){
				choosedF = "0";
			}
		}

		JSONObject obj;
		String f;
		for(int i = 0; i < mfloorData.length(); i++) {
			obj = mfloorData.optJSONObject(i);
			f = obj.optString("ID");
			
			if(!choosedF.equals(f)){
				continue;
			}else{
				try {
					floorname = obj.optString("Name");
					txt_floor.setText(floorname);
					obj.put("selected", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				floorAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Icons added by earlier responses, tracked in mImageViews, are removed first so repeated taps
	 * do not stack them. Up to four icons are then added: card "v" and parking "pt" when non-empty
	 * and not the text "null", group "g" and promotions "p" when non-empty. All share one
	 * LayoutParams with 3 px left and 5 px top margin.
	 */
	private void setShopCardAndPromotions(String str) {
		try {
			JSONObject jsonObj = new JSONObject(str);
			int m = CheckCallback.checkHttpResult(mActivity, jsonObj);
			if (m == 1) {
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(3, 5, 0, 0);

				String strCard = jsonObj.getString("v");
				JSONArray arrGroup = jsonObj.getJSONArray("g");
				JSONArray arrPromotions = jsonObj.getJSONArray("p");
				String strPark = jsonObj.getString("pt");

				ImageView imgView;

				for (ImageView img : mImageViews) {
					mShopCardPromotionLayout.removeView(img);
				}
				mImageViews.clear();

				if (strCard != null && !strCard.isEmpty()
						&& !"null".equals(strCard)) {
					imgView = new ImageView(mActivity);
					imgView.setImageResource(R.drawable.ic_limitedtime);
					imgView.setLayoutParams(params);
					mShopCardPromotionLayout.addView(imgView);
					mImageViews.add(imgView);
				}

				if (arrGroup != null && arrGroup.length() > 0) {
					imgView = new ImageView(mActivity);
					imgView.setImageResource(R.drawable.ic_grouppurchase);
					imgView.setLayoutParams(params);
					mShopCardPromotionLayout.addView(imgView);
					mImageViews.add(imgView);
				}

				if (arrPromotions != null && arrPromotions.length() > 0) {
					imgView = new ImageView(mActivity);
					imgView.setImageResource(R.drawable.ic_discount);
					imgView.setLayoutParams(params);
					mShopCardPromotionLayout.addView(imgView);
					mImageViews.add(imgView);
				}

				if (strPark != null && !strPark.isEmpty()
						&& !"null".equals(strPark)) {
					imgView = new ImageView(mActivity);
					imgView.setImageResource(R.drawable.ic_parklist_park);
					imgView.setLayoutParams(params);
					mShopCardPromotionLayout.addView(imgView);
					mImageViews.add(imgView);
				}

			} else {
				Common.println("Get json data failed. card and promotions. m="
						+ m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success this fills the shop card and mChoosedPoint from "d", then sets coordinates via
	 * setPointXY and loads a 60 by 60 logo. The card animates in only when hidden or showing
	 * another shop. On a non-1 result both cards close and the bottom menu returns; a JSON error
	 * leaves the views as they were.
	 */
	@SuppressLint("NewApi")
	public void setShopBaseInfo(String str) {
		try {
			JSONObject jsonObj = new JSONObject(str);

			int m = CheckCallback.checkHttpResult(mActivity, jsonObj);

			Common.println("maplog-setShopBaseInfo-result: " + jsonObj);
			if (m == 1) {

				JSONObject jsonDObj = jsonObj.getJSONObject("d");
				String shopLogoUrl = jsonDObj.getString("logo");
				
				Common.println("MapShowActivity-setShopBaseInfo-str: "+str);

				int curShopId = jsonDObj.getInt("id");
				mShopNameText.setText(jsonDObj.getString("n"));

				// The address line joins "f" and "dn" with a slash, so values "x" and "y" show as
				// "x/y".
				mShopAddrText.setText(jsonDObj.get("f").toString() + "/"
						+ jsonDObj.get("dn").toString());

				Common.println("maplog-setShopBaseInfo-fid: "
						+ jsonDObj.getString("fid"));
				// The floor id is parsed as a number, so a value "07" becomes 7 and the chosen
				// point's floor is stored as "7".
				mChoosedFloorId = Integer.valueOf(jsonDObj.getString("fid"));

				String cn = jsonDObj.getString("cn");
				mShopTypeText.setText(cn.isEmpty() ? "未分类" : cn);
				mShopLogoImg.setTag(shopLogoUrl);

				String addr = jsonDObj.getString("bn");

				mChoosedPoint.setName(jsonDObj.getString("n"));
				mChoosedPoint.setIndustry(cn.isEmpty() ? "未知" : cn);
				mChoosedPoint
						.setAddr(StringUtil.isEmpty(addr) ? "未知" : addr);
				mChoosedPoint.setFid("" + mChoosedFloorId);

				setPointXY(jsonDObj);

				// 显示图形
				ImageLoader mImageLoader = new DownImage(mActivity)
						.getImageLoader();
				DownImage.getInstance(mActivity).batchDownloadImgSmall(
						mImageLoader, mShopLogoImg, shopLogoUrl, 60, 60);

				if ((!mShopBasicInfoView.isShown() || preClickedShopId != curShopId)) {

					mShopLocationIconView.setVisibility(View.VISIBLE);
					mShopBasicInfoView.startAnimation(mShowAction);
					mShopBasicInfoView.setVisibility(View.VISIBLE);
					mPublicFacility.setVisibility(View.GONE);
				} else {
					mPublicFacility.setVisibility(View.INVISIBLE);
				}

				preClickedShopId = curShopId;
			} else {
				mShopBasicInfoView.setVisibility(View.GONE);
				mPublicFacility.setVisibility(View.GONE);
				mMapBottonMenu.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Prefers "dx"/"dy" when both are positive, else "x"/"y" when both are positive, else keeps
	 * the coordinates already set from the tapped POI. For example dx 0 with x 12 and y 30 gives
	 * the point (12, 30).
	 */
	private void setPointXY(JSONObject json) {
		double dx = json.optDouble("dx", 0);
		double dy = json.optDouble("dy", 0);

		Common.println("maplog-setPointXY-dxdy: " + dx + " && " + dy);
		if (dx > 0 && dy > 0) {

			mChoosedPoint.setX((float) dx);
			mChoosedPoint.setY((float) dy);
		} else {
			double x = json.optDouble("x", 0);
			double y = json.optDouble("y", 0);

			Common.println("maplog-setPointXY-xy: " + x + " && " + y);
			if (x > 0 && y > 0) {
				mChoosedPoint.setX((float) x);
				mChoosedPoint.setY((float) y);
			}
		}
	}

	/**
	 * On success the dialog closes and the "gs" path is read. If the map is ready and shows a
	 * floor other than the start's, the map switches to the start's floor and the selection
	 * follows. The path is then drawn between the two ends. A JSON error shows a failure toast and
	 * restores the menus.
	 */
	public void setPathInfo(String str) {
		try {
			JSONObject jsonObj = new JSONObject(str);

			int m = CheckCallback.checkHttpResult(mActivity, jsonObj);
			if (m == 1) {

				if (mLoadingDlg != null) {
					mLoadingDlg.progressDialogClose();
				}

				JSONArray lineArray = jsonObj.getJSONArray("gs");
				if (lineArray != null && mMapView != null && mStartPoint != null) {

					// 若当前地图对应楼层与起始点所在楼层不一致，则地图自动显示到起始点所在楼层
					if (mMapView.isMapReady()) {
						// With mFloorId "1" and a start on floor "2", this loads floor "2" before
						// drawing, so the route begins on the visible floor.
						if (!mFloorId.equals("" + mStartPoint.getFid())) {
							MapUtil.clearDrawText();
							mMapView.loadMap(mStartPoint.getFid());
							mFloorId = mStartPoint.getFid();
							setChooseFloor();
						}
					}

					mMapView.setPath(lineArray, new PointF(
							mStartPoint.getX(), mStartPoint.getY()),
							new PointF(mStopPoint.getX(), mStopPoint.getY()));
				}
			} else {
				if (mLoadingDlg != null) {
					mLoadingDlg.progressDialogClose();
				}
			}
		} catch (JSONException e) {
			Toast.makeText(mActivity, "获取路线失败", Toast.LENGTH_SHORT).show();

			mMapBottonMenu.setVisibility(View.VISIBLE);
			mShopBottomMenu.setVisibility(View.VISIBLE);
			mCancelNavigation.setVisibility(View.INVISIBLE);

			e.printStackTrace();
		} finally {
			if (mLoadingDlg != null) {
				mLoadingDlg.progressDialogClose();
			}

			// 处理结束后重置导航状态并停止跟随
			isNavgationOn = false;
			setTraceStatus(false);
		}
	}

	/**
	 * Reads the shop ids in "d" into a list that is only logged, then parses "sp" into
	 * mPromotionMap. The map view gets the promotion icon and map only when it is non-empty. A
	 * JSON error shows a toast.
	 */
	private void setPromotionIcons(String str) {

		List<String> mPromotionSidList = new ArrayList<String>();

		try {
			JSONObject jsonObj = new JSONObject(str);

			int m = CheckCallback.checkHttpResult(mActivity, jsonObj);
			if (m == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("d");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						int id = jsonArray.getInt(i);
						mPromotionSidList.add(id + "");
					}
				}

				Common.println("maplog-setPromotionIcons-list-size: "
						+ mPromotionSidList.toString());
				
				JSONArray jArray = jsonObj.getJSONArray("sp");
				parsePromotions(jArray);

				if (mPromotionMap.size() > 0) {
					mMapView.setOnSaleIcon(R.drawable.ic_hui_2x);
					mMapView.setPormotionMapShops(mPromotionMap);
				}
			}
		} catch (JSONException e) {
			Toast.makeText(mActivity, "获取优惠商户失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Shop id to "tt" value, filled by parsePromotions. It is never cleared, so entries from
	 * earlier floors remain and a repeated id keeps the latest value.
	 */
	HashMap<Integer, Integer> mPromotionMap = new HashMap<Integer, Integer>();

	/**
	 * 解析优惠商家信息
	 * 
	 * @param jarray
	 */
	private void parsePromotions(JSONArray jarray) {
		if (jarray != null) {
			JSONObject obj;
			for (int i = 0; i < jarray.length(); i++) {
				try {
					obj = jarray.getJSONObject(i);
					int id = obj.getInt("sid");
					int tt = obj.getInt("tt");
					mPromotionMap.put(id, tt);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Highlighted areas are filled with RED. For focus, merchant and parking areas are filled with
	 * GREY, other highlighted areas with Color.GRAY, and the rest draw nothing. Each fill applies
	 * the area's own matrix inside save and restore, so the transform does not carry into the next
	 * draw.
	 */
	class MyAreaDrawer extends DefaultAreaDrawer {
		@Override
		public void drawHighlight(Canvas c, Area area) {
			if (area.isHighlight()) {
				Paint paint = new Paint();
				paint.setColor(RED);
				paint.setStyle(Style.FILL);

				Matrix m = area.getMatrix();
				if (area.getMatrix() != null) {
					c.save();
					c.concat(m);
					c.drawPath(area.getPath(), paint);
					c.restore();
				} else {
					c.drawPath(area.getPath(), paint);
				}
			}
		}

		@Override
		public void drawFocus(Canvas c, Area area) {
			if (area.getType() == Poi.TPoiType.merchant || area.getType() == Poi.TPoiType.parking) {
				Paint paint = new Paint();
				paint.setColor(GREY);
				paint.setStyle(Style.FILL);

				Matrix m = area.getMatrix();
				if (area.getMatrix() != null) {
					c.save();
					c.concat(m);
					c.drawPath(area.getPath(), paint);
					c.restore();
				} else {
					c.drawPath(area.getPath(), paint);
				}
			} else if (area.isHighlight()) {
				Paint paint = new Paint();
				paint.setColor(Color.GRAY);
				paint.setStyle(Style.FILL);

				Matrix m = area.getMatrix();
				if (area.getMatrix() != null) {
					c.save();
					c.concat(m);
					c.drawPath(area.getPath(), paint);
					c.restore();
				} else {
					c.drawPath(area.getPath(), paint);
				}
			}
		}
	}

	/**
	 * Root view from onCreateView; every findViewById in this class searches within it.
	 */
	private View view;

	/**
	 * Stops navigation and turns off promotions before dropping the map view. The null-guarded
	 * paths (setTraceStatus, onBackDown, onMapReady) then skip map calls.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mMapView != null) {
			mMapView.requestNavigation(false);
			if(mMapView.getPromotion()){
				mMapView.setPromotion(false);
			}
			mMapView = null;
		}

	}

	/**
	 * Rounds the tap to whole pixels and passes it to setClickPoiOnScreen; returning true marks
	 * the tap as consumed.
	 */
	class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int x = Math.round(e.getX());
			int y = Math.round(e.getY());

			mMapView.setClickPoiOnScreen(new android.graphics.Point(x, y));
			return true;
		}
	}

	/**
	 * Prepare shows the loading view; error and ready hide it. On ready the shop is highlighted
	 * using the old mFloorId, and mFloorId is then replaced by the map's current floor id.
	 */
	class mapLoadListener implements OnMapLoadListener {

		@Override
		public void onMapError(TMapError arg0) {
			Common.println("onMapError:" + arg0);
			mLoadingView.setVisibility(View.GONE);
		}

		@Override
		public void onMapPrepare() {
			mLoadingView.setShowLoading(true);
		}

		@Override
		public void onMapReady() {

			mLoadingView.setVisibility(View.GONE);
			if (sid > 0 && mMapView != null) {
				mMapView.setPoisHighlightByIds(
						new String[] { "" + sid }, "" + mFloorId);
			}
			
			if(mMapView != null){
				mFloorId = mMapView.getCurFloor().getId();
			}
		}
	}

	/**
	 * A floor tap stops following, selects only the tapped entry and stores its name and id, and
	 * copies them app-wide when both are non-empty. It disables promotions on floors with parking
	 * but no shops, then closes panels. A missing IsHavePark or IsHaveShop throws and ends the
	 * click after the selection and floor fields have already changed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			setTraceStatus(false);

			MapUtil.clearDrawText();
			for (int i = 0; i < mfloorData.length(); i++) {
				mfloorData.getJSONObject(i).put("selected", false);
			}

			mfloorData.getJSONObject(position).put("selected", true);
			floorAdapter.notifyDataSetChanged();

			JSONObject floormodel = mfloorData.getJSONObject(position);

			floorname = floormodel.getString("Name");

			mFloorId = floormodel.optString("ID");
			
			if(!StringUtil.isEmpty(mFloorId) && !StringUtil.isEmpty(floorname)){
				BrinotraApplication.getInstance().setCurFloorId(mFloorId);
				BrinotraApplication.getInstance().setCurFloorName(floorname);
			}

			Common.println("floorname:" + floorname + ":floorId:" + mFloorId);
			// 仅有停车场的楼层禁用优惠按钮
			boolean isHavePark = mfloorData.getJSONObject(position)
					.getBoolean("IsHavePark");
			boolean isHaveShop = mfloorData.getJSONObject(position)
					.getBoolean("IsHaveShop");

			if (isHavePark && !isHaveShop) {
				mPromotionText.setClickable(false);
				mPromotionText
						.setTextColor(getResources().getColor(R.color.grey_b3));
				mPromotionText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_hui_disable, 0, 0, 0);
			} else {
				mPromotionText.setClickable(true);
				mPromotionText.setVisibility(View.VISIBLE);
				mPromotionText.setTextColor(getResources().getColor(
						R.color.text_666666));
				mPromotionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hui, 0,
						0, 0);
			}

			shopfloorCon.setVisibility(View.GONE);
			mShopBasicInfoView.setVisibility(View.INVISIBLE);
			mPublicFacility.setVisibility(View.INVISIBLE);

			String str_floor = txt_floor.getText().toString();

			// If the label already shows the tapped name, the map is not reloaded; for example
			// tapping "B1" while the label reads "B1" only resets the arrow.
			if (str_floor.equals(floorname)) {
				mFloorImg
						.setImageResource(R.drawable.bottom_style);
			} else {
				txt_floor.setText(floorname);
				mFloorImg
						.setImageResource(R.drawable.bottom_style);
				if (mFloorId != null || !mFloorId.isEmpty()) {
					setTraceStatus(false);

					MapUtil.clearDrawText();
					mMapView.loadMap(mFloorId);
				}
				// Resets the facility filter label to its default text after the floor switch.
				txt_public.setText("附近的");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
