/*
 * Lets the user pick one of two gender options and saves the choice to the server. The current
 * value comes from the "sex" intent extra, and tapping a row replaces it with that row's tag.
 * setImg shows which option is selected. On save, the value is posted as "g". After a successful
 * reply it is stored in UserData and returned with result code MODIFY_SEX and a "sex" extra, and
 * the screen closes.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyGenderActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout back, save;
	private RelativeLayout mrRel, msRel;
	private ImageView mr, ms;
	private LoadingDialog dialog;
	private static final int SEX = 1;
	/**
	 * Holds the selected value; "1" marks the first option and any other value marks the second.
	 */
	private String sex = "1";
	public static final int MODIFY_SEX = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_sex_modify);
		// Runs before the extra is read, so it always logs the default "1".
		Common.println("sex::::::::::::::::" + sex);

		// Must be set before setImg(), which compares it to "1".
		sex = getIntent().getStringExtra("sex");
		getViews();
		setImg();
	}

	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		save = (LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		findViewById(R.id.right_img).setVisibility(View.GONE);
		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText("保存");
		rightText.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text)).setText("设置性别");
		mr = (ImageView) findViewById(R.id.mr);
		ms = (ImageView) findViewById(R.id.ms);
		mrRel = (RelativeLayout) findViewById(R.id.mr_rel);
		msRel = (RelativeLayout) findViewById(R.id.ms_rel);

		back.setOnClickListener(this);
		save.setOnClickListener(this);
		mrRel.setOnClickListener(this);
		msRel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_share) {
			save();
		} else if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.mr_rel) {
			// The tapped row's tag becomes the value that save() sends.
			sex = v.getTag().toString();
			setImg();
		} else if (v.getId() == R.id.ms_rel) {
			sex = v.getTag().toString();
			setImg();
		}
	}

	private void setImg() {
		// Only the exact string "1" selects the first image; every other value selects the second.
		if (sex.equals("1")) {
			mr.setImageResource(R.drawable.btn_selected);
			ms.setImageResource(R.drawable.btn_unselected);
		} else {
			mr.setImageResource(R.drawable.btn_unselected);
			ms.setImageResource(R.drawable.btn_selected);
		}
	}

	/**
	 * No local check is done; whatever value is currently selected is sent.
	 */
	private void save() {
		dialog = new LoadingDialog();
		// Cancelling the dialog finishes the screen without waiting for the reply.
		dialog.progressDialogShowIsCancelable(this, "处理中",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.progressDialogDismiss();
						finish();
					}
				});
		// The change is recorded before the request, so it is logged even if saving fails.
		Common.uploadBehavior(getApplicationContext(),
				UserActions.UserActionEnum.UserSexModify, getLocalClassName());
		Map<String, String> map = new HashMap<String, String>();
		map.put("g", sex);
		WebAPI.getInstance(this).requestPost(Constant.GENDER_MODIFY, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							dialog.progressDialogClose();
							JSONObject json = new JSONObject(response);
							int n = CheckCallback.checkHttpResult(
									ModifyGenderActivity.this, json);
							// The local copy and the caller's result are updated only after the
							// server reports success (1).
							if (n == 1) {
								UserData.setUserSex(ModifyGenderActivity.this,
										sex);
								Intent data = new Intent();
								data.putExtra("sex", sex);
								setResult(MODIFY_SEX, data);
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
						// On a network error the dialog closes and the screen stays open, so the
						// user can try again.
						dialog.progressDialogClose();
						Toast.makeText(ModifyGenderActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
