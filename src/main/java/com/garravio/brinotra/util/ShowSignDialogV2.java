/*
 * Runs a check-in request and shows its result. indoorSign first decides whether the user is
 * indoor, using a one-shot location request when Common.isLocation allows it, and keeps the answer
 * in the static isIndoor flag. It then takes one of two paths. clickSignIn shows a loading dialog,
 * posts the check-in, and on success calls the listener and opens MySignActivity with the
 * response. sign posts the same request without a loading dialog and opens the full-screen result
 * dialog from showDialog only for a qualifying reply; the close and showLog listeners go to that
 * dialog's cancel and record-link views.
 */
package com.garravio.brinotra.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.user.checkin.MySignActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.garvotro.lib.bean.location.MapLocation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowSignDialogV2 {
	/**
	 * Result dialog created by showDialog; it stays null until a sign reply shows one, which is
	 * why dialogDismiss checks for null.
	 */
	private Dialog dialog;
	/**
	 * Loading dialog of the current clickSignIn call, kept in a field so the response and error
	 * callbacks can close it.
	 */
	private LoadingDialog clickSignInDialog;

	/**
	 * Static, so it is shared by every instance; indoorSign resets it before each check-in.
	 */
	public static boolean isIndoor = false;

	public void dialogDismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Builds the dialog from the reply fields photo, msg, notice and title; optString returns an
	 * empty string for a missing key, so absent fields show blank text instead of throwing.
	 */
	private void showDialog(final Context context, JSONObject jObj,
			final View.OnClickListener close, final View.OnClickListener showLog) {
		dialog = new Dialog(context, R.style.FullScreenDialog);
		dialog.setContentView(R.layout.sign_checkin_dialog);

		final ImageView checkImg = (ImageView) dialog
				.findViewById(R.id.checkin_img);
		TextView checkTitle = (TextView) dialog.findViewById(R.id.checkin_title);
		TextView checkInfo = (TextView) dialog.findViewById(R.id.checkin_info);
		TextView checkNotice = (TextView) dialog
				.findViewById(R.id.checkin_notice);
		TextView checkCancel = (TextView) dialog
				.findViewById(R.id.checkin_cancel_btn);
		TextView checkShowLog = (TextView) dialog
				.findViewById(R.id.checkin_show_log);

		String photo = jObj.optString("photo");
		String msg = jObj.optString("msg");
		String notice = jObj.optString("notice");
		String title = jObj.optString("title");

		checkInfo.setText(msg);
		checkNotice.setText(notice);

		checkTitle.setText(title);

		// The photo is fetched asynchronously only when the field is non-empty; on an error or a
		// null bitmap the image view keeps whatever the layout set.
		if (!TextUtils.isEmpty(photo)) {

			DownImage.getInstance(context).singleDownloadImgFull(photo,
					new ImageLoader.ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							Bitmap bitmap = response.getBitmap();
							if (bitmap != null) {
								checkImg.setImageBitmap(bitmap);
							}
						}
					});
		}

		checkCancel.setOnClickListener(close);
		// The record link text is underlined through Html.fromHtml, and a click runs the caller's
		// showLog listener.
		checkShowLog.setText(Html.fromHtml("<u>查看我的签到记录</u>"));
		checkShowLog.setOnClickListener(showLog);
		dialog.show();
	}

	/**
	 * Entry point: sets the indoor flag, then goes to clickSignIn when isClickSign is true and to
	 * sign otherwise. The request is sent in every branch; only the im value changes.
	 */
	public void indoorSign(final Context context, final boolean isClickSign,
			final View.OnClickListener close, final View.OnClickListener showLog,
			final StartActivityUtil.SignSuccessLinstener signSuccessListener) {
		// Without location permission or service, the check-in still goes out as not indoor.
		isIndoor = false;
		boolean isLocation = Common.isLocation(context);

		if (isLocation) {

			SingleLocation.getInstance(context).requestLocation(
					new SingleLocation.SingleLocationListener() {

						@Override
						public void onSingleLocationLocation(
								boolean indoorLocation,
								MapLocation outdoorLocation) {
							// The location request is one-shot, so updates stop as soon as the
							// first result arrives and before the check-in is sent.
							SingleLocation.getInstance(context)
									.stopLocation();
							// An indoor result with a missing or invalid location is checked in
							// as not indoor.
							if (indoorLocation && outdoorLocation != null
									&& outdoorLocation.isValid()) {
								// The two branches call the same methods and differ only in
								// whether isIndoor was set first, which the request then sends as
								// im.
								isIndoor = true;
								if (isClickSign) {
									clickSignIn(context, close, showLog, signSuccessListener);
								} else {
									sign(context, close, showLog);
								}
							} else {
								if (isClickSign) {
									clickSignIn(context, close, showLog, signSuccessListener);
								} else {
									sign(context, close, showLog);
								}
							}
						}
					});

		} else {
			if (isClickSign) {
				clickSignIn(context, close, showLog, signSuccessListener);
			} else {
				sign(context, close, showLog);
			}
		}
	}
	
	/**
	 * Interactive check-in: shows a cancellable loading dialog, posts USER_CHECKIN with im, and on
	 * a successful result notifies the listener and opens MySignActivity.
	 */
	private void clickSignIn(final Context context, final View.OnClickListener close, final View.OnClickListener showLog, final StartActivityUtil.SignSuccessLinstener signSuccessListener) {
		clickSignInDialog = new LoadingDialog();
		clickSignInDialog.progressDialogShow(context, "加载中请耐心等待...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling only dismisses the loading dialog; the request keeps running, and its
                // callbacks still call progressDialogClose.
                dialog.dismiss();
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        // im is 1 only when the location step set isIndoor; for example, a device with location
        // turned off sends im=0.
        if (isIndoor) {
        	map.put("im", "1");
		} else {
			map.put("im", "0");
		}
        WebAPI.getInstance(context).requestPost(Constant.USER_CHECKIN, map, false,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	clickSignInDialog.progressDialogClose();
                        Common.println("签到:" + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // The whole reply goes to checkHttpResult, and its return value
                            // decides the flow: anything other than 1 returns early, so neither
                            // the success listener nor MySignActivity runs.
                            int m = CheckCallback.checkHttpResult(context, jObj);
                            
                            String title = jObj.optString("title");
                            String msg = jObj.optString("msg");
                            int ischeckin = jObj.optInt("ischeckin");
                            
                            if (m != 1) {
                            	return;
							}
                            
                            signSuccessListener.onSignSuccess();
                            
                            Intent intent = new Intent(context, MySignActivity.class);
                            // The full reply JSON is passed as the string extra data for
                            // MySignActivity to read.
                            intent.putExtra("data", jObj.toString());
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            // A body that is not valid JSON is only logged; the loading dialog was
                            // already closed at the top of the callback.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	// Network failures close the loading dialog and log the HTTP status when
                    	// the server answered; the user sees no message.
                    	clickSignInDialog.progressDialogClose();
                        if (error.networkResponse != null) {
                            Common.println("::sign::" + error.networkResponse.statusCode);
                        }
                    }
                });
	}
	
	//获取是否需要弹出签到
	// 1 显示 0 不显示
	private void sign(final Context context, final View.OnClickListener close, final View.OnClickListener showLog) {
		Map<String, String> map = new HashMap<String, String>();
		if (isIndoor) {
        	map.put("im", "1");
		} else {
			map.put("im", "0");
		}
		
		// The request uses the application context, and the caller's context is used only to show
		// the result dialog.
		WebAPI.getInstance(BrinotraApplication.getInstance().getApplicationContext()).requestPost(Constant.USER_CHECKIN, map, false,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println("签到:" + response);
						try {
							JSONObject jObj = new JSONObject(response);
							int m = jObj.optInt("m");
							String title = jObj.optString("title");
							// The dialog opens only when m is 1 and title is non-empty; for
							// example, m of 1 with an empty title shows nothing, and a null
							// context also prevents it.
							if (m == 1 && !TextUtils.isEmpty(title) && context != null) {
								showDialog(context, jObj, close, showLog);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged, with the status code when a response exists.
						if (error.networkResponse != null) {
							Common.println("::sign::" + error.networkResponse.statusCode);
						}
					}
				});
	}
}
