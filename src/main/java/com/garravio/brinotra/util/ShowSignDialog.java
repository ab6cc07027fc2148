/*
 * Runs a user check-in and shows the result in a dialog. indoorAndSign tries a one-off location
 * fix when location is available and marks the check-in as indoor only for a valid fix. It then
 * calls sign, which posts the check-in with that flag. A successful reply with a title opens
 * showDialog, a full-screen dialog with the returned text, an optional downloaded photo and the
 * caller's close and show-log click handlers. dialogDismiss closes the most recent dialog.
 */
package com.garravio.brinotra.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.location.SingleLocation;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.garvotro.lib.bean.location.MapLocation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到时显示图片
 */
public class ShowSignDialog {
    /**
     * Replaced by each showDialog call, so dialogDismiss closes only the latest dialog.
     */
    private Dialog dialog;
    /**
     * Static, so it is shared by all instances; indoorAndSign resets it before each sign-in.
     */
    public static boolean isIndoor = false;

    public void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    private void sign(final Context context, View.OnClickListener close, View.OnClickListener showLog) {
        Map<String, String> data = new HashMap<String, String>();
        // Sent as "im": 1 when the last location fix was valid, 0 otherwise.
        if (isIndoor) {
            data.put("im", "1");
        } else {
            data.put("im", "0");
        }
        // The request uses the application context, while the caller's context is kept only to
        // build the dialog.
        WebAPI.getInstance(BrinotraApplication.getInstance().getApplicationContext()).requestPost(Constant.USER_CHECKIN, data, false, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println("签到:" + response);
                try {
                    JSONObject jObj = new JSONObject(response);

                    int m = jObj.optInt("m");
                    String title = jObj.optString("title");
                    // A reply without a title shows nothing, even when "m" is 1.
                    if (m == 1 && !TextUtils.isEmpty(title)) {
                        if (context != null) {
                            showDialog(context, jObj, close, showLog);
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    Common.println("::sign::" + error.networkResponse.statusCode);
                }
            }
        });

    }

    private void showDialog(final Context context, JSONObject jObj, View.OnClickListener close, View.OnClickListener showLog) {
        dialog = new Dialog(context, R.style.FullScreenDialog);
        dialog.setContentView(R.layout.sign_checkin_dialog);

        ImageView checkImg = (ImageView) dialog.findViewById(R.id.checkin_img);
        TextView checkTitle = (TextView) dialog.findViewById(R.id.checkin_title);
        TextView checkInfo = (TextView) dialog.findViewById(R.id.checkin_info);
        TextView checkNotice = (TextView) dialog.findViewById(R.id.checkin_notice);
        TextView checkCancel = (TextView) dialog.findViewById(R.id.checkin_cancel_btn);
        TextView checkShowLog = (TextView) dialog.findViewById(R.id.checkin_show_log);

        String photo = jObj.optString("photo");
        String msg = jObj.optString("msg");
        String notice = jObj.optString("notice");
        String title = jObj.optString("title");

        checkInfo.setText(msg);
        checkNotice.setText(notice);
        checkTitle.setText(title);

        // The photo loads asynchronously; the callback can fire first with a null bitmap before
        // the image arrives, and the null check skips that call.
        if (!TextUtils.isEmpty(photo)) {
            DownImage.getInstance(context).singleDownloadImgFull(photo, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        checkImg.setImageBitmap(bitmap);
                    }
                }
            });
        }

        checkCancel.setOnClickListener(close);

        // Html.fromHtml renders the link text underlined.
        checkShowLog.setText(Html.fromHtml("<u>查看我的签到记录</u>"));
        checkShowLog.setOnClickListener(showLog);
        dialog.show();
    }

    /**
     * 如果在商场内 则室内定位后签到，如果不在商场内，则直接签到
     */
    public void indoorAndSign(final Context context, View.OnClickListener close, View.OnClickListener showLog) {
        isIndoor = false;
        // When Common.isLocation reports false, the check-in is sent at once with im=0.
        boolean isLoc = Common.isLocation(context);
        if (isLoc) {
            SingleLocation.getInstance(context).requestLocation(new SingleLocation.SingleLocationListener() {
                @Override
                public void onSingleLocationLocation(boolean isOk, MapLocation appLoc) {
                    // The locator is stopped on its first callback, so each check-in uses at most
                    // one fix.
                    SingleLocation.getInstance(context).stopLocation();
                    // A successful call with an invalid or null location, like a failed locate,
                    // falls back to an outdoor check-in.
                    if (isOk) {
                        if (appLoc != null && appLoc.isValid()) {
                            isIndoor = true;
                        }
                        sign(context, close, showLog);
                    } else {
                        sign(context, close, showLog);
                    }

                }
            });

        } else {
            sign(context, close, showLog);
        }
    }
}
