/*
 * onCreate reads "cid" and calls getData, which POSTs for the reasons and the item details;
 * getType picks the groupon or sale URL. setData then builds one row per reason, and tapping a row
 * stores its key in refundId and re-marks every row's image. A submit click is checked, confirmed
 * in a dialog, and sent by refund. On success the confirmation screen is started for a result, and
 * when it answers REFUND_REASON this screen passes the same code back and closes. Subclasses
 * change only getType.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refund request for one voucher or voucher set ("cid"): of a groupon (type 0) or of a flash sale
 * (type 1). It loads the reasons, lets the user choose one, and after the refund is asked shows
 * the confirmation; REFUND_REASON (1000) goes back to the caller.
 */
public class MyRefundReasonActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used both as the request code for the confirmation screen and as the result this screen
	 * hands back.
	 */
	public static final int REFUND_REASON = 1000;
	private Header mHeader;
	private LoadingView mLoadingView;
	private LinearLayout refundListLin;
	private TextView mTitleText, refundText;
	/**
	 * cid comes from the intent. gid is filled from the reason answer and is used to open the
	 * item's details.
	 */
	private int cid, gid;
	/** -1 while no reason is chosen; 9999 needs a reason typed in. */
	private int refundId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_group_refund_reason);
		// Read once here; post adds it to every request.
		cid = getIntent().getIntExtra("cid", 0);
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("提交申请");
		mHeader.setRightText("申请退款");
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		// The quantity row is not used on this screen.
		findViewById(R.id.refund_number_layout).setVisibility(View.GONE);
		refundListLin = (LinearLayout) findViewById(R.id.refund_list);
		mTitleText = (TextView) findViewById(R.id.name);
		mTitleText.setOnClickListener(this);
		refundText = (TextView) findViewById(R.id.refund_text);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		getData();
	}

	/** 0 groupon, 1 flash sale. */
	protected int getType() {
		// Defaults to 0 (groupon) when the caller passes no type; MySaleRefundActivity overrides
		// it to return 1.
		return getIntent().getIntExtra("type", 0);
	}

	private void post(String url, Map<String, String> params, Response.Listener<String> listener) {
		// Writes into the caller's map, so each call site passes a fresh one.
		params.put("cid", "" + cid);
		WebAPI.getInstance(this).requestPost(url, params, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure of either request only stops the spinner; no message is shown.
				mLoadingView.setShowLoading(false);
			}
		});
	}

	private void getData() {
		mLoadingView.setShowLoading(true);
		post(getType() == 1 ? Constant.GET_SALE_REFUND_REASON_DETAILS : Constant.GET_REFUND_REASON_DETAILS,
				new HashMap<String, String>(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject result = new JSONObject(response);
							if (CheckCallback.checkHttpResult(MyRefundReasonActivity.this, result) == 1) {
								mLoadingView.setVisibility(View.GONE);
								setData(result.getJSONObject("d"));
							} else {
								mLoadingView.setMessage(CheckCallback.getMessage(MyRefundReasonActivity.this, result));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void setData(JSONObject d) {
		// Kept for the title click, which opens the details of this groupon or sale.
		gid = d.optInt("gid");
		((TextView) findViewById(R.id.warn)).setText(d.optString("t"));
		mTitleText.setText(d.optString("gn"));
		((TextView) findViewById(R.id.price)).setText("￥" + d.optString("up"));
		// Cleared first so that a reload after a failed attempt does not duplicate rows.
		refundListLin.removeAllViews();
		JSONArray rl = d.optJSONArray("rl");
		for (int i = 0; i < rl.length(); i++) {
			final JSONObject reason = rl.optJSONObject(i);
			View row = LayoutInflater.from(this).inflate(R.layout.my_group_refund_reason_item, null);
			((TextView) row.findViewById(R.id.refund_text)).setText(reason.optString("v"));
			// The key is stored as an Integer tag. The click handler compares it with equals
			// against the boxed refundId, so both sides must stay Integers.
			row.findViewById(R.id.refund_img).setTag(reason.optInt("k"));
			// The divider is hidden only under the last row.
			row.findViewById(R.id.line).setVisibility(i == rl.length() - 1 ? View.GONE : View.VISIBLE);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new choice replaces the earlier one. For example, tapping the row with key
					// 9999 sets refundId to 9999, and only that row's image shows as selected.
					refundId = reason.optInt("k");
					for (int j = 0; j < refundListLin.getChildCount(); j++) {
						ImageView img = (ImageView) refundListLin.getChildAt(j).findViewById(R.id.refund_img);
						img.setImageResource(img.getTag().equals(refundId) ? R.drawable.btn_selected : R.drawable.btn_unselected);
					}
				}
			});
			refundListLin.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.name) {
			Intent intent = new Intent(this, getType() == 1 ? SaleDetailsActivityV3.class : GrouponDetailsActivity.class);
			intent.putExtra(getType() == 1 ? "pid" : "gid", gid);
			startActivity(intent);
		} else if (refundId == -1) {
			Toast.makeText(this, "请选择一种退款原因", Toast.LENGTH_SHORT).show();
		} else if (refundId == 9999 && TextUtils.isEmpty(refundText.getText().toString())) {
			Toast.makeText(this, "请输入退款原因", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog warns that the voucher is frozen once the refund is asked; only result 1,
			// the continue button, submits.
			new LoadingDialog().alertDialogCallback(this, "提示", "提交退款申请后券将被冻结，无法使用", "继续", "不退了",
					new LoadingDialog.CallbackListener() {
						@Override
						public void callback(int result) {
							if (result == 1) {
								refund();
							}
						}
					});
		}
	}

	private void refund() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("rid", "" + refundId);
		// The typed text is sent even when a listed reason is chosen, so the server receives both.
		params.put("r", refundText.getText().toString());
		post(getType() == 1 ? Constant.GET_SALE_REFUND_REASON : Constant.GET_REFUND_REASON, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// On anything other than 1 nothing more happens here, and the screen
							// stays open for another try.
							if (CheckCallback.checkHttpResult(MyRefundReasonActivity.this, new JSONObject(response)) == 1) {
								startActivityForResult(new Intent(MyRefundReasonActivity.this, MyRefundComfirmActivity.class),
										REFUND_REASON);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; the result code alone decides whether this screen
		// closes.
		if (resultCode == REFUND_REASON) {
			setResult(REFUND_REASON);
			finish();
		}
	}
}
