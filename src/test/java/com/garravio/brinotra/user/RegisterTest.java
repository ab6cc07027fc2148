/*
 * Runs registration under Robolectric against StubServer. codeAndNext gets the texted code for a
 * phone and moves on, and the server's answer decides the next screen. The tests check the user
 * record the server then holds and the session stored on the device. A phone already registered is
 * refused by toast. Mall 21 puts the card form between the code and the password, and its chosen
 * values reach the server in coded form.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.HomeTest;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.data.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Registering: the phone, the code texted to it, (the mall card's form, where the mall asks for it) then a password; a phone already used is turned away. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Types the phone, gets a fresh code and taps next, but does not wait for the answer to next;
	 * callers wait for a toast or for the screen it starts.
	 */
	private static void codeAndNext(RegisterPhoneActivityV3 screen, String phone) {
		((EditText) screen.findViewById(R.id.phone)).setText(phone);
		UserServer.forgetCode(phone);
		screen.findViewById(R.id.get_code).performClick();
		Await.until(() -> !UserServer.smsCode(phone).isEmpty());
		((EditText) screen.findViewById(R.id.code)).setText(UserServer.smsCode(phone));
		screen.findViewById(R.id.next).performClick();
	}

	@Test
	public void aNewPhoneRegistersWithTheCodeItGets() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// No MainActivity runs here, so the mall's card setting it would store is put in place by
		// hand.
		UserServer.storeMallSetting(app);

		RegisterPhoneActivityV3 phone = Robolectric.buildActivity(RegisterPhoneActivityV3.class).setup().get();
		// This phone already belongs to a user, so the answer is a toast and the same screen stays
		// open for the next phone.
		codeAndNext(phone, "13800138000");
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您已经是用户了请直接登录", ShadowToast.getTextOfLatestToast());

		codeAndNext(phone, "13955556666");
		RegisterActivityV3 pass = Robolectric.buildActivity(RegisterActivityV3.class, UserServer.awaitStarted(phone)).setup().get();
		((EditText) pass.findViewById(R.id.pass)).setText("abc123");
		pass.findViewById(R.id.submit).performClick();
		Await.until(pass::isFinishing);
		JSONObject user = UserServer.user("b", "13955556666");
		assertEquals("abc123", user.optString("pwd"));
		assertEquals(user.optString("u"), UserData.getUserUID(app));
		assertEquals(user.optString("t2"), UserData.getUserToken(app));
	}

	@Test
	public void aMallThatOpensACardWithTheAccountAsksForTheCardsFields() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// The mall must be set before storeMallSetting, which looks the setting up by
		// Common.getMid.
		MallData.setMid(app, "21");
		UserServer.storeMallSetting(app);

		RegisterPhoneActivityV3 phone = Robolectric.buildActivity(RegisterPhoneActivityV3.class).setup().get();
		codeAndNext(phone, "13977778888");
		RegisterSettingActivity form = Robolectric.buildActivity(RegisterSettingActivity.class, UserServer.awaitStarted(phone)).setup().get();
		// The form's rows sit in one group in the order phone, name, gender, hobbies, which the
		// child indexes below rely on.
		ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(R.id.setting_lin)).getChildAt(0);
		assertEquals("13977778888", ((EditText) fields.getChildAt(0).findViewById(R.id.values)).getText().toString());
		((EditText) fields.getChildAt(1).findViewById(R.id.values)).setText("王五");
		HomeTest.withText(fields.getChildAt(2), "女").performClick();
		fields.getChildAt(3).performClick();
		Dialog hobbies = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) hobbies.findViewById(R.id.list);
		// Choosing list positions 0 and 2 shows their names joined by a comma. The server gets
		// Hobby as 1|3|: each position plus one, with a bar after it.
		choices.performItemClick(null, 0, 0);
		choices.performItemClick(null, 2, 2);
		hobbies.findViewById(R.id.submit).performClick();
		assertEquals("购物,美食", ((TextView) fields.getChildAt(3).findViewById(R.id.values)).getText().toString());
		form.findViewById(R.id.next).performClick();
		Intent toPass = UserServer.awaitStarted(form);
		RegisterActivityV3 pass = Robolectric.buildActivity(RegisterActivityV3.class, toPass).setup().get();
		((EditText) pass.findViewById(R.id.pass)).setText("pw2121");
		pass.findViewById(R.id.submit).performClick();
		Await.until(pass::isFinishing);
		// The two screens are built separately, so the password screen's result reaches the form
		// only by handing it back here; the form then finishes with 1000.
		shadowOf(form).receiveResult(toPass, shadowOf(pass).getResultCode(), null);
		assertEquals(1000, shadowOf(form).getResultCode());
		JSONObject user = UserServer.user("b", "13977778888");
		// Compared as text, so key order and the coded values count too: gender 女 is sent as 2.
		assertEquals("{\"Mobile\":\"13977778888\",\"Name\":\"王五\",\"Gender\":\"2\",\"Hobby\":\"1|3|\"}", user.getJSONObject("card").toString());
		assertEquals(user.optString("u"), UserData.getUserUID(app));

		// Mall 21 logs in with a password only: the one set in step 3.
		UserData.exitLogin(app);
		LoginActivityV3 login = Robolectric.buildActivity(LoginActivityV3.class).setup().get();
		((EditText) login.findViewById(R.id.name)).setText("13977778888");
		((EditText) login.findViewById(R.id.pass)).setText("pw2121");
		login.findViewById(R.id.login).performClick();
		Await.until(login::isFinishing);
		assertEquals(user.optString("u"), UserData.getUserUID(app));
	}
}
