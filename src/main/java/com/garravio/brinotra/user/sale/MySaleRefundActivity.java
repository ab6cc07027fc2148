/*
 * Reuses the whole refund flow and only switches it to the flash-sale URLs and the sale details
 * screen.
 */
package com.garravio.brinotra.user.sale;

import com.garravio.brinotra.user.groupon.MyRefundReasonActivity;

/** 申请退款 of a flash-sale voucher ("cid"): the refund request for sales. */
public class MySaleRefundActivity extends MyRefundReasonActivity {

	@Override
	protected int getType() {
		return 1;
	}
}
