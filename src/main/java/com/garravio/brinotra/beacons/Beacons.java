/*
 * Polls the device's indoor position on a Handler loop and posts it to the server to fetch shop
 * activities, showing a notification through BeaconsUtil when one comes back. The constructor only
 * prepares: with no user token it registers LoginBroadcastReceiver, whose login broadcast calls
 * runBeacons; otherwise the caller must call runBeacons itself. runBeacons starts the runnable
 * only when Common.isSupportBeacons() is false and a token exists; each tick calls innerLoc, and a
 * valid indoor fix feeds shopActivityByInnerLoc. The shared isStop flag, set by a non-indoor
 * result or a server m of -1, ends the loop at the next tick.
 */
package com.garravio.brinotra.beacons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.location.ContinuousLocation;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvotro.lib.bean.location.MapLocation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Beacons 入口类
 * 
 */
public class Beacons {
    private Context mContext; // 上下文对象
    private boolean isToast = false; // 是否输出提示
    /**
     * Multiplied by 1000 when the runnable reposts itself, so the default 30 gives a 30000 ms gap
     * between ticks.
     */
    private int time = 30; // 定位间隔请求时间 单位：秒
    /**
     * Held as strings because they go straight into the POST map; they keep the last valid indoor
     * fix.
     */
    private String x, y, fid; // 室内定位的坐标点x,y,以及楼层ID
    private BeaconsUtil mBeaconsUtil;
    private LoginBroadcastReceiver mBroadcastReceiver;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds Beacons, so
     * construction must happen on a thread with a Looper, and every tick runs on that thread.
     */
    Handler mHandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // isStop is checked before each request; nothing in this class sets it back to false,
            // so once set, later ticks only remove the callback.
            if (!isStop) {
                innerLoc();
                // Reposting itself keeps the chain going until isStop is set; each runBeacons call
                // posts another such chain.
                mHandler.postDelayed(this, time * 1000);
            } else {
                mHandler.removeCallbacks(this);
            }
        }
    };
    /**
     * Written from the location and response callbacks and read by the runnable, so it only takes
     * effect at the next tick; a request already in flight still finishes.
     */
    private boolean isStop = false;

    public Beacons(Context context) {
        mContext = context;
        if (isToast)
            Toast.makeText(mContext, "启动围栏推送，" + time + "秒请求一次", Toast.LENGTH_LONG).show();
        // With a token already present nothing starts here; the caller has to call runBeacons.
        String userToken = UserData.getUserToken(context);
        Common.println("userToken:" + userToken);
        // 未登录时等待登录广播再启动
        if (userToken == null || "".equals(userToken)) {
            // Kept in a field so onReceive can unregister this same instance.
            mBroadcastReceiver = new LoginBroadcastReceiver();
            new Receiver().registerBoradcastReceiver(context, mBroadcastReceiver);
        }
    }

    /***
     * 设备不支持蓝牙会启动围栏定位方案
     */
    public void runBeacons() {
        // Polling is used only when Common.isSupportBeacons() reports false; otherwise this call
        // does nothing.
        if (!Common.isSupportBeacons()) {
            String userToken = UserData.getUserToken(mContext);
            if (!TextUtils.isEmpty(userToken)) {
                // Zero delay runs the first tick on the Handler's next message pass rather than
                // inline.
                mHandler.postDelayed(runnable, 0);

            }
        }
    }

    private void innerLoc() {
        ContinuousLocation.getInstance(mContext).requestLocation(
                new ContinuousLocation.ContinuousLocationListener() {

                    @Override
                    public void onContinuousLocationLocation(boolean isIndoor,
                            MapLocation loc) {
                        if (isIndoor) {
                            // A null or invalid indoor fix is dropped without stopping location or
                            // changing the stored coordinates.
                            if (loc == null || loc.isValid() == false) {
                                return;
                            }
                            // Stopping here ends the current request; the next tick issues a fresh
                            // requestLocation.
                            ContinuousLocation.getInstance(mContext)
                                    .stopLocation();
                            x = loc.getX() + "";
                            y = loc.getY() + "";
                            fid = loc.getFloorId();
                            if (isToast) {
                                Toast.makeText(
                                        mContext,
                                        "Beacons定位成功楼层" + fid + ":X坐标:" + x
                                                + ":Y坐标:" + y, Toast.LENGTH_LONG)
                                        .show();
                            }
                            Beacons.this.shopActivityByInnerLoc();
                        } else {
                            if (isToast)
                                Toast.makeText(mContext, "定位失败", Toast.LENGTH_LONG)
                                        .show();
                            // A non-indoor result ends polling; the runnable removes itself on its
                            // next run.
                            isStop = true;
                        }
                    }
                });
    }

    /***
     * 计算指定楼层两点的距离
     * 
     * @param x1
     *            x坐标1
     * @param y1
     *            y坐标1
     * @param floorid1
     *            楼层1
     * @param x2
     *            x坐标2
     * @param y2
     *            y坐标2
     * @param floorid2
     *            楼层2
     * @return int 距离
     */
    private int calDistance(double x1, double y1, int floorid1, double x2,
            double y2, int floorid2) {
        // Plain distance on the floor plane, e.g. (0,0) and (3,4) give 5.
        double dis = Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        // 如果不在同一层同样垂直坐标差
        if (floorid1 != floorid2) {
            // Each floor step adds 3.0 on a vertical axis: (0,0,floor 1) to (3,4,floor 2) is
            // sqrt(9+16+9), about 5.83.
            dis = Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2) + Math.pow(((floorid1 - floorid2) * 3.0), 2));
        }
        // The cast truncates, so 5.83 becomes 5.
        return (int) dis;
    }

    /***
     * 围栏定位获取商户活动
     */
    private void shopActivityByInnerLoc() {
        // One BeaconsUtil for all requests, so its click receiver is registered once and its mData is
        // the latest notification's.
        if (mBeaconsUtil == null) {
            mBeaconsUtil = new BeaconsUtil();
        }
        // Values come from the latest valid fix stored by innerLoc.
        Map<String, String> map = new HashMap<String, String>();
        map.put("x", x);
        map.put("y", y);
        map.put("fid", fid);
        WebAPI.getInstance(mContext).requestPost(
                Constant.GET_ACTIVITY_BY_INNER_LOC, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Common.println("arg0:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt yields 0 when m is absent or not numeric, so such replies
                            // neither notify nor stop.
                            final int m = jsonObject.optInt("m");
                            if (isToast)
                                Toast.makeText(
                                        mContext,
                                        "返回参数M:"
                                                + jsonObject.optInt("m"),
                                        Toast.LENGTH_LONG).show();
                            if (isToast && jsonObject.isNull("msg") && !TextUtils.isEmpty(jsonObject.optString("msg")))
                                Toast.makeText(mContext, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
                            if (isToast)
                                Toast.makeText(mContext, jsonObject.optJSONObject("shopDistanceDict") + "", Toast.LENGTH_LONG).show();
                            // Only m of 1 builds a notification and only -1 stops polling; any
                            // other value leaves polling running.
                            if (m == 1) {
                                mBeaconsUtil.creatNotification(mContext, jsonObject);
                            } else if (jsonObject.optInt("m") == -1) {
                                isStop = true;
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON is only printed, and polling continues.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are only logged and do not set isStop, so the next tick
                        // requests again.
                        if (error != null) {
                            Common.println(error.getMessage() + "");
                            if (error.networkResponse != null)
                                Common.println(error.networkResponse.statusCode + "");
                        }
                    }
                });
    }

    /***
     * 广播接收器，登陆成功后用来启动定位
     */
    class LoginBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the login action starts the loop; other actions reaching this receiver are
            // ignored.
            if (action.equals("com.brinotra.login")) {
                runBeacons();
                // Unregistering right after starting means a later login broadcast cannot start a
                // second chain through this receiver.
                new Receiver().unRegisterBoradcastReceiver(context, mBroadcastReceiver);
            }
        }
    }
}
