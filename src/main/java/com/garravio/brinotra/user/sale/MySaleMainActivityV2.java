/*
 * Hosts a single MySaleWaitFragmentV2, created with this activity as its context and placed in
 * fra_wait. Screens started from that context report back to this activity's onActivityResult.
 * There they are routed to the fragment's handlers by result code alone.
 */
package com.garravio.brinotra.user.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.webview.BaiduPaymentWebView;
import com.garravio.brinotra.widget.header.Header;

/**
 * 特卖订单: hosts the unpaid sale orders (MySaleWaitFragmentV2) and hands it what comes back to
 * this activity: the chosen pay way (2222), a cancelled order (5000) and the payment results.
 */
public class MySaleMainActivityV2 extends BaseFragmentActivity {

	private MySaleWaitFragmentV2 waitFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sale_main_v2);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("特卖订单");
		header.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		waitFragment = new MySaleWaitFragmentV2(this);
		// commitAllowingStateLoss lets the commit go ahead even after state was saved, at the cost
		// of losing the transaction on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.fra_wait, waitFragment, "wait")
				.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is ignored; the result code alone picks the handler.
		if (resultCode == 2222) {
			waitFragment.payTypeResult();
		} else if (resultCode == MySaleDetailsActivityV2.CALCEN_ORDER) {
			waitFragment.cancleOrderResult(data);
		} else if (resultCode == BaiduPaymentWebView.BAI_DU_PAYMENT) {
			waitFragment.baiduPayResult(data);
		} else {
			waitFragment.unionPayResult(data);
		}
	}
}
