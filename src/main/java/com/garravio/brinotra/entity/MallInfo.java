/*
 * Builds a mall record from a server JSON object with short keys and keeps the raw object for
 * toString. The constructor stores the JSON, then setMallInfo fills each field through its setter
 * and writes the city name and id into MallData with the given Context. Creating an instance
 * therefore also changes that stored state. The remaining members are plain getters and setters.
 */
package com.garravio.brinotra.entity;

import android.content.Context;

import com.garravio.brinotra.data.MallData;

import org.json.JSONObject;

public class MallInfo {
    private String mid;
    private String icon;
    private String name;
    private String city;
    private String counties;
    private String address;
    private boolean isIndoorMap = false;
    private boolean isIndoorNavigation = false;
    private boolean isMovie = false;
    private boolean isFood = false;
    private boolean isSale = false;

    private String distance;
    private int groupId;
    private String movieWebViewUrl;
    private String vipCardInfo;
    private Double lng;
    private Double lat;

    /**
     * Raw JSON passed to the constructor. toString returns it, so later setter calls do not show
     * up in that output.
     */
    private JSONObject dbTest;

    private String mapId;

    /**
     * data must be non-null: it is stored and then read key by key. context is used only to store
     * the city and id.
     */
    public MallInfo(Context context, JSONObject data) {
        super();
        dbTest = data;
        setMallInfo(data, context);
    }

    @Override
    public String toString() {
        return dbTest.toString();
    }


    /**
     * Missing keys take the defaults of optString, optInt and optDouble: an empty string, 0 and
     * NaN. So a missing "lng" or "lat" is stored as a boxed NaN, not null. Each flag is true only
     * when its key holds exactly 1, so a value of 2 or a missing key both give false.
     */
    private void setMallInfo(JSONObject data, Context mContext) {

        setMid(data.optString("id"));
        setIcon(data.optString("p"));
        setName(data.optString("n"));
        setCity(data.optString("c"));
        setCounties(data.optString("dt"));
        setAddress(data.optString("adr"));
        setIndoorMap(data.optInt("idm") == 1);
        setIndoorNavigation(data.optInt("nv") == 1);
        setMovie(data.optInt("hc") == 1);
        setFood(data.optInt("hr") == 1);
        setDistance(data.optString("dis"));
        setGroupId(data.optInt("gid"));
        setMovieWebViewUrl(data.optString("url"));
        setVipCardInfo(data.optString("mcd"));
        setLng(data.optDouble("lng"));
        setLat(data.optDouble("lat"));
        setSale(data.optInt("hp") == 1);
        //把当前城市名字存储起来
        String cityName = data.optString("c").replace("市", "");
        // The stored city is the "c" value with every 市 removed, so X市 becomes X, while the city
        // field keeps the raw value. The id is stored right after it. Every new instance
        // overwrites both, so the instance built last decides what MallData holds.
        MallData.setCity(mContext, cityName);
        //保存mid
        MallData.setMid(mContext, data.optString("id"));
    }


    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounties() {
        return counties;
    }

    public void setCounties(String counties) {
        this.counties = counties;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isIndoorMap() {
        return isIndoorMap;
    }

    public void setIndoorMap(boolean isIndoorMap) {
        this.isIndoorMap = isIndoorMap;
    }

    public boolean isIndoorNavigation() {
        return isIndoorNavigation;
    }

    public void setIndoorNavigation(boolean isIndoorNavigation) {
        this.isIndoorNavigation = isIndoorNavigation;
    }

    public boolean isMovie() {
        return isMovie;
    }

    public void setMovie(boolean isMovie) {
        this.isMovie = isMovie;
    }

    public boolean isFood() {
        return isFood;
    }

    public void setFood(boolean isFood) {
        this.isFood = isFood;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getMovieWebViewUrl() {
        return movieWebViewUrl;
    }

    public void setMovieWebViewUrl(String movieWebViewUrl) {
        this.movieWebViewUrl = movieWebViewUrl;
    }

    public String getVipCardInfo() {
        return vipCardInfo;
    }

    public void setVipCardInfo(String vipCardInfo) {
        this.vipCardInfo = vipCardInfo;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public boolean isSale() {
        return isSale;
    }

    public void setSale(boolean isSale) {
        this.isSale = isSale;
    }
}
