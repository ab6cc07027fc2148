package com.garravio.brinotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theMainScreenStoresTheServedMallAndItsConfiguration() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();
		Await.until(() -> new MallConfigDB(app).getMallConfig() != null && new MallInfoDB(app).getMallInfo() != null);
		assertEquals("示例购物中心", new MallInfoDB(app).getMallInfo().getName());
		MallConfig config = new MallConfigDB(app).getMallConfig();
		assertTrue(config.getMovie());
		assertFalse(config.isShopWait());
	}
}
