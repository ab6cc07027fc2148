/*
 * Builds the home-page block of group-buy and sale items. init inflates the block, posts a request
 * with no parameters and returns the view at once, so the caller places an empty block that fills
 * itself later. When the answer passes the server check, setData adds one row per entry of the
 * answer's "d" array and makes the block visible. The fields view and lin are set by init and read
 * by setData, so init must run before any answer arrives.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述:首页团购和特卖 (热门推荐); each row passes its item, with "category", "type" and
 * "activityID", to the click listener.
 */
public class GrouponAndSale {

	private Context context;
	private View view;
	private LinearLayout lin;

	public GrouponAndSale(Context context) {
		this.context = context;
	}

	public View init(final HomeWidgetUtil.IClickListener itemClickListener) {
		view = LayoutInflater.from(context).inflate(R.layout.groupon_and_sale, null);
		lin = (LinearLayout) view.findViewById(R.id.lin);
		// Failures are only logged, which leaves the block as it was inflated.
		WebAPI.getInstance(context).requestPost(Constant.GROUPON_AND_PRODUCT, new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only a check result of 1 fills the block; any other result leaves it
					// untouched.
					if (CheckCallback.checkHttpResult(context, jsonObject) == 1) {
						setData(jsonObject.optJSONArray("d"), itemClickListener);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				HomeWidgetUtil.println("团购和特卖：error" + error);
			}
		});
		return view;
	}

	/** The block stays hidden while there is nothing to show. */
	private void setData(JSONArray jsonArray, HomeWidgetUtil.IClickListener itemClickListener) {
		// Clearing first means a second call replaces the rows instead of appending to them. It
		// also runs for an empty array, so an empty answer removes the old rows.
		lin.removeAllViews();
		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}
		// Item pictures are requested as squares 64 dp on a side, converted to pixels for this
		// screen.
		int size = Common.dip2px(context, 64);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.optJSONObject(i);
			View row = LayoutInflater.from(context).inflate(R.layout.groupon_and_sale_item, null);
			((TextView) row.findViewById(R.id.name)).setText(item.optString("n"));
			((TextView) row.findViewById(R.id.price)).setText("¥" + item.optString("pr"));
			// A row without a picture URL skips the download and keeps its image view as inflated.
			if (!TextUtils.isEmpty(item.optString("p"))) {
				DownImage.getInstance(context).batchDownloadImg(DownImage.getInstance(context).getImageLoader(),
						(NetworkImageView) row.findViewById(R.id.img), item.optString("p"), size, size);
			}
			// The whole row is the click target, and the listener receives that row's JSON object.
			HomeWidgetUtil.getInstance().setClickListener(row, itemClickListener, item);
			lin.addView(row);
		}
		view.setVisibility(View.VISIBLE);
	}
}
