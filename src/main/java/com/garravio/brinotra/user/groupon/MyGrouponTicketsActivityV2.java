/*
 * Shows the details of one groupon coupon. onCreate reads the coupon id "cid" from the intent,
 * binds the views and listeners, then getData posts the id to GET_GROUPON_MY_COUPON. parseJson
 * fills in the name, price, expiry, rules, verification text and a 260x260 QR bitmap from the
 * response's "d" object. Parsing also stores gid and oid, which the title box and the detail text
 * use to open the product and order screens, and four share URLs that the header's right button
 * passes to share. A result code of 1000 arriving in onActivityResult is passed on to this
 * activity's caller and triggers a reload.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.GrouponStatusUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：团购优惠券；
 * 备注：接口：GET_GROUPON_MY_COUPON
 */
public class MyGrouponTicketsActivityV2 extends SNSFragmentActivity implements View.OnClickListener {
    private int cid;
    private Header mHeader;//标题
    private TextView mTicketName;//优惠券的名称
    private TextView mTicketNameText;//商品名称
    private TextView mTotalPriceText;//总价
    private ImageView mTicketQRImg;//优惠券的二维码
    private TextView mTicketNumText;//优惠券验证码
    private TextView mEndTimeText;//有效期
    private TextView mUseRuleText;//优惠券使用规则
    private LoadingView mLoadingView;//加载动画；
    private TextView mTicketDetailText;//优惠券详情
    private View mTitleView;//标题布局；
    /** 第三方分享 */
    private String sinaUrl, shareUrl, weixin, QQUrl;
    /**
     * Product id and order id taken from the "d" object; both are 0 until a response is parsed,
     * and optInt also gives 0 for a missing key.
     */
    private int gid,oid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_groupon_tickets_v2);
        cid = getIntent().getIntExtra("cid", cid);
        getViews();
        // getViews must run first, because this call uses mHeader and mTicketDetailText and
        // getData uses mLoadingView.
        setOnCallbackListener();
        getData();
    }

    /**
     * 功能：获取控件；
     */
    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText("券详情");
        mHeader.setRightVisibility(View.VISIBLE);
        mHeader.setRightText("分享");
        mHeader.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Argument order is sina, weixin, shareUrl, QQ, which differs from the field
                // declaration order.
                share(sinaUrl, weixin, shareUrl, QQUrl);
            }
        });
        mTicketName = (TextView) findViewById(R.id.ticket_name);
        mTicketNameText = (TextView) findViewById(R.id.ticket_info_name);
        mTotalPriceText = (TextView) findViewById(R.id.ticket_info_total_price);
        mTicketQRImg = (ImageView) findViewById(R.id.qr_img);
        mTicketNumText = (TextView) findViewById(R.id.qr);
        mEndTimeText = (TextView) findViewById(R.id.ticket_qr_end_time);
        mUseRuleText = (TextView) findViewById(R.id.ticket_use_rule);
        mTicketDetailText = (TextView) findViewById(R.id.ticket_detail_txt);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mTitleView = findViewById(R.id.ticket_title_box);
        // The title box is routed through onClick, which opens the product page for gid.
        mTitleView.setOnClickListener(this);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying re-sends the same cid.
                getData();
            }
        });
    }

    /**
     * 功能：对控件添加监听事件；
     */
    private void setOnCallbackListener() {
        mHeader.setLeftClickListener(this);
        mTicketDetailText.setOnClickListener(this);
    }

    /**
     * 功能：获取数据；
     */
    private void getData() {
        // Only the error path turns the spinner off; on success parseJson hides the whole loading
        // view instead.
        mLoadingView.setShowLoading(true);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cid", "" + cid);
        WebAPI.getInstance(this).requestPost(Constant.GET_GROUPON_MY_COUPON, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Common.println("dev01-GetTicket-detail-Info: " + s);
                        parseJson(s);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error only stops the spinner; every field and view keeps its
                        // previous value.
                        mLoadingView.setShowLoading(false);
                    }
                }
        );
    }

    /**
     * 功能：解析数据；
     */
    private void parseJson(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // A result of 1 counts as success; any other value leaves the loading view visible and
            // shows the message from CheckCallback.getMessage.
            if (CheckCallback.checkHttpResult(getApplicationContext(), object) == 1) {
                mLoadingView.setVisibility(View.GONE);
                sinaUrl = object.optString("sr");
                weixin = object.optString("wr");
                shareUrl = object.optString("wu");
                QQUrl = object.optString("au");
                // From here on, values are read from the nested "d" object rather than the top
                // level; the optX calls return 0 or "" for absent keys.
                object = object.optJSONObject("d");
                gid=object.optInt("gid");
                oid=object.optInt("oid");
                mTicketNameText.setText("商品：" + object.optString("t"));
                mTicketName.setText(object.optString("cn"));
                int pt =object.optInt("pt");
                int s = object.optInt("s");
                String pn = object.optString("pn");
                String sn = object.optString("sn");
                String v = object.optString("v");
                GrouponStatusUtil gsu = new GrouponStatusUtil(this);
                // qrText gets the status values pt, s, pn, sn and v plus the header, and writes
                // into the verification code view.
                gsu.qrText(mTicketNumText, pt,s,pn, sn,v,mHeader);
                mUseRuleText.setText(object.optString("cd"));
                mTotalPriceText.setText("总价:" + object.optString("p"));
                mEndTimeText.setText("有效期至:" + object.optString("e"));
                // The QR content is the "qrc" string, rendered at 260 by 260.
                mTicketQRImg.setImageBitmap(new QRCode().create2DCode(object.optString("qrc"), 260, 260));
            }else {
                mLoadingView.setMessage(CheckCallback.getMessage(this,object));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void getResult(Message paramMessage) {

    }
    @Override
    public void onClick(View v) {
        // new_back is the header's left button, registered through setLeftClickListener.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.ticket_detail_txt) {
            // Opens the order details for the oid stored by the last successful parse.
            Intent intent=new Intent(MyGrouponTicketsActivityV2.this,MyGrouponDetailsActivityV2.class);
           intent.putExtra("oid",oid);
            startActivity(intent);
        } else if (v.getId() == R.id.ticket_title_box) {
            Intent intent=new Intent(MyGrouponTicketsActivityV2.this,GrouponDetailsActivity.class);
            intent.putExtra("gid",gid);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1000 is passed on to this activity's caller with setResult, and the coupon is
        // reloaded.
        if (resultCode==1000){
            setResult(1000);
            getData();
        }
    }
}
