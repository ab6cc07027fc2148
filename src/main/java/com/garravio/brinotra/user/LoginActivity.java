/*
 * Presents the password login screen and sends the credentials itself through Volley. A tap or the
 * keyboard's done key calls save(), which validates the account, stores it and the password
 * locally, and posts them, hashed or not depending on the mall check. The response callback takes
 * one of three paths: success stores the session and returns LOGIN_OK; -99 hands off to phone
 * login; 0 counts failures. The failure count and the verify-view flag are shared between save()
 * and that callback, so three failures for one mall id turn on an image check that later
 * submissions must pass.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.wfj.LoginPhoneActivity;
import com.garravio.brinotra.util.BaiduPushUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.UmengPushUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.util.app.XtjUtil;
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

public class LoginActivity extends BaseActivity implements
		View.OnClickListener,TextView.OnEditorActionListener{
	private RewriteTextView login;
	private Header header;
	private MyEditText textName;
	private MyEditText textPass;
	private TextView register;
	private TextView find;
	private LinearLayout registerLin;
	private ImageVerifyView mView;
	private View mVerifyView;
	private TextView mRefreshText;
	private TextView xtjPrompt;
	
	/**
	 * Failed logins since the screen was created; reset only on success, never on a network error.
	 */
	private int mLoginFailCount = 0;
	private int mMallId = 0;
	/**
	 * Mall id that enables the image-verification gate, compared against mMallId read from
	 * resources.
	 */
	private int CYDYC_MID = 48;
	
	private LoadingDialog dialog;
	public static final int LOGIN_OK = 1000;
	
	/**
	 * Set once the failure threshold is reached and never cleared, so after that every later
	 * submit must pass the image check.
	 */
	private boolean isVerifyViewVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_v2);
		// Integer.valueOf throws if the resource string is not numeric, so the mid resource must
		// hold a plain integer.
		mMallId = Integer.valueOf(getResources().getString(R.string.mid));
		Common.println("LoginActivity xionghy-onCreate-mid: " + mMallId);
		getViews();
		mLoginFailCount = 0;
		isVerifyViewVisible = false;
		setOnClickLinstener();
	}

	private void getViews() {
		login = (RewriteTextView) this.findViewById(R.id.login);
		header = (Header) findViewById(R.id.header);
		header.setHeaderText("登录");
		textName = (MyEditText) findViewById(R.id.name);
		if (DycUtil.isDycByAppType(this)){	//如果是登陆业主app
			textName.setHint("请输入手机号/会员卡号");
		}
		textPass = (MyEditText) findViewById(R.id.pass);
		if (Common.getMid(this).equals("46")) {
			textPass.setHint("默认密码000000");
		}
		register = (TextView) findViewById(R.id.register);
		find = (TextView) findViewById(R.id.find);
		register.setText(Html.fromHtml("<u>去注册</u>"));
		registerLin = (LinearLayout) findViewById(R.id.register_lin);
		
		mView = (ImageVerifyView) findViewById(R.id.login_img_verify_view);
		mRefreshText = (TextView) findViewById(R.id.login_img_verify_refresh);
		mVerifyView = findViewById(R.id.login_img_verify);
		xtjPrompt = (TextView) findViewById(R.id.xtj_prompt);
		if (XtjUtil.isXtjByAppType(this)) {
			xtjPrompt.setVisibility(View.VISIBLE);
		}
	}

	private void setOnClickLinstener() {
		header.setLeftClickListener(this);
		find.setOnClickListener(this);
		login.setOnClickListener(this);
		registerLin.setOnClickListener(this);
		textName.setOnEditorActionListener(this);
		textPass.setOnEditorActionListener(this);
		mRefreshText.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Runs before dispatch, so any listed click, including back, hides the keyboard first.
		SystemInfoUtil.closeBoard(this);
		int id = v.getId();
		if (id == R.id.new_back) {
			finish();
		} else if (id == R.id.login) {
			save();
		} else if (id == R.id.register_lin) {
			Intent intent = new Intent(this, RegisterPhoneActivityV2.class);
			// Request codes are never checked on return; onActivityResult reacts only to the
			// child's result code.
			startActivityForResult(intent, LOGIN_OK);
		} else if (id == R.id.find) {
			Intent t = new Intent(this, FindPwdPhoneActivity.class);
			startActivityForResult(t, 1200);
		} else if (id == R.id.login_img_verify_refresh) {
			if (mView != null) {
				mView.refresh();
			}
		}
	}
	
	/**
	 * The image gate applies only when this mall id matches and the verify view has been shown;
	 * otherwise the check is skipped entirely.
	 */
	private void save() {
		if (mMallId == CYDYC_MID) {
			if (isVerifyViewVisible && !mView.getImgVerifyResult()) {
				Toast.makeText(getApplicationContext(), "图片验证不正确。", Toast.LENGTH_SHORT).show();
				return ;
			}
		}
		final String name = textName.getText().toString().trim();
		final String pwd = textPass.getText().toString().trim();
		// Only the account is validated here; the password goes out even if empty.
		if (new CheckParams(this).isName(name, textName)) {
				dialog = new LoadingDialog();
				// Cancelling the progress dialog closes the whole login screen, not just the
				// dialog.
				dialog.progressDialogShowIsCancelable(LoginActivity.this, "登录中...",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.progressDialogDismiss();
								finish();
							}
						});
				String url = Constant.LOGIN_METHOD;
				Map<String, String> map = new HashMap<String, String>();
				map.put("a", name);
				// Password and account are saved locally before the server answers, so they stay
				// stored even when the login fails.
				UserData.setUserPwd(LoginActivity.this, pwd);
				UserData.setUserAccount(LoginActivity.this, name);
				// For mall check value 15 the raw password goes to the non-hashing endpoint; every
				// other value sends the md5shot digest to LOGIN_METHOD.
				if (Common.checkMall(this) == 15) {
					String md5pwd = pwd;
					map.put("p", md5pwd);
					url = Constant.NO_MD5_LOGIN_METHOD;
				} else {
					String md5pwd = Common.md5shot(pwd);
					map.put("p", md5pwd);
					url = Constant.LOGIN_METHOD;
				}
				// 提交到后台统计
				Common.uploadBehavior(getApplicationContext(), 
						UserActions.UserActionEnum.UserLogin, getLocalClassName());
				WebAPI.getInstance(LoginActivity.this).requestPost(url, map,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									// Closed first so the dialog goes away on every parsed
									// response, whatever the result code.
									dialog.progressDialogClose();
									Common.println("xionghy-login-response: "+response);
									JSONObject jsonObject = new JSONObject(
											response);
									// Results other than 1, -99 and 0 get no handling here beyond
									// whatever checkHttpResult does.
									int result = CheckCallback
											.checkHttpResult(LoginActivity.this,
													jsonObject);
									if (result == 1) {//登陆成功
										mLoginFailCount = 0;
										new BaiduPushUtil().addConfig(LoginActivity.this);
										new UmengPushUtil().addConfig(LoginActivity.this);
										// 保存u值
										UserData.setUserUID(LoginActivity.this, jsonObject.getString("u"));
										UserData.setUserToken(LoginActivity.this, jsonObject.getString("t2"));
										// Writes the same uid and token into a file named beacons
										// under the app's files directory, in addition to
										// UserData.
										Common.writeUserInfo(
												getFilesDir().getAbsolutePath() + "/beacons",
												jsonObject.getString("u"),
												jsonObject.getString("t2"));
										Intent toLogin = new Intent();
										toLogin.putExtra("preActivity",
												getLocalClassName());
										// Set before finish() so the caller receives LOGIN_OK with
										// the preActivity extra naming this class.
										setResult(LOGIN_OK, toLogin);
										//更新个人数据
										WebAPI.getInstance(LoginActivity.this).getUserInfo();
										//发送登录成功广播
										new Receiver().sendBroadcastReceiver(LoginActivity.this);
										finish();
									}else if (result == -99){
										Intent t = new Intent(
												LoginActivity.this,
												LoginPhoneActivity.class);
										// This screen stays open; if the phone login returns
										// LOGIN_OK, onActivityResult forwards it and finishes.
										startActivityForResult(t, LOGIN_OK);
									}else if (result == 0) {
										mLoginFailCount++;
										// Example: failures 1 and 2 change nothing; on the third,
										// with mMallId equal to 48, the view is refreshed and
										// shown, and later failures refresh it again.
										if (mLoginFailCount >= 3 && mMallId == CYDYC_MID) {
											isVerifyViewVisible = true;
											mView.refresh();
											mVerifyView.setVisibility(View.VISIBLE);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// On a network error only the dialog closes; the failure count is
								// not touched.
								dialog.progressDialogDismiss();
							}
						});
			}
		}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			// Simulates a down key so focus moves from the account field to the password field.
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(this);
			save();
			break;
		}
		// Returning true consumes every editor action, including ones not handled above.
		return true;																											
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach here, so tapping empty space hides the
		// keyboard.
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child returning LOGIN_OK, whether registration, phone login or reset, counts as a
		// login and is passed up the same way.
		if (resultCode == LOGIN_OK) {
			Intent toLogin = new Intent();
			toLogin.putExtra("preActivity",
					getLocalClassName());
			setResult(LOGIN_OK, toLogin);
			finish();
		}else if (resultCode == 1200) {
			finish();
		}
	}

}
