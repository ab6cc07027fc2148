/*
 * Registers an SMS receiver for the life of the service. Bound clients get the service through
 * MsgBinder so they can set the listener. The receiver joins the message parts, extracts a code
 * with getCode and passes it on only when a listener is set.
 */
package com.garravio.brinotra.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the verification code out of an incoming SMS while a code screen is bound to it, so that
 * the screen can fill the code in: the first run of 4 to 6 digits of a message that speaks of a
 * verification code (验证码) goes to the listener.
 */
public class SMSService extends Service {

	/**
	 * Matches four to six digits that do not touch other digits: "验证码：123456" yields 123456, while
	 * "1234567" has no match.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private OnServiceResultListener listener;

	private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			StringBuilder body = new StringBuilder();
			// A long SMS arrives in parts; their bodies are joined in order, so a code split
			// across parts is still read from one string.
			for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
				if (message != null) {
					body.append(message.getMessageBody());
				}
			}
			String code = getCode(body.toString());
			if (code != null && listener != null) {
				listener.onResult(code);
			}
		}
	};

	/** Hands the bound screen this service. */
	public class MsgBinder extends Binder {
		public SMSService getService() {
			return SMSService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// One below SYSTEM_HIGH_PRIORITY (1000), that is, 999.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		registerReceiver(smsReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MsgBinder();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(smsReceiver);
		// Dropping the listener releases the screen it belongs to.
		listener = null;
		super.onDestroy();
	}

	public void setOnServiceResultListener(OnServiceResultListener listener) {
		this.listener = listener;
	}

	private static String getCode(String body) {
		// Messages without 验证码 are ignored even if they hold digits.
		if (!body.contains("验证码")) {
			return null;
		}
		Matcher m = CODE.matcher(body);
		return m.find() ? m.group() : null;
	}
}
