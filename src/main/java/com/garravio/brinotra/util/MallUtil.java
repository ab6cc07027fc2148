/*
 * Loads a mall's data from the server at start-up and caches it locally. initMallInfo sends three
 * independent POST requests (mall info, mall config and membership-card settings), and their
 * replies can arrive in any order. Each successful reply is saved to its own database table, keyed
 * by the mid from Common.getMid. A successful mall-info reply then requests the in-mall parking
 * list, and that reply requests the outside parking list. The two raw strings meet in static
 * fields and are written together to ParkListDB.
 */
package com.garravio.brinotra.util;

import android.content.Context;

import com.garravio.brinotra.beacons.Beacons;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.db.ParkListDB;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.map.MapLocationMgr;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据mid获取相关的数据
 */
public class MallUtil {
    /**
     * 场内停车列表数据
     */
    private static String mallParkListInfo = "";
    /**
     * 场外停车列表数据
     */
    private static String outParkListInfo = "";

    /**
     * 初始化商场的有关信息
     */
    public static void initMallInfo(final Context context, final IDataLoadCompletedLinstener linstener, final MallConfigCompletedLinstener mallConfigListener) {
        // The two listeners fire independently, so callers must not assume an order between
        // onDataLoadCompleted and onMallConfigCompleted.
        getMallInfo(context, linstener);
        getMallConfig(context, mallConfigListener);
        //请求会员开卡时所需信息
        getVipCardSettingInfo(context);
    }

    /**
     * 请求会员开卡时所需信息
     */
    private static void getVipCardSettingInfo(final Context context){
        // Posts an empty parameter map and stores the reply only when "m" is 1, as the "d" object
        // serialized to a string under the current mid. A parse error is printed and the reply
        // dropped; a network error is ignored, so nothing is stored.
        WebAPI.getInstance(context).requestPost(Constant.REGISTER_SETTING, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println("会员开卡时所需字段   = " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int m = jsonObject.optInt("m");
                    if (m == 1) {
                        jsonObject = jsonObject.optJSONObject("d");
                        //数据库本地保存，每次进入的时候获取
                        MallSettingDB mallSettingDB = new MallSettingDB(context);
                        //获取mid
                        String mid = Common.getMid(context);
                        mallSettingDB.insertMallSetting(mid, jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * 获取商场的相关信息
     */
    private static void getMallInfo(final Context context, final IDataLoadCompletedLinstener linstener) {
        WebAPI.getInstance(context).requestPost(Constant.GET_MALLINFO_V2, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println("商场数据: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    //将返回(jsonObject)的进行校验
                    int m = CheckCallback.checkHttpResult(context, jsonObject);
                    // Here success comes from CheckCallback.checkHttpResult rather than from
                    // reading "m" directly as the settings request does.
                    if (m == 1) {
                        jsonObject = jsonObject.optJSONObject("d");
                        String mid = Common.getMid(context);

                        //	进行本地数据库保存
                        MallInfoDB mallInfoDB = new MallInfoDB(context);
                        mallInfoDB.insertMallInfo(mid, jsonObject.toString());

                        //mallid存到内存中
                        AppContext.setMallId(mid);
                        //MapLocationMgr中设置mallId
                        MapLocationMgr.getInstance().setMallId(mid);

                        //设置方位角
                        double mBuildMos = jsonObject.optDouble("mos");
                        // optDouble yields NaN when "mos" is absent, and that NaN is passed on as
                        // the heading.
                        MapLocationMgr.getInstance().setHeading(mBuildMos);

                        //初始化Beacons(蓝牙设备)
                        new Beacons(context).runBeacons();

                        // Runs after the mall id, heading and beacons are set; the parking-list
                        // chain starts only once this call returns.
                        linstener.onDataLoadCompleted(jsonObject);
                        //获取停车列表信息
                        getMallParkList(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * 获取商场配置信息
     */
    private static void getMallConfig(final Context context,final MallConfigCompletedLinstener mallConfigListener){
        WebAPI.getInstance(context).requestPost(Constant.MALL_CONFIG, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Success is judged only by the presence of a "data" object, not by an "m"
                    // code; without it nothing is stored and the listener is not called.
                    JSONObject jsonObject = new JSONObject(response).optJSONObject("data");
                    if(jsonObject != null){
                        Common.println("配置信息:" + jsonObject.toString());
                        MallConfigDB mallConfigDB = new MallConfigDB(context);
                        mallConfigDB.insertMallInfo(Common.getMid(context),jsonObject.toString());
                        mallConfigListener.onMallConfigCompleted();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }


    /**
     * 获取Mall停车列表信息
     */
    private static void getMallParkList(final Context context) {
        // Second link of a chain started only by a successful mall-info reply: if this request
        // fails, the outside list is never requested and ParkListDB is not written.
        WebAPI.getInstance(context).requestPost(Constant.PARK_LIST, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //获取场外停车列表
                getOutParkList(context);
                // Kept in a static field so that the outside list's reply can save both lists in
                // one insert; the raw string is not parsed or checked.
                mallParkListInfo = response;
                Common.println(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * 获取场外停车列表
     */
    private static void getOutParkList(final Context context) {
        WebAPI.getInstance(context).requestPost(Constant.GET_PARKLIST, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                outParkListInfo = response;

                //存入停车场数据库
                ParkListDB parkListDB = new ParkListDB(context);
                // Both raw response strings are saved together as they arrived, without parsing.
                parkListDB.insertParkListInfo(mallParkListInfo, outParkListInfo);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Receives the "d" object of a mall-info reply that passed the check.
     */
    public interface IDataLoadCompletedLinstener {
        public void onDataLoadCompleted(JSONObject jsonObject);
    }

    /**
     * 商场配置信息请求完成监听
     */
    public interface MallConfigCompletedLinstener{
        /**
         * Called after a config reply with a "data" object has been stored.
         */
        void onMallConfigCompleted();
    }

}
