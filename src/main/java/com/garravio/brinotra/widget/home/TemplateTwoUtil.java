/*
 * Loads and caches the per-mid configuration for the home page's small icon grid. getVersionData
 * posts to the server and compares the returned version with the one stored for the current mid.
 * It then either leaves the cached config alone or saves the new version and rebuilds the config
 * from a bundled assets file through getTemplateTwoData, which hands the result to
 * IDataLoadCompletedLinstener. Versions and configs are each kept in TemplateTwoData as one JSON
 * array string of objects keyed by an integer "mid". Every reader and writer therefore parses the
 * whole array, finds or appends the current mid's entry, and writes the whole array back.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.TemplateTwoData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.areaPicker.FileUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页小图标工具类
 */

public class TemplateTwoUtil {

    /**
     * 请求小图标数据
     *
     * @param captureCompletedLinstener
     */
    private static void getVersionData(final Context context,
            final IDataLoadCompletedLinstener captureCompletedLinstener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pm", "1");
        WebAPI.getInstance(context)
                .requestPost(Constant.GET_VERSION,params,new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        HomeWidgetUtil.println("小图标版本数据" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // When the result check gives 1, the version path runs. Any other
                            // result goes straight to the listener, built from the response's own
                            // d, idl, ill and mbgc fields.
                            if (CheckCallback.checkHttpResult(context, jsonObject) == 1) {
                                int versionID = jsonObject.optInt("v");// 版本号
                                // If the version matches and a config is stored for this mid,
                                // nothing is loaded and the listener is not called. If the version
                                // matches but no config is stored, the icons are rebuilt from
                                // assets without touching the saved version.
                                if (checkVersion(context, versionID)) {//版本判断
                                    JSONObject object = getLocalData(context);//小图标的配置数据
                                    if (object != null) {
                                        HomeWidgetUtil.println("判断版本相同=====小图标本地配置有数据==已经加载过数据了不再加载数据");
                                    } else {
                                        HomeWidgetUtil.println("小图标本地配置数据为空");
                                        getTemplateTwoData(context, captureCompletedLinstener);
                                    }
                                } else {
                                    // The version is saved before loading. For example, stored v 5
                                    // and server v 6 for mid 43 is rewritten to v 6, so the next
                                    // response carrying v 6 takes the same-version branch.
                                    saveVersion(context,versionID);
                                    getTemplateTwoData(context, captureCompletedLinstener);
                                }
                            } else {
                                captureCompletedLinstener.onDataLoadCompleted(jsonObject.optJSONArray("d"),jsonObject.optInt("idl"),jsonObject.optInt("ill"),jsonObject.optString("mbgc"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures are only logged; the listener receives nothing.
                        HomeWidgetUtil.println("小图标版本数据：error" + error);
                    }
                });
    }

    /**
     * 判断服务器版本号是否与本地保存的当前mid的版本号相同
     */
    private static boolean checkVersion(Context context, int versionID) {
        // Returns true only when stored version data exists and the current mid's entry has the
        // same number. A mid with no entry reads as -1 from getVersionByMid, so it counts as
        // different unless the server also sends -1.
        boolean isVersion=false;
        int iversionID = versionID;
        String mversionID = iversionID + "";

        if (TextUtils.isEmpty(mversionID)) {//版本号为空
            isVersion=false;
        } else {//版本号不为空
            HomeWidgetUtil.println("小图标本地版本：" + getVersionByMid(context)+":小图标服务器版本:"+iversionID);
            if (TextUtils.isEmpty(TemplateTwoData.getTemplateTwoVersion(context))) {//本地无版本信息
                HomeWidgetUtil.println("小图标首次");
                isVersion=false;
            } else {//本地有版本信息
                if (iversionID == getVersionByMid(context)) {
                    HomeWidgetUtil.println("小图标版本相同");
                    isVersion=true;
                }
                else if (iversionID != getVersionByMid(context)) {
                    HomeWidgetUtil.println("小图标版本不同");
                    isVersion=false;
                }
            }
        }
        return  isVersion;
    }

    /**
     * 获取版本号
     * @return
     */
    private static int getVersionByMid(Context context) {
        // Common.getMid must hold digits. Otherwise Integer.parseInt throws NumberFormatException,
        // which the JSONException handler below does not catch.
        int mid = Integer.parseInt(Common.getMid(context));
        // -1 is the result when no version string is stored or no entry carries this mid.
        int v=-1;
        JSONArray jsonArray = null;
        try {
            if (!TextUtils.isEmpty(TemplateTwoData.getTemplateTwoVersion(context))) {
                jsonArray = new JSONArray(TemplateTwoData.getTemplateTwoVersion(context));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // optInt gives 0 for an entry without "mid", so such an entry matches only mid
                    // 0. The first matching entry wins.
                    if(mid==jsonObject.optInt("mid")){//当前的版本号
                        v=jsonObject.optInt("v");
                        break;
                    }
                }
            } else {//本地无版本信息
                v=-1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }


    /**
     * 保存版本号
     * @param context
     * @param versionID
     */
    private static void saveVersion(Context context,int versionID) {
        int mid = Integer.parseInt(Common.getMid(context));
        boolean isVersion=false;
        JSONArray jsonArray = null;
        try {
            if (!TextUtils.isEmpty(TemplateTwoData.getTemplateTwoVersion(context))){
                jsonArray = new JSONArray(TemplateTwoData.getTemplateTwoVersion(context));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if(mid==jsonObject.optInt("mid")){//当前的版本号
                        HomeWidgetUtil.println("小图标本地有版本信息:");
                        // put changes the object held inside jsonArray, so serialising jsonArray
                        // writes the updated version with all other mids' entries unchanged.
                        jsonObject.put("v",versionID);
                        TemplateTwoData.setTemplateTwoVersion(context,jsonArray.toString());
                        isVersion=true;
                        break;
                    }
                }
                // No entry for this mid was found, so a new {mid, v} object is appended and the
                // whole array is saved.
                if(!isVersion){
                    HomeWidgetUtil.println("小图标没有找到相关版本信息 插入数据");
                    JSONObject jo = new JSONObject();
                    jo.put("mid", mid);
                    jo.put("v", versionID);
                    jsonArray.put(jo);
                    TemplateTwoData.setTemplateTwoVersion(context,jsonArray.toString());
                }
            }else{
                HomeWidgetUtil.println("小图标本地无版本信息");
                // No version string is stored yet, so the array starts with just this mid's entry.
                jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mid", mid);
                jsonObject.put("v", versionID);
                jsonArray.put(jsonObject);
                TemplateTwoData.setTemplateTwoVersion(context,jsonArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 得到小图标本地数据对应的mid的配置信息
     * @param context
     * @return 对应mid的配置信息
     */
    public static JSONObject getLocalData(Context context) {
        int mid = Integer.parseInt(Common.getMid(context));
        JSONObject jsonObject=null;
        try {
            // Stored text that does not parse as an array, such as an empty string, is caught
            // below, and null is returned exactly as when no entry matches.
            JSONArray jsonArray = new JSONArray(TemplateTwoData.getTemplateTwoData(context));
            HomeWidgetUtil.println("小图标本地数据" + jsonArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                if(jo.optInt("mid")==mid){//相同的mid
                    jsonObject=jo;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * 获取本地assets文件首页小图标数据
     *
     * @param captureCompletedLinstener
     */
    public static void getTemplateTwoData(Context context, IDataLoadCompletedLinstener captureCompletedLinstener) {
        String templateTwoJson;
        // Mall type 113 picks one of two asset files by app style; any other mall type reads
        // Module.json.
        if (Common.checkMall(context) == 113) {
            if (Common.getBrinotraAppStyle(context) == 1) {
                templateTwoJson = FileUtil.readAssets(context, "TaobaoModule.json");
            } else {
                templateTwoJson = FileUtil.readAssets(context, "MetroModule.json");
            }
        } else {
            templateTwoJson = FileUtil.readAssets(context, "Module.json");
        }

        boolean isAppItem = false;//是否找到对应mid的配置
        // These hold the fallback entry used when no entry matches the current mid in many-mall
        // mode.
        JSONArray defaultJsonArray = null;//小图标本地的默认数据
        int defaultIDL = 0;//小图标本地的默认数据
        int defaultILL = 0;//小图标本地的默认数据
        String defaultMBGC = "";//小图标本地的默认数据

        try {
            JSONArray jsonArray = new JSONArray(templateTwoJson);//模板二数据
            if (jsonArray.length() > 0) {//若模板二数据有数据
                for (int i = 0; i < jsonArray.length(); i++) {//循环判断是否有对应的mid的配置
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // The mid is compared as a string here, unlike the integer comparisons
                    // elsewhere in this class.
                    if (jsonObject.optString("mid").equals(Common.getMid(context))) {//mid相同 找到对应本地配置数据
                        // The listener runs synchronously inside this call, and the loop stops at
                        // the first exact match.
                        captureCompletedLinstener.onDataLoadCompleted(jsonObject.optJSONArray("d"),jsonObject.optInt("idl"),jsonObject.optInt("ill"),jsonObject.optString("mbgc"));
                        isAppItem = true;
                        break;
                    } else if (Common.isManyMall(context)) {//当前是多个mid的值 且没有找到对应的mid的配置信息
                        String mid = context.getResources().getString(R.string.mid);
                        if (jsonObject.optString("mid").equals(mid)) {//保存默认数据
                            defaultJsonArray = jsonObject.optJSONArray("d");
                            defaultIDL = jsonObject.optInt("idl");
                            defaultILL = jsonObject.optInt("ill");
                            defaultMBGC = jsonObject.optString("mbgc");
                        }
                    }
                }

                // If there is no exact match and no fallback, or the assets JSON is empty or
                // unparseable, the listener is never called.
                if (!isAppItem && defaultJsonArray != null) {//若没有找到当前mid的配置
                    captureCompletedLinstener.onDataLoadCompleted(defaultJsonArray,defaultIDL,defaultILL,defaultMBGC);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 存储小图标数据
     * @param context
     * @param jo
     */
    public static void saveTemplateTwoData(Context context,JSONObject jo) {
        JSONArray jsonArray = null;
        HomeWidgetUtil.println("saveTemplateTwoData::::" + jo);
        boolean isTemplate = false;
        int mid = Integer.parseInt(Common.getMid(context));
        try {
            if (!TextUtils.isEmpty(TemplateTwoData.getTemplateTwoData(context))) {//本地有之前的数据
                jsonArray = new JSONArray(TemplateTwoData.getTemplateTwoData(context));//转换为JSON
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    // For a matching entry only "d" is replaced. The stored idl, ill and mbgc are
                    // kept, and any other fields in jo are ignored.
                    if(mid==(object.optInt("mid"))){//找到相同mid的配置
                        isTemplate=true;
                        HomeWidgetUtil.println("小图标有相同的配置数据");
                        JSONArray array = new JSONArray();
                        // getJSONArray throws if jo has no "d". The exception is caught below, and
                        // nothing is saved.
                        array=jo.getJSONArray("d");
                        jsonArray.getJSONObject(i).remove("d");
                        jsonArray.getJSONObject(i).put("d",array);
                        TemplateTwoData.setTemplateTwoData(context,jsonArray.toString());
                        break;
                    }
                }
                if(!isTemplate){//没有相同的mid数据
                    HomeWidgetUtil.println("小图标没有有相同的配置数据");
                    // This appends jo to the stored array, keeping every other mid's entry
                    // already stored.
                    JSONArray ja = jsonArray;
                    // jo itself is changed to carry the current mid before it is stored.
                    jo.put("mid", mid);
                    ja.put(jo);
                    TemplateTwoData.setTemplateTwoData(context,ja.toString());
                }
            } else {
                HomeWidgetUtil.println("小图标配置数据为空");
                // First save: the array holds only jo, tagged with the current mid.
                jsonArray = new JSONArray();
                jo.put("mid", mid);
                jsonArray.put(jo);
                TemplateTwoData.setTemplateTwoData(context,jsonArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the icon list plus idl, ill and mbgc. Because this class reads them with
     * optJSONArray, optInt and optString, a missing "d" arrives as null, missing numbers arrive as
     * 0, and a missing colour arrives as an empty string.
     */
    public interface IDataLoadCompletedLinstener{
        public void onDataLoadCompleted(JSONArray jsonArray,int idl,int ill,String mbgc);
    }
}
