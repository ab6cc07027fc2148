/*
 * Works out whether the device can get network access and reports the result through
 * IsUserOfLineListener. appInternetAuth first checks the connected Wi-Fi SSID. On the matching
 * network it posts the local IP to an online-check endpoint. Depending on the returned msg code,
 * it either reports false or fetches a fixed page, extracts the first http URL from the reply, and
 * posts to that URL in upladMac. Result fields from successful replies are stored through
 * CydycData, where exit and InternetAuthActivity later read them. Every step also posts a log line
 * through saveLog, and all requests finish in asynchronous Volley callbacks.
 */
package com.garravio.brinotra.internet;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.data.CydycData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetAuth {
   /**
    * Prefix added to every message sent through saveLog.
    */
   private String TAG="朝大上网认证";

   /**
    * Matched as a substring of the current SSID, not compared for equality.
    */
   private  String cydycSSID="CYjoycityWifi-free";
   private  Activity mActivity;
    //是否是测试
    public static boolean isTest=false;

    /**
     * The Activity serves as the Context for the Wi-Fi service, CydycData storage, WebAPI and
     * toasts.
     */
    public InternetAuth(Activity activity){
        this.mActivity=activity;
    }

    /**
     * Receives true when access is granted or already active, and false otherwise.
     */
    public interface IsUserOfLineListener{
        void isUserAuth(boolean isAuth);
    }

    /**
     * app客户端认证
     */
    public void appInternetAuth(final IsUserOfLineListener listener){
        Common.println("::::::::::::"+listener);
        // The server is only contacted on the matching network; anywhere else the listener gets
        // false at once, with no request.
        boolean isCydycSSID=isCydycSSID(listener);
        saveLog(TAG+"是否是朝大网络:"+isCydycSSID);
        if(isCydycSSID){
            isUserOfLine(listener);
        }else{
            listener.isUserAuth(false);
        }
    }

    /**
     * 是否是朝大网络
     */
    private boolean isCydycSSID(final IsUserOfLineListener listener){
        boolean result=false;
        String SSID=getSSID();
        saveLog(TAG+"SSID:"+SSID);
        // Test mode replaces the SSID only after the real one has been logged, so the rest of the
        // flow runs off that network.
        if(isTest)
            SSID=cydycSSID;
        // contains() is needed because Android usually returns the SSID wrapped in double quotes,
        // e.g. "\"CYjoycityWifi-free\"", which still matches; an empty SSID gives false.
        if(!TextUtils.isEmpty(SSID)&&SSID.contains(cydycSSID)){
            result=true;
        }
        return result;
    }

    /**
     * 得到SSID
     */
    private String getSSID(){
        WifiManager wifiManager = (WifiManager) this.mActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }


    /**
     * 判断用户是否在线上
     */
    private void isUserOfLine(final IsUserOfLineListener listener){
        Map<String,String> map=new HashMap<>();
        map.put("marketId","539020d8b97dee0e6c48b6ff");
        // The Wi-Fi IP is sent as userip together with the fixed marketId value.
        String IP= SystemInfoUtil.getLocalIpAddressByWifi(mActivity);
        map.put("userip",IP);
        saveLog(TAG +"判断用户是否在请求参数:marketId="+"539020d8b97dee0e6c48b6ff"+"&"+"userip="+IP);
        WebAPI.getInstance(mActivity).requestPost("http://10.5.4.11:8888/ifOnline.html", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println("isUserOfLine返回数据:"+response);
                saveLog(TAG +"判断用户是否在线返回数据:"+response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    int msg=jsonObject.optInt("msg");
                    jsonObject=jsonObject.optJSONObject("result");
                    // Only codes 1 and 3 carry a result object worth keeping; it is stored before
                    // dispatch so later requests can read it.
                    if(msg==1||msg==3){
                        String marketId=jsonObject.optString("marketId");
                        String endUserMac=jsonObject.optString("endUserMac");
                        String userurl=jsonObject.optString("userurl");
                        String userip=jsonObject.optString("userip");
                        CydycData.setMarketId(mActivity, marketId);
                        CydycData.setendUserMac(mActivity, endUserMac);
                        CydycData.setUserUrl(mActivity, userurl);
                        CydycData.setUserip(mActivity, userip);
                    }
                    // Codes 0, 1 and 2 all continue to the redirect lookup, and 3 reports false.
                    // Any other code, or a body that is not JSON, produces no listener call.
                    if(msg==0){
                        getCheckIsInternetUrl(listener);
                    }else if(msg==1){
                        getCheckIsInternetUrl(listener);
                    }else if(msg==2){
                        getCheckIsInternetUrl(listener);
                    }else if(msg==3){
                        listener.isUserAuth(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure ends the flow with false.
                listener.isUserAuth(false);
                Common.println("isUserOfLine返回异常:"+volleyError.getMessage());
                saveLog(TAG +"isUserOfLine返回异常:"+volleyError.getMessage());
            }
        });
    }


    /**
     * 访问朝大后通过华三获取重定向地址
     */
    private void getCheckIsInternetUrl(final IsUserOfLineListener listener){
        Map<String,String> map=new HashMap<>();
        // The posted request has no parameters. Its response body is scanned for a redirect URL,
        // and that URL becomes the target of upladMac.
        WebAPI.getInstance(mActivity).requestPost("http://www.baidu.com?isAppClient=1", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                saveLog(TAG +"访问朝大网络华三返回数据："+response);

                //得到截取内容
                String reslutUrl=interceptionUrl(response);
                saveLog(TAG +"截取地址："+reslutUrl);
                // No URL found in the body means the flow cannot continue, so the result is false.
                if(!TextUtils.isEmpty(reslutUrl)){
                    upladMac(reslutUrl,listener);
                }else{
                    listener.isUserAuth(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.isUserAuth(false);
                saveLog(TAG +"getCheckIsInternetUrl异常："+volleyError.getMessage());
            }
        });
    }

    /**
     * 得到截取内容
     */
    private String interceptionUrl(String content){
        return getUrl(content);
    }

    /**
     * 截取URL
     */
    public String  getUrl(String text){
        String url="";
        Pattern p = Pattern.compile("http://[\\w\\.\\-/:?=&]+");

        Matcher m = p.matcher(text); // 获取 matcher 对象
        if (m.find()) {
            url = m.group();
        }

        return url;
    }

    /**
     * 上传MAC地址
     */
    public void upladMac(final String url, final IsUserOfLineListener listener){
        Map<String,String> map=new HashMap<>();
        // Posts an empty parameter map to the extracted URL. Reply codes are 0 (now online), 1
        // (failed) and 2 (already online).
        WebAPI.getInstance(mActivity).requestPost(url, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println("upladMac返回数据:"+response);
                saveLog(TAG+"upladMac返回数据："+response);
                saveLog(TAG+"upladMac有数据返回：");

                try {
                    JSONObject jsonObject=new JSONObject(response);
                    int msg=jsonObject.optInt("msg");
                    jsonObject=jsonObject.optJSONObject("result");
                    // All three known codes store the result fields, overwriting values saved by
                    // isUserOfLine.
                    if(msg==0||msg==1||msg==2){
                        String marketId=jsonObject.optString("marketId");
                        String endUserMac=jsonObject.optString("endUserMac");
                        String userurl=jsonObject.optString("userurl");
                        String userip=jsonObject.optString("userip");
                        CydycData.setMarketId(mActivity, marketId);
                        CydycData.setendUserMac(mActivity, endUserMac);
                        CydycData.setUserUrl(mActivity,userurl);
                        CydycData.setUserip(mActivity, userip);
                    }
                    if(msg==0){//0.上网成功
                        listener.isUserAuth(true);
                    }else if(msg==1){//1.上网失败
                        listener.isUserAuth(false);
                    }else if(msg==2){//2.已经上网
                        listener.isUserAuth(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.isUserAuth(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.isUserAuth(false);
                saveLog(TAG +url+"异常："+volleyError.getMessage());
            }
        });
    }

    /**
     * 退出接口
     */
    public void exit(){
        // Sends the stored marketId and endUserMac. The reply is shown in a toast, and failures
        // are ignored.
        Map<String,String> map=new HashMap<>();
        map.put("marketId",CydycData.getMarketId(mActivity));
        map.put("endUserMac", CydycData.getEndUserMac(mActivity));
        WebAPI.getInstance(mActivity).requestPost("http://10.5.4.11:8888/appOffLine.html", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(mActivity,"返回数据:"+response,Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * 上传log
     */
    private void saveLog(String str) {
        // Each log line is a separate fire-and-forget post under key "e". Both callbacks are
        // empty, so logging never changes the outcome.
        Map<String, String> map = new HashMap<String,String >();
        map.put("e",str);
        WebAPI.getInstance(mActivity).requestPost("http://openapi.shopapp.example/app/LogSystemError", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

    }

}
