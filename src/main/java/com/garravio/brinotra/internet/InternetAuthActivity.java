/*
 * Screen where the user binds network access with a phone number and an SMS code. onCreate binds
 * SMSService, whose result callback fills the code field. The get-code button validates the phone
 * number, posts it with the stored marketId and endUserMac, and on success runs a 60-second
 * countdown thread that updates the button through handler. The auth button posts the phone
 * number, the code and all four stored CydycData values, and on success opens FristLoginActivity
 * on first login or MainActivity otherwise. The back key and the header back button both go
 * through exit(), which asks for confirmation; each step is logged with uploadLog.
 */
package com.garravio.brinotra.internet;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.CydycData;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetAuthActivity extends BaseActivity implements View.OnClickListener {
      private TextView auth,getKey;
      private EditText  phone,key;
      private Header mHeader;
      LoadingDialog dialog;
      LoadingDialog authDialog;
      /**
       * Shared by the exit confirmation and the get-code progress dialog; each use replaces the
       * reference.
       */
      private LoadingDialog exitDialog;
      SMSService msgService;
      /**
       * Message codes for handler: START updates the seconds shown, and STOP re-enables the
       * button.
       */
      private  static final int COUNTDOWN_START=3;
      private  static final int COUNTDOWN_STOP=4;
      private String TAG="朝大上网认证";

      /**
       * After binding, it pulls the service out of MsgBinder and registers a listener that writes
       * each result into the code field.
       */
      ServiceConnection conn=new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            msgService=((SMSService.MsgBinder)binder).getService();
            msgService.setOnServiceResultListener(new OnServiceResultListener() {

                @Override
                public void onResult(String result) {
                    key.setText(result);
                    // Places the cursor after the inserted code so the user can keep typing.
                    key.setSelection(result.length());
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.internet_auth);
        getView();
        setOnClickListener();
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(new Intent(this, SMSService.class), conn, BIND_AUTO_CREATE);
        uploadLog(TAG+"进入页面：");
    }

    private void getView() {
        phone=(EditText)findViewById(R.id.phone);
        key=(EditText)findViewById(R.id.key);
        auth=(TextView)findViewById(R.id.auth);
        getKey=(TextView)findViewById(R.id.get_key);
        mHeader=(Header)findViewById(R.id.header);
        mHeader.setHeaderText("上网认证");
    }

    private void setOnClickListener() {
        auth.setOnClickListener(this);
        getKey.setOnClickListener(this);
        mHeader.setLeftClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id, so the header back button and the back key share exit().
        if(view.getId()==R.id.get_key){
            getKey();
        }else if(view.getId()==R.id.auth){
            auth();
        }else if(view.getId()==R.id.new_back){
            exit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result=false;
        // Only the back key is consumed, so the confirmation dialog decides whether the screen
        // closes; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            result=true;
        }
        return result;
    }

    /**
     * Shared by the countdown thread, which decrements it, and handler, which displays it on the
     * UI thread.
     */
    int countdownSeconds=60;
     private void exit(){
         exitDialog=new LoadingDialog();
         exitDialog.alertDialogCallback(this, "温馨提示", "请绑定上网或打开手机数据流量后使用APP。", "退出APP", "继续绑定", new LoadingDialog.CallbackListener() {
             @Override
             public void callback(int index) {
                 // Only choice index 1 finishes the activity; any other index leaves the user on
                 // the binding screen.
                 if (index == 1) {
                     InternetAuthActivity.this.finish();
                 }
             }
         });
    }

    /**
     * 倒计时
     */
    private void countdown(){
        // Each pass sleeps one second, decrements the counter and sends START with the new value.
        // When the counter reaches 0, the START message is replaced by STOP, the counter is reset
        // to 60 and the loop ends. For example, the display goes 59, 58 … 1, then the button
        // returns to "重新获取".
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isTrue=true;
                while (isTrue){
                    Message msg=handler.obtainMessage();
                    msg.what=COUNTDOWN_START;
                    try {
                        // If the sleep is interrupted, the decrement is skipped but the message is
                        // still sent, so the same number is shown again.
                        Thread.sleep(1000);
                        countdownSeconds--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(countdownSeconds==0){
                        countdownSeconds=60;
                        isTrue=false;
                        msg=handler.obtainMessage();
                        msg.what=COUNTDOWN_STOP;
                    }
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 获取验证码
     */
    private void getKey(){
        // Checks run in order: an empty phone number, then its format through CheckParams. The
        // error is shown on the field, and no request is made.
        if(TextUtils.isEmpty(phone.getText().toString())){
            phone.setError("手机号码不能为空");
            phone.requestFocus();
        }else if(!new CheckParams(this).isPhoneNumber(phone.getText().toString())){
            phone.setError("请输入正确的手机号");
            phone.requestFocus();
        }else{
            exitDialog=new LoadingDialog();
            exitDialog.progressDialogShowIsCancelable(this);
            Map<String,String> map=new HashMap<>();
            map.put("marketId", CydycData.getMarketId(this));
            map.put("endUserMac",CydycData.getEndUserMac(this));
            map.put("phone",phone.getText().toString());
            uploadLog(TAG+"获取验证码参数："+"marketId="+ CydycData.getMarketId(this)+"&"+"endUserMac="+CydycData.getEndUserMac(this)+"&"+"phone="+phone.getText().toString());
            WebAPI.getInstance(this).requestPost("http://10.5.4.11:8888/code.html", map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    exitDialog.progressDialogClose();
                    uploadLog(TAG+"获取验证码返回数据："+response);
                    Common.println(":返回数据:"+response);
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        int msg=jsonObject.optInt("msg");
                        // msg 1 means the code was sent and starts the countdown; any other value
                        // shows errorInfo from the result object.
                        if(msg==1){
                            countdown();
                        }else{
                            jsonObject=jsonObject.optJSONObject("result");
                            String errorInfo=jsonObject.optString("errorInfo");
                            Toast.makeText(InternetAuthActivity.this,errorInfo,Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
        }
    }


    /**
     * 验证
     */
    private void auth(){
        // Validation order is: phone number empty, phone number format, then code empty. The first
        // failure stops the request.
        if(TextUtils.isEmpty(phone.getText().toString())){
            phone.setError("手机号码不能为空");
            phone.requestFocus();
        }else if(!new CheckParams(this).isPhoneNumber(phone.getText().toString())){
            phone.setError("请输入正确的手机号");
            phone.requestFocus();
        } else if(TextUtils.isEmpty(key.getText().toString())){
           key.setError("验证码不能为空");
           key.requestFocus();
       }else{
            authDialog=new LoadingDialog();
            // Tapping cancel only dismisses the dialog; the request still runs and its reply is
            // still handled.
            authDialog.progressDialogShowIsCancelable(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    authDialog.progressDialogDismiss();
                }
            });
            Map<String,String> map=new HashMap<>();
            map.put("marketId",CydycData.getMarketId(this));
            map.put("endUserMac",CydycData.getEndUserMac(this));
            map.put("phone",phone.getText().toString());
            map.put("code",key.getText().toString());
            map.put("userurl",CydycData.getUserUrl(this));
            map.put("userip",CydycData.getUserip(this));
            // 验证码不写入日志
            uploadLog(TAG+"认证接口参数："+"marketId="+CydycData.getMarketId(this)+"&"+"endUserMac="+CydycData.getEndUserMac(this)+"&"+"phone="+phone.getText().toString()+"&"+"code=***"+"&"+"userurl="+CydycData.getUserUrl(this)+"&"+"userip="+CydycData.getUserip(this));
            // All four CydycData values must already be stored by InternetAuth, or empty values
            // are sent.
            WebAPI.getInstance(this).requestPost("http://10.5.4.11:8888/bindOnline.html", map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    authDialog.progressDialogDismiss();
                    uploadLog(TAG+"认证接口参数返回数据："+response);
                    Common.println(":返回数据:"+response);
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        int msg=jsonObject.optInt("msg");
                        if(msg==1){
                            Toast.makeText(InternetAuthActivity.this,"认证成功您可以免费上网啦",Toast.LENGTH_LONG).show();
                            Intent intent;
                            // An empty first-login flag means first login. It is set to "false"
                            // before navigating, so later successes go to MainActivity. This
                            // screen is not finished and stays in the back stack.
                            if(TextUtils.isEmpty(MallData.getFrist(InternetAuthActivity.this))){//第一次登录
                                MallData.setFrist(InternetAuthActivity.this, "false");
                                intent=new Intent(InternetAuthActivity.this, FristLoginActivity.class);
                            }else{
                                intent=new Intent(InternetAuthActivity.this, MainActivity.class);
                            }
                            InternetAuthActivity.this.startActivity(intent);
                        }else{
                            jsonObject=jsonObject.optJSONObject("result");
                            // Failure replies may lack a result object, in which case no message
                            // is shown.
                            if(jsonObject!=null){
                                String errorInfo=jsonObject.optString("errorInfo");
                                Toast.makeText(InternetAuthActivity.this,errorInfo,Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });

        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread,
     * where the countdown thread's messages can safely touch the button. START shows the remaining
     * seconds and disables the button; STOP re-enables it.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case COUNTDOWN_START:
                    getKey.setText(countdownSeconds + "秒");
                    getKey.setEnabled(false);
                    break;
                case COUNTDOWN_STOP:
                    // 重新获取验证码
                    getKey.setText("重新获取");
                    getKey.setEnabled(true);
                    break;
            }
        };
    };


    /**
     * 上传log
     */
    private void uploadLog(String str) {
        // Same fire-and-forget log post as InternetAuth.saveLog, using this activity as the
        // context.
        Map<String, String> map = new HashMap<String,String >();
        map.put("e",str);
        WebAPI.getInstance(this).requestPost("http://openapi.shopapp.example/app/LogSystemError", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

    }
}
