/*
 * Pages through the user's groupon history (request type t=3) from GET_GROUPON_TICKETS_LIST, ten
 * rows per page. onActivityCreated binds the views, attaches an adapter over an empty mList, and
 * requests page 1. Each response's "d" array is appended to mList, and paging stops when mList's
 * size equals the total "c". When scrolling stops with the footer visible and no request is
 * pending, pi is incremented and the next page is fetched. Tapping a row opens a combination or
 * single coupon screen based on "gt".
 */
package com.garravio.brinotra.user.groupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：历史团购订单列表；
 * 备注：接口：GET_GROUPON_TICKETS_LIST
 */
public class MyGrouponTicketsHistoryFragment extends Fragment implements AbsListView
        .OnScrollListener,AdapterView.OnItemClickListener{
    private View view;
    private Activity mActivity;
    private List<JSONObject> mList;
    private ListView mListView;
    private MyGrouponTicketsListAdapter mAdapter;
    private View loading;//底部加载View
    private View listviewFooter;//底部刷新布局
    /**
     * Set in onScroll; it includes the footer row, so it can equal mList.size().
     */
    private int visibleLastIndex = 0; // 最后的可视项索引
    /**
     * One-based page number; a failed page request decrements it again.
     */
    private int pi = 1;//页码
    private int ps = 10;//每页的数据总数；
    /**
     * Cleared once mList holds as many rows as the server's total "c"; after that, scrolling to
     * the end requests nothing.
     */
    private boolean isUpData = true;//是否还有数据；
    /**
     * Set in getData and cleared in both response callbacks, so only one page request is in flight
     * at a time.
     */
    private boolean isLoading = false;//是否正在请求；
    private LoadingView mLoadingView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity=getActivity();
        getViews();
        setAdapter();
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so getViews can find the list and loading view later.
        view=inflater.inflate(R.layout.my_groupon_tickets_list, container, false);
        return view;
    }

    /**
     * 功能：获取控件；
     */
    private void getViews() {
        // Inflated without a parent; only its load-more part is used, shown while a later page
        // loads.
        listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
        listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
        loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
        mListView= (ListView) view.findViewById(R.id.list);
        // The footer is added before setAdapter, which older ListView versions require.
        mListView.addFooterView(listviewFooter);
        mLoadingView= (LoadingView) view.findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
    }

    /**
     * 功能：创建适配器；
     */
    private void setAdapter() {
        mList = new ArrayList<JSONObject>();
        // Type 3 selects the history layout in the adapter.
        mAdapter = new MyGrouponTicketsListAdapter(mActivity, mList,3);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 功能：解析数据；
     */
    private void setData(String json) {
        try {
            // The overlay and footer are hidden before parsing, whatever the result.
            mLoadingView.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            JSONObject obj = new JSONObject(json);

            if (CheckCallback.checkHttpResult(mActivity, obj) == 1) {
                // An empty "d" array on any page shows the no-data message and leaves isUpData
                // true.
                if (obj.optJSONArray("d").length() > 0) {
                    for (int i = 0; i < obj.optJSONArray("d").length(); i++) {
                        mList.add(obj.optJSONArray("d").getJSONObject(i));
                    }
                    // Example: with c = 15, page 1 adds 10 and page 2 adds 5; the size is then 15
                    // and paging ends.
                    if (mList.size() == obj.optInt("c")) {
                        isUpData = false;
                    }
                } else {
                    mLoadingView.setNoData("没有此类订单");
                }
            } else {
                mLoadingView.setMessage(CheckCallback.getMessage(mActivity, obj));
            }
            // Runs on both branches, so the list redraws even when the server reports an error.
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能：获取数据；
     */
    private void getData() {
        // Set before the request is sent, so onScrollStateChanged cannot start a second request
        // meanwhile.
        isLoading = true;
        // The full-screen loader appears only for the first page.
        if (pi==1){
            mLoadingView.setShowLoading(true);
        }
        Map<String, String> map = new HashMap<String, String>();
        // t=3 selects history; the expired fragment sends 2.
        map.put("t", "3");
        map.put("pi",""+pi);
        map.put("ps",""+ps);
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_GROUPON_TICKETS_LIST, map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Cleared before parsing, so a JSONException inside setData still leaves
                        // paging enabled.
                        isLoading = false;
                        setData(s);
                        Common.println(s);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isLoading = false;
                        loading.setVisibility(View.GONE);
                        // Undoes the increment made in onScrollStateChanged; on page 1 the spinner
                        // is stopped instead.
                        if (pi > 1) {
                            pi = pi - 1;
                        } else {
                            mLoadingView.setShowLoading(false);
                        }
                    }
                }
        );
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The footer's position equals mList.size(); tapping it is ignored.
        if (i >= mList.size()) return;
        JSONObject o=mList.get(i);
        int gt=o.optInt("gt");
        Intent intent=null;
        // gt 1 opens the combination view and gt 2 the single coupon view, each with the row's
        // cid.
        if (gt==1){
            intent=new Intent(mActivity,MyGroupCombinationActivity.class);
            intent.putExtra("cid",o.optInt("cid"));
        }else if (gt==2){
            intent=new Intent(mActivity,MyGrouponTicketsActivityV2.class);
            intent.putExtra("cid",o.optInt("cid"));
        }
        // Started without a request code, so no result comes back to this list.
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Example: 20 rows give itemsLastIndex 19 and lastIndex 20, the footer's position, so the
        // footer must be the last visible row.
        int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
        // The page number is raised before the request is sent; a failed request rolls it
        // back.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex&&isUpData&&!isLoading) {
            pi=pi+1;
            getData();
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Last visible position, counting the footer, compared against lastIndex when scrolling
        // stops.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
