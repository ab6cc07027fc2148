/*
 * Runs the first step of a password reset. It takes a phone number, validates it locally and
 * checks it with the server before moving on. next chooses the check by the value of
 * Common.getMid: "46" or "42" leads to dycCheckPhone, and any other value to checkPhone.
 * checkPhone posts to CHECK_PHONE_V2 and, on success, opens FindPwdKeyActivity with the number.
 * dycCheckPhone posts to SHDYC_CHECK_MIBILE, then either shows a server message with a register
 * option or opens DycFindPwdActivity. Result codes 1000 and 1200 from the screens opened here are
 * passed back to the caller and close this one.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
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
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.dyc.user.DycFindPwdActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.widget.MyEditText;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdPhoneActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener
{
	private final static int CHECK_PHONE = 1;
	private LinearLayout back, save;
	private MyEditText phoneText;
	private TextView info;
	/**
	 * Replaced on every check; the callbacks close whichever instance is stored here when they
	 * run.
	 */
	private LoadingDialog phoneDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_find_pwd_phone);
		getViews();
	}

	private void getViews()
	{
		back = (LinearLayout) findViewById(R.id.new_back);
		save = (LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		ImageView rightImg = (ImageView) findViewById(R.id.right_img);
		rightImg.setVisibility(View.GONE);
		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText("下一步");
		rightText.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text)).setText("重置密码");
		phoneText = (MyEditText) findViewById(R.id.phone);
		info = (TextView) findViewById(R.id.info);
		// The info text is hidden when DycUtil reports this app type.
		if (DycUtil.isDycByAppType(this))
		{
			info.setVisibility(View.GONE);
		}
        phoneText.setOnEditorActionListener(this);

        back.setOnClickListener(this);
        save.setOnClickListener(this);
	}

    /**
     * Any value from getMid other than "46" or "42", for example "10", goes to checkPhone.
     */
    private void next() {
        if ((!Common.getMid(this).equals("46") && !Common.getMid(this).equals("42"))) {
            checkPhone();
        } else {
            dycCheckPhone();
        }
    }

    private void checkPhone()
    {
        CheckParams check = new CheckParams(this);
        // Local validation comes first; an invalid number sends no request and shows no dialog.
        if (check.isPhone(phoneText.getText().toString(), phoneText))
        {
            phoneDialog = new LoadingDialog();
            // Cancelling the dialog dismisses it and asks WebAPI to cancel requests under the
            // CHECK_PHONE_V2 tag.
            phoneDialog.progressDialogShowIsCancelable(this, "处理中...", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    phoneDialog.progressDialogDismiss();
					WebAPI.getInstance(FindPwdPhoneActivity.this)
							.cancelAllByTag(Constant.CHECK_PHONE_V2);
                }
            });
            Map<String, String> map = new HashMap<String, String>();
            map.put("b", phoneText.getText().toString());
            // "t" is always "2" for this check.
            map.put("t", "2");
			WebAPI.getInstance(this).requestPost(Constant.CHECK_PHONE_V2, map, new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					try
					{
						// Closed before parsing, so the dialog goes away even when the body is not
						// valid JSON.
						phoneDialog.progressDialogClose();
						JSONObject object = new JSONObject(response);
						if (CheckCallback.checkHttpResult(FindPwdPhoneActivity.this, object) == 1)
						{
							// A non-empty "err" is shown on the phone field instead of moving on.
							// A missing key throws JSONException, which the catch below handles.
							String err = object.getString("err");
							if (!TextUtils.isEmpty(err))
							{
								phoneText.setError(err);
							} else
							{
								// The field's current text is validated again, so an edit made
								// while the request was pending is checked before it is forwarded.
								CheckParams check = new CheckParams(FindPwdPhoneActivity.this);
								if (check.isPhone(phoneText.getText().toString(), phoneText))
								{
									Intent intent = new Intent(FindPwdPhoneActivity.this, FindPwdKeyActivity.class);
									intent.putExtra("phone", phoneText.getText().toString());
									// The key screen relays 1200 back, and onActivityResult here
									// then closes this screen too.
									startActivityForResult(intent, 1200);
								}
							}
						}
					} catch (JSONException e)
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
							// The dialog is closed and a retry toast shown; the entered number
							// stays in the field.
							phoneDialog.progressDialogClose();
							Toast.makeText(FindPwdPhoneActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	private void dycCheckPhone()
	{
		CheckParams check = new CheckParams(this);
		if (check.isPhone(phoneText.getText().toString(), phoneText))
		{
			phoneDialog = new LoadingDialog();
			// Cancelling the dialog dismisses it and asks WebAPI to cancel requests under the
			// SHDYC_CHECK_MIBILE tag.
			phoneDialog.progressDialogShowIsCancelable(this, "处理中...", new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					phoneDialog.progressDialogDismiss();
                    WebAPI.getInstance(FindPwdPhoneActivity.this).cancelAllByTag(Constant.SHDYC_CHECK_MIBILE);
				}
			});
			Map<String, String> map = new HashMap<String, String>();
			// Only "b" is sent on this path; there is no "t" field.
			map.put("b", phoneText.getText().toString());
            WebAPI.getInstance(this).requestPost(Constant.SHDYC_CHECK_MIBILE, map, new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
                {
                    // Dismissed before parsing, so a malformed body still removes the dialog.
                    phoneDialog.progressDialogDismiss();
                    try {
                        JSONObject object = new JSONObject(response);
                        if (CheckCallback.checkHttpResult(FindPwdPhoneActivity.this, object) == 1) {
                            // When the response carries a non-null "msg", that text appears in an
                            // alert with a confirm button and a register-with-this-number button.
                            // Without it, the reset continues in DycFindPwdActivity with the
                            // entered number.
                            if (!object.isNull("msg")) {
                                new LoadingDialog().alertDialogCallbackByPrompt(FindPwdPhoneActivity.this,
                                        "提示", object.optString("msg"), "确定",
                                        "以此号码注册会员", new LoadingDialog.CallbackListener() {
                                            @Override
                                            public void callback(int button) {
                                                // only the second button (register with this number) acts
                                                switch (button) {
                                                    // The callback reports the register button as 3;
                                                    // every other value falls through with no action.
                                                    case 3: {
                                                        Intent intent = new Intent(FindPwdPhoneActivity.this,
                                                                RegisterPhoneActivityV2.class);
                                                        intent.putExtra("phone", phoneText.getText().toString());
														startActivityForResult(intent, 1000);
                                                        // This screen closes immediately after starting
                                                        // registration.
                                                        finish();
                                                        break;
                                                    }
                                                }
                                            }
                                        });
                            } else {
                                Intent intent = new Intent(FindPwdPhoneActivity.this, DycFindPwdActivity.class);
                                intent.putExtra("phone", phoneText.getText().toString());
                                startActivityForResult(intent, 1200);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
			}, new Response.ErrorListener()
                    {
						@Override
						public void onErrorResponse(VolleyError error)
						{
                            // Network errors only dismiss the dialog; no message is shown and
                            // nothing is logged.
                            phoneDialog.progressDialogDismiss();
						}
					});
		}
	}



	@Override
	public void onClick(View v)
	{
        // Hides the keyboard before handling either button.
        SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_share)
		{
			next();
		} else if (v.getId() == R.id.new_back)
		{
			finish();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		switch (actionId)
		{
			case EditorInfo.IME_ACTION_NEXT:
                SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
			// Submitting from the keyboard takes the same path as the next button.
			case EditorInfo.IME_ACTION_DONE:
                SystemInfoUtil.closeBoard(this);
				next();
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
        // Result codes 1000 and 1200 are passed to the caller unchanged before closing; any other
        // result leaves this screen open.
        if (resultCode == 1000) {
            setResult(1000);
            finish();
        } else if (resultCode == 1200) {
            setResult(1200);
            finish();
        }
    }
}
