/*
 * Shows an indoor floor map on a SurfaceView. It fetches a building description, a shared icon SVG
 * and a per-floor map SVG, each from the network or a local cache, and hands the parsed SVG to
 * MapData, which holds the visible area and zoom that every coordinate conversion and drawing step
 * reads. Loading is a chain of states driven through setMapState: prepare fetches the building
 * JSON and icons if they are not yet held, loading resolves the floor's SVG file, and ready or
 * error notifies the load listener, with background work reporting back through mMapLoadHandler.
 * Touch input goes to a multi-touch zoom detector or a gesture detector, which pan and zoom the
 * map, while AnimateThread runs fling inertia and stepped route playback on its own thread. draw
 * paints the SVG plus optional marker, location, promotion, compass and path overlays.
 */
package com.garvotro.lib.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.garvotro.lib.R;
import com.garvotro.lib.base.SurfaceViewEx;
import com.garvotro.lib.bean.Building;
import com.garvotro.lib.bean.Floor;
import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.bean.location.MapLocation;
import com.garvotro.lib.bean.map.RoutePoint;
import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.config.Config;
import com.garvotro.lib.helper.JsonHelper;
import com.garvotro.lib.http.HttpRequestFactory;
import com.garvotro.lib.http.response.BuildingResponse;
import com.garvotro.lib.http.response.SvgResponse;
import com.garvotro.lib.httpBase.HttpTaskResponse;
import com.garvotro.lib.map.gesture.MultiTouchDetector;
import com.garvotro.lib.map.interfaces.IAreaDrawer;
import com.garvotro.lib.map.interfaces.OnLocationDataChangeListener;
import com.garvotro.lib.map.interfaces.OnMapChangedListener;
import com.garvotro.lib.map.interfaces.OnMapLoadListener;
import com.garvotro.lib.map.interfaces.OnPoiChangedListener;
import com.garvotro.lib.map.interfaces.OnZoomChangedListener;
import com.garvotro.lib.svg.Area;
import com.garvotro.lib.svg.SVG;
import com.garvotro.lib.svg.SVGParser;
import com.garvotro.lib.svg.SpSVG;
import com.garvotro.lib.utils.CacheUtil;
import com.garvotro.lib.utils.FileUtil;
import com.garvotro.lib.utils.LogMgr;
import com.garvotro.lib.utils.MilliUtil;
import com.garvotro.lib.utils.StringUtil;
import com.garvotro.lib.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work is spread over several threads: the surface draw thread, the animation thread, a plain
 * thread and an AsyncTask for parsing cached SVGs, and the handler thread that applies load
 * states, so fields such as mSvgMap and mMapData are read and written from more than one of them.
 */
public class MapView extends SurfaceViewEx {
	private static final String TAG = MapView.class.getSimpleName();
	/**
	 * Static, so it is shared by every MapView; scrolling sets it, and so does a fling whose
	 * closing event is ACTION_UP, and nothing in this class sets it back to false.
	 */
	public static boolean isOperated = false;
	
	/**
	 * Static and overwritten by getPhoneScreenWidth on each init; it converts the dp constants
	 * used for the bottom margin and the compass offset into pixels.
	 */
	static float mDensity = 1.0f;//获取屏幕密度
	/** 从json retrieve地图数据后 message */
	private static final int KHttpWhatGetBuildingJson = 0;
	/** 从url retrieve svg后触发 */
	private static final int KHttpWhatGetSvgMap = 1;
	/** 从url retrieve commen_icon svg后触发 */
	private static final int KHttpWhatGetSvgCommen = 2;
	/** 地图ready */
	private static final int KMapWhatMapSvgReady = 0;
	/** error */
	private static final int KMapWhatError = 1;
	/**
	 * These load-handler codes reuse the numbers 0 to 2 of the HTTP request codes above, which
	 * does not clash because HTTP codes only reach onHttpTaskSuccess and load codes only reach
	 * mMapLoadHandler.
	 */
	private static final int KMapWhatLoadingMapSvg = 2;
	/**
	 * Floor used when loadBuilding gets no floor, when verifyFloorId rejects the requested floor,
	 * and as the floor of the start location when none is known yet.
	 */
	private static final String KFloorIdDefault = "0";
	/**
	 * Bottom margin in dp; setMargin multiplies it by mDensity, so at density 2.0 it becomes 90
	 * pixels.
	 */
	private static final int DEFAULT_MARGIN_BOTTOM = 45;
	/**
	 * Minimum age of a cached file's stored timestamp before needUpdate asks for a fresh download.
	 */
	private static final long KMapUpdateInterval = MilliUtil.minutes(5);//更新时间间隔
	private final String KSvgFileNameSplit = "_";
	private final String KSvgFileNameExtend = ".svg";
	
	/** loading地图的图标 */
	private int mPicLoadingMap;	

	private String mMallId;
	/**
	 * Floor that was requested last; during a load it can differ from the floor MapData is
	 * currently showing, which is what needChangeMap compares against.
	 */
	private String mCurrFloorId;
	private Building mBuilding;	
	/**
	 * False until a building JSON has been parsed; cleared when loadBuilding switches to another
	 * mall so the next prepare fetches that mall's JSON.
	 */
	private boolean mIsBuildingReady;
	// 地图数据（mSvg，缩放、平移）核心数据
	private MapData mMapData;
	// 地图解析svg
	private SVG mSvgMap = null;
	// svg地图资源名称
	private String mSvgFileName = "";	
	// 地图ready状态
	private boolean mIsMapReady;	
	/**
	 * Created anew in each surfaceCreated and stopped in surfaceDestroyed, so its lifetime follows
	 * the surface, not the view.
	 */
	private MapDrawThread mMapDrawThread;	
	private SurfaceHolder mHolder;
	// 地图动画
	private AnimateThread mAnimatedDraggingThread;	
	/**
	 * Passed to MapUtil.drawSVG on every draw; setAreaDrawer can replace the default
	 * implementation.
	 */
	private IAreaDrawer mAreaDrawer;
	// 异步加载地图数据、地图数据信息
	private Handler mMapLoadHandler;
	// 异步加载缓存
	private LoadSvgCacheTask mLoadMapSvgCacheTask;
	// 获手势事件
	private GestureDetector.SimpleOnGestureListener mListenerOnGesture;
	
	/** 地图加载完成后需要聚焦的POI id */
	private String mFocusPoiId = null;
	/**
	 * Receives visible-area, zoom and floor changes; null means no notifications are sent.
	 */
	private OnMapChangedListener mOnMapChangedListener = null;
	private OnPoiChangedListener mOnPoiChangedListener = null;	
	private OnMapLoadListener mOnMapLoadListener = null;
	/**
	 * Decoded once in init and passed to MapUtil.drawSVG for every draw.
	 */
	private Bitmap mTextPointBmp;	
	/**
	 * Static map, so one icon cache is shared by all MapView instances and outlives any one of
	 * them.
	 */
	private static HashMap<String, Picture> mCommenIconMap = new HashMap<String, Picture>();    

	/**
	 * Last load failure; mapError passes it to the load listener, and a failure that does not set
	 * it reports whatever error was stored before.
	 */
	private OnMapLoadListener.TMapError mMapError = OnMapLoadListener.TMapError.ENone;
	/**
	 * Once set, mapPrepare goes straight to loading the floor SVG instead of fetching the common
	 * icons again, for the life of this view.
	 */
	private boolean mIsLoadCommenIconSucceed = false;
	/** 正在使用的高亮 名称数组 */
	private HashMap<String, String[]> mMapAreaHighlightByNames = new HashMap<String, String[]>();
	/** 正在使用的高亮 id数组 */
	private HashMap<String, String[]> mMapAreaHighlightByIds = new HashMap<String, String[]>();
	/** 当前地图所在楼层，位置点 */
	private MapLocation mLocIndoor;
	/**
	 * Location that arrived for a floor other than the shown one, kept while that floor's map
	 * loads.
	 */
	private MapLocation mLocationKeep = null;
	/** 当前回显位置 */
	private MapLocation mLocationOnMap = null;
	/**
	 * Single-shot counterparts of the navigation location fields, written by setSingleLocation and
	 * requestLocation.
	 */
	private MapLocation mSingleLocationKeep = null;
	private MapLocation mSingleLocationOnMap = null;
	
