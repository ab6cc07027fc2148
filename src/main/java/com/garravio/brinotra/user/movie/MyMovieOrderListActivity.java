/*
 * Lists the user's movie orders page by page and opens a screen for each order based on its
 * status. setupViews builds the list with a footer and a scroll listener, and getMyOrderList posts
 * the page number and size. getMyOrderResult appends rows to mData, the list the adapter displays.
 * Tapping an order waiting for payment opens its details for result 500; a result of 500 carrying
 * an oid marks that row as cancelled with s set to -1. Back, from the header or the key, finishes
 * the screen and sets result 3333 unless tag is 1.
 */
package com.garravio.brinotra.user.movie;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.movie.OrderDetailsActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电影订单列表
 */
public class MyMovieOrderListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Built on mData itself, so appending rows and calling notifyDataSetChanged is enough to show
     * them.
     */
    private MyMovieOrderListAdapter mAdapter;
    private LoadingView mLoadingView;
    private ListView mListView;

    /**
     * Rows from every loaded page in order, so a list position maps straight to an index here.
     */
    private List<JSONObject> mData;
    /**
     * Added as a non-selectable footer; it shows either a loading view or a no-more-data view.
     */
    private View listview_footer;
    public View listview_footer_loading, listview_footer_nodata;

    /**
     * Set when a page comes back shorter than pageSize; nothing in this class clears it, and once
     * set it stops further page loads.
     */
    private boolean noMoreData;
    private final int GET_MYORDER = 1;
    /**
     * 1-based. It is raised before a load and lowered again on a failed load or a short page.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    private LinearLayout back;
    private TextView text;

    /**
     * Defaults to 1; any other value makes back set result 3333 before finishing.
     */
    private int tag;
    /**
     * Read from the Intent with -1 as the default; in this class they are only logged.
     */
    private int sid = -1;
    private int fid = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_myorderlist);
        tag = getIntent().getIntExtra("tag", 1);
        sid = getIntent().getIntExtra("sid", -1);
        fid = getIntent().getIntExtra("fid", -1);
        Common.println("MyMovieOrderListActivity:" + sid + ":fid:" + fid);
        setupViews();
        getMyOrderList();
        setOnClickListener();
    }


    protected void setupViews() {
        back = (LinearLayout) findViewById(R.id.new_back);
        text = (TextView) findViewById(R.id.text);
        text.setText("电影订单");
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mListView = (ListView) findViewById(R.id.list);

        listview_footer = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        listview_footer_loading = listview_footer.findViewById(R.id.listview_footer_loadmoredata);
        listview_footer_nodata = listview_footer.findViewById(R.id.listview_footer_nomoredata);
        mData = new ArrayList<JSONObject>();
        mAdapter = new MyMovieOrderListAdapter(this, mData, R.layout.movie_myorderlist_item);
        // The footer is added before setAdapter, and false keeps it from being selected.
        mListView.addFooterView(listview_footer, null, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated by onScroll and read when scrolling stops.
            int visibleLastIndex = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // lastIndex equals the adapter count, which is the position of the footer view.
                int itemsLastIndex = mAdapter.getCount() - 1;
                int lastIndex = itemsLastIndex + 1;
                // With 10 rows, the adapter count is 10 and the footer sits at position 10. When
                // scrolling stops with position 10 as the last visible item, page 2 is requested.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
                    if (!noMoreData) {
                        pageIndex++;
                        getMyOrderList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first visible 5 with 6 visible items gives 10.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

    }


    private void setOnClickListener() {
        mListView.setOnItemClickListener(this);
        back.setOnClickListener(this);
    }


    public void getMyOrderList() {
        // The full-screen loader appears only for the first page; later pages show only the footer
        // spinner.
        if (pageIndex == 1)
            mLoadingView.setShowLoading(true);
        showFooterLoading(true);
        Map<String, String> params = new HashMap<String, String>();
        // Clamps pageIndex to at least 1 and writes the clamped value back.
        params.put("pi", "" + (pageIndex <= 1 ? pageIndex = 1 : pageIndex));
        params.put("ps", pageSize + "");

        WebAPI.getInstance(this).requestPost(Constant.MOVIE_GETMYORDER, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                getMyOrderResult(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Common.println("error:" + volleyError.getMessage());
                // For a later page, the index is lowered so the next scroll asks for the same page
                // again. For the first page the loader is hidden.
                showFooterLoading(false);
                if (pageIndex > 1)
                    pageIndex--;
                else
                    mLoadingView.setShowLoading(false);
                Toast.makeText(MyMovieOrderListActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });

    }


    public void getMyOrderResult(String result) {
        showFooterLoading(false);
        try {
            JSONObject jObj = new JSONObject(result);
            int code = CheckCallback.checkHttpResult(this, jObj);
            if (code == 1) {
                JSONArray arr = jObj.optJSONArray("d");
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        mData.add(arr.getJSONObject(i));
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // A short page ends paging. For example, 4 rows with pageSize 10 sets noMoreData
                // and lowers pageIndex. A full page of 10 allows another load, and an empty next
                // page then stops it.
                if (arr == null || pageSize > arr.length()) {
                    noMoreData = true;
                    pageIndex--;
                }
                // The "no orders" view is shown only when no rows have been loaded at all.
                if (mData.isEmpty()) {
                    mLoadingView.setNoData("没有电影订单");
                } else {
                    mLoadingView.setVisibility(View.GONE);
                }
            } else if (code == -1) {
                mLoadingView.setShowLoading(false);
            } else if (code == -2) {
                mLoadingView.setMessage(CheckCallback.getMessage(this, jObj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示底部布局
     */
    public void showFooterLoading(boolean b) {
        // The footer is always kept visible; b picks the loading view over the no-more-data view.
        listview_footer.setVisibility(View.VISIBLE);
        if (b) {
            listview_footer_loading.setVisibility(View.VISIBLE);
            listview_footer_nodata.setVisibility(View.GONE);
        } else {
            listview_footer_loading.setVisibility(View.GONE);
            listview_footer_nodata.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Common.println("MyMovieOrderListActivity:resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Result 500 comes from the details screen opened for pending orders. The matching row
        // gets status -1, so onItemClick then reports it as cancelled.
        if (resultCode == 500 && null != data) {
            String oid = data.getStringExtra("oid");
            for (int i = 0; i < mData.size(); i++) {
                JSONObject jsonObject = mData.get(i);
                if (oid.equals(jsonObject.optString("oid"))) {
                    try {
                        jsonObject.put("s", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mAdapter.notifyDataSetChanged();
                    // Stops at the first row whose "oid" matches.
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
        // Status "s" picks the action, and order type "t" of -2 blocks opening tickets for
        // statuses 2 and 3.
        JSONObject model = mData.get(index);
        Common.println("model:" + model);
        String oid = model.optString("oid");
        int status = model.optInt("s");
        int orderType = model.optInt("t");

        switch (status) {
            case -1:
                Toast.makeText(this, "您的订单已经取消！", Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(this, "您的订单已经超时！", Toast.LENGTH_SHORT).show();
                break;
            // Pending orders open their details for result 500, passing type 2, the "sid" and the
            // start time "st".
            case 1:// 待支付
                Intent intent = new Intent();
                intent.setClass(this, OrderDetailsActivity.class);
                intent.putExtra("oid", oid);
                intent.putExtra("type", 2);
                intent.putExtra("sid", model.optInt("sid"));
                intent.putExtra("time", model.optString("st"));//开场时间
                startActivityForResult(intent, 500);
                return;
            case 2:
                // An order type of -2 does nothing here, without a message.
                if (orderType == -2)return;
                intent = new Intent();
                intent.setClass(this, MyMovieTicketsActivityV2.class);
                intent.putExtra("oid", oid);
                intent.putExtra("my", 1);
                startActivity(intent);
                break;
            case 3:
                if (orderType == -2)return;
                intent = new Intent();
                intent.setClass(this, MyMovieTicketsActivityV2.class);
                intent.putExtra("my", 1);
                intent.putExtra("oid", oid);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            // tag 1 just finishes; any other tag first sets result 3333 for the caller.
            if (tag == 1) {
                finish();
            } else {
                setResult(3333);
                finish();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The event is still passed to super, so the default back handling also runs after
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Handles the back key the same way as the header back button's onClick.
            if (tag == 1) {
                finish();
            } else {
                setResult(3333);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}
