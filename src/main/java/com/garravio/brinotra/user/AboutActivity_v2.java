/*
 * Shows the about page, with a header whose back button finishes the activity and a label joining
 * the app name and installed version name with a space.
 */
package com.garravio.brinotra.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.widget.header.Header;

/**
 * "About" from the more screen: the app's name and the version installed.
 */
public class AboutActivity_v2 extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_v2);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("关于我们");
		// The activity itself handles the header's left button, which onClick recognises by the
		// new_back id.
		header.setLeftClickListener(this);
		((TextView) findViewById(R.id.version)).setText(getString(R.string.app_name) + " " + SystemInfoUtil.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
