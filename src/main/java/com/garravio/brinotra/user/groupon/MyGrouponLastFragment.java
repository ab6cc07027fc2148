/*
 * Shows a paged list of orders requested with type "t" set to 3, adding each page to one shared
 * list as the user scrolls down to the footer. onActivityCreated finds the views, binds a
 * MyGrouponAdapter to the list and requests the first page. onScroll records the last visible row.
 * When scrolling stops on the footer, onScrollStateChanged increments pi and requests again. A
 * successful response appends rows and notifies the adapter. A failed later page rolls pi back so
 * the same page is asked for again. Tapping a row opens the details screen only for entries of the
 * right type that have positive ids.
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
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGrouponLastFragment extends Fragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    @SuppressWarnings("unused")
    private final int GET_CUSTOMERS_LIST = 0;
    private View view;
    private View listviewFooter;

    private PullToRefreshListView mPullToRefreshListView;

    private MyGrouponAdapter mAdapter;
    private Activity mActivity;

    private List<JSONObject> list;
    private View loading;
    private ListView mListView;
    /**
     * Last visible row index, footer included. onScroll writes it and onScrollStateChanged
     * compares it with the footer's position.
     */
    private int visibleLastIndex = 0;
    /**
     * Page index sent as "pi". It starts at 1, and only page 1 drives the full-screen loading and
     * empty states.
     */
    private int pi = 1;
    private int ps = 10;

    private LoadingView mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_customers_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();

        // The order matters: getViews finds mListView, which setAdapter needs, and getList uses
        // mLoadingView and the footer's loading view, which getViews also sets.
        getViews();
        setAdapter();
        getList();
    }

    private void getViews() {
        listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
        // The round part of the footer stays hidden; only the load-more part is shown or hidden
        // during paging.
        listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
        loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        // Retrying after a failed load requests the current pi again without changing it.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getList();
            }
        });

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
        mListView = mPullToRefreshListView.getRefreshableView();
        // The footer is added before setAdapter runs, which older ListView versions require for
        // footers to appear.
        mListView.addFooterView(listviewFooter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
    }

    private void setAdapter() {
        list = new ArrayList<JSONObject>();
        // The adapter holds the same list object that responses append to, so notifyDataSetChanged
        // is enough to show new rows.
        mAdapter = new MyGrouponAdapter(mActivity, list, 3, null);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Positions at or beyond the list size belong to the footer, so clicks there do nothing.
        if (arg2 >= list.size()) {
            return;
        }
        JSONObject jsonObject = list.get(arg2);
        int gid = jsonObject.optInt("gid");
        int oid = jsonObject.optInt("oid");
        // Only rows whose "t" is -3 and that have a positive gid and a positive oid open
        // MyGrouponDetailsActivityV2. optInt gives 0 for a missing id, which fails this check.
        if (jsonObject.optInt("t") == -3 && gid > 0 && oid > 0) {
            Intent intent = new Intent(mActivity, MyGrouponDetailsActivityV2.class);
            intent.putExtra("gid", gid);
            intent.putExtra("oid", oid);
            mActivity.startActivity(intent);
        }
    }

    private void getList() {

        // Only the first page uses the full-screen loading view; later pages rely on the footer
        // spinner that onScrollStateChanged shows.
        if (pi == 1) {
            mLoadingView.setShowLoading(true);
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("pi", pi + "");
        // 分页大小
        map.put("ps", ps + "");
        // 状态
        map.put("t", "3");

        WebAPI.getInstance(mActivity).requestPost(Constant.GET_CUSTOMERS_LIST, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Result 1 takes the data branch, -1 stops the loading indicator, and -2 shows
                    // the message from CheckCallback. Any other value leaves the views unchanged.
                    int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    if (m == 1) {

                        mLoadingView.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);

                        // An empty page after the first one only hides the loaders; only an empty
                        // first page shows the no-orders message.
                        if (jsonObject.optJSONArray("d").length() > 0) {
                            for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
                                list.add(jsonObject.optJSONArray("d").getJSONObject(i));
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            if (pi == 1) {
                                mLoadingView.setNoData("没有此类订单");
                            }
                        }

                    } else if (m == -1) {
                        mLoadingView.setShowLoading(false);
                    } else if (m == -2) {
                        mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error:" + error.getMessage());
                loading.setVisibility(View.GONE);
                // A failed later page undoes the increment, so reaching the footer again asks for
                // the same page. A failed first page stops the full-screen loading view instead.
                if (pi > 1) {
                    pi--;
                } else {
                    mLoadingView.setShowLoading(false);
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
        // The footer makes the list one row longer than the adapter. For example, with 10 items
        // the rows run from 0 to 10, and lastIndex 10 is the footer.
        int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
        // A new page is requested only when scrolling comes to rest with the footer as the last
        // visible row.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
            pi++;
            getList();
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, a first visible row of 5 with 6 rows on screen gives a last visible index
        // of 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
