/*
 * Checks that UserData.exitLogin sets uid, token, phone and password to "" but keeps the mall id
 * set through MallData, and that the uid is stored under "uid" in the "user" shared preferences.
 */
package com.garravio.brinotra.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

	@Test
	public void theSessionLastsUntilLogOut() {
		Application app = RuntimeEnvironment.getApplication();
		UserData.setUserUID(app, "1001");
		UserData.setUserToken(app, "t-1001");
		UserData.setUserPhone(app, "13812345678");
		UserData.setUserPwd(app, "secret");
		MallData.setMid(app, "21");
		assertEquals("t-1001", UserData.getUserToken(app));
		assertEquals("1001", app.getSharedPreferences("user", 0).getString("uid", null));

		UserData.exitLogin(app);
		assertEquals("", UserData.getUserToken(app));
		assertEquals("", UserData.getUserUID(app));
		assertEquals("", UserData.getUserPhone(app));
		assertEquals("", UserData.getUserPwd(app));
		// The mall id is not cleared with the user, so the chosen mall outlives the logout.
		assertEquals("21", MallData.getMid(app));
	}
}
