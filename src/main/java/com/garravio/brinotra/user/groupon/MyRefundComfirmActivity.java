/*
 * Confirmation screen after a refund request: it only sets its result and closes on any tap.
 */
package com.garravio.brinotra.user.groupon;

import android.os.Bundle;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.header.Header;

/**
 * 退款申请已提交: shown once a refund was asked. However it is left, it answers REFUND_REASON
 * (1000), so the refund screen hands the refund on to its caller.
 */
public class MyRefundComfirmActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_refund_comfirm);
		// Set before anything else so every exit returns this code, whether through the header,
		// the done button or the system back key. The refund screen waits for this code so it can
		// close as well.
		setResult(MyRefundReasonActivityV2.REFUND_REASON);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("退款申请");
		header.setLeftClickListener(this);
		findViewById(R.id.refund_comfirm_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both the header and the done button are routed here.
		finish();
	}
}
