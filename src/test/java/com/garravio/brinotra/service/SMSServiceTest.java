/*
 * Feeds hand-built SMS broadcasts to SMSService and checks that only a verification message's code
 * reaches the listener set through its binder, and only while the service lives. receive wraps a
 * PDU in an SMS_RECEIVED intent with the 3gpp format. It then idles the main looper so that the
 * broadcast is handled before the assertions run.
 */
package com.garravio.brinotra.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Telephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSServiceTest {

	/** A GSM SMS-DELIVER from 10690000 with a UCS-2 body, as the radio hands it over. */
	private static byte[] pdu(String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no service centre
		out.write(0x04); // SMS-DELIVER
		out.write(8); // sender digits
		out.write(0x81);
		byte[] sender = { 0x01, (byte) 0x96, 0x00, 0x00 };
		out.write(sender, 0, sender.length);
		out.write(0x00); // protocol
		out.write(0x08); // UCS-2
		byte[] time = { 0x51, 0x30, (byte) 0x80, 0x21, 0x50, 0x00, 0x23 };
		out.write(time, 0, time.length);
		// UCS-2 text is written as UTF-16 big-endian, and the length byte counts octets, so a
		// 6-character body gives 12; only one byte holds that length.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		out.write(text.length);
		out.write(text, 0, text.length);
		return out.toByteArray();
	}

	private static void receive(String body) {
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] { pdu(body) });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theCodeOfAVerificationSmsReachesTheBoundScreen() {
		ServiceController<SMSService> controller = Robolectric.buildService(SMSService.class).create();
		SMSService service = ((SMSService.MsgBinder) controller.get().onBind(new Intent())).getService();
		final List<String> codes = new ArrayList<String>();
		service.setOnServiceResultListener(code -> codes.add(code));

		receive("您的订单10086已发货");
		receive("【Brinotra】您的验证码是 482913，10分钟内有效。");
		// The shipping message carries no code, so only the second message's code is reported.
		assertEquals(1, codes.size());
		assertEquals("482913", codes.get(0));

		// After destroy the service must no longer pass codes to the listener.
		controller.destroy();
		receive("您的验证码是 111111");
		assertEquals(1, codes.size());
	}
}
