/*
 * Builds the home-page hot-recommendation card. init inflates the card, returns it at once and
 * posts a request with no parameters. The answer fills the card later. Only the first entry of the
 * answer's "d" array is used, for the title, the picture and the click target.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述:首页热门推荐: the mall's first hot recommendation, its title and picture; a tap passes it
 * to the click listener.
 */
public class Recommend {

	private Context context;

	public Recommend(Context context) {
		this.context = context;
	}

	public View init(final HomeWidgetUtil.IClickListener itemClickListener) {
		final View view = LayoutInflater.from(context).inflate(R.layout.item_recommend, null);
		WebAPI.getInstance(context).requestPost(Constant.XYH_HOTRECOMMEND, new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The card is filled only when the check returns 1 and "d" is a non-empty
					// array; otherwise it keeps its inflated state. optJSONArray returns null for
					// a missing or non-array value, and the null test covers that case.
					if (CheckCallback.checkHttpResult(context, jsonObject) == 1 && jsonObject.optJSONArray("d") != null
							&& jsonObject.optJSONArray("d").length() > 0) {
						JSONObject item = jsonObject.optJSONArray("d").optJSONObject(0);
						((TextView) view.findViewById(R.id.recommend_title)).setText(item.optString("n"));
						// Unlike the group-buy rows, no target size is passed for this picture.
						DownImage.getInstance(context).batchDownloadImg(DownImage.getInstance(context).getImageLoader(),
								(NetworkImageView) view.findViewById(R.id.recommend_img), item.optString("p"));
						HomeWidgetUtil.getInstance().setClickListener(view, itemClickListener, item);
						// The card becomes visible only after its title, picture and click
						// listener are set.
						view.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure is only logged, and the card stays as it was inflated.
				HomeWidgetUtil.println("热门推荐：error" + error);
			}
		});
		return view;
	}
}
