/*
 * Lists the member's coupons. PullToRefresh fetches VIP_PREFERENTIAL_TICKETS_LIST with no
 * parameters, fills a shared list through MallVipPreferentialTicketsAdapter, and its view is added
 * to the lin container. The header's back button finishes the screen.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MallVipPreferentialTicketsListActivity extends BaseActivity implements View.OnClickListener {

    private Header mHeader;
    private LinearLayout lin;
    /**
     * Replaced by onDataLoaded with the loader's list, so later item clicks index the most
     * recently loaded data.
     */
    private ArrayList<JSONObject> arrayList;
    private MallVipPreferentialTicketsAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_preferential_tickets_list);
        getViews();
    }
    private void getViews(){
        mHeader=(Header)findViewById(R.id.header);
        mHeader.setHeaderText("会员优惠券");
        mHeader.setLeftClickListener(this);
        lin = (LinearLayout) findViewById(R.id.lin);
        arrayList = new ArrayList<JSONObject>();
        mAdapter = new MallVipPreferentialTicketsAdapter(this, arrayList);

        PullToRefresh pullToRefresh=new PullToRefresh(this);
        // The empty parameter map means the request sends no filters.
        View view = pullToRefresh.getView(Constant.VIP_PREFERENTIAL_TICKETS_LIST,new HashMap<String, String>(), arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the list most recently supplied by onDataLoaded.
                JSONObject object = arrayList.get(position);

            }

            @Override
            public void onDataLoaded(JSONObject mData, ArrayList<JSONObject> mArrayList) {
                arrayList = mArrayList;
            }
        });
        lin.addView(view);
    }

    @Override
    public void onClick(View view) {
        // The header's left click arrives with this id, and it closes the screen.
        if (view.getId() == R.id.new_back) {
            finish();
        }

    }
}
