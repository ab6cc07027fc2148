/*
 * Shows one selected payment method with its icon, name and radio, plus a "more" row that expands
 * a ListView of all methods from the same JSON array. setDefaultPaymentType must be called first:
 * it stores the array and both listeners, selects entry 0 and reports its pt at once. Clicking the
 * "more" row while the list is GONE opens the list with a fresh adapter marked with the current
 * mPayType, then sizes the list to fit all its items. Choosing a list item copies its pt and name
 * into the default row and reports that pt.
 */
package com.garravio.brinotra.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayWayViews extends LinearLayout {

	private Context mContext;
	private View mView;
	private ListView mPayWayList;
	private LinearLayout mPayMoreLayout;
	private TextView mPayWayTitle;
	private TextView mDefaultPayName;
	private ImageView mDefaultPayIcon;
	private ImageView mDefaultRadio;
	/**
	 * Holds the pt currently shown in the default row. Adapter setup reads it and item clicks
	 * write it.
	 */
	private int mPayType;
	private JSONArray mJsonArray = null;
	private PayWayListAdapter mAdapter;
	private IOpenViewListener openViewlistener;
	private ItemClickListener itemClickListener;
	
	public PayWayViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.pay_ways, null);
		mDefaultPayIcon = (ImageView)mView.findViewById(R.id.pay_way_icon);
		mDefaultPayName = (TextView) mView.findViewById(R.id.pay_way_name);
		mDefaultRadio = (ImageView) mView.findViewById(R.id.pay_way_radio);
		mPayMoreLayout = (LinearLayout) mView.findViewById(R.id.pay_way_more_layout);
		mPayWayList = (ListView) mView.findViewById(R.id.pay_ways_list);
		mPayWayTitle = (TextView)mView.findViewById(R.id.pay_way_title_text);
		addView(mView);
		setClickListener();
	}
	
	public interface IOpenViewListener {
		void openView();
	}
	
	public interface ItemClickListener {
		void itemClick(int type);
	}
	
	/**
	 * Expects a non-empty array. The "more" row is hidden only when the array holds exactly one
	 * entry. With a null array, the fields are stored but nothing is shown or reported.
	 */
	public void setDefaultPaymentType(JSONArray array, IOpenViewListener openViewlistener, final ItemClickListener itemClickListener) {
		mJsonArray = array;
		this.openViewlistener = openViewlistener;
		this.itemClickListener = itemClickListener;
		
		if (mJsonArray != null) {
			if (mJsonArray.length() == 1) {
				mPayMoreLayout.setVisibility(GONE);
			} else {
				mPayMoreLayout.setVisibility(VISIBLE);
			}
			mPayType = mJsonArray.optJSONObject(0).optInt("pt");
			setPaymentTypeIcon(mPayType);
			mDefaultPayName.setText(mJsonArray.optJSONObject(0).optString("pn"));
			mDefaultRadio.setImageResource(R.drawable.btn_selected);
			// The caller learns the default choice right away, without waiting for a tap.
			itemClickListener.itemClick(mPayType);
		}
	}
	
	private void setClickListener() {
		mPayMoreLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs only while the list is GONE. openView is called first, and then the list is
				// shown with a newly built adapter.
				if (mPayWayList.getVisibility() == GONE) {
					openViewlistener.openView();
					mPayWayList.setVisibility(VISIBLE);
					mAdapter = new PayWayListAdapter(mContext, mJsonArray);
					mAdapter.setChoosedType(mPayType);
					mPayWayList.setAdapter(mAdapter);
					// Must come after setAdapter, because the height is computed from the
					// adapter's items.
					setListViewHeightBasedOnChildren(mPayWayList);
					mPayWayTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_bottom_default, 0);
				} else  if (mPayWayList.getVisibility() == VISIBLE) {
				}
				
			}
		});
		
		mPayWayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// position can index mJsonArray directly because the adapter is built from the
					// same array.
					JSONObject jobj = mJsonArray.getJSONObject(position);
					mPayType = jobj.optInt("pt");
					mDefaultPayName.setText(jobj.optString("pn"));
					// The adapter gets the new pt and is refreshed, so its rows are redrawn
					// against it.
					mAdapter.setChoosedType(mPayType);
					mAdapter.notifyDataSetChanged();
					setPaymentTypeIcon(mPayType);
					itemClickListener.itemClick(mPayType);
					if (mPayType == 2) {//aliPay
					} else if (mPayType == 5) {//unionPay
					} else if (mPayType == 8) {
					} else if (mPayType == 9) {
					} else if (mPayType == 11) {
					} else if (mPayType == 99) {
					} else {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Sets the list height to the sum of every item's measured height plus the current height of
	 * the "more" row. For example, three 120px items and a 90px row give 450px. The method returns
	 * early when no adapter is set.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each item is inflated fresh with no convertView, then measured with 0, 0, which is
			// UNSPECIFIED in both directions, so it reports its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
			Common.println("totalHeight:" + totalHeight + ":listItem.getMeasuredHeight():" + listItem.getMeasuredHeight());
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + mPayMoreLayout.getHeight();
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	/**
	 * This has no case for 1001, unlike the image helper in PayWayListView, and any type not
	 * listed keeps the previous icon.
	 */
	private void setPaymentTypeIcon(int pt) {
		if (pt == 2) {
			mDefaultPayIcon.setImageResource(R.drawable.ic_alipay);
		} else if (pt == 9) {
			mDefaultPayIcon.setImageResource(R.drawable.wechat_logo);
		} else if (pt == 5) {
			mDefaultPayIcon.setImageResource(R.drawable.ic_yinlian_pay);
		} else if (pt == 11) {
			mDefaultPayIcon.setImageResource(R.drawable.ic_yinlian_pay);
		} else if (pt == 12) {
			mDefaultPayIcon.setImageResource(R.drawable.baidupay_logo);
		}
	}
}
