/*
 * Receives push messages and turns each one into a status-bar notification that opens MainActivity
 * carrying the message's extra fields. When the service is created it reads the push registration
 * id and stores it through UmengData and UmengPushUtil; the register and unregister callbacks
 * repeat that step on the service's handler. A separate beacon path runs through mHandler: the
 * BluetoothPushManager scan thread reports each IBeacon to a listener, the listener forwards it to
 * mHandler, and mHandler makes a server request. The request's reply, or its error, is posted back
 * to mHandler, which builds a fixed-text notification. startBltPush must run before any of this,
 * because until then mHandler is null and the request callbacks drop their results.
 */
package com.garravio.brinotra.umengpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.garravio.brinotra.bt.BluetoothPushManager;
import com.garravio.bledetector.IBeacon;
import com.garravio.bledetector.IBeaconDetectedListener;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UmengData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.UmengPushUtil;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

    /**
     * Values of msg.what on mHandler; they must differ so that the switch can tell a scan report
     * from a server reply.
     */
    private static final int MSG_IBEACON_RECEVICED = 2001;
    private static final int MSG_IBEACON_NOTIFICATION = 2002;

    private PushAgent mPushAgent;
    private IBeaconDetectedListener mBeaconListener = null;
    /**
     * Stays null until startBltPush runs, and both callbacks in getPushMsg test for null before
     * they post anything.
     */
    private Handler mHandler = null;

    @Override
    public void onCreate() {
        super.onCreate();

        Common.println("服务启动 服务启动 服务启动 服务启动 服务启动 服务启动 服务启动");
        System.out.println("111111111服务启动 服务启动 服务启动 服务启动 服务启动 服务启动 服务启动");
        // Must be assigned before updateStatus, which reads the registration state from it.
        mPushAgent = PushAgent.getInstance(this);


        updateStatus();
    }

    /**
     * 启铊蓝牙设备检测扫描线程，注册监听对象
     */
    private void startBltPush() {
        // A Handler made without a Looper argument binds to the calling thread's Looper, so scan
        // reports and server replies are handled on that thread and not on the scan thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The cast holds because the listener below is the only sender of this code,
                    // and it always puts an IBeacon in obj.
                    case MSG_IBEACON_RECEVICED:
                        IBeacon b = (IBeacon) msg.obj;
                        Common.println("handler - b: " + b.getBluetoothAddress() + " == " + b.getRssi() + " == " + b.getProximityUuid());
                        beaconsNotification(b);
                        break;
                    // Reached from both the success and the error callback of getPushMsg, so a
                    // notification is built in either case.
                    case MSG_IBEACON_NOTIFICATION:
                        JSONObject json = (JSONObject) msg.obj;
                        Common.println("xionghy - MSG_IBEACON_NOTIFICATION: " + json);
                        createBeaconNotification(json);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Declared locally, so the mBeaconListener field stays null; the manager keeps a reference
        // to this instance.
        IBeaconDetectedListener mBeaconListener = new IBeaconDetectedListener() {

            @Override
            public void onDataReceived(IBeacon b) {
                Common.println("xionghy-onDataReceived: " + b.getBluetoothAddress());
                // Message.obtain(mHandler) sets the target, so sending it moves the beacon from
                // the scan thread to mHandler's thread.
                Message msg = Message.obtain(mHandler);
                msg.what = MSG_IBEACON_RECEVICED;
                msg.obj = b;
                mHandler.sendMessage(msg);
            }
        };

        // Both calls use the same singleton: the scan thread is started first, then the listener
        // is attached to it.
        BluetoothPushManager.getInstance(MyPushIntentService.this).startBltLocThread();
        BluetoothPushManager.getInstance(MyPushIntentService.this).setBeaconDetectedListener(mBeaconListener);
    }

    /**
     * Returns true only when SDK_INT is above 17, that is API 18 or higher, the first level with
     * Bluetooth LE. On those devices it also asks the adapter to turn on if it is off.
     */
    private boolean isSupportBeacons() {
        boolean supported = false;
        if (Build.VERSION.SDK_INT > 17) {
            supported = true;
            BluetoothAdapter mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!mBlueAdapter.isEnabled()) {
                mBlueAdapter.enable();
            }
        }
        return supported;

    }

    /**
     * Each detected beacon sends one request with a fixed sid, so repeated detections give
     * repeated requests and notifications.
     */
    private void beaconsNotification(IBeacon beacon) {
        String s = beacon.getBluetoothAddress() + "_" + beacon.getProximityUuid();
        getPushMsg("14685");

    }

    /**  获取推送信息调用接口 */
    private void getPushMsg(String sid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sids", sid);

        // Posts "sids" as a form field; the result is handed to mHandler as
        // MSG_IBEACON_NOTIFICATION and never handled here.
        WebAPI.getInstance(this).requestPost(Constant.GET_SHOP_ACTIVITY, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                System.out.println("xionghy2015-bt-push: " + result);
                if (mHandler != null) {
                    JSONObject json = new JSONObject();
                    int m = json.optInt("m", 0);
                    Message msg = Message.obtain();
                    msg.what = MSG_IBEACON_NOTIFICATION;
                    msg.obj = json;
                    mHandler.sendMessage(msg);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path mirrors the success path, so a failed request still leads to a
                // beacon notification.
                if (mHandler != null) {
                    JSONObject json = new JSONObject();
                    int m = json.optInt("m", 0);
                    Message msg = Message.obtain();
                    msg.what = MSG_IBEACON_NOTIFICATION;
                    msg.obj = json;
                    mHandler.sendMessage(msg);
                    Common.println("xionghy2015-bt-push -error: " + error.toString());
                }
            }
        });
    }

    /**
     * 创建一个Beacon notification
     */
    private void createBeaconNotification(JSONObject json) {

        Context context = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.icon, "Title", System.currentTimeMillis());

        notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_view);
        notification.contentView.setTextViewText(R.id.notification_title, "Title");
        notification.contentView.setTextViewText(R.id.notification_text, "Information");

        // 提醒 肯定是震动的好
        notification.vibrate = new long[]{1000, 1000, 1000, 1000, 1000};
        Bundle bundle = new Bundle();
        // The extras mark the launch as coming from a beacon and carry the JSON as a string, since
        // a Bundle cannot hold a JSONObject.
        bundle.putBoolean("isBeacons", true);
        bundle.putString("beaconStr", json.toString());
        Intent i = new Intent(context, MainActivity.class);
        i.putExtras(bundle);

        // NEW_TASK with CLEAR_TOP brings MainActivity to the front and removes any activities
        // above it, instead of stacking a new copy.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击手机通知消失
        // Request code 1 is kept apart from the push path's 0, so FLAG_UPDATE_CURRENT replaces
        // only the extras of an earlier beacon notification and never those of a push.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, "title", "text", pendingIntent);
        // The fixed id means a new beacon notification replaces the one already shown instead of
        // adding another.
        notificationManager.notify(12345, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from onCreate and again after register or unregister; before registration the id may
     * be empty, and that value is stored too.
     */
    private void updateStatus() {
        Common.println("updateStatus");

        String pkgName = getApplicationContext().getPackageName();
        String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s", mPushAgent.isEnabled(), mPushAgent.isRegistered(), mPushAgent.getRegistrationId());
        String deviceToken = mPushAgent.getRegistrationId();
        Common.println("deviceToken:" + deviceToken);
        UmengData.setDeviceToken(this, deviceToken);
        new UmengPushUtil().addConfig(this);
    }

    /**
     * Made when the service object is built, so Runnables posted from the push SDK callbacks run
     * on the thread that created the service.
     */
    public Handler handler = new Handler();

    /** 注册 */
    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

        @Override
        public void onRegistered(String registrationId) {
            System.out.println("onRegistered");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Common.println("mRegisterCallback");
                    updateStatus();
                }
            });
        }
    };

    public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {

        @Override
        public void onUnregistered(String registrationId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateStatus();
                }
            });
        }
    };

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        Common.println("onMessage:");
        try {
            String message = intent.getStringExtra("body");

            UMessage msg = new UMessage(new JSONObject(message));

            // 创建一个notification
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // 实例化一个通知，指定图标、概要、时间
            Notification notification = new Notification(R.drawable.icon, msg.title, System.currentTimeMillis());

            notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
            notification.contentView.setTextViewText(R.id.notification_title, msg.title);
            notification.contentView.setTextViewText(R.id.notification_text, msg.text);

            // 提醒 肯定是震动的好
            notification.vibrate = new long[]{1000, 1000, 1000, 1000, 1000};

            Bundle bd = intent.getExtras();
            System.out.println("bd" + bd);
            // String concatenation turns the extra into text; this is the same "body" value read
            // at the start of the method.
            JSONObject jo = new JSONObject(bd.get("body") + "");
            System.out.println("extra" + jo.optString("extra"));
            // optJSONObject returns null when "extra" is absent; the optString call after it then
            // throws, and the catch block skips the notification.
            JSONObject extra = jo.optJSONObject("extra");
            String mid = extra.optString("mid");
            String DetailID = extra.optString("DetailID");
            String url = extra.optString("url");
            String ActivityID = extra.optString("ActivityID");
            String DetailParamID = extra.optString("DetailParamID");
            Bundle bundle = new Bundle();
            // Only non-empty values are added, so MainActivity sees a missing key rather than an
            // empty string.
            if (!TextUtils.isEmpty(mid)) {
                bundle.putString("mid", mid);
            }
            if (!TextUtils.isEmpty(DetailID)) {
                bundle.putString("DetailID", DetailID);
            }
            if (!TextUtils.isEmpty(url)) {
                bundle.putString("url", url);
            }
            if (!TextUtils.isEmpty(ActivityID)) {
                bundle.putString("ActivityID", ActivityID);
            }
            if (!TextUtils.isEmpty(DetailParamID)) {
                bundle.putString("DetailParamID", DetailParamID);
            }
            bundle.putBoolean("isPush", true);

            Intent i = new Intent(context, MainActivity.class);
            i.putExtras(bundle);

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击手机通知消失
            // With request code 0 and FLAG_UPDATE_CURRENT, a new push rewrites the extras of the
            // pending intent that an earlier push notification still holds; the fixed id at notify
            // also replaces that notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, msg.title, msg.text, pendingIntent);
            notificationManager.notify(123456789, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
