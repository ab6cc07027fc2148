/*
 * Holds one polyline for a floor: a floor id (default -1), a declared point count and a list of
 * PointF points that callers append to. A private method can fill the floor id, count and an int
 * Point array from a JSON object with "FloorID", "LPntCount" and "Points" entries.
 */
package com.garvotro.lib.map;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinePoints {
	
	private final static String TAG = LinePoints.class.getSimpleName();
	int mFloorId;
	private int mLength;
	private Point[] mPoints;
	private JSONObject mJsonObj = null;
	/**
	 * Filled only by addPoint; getPoints returns this same list, so callers share and can modify
	 * it.
	 */
	private ArrayList<PointF> mPointList = null;
	
	
	public LinePoints(int pointLength){
		mFloorId = -1;
		mPointList = new ArrayList<PointF>();
		// The length is stored as given and is not checked against the size of the point list.
		mLength = pointLength;
	}
	
	public void setFloorId(int id)
	{
		mFloorId = id;
	}
	
	public void setPointLength(int length){
		mLength = length;
	}
	
	public void addPoint(PointF p){
		mPointList.add(p);
	}
	
	public int getFloorId(){
		return mFloorId;
	}
	
	public int getLength(){
		return mLength;
	}
	
	public ArrayList<PointF> getPoints(){
		return mPointList;
	}
	
	/**
	 * Returns false when no JSON object is set or when a JSONException is thrown. In that case the
	 * fields read before the failure keep their new values.
	 */
	private boolean parsePoints(){
		
		boolean ret = false;
		if(null == mJsonObj)
			return ret;
		
		try{
			mFloorId = mJsonObj.getInt("FloorID");
			mLength = mJsonObj.getInt("LPntCount");
			
			JSONArray mArray = mJsonObj.getJSONArray("Points");
			
			// With a zero or negative count, no array is allocated and the loop does not run.
			if(0 < mLength){
				mPoints = new Point[mLength];
			}
			
			for(int i=0;i< mLength;++i)
			{
				JSONObject obj = mArray.getJSONObject(i);
				mPoints[i].x = (int)(98.523 - obj.getDouble("X"));
				mPoints[i].y = (int)(98.523 - obj.getDouble("Y"));
			}
			ret = true;
			
		}catch(JSONException e){
			e.printStackTrace();
		}
		return ret;
	}
	
	
}
