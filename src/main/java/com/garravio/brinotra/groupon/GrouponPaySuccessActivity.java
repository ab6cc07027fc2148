/*
 * Shows the outcome of a group-buy payment for the order whose id arrives in the launching
 * intent's "oid" extra. After the views are wired, getOrderStatus asks the server whether the
 * order is paid and switches between the paid and unpaid groups of views. Only after a successful
 * status reply does getOrderData fetch the order name, the amount and, for paid orders, the ticket
 * list that setTicketsList inflates into rows. The loading page's retry and the refresh button
 * both start again from getOrderStatus, and the all-tickets button hands off to the ticket list
 * screen.
 */
package com.garravio.brinotra.groupon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.groupon.MyGrouponTicketsMainActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：团购支付结果页
 */
public class GrouponPaySuccessActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "======== GrouponPaySuccessActivity ========\n";

    private Header header;
    private TextView grouponNameText;
    private TextView actualMoneyText;
    private LoadingView loadingPage;
    private TextView payStatusYes;
    private LinearLayout ticketsListLin;
    private TextView checkAllTicketsBtn;
    private TextView tickets;
    private TextView yesMsg;
    private TextView payStatusNo;
    private TextView noMsg;
    private TextView refreshBtn;

    /**
     * Stays -1 until onCreate parses the extra; both requests send it as a string under "oid".
     */
    private int oid = -1;
    /**
     * Filled only for paid orders, just before setTicketsList reads it.
     */
    private JSONArray ticketsDataList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupon_pay_success);

        // parseInt throws NumberFormatException if the extra is missing or not numeric. initViews
        // has to run before getOrderStatus because the response handlers write to the view fields
        // it fills.
        oid = Integer.parseInt(getIntent().getStringExtra("oid"));
        initViews();
        getOrderStatus();
        setOnClickListener();
    }

    private void initViews() {
        header = (Header) findViewById(R.id.groupon_pay_success_header);
        grouponNameText = (TextView) findViewById(R.id.groupon_pay_success_goods_name_text);
        actualMoneyText = (TextView) findViewById(R.id.groupon_pay_success_actual_money_text);
        loadingPage = (LoadingView) findViewById(R.id.groupon_pay_success_loadingpage);

        payStatusYes = (TextView) findViewById(R.id.groupon_pay_success_yes);
        ticketsListLin = (LinearLayout) findViewById(R.id.groupon_pay_success_tickets_list_lin);
        checkAllTicketsBtn = (TextView) findViewById(R.id.groupon_pay_success_check_all_tickets_button);
        tickets = (TextView) findViewById(R.id.groupon_pay_success_tickets);
        yesMsg = (TextView) findViewById(R.id.groupon_pay_success_yes_msg);

        payStatusNo = (TextView) findViewById(R.id.groupon_pay_success_no);
        noMsg = (TextView) findViewById(R.id.groupon_pay_success_no_msg);
        refreshBtn = (TextView) findViewById(R.id.groupon_pay_success_refresh_button);

        header.setHeaderText("交易详情");
        // Tapping the failed-load view retries from the status request, not from the order-data
        // request.
        loadingPage.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getOrderStatus();
            }
        });
    }

    private void setOnClickListener() {
        header.setLeftClickListener(this);
        checkAllTicketsBtn.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);
    }

    private void getOrderStatus() {
        Map<String, String> map = new HashMap<>();
        map.put("oid", oid + "");
        // Only a result code of 1 from CheckCallback leads on; for any other code the handler
        // changes nothing on screen.
        WebAPI.getInstance(this).requestPost(Constant.GROUPON_REFRESH_STATUS, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Common.println(TAG + "刷新订单返回结果：" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int resultCode = CheckCallback.checkHttpResult(GrouponPaySuccessActivity.this, jsonObject);

                    if (1 == resultCode) {
                        // Only gs equal to 1 counts as paid; any other value, or a missing key
                        // (optInt gives 0), shows the unpaid message and the refresh button.
                        boolean status = jsonObject.optInt("gs") == 1 ? true : false;
                        if (status) {
                            payStatusYes.setVisibility(View.VISIBLE);
                            ticketsListLin.setVisibility(View.VISIBLE);
                            checkAllTicketsBtn.setVisibility(View.VISIBLE);
                            tickets.setVisibility(View.VISIBLE);
                            yesMsg.setVisibility(View.VISIBLE);

                            payStatusNo.setVisibility(View.GONE);
                            noMsg.setVisibility(View.GONE);
                            refreshBtn.setVisibility(View.GONE);
                        } else {
                            payStatusYes.setVisibility(View.GONE);
                            ticketsListLin.setVisibility(View.GONE);
                            checkAllTicketsBtn.setVisibility(View.GONE);
                            tickets.setVisibility(View.GONE);
                            yesMsg.setVisibility(View.GONE);

                            payStatusNo.setVisibility(View.VISIBLE);
                            noMsg.setVisibility(View.VISIBLE);
                            refreshBtn.setVisibility(View.VISIBLE);
                        }

                        // The paid flag is passed on so that getOrderData builds ticket rows only
                        // for paid orders.
                        getOrderData(status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // A network failure here is logged and the loading page stops loading.
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingPage.setShowLoading(false);
                if (error != null)
                    Common.println("error: " + error.getMessage());
            }
        });
    }

    private void getOrderData(final boolean status) {
        Map<String, String> map = new HashMap<>();
        map.put("oid", "" + oid);
        // The loading state is turned on here rather than in the status request, so it covers only
        // the order-data fetch.
        loadingPage.setShowLoading(true);
        WebAPI.getInstance(this).requestPost(Constant.GET_GROUPON_MY_ORDER_V2, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Common.println(TAG + "getOrderData: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (1 == CheckCallback.checkHttpResult(GrouponPaySuccessActivity.this, jsonObject)) {
                        // "d" holds the order details: "gn" is shown as the name and "p" as the
                        // amount.
                        JSONObject obj = jsonObject.optJSONObject("d");
                        grouponNameText.setText(obj.optString("gn"));
                        actualMoneyText.setText("¥" + obj.optString("p"));

                        if (status) {
                            ticketsDataList = obj.optJSONArray("cl");
                            setTicketsList();
                        }

                        // The loading page is hidden only on success; a non-1 result keeps it and
                        // shows the server's message instead.
                        loadingPage.setVisibility(View.GONE);
                    } else {
                        loadingPage.setMessage(CheckCallback.getMessage(GrouponPaySuccessActivity.this, jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingPage.setShowLoading(false);
                if (error != null)
                    Common.println("error: " + error.getMessage());
            }
        });
    }

    @SuppressLint("InflateParams")
    private void setTicketsList() {
        TextView ticketNumText;
        TextView ticketNameText;
        // Rows are appended without clearing ticketsListLin, so each call adds to the rows earlier
        // calls left there. Each row shows a ticket's "cn" and "v".
        for (int i = 0; i < ticketsDataList.length(); i++) {
            getLayoutInflater();
            LayoutInflater inflater = LayoutInflater.from(this);
            View ticketView = inflater.inflate(R.layout.groupon_pay_success_ticket_item, null);
            ticketNumText = (TextView) ticketView
                    .findViewById(R.id.groupon_pay_success_ticket_item_name_num_text);
            ticketNameText = (TextView) ticketView
                    .findViewById(R.id.groupon_pay_success_ticket_item_name_text);
            JSONObject ticketData = ticketsDataList.optJSONObject(i);

            ticketNumText.setText(ticketData.optString("cn"));
            ticketNameText.setText(ticketData.optString("v"));

            ticketsListLin.addView(ticketView);
        }
    }

    @Override
    public void onClick(View v) {
        // The header's left click is routed here and closes the page.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.groupon_pay_success_check_all_tickets_button) {
            // 全部券
            Intent intent = new Intent(this, MyGrouponTicketsMainActivityV2.class);
            intent.putExtra("isFromGrouponPay", true);
            startActivity(intent);
            // Finishing after starting the ticket list removes this page from the back stack.
            finish();
        } else if (v.getId() == R.id.groupon_pay_success_refresh_button) {
            // 刷新
            getOrderStatus();
        }
    }

}
