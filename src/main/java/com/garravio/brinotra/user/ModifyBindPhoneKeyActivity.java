/*
 * Second step of changing the bound phone: it requests an SMS code for the new number and confirms
 * the change with that code. It requests a code on creation and again when the resend link is
 * tapped. Each request starts a 60-second countdown on a background thread, which sends messages
 * through the handler; getResult uses them to disable the resend link and then re-enable it. An
 * SMSService is bound in onCreate and unbound in onDestroy. The service's listener fills the code
 * field when it reports a code. On Done, the phone and code are posted, and on success the
 * activity returns MODIFY_PHONE with a "phone" extra.
 */
package com.garravio.brinotra.user;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyBindPhoneKeyActivity extends HandlerActivity implements
		OnClickListener, OnEditorActionListener {
	private LinearLayout back, save;
	private TextView smsText, phoneText;
	private LoadingDialog dialog;
	private MyEditText keyText;
	private String phone;
	private static final int UPDATE_PHONE_KEY = 1;
	private static final int PHONE_MODIFY = 2;
	private static final int COUNTDOWN_START = 3;
	private static final int COUNTDOWN_STOP = 4;
	/**
	 * Public because ModifyBindPhoneActivity compares its result code against this value.
	 */
	public static final int MODIFY_PHONE = 13;
	SMSService msgService;

	/**
	 * COUNTDOWN_START shows the remaining seconds and greys out and disables the resend link;
	 * COUNTDOWN_STOP restores its colour and enables it. Other message codes are ignored.
	 */
	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
		case COUNTDOWN_START:
			// Reads the seconds field that the countdown thread writes, so the number shown is its
			// value at the moment the message is handled.
			smsText.setText("没收到短信验证码？重新发送验证码(" + seconds + ")");
			smsText.setTextColor(getResources().getColor(
					R.color.ultra_light_grey_text));
			smsText.setEnabled(false);
			break;
		case COUNTDOWN_STOP:
			smsText.setText("没收到短信验证码？重新发送验证码");
			smsText.setTextColor(getResources().getColor(
					R.color.light_grey_text));
			smsText.setEnabled(true);
			break;
		}
	}

	// 服务连接
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Gets the service through its binder; the listener stays registered for as long as
			// the binding lasts.
			msgService = ((SMSService.MsgBinder) service).getService();
			msgService.setOnServiceResultListener(new OnServiceResultListener() {
				@Override
				public void onResult(String c) {
					keyText.setText(c);
					// Puts the cursor after the filled-in code.
					keyText.setSelection(c.length());
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_phone_modify);
		// The number checked by the previous step; it is sent with both the code request and the
		// confirmation.
		phone = getIntent().getStringExtra("newPhone");
		getViews();
		// Views and listeners must exist before getPhoneKey(), because the countdown messages it
		// triggers update smsText.
		setOnClickLinstener();
		getPhoneKey();
		// 绑定服务
		Intent it = new Intent(this, SMSService.class);
		// BIND_AUTO_CREATE starts the service if needed; onDestroy undoes this binding.
		bindService(it, conn, Service.BIND_AUTO_CREATE);
	}

	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		save = (LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		findViewById(R.id.right_img).setVisibility(View.GONE);
		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText("完成");
		rightText.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text)).setText("绑定手机号");
		smsText = (TextView) findViewById(R.id.sms);
		phoneText = (TextView) findViewById(R.id.phone);
		keyText = (MyEditText) findViewById(R.id.key);
		phoneText.setText("短信验证码将在2分钟内发送到号码为" + phone + "的手机上");
	}

	private void setOnClickLinstener() {
		back.setOnClickListener(this);
		smsText.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.sms) {
			// Resending is possible only while the link is enabled, which is before the first tick
			// of a countdown and after it stops.
			getPhoneKey();
		} else if (v.getId() == R.id.new_share) {
			save();
		}
	}

	public void getPhoneKey() {
		// The countdown starts before the request, so it runs whether or not the request succeeds.
		countdown();
		Map<String, String> map = new HashMap<String, String>();
		// Concatenating with "" sends the text "null" if the intent had no number.
		map.put("b", phone + "");
		WebAPI.getInstance(this).requestPost(Constant.UPDATE_PHONE_KEY, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// An "m" value of 1 means success and nothing is shown; any other
							// value shows the reply through CheckCallback.Toast. A missing "m"
							// throws and is only printed.
							boolean flag1 = json.getInt("m") == 1;
							if (!flag1) {
								CheckCallback.Toast(
										ModifyBindPhoneKeyActivity.this, json);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures are only logged; the countdown keeps running.
						Common.println("error:" + error.getMessage());
					}
				});
	}

	private void save() {
		// The trimmed value is used only for validation; the request below reads the field text as
		// it stands.
		String key = keyText.getText().toString().trim();
		if (new CheckParams(this).isPhoneKey(key, keyText)) {
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(this, "处理中...",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.progressDialogDismiss();
							finish();
						}
					});
			// The bind action is recorded before the request, so it is logged even if the change
			// then fails.
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.UserPhoneBind, getLocalClassName());
			Map<String, String> map = new HashMap<String, String>();
			map.put("b", phone);
			map.put("co", keyText.getText().toString());

			WebAPI.getInstance(this).requestPost(
					Constant.PHONE_MODIFY_V3,
					map,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								dialog.progressDialogClose();
								JSONObject json = new JSONObject(response);
								int n = CheckCallback.checkHttpResult(
										ModifyBindPhoneKeyActivity.this, json);
								// This screen does not store the phone itself; the caller saves it
								// after receiving MODIFY_PHONE.
								if (n == 1) {
									Intent intent = new Intent();
									intent.putExtra("phone", phone);
									setResult(MODIFY_PHONE, intent);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Common.println("error:" + error.getMessage());
							dialog.progressDialogClose();
							Toast.makeText(ModifyBindPhoneKeyActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Shared by the countdown thread, which decrements and resets it, and by getResult, which
	 * displays it.
	 */
	int seconds = 60;

	/**
	 * Each pass sleeps for one second, decrements seconds and sends COUNTDOWN_START. Starting from
	 * 60, it sends 59 START messages (showing 59 down to 1). When seconds reaches 0, the value is
	 * reset to 60, one COUNTDOWN_STOP is sent and the loop ends.
	 */
	private void countdown() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean flag = true;
				while (flag) {
					Message msg = handler.obtainMessage();
					msg.what = COUNTDOWN_START;
					try {
						Thread.sleep(1 * 1000);
						seconds--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (seconds == 0) {
						seconds = 60;
						// Replaces the START message obtained at the top of the loop, so the last
						// pass sends only STOP.
						msg = handler.obtainMessage();
						msg.what = COUNTDOWN_STOP;
						flag = false;
					}
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public boolean onEditorAction(TextView view, int action, KeyEvent arg2) {
		switch (action) {
		case EditorInfo.IME_NULL:
			break;
		case EditorInfo.IME_ACTION_NEXT:
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		// Done validates and submits the code the same way the Done button does.
		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(this);
			save();
			break;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// 解绑服务
		unbindService(conn);
		super.onDestroy();
	}
}
