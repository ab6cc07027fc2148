/*
 * Shows a login screen with password, registration, reset and code-login entry points, and leaves
 * the password request itself to LoginUtil. onCreate builds the views, reading stored mall
 * settings to decide whether code login is offered. It then wires the click handlers, which must
 * run after getViews because they use the fields it fills. Children started for a result are
 * relayed back upward through onActivityResult.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.util.LoginUtil;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.util.app.XtjUtil;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivityV3 extends BaseActivity implements
		View.OnClickListener{
	private RewriteTextView login;
	private Header header;
	private MyEditText textName;
	private MyEditText textPass;
	private TextView register;
	private TextView find;
	private TextView codeLogin;
	private TextView xtjPrompt;
	
	/**
	 * Result code shared with child screens; a child returning it counts as a completed login.
	 */
	public static final int LOGIN_OK = 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_v3);
		getViews();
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
		codeLogin = (TextView) findViewById(R.id.code_login);
		find = (TextView) findViewById(R.id.find);
		MallSettingDB mallSettingDB = new MallSettingDB(this);
		JSONObject mallSettingJson = mallSettingDB.getMallSetting();
		// With no stored settings the code-login link keeps its layout visibility and xtjPrompt is
		// never looked up.
		if (mallSettingJson == null) {
			Toast.makeText(this, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
		}else {
			JSONArray ltJsonArray = mallSettingJson.optJSONArray("lt");
			// The link is hidden only when the array exists and its length is not 2; for example a
			// one-element array hides it, while a missing array or two entries leave it shown.
			if (ltJsonArray != null && ltJsonArray.length() != 2) {
				codeLogin.setVisibility(View.GONE);
			}
			xtjPrompt = (TextView) findViewById(R.id.xtj_prompt);
			if (XtjUtil.isXtjByAppType(this)) {
				xtjPrompt.setVisibility(View.VISIBLE);
			}
		}
		
	}

	private void setOnClickLinstener() {
		header.setLeftClickListener(this);
		find.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		codeLogin.setOnClickListener(this);
	}

	public void onClick(View v) {
		SystemInfoUtil.closeBoard(this);
		int id = v.getId();
		if (id == R.id.new_back) {
			finish();
		} else if (id == R.id.login) {
			login();
		} else if (id == R.id.register) {
			Intent intent = new Intent(this, RegisterPhoneActivityV3.class);
			startActivityForResult(intent, LOGIN_OK);
		} else if (id == R.id.find) {
			Intent t = new Intent(this, FindPwdPhoneActivity.class);
			startActivityForResult(t, 1200);
		} else if (id == R.id.code_login) {
			Intent intent2 = new Intent(this, CodeLoginActivity.class);
			startActivityForResult(intent2, LOGIN_OK);
		}
	}
	
	/**
	 * Unlike LoginActivity, both the account and the password must pass CheckParams before
	 * anything is saved or sent.
	 */
	private void login(){
		final String name = textName.getText().toString().trim();
		final String pwd = textPass.getText().toString().trim();
		if (new CheckParams(this).isName(name, textName)) {
			if (new CheckParams(LoginActivityV3.this).isPwd(pwd, textPass)) {
				UserData.setUserAccount(this, name);
				Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.UserLogin,
						getLocalClassName());
				LoginUtil loginUtil = new LoginUtil(LoginActivityV3.this);
				// The request and its outcome are handled inside LoginUtil; this method returns
				// right after starting it.
				loginUtil.loginByPwd(name, pwd);
			}
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child returning LOGIN_OK, whether registration, code login or password reset, is
		// forwarded with the preActivity extra, and this screen closes.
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
