/*
 * Sends form-encoded POST requests through one shared Volley queue and uploads images over a raw
 * HTTP connection. Most public requestPost overloads fill in defaults and delegate to request or
 * requestBle. Those build a StringRequest whose getParams hook, run later when Volley builds the
 * body, adds device, location and user fields and a signature to the caller's map. Every queued
 * request shares one retry policy and is tagged with its URL, so it can be cancelled by that URL.
 * The upload methods are synchronous and return the server's reply prefixed with "mc/", or an
 * empty string on any exception.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.garravio.brinotra.data.SharedPreferencesData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAPI {

    /**
     * The one Volley queue every request in this class is added to; it is created once per
     * instance in the constructor.
     */
    private RequestQueue requestQueue;
    private Context context;
    /**
     * Cached instance returned by getInstance; it keeps the Context it was first built with.
     */
    private static WebAPI api = null;

    /**
     * Creates a fresh Volley queue bound to the given context; callers going through getInstance
     * share one queue instead.
     */
    public WebAPI(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Lazily creates the shared instance on first call; later calls ignore their context argument
     * and return the instance built with the first one.
     */
    public static WebAPI getInstance(Context context) {
        if (api == null) {
            api = new WebAPI(context);
        }
        return api;
    }

    /**
     * Overloads without mid pass -1, which makes setSystemParams fall back to Common.getMid;
     * overloads without isSize pass true, so screen width and height are added.
     */
    public void requestPost(int mid, String url, final Map<String, String> params, boolean isSize, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        request(mid, url, isSize, params, listener, errorListener, true);
    }

    public void requestPost(String url, final Map<String, String> params, boolean isSize, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        request(-1, url, isSize, params, listener, errorListener, true);
    }

    public void requestPost(int mid, String url, final Map<String, String> params, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        request(mid, url, true, params, listener, errorListener, true);
    }

    /**
     * The most common entry point: mid -1, screen size included and system parameters added.
     */
    public void requestPost(String url, final Map<String, String> params, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        Common.println("requestPost");
        request(-1, url, true, params, listener, errorListener, true);
    }

    /**
     * Same defaults as requestPost, but user id and token are read from the beacons file instead
     * of UserData.
     */
    public void requestPostBle(String url, final Map<String, String> params, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        Common.println("requestPost");
        requestBle(-1, url, true, params, listener, errorListener, true);
    }

    /**
     * Passing isParams false sends the caller's map unchanged, with no system fields and no _sg
     * signature.
     */
    public void requestPost(String url, final Map<String, String> params, boolean isSize, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, boolean isParams) {
        request(-1, url, isSize, params, listener, errorListener, isParams);
    }

    /**
     * 通过url加载
     *
     * @param url           地址
     * @param listener      监听事件
     * @param errorListener 错误监听事件
     */
    public void requestPost(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Plain POST with no body parameters and no system fields; it still gets the shared retry
        // policy and URL tag.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, listener,
                errorListener) {
        };
        // 30000 ms timeout, one retry and backoff 0.1, so under Volley's policy the retry waits
        // 30000 + 30000 × 0.1 = 33000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                0.1F));
        // Tagging by URL lets cancelAllByTag(url) cancel every pending request to that URL.
        postRequest.setTag(url);
        requestQueue.add(postRequest);
        requestQueue.start();
    }

    /**
     * 清除所有请求
     *
     * @param context
     */
    public void cancelAll(Context context) {
        // Volley cancels only the requests whose tag equals this object; requests queued here are
        // tagged with their URL string.
        requestQueue.cancelAll(context);
    }

    /**
     * 按tag进行清除请求
     *
     * @param tag
     */
    public void cancelAllByTag(final Object tag) {
        // Skips a null tag, so cancelling with null leaves the queue untouched.
        if (tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * 执行请求，设置获取Post 参数的方式
     *
     * @param url
     * @param params
     * @param listener
     * @param errorListener
     */
    private void request(int mid, final String url, final boolean isSize, final Map<String, String> params, Response.Listener<String> listener,
                         Response.ErrorListener errorListener, final boolean isParams) {
        // Logging happens before getParams runs, so it shows only the caller's own fields, not the
        // system ones added later.
        log(url, params);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, listener,
                errorListener) {

            /**
             * 指定请求参数
             */
            @Override
            protected Map<String, String> getParams() {
                // Runs when Volley builds the request body, so location and user values are read
                // at send time, not at enqueue time.
                if (isParams) {
                    setSystemParams(mid, context, url, params, isSize);
                }
                // Returns the caller's map itself, mutated in place, so the caller sees the added
                // system fields too.
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                0.1F));
        postRequest.setTag(url);
        requestQueue.add(postRequest);
        requestQueue.start();
    }

    /**
     * 执行请求，设置获取Post 参数的方式
     *
     * @param url
     * @param params
     * @param listener
     * @param errorListener
     */
    private void requestBle(int mid, final String url, final boolean isSize, final Map<String, String> params, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, final boolean isParams) {
        log(url, params);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, listener,
                errorListener) {

            /**
             * 指定请求参数
             */
            @Override
            protected Map<String, String> getParams() {
                if (isParams) {
                    // Same as request, but fields come from setSystemParamsBle.
                    setSystemParamsBle(mid, context, url, params, isSize);
                }
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                0.1F));
        postRequest.setTag(url);
        requestQueue.add(postRequest);
        requestQueue.start();
    }

    /**
     * Prints the URL and parameters as a query-string line; entries with a null key or value are
     * reported separately and left out.
     */
    private void log(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> m : params.entrySet()) {
            String strKey = null;
            String strValue = null;
            if (m.getKey() != null && m.getValue() != null) {
                Object obj_temp = m.getKey();
                strKey = obj_temp.toString();
                obj_temp = m.getValue();
                strValue = obj_temp.toString();
                sb.append(strKey + "=" + strValue + "&");
            } else {
                Common.println("空值:" + m.getKey());
            }
        }
        // Drops the trailing "&" of the last pair, e.g. "a=1&b=2&" becomes "a=1&b=2".
        if (sb.length() > 0) {
            sb = sb.delete(sb.length() - 1, sb.length());
        }
        Common.println("传入参数:" + url + "?"
                + sb.toString());
    }

    // 取用户信息
    public void getUserInfo() {
        Map<String, String> m = new HashMap<String, String>();
        // Posts an empty map, so only the system fields from setSystemParams are sent.
        getInstance(context).requestPost(Constant.USER_INFO_CACHE, m, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException when "m" is missing or not numeric; the catch
                    // below logs it and nothing is stored.
                    boolean opt_state = jsonObject.getInt("m") == 1;
                    if (opt_state) {
                        // optString yields an empty string for an absent key, so a missing field
                        // overwrites the stored value with "".
                        UserData.setUserName(context, jsonObject.optString("n"));
                        UserData.setUserPhone(context, jsonObject.optString("mb"));
                        UserData.setUserSex(context, jsonObject.optString("g"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error:" + error.getMessage());
            }
        });
    }

    /**
     * Fills the caller's map with user, device, location and screen fields, then signs the result
     * as _sg. Keys already in the map with these names are overwritten.
     */
    private void setSystemParams(int mid, Context context, String url, Map<String, String> params, boolean isSize) {
        BaiduLocationAPI mBaidu = BaiduLocationAPI.getInstance(context
                .getApplicationContext());
        String ip = SystemInfoUtil.getIpAddress(context);
        params.put("t2", UserData.getUserToken(context));
        params.put("_s", "1");
        params.put("_ip", ip);
        params.put("m", UserData.getUserUID(context));
        // -1 means no explicit mid, so Common.getMid supplies it; any other value is sent as its
        // decimal string.
        if (mid == -1) {
            params.put("mid", Common.getMid(context));
        } else {
            params.put("mid", "" + mid);
        }
        // Real coordinates are sent only when a fix with a city exists; otherwise city and address
        // are empty and both coordinates are "0".
        if (mBaidu.mBDLocation != null
                && mBaidu.mBDLocation.getCity() != null) {
            params.put("_c", mBaidu.mBDLocation.getCity());
            params.put("_lo", "" + mBaidu.mBDLocation.getLongitude());
            params.put("_la", "" + mBaidu.mBDLocation.getLatitude());
            params.put("_addr", "" + mBaidu.mBDLocation.getAddrStr());
        } else {
            BaiduLocationAPI.getInstance(context);
            params.put("_c", "");
            params.put("_lo", "0");
            params.put("_la", "0");
            params.put("_addr", "");
        }
        params.put("_av", SystemInfoUtil.getVersionCode(context));
        params.put("_avn",SystemInfoUtil.getVersionName(context));
        params.put("_i", SystemInfoUtil.getUniqueID(context));
        params.put("_pm", SystemInfoUtil.getMODEL());
        params.put("_pv", SystemInfoUtil.getRELEASE());
        // Errors reading the screen size are swallowed, so the request still goes out, just
        // without _sw and _sh.
        if (isSize) {
            try {
                params.put("_sw", String.valueOf(Common.getWidth(context)));
                params.put("_sh", String.valueOf(Common.getHeight(context)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("_ma", "1");
        params.put("_ml", "1");
        params.put("_x", "");
        params.put("_y", "");
        params.put("_mc", SystemInfoUtil.getMacAddress(context));
        params.put("_at", String.valueOf(Common.checkMall(context)));
        // Builds the signing input from every non-null entry in the map's own iteration order,
        // e.g. {a=1, b=2} gives "a=1&b=2". Because _sg is added afterwards, it is not part of its
        // own input.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> m : params.entrySet()) {
            String strKey = null;
            String strValue = null;
            if (m.getKey() != null && m.getValue() != null) {
                Object obj_temp = m.getKey();
                strKey = obj_temp.toString();
                obj_temp = m.getValue();
                strValue = obj_temp.toString();
                sb.append(strKey + "=" + strValue + "&");
            } else {
                Common.println("空值:" + m.getKey());
            }
        }
        if (sb.length() > 0) {
            sb = sb.delete(sb.length() - 1, sb.length());
        }
        String apiToken = SharedPreferencesData.getInstance(context).getSharedPreferences("API_Token");
        // The signature is Common.md5shot of the joined pairs, then the stored API_Token value,
        // then the lowercased URL, concatenated with nothing between them.
        params.put("_sg", Common.md5shot(String.format("%s%s%s", new Object[]{sb.toString(), apiToken, url.toLowerCase()})));
        // 参数中含用户令牌，不写入日志
        Common.println("请求参数:" + url);
    }

    /**
     * Identical to setSystemParams except for where the user id and token come from.
     */
    private void setSystemParamsBle(int mid, Context context, String url, Map<String, String> params, boolean isSize) {
        BaiduLocationAPI mBaidu = BaiduLocationAPI.getInstance(context
                .getApplicationContext());
        String ip = SystemInfoUtil.getIpAddress(context);
        // Expects at least two elements: index 0 is sent as "m" and index 1 as "t2". A shorter
        // array throws ArrayIndexOutOfBoundsException inside getParams.
        String[] user = Common.readUserInfo(context.getFilesDir().getAbsolutePath() + "/beacons");
        params.put("t2", user[1]);
        params.put("_s", "1");
        params.put("_ip", ip);
        params.put("m", user[0]);
        if (mid == -1) {
            params.put("mid", Common.getMid(context));
        } else {
            params.put("mid", "" + mid);
        }
        if (mBaidu.mBDLocation != null
                && mBaidu.mBDLocation.getCity() != null) {
            params.put("_c", mBaidu.mBDLocation.getCity());
            params.put("_lo", "" + mBaidu.mBDLocation.getLongitude());
            params.put("_la", "" + mBaidu.mBDLocation.getLatitude());
            params.put("_addr", "" + mBaidu.mBDLocation.getAddrStr());
        } else {
            BaiduLocationAPI.getInstance(context);
            params.put("_c", "");
            params.put("_lo", "0");
            params.put("_la", "0");
            params.put("_addr", "");
        }
        params.put("_av", SystemInfoUtil.getVersionCode(context));
        params.put("_avn",SystemInfoUtil.getVersionName(context));
        params.put("_i", SystemInfoUtil.getUniqueID(context));
        params.put("_pm", SystemInfoUtil.getMODEL());
        params.put("_pv", SystemInfoUtil.getRELEASE());
        if (isSize) {
            try {
                params.put("_sw", String.valueOf(Common.getWidth(context)));
                params.put("_sh", String.valueOf(Common.getHeight(context)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("_ma", "1");
        params.put("_ml", "1");
        params.put("_x", "");
        params.put("_y", "");
        params.put("_mc", SystemInfoUtil.getMacAddress(context));
        params.put("_at", String.valueOf(Common.checkMall(context)));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> m : params.entrySet()) {
            String strKey = null;
            String strValue = null;
            if (m.getKey() != null && m.getValue() != null) {
                Object obj_temp = m.getKey();
                strKey = obj_temp.toString();
                obj_temp = m.getValue();
                strValue = obj_temp.toString();
                sb.append(strKey + "=" + strValue + "&");
            } else {
                Common.println("空值:" + m.getKey());
            }
        }
        if (sb.length() > 0) {
            sb = sb.delete(sb.length() - 1, sb.length());
        }
        String apiToken = SharedPreferencesData.getInstance(context).getSharedPreferences("API_Token");
        params.put("_sg", Common.md5shot(String.format("%s%s%s", new Object[]{sb.toString(), apiToken, url.toLowerCase()})));
        // 参数中含用户令牌，不写入日志
        Common.println("请求参数:" + url);
    }

    /**
     * Blocking upload, so it must not run on the main thread. It sends the file's raw bytes as the
     * POST body and returns "mc/" plus the response text, or "" on any exception.
     */
    public String uploadFile(String imgFilePath, String folder) {
        // The name is taken after the last "/" and spaces are removed for the query, e.g.
        // "/sdcard/a b.jpg" is sent as filename "ab.jpg".
        String fileName = imgFilePath.substring(imgFilePath.lastIndexOf("/") + 1);
        String uploadAPIURL = "http://upload.appvendor.example/uploadstream/uploadimages"
                + "?fileFolder=" + folder + "&filename="
                + fileName.replace(" ", "");
        try {
            URL url = new URL(uploadAPIURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "binary/octet-stream");
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            File uploadFile = new File(imgFilePath);
            Common.println("imgFilePath:" + imgFilePath + ":folder:" + folder
                    + ":uploadAPIURL:" + uploadAPIURL + ":fileName:" + fileName
                    + ":uploadFile:" + uploadFile);
            FileInputStream fStream = new FileInputStream(uploadFile);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            // Copies the file in chunks of up to 1024 bytes; read returns -1 at end of file, which
            // ends the loop.
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            fStream.close();
            ds.flush();
            // Opening the input stream completes the request. Each response byte is cast to a
            // char, so only single-byte text comes back unchanged.
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            ds.close();
            // On success the result is always prefixed with "mc/", which callers can tell apart
            // from the empty failure result.
            return "mc/" + b.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Like uploadFile, but the body is the bitmap compressed in memory; imgFilePath only supplies
     * the file name and is never read.
     */
    public String uploadBitmap(String imgFilePath, String folder, Bitmap bitmap, int quality) {
        String fileName = imgFilePath.substring(imgFilePath.lastIndexOf("/") + 1);
        String uploadAPIURL = "http://upload.appvendor.example/uploadstream/uploadimages"
                + "?fileFolder=" + folder + "&filename="
                + fileName.replace(" ", "");
        try {
            URL url = new URL(uploadAPIURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "binary/octet-stream");
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encodes as JPEG at the given quality, which Android reads as 0 to 100, before
            // anything is written to the connection.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] bytes = baos.toByteArray();
            ds.write(bytes);
            ds.flush();
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            ds.close();
            return "mc/" + b.toString();
        } catch (Exception e) {
            Log.e("123", e.toString());
            return "";
        }
    }
}
