/*
 * Fills in the title and page address, then hands over to the plain web screen.
 */
package com.garravio.brinotra.webview;

import android.os.Bundle;

import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;

/** The mall's VIP card instructions (the members' rights), opened from the card and user screens. */
public class MallVipCardInstructionsWebViewActivity extends OpenUrlWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Constant.getApi() picks the test host over the live one, and the current mall's mid
		// fills %s.
		String url = Constant.getApi() ? "http://test.portal.example/MallCard/instructions?mid=%s&t=1"
				: "http://portal.example/MallCard/instructions?mid=%s&t=1";
		// Set before super.onCreate, which reads both extras.
		getIntent().putExtra("title", "会员卡说明");
		getIntent().putExtra("url", String.format(url, Common.getMid(this)));
		super.onCreate(savedInstanceState);
	}
}
