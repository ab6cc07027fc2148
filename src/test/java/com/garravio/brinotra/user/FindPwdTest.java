/*
 * Walks the flow through login, phone, key and reset screens, building each from the intent the
 * previous one started. It checks the server's password, the new session and the chain of results
 * back to the log-in screen. setUp starts the server and logs out, so the reset's log-in is what
 * fills the session; the password is put back to 123456 at the end.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Finding the password: a registered phone (from the log-in screen's link), the code texted to it, then a new password, which logs the user in and closes the log-in screen. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdTest {

	@Before
	public void start() throws Exception {
		StubServer.start();
		UserData.exitLogin(RuntimeEnvironment.getApplication());
	}

	@Test
	public void theCodeSentToThePhoneLetsTheUserSetANewPassword() throws Exception {
		LoginActivityV3 login = Robolectric.buildActivity(LoginActivityV3.class).setup().get();
		login.findViewById(R.id.find).performClick();
		Intent toPhone = shadowOf(login).getNextStartedActivity();
		FindPwdPhoneActivity phone = Robolectric.buildActivity(FindPwdPhoneActivity.class, toPhone).setup().get();
		EditText number = (EditText) phone.findViewById(R.id.phone);
		number.setText("13912340000");
		phone.findViewById(R.id.new_share).performClick();
		// A number with no account is refused with the field error, and no key screen starts.
		Await.until(() -> number.getError() != null);
		assertEquals("该手机号未注册", number.getError().toString());

		// Any code kept for the number is forgotten, so the code awaited below is the one this
		// send creates.
		UserServer.forgetCode("13800138000");
		number.setText("13800138000");
		phone.findViewById(R.id.new_share).performClick();
		Intent fromPhoneScreen = UserServer.awaitStarted(phone);
		assertEquals("13800138000", fromPhoneScreen.getStringExtra("phone"));
		FindPwdKeyActivity key = Robolectric.buildActivity(FindPwdKeyActivity.class, fromPhoneScreen).setup().get();
		Await.until(() -> !UserServer.smsCode("13800138000").isEmpty());

		((EditText) key.findViewById(R.id.key)).setText("000000".equals(UserServer.smsCode("13800138000")) ? "111111" : "000000");
		key.findViewById(R.id.new_share).performClick();
		Await.until(() -> ((EditText) key.findViewById(R.id.key)).getError() != null);

		((EditText) key.findViewById(R.id.key)).setText(UserServer.smsCode("13800138000"));
		key.findViewById(R.id.new_share).performClick();
		// The right code starts the reset screen.
		Intent toReset = UserServer.awaitStarted(key);
		FindPwdActivity reset = Robolectric.buildActivity(FindPwdActivity.class, toReset).setup().get();
		((EditText) reset.findViewById(R.id.pass)).setText("newpass1");
		reset.findViewById(R.id.new_share).performClick();
		Await.until(reset::isFinishing);

		assertEquals("newpass1", UserServer.user("b", "13800138000").optString("pwd"));
		assertEquals(FindPwdActivity.FIND_PWD, shadowOf(reset).getResultCode());
		// Resetting logs the user in: UID 1001, with the token the server holds as "t2".
		assertEquals("1001", UserData.getUserUID(reset));
		assertEquals(UserServer.user("u", "1001").optString("t2"), UserData.getUserToken(reset));
		// The result goes back through the screens, and the log-in screen closes over the logged-in user.
		shadowOf(key).receiveResult(toReset, shadowOf(reset).getResultCode(), null);
		shadowOf(phone).receiveResult(fromPhoneScreen, shadowOf(key).getResultCode(), null);
		shadowOf(login).receiveResult(toPhone, shadowOf(phone).getResultCode(), null);
		assertTrue(login.isFinishing());
		UserServer.user("u", "1001").put("pwd", "123456");
	}
}
