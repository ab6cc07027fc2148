/*
 * Shows yearly points as a paged list on one tab and a date picker on the other, and opens the
 * day's points detail screen for a picked date. onCreate wires the views, attaches an empty list
 * to the adapter, requests page 1 and seeds mYear, mMonth and mDay with today. getList posts only
 * pi and ps, and setData appends each returned record to the list the adapter shares. Paging
 * follows pi, ps and pageTurn and advances when a scroll stops on the footer row; pull-to-refresh
 * sets refresh and restarts at page 1.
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
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallVipWfjPointsQureyListActivityV2 extends BaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener, View.OnClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private Header mHeader;
    private LoadingView mLoadingView;
    private TabWidget tab;
    private View listviewFooter, loading,detail_view,list_layout;
    private TextView query_data;
    private MallVipWfjPointsQureyAdapterV2 mAdapter;
    private List<JSONObject> list;

    private boolean refresh = false;
    /**
     * Keys that setView compares with equals to choose which tab's content is shown.
     */
    private String total="total";
    private String detail="detail";
    private Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
    private DatePickerUtil dateUtil;
    /**
     * Date one month before today, computed once when the activity object is built, before
     * onCreate runs.
     */
    String bd = getTime(1);
    private int visibleLastIndex = 0;
    private boolean pageTurn;
    private int pi = 1, ps = 10;
    private boolean isUpData = true;
    /**
     * Currently selected date with a 1-based month; it seeds the picker and is replaced by each
     * picked date.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_wfj_score_qurey_list);
        dateUtil = new DatePickerUtil(this);
        getViews();
        setOnClickListener();
        setAdapter(-1);
        getList();
        setDataNow();
    }

    // 获取控件
    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText("积分查询");
        listviewFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
        loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        query_data=(TextView) findViewById(R.id.query_data);
        detail_view=findViewById(R.id.detail_view);
        list_layout=findViewById(R.id.list_layout);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.addFooterView(listviewFooter);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getList();
            }
        });
        tab = (TabWidget) findViewById(R.id.tab);
        String[] data = { "总积分查询", "积分明细查询"};
        // Index 0 shows the list and index 1 shows the date view; any other index changes nothing.
        tab.init(data, new TabWidget.IOnItemClickListener() {
            @Override
            public void itemCilck(int index) {
                if (index == 0) {
                    setView(total);
                } else if (index == 1) {
                    setView(detail);
                }
            }
        });
    }

    private void setOnClickListener() {
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        mHeader.setLeftClickListener(this);
        query_data.setOnClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
    }

    /**
     * 设置Adapter
     */
    private void setAdapter(int oid) {
        list = new ArrayList<JSONObject>();
        // The adapter shares this list, so add calls plus notifyDataSetChanged update the rows;
        // the third argument is 0 here and 1 on the day detail screen.
        mAdapter = new MallVipWfjPointsQureyAdapterV2(this, list, 0);
        mListView.setAdapter(mAdapter);
    }
    public void setView(String tabId){
        // tabId must be non-null, since equals is called on it; a value matching neither key
        // leaves both views as they are.
        if (tabId.equals(total)) {
            list_layout.setVisibility(View.VISIBLE);
            detail_view.setVisibility(View.GONE);
        } else if (tabId.equals(detail)) {
            list_layout.setVisibility(View.GONE);
            detail_view.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 日期处理
     */
    private String getTime(int i) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The formatted date is split into year, month and day numbers so that the month can be
        // moved back by i.
        String[] item = sdf.format(date).split("-");
        int year = Integer.parseInt(item[0]);
        int month = Integer.parseInt(item[1]);
        int day = Integer.parseInt(item[2]);
        String time;
        // Going back past January wraps into the previous year: in month 1 with i = 1 the month
        // becomes 12 and the year drops by one, while in month 5 it becomes 4.
        if (month - i <= 0) {
            month = month + 12 - i;
            year -= 1;
        } else {
            month -= i;
        }
        // Only the month gets a leading zero, so month 4 day 7 yields year-04-7; the day is not
        // padded.
        if (month < 10) {
            time = year + "-0" + month + "-" + day;
        } else {
            time = year + "-" + month + "-" + day;
        }
        return time;
    }

    /**
     * 从服务器取数据
     */
    private void getList() {
        // Only a first page not started by pull-to-refresh shows the full-page loading view.
        if (pi == 1 && !refresh) {
            mLoadingView.setShowLoading(true);
        }
        Map<String, String> map=new HashMap<String, String>();
        map.put("pi", pi + "");
        map.put("ps", ps + "");
        WebAPI.getInstance(this).requestPost(Constant.WFJ_POINT_QueryYearPoint, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Common.println(response);
                        try {
                            // A body that is not valid JSON is only printed, and setData does not
                            // run.
                            setData(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingView.setShowLoading(false);
                        // Unlike a plain load, a refresh must also close the pull header here.
                        if (refresh) {
                            mPullToRefreshListView.onRefreshComplete();
                            refresh = false;
                        }
                        Common.println("error:" + error.getMessage());
                    }
                });

    }


    private void setData(JSONObject jsonObject) {
        // The loading view is hidden and any refresh is ended before the result code is checked,
        // so refresh is already false in the branch below and clearing there depends on pi being
        // 1.
        mLoadingView.setVisibility(View.GONE);
        if (refresh) {
            mPullToRefreshListView.onRefreshComplete();
            refresh = false;
        }
        // 1 is success; -1 and -2 are handled in the branches below.
        int m = CheckCallback.checkHttpResult(this, jsonObject);
        if (m == 1) {
			loading.setVisibility(View.GONE);
			if (jsonObject.optJSONArray("d").length() > 0) {
				if (refresh || pi == 1) {
					list.removeAll(list);
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}
				// c is the total record count: with c = 25 and ps = 10, pages 1 and 2 keep
				// pageTurn true and page 3 clears it because 25 > 30 is false.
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
				// An empty first page shows the no-data message; an empty later page only hides
				// the footer spinner.
				if (pi == 1) {
					// 设置无数据提示
					mLoadingView.setNoData("没有积分记录");
				}
			}
		} else if (m == -1) {
            // 请求失败
            mLoadingView.setShowLoading(false);
        } else if (m == -2) {
            // 操作失败
            mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
        }
    }


    // 滚动监听
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The footer row sits at the adapter count, so with 10 rows loading starts when scrolling
        // stops with visibleLastIndex at 10 and pageTurn set.
        int itemsLastIndex = mAdapter.getCount() - 1; 
        int lastIndex = itemsLastIndex + 1; 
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
        // Index of the last row on screen, footer included: firstVisibleItem 3 with 8 visible rows
        // gives 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

    }

    /**
     * Row taps have no effect on this screen.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        // Resetting to page 1 with refresh set makes the next response replace the rows.
        refresh = true;
        pi = 1;
        getList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 用当前时间给进行日期控件初始化
     */
    private void setDataNow() {
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added; mMonth stays 1-based for the label and the
        // picker.
        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
        query_data.setText(mYear+"年"+mMonth+"月"+mDay+"日");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_back:
                finish();
                break;
            case R.id.query_data:
                showDateDialog();
                break;

        }
    }
    private void showDateDialog() {
        // The listener is attached after the dialog is set up, each time the dialog is shown.
        dateUtil.shareDialog(mYear, mMonth, mDay);
        dateUtil.setOnDateChangedListener(onDateChangedListener);
    }
    // 选定日期后打开该日的积分明细
    DatePickerUtil.OnDateChangedListener onDateChangedListener = new DatePickerUtil.OnDateChangedListener() {

        @Override
        public void onDateTimeChanged(int mYear, int mMonth, int mDay) {
            // The picked values are stored so the next dialog opens on them.
            MallVipWfjPointsQureyListActivityV2.this.mYear = mYear;
            MallVipWfjPointsQureyListActivityV2.this.mMonth = mMonth;
            MallVipWfjPointsQureyListActivityV2.this.mDay = mDay;
            query_data.setText(MallVipWfjPointsQureyListActivityV2.this.mYear+"年"+
                    MallVipWfjPointsQureyListActivityV2.this.mMonth+"月"+
                    MallVipWfjPointsQureyListActivityV2.this.mDay + "日");
            // et is built without zero padding, so month 3 day 7 gives year-3-7; the detail screen
            // sends it as its end date.
            String et=MallVipWfjPointsQureyListActivityV2.this.mYear+"-"+
                    MallVipWfjPointsQureyListActivityV2.this.mMonth+"-"+
                    MallVipWfjPointsQureyListActivityV2.this.mDay;
            Intent intent = new Intent(MallVipWfjPointsQureyListActivityV2.this,MallVipWfjPointsDetailsListActivityV2.class);
            intent.putExtra("et",et);
            startActivity(intent);
        }
    };


}
