/*
 * Sets the agreement's title and address on its own intent, then lets the plain web screen show
 * it.
 */
package com.garravio.brinotra.webview;

import android.os.Bundle;

import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;

/** The mall's user agreement, opened from the register and reset-password screens. */
public class RegisterPactWebViewActivity extends OpenUrlWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getApi() chooses the test host, and the mall's mid fills %s.
		String url = Constant.getApi() ? "http://test.m.vendor.example/user/pact?mid=%s&t=1"
				: "http://m.vendor.example/user/pact?mid=%s&t=1";
		getIntent().putExtra("title", "用户协议");
		getIntent().putExtra("url", String.format(url, Common.getMid(this)));
		// Called last because the parent's onCreate reads the extras just set.
		super.onCreate(savedInstanceState);
	}
}
