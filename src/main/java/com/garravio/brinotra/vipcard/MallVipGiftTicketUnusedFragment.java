/*
 * Shows the redeemable coupon list by handing a PullToRefresh view the COUPON_LIST endpoint with
 * "status" set to "1", a shared list and a MallVipGiftTicketAdapter. PullToRefresh owns loading
 * and paging; this fragment only adds the resulting view to its layout and opens the detail screen
 * on a row tap. The empty-list text differs for mids "74" and "75", and mid "61" disables the
 * detail screen.
 */
package com.garravio.brinotra.vipcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提取凭证
 */

public class MallVipGiftTicketUnusedFragment extends Fragment {

    private View view;
    private ArrayList<JSONObject> arrayList;
    private LinearLayout lin;
    private MallVipGiftTicketAdapter mAdapter;
    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept in a field because getViews, run later from onActivityCreated,
        // looks up the container inside it.
        view = inflater.inflate(R.layout.mall_vip_gift_ticket_unused_fra, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Taken here rather than in onCreateView so the adapter and PullToRefresh receive the
        // hosting activity, which the adapter's picture click casts to Activity.
        mActivity = getActivity();
        getViews();
    }

    private void getViews() {
        lin = (LinearLayout) view.findViewById(R.id.lin);
        // The same list instance goes to both the adapter and PullToRefresh, so rows loaded by
        // PullToRefresh show up in the adapter.
        arrayList = new ArrayList<JSONObject>();
        mAdapter = new MallVipGiftTicketAdapter(mActivity, arrayList);
        Map<String, String> map = new HashMap<String, String>();
        // The server filter value for this list; the history fragment is expected to ask for a
        // different status.
        map.put("status", "1");
        String noData;
        if (Common.getMid(mActivity).equals("74") || Common.getMid(mActivity).equals("75")) {
            noData = "暂无兑换记录";
        } else {
            noData = "暂无兑换记录，请至积分商城进行兑换";
        }
        View view = new PullToRefresh(mActivity).getView(noData,
                Constant.COUPON_LIST, map, arrayList, mAdapter,
                new PullToRefresh.IPullToRefreshListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        // arg2 is used directly as an index into arrayList, so it must match the
                        // adapter position that PullToRefresh reports.
                        JSONObject jsonObject = arrayList.get(arg2);
                        Common.println("jsonObject:" + jsonObject);
                        // Mid "61" rows are not tappable; other malls open the detail screen with
                        // the row's "cid".
                        if (!Common.getMid(mActivity).equals("61")) {
                            Intent intent = new Intent(
                                    mActivity,
                                    com.garravio.brinotra.vipcard.MallVipGiftTicketDetailActivityV2.class);
                            intent.putExtra("cid",
                                    arrayList.get(arg2).optString("cid"));
                            startActivity(intent);
                        }

                    }

                    @Override
                    public void onDataLoaded(JSONObject jsonObject,
                                             ArrayList<JSONObject> mArrayList) {
                        // Re-pointed at the list PullToRefresh reports after each load, so item
                        // taps read the same data the rows show.
                        arrayList = mArrayList;

                    }
                });
        // The PullToRefresh view is built entirely in code and added to the empty "lin" container
        // from the layout.
        lin.addView(view);
    }

}
