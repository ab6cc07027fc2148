/*
 * Decides whether a URL should open inside the app's web view and rewrites URLs for the listed
 * partner hosts so they carry session, mall and location query parameters. getRedirectUrl decodes
 * a redirect target, keeps its fragment aside, passes the rest through getUrl and appends the
 * fragment again. getUrl rebuilds the query from parsed parameters and adds any defaults from
 * getUrlParameter that are not already present. Location and user values are read when each call
 * is made.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WebViewUtil {

    /**
     * 是否加载这个链接地址
     *
     * @param mActivity
     * @param url
     * @return
     */
    public static boolean isLoadUrl(Activity mActivity, String url) {
        // Returns false for the custom app scheme checked below. Any other URL loads unless it
        // carries a _targetType whose value differs from HomeWidgetUtil.CHECK_IN_WEB_VIW.
        boolean isLoad = false;
        if (!Common.getProtocol(url).equals("mallcooapp")) {
            String parameters = Common.getQuery(url);
            Map<String, String> map = Common.getParseParameters(parameters);
            if (url.contains("_targetType")) {
                String targetType = map.get("_targetType");
                int type = -1;
                // An empty or literal "null" value leaves type at -1; any other text that is not
                // an integer makes parseInt throw NumberFormatException.
                if (!TextUtils.isEmpty(targetType) && !targetType.equals("null")) {
                    type = Integer.parseInt(targetType);
                }
                if (type == HomeWidgetUtil.CHECK_IN_WEB_VIW) {
                    isLoad = true;
                }
            } else {
                isLoad = true;
            }
        }
        return isLoad;
    }

    /**
     * 获得加载需要的url
     *
     * @param context
     * @param url
     * @param isAddPmrk
     * @return
     */
    public static String getUrl(Context context, String url, boolean isAddPmrk) {
        Common.println("getUrl:url:" + url);
        String baseUrl = Common.getProtocol(url) + "://" + Common.getHost(url)
                + Common.getPath(url);
        String host = Common.getHost(url);
        // Matches each domain exactly or as a subdomain, so "shop.appvendor.example" qualifies and
        // "xappvendor.example" does not. URLs for other hosts pass through untouched apart from
        // the "?" check.
        if (isHostOf(host, "lapp.partner-one.example") || isHostOf(host, "wxapp.partner-two.example") || isHostOf(host, "appvendor.example") || isHostOf(host, "m.partner-three.example")) {
            Common.println("getUrl:" + baseUrl);
            String parameters = Common.getQuery(url);
            Map<String, String> map = Common.getParseParameters(parameters);
            Set<String> set = map.keySet();
            String paramString = "";
            // Rebuilds the query from parsed pairs, each followed by "&", so the default
            // parameters appended next join on cleanly.
            for (Iterator<String> iterator = set.iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                String value = map.get(key);
                paramString += key + "=" + value + "&";
            }
            if (!TextUtils.isEmpty(paramString)) {
                Common.println("qqqqqqqqqqqqqqq:" + paramString);
            }
            Common.println("wwwwwwwwwwwwwwwwwwwww:" + paramString);
            paramString += getUrlParameter(context, paramString);
            Common.println("eeeeeeeeeeeeeeeeeeeeee:" + paramString);
            // baseUrl holds only protocol, host and path, so any fragment in the incoming URL is
            // dropped here.
            url = baseUrl + "?" + paramString;
        }
        Common.println("rrrrrrrrrrrrrrrrrrrr:url:" + url);
        // Guarantees a "?" so callers can append "&key=value" pairs directly.
        if (!url.contains("?")) {
            url += "?";
        }
        return url;
    }

    /**
     * 主机是否为该域名或其子域名
     *
     * @param host
     * @param domain
     * @return
     */
    private static boolean isHostOf(String host, String domain) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase();
        return h.equals(domain) || h.endsWith("." + domain);
    }

    /**
     * 取重定向地址 这里可能有#的数据  #后面的数据可能有参数的 我们只取这个数据当作一个数据
     *
     * @param redirecturl
     * @return
     */
    public static String getRedirectUrl(Context context, String redirecturl) {
        String refStr = "";
        try {
            // Decodes once as UTF-8, so an encoded "%23" becomes "#" before the fragment is looked
            // for.
            redirecturl = URLDecoder.decode(redirecturl,
                    "UTF-8");
            Common.println("redirecturl:" + redirecturl);
            if (!TextUtils.isEmpty(Common.getUrlRef(redirecturl))) {
                refStr = Common.getUrlRef(redirecturl);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String result = "";
        // Everything from the last "#" onward is cut before rebuilding and then re-added from
        // refStr, so the fragment survives getUrl, which would otherwise drop it.
        if (redirecturl.lastIndexOf("#") > -1) {
            redirecturl = redirecturl.substring(0, redirecturl.lastIndexOf("#"));
        }
        result = getUrl(context, redirecturl, false);
        if (!TextUtils.isEmpty(refStr)) {
            result += "#" + refStr;
        }
        Common.println("SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS:" + result);
        return result;
    }

    /**
     * 匹配加载参数
     *
     * @param url
     * @return
     */
    private static String getUrlParameter(Context context, String url) {
        // Builds default parameters, adding each one only when its key text is absent from the
        // existing query. The checks are plain substring tests, so an existing "_mid=5" also
        // contains "mid=" and stops plain mid from being added.
        String token = UserData.getUserToken(context);
        String uid = UserData.getUserUID(context);
        String mid = Common.getMid(context);
        int at = Common.checkMall(context);
        String param = "";
        if (!url.contains("_type=")) {
            param += "_type=1&";
        }
        if (!url.contains("_token=") && !TextUtils.isEmpty(token)) {
            param += "_token=" + token + "&";
        }
        if (!url.contains("_m=") && !TextUtils.isEmpty(uid)) {
            param += "_m=" + uid + "&";
        }
        if (!url.contains("_uid=") && !TextUtils.isEmpty(uid)) {
            param += "_uid=" + uid + "&";
        }
        if (!url.contains("_mid=") && !TextUtils.isEmpty(mid)) {
            param += "_mid=" + mid + "&";
        }
        if (!url.contains("mid=") && !TextUtils.isEmpty(mid)) {
            param += "mid=" + mid + "&";
        }
        if (!url.contains("_at=")) {
            param += "_at=" + at + "&";
        }
        if (!url.contains("_MGV=")) {
            param += "_MGV=1&";
        }
        BaiduLocationAPI mBaidu = BaiduLocationAPI.getInstance(context
                .getApplicationContext());
        // Without a location fix, _lat and _lon are sent as 0 rather than left out.
        if (mBaidu.mBDLocation != null) {
            if (!url.contains("_lat=")) {
                param += "_lat=" + mBaidu.mBDLocation.getLatitude() + "&";
            }
            if (!url.contains("_lon=")) {
                param += "_lon=" + mBaidu.mBDLocation.getLongitude() + "&";
            }
        } else {
            if (!url.contains("_lat=")) {
                param += "_lat=0&";
            }
            if (!url.contains("_lon=")) {
                param += "_lon=0&";
            }
        }
        if (!TextUtils.isEmpty(param)) {
            // Removes the trailing "&". The result is empty only when every key is already
            // present, and the caller then appends nothing.
            param = param.substring(0, param.length() - 1);
        }
        return param;
    }

}
