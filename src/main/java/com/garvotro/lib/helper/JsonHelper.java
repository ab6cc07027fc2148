/*
 * Converts server JSON into Building, Floor and Poi beans, and builds the Wi-Fi scan request body
 * sent for locating. parseBuilding walks floorList into parseFloor, which walks bizList into
 * parsePoi. Every field read goes through getString, getInt or getDouble, which swallow lookup
 * errors and return "", 0 or 0.0, so missing keys give empty beans rather than exceptions.
 * getScanResults goes the other way: it combines device details with the strongest scan results
 * into one JSON string.
 */
package com.garvotro.lib.helper;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Build;

import com.garvotro.lib.bean.Building;
import com.garvotro.lib.bean.Floor;
import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.utils.DeviceUtils;
import com.garvotro.lib.utils.LogMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    
    private static final String KJsonValueNull = "";
    
    private static final String  TAG = JsonHelper.class.getSimpleName();

    /**
     * Malformed text makes the JSONObject constructor throw JSONException, which passes to the
     * caller.
     */
    public static Floor parseFloor(String srcJson) throws Exception {
        JSONObject objRoot = new JSONObject(srcJson);
        return parseFloor(objRoot);
    }
    
    private static Floor parseFloor(JSONObject jsonObject) throws Exception {
        Floor floor = new Floor();
        floor.setId(getString(jsonObject,FloorTag.KNum));
        
        // A missing or non-array bizList leaves the floor with no POIs.
        JSONArray bizArray = jsonObject.optJSONArray(FloorTag.KBizList);
        if (bizArray != null) {
            int length = bizArray.length();
            for (int i = 0; i < length; i++) {
                // A non-object element gives null here. parsePoi then gets "" for every field,
                // since getString catches the NullPointerException, so a Poi with empty id, area
                // and name is still added.
                Poi poi = parsePoi(bizArray.optJSONObject(i));
                floor.addPoi(poi);
            }
        }
        return floor;
    }
    
    public static Poi parsePoi(JSONObject json){
        Poi poi = new Poi();
        poi.setId(getString(json, PoiTag.KBizId));
        poi.setMapAreaId(getString(json, PoiTag.KMapAreaId));
        poi.setName(getString(json, PoiTag.KName));
        return poi;
    }
    
    public static Building parseBuilding(JSONObject jsonObject) throws Exception {
        Building building = new Building();
        building.setId(getString(jsonObject, BuildingTag.KBId));
        // A missing heading gives 0; a present but non-numeric one gives NaN, because optDouble
        // returns NaN when it cannot convert.
        building.setAngle(getDouble(jsonObject, BuildingTag.KANGLE));
        JSONArray floorArray = jsonObject.optJSONArray(BuildingTag.KFloorList);
        if (floorArray != null) {
            for (int i = 0; i < floorArray.length(); i++) {
                // Unlike in parseFloor, a non-object element here ends in a NullPointerException
                // from optJSONArray on null, which leaves parseBuilding.
                Floor floor = parseFloor(floorArray.optJSONObject(i));
                building.addFloor(floor);
            }
        }

        return building;
    }
    
   

    /**
     * Always returns a body: a JSONException is logged, and the keys added before it stay in the
     * result. Carrier holds the connected network's BSSID, and RequestDeviceId holds the Wi-Fi MAC
     * address from DeviceUtils.
     */
    public static String getScanResults(Collection<ScanResult> scanList, Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(LocationTag.KAppId, DeviceUtils.getPackageName(context));
            jsonObject.put(LocationTag.KOsModel, DeviceUtils.getOSInfo());
            jsonObject.put(LocationTag.KCarrier, DeviceUtils.getWifiInfo(context).getBSSID());
            jsonObject.put(LocationTag.KHardwareModel, KJsonValueNull);
            jsonObject.put(LocationTag.KDeviceId, DeviceUtils.getWifiInfo(context).getMacAddress());
            jsonObject.put(LocationTag.KUserId, Build.USER);
            jsonObject.put(LocationTag.KLocation, KJsonValueNull);
            if (scanList != null) {
                // Copying into a new list keeps the sort from reordering the caller's collection,
                // which need not be a List.
                List<ScanResult> tmpList = new ArrayList<ScanResult>();
                tmpList.addAll(scanList);
                // strongest signal first
                Collections.sort(tmpList, new Comparator<ScanResult>() {

                    @Override
                    public int compare(ScanResult lhs, ScanResult rhs) {
                        // Sorts descending by level: for lhs -70 and rhs -40 this returns 30, so
                        // the -40 dBm result comes first.
                        return rhs.level - lhs.level;
                    }
                });
                JSONArray array = new JSONArray();
                // Keeps at most KMaxScanList (15) of the strongest entries; an empty scanList
                // yields an empty BssList.
                for (int i = 0; i < tmpList.size() && i < LocationTag.KMaxScanList; i++) {
                    ScanResult result = tmpList.get(i);
                    JSONObject tmpObject = new JSONObject();
                    tmpObject.put(LocationTag.KBssid, result.BSSID);
                    tmpObject.put(LocationTag.KChannel, result.frequency);
                    tmpObject.put(LocationTag.KPhysicalType, 7);
                    tmpObject.put(LocationTag.KRss, result.level);
                    tmpObject.put(LocationTag.KSsid, "SSID");
                    array.put(tmpObject);
                }
                jsonObject.put(LocationTag.KBssList, array);
            }else {
                // With no scan list, one fixed entry is sent, with Channel and Rss as strings
                // rather than the numbers used above.
                JSONArray array = new JSONArray();
                JSONObject tmpObject = new JSONObject();                
                tmpObject.put(LocationTag.KBssid, "0c:da:41:04:f3:30");
                tmpObject.put(LocationTag.KChannel, "2437");
                tmpObject.put(LocationTag.KPhysicalType, 7);
                tmpObject.put(LocationTag.KRss, "-32");
                tmpObject.put(LocationTag.KSsid, "SSID");
                array.put(tmpObject);
                jsonObject.put(LocationTag.KBssList, array);
            }
        } catch (JSONException e) {
            LogMgr.e(TAG, e);
        }
        return jsonObject.toString();
    }
    

    
    /**
     * optString gives "" for a missing key. The catch covers a null json, which leaves ret null,
     * so the check below turns it into "".
     */
    public static String getString(JSONObject json,String tag){
        String ret = null;
        try{
            ret = json.optString(tag);
        }catch(Exception e){
        }
        
        if(ret == null){
            ret = "";
        }
        return ret;
    }
    
    /**
     * Returns 0 for a missing key, a null json, or a value optInt cannot convert.
     */
    public static int getInt(JSONObject json,String tag){
        int ret = 0;
        try{
            if(json.has(tag)){
                ret = json.optInt(tag);
            }
            
        }catch(Exception e){
            
        }
        return ret;
    }
    
    public static double getDouble(JSONObject json,String tag){
        double ret = 0;
        try{
            if(json.has(tag)){
                ret = json.optDouble(tag);
            }
            
        }catch(Exception e){
            
        }
        return ret;
    }

    /**
     * JSON key names read for each POI object.
     */
    private class PoiTag {
        private static final String KBizId = "bizId";
        private static final String KName = "name";
        private static final String KMapAreaId = "mapAreaId";
    }
    
    private class FloorTag {
        private static final String KNum = "num";
        private static final String KBizList = "bizList";
    }
    
    private class BuildingTag {
        private static final String KBId = "bid";
        private static final String KFloorList = "floorList";
        private static final String KANGLE = "heading";
    }
    
    /**
     * Key names for the location request body built by getScanResults.
     */
    private class LocationTag {
        private static final String KAppId = "ApplicationId";
        private static final String KOsModel = "OSModel";
        private static final String KCarrier = "Carrier";
        private static final String KHardwareModel = "HardwareModel";
        private static final String KDeviceId = "RequestDeviceId";
        private static final String KUserId = "RequestUserId";
        private static final String KLocation = "Location";

        private static final String KBssList = "BssList";
        private static final String KBssid = "Bssid";
        private static final String KChannel = "Channel";
        private static final String KPhysicalType = "PhysicalType";
        private static final String KRss = "Rss";
        private static final String KSsid = "Ssid";
        
        public static final int KMaxScanList = 15;
    }
    
}
