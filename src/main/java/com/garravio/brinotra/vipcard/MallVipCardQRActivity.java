/*
 * Fetches a code string for the member card from the server, renders it as a 165 by 165 QR bitmap,
 * and shows below it the card number passed in the "cardNumber" extra. A dynamic verification code
 * from the response is shown only when present. LoadingView covers the screen until the response
 * arrives and offers a retry that reruns getData.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallVipCardQRActivity extends BaseActivity implements
        View.OnClickListener {

    private final int VIP_CARD_QR = 0;

    private LinearLayout back;

    private String cardNumber;

    private ImageView qr;

    private TextView qrNumber, code;

    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_card_qr);
        cardNumber = getIntent().getStringExtra("cardNumber");
        back = (LinearLayout) findViewById(R.id.new_back);
        TextView text = (TextView) findViewById(R.id.text);
        text.setText("使用会员卡");
        qr = (ImageView) findViewById(R.id.qr);
        qrNumber = (TextView) findViewById(R.id.qr_number);
        code = (TextView) findViewById(R.id.code);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // Tapping the load-failure state reruns getData.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });
        back.setOnClickListener(this);
        // Called only after every view is found, because the callbacks write to qr, qrNumber and
        // code.
        getData();
    }

    private void getData() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(MallVipCardQRActivity.this).requestPost(
                Constant.VIP_CARD_QR, map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Hidden before parsing, so it is already gone when the code is not 1.
                            mLoadingView.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(response);
                            // Only status 1 draws the code; otherwise setShowLoading(false) below
                            // turns the loading state off.
                            int m = CheckCallback.checkHttpResult(
                                    MallVipCardQRActivity.this, jsonObject);
                            if (m == 1) {
                                // The "r" string is encoded as it comes, at a fixed size of 165 by
                                // 165 pixels.
                                String value = jsonObject.optString("r");
                                // This local name hides the code TextView field, which is why the
                                // field is reached below as MallVipCardQRActivity.this.code.
                                QRCode code = new QRCode();
                                qr.setImageBitmap(code.create2DCode(value, 165,
                                        165));
                                String v = jsonObject.optString("v");
                                // optString returns "" rather than null for a missing key, so the
                                // empty check decides whether the code line becomes visible.
                                if (v != null && !v.equals("")) {
                                    MallVipCardQRActivity.this.code
                                            .setVisibility(View.VISIBLE);
                                    MallVipCardQRActivity.this.code.setText("动态验证码： "
                                            + v);
                                }
                                // The card number comes from the launching intent, not from the
                                // response.
                                qrNumber.setText("No: "
                                        + MallVipCardQRActivity.this.cardNumber);
                            } else {
                                mLoadingView.setShowLoading(false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are logged and switch the loading page to its failed state.
                        Common.println("error:" + error.getMessage());
                        mLoadingView.setShowLoading(false);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // The back layout found in onCreate is the only view registered with this listener.
        case R.id.new_back:
            finish();
            break;
        default:
            break;
        }
    }
}
