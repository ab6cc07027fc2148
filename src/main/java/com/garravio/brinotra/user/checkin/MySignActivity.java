/*
 * Shows a check-in result passed in as a JSON string extra. Malformed text becomes an empty
 * object, so every field falls back: the title to a fixed text, the messages to empty, and the day
 * count to 0.
 */
package com.garravio.brinotra.user.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a tapped check-in: the check-in answer comes whole in "data" (title, msg, notice,
 * days); the gift link opens the sign gifts the check-ins have earned.
 */
public class MySignActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sign_activity);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("签到");
		header.setLeftClickListener(this);
		JSONObject data;
		try {
			data = new JSONObject(getIntent().getStringExtra("data"));
		} catch (JSONException e) {
			data = new JSONObject();
		}
		String title = data.optString("title");
		((TextView) findViewById(R.id.sign_title)).setText(TextUtils.isEmpty(title) ? "今日已签到" : title);
		((TextView) findViewById(R.id.sign_msg)).setText(data.optString("msg"));
		((TextView) findViewById(R.id.sign_notice)).setText(data.optString("notice"));
		((TextView) findViewById(R.id.sign_days)).setText("累计签到" + data.optInt("days") + "天");
		findViewById(R.id.sign_gift).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.sign_gift) {
			startActivity(new Intent(this, MySignGiftListActivity.class));
		}
	}
}
