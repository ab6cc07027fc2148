/*
 * Drives the log-in screens under Robolectric against StubServer and checks the session each
 * leaves behind. The paths are a password log-in reached through the main screen's user tab, an
 * SMS-code log-in, and an account number without a phone that must bind one. Every successful path
 * ends in assertLoggedIn. It waits for the screen to finish, then compares the stored uid and
 * token with the server's user record, the result code and the log-in broadcast. The binding path
 * then logs in by code on the new phone, and the answer sends it on to setting a password.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.StartTest;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.user.wfj.LoginPhoneActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Logging in: with the password, with an SMS code, and an account without a phone binding one (with its own password only). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Application app;

	@Before
	public void start() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/**
	 * The log-in answer arrives asynchronously, so the screen finishing is the sign it was
	 * handled. Only then are these checked: the stored uid, the token the server holds under t2
	 * for that uid, result code 1000, and at least one broadcast with the log-in action.
	 */
	private void assertLoggedIn(Activity screen, String uid) {
		Await.until(screen::isFinishing);
		assertEquals(uid, UserData.getUserUID(app));
		assertEquals(UserServer.user("u", uid).optString("t2"), UserData.getUserToken(app));
		assertEquals(1000, shadowOf(screen).getResultCode());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Constant.BRINOTRA_LOGIN.equals(i.getAction())));
	}

	/** From the user tab of the main screen, which shows the user once the log-in broadcast has come. */
	@Test
	public void thePasswordLogsInAndAWrongOneIsRefused() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen's start stores the mall setting and the mall config from its own
		// requests; the user tab and the log-in screen read them, so both must be in place before
		// going on.
		Await.until(() -> new MallSettingDB(app).getMallSetting() != null && new MallConfigDB(app).getMallConfig() != null);
		StartTest.tab(main.findViewById(R.id.home_tab), HomeWidgetUtil.TAB_USER).performClick();
		Await.until(() -> main.findViewById(R.id.my_avatar_layout_v2) != null);
		main.findViewById(R.id.my_avatar_layout_v2).performClick();
		LoginActivityV3 login = Robolectric.buildActivity(LoginActivityV3.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Without the card setting that the start stores the screen toasts that it lacks it, and the wait below would end before the answer.
		assertNull(ShadowToast.getTextOfLatestToast());
		// First try: a known phone with a wrong password, which the server refuses with a toast
		// while the screen stays open and no token is stored.
		type(login, R.id.name, "13800138000");
		type(login, R.id.pass, "000000");
		login.findViewById(R.id.login).performClick();
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录的用户名和密码错误,请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals("", UserData.getUserToken(app));

		// Second try on the same screen with the right password; the name shown on the user tab
		// afterwards proves the main screen heard the log-in broadcast.
		type(login, R.id.pass, "123456");
		login.findViewById(R.id.login).performClick();
		assertLoggedIn(login, "1001");
		Await.until(() -> "小张".contentEquals(((TextView) main.findViewById(R.id.my_name_v2)).getText()));
	}

	@Test
	public void theSmsCodeLogsIn() {
		CodeLoginActivity login = Robolectric.buildActivity(CodeLoginActivity.class).setup().get();
		type(login, R.id.phone, "13800138000");
		// The code is forgotten before asking, so the wait ends only on the code this request
		// caused, not on one left by an earlier test.
		UserServer.forgetCode("13800138000");
		login.findViewById(R.id.get_code).performClick();
		Await.until(() -> !UserServer.smsCode("13800138000").isEmpty());
		type(login, R.id.code, UserServer.smsCode("13800138000"));
		login.findViewById(R.id.login).performClick();
		assertLoggedIn(login, "1001");
	}

	@Test
	public void anAccountWithoutAPhoneBindsOneAndSetsAPasswordAtItsNextLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.name, "80000002");
		type(login, R.id.pass, "654321");
		login.findViewById(R.id.login).performClick();
		// An account number with no phone does not finish the log-in screen; it starts
		// LoginPhoneActivity, which awaitStarted waits for.
		LoginPhoneActivity bind = Robolectric.buildActivity(LoginPhoneActivity.class, UserServer.awaitStarted(login)).setup().get();
		type(bind, R.id.phone, "13722223333");
		bind.findViewById(R.id.new_share).performClick();
		// Binding makes the server hold a user whose b is the new phone; that user's u is the uid
		// the session must carry.
		Await.until(() -> UserServer.user("b", "13722223333") != null);
		JSONObject user = UserServer.user("b", "13722223333");
		assertLoggedIn(bind, user.optString("u"));
		// The old account is bound with the password it logged in with: no refusal shows.
		Await.until(() -> System.currentTimeMillis() - StubServer.lastServed() > 300);
		assertNull(ShadowToast.getTextOfLatestToast());

		// A code log-in on the newly bound phone starts LoginResetPassActivity instead of
		// finishing, and the password typed there is sent to the server.
		CodeLoginActivity next = Robolectric.buildActivity(CodeLoginActivity.class).setup().get();
		type(next, R.id.phone, "13722223333");
		UserServer.forgetCode("13722223333");
		next.findViewById(R.id.get_code).performClick();
		Await.until(() -> !UserServer.smsCode("13722223333").isEmpty());
		type(next, R.id.code, UserServer.smsCode("13722223333"));
		next.findViewById(R.id.login).performClick();
		LoginResetPassActivity reset = Robolectric.buildActivity(LoginResetPassActivity.class, UserServer.awaitStarted(next)).setup().get();
		type(reset, R.id.pass, "abc123");
		reset.findViewById(R.id.submit).performClick();
		Await.until(reset::isFinishing);
		assertEquals("abc123", user.optString("pwd"));
	}

	@Test
	public void aWrongOldPasswordIsRefusedOnBinding() {
		// The stored account and a wrong password are written directly, so the bind screen opens
		// with no log-in before it; binding sends them and the server refuses with the same toast
		// as a wrong password.
		UserData.setUserAccount(app, "80000002");
		UserData.setUserPwd(app, "000000");
		LoginPhoneActivity bind = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
		type(bind, R.id.phone, "13722224444");
		bind.findViewById(R.id.new_share).performClick();
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录的用户名和密码错误,请重试", ShadowToast.getTextOfLatestToast());
	}
}
