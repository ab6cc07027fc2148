/*
 * Converts raw JSON records from several home-widget sources (scroll banners, function items, hot
 * recommendations, H5 page configurations and beacon pushes) into objects whose "type" holds a
 * navigation constant from HomeWidgetUtil. reconstruction picks a builder by source constant.
 * Scroll and hot-recommend records copy category, type and id from differently named keys into a
 * map that getInfo decodes, while beacon records go to getBeaconsInfo, which decodes type alone.
 * H5 configurations parse a "parameters" string, derive category and type from its host and path
 * or from explicit "_targetType"/"_actType" values, then write the result into the input object
 * itself. Most builders return a fresh object, but some branches hand back the modified input
 * instead.
 */
package com.garravio.brinotra.widget.home;

import static com.garravio.brinotra.widget.home.HomeWidgetUtil.*;

import android.text.TextUtils;

import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据重构
 */

public class ReconstructionUtil {
    // 数据重构
    public static JSONObject reconstruction(int type, JSONObject jsonObject) {
        println("type:" + type + ":jsonObject:" + jsonObject);
        // Branches are tested in order and each returns at once, so exactly one builder runs per
        // call.
        if (type == APP_LOCATION_SCROLL) {// 重构滚屏
            return reconstructionScrollItem(jsonObject);
        } else if (type == APP_LOCATION_ITEM) {// 重构功能
            return reconstructionItem(jsonObject);
        } else if (type == APP_LOCATION_GROUPON_AND_SALE) {// 重构热门推荐
            return reconstructionHotRecommendItem(jsonObject);
        } else if (type == APP_LOCATION_WEB_VIEW) {// 处理H5库配置
            return webViewItem(jsonObject);
        } else if (type == BEACONS) {// 处理蓝牙推送
            return reconstructionBeacons(jsonObject);
        }
        // Any type other than the five handled constants returns null, not an empty object, so
        // callers must check for null before reading fields.
        return null;
    }

    /**
     * 功能 重构
     *
     * @param jsonObject
     * @return
     */
    private static JSONObject reconstructionItem(JSONObject jsonObject) {
        // A null input returns this empty object. The source code "t" is copied as the output
        // "type" unchanged, with no translation to a navigation constant, unlike every other
        // builder here.
        JSONObject itemJsonObject = new JSONObject();
        try {
            if (jsonObject != null) {
                // optInt yields 0 when "t" is missing or not numeric, so such records come out
                // with type 0.
                int t = jsonObject.optInt("t");
                itemJsonObject.put("type", t);
                // When Constant.getApi() returns true the link is read from "testweburl",
                // otherwise from "weburl". optString turns a missing key into an empty url rather
                // than an absent one.
                if (Constant.getApi()) {
                    itemJsonObject.put("url", jsonObject.optString("testweburl"));
                } else {
                    itemJsonObject.put("url", jsonObject.optString("weburl"));
                }
                // The short source key "n" becomes the output "title".
                itemJsonObject.put("title", jsonObject.optString("n"));
            }
        } catch (JSONException e) {
            // The exception is only printed, and whatever fields were put before it are still
            // returned.
            e.printStackTrace();
        }
        return itemJsonObject;
    }

    /**
     * 滚屏数据的重构
     *
     * @param jsonObject
     * @return
     */
    private static JSONObject reconstructionScrollItem(JSONObject jsonObject) {
        Common.println("重构滚屏 == " + jsonObject);
        // getInfo unboxes each map value into an int, so all three keys must be present. A missing
        // one would throw a NullPointerException that its JSONException handler does not catch.
        Map<String, Integer> map = new HashMap<>();
        // Scroll records keep category under "ct", type under "t" and id under "id". Missing
        // values read as 0, and category 0 matches no branch in getInfo, so the result is an empty
        // object. The input must be non-null here, because optInt runs before getInfo's null
        // check.
        int category = jsonObject.optInt("ct");
        int type = jsonObject.optInt("t");
        int id = jsonObject.optInt("id");
        map.put("category", category);
        map.put("type", type);
        map.put("id", id);
        return getInfo(jsonObject, map);
    }

