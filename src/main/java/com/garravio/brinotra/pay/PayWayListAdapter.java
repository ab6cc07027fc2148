/*
 * Shows a list of payment methods taken from a JSONArray, one row per element. Each element's "pn"
 * gives the label and its "pt" code picks the icon and decides whether the row shows as selected.
 * The selected code is held in mPayType and changed through setChoosedType; it starts at 0, so
 * before it is set only a row whose pt is 0 appears selected. Rows are recycled through a
 * ViewHolder kept in each row's tag.
 */
package com.garravio.brinotra.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayWayListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private JSONArray jsonArray;
	private int mPayType;

	public PayWayListAdapter(Context ctx, JSONArray array) {
		mContext = ctx;
		jsonArray = array;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public JSONObject getItem(int pos) {
		JSONObject jsonObject = null;
		try {
			jsonObject = jsonArray.getJSONObject(pos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 设置选中的支付方式
	 * @param type 支付方式
	 */
	public void setChoosedType(int type) {
		// Only stores the code; rows already on screen update only when the list is redrawn.
		mPayType = type;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row is inflated only when no recycled view is offered; otherwise the holder saved
		// in its tag is reused.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.pay_way_list_item, null);
			mHolder.img = (ImageView) convertView.findViewById(R.id.pay_way_list_img);
			mHolder.name = (TextView) convertView.findViewById(R.id.pay_way_list_name);
			mHolder.radio = (ImageView) convertView.findViewById(R.id.pay_way_list_radio);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject jsonObj = jsonArray.getJSONObject(pos);
			mHolder.name.setText(jsonObj.optString("pn"));
			// For example with mPayType 9, only the row whose pt is 9 gets the selected image.
			if (jsonObj.optInt("pt") == mPayType) {
				mHolder.radio.setImageResource(R.drawable.btn_selected);
			} else {
				mHolder.radio.setImageResource(R.drawable.btn_unselected);
			}
			setImage(mHolder,jsonObj.optInt("pt"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * 5 and 11 share the UnionPay icon; any other code leaves the image as it was.
	 */
	private void setImage(ViewHolder mHolder,int pt){
		if(pt==2){
			mHolder.img.setImageResource(R.drawable.ic_alipay);
		}else if(pt==9){
			mHolder.img.setImageResource(R.drawable.wechat_logo);
		}else if(pt==5){
			mHolder.img.setImageResource(R.drawable.ic_yinlian_pay);
		}else if(pt==11){
			mHolder.img.setImageResource(R.drawable.ic_yinlian_pay);
		}else if(pt==12){
			mHolder.img.setImageResource(R.drawable.baidupay_logo);
		}
	}
	
	class ViewHolder {
		ImageView img;
		TextView name;
		ImageView radio;
	}
}
