/*
 * Shows the current user's unpaid sale orders in a pull-to-refresh list inside a
 * MySaleMainActivityV2 host, and starts payment for them. getViews loads the orders into arrayList
 * with t=1. Tapping a row opens the order details screen. A click on a tagged child view saves
 * that order's oid, sid, name and phone, then fetches the seller's payment types and opens the
 * payment list screen. payTypeResult, unionPayResult and baiduPayResult are public entry points
 * that hand control to SalePay. When SalePay reports a successful payment, the fragment posts an
 * order status refresh and rebuilds the list.
 */
package com.garravio.brinotra.user.sale;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.PaymentData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.pay.SalePay;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的活动订单--未付款的订单列表
 * 
 */
@SuppressLint("ValidFragment")
public class MySaleWaitFragmentV2 extends Fragment
{
	private static final String TAG = "MySaleWaitFragmentV2（未付款订单列表）";

	/** 是否已支付 false:表示未支付 */
	private static final boolean WHETHER_PAID = false;

	/**
	 * Set by the one-argument constructor, or from getActivity() in onActivityCreated when null;
	 * used as the Context for every request, dialog and intent here.
	 */
	private MySaleMainActivityV2 activity;

	private View view;

	private LinearLayout lin;

	/** 列表数据集合 */
	private ArrayList<JSONObject> arrayList;

	private MySaleAdapterV2 adapter;

	private SalePay salePay;

	/**
	 * Filled from PaymentData in payTypeResult and parsed with Integer.parseInt, so it must hold a
	 * numeric string such as "4".
	 */
	private String paymentType;

	private LoadingDialog mDialog;

	/**
	 * oid, sid, userName and userPhoneNumber hold the last clicked order; getPayList reads sid and
	 * payTypeResult reads the rest, so both act on whichever row was clicked most recently.
	 */
	private int oid;

	private String userName;

	private String userPhoneNumber;

	/**
	 * A value of -11 makes getPayList skip the payment type lookup entirely.
	 */
	private int sid;

	/** 商家支付方式列表 */
	private JSONArray payJsonArray;

	public MySaleWaitFragmentV2()
	{

	}

	/**
	 * The activity reference comes through this constructor; a fragment re-created by the
	 * system through the empty constructor takes it from the host in onActivityCreated.
	 */
	public MySaleWaitFragmentV2(MySaleMainActivityV2 activity)
	{
		this.activity = activity;
		Common.println(TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.my_sale_fragment_v2, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Only replaces the reference when the empty constructor was used; the cast requires the
		// host to be a MySaleMainActivityV2.
		if (activity == null)
		{
			activity = (MySaleMainActivityV2) getActivity();
		}

		// getViews uses the view inflated in onCreateView, which the fragment lifecycle runs
		// before onActivityCreated.
		getViews();

		salePay = new SalePay(activity, new PaymentV2.IPaymentResultListener()
		{
			@Override
			public void paymentResult(int tranType, boolean isPayOk, String oid)
			{
				Common.println(TAG + "刷新订单列表isPayOk: " + isPayOk);
				// A failed payment leaves the list untouched; only success clears and reloads it.
				if (isPayOk)
				{
					refresh(oid);
				}
			}
		});
	}

	/** 设置pullToRefresh */
	private void getViews()
	{
		Common.println(TAG + "getViews()");

		lin = (LinearLayout) view.findViewById(R.id.my_sale_fragment_v2_lin);

		// A new list is made on every getViews call, so a refresh starts from empty data; the
		// adapter keeps this instance.
		arrayList = new ArrayList<JSONObject>();
		adapter = new MySaleAdapterV2(activity, arrayList, new View.OnClickListener()
		{
			@Override
			public void onClick(View clickedView)
			{
				// Only views carrying a tag act as pay buttons; the tag is the row position as
				// text, so tag "2" selects arrayList.get(2).
				if (clickedView.getTag() != null)
				{
					JSONObject jsonObject = arrayList.get(Integer
							.parseInt(clickedView.getTag().toString()));
					oid = jsonObject.optInt("oid");
					sid = jsonObject.optInt("sid");
					userName = jsonObject.optString("un");
					userPhoneNumber = jsonObject.optString("mb");

					getPayList();
				}
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "1");
		View view = new PullToRefresh(activity).getView(
				Constant.SALE_GET_MY_ORDER, map, arrayList, adapter,
				new PullToRefresh.IPullToRefreshListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						JSONObject jsonObject = arrayList.get(position);

						oid = jsonObject.optInt("oid");
						sid = jsonObject.optInt("sid");
						Intent intent = new Intent(activity,
								MySaleDetailsActivityV2.class);
						intent.putExtra("oid", oid);
						intent.putExtra("sid", sid);
						intent.putExtra("whetherPaid", WHETHER_PAID);
						intent.putExtra("pay", jsonObject.optInt("pay"));
						// onActivityResult removes the order from the list when the details screen
						// finishes with result code 5000.
						activity.startActivityForResult(intent, 5000);
					}

					@Override
					public void onDataLoaded(JSONObject result,
							ArrayList<JSONObject> mArrayList)
					{
						// Replaces the field with the list PullToRefresh hands back; the click
						// handlers and cancleOrderResult then index into that list.
						arrayList = mArrayList;
						Common.println(TAG + "arrayList_onDataLoaded: "
								+ arrayList);
					}
				});
		// Each getViews call appends a new list view, which is why refresh clears lin before
		// rebuilding.
		lin.addView(view);
	}

	/** 点击支付完成后--刷新订单列表 */
	private void refresh(String oid)
	{
		Common.println(TAG + "refresh");
		// Removing a list from itself empties it; until the status request succeeds and getViews
		// runs, the screen shows no list.
		arrayList.removeAll(arrayList);
		lin.removeAllViews();
		refreshOrderStatus(oid);
	}

	/**
	 * 更新订单状态
	 * 
	 * @param oid
	 *            : 订单id
	 */
	private void refreshOrderStatus(String oid)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		WebAPI.getInstance(activity).requestPost(
				Constant.SALE_REFRESH_ORDER_STATUS, map,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Common.println(response);
						try
						{
							JSONObject jsonObject = new JSONObject(response);

							int m = CheckCallback.checkHttpResult(activity,
									jsonObject);

							// Only a check result of 1 rebuilds the list; other results and JSON
							// errors leave the container empty.
							if (m == 1)
							{
								getViews();
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (error != null)
						{
							Common.println("error: " + error.getMessage());
						}
					}
				});
	}

