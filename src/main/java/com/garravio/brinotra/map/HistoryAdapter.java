/*
 * Backs a search-result list whose rows can come from one of three data shapes: saved history
 * strings, a JSON array of suggestions or a list of MapPoint objects. The constructor called
 * decides mType, and getCount, getItem and getView each branch on it to read the matching
 * collection. Every row shows a name, an industry, an address and a floor. Industry and address
 * are hidden when isInvalid rejects their value. Row views are recycled through a ViewHolder
 * stored as the view's tag.
 */
package com.garravio.brinotra.map;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAdapter extends BaseAdapter {
	private static final int TYPE_HISTORY = 0;
	private static final int TYPE_SUGGEST = 1;
	private static final int TYPE_SHOP_BASE = 2;
	/**
	 * Stays -1 only if no constructor set it; with -1 getCount reports 0 rows and getView fills
	 * nothing.
	 */
	private int mType = -1;
	
	private Context mContext;
	private ArrayList<String> mDataList;
	private JSONArray mDataArray;
	private List<MapPoint> mData;
	private int mLayoutId;
	private LayoutInflater mInflater;
	
	/**
	 * Caches the four row TextViews so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		TextView nameText, industryText, floorText, addrText;
	}
	
	public HistoryAdapter(Context con, ArrayList<String> data, int layoutid){
		this.mType = TYPE_HISTORY;
		this.mContext = con;
		this.mDataList = data;
		this.mLayoutId = layoutid;
		this.mInflater = LayoutInflater.from(con);
	}
	
	/**
	 * This constructor sets TYPE_SHOP_BASE whatever value is passed in type.
	 */
	public HistoryAdapter(Context con, List<MapPoint> data, int layoutid, int type){
		this.mType = TYPE_SHOP_BASE;
		this.mContext = con;
		this.mData = data;
		this.mLayoutId = layoutid;
		this.mInflater = LayoutInflater.from(con);
	}
	
	public HistoryAdapter(Context con, JSONArray data, int layoutid){
		this.mType = TYPE_SUGGEST;
		this.mContext = con;
		this.mDataArray = data;
		this.mLayoutId = layoutid;
		this.mInflater = LayoutInflater.from(con);
	}
	
	@Override
	public int getCount() {
		// A null backing collection yields 0 rows rather than an exception.
		int size = 0;
		if(mType == TYPE_HISTORY){
			if(mDataList != null)
				size = mDataList.size();
		}else if(mType == TYPE_SUGGEST){
			if(mDataArray != null)
				size = mDataArray.length();
		}else if(mType == TYPE_SHOP_BASE){
			if(mData != null)
				size = mData.size();
		}
		return size;
	}

	@Override
	public String getItem(int position) {
		// History rows return the stored string and shop rows return the MapPoint's toString().
		// Suggestion rows return the element's toString(), so a JSON object comes back as JSON
		// text. A JSONException gives null.
		String item = null;
		if(mType == TYPE_HISTORY){
			if(mDataList != null)
				item = mDataList.get(position);
		}else if(mType == TYPE_SUGGEST){
			try {
				if(mDataArray != null)
					item = mDataArray.get(position).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(mType == TYPE_SHOP_BASE){
			if(mData != null)
				item = mData.get(position).toString();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(convertView == null){
			mHolder = new ViewHolder();
			// Inflated without a parent, so the ListView attaches the row itself.
			convertView = mInflater.inflate(mLayoutId, null);
			mHolder.nameText = (TextView) convertView.findViewById(R.id.history_search_name);
			mHolder.industryText = (TextView) convertView.findViewById(R.id.history_search_industry);
			// addrText is bound to history_search_addr and floorText to history_search_floor.
			// Every branch below uses the holder fields consistently, so the visible placement
			// follows these bindings.
			mHolder.addrText = (TextView) convertView.findViewById(R.id.history_search_addr);
			mHolder.floorText = (TextView) convertView.findViewById(R.id.history_search_floor);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		if(mType == TYPE_HISTORY){
			// Each history string is parsed into a fresh MapPoint on every bind, not cached.
			MapPoint mp = new MapPoint(mDataList.get(position));
			System.out.println("devuser-HistoryAdapter-MapPoint: " + mp.toString());
			mHolder.nameText.setText(mp.getName());
			if(isInvalid(mp.getIndustry())){
				mHolder.industryText.setVisibility(View.GONE);
			}else{
				mHolder.industryText.setText(mp.getIndustry());
				mHolder.industryText.setVisibility(View.VISIBLE);
			}
			if(isInvalid(mp.getAddr())){
				mHolder.addrText.setVisibility(View.GONE);
			}else{
				mHolder.addrText.setText(mp.getAddr());
				mHolder.addrText.setVisibility(View.VISIBLE);
			}
			// The floor is always set, never hidden, even when empty.
			mHolder.floorText.setText(mp.getFloorName());
		}else if(mType == TYPE_SUGGEST){
			JSONObject obj;
			try {
				// Suggestions use keys "n" (name), "cn" (industry), "bn" (address) and "f"
				// (floor); a missing key throws JSONException, which skips the remaining setText
				// calls for that row.
				obj = mDataArray.getJSONObject(position);
				mHolder.nameText.setText(obj.getString("n"));
				if(isInvalid(obj.getString("cn"))){
					mHolder.industryText.setVisibility(View.GONE);
				}else{
					mHolder.industryText.setText(obj.getString("cn"));
					mHolder.industryText.setVisibility(View.VISIBLE);
				}
				
				if(isInvalid(obj.getString("bn"))){
					mHolder.addrText.setVisibility(View.GONE);
				}else{
					mHolder.addrText.setText(obj.getString("bn"));
					mHolder.addrText.setVisibility(View.VISIBLE);
				}
				
				mHolder.floorText.setText(obj.getString("f"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }else if(mType == TYPE_SHOP_BASE){
			Log.i("HistoryAdapter", "devuser-getView-mData: " + mData.size() + "; ");
			MapPoint mp = mData.get(position);
			mHolder.nameText.setText(mp.getName());
			if(isInvalid(mp.getIndustry())){
				mHolder.industryText.setVisibility(View.GONE);
			}else{
				mHolder.industryText.setText(mp.getIndustry());
				mHolder.industryText.setVisibility(View.VISIBLE);
			}
			if(isInvalid(mp.getAddr())){
				mHolder.addrText.setVisibility(View.GONE);
			}else{
				mHolder.addrText.setText(mp.getAddr());
				mHolder.addrText.setVisibility(View.VISIBLE);
			}
			mHolder.floorText.setText(mp.getFloorName());
		}
		return convertView;
	}
	
	/**
	 * True for null, "" or the literal "未知"; any other string, even blank spaces, counts as valid.
	 */
	private boolean isInvalid(String str){
		boolean isInvalid = false;
		if(str == null || str.isEmpty() || str.equals("未知"))
			isInvalid = true;
		
		return isInvalid;
	}

}
