/*
 * Lists the user's queue tickets and keeps that list in step with the detail screen. getList
 * builds a new PullToRefresh view for the queue-list endpoint and places it inside the "lin"
 * container; that view fills the shared list through the adapter. Tapping a row opens the detail
 * screen for a result. When it returns, onActivityResult removes one ticket by tid or reloads the
 * whole list.
 */
package com.garravio.brinotra.user.food;

import android.content.Intent;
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

public class MyFoodQueueListActivityV2 extends BaseActivity implements View.OnClickListener {

    private MyFoodQueueListAdapterV2 mAdapter;
    /**
     * Holds the rows shown by the adapter; onDataLoaded points this field at whatever list
     * PullToRefresh hands back.
     */
    private ArrayList<JSONObject> list;
    private Header mHeader;
    private PullToRefresh pullToRefresh;
    private LinearLayout lin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_food_queue_v2);
        getViews();
        setAdapter();
        getList();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText("我的排号单");
        lin=(LinearLayout)findViewById(R.id.lin);
        mHeader.setLeftClickListener(this);
    }

    private void setAdapter()
    {
        list = new ArrayList<JSONObject>();
        mAdapter = new MyFoodQueueListAdapterV2(this,list);
    }

    /**
     * Clears the rows and removes the old pull-to-refresh view before creating a new one, so a
     * reload never stacks two list views in the container.
     */
    private void getList()
    {
        list.clear();
        lin.removeAllViews();
        pullToRefresh = new PullToRefresh(this);
        View view = pullToRefresh.getView(Constant.GET_MY_QUEUE_LIST, new HashMap<String, String>(), list, mAdapter,
                new PullToRefresh.IPullToRefreshListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        Intent intent = new Intent(MyFoodQueueListActivityV2.this, MyFoodQueueDetailsActivityV2.class);
                        intent.putExtra("sid", list.get(position).optInt("sid"));
                        intent.putExtra("tid", list.get(position).optString("tid"));
                        // The detail screen reuses QUEUE_DETAILS as its result code, which
                        // onActivityResult checks.
                        startActivityForResult(intent,MyFoodQueueDetailsActivityV2.QUEUE_DETAILS);
                    }

                    @Override
                    public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                        list = mArrayList;
                    }
                });
        lin.addView(view);
    }

    /**
     * Removes rows whose "tid" equals the returned one. When no rows remain it switches the pull
     * view to its empty state, then redraws the adapter.
     */
    private void modifyOrderStatus(String tid) {
        for(int i=0;i<list.size();++i){
            JSONObject jsonObject=list.get(i);
            if(jsonObject.optString("tid").equals(tid)){
                list.remove(jsonObject);
            }
        }
        if(list.size()==0){
            pullToRefresh.setNoData();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, such as one from the back button, or a different result code leaves the
        // list untouched.
        if(data!=null&&resultCode==MyFoodQueueDetailsActivityV2.QUEUE_DETAILS){
            String tid = data.getStringExtra("tid");
            if(tid!=null&&!tid.equals("")){
                modifyOrderStatus(tid);
            }else{
                getList();
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }
    }

}