	/** 获取商家支付方式列表 */
	private void getPayList()
	{
		if (sid != -11)
		{
			mDialog = new LoadingDialog();
			// The loading dialog is dismissed in both the success and error listeners.
			mDialog.progressDialogShowIsCancelable(activity, "处理中");
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("sid", sid + "");
			maps.put("pt", "4");
			WebAPI.getInstance(activity).requestPost(Constant.GET_PAYTYPE,
					maps, new Response.Listener<String>()
					{
						/** 成功作出动作回调 */
						@Override
						public void onResponse(String response)
						{
							mDialog.progressDialogDismiss();
							try
							{
								JSONObject json = new JSONObject(response);
								payJsonArray = json.optJSONArray("d");
								// Without a "d" array in the response, the payment list screen is
								// not opened.
								if (payJsonArray == null)
								{
									return;
								}
								Intent intent = new Intent(activity,
										PaymentListActivityV2.class);
								// The payment types travel as their JSON text under "data"; that
								// screen is started for request code 2222 on the host activity.
								String data = payJsonArray.toString();
								intent.putExtra("data", data);
								activity.startActivityForResult(intent, 2222);
							}
							catch (final JSONException e)
							{
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							if (mDialog != null)
							{
								mDialog.progressDialogDismiss();
							}
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Common.println(TAG + "onActivityResult()");
		// Only the result code is checked, not the request code.
		if (resultCode == 5000)
		{
			cancleOrderResult(data);
		}
	}

	/** 取消订单后的回调 */
	public void cancleOrderResult(Intent data)
	{
		Common.println(TAG + " 取消订单后的回调");
		// Compares each row's oid with the returned "oid" extra (-1 when absent) and removes the
		// matching rows before the adapter is told to redraw.
		for (int i = 0; i < arrayList.size(); i++)
		{
			if (data.getIntExtra("oid", -1) == arrayList.get(i).optInt("oid"))
			{
				arrayList.remove(i);
			}
		}

		adapter.notifyDataSetChanged();

	}

	/** 我的支付方式选择返回 */
	public void payTypeResult()
	{
		paymentType = PaymentData.getPaymentType(activity);
		Common.println(TAG + "支付方式: " + paymentType);

		// A non-numeric paymentType throws NumberFormatException here, before any payment starts.
		int pt = Integer.parseInt(paymentType);
		// The class name is logged without the "class " prefix of Class.toString(), e.g.
		// "com.garravio.brinotra.user.sale.MySaleWaitFragmentV2".
		Common.uploadBehavior(activity,
				UserActions.UserActionEnum.SaleOrderPay,
				getClass().toString().replace("class ", ""));
		// Pays for the order saved by the last pay-button click, with oid passed as a string.
		salePay.payment(oid + "", userName, userPhoneNumber, pt);
	}

	/** app在调起银联支付控件后--在onNewIntent中需要调用此处进行处理 */
	public void unionPayResult(Intent data)
	{
		// Null intents are ignored; otherwise SalePay processes the result.
		if (data != null)
		{
			salePay.unionPayResult(data);
		}
	}

	/** 百度支付返回后的处理 */
	public void baiduPayResult(Intent data)
	{
		if (data != null)
		{
			salePay.baiduPayResult(data);
		}
	}
}
