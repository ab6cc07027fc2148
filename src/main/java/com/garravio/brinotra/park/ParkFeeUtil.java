/*
 * Runs the parking payment flow for a host Activity. parkFee asks the server about a current fee
 * and opens ParkingPaymentActivity directly when it answers m == 1; otherwise it opens
 * CaptureActivity for a result. The host must forward that result's Intent to onActivityResult,
 * which opens ParkingPaymentActivity with the scanned string.
 */
package com.garravio.brinotra.park;

import android.app.Activity;
import android.content.Intent;

import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkFeeUtil {
	private LoadingDialog dialog;
	private Activity mActivity;

	public ParkFeeUtil(Activity activity) {
		mActivity = activity;
	}

	public void parkFee() {
		// A new dialog replaces the field on each call, and both the success and the error
		// callback dismiss it.
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(mActivity, "处理中");

		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_CAR_PARK_FEE,
				map, new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						dialog.progressDialogDismiss();
						Common.println(arg0);

						try {
							JSONObject object = new JSONObject(arg0);
							if (object.optInt("m") == 1) {
								Intent intent = new Intent(mActivity,
										ParkingPaymentActivity.class);
								mActivity.startActivity(intent);
							} else {
								Intent intent = new Intent(mActivity,
										CaptureActivity.class);
								mActivity.startActivityForResult(intent, 1234);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.progressDialogDismiss();
					}
				});
	}

	public void onActivityResult(Intent data) {
		// With a null Intent nothing opens; otherwise the scanner's "str" extra is passed on as
		// the "barcode" extra.
		if (data != null) {
			String str = data.getStringExtra("str");

			Common.println("str::::::::::::" + str);
			Intent intent = new Intent(mActivity, ParkingPaymentActivity.class);
			intent.putExtra("barcode", str);
			mActivity.startActivity(intent);
		}
	}

}
