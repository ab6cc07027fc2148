/* Stand-in for the UnionPay payment plugin's entry (the SDK can't be had here): opens the stand-in pay screen, which answers
 * unpaid unless a test has set it paid (see com.unionpay.uppay.PayActivity). */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** The request code that the pay screen answers with. */
	public static final int PAY_REQUEST = 10;

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, PAY_REQUEST);
		return 0;
	}
}
