/*
 * Routes a scanned QR string to an action. Strings containing "/qr" are split into query fields
 * and dispatched on their "m" code. Strings containing "mallcooapp" become a web-view widget
 * payload handed to the caller's click listener. Anything else goes to QRCodeUtil.checkOther.
 * checkQR must run first, because it creates the QRCodeUtil and stores the callback that the other
 * methods use. Two "m" branches post to the server through WebAPI and hold a LoadingDialog in the
 * dialog field until a Volley listener dismisses it.
 */
package com.garravio.brinotra.qr;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.MallVipPointsPicturesActivity;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多功能二维码识别工具类
 *
 */
public class MultiQRUtil {

    /**
     * Used for toasts, dialogs, starting activities and the WebAPI singleton, so it must be able
     * to show UI.
     */
    private Context context;
    /**
     * Recreated on every checkQR call. redeem and the private branches read it without checking
     * it, so redeem must not be called before checkQR.
     */
    QRCodeUtil qrCodeUtil;
    /**
     * Holds the progress dialog of the latest request. Each request replaces it, and its listeners
     * dismiss whatever the field holds when they run.
     */
    private LoadingDialog dialog;
    /**
     * Set by checkQR. Only a successful integrationActivities response invokes it.
     */
    public MultiQRCallBack callBack;


