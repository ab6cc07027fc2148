/*
 * Sends, registers and unregisters three broadcast groups: the "com.brinotra.login" action, the
 * "com.brinotra.login.out" action, and system connectivity and Wi-Fi changes. The class keeps no
 * state, so callers own the receiver. Each register call must be paired with its unregister call,
 * using the same context and receiver.
 */
package com.garravio.brinotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.garravio.brinotra.util.Common;

/**
 * 注册广播
 *
 *
 */
public class Receiver {

    public void sendBroadcastReceiver(Context context) {
        Intent intent = new Intent();
        // Reaches receivers registered through registerBoradcastReceiver with this same action.
        intent.setAction("com.brinotra.login");
        context.sendBroadcast(intent);
    }

    public void registerBoradcastReceiver(Context context, BroadcastReceiver mBroadcastReceiver) {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.brinotra.login");
        context.registerReceiver(mBroadcastReceiver, mFilter);
    }
    public void unRegisterBoradcastReceiver(Context context, BroadcastReceiver mBroadcastReceiver) {
        // A null receiver is skipped. Android throws IllegalArgumentException if the receiver was
        // never registered or was already unregistered.
        if (mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }

    public void sendSignOutBroadcastReceiver(Context context) {
        Intent intent = new Intent();
        // Pairs with registerSignOutBoradcastReceiver, which filters on this same action.
        intent.setAction("com.brinotra.login.out");
        context.sendBroadcast(intent);
    }

    public void registerSignOutBoradcastReceiver(Context context, BroadcastReceiver mBroadcastReceiver) {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.brinotra.login.out");
        context.registerReceiver(mBroadcastReceiver, mFilter);
    }
    public void unRegisterSignOutBoradcastReceiver(Context context, BroadcastReceiver mBroadcastReceiver) {
        if (mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }

    public void wifiRegisterBoradcastReceiver(Context context, BroadcastReceiver mBroadcastReceiver) {
        IntentFilter filter = new IntentFilter();
        // One receiver gets general connectivity changes plus Wi-Fi enable and connection-state
        // changes, so it may fire several times for a single network switch.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(mBroadcastReceiver, filter);
    }

    public void unWifiRegisterBoradcastReceiver(Context context, BroadcastReceiver mBroadcastReceiver) {
        // The receiver is logged before the null check, so a null shows up in the log.
        Common.println("unWifiRegisterBoradcastReceiver:" + mBroadcastReceiver);
        if (mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }
}
