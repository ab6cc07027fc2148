/*
 * Holds the view state for one floor map. This includes the SVG, the whole map bounds versus the
 * visible map rectangle, the screen area the map fills and the map-to-screen rate. It also holds
 * the current location, the hovered and clicked POIs, and an animated list of route points.
 * changeMap sets the floor and then resets the geometry and binds POIs to SVG areas. zoom changes
 * the visible rectangle and recomputes the rate. getPoi resolves a tap to a POI by rendering the
 * map to a small bitmap and matching the pixel colour to an area.
 */
package com.garvotro.lib.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garvotro.lib.bean.Building;
import com.garvotro.lib.bean.Floor;
import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.bean.location.MapLocation;
import com.garvotro.lib.bean.location.NavRoute;
import com.garvotro.lib.bean.map.RoutePoint;
import com.garvotro.lib.config.Config;
import com.garvotro.lib.svg.Area;
import com.garvotro.lib.svg.SVG;
import com.garvotro.lib.utils.LogMgr;
import com.garvotro.lib.utils.UiUtil;

import java.util.HashMap;

public class MapData {

	private static final String TAG = MapData.class.getSimpleName();
	private MapLocation mLocation;
	private SVG mSvg;
	private NavRoute mCurrRoute;
	private Rect mScreenRect;	
	/**
	 * The part of mScreenRect that the map actually occupies at the current rate; taps outside it
	 * are ignored by the two setters.
	 */
	private Rect mScreenUsedArea;
	private RectF mMapVisibleArea; 
	/**
	 * Whole map bounds. The zoom level is the width of this rectangle divided by the width of
	 * mMapVisibleArea.
	 */
	private RectF mMapRectF; 
	private float mMapRate; 
	private Floor mCurrFloor;
	private RoutePoint[] mRoutePoints;
	/**
	 * Index into mRoutePoints of the point currently displayed.
	 */
	private int mStep;
	/**
	 * Defaults to 1000 and is recomputed only by the length-based branch of setPoint.
	 */
	private int mIntervalPerStep; 
	private Poi mPoiClicked;
	private Poi mPoi;
	
	private int mMode = 0;

	public MapData() {
		reset(null, 0, 0);
	}
	
	/**
	 * The visible area starts equal to the whole map, so zoom is 1. Whatever the SVG, the POI,
	 * route and step state is always cleared.
	 */
	public void reset(SVG svg, int screenWidth, int screenHeight) {
		mSvg = svg;
		if (svg != null) {
			RectF coordinate = svg.getBounds();
			mMapRectF = new RectF(coordinate);
			mMapVisibleArea= new RectF(coordinate);

			mScreenRect = new Rect(0, 0, screenWidth, screenHeight);
			// mMapRate is not cleared first, so the used area is recalculated here only if the
			// rate for the new map differs.
			this.calcScreenAreaAndRate(mScreenRect.width(), mScreenRect.height());
		} else {
			mMapRectF = null;
			mMapVisibleArea= null;
			mScreenUsedArea = null;
			mScreenRect = null;
			mMapRate = 0;			
		}  
		mPoi = null;
		mCurrRoute = null;
		mRoutePoints = null;
		mStep = 0;
		mIntervalPerStep = 1000;
	}

	public boolean needChangeMap(String floorId) {
		// Requires a current floor; mCurrFloor is null after changeMap with a null location.
		return !mCurrFloor.getId().equals(floorId) ;
	}

	public void changeMap(SVG svg, MapLocation loc, int mapViewMode, Building building, int screenWidth, int screenHeight) {
		this.mLocation = new MapLocation(loc);
		if (loc != null) {
			// The floor must be set before reset and onBindFloor, because onBindFloor needs both
			// mCurrFloor and the new mSvg.
			mCurrFloor = building.getFloor(loc.getFloorId());
		} else {
			mCurrFloor = null;
		}		
		this.reset(svg, screenWidth, screenHeight);
		onBindFloor();
		mMode = mapViewMode;
	}

	/**
	 * Returns true, and rebuilds mScreenUsedArea, only when the computed rate differs from the
	 * stored one.
	 */
	public boolean calcScreenAreaAndRate(int screenWidth, int screenHeight) {
		boolean isCalc = false;
		if (mSvg != null) {
			float rate = MapUtil.calcMapRate(
					mMapVisibleArea.width(), mMapVisibleArea.height(), 
					screenWidth, screenHeight);
			if (mMapRate != rate) {
				mMapRate = rate;
				isCalc = true;
				mScreenUsedArea = MapUtil.calcUsedScreenArea(
						mMapVisibleArea, mMapRate, 
						screenWidth, screenHeight);
			}
		}
		return isCalc;
	}	

