/*
 * Starts check-ins from an Activity. clickSign records a user-action event and runs the
 * interactive check-in, but only for a logged-in user; the public sign runs the check-in that
 * shows the result dialog. Both reach the private sign, which creates a ShowSignDialogV2 and
 * passes it a close listener plus a record-link listener that opens MySignWebViewActivity.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.MySignWebViewActivity;

public class SignUtil {
	public static void clickSign(Context context, StartActivityUtil.SignSuccessLinstener signSuccessListener) {
		if (UserUtil.isLogin(context)) {
			// The context is cast to Activity here and in the record-link listener, so callers
			// must pass an Activity.
			Common.uploadBehavior(context, UserActions.UserActionEnum.UserSign,
					((Activity) context).getLocalClassName());
			sign(context, true, signSuccessListener);
		}
	}
	
	
	public static void sign(final Context context, final StartActivityUtil.SignSuccessLinstener signSuccessListener) {
		sign(context, false, signSuccessListener);
	}
	
	private static void sign(final Context context, boolean isClickSign, final StartActivityUtil.SignSuccessLinstener signSuccessListener) {
		// A new ShowSignDialogV2 is made per call, and both listeners capture it, so each
		// dismisses the dialog that this call showed.
		final ShowSignDialogV2 ssd = new ShowSignDialogV2();
		ssd.indoorSign(context, isClickSign, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ssd.dialogDismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ssd.dialogDismiss();
				Intent intent = new Intent(context,
						MySignWebViewActivity.class);
				intent.putExtra("preActivity",
						((Activity) context).getLocalClassName());
				((Activity) context).startActivity(intent);
			}
		}, signSuccessListener);
	}

}
