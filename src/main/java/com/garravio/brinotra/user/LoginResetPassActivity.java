/*
 * Lets a user set a password for the phone number passed in by the starting screen, or skip it
 * from the header. getViews reads the phone extra and shows or hides the message block from stored
 * mall settings. resetPass validates the typed password and posts it with the phone. On server
 * result 1 it confirms with a toast and closes. The eye icon's tag records whether the password is
 * currently shown.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.RegisterPactWebViewActivity;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResetPassActivity extends BaseActivity implements View.OnClickListener{
	
	private Header mHeader;
	private RewriteTextView submit;
	private ImageView  eye;
	private MyEditText passText;
	private LinearLayout messageLin;
	/**
	 * Replaced in getViews by the phone extra, which is null if the starting intent did not supply
	 * it.
	 */
	private String phone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_reset_pass);
		getViews();
		setOnClickLinstener();
	}


	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("设置密码");
		mHeader.setRightText("跳过");
		eye = (ImageView) findViewById(R.id.eye);
		submit = (RewriteTextView) findViewById(R.id.submit);
		phone = getIntent().getStringExtra("phone");
		passText = (MyEditText) findViewById(R.id.pass);
		messageLin = (LinearLayout) findViewById(R.id.message);
		MallSettingDB mallSettingDB = new MallSettingDB(this);
		JSONObject mallSettingJson = mallSettingDB.getMallSetting();
		if (mallSettingJson == null) {
			Toast.makeText(this, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
		}else {
			// optInt gives 0 for a missing key, so the message block shows only when the setting
			// is exactly 1.
			if (mallSettingJson.optInt("ump") == 1) {
				messageLin.setVisibility(View.VISIBLE);
			}else {
				messageLin.setVisibility(View.GONE);
			}
		}
	}


	private void setOnClickLinstener() {
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		submit.setOnClickListener(this);
		eye.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(this);
		// Back and the header's new_share view both just close the screen without saving anything.
		if (v.getId() == R.id.new_back) {
			finish();
		}else if (v.getId() == R.id.submit) {
			resetPass();
		}else if (v.getId() == R.id.pact_lin) {
			startActivity(new Intent(this, RegisterPactWebViewActivity.class));
		}else if (v.getId() == R.id.eye) {
			// The eye view must carry a non-null tag, since toString is called on it directly.
			isShowPass(v.getTag().toString());
		} else if (v.getId() == R.id.new_share) {
			finish();
		}
	}
	
	/**
	 * Tag 1 means the password is hidden: the text is revealed and the tag becomes -1. Any other
	 * tag masks it again and sets the tag back to 1.
	 */
	public void isShowPass(String tag) {
		if (tag.equals("1")) {
			eye.setTag("-1");
			passText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			// Puts the cursor back at the end after the transformation change, so typing continues
			// after the existing text.
			passText.setSelection(passText.getText().length());
			eye.setImageResource(R.drawable.ic_eye_red);
		}else {
			eye.setTag("1");
			passText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			passText.setSelection(passText.getText().length());
			eye.setImageResource(R.drawable.ic_eye_gary);
		}
	}
	
	private void resetPass(){
		// The password is validated and sent as typed, without trimming, unlike the login screens.
		if (new CheckParams(this).isPwd(passText.getText().toString(), passText)) {
			Common.uploadBehavior(
					getApplicationContext(),
					UserActions.UserActionEnum.UserResetPassword, getLocalClassName());
			Map<String, String> params = new HashMap<String, String>();
			params.put("pwd", passText.getText().toString());
			// The phone goes out under key b; if the extra was absent it is whatever null maps to
			// in the request.
			params.put("b", phone);
			WebAPI.getInstance(this).requestPost(Constant.RESET_PASSWORD_V3, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						int result = CheckCallback.checkHttpResult(LoginResetPassActivity.this, jsonObject);
						// Only result 1 closes the screen; other results leave it open for another
						// try.
						if (result == 1) {
							Toast.makeText(LoginResetPassActivity.this, "密码设置成功", Toast.LENGTH_LONG).show();
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				
				// Network errors give no feedback and leave the screen as it is.
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			});
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not taken by any child view hide the keyboard before normal handling.
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}

}