	public float getZoom() {
		// For example, a 1000-wide map showing a 250-wide region gives 4.
		return mSvg == null ? 0 : mMapRectF.width() / mMapVisibleArea.width();
	}
	
	public boolean zoom(float zoom, Point ptScreenFocus, PointF ptMapFocus) {
		boolean isZoom = false;
		if (mSvg != null) {
			// Zoom is clamped at 1, so the view never shows more than the whole map.
			if (zoom < 1) {
				zoom = 1;
			}
			if (ptScreenFocus == null) {
				ptScreenFocus = new Point(mScreenUsedArea.centerX(), mScreenUsedArea.centerY());
			}
			PointF ptMapFocus2 = ptMapFocus;
			// Without a map focus, the map point under the screen focus is derived from the
			// current view, so that point stays fixed while zooming.
			if (ptMapFocus2 == null) {
				ptMapFocus2 = MapUtil.screenPointToMap(mMapVisibleArea, mScreenUsedArea, ptScreenFocus);
			}
			RectF rtMapVisible = MapUtil.calcVisibleArea(mMapRectF, mScreenRect, zoom, ptMapFocus2, ptScreenFocus);
			// An empty or null result leaves the view unchanged and returns false.
			if (rtMapVisible != null && rtMapVisible.width() > 0 && rtMapVisible.height() > 0) {
				mMapVisibleArea = rtMapVisible;
				isZoom = true;
				calcScreenAreaAndRate(mScreenRect.width(), mScreenRect.height());
			}
		}
		return isZoom;
	}
	
	public boolean isLastStep() {
		// Also true when there is no route, so callers stop stepping.
		return mRoutePoints == null || mStep >= mRoutePoints.length - 1;
	}
	
	public RoutePoint getDisplayPoint() {
		RoutePoint rp = null;
		if (mRoutePoints != null && mRoutePoints.length > 0) {
			// Clamps mStep itself, because stepRoutePoint increments it without a bound. For
			// example, with 3 points and mStep 5, the step becomes 2.
			if (mStep >= mRoutePoints.length) {
				mStep = mRoutePoints.length -1;
			}
			rp = mRoutePoints[mStep];
		}
		return rp;
	}

	public void stepRoutePoint() {
		mStep++;
	}

	public void onBindFloor() {
		if (mCurrFloor != null && mSvg != null) {
			String buildingId = "buildid";
			String floorId = mCurrFloor.getId();
			HashMap<String, Poi> pois = mCurrFloor.getPoisByAreaId();
			// Copies each matching POI's name, ids and logo path onto its area, and the area's
			// bounds and path back onto the POI. For the type, an unset POI type takes the area's
			// type; otherwise the area takes the POI's type.
			for (Area area : mSvg.getAreas()) {
				// 如果有这个area的话
				if (pois.containsKey(area.getId())) {
					// Per-area try, so one failing POI is logged and the remaining areas are still
					// bound.
					try {
						Poi poi = pois.get(area.getId());
						area.setBuildingId(poi.getBuildingId());
						area.setName(poi.getName());
						area.setBizId(poi.getId());
						area.setLogoFileName(String.format("%s/%s/%s.png", buildingId, floorId, poi.getBuildingId()));

						poi.setBounds(area.bounds());
						poi.setPath(area.getPath());
						if (poi.getType() == Poi.TPoiType.none) {
							poi.setType(area.getType());
						} else {
							area.setType(poi.getType());
						}
					} catch (Exception e) {
						LogMgr.e(TAG, e);
					}
				}
			}
		}
	}

