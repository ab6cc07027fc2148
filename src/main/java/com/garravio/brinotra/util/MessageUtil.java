/*
 * Handles taps on pushed messages. redMessage reports a message to the server and tells the caller
 * whether the reply had "m" equal to 1. getIntent turns a message JSON into an Intent chosen by
 * its type code "t", passing "aid" or "url" as extras, and startActivity launches that Intent when
 * one is built. The mall's group id is read from MallInfoDB on each getIntent call and kept in a
 * field, and for several types ReleaseConfig picks between an older and a newer screen.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.content.Intent;

import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.activity.ActivitiesList;
import com.garravio.brinotra.activity.ActivitiesListActivityV4;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.game.MallGameActivity;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.GrouponListActivity;
import com.garravio.brinotra.mall.MallNotificationListActivity;
import com.garravio.brinotra.mall.MallQAActivity;
import com.garravio.brinotra.preferential.PreferentialActivity;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.preferential.PreferentialListActivityV4;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.sale.SaleListActivity;
import com.garravio.brinotra.vipcard.MallVipPointsQureyListActivityV2;
import com.garravio.brinotra.vipcard.shxsj.MallVipXsjPointsQureyListMainActivity;
import com.garravio.brinotra.vipcard.wfj.MallVipWfjPointsQureyListActivityV2;
import com.garravio.brinotra.webview.PushWebViewActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息跳转逻辑
 */
public class MessageUtil {
    private Context context;
    /**
     * Group id of the current mall; it stays 0, or keeps the value from an earlier call, when
     * MallInfoDB returns no mall info.
     */
    private int gridId;
    public MessageUtil(Context context) {
        this.context = context;
    }

    public interface IRedMessage {
        public void redMessageComplete(boolean status);
    }

    /**
     * 消息点击
     */
    public void redMessage(String nId, final IRedMessage red) {
        Map<String, String> data = new HashMap<String, String>();
        // String concatenation turns a null nId into the text "null" instead of failing.
        data.put("nid", "" + nId);
        WebAPI.getInstance(context).requestPost(Constant.RED_MESSAGE, data, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    int m = jObj.optInt("m");
                    // Any other "m" value reports false; a reply that is not JSON, or a network
                    // error, never calls red, so a caller waiting on it gets no answer.
                    if (m == 1) {
                        red.redMessageComplete(true);
                    } else {
                        red.redMessageComplete(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    Common.println(error.getMessage() + "");
                    if (error.networkResponse != null) {
                        Common.println(error.networkResponse.statusCode + "");
                    }
                }
            }
        });

    }


    /**
     * 启动对应消息的相关页面
     */
    public void startActivity(JSONObject jo) {

        Intent intent = getIntent(jo);
        // An unknown type code yields a null intent, and nothing is launched.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public Intent getIntent(JSONObject jo) {
        Intent intent = null;
        // optInt gives 0 for a missing or non-numeric "t", which matches no case; a missing "aid"
        // becomes 0 and a missing "url" an empty string.
        int t = jo.optInt("t");
        int aid = jo.optInt("aid");
        String url = jo.optString("url");

        //获取回来的mallinfo
        if(new MallInfoDB(context).getMallInfo() != null){
            // MallInfoDB is queried a second time here; the group id is refreshed only when mall
            // info exists.
            gridId = new MallInfoDB(context).getMallInfo().getGroupId();
        }

        switch (t) {
            case 4:
                if (ReleaseConfig.isOldPreferential(context)) {
                    intent = new Intent(context, PreferentialDetailsActivityV2.class);
                } else {
                    intent = new Intent(context, PreferentialDetailsActivityV3.class);
                }
                intent.putExtra("pid", aid);
                break;
            case 5:
                if (ReleaseConfig.isOldActivity(context)) {
                    intent = new Intent(context, ActivitiesDetailsActivityV3.class);
                } else {
                    intent = new Intent(context, ActivitiesDetailsActivityV4.class);
                }
                intent.putExtra("pid", aid);
                break;
            // Types 16 and 17 both open the same group-buy details screen, with aid passed as
            // "gid".
            case 16:
                intent = new Intent(context, DetailsActivity_v2.class);
                intent.putExtra("gid", aid);
                break;
            case 17:
                intent = new Intent(context, DetailsActivity_v2.class);
                intent.putExtra("gid", aid);
                break;
            case 18:
                intent = new Intent(context, SaleDetailsActivityV3.class);
                intent.putExtra("pid", aid);
                break;
            case 20:
                intent = new Intent(context, MallQAActivity.class);
                break;
            case 21:
                intent = new Intent(context, MallNotificationListActivity.class);
                break;
            case 31:
                if (ReleaseConfig.isOldActivity(context)) {
                    intent = new Intent(context, ActivitiesList.class);
                } else {
                    intent = new Intent(context, ActivitiesListActivityV4.class);
                }

                break;
            case 32:
                if (ReleaseConfig.isOldPreferential(context)) {
                    intent = new Intent(context, PreferentialActivity.class);
                } else {
                    intent = new Intent(context, PreferentialListActivityV4.class);
                }

                break;
            case 33:
                intent = new Intent(context, GrouponListActivity.class);
                break;
            case 34:
                intent = new Intent(context, SaleListActivity.class);
                break;
            case 35:
                // The checks run in order: group id 1 wins even when the mid is "54", and every
                // other mall gets MallVipPointsQureyListActivityV2. Example: gridId 0 with mid
                // "54" opens MallVipXsjPointsQureyListMainActivity.
                if (gridId == 1){
                    intent = new Intent(context, MallVipWfjPointsQureyListActivityV2.class);
                }else if (Common.getMid(context).equals("54")){
                    intent = new Intent(context, MallVipXsjPointsQureyListMainActivity.class);
                }else {
                    intent = new Intent(context, MallVipPointsQureyListActivityV2.class);
                }
                break;
            case 999:
                intent = new Intent(context, PushWebViewActivity.class);
                // A message without a url passes an empty string here.
                intent.putExtra("url", url);
                break;
            case 30:
                intent = new Intent(context, MallGameActivity.class);
                break;
        }

        return intent;
    }

}
