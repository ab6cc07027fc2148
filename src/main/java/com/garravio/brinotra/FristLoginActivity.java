/*
 * Inflates the introduction page and wires its enter button to open the package's launcher
 * activity.
 */
package com.garravio.brinotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Shown once, after the first Wi-Fi log-in: a page that introduces the app, whose button enters
 * the main screen (the launcher activity).
 */
public class FristLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frist_login);
		findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The package's launch intent reopens the app's main entry screen; finish then
				// removes this page, so back never returns to it.
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				startActivity(intent);
				finish();
			}
		});
	}
}
