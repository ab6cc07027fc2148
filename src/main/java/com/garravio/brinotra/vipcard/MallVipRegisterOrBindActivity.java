/*
 * Picks one of three paths in onCreate from its extras. Binding puts in the fragment from
 * newBindFragment and hides the open-card area. Phone-select with a known phone posts at once,
 * with no form shown. Any other start builds the mall's open-card form into settingLin and waits
 * for the register tap. Both open paths end in register, which posts one "mcSetting" value to
 * registerUrl and, on a result of 1, hands the share fields back and closes; subclasses change
 * only the two hooks.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.VipCardSetting;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens (registers) or binds the mall's member card, as its caller asks: "isBind" hosts the bind
 * form (MallVipBindFragment here, MallVipBindFragmentV4 in V2), which ends the screen with
 * CARD_BIND; otherwise the open-card form of the mall's card setting (VipCardSetting, "rfl"/"ofl")
 * is posted as "mcSetting", or, with "isPhoneSelect", just the caller's "phone". A card opened ends
 * the screen with 500 and the share texts (sr, wr, wu, au) the card screen shares.
 */
public class MallVipRegisterOrBindActivity extends BaseFragmentActivity implements View.OnClickListener {

	/** Result code of a card opened here. */
	public static final int CARD_REGISTER = 500;

	private Header header;
	private LinearLayout settingLin;
	private TextView register;
	/**
	 * Built only on the form path, so it stays null when binding or on phone-select; onClick reads
	 * null as an empty form.
	 */
	private VipCardSetting setting;
	private LoadingDialog dialog;
	/**
	 * The phone used by the form and by phone-select is the "phone" extra, or the stored user
	 * phone when that extra is empty.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_register_or_bind);
		header = (Header) findViewById(R.id.header);
		header.setLeftClickListener(this);
		settingLin = (LinearLayout) findViewById(R.id.register_setting_lin);
		register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(this);
		phone = getIntent().getStringExtra("phone");
		if (TextUtils.isEmpty(phone)) {
			phone = UserData.getUserPhone(this);
		}
		if (getIntent().getBooleanExtra("isBind", false)) {
			header.setHeaderText("绑定会员卡");
			findViewById(R.id.register_lin).setVisibility(View.GONE);
			// commitAllowingStateLoss lets the fragment go in even after the state has been saved,
			// so the change may be lost on a restore instead of throwing.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, newBindFragment(), "bind").commitAllowingStateLoss();
		} else {
			header.setHeaderText("开通会员卡");
			// With an empty phone, phone-select falls through to the normal form path.
			if (getIntent().getBooleanExtra("isPhoneSelect", false) && !TextUtils.isEmpty(phone)) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("Mobile", phone);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sends a one-field setting with no form: phone P becomes {"Mobile":P}.
				register(jo.toString());
			} else {
				setting = new VipCardSetting(this);
				settingLin.addView(setting.getViewByOpenCard(phone));
			}
		}
	}

	/** The bind form this screen hosts. */
	protected Fragment newBindFragment() {
		return new MallVipBindFragment();
	}

	/** Where the open-card form goes. */
	protected String registerUrl() {
		return Constant.MALL_REGISTER_VIPCARD_V2;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.register) {
			// An empty value, whether from a missing setting or from getValues, stops here with
			// the fill-in toast and sends nothing.
			String value = setting == null ? "" : setting.getValues(phone);
			if (TextUtils.isEmpty(value)) {
				Toast.makeText(this, "请填写完整的会员信息", Toast.LENGTH_SHORT).show();
			} else {
				register(value);
			}
		}
	}

	private void register(String mcSetting) {
		// A new dialog is made for each request, and both listeners close it so it never outlives
		// the call.
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "正在开卡...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("mcSetting", mcSetting);
		WebAPI.getInstance(this).requestPost(registerUrl(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.progressDialogClose();
				try {
					JSONObject jObj = new JSONObject(response);
					// Only result 1 counts; any other result or a parse error leaves the screen
					// open with the dialog closed.
					if (CheckCallback.checkHttpResult(MallVipRegisterOrBindActivity.this, jObj) == 1) {
						Toast.makeText(MallVipRegisterOrBindActivity.this, "恭喜您，开通会员卡成功！", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						// optString gives an empty string for a missing field, so the caller
						// always finds all four extras.
						intent.putExtra("sr", jObj.optString("sr"));
						intent.putExtra("wr", jObj.optString("wr"));
						intent.putExtra("wu", jObj.optString("wu"));
						intent.putExtra("au", jObj.optString("au"));
						setResult(CARD_REGISTER, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.progressDialogClose();
			}
		});
	}
}