	/**
	 * Without a floor, or when no area matches, this returns the fresh POI carrying only the
	 * location and the tapped map point. It returns null when the sample pixel falls outside the
	 * bitmap.
	 */
	public Poi getPoi(PointF ptMap, Point ptScreen) {
		Poi poi = new Poi(mLocation);
		poi.setX(ptMap.x);
		poi.setY(ptMap.y);
		if (mCurrFloor != null) {
			Bitmap bmp = null;
			int x = 0;
			int y = 0;
			if (mScreenUsedArea.contains(ptScreen.x, ptScreen.y)) {
				// Renders the visible map at a tenth of the used area and samples the scaled tap
				// offset. For example, with an 800x600 area at top 100, a tap at (400,400) samples
				// pixel (40,30) in an 80x60 bitmap.
				float scale = 0.1f; 
				int w = Math.round(mScreenUsedArea.width()* scale);
				int h = Math.round(mScreenUsedArea.height()* scale);
				bmp = getMapImage(w, h);

				x = Math.round((ptScreen.x - mScreenUsedArea.left)* scale);
				y = Math.round((ptScreen.y - mScreenUsedArea.top)* scale);
			} else { 
				// Outside the used area, the whole map is rendered to fit 120 px, and map
				// coordinates are scaled by the bitmap width over the map width.
				bmp = getWholeMapImage(120);
				if (bmp != null) {
					float scale = bmp.getWidth() / mMapRectF.width();
					x = Math.round(ptMap.x * scale);
					y = Math.round(ptMap.y * scale);
				}
			}
			if (bmp != null) {
				if (x < bmp.getWidth() && y < bmp.getHeight()) {
					int color = bmp.getPixel(x, y);
					// The bitmap is recycled right after sampling; only the colour value is used
					// afterwards.
					bmp.recycle();
					for (Area area : mSvg.getAreas()) {
						// An area matches by exact shape, or by sampled colour inside its bounds,
						// and must also contain the point in bounds(). The first match wins.
						if (area.exactContains(ptMap) || (area.matchColor(color) && area.boundsContains(ptMap))) {
							if (area.bounds().contains(ptMap.x, ptMap.y)) {
								HashMap<String, Poi> pois = mCurrFloor.getPoisByAreaId();
								if (pois.containsKey(area.getId())) {
									poi = pois.get(area.getId());
								}else{
									// Areas without a bound POI get a new POI built from the
									// area's own data.
									poi = new Poi();
									poi.setFloor(mCurrFloor);
									poi.setBounds(area.bounds());
									poi.setMapAreaId(area.getId());
									poi.setPath(area.getPath());
									poi.setBuildingId(area.getBuildingId());
									poi.setType(area.getType());
									poi.setName(area.getName());
								}
								poi.setX(ptMap.x);
								poi.setY(ptMap.y);
								LogMgr.d(TAG, "focus ID = " + poi.getId());
								LogMgr.d(TAG, "focus name " + poi.getName());
								break;
							}
						}
					}
				} else {
					bmp.recycle();
					poi = null;
				}
			}
		}
		return poi;
	}

	public void setPoiPoint(PointF ptMap, Point ptScreen) {
		if (mLocation != null) {			
			// The used-area check here means that getPoi's out-of-area branch is not reached
			// through this method.
			if (ptMap != null && ptScreen != null && mScreenUsedArea.contains(ptScreen.x, ptScreen.y)) {
				mPoi = getPoi(ptMap, ptScreen);
			} else {
				mPoi = null;
			}

			if (mPoi == null) {
				mSvg.clearAllFocus();
			} else {
				// Focuses the SVG area of the resolved POI; a null result clears every focus
				// instead.
				mSvg.setAreaFocusById(new String[] { mPoi.getMapAreaId() });
			}
		}
	}

	/**
	 * Same as setPoiPoint, but stores the result as the clicked POI.
	 */
	public void setClickPoiPoint(PointF ptMap, Point ptScreen) {
		if (mLocation != null) {
			if (ptMap != null && ptScreen != null && mScreenUsedArea.contains(ptScreen.x, ptScreen.y)) {
				mPoiClicked = getPoi(ptMap, ptScreen);
			} else {
				mPoiClicked = null;
			}
			
			if (mPoiClicked == null) {
				mSvg.clearAllFocus();
			} else {
				mSvg.setAreaFocusById(new String[] { mPoiClicked.getMapAreaId() });
			}
		}
	}
	
