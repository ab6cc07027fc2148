/*
 * Chooses the server base address from the selected mall and the test flag, then appends fixed
 * paths to it. getUrl re-reads both on every call, so later setMallURL or setTestMode calls affect
 * all following requests. In test mode both malls share one test host.
 */
package com.garvotro.lib.http;

public class UrlUtil {
    
    private static boolean TEST_MODE = false; // 是否是测试模式
    
    public static enum MallToId{
        BRINOTRA,LONGFOR,
    }
    public static MallToId mall = MallToId.BRINOTRA;
    
    /**
     * Evaluated once at class initialisation, so a later setTestMode does not change it, unlike
     * getBrinotraUrl.
     */
    public static String brinotraMapUrl = getTestMode() ? "http://test.api.mallplatform.example/" : "http://api.mallplatform.example/";
    public static String longforMapUrl = "http://api.propertygroup.example/";
    
    public static String KBuildingJsonUrl = "Services/MallFloorPOI?mallid="; // 获取JSON文件的路径
    public static String KMapSvgUrl = "http://map.indoormaps.example/map/";
    public static String KMapSvgUrl_brinotra = "map/";
    public static String KMapSvgCommenUrl = KMapSvgUrl + "common.svg";
    
    
    private static String getUrl(){
        String url = "";
        switch(mall) {
            case BRINOTRA: url = getBrinotraUrl();break;
            case LONGFOR: url = getLongforUrl();break;
            default: url = brinotraMapUrl;break;
        }
        return url;
    }
    
    public static String getBrinotraUrl(){
        return getTestMode() ? "http://test.api.mallplatform.example/" : "http://api.mallplatform.example/";
    }
    
    public static String getLongforUrl(){
        return getTestMode() ? "http://test.api.mallplatform.example/" : "http://api.propertygroup.example/";
    }
    
    /**
     * Only the id "72" selects LONGFOR; null or any other id selects BRINOTRA.
     */
    public static void setMallURL(String m){
        if(m != null && m.equals("72")){
            mall = MallToId.LONGFOR;
        }else{
            mall = MallToId.BRINOTRA;
        }
    }
    
    public static String getMapUrl(){
        return getUrl() + KMapSvgUrl_brinotra;
    }
    /**
     * With LONGFOR selected and test mode off, this is the property-group host followed by the
     * MallFloorPOI query ending in mallid=, so the caller appends the id.
     */
    public static String getBuildingJsonUrl(){
        return getUrl() + KBuildingJsonUrl;
    }
    
    public static void setTestMode(boolean testMode){
        TEST_MODE = testMode;
    }
    
    public static boolean getTestMode(){
        return TEST_MODE;
    }
    
}