    /**
     * 蓝牙数据的重构
     *
     * @param jsonObject
     * @return
     */
    private static JSONObject reconstructionBeacons(JSONObject jsonObject) {
        // toString is called on the input, so a null beacon record throws here before any
        // decoding.
        Common.println("蓝牙推送 == " + jsonObject.toString());
        Map<String, Integer> map = new HashMap<>();
        // Beacon records carry no category, and their id comes from "aid". getBeaconsInfo
        // therefore decodes the type code alone and treats every code as a detail target.
        int type = jsonObject.optInt("t");
        int id = jsonObject.optInt("aid");
        map.put("type", type);
        map.put("id", id);
        return getBeaconsInfo(jsonObject, map);
    }

    /**
     * 热门推荐 重构
     *
     * @param jsonObject
     * @return
     */
    private static JSONObject reconstructionHotRecommendItem(JSONObject jsonObject) {
        // Hot-recommend records use the long key names "category", "type" and "activityID". For
        // example, {"category":2,"type":3,"activityID":57} passes through getInfo to
        // {"type":GROUPON_DETAILS,"id":57}.
        Map<String, Integer> map = new HashMap<>();
        int category = jsonObject.optInt("category");
        int type = jsonObject.optInt("type");
        int id = jsonObject.optInt("activityID");
        map.put("category", category);
        map.put("type", type);
        map.put("id", id);
        return getInfo(jsonObject, map);
    }

