/*
 * Collects a password for the phone number passed in the launching Intent, checks it, and, when
 * Common.checkMall returns 27, also checks a drawn image code, then posts a registration request
 * tagged Constant.REGISTER_V2. On a result of 1 it stores the returned uid and token with the
 * password and phone in UserData. MallConfig flags and the "iv" and "imq" fields then decide
 * whether the screen finishes as logged in or first opens MallVipRegisterOrBindActivity. Every
 * logged-in exit goes through userLoginSuccess, which returns result 1000 to the caller, and
 * results 1000, 500 or 600 from the card screen lead there too.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.BaiduPushUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.UmengPushUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.util.app.ShdycUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.util.app.XtjUtil;
import com.garravio.brinotra.vipcard.MallVipRegisterOrBindActivity;
import com.garravio.brinotra.webview.RegisterPactWebViewActivity;
import com.garravio.brinotra.widget.ImageVerifyView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivityV2 extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Read from the Intent in onCreate; phone is always sent as "b", and key becomes "co" only
     * when it is non-empty.
     */
    private String phone = "";
    private String key = "";
    /**
     * Sent as "rname" only when non-empty, so a missing extra simply leaves the field out.
     */
    private String community = "";
    private RewriteTextView submit;
    private MyEditText passText;
    /**
     * Defaults to 1 when the extra is absent; any other value hides the key row of the title, and
     * the value is sent as "ic".
     */
    private int ic;
    public static boolean isAppRegister = true;
    /**
     * Replaced on every register call; both the success and the error listener close it, and its
     * cancel button dismisses it.
     */
    private LoadingDialog dialog;
    private LinearLayout pactLin;
    private RegisterTitle registerTitle;
    private LinearLayout lin;
    //图形验证相关
    private ImageVerifyView mView;
    private TextView mRefreshText;
    private Header mHeader;
    /**
     * Hidden unless Common.checkMall returns 27, but mView is still looked up and exists in every
     * case.
     */
    private View mVerifyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register_v2);
        // Must be built before getViews, because getViews adds its title view to lin and marks the
        // password step as selected.
        registerTitle = new RegisterTitle(this);
        phone = getIntent().getStringExtra("phone");
        key = getIntent().getStringExtra("key");
        community = getIntent().getStringExtra("community");
        ic = getIntent().getIntExtra("ic", 1);
        Common.println("phone:" + phone + ":key:" + key + ":ic:" + ic + ":community:" + community);
        getViews();
        setOnClickLinstener();

    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText("注册");
        pactLin = (LinearLayout) findViewById(R.id.pact_lin);
        lin = (LinearLayout) findViewById(R.id.lin);
        // The title view is added here once per onCreate, so the layout's lin container starts
        // without it.
        lin.addView(registerTitle.getTitle());
        registerTitle.setPassSelect();
        submit = (RewriteTextView) findViewById(R.id.submit);
        // Only ic == 1 keeps the key row of the title visible.
        if(ic!=1){
            registerTitle.setKeyGone();
        }
        passText = (MyEditText) findViewById(R.id.pass);
        // Only the hint changes for this app type; the password rule applied in save is chosen by
        // the Shdyc and Tjdyc checks instead.
        if (DycUtil.isDycByAppType(this)) {
        	passText.setHint("1-6位的数字或英文字母");
		}
        //获取验证码相关界面，获取到之后绘制验证码。
        mView = (ImageVerifyView)findViewById(R.id.img_verify_view);
        mRefreshText = (TextView)findViewById(R.id.img_verify_refresh);
        // Setting the flags this way replaces every existing paint flag with underline alone.
        mRefreshText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mVerifyLayout = findViewById(R.id.register_img_verify);
        //该商场需要图形验证码
        if(Common.checkMall(getApplicationContext()) == 27) {
            mVerifyLayout.setVisibility(View.VISIBLE);
        }

    }

    private void setOnClickLinstener() {
        // Clicks on the header, submit button, agreement row and refresh link all go to onClick,
        // while the password field's keyboard actions go to onEditorAction.
        mHeader.setLeftClickListener(this);
        submit.setOnClickListener(this);
        passText.setOnEditorActionListener(this);
        pactLin.setOnClickListener(this);
        mRefreshText.setOnClickListener(this);
    }

    public void onClick(View view) {
        // The keyboard is closed before any click is handled, including back.
        SystemInfoUtil.closeBoard(RegisterActivityV2.this);
        if (view.getId() == R.id.new_back) {
            finish();
        } else if (view.getId() == R.id.submit) {
            save();
        } else if (view.getId() == R.id.pact_lin) {
            startActivity(new Intent(this, RegisterPactWebViewActivity.class));
        } else if (view.getId() == R.id.img_verify_refresh) {
            // Draws a new image code, so a previous correct entry no longer passes
            // getImgVerifyResult.
            if(mView != null)
                mView.refresh();
        }
    }

    private void save() {
        // The behaviour event is uploaded on every submit attempt, before any check, so failed
        // attempts are counted too.
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserRegeisterAdd, this.getLocalClassName());
        // The image check runs first; a wrong code stops here with a toast, and the password is
        // never checked.
        if(Common.checkMall(getApplicationContext()) == 27 && !mView.getImgVerifyResult()){
            Toast.makeText(getApplicationContext(),"图片验证码不正确。",Toast.LENGTH_SHORT).show();
        }else if (ShdycUtil.isShdycByAppType(this) || TjdycUtil.isTjdycByAppType(this)) {
        	// Shdyc and Tjdyc app types pass 6 as an extra argument to isPwd; all other types use
        	// the default check, and a failed check sends no request.
        	if (new CheckParams(RegisterActivityV2.this).isPwd(passText.getText().toString(), passText,6)) {
        		register();
			}
		}else {
			if (new CheckParams(RegisterActivityV2.this).isPwd(passText.getText().toString(), passText)) {
				register();
			}
		}
    }

    private void register() {
        dialog = new LoadingDialog();
        // Cancelling the loading dialog drops every pending request with the REGISTER_V2 tag and
        // closes the screen, so no response listener runs afterwards.
        dialog.progressDialogShowIsCancelable(RegisterActivityV2.this, "处理中...", new View.OnClickListener() {
            public void onClick(View view) {
                dialog.progressDialogDismiss();
                WebAPI.getInstance(RegisterActivityV2.this).cancelAllByTag(Constant.REGISTER_V2);
                finish();
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("b", phone + "");
        if (!TextUtils.isEmpty(key)) {
            map.put("co", key + "");
        }
        // "p" carries the password hashed by Common.md5shot, while "pwd" carries the text as
        // typed; both are read from the field at send time.
        map.put("p", Common.md5shot(passText.getText().toString()));
        map.put("ic", ic + "");
        map.put("pwd", passText.getText().toString());
        if (!TextUtils.isEmpty(community)) {
            map.put("rname", community);
        }
        WebAPI.getInstance(this).requestPost(Constant.REGISTER_V2, map, new Response.Listener<String>() {
            public void onResponse(String arg0) {
                Common.println("返回数据" + arg0);
                try {
                    // The dialog is closed before parsing, so a malformed body or a missing key
                    // still leaves the screen usable.
                    dialog.progressDialogClose();
                    JSONObject jsonData = new JSONObject(arg0);
                    // Only a result of 1 proceeds; for any other value the screen stays open with
                    // the dialog already closed.
                    if (CheckCallback.checkHttpResult(RegisterActivityV2.this, jsonData) == 1) {
                        MallConfig config = new MallConfigDB(RegisterActivityV2.this).getMallConfig();
                        // getString throws when "u" or "t2" is absent; both are read before
                        // anything is stored, so a partial login is never saved.
                        String uid = jsonData.getString("u");
                        String token = jsonData.getString("t2");
                        UserData.setUserUID(RegisterActivityV2.this, uid);
                        UserData.setUserToken(RegisterActivityV2.this, token);
                        UserData.setUserPwd(RegisterActivityV2.this, passText.getText().toString());
                        UserData.setUserAccount(RegisterActivityV2.this, phone);
                        //会员卡开通

                        int phoneSelect = jsonData.optInt("imq");
                        //iv 0未开通，1已开通
                        int isVip = jsonData.optInt("iv");

                        // When vip waiting is configured, the card flags are ignored and the user
                        // is logged in at once.
                        if (config.isVipWait()) {
                            userLoginSuccess();
                        } else {
                            // For the Xtj app type with a card already opened, login happens only
                            // after the user confirms the dialog.
                            if (XtjUtil.isXtjByAppType(RegisterActivityV2.this) && isVip == 1) {
                                //该应用注册时如已开通会员，提示后直接登录成功
                                new LoadingDialog().alertDialogCallback(RegisterActivityV2.this, "注册成功！", "恭喜您已成为天街会员，现在开始，玩转天街吧！", "确定", new LoadingDialog.CallbackListener() {
                                    @Override
                                    public void callback(int which) {
                                        userLoginSuccess();
                                    }
                                });
                            } else {
                                // When true, a user without a card must go through the card screen
                                // before logging in, and only its result can finish this screen;
                                // when false, the user is logged in first.
                                boolean isAppRegisterAndOpenCard = config.isAppRegisterAndOpenCard();
                                if (isAppRegisterAndOpenCard) {
                                    if (isVip == 0) {//未开通会员卡
                                        Intent intent = new Intent(RegisterActivityV2.this, MallVipRegisterOrBindActivity.class);
                                        intent.putExtra("isPhoneSelect", phoneSelect == 1);
                                        intent.putExtra("phone", phone);
                                        intent.putExtra("isAppRegisterAndOpenCard", true);
                                        // Request code 1000; onActivityResult ignores the request
                                        // code and reacts only to the result code.
                                        startActivityForResult(intent, 1000);
                                    } else {//已开通会员卡
                                        userLoginSuccess();
                                    }
                                } else {
                                    //先登录成功
                                    userLoginSuccess();
                                    // Example: with the flag false, "iv" 0 and "imq" 1, the user
                                    // is logged in and the card screen is started with
                                    // isPhoneSelect true. With "imq" 0, that extra is left out.
                                    if (isVip == 0) {//未开通会员卡
                                        if (phoneSelect == 1) {
                                            //phone是字符串
                                            Intent intent = new Intent(RegisterActivityV2.this, MallVipRegisterOrBindActivity.class);
                                            intent.putExtra("isPhoneSelect", phoneSelect == 1);
                                            intent.putExtra("phone", phone);
                                            intent.putExtra("isAppRegisterAndOpenCard", isAppRegisterAndOpenCard);
                                            startActivityForResult(intent, 1000);
                                        } else {
                                            Intent intent = new Intent(RegisterActivityV2.this, MallVipRegisterOrBindActivity.class);
                                            intent.putExtra("phone", phone);
                                            intent.putExtra("isAppRegisterAndOpenCard", isAppRegisterAndOpenCard);
                                            startActivityForResult(intent, 1000);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // On a network error only the dialog closes, so the user can submit again with the
            // same input.
            public void onErrorResponse(VolleyError arg0) {
                dialog.progressDialogClose();
            }
        });
    }

    /**
     * Fetches the user info, registers the Baidu and Umeng push configuration, sends the app
     * broadcast, and then returns result 1000 and finishes.
     */
    private void userLoginSuccess() {
        WebAPI.getInstance(this).getUserInfo();
        new BaiduPushUtil().addConfig(this);
        new UmengPushUtil().addConfig(RegisterActivityV2.this);
        new Receiver().sendBroadcastReceiver(RegisterActivityV2.this);
        setResult(1000);
        finish();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case EditorInfo.IME_ACTION_DONE:
                SystemInfoUtil.closeBoard(RegisterActivityV2.this);
                save();
                break;
        }
        return true;
    }

    /**
     * Touches that reach the activity outside any view close the keyboard.
     */
    public boolean onTouchEvent(MotionEvent event) {
        SystemInfoUtil.closeBoard(RegisterActivityV2.this);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1000 || resultCode == 500 || resultCode == 600) {
            userLoginSuccess();
            setResult(1000);
            finish();
        }
    }

}
