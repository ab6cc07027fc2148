/*
 * Sets a new password for the phone number and verification key passed in as intent extras "phone"
 * and "key". save() checks the password and posts it with both extras to RESET_PASSWORD_V3. On
 * result 1 it stores the returned user id and token, sets the FIND_PWD result, refreshes user
 * info, sends a broadcast and closes. The show-password toggle keeps its next action in the view's
 * tag, and isShowPass in onCreate sets that tag before any click can read it. Touches anywhere on
 * the screen close the keyboard.
 */
package com.garravio.brinotra.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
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

/**
 * 找回密码，设置密码<br>
 * 进入设置密码是重置密码
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
	
	//回调状态码
	public static final int FIND_PWD = 1200;
	//重置密码
	private static final int RESET_PASSWORD = 1;
	//返回
	private LinearLayout back;
	//保存
	private LinearLayout save;
	//密码输入框
	private MyEditText passText;
	//是否显示密码
	private TextView showPass;
	//进度对话框
	private LoadingDialog dialog;
	
	//手机号码
	private String phone;
	//验证码
	private String key;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_find_pwd);
		// Both extras are kept as given and sent unchanged by save(). A missing extra yields null.
		phone = getIntent().getStringExtra("phone");
		key = getIntent().getStringExtra("key");
		getViews();
		setOnClickListener();
		// The screen opens with the password visible, and the toggle's tag is set to "-1".
		isShowPass("1");
	}
	
	/**
	 * 初始化View
	 */
	private void getViews(){
		back = (LinearLayout) findViewById(R.id.new_back);
		// new_back and new_share come from the shared header layout. The right-hand area is turned
		// into a text-only "保存" button.
		save = (LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.right_img)).setVisibility(View.GONE);
		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText("保存");
		rightText.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text)).setText("设置密码");
		
		passText = (MyEditText) findViewById(R.id.pass);
		showPass = (TextView) findViewById(R.id.show_pass);
	}
	
	/**
	 * 为View设置监听
	 */
	private void setOnClickListener(){
		save.setOnClickListener(this);
		back.setOnClickListener(this);
		passText.setOnEditorActionListener(this);
		showPass.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			//返回
			finish();
		} else if (v.getId() == R.id.new_share) {
			//保存
			save();
		} else if (v.getId() == R.id.show_pass) {
			//显示密码
			isShowPass(v.getTag().toString());
		}
	}
	
	/**
	 * 监听密码输入框的完成按钮
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// True is returned for every action, so the field's own handling of Done, Next and other
		// actions never runs.
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
			//完成
			SystemInfoUtil.closeBoard(this);
			save();
			break;

		case EditorInfo.IME_ACTION_NEXT:
			//下一步
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		default:
			break;
		}
	
		return true;
	}
	
	/**
	 * 保存，重置密码
	 */
	private void save() {
		if (new CheckParams(this).isPwd(passText.getText().toString(), passText)) {
			dialog = new LoadingDialog();
			// Cancelling the dialog dismisses it and also closes this screen.
			dialog.progressDialogShowIsCancelable(this, "处理中...", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.progressDialogDismiss();
					finish();
				}
			});
			
			Map<String,String> params = new HashMap<>();
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserResetPassword, getLocalClassName());
			// Key "co" carries the verification key, "b" the phone number and "pwd" the new
			// password.
			params.put("co", key);
			params.put("b", phone);
			params.put("pwd", passText.getText().toString());
			WebAPI.getInstance(FindPwdActivity.this).requestPost(Constant.RESET_PASSWORD_V3, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						// The dialog is closed before parsing, so it goes away even when the
						// response is not valid JSON.
						dialog.progressDialogClose();
						JSONObject json = new JSONObject(response);
						if (CheckCallback.checkHttpResult(FindPwdActivity.this, json) == 1) {

							// getString throws if "u" or "t2" is absent, and that skips the rest
							// of this block. If "u" is present but "t2" is not, the user id is
							// already saved while the result and finish() are skipped.
							UserData.setUserUID(FindPwdActivity.this, json.getString("u"));
							UserData.setUserToken(FindPwdActivity.this, json.getString("t2"));
							// CodeLoginActivity.onActivityResult closes itself when it receives
							// FIND_PWD.
							setResult(FIND_PWD);
							WebAPI.getInstance(FindPwdActivity.this).getUserInfo();
							new Receiver().sendBroadcastReceiver(FindPwdActivity.this);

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
					Toast.makeText(FindPwdActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * 切换密码显示
	 * @param b 判断方法,是否显示密码 
	 */
	public void isShowPass(String b) {
		// The argument is the action to perform, and the tag is set to the opposite action for the
		// next click. For example, onCreate passes "1", which shows the password and sets the tag
		// to "-1"; the next tap passes "-1", which hides it and sets the tag to "1".
		if (b.equals("1")) {//密码由不可见变为可见
			showPass.setTag("-1");
			passText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			passText.setSelection(passText.getText().length());//光标移到文字末尾
			Drawable img_off = getResources().getDrawable(R.drawable.btn_selected);
			// setCompoundDrawables draws using the drawable's bounds, so they are set to its
			// intrinsic size first.
			img_off.setBounds(0, 0, img_off.getIntrinsicWidth(),img_off.getIntrinsicHeight());
			showPass.setCompoundDrawables(img_off, null, null, null);
			
		} else {//隐藏密码
			showPass.setTag("1");
			passText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// The cursor is moved to the end again after switching back to the masked display.
			passText.setSelection(passText.getText().length());
			Drawable img_off = getResources().getDrawable(R.drawable.btn_unselected);
			img_off.setBounds(0, 0, img_off.getIntrinsicWidth(), img_off.getIntrinsicHeight());
			showPass.setCompoundDrawables(img_off, null, null, null);
		}
	}
	
	/**
	 * 监听屏幕点击区域
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){//触屏时触发的方法
		// Activity.onTouchEvent receives only touches that no view consumed, so taps on empty
		// space close the keyboard.
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}
}
