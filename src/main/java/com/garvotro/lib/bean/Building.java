/*
 * Holds one building's id, a rotation angle and its floors indexed by floor id.
 */
package com.garvotro.lib.bean;

import android.util.Log;

import java.util.HashMap;

public class Building {
    private String mId;								// 建筑ID
    /**
     * Keyed by Floor.getId(); getFloorMap returns this same map, so changes made through it affect
     * the building.
     */
    private HashMap<String, Floor> mFloorMap	= null;
    private double mAngle;

    public Building() {
        mFloorMap	= new HashMap<String, Floor>();
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setAngle(double mAngle) {
        Log.i("Building","xionghy-setAngle: "+mAngle);
        this.mAngle=mAngle;
    }

    public double getAngle() {
        return mAngle;
    }

    public HashMap<String, Floor> getFloorMap() {
        return mFloorMap;
    }

    /**
     * 获取指定楼层对象
     *
     * @param floorId 楼层id
     * @return 楼层
     */
    public Floor getFloor(String floorId) {
        return mFloorMap.get(floorId);
    }

    /**
     * 添加楼层
     *
     * @param floor 楼层
     */
    public void addFloor(Floor floor) {
        // A floor whose id is already present replaces the earlier one; the floor is not linked
        // back to this building here.
        mFloorMap.put(floor.getId(), floor);
    }

}
