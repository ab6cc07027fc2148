/*
 * Shows a vertical list of payment options built from a JSON array, one inflated row per entry
 * with its name, an optional points balance, a logo and a radio image. initView stores the array
 * and listener and rebuilds every row. addScorePayment appends a points entry to that same array
 * and calls initView again. Tapping a row marks only that row selected, records its pt in
 * paymentType and passes the pt to the listener.
 */
package com.garravio.brinotra.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayWayListView extends LinearLayout {

	private LinearLayout lin;
	private View view;
	private Context context;
	PaymentTypeListener listener;
	
	private JSONArray payJSONArray;
	/**
	 * Holds the pt of the last tapped row, and stays -1 until a row is tapped.
	 */
	private int paymentType = -1;

	public PayWayListView(Context mContext) {

		super(mContext);
	}

	/**
	 * Only this constructor sets context and lin and inflates the container, and initView needs
	 * all three.
	 */
	public PayWayListView(Context mContext, AttributeSet attrs) {
		super(mContext, attrs);
		context = mContext;
		view = LayoutInflater.from(context).inflate(R.layout.pay_way_list_view_lin, null);
		lin = (LinearLayout)view.findViewById(R.id.pay_way_list_lin);
		addView(view);
	}
	
	/**
	 * Needs initView to have run first, since it reuses the stored array and listener. The new
	 * entry with pt 1001 goes to the end, and the rebuild resets every radio to unselected.
	 */
	public void addScorePayment(String score) {
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("pt", 1001);
			jsonObject.put("pn", "积分支付");
			jsonObject.put("score", score);
			payJSONArray.put(jsonObject);
			initView(payJSONArray, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void initView(JSONArray jArr, PaymentTypeListener listener) { 
		this.listener = listener;
		payJSONArray = jArr;
		lin.removeAllViews();
		
		for (int i=0; i<payJSONArray.length(); i++) {
			// Copies the index for the click handler, which compares it with each child's position
			// to find the tapped row.
			final int x = i;
			View view = LayoutInflater.from(context).inflate(R.layout.pay_way_list_item, null);
			ImageView img = (ImageView)view.findViewById(R.id.pay_way_list_img);
			TextView name = (TextView)view.findViewById(R.id.pay_way_list_name);
			TextView score = (TextView)view.findViewById(R.id.pay_score);
			ImageView radio = (ImageView)view.findViewById(R.id.pay_way_list_radio);
			final JSONObject jsonObject = payJSONArray.optJSONObject(i);
			radio.setImageResource(R.drawable.btn_unselected);
			name.setText(jsonObject.optString("pn"));
			
			// The balance line is shown only when the entry has a non-null, non-empty score, which
			// entries added by addScorePayment have.
			if (jsonObject.isNull("score") || TextUtils.isEmpty(jsonObject.optString("score"))) {
				score.setVisibility(View.GONE);
			} else {
				score.setText("当前积分:" + jsonObject.optString("score"));
				score.setVisibility(View.VISIBLE);
			}
			
			setPayTypeImage(img, jsonObject.optInt("pt"));
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Walks every row, not just the tapped one, so the previous selection is
					// cleared. Rows are added in array order, so child n matches entry n.
					for (int n=0;n<lin.getChildCount();n++) {
						LinearLayout view = (LinearLayout)lin.getChildAt(n);
						ImageView radio = (ImageView)view.findViewById(R.id.pay_way_list_radio);
						if (n == x) {
							radio.setImageResource(R.drawable.btn_selected);
							paymentType = jsonObject.optInt("pt");
							listener.onPaymentTypeListener(paymentType);
							Common.println("PayWayListView paymentType 1: " + paymentType);
						} else {
							radio.setImageResource(R.drawable.btn_unselected);
						}
					}  
				}  
			});
			lin.addView(view);
		}
	}
	
	/**
	 * Types 5 and 11 share one logo, and any pt not listed here leaves the image that the row
	 * layout provides.
	 */
	private void setPayTypeImage(ImageView imageView, int payType) {
		
		if (payType == 2) {
			imageView.setImageResource(R.drawable.ic_alipay);
		} else if (payType == 9) {
			imageView.setImageResource(R.drawable.wechat_logo);
		} else if (payType == 5) {
			imageView.setImageResource(R.drawable.ic_yinlian_pay);
		} else if (payType == 11) {
			imageView.setImageResource(R.drawable.ic_yinlian_pay);
		} else if (payType == 12) {
			imageView.setImageResource(R.drawable.baidupay_logo);
		} else if (payType == 1001) {
			imageView.setImageResource(R.drawable.scorepay_logo);
		}
	}
	
	public interface PaymentTypeListener {
		void onPaymentTypeListener(int paymentType);
	}
}
