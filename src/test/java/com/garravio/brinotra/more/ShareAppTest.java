/*
 * Tests the two ways of sharing: the share-app screen, and a coupon shared from its details
 * through the share dialog. setUp starts the stub server and makes a new web API through Pages.
 * Both tests end at the toast shown when sharing starts.
 */
package com.garravio.brinotra.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.webview.Pages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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
		// The download code is drawn once the image view has a drawable.
		Await.until(() -> ((ImageView) share.findViewById(R.id.shareapp_code_v2)).getDrawable() != null);
		share.findViewById(R.id.shareapp_weixinfriend_v2).performClick();
		assertEquals("开始分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCouponIsSharedFromItsDetailsThroughTheShareDialog() throws Exception {
		PreferentialDetailsActivityV3 coupon = Robolectric.buildActivity(PreferentialDetailsActivityV3.class,
				new Intent().putExtra("pid", 101)).setup().get();
		Await.until(() -> "Coffee 20 off 100".equals(((TextView) coupon.findViewById(R.id.name)).getText().toString()));
		// new_share on the coupon screen opens the share dialog; its cricle button starts sharing.
		coupon.findViewById(R.id.new_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.cricle).performClick();
		assertEquals("开始分享", ShadowToast.getTextOfLatestToast());
	}
}
