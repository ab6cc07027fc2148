/*
 * Each test opens one change screen from its row on AccountActivity, fills it, saves, and hands
 * the result back. It then checks the server's user row, the UserData session and the account
 * screen. Before each test user 1001 is logged in and the account screen has shown the name.
 * open() and save() share the started field, so a result goes back with the intent that started
 * its screen. Tests that change the name, password or phone put the server row back at the end.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The account screen and the change screens it opens: name, nickname, gender, password, phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private AccountActivity account;
	/**
	 * Set by open() and read by save(); it always holds the intent of the screen most recently
	 * opened.
	 */
	private Intent started;

	@Before
	public void logIn() throws Exception {
		StubServer.start();
		UserServer.logIn(RuntimeEnvironment.getApplication(), "1001");
		account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// Waiting for a name shows the user's data has arrived before any row is clicked.
		Await.until(() -> ((TextView) account.findViewById(R.id.name)).length() > 0);
	}

	/**
	 * The answers still on their way when a test ends (a change screen refreshes the user's data)
	 * are let in while the test's application stands: posted to the main looper after it, one ran
	 * its layout pass as the next test's application was being set up, and that failed.
	 */
	@After
	public void letTheLastAnswersIn() {
		// Polls until 300 ms have passed since the server last answered.
		Await.until(() -> System.currentTimeMillis() - StubServer.lastServed() > 300);
	}

	/** Opens the screen a row starts, as the account screen does, and hands its result back. */
	private <T extends Activity> ActivityController<T> open(int row, Class<T> screen) {
		account.findViewById(row).performClick();
		started = shadowOf(account).getNextStartedActivity();
		// Asserts the row started the expected screen before that screen is built from the intent.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup();
	}

	private void save(Activity screen) {
		screen.findViewById(R.id.new_share).performClick();
		Await.until(screen::isFinishing);
		// The result code and intent go back as onActivityResult would deliver them, so the
		// account screen updates from them.
		shadowOf(account).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void theNameChangesOnTheServerInTheSessionAndOnTheAccountScreen() throws Exception {
		assertEquals("张三", ((TextView) account.findViewById(R.id.name)).getText().toString());
		ModifyNameActivity modify = open(R.id.name_rel, ModifyNameActivity.class).get();
		((EditText) modify.findViewById(R.id.name)).setText("李四");
		save(modify);
		assertEquals("李四", UserServer.user("u", "1001").optString("n"));
		assertEquals("李四", UserData.getUserName(account));
		assertEquals("李四", ((TextView) account.findViewById(R.id.name)).getText().toString());
		assertEquals(AccountActivity.MODIFY, shadowOf(account).getResultCode());
		UserServer.user("u", "1001").put("n", "张三");
	}

	@Test
	public void theGenderChanges() {
		ModifyGenderActivity modify = open(R.id.sex_rel, ModifyGenderActivity.class).get();
		// ms_rel chooses the gender the server stores as "g" "2".
		modify.findViewById(R.id.ms_rel).performClick();
		save(modify);
		assertEquals("2", UserServer.user("u", "1001").optString("g"));
		assertEquals("女士", ((TextView) account.findViewById(R.id.sex)).getText().toString());
	}

	@Test
	public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
		ModifyPwdActivity modify = open(R.id.pass_rel, ModifyPwdActivity.class).get();
		((EditText) modify.findViewById(R.id.old_pass)).setText("000000");
		((EditText) modify.findViewById(R.id.new_pass)).setText("abcdef");
		// A wrong old password is refused with a toast, and the server keeps "123456".
		modify.findViewById(R.id.new_share).performClick();
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您输入的密码与账户密码不一致，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", UserServer.user("u", "1001").optString("pwd"));

		((EditText) modify.findViewById(R.id.old_pass)).setText("123456");
		// With the right old password the screen finishes, and the server holds the new password
		// until the line below resets it.
		modify.findViewById(R.id.new_share).performClick();
		Await.until(modify::isFinishing);
		assertEquals("abcdef", UserServer.user("u", "1001").optString("pwd"));
		UserServer.user("u", "1001").put("pwd", "123456");
	}

	@Test
	public void theBoundPhoneChangesWithTheCodeSentToTheNewOne() throws Exception {
		ModifyBindPhoneActivity bind = open(R.id.phone_rel, ModifyBindPhoneActivity.class).get();
		((EditText) bind.findViewById(R.id.new_phone)).setText("13800138000");
		bind.findViewById(R.id.new_share).performClick();
		// The number already bound is refused with a field error before any code is sent.
		Await.until(() -> ((EditText) bind.findViewById(R.id.new_phone)).getError() != null);

		((EditText) bind.findViewById(R.id.new_phone)).setText("13911112222");
		bind.findViewById(R.id.new_share).performClick();
		ModifyBindPhoneKeyActivity key = Robolectric
				.buildActivity(ModifyBindPhoneKeyActivity.class, UserServer.awaitStarted(bind)).setup().get();
		// smsCode reads the code the server holds for the number; it is empty until one is sent.
		Await.until(() -> !UserServer.smsCode("13911112222").isEmpty());
		((EditText) key.findViewById(R.id.key)).setText(UserServer.smsCode("13911112222"));
		key.findViewById(R.id.new_share).performClick();
		// On a timeout, the failure message carries the last toast, the server's code, and the
		// entered key and its error.
		try { Await.until(key::isFinishing); } catch (AssertionError e) { throw new AssertionError(ShadowToast.getTextOfLatestToast() + " " + UserServer.smsCode("13911112222") + " " + ((EditText) key.findViewById(R.id.key)).getText() + ((EditText) key.findViewById(R.id.key)).getError()); }
		assertEquals("13911112222", UserServer.user("u", "1001").optString("b"));
		UserServer.user("u", "1001").put("b", "13800138000");
	}
}
