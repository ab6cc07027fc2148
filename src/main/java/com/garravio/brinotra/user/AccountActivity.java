/*
 * Loads the full user record once on create and fills the four rows. Each row opens an editor with
 * request code 1. The editor's result code tells onActivityResult which field changed, and its
 * intent carries the new value. gender and mobile keep the raw values to hand to the gender and
 * phone editors, while the views show formatted text. Any recognised change sets MODIFY as this
 * screen's result. Logging out clears the login, reports the action and returns LOGIN_OUT.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account screen the user centre's avatar opens (request code 1000): shows the user's name,
 * nickname, gender and phone and opens the screen that changes each, or the password; logs out.
 * Its caller reloads the user centre on LOGIN_OUT or, once something changed, MODIFY.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
	public static final int LOGIN_OUT = 2000;
	public static final int MODIFY = 2001;

	private TextView name, nick, sex, phone;
	private String gender = "";
	private String mobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_account);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText(getString(R.string.account_account));
		header.setLeftClickListener(this);
		name = (TextView) findViewById(R.id.name);
		nick = (TextView) findViewById(R.id.nick);
		sex = (TextView) findViewById(R.id.sex);
		phone = (TextView) findViewById(R.id.phone);
		int[] rows = { R.id.name_rel, R.id.nick_rel, R.id.sex_rel, R.id.phone_rel, R.id.pass_rel, R.id.exit_login };
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
		getUserInfo();
	}

	private void getUserInfo() {
		WebAPI.getInstance(this).requestPost(Constant.USER_INFO_ALL, new HashMap<String, String>(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Rows are filled only when checkHttpResult returns 1; otherwise they
							// keep their layout text.
							if (CheckCallback.checkHttpResult(AccountActivity.this, json) == 1) {
								name.setText(json.optString("n"));
								nick.setText(json.optString("nn"));
								setGender(json.optString("g"));
								setPhone(json.optString("mb"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
					}
				});
	}

	private void setGender(String g) {
		gender = g;
		// "1" shows 先生, an empty value shows nothing, and any other value shows 女士.
		sex.setText("1".equals(g) ? "先生" : g.isEmpty() ? "" : "女士");
	}

	private void setPhone(String mb) {
		mobile = mb;
		// The unmasked number is kept for the phone editor; only the displayed text goes through
		// phoneToStar.
		phone.setText(Common.phoneToStar(mb));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.new_back) {
			finish();
		} else if (id == R.id.name_rel) {
			startActivityForResult(new Intent(this, ModifyNameActivity.class), 1);
		} else if (id == R.id.nick_rel) {
			startActivityForResult(new Intent(this, ModifyNickNameActivity.class), 1);
		} else if (id == R.id.sex_rel) {
			startActivityForResult(new Intent(this, ModifyGenderActivity.class).putExtra("sex", gender), 1);
		} else if (id == R.id.phone_rel) {
			startActivityForResult(new Intent(this, ModifyBindPhoneActivity.class).putExtra("oldPhone", mobile), 1);
		} else if (id == R.id.pass_rel) {
			// Started without a result, so a password change never sets MODIFY.
			startActivity(new Intent(this, ModifyPwdActivity.class));
		} else if (id == R.id.exit_login) {
			UserData.exitLogin(this);
			Common.uploadBehavior(this, UserActions.UserActionEnum.UserLoginOut, getLocalClassName());
			setResult(LOGIN_OUT);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All editors share request code 1, so the branch is chosen by result code alone. The
		// phone branch matches ModifyBindPhoneKeyActivity's code, not that of the
		// ModifyBindPhoneActivity started above.
		if (resultCode == ModifyNameActivity.MODIFY_NAME) {
			name.setText(data.getStringExtra("name"));
		} else if (resultCode == ModifyNickNameActivity.MODIFY_NICK) {
			nick.setText(data.getStringExtra("nick"));
		} else if (resultCode == ModifyGenderActivity.MODIFY_SEX) {
			setGender(data.getStringExtra("sex"));
		} else if (resultCode == ModifyBindPhoneKeyActivity.MODIFY_PHONE) {
			setPhone(data.getStringExtra("phone"));
		} else {
			// A cancel or any unknown result returns before MODIFY is set, so the caller does not
			// reload.
			return;
		}
		setResult(MODIFY);
	}
}
