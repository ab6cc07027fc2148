/*
 * Listener for map view changes: floor switches given by building and floor ids, visible-region
 * changes as a float rectangle plus a screen rectangle, and completed zooms with the new scale.
 */
package com.garvotro.lib.map.interfaces;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.EventListener;

public interface OnMapChangedListener extends EventListener {
    /**
     * 楼层切换时回调
     */
    void onFloorChanged(String buildingId, String floorId);

    /**
     * 地图可视区域改变时回调
     */
    void onVisibleAreaChanged(RectF rect, Rect rectScreen);

    /**
     * 地图缩放完毕后,回调
     */
    void onZoomChanged(float mapScale);
}
