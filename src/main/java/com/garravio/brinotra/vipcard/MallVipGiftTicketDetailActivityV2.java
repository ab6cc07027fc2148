/*
 * Loads one coupon by its "cid" from the COUPON_DETAILS endpoint and shows its picture, name,
 * points, dates, QR code and redemption note. onCreate reads the id, binds the views, starts the
 * request and only then registers click handlers. A successful response fills the fields,
 * including four share strings that the share click later passes to share(). Whether "ut" is empty
 * decides between the redeemable layout (code text shown, share enabled) and the used layout
 * (status label, use time, share hidden).
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 凭证详情
 *
 */

public class MallVipGiftTicketDetailActivityV2 extends SNSActivity implements
        View.OnClickListener {
    private ImageView img;
    private TextView name;
    private TextView qr;
    private TextView qr_note;
    private TextView time;
    private TextView receiveTime;
    private TextView qrStatus;
    private TextView score;
    private TextView receive_info;
    private RelativeLayout goods_info;
    private LinearLayout new_share;
    /**
     * Taken from the launching Intent's "cid" extra; the list fragment passes the row's "cid"
     * value.
     */
    private String cid;
    /**
     * Filled only by a successful detail response, so a share tap before that passes nulls.
     */
    private String shareStr, weixinStr, url, QQUrl;
    private Header mHeader;
    private ImageView qrImg;
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_gift_ticket_details_v2);
        cid = getIntent().getStringExtra("cid");
        getViews();
        getData();
        setOnCallbackListener();
    }

    private void getViews() {
        new_share = (LinearLayout) this.findViewById(R.id.new_share);
        new_share.setVisibility(View.VISIBLE);
        qrImg = (ImageView) this.findViewById(R.id.qr_img);
        img = (ImageView) this.findViewById(R.id.img);
        mHeader = (Header) findViewById(R.id.header);
        // The header's share slot is enabled here, and getData later shows or hides it depending
        // on whether the coupon was used.
        mHeader.setShareVisibity();
        mHeader.setRightText("分享");
        name = (TextView) this.findViewById(R.id.name);
        qr = (TextView) this.findViewById(R.id.qr);
        qrStatus = (TextView) this.findViewById(R.id.qr_status);
        score = (TextView) this.findViewById(R.id.score);
        time = (TextView) this.findViewById(R.id.time);
        receiveTime = (TextView) this.findViewById(R.id.receive_time);
        receive_info = (TextView) this.findViewById(R.id.receive_info);
        qr_note = (TextView) this.findViewById(R.id.qr_note);
        goods_info = (RelativeLayout) this.findViewById(R.id.goods_info);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // Tapping the loading view after a failure reruns the same request with the same cid.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    private void setOnCallbackListener() {
        name.setOnClickListener(this);
        mHeader.setLeftClickListener(this);
        mHeader.setRightClickListener(this);
        goods_info.setOnClickListener(this);
        img.setOnClickListener(this);
    }

    // 获取券详情
    private void getData() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        // String concatenation turns a missing extra into the text "null" rather than dropping the
        // parameter.
        map.put("cid", "" + cid);
        WebAPI.getInstance(this).requestPost(Constant.COUPON_DETAILS, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Common.println(response);
                        try {
                            // The loading view is hidden as soon as any response body arrives,
                            // before the result code is checked.
                            mLoadingView.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a result code of 1 is treated as success; any other code shows
                            // the server message from CheckCallback in the loading view.
                            if (CheckCallback.checkHttpResult(
                                    MallVipGiftTicketDetailActivityV2.this,
                                    jsonObject) == 1) {
                                // The body is parsed a second time to reach the "d" object that
                                // carries every field used below.
                                JSONObject jsonObject1 = new JSONObject(response)
                                        .optJSONObject("d");
                                shareStr = jsonObject1.optString("str");
                                weixinStr = jsonObject1.optString("wr");
                                url = jsonObject1.optString("wu");
                                QQUrl = jsonObject1.optString("au");
                                String imgURL = jsonObject1.optString("p");
                                // The picture is requested at 75 by 75 and its URL is also saved
                                // as the image view's tag for the full-size viewer.
                                DownImage.getInstance(
                                        MallVipGiftTicketDetailActivityV2.this)
                                        .singleDownloadImg(img, imgURL, 75, 75);
                                name.setText(jsonObject1.optString("n"));
                                mHeader.setHeaderText("券详情");
                                score.setText(jsonObject1.optString("b")
                                        + "积分");
                                // getString, unlike optString, throws JSONException when "ct" is
                                // absent, which jumps to the catch and leaves every later field
                                // unset; "vn" below behaves the same.
                                time.setText(Common.formatDateTime(
                                        jsonObject1.getString("ct"),
                                        "yyyy/MM/dd HH:mm"));
                                receive_info.setText(jsonObject1.optString("d"));
                                String ut = jsonObject1.optString("ut");
                                String st = jsonObject1.optString("st");
                                String et = jsonObject1.optString("et");
                                st = Common.formatDateTime(st, "yyyy/MM/dd");
                                et = Common.formatDateTime(et, "yyyy/MM/dd");
                                // An empty "ut" means the coupon has no use time yet, so the code
                                // text and share action are shown; a non-empty "ut" switches to
                                // the status label and prints the use date instead.
                                if (ut.equalsIgnoreCase("")) {
                                    qrImg.setImageBitmap(new QRCode()
                                            .create2DCode(jsonObject1.optString("qrc"), 210, 210));
                                    // The display line is the server's label "vn", a colon, then
                                    // the "v" value passed through Common.resolveString with 4.
                                    qr.setText(jsonObject1.getString("vn") + ":"
                                            + Common.resolveString(4, jsonObject1.optString("v")));
                                    mHeader.setRightVisibility(View.VISIBLE);
                                } else {
                                    qrImg.setImageBitmap(new QRCode()
                                            .create2DCode(jsonObject1.optString("qrc"), 210, 210));
                                    qrStatus.setVisibility(View.VISIBLE);
                                    qr.setVisibility(View.GONE);
                                    mHeader.setRightVisibility(View.INVISIBLE);
                                    // 显示使用时间
                                    qr_note.setText("使用时间："
                                            + Common.formatDateTime(ut,
                                            "yyyy/MM/dd"));
                                }

                                // The check runs on the already formatted dates; if either is
                                // empty the whole exchange hint is hidden rather than shown half
                                // filled.
                                if (st.equalsIgnoreCase("")
                                        || et.equalsIgnoreCase("")) {
                                    receiveTime.setVisibility(View.GONE);
                                } else {
                                    receiveTime.setText("请在" + st + "至" + et + "前到服务台凭此页面兑换礼品");
                                }
                                img.setTag(imgURL);

                            } else {
                                mLoadingView.setMessage(CheckCallback.getMessage(
                                        MallVipGiftTicketDetailActivityV2.this,
                                        jsonObject));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Common.println("error:" + error.getMessage());
                        // On a network error the spinner is stopped and the loading view stays, so
                        // its fail click can call getData again.
                        mLoadingView.setShowLoading(false);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Branches on view id: back closes the screen, share logs a behavior event and opens
        // sharing, and the picture opens full size using the URL stored in its tag.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShareAdd,
                    getLocalClassName());
            // Passes the strings saved by the last successful getData; before that they are still
            // null.
            this.share(shareStr, weixinStr, url, QQUrl);

        } else if (v.getId() == R.id.img) {
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd,
                    getLocalClassName());
            DownImage.getInstance(MallVipGiftTicketDetailActivityV2.this).viewPhotos(v.getTag());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void getResult(Message msg) {
    }
}
