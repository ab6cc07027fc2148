/*
 * Load lifecycle callbacks for the map: a prepare notice, failures reported as a TMapError value,
 * and a ready notice; TMapError lists the failure kinds between ENone and EEnd.
 */
package com.garvotro.lib.map.interfaces;

public interface OnMapLoadListener {
    void onMapPrepare();

    // 出错后回调，业务层可以继续处理自己的事务
    void onMapError(TMapError error);

    // TMap运行所有初始化完成后, 当前定位楼层信息更新完成后（包括定位信息），回调
    void onMapReady();

    public enum TMapError {
        ENone,
        ELoadBuildingJsonErr,
        ELoadCommenIconErr, // 公共图标idex获取失败
        ELoadMapSvgErr,
        ELoadAdsorbErr, // adsorb.json获取失败
        EFloorIdNotValid, // 当前定位楼层id无效
        EEnd
     }

}
