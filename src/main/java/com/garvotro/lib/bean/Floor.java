package com.garvotro.lib.bean;

import java.util.HashMap;

public class Floor {
    private Building mBuilding;                                // 建筑物
    private String mId;                                        // 楼层id
    private HashMap<String, Poi> mPoiMapById;// id, poi
    private HashMap<String, Poi> mPoiMapByAreaId; // mapAreaId, poi

    public Floor() {
        mPoiMapById = new HashMap<String, Poi>();
        mPoiMapByAreaId = new HashMap<String, Poi>();
    }

    /**
     * 获取楼层所在建筑
     *
     * @return 建筑
     */
    public Building getBuilding() {
        return mBuilding;
    }

    /**
     * 设置楼层所在建筑
     *
     * @param building 建筑物
     */
    public void setBuilding(Building building) {
        mBuilding = building;
    }

    /**
     * 获取楼层id
     *
     * @return 楼层id
     */
    public String getId() {
        return mId;
    }

    /**
     * 设置楼层id
     *
     * @param id 楼层id
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * 添加poi点
     *
     * @param poi 兴趣点
     */
    public void addPoi(Poi poi) {
        // Both maps keep the first POI seen for a key; a later POI with the same area id or id is
        // ignored rather than replacing it.
        addPoi(poi, poi.getMapAreaId());

        String poiId = poi.getId();
        if (mPoiMapById.containsKey(poiId) == false) {
            mPoiMapById.put(poiId, poi);
        }
    }

    /**
     * 判断是否存在兴趣点
     *
     * @param poiId 兴趣点ID
     * @return 是否(true or false)
     */
    public boolean hasPoi(String poiId) {
        return mPoiMapById.containsKey(poiId);
    }

    /**
     * 获取指定Poi点
     *
     * @param poiId 兴趣点ID
     * @return 兴趣点
     */
    public Poi getPoi(String poiId) {
        return mPoiMapById.get(poiId);
    }

    /**
     * 添加兴趣点
     *
     * @param poi    poi兴趣点
     * @param nodeId poi区域标识
     */
    private void addPoi(Poi poi, String nodeId) {
        // A null area id is a valid HashMap key, so POIs without an area id all share one entry,
        // and only the first is kept.
        if (!mPoiMapByAreaId.containsKey(nodeId)) {
            mPoiMapByAreaId.put(nodeId, poi);
        }
    }

    /**
     * 获取地图区域ID和POI的映射Map
     *
     * @return map
     */
    public HashMap<String, Poi> getPoisByAreaId() {
        // Returns the live map, so changes by callers affect this floor directly.
        return mPoiMapByAreaId;
    }

}
