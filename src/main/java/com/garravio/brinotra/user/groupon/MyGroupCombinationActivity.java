/*
 * Shows one combination group-buy order, picked by the "cid" intent extra. onCreate binds the
 * views and listeners, then getData posts cid to the combination endpoint, and setData fills in
 * the title, description, validity and one inflated row for each ticket. The gid read from the
 * response is shared state: clicks on the title and on the refund area use it to open the
 * group-buy details or a web page. The header's right action asks for confirmation and then starts
 * the refund-reason screen. When a child screen returns result code 1000, the activity passes that
 * code on to its own caller and reloads.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.GrouponStatusUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.GrouponWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组合团
 */
public class MyGroupCombinationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * cid is 0 if the extra is missing. gid stays 0 until a successful response sets it, so title
     * and refund clicks before that pass 0.
     */
    private int cid,
            gid;//关联团购ID
    private TextView name,
            tickets,//团购券
            details,//套餐描述
            valid;//有效期
    private Header mHeader;
    /**
     * Holds one inflated row per ticket; it is cleared and rebuilt on every successful load.
     */
    private LinearLayout tickecs_lin;//团购券列表
    private RelativeLayout refund;
    private LoadingView mLoadingView;//加载页
    private ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_group_combination);
        //获取DownImage实例
        mImageLoader = DownImage.getInstance(this).getImageLoader();
        // Read before getData, because the request sends it.
        cid = getIntent().getIntExtra("cid", 0);
        // Views must be found before setOnClickListener and setData use them, so these three calls
        // must stay in this order.
        getView();
        setOnClickListener();
        getData();
    }

    /**
     * 获取页面控件
     */
    private void getView() {
        mHeader = (Header) findViewById(R.id.header);

        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // A retry tap reruns the whole request with the same cid.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });

        // Labelled as the refund action; setTickecsList may hide it depending on ticket types.
        mHeader.setRightText("申请退款");
        mHeader.setHeaderText("组合团");
        name = (TextView) findViewById(R.id.name);
        tickets = (TextView) findViewById(R.id.tickets);
        details = (TextView) findViewById(R.id.details);
        valid = (TextView) findViewById(R.id.valid);
        tickecs_lin = (LinearLayout) findViewById(R.id.tickets_lin);
        refund = (RelativeLayout) findViewById(R.id.refund);
    }

    /**
     * 设置点击事件
     */
    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        mHeader.setRightClickListener(this);
        name.setOnClickListener(this);
        refund.setOnClickListener(this);
    }

    /**
     * 获取数据
     */
    private void getData() {
        // The spinner shows while the request runs; on a network error the listener only stops the
        // spinner and nothing is bound.
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        // cid is sent as a decimal string, e.g. 25 becomes "25".
        map.put("cid", cid + "");
        WebAPI.getInstance(this).requestPost(Constant.GET_GROUPON_COMBINATION,
                map, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        setData(response);
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingView.setShowLoading(false);
                    }
                });
    }

    /**
     * 设置数据
     *
     * @param response
     */
    private void setData(String response) {
        Common.println(response);
        try {
            // The loading view is hidden before parsing, whatever the server result.
            mLoadingView.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject(response);
            // Only a check result of 1 counts as success; any other value shows the message
            // CheckCallback extracts from the response.
            if (CheckCallback.checkHttpResult(this, jsonObject) == 1) {
                // The payload sits under "d". The "d" read a few lines down is the inner object's
                // own key and holds the validity text.
                jsonObject = jsonObject.optJSONObject("d");
                name.setText(jsonObject.optString("t"));
                gid = jsonObject.optInt("gid");
                details.setText(jsonObject.optString("c"));
                valid.setText(jsonObject.optString("d"));
                JSONArray jsonArray = jsonObject.optJSONArray("l");
                // Example: an array of 3 tickets shows "团购券(3)张".
                tickets.setText("团购券(" + jsonArray.length() + ")张");
                setTickecsList(jsonArray);
            } else {
                mLoadingView.setMessage(CheckCallback.getMessage(this,
                        jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置团购券列表
     *
     * @param jsonArray
     */
    private void setTickecsList(JSONArray jsonArray) {
        // Clearing first keeps a reload after a refund from adding the rows a second time.
        tickecs_lin.removeAllViews();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject tack = jsonArray.optJSONObject(i);
            View view = LayoutInflater.from(this).inflate(
                    R.layout.my_group_combination_item, null);
            // The ticket JSON is stored on the row so the click handler below can read that
            // ticket's cid.
            view.setTag(tack);
            NetworkImageView img = (NetworkImageView) view
                    .findViewById(R.id.img);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView status = (TextView) view.findViewById(R.id.status);
            TextView time = (TextView) view.findViewById(R.id.time);

            name.setText(tack.optString("n"));
            int pt = tack.optInt("pt");
            int s = tack.optInt("s");
            String pn = tack.optString("pn");
            String sn = tack.optString("sn");
            String et = tack.optString("et");
            String ut = tack.optString("ut");
            GrouponStatusUtil gsu = new GrouponStatusUtil(this);
            // GrouponStatusUtil writes the status text from pt, s, pn and sn; the code below only
            // changes its colour and the date line.
            gsu.setTextInfo(status, pt, s, pn, sn);
            // Expiry date is the default; it is replaced by the use date only when pt is 0 and s
            // is 2.
            time.setText("有效期至:" + Common.formatDateTime(et, "yyyy/MM/dd"));
            // pt 0 with s 1 colours the status green. Any ticket with a non-zero pt hides the
            // header's refund action, and nothing in this class shows it again.
            if (pt == 0) {
                if (s == 1) {
                    status.setTextColor(getResources().getColor(
                            R.color.green_text));
                } else if (s == 2) {
                    time.setText("使用日期:"
                            + Common.formatDateTime(ut, "yyyy/MM/dd"));
                }
            } else {
                mHeader.setRightVisibility(View.INVISIBLE);
            }
            String imgURL = tack.optString("p");
            // The URL is kept on the image's tag so the tap handler can pass it to viewPhotos; the
            // thumbnail is requested at 40 by 40.
            img.setTag(imgURL);
            DownImage.getInstance(this).batchDownloadImg(mImageLoader, img, imgURL, 40, 40);
            // 查看大图
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
                    DownImage.getInstance(MyGroupCombinationActivity.this).viewPhotos(v.getTag());
                }
            });
            // 查看团购券
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JSONObject jsonObject = (JSONObject) v.getTag();
                    Intent intent = new Intent(MyGroupCombinationActivity.this,
                            MyGrouponTicketsActivityV2.class);
                    // Uses the ticket's own cid from its JSON, not the activity's order cid.
                    intent.putExtra("cid", jsonObject.optInt("cid"));
                    startActivity(intent);
                }
            });
            tickecs_lin.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // The header's left and right listeners are this object, and their views are matched here
        // by these ids for back and refund.
        if (v.getId() == R.id.new_back) {// 返回
            this.finish();
        } else if (v.getId() == R.id.new_share) {// 申请退款
            LoadingDialog ld = new LoadingDialog();
            ld.alertDialogCallback(this, "提示",
                    "组合团购只接受整套券退款，不可单张退款", "继续",
                    "不退了", new LoadingDialog.CallbackListener() {

                        @Override
                        public void callback(int type) {
                            // Only callback type 1 goes on to the refund-reason screen; any other
                            // type just closes the dialog.
                            if (type == 1) {
                                Intent intent = new Intent(
                                        MyGroupCombinationActivity.this,
                                        MyRefundReasonActivity.class);
                                intent.putExtra("cid", cid);
                                // Started with request code 1000, but onActivityResult tests only
                                // the result code.
                                startActivityForResult(intent, 1000);
                            }
                        }
                    });
        } else if (v.getId() == R.id.name) {// 跳转团购详情
            Intent intent = new Intent(this, DetailsActivity_v2.class);
            intent.putExtra("gid", gid);
            startActivity(intent);
        } else if (v.getId() == R.id.refund) {
            Intent intent = new Intent();
            intent.setClass(this, GrouponWebViewActivity.class);
            intent.putExtra("gid", gid);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1000 from any child screen is passed up with setResult so the caller
        // can refresh, and then this screen reloads its data.
        if (resultCode == 1000) {
            setResult(1000);
            getData();
        }
    }
}
