/*
 * Turns a scanned menu QR string into a print-menu request. printMenu has QRCodeUtil split the
 * string into key/value pairs and accepts only m equal to 2002 from a logged-in user. It posts pn,
 * sid and, when present, sn to Constant.PRINT_MENU through WebAPI while a cancelable loading
 * dialog is shown. A status of 1 from CheckCallback shows a toast and calls the listener, so
 * setOnCallBackListener has to be called before a request can succeed.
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
import com.garravio.brinotra.util.app.UserUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器请求打印菜单的传参，回调
 *
 */
public class FoodQRUtil {
    private Context context;
    private LoadingDialog printDialog;
    public static final int PRINT_MUNU_OK = 9000;
    public FoodQRCallBack callBack;

    public FoodQRUtil(Context context) {
        this.context = context;
    }

    public void setOnCallBackListener(FoodQRCallBack listener) {
        this.callBack = listener;
    }

    public interface FoodQRCallBack {
        void FoodCallBack();
    }

    public void printMenu(String resultString) {
        QRCodeUtil qu = new QRCodeUtil(context);
        HashMap<String, String> result = qu.resolveResult(resultString);
        String m = "";
        // Each pass reads the same key. So m ends as the value for "m", or null if the map has
        // entries but no "m", and stays "" for an empty map; isEmpty treats the null and "" cases
        // alike.
        for (int i = 0; i < result.size(); i++) {
            m = result.get("m");
            Common.println("m:" + m);
        }
        if (!TextUtils.isEmpty(m)) {
            // Any m other than 2002 is rejected with a toast. With 2002 but no login, no message
            // is shown and no request is sent.
            if (m.equals("2002")) {
                // 需登录
                if (UserUtil.isLogin(context)) {
                    String sid = result.get("sid");
                    String sn = result.get("sn");
                    final String pn = result.get("pn");
                    // The dialog is shown before sid and pn are checked, and is dismissed at once
                    // if either is empty.
                    printDialog = new LoadingDialog();
                    printDialog.progressDialogShowIsCancelable(context,
                            "处理中", new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    printDialog.progressDialogDismiss();
                                }
                            });
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("pn", pn);
                    map.put("sid", sid);
                    // 餐厅二维码没有
                    if (sn != null) {
                        map.put("sn", sn);
                    }
                    Common.println("pn==" + pn);
                    Common.println("sid==" + sid);
                    Common.println("sn==" + sn);
                    if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(pn)) {
                        printDialog.progressDialogDismiss();
                        Toast.makeText(context, "请扫描正确的二维码", Toast.LENGTH_LONG).show();
                    } else {
                        WebAPI.getInstance(context).requestPost(
                                Constant.PRINT_MENU, map,
                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String arg0) {
                                        Common.println(arg0);
                                        try {
                                            // Dismissing first means a JSONException, which is
                                            // only printed, still closes the dialog.
                                            printDialog.progressDialogDismiss();
                                            JSONObject jsonObject = new JSONObject(
                                                    arg0);
                                            int status = CheckCallback
                                                    .checkHttpResult(context,
                                                            jsonObject);
                                            // Status 1 gets a success toast and the callback; any
                                            // other status is shown through CheckCallback.Toast.
                                            if (status == 1) {
                                                Toast.makeText(context,
                                                        "已经成功打印菜单！",
                                                        Toast.LENGTH_LONG).show();
                                                callBack.FoodCallBack();
                                            } else {
                                                CheckCallback.Toast(context,
                                                        jsonObject);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError arg0) {
                                        // On a network error the dialog closes and only a log line
                                        // is written; the user sees no message.
                                        printDialog.progressDialogDismiss();
                                        Common.println("error:"
                                                + arg0.getMessage());
                                    }
                                });

                    }
                }
            } else {
                Toast.makeText(context, "请扫描正确的二维码！", Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(context, "请扫描正确的二维码！", Toast.LENGTH_LONG).show();
        }
    }
}