    public MultiQRUtil(Context context){
        this.context = context;

    }
    /**
     * Filled from the integration-activity response only, then passed to callBack.
     */
    private String url;
    private String message;
    private String name;
    /**
     * eventID and eventSid are parsed from peid and sid before the request is sent. They keep the
     * last scanned values even when the request fails.
     */
    public int eventID;
    public int eventSid;
    /**
     * The "/qr" test runs before the "mallcooapp" test, so a string containing both is handled by
     * redeem.
     */
    public void checkQR(final String result, MultiQRCallBack multiQRCallBack, HomeWidgetUtil.IClickListener iClickListener){
        callBack = multiQRCallBack;
        qrCodeUtil = new QRCodeUtil(context);
        if (result.contains("/qr")) {
            //商城二维码
            redeem(result);
        } else if(result.contains("mallcooapp")){
            //app特有的二维码
            String parameters = Common.getQuery(result);
            try {
                // The query from Common.getQuery is wrapped under "parameters" and rebuilt as an
                // APP_LOCATION_WEB_VIEW widget object for the listener.
                JSONObject params = new JSONObject();
                params.put("parameters",parameters);
                JSONObject  jo  = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW,params);
                // The listener is optional. With null, the payload is built and then dropped.
                if(iClickListener != null) {
                    iClickListener.clickListener(jo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Anything else, such as plain links, phone numbers and e-mail addresses, is
            // classified by QRCodeUtil.
            qrCodeUtil.checkOther(result);
        }
    }

    public void redeem(String result) {
        String m = "";
        // When the map has no "m" key, or is empty, m ends up null or "". Both fail the isEmpty
        // test and fall through to checkOther.
        HashMap<String,String> map = qrCodeUtil.resolveResult(result);
        for (int i = 0; i < map.size() ;i++) {
            m = map.get("m");

        }
        Common.println("qrM:"+m);
        if (!TextUtils.isEmpty(m)) {
            if (m.equals("2001")) {
                // When the user is not logged in, the 2001 branch does nothing at all: no request
                // and no toast.
                if (UserUtil.isLogin(context)) {
                    //自助积分
                    scoringConversion(result);
                }
            } else if (m.equals("2002")) {
                //打开商铺详情
                openShopDetails(result);
            } else if (m.equals("2003")) {
                //商圈地址打开网页
                qrCodeUtil.openWeb(result);
            } else if (m.equals("2004")) {
                //整合活动,集章
                integrationActivities(result);
            } else {
                // Any other non-empty m code is rejected with a toast.
                Toast.makeText(context, "请扫描正确的二维码！", Toast.LENGTH_LONG).show();
            }
        } else {
            //商品等其它二维码
            qrCodeUtil.checkOther(result);
        }
    }

    /**
     * 打开商铺页
     */
    private void openShopDetails(String result) {
        // sid and mid are passed as int extras, so both must parse as decimal integers.
        HashMap<String,String> hMap = qrCodeUtil.resolveResult(result);
        String sid = hMap.get("sid");
        String mid = hMap.get("mid");
        //判断sid、mid 不能为空
        if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(mid)) {
            Intent intent = new Intent(context, ShopDetailsActivityV4.class);
            intent.putExtra("sid", Integer.parseInt(sid));
            intent.putExtra("mid",Integer.parseInt(mid));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "请扫描正确的二维码！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 积分转换扫二维码
     */
    private void scoringConversion(String result) {
        // The spinner appears before d is checked, so the empty-d branch below must dismiss it
        // itself.
        dialog = new LoadingDialog();
        dialog.progressDialogShow(context);
        HashMap<String,String> map = qrCodeUtil.resolveResult(result);
        String d = map.get("d");
        Map<String, String> params = new HashMap<String, String>();
        // d goes into the map even when null. The request is sent only when d is non-empty.
        params.put("d", d);
        if(!TextUtils.isEmpty(d)) {
            WebAPI.getInstance(context).requestPost(Constant.QR_CODE, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    Common.println(result);
                    JSONObject jsonObject;
                    try {
                        // Dismissing before parsing keeps the spinner from staying up when the
                        // body is not valid JSON.
                        dialog.progressDialogDismiss();
                        jsonObject = new JSONObject(result);
                        // Only a result of 1 shows the server's msg. Other results fall to the
                        // mid-specific fallback.
                        int m = CheckCallback.checkHttpResult(context, jsonObject);
                        // This local dialog shadows the field, so the alert never replaces the
                        // progress dialog the field holds.
                        LoadingDialog dialog = new LoadingDialog();
                        if (m == 1) {
                            String message = jsonObject.optString("msg");
                            dialog.alertDialog(context, "自助积分", message, "确定");
                        } else if(Common.getMid(context).equals("46") || Common.getMid(context).equals("48")){
                            dialog.alertDialogCallback(context, "消息", "啊哦~扫码积分失败了T_T可以尝试直接拍照，客服人员会进行人工处理哦~", "去拍照", "取消", new LoadingDialog.CallbackListener() {
                                @Override
                                public void callback(int type) {
                                    // A type of 1 opens the picture-upload activity. Any other
                                    // type only closes the dialog.
                                    if(type == 1) {
                                        Intent intent = new Intent(context, MallVipPointsPicturesActivity.class);
                                        context.startActivity(intent);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error just closes the spinner and shows no message.
                    dialog.progressDialogDismiss();
                }
            });
        } else {
            dialog.progressDialogDismiss();
            Toast.makeText(context, "请扫描正确的二维码！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts sid, peid, st and et from the scanned query and, on success, hands the returned url,
     * msg and n to callBack.
     */
    private void integrationActivities(String result) {
        dialog = new LoadingDialog();
        dialog.progressDialogShow(context);
        HashMap<String,String> map = qrCodeUtil.resolveResult(result);
        String sid = map.get("sid");
        String peid = map.get("peid");
        String st = map.get("st");
        String et = map.get("et");
        Map<String, String> params = new HashMap<String, String>();
        // st and et are sent as found and may be null. Only sid and peid are required by the check
        // below.
        params.put("sid", sid);
        params.put("peid", peid);
        params.put("st", st);
        params.put("et", et);
        if(!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(peid)) {
            // Both must be decimal integers, because they are parsed before the request is sent.
            eventID = Integer.parseInt(peid);
            eventSid = Integer.parseInt(sid);
            WebAPI.getInstance(context).requestPost(Constant.GET_INTEGRATION_ACTIVITIES, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    Common.println(result);
                    JSONObject jsonObject;
                    try {
                        dialog.progressDialogDismiss();
                        jsonObject = new JSONObject(result);
                        int m = CheckCallback.checkHttpResult(context, jsonObject);
                        if (m == 1) {
                                url = jsonObject.optString("url");
                                message = jsonObject.optString("msg");
                                name = jsonObject.optString("n");

                            // callBack is the one stored by the last checkQR call.
                            callBack.MultiCallBack(url, message,name,eventID,eventSid);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.progressDialogDismiss();
                    // The failure is only logged; the user sees no message.
                    Common.println("error:"+error.getMessage());
                }
            });
        } else {
            dialog.progressDialogDismiss();
            Toast.makeText(context, "请扫描正确的二维码！", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Receives the integration-activity result: the url, msg and n fields plus the parsed peid and
     * sid.
     */
    public interface MultiQRCallBack{
        void MultiCallBack(String url, String message,String name, int eventID,int eventSid);
    }

}
