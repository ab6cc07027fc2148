/*
 * Indoor map position that extends Coordinate with a copy constructor, a same-building test, a
 * PointF view of x/y and a validity check based on the inherited state code; the overridden
 * accessors, clone, copy and toString below just call the Coordinate versions.
 */
package com.garvotro.lib.bean.location;

import android.graphics.PointF;
import android.text.TextUtils;

import com.garvotro.loc.location.Coordinate;
import com.garvotro.loc.location.StateCode;

/**
 * 地图位置信息对象
 */
public class MapLocation extends Coordinate {

    public MapLocation() {}

    /**
     * Copies building id, floor id, x and y from the source; a null source leaves the new object
     * as the no-argument constructor would.
     */
    public MapLocation(MapLocation loc) {
        if(loc!=null) {
            buildingId = loc.buildingId;
            floorId = loc.floorId;
            x = loc.x;
            y = loc.y;
        }
    }

    public boolean isSameBuilding(MapLocation other) {
        boolean isSame = false;
        if( other != null) {
            // TextUtils.equals counts two null building ids as equal, so two locations with no
            // building set match; a null other yields false.
            isSame = TextUtils.equals(buildingId, other.buildingId);
        }
        return isSame;
    }
    
    
    public PointF getPoint() {
        return new PointF(x, y);
    }
    
    
    public boolean isValid() {
        return getStateCode()==StateCode.LOCATION_OK;
    }
    



    
    @Override
    public Coordinate clone () {
        return super.clone();
    }
    
    
    @Override public String toString () {
        return super.toString();
    }

    @Override public void copy (Coordinate c) {
        super.copy(c);
    }

    @Override public String getMallId () {
        return super.getMallId();
    }

    @Override public String getBuildingId () {
        return super.getBuildingId();
    }

    @Override public String getFloorId () {
        return super.getFloorId();
    }

    @Override public float getX () {
        return super.getX();
    }

    @Override public float getY () {
        return super.getY();
    }

    @Override public void setBuildingId (String buildingId) {
        super.setBuildingId(buildingId);
    }

    @Override public void setFloorId (String floorId) {
        super.setFloorId(floorId);
    }

    @Override public void setX (float x) {
        super.setX(x);
    }

    @Override public void setY (float y) {
        super.setY(y);
    }
    
}
