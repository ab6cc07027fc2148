/*
 * Loads mall 43's member data once on open. Name and e-mail go into the edit fields, and each
 * group's stored id string goes through setChoice, which keeps it in ids and writes the matching
 * labels on the group's row. The group number is the shared index of KEYS, ROWS and ids, so groups
 * 1 to 3 always meet the same server key, row and stored ids. A pick from the item screen replaces
 * one group's ids, and save sends everything as it stands.
 */
package com.garravio.brinotra.vipcard.xyh;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.ModifyVipCardUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mall 43's member information: the holder's name and e-mail, and three choice rows (hobbies,
 * what the member follows, the news wanted: groups 1 to 3 of ModifyVipCardUtil) kept as ids
 * joined by ";". A row opens ModifyXyhVipCardInfoItemActivity with the row's ids, group and tag;
 * it answers with the chosen ids ("tag") and labels ("info") under that tag as result code. Save
 * sends them all to the mall's own update endpoint.
 */
public class ModifyXyhVipCardInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Index 0 is a filler in both tables so that indexes match the group ids 1 to 3; every loop
	 * starts at 1.
	 */
	private static final String[] KEYS = { "", "hobbies", "attention", "receive" };
	/**
	 * setChoice casts these rows to TextView, so each must be a text view.
	 */
	private static final int[] ROWS = { 0, R.id.modify_vipcard_hobbies, R.id.modify_vipcard_attention,
			R.id.modify_vipcard_receive_info };

	private Header header;
	private MyEditText name;
	private MyEditText mail;
	private LoadingView mLoadingView;
	private LoadingDialog dialog;
	/** The chosen ids of each group (index = group id), ";"-joined. */
	private String[] ids = { "", "", "", "" };
	/**
	 * True only after a load in which all three groups came back empty; it stays false until a
	 * load succeeds.
	 */
	private boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_vip_card_info);
		header = (Header) findViewById(R.id.header);
		header.setHeaderText("修改会员信息");
		header.setRightText("保存");
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
		name = (MyEditText) findViewById(R.id.modify_vipcard_name);
		mail = (MyEditText) findViewById(R.id.modify_vipcard_mail);
		// Rows can be tapped before the load ends, and a pick made then starts from an empty id
		// string.
		for (int group = 1; group < ROWS.length; group++) {
			findViewById(ROWS[group]).setOnClickListener(this);
		}
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		getData();
	}

	private void getData() {
		mLoadingView.setShowLoading(true);
		WebAPI.getInstance(this).requestPost(Constant.XYH_GET_VIPCARD_INFO, new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (CheckCallback.checkHttpResult(ModifyXyhVipCardInfoActivity.this, jsonObject) == 1) {
						mLoadingView.setVisibility(View.GONE);
						JSONObject d = jsonObject.optJSONObject("d");
						name.setText(d.optString("n"));
						mail.setText(d.optString("e"));
						// a card without any choice yet is filled in for the first time
						isFirst = true;
						for (int group = 1; group < KEYS.length; group++) {
							setChoice(group, d.optString(KEYS[group]));
							// Any one group holding ids makes isFirst false for the item screens.
							isFirst &= TextUtils.isEmpty(ids[group]);
						}
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(ModifyXyhVipCardInfoActivity.this, jsonObject));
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

	/** Keeps a group's ids and shows their labels on its row. */
	private void setChoice(int group, String selected) {
		// The ids are stored as given, before the labels are built, so save sends exactly these
		// ids even when some match no known choice.
		ids[group] = selected;
		StringBuilder labels = new StringBuilder();
		// Each choice is read as "id#label": the part before # is compared and the part after is
		// shown.
		List<String> choices = ModifyVipCardUtil.getInfo(group);
		// Labels follow the order of the stored ids: "3;1" with choices "1#A" and "3#B" gives
		// "B,A". An id with no match adds nothing, and with no label at all the row falls back to
		// the 请选择 prompt.
		for (String id : selected.split(";")) {
			for (String choice : choices) {
				String[] s = choice.split("#");
				if (s[0].equals(id)) {
					labels.append(labels.length() == 0 ? "" : ",").append(s[1]);
				}
			}
		}
		((TextView) findViewById(ROWS[group])).setText(labels.length() == 0 ? "请选择" : labels);
	}

	private void save() {
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "正在保存...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("n", name.getText().toString());
		map.put("e", mail.getText().toString());
		for (int group = 1; group < KEYS.length; group++) {
			// Sends each group's ids under its server key, unchanged since the load or the last
			// pick.
			map.put(KEYS[group], ids[group]);
		}
		WebAPI.getInstance(this).requestPost(Constant.XYH_MODIFY_VIPCARD_INFO, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.progressDialogClose();
				try {
					if (CheckCallback.checkHttpResult(ModifyXyhVipCardInfoActivity.this, new JSONObject(response)) == 1) {
						Toast.makeText(ModifyXyhVipCardInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						// Closes only on result 1; otherwise the edits stay on screen for another
						// save.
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
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			save();
		} else {
			for (int group = 1; group < ROWS.length; group++) {
				if (v.getId() == ROWS[group]) {
					Intent intent = new Intent(this, ModifyXyhVipCardInfoItemActivity.class);
					intent.putExtra("isFirst", isFirst);
					intent.putExtra("id", ids[group]);
					intent.putExtra("groupId", group);
					// Both groupId and tag carry the group, which is also the request code.
					intent.putExtra("tag", group);
					startActivityForResult(intent, group);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The group is read from the result code, not the request code, and only 1 to 3 pass;
		// RESULT_OK (-1) and RESULT_CANCELED (0) leave the row as it was.
		if (resultCode > 0 && resultCode < ROWS.length && data != null) {
			// The chosen ids arrive in "tag", and the row's labels are rebuilt from those ids
			// rather than taken from the result.
			setChoice(resultCode, data.getStringExtra("tag"));
		}
	}
}
