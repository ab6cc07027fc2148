package com.garravio.brinotra.more;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.webview.Pages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Pages.newWebApi();
	}

	@Test
	public void shareScreenDrawsTheDownloadCodeAndSharesThroughTheShareSdk() throws Exception {
		ShareAppAcitivity_v2 share = Robolectric.buildActivity(ShareAppAcitivity_v2.class).setup().get();
		Await.until(() -> ((ImageView) share.findViewById(R.id.shareapp_code_v2)).getDrawable() != null);
		share.findViewById(R.id.shareapp_weixinfriend_v2).performClick();
		assertEquals("开始分享", ShadowToast.getTextOfLatestToast());
	}
}
