/*
 * Registration step that collects a nickname, ID number and password for the phone and key carried
 * in the intent, and posts them to SHDYC_JOYCITY. The "ic" extra (default 1) picks the step label
 * and whether the key label shows, and is also sent to the server. isShowPass toggles password
 * visibility and keeps the argument for its next call in the toggle's tag. On success the returned
 * UID and token are stored, push configuration is added, user info is requested, a broadcast is
 * sent and the activity finishes with result 1000.
 */
package com.garravio.brinotra.dyc.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.BaiduPushUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.UmengPushUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DycRegisterVIPInfo extends BaseActivity implements View.OnClickListener {

	private Header header;
	private MyEditText nick,  number, pass;
	private TextView showPass;
	private TextView inputPass, inputKey;
	/**
	 * Both come from intent extras in onCreate. phone is sent as "b" and key as "co", and either
	 * is null when its extra is missing.
	 */
	private String phone, key;
	/**
	 * Defaults to 1 when the extra is absent; getViews treats any other value as the shorter flow.
	 */
	private int ic;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shdyc_register_vip_info);
		phone = getIntent().getStringExtra("phone");
		key = getIntent().getStringExtra("key");
		ic = getIntent().getIntExtra("ic", 1);
		getViews();
		setOnClickListener();
		// Must follow getViews, since it uses showPass and pass. It also sets the first tag, which
		// onClick reads with getTag().toString(). Starting from "1" leaves the password visible
		// when the screen opens.
		isShowPass("1");
	}

    private void getViews() {
		header = (Header) findViewById(R.id.header);
		header.setHeaderText("注册");
		header.setRightText("下一步");
		nick = (MyEditText) findViewById(R.id.nick);
		number = (MyEditText) findViewById(R.id.number);
		pass = (MyEditText) findViewById(R.id.pass);
        showPass = (TextView) findViewById(R.id.show_pass);
        inputPass = (TextView) findViewById(R.id.input_pass);
        inputKey = (TextView) findViewById(R.id.input_key);
        // With ic == 1 the member-info step is numbered 3 and the key label stays; otherwise it is
        // step 2 and the key label is removed from the layout.
        if (ic == 1) {
            inputPass.setText("  >  3会员信息");
        } else {
            inputPass.setText("  >  2会员信息");
            inputKey.setVisibility(View.GONE);
        }
        inputPass.setTextColor(getResources().getColor(R.color.green_text));
	}

	private void setOnClickListener() {
		header.setRightClickListener(this);
		header.setLeftClickListener(this);
        showPass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			submit();
		} else if (v.getId() == R.id.show_pass) {
            // The tag holds the argument for the next toggle, so each click flips it between "1"
            // and "-1".
            isShowPass(v.getTag().toString());
        }
	}

    /**
     * Tag "1" shows the password as plain text, marks the toggle selected and stores "-1". Any
     * other tag hides the password again and stores "1".
     */
    public void isShowPass(String tag) {
        if (tag.equals("1")) {
            showPass.setTag("-1");
            pass.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            // Moves the cursor to the end after the transformation is replaced, so typing
            // continues after the existing text.
            pass.setSelection(pass.getText().length());
            Drawable drawable = getResources().getDrawable(
                    R.drawable.btn_selected);
            // setCompoundDrawables draws with the drawable's own bounds, so they are first set to
            // its intrinsic size; otherwise it would draw with empty bounds.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            showPass.setCompoundDrawables(drawable, null, null, null);
        } else {
            showPass.setTag("1");
            pass.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            pass.setSelection(pass.getText().length());
            Drawable drawable = getResources().getDrawable(
                    R.drawable.btn_unselected);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            showPass.setCompoundDrawables(drawable, null, null, null);
        }
    }

	private void submit() {

		// Recorded before validation, so rejected attempts are logged too.
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserRegeister, getLocalClassName());

		// Checks run in order: the nickname through isName with 1 and 18, then a non-empty ID
		// number, then the password through isPwd with 6. The first failure stops the submit and
		// nothing is sent.
		if (new CheckParams(this).isName(nick.getText().toString(), nick, 1, 18)) {
			if (number.length() == 0) {
				Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_LONG).show();
			} else {
				if(new CheckParams(this).isPwd(pass.getText().toString(), pass, 6)) {
					dialog = new LoadingDialog();
					// Cancelling only dismisses the dialog; the request queued below is left to
					// complete.
					dialog.progressDialogShowIsCancelable(this, "注册中...", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.progressDialogDismiss();
						}
					});

					Map<String, String> map = new HashMap<String, String>();
					map.put("b", phone);
					map.put("n", nick.getText().toString());
					map.put("idno", number.getText().toString());
					// The password is saved locally before the request is sent, so it is stored
					// whatever the server replies.
					UserData.setUserPwd(this, pass.getText().toString());
					map.put("p", pass.getText().toString());
					// ic is sent as its decimal string, so 1 becomes "1".
					map.put("ic", ic + "");
					map.put("co", key);

					WebAPI.getInstance(this).requestPost(Constant.SHDYC_JOYCITY, map, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							Common.println(response);

							try {
								JSONObject jsonObject = new JSONObject(response);

								// Read before the dialog is dismissed; only a value of 1 counts as
								// success.
								int m = CheckCallback.checkHttpResult(DycRegisterVIPInfo.this, jsonObject);

								dialog.progressDialogDismiss();

								if (m == 1) {

									new BaiduPushUtil().addConfig(DycRegisterVIPInfo.this);
									new UmengPushUtil().addConfig(DycRegisterVIPInfo.this);

									// getString throws if "u" or "t2" is missing. The exception is
									// caught below, so the activity stays open without a result,
									// though push configuration has already been added.
									UserData.setUserUID(DycRegisterVIPInfo.this, jsonObject.getString("u"));
									UserData.setUserToken(DycRegisterVIPInfo.this, jsonObject.getString("t2"));
									// Result 1000 is set before finish so the calling screen
									// receives it. The UID and token are already stored when
									// getUserInfo and the broadcast run.
									setResult(1000);
                                    WebAPI.getInstance(DycRegisterVIPInfo.this).getUserInfo();
                                    new Receiver().sendBroadcastReceiver(DycRegisterVIPInfo.this);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error only closes the dialog, leaving the form filled for
							// another try.
							dialog.progressDialogDismiss();
						}
					});
				}
			}
		}
	}
}
