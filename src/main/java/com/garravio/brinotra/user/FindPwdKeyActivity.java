/*
 * Runs the second step of a password reset. It asks the server to text a verification code to the
 * number passed in the "phone" extra. A bound SMSService can fill that code in automatically, and
 * the entered code is submitted for checking before FindPwdActivity opens. Each code request
 * starts a background countdown thread. That thread posts COUNTDOWN_START and COUNTDOWN_STOP
 * messages to the inherited handler, and getResult turns them into updates of the resend link. The
 * service binding made in onCreate is released in onDestroy, and a 1200 result from the next
 * screen is passed back to the caller.
 */
package com.garravio.brinotra.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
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

public class FindPwdKeyActivity extends HandlerActivity implements View.OnClickListener,
		TextView.OnEditorActionListener
{
	private final static int FINDPWD_KEY = 1;
	private final static int CHECK_KEY = 2;
	/**
	 * Message codes sent by the countdown thread; getResult switches on these two.
	 */
	private final static int COUNTDOWN_START = 3;
	private final static int COUNTDOWN_STOP = 4;
	public final static int MODIFY_PHONE = 13;
	private LinearLayout back, save;
	private MyEditText keyText;
	private TextView smsText, phoneText;
	private LoadingDialog dialog;
	/**
	 * Sent as "b" in both requests and forwarded to FindPwdActivity together with the code.
	 */
	private String phone;

	/**
	 * When the binding connects, it registers a listener on the service, so a code the service
	 * reports is written into the key field with the cursor after its last character.
	 */
	ServiceConnection conn = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			msgService = ((SMSService.MsgBinder) service).getService();
			msgService.setOnServiceResultListener(new OnServiceResultListener()
			{
				@Override
				public void onResult(String code)
				{
					keyText.setText(code);
					keyText.setSelection(code.length());
				}
			});
		}
	};
	/**
	 * Stays null until onServiceConnected runs.
	 */
	SMSService msgService;
	/**
	 * Seconds left before resending is allowed again; the countdown thread decrements it and sets
	 * it back to 60 when it reaches zero.
	 */
	int countdownSeconds = 60;

	@Override
	public void getResult(Message msg)
	{
		switch (msg.what)
		{
		case COUNTDOWN_START:
			// Shows the remaining seconds inside the underlined resend text and disables the link,
			// so taps do nothing during the countdown.
			smsText.setText(Html.fromHtml("没收到短信验证码？<u>重新发送验证码(" + countdownSeconds + ")</u>"));
			smsText.setTextColor(getResources().getColor(R.color.ultra_light_grey_text));
			smsText.setEnabled(false);
			break;
		case COUNTDOWN_STOP:
			// The countdown has ended, so the number is dropped and the link is enabled again.
			smsText.setText(Html.fromHtml("没收到短信验证码？<u>重新发送验证码</u>"));
			smsText.setTextColor(getResources().getColor(R.color.light_grey_text));
			smsText.setEnabled(true);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_phone_modify);
		phone = getIntent().getStringExtra("phone");
		getViews();
		setOnClickLinstener();
		// A code is requested as soon as the screen opens, which also starts the first countdown.
		getPhoneKey();
		Intent intent = new Intent(this, SMSService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running; onDestroy unbinds the
		// same connection.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	private void getViews()
	{
		back = (LinearLayout) findViewById(R.id.new_back);
		save = (LinearLayout) findViewById(R.id.new_share);
		// The shared title bar's right slot becomes a text "next" button with its image hidden.
		save.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.right_img)).setVisibility(View.GONE);
		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText("下一步");
		rightText.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text)).setText("重置密码");
		smsText = (TextView) findViewById(R.id.sms);
		smsText.setText(Html.fromHtml("没收到短信验证码？<u>重新发送验证码</u>"));
		phoneText = (TextView) findViewById(R.id.phone);
		keyText = (MyEditText) findViewById(R.id.key);
		phoneText.setText("短信验证码将在2分钟内发送到号码为" + phone + "的手机上");
	}

	private void setOnClickLinstener()
	{
		back.setOnClickListener(this);
		smsText.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Hides the keyboard before handling any of the three views.
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back)
		{
			finish();
		}
		else if (v.getId() == R.id.sms)
		{
			getPhoneKey();
		}
		else if (v.getId() == R.id.new_share)
		{
			checkKey();
		}
	}

	/**
	 * Starts the countdown before sending, so the link stays disabled even if the request fails.
	 * When the response's "m" is not 1, CheckCallback shows it as a toast; nothing else happens on
	 * success, and network errors are only logged.
	 */
	public void getPhoneKey()
	{
		countdown();
		Map<String, String> map = new HashMap<String, String>();
		// Concatenating with an empty string turns a null phone into the text "null" instead of
		// throwing.
		map.put("b", phone + "");
		WebAPI.getInstance(this).requestPost(Constant.FINDPWD_KEY, map,
			new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					try
					{
						JSONObject object = new JSONObject(response);
						int m = object.getInt("m");
						boolean result = (m == 1);
						if (!result)
							CheckCallback.Toast(FindPwdKeyActivity.this, object);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					Common.println("error:" + error.getMessage());
				}
			});
	}

	/**
	 * Nothing is sent unless CheckParams accepts the entered code. While the request runs, a
	 * cancelable progress dialog is shown; cancelling it dismisses the dialog and finishes this
	 * screen.
	 */
	private void checkKey()
	{
		CheckParams check = new CheckParams(this);
		if (check.isPhoneKey(keyText.getText().toString(), keyText))
		{
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(this, "处理中...",
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.progressDialogDismiss();
						finish();
					}
				});
			Map<String, String> map = new HashMap<String, String>();
			map.put("b", phone);
			// "ct" is always "2" here, and "co" carries the code as typed.
			map.put("ct", "2");
			map.put("co", keyText.getText().toString());
			WebAPI.getInstance(this).requestPost(Constant.CHECK_KEY, map,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						try
						{
							// Closed before parsing, so the dialog goes away even when the body is
							// not valid JSON.
							dialog.progressDialogClose();
							JSONObject object = new JSONObject(response);
							// Only a result of 1 is handled further; any other value ends handling
							// here.
							if (CheckCallback.checkHttpResult(FindPwdKeyActivity.this,
								object) == 1)
							{
								// A non-empty "err" is shown on the key field instead of moving
								// on. getString throws JSONException when the key is absent, and
								// that lands in the catch below.
								String err = object.getString("err");
								if (!TextUtils.isEmpty(err))
								{
									keyText.setError(err);
								}
								else
								{
									Intent intent = new Intent(FindPwdKeyActivity.this,
										FindPwdActivity.class);
									intent.putExtra("key", keyText.getText().toString());
									intent.putExtra("phone", phone);
									// onActivityResult looks only at the result code, not at this
									// request code.
									startActivityForResult(intent, 1200);
								}
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Common.println("error:" + error.getMessage());
						dialog.progressDialogClose();
						Toast.makeText(FindPwdKeyActivity.this, "网络异常，请稍后重试",
							Toast.LENGTH_SHORT).show();
					}
				});
		}
	}

	/**
	 * Loops on a new thread, sending one message per second. After each decrement it sends
	 * COUNTDOWN_START; when the count reaches zero it sends COUNTDOWN_STOP instead and ends the
	 * loop. Starting from 60, that gives 59 START messages for 59 down to 1, then one STOP about
	 * 60 seconds in.
	 */
	private void countdown()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean flag = true;
				while (flag)
				{
					// Obtained before sleeping, and replaced by a STOP message once the count runs
					// out.
					Message msg = handler.obtainMessage();
					msg.what = COUNTDOWN_START;
					try
					{
						Thread.sleep(1000);
						countdownSeconds--;
					}
					catch (InterruptedException e)
					{
						// An interrupt skips this second's decrement, but the loop keeps going.
						e.printStackTrace();
					}
					if (countdownSeconds == 0)
					{
						// Reset here so the next countdown starts again from 60.
						countdownSeconds = 60;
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
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		switch (actionId)
		{
		case EditorInfo.IME_ACTION_NEXT:
			// Moves focus to the next field by sending a D-pad down key.
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(this);
			checkKey();
			break;
		}
		// Every editor action is reported as handled, including ones not matched above.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1200 is relayed to the caller; the request code is not checked.
		if (resultCode == 1200)
		{
			setResult(1200);
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		unbindService(conn);
		super.onDestroy();
	}
}
