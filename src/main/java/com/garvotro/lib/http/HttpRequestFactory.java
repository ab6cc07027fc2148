/*
 * Builds GET requests whose base address comes from UrlUtil at call time, so the selected mall and
 * test mode decide the host; mapSvgCommon's address is fixed.
 */
package com.garvotro.lib.http;

import com.garvotro.lib.httpBase.HttpTaskRequest;

public class HttpRequestFactory {
    
    public static HttpTaskRequest buildingJson(String mallId){
        return HttpTaskRequest.newGet(UrlUtil.getBuildingJsonUrl() + mallId);
    }
    
    public static HttpTaskRequest mapSvgCommon(){
        return HttpTaskRequest.newGet(UrlUtil.KMapSvgCommenUrl);
    }
    
    public static HttpTaskRequest mapSvg(String mapName){
        return HttpTaskRequest.newGet(UrlUtil.getMapUrl() + mapName);
    }
    
}
