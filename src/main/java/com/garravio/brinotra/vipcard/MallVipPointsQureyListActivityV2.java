/*
 * Shows a points history in a pull-to-refresh list, plus a separate line giving the member's
 * current point balance. Which endpoint feeds the list depends on the stored mall group id. Group
 * 1 queries point details with the date and mall code passed in the intent and keeps the balance
 * line hidden. Other groups query a range from twelve months back to today. getViews must run
 * before getSumPoints, because the balance response writes to the listNote view that getViews
 * looks up.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallVipPointsQureyListActivityV2 extends BaseActivity implements View.OnClickListener {

    private Header mHeader;
    private LinearLayout lin;
    private ArrayList<JSONObject> arrayList;
    private MallVipDayAdapterV2 mAdapter;
    private RichTextView listNote;
    /**
     * Intent extras "et" and "mc"; they are sent only for group 1.
     */
    private String endDate;
    private String mallCode;
    /**
     * Worked out when the instance is constructed, before onCreate runs.
     */
    String beginDate =getTime(12);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_score_qurey);
        Intent intent = getIntent();
        mallCode = intent.getStringExtra("mc");
        endDate=intent.getStringExtra("et");
        getViews();
        getSumPoints();
    }

    // 初始化数据
    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setLeftClickListener(this);
        listNote=(RichTextView)findViewById(R.id.list_note);
        // Group 1 gets the detail title and no balance line; both remaining branches set the same
        // title.
        if(new MallInfoDB(this).getMallInfo().getGroupId() ==1){
            mHeader.setHeaderText("积分明细查询");
            listNote.setVisibility(View.GONE);
        }else if(DycUtil.isDycByAppType(this)){
            mHeader.setHeaderText("积分查询");
        }else {
            mHeader.setHeaderText("积分查询");
        }
        lin = (LinearLayout) findViewById(R.id.list_lin);
        arrayList = new ArrayList<JSONObject>();
        mAdapter = new MallVipDayAdapterV2(this, arrayList);
        Map<String,String> map=new HashMap<>();
        String url="";
        // The group id decides both the endpoint and the keys sent: date and mc for group 1, or bd
        // and ed (today, yyyy-MM-dd) otherwise.
        if(new MallInfoDB(this).getMallInfo().getGroupId()==1){
            url= Constant.WFJ_POINT_QueryPointDetail;
            map.put("date",endDate);
            map.put("mc",mallCode);
        }else {
            url = Constant.QUERY_POINT_V2;
            map.put("bd",beginDate);
            map.put("ed",new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        }
        PullToRefresh pullToRefresh=new PullToRefresh(this);
        // PullToRefresh fetches pages from url with map, fills arrayList through mAdapter, and
        // returns the view that is added to lin.
        View view=pullToRefresh.getView(url,map, arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onDataLoaded(JSONObject mData, ArrayList<JSONObject> mArrayList) {
                // Points the field at the list the loader supplies after each load.
                arrayList=mArrayList;
                Common.println(":::::::::::::" + mData);
            }
        });
        lin.addView(view);
    }

    /**
     * Posts with no parameters. The balance line is shown only when the result code is 1 and d.p
     * is non-empty, and even then it stays hidden for group 1.
     */
    private void getSumPoints(){
        WebAPI.getInstance(this).requestPost(Constant.GET_VIP_CARD_BONUS,new HashMap<String, String>(),new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                Common.println(res);
                try {
                    JSONObject jsonObject=new JSONObject(res);
                    int m=CheckCallback.checkHttpResult(MallVipPointsQureyListActivityV2.this, jsonObject);
                    if(m==1){
                        if(jsonObject.optJSONObject("d") != null && !TextUtils.isEmpty(jsonObject.optJSONObject("d").optString("p"))){
                            // Three text pieces are paired by index with three colours, so only
                            // the middle piece, the point value, gets the highlight colour.
                            listNote.setText(R.dimen.size_14, new String[]{"当前积分: ",
                                    jsonObject.optJSONObject("d").optString("p"), " 积分"}, new int[]{ R.color.text_333333,R.color.text_df380f, R.color.text_333333});
                            listNote.setVisibility(new MallInfoDB(MallVipPointsQureyListActivityV2.this).getMallInfo().getGroupId() == 1 ? View.GONE : View.VISIBLE);
                        }
                        else{
                            listNote.setVisibility(View.GONE);
                        }
                    }else{
                        listNote.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error!=null){
                    Common.println("error: "+error.getMessage());
                }
            }
        });
    }
    /**
     * 获取今天往前i个月的时间
     */
    private String getTime(int i){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String s = sdf.format(date);
        String[] item=s.split("-");
        int year=Integer.parseInt(item[0]);
        int month=Integer.parseInt(item[1]);
        int day=Integer.parseInt(item[2]);
        if(month-i<=0){
            month=month+12-i;
            year=year-1;
        }else{
            month=month-i;
        }
        String time;
        if(month<10){
            time=year+"-0"+month+"-"+day;
        }else{
            time=year+"-"+month+"-"+day;
        }
        return time;
    }

    @Override
    public void onClick(View view) {
        // The header's back button carries this id.
        if (view.getId() == R.id.new_back) {
            finish();
        }

    }

}
