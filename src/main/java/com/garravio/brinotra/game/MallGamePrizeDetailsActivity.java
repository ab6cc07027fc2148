/*
 * Shows one prize voucher. It reads the aid extra, posts it to Constant.PRIZE_DETAILS, and fills
 * the ticket widget with a name, a QR image of the code, a formatted code number and optional
 * exchange notes. getViewsV2 must run before getData, because the response callbacks and the retry
 * listener use the views it looks up.
 */
package com.garravio.brinotra.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyPreferentialTicketBig;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallGamePrizeDetailsActivity extends BaseActivity implements View.OnClickListener {

    public final int PRIZE_DETAILS = 1;
    private TextView exchangeInfo;
    private View exchangeInfoLayout;
    private Header header;
    private LoadingView mLoadingView;
    private int aid;
    private MyPreferentialTicketBig ticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_game_prize_details_v2);

        Intent intent = getIntent();
        // A missing aid extra becomes 0, and that value is still sent to the server.
        aid = intent.getIntExtra("aid", 0);
        getViewsV2();
        getData();
    }

    private void getViewsV2() {
        header = (Header) findViewById(R.id.header);
        exchangeInfo = (TextView) findViewById(R.id.exchange_info);
        exchangeInfoLayout = findViewById(R.id.exchange_info_layout);
        ticket = (MyPreferentialTicketBig) findViewById(R.id.ticket);

        header.setHeaderText("券详情");

        // Tapping the failure state reruns getData, which turns the spinner back on first.
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        // The header's left click reaches onClick, which closes the screen only for the new_back
        // id.
        header.setLeftClickListener(this);
    }

    /**
     * Requires keys n, v, d and s. A missing key raises a JSONException that stops setup partway,
     * leaving the fields set before it filled in.
     */
    private void setViewV2(JSONObject object) {
        try {
            String ticketName = object.getString("n");
            ticket.setTicketName(ticketName);

            // 码
            String ticketCode = object.getString("v");
            QRCode qrCode = new QRCode();
            // The QR image is built at 100 by 100 from the raw code. The number under it comes
            // from Common.resolveString called with 4 and the same code.
            ticket.setTicketQrImg(qrCode.create2DCode(ticketCode, 100, 100));
            String ticketCodeText = Common.resolveString(4, ticketCode);
            ticket.setQrNumber(ticketCodeText);
            ticket.setTicketTimeGone();

            String d = object.getString("d");
            // Exchange notes are optional: an empty d hides the whole block rather than showing an
            // empty label.
            if (d == null || d.equals("")) {
                exchangeInfoLayout.setVisibility(View.GONE);
            } else {
                exchangeInfoLayout.setVisibility(View.VISIBLE);
                exchangeInfo.setText(object.getString("d"));
            }
            int s = object.getInt("s");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getData() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("aid", aid + "");
        WebAPI.getInstance(MallGamePrizeDetailsActivity.this).requestPost(Constant.PRIZE_DETAILS, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean result = false;
                    if (json.getInt("m") == 1) {
                        result = true;
                    }
                    // On success the overlay disappears. On a server failure it comes back with
                    // the spinner stopped, so it offers a retry.
                    mLoadingView.setVisibility(View.GONE);
                    if (result) {
                        setViewV2(json);
                    } else {
                        CheckCallback.Toast(MallGamePrizeDetailsActivity.this, json);
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.setShowLoading(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error:" + error.getMessage());
                // Network errors also show the overlay with the spinner stopped, giving the same
                // retry path as a server failure.
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setShowLoading(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }
    }

}
