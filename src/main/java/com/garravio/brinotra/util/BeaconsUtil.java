/*
 * Posts a single notification with sound. Tapping it opens ShopDetailsActivityV4 with extra sid
 * set to 1, and it clears itself once tapped.
 */
package com.garravio.brinotra.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garravio.brinotra.R;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;

public class BeaconsUtil {
	private Context context;
	
	public BeaconsUtil(Context context){
		this.context = context;
	}
	
	public void callNotification(){
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, "通知", System.currentTimeMillis());
		Intent intent = new Intent(context, ShopDetailsActivityV4.class);
		intent.putExtra("sid", 1);
		// With request code 0 and FLAG_UPDATE_CURRENT, a later call updates the extras of the
		// existing pending intent instead of making a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context.getApplicationContext(), "通知标题", "通知显示的内容", contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// The fixed id 0 makes each call replace the previous notification rather than add
		// another.
		manager.notify(0, notification);
	}
}
