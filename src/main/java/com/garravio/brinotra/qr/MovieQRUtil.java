/*
 * Requests ticket issue from a scanned movie QR string. getTicketInfo has QRCodeUtil parse the
 * string, needs non-empty id and oid, and posts both to Constant.GET_TICKET_INFO through WebAPI
 * behind a cancelable loading dialog. On status 1 it shows a toast and calls the listener from
 * setOnCallBackListener, which must be set before a request can succeed.
 */
package com.garravio.brinotra.qr;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电影出票的传参，回调
 *
 */
public class MovieQRUtil {
    private Context context;
    private LoadingDialog dialog;
    /**
     * Package-private, so classes in this package can also assign it directly.
     */
    MovieQRCallBack callBack;

    public MovieQRUtil(Context context) {
        this.context = context;
    }

    public void setOnCallBackListener(MovieQRCallBack listener) {
        this.callBack = listener;
    }

    public interface MovieQRCallBack {
        void MoviewCallBack();
    }
    public void getTicketInfo(String resultString) {
        QRCodeUtil qu = new QRCodeUtil(context);
        HashMap<String, String> hMap = qu.resolveResult(resultString);
        String id = hMap.get("id");
        String oid = hMap.get("oid");
        // If either key is missing or empty, it stops here with a toast and sends no request.
        if (TextUtils.isEmpty(oid) || TextUtils.isEmpty(id)) {
            Toast.makeText(context, "请扫描正确的二维码", Toast.LENGTH_LONG).show();
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("oid", oid);
            map.put("id", id);

            dialog = new LoadingDialog();
            // The cancel action only hides the dialog. The request is not cancelled, so its
            // response still shows toasts and calls the listener.
            dialog.progressDialogShowIsCancelable(context, "处理中",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.progressDialogDismiss();
                        }
                    });
            WebAPI.getInstance(context).requestPost(Constant.GET_TICKET_INFO,
                    map, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String arg0) {
                            Common.println(arg0);
                            try {
                                // Dismissing before parsing keeps a parse failure, which is only
                                // printed, from leaving the dialog open.
                                dialog.progressDialogDismiss();
                                JSONObject jsonObject = new JSONObject(arg0);
                                int status = CheckCallback.checkHttpResult(context,
                                        jsonObject);
                                if (status == 1) {
                                    Toast.makeText(context, "已经成功出票！",
                                            Toast.LENGTH_LONG).show();
                                    callBack.MoviewCallBack();
                                } else {
                                    CheckCallback.Toast(context, jsonObject);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            // On a network error the dialog closes and only a log line is written;
                            // no toast is shown.
                            dialog.progressDialogDismiss();
                            Common.println("error:" + arg0.getMessage());
                        }
                    });
        }
    }

}
