/*
 * Holds one parsed SVG map: the rendered Picture and its bounds, optional limits, map info, named
 * symbol pictures and the list of Area regions. The focus and highlight methods visit every area,
 * setting the flag true where its id, type or name appears in the given array and false everywhere
 * else, so each call replaces the whole previous selection. getAreaPicture lazily records a second
 * picture in which each area is filled with its own unique color, so that areas can be matched by
 * color through Area.matchColor. onDestroy drops all held objects, and the list is null
 * afterwards.
 */
package com.garvotro.lib.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.map.MapInfo;
import com.garvotro.lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SVG
{
	private RectF      mBounds;

	private RectF		mLimits = null;
	private Picture    mPicture;
	private Picture	   mAreaPic;

	MapInfo mMapInfo;
	HashMap<String,Picture> mSymbols;

	ArrayList<Area>  mAreas = new ArrayList<Area>();

	public SVG(Picture picture,RectF bounds){
		mPicture = picture;
		mBounds = bounds;
	}

	void setLimits(RectF limit){mLimits = limit;}

	public PictureDrawable createPictureDrawable() { return new PictureDrawable(mPicture); }

	public MapInfo  getMapInfo() { return mMapInfo; }

	public ArrayList<Area> getAreas() { return mAreas; }

	/**
	 * Appends instead of replacing, so a second call keeps the areas added earlier.
	 */
	void setAreas(ArrayList<Area> col) { mAreas.addAll(col); }

	public Picture getPicture() {
		return mPicture;
	}

	public Picture getAreaPicture() {
		// Built once and cached; areas added or reshaped afterwards are not drawn into it.
		if (mAreaPic == null) {
			mAreaPic = new Picture();
			// Recorded at the main picture's width and height, so both pictures share one
			// coordinate space.
			Canvas canvas = mAreaPic.beginRecording(mPicture.getWidth(), mPicture.getHeight());

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			// Areas are painted in list order, so where paths overlap the later area's color is
			// the one recorded.
			for (Area a : mAreas) {
				a.setUniqueColor(a.getUniqueColor() | 0xFF000000); // force an opaque alpha byte
				paint.setColor(a.getUniqueColor());
				canvas.drawPath(a.getPath(), paint);
			}
		}

		return mAreaPic;
	}

	public RectF getBounds() {
		return mBounds;
	}

	public RectF getLimits() { return mLimits; }

	public void setAreaFocusById(String[] svgIds){
		if(mAreas != null){
			for(Area area : mAreas){
				if(Utils.indexOf(svgIds, area.getId()) >=0) {
					area.setFocusState(true);
				} else {
					area.setFocusState(false);
				}
			}
		}
	}

	// 设置匹配区域为focus状态
	public void setAreaFocusByType(Poi.TPoiType[] poiTypes) {
		if(mAreas != null){
			for(Area area : mAreas){
				if(Utils.indexOf(poiTypes, area.getType()) >=0)
					area.setFocusState(true);
				else
					area.setFocusState(false);
			}
		}
	}

	public void clearAllFocus(){
		if(mAreas!=null){
			for(Area area : mAreas)
				area.setFocusState(false);
		}
	}

	public boolean hasFocus() {
		if (mAreas != null) {
			for (Area area : mAreas) {
				if (area.isFocus()) {
					return true;
				}
			}
		}
		return false;
	}

	public void highlightAreaByName(String[] names) {
		if(mAreas!=null){
			for(Area area : mAreas){
				if(Utils.indexOf(names, area.getName())>=0)
					area.setHighlightState(true);
				else
					area.setHighlightState(false);
			}
		}
	}

	public void highlightAreaById(String[] svgIds){
		if(mAreas!=null){
			for(Area area : mAreas){
				if(Utils.indexOf(svgIds, area.getId())>=0)
					area.setHighlightState(true);
				else
					area.setHighlightState(false);
			}
		}
	}

	public void clearAllHighlight(){
		if(mAreas!=null){
			for(Area area : mAreas)
				area.setHighlightState(false);
		}
	}

	public HashMap<String,Picture> getSymbols(){
		return mSymbols;
	}

	public void onDestroy () {
		if (mSymbols != null) {
			mSymbols.clear();
			mSymbols = null;
		}
		if (mAreas != null) {
			mAreas.clear();
			mAreas = null;
		}
		mPicture = null;
		mAreaPic = null;
		if (mMapInfo != null) {
			mMapInfo.onDestroy();
			mMapInfo = null;
		}
		// Only a request to the JVM after dropping references; it may do nothing.
		System.gc();
	}

	public void resetCoversState() {
		// Has no null check, unlike the other loops, so it must not be called after onDestroy has
		// nulled mAreas.
		for (Area area : mAreas) {
			area.setCoveredState(false);
		}
	}
}
