/*
 * Lists one day's points records page by page for the end date passed in the et extra, and opens a
 * further points list when a record is tapped. getList posts endDate, pi and ps, and setData
 * appends the returned records to the list the adapter shares and then refreshes the adapter. When
 * a scroll stops on the footer row, pi goes up and the next page is fetched, as long as pageTurn
 * allows it. Pull-to-refresh resets pi to 1 and sets refresh, so the next page that has data
 * replaces the rows.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.vipcard.MallVipPointsQureyListActivityV2;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分明细
 *
 */
public class MallVipWfjPointsDetailsListActivityV2 extends BaseActivity implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener,
        View.OnClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private Header mHeader;
    private LoadingView mLoadingView;

    private View listviewFooter, loading;

    private MallVipWfjPointsQureyAdapterV2 mAdapter;
    private List<JSONObject> list;

    /**
     * True while a pull-to-refresh request is pending; it keeps the full-page loading view hidden
     * and makes setData end the pull animation.
     */
    private boolean refresh = false;
    private int visibleLastIndex = 0;
    /**
     * True when the server's total count exceeds the rows fetched so far; the next page is
     * requested only while it is set.
     */
    private boolean pageTurn;
    private int pi = 1, ps = 10;
    private boolean isUpData = true;
    private TextView list_note;
    private String et;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_score_details_list);
        // Date string from the caller, sent as endDate on every request and forwarded again when a
        // row is tapped.
        et = getIntent().getStringExtra("et");
        getViews();
        // Must follow getViews, which sets mListView, and precede getList, since setData adds rows
        // to the list created here.
        setAdapter(-1);
        getList();

    }

    // 获取控件
    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText("积分明细查询");
        listviewFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
        loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        list_note = (TextView) findViewById(R.id.list_note);
        list_note.setVisibility(View.GONE);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getList();
            }
        });

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.addFooterView(listviewFooter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        mHeader.setLeftClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
    }

    /**
     * 设置Adapter
     */
    private void setAdapter(int oid) {
        // The adapter holds this same list, so add calls followed by notifyDataSetChanged are
        // enough to update the rows.
        list = new ArrayList<JSONObject>();
        mAdapter = new MallVipWfjPointsQureyAdapterV2(this, list, 1);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 从服务器取数据
     */
    private void getList() {
        // Only a first page not started by pull-to-refresh shows the full-page loading view; later
        // pages use the footer spinner.
        if (pi == 1 && !refresh) {
            mLoadingView.setShowLoading(true);
        }
        Map<String, String> map=new HashMap<String, String>();
        map.put("endDate",et);
        map.put("pi", pi + "");
        map.put("ps", ps + "");
        Common.println(et);
        WebAPI.getInstance(this).requestPost(Constant.WFJ_POINT_QueryDayPoint, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Common.println(response);
                        try {
                            // A body that is not valid JSON is only printed; setData does not run
                            // and the loading state stays as it was.
                            setData(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The pull animation is ended and refresh cleared on every network error,
                        // whether a refresh was running or not.
                        mLoadingView.setShowLoading(false);
                        mPullToRefreshListView.onRefreshComplete();
                        refresh = false;
                        Common.println("error:" + error.getMessage());
                    }
                });

    }


    // 设置数据
    private void setData(JSONObject jsonObject) {
        int m = CheckCallback.checkHttpResult(this, jsonObject);
        if (m == 1) {
            mLoadingView.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            if (jsonObject.optJSONArray("d").length() > 0) {
                if (refresh || pi == 1) {
                    // A first page or a refresh replaces the rows rather than appending to them,
                    // and only when the new page has data.
                    list.removeAll(list);
                    mPullToRefreshListView.onRefreshComplete();
                    refresh = false;
                }
                // c is the total record count: with c = 25 and ps = 10, pages 1 and 2 keep
                // pageTurn true (25 > 10, 25 > 20) and page 3 clears it (25 > 30 is false).
                if (jsonObject.optInt("c") > (pi * ps)) {
                    pageTurn = true;
                } else {
                    pageTurn = false;
                }
                for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
                    list.add(jsonObject.optJSONArray("d").optJSONObject(i));
                }
                mAdapter.notifyDataSetChanged();
            } else {
                if (pi == 1) {
                }
            }

        } else if (m == -1) {
            // 请求失败
            mLoadingView.setShowLoading(false);
        } else if (m == -2) {
            // 操作失败
            mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
        }
        // Ends any refresh that the success branch did not end, such as after an empty page or a
        // -1 or -2 result.
        if (refresh) {
            mPullToRefreshListView.onRefreshComplete();
            refresh = false;
        }
    }


    // 滚动监听
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
        // With 10 data rows the footer sits at index 10, so the next page loads once scrolling
        // stops with visibleLastIndex at 10.
        int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {
            if (pageTurn) {
                pi++;
                getList();
                loading.setVisibility(View.VISIBLE);
            }
        }
    }


    // 滚动监听
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For firstVisibleItem 3 and 8 visible rows this is 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

    }

    // 点击跳转详情
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 indexes the data list directly; a click on the footer row, at position list.size(),
        // is out of range for list.get and is ignored.
        if (arg2 >= list.size()) {
            return;
        }
        Intent intent = new Intent(MallVipWfjPointsDetailsListActivityV2.this, MallVipPointsQureyListActivityV2.class);
        // The record's c field is passed on as mc, along with the same et date.
        String mc = list.get(arg2).optString("c");
        intent.putExtra("mc", mc);
        intent.putExtra("et", et);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        // Resetting to page 1 with refresh set makes setData replace the list and close the pull
        // header.
        refresh = true;
        pi = 1;
        getList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        // Only the view with id new_back is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.new_back:
                finish();
                break;

        }
    }

}
