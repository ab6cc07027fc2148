/*
 * Lists the coupons inside one combination groupon, identified by the "cid" intent extra (default
 * -1). getData builds a PullToRefresh view for GET_GROUPON_COMBINATION using that cid, a list and
 * an adapter of type TICKETS_LIST_TYPE, then adds the view to the lin container. The PullToRefresh
 * listener hides the loading page when data arrives and, on a row tap, opens
 * MyGrouponTicketsActivityV2 with that row's own cid.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：查看组合团购券（列表）；
 * 备注：接口:GET_GROUPON_COMBINATION
 */
public class MyGrouponTicketsCombinationActivity extends BaseActivity implements View
        .OnClickListener{
    private static final String TAG="======== MyGrouponTicketsCombinationActivity ========\n";
    private Header header;
    private LinearLayout lin;
    private ArrayList<JSONObject> arrayList;
    private MyGrouponTicketsListAdapterV2 adapter;
    /**
     * -1 is both the initial value and the fallback when the intent has no "cid".
     */
    private int cid=-1;
    private LoadingView loadingPage;
    /**
     * List type handed to MyGrouponTicketsListAdapterV2.
     */
    public static final int TICKETS_LIST_TYPE=200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_groupon_tickets_main_v3);
        getViews();
        // Must run before getData, or the request would carry -1 instead of the intent's cid.
        getIntentData();
        getData();
        setOnClickListener();
    }

    /**
    * 功能：获取控件；
    */
    private void getViews() {
    header=(Header)findViewById(R.id.header);
        header.setHeaderText("组合团购券");
    lin=(LinearLayout)findViewById(R.id.lin);
        loadingPage = (LoadingView) findViewById(R.id.loadingpage);
        loadingPage.setVisibility(View.VISIBLE);
        loadingPage.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each retry builds a new list and adapter and adds one more PullToRefresh view to
                // lin.
                getData();
            }
        });
}
    /**
     * 功能：获取传递过来的数据；
     */
    private void getIntentData() {
        Intent intent=getIntent();
        cid=intent.getIntExtra("cid",-1);
    }
    /**
     * 功能：获取组合团购数据数据；
     */
    private void getData() {
        // A fresh list and adapter are created on every call, so earlier rows are not reused.
        arrayList=new ArrayList<JSONObject>();
        adapter=new MyGrouponTicketsListAdapterV2(this,arrayList,TICKETS_LIST_TYPE);
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", ""+cid);
        PullToRefresh pullToRefresh = new PullToRefresh(this);
       View view=pullToRefresh.getView(Constant.GET_GROUPON_COMBINATION, map, arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {
           @Override
           public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               // Reads arrayList, which onDataLoaded replaces with the list PullToRefresh
               // supplies, so the index i refers to that list.
               JSONObject object=arrayList.get(i);
               Intent intent=new Intent(MyGrouponTicketsCombinationActivity.this,MyGrouponTicketsActivityV2.class);
               intent.putExtra("cid",object.optInt("cid"));
               startActivity(intent);
           }

           @Override
           public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> arrayList1) {
               loadingPage.setVisibility(View.GONE);
               // Replaces the field's reference rather than copying the rows, so later taps index
               // into the loaded list.
               arrayList=arrayList1;
               Common.println(TAG + " onDataLoaded\n组合团购券列表界面：" + arrayList);
           }
       });
        lin.addView(view);
}
    /**
     * 功能：设置点击事件；
     */
    private void setOnClickListener() {
    header.setLeftClickListener(this);
}
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.new_back){
            finish();
        }
    }
}
