/*
 * Builds the card-setting form in onCreate, then loads the card's stored values into that same
 * VipCardSetting, so the form must exist before getData answers. Save reads the form back and
 * treats an empty string as an incomplete form. Otherwise it posts the form as "mcSetting" to
 * updateUrl and closes on result 1. infoUrl and updateUrl are the only hooks, overridden for the
 * old log-in, and suggestion pickers started by the form report back through onActivityResult into
 * the same setting.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.SuggestActivity;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.VipCardSetting;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the member card's information: the form of the mall's card setting for a member ("mfl",
 * VipCardSetting.getView(false, phone)), filled with the card's stored values ("d": [{n, v}]) and
 * saved as "mcSetting". Started after a card is bound or opened when the mall asks for more
 * information (setting "iuc" 1), and from the card screen's header ("isFromMallVip").
 */
public class ModifyVipCardInfoActivityV3 extends BaseActivity implements View.OnClickListener {

	private Header header;
	private LinearLayout settingLin;
	private LoadingView mLoadingView;
	private VipCardSetting setting;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_vip_card_info_v3);
		header = (Header) findViewById(R.id.header);
		// isFromMallVip picks the edit title; any other start shows the complete-your-info title.
		header.setHeaderText(getIntent().getBooleanExtra("isFromMallVip", false) ? "修改会员信息" : "完善会员信息");
		header.setRightText("保存");
		header.setLeftClickListener(this);
		// The right header view reports id new_share, which onClick maps to save.
		header.setRightClickListener(this);
		settingLin = (LinearLayout) findViewById(R.id.setting_lin);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		setting = new VipCardSetting(this);
		// Added before getData so that setValues has fields to fill when the load answers.
		settingLin.addView(setting.getView(false, UserData.getUserPhone(this)));
		getData();
	}

	/** Where the card's stored values come from. */
	protected String infoUrl() {
		return Constant.GET_VIP_CARD_INFO_V3;
	}

	/** Where the edited values go. */
	protected String updateUrl() {
		return Constant.MODIFY_VIP_CARD_INFO_V3;
	}

	private void getData() {
		// Loading covers the form until the stored values arrive or the load fails.
		mLoadingView.setShowLoading(true);
		WebAPI.getInstance(this).requestPost(infoUrl(), new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (CheckCallback.checkHttpResult(ModifyVipCardInfoActivityV3.this, jsonObject) == 1) {
						mLoadingView.setVisibility(View.GONE);
						// optJSONArray gives null when "d" is missing or not an array, and
						// setValues gets it as it is.
						setting.setValues(jsonObject.optJSONArray("d"));
					} else {
						// A failed result leaves its message on the loading view; a tap there runs
						// getData again through the listener set in onCreate.
						mLoadingView.setMessage(CheckCallback.getMessage(ModifyVipCardInfoActivityV3.this, jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
			}
		});
	}

	private void save() {
		// The no-argument getValues reads the filled form, and an empty string stops the save with
		// the fill-in toast.
		String value = setting.getValues();
		if (TextUtils.isEmpty(value)) {
			Toast.makeText(this, "请填写完整的会员信息", Toast.LENGTH_SHORT).show();
			return;
		}
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "正在保存...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("mcSetting", value);
		// The action is logged before the request, so it counts even when the save fails.
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MallCardInfoModify, getLocalClassName());
		WebAPI.getInstance(this).requestPost(updateUrl(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.progressDialogClose();
				try {
					if (CheckCallback.checkHttpResult(ModifyVipCardInfoActivityV3.this, new JSONObject(response)) == 1) {
						Toast.makeText(ModifyVipCardInfoActivityV3.this, "保存成功", Toast.LENGTH_SHORT).show();
						// Closes only on result 1 and sets no result for the caller; on any other
						// result the edits stay on screen.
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

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			save();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a suggestion field of the form opens SuggestActivity, which answers with the chosen text
		if (resultCode == SuggestActivity.SUGGEST_RESULT && data != null) {
			// A missing "id" extra reaches setSuggestText as -1.
			setting.setSuggestText(data.getIntExtra("id", -1), data.getStringExtra("data"));
		}
	}
}
