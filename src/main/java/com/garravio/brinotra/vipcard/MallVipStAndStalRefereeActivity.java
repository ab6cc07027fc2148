/*
 * Loads the card's referee state on open and shows one of two exclusive views: the bound number,
 * or the input to add one. getReferee posts an empty form. On result 1 it hides the loading view
 * and passes "d.rn" to showReferee; otherwise the server's message stays on the loading view,
 * whose fail tap runs getReferee again. bindReferee posts the typed number and, on success, calls
 * showReferee with that same number, so the screen switches to the bound view without a second
 * load.
 */
package com.garravio.brinotra.vipcard;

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
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the member card's referee (the card screen's "绑定推荐人"): shows the referee's card
 * number once one is bound (GET_REFEREE_NUM, "d.rn"), else takes one and binds it
 * (ADD_REFEREE_NUM, "rn"). A card keeps the first referee it gets.
 */
public class MallVipStAndStalRefereeActivity extends BaseActivity implements View.OnClickListener {

	private Header header;
	private TextView refereeText;
	private TextView filledText;
	private MyEditText numEdit;
	private View inputLin;
	private LoadingView mLoadingView;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_referee);
		header = (Header) findViewById(R.id.header);
		header.setHeaderText("绑定推荐人");
		header.setLeftClickListener(this);
		refereeText = (TextView) findViewById(R.id.vip_card_referee_text);
		filledText = (TextView) findViewById(R.id.vip_card_filled_num_text);
		numEdit = (MyEditText) findViewById(R.id.vip_card_num_edit);
		inputLin = findViewById(R.id.vip_card_referee_input_lin);
		refereeText.setOnClickListener(this);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// A tap on the loading view's failed state retries the load, and it is the only way to
		// retry.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getReferee();
			}
		});
		getReferee();
	}

	private void getReferee() {
		mLoadingView.setShowLoading(true);
		WebAPI.getInstance(this).requestPost(Constant.GET_REFEREE_NUM, new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (CheckCallback.checkHttpResult(MallVipStAndStalRefereeActivity.this, jsonObject) == 1) {
						mLoadingView.setVisibility(View.GONE);
						// A missing or empty "rn" (optString gives an empty string) means no
						// referee yet, so the input opens.
						showReferee(jsonObject.optJSONObject("d").optString("rn"));
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(MallVipStAndStalRefereeActivity.this, jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error only turns the loading state off; neither view is switched.
				mLoadingView.setShowLoading(false);
			}
		});
	}

	private void showReferee(String rn) {
		if (TextUtils.isEmpty(rn)) {
			filledText.setVisibility(View.GONE);
			inputLin.setVisibility(View.VISIBLE);
		} else {
			filledText.setVisibility(View.VISIBLE);
			filledText.setText("您的推荐人：" + rn);
			inputLin.setVisibility(View.GONE);
		}
	}

	private void bindReferee() {
		// Input is trimmed, so spaces alone count as empty: the field shows its error and nothing
		// is sent.
		final String rn = numEdit.getText().toString().trim();
		if (TextUtils.isEmpty(rn)) {
			numEdit.setError("请输入推荐人会员卡号");
			return;
		}
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "正在绑定...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("rn", rn);
		WebAPI.getInstance(this).requestPost(Constant.ADD_REFEREE_NUM, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog is closed before parsing in both listeners, so neither a parse error
				// nor a failed result leaves it up.
				dialog.progressDialogClose();
				try {
					if (CheckCallback.checkHttpResult(MallVipStAndStalRefereeActivity.this, new JSONObject(response)) == 1) {
						Toast.makeText(MallVipStAndStalRefereeActivity.this, "绑定推荐人成功", Toast.LENGTH_SHORT).show();
						// Shows the typed number as the bound one instead of reloading from
						// GET_REFEREE_NUM; on any other result the input stays for another try.
						showReferee(rn);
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
		} else if (v.getId() == R.id.vip_card_referee_text) {
			bindReferee();
		}
	}
}
