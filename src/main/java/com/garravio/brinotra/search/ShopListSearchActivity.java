/*
 * The list is a PullToRefresh view over SEARCH_SHOPLIST with the keywords sent as "n", drawn by
 * ShopListAdapter, with the text 没有找到相关商家 passed to PullToRefresh. The header shows the keywords.
 * Tapping its search box or voice button reopens SearchActivity through search, while its left
 * button only closes this screen.
 */
package com.garravio.brinotra.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.shop.ShopListAdapter;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.SearchHeader;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商家搜索结果: the mall's shops whose name holds the keywords SearchActivity hands on
 * ("keywords"), paged; a shop opens its details, the search box or voice goes back to the search.
 */
public class ShopListSearchActivity extends BaseActivity implements View.OnClickListener {

	private SearchHeader mHeader;
	/**
	 * Replaced by each load's list, so a tap reads the row currently shown at that position.
	 */
	private ArrayList<JSONObject> list = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list_search);
		mHeader = (SearchHeader) findViewById(R.id.header);
		mHeader.setSearchText(getIntent().getStringExtra("keywords"));
		mHeader.setLeftClickListener(this);
		mHeader.setSearchClickListener(new SearchHeader.searchClickLinstener() {
			@Override
			public void callback() {
				search(false);
			}
		});
		mHeader.setVoiceClickListener(new SearchHeader.voiceClickLinstener() {
			@Override
			public void callback() {
				search(true);
			}
		});

		Map<String, String> map = new HashMap<String, String>();
		map.put("n", getIntent().getStringExtra("keywords"));
		View view = new PullToRefresh(this).getView("没有找到相关商家", Constant.SEARCH_SHOPLIST, map, list,
				new ShopListAdapter(this, list), new PullToRefresh.IPullToRefreshListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(ShopListSearchActivity.this, ShopDetailsActivityV4.class);
						// Opens ShopDetailsActivityV4 with the shop's "id" as an int "sid", or 0
						// if the row has no id.
						intent.putExtra("sid", list.get(position).optInt("id"));
						startActivity(intent);
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> loaded) {
						list = loaded;
					}
				});
		((LinearLayout) findViewById(R.id.search_result)).addView(view);
	}

	/** Back to the search screen for shops with the current text, listening at once when speak. */
	private void search(boolean speak) {
		// The keywords sent back are the ones this screen was opened with, not anything typed into
		// the header since.
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("str", getIntent().getStringExtra("keywords"));
		intent.putExtra("hint", "搜索商家或品牌名称...");
		// Sends type 2 with the shop hint. "speak" "open" is added only for the voice button, and
		// this screen finishes so that going back does not return to the old results.
		intent.putExtra("type", 2);
		if (speak) {
			intent.putExtra("speak", "open");
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only new_back is handled; clicks on other ids do nothing.
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
