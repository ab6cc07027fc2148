/*
 * Registers a phone number with the server using the stored password. On success it saves the
 * returned user id and token, reports result code 1000 to the caller and closes. The header's
 * right button starts save(), which checks the number, shows a progress dialog the user can cancel
 * and posts the registration. Only a response code of 1 starts bind(), push setup, a user-info
 * refresh and a broadcast. bind() posts the stored account and password to a second endpoint on
 * its own, and nothing here reacts to its outcome beyond CheckCallback's handling.
 */
package com.garravio.brinotra.user.wfj;

import android.os.Bundle;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.BaiduPushUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPhoneActivity extends BaseActivity implements View.OnClickListener {
    private Header header;
    /**
     * One dialog field is shared by save()'s cancel handler and both response callbacks, so all of
     * them dismiss the same dialog.
     */
    private LoadingDialog dialog;

    private MyEditText phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_phone_activity);
        getView();
    }

    private void getView() {
        header = (Header) findViewById(R.id.header);
        header.setHeaderText("请输入手机号");
        header.setRightText("登录");
        // Both header buttons are routed to this activity's onClick, which tells them apart by the
        // ids new_back and new_share.
        header.setLeftClickListener(this);
        header.setRightClickListener(this);
        phone = (MyEditText) findViewById(R.id.phone);
    }

    private void save() {
        // If CheckParams.isPhone returns false, no dialog is shown and no request is sent.
        if (new CheckParams(this).isPhone(phone.getText().toString(), phone)) {
            dialog = new LoadingDialog();
            // Cancelling dismisses the dialog and finishes the activity, but it does not cancel
            // the request posted below.
            dialog.progressDialogShowIsCancelable(this, "处理中...", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.progressDialogDismiss();
                    finish();
                }
            });
            Map<String, String> params = new HashMap<>();
            params.put("b", phone.getText().toString());
            // The stored password is sent hashed through Common.md5shot, whereas bind() sends it
            // as stored.
            params.put("p", Common.md5shot(UserData.getUserPwd(this)));
            params.put("ic", "0");
            // The registration behavior event is recorded before the request is posted, whatever
            // the request's outcome.
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserRegeister, getLocalClassName());
            // 开始请求
            WebAPI.getInstance(this).requestPost(Constant.REGISTER, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.progressDialogDismiss();
                    try {
                        JSONObject json = new JSONObject(response);
                        // Only code 1 counts as success; any other code leaves the screen open
                        // with the dialog already dismissed.
                        int resCode = CheckCallback.checkHttpResult(LoginPhoneActivity.this, json);
                        if (resCode == 1) {
                            // bind() and the push configuration run before u and t2 are read. If
                            // either key is missing, getString throws and the catch below skips
                            // saving, setResult and finish.
                            bind();
                            new BaiduPushUtil().addConfig(LoginPhoneActivity.this);
                            UserData.setUserUID(LoginPhoneActivity.this, json.getString("u"));
                            UserData.setUserToken(LoginPhoneActivity.this, json.getString("t2"));
                            // Result code 1000 tells the launching screen that registration
                            // completed.
                            setResult(1000);
                            WebAPI.getInstance(LoginPhoneActivity.this).getUserInfo();
                            new Receiver().sendBroadcastReceiver(LoginPhoneActivity.this);
                            finish();
                        }
                    } catch (JSONException e) {
                        // 数据解析异常
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the dialog is dismissed, and the user stays on the
                    // screen and can tap the button again.
                    dialog.progressDialogDismiss();
                }
            });
        }
    }

    /**
     * Posts the stored account and password to WFJ_BIND. It is called only from save()'s success
     * path, and its response never changes this screen.
     */
    private void bind() {
        // 请求参数
        Map<String, String> params = new HashMap<String, String>();
        // user's pass word
        params.put("p", UserData.getUserPwd(this));
        params.put("a", UserData.getUserAccount(this));
        // 开始请求
        WebAPI.getInstance(this).requestPost(Constant.WFJ_BIND, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                try {
                    JSONObject json = new JSONObject(arg0);
                    // The result code is passed to CheckCallback and otherwise ignored.
                    CheckCallback.checkHttpResult(LoginPhoneActivity.this, json);
                } catch (JSONException e) {
                    // 数据解析异常
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {}
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            save();
        }
    }
}
