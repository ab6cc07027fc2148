/*
 * Dispatches broadcasts by action string. A boot-completed broadcast is only logged. The push
 * service's message, receive and notification-click actions each go to a fresh BaiduPushUtil with
 * the intent and context. Any other action is logged and ignored.
 */
package com.garravio.brinotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garravio.brinotra.util.BaiduPushUtil;
import com.garravio.brinotra.util.Common;

/**
 * 百度推送广播接收者
 *
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Common.println("广播:" + intent);

        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            Common.println("收到系统重启广播");
        }
        //消费推送的消息
        else if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.MESSAGE")) {

            // A new helper is created per broadcast, so no state carries over between messages.
            BaiduPushUtil baiduPushUtil = new BaiduPushUtil();
            baiduPushUtil.actionMessage(intent, context);
        }
        //接收绑定的回调
        else if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.RECEIVE")) {

            BaiduPushUtil baiduPushUtil = new BaiduPushUtil();
            baiduPushUtil.actionReceiver(intent, context);
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
            /**
             * 点击通知的回调
             */
            BaiduPushUtil baiduPushUtil = new BaiduPushUtil();
            // Notification clicks get their own handler, separate from message delivery and the
            // receive callback.
            baiduPushUtil.actionReceiverNotificationClick(intent, context);
        }


    }

}
