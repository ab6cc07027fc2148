/*
 * Shows the member's consumption points. getData() posts type 21 to GET_VIP_CARD_BONUS and shows
 * field p of the response's d object in the score view. A LoadingView covers the screen during the
 * request. On failure it shows its failure state, and tapping it runs getData() again. It shares
 * its layout with the parking-points screen.
 */
package com.garravio.brinotra.user.xhgc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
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

/** 会员消费积分查询界面 */
public class MallVipConsumePointQueryActivity extends BaseActivity implements View.OnClickListener {
	private Header header;
	private TextView score;
	private TextView scoreName;
	private LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_total_score_qurey);
		getView();
		getData();
		// The retry listener is attached after the first request is sent; every tap on the failed
		// state issues a fresh request.
		loadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	/**
	 * 初始化组件
	 */
	private void getView() {
		score = (TextView) findViewById(R.id.score);
		scoreName = (TextView) findViewById(R.id.score_name);
		header = (Header) findViewById(R.id.header);
		loadingView = (LoadingView) findViewById(R.id.loadingpage);
		header.setLeftClickListener(this);
		header.setHeaderText("消费积分");

		scoreName.setText("当前消费积分：");
	}

	private void getData() {
		// The loading state is shown again on each attempt, so a retry looks the same as the first
		// load.
		loadingView.setShowLoading(true);
		Map<String, String> params = new HashMap<String, String>();// 网络请求传递的参数map集合
		// Type 21 selects consumption points; the parking screen sends 22.
		params.put("type", "21");
		WebAPI.getInstance(this).requestPost(Constant.GET_VIP_CARD_BONUS, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					// The loading view is hidden before parsing, so a body that fails to parse
					// still ends the loading state.
					loadingView.setVisibility(View.GONE);
					JSONObject json = new JSONObject(arg0);
					// optJSONObject returns null when d is missing or not an object, and the null
					// check then leaves score unchanged instead of throwing.
					json = json.optJSONObject("d");
					if (json != null) score.setText(json.optString("p"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// False puts the LoadingView into its failure state, where a tap retries through
				// the listener set in onCreate.
				loadingView.setShowLoading(false);
				Common.println("error:" + arg0.getMessage());
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.new_back) {
			finish();
		}
	}

}
