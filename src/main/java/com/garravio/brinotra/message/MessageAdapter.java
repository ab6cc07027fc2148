/*
 * Each row is rebound completely from its message object on every getView call, unread mark
 * included, so a recycled row carries nothing over from its previous message.
 */
package com.garravio.brinotra.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Rows of the message list (MessageFragment): a message's title, text and time, with the unread
 * mark shown until its readStatus is 1. It keeps the caller's list, so rows the list gains show
 * after notifyDataSetChanged.
 */
public class MessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<JSONObject> list;

	public MessageAdapter(Context context, ArrayList<JSONObject> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated against the parent without being attached, so the layout params
			// from its XML apply.
			convertView = mInflater.inflate(R.layout.message_item, parent, false);
		}
		JSONObject jsonObject = list.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(jsonObject.optString("title"));
		((TextView) convertView.findViewById(R.id.content)).setText(jsonObject.optString("content"));
		((TextView) convertView.findViewById(R.id.time)).setText(jsonObject.optString("time"));
		// INVISIBLE keeps the mark's space, so read and unread rows stay aligned; a missing
		// readStatus reads as 0 and shows the mark.
		convertView.findViewById(R.id.unread).setVisibility(jsonObject.optInt("readStatus") == 1 ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}
}
