/*
 * Shows mall promotions as a paged pull-to-refresh list. onActivityCreated builds the views, binds
 * an ActivitiesAdapter to the shared list, and requests page 1. getActivitiesList is started by
 * the first load, the failure-view retry, a pull-down refresh and scrolling to the footer.
 * setActivitiesList appends each reply's "d" rows, or replaces them after a refresh. pageIndex and
 * downRefresh are shared by these paths and are undone or reset in the response handlers. Tapping
 * a row opens the detail screen with that row's id as pid.
 */
package com.garravio.brinotra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.GgsjcUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase.OnRefreshListener;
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
 * When the system re-creates this fragment it uses the no-argument constructor, so isShowBack goes
 * back to true.
 */
@SuppressLint("ValidFragment")
public class ActivitiesFragment extends Fragment implements OnClickListener,
		OnScrollListener,OnItemClickListener, OnRefreshListener {

	private Activity mActivity;
	private View view;
	// 标题和返回按钮
	private TextView title;
	private LinearLayout back;
	// 活动列表
	public ActivitiesAdapter mAdapter;
	public List<JSONObject> list;

	private View loading;
	private View listviewFooter;

	public final int GET_MALLPROMOTIONLIST = 1;
	/**
	 * pageIndex is 1-based and is sent as "pi"; pageSize is sent as "ps" and stays 10.
	 */
	public int pageIndex,pageSize;
	/**
	 * downRefresh is true only from onRefresh until the next response or error is handled.
	 */
	private boolean downRefresh,isShowBack;
	private int visibleLastIndex, datasize;

	private LoadingView mLoadingView;
	private PullToRefreshListView mPullToRefreshListView;
	public ListView mlistView;
	
	public interface Callback{
		public void startFragment();
	}
	public ActivitiesFragment(){
		pageIndex = 1;
		pageSize = 10;
		downRefresh = false;
		isShowBack = true;
		visibleLastIndex = 0;
		datasize = 0;
	}
	/**
	 * Sets the same defaults as the no-argument constructor, then applies the caller's choice
	 * about showing the back button.
	 */
	public ActivitiesFragment(boolean isShowBack){
		pageIndex = 1;
		pageSize = 10;
		downRefresh = false;
		this.isShowBack = true;
		visibleLastIndex = 0;
		datasize = 0;
		
		this.isShowBack = isShowBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.activities_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: setAdapter needs mlistView from setupViews, and getActivitiesList uses
		// mLoadingView and the footer's loading row.
		setupViews();
		setAdapter();
		getActivitiesList();
		super.onActivityCreated(savedInstanceState);
	}

	public void setupViews() {

		// The footer's round part is hidden for good. Its load-more row is shown only while a next
		// page is being requested.
		listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivitiesList();
			}
		});
		
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mlistView = mPullToRefreshListView.getRefreshableView();
		
		back = (LinearLayout) view.findViewById(R.id.new_back);
		ImageView leftImg = (ImageView) view.findViewById(R.id.left_img);
		if(TjdycUtil.isTjdycByAppType(mActivity)|| CydycUtil.isCydycByAppType(mActivity)||GgsjcUtil.isGgsjcByAppType(mActivity)) {
			leftImg.setImageResource(R.drawable.title_back_style);
		}
		// INVISIBLE keeps the back button's space in the title bar, and no click listener is
		// attached.
		if (!isShowBack) {
			back.setVisibility(View.INVISIBLE);
		} else {
			// 顶部返回按钮事件
			back.setOnClickListener(this);
		}
		title = (TextView) view.findViewById(R.id.text);
		title.setText("商场活动");

		// 加入底部视图
		mlistView.addFooterView(listviewFooter);

		mlistView.setOnItemClickListener(this);
		mlistView.setOnScrollListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new ActivitiesAdapter(mActivity, R.layout.activities_item, list);
		mlistView.setAdapter(mAdapter);
	}

	// 获取商场活动
	public void getActivitiesList() {

		// The full-page loader is used only for the first load or a retry. A pull-down refresh
		// relies on the pull widget's own indicator.
		if (pageIndex == 1 && !downRefresh) {
			mLoadingView.setShowLoading(true);
		}

		Map<String, String> map = new HashMap();
		map.put("pi", "" + pageIndex);
		map.put("ps", "" + pageSize);

		WebAPI.getInstance(mActivity).requestPost(Constant.GET_MALLPROMOTIONLIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					setActivitiesList(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:" + error.getMessage());
				// On error, a refresh stops the pull indicator. A next-page request undoes its
				// increment so the same page is asked for again. A first load switches the loading
				// view out of its loading state.
				loading.setVisibility(View.GONE);
				if (downRefresh) {
					mPullToRefreshListView.onRefreshComplete();
					downRefresh = false;
				} else if (pageIndex > 1) {
					pageIndex--;
				} else {
					mLoadingView.setShowLoading(false);
				}
			}
		});
	}

	// 处理商场活动接口返回结果
	public void setActivitiesList(JSONObject jObj) {

		try {
			loading.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.GONE);
			int m = CheckCallback.checkHttpResult(mActivity, jObj);
			// A failed refresh ends the pull indicator but keeps the rows already shown.
			if (m != 1 && downRefresh) {
				mPullToRefreshListView.onRefreshComplete();
				downRefresh = false;
			}
			if (m == 1) {
				JSONArray listData = jObj.getJSONArray("d");
				// A successful refresh replaces the old rows, even when it comes back empty.
				if (downRefresh) {
					list.removeAll(list);
					mAdapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					downRefresh = false;
				}
				// Rows are appended in reply order; for example, a second page of 10 rows grows
				// the list from 10 to 20.
				if (listData.length() > 0) {

					for (int i = 0; i < listData.length(); i++) {
						list.add(listData.optJSONObject(i));
					}

					mAdapter.notifyDataSetChanged();

				} else if (pageIndex == 1) {

					mLoadingView.setNoData();
				}
			} else if (m == -1) {
				mLoadingView.setShowLoading(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			mActivity.finish();// 关闭当前Activity
		}
	}

	// 点击事件
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Header rows are subtracted from arg2 to get the index into list; footer taps are ignored.
		int index = arg2 - mlistView.getHeaderViewsCount();
		// Example with one header row: position 1 maps to index 0. The footer's position maps to
		// list.size() and is ignored.
		if (index < 0 || index >= list.size()) {
			return;
		}
		int pid = list.get(index).optInt("id");
		// The row's "id" field is passed as "pid"; a row without it sends 0.
		Intent intent = new Intent(mActivity, ActivitiesDetailsActivityV3.class);
		intent.putExtra("pid", pid);
		startActivity(intent);
	}

	// 滚动到底部时加载下一页
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// mAdapter counts only the data rows, so lastIndex is the footer's position when the list
		// has no header rows. With 10 rows, the next page loads when position 10 is visible and
		// scrolling stops.
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			pageIndex++;
			getActivitiesList();
			// The footer's loading row is shown only after the request is sent; the response or
			// error handler hides it again.
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The position of the bottom visible row, including header and footer rows, which
		// onScrollStateChanged compares with the footer position.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 1. The old rows are removed only when the reply passes the
		// check.
		downRefresh = true;
		pageIndex = 1;
		getActivitiesList();
	}

}
