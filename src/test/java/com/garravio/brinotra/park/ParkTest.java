package com.garravio.brinotra.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.user.park.MyParkingBindActivity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ParkTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Data.find(Data.file("users").optJSONArray("users"), "u", "1001").put("t2", "t-1001");
		UserData.setUserUID(RuntimeEnvironment.getApplication(), "1001");
		UserData.setUserToken(RuntimeEnvironment.getApplication(), "t-1001");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void bindASecondPlate() throws JSONException {
		MyParkingBindActivity bind = Robolectric.buildActivity(MyParkingBindActivity.class).setup().get();
		Await.until(() -> text(bind, R.id.car_plate_one).equals("京A12345"));
		assertFalse(bind.findViewById(R.id.save_one).isClickable());

		((EditText) bind.findViewById(R.id.car_plate_two)).setText("京A12345");
		bind.findViewById(R.id.save_two).performClick();
		Await.until(() -> "该车牌已绑定".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) bind.findViewById(R.id.car_plate_two)).setText("京C88888");
		bind.findViewById(R.id.save_two).performClick();
		Await.until(() -> "车牌号保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[\"京A12345\",\"京C88888\"]", Data.file("park").getJSONObject("plates").getJSONArray("1001").toString());
	}
}
