/*
 * Shows the details of one points record, taken from the "no" and "type" extras of the starting
 * intent. getData posts bonusType and sno to the details endpoint while a LoadingView is shown,
 * and a tap on that view after a failure runs getData again. On success it fills the points, order
 * number, time and total, then reconstructionData groups the line items by merchant "sn", and
 * setData inflates one row per item into the container.
 */
package com.garravio.brinotra.vipcard.shxsj;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分详情界面
 */
public class MallVipXsjPointsDetailsActivity extends BaseActivity implements View.OnClickListener{

	private int type = 1;
	private String  no = "";//单号
	private Header header;
	private RichTextView nameText,priceSumText;
	private TextView numberText,timeText;
	private LinearLayout lin;
	private LoadingView mLoadingView;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.mall_vip_xsj_points_details);
		
		// type falls back to 1 when the extra is missing; no has no fallback and is null when the
		// extra is absent.
		type = getIntent().getIntExtra("type", 1);
		no = getIntent().getStringExtra("no");
		getView();
	}


	private void getView() {
		header = (Header)findViewById(R.id.header);
		header.setHeaderText("积分详情");
		header.setLeftClickListener(this);
		nameText = (RichTextView)findViewById(R.id.name);
		lin = (LinearLayout)findViewById(R.id.lin);
		numberText = (TextView)findViewById(R.id.number);
		timeText = (TextView)findViewById(R.id.time);
		priceSumText = (RichTextView)findViewById(R.id.price_sum);
		mLoadingView = (LoadingView)findViewById(R.id.loadingview);
		// Retry path: a tap on the load-failure view reruns the whole request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getData();
			}
		});
		// Called last, so every view that getData's callbacks touch has already been looked up.
		getData();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.new_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void getData() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("bonusType", ""+type);
		map.put("sno",no);
		WebAPI.getInstance(MallVipXsjPointsDetailsActivity.this).requestPost(
				Constant.XJS_QUERY_POINT_DETAILS, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String res) {
						Common.println(res);
						// The loading view is hidden on every reply, including a result other than
						// 1, which leaves the fields unfilled.
						mLoadingView.setVisibility(View.GONE);
						JSONObject jo;
						try {
							jo = new JSONObject(res);
							int result = CheckCallback.checkHttpResult(MallVipXsjPointsDetailsActivity.this, jo);
							if (result == 1) {
								// jo now refers to the "d" object; that object's own "d" array
								// holds the line items passed below.
								jo= jo.optJSONObject("d");
								nameText.setText(R.dimen.size_14, new String[]{"本次积分:",jo.optString("p") ,"分"}, new int[]{R.color.text_333333,R.color.text_df380f,R.color.text_333333});
								numberText.setText("消费单号："+Common.resolveString(4, no));
								timeText.setText("消费时间："+Common.formatDateTime(jo.optString("t"),"yyyy-MM-dd HH:mm"));
								priceSumText.setText(R.dimen.size_14, new String[]{"消费总额:￥",jo.optString("m")}, new int[]{R.color.text_333333,R.color.text_df380f});
								reconstructionData(jo.optJSONArray("d"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Leaves the loading view on screen with loading turned off; its
						// fail-click listener from getView can then rerun getData.
						mLoadingView.setShowLoading(false);
					}
		});
	}

	/**
	 * 把数据根据sn重新排序
	 * @param arrayList 集合
	 */
	private void reconstructionData(JSONArray arrayList) {
        // Groups items by merchant while keeping first-seen order. For example, items with sn A,
        // B, A, C come out as A, A, B, C, with the two A items in their original order.
        ArrayList<JSONObject> mArrayList = new ArrayList<JSONObject>();
		String[] sn = new String[arrayList.length()];
		for (int i = 0; i < arrayList.length(); i++) {
            JSONObject jo = arrayList.optJSONObject(i);
			sn[i]=jo.optString("sn");
		}
		
		for (int i = 0; i < sn.length; i++) {
			String str_sn = sn[i];
			// 同一商户只收集一次
			boolean seen = false;
			// Scans the earlier entries; skipping an sn that was already seen makes sure each item
			// is added exactly once.
			for (int k = 0; k < i; k++) {
				if (str_sn.equals(sn[k])) {
					seen = true;
					break;
				}
			}
			if (seen) {
				continue;
			}
            for (int j = 0; j < arrayList.length(); j++) {
                JSONObject jo = arrayList.optJSONObject(j);
  				if(str_sn.equals(jo.optString("sn"))){
 					mArrayList.add(jo);
     			}
			}
		}
		// Logs each original item only; it does not change the result.
		for (int i = 0; i < arrayList.length(); i++) {
            JSONObject jo = arrayList.optJSONObject(i);
			Common.println("jsonObject:"+jo);
		}
		setData(mArrayList);
	}

    private void setData(ArrayList<JSONObject> arrayList) {
        for(int n=0;n<arrayList.size();n++){
        // Inflated without a parent, so the item root's layout params are not applied; each row is
        // appended after any rows already in lin.
        View view = LayoutInflater.from(this).inflate(R.layout.mall_vip_xsj_points_details_item, null);
        TextView shopNameText  =(TextView)view.findViewById(R.id.shop_name);
        TextView nameText  =(TextView)view.findViewById(R.id.name);
        TextView infoText  =(TextView)view.findViewById(R.id.info);
        TextView priceText  =(TextView)view.findViewById(R.id.price);
        JSONObject jo = arrayList.get(n);
        shopNameText.setText("商户："+jo.optString("sn"));
        nameText.setText(jo.optString("pn"));
        infoText.setText("单价："+jo.optString("im")+"  数量："+jo.optString("num"));
        priceText.setText("￥"+jo.optString("itm"));
        lin.addView(view);
			}
    }
}