    /**
     * 处理H5库配置
     *
     * @param jsonObject
     * @return
     */
    private static JSONObject webViewItem(JSONObject jsonObject) {
        Common.println("itemJsonObject:" + jsonObject);
        // The whole route is encoded in the "parameters" string. The parsed map is read below for
        // "host", "path" and per-route values such as "pid", "gid", "url" or "x".
        String url = jsonObject.optString("parameters");
        Map<String, String> stringStringMap = Common.getParseParameters(url);
        // Both values start at -1, which matches no category branch below. An unrecognised route
        // therefore leaves the input object unmodified.
        int category = -1;
        int type = -1;
        String host = stringStringMap.get("host");
        String path = stringStringMap.get("path");
        Common.println("host == " + host);
        Common.println("path == " + path);
        // The host selects a group and the path selects within it. For example, host "park" with
        // path "/pointquery" gives category 8, type 3, which becomes PARK_SCORE_LIST. The same
        // path "/pointquery" under host "vipcard" gives type 1 instead. A known host with an
        // unknown path keeps -1/-1 and does not fall through to the explicit "_targetType" branch.
        if (!TextUtils.isEmpty(host) && host.equals("webview")) {
            if (!TextUtils.isEmpty(path) && path.equals("/exit")) {// 关闭WebView
                // The webview routes set only a category, because categories 5 and 6 below ignore
                // type.
                category = 5;
            } else if (!TextUtils.isEmpty(path) && path.equals("/openpage")) {// 打开WebView
                category = 6;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("food")) {
            if (!TextUtils.isEmpty(path) && path.equals("/list")) {// 餐饮列表
                // Host "food" with path "/list" reuses the generic list route, category 1 type 9,
                // so it produces FOOD_LIST exactly as an explicit "_targetType=1&_actType=9"
                // would.
                category = 1;
                type = 9;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("park")) {
            if (!TextUtils.isEmpty(path) && path.equals("/getpark")) {// 根据卡号查询泊车
                // Category 7 takes no type and produces GET_PARK_BY_CARDNUMBER.
                category = 7;
            } else if (!TextUtils.isEmpty(path) && path.equals("/pointquery")) {// 泊车列表
                category = 8;
                type = 3;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("vipcard")) {
            if (!TextUtils.isEmpty(path) && path.equals("/pointquery")) {// 积分
                category = 8;
                type = 1;
            } else if (!TextUtils.isEmpty(path) && path.equals("/consumequery")) {//消费积分列表
                category = 8;
                type = 2;
            } else if (!TextUtils.isEmpty(path) && path.equals("/point")) {// 积分兑换列表
                category = 8;
                type = 4;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("map")) {
            if (!TextUtils.isEmpty(path) && path.equals("/navigation")) {//地图导航页面
                category = 9;
                type = 1;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("game")) {
            if (!TextUtils.isEmpty(path) && path.equals("/prizedetails")) {// 游戏为大转盘
                // Category 2 type 1 is the activity-details route, so "game/prizedetails" produces
                // ACTIVITIES_DETAILS with its id read from "pid".
                category = 2;
                type = 1;
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("activity")) {
            if (!TextUtils.isEmpty(path) && path.equals("/myactivitylist")) {// 我的票券
                // Host "activity" with path "/myactivitylist" is sent to category 1 type 19, which
                // becomes MY_ACTIVITY_TICKET_LIST.
                category = 1;
                type = 19;
            }
        } else {
            // The explicit codes are read only when the host is missing or matches none of the
            // seven named hosts. The literal text "null" is treated the same as an absent value.
            String targetart = stringStringMap.get("_targetType");
            String actType = stringStringMap.get("_actType");
            try {
                if (!TextUtils.isEmpty(targetart) && !targetart.equals("null")) {
                    // A value that is not an integer leaves the remaining values at -1.
                    category = Integer.parseInt(targetart);
                }
                // Category is parsed first. If "_targetType" is "2" but "_actType" is "abc",
                // category stays 2 and type stays -1. Category 2 then writes nothing, while
                // categories 3 through 7 would still route because they ignore type.
                if (!TextUtils.isEmpty(actType) && !actType.equals("null")) {
                    type = Integer.parseInt(actType);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Common.println("category:" + category + ":type:" + type);
        // Results are written into the input object in place. The keys "type", "id", "url" and
        // "value" overwrite any fields of the same name that the record already had.
        if (jsonObject != null) {
            try {
                // Category 1 is the list family. Type codes not listed, such as 18, leave the
                // object unmodified. Values taken from the parameter map are strings, so "id" and
                // "url" written here are text, not numbers.
                if (category == 1) {// 类别 1 列表
                    if (type == 1) {// 活动列表
                        jsonObject.put("type", ACTIVITIES_LIST);
                    } else if (type == 2) {// 优惠列表
                        jsonObject.put("type", PREFERENTIAL_LIST);
                    } else if (type == 3) {// 团购列表
                        jsonObject.put("type", GROUPON_LIST);
                    } else if (type == 4) {// 热门推荐 团购
                        jsonObject.put("type", GROUPON_LIST);
                    } else if (type == 5) {// 热门推荐 特卖
                        jsonObject.put("type", SALE_LIST);
                    } else if (type == 6) {// 积分等级
                        jsonObject.put("type", POINTS);
                    } else if (type == 7) {// 商铺列表
                        jsonObject.put("type", SHOP_LIST);
                    } else if (type == 8) {// 游戏列表
                        jsonObject.put("type", GAME_LIST);
                    } else if (type == 9) {// 餐饮列表
                        jsonObject.put("type", FOOD_LIST);
                    } else if (type == 10) {// 电影列表
                        jsonObject.put("type", MOVIE_LIST);
                    } else if (type == 11) {// 自定义h5页面
                        jsonObject.put("type", CLICK_WEB_VIEW);
                    } else if (type == 12) {// 个人中心积分商城（兑换）
                        jsonObject.put("type", CLICK_WEB_VIEW);
                    } else if (type == 13) {// 签到
                        jsonObject.put("type", SING_IN);
                    } else if (type == 14) {// 领取红包按钮
                        jsonObject.put("type", RED_PACKET);
                    } else if (type == 15) {// 登录
                        jsonObject.put("type", LOGIN);
                    } else if (type == 16) {// 泊车列表
                        jsonObject.put("type", PARK_LIST);
                    } else if (type == 17) {// 积分兑换列表
                        jsonObject.put("type", SCORE_EXCHANGE_LIST);
                    } else if (type == 19) {// 我的票券
                        jsonObject.put("type", MY_ACTIVITY_TICKET_LIST);
                    } else if (type == 20) {// 地图导航页面
                        jsonObject.put("type", MAP);
                    } else if (type == 21) {// 会员卡
                        jsonObject.put("type", VIP_CARD);
                    } else if (type == 22) {// 储值卡（指定积分直接打开储值卡页面，无其他业务）
                        jsonObject.put("type", STORE_VALUE_CAED);
                    } else if (type == 23) {// 客服
                        jsonObject.put("type", KEY_SERVICE);
                        // A missing "value" parameter makes get return null, and on Android put
                        // with a null value removes the key rather than storing null.
                        jsonObject.put("value", stringStringMap.get("value"));
                    } else if (type == 90) {// 自定义页面跳转支持打开H5库
                        jsonObject.put("type", OPEN_URL);
                        jsonObject.put("url", stringStringMap.get("url"));
                    }
                } else if (category == 2) {// 类别 2 详情
                    if (type == 1) {// 活动详情
                        jsonObject.put("type", ACTIVITIES_DETAILS);
                        jsonObject.put("id", stringStringMap.get("pid"));
                    } else if (type == 2) {// 优惠详情
                        jsonObject.put("type", PREFERENTIAL_DETAILS);
                        jsonObject.put("id", stringStringMap.get("pid"));
                    } else if (type == 3) {// 团购详情
                        jsonObject.put("type", GROUPON_DETAILS);
                        jsonObject.put("id", stringStringMap.get("gid"));
                    } else if (type == 4) {// 热门推荐 团购
                        jsonObject.put("type", GROUPON_DETAILS);
                        jsonObject.put("id", stringStringMap.get("gid"));
                    } else if (type == 5) {// 热门推荐 特卖
                        jsonObject.put("type", SALE_DETAILS);
                        jsonObject.put("id", stringStringMap.get("pid"));
                    } else if (type == 6) {// 积分等级
                        jsonObject.put("type", POINTS);
                    } else if (type == 7) {// 商铺详情
                        jsonObject.put("type", SHOP_DETAILS);
                        jsonObject.put("id", stringStringMap.get("sid"));
                    } else if (type == 8) {// 游戏详情
                        jsonObject.put("type", GAME_DETAILS);
                        // Game details carry both the page "url" and the "gid" id from the
                        // parameters.
                        jsonObject.put("url", stringStringMap.get("url"));
                        jsonObject.put("id", stringStringMap.get("gid"));
                    } else if (type == 9) {// 餐饮详情
                        jsonObject.put("type", FOOD_DETAILS);
                        jsonObject.put("id", stringStringMap.get("sid"));
                    } else if (type == 10) {// 电影详情
                        jsonObject.put("type", MOVIE_DETAILS);
                        jsonObject.put("id", stringStringMap.get("fid"));
                    } else if (type == 11) {// 自定义h5页面
                        jsonObject.put("type", CLICK_WEB_VIEW);
                    } else if (type == 12) {// 个人中心积分商城（兑换）
                        jsonObject.put("type", CLICK_WEB_VIEW);
                    } else if (type == 13) {// 签到
                        jsonObject.put("type", SING_IN);
                    } else if (type == 14) {// 领取红包按钮
                        jsonObject.put("type", RED_PACKET);
                    } else if (type == 15) {// 登录
                        jsonObject.put("type", LOGIN);
                    } else if (type == 16) {// 泊车详情
                        jsonObject.put("type", PARK_DETAILS);
                    } else if (type == 17) {// 积分兑换详情
                        jsonObject.put("type", SCORE_EXCHANGE_DETAILS);
                    } else if (type == 19) {// 我的票券详情
                        jsonObject.put("type", MY_ACTIVITY_TICKET_DETAILS);
                    } else if (type == 20) {// 地图导航页面
                        jsonObject.put("type", MAP);
                    } else if (type == 21) {// 会员卡
                        jsonObject.put("type", VIP_CARD);
                    } else if (type == 22) {// 储值卡（指定积分直接打开储值卡页面，无其他业务）
                        jsonObject.put("type", STORE_VALUE_CAED);
                    } else if (type == 23) {// 客服
                        jsonObject.put("type", KEY_SERVICE);
                        jsonObject.put("value", stringStringMap.get("value"));
                    } else if (type == 24) {// 大转盘奖品详情
                        jsonObject.put("type", GAME_PRIZE_DETAILS);
                        jsonObject.put("id", stringStringMap.get("aid"));
                    } else if (type == 90) {// 自定义页面跳转支持打开H5库
                        jsonObject.put("type", OPEN_URL);
                        jsonObject.put("url", stringStringMap.get("url"));
                    }
                } else if (category == 3) {//json url 支持打开web签到
                    jsonObject.put("url", stringStringMap.get("_url"));
                    jsonObject.put("title", stringStringMap.get("_activityName"));
                    jsonObject.put("type", CHECK_IN_WEB_VIW);
                } else if (category == 4) {// 登录
                    jsonObject.put("type", LOGIN);
                } else if (category == 5) {// 关闭WebView
                    jsonObject.put("type", FINSH_ACTIVITY);
                } else if (category == 6) {// 打开WebView
                    jsonObject.put("type", OPEN_NEW_WEBVIEW);
                    // Opening a new web view carries the target "url" parameter along, while
                    // closing one (category 5) writes only the type.
                    jsonObject.put("url", stringStringMap.get("url"));
                } else if (category == 7) {// 根据卡号查询泊车
                    jsonObject.put("type", GET_PARK_BY_CARDNUMBER);
                } else if (category == 8) {// 积分
                    if (type == 1) {// 积分
                        jsonObject.put("type", CONSUME_SCORE);
                    } else if (type == 2) {// 消费积分列表
                        jsonObject.put("type", CONSUMPTION_SCORE_LIST);
                    } else if (type == 3) {// 泊车列表
                        jsonObject.put("type", PARK_SCORE_LIST);
                    } else if (type == 4) {// 积分兑换列表
                        jsonObject.put("type", SCORE_QUEUE);
                    }
                } else if (category == 9) {//地图导航页面
                    if (type == 1) {//地图导航页面
                        // Navigation copies the floor parameter "floorid" into "fid" and passes
                        // "x" and "y" through as strings.
                        jsonObject.put("type", NAVIGATION);
                        jsonObject.put("fid", stringStringMap.get("floorid"));
                        jsonObject.put("x", stringStringMap.get("x"));
                        jsonObject.put("y", stringStringMap.get("y"));
                    }
                }
            } catch (JSONException e) {
                // On a JSONException the fields already written stay on the input, so a partly
                // updated object is returned.
                e.printStackTrace();
            }
        }
        Common.println("itemJsonObject === " + jsonObject);
        // The same instance that was passed in is returned, never a copy, so the caller's object
        // reflects every change made above.
        return jsonObject;
    }

    /**
     * 获取类型
     *
     * @param jsonObject
     * @param map
     * @return
     */
    private static JSONObject getInfo(JSONObject jsonObject, Map<String, Integer> map) {
        // Most branches fill this fresh object, so a category/type pair with no branch yields an
        // empty object.
        JSONObject itemJsonObject = new JSONObject();
        try {
            if (jsonObject != null) {
                // These unboxings throw a NullPointerException if a key is absent. Both callers
                // above always put category, type and id, so the calls here do not fail.
                int category = map.get("category");
                int type = map.get("type");
                int id = map.get("id");
                // List routes write only "type", except type 23, which adds "value", and type 90,
                // which adds "url". Both extra fields are read from the source record, not from
                // the map.
                if (category == 1) {// 类别 1 列表
                    if (type == 1) {// 活动列表
                        itemJsonObject.put("type", ACTIVITIES_LIST);
                    } else if (type == 2) {// 优惠列表
                        itemJsonObject.put("type", PREFERENTIAL_LIST);
                    } else if (type == 3) {// 团购列表
                        itemJsonObject.put("type", GROUPON_LIST);
                    } else if (type == 4) {// 热门推荐 团购
                        itemJsonObject.put("type", GROUPON_LIST);
                    } else if (type == 5) {// 热门推荐 特卖
                        itemJsonObject.put("type", SALE_LIST);
                    } else if (type == 6) {// 积分等级
                        itemJsonObject.put("type", POINTS);
                    } else if (type == 7) {// 商铺列表
                        itemJsonObject.put("type", SHOP_LIST);
                    } else if (type == 8) {// 游戏列表
                        itemJsonObject.put("type", GAME_LIST);
                    } else if (type == 9) {// 餐饮列表
                        itemJsonObject.put("type", FOOD_LIST);
                    } else if (type == 10) {// 电影列表
                        itemJsonObject.put("type", MOVIE_LIST);
                    } else if (type == 11) {// 自定义h5页面
                        // Types 11 and 12 stamp the type onto the source record and return that
                        // record itself. The caller then gets every original field, such as a url
                        // or title, and its own object is modified.
                        jsonObject.put("type", CLICK_WEB_VIEW);
                        itemJsonObject = jsonObject;
                    } else if (type == 12) {// 个人中心积分商城（兑换）
                        jsonObject.put("type", CLICK_WEB_VIEW);
                        itemJsonObject = jsonObject;
                    } else if (type == 13) {// 签到
                        itemJsonObject.put("type", SING_IN);
                    } else if (type == 14) {// 领取红包按钮
                        itemJsonObject.put("type", RED_PACKET);
                    } else if (type == 15) {// 登录
                        itemJsonObject.put("type", LOGIN);
                    } else if (type == 16) {// 泊车列表
                        itemJsonObject.put("type", PARK_LIST);
                    } else if (type == 17) {// 积分兑换列表
                        itemJsonObject.put("type", SCORE_EXCHANGE_LIST);
                    } else if (type == 19) {// 我的票券
                        itemJsonObject.put("type", MY_ACTIVITY_TICKET_LIST);
                    } else if (type == 20) {// 地图导航页面
                        itemJsonObject.put("type", MAP);
                    } else if (type == 21) {// 会员卡
                        itemJsonObject.put("type", VIP_CARD);
                    } else if (type == 22) {// 储值卡（指定积分直接打开储值卡页面，无其他业务）
                        itemJsonObject.put("type", STORE_VALUE_CAED);
                    } else if (type == 23) {// 客服
                        itemJsonObject.put("type", KEY_SERVICE);
                        itemJsonObject.put("value", jsonObject.optString("value"));
                    } else if (type == 90) {// 自定义页面跳转支持打开H5库
                        itemJsonObject.put("type", OPEN_URL);
                        String url = jsonObject.optString("url");
                        itemJsonObject.put("url", url);
                    }
                } else if (category == 2) {// 类别 2 详情
                    if (type == 1) {// 活动详情
                        itemJsonObject.put("type", ACTIVITIES_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 2) {// 优惠详情
                        itemJsonObject.put("type", PREFERENTIAL_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 3) {// 团购详情
                        itemJsonObject.put("type", GROUPON_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 4) {// 热门推荐 团购
                        itemJsonObject.put("type", GROUPON_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 5) {// 热门推荐 特卖
                        itemJsonObject.put("type", SALE_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 6) {// 积分等级
                        // Unlike the list route for type 6, the detail route for POINTS also
                        // carries the id.
                        itemJsonObject.put("type", POINTS);
                        itemJsonObject.put("id", id);
                    } else if (type == 7) {// 商铺详情
                        itemJsonObject.put("type", SHOP_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 8) {// 游戏详情
                        itemJsonObject.put("type", GAME_DETAILS);
                        // Game details add the source "url" alongside the id. A missing "url"
                        // becomes an empty string through optString.
                        String url = jsonObject.optString("url");
                        itemJsonObject.put("url", url);
                        itemJsonObject.put("id", id);
                    } else if (type == 9) {// 餐饮详情
                        itemJsonObject.put("type", FOOD_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 10) {// 电影详情
                        itemJsonObject.put("type", MOVIE_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 11) {// 自定义h5页面
                        jsonObject.put("type", CLICK_WEB_VIEW);
                        itemJsonObject = jsonObject;
                    } else if (type == 12) {// 个人中心积分商城（兑换）
                        jsonObject.put("type", CLICK_WEB_VIEW);
                        itemJsonObject = jsonObject;
                    } else if (type == 13) {// 签到
                        itemJsonObject.put("type", SING_IN);
                        itemJsonObject.put("id", id);
                    } else if (type == 14) {// 领取红包按钮
                        itemJsonObject.put("type", RED_PACKET);
                        itemJsonObject.put("id", id);
                    } else if (type == 15) {// 登录
                        itemJsonObject.put("type", LOGIN);
                        itemJsonObject.put("id", id);
                    } else if (type == 16) {// 泊车详情
                        itemJsonObject.put("type", PARK_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 17) {// 积分兑换详情
                        itemJsonObject.put("type", SCORE_EXCHANGE_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 19) {// 我的票券详情
                        itemJsonObject.put("type", MY_ACTIVITY_TICKET_DETAILS);
                        itemJsonObject.put("id", id);
                    } else if (type == 20) {// 地图导航页面
                        itemJsonObject.put("type", MAP);
                        itemJsonObject.put("id", id);
                    } else if (type == 21) {// 会员卡
                        itemJsonObject.put("type", VIP_CARD);
                    } else if (type == 22) {// 储值卡（指定积分直接打开储值卡页面，无其他业务）
                        itemJsonObject.put("type", STORE_VALUE_CAED);
                    } else if (type == 23) {// 客服
                        itemJsonObject.put("type", KEY_SERVICE);
                        itemJsonObject.put("value", jsonObject.optString("value"));
                    } else if (type == 90) {// 自定义页面跳转支持打开H5库
                        itemJsonObject.put("type", OPEN_URL);
                        String url = jsonObject.optString("url");
                        itemJsonObject.put("url", url);
                    }
                } else if (category == 3) {//json url 支持打开web签到
                    String url = jsonObject.optString("url");
                    String name=jsonObject.optString("activityName");
                    itemJsonObject.put("type", CHECK_IN_WEB_VIW);
                    itemJsonObject.put("id", id);
                    itemJsonObject.put("url", url);
                    itemJsonObject.put("name", name);
                } else if (category == 4) {// 登录
                    itemJsonObject.put("type", LOGIN);
                } else if (category == 5) {// 关闭WebView
                    itemJsonObject.put("type", FINSH_ACTIVITY);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JSON errors are only printed, so the object returned may be partly filled.
        return itemJsonObject;
    }

    /**
     * 获取蓝牙推送类型
     *
     * @param jsonObject
     * @param map
     * @return
     */
    private static JSONObject getBeaconsInfo(JSONObject jsonObject, Map<String, Integer> map) {
        // An empty object is returned when the input is null or the type code has no branch; for
        // example, a beacon with "t" 24 or a missing "t" (read as 0).
        JSONObject itemJsonObject = new JSONObject();
        try {
            if (jsonObject != null) {
                // Both unboxings need the "type" and "id" keys, which reconstructionBeacons always
                // puts.
                int type = map.get("type");
                int id = map.get("id");
                // The codes follow getInfo's detail table, with one difference: types 13, 14, 15
                // and 20 carry the id here as well, exactly as in category 2 there.
                if (type == 1) {// 活动详情
                    itemJsonObject.put("type", ACTIVITIES_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 2) {// 优惠详情
                    itemJsonObject.put("type", PREFERENTIAL_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 3) {// 团购详情
                    itemJsonObject.put("type", GROUPON_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 4) {// 热门推荐 团购
                    itemJsonObject.put("type", GROUPON_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 5) {// 热门推荐 特卖
                    itemJsonObject.put("type", SALE_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 6) {// 积分等级
                    itemJsonObject.put("type", POINTS);
                    itemJsonObject.put("id", id);
                } else if (type == 7) {// 商铺详情
                    itemJsonObject.put("type", SHOP_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 8) {// 游戏详情
                    itemJsonObject.put("type", GAME_DETAILS);
                    String url = jsonObject.optString("url");
                    itemJsonObject.put("url", url);
                    itemJsonObject.put("id", id);
                } else if (type == 9) {// 餐饮详情
                    itemJsonObject.put("type", FOOD_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 10) {// 电影详情
                    itemJsonObject.put("type", MOVIE_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 11) {// 自定义h5页面
                    // As in getInfo, types 11 and 12 return the modified beacon record itself
                    // instead of a new object.
                    jsonObject.put("type", CLICK_WEB_VIEW);
                    itemJsonObject = jsonObject;
                } else if (type == 12) {// 个人中心积分商城（兑换）
                    jsonObject.put("type", CLICK_WEB_VIEW);
                    itemJsonObject = jsonObject;
                } else if (type == 13) {// 签到
                    itemJsonObject.put("type", SING_IN);
                    itemJsonObject.put("id", id);
                } else if (type == 14) {// 领取红包按钮
                    itemJsonObject.put("type", RED_PACKET);
                    itemJsonObject.put("id", id);
                } else if (type == 15) {// 登录
                    itemJsonObject.put("type", LOGIN);
                    itemJsonObject.put("id", id);
                } else if (type == 16) {// 泊车详情
                    itemJsonObject.put("type", PARK_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 17) {// 积分兑换详情
                    itemJsonObject.put("type", SCORE_EXCHANGE_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 19) {// 我的票券详情
                    itemJsonObject.put("type", MY_ACTIVITY_TICKET_DETAILS);
                    itemJsonObject.put("id", id);
                } else if (type == 20) {// 地图导航页面
                    itemJsonObject.put("type", MAP);
                    itemJsonObject.put("id", id);
                } else if (type == 21) {// 会员卡
                    itemJsonObject.put("type", VIP_CARD);
                } else if (type == 22) {// 储值卡（指定积分直接打开储值卡页面，无其他业务）
                    itemJsonObject.put("type", STORE_VALUE_CAED);
                } else if (type == 23) {// 客服
                    itemJsonObject.put("type", KEY_SERVICE);
                    // Customer-service routes forward the record's "value" text. Beacon records
                    // without it get an empty string from optString.
                    itemJsonObject.put("value", jsonObject.optString("value"));
                } else if (type == 90) {// 自定义页面跳转支持打开H5库
                    itemJsonObject.put("type", OPEN_URL);
                    String url = jsonObject.optString("url");
                    itemJsonObject.put("url", url);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Errors from put are printed and not rethrown, so callers always receive a non-null
        // object from this method.
        return itemJsonObject;
    }
}