	public void setPoint(PointF ptMap) {
		if (mSvg != null) {
			RoutePoint rpLast = getDisplayPoint();
			// With no current point, the route becomes a single projected point at step 0.
			if (rpLast == null) {
				RoutePoint rp = new RoutePoint();
				rp.setPointF(mSvg.getMapInfo().calcProjectedPoint(ptMap.x, ptMap.y));
				rp.setDirection(0);
				mRoutePoints = new RoutePoint[]{rp};
				mStep = 0;
			} else {
				PointF ptLastMap = rpLast.getPoint();
				// When the low four bits of RoutingMode are zero, the route is computed in one
				// step and jumps straight to its final point.
				if ((Config.RoutingMode & 0xf) == 0) {
					int steps = 1; 
					mRoutePoints = mSvg.getMapInfo().calcRoutePointBySteps(ptLastMap.x, ptLastMap.y, ptMap.x, ptMap.y, steps);
					mStep = mRoutePoints.length - 1;
				} else {
					mRoutePoints = mSvg.getMapInfo().calcRoutePointByLength(ptLastMap.x, ptLastMap.y, ptMap.x, ptMap.y, Config.RoutingDistancePerStep);
					mStep = 0;
					// The request interval is spread over the segments between points and floored
					// at RoutingMinInterval. For example, 4 points give 3 segments, so 3000
					// becomes 1000.
					int steps = mRoutePoints == null ? 1 : mRoutePoints.length -1;
					if (steps < 1) steps = 1;
					mIntervalPerStep = (int)Math.ceil(Config.LocIntervalPerRequest/steps);
					if (mIntervalPerStep < Config.RoutingMinInterval) {
						mIntervalPerStep = Config.RoutingMinInterval;
					}
				}
			}
		}
	}

	/**
	 * Renders the area picture for the current visible region into a w by h bitmap. Any failure
	 * yields null.
	 */
	private Bitmap getMapImage(int w, int h) {
		Bitmap bmp = null;
		if (mSvg != null) {
			try {				
				Rect rtUsedView = new Rect(0, 0, w, h);
				bmp = Bitmap.createBitmap(rtUsedView.width(),  
						rtUsedView.height(), Bitmap.Config.ARGB_8888); 
				Canvas canvas = UiUtil.createCanvas(bmp);
				RectF rfWholeMap = this.getMapBounds(); 
				Rect dst = MapUtil.mapRect2Screen(mMapVisibleArea, rtUsedView, rfWholeMap);				
				canvas.clipRect(rtUsedView);
				canvas.drawPicture(mSvg.getAreaPicture(), dst);
			} catch (Exception e) {
				bmp = null;
				LogMgr.e(TAG, "MapView.innerGetMapImage", e);
			}
		}
		return bmp;
	}
	
	private Bitmap getWholeMapImage(int size) {
		Bitmap bmp = null;
		if (mSvg != null) {
			try {				
				RectF rfWholeMap = this.getMapBounds();
				float scalex = size/rfWholeMap.width(); 
				float scaley = size/rfWholeMap.height();
				// Uses the smaller scale so that the longer side fits. A 1000x500 map with size
				// 120 gives scale 0.12 and a 120x60 bitmap.
				float scale = (scalex > scaley ? scaley : scalex);				
				Rect rtBmp = new Rect(0, 0, 
						Math.round(rfWholeMap.width() * scale), 
						Math.round(rfWholeMap.height() * scale));
				bmp = Bitmap.createBitmap(rtBmp.width(),  
						rtBmp.height(), Bitmap.Config.ARGB_8888); 
				Canvas canvas = UiUtil.createCanvas(bmp);
				canvas.drawPicture(mSvg.getAreaPicture(), rtBmp);
			} catch (Exception e) {
				bmp = null;
				LogMgr.e(TAG, "MapView.innerGetMapImage", e);
			}
		}
		return bmp;
	}
	
	public SVG getSvg() {
		return mSvg;
	}
	
	public Floor getCurrFloor() {
		return mCurrFloor;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public int getMode() {
		return mMode;
	}

	public RectF getMapVisibleArea() {
		return mMapVisibleArea;
	}

	public RectF getMapBounds() {
		// Never returns null; it returns an empty RectF when no map is loaded.
		return mMapRectF == null ? new RectF() : mMapRectF;
	}
	
	public float getMapRate() {
		return mMapRate;
	}
	
	public MapLocation getIndoorLocation() {
		return mLocation;
	}

	public Poi getPoiClicked() {
		return mPoiClicked;
	}
	 
	public Poi getPoi() {
		return mPoi;
	}

	public Rect getScreenUseArea() {
		return mScreenUsedArea;
	}

	public NavRoute getCurrRoute() {
		return mCurrRoute;
	}  
 
}
