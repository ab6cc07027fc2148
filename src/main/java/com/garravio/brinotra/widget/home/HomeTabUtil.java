/*
 * Keeps per-mall tab configuration, keyed by a numeric "mid". Versions and tab data are stored in
 * HomeTabData as JSON array strings of objects; each helper parses the array, finds the current
 * mall's entry, and writes the whole array back. getVersionData posts pm=4 to GET_VERSION and
 * compares the returned v with the stored version. When they are equal and local tab data exists,
 * nothing is loaded. Otherwise a changed version is saved first, and getHomeTabData passes the
 * current mall's "d" and "bg" from Tab.json in assets to the listener, falling back to the default
 * mid.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.HomeTabData;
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

public class HomeTabUtil {

    public interface IDataLoadCompletedLinstener{
        void onDataLoadCompleted(JSONArray jsonArray, String bgColor);
    }


    /**
     * Everything after the request runs in the Volley response callbacks; the listener is reached
     * only through getHomeTabData.
     */
    public static void getVersionData(final Context context, final IDataLoadCompletedLinstener linstener){
        Map<String, String> map = new HashMap<>();
        map.put("pm", "4");
        WebAPI.getInstance(context).requestPost(Constant.GET_VERSION, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                HomeWidgetUtil.println("HomeTab版本数据" + arg0);
                try {
                    JSONObject jsonObject = new JSONObject(arg0);
                    // Only a result code of 1 goes on to the version check; any other code is just
                    // logged.
                    if (CheckCallback.checkHttpResult(context, jsonObject) == 1){
                        // optInt gives 0 when the response has no "v".
                        int version = jsonObject.optInt("v");
                        if (checkVersion(context, version)){
                            JSONObject jo = getLocalData(context);
                            if (jo != null){
                                HomeWidgetUtil.println("判断版本相同=====tab本地配置有数据==已经加载过数据了不再加载数据");
                            } else {
                                HomeWidgetUtil.println("HomeTab本地配置数据为空");
                                // The version matches but no local entry exists for this mall, so
                                // the items are read from the assets file.
                                getHomeTabData(context, linstener);
                            }
                        } else {
                            // The version is saved before loading, so the next matching response
                            // finds it stored.
                            saveVersion(context, version);
                            getHomeTabData(context, linstener);
                        }
                    } else {
                        HomeWidgetUtil.println("HomeTab服务器无版本数据加载默认数据");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a network error the listener is never called.
                HomeWidgetUtil.println("HomeTab版本数据错误");

            }
        });
    }


    /**
     * 判断本地HomeTab版本与服务器版本是否相同
     * @param context 上下文
     */
    private static boolean checkVersion(Context context, int version) {
        boolean bool = false;
        if (TextUtils.isEmpty(version + "")){

        } else {
            HomeWidgetUtil.println("HomeTab本地版本：" + getVersionByMid(context) + ":HomeTab服务器版本:" + version);
            // With no stored version string at all, the result stays false, so the caller saves
            // the version and loads the data.
            if (TextUtils.isEmpty(HomeTabData.getTabVersion(context))){
                HomeWidgetUtil.println("HomeTab首次");
            } else {
                // True only when this mall's stored v equals the server's. For example, stored
                // [{"mid":5,"v":3}] with mid 5 and server v 3 gives true, and server v 4 gives
                // false.
                if (version == getVersionByMid(context)){
                    HomeWidgetUtil.println("HomeTab版本相同");
                    bool = true;
                } else {
                    if (version != getVersionByMid(context)){
                        HomeWidgetUtil.println("HomeTab版本不同");
                    }
                }
            }
        }
        return bool;
    }

    private static int getVersionByMid(Context context){
        // A mid that is not numeric throws NumberFormatException, which the JSONException catch
        // below does not handle.
        int mid = Integer.parseInt(Common.getMid(context));
        // Stays -1 when no stored entry has this mid or the stored string is empty.
        int version = -1;
        try {
            if (!TextUtils.isEmpty(HomeTabData.getTabVersion(context))){
                JSONArray jsonArray = new JSONArray(HomeTabData.getTabVersion(context));
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    HomeWidgetUtil.println("initHomeTab本地版本数据：" + jsonObject + ":mid:" + mid);
                    if (mid == jsonObject.optInt("mid")) {
                        version = jsonObject.optInt("v");
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Updates the v of the first entry for this mid in place, or appends a new entry, and keeps
     * the other malls' entries.
     */
    private static void saveVersion(Context context, int version){
        int mid = Integer.parseInt(Common.getMid(context));
        HomeWidgetUtil.println("initHomeTab版本信息" + mid + ":version:" + version);
        try {
            boolean isVersion = false;
            if (!TextUtils.isEmpty(HomeTabData.getTabVersion(context))){
                //本地有数据
                JSONArray jsonArray = new JSONArray(HomeTabData.getTabVersion(context));

                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (mid == jsonObject.optInt("mid")){
                        //有相同的mid数据
                        HomeWidgetUtil.println("initHomeTab本地有版本信息:");
                        // jsonObject belongs to jsonArray, so writing the array back stores the
                        // new v.
                        jsonObject.put("v", version);
                        HomeTabData.setTabVersion(context, jsonArray.toString());
                        isVersion = true;
                        break;
                    }
                }
                HomeWidgetUtil.println("本地有版本jsonArray信息:" + jsonArray);
                // When no entry matches, this mall's version is added to the stored array, and the
                // other malls' versions are kept.
                if (!isVersion){
                    //没有找到相关版本信息插入数据
                    HomeWidgetUtil.println("initHomeTab没有找到相关版本信息 插入数据");
                    // For example, stored [{"mid":2,"v":1}] with mid 5 and version 4 becomes
                    // [{"mid":2,"v":1},{"mid":5,"v":4}].
                    JSONArray ja = jsonArray;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mid", mid);
                    jsonObject.put("v", version);
                    ja.put(jsonObject);
                    HomeTabData.setTabVersion(context, ja.toString());
                }
                // Re-reads the stored string only to log it.
                JSONArray jsonArray2 = new JSONArray(HomeTabData.getTabVersion(context));
                HomeWidgetUtil.println("本地有版本jsonArray2信息:" + jsonArray2);
            } else {
                HomeWidgetUtil.println("initHomeTab本地无版本信息");
                // The first save creates a one-entry array for this mall.
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mid", mid);
                jsonObject.put("v", version);
                jsonArray.put(jsonObject);
                HomeTabData.setTabVersion(context, jsonArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first stored tab entry whose mid matches, or null. Unparseable stored data is
     * caught as a JSONException and also gives null.
     */
    public static JSONObject getLocalData(Context context){
        JSONObject jsonObject = null;
        int mid = Integer.parseInt(Common.getMid(context));
        try {
            Common.println("HomeTabData.getTabData(context) == " + HomeTabData.getTabData(context));
            JSONArray jsonArray = new JSONArray(HomeTabData.getTabData(context));
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject jo = jsonArray.optJSONObject(i);
                if (mid == jo.optInt("mid")){
                    jsonObject = jo;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HomeWidgetUtil.println("HomeTab本地配置数据" + jsonObject);
        return jsonObject;
    }


    public static void getHomeTabData(Context context, IDataLoadCompletedLinstener linstener){
        // Reads the bundled Tab.json, not the data stored through HomeTabData.
        String jsonStr = FileUtil.readAssets(context, "Tab.json");
        try {
            boolean isAppItemLocationData = false;
            JSONArray jsonArray = new JSONArray(jsonStr);
            JSONArray defaultJsonArray = null;
            // Stays empty when no default entry is found, but in that case the fallback call below
            // is skipped.
            String defaultBG = "";
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject.optString("mid").equals(Common.getMid(context))){
                        // The listener runs synchronously on the caller's thread. The break means
                        // it is called at most once in the whole method.
                        linstener.onDataLoadCompleted(jsonObject.optJSONArray("d"), jsonObject.optString("bg"));
                        isAppItemLocationData = true;
                        break;
                    }
                    //配置文件中没有当前mall的数据时 使用默认mid的配置数据
                    if (Common.isManyMall(context)) {
                        String defaultMid = context.getResources().getString(R.string.mid);
                        if (jsonObject.optString("mid").equals(defaultMid)){
                            defaultJsonArray = jsonObject.optJSONArray("d");
                            defaultBG = jsonObject.optString("bg");
                        }
                    }
                }
            }
            // The fallback is used only when the loop found no entry for the current mid.
            if (!isAppItemLocationData && defaultJsonArray != null)
                linstener.onDataLoadCompleted(defaultJsonArray, defaultBG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the "d" of this mall's stored entry with the caller's "d" and keeps the entry's
     * other fields. With no matching entry, it stores the caller's object instead.
     */
    private static void saveTabData(Context context, JSONObject jsonObject){
        int mid = Integer.parseInt(Common.getMid(context));
        try {
            boolean isTemplate = false;
            if (!TextUtils.isEmpty(HomeTabData.getTabData(context))){
                //本地存有数据
                HomeWidgetUtil.println("tabData本地存储信息" + HomeTabData.getTabData(context));
                JSONArray jsonArray = new JSONArray(HomeTabData.getTabData(context));
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                    if (mid == jsonObject1.optInt("mid")){
                        //有相同的mid数据
                        JSONArray ja = new JSONArray();
                        // getJSONArray throws JSONException when the caller's object has no "d";
                        // it is caught below and nothing is saved.
                        ja = jsonObject.getJSONArray("d");
                        jsonArray.getJSONObject(i).remove("d");
                        jsonArray.getJSONObject(i).put("d", ja);
                        HomeTabData.setTabData(context, jsonArray.toString());
                        HomeWidgetUtil.println("initHomeTab有相同的配置数据");
                        isTemplate = true;
                        break;
                    }
                }
                if (!isTemplate){
                    HomeWidgetUtil.println("initHomeTab没有有相同的配置数据");
                    JSONArray ja = jsonArray;
                    // The caller's jsonObject is changed in place by adding mid, and it is added to
                    // the stored array beside the other malls.
                    jsonObject.put("mid", mid);
                    ja.put(jsonObject);
                    HomeTabData.setTabData(context, ja.toString());
                }

            } else {
                HomeWidgetUtil.println("initHomeTab配置数据为空");
                JSONArray jsonArray = new JSONArray();
                // The first save wraps the caller's object, now carrying mid, in a new one-entry
                // array.
                jsonObject.put("mid", mid);
                jsonArray.put(jsonObject);
                HomeTabData.setTabData(context, jsonArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
