/*
 * Builds the member's card list screen. onCreate sets the header, then asks PullToRefresh for a
 * view bound to MY_VIPCARDS_V2 with no extra parameters, the activity's row list and a CardAdapter
 * over that same list, and adds that view to the layout. A tap reads the tapped row's mall id and
 * opens that mall's card screen. The header's back view finishes the activity.
 */
package com.garravio.brinotra.user.vipcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The user centre's "my cards": the member's mall cards (MY_VIPCARDS_V2: mall "mid" and name
 * "mn", card number "cn", grade "ct", points "p"). A card opens its mall's card screen
 * (MallVipCardMainActivity with that "mid").
 */
public class MyVipCardsActivityV3 extends BaseActivity implements View.OnClickListener {

	/**
	 * Rows that the click handler reads by position. onDataLoaded swaps in the list that came with
	 * the data.
	 */
	private ArrayList<JSONObject> arrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vipcard_v3);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("我的会员卡");
		header.setLeftClickListener(this);
		arrayList = new ArrayList<JSONObject>();
		View view = new PullToRefresh(this).getView("您还没有会员卡", Constant.MY_VIPCARDS_V2, new HashMap<String, String>(),
				arrayList, new CardAdapter(this, arrayList), new PullToRefresh.IPullToRefreshListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(MyVipCardsActivityV3.this, MallVipCardMainActivity.class);
						// A row without "mid" sends -1 as the mall id.
						intent.putExtra("mid", arrayList.get(position).optInt("mid", -1));
						startActivity(intent);
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> list) {
						// From here on, clicks index into the list that was just delivered.
						arrayList = list;
					}
				});
		((LinearLayout) findViewById(R.id.lin)).addView(view);
	}

	@Override
	public void onClick(View v) {
		// The header routes its left click here, and only R.id.new_back closes the screen.
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	/**
	 * Draws each row from the list it was built with. It keeps no view holder, so every getView
	 * looks up all four text views again.
	 */
	private static class CardAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<JSONObject> list;

		CardAdapter(Context context, ArrayList<JSONObject> list) {
			this.inflater = LayoutInflater.from(context);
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
				convertView = inflater.inflate(R.layout.my_vipcard_item_v3, null);
			}
			JSONObject card = list.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(card.optString("mn"));
			((TextView) convertView.findViewById(R.id.card_rating)).setText(card.optString("ct"));
			((TextView) convertView.findViewById(R.id.card_number)).setText("No." + card.optString("cn"));
			((TextView) convertView.findViewById(R.id.score)).setText(card.optString("p") + "积分");
			return convertView;
		}
	}
}
