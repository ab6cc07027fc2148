/*
 * getPayList stores the shop, price, business type, preferred way, points option and listener.
 * Loading starts once getPayList has been called and the fragment has an activity: onCreateView
 * loads if sid is already set, and getPayList loads if an activity is already there. The loaded
 * ways are reordered so that those whose pt equals firstPayType come first, then handed to
 * PayWayViews, whose item clicks set payType. The submit button posts RECHARGE_CARD with that
 * payType and passes the server reply to the listener.
 */
package com.garravio.brinotra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.MovieData;
import com.garravio.brinotra.pay.PayWayViews;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay ways of a film member card recharge (VipPaymentRechargeActivity): the shop's ways
 * (GET_PAYTYPE) in a PayWayViews, the one the caller names first shown as chosen, points pay added
 * where the caller offers it. Paying asks the server for the recharge order of the price in the
 * chosen way (RECHARGE_CARD) and hands it, with its "pt", to the caller, who pays it.
 */
public class PayListFragment extends Fragment implements View.OnClickListener {

	public interface IPayTypeCallBackListener {
		void payTypeCallBack(JSONObject jsonObject);
	}

	private PayWayViews payWayViews;
	private JSONArray payWays;
	/**
	 * The value -1 means no way has been chosen yet; in this code only a PayWayViews item click
	 * sets it.
	 */
	private int payType = -1;
	private String sid;
	private String price;
	/**
	 * This is the business type sent as pt with GET_PAYTYPE, which is separate from payType, the
	 * chosen way.
	 */
	private int pt;
	private int firstPayType;
	private boolean hasScore;
	private String score;
	private IPayTypeCallBackListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pay_list_fragment, container, false);
		payWayViews = (PayWayViews) view.findViewById(R.id.pay_way_view);
		view.findViewById(R.id.submit).setOnClickListener(this);
		// A set sid means getPayList ran before the view existed, so the deferred load happens
		// now.
		if (sid != null) {
			loadPayWays();
		}
		return view;
	}

	/**
	 * Loads shop sid's pay ways for business pt (GET_PAYTYPE), showing firstPayType first and, when
	 * hasScore, points pay with the points held; paying then recharges price. Called before the
	 * fragment is shown, it loads them once it is.
	 */
	public void getPayList(String sid, String price, int pt, int firstPayType, boolean hasScore,
			String score, IPayTypeCallBackListener listener) {
		this.sid = sid;
		this.price = price;
		this.pt = pt;
		this.firstPayType = firstPayType;
		this.hasScore = hasScore;
		this.score = score;
		this.listener = listener;
		// Without an activity the request cannot be made yet, so onCreateView makes it later.
		if (getActivity() != null) {
			loadPayWays();
		}
	}

	private void loadPayWays() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("pt", pt + "");
		WebAPI.getInstance(getActivity()).requestPost(Constant.GET_PAYTYPE, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (getActivity() == null || CheckCallback.checkHttpResult(getActivity(), json) != 1) {
						return;
					}
					JSONArray ways = json.optJSONArray("d");
					payWays = new JSONArray();
					// Two passes keep the server's order within each group; for example, ways with
					// pt 2, 5, 2 and a firstPayType of 2 become 2, 2, 5.
					for (int i = 0; i < ways.length(); i++) {
						if (ways.optJSONObject(i).optInt("pt") == firstPayType) {
							payWays.put(ways.optJSONObject(i));
						}
					}
					for (int i = 0; i < ways.length(); i++) {
						if (ways.optJSONObject(i).optInt("pt") != firstPayType) {
							payWays.put(ways.optJSONObject(i));
						}
					}
					// Points pay is added last under the local pt 1001 and carries the score
					// passed to getPayList.
					if (hasScore) {
						payWays.put(new JSONObject().put("pt", 1001).put("pn", "积分支付").put("score", score));
					}
					showPayWays();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	private void showPayWays() {
		// Nothing is shown before the view exists or when the list is empty.
		if (payWayViews != null && payWays != null && payWays.length() > 0) {
			payWayViews.setDefaultPaymentType(payWays, new PayWayViews.IOpenViewListener() {
				@Override
				public void openView() {
				}
			}, new PayWayViews.ItemClickListener() {
				@Override
				public void itemClick(int type) {
					payType = type;
				}
			});
		}
	}

	/** 支付: the recharge order of the price in the chosen way, for the caller to pay. */
	@Override
	public void onClick(View v) {
		// No request is made until a way has been tapped.
		if (payType == -1) {
			Toast.makeText(getActivity(), "请选择一种支付方式", Toast.LENGTH_LONG).show();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("py", payType + "");
		map.put("p", price);
		map.put("c", MovieData.getMovieCardName(getActivity()));
		map.put("t", MovieData.getMovieToken(getActivity()));
		WebAPI.getInstance(getActivity()).requestPost(Constant.RECHARGE_CARD, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (getActivity() != null && CheckCallback.checkHttpResult(getActivity(), json) == 1) {
						// put returns the same object, so the listener gets the server's reply
						// itself with pt set to the chosen payType, for example 1001 for points.
						listener.payTypeCallBack(json.put("pt", payType));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
}
