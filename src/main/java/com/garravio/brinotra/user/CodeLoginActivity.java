/*
 * Runs the SMS-code login screen. The screen binds SMSService so that a code it reports is typed
 * into the code field. getCode() checks the phone number and posts it; on a success result it
 * starts a background countdown thread, and the handler uses that thread's messages to lock and
 * relabel the get-code button. login() checks both fields and hands them to LoginUtil. The
 * password-login button opens LoginActivityV3, and results coming back are forwarded or end this
 * screen.
 */
package com.garravio.brinotra.user;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.util.LoginUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡验证码登录
 */
public class CodeLoginActivity extends BaseActivity implements View.OnClickListener {
	
	//登录成功
	public static final int LOGIN_OK = 1000;
	/**
	 * Recreated on every get-code tap and shared with that request's cancel, success and error
	 * callbacks, which all dismiss it.
	 */
	private LoadingDialog getCodeDialog;
	private RewriteTextView login;
	private TextView passLogin;
	private MyEditText textPhone;
	private EditText editCode;
	private TextView getCode;
	private Header header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_code_login);
		// Binding starts here but connects later. So onServiceConnected runs after getViews() has
		// set editCode. The binding is released in onDestroy.
		Intent intent = new Intent(this, SMSService.class);
		bindService(intent, conn, BIND_AUTO_CREATE);
		getViews();
		setOnClickLinstener();
	}
	
	private void getViews() {
		login=(RewriteTextView)findViewById(R.id.login);
		header=(Header)findViewById(R.id.header);
		header.setHeaderText("短息验证码登录");
		login = (RewriteTextView) findViewById(R.id.login);
		passLogin = (TextView) findViewById(R.id.pass_login);
		textPhone = (MyEditText) findViewById(R.id.phone);
		editCode = (EditText) findViewById(R.id.code);
		getCode = (TextView) findViewById(R.id.get_code);
		textPhone = (MyEditText) findViewById(R.id.phone);
		
		// The pass_login button is hidden only when the settings hold an "lt" array whose length
		// is not 2. For example, a length of 1 hides it, while a missing "lt" or a length of 2
		// leaves it shown. Missing settings only show a toast.
		MallSettingDB mallSettingDB = new MallSettingDB(this);
		JSONObject obj = mallSettingDB.getMallSetting();
		if (obj == null) {
			Toast.makeText(this, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
		} else {
			JSONArray lt = obj.optJSONArray("lt");
			if (lt !=null && lt.length() != 2) {
				passLogin.setVisibility(View.GONE);
			}
		}
	}
	
	private void setOnClickLinstener(){
		header.setLeftClickListener(this);
		login.setOnClickListener(this);
		login.setOnClickListener(this);
		passLogin.setOnClickListener(this);
		getCode.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The keyboard is closed before any click is handled, including the back button.
		SystemInfoUtil.closeBoard(this);
		int id = v.getId();
		if (id == R.id.new_back) {
			//返回
			finish();
		} else if (id == R.id.login) {
			//登录
			login();
		} else if (id == R.id.pass_login) {
			//登录，密码方式
			Intent intenttopw = new Intent(CodeLoginActivity.this, LoginActivityV3.class);
			intenttopw.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// The request code is LOGIN_OK, but onActivityResult below tests only resultCode. This
			// screen finishes right after launching the password screen.
			startActivityForResult(intenttopw, LOGIN_OK);
			finish();
		} else if (id == R.id.get_code) {
			//获取验证码
			getCode();
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getCode(){
		// Nothing is sent unless the phone check passes.
		if (new CheckParams(this).isPhone(textPhone.getText().toString(), textPhone)) {
			getCodeDialog = new LoadingDialog();
			// Tapping cancel on the dialog dismisses it and cancels queued requests tagged
			// REGISTER_KEY_V3, the same constant passed to requestPost below.
			getCodeDialog.progressDialogShowIsCancelable(this, "处理中...", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getCodeDialog.progressDialogDismiss();
					WebAPI.getInstance(CodeLoginActivity.this).cancelAllByTag(Constant.REGISTER_KEY_V3);
				}
			});
			Map<String,String> params = new HashMap<>();
			params.put("b", textPhone.getText().toString());
			params.put("ct", "4");
			WebAPI.getInstance(this).requestPost(Constant.REGISTER_KEY_V3, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Common.println(response);
					getCodeDialog.progressDialogDismiss();
					try {
						JSONObject json = new JSONObject(response);
						// The countdown starts only when the result check returns 1. Any other
						// result, or a response that fails to parse, leaves the button enabled so
						// the user can try again.
						if (CheckCallback.checkHttpResult(CodeLoginActivity.this, json) == 1) {
							countdown();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error only closes the dialog, and the button stays enabled.
					getCodeDialog.progressDialogDismiss();
				}
			});
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		if (new CheckParams(this).isPhone(textPhone.getText().toString(), textPhone)) {
			// The code field must be non-empty. Its content is not checked further here.
			if (TextUtils.isEmpty(editCode.getText().toString())) {
				editCode.setError("验证码不能为空");
				editCode.requestFocus();
			} else {
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserLogin, getLocalClassName());
				
				// LoginUtil sends the login request and handles its outcome; this screen does
				// nothing after the call.
				new LoginUtil(this).loginByCode(textPhone.getText().toString(), editCode.getText().toString());
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A LOGIN_OK result is passed on to this screen's caller before it closes. A FIND_PWD
		// result from the reset screen just closes it.
		if (resultCode == LOGIN_OK) {
			setResult(LOGIN_OK);
			finish();
		}else if (resultCode == FindPwdActivity.FIND_PWD) {
			//返回
			finish();
		}
	}
	
	/**
	 * Values for msg.what, read by the handler below.
	 */
	private static final int COUNTDOWN_START = 3;
	private static final int COUNTDOWN_STOP = 4;
	
	/**
	 *  发送短信 读取短信服务service
	 */
	SMSService msgService;
	/**
	 * When connected, the binder is cast to SMSService.MsgBinder and a listener is registered.
	 * Each code it reports replaces the code field's text, and the cursor is placed after the last
	 * digit.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			msgService = ((SMSService.MsgBinder) service).getService();
			msgService.setOnServiceResultListener(new OnServiceResultListener() {
				
				@Override
				public void onResult(String code) {
					editCode.setText(code);
					editCode.setSelection(code.length());
				}
			});
		}
		
	};
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. The countdown thread therefore sends messages here instead of touching
	 * views itself.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNTDOWN_START:
				getCode.setEnabled(false);
				getCode.setText(countdownSeconds + "秒");
				break;
			case COUNTDOWN_STOP:
				getCode.setText("获取验证码");
				getCode.setEnabled(true);
				break;
			}
		};

	};
	
	/**
	 * Written by the countdown thread and read by the handler when it shows a START message. It is
	 * reset to 60 when a countdown ends, ready for the next request.
	 */
	int countdownSeconds = 60;

	/**
	 * 开启线程，倒计时获取验证码
	 */
	private void countdown() {
		// Each pass sleeps one second, decrements the counter and sends START. Starting from 60,
		// the button shows "59秒" down to "1秒" over 59 messages. On the 60th pass the counter
		// reaches 0, is reset to 60, and STOP re-enables the button. The button is first disabled
		// when the first START arrives, about one second after the thread starts.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean countdown = true;
				while (countdown) {
					Message msg = handler.obtainMessage();
					msg.what = COUNTDOWN_START;
					try {
						Thread.sleep(1000);
						countdownSeconds--;
					} catch (InterruptedException e) {
						// After an interrupt the counter is not decremented, so that pass sends
						// START with an unchanged value.
						e.printStackTrace();
					}
					if (countdownSeconds == 0) {
						countdownSeconds = 60;
						msg = handler.obtainMessage();
						msg.what = COUNTDOWN_STOP;
						countdown = false;
					}
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		// Paired with bindService in onCreate.
		unbindService(conn);
		super.onDestroy();
	}
	
}
