/*
 * Shows the feedback conversation between the user and the mall as a pull-to-refresh list, five
 * entries per page. getList posts the 1-based pageIndex and pageSize; on page 1 it first replaces
 * mData and the adapter, so a reload discards earlier rows. getResult inserts each returned entry
 * at the top of mData and passes the count and the two avatar URLs to the adapter. Pulling down
 * requests the next, older page unless noMoreData is set, and failed or empty later pages roll
 * pageIndex back. The comment button opens MallQACommentActivity for a result, and a result code
 * of 1 reloads from page 1.
 */
package com.garravio.brinotra.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈互动
 * 
 */
public class MallQAActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Raised by the pull listener before each later request and lowered again on an error or an
	 * empty page.
	 */
	public int pageIndex = 1;
	public int pageSize = 5;
	public LinearLayout btnGoBack;
	public TextView txtTitle;
	public ListView listView;
	private PullToRefreshListView mPullRefreshView;
	public LoadingView mLoadingView;
	public MallQAAdapter mAdapter;
	/**
	 * Shared with the adapter and replaced whenever page 1 is loaded.
	 */
	public List<JSONObject> mData;
	public String mall_url;
	public String my_url;
	public int count;
	/**
	 * Set when a page returns fewer than pageSize entries; a pull then only closes the spinner.
	 */
	private boolean noMoreData = false;
	private TextView btn_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_qa);
		setupViews();
		getList();
	}

	public void setupViews() {
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getList();
			}
		});

		btn_comment = (TextView) findViewById(R.id.mall_qa_btncomment);
		btn_comment.setOnClickListener(this);

		btnGoBack = (LinearLayout) findViewById(R.id.new_back);
		btnGoBack.setOnClickListener(this);

		txtTitle = (TextView) findViewById(R.id.text);
		txtTitle.setText("反馈互动");

		mPullRefreshView = (PullToRefreshListView) findViewById(R.id.qa_pulllistview);
		listView = mPullRefreshView.getRefreshableView();
		// The pull-down gesture loads older entries rather than refreshing the newest ones.
		mPullRefreshView.setPullLabel("下拉加载更多");
		mPullRefreshView.setReleaseLabel("松开加载更多");
		mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Common.println("noMoreData:" + noMoreData);
				// With nothing left to load, the spinner must still be closed or the pull header
				// would stay open.
				if (noMoreData) {
					mPullRefreshView.onRefreshComplete();
				} else {
					pageIndex = pageIndex + 1;
					getList();
				}
			}
		});
	}

	/**
	 * 获取反馈互动列表
	 */
	@SuppressWarnings("deprecation")
	public void getList() {
		if (pageIndex == 1) {
			// A new list and adapter on page 1 drop any rows from earlier loads, which is how the
			// retry and the reload after a comment start clean.
			mData = new ArrayList<JSONObject>();
			mAdapter = new MallQAAdapter(this, R.layout.mall_qa_item, mData,
					listView);
			listView.setAdapter(mAdapter);
			mLoadingView.setShowLoading(true);
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", pageIndex + "");
		map.put("ps", pageSize + "");
		WebAPI.getInstance(MallQAActivity.this).requestPost(
				Constant.GET_MALL_QA, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						getResult(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are logged; the pull spinner is closed, the page increment is
						// undone, and a first-page failure shows the failed/retry state.
						Common.println("error:" + error.getMessage());
						mPullRefreshView.onRefreshComplete();
						if (pageIndex > 1) {
							pageIndex--;
						} else {
							mLoadingView.setShowLoading(false);
						}
					}
				});
	}

	@SuppressWarnings("deprecation")
	public void getResult(String response) {
		try {
			JSONObject jObj = new JSONObject(response);
			// CheckCallback turns the reply into a status; only 1, -1 and -2 are handled, so any
			// other value leaves the views as they are.
			int status = CheckCallback.checkHttpResult(this, jObj);
			if (status == 1) {
				mLoadingView.setVisibility(View.GONE);
				// optInt yields 0 when "c" is absent, and a count of 0 makes the adapter show only
				// the mall side of each row.
				count = jObj.optInt("c");
				mall_url = jObj.optString("mp");
				my_url = jObj.optString("up");
				JSONArray listData = jObj.getJSONArray("d");
				if (listData.length() > 0) {
					for (int i = 0; i < listData.length(); i++) {
						// Inserting each entry at index 0 reverses the page and puts it above
						// older rows: page [A, B, C] added to [X] gives [C, B, A, X].
						mData.add(0, listData.getJSONObject(i));
					}
					// setInfo runs before the notify so the redrawn rows already use the new count
					// and avatar URLs.
					mAdapter.setInfo(count, mall_url, my_url);
					mAdapter.notifyDataSetChanged();
				}
				// For example, 3 entries with pageSize 5 mark the end of the data, and a full page
				// of 5 clears the flag again.
				if (listData.length() < pageSize || listData.length() == 0) {
					noMoreData = true;
				} else {
					noMoreData = false;
				}
				mPullRefreshView.onRefreshComplete();
				// An empty later page gives the index back, so the next pull asks for the same
				// page again.
				if (pageIndex > 1 && listData.length() == 0) {
					pageIndex--;
				}
			} else if (status == -1) {
				mLoadingView.setShowLoading(false);
			} else if (status == -2) {
				// For -2 the loading view shows the server's message instead of the generic failed
				// state.
				mLoadingView.setMessage(CheckCallback.getMessage(this, jObj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onClick(View v) {
		// Any click first hides the soft keyboard.
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			finish();
		}else if(v.getId() == R.id.mall_qa_btncomment){
			Intent intent = new Intent(this,MallQACommentActivity.class);
			startActivityForResult(intent,0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on the result code, not the request code; a result of 1 from the comment
		// screen reloads the list from page 1.
		switch (resultCode) {
		case 1:
			pageIndex = 1;
			getList();
			break;
		default:
			break;
		}
		
	}
	
	
}
