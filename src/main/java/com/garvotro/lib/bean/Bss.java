package com.garvotro.lib.bean;

import org.json.JSONObject;

public class Bss {
    private String mBssId;          // bssid
    private String mName;           // ssid
    private int mRss;               // rss
    private int mChannel;           // 信道
    private int mPhysicalType;      // 物理类型

    /**
     * 获取bssid
     *
     * @return bssid
     */
    public String getBssid() {
        return mBssId;
    }

    /**
     * 设置bssid
     *
     * @param bssid bssid
     */
    public void setBssid(String bssid) {
        mBssId = bssid;
    }

    /**
     * 获取ssid
     *
     * @return ssid
     */
    public String getSsid() {
        return mName;
    }

    /**
     * 设置ssid
     *
     * @param ssid ssid
     */
    public void setSsid(String ssid) {
        mName = ssid;
    }

    /**
     * 获取rss
     *
     * @return rss
     */
    public int getRss() {
        return mRss;
    }

    /**
     * 设置rss
     *
     * @param rss rss
     */
    public void setRss(int rss) {
        mRss = rss;
    }

    /**
     * 获取信道
     *
     * @return 信道
     */
    public int getChannel() {
        return mChannel;
    }

    /**
     * 设置信道
     *
     * @param channel 信道
     */
    public void setChannel(int channel) {
        mChannel = channel;
    }

    /**
     * 获取物理类型
     *
     * @return 物理类型
     */
    public int getPhysicalType() {
        return mPhysicalType;
    }

    /**
     * 设置物理类型
     *
     * @param physicalType 物理类型
     */
    public void setPhysicalType(int physicalType) {
        mPhysicalType = physicalType;
    }

    /**
     * 转化成json格式
     *
     * @return json
     */
    public JSONObject toJsonObject() {
        JSONObject bssJson = new JSONObject();
        // Any exception from put is swallowed, so the returned object may hold only the fields
        // written before the failure.
        try {
            // Keys are capitalized as Bssid, Ssid, Rss, Channel and PhysicalType; readers of this
            // JSON must use the same spelling.
            bssJson.put("Bssid", mBssId);
            bssJson.put("Ssid", mName);
            bssJson.put("Rss", mRss);
            bssJson.put("Channel", mChannel);
            bssJson.put("PhysicalType", mPhysicalType);
        } catch (Exception e) {
            // 一般不可能
        }
        return bssJson;
    }

    @Override
    public String toString() {
        // The text form is the JSON form, so a failure in toJsonObject shows up here as a partial
        // object.
        return toJsonObject().toString();
    }
}
