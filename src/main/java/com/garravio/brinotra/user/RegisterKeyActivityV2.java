/*
 * Handles the verification-code step of registration. On creation it asks the server to text a
 * code to the given phone, starts a 60-second countdown that disables the resend link, and binds
 * SMSService so that a received code can fill the field. Next, or IME Done, checks the code's
 * format locally, verifies it with the server, and only on success with an empty "err" opens
 * RegisterInfoActivityV2 or RegisterActivityV2, depending on whether the title's info step is
 * visible. The countdown thread and the main-thread handler share countdownSeconds. The service is
 * unbound in onDestroy, and a result of 1000 from later steps is passed back.
 */
package com.garravio.brinotra.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterKeyActivityV2 extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
	public final static int CHECK_KEY = 5;
	/**
	 * Handler message codes: START is sent on each countdown tick, and STOP is sent once the count
	 * reaches zero.
	 */
	private static final int COUNTDOWN_START = 3;
	private static final int COUNTDOWN_STOP = 4;
	private Header mHeader;
	private RewriteTextView next;
	private RichTextView smsText;
	private String phone = "";
	private MyEditText keyText;
	private int ic = 1;
	private RegisterTitle registerTitle;
	private LinearLayout lin;
	SMSService msgService;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_key_v2);
		registerTitle = new RegisterTitle(this);
		getIntent();
		// Here ic defaults to 1 when the extra is missing.
		ic = getIntent().getIntExtra("ic", 1);
		phone = getIntent().getStringExtra("phone");
		getViews();
		setOnClickLinstener();
		// The first code is requested right away, which also starts the countdown.
		getPhoneKey();
		Intent intent_msg = new Intent(this, SMSService.class);
		bindService(intent_msg, conn, Context.BIND_AUTO_CREATE);
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("注册");
		lin = (LinearLayout) findViewById(R.id.lin);
		lin.addView(registerTitle.getTitle());
		registerTitle.setKeySelect();
		next = (RewriteTextView) findViewById(R.id.next);
		smsText = (RichTextView) findViewById(R.id.sms);
		// Initial hint shown until the first countdown tick replaces it.
		smsText.setText(R.dimen.size_12, new String[] { "没收到短信验证码？请在60s后", "重试" }, new int[] { R.color.text_666666, R.color.text_df380f });
		keyText = (MyEditText) findViewById(R.id.key);
	}

	private void setOnClickLinstener() {
		next.setOnClickListener(this);
		mHeader.setLeftClickListener(this);
		smsText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every click before dispatch.
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.sms) {
			getPhoneKey();
		} else if (v.getId() == R.id.next) {
			checkKey();
		}
	}

	/**
	 * Validates the code format again, then picks the next screen from the title's info step and
	 * forwards the code as "key" with request code 1000.
	 */
	private void next() {
		CheckParams checkParams = new CheckParams(this);
		if (checkParams.isPhoneKey(keyText.getText().toString(), keyText)) {
			if (registerTitle.getInfoVisible() == View.VISIBLE) {
				Intent intent = new Intent(this, RegisterInfoActivityV2.class);
				intent.putExtra("phone", phone);
				intent.putExtra("ic", ic);
				intent.putExtra("key", keyText.getText().toString());
				startActivityForResult(intent, 1000);
			} else {
				Intent intent = new Intent(this, RegisterActivityV2.class);
				intent.putExtra("phone", phone);
				intent.putExtra("ic", ic);
				intent.putExtra("key", keyText.getText().toString());
				startActivityForResult(intent, 1000);
			}
		}
	}

	public void getPhoneKey() {
		// The countdown starts before the request and runs whatever the server answers.
		countdown();
		Map<String, String> params = new HashMap<String, String>();
		params.put("b", phone);
		// Any "m" other than 1 is shown as a toast by CheckCallback; network errors show nothing.
		WebAPI.getInstance(this).requestPost(Constant.REGISTER_KEY, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				int m = 0;
				try {
					JSONObject jsonObject = new JSONObject(response);
					m = jsonObject.getInt("m");
					if (m != 1) {
						CheckCallback.Toast(RegisterKeyActivityV2.this, jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
	}

	private void checkKey() {
		CheckParams checkParams = new CheckParams(this);
		if (checkParams.isPhoneKey(keyText.getText().toString(), keyText)) {
			// Cancelling the dialog closes it, finishes this screen and cancels requests tagged
			// Constant.CHECK_KEY.
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(this, "处理中...", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.progressDialogDismiss();
					finish();
					WebAPI.getInstance(RegisterKeyActivityV2.this).cancelAllByTag(Constant.CHECK_KEY);
				}
			});
			// Sends the phone as "b", "1" as "ct" and the entered code as "co".
			Map<String, String> params = new HashMap<>();
			params.put("b", phone);
			params.put("ct", "1");
			params.put("co", keyText.getText().toString());
			params.put("b", phone);
			WebAPI.getInstance(this).requestPost(Constant.CHECK_KEY, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						dialog.progressDialogClose();
						JSONObject jsonObject = new JSONObject(response);
						// Only a result of 1 leads on to reading "err"; a missing "err" makes
						// getString throw JSONException, which is caught, so nothing further
						// happens.
						int m_int = CheckCallback.checkHttpResult(RegisterKeyActivityV2.this, jsonObject);
						if (m_int == 1) {
							String err = jsonObject.getString("err");
							if (!TextUtils.isEmpty(err)) {
								keyText.setError(err);
							} else {
								next();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					dialog.progressDialogClose();
					Toast.makeText(RegisterKeyActivityV2.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Written by the countdown thread and read by the handler on the main thread; it is reset to
	 * 60 when it reaches zero.
	 */
	int countdownSeconds = 60;

	private void countdown() {
		// Each pass sleeps one second, decrements and posts START. On the 60th pass the count hits
		// 0, so it is reset to 60, a STOP message replaces START, and the loop ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean shouldRun = true;
				while (shouldRun) {
					Message msg = handler.obtainMessage();
					msg.what = COUNTDOWN_START;
					try {
						Thread.sleep(1000);
						countdownSeconds--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (countdownSeconds == 0) {
						countdownSeconds = 60;
						msg = handler.obtainMessage();
						msg.what = COUNTDOWN_STOP;
						shouldRun = false;
					}
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
		switch (actionId) {

		case EditorInfo.IME_ACTION_NEXT:
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;

		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(RegisterKeyActivityV2.this);
			checkKey();
			break;

		default:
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1000) {
			setResult(1000);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in onCreate.
		unbindService(conn);
		super.onDestroy();
	}

	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The listener puts the delivered code into the field with the cursor at the end; the
			// user still has to press Next to verify it.
			msgService = ((SMSService.MsgBinder) service).getService();
			// 设置回调函数
			msgService.setOnServiceResultListener(new OnServiceResultListener() {
				@Override
				public void onResult(String result) {
					keyText.setText(result);
					keyText.setSelection(result.length());
				}
			});
		}
	};
	/**
	 * Created during construction on the main thread, so it receives the countdown messages there,
	 * where the views may be updated.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case COUNTDOWN_START:
				// Reads countdownSeconds when the message is handled, not when it was sent, and
				// disables the link while counting.
				smsText.setText(R.dimen.size_12, new String[] { "没收到短信验证码？请在" + countdownSeconds + "s后", "重试" }, new int[] { R.color.text_999999, R.color.text_999999 });
				smsText.setEnabled(false);
				break;
			case COUNTDOWN_STOP:
				// Restores the clickable retry link once the countdown ends.
				smsText.setText(R.dimen.size_12, new String[] { "没收到短信验证码？", "请重试" }, new int[] { R.color.text_666666, R.color.text_df380f });
				smsText.setEnabled(true);
				break;
			}
		};
	};
}
