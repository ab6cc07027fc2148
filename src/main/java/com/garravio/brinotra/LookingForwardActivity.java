/*
 * Shows the placeholder layout under a header titled with the looking_forward string. The header's
 * left button closes the screen.
 */
package com.garravio.brinotra;

import android.os.Bundle;
import android.view.View;

import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.header.Header;

/**
 * "敬请期待": shown in place of a feature that the mall has not opened yet (its *Wait flag in the
 * mall configuration, or a page the mall lacks); back returns to the caller.
 */
public class LookingForwardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.looking_forward_activity);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText(getString(R.string.looking_forward));
		header.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
