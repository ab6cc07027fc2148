/*
 * onCreate lets BrinotraApplication start first. Then it clears the previous test's process-wide
 * state and registers binders for LocationService and SMSService with the shadow. Finally it makes
 * the media player shadow accept any data source, so sound playback does not fail for lack of
 * media info.
 */
package com.garravio.brinotra;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.content.ComponentName;
import android.content.Intent;

import com.alipay.android.app.sdk.AliPay;
import com.android.volley.RequestQueue;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garvotro.loc.location.LocationService;
import com.unionpay.uppay.PayActivity;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part that Robolectric leaves out (it uses this class in place of BrinotraApplication
 * by its name): a bound service gets the binder its onBind returns, as Android would hand it.
 */
public class TestBrinotraApplication extends BrinotraApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		newProcess();
		// Each service is constructed here and onBind(null) is called once, so every bindService
		// for that intent in this application connects to that one binder.
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, LocationService.class),
				new ComponentName(this, LocationService.class), new LocationService().onBind(null));
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, SMSService.class),
				new ComponentName(this, SMSService.class), new SMSService().onBind(null));
		// The host plays any sound it is given (Robolectric's player needs to be told each source).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/**
	 * Each test's application is a new start of the app, in a new process on Android: the request
	 * queues that util.WebAPI and util.Common keep for the process start over, with this application
	 * (an old queue would wait for ever on an answer that the last test's main looper dropped), the
	 * old process's requests end unanswered (a late answer would reach the last test's screens), and
	 * the pay stand-ins answer unpaid until the new test says otherwise.
	 */
	private static void newProcess() {
		// Both pay flags are static, so without this an earlier test's paid answer would carry
		// over.
		AliPay.setPaid(false);
		PayActivity.setPaid(false);
		try {
			// The fields are looked up by their private names; if one is renamed, every test fails
			// here with IllegalStateException.
			Field api = WebAPI.class.getDeclaredField("api");
			Field upload = Common.class.getDeclaredField("uploadQueue");
			Field queue = WebAPI.class.getDeclaredField("requestQueue");
			for (Field f : new Field[] { api, upload, queue }) {
				f.setAccessible(true);
			}
			// api is a static field holding a WebAPI instance whose requestQueue is an instance
			// field, so the queue is read only when api is set; uploadQueue is static on Common.
			Object old = api.get(null);
			for (Object q : new Object[] { old == null ? null : queue.get(old), upload.get(null) }) {
				if (q != null) {
					((RequestQueue) q).cancelAll(request -> true);
					((RequestQueue) q).stop();
				}
			}
			// Both fields are left null, so no queue from the earlier test is found on the next
			// use.
			api.set(null, null);
			upload.set(null, null);
		} catch (ReflectiveOperationException e) {
			// onCreate cannot throw checked exceptions, so a reflection failure is rethrown
			// unchecked and stops the test run at start-up.
			throw new IllegalStateException(e);
		}
	}
}
