/*
 * Receives location results: abnormal status codes arrive through onLocationStatus, and position
 * updates arrive as MapLocation objects through onLocationChanged.
 */
package com.garvotro.lib.map.interfaces;

import com.garvotro.lib.bean.location.MapLocation;

public interface OnLocationDataChangeListener {
    /*
    定位返回状态异常时回调。
     */
    void onLocationStatus(int status);

    /**
     * 进入定位点，或者定位信号未丢失时候，只会回调该方法，错误状态会回调{@link OnLocationDataChangeListener#onLocationStatus}
     */
    void onLocationChanged(MapLocation locData);
}
