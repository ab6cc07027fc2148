/*
 * Gives one row per JSON object in the caller's list, each from the points-item layout.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garravio.brinotra.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Rows of the points records of the points screen (WfjbhPointsQureyActivity), over the caller's list. The screen builds it empty and does not attach it yet,
 * like WfjbhPointsDetailAdapter.
 */
public class WfjbhPointsQureyAdapter extends BaseAdapter {
	private ArrayList<JSONObject> arrayList;
	private LayoutInflater inflater;

	/**
	 * Holds the caller's list itself, so its size drives getCount after each notifyDataSetChanged.
	 */
	public WfjbhPointsQureyAdapter(Context ctx, ArrayList<JSONObject> arrayList) {
		this.arrayList = arrayList;
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// Row ids are simply positions.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated only when there is none to recycle.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wfjbh_points_qurey_item, null);
		}
		return convertView;
	}
}