	/**
	 * Despite its name it reads only the display density from WindowManager and stores it in the
	 * static mDensity.
	 */
	public void getPhoneScreenWidth(){
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm=new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
	}
	/**
	 * Replaces the layout params with RelativeLayout params that fill the parent, adding a bottom
	 * margin of 45 dp when isExt is true and none otherwise.
	 */
	public void setMargin(boolean isExt){
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
			    RelativeLayout.LayoutParams.MATCH_PARENT);
		lay.setMargins(0, 0, 0, isExt ? (int)(DEFAULT_MARGIN_BOTTOM*mDensity) : 0);
		setLayoutParams(lay);
	}
	
	public MapView(Context context, AttributeSet attribute) {
		super(context, attribute);
	}
	public MapView(Context context) {
		super(context);
	}
	public MapView(Context context, AttributeSet attribute, int defStyle) {
		super(context, attribute, defStyle);
	}

	/**
	 * Registers this view as its own surface callback so the draw thread follows the surface
	 * lifecycle, routes touches through InnerTouchListener, and builds the animator, marker
	 * bitmap, area drawer and load handler. Long-clickable lets the view's own touch handling
	 * consume a down event when the gesture delegate's onDown returns false, so the rest of the
	 * gesture still arrives.
	 */
	@Override
	protected void init() {
		getPhoneScreenWidth();
		mHolder = getHolder();
		mHolder.addCallback(this);    	
		setFocusable(true);
    	setFocusableInTouchMode(true);
    	setLongClickable(true);
    	super.setOnTouchListener(new InnerTouchListener());
    	mAnimatedDraggingThread = new AnimateThread(this);
    	mTextPointBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_textpoint_blue_2x);
    	mAreaDrawer = new DefaultAreaDrawer();
    	initMapLoadHandler();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// MapData exists only after the first map became ready, so before that the new size is
		// only logged; mapSvgReady passes getWidth and getHeight when it builds the map.
		LogMgr.d(TAG, "surfaceChanged : width = " + width + " height = " + height);
		if (mMapData != null) {
			mMapData.calcScreenAreaAndRate(width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogMgr.d(TAG, "surfaceCreated");
		// A new thread per surface, because surfaceDestroyed stops the previous one and drops the
		// reference.
		mMapDrawThread = new MapDrawThread(mHolder, this);
		mMapDrawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogMgr.d(TAG, "surfaceDestroyed");
		// Only a run flag is cleared here; the thread is not joined, so it may finish its current
		// frame after the surface is gone.
		if (mMapDrawThread != null) {
			mMapDrawThread.setRunState(false);
			mMapDrawThread = null;
		}
	}
	

	/**
	 * Handler() binds to the looper of the thread running init, so background threads post these
	 * codes to run setMapState on that thread instead of touching state directly.
	 */
	private void initMapLoadHandler() {
		mMapLoadHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case KMapWhatMapSvgReady:
						setMapState(TMapState.EMapSvgReady);
						break;
					case KMapWhatError:
						setMapState(TMapState.EError);
						break;
					case KMapWhatLoadingMapSvg:
						setMapState(TMapState.ELoadingMapSvg);
						break;
				}
			}
		};
	}

	/**
	 * Runs the matching step synchronously on the caller's thread; the steps call back into here,
	 * so one call can run the whole chain from prepare to ready when everything is cached.
	 */
	private void setMapState(TMapState mapState) {
		switch (mapState) {
			case EPrepare:
				mapPrepare();
				break;
			case ELoadingMapSvg:
				mapSvgLoading();
				break;
			case EMapSvgReady:
				mapSvgReady();
				break;
			case EError:
				mapError();
				break;
		}
	}

	/**
	 * 提供mallId参数 
	 * @param mallId
	 */
	public void loadBuilding(String mallId) {
		// Loads floor "0" of the mall, the same default that verifyFloorId falls back to.
		loadBuilding(mallId, KFloorIdDefault);
	}

	/**
	 * 需要提供 mallId、floorId参数 
	 * @param mallId
	 * @param floorId
	 */
	public void loadBuilding(String mallId, String floorId) {
		// A new or changed mall invalidates the building and clears the floor so loadMap sees a
		// floor change and reloads; the same mall and floor again do nothing.
		if (mMallId == null || !mMallId.equals(mallId)) {
			mIsBuildingReady = false;
			mCurrFloorId = null;
		}
		mMallId = mallId;
		loadMap(floorId);
	}

	public void setOnGestureListener(GestureDetector.SimpleOnGestureListener listenerOnGesture) {
		mListenerOnGesture = listenerOnGesture;
	}
	
	/**
	 * Registers a fresh one-shot listener each call; a location that arrives is stored as the
	 * single location and also handed to setLocation, which may switch floors.
	 */
	public void requestLocation(){
		OnLocationDataChangeListener mListener = new OnLocationDataChangeListener() {
			@Override
			public void onLocationChanged(MapLocation localData) {
				// 单次定位回调处
				LogMgr.i(TAG, "mapdev-MapView-requestLocation: " + localData.toString());
				mSingleLocationOnMap = localData;
				setLocation(localData);
			}

			@Override
			public void onLocationStatus(int locEvent) {
				// -1: 定位失败，-2: 绑定Service失败
				if (locEvent == -1) {
					LogMgr.i(TAG, "mapdev-requestLocation-定位失败。");
				} else if (locEvent == -2){
					LogMgr.i(TAG, "mapdev-requestLocation-绑定Service失败。");
				}
			}
		};
		// MapLocationMgr owns the listener from here; this view keeps no reference to it.
		MapLocationMgr.getInstance().registerSingleLocationListener(mListener); // 单次定位请求
	}
	
	/**
	 * While true, drawNavgationIcon draws the current location on its floor.
	 */
	boolean isNavigation = false;
	/**
	 * 请求导航
	 * @param isNav
	 */
	public void requestNavigation(boolean isNav){
		LogMgr.i(TAG, "mapdev-MapView-requestNavigation-nav: " + isNav);
		//true: 注册指南针并监听导航定位
		//false: 注销指南针
		isNavigation = isNav;
		// Stays null when navigation is turned off, so the manager receives a stop request without
		// a listener.
		OnLocationDataChangeListener mListener = null;
		if (isNav) {
			// The compass listener is registered only for navigation; draw reads the heading from
			// MapLocationMgr for the compass icon.
			Compass.getInstance(getContext()).registerListener();
			mListener = new OnLocationDataChangeListener() {
				@Override
				public void onLocationChanged(MapLocation localData) {
					setLocation(localData);
				}

				@Override
				public void onLocationStatus(int locEvent) {
					// -1: 定位失败，-2: 绑定Service失败
					if (locEvent == -1) {
						LogMgr.i(TAG, "mapdev-requestNavigation-定位失败。");
					} else if (locEvent == -2){
						LogMgr.i(TAG, "mapdev-requestNavigation-绑定Service失败。");
					}
				}
			};
		} else {
			Compass.getInstance(getContext()).unregisterListener();
		}
		MapLocationMgr.getInstance().requestNavigation(isNav, mListener);
	}
	
	/**
	 * Decoded on demand from the resource id; null until setLocationIconResId is called.
	 */
	private Bitmap mBmpLocation;
	/**
	 * 设置定位icons
	 * @param picId
	 */
	public void setLocationIconResId(int picId){
		mBmpLocation = BitmapFactory.decodeResource(getResources(), picId);
	}
	public boolean isMapReady() {
		return mIsMapReady;
	}
	
	/**
	 * Throws NullPointerException before the first map has become ready, since mMapData is created
	 * in mapSvgReady.
	 */
	public Floor getCurFloor(){
		return mMapData.getCurrFloor();
	}
	
	/**
	 * 导航请求
	 * @param ptMap
	 */
	void setMapPoint(PointF ptMap){
		// Bit 1 of the MapData mode must be set for a route point to be animated; the point is
		// otherwise ignored.
		if(isMapReady() && ((mMapData.getMode() & 1) != 0)){			
			mAnimatedDraggingThread.startRouting(ptMap);
		}
	}

	public void loadMap(String floorId) {
		loadMap(floorId, null);
	}
	
	public void loadMap(String floorId, String poiId) {
	
		// Any marker is dropped on every call, even when the floor does not change.
		clearMark();		
		// Reload only when the floor differs from the requested one; mapError resets mCurrFloorId
		// to the shown floor so a failed floor can be requested again.
		boolean needReload = (mCurrFloorId == null) || (!mCurrFloorId.equals(floorId));
		if (needReload) {
			LogMgr.i(TAG, "mapdev-loadMap: " + floorId);
			mCurrFloorId = floorId;
			//加载地图
			setMapState(TMapState.EPrepare);
			// Stored only on reload, so a POI id passed for the already requested floor is
			// ignored; mapSvgReady focuses it once the map is ready.
			mFocusPoiId = poiId;
		}
	}
	
	/**
	 * 按类型聚焦POI
	 * @param poiType
	 */
	public void setPoiFocus(Poi.TPoiType poiType){
		Poi.TPoiType [] types = {poiType};
		setPoisFocusByType(types);
	}
	/**
	 * Does nothing before the map is ready; exceptions from the SVG are logged and swallowed.
	 */
	private void setPoisFocusByType(Poi.TPoiType[] poiTypes) {
		if (!isMapReady()) {
			return;
		}
		try {
			mMapData.getSvg().setAreaFocusByType(poiTypes);
		} catch (Exception ex) {
			LogMgr.e(TAG, ex);
		}
	}
	
	public void clearPoiFocus(){
		// Unlike the other focus calls there is no readiness check, so this throws if no map has
		// been loaded.
		mMapData.getSvg().clearAllFocus() ;
	}
	
	/**
	 * 按POI id聚焦对应区域(id to areaId)
	 * @param poiId
	 */
	public void setPoiFocusById(String poiId){
		// Empty ids and calls before the map is ready are ignored, and mFocusPoiId is left as is.
		if (StringUtil.isEmpty(poiId) || !isMapReady()) {
			return;
		} else {
			// The POI is looked up on the requested floor; a POI on another floor is ignored and
			// mFocusPoiId is not updated.
			Floor floor = mBuilding.getFloor(mCurrFloorId);
			// 检测该点，属于当前楼层
			if (floor.hasPoi(poiId)) {
				Poi poi = floor.getPoi(poiId);
				mMapData.getSvg().setAreaFocusById(new String[] {poi.getMapAreaId()});
				mFocusPoiId = poiId;
			}
		}

	}
	
	public PointF getPointById(String id){
		// Stays (0,0) when no SVG is loaded or no area matches, so callers cannot tell a missing
		// id from an area at the origin.
		PointF point = new PointF(0f, 0f);
		if (mSvgMap != null) {
			List<Area> areas = mSvgMap.getAreas();
			// The loop does not stop at the first match, so if several areas share the id the last
			// one wins.
			for (Area area : areas) {
				if (id.equals(area.getId()) ) {
					// A non-zero cxy is used as the label point; otherwise the centre of the
					// area's bounds stands in.
					if (!area.getCxy().equals(0f, 0f)) {
						point.x = area.getCxy().x;
						point.y = area.getCxy().y;
					} else {
						point.x = area.getBounds().centerX();
						point.y = area.getBounds().centerY();
					}
				}
			}
		}
		return point;
	}
	
	public PointF getPointByNameAndFid(String name, String fid){
		PointF point = new PointF(0f, 0f);
		if (mSvgMap != null) {
			List<Area> areas = mSvgMap.getAreas();
			for (Area area : areas) {
				// The floor check does not depend on the area, so a fid other than the requested
				// floor yields (0,0); as above, the last area with the name wins.
				if (fid.equals(mCurrFloorId) && name.equals(area.getName())) {
					if (!area.getCxy().equals(0f, 0f)) {
						point.x = area.getCxy().x;
						point.y = area.getCxy().y;
					} else {
						point.x = area.getBounds().centerX();
						point.y = area.getBounds().centerY();
					}
				}
			}
		}
		return point;
	}
	
	/**
	 * Moves the shown location; a location on another floor first starts loading that floor and
	 * holds the location back until the map is ready.
	 */
	public void setLocation(MapLocation locData) {
		try {
			LogMgr.i(TAG, "mapdev-setLocation-mCurrFloorId: " + mCurrFloorId + "--" + mMapData.getCurrFloor().getId());

			// needChangeMap compares against the floor MapData shows, not mCurrFloorId, so a
			// location for a floor already being loaded still triggers this branch.
			if (mMapData.needChangeMap(locData.getFloorId())) {
				loadMap(locData.getFloorId());
				//每次切换楼层取消之前请求
				quitLoadingThreads();
				MapUtil.clearDrawText();
				mCurrFloorId = locData.getFloorId();
			
				setMapState(TMapState.EPrepare);
				//设置当前定位信息，等待地图更新
				mLocationKeep = locData;//黏性定位
				// Clearing the on-map location hides the navigation icon until a location for the
				// shown floor arrives.
				mLocationOnMap = null;//不允许地图重绘	
			} else {
				// Same floor: the location is drawn at once and any held location for another
				// floor is dropped.
				mLocationKeep = null;//楼层不变，校正偏差
				mLocationOnMap = locData;
			}

		} catch (Exception ex) {
			LogMgr.e(TAG, ex);
		}
	}
	
	/**
	 * Like setLocation but without restarting loadMap or cancelling loads; it only records the
	 * floor and triggers prepare.
	 */
	public void setSingleLocation(MapLocation locData) {
		try {
			if (mMapData.needChangeMap(locData.getFloorId())) {
				mCurrFloorId = locData.getFloorId();
				setMapState(TMapState.EPrepare);
				mSingleLocationKeep = locData;//黏性定位
				mSingleLocationOnMap = null;//不允许地图重绘	
			} else {
				mSingleLocationKeep = null;
				mSingleLocationOnMap = locData;				
			}
		} catch (Exception ex) {
			LogMgr.e(TAG, ex);
		}
	}

	/**
	 * 路径点移出屏幕安全区域时，平移地图使其可见。
	 * 用户正在拖动地图时不做调整。
	 */
	void innerAdjustMapForRoutePoint(){		
		// Keeps the route point visible by panning when it drifts into the 150-pixel band along
		// the screen edges.
		if(!isMapReady()){
			return;			
		}
		try{
		
			 //判断轨迹显示是否可由代码控制
			if(((mMapData.getMode() & 0x10) != 0)){				
				return ;
			}
			RoutePoint rp = mMapData.getDisplayPoint();
			if(rp != null){
				//判断安全区域			
			    PointF pMap = rp.getPoint();
			    
			    Rect screenArea = getViewUsedArea();
			    // The route point is converted to screen pixels with the current visible area
			    // before the safe-area test.
			    Point p = MapUtil.mapPointToScreen(getMapVisibleArea(), screenArea, pMap);
			    //调整地图屏幕四边预留一定空间
			    Rect rtScreen = new Rect(screenArea);
			    // Shrinks the used screen area by 150 pixels on every side; for 0,0,1080,1920 the
			    // safe rectangle is 150,150,930,1770.
			    rtScreen.inset(150, 150);
			    
			    // A point outside is moved to the safe rectangle's centre: with centre 540,960 and
			    // point 1000,500 the screen offset is 460,-460, which screenOffset2Map turns into
			    // a map offset.
			    if (!rtScreen.contains(p.x, p.y)){
			    	int x = rtScreen.centerX();
			    	int y = rtScreen.centerY();
			    	int dx = p.x - x;
			    	int dy = p.y - y;
			    	
			    	PointF mapOffset = MapUtil.screenOffset2Map(getMapVisibleArea(), screenArea, new Point(dx, dy));
				    // refresh is false here, but moveToMap does not read that flag, so the move
				    // and visible-area notification happen either way.
				    boolean _moved = moveToMap(mapOffset.x, mapOffset.y, false);
				    if(_moved){
				    	MapUtil.mapPointToScreen(getMapVisibleArea(), screenArea, pMap);
				    }  
			   }
			}
		} catch(Exception ex){
			LogMgr.e(TAG, ex);
		}
	}
	
	/**
	 * Takes a screen-pixel offset, as GestureDetector reports it in onScroll, and returns whether
	 * the map actually moved.
	 */
	public boolean moveToScreen(float dxScreen, float dyScreen){
		if(!isMapReady()){
			return false;			
		}
		boolean moved = false;
		try{			
			    Rect screenArea = getViewUsedArea();
			    // Offsets are truncated to whole pixels, so a step below one pixel, such as the
			    // tail of a fling, moves nothing and ends the fling loop.
			    PointF ptMap = MapUtil.screenOffset2Map(getMapVisibleArea(), screenArea, new Point((int)dxScreen, (int)dyScreen));
			    moved = moveToMap(ptMap.x, ptMap.y, true);			    
		} catch(Exception ex){
			LogMgr.e(TAG, ex);
		}
		return moved;
	}
	
	/**
	 * Returns false for a zero offset, before the map is ready, or when clamping cancels the whole
	 * move.
	 */
	private boolean moveToMap(float dxMap, float dyMap, boolean refresh){
		boolean moved = false;
		if((dxMap != 0.0f || dyMap != 0.0f) && isMapReady()){
		
			// The rectangle from MapData is offset in place and then clamped into the map bounds;
			// the copy taken first lets the method tell whether clamping left any movement.
			RectF rtArea = mMapData.getMapVisibleArea();// 实时改变显示区域
			RectF oldArea = new RectF(rtArea);
			rtArea.offset(dxMap, dyMap);
			MapUtil.makesureAreaInsideBounds(this.getMapBounds(), rtArea);
			// Only left and top are compared: if a pan of 10 to the right at the right edge is
			// clamped back, nothing changed and no notification is sent.
			if(oldArea.left != rtArea.left || oldArea.top != rtArea.top){
			   mapVisibleAreaChanged();
			   moved = true;
			}
		}
		return moved;
	}
	
    public float getZoomLevel(){
    	return mMapData.getZoom();
    }
    
    /**
     * Ratio of visible map width to used screen width, so a larger value means more map per pixel;
     * 0 before the map is ready.
     */
    public float getScale(){
    	if(!isMapReady()){
    		return 0.0f;
    	}else{
    	   return this.getMapVisibleArea().width() / this.getViewUsedArea().width();
    	}
    }
    
	public float getRate() {
		return mMapData.getMapRate();
	}
	
	public Rect getViewBounds() {
		return new Rect(0, 0, this.getWidth(), this.getHeight());
	}

	public Rect getViewUsedArea() {
		return mMapData.getScreenUseArea();
	}

	public RectF getViewVisibleArea() {
		return mMapData.getMapVisibleArea();
	}

	public float getZoom() {
		return mMapData.getZoom();
	}

	public RectF getMapBounds() {
		// Returns a copy so callers can offset or clamp it without changing MapData's bounds;
		// empty when MapData has none.
		return (mMapData.getMapBounds() == null) ? new RectF(0, 0, 0, 0) : new RectF(mMapData.getMapBounds());
	}

	public RectF getMapVisibleArea() {
		return mMapData.getMapVisibleArea();
	}
	
	/**
	 * 转换坐标系统
	 * @param mapPoint
	 * @return
	 */
	public Point mapPointToScreen(PointF mapPoint){
		return  MapUtil.mapPointToScreen(getMapVisibleArea(), getViewUsedArea(), mapPoint);
	}
	
	/**
	 * 屏幕坐标转换为地图坐标
	 * @param ptScreen
	 * @return
	 */
	public PointF screenPointToMap(Point ptScreen){
		return  MapUtil.screenPointToMap(mMapData.getMapVisibleArea(), getViewUsedArea(), ptScreen);
	}
		
	public int getImageBeforeLoadMap() {
		return mPicLoadingMap;
	}

	public void setImageBeforeLoadMap(int imageId) {
		mPicLoadingMap = imageId;
	}

	public IAreaDrawer getAreaDrawer() {
		return mAreaDrawer;
	}

	public void setAreaDrawer(IAreaDrawer handler) {
		mAreaDrawer = handler;
	}
	
	/**
	 * Zoom below 1.0 is raised to 1.0, and an unchanged level does nothing; pinned points keep a
	 * screen position over the same map spot, null leaving the choice to MapData.
	 */
	public void zoom(float zoom, Point pinnedPointOfScreen, PointF pinnedPointOfMap){
		if(isMapReady() ){
			if(zoom < 1.0f){
				zoom = 1.0f;
			}
			try{
				
				// Listeners hear about a zoom only when the level changes, so zoomOut at level 1.0
				// (0.5 raised to 1.0) sends nothing.
				if(zoom != this.getZoomLevel()){						
					mMapData.zoom(zoom, pinnedPointOfScreen, pinnedPointOfMap);
					zoom(zoom);
				}
			} catch(Exception ex){
				LogMgr.e(TAG, ex);
			}		
		}		
	}	
	
	/**
	 * 通知可见区域和缩放级别的变化
	 * @param zoom
	 */
	private void zoom(float zoom){
		// Sends both the new visible area and the new level to the change listener.
		if(mOnMapChangedListener != null){
			RectF mapVisibleArea = getMapVisibleArea();
			Rect screenUsedArea = getViewUsedArea();
			mOnMapChangedListener.onVisibleAreaChanged(mapVisibleArea, screenUsedArea);
			mOnMapChangedListener.onZoomChanged(zoom);
		}
	}
	
	private void mapVisibleAreaChanged(){
		if(mOnMapChangedListener != null){
			RectF mapVisibleArea = getMapVisibleArea();
			Rect screenUsedArea = getViewUsedArea();
			mOnMapChangedListener.onVisibleAreaChanged(mapVisibleArea, screenUsedArea);
		}		
	}
	
	/**
	 * 以屏幕上的点为中心放大
	 * @param pinnedPointOfScreen
	 */
	public void zoomIn(Point pinnedPointOfScreen){
		// Doubles the level around a screen point; a double tap without a gesture delegate lands
		// here.
		zoom(getZoomLevel() * 2, pinnedPointOfScreen, null);
	}
	
	public void zoomOut(Point pinnedPointOfScreen){
		// Halves the level; from 1.5 the result 0.75 is raised to the floor of 1.0.
		zoom(getZoomLevel() / 2, pinnedPointOfScreen, null);
	}
	
	public void zoomIn(){
		zoom(getZoomLevel() * 2, null, null);
	}
	
	public void zoomOut(){
		zoom(getZoomLevel() / 2, null, null);
	}
	
	/**
	 * 绘制地图
	 */
	@Override
	public void draw(Canvas canvas) {
		// Any exception while drawing is logged and the rest of the frame is skipped, so a bad
		// overlay cannot stop the draw thread.
		try {
			// 绘制背景
			MapUtil.fillBG(canvas, this.getViewBounds(), Config.MapViewBackgroundColor);
			// Before the first map is ready only the background is painted; the loading image
			// appears only once MapData exists but has no SVG.
			if (mMapData != null) {
				SVG svg = mMapData.getSvg();
				if (svg == null) {
					// 地图未就绪
					if (mPicLoadingMap != 0) {
						// The loading image is decoded from resources on every draw call while the
						// map is not ready.
						Bitmap img = BitmapFactory.decodeResource(this.getResources(), mPicLoadingMap);
						MapUtil.drawImageCenter(img, canvas, canvas.getWidth() / 2, canvas.getHeight() / 2, 0);
					}
				} else {
					// 如果地图变化，清空绘制属性
					if(mMapData.needChangeMap(mCurrFloorId)){
						MapUtil.clearDrawText();
					}				
					// 绘制平面图
					MapUtil.drawSVG(svg, canvas, this.getMapBounds(), this.getMapVisibleArea(), this.getViewBounds(), this.getViewUsedArea(), mAreaDrawer, mTextPointBmp);									
					//地图打标
					if (mShowMark && mBmpMark != null) {
						Point pointMark = this.mapPointToScreen(mPointMark);
						MapUtil.drawImageCenter(mBmpMark, canvas, pointMark.x, pointMark.y, 0);
					}
					drawNavgationIcon(canvas);
					drawPromotionIcon(canvas);
					Bitmap bmpCmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_compass);
					// The compass bitmap is rotated by 90 minus the heading, so a heading of 30
					// degrees rotates it by 60.
					int mBuildMos = (int) (MapLocationMgr.getInstance().getHeading());
					Bitmap rcBmpCmp = MapUtil.rotateBitMap(bmpCmp, 90 - mBuildMos);
					// Centred so its top-left corner sits 10 dp from the view's top-left corner.
					MapUtil.drawImageCenter(rcBmpCmp, canvas,(int) (bmpCmp.getWidth() / 2 + 10 * mDensity), (int) (bmpCmp.getHeight() / 2 + 10 * mDensity), 0);
					
					// The path is drawn last, on top of all other overlays.
					drawPathOnMap(canvas);
				}
			}
		} catch (Exception ex) {
			LogMgr.e(TAG, "MapView.draw", ex);
		}
	}
	
	private void drawPathOnMap(Canvas canvas) {
		// The path stays drawn until clearPath; setPath both sets the data and enables drawing.
		if(mDrawPath && mPathData != null){
			Paint paint = new Paint();
			paint.setColor(Color.BLUE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(4);
			
			drawPathPoints(canvas,paint,this.getMapVisibleArea(),this.getViewUsedArea());
		}
	}
	
	private void drawNavgationIcon(Canvas canvas) {
		// The location icon is drawn only during navigation and only when the location's floor is
		// the requested floor.
		if (isNavigation && mLocationOnMap != null && mLocationOnMap.getFloorId().equals(mCurrFloorId)) {
			Point screenPoint = this.mapPointToScreen(new PointF(mLocationOnMap.getX(), mLocationOnMap.getY()));
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_loc_point);
			MapUtil.drawImageCenter(bmp, canvas, screenPoint.x, screenPoint.y, 0);
		}

	}
	
	/**
	 * Draws a coupon icon above each POI listed in mPromotionMap; keys are POI ids and values pick
	 * the icon type.
	 */
	private void drawPromotionIcon(Canvas canvas) {
		if (mDrawPromotion) {
			HashMap<String, Poi> poiMap = mMapData.getCurrFloor().getPoisByAreaId();
			// Each promotion id is compared to every POI on the floor by its string form, so the
			// cost is the number of promotions times the number of POIs.
			for (Integer id : mPromotionMap.keySet()) {
				int type = mPromotionMap.get(id);
				for (String key : poiMap.keySet()) {
					Poi poi = poiMap.get(key);
					if (poi.getId().equals(id + "")) {
						RectF rf = poi.getBounds();
						Point screenPoint = this.mapPointToScreen(new PointF(rf.centerX(), rf.centerY()));
						Bitmap bmp = choosePromotionBmp(type);
						// The icon is raised by half its width above the POI's bounds centre.
						MapUtil.drawImageCenter(bmp, canvas, screenPoint.x, screenPoint.y - bmp.getWidth() / 2, 0);
					}
				}
			}
		}
	}
	/**
	 * Types 0 to 4 map to fixed coupon drawables; any other type uses the resource id set by
	 * setOnSaleIcon.
	 */
	private Bitmap choosePromotionBmp(int type) {
		Bitmap bmp;
		if(type == 0){
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_youhui);
		}else if(type == 1){
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tiyan);
		}else if(type == 2){
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_duihuan);
		}else if(type == 3){
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_daijin);
		}else if(type == 4){
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zhekou);
		}else{
			bmp = BitmapFactory.decodeResource(getResources(), mBmpOnSale);
		}
		return bmp;
	}

	private int mCompassCount = 0;
	private int mPreCompassDegree = 0;
	@SuppressWarnings("unused")
	private void testCompass(Canvas canvas) {
		int buildA = (int) (mBuilding.getAngle());
		int angle;
		// A new compass reading is taken on every sixth call: the counter is set to 5 and counts
		// down, and the stored reading is reused meanwhile.
		if (mCompassCount == 0) {
			int compassA = Compass.getInstance(this.getContext()).getCurAngle();
			// The arrow angle combines the compass angle with 90 minus the building's angle;
			// compass 10 and building 30 give 70.
			angle = compassA + (90 - buildA);
			mPreCompassDegree = compassA;
			mCompassCount = 5;
		} else {
			angle = mPreCompassDegree + (90 - buildA);
			mCompassCount--;
		}
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_2x);
		Bitmap rcBmp = MapUtil.rotateBitMap(bmp, angle);
		MapUtil.drawImageCenter(rcBmp, canvas, bmp.getWidth() + 10, bmp.getHeight() + 40, 0);
	}

	/**
	 * 加载building Json 注：可能是缓存文件、或者是http资源
	 */
	private void getBuildingJson() {
		// The network is used only when connected and the cached building file is stale or
		// missing; otherwise the cached file is parsed on this thread.
		if (shouldGetDataFromNet("interval_building_json", 
				CacheUtil.getBuildingCachePath(mMallId))) {
			executeHttpTask(KHttpWhatGetBuildingJson, 
					HttpRequestFactory.buildingJson((mMallId)), new BuildingResponse());
		} else {
			String content = FileUtil.readFile(CacheUtil.getBuildingCachePath(mMallId));
			// An unreadable or missing cache ends the load with ELoadBuildingJsonErr, which is
			// also what happens offline without a cache.
			if (content == null) {
				mMapError = OnMapLoadListener.TMapError.ELoadBuildingJsonErr;
				setMapState(TMapState.EError);
			} else {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					handleBuildingJsonReady(jsonObject);
				} catch (JSONException e) {
					LogMgr.e(TAG, e);
					mMapError = OnMapLoadListener.TMapError.ELoadBuildingJsonErr;
					setMapState(TMapState.EError);
				}
			}
		}
	}

	/**
	 * 获取公共svg图标，来自网络或缓存
	 */
	private void getCommenIcons() {
		// Same network-or-cache choice as the building JSON, keyed by its own interval entry.
		if (shouldGetDataFromNet("interval_commen_icon", 
				CacheUtil.getCommenCachePath())) {
			executeHttpTask(KHttpWhatGetSvgCommen, HttpRequestFactory.mapSvgCommon(), new SvgResponse());
		} else {
			final String content = FileUtil.readFile(CacheUtil.getCommenCachePath());
			if (content == null) {
				mMapError = OnMapLoadListener.TMapError.ELoadCommenIconErr;
				setMapState(TMapState.EError);
			} else {				
				// Cached icons are parsed off the calling thread; the result is posted through
				// mMapLoadHandler so the next state runs on the handler's thread.
				new Thread(){
					public void run() {
						SVG svg = getSvgFromString(content);
						if (svg == null) {
							mMapError = OnMapLoadListener.TMapError.ELoadCommenIconErr;
							mMapLoadHandler.sendEmptyMessage(KMapWhatError);
						} else {
							mIsLoadCommenIconSucceed = true;
							mMapLoadHandler.sendEmptyMessage(KMapWhatLoadingMapSvg);
						}
					}
				}.start();
				
			}
		}
	}

	/**
	 * 取消异步
	 */
	private void quitLoadingThreads() {
		// Stops any running SVG download and any unfinished cache parse so a stale floor cannot
		// finish loading after a floor switch.
		boolean isRunning = isHttpTaskRunning(KHttpWhatGetSvgMap);
		if (isRunning) {
			abortHttpTask(KHttpWhatGetSvgMap);
		}

		// A task that has already finished keeps its reference; only an unfinished one is
		// cancelled and dropped.
		if (mLoadMapSvgCacheTask != null) {
			if (mLoadMapSvgCacheTask.getStatus() != AsyncTask.Status.FINISHED) {
				mLoadMapSvgCacheTask.cancel(true);
				mLoadMapSvgCacheTask = null;
			}
		}
	}

	/**
	 * 从网络或缓存获取svg地图文件
	 */
	private void getMapSvg() {
		// Locking on the class serialises SVG requests across all MapView instances.
		synchronized (MapView.class) {
			if (shouldGetDataFromNet("interval_map_svg" + mSvgFileName, 
					CacheUtil.getMapSvgCachePath(mSvgFileName))) {
				// A download for a previous floor is aborted so only the latest request can
				// deliver a map.
				boolean isRunning = isHttpTaskRunning(KHttpWhatGetSvgMap);
				if (isRunning) {
					abortHttpTask(KHttpWhatGetSvgMap);
				}
				LogMgr.i(TAG, "mapdev-request: " + CacheUtil.getMapSvgCachePath(mSvgFileName));
				LogMgr.i(TAG, "mapdev-request-svg-map: " + mSvgFileName);
				// If starting the request throws, the cached copy is tried instead.
				try {
					executeHttpTask(KHttpWhatGetSvgMap, HttpRequestFactory.mapSvg(mSvgFileName), new SvgResponse());
				} catch (Exception e) {
					loadMapSvgCacheInBackground();
				}
			} else {
				loadMapSvgCacheInBackground();
			}
		}
	}

	/**
	 * At most one cache-parse task is kept; an unfinished one is cancelled before a new one
	 * starts.
	 */
	private void loadMapSvgCacheInBackground() {
		if (mLoadMapSvgCacheTask != null) {
			if (mLoadMapSvgCacheTask.getStatus() != AsyncTask.Status.FINISHED) {
				mLoadMapSvgCacheTask.cancel(true);
				mLoadMapSvgCacheTask = null;
			}
		}
		mLoadMapSvgCacheTask = new LoadSvgCacheTask();
		mLoadMapSvgCacheTask.execute();
	}

	/**
	 * Together with mDrawPopSid this selects the area to mark in drawPopOnSearchPlace;
	 * drawPopImage sets both.
	 */
	private boolean mDrawPop = false;
	private String mDrawPopSid = "";
	@SuppressWarnings("unused")
	private void drawPopOnSearchPlace(Canvas canvas) {
		if (mDrawPop) {
			PointF p = new PointF();
			// When no area's business id matches, the point stays at (0,0) and the pin is drawn at
			// the screen position of the map origin.
			if (mDrawPop && mSvgMap != null && !(mDrawPopSid == null) && !mDrawPopSid.isEmpty()) {
				List<Area> areas = mSvgMap.getAreas();
				for (Area area : areas) {
					// 根据svg画的所有图块poi id。找到对应的 poi，
					if (mDrawPopSid.equals(area.getBizId())) {
						if (!area.getCxy().equals(0f, 0f)) {
							p.x = area.getCxy().x;
							p.y = area.getCxy().y;
						} else {
							p.x = area.getBounds().centerX();
							p.y = area.getBounds().centerY();
						}
					}
				}

			}
			Point pt = MapUtil.mapPointToScreen(getMapVisibleArea(), getViewUsedArea(), p);
			Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_location);
			MapUtil.drawImageCenter(bmp, canvas, pt.x, pt.y - bmp.getHeight() / 2, 0);
		}
	}

	public void drawPopImage(boolean isVisible, String sid) {
		mDrawPop = isVisible;
		if (isVisible) {
			mDrawPopSid = sid;
		} else {
			mDrawPopSid = "";
		}

	}

	/**
	 * A key never saved reads as 0, so the elapsed time is the whole current epoch time and an
	 * update is due on the first check.
	 */
	private boolean needUpdate(String key){
		long oldTime = SpSVG.getInstance().getLong(key, 0);
		long newTime = System.currentTimeMillis();
		// Elapsed milliseconds since the stored timestamp, compared with KMapUpdateInterval.
		return newTime - oldTime >= KMapUpdateInterval;
	}
	
	/**
	 * Network when connected and either the interval has passed or the cache file is missing;
	 * offline always uses the cache, even if it does not exist.
	 */
	private boolean shouldGetDataFromNet(String intervalType, String cacheFilePath){
		if(Utils.isNetworkConnected(getContext())){
			if(needUpdate(intervalType)){//已到更新时间
				return true;
			}else {
				if(FileUtil.fileExists(cacheFilePath)){//有缓存
					return false;
				}else {//缓存被删，如手动清除
					return true;
				}
			}
		}else {
			return false;
		}
	}
	
	@Override
	public void onHttpTaskSuccess(int what, HttpTaskResponse baseResp) {
		// Dispatches by request code; each successful branch saves the data to cache and stamps
		// its interval key only after it parsed.
		super.onHttpTaskSuccess(what, baseResp);
		String content = "";
		switch (what) {
			case KHttpWhatGetBuildingJson:
				BuildingResponse resp = (BuildingResponse) baseResp;
				// handleBuildingJsonReady runs before the file is cached, so the load chain
				// continues even if saving fails later.
				if (resp.isSucceed()) {
					JSONObject jsonObject = resp.getJsonObject();
					handleBuildingJsonReady(jsonObject);
					content = jsonObject.toString();
					CacheUtil.saveBuildingFile(mMallId, content);
					SpSVG.getInstance().save("interval_building_json", System.currentTimeMillis());
				} else {
					LogMgr.d(TAG, "KHttpWhatGetBuildingJson = " + resp.isSucceed());
					mMapError = OnMapLoadListener.TMapError.ELoadBuildingJsonErr;
					setMapState(TMapState.EError);
				}
				break;
			case KHttpWhatGetSvgMap:
				SvgResponse resp2 = (SvgResponse) baseResp;
				if (resp2.isSucceed()) {
					// The previous SVG is kept so it can be restored on a parse failure or
					// destroyed only once the new one is in use.
					SVG svgKeep = mSvgMap;
					content = resp2.getData();
					mSvgMap = getSvgFromString(content);
					if (mSvgMap == null) {
						mMapError = OnMapLoadListener.TMapError.ELoadMapSvgErr;
						// Restoring the old SVG and dropping svgKeep leaves the shown map intact
						// instead of destroying it.
						mSvgMap = svgKeep;
						svgKeep = null;
						LogMgr.i(TAG, "mapdev-HttpSuccess-Eerror.");
						setMapState(TMapState.EError);
					} else {
						//只有解析SVG成功，才缓存SVG文件
						LogMgr.i(TAG, "mapdev-request-HttpSuccess-mFloor: " + mCurrFloorId);
						// The ready state is applied before caching, so MapData switches to the
						// new SVG before the old one is destroyed below.
						setMapState(TMapState.EMapSvgReady);
						CacheUtil.saveMapSvg(mSvgFileName, content);
						//记录本次数据更新时间
						SpSVG.getInstance().save("interval_map_svg" + mSvgFileName, System.currentTimeMillis());
					}
					// Non-null only after a successful parse, so the replaced SVG is destroyed
					// only when a new one took its place.
					if (svgKeep != null) {
						svgKeep.onDestroy();
					}
				}
				break;
			case KHttpWhatGetSvgCommen:
				SvgResponse resp3 = (SvgResponse) baseResp;
				// An unsuccessful icon response leaves the state untouched in this branch.
				if (resp3.isSucceed()) {
					content = resp3.getData();
					// The parsed icons are used here only to confirm the data parses before it is
					// cached.
					SVG svg = getSvgFromString(content);
					
					if (svg == null) {
						mMapError = OnMapLoadListener.TMapError.ELoadCommenIconErr;
						setMapState(TMapState.EError);
					} else {
						mIsLoadCommenIconSucceed = true;						
						CacheUtil.saveCommenIcon(content);
						setMapState(TMapState.ELoadingMapSvg);
						//记录本次数据更新时间
						SpSVG.getInstance().save("interval_commen_icon", System.currentTimeMillis());
					}
				}
				break;
		}
	}

	@Override
	public void onHttpTaskFailed(int what, int failedCode) {
		// Every failed request ends in the error state with a toast, and mMapError is not updated,
		// so the listener gets whatever error was stored last.
		LogMgr.d(TAG, "onHttpTaskFailed = " + what + ": failedCode = " + failedCode);
		setMapState(TMapState.EError);		
		showToask("加载地图出错");
	}

	/**
	 * Returns null instead of throwing when parsing fails; the same holds for the string and
	 * stream variants below.
	 */
	public SVG getSvgFromResouce(String resId) {
		SVG svg = null;
		try {
			svg = SVGParser.getSVGFromResource(AppContext.getContext().getAssets(), resId);
		} catch (Exception e) {
			LogMgr.e(TAG, "getSvgFromResouce", e);
		}
		return svg;
	}

	public SVG getSvgFromString(String svgData) {
		SVG svg = null;
		try {
			svg = SVGParser.getSVGFromString(svgData);
		} catch (Exception e) {
			LogMgr.e(TAG, "getSvg", e);
		}
		return svg;
	}

	public SVG getSvgFromStream(InputStream svgData) {
		SVG svg = null;
		try {
			svg = SVGParser.getSVGFromInputStream(svgData);
		} catch (Exception e) {
			LogMgr.e(TAG, "getSvg", e);
		}
		return svg;
	}

	public void setOnMapLoadListener(OnMapLoadListener listener) {
		mOnMapLoadListener = listener;
	}

	/**
	 * 加载地图
	 */
	private void mapPrepare() {
		// The listener hears onMapPrepare on every prepare, including the second pass after the
		// building JSON arrives.
		if (mOnMapLoadListener != null) {
			mOnMapLoadListener.onMapPrepare();
		}
		// Runs each missing step in order: building JSON, then common icons, then the floor SVG;
		// steps already done are skipped.
		if (mIsBuildingReady) {
			if (mIsLoadCommenIconSucceed) {

				setMapState(TMapState.ELoadingMapSvg);
			} else {
				getCommenIcons();
			}
		} else {
			getBuildingJson();
		}
	}
	
	private String getSvgFileName(){
		// Builds the name shared by the SVG request, its cache file and its interval key; building
		// 12 and floor 3 give "12_3".
		return mBuilding.getId() + "_" + mBuilding.getFloor(mCurrFloorId).getId();
	}
	
	/**
	 * 加载地图
	 */
	private void mapSvgLoading() {
		// The map is marked not ready while a new SVG loads, so touch, zoom and focus calls are
		// ignored until mapSvgReady.
		mIsMapReady = false;
		// A floor missing from the building is reported as EFloorIdNotValid; verifyFloorId has
		// already reset the floor to "0".
		if (!verifyFloorId()) { //验证楼层id,失败则报错
			mMapError = OnMapLoadListener.TMapError.EFloorIdNotValid;
			mMapLoadHandler.sendEmptyMessage(KMapWhatError);
		} else {
			mSvgFileName = getSvgFileName();
			getMapSvg();//从网络或缓存中获取SVG文件
		}
	}

	/** 根据mCurrFloorId, 验证楼层的合法性。
	 * 如果楼层不存在，则重置为默认楼层id。
	 * @return
	 */
	private boolean verifyFloorId() {
		// Throws if the building JSON has not been parsed, which mapPrepare prevents by loading it
		// first.
		Floor currFloor = mBuilding.getFloor(mCurrFloorId);		
		if (currFloor == null) {
			mCurrFloorId = KFloorIdDefault;
			return false;
		}
		return true;
	}

	private void mapSvgReady() {
		// MapData is built on the first ready map and reused after that; changeMap runs only when
		// it is new or shows another floor.
		boolean needChangeMap = false;
		if (mMapData == null) {
			mMapData = new MapData();
			needChangeMap = true;
		} else {
			if (mMapData.needChangeMap(mCurrFloorId)) {
				needChangeMap = true;
			}
		}

		if (needChangeMap) {
			// The start location uses the mall and either the indoor location's floor or the
			// requested floor, falling back to "0" when none is set.
			MapLocation loc = new MapLocation();
			if(mLocIndoor == null){
				loc.setBuildingId(mMallId);
				if(mCurrFloorId == null){
					loc.setFloorId(KFloorIdDefault);
				} else {
					loc.setFloorId(mCurrFloorId);
				}
			} else {
				loc.setBuildingId(mMallId);
				loc.setFloorId(mLocIndoor.getFloorId());//设置成当前地图位置
			}
			
			// The view's current width and height define the screen area for the first layout of
			// the new floor.
			mMapData.changeMap(mSvgMap, loc, 0, mBuilding, getWidth(), getHeight());
			// MapData decides the floor actually shown, and mCurrFloorId is read back from it so
			// both agree.
			mCurrFloorId = mMapData.getCurrFloor().getId();
			if (mOnMapChangedListener != null) {
				mOnMapChangedListener.onFloorChanged(mMallId, mCurrFloorId);
			}
			mIsMapReady = true;
			// The POI stored by loadMap is focused once and then cleared, so it does not refocus
			// on later floor changes.
			setPoiFocusById(mFocusPoiId);
			mFocusPoiId = null;
		}
		LogMgr.i(TAG, "mapdev-mapSvgReady: " + mCurrFloorId + "--MapData: " + mMapData.getCurrFloor().getId());
		// Set again outside the branch so a ready message for an unchanged floor also re-enables
		// the map.
		mIsMapReady = true;

		if (mOnMapLoadListener != null) {
			mOnMapLoadListener.onMapReady();
		}
	}

	private void mapError() {
		LogMgr.i(TAG, "mapdev--地图加载失败： " + mCurrFloorId);
		if (mOnMapLoadListener != null) {
			mOnMapLoadListener.onMapError(mMapError);
		}
		//非关键错误，恢复示图
		if (mMapData != null) {
			// Restores the requested floor to the shown one, so the map keeps displaying and the
			// failed floor can be requested again.
			mCurrFloorId = mMapData.getCurrFloor().getId();
		}
	}

	/**
	 * Parses the cached SVG for mSvgFileName off the UI thread and reports ready or error through
	 * mMapLoadHandler.
	 */
	private class LoadSvgCacheTask extends AsyncTask<Void, Void, Boolean> {
		private SVG mSvgNeedDestroy;
		protected Boolean doInBackground(Void... voids) {
			// The SVG in use when the task starts is remembered so it can be destroyed after the
			// new one is in place.
			mSvgNeedDestroy = mSvgMap;
			String svgFilePath = CacheUtil.getMapSvgCachePath(mSvgFileName);

			LogMgr.d(TAG, "mSvg = " + mSvgNeedDestroy);
			SVG svg = getSvgFromCache(svgFilePath);
			boolean succeed = false;
			if (svg != null) {
				// mSvgMap is replaced from the background thread, before the ready message makes
				// MapData use it.
				mSvgMap = svg;
				succeed = true;
			}
			return succeed;
		}

		/**
		 * Runs on the UI thread; the old SVG is destroyed only after the ready message has been
		 * queued and only if parsing succeeded.
		 */
		protected void onPostExecute(Boolean result) {
			if (result) {
				// 成功才销毁原始
				mMapLoadHandler.sendEmptyMessage(KMapWhatMapSvgReady);
				if (mSvgNeedDestroy != null) {
					mSvgNeedDestroy.onDestroy();
					mSvgNeedDestroy = null;
				}
			} else {
				mMapError = OnMapLoadListener.TMapError.ELoadMapSvgErr;
				mMapLoadHandler.sendEmptyMessage(KMapWhatError);
			}
		}
	}

	private SVG getSvgFromCache(String svgFilePath) {
		SVG svg = null;
		// An empty path or missing file yields null, which the task reports as ELoadMapSvgErr.
		if (!svgFilePath.isEmpty()) {
			String content = FileUtil.readFile(svgFilePath);
			if (content != null) {
				svg = getSvgFromString(content);
			}
		}
		return svg;
	}

	/**
	 * 解析building json，成功后继续加载地图
	 * @param jsonObject
	 */
	private void handleBuildingJsonReady(JSONObject jsonObject) {
		try {
			// Any parse failure clears the ready flag and ends in the error state; success
			// re-enters mapPrepare to fetch icons or the floor SVG.
			mBuilding = JsonHelper.parseBuilding(jsonObject);		
			mIsBuildingReady = true;
			mapPrepare();
		} catch (Exception e) {
			LogMgr.e(TAG, e);
			mIsBuildingReady = false;
			mMapError = OnMapLoadListener.TMapError.ELoadBuildingJsonErr;
			setMapState(TMapState.EError);
		}
	}
	
	/**
	 * 以名称为单位，做高亮显示
	 */
	private void highlightPoisByName(String[] poiNames) {
		// Applies to the SVG currently shown, so callers must check floor and readiness first.
		mMapData.getSvg().highlightAreaByName(poiNames);
	}
	
	/**
	 * 以POI id为单位，转换为区域id后做高亮显示
	 */
	private void highlightPoisByIds(String[] poiIds, String floorId) {
		Floor floor = mBuilding.getFloor(floorId);
		if (floor != null) {
			int lengh = poiIds.length;
			// The array has one slot per POI id; ids not on the floor leave null slots that reach
			// highlightAreaById.
			String[] areaIds = new String[lengh];
			for (int i = 0; i < lengh; i++) {
				String poiId = poiIds[i];
				if (floor.hasPoi(poiId)) {
					Poi poi = floor.getPoi(poiId);
					if (poi != null) {
						areaIds[i] = poi.getMapAreaId();
					}
				}
			}
			mMapData.getSvg().highlightAreaById(areaIds);
		}
	}
	
	/**
	 * 以名称为单位，做高亮  id = floorId
	 * 
	 * @param areaNames
	 * @param floorId
	 */
	public void setPoisHighlightByNames(String[] areaNames, String floorId) {
		// The list is stored per floor even when that floor is not shown; a second call for the
		// same floor replaces the previous list.
		if (floorId == null) {
			return;
		}
		if (areaNames == null) {
			return;
		}
		mMapAreaHighlightByNames.put(floorId, areaNames);
		// Highlighting is applied now only for the requested floor and a ready map; the stored
		// list also feeds the highlight check in setClickPoiOnScreen.
		if (mCurrFloorId.equals(floorId) && isMapReady()) {
			highlightPoisByName(areaNames);
		}
	}
	
	/**
	 * 以POI id为单位，做高亮，最后以区域为单位高亮
	 * 
	 * @param areaIds
	 * @param floorId
	 */
	public void setPoisHighlightByIds(String[] areaIds, String floorId) {
		if (floorId == null) {
			return;
		}
		if (areaIds == null) {
			return;
		}
		// Same per-floor storage as for names; setClickPoiOnScreen compares these entries against
		// clicked POI ids.
		mMapAreaHighlightByIds.put(floorId, areaIds);
		if (mCurrFloorId.equals(floorId) && isMapReady()) {
			highlightPoisByIds(areaIds, floorId);
		}
	}

	/** 需要clear highlight*/
	public void clearAllHighlight() {
		// The SVG highlight is cleared only if the current floor had stored highlights, but the
		// stored lists of all floors are cleared either way.
		if (isMapReady()
				&& (mMapAreaHighlightByNames.get(mCurrFloorId) != null || mMapAreaHighlightByIds.get(mCurrFloorId) != null)) {
			mMapData.getSvg().clearAllHighlight();
		}
		mMapAreaHighlightByNames.clear();
		mMapAreaHighlightByIds.clear();
	}
	
	

	public void setPoiOnScreen(Point ptScreen) {
		if (!isMapReady()) {
			return;
		}
		try {
			// The screen point is converted to map coordinates with the current visible area, and
			// both are handed to MapData.
			mMapData.setPoiPoint(MapUtil.screenPointToMap(getMapVisibleArea(), getViewUsedArea(), ptScreen), ptScreen);
		} catch (Exception ex) {
			LogMgr.e(TAG, ex);
		}
	}

	/**
	 * 设置点击的POI，并通知监听者
	 * 
	 * @param pointScreen
	 */
	public void setClickPoiOnScreen(Point pointScreen) {
		if (isMapReady()) {			
				// The clicked POI is recorded, then tested against the current floor's stored
				// names and, if no name matches, against the stored ids.
				PointF pointMap = MapUtil.screenPointToMap(getMapVisibleArea(), getViewUsedArea(), pointScreen);
			try {
				mMapData.setClickPoiPoint(pointMap, pointScreen);
				if (mOnPoiChangedListener != null) {
					boolean isHighlight = false;
					if (mMapData.getPoiClicked() != null) {
						String[] names = mMapAreaHighlightByNames.get(mCurrFloorId);
						// 判断点击的POI是否处于高亮状态
						if (names != null) {
							for (int i = 0; i < names.length; i++) {
								if (names[i].equals(mMapData.getPoiClicked().getName())) {
									isHighlight = true;
									break;
								}
							}
						}
						if (!isHighlight) {
							String[] ids = mMapAreaHighlightByIds.get(mCurrFloorId);
							if (ids != null) {
								for (int i = 0; i < ids.length; i++) {
									if (ids[i].equals(mMapData.getPoiClicked().getId())) {
										isHighlight = true;
										break;
									}
								}
							}
						}
					}
					// The listener is notified even when no POI was hit, receiving null with
					// isHighlight false.
					mOnPoiChangedListener.onPoiChanged(mMapData.getPoiClicked(), pointScreen, isHighlight);
				}
			} catch (Exception ex) {
				LogMgr.e(TAG, ex);
			}
		}
	}

	public Poi getPoiByScreen(Point ptScreen) {
		if (!isMapReady()) {
			return null;
		}
		// Returns null before the map is ready; MapData gets both the map and screen forms of the
		// point.
		return mMapData.getPoi(MapUtil.screenPointToMap(getMapVisibleArea(), getViewUsedArea(), ptScreen), ptScreen);
	}

	/**
	 * 获取地图坐标处的POI
	 * @param ptMap
	 * @return
	 */
	public Poi getPoi(PointF ptMap) {
		if (!isMapReady()) {
			return null;
		}
		// The screen form is derived from the map point with the current visible area so MapData
		// sees the same pair as for a screen tap.
		return mMapData.getPoi(ptMap, MapUtil.mapPointToScreen(getMapVisibleArea(), getViewUsedArea(), ptMap));
	}

	/**
	 * Returns the shared static map itself, so changes by a caller are seen by every instance.
	 */
	public static HashMap<String, Picture> getCommenIconMap() {
		return mCommenIconMap;
	}

	// 控制打标相关
	
	/** 打标： 当前是否执行打标功能 */
	private boolean mShowMark;
	/** 打标： 全图点位置*/
	private PointF mPointMark;
	/** 打标： 点对应icon */
	private Bitmap mBmpMark;
	/**
	 * A marker for a floor other than the requested one is ignored; coordinates are truncated to
	 * whole map units.
	 */
	public void mark(String floorId, float x, float y) {
		if(mCurrFloorId.equals(floorId)){
			mShowMark = true;
		mPointMark = new PointF((int)x, (int)y);
		}
	}
	/**
	 * Only hides the marker; its point and bitmap are kept.
	 */
	public void clearMark(){
		mShowMark = false;
	}
	/**
	 * 设置标点
	 * @param id
	 */
	public void setMarkBmpById(int id){
		mBmpMark = BitmapFactory.decodeResource(getResources(), id);
	}
	
	public void setOnMapChangedListener(OnMapChangedListener l){
		mOnMapChangedListener = l;
	}
	
	public void setOnPoiChangedListener(OnPoiChangedListener l){
		mOnPoiChangedListener = l;
	}
	//promotion 优惠券
	private HashMap<Integer, Integer> mPromotionMap = null;
	private boolean mDrawPromotion = false;
	/**
	 * Setting the shop map also turns promotion drawing on.
	 */
	public void setPormotionMapShops(HashMap<Integer, Integer> map) {
		setPromotion(true);
		mPromotionMap = map;
	}
	public void setPromotion(boolean isDrawPromotion){
		mDrawPromotion = isDrawPromotion;
	}
	public boolean getPromotion(){
		return mDrawPromotion;
	}
	/**
	 * Resource id of the icon for promotion types outside 0 to 4.
	 */
	private int mBmpOnSale;
	public void setOnSaleIcon(int id){
		mBmpOnSale = id;
	}
	
	//轨迹
	private boolean mDrawPath = false;
	private PathData mPathData = null;
	private PointF mStartPointF;
	private PointF mStopPointF;
	/**
	 * Enables path drawing with segments parsed from rooms; the start and end points are where the
	 * pin icons are drawn.
	 */
	public void setPath(JSONArray rooms, PointF sPoint, PointF ePoint) { 
		mDrawPath = true;
		mPathData = new PathData(rooms);
		mStartPointF = sPoint;
		mStopPointF = ePoint;
	}
	public void clearPath(){
		mDrawPath = false;
	}
	
	/**
	 * Draws the route segments lying on the requested floor, connectors from the first and last
	 * route points to the start and end pins, and icons where the route changes floor.
	 */
	private void drawPathPoints(Canvas canvas, Paint paint,RectF mapArea, Rect screenArea) {
		List<LinePoints> linePoints = mPathData.getLinePoints();
		int length = linePoints.size();
		// An empty segment list throws here, and draw catches it, skipping the path.
		LinePoints mStartLinePoints = linePoints.get(0);
		LinePoints mStopLinePoints = linePoints.get(linePoints.size()-1);
		
		Bitmap bmpStart = BitmapFactory.decodeResource(getResources(), R.drawable.ic_start);
		Bitmap bmpEnd = BitmapFactory.decodeResource(getResources(), R.drawable.ic_end);
		Bitmap bmpMid = BitmapFactory.decodeResource(getResources(), R.drawable.ic_change);
		
		// The requested floor id is parsed as an integer to compare with segment floor ids; a
		// non-numeric id throws and is caught by draw.
		if(mStartLinePoints.getFloorId() == Integer.valueOf(mCurrFloorId)){
			Point mStartCenterPoint = MapUtil.mapPointToScreen(mapArea, screenArea,
					mStartLinePoints.getPoints().get(0));
			Point sPoint = MapUtil.mapPointToScreen(mapArea, screenArea,
					mStartPointF);
			
			MapUtil.drawImageCenter(bmpStart, canvas, sPoint.x, sPoint.y - bmpStart.getHeight()/2 + 5,0);
			// A straight line joins the pin at the start point to the first point of the first
			// segment.
			MapUtil.drawLine(canvas, mStartCenterPoint, sPoint, paint);
		}
		if(mStopLinePoints.getFloorId() == Integer.valueOf(mCurrFloorId)){
			ArrayList<PointF> ps = mStopLinePoints.getPoints();
			PointF point = ps.get(ps.size()-1);
			Point mStopCenterPoint = MapUtil.mapPointToScreen(mapArea, screenArea,point);
			Point ePoint = MapUtil.mapPointToScreen(mapArea, screenArea,
					mStopPointF);
			MapUtil.drawImageCenter(bmpEnd, canvas, ePoint.x, ePoint.y - bmpEnd.getHeight()/2+5,0);
			// A line joins the end pin to the last point of the final segment.
			MapUtil.drawLine(canvas, ePoint, mStopCenterPoint, paint);
		}
		
		// A single-segment route needs no floor-change icons, only the polyline.
		if(length == 1){
			LinePoints lp = linePoints.get(0);
			if(Integer.valueOf(mCurrFloorId) == lp.getFloorId()){
				ArrayList<Point> points = MapUtil.mapPointListToScreen(mapArea, screenArea,
						lp.getPoints());
				MapUtil.drawPolyLine(canvas, points, paint);
			}
		}else{
			for(int i=0;i<length;i++){
				LinePoints lp = linePoints.get(i);
				if(Integer.valueOf(mCurrFloorId) == lp.getFloorId()){
					ArrayList<Point> points = MapUtil.mapPointListToScreen(mapArea, screenArea,
							lp.getPoints());
					MapUtil.drawPolyLine(canvas, points, paint);
					// The first segment gets a change icon at its end, the last a start icon at
					// its beginning, and middle segments get both.
					if(i==0){
						MapUtil.drawImageCenter(bmpMid, canvas, points.get(points.size()-1).x, points.get(points.size()-1).y - bmpMid.getHeight()/2 + 5,0);
					}else if(i == length-1){
						MapUtil.drawImageCenter(bmpStart, canvas, points.get(0).x, points.get(0).y - bmpStart.getHeight()/2 + 5, 0);
					}else{
						MapUtil.drawImageCenter(bmpMid, canvas, points.get(points.size()-1).x, points.get(points.size()-1).y - bmpMid.getHeight()/2 + 5,0);
						MapUtil.drawImageCenter(bmpStart, canvas, points.get(0).x, points.get(0).y - bmpStart.getHeight()/2 + 5, 0);
					}
				}
			}
		}
	}

	/**
	 * @ClassName: InnerTouchListener
	 * @Description: 处理触屏事件
	 */
	private class InnerTouchListener implements View.OnTouchListener {
		/**
		 * The gesture listener keeps a reference to this touch listener so it can skip
		 * single-touch events during a pinch.
		 */
		private GestureDetector mGestureDetctor = new GestureDetector(MapView.this.getContext(), new InnerGestureListener(this));
		private MultiTouchDetector mMultiTouchDetector = new MultiTouchDetector(new MyZoomListener());

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!isMapReady()) {
				return false;
			}
			// Any touch stops fling inertia (type 1 falls inside the 255 mask) but not route
			// playback, which is type 256.
			mAnimatedDraggingThread.stopAnimating(255);
			// 判断处理放大、缩小，如果不是多点，则由InnerGestureListener 处理滚动、双击等事件。
			if (mMultiTouchDetector.onTouchEvent(event) || mMultiTouchDetector.isInMultiTouchMode())
				return true;
			else
				return mGestureDetctor.onTouchEvent(event);
		}
		
		/**
		 * True while a pinch is active, letting long presses be ignored during multi-touch.
		 */
		public boolean ignoreGestureEvent() {
			return mMultiTouchDetector.isInMultiTouchMode();
		}
	}
	
	/**
	 * 处理单点手势：滚动、惯性滑动、长按、双击等。
	 */
	class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {
		InnerTouchListener mTouchListener;
		Runnable mStopScroll = new Runnable() {
			@Override
			public void run() {
				// Clears bit 0x10 so route playback may pan the map again.
				mMapData.setMode(mMapData.getMode()&(~0x10));			
			}			
		};
		public InnerGestureListener(InnerTouchListener touchListener) {
			mTouchListener = touchListener; // 用于判断多点触屏状态下不作单点事件的处理
		}

		/**
		 * Returns the delegate's onDown result, or false when there is none.
		 */
		public boolean onDown(MotionEvent e) {
			boolean ret = false;
			if (mListenerOnGesture != null) {
				ret = mListenerOnGesture.onDown(e);
			} else {
				ret = false;
			}
			return ret;
		}

		
		/**
		 * Starts inertia from the fling velocity; the start and end positions are passed through
		 * but not used by startDragging.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mAnimatedDraggingThread.startDragging(velocityX, velocityY, e1.getX(), e1.getY(), e2.getX(), e2.getY());
			if(e2.getAction() == MotionEvent.ACTION_UP){
				isOperated = true;
			}
			return true;
		}

		/**
		 * Without a delegate, a long press picks the POI under the finger.
		 */
		public void onLongPress(MotionEvent e) {
			if (!mTouchListener.ignoreGestureEvent()) {
				if (mListenerOnGesture != null) {
					mListenerOnGesture.onLongPress(e);
				} else {
					int x = Math.round(e.getX());
					int y = Math.round(e.getY());
					
					MapView.this.setPoiOnScreen(new Point(x, y));
				}
			}
		}

		/**
		 * 拖动地图，5秒内暂停路径点自动调整地图。
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Each scroll restarts the 5-second timer, so automatic route panning resumes only 5
			// seconds after the last drag movement.
			removeCallbacks(mStopScroll);
			postDelayed(mStopScroll, 5000L);
			mMapData.setMode(mMapData.getMode() | 0x10);
			// GestureDetector reports the distance as previous minus current position, the same
			// sign moveToScreen expects.
			MapView.this.moveToScreen(distanceX, distanceY);
			isOperated = true;
			return true;
		}

		public void onShowPress(MotionEvent e) {
			if (mListenerOnGesture != null) {
				mListenerOnGesture.onShowPress(e);
			}
		}

		public boolean onSingleTapUp(MotionEvent e) {
			boolean ret = true;
			if (mListenerOnGesture != null) {
				ret = mListenerOnGesture.onSingleTapUp(e);
			}			
			return ret;
		}

		/**
		 * With no delegate a double tap zooms in around the tap point.
		 */
		public boolean onDoubleTap(MotionEvent e) {
			boolean ret = true;
			if (mListenerOnGesture != null) {
				ret = mListenerOnGesture.onDoubleTap(e);
			} else {
				MapView.this.zoomIn(new Point((int) e.getX(), (int) e.getY()));
			}
			return ret;
		}
	}

	private class MyZoomListener implements OnZoomChangedListener {
		float mStartZoom = 1.0f;
		float mStartDistance = 0.f;
		Point mPinnedPointOfScreen;
		PointF mPinnedPointOfMap;
		public void onZoomStarted(float x1, float y1, float x2, float y2) {
			float x = x2 - x1;
			float y = y2 - y1;
			float distance = (float) Math.sqrt(x * x + y * y);
			mStartDistance = distance;
			// The midpoint of the two fingers is pinned, so the map spot under it stays under it
			// while zooming.
			mPinnedPointOfScreen = new Point((int) (x1 + x2) / 2, (int) (y1 + y2) / 2);
			// The map point is taken once at the start so later zoom steps keep the same spot
			// under the midpoint.
			mPinnedPointOfMap = MapUtil.screenPointToMap(MapView.this.getMapVisibleArea(), MapView.this.getViewUsedArea(), mPinnedPointOfScreen);
			mStartZoom = getZoomLevel();			
		}		

		@Override
		public void onZoomEnded() {
			
		}

		public void onZooming(float x1, float y1, float x2, float y2) {
			float x = x2 - x1;
			float y = y2 - y1;
			float distance = (float) Math.sqrt(x * x + y * y);
			
			// Zoom scales with finger distance: starting 200 px apart at level 2, fingers 300 px
			// apart give level 3.
			float zoom =  distance / mStartDistance * mStartZoom;
			zoom(zoom, mPinnedPointOfScreen, mPinnedPointOfMap);
		}
		
		@Override
		public void onZoomEnded(float x1, float y1, float x2, float y2) {
			// The final finger positions are applied once more as a last zoom step.
			onZooming(x1, y1, x2, y2);		
		}
	}

	/**
	 * Runs at most one animation at a time on its own thread: type 1 is fling inertia and type 256
	 * is route playback.
	 */
	private class AnimateThread {
	     private MapView mMapView;
				
	    /**
	     * 0 when idle; the finally block of the running thread resets it.
	     */
	    private int mCurrentAnimateType = 0;
	
	     /* 当前动画线程 */
	     private volatile Thread mCurrentThread = null;
	     /**
	      * Checked by each animation loop between steps; setting it ends the loop at its next
	      * check.
	      */
	     private volatile boolean mStopped;
	
	     public AnimateThread(MapView view)
	     {
	         mMapView = view;
	     }
	
	     /// <summary>
	     /// 拖拽快速滑动, 类似inertia
	     /// </summary>
         public void startDragging(final float xSpeed, final float ySpeed, final float x1, final float y1, final float x2, final float y2)
	     {
		     // Runs as type 1, so touches stop it and a running route playback keeps it from
		     // starting.
		     startThreadAnimating(1, new Runnable() {
	            @Override
	            public void run() {
	                // Inertia lasts at most 3000 time units, stepped down by 50 per loop, giving
	                // at most 59 steps.
	                final float KInertionTimeValue = 3000;
	                //将速度转换成  pixel/timer
				    float timerSpan = 50;
				    // Converts velocity per second into a distance per 50 units: 2000 pixels per
				    // second gives 100 pixels.
				    float x = xSpeed * timerSpan / 1000;
				    float y = ySpeed * timerSpan / 1000;
				
				    DecelerateInterpolator di = new DecelerateInterpolator();
				    float timeline = KInertionTimeValue;
				    try{
					    // Ends when stopped, when the timeline runs out, or when the map cannot
					    // move further.
					    while (!mStopped)
					    {
						   timeline -= timerSpan;
						   if (timeline <= 0) break;
						   //减速的速度随时间的增加逐渐减小，实际值是【-1 到 0】
						   float rate = di.getInterpolation(timeline/ KInertionTimeValue) * -1;
						   // A move blocked by the map edge, or a step under one pixel, ends the
						   // inertia early.
						   if (!mMapView.moveToScreen(rate * x, rate * y))
						   {
							   break;
						   }						
						   // Steps are 200 ms apart, although the speed conversion assumes 50
						   // units per step.
						   Thread.sleep(200);
					    }
				     }catch(Exception ex){
				    	 // An interrupt or any other exception just ends the inertia.
				    	 mStopped = true;
				     }
	            }
	        });	
	     }
	
	
	     /// <summary>
	     /// 逐步移动路径点，并按需调整地图。
	     /// </summary>
	     /// <param name="pt"></param>
	     public void startRouting(PointF ptMap)
	     {
		     // The new route point is stored in MapData before any playback or adjustment.
		     mMapView.mMapData.setPoint(ptMap);
		
             // Low four bits of Config.RoutingMode give the per-step delay in milliseconds, from 0
             // to 15.
             final int routingDelayTimes = Config.RoutingMode & 0x0F;// 低4位为每步的延时
		     // With no delay the point is not stepped; only one visibility adjustment runs on the
		     // caller's thread.
		     if (routingDelayTimes > 0)
		     {
	                 // Type 256 replaces any running animation, including an earlier route
	                 // playback.
	                 startThreadAnimating(256 , new Runnable() {
	                     @Override
	                     public void run() {
				                // Each step advances the route point and pans to keep it visible;
				                // an interrupt is printed and the loop goes on until stopped or at
				                // the last step.
				                do {
					                try {
						                mMapData.stepRoutePoint();
						                innerAdjustMapForRoutePoint();
						
						                Thread.sleep(routingDelayTimes);
					                } catch (InterruptedException e) {
						                e.printStackTrace();
					                }
					                // Stop during routing.
				                } while (!mStopped && !mMapData.isLastStep());
				            }
			            });
		       }else
		         mMapView.innerAdjustMapForRoutePoint();
	     }
	
	     /// <summary>
	     /// 启动线程动画，独立执行。 完毕后会自动结束
	     /// </summary>
	     /// <param name="animationType">动作标记</param>
	     /// <param name="data">动画过程绘制</param>
	     public void startThreadAnimating(int type, final Runnable paramRunnable)
	     {
			// While route playback runs, only another playback can replace it; fling requests are
			// dropped.
			if(mCurrentAnimateType != 256 || type == 256){
		         // Stops and waits for whatever animation is running (65535 covers both types), so
		         // two animation threads never run from here together.
		         stopAnimatingSync(65535);
		
		         mStopped = false;
		         mCurrentAnimateType = type;
		         mCurrentThread = new Thread(new Runnable()
				         {
					 @Override
					 public void run() {
						 try
						 {
							 paramRunnable.run();
						 }
						 finally
						 {
							 // Clearing state in finally returns the animator to idle even if the
							 // animation throws.
							 mCurrentThread = null;
							 mCurrentAnimateType = 0;
							 mStopped = true;
						 }
					 }
				         }, "Animating Thread");	
		         mCurrentThread.start();
		}
	     }
	
	     /// <summary>
	     /// 停止当前或操作。
	     /// </summary>
	     /// <param name="type"></param>
	     /// <returns></returns>
	     public Boolean stopAnimating(int animationTypes)
	     {
		     // The mask selects which running types to stop, and the result says whether the
		     // current type was among them.
		     Boolean stopped = (mCurrentAnimateType & animationTypes) != 0;
		     if (stopped)
		     {
			     mStopped = true;			    
		     }
		     return stopped;
	     }
	
	     /**
	      * Like stopAnimating but waits for the running thread to end, which can take up to one
	      * sleep interval of that animation.
	      */
	     public Boolean stopAnimatingSync(int animationTypes)
	     {
		     boolean stopped = false;
		     if(stopAnimating(animationTypes)){
		         Thread thread = mCurrentThread;
			     if (thread != null)
			     {
				     try
				     {
					     // An interrupt while waiting is ignored and the stop is still reported as
					     // done.
					     thread.join();
				     }
				     catch (InterruptedException e){}
			     }
			     stopped = true;
		     }
		     return stopped ;
	     }
	}		
}
