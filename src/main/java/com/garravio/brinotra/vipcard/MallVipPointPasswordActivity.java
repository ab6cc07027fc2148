/*
 * Lets the user change a numeric payment password, using an old-password field, a new-password
 * field, a show/hide toggle and a save button. onClick dispatches the three controls by view id.
 * savePassword validates the input, shows a loading dialog, records a behavior event and posts
 * both values to the card-password endpoint. The Volley callbacks close the dialog and then either
 * finish the activity on success or show the server's message. isShowPassword holds the toggle
 * state between taps and starts out matching the masked input set up in getViews.
 */
package com.garravio.brinotra.vipcard;

import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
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

public class MallVipPointPasswordActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	private Header header;
	private TextView savePassword;
	private TextView passwordPrompt;
	private LinearLayout passwordLin;
	private ImageView passwordImg;
	private MyEditText oldPasswordInput;
	private MyEditText newPasswordInput;

	/**
	 * False means both fields mask their digits, which matches the input type getViews applies at
	 * startup.
	 */
	private boolean isShowPassword = false;
	private String oldPassword = "";
	private String newPassword = "";

	private LoadingDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_payment_password_activity);
		getViews();
	}

	private void getViews() {
		header = (Header) findViewById(R.id.header);
		savePassword = (TextView) findViewById(R.id.save_password);
		passwordPrompt = (TextView) findViewById(R.id.password_prompt);
		passwordImg = (ImageView) findViewById(R.id.password_img);
		passwordLin = (LinearLayout) findViewById(R.id.show_password_lin);
		oldPasswordInput = (MyEditText) findViewById(R.id.old_password_input);
		newPasswordInput = (MyEditText) findViewById(R.id.new_password_input);

		// Mid 103 gets its own header text and a prompt saying the old password may be left blank
		// when none has been set yet.
		if (Common.getMid(this).equals("103")) {
			header.setHeaderText("支付密码");
			passwordPrompt.setText("如果您还未设置过支付密码，则原密码无需填写");
		} else {
			header.setHeaderText("积分支付密码");
		}

		// TYPE_NUMBER_VARIATION_PASSWORD exists from API 11, so older devices get plain numeric
		// input with no masking.
		int type = InputType.TYPE_CLASS_NUMBER;
		if (Build.VERSION.SDK_INT >= 11) {
			type |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
		}
		oldPasswordInput.setInputType(type);
		newPasswordInput.setInputType(type);

		// The back button, the save button and the toggle row all route to this activity's
		// onClick; the header's back button arrives there as new_back.
		header.setLeftClickListener(this);

		savePassword.setOnClickListener(this);

		passwordLin.setOnClickListener(this);
	}

	private void savePassword() {
		oldPassword = oldPasswordInput.getText().toString();
		newPassword = newPasswordInput.getText().toString();

		// Only the new password is required. An empty old password is sent as "" so a user who
		// never set one can still save.
		if (TextUtils.isEmpty(newPassword)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(oldPassword)) {
				oldPassword = "";
			}

			// Kept in a field so both the success and error callbacks can close the same dialog.
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(this, "提交密码中...");

			Map<String, String> map = new HashMap<String, String>();
			map.put("opwd", oldPassword);
			map.put("pwd", newPassword);
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MallCardPswModify,
					getLocalClassName());
			WebAPI.getInstance(this).requestPost(Constant.UPDATE_CARD_PASSWORD_V3,
					map, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject jObject = new JSONObject(response);
								// The server signals success with m == 1. Any other value is
								// passed, together with the whole response, to
								// CheckCallback.Toast.
								boolean success = jObject.getInt("m") == 1;
								dialog.progressDialogClose();
								if (success) {
									Toast.makeText(MallVipPointPasswordActivity.this,
											"修改成功！", Toast.LENGTH_SHORT).show();
									// A successful change closes the screen, returning to whatever
									// opened it.
									finish();
								} else {
									CheckCallback.Toast(MallVipPointPasswordActivity.this, jObject);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error only logs and closes the dialog, leaving the form
							// filled in for another try.
							Common.println("error:" + error.getMessage());
							dialog.progressDialogClose();
						}

					});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.show_password_lin) {
			// Each tap flips the flag and reapplies one input type to both fields: the NORMAL
			// variation shows the digits and PASSWORD masks them. The checkbox image is swapped to
			// match.
			if (isShowPassword) {
				isShowPassword = false;
				int type = InputType.TYPE_CLASS_NUMBER;
				if (Build.VERSION.SDK_INT >= 11) {
					type |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
				}
				passwordImg.setImageResource(R.drawable.btn_double_unselected);
				oldPasswordInput.setInputType(type);
				newPasswordInput.setInputType(type);
			} else {
				isShowPassword = true;
				int type = InputType.TYPE_CLASS_NUMBER;
				if (Build.VERSION.SDK_INT >= 11) {
					type |= InputType.TYPE_NUMBER_VARIATION_NORMAL;
				}
				passwordImg.setImageResource(R.drawable.btn_double_selected);
				oldPasswordInput.setInputType(type);
				newPasswordInput.setInputType(type);
			}
		} else if (v.getId() == R.id.save_password) {
			savePassword();
		}
	}

}
