/*
 * Describes a point of interest as a MapLocation extended with a floor, id, name, map area id,
 * category, outline Path and bounding rectangle. The category can be set from an enum value or
 * from a string whose text must match a constant name exactly.
 */
package com.garvotro.lib.bean;

import android.graphics.Path;
import android.graphics.RectF;

import com.garvotro.lib.bean.location.MapLocation;
import com.garvotro.lib.utils.LogMgr;

public class Poi extends MapLocation{
    private final static String TAG = MapLocation.class.getSimpleName();

    private Floor mFloor;
    private String mName = "";      // 名字
    /**
     * 兴趣点id
     */
    private String mId;
    /**
     * 地图区域id
     */
    private String mMapAreaId;


    public enum TPoiType {            // 类型
        none, stair, elevator, escalator,
        toilet, merchant, parking, service, casher, EEnd;
    };
    /**
     * Defaults to none, and keeps its current value when setType(String) receives a name that
     * matches no constant.
     */
    private TPoiType mPoiType = TPoiType.none;

    private Path mPath; // 路径
    private RectF mBounds;

    public Poi() {

    }

    public Poi ( MapLocation mapLoc ) {
        // Initializes the location part from an existing MapLocation through the superclass
        // constructor.
        super( mapLoc );
    }

    public Floor getFloor() {
        return mFloor;
    }

    public void setFloor(Floor floor) {
        this.mFloor = floor;
    }

    /**
     * 设置id
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * 获取Id
     */
    public String getId() {
        return mId;
    }

    /**
     * 获取地图区域ID
     */
    public String getMapAreaId() {
        return mMapAreaId;
    }

    /**
     * 设置地图区域ID
     */
    public void setMapAreaId( String mapAreaId ) {
        mMapAreaId = mapAreaId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

	public TPoiType getType() {
		return mPoiType;
	}

	public void setType(TPoiType type) {
		mPoiType = type;
	}

    /**
     * 设置POI类型
     */
    public void setType(String type) {
        try {
            // valueOf is case-sensitive: "toilet" yields TPoiType.toilet, while "Toilet" or null
            // throws.
            mPoiType = TPoiType.valueOf(type);
        } catch (Exception e)
        {
            // The exception is only logged, leaving mPoiType at its previous value.
            LogMgr.e(TAG, e);
        }
    }

	public Path getPath() {
		return mPath;
	}

	public void setPath(Path mPath) {
		this.mPath = mPath;
	}

	public RectF getBounds() {
		return mBounds;
	}

	public void setBounds(RectF mBounds) {
		this.mBounds = mBounds;
	}

}
