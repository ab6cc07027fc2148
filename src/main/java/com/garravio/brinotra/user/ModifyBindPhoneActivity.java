/*
 * First step of changing the bound phone number. It shows the current number masked, checks the
 * typed number locally, and posts it to the phone-check endpoint. If the server accepts it and its
 * "err" field is empty, it opens ModifyBindPhoneKeyActivity for the SMS code step. Control runs
 * from the Next button or the IME Done action, through next() and checkPhone(), and back through
 * onActivityResult. When that step returns MODIFY_PHONE, this screen saves the new phone locally,
 * forwards the same result to its own caller and closes.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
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

public class ModifyBindPhoneActivity extends BaseActivity implements
		OnClickListener, OnEditorActionListener {
	private LinearLayout back, save;
	private MyEditText newPhoneText;
	private LoadingDialog phoneDialog;
	private TextView oldPhoneText, rightText;
	/**
	 * Comes from the "oldPhone" intent extra and is used only for the masked "current number"
	 * label.
	 */
	String oldPhone;
	private static final int CHECK_PHONE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_phone_bind);

		// Must be read before getViews(), which formats this value into the label.
		oldPhone = getIntent().getStringExtra("oldPhone");
		getViews();
	}

	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		save = (LinearLayout) findViewById(R.id.new_share);
		// The shared title bar's share slot is reused as the "Next" button, so clicks on
		// R.id.new_share lead to next().
		save.setVisibility(View.VISIBLE);
		findViewById(R.id.right_img).setVisibility(View.GONE);
		rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText("下一步");
		rightText.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text)).setText("绑定手机号");
		newPhoneText = (MyEditText) findViewById(R.id.new_phone);
		oldPhoneText = (TextView) findViewById(R.id.old_phone);
		oldPhoneText.setText("您当前绑定的手机号:" + Common.phoneToStar(oldPhone));
		// Lets the keyboard's Done action start the same check as the Next button.
		newPhoneText.setOnEditorActionListener(this);

		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	/**
	 * Shared entry point for both the Next button and IME Done, so the two paths cannot drift
	 * apart.
	 */
	private void next() {
		checkPhone();
	}

	private void checkPhone() {
		// If local validation fails, no dialog is shown and no request is sent.
		if (new CheckParams(this).isPhone(newPhoneText.getText().toString(),
				newPhoneText)) {
			phoneDialog = new LoadingDialog();
			// Cancelling the loading dialog closes the dialog and finishes the whole screen, which
			// abandons the flow.
			phoneDialog
					.progressDialogShowIsCancelable(this, "处理中...", new OnClickListener() {

						@Override
						public void onClick(View v) {
							phoneDialog.progressDialogDismiss();
							finish();
						}
					});
			Map<String, String> map = new HashMap<String, String>();
			map.put("b", newPhoneText.getText().toString());
			map.put("t", "3");

			WebAPI.getInstance(this).requestPost(
					Constant.CHECK_PHONE_V2,
					map,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								phoneDialog.progressDialogClose();
								JSONObject json = new JSONObject(response);
								// Only a result of 1 goes on; for any other value this listener
								// does nothing more.
								int n = CheckCallback.checkHttpResult(
										ModifyBindPhoneActivity.this, json);
								if (n == 1) {
									// getString throws if "err" is absent, and the catch below
									// then only prints the trace, so the user stays on this
									// screen.
									String err = json.getString("err");
									if (!TextUtils.isEmpty(err)) {
										newPhoneText.setError(err);
									} else {
										// Reads the field again at response time, so the number
										// passed on is whatever the field holds when the reply
										// arrives.
										if (new CheckParams(
												ModifyBindPhoneActivity.this)
												.isPhone(
														newPhoneText.getText()
																.toString(),
														newPhoneText)) {
											// The local user phone is saved only once the SMS code
											// step reports a confirmed change.
											Intent intent = new Intent(
													ModifyBindPhoneActivity.this,
													ModifyBindPhoneKeyActivity.class);
											intent.putExtra("newPhone",
													newPhoneText.getText()
															.toString());
											// Request code 13 has the same value as MODIFY_PHONE,
											// but onActivityResult checks only the result code.
											startActivityForResult(intent, 13);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Common.println("error:" + error.getMessage());
							phoneDialog.progressDialogClose();
							Toast.makeText(ModifyBindPhoneActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard before any click is handled.
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_share) {
			next();
		} else if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	@Override
	public boolean onEditorAction(TextView view, int action, KeyEvent arg2) {
		// Returning true consumes every editor action, including IME_NULL, which does nothing
		// here.
		switch (action) {
		case EditorInfo.IME_NULL:
			break;
		case EditorInfo.IME_ACTION_NEXT:
			// Simulates a D-pad down press to move focus to the next field.
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(this);
			next();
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
		// Any other result, such as the user backing out of the code step, leaves this screen
		// open.
		if (resultCode == ModifyBindPhoneKeyActivity.MODIFY_PHONE) {
			UserData.setUserPhone(ModifyBindPhoneActivity.this,
					data.getStringExtra("phone"));
			// Passes the received intent straight on, so this screen's caller also gets the
			// "phone" extra.
			setResult(ModifyBindPhoneKeyActivity.MODIFY_PHONE, data);
			finish();
		}
	}
}
