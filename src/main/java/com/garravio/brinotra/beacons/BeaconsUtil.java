/*
 * Turns a server activity reply into one status-bar notification and opens the matching screen
 * when the user taps it. creatNotification lazily registers BeaconsBroadcastReceiver on the
 * application context, stores the reply as mData, and wraps it in a broadcast PendingIntent
 * carrying STATUS_BAR_COVER_CLICK_ACTION. On a tap the receiver accepts only data equal to the
 * current mData, asks getIntent for a screen chosen by the field t, reports the message read
 * through redMessage, starts the screen and clears notifications. manager and mData are shared by
 * the posting and click paths, so creatNotification must run before a click can arrive.
 */
package com.garravio.brinotra.beacons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.game.MallGameActivity;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.MessageUtil;
import com.garravio.brinotra.webview.PushWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 该类提供Beacons相关的推送事物如界面的创建等
 * 
 * 
 */
public class BeaconsUtil {
    /**
     * Serves as both the action on the click intent and the receiver's filter, so the two always
     * match.
     */
    private String STATUS_BAR_COVER_CLICK_ACTION = "STATUS_BAR_COVER_CLICK_ACTION";
    private NotificationManager manager;
    /**
     * Holds only the most recent reply; clicks carrying any other payload are ignored.
     */
    private String mData;
    /**
     * Click receiver of this instance, registered once on the application context.
     */
    private BeaconsBroadcastReceiver mReceiver;

    /***
     * 通知创建
     * 
     * @param context
     * @param jsonObject
     *            返回参数
     */
    public void creatNotification(Context context, JSONObject jsonObject) {

        // The null check keeps repeated notifications from registering more receivers.
        if (mReceiver == null) {
            mReceiver = new BeaconsBroadcastReceiver();
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction(STATUS_BAR_COVER_CLICK_ACTION);
            // Registered once per instance on the application context.
            context.getApplicationContext().registerReceiver(mReceiver, localIntentFilter);
        }
        // Stored in a field because the receiver uses it to clear notifications after a tap.
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 实例化一个Notification 时还需要传入一个时间戳，以便根据时间进行排序
        Notification n = new Notification(R.drawable.icon, jsonObject.optString("title"), System.currentTimeMillis());

        // Set before building the intent so the click payload equals mData exactly.
        mData = jsonObject.toString();
        Intent i = new Intent();
        i.setAction(STATUS_BAR_COVER_CLICK_ACTION);
        // Limiting the broadcast to this package keeps the click within the app.
        i.setPackage(context.getPackageName());
        i.putExtra("data", mData);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its data
        // extra with the latest reply.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // optString gives an empty string when title or content is missing.
        n.setLatestEventInfo(context.getApplicationContext(), jsonObject.optString("title"), jsonObject.optString("content"), pi);

        // 当点击消息时就会从系统中消失
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults |= Notification.DEFAULT_SOUND;
        // Clearing all of this app's notifications first leaves at most one from this code on
        // screen.
        manager.cancelAll();
        // 最后一个参数设置Notification 的ID，如果manager发现已经有这个ID的Notification存在了，就只是根据当前的Notification
        // 更新原有Notification 的信息;

        manager.notify(0, n);

    }

    /***
     * 广播接收器处理点击动作捕获广播并启动对应活动的界面
     * 
     * 
     * 
     */
    class BeaconsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(STATUS_BAR_COVER_CLICK_ACTION)) {
                String data = intent.getStringExtra("data");
                // An empty payload, or one from a notification since replaced, does nothing.
                if (!TextUtils.isEmpty(data) && data.equals(mData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        Common.println("click:::::::::::::::::::::::::::::::::::::::::::" + data + ":getIntent(context,jsonObject):" + getIntent(context, jsonObject));
                        // getIntent returns null for an unknown t, so nothing is reported or
                        // opened; it builds a new Intent on each call.
                        if (getIntent(context, jsonObject) != null) {
                            redMessage(context, jsonObject);
                            Intent mIntent = getIntent(context, jsonObject);
                            // NEW_TASK is required to start an activity from a non-activity
                            // context; CLEAR_TOP closes activities above an existing instance of
                            // the screen.
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            BrinotraApplication.getInstance().getApplicationContext().startActivity(mIntent);
                            // manager was set by creatNotification, which posted the notification
                            // this click came from.
                            manager.cancelAll();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /***
     * 消息上报
     * 
     * @param context
     * @param jsonObject
     */
    private void redMessage(Context context, JSONObject jsonObject) {
        // Sends the nid field, empty when absent; the completion callback does nothing, so the
        // outcome has no effect here.
        MessageUtil mHelper = new MessageUtil(context);
        mHelper.redMessage(jsonObject.optString("nid"), new MessageUtil.IRedMessage() {

            @Override
            public void redMessageComplete(boolean success) {

            }
        });
    }

    /***
     * 对应的消息类型创建传递数值对应的intent
     * 
     * @param context
     * @param jsonObject
     * @return 对应的intent，未知类型时为null
     */
    public Intent getIntent(Context context, JSONObject jsonObject) {

        // t picks the screen and aid its id; e.g. {"t":3,"aid":12} gives DetailsActivity_v2 with
        // extra gid 12.
        Intent mIntent = null;
        // optInt returns 0 for a missing t, which reaches default and yields null.
        int iArg = jsonObject.optInt("t");
        // A missing aid becomes 0 and is still passed as the id extra.
        int aid = jsonObject.optInt("aid");
        String url = jsonObject.optString("url");
        switch (iArg) {
            case 1:
                // Cases 1 and 2 choose the older or newer detail screen through ReleaseConfig,
                // each given aid as pid.
                if (ReleaseConfig.isOldActivity(context)) {
                    mIntent = new Intent(context, ActivitiesDetailsActivityV3.class);
                } else {
                    mIntent = new Intent(context, ActivitiesDetailsActivityV4.class);
                }
                mIntent.putExtra("pid", aid);
                break;
            case 2:
                if (ReleaseConfig.isOldPreferential(context)) {
                    mIntent = new Intent(context, PreferentialDetailsActivityV2.class);
                } else {
                    mIntent = new Intent(context, PreferentialDetailsActivityV3.class);
                }
                mIntent.putExtra("pid", aid);
                break;
            case 3:
                mIntent = new Intent(context, DetailsActivity_v2.class);
                mIntent.putExtra("gid", aid);
                break;
            case 5:
                mIntent = new Intent(context, SaleDetailsActivityV3.class);
                mIntent.putExtra("pid", aid);
                break;

            // The game screen gets no extras.
            case 8:
                mIntent = new Intent(context, MallGameActivity.class);
                break;
            case 90:
                // Passes the url field, an empty string when absent.
                mIntent = new Intent(context, PushWebViewActivity.class);
                mIntent.putExtra("url", url);
                break;
            default:
                break;
        }
        return mIntent;

    }

}
