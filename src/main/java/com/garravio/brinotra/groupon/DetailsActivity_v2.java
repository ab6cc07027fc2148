/*
 * Shows one group-buy deal, identified by the "gid" intent extra, and lets the user view its
 * photo, share it, buy it or open a shop that offers it. onCreate binds the views, reads gid,
 * starts a POST request for the deal and installs the header fragment. setDetails, the response
 * callback, parses the JSON, fills the views, sets the buy button's state and builds one row per
 * shop. The LoadingView covers the page until a successful result hides it, and tapping it after a
 * failure calls getDetails again.
 */
package com.garravio.brinotra.groupon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.RichWebViewUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.GrouponWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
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
 * Handles clicks for the photo, the return-content area and the share view through onClick; the
 * buy button and shop rows get their own listeners in setDetails.
 */
public class DetailsActivity_v2 extends SNSFragmentActivity implements View.OnClickListener {
    private View view;
    private JSONObject jsonObj, model;
    private JSONArray arr;
    private HeaderFragment headerFragment;
    private ImageView groupon_image_v2;
    private TextView groupon_details_titlename_v2, groupon_details_price_v2, groupon_details_marketprice_v2, groupon_details_content_v2, groupon_details_instruction_v2, groupon_details_count_v2;
    private TextView groupon_details_shopitem_name_v2, groupon_details_shopitem_type_v2, groupon_details_shopitem_floor_v2, groupon_details_shopitem_score_v2;
    private NetworkImageView groupon_details_shopitem_photo_v2;
    private LinearLayout groupon_details_shop_v2, groupon_details_shopitem_shop_v2;
    private TextView groupon_details_footer_price_v2, groupon_details_footer_marketprice_v2;
    private Button groupon_details_footer_buy_v2;
    private RelativeLayout groupon_return_content_v2;
    private LoadingView loadingpage;
    private ImageLoader loader;
    /**
     * gid is the deal shown, sid is reassigned for every shop row, and iCount holds the buyer
     * count from the last response.
     */
    private int gid, sid, iCount;
    private Intent intent;
    /**
     * Deal-level shop id from the response, passed to the purchase screen; it is separate from the
     * per-row sid.
     */
    private int paySid = 0;
    final private int DETAILS = 1;
    final private int PHOTO = 2;
    private String strPhotoURL, strName, strPrice;
    private LinearLayout webviewLayout;
    private String sina;
    private String shareUrl;
    private String weixin;
    private String QQUrl;
    /**
     * Written by the download thread in setDetails and read on the UI thread once the download
     * finishes.
     */
    private Drawable drawablePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared Volley image loader, used only for the shop logos in setDetails.
        loader = DownImage.getInstance(this).getImageLoader();

        setContentView(R.layout.groupon_details_v2);
        initView();
        initData();
        // setDetails calls headerFragment.SetShare, so the fragment must already be assigned when
        // a response is handled; it is created here, after initData has started the request, so
        // this relies on the response arriving after onCreate returns.
        getHeaderFragment();

    }

    @Override
    public void onClick(View v) {
        // The view's tag is the photo value stored in setDetails before it was turned into a sized
        // URL, and this listener is attached only when that value was present.
        if (v.getId() == R.id.groupon_image_v2) {
            Common.uploadBehavior(
                    getApplicationContext(),
                    UserActions.UserActionEnum.ShowBigPicAdd,
                    getLocalClassName());
            DownImage.getInstance(DetailsActivity_v2.this).viewPhotos(v.getTag());

        } else if (v.getId() == R.id.groupon_return_content_v2) {
            // A local Intent, separate from the intent field that buy and shop clicks overwrite.
            Intent intent = new Intent();
            intent.setClass(this, GrouponWebViewActivity.class);
            intent.putExtra("gid", gid);
            startActivity(intent);
        } else if (v.getId() == R.id.new_share) {
            Common.uploadBehavior(
                    getApplicationContext(),
                    UserActions.UserActionEnum.ShareAdd,
                    getLocalClassName());
            // The share strings stay null until a successful response sets them, so sharing before
            // that passes nulls.
            share(sina,
                    weixin,
                    shareUrl,
                    QQUrl);
        }
    }

    private void initView() {
        loadingpage = (LoadingView) findViewById(R.id.loadingpage);
        // After a failed load the LoadingView can be tapped to resend the same request with the
        // current gid.
        loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDetails();
            }

        });

        groupon_image_v2 = (ImageView) findViewById(R.id.groupon_image_v2);
        groupon_details_titlename_v2 = (TextView) findViewById(R.id.groupon_details_titlename_v2);
        groupon_details_price_v2 = (TextView) findViewById(R.id.groupon_details_price_v2);
        groupon_details_marketprice_v2 = (TextView) findViewById(R.id.groupon_details_marketprice_v2);
        groupon_details_content_v2 = (TextView) findViewById(R.id.groupon_details_content_v2);
        groupon_details_instruction_v2 = (TextView) findViewById(R.id.groupon_details_instruction_v2);
        groupon_details_shop_v2 = (LinearLayout) findViewById(R.id.groupon_details_shop_v2);
        groupon_details_count_v2 = (TextView) findViewById(R.id.groupon_details_count_v2);

        groupon_details_footer_price_v2 = (TextView) findViewById(R.id.groupon_details_footer_price_v2);
        groupon_details_footer_marketprice_v2 = (TextView) findViewById(R.id.groupon_details_footer_marketprice_v2);
        groupon_details_footer_buy_v2 = (Button) findViewById(R.id.groupon_details_footer_buy_v2);
        groupon_return_content_v2 = (RelativeLayout) findViewById(R.id.groupon_return_content_v2);
        webviewLayout = (LinearLayout) findViewById(R.id.webview_layout);
        // The photo gets its click listener later, in setDetails, and only when a photo value
        // exists.
        groupon_return_content_v2.setOnClickListener(this);
    }

    public void getHeaderFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Reuses an existing fragment so that repeated calls replace the container with the same
        // instance.
        if (headerFragment == null) {
            headerFragment = HeaderFragment.newInstanceForShare(
                    1,
                    "团购详情");
        }
        ft.replace(R.id.groupon_details_title_v2, headerFragment, "header");
        ft.commit();
    }

    @Override
    public void getResult(Message msg) {

    }

    public void initData() {
        intent = getIntent();
        // The field is the default, so gid is 0 when the extra is missing on first creation.
        gid = intent.getIntExtra("gid", gid);

        getDetails();
    }

    public void getDetails() {
        loadingpage.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        // gid is the only parameter of the request, sent as its decimal string.
        map.put("gid", gid + "");

        WebAPI.getInstance(this).requestPost(Constant.GET_GROUPONDETAILS_V2,
                map,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        setDetails(response);
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        Common.println("error:" + error.getMessage());
                        // Only the spinner is turned off; the LoadingView stays visible, so its
                        // fail-click listener can retry.
                        loadingpage.setShowLoading(false);
                    }
                });
    }

    public void setDetails(String result) {
        try {
            jsonObj = new JSONObject(result);
            // Screen size scales the photo request: full width and 30 percent of the height, so a
            // 1080x1920 screen asks for 1080x576.
            int iWidth = Common.getWidth(this);
            int iHeight = Common.getHeight(this);
            System.out.println(215f / iWidth);
            // Only a check result of 1 counts as success; any other value shows the server message
            // at the bottom instead of the content.
            if (1 == CheckCallback.checkHttpResult(this, jsonObj)) {
                loadingpage.setVisibility(View.GONE);

                // optString gives an empty string for a missing key, so these fields are never
                // null after this step.
                sina = jsonObj.optString("sr");
                shareUrl = jsonObj.optString("wu");
                weixin = jsonObj.optString("wr");
                QQUrl = jsonObj.optString("au");

                headerFragment.SetShare(sina,
                        shareUrl,
                        weixin,
                        QQUrl);
                // getJSONObject throws if "d" is missing; the catch at the end then stops parsing
                // with the LoadingView already hidden and the content views not yet filled.
                model = jsonObj.getJSONObject("d");
                paySid = model.optInt("sid");
                int storeCount = model.optInt("rc");
                strPhotoURL = model.getString("p");
                int isExpire = model.optInt("et");//商品是否过期

                // The tag is set before the value is expanded below, so the photo viewer in
                // onClick gets the value as the server sent it.
                groupon_image_v2.setTag(strPhotoURL);
                // The literal "null" is rejected too, because getString returns that text for a
                // JSON null.
                if (strPhotoURL != null
                        && !"".equals(strPhotoURL)
                        && !"null".equals(strPhotoURL)) {
                    strPhotoURL = Common.getFullImgURL(
                            strPhotoURL, iWidth, (int) (0.3 * iHeight), 1);
                    groupon_image_v2.setOnClickListener(this);

                    // The drawable is fetched on a background thread, and setting it is posted
                    // back with runOnUiThread because views may only be changed on the UI thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                drawablePhoto = ImageUtil.getDrawableFromUrl(strPhotoURL);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        groupon_image_v2.setImageDrawable(drawablePhoto);
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                strName = model.getString("n");
                groupon_details_titlename_v2.setText(strName);
                strPrice = model.getString("gp");
                // A missing or null price leaves the deal unbuyable: the else branch shows dashes
                // and disables the button without ever giving it a click listener.
                if (strPrice != null
                        && !"".equals(strPrice)
                        && !"null".equals(strPrice)) {
                    groupon_details_price_v2.setText(String.format("单价: ￥%s", strPrice));
                    groupon_details_footer_price_v2.setText(String.format("￥%s", strPrice));

                    // Expiry is checked before stock, so a deal with et 1 and rc 5 shows "已结束",
                    // not "立即抢购"; with et 0 and rc 0 it shows "卖光了".
                    if (isExpire == 1) {//时间过期不可抢购
                        groupon_details_footer_buy_v2.setEnabled(false);
                        groupon_details_footer_buy_v2.setBackgroundColor(getResources().getColor(R.color.ultra_light_grey_text));
                        groupon_details_footer_buy_v2.setText("已结束");
                    } else if (storeCount <= 0) {//剩余数量的数量
                        groupon_details_footer_buy_v2.setEnabled(false);
                        groupon_details_footer_buy_v2.setBackgroundColor(getResources().getColor(R.color.ultra_light_grey_text));
                        groupon_details_footer_buy_v2.setText("卖光了");
                    } else {
                        groupon_details_footer_buy_v2.setEnabled(true);
                        groupon_details_footer_buy_v2.setBackgroundResource(R.drawable.button_radius);
                        groupon_details_footer_buy_v2.setText("立即抢购");
                    }

                    // The listener is attached in every button state, but a disabled button does
                    // not deliver clicks, so only the enabled case reaches it.
                    groupon_details_footer_buy_v2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // If the user is not logged in, this click does nothing.
                            if (UserUtil.isLogin(DetailsActivity_v2.this)) {
                                intent = new Intent(DetailsActivity_v2.this,
                                        GrouponBuyActivity.class);
                                intent.putExtra("gid", gid);
                                intent.putExtra("sid", paySid);
                                // The stock count is read from model again at click time, giving
                                // the same value that chose the button state.
                                intent.putExtra("storeCount", model.optInt("rc"));
                                intent.putExtra("type", 1);
                                intent.putExtra("name", strName);
                                intent.putExtra("price", strPrice);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    groupon_details_price_v2.setText("单价: --");
                    groupon_details_footer_price_v2.setText("--");
                    groupon_details_footer_buy_v2.setEnabled(false);
                }
                groupon_details_marketprice_v2.setText(model.getString("op"));
                // setFlags replaces the paint's flags with strike-through, marking this as the
                // price before the discount.
                groupon_details_marketprice_v2.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG);
                groupon_details_footer_marketprice_v2.setText(model.getString("op"));
                groupon_details_footer_marketprice_v2.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG);

                // getInt throws if "bc" is missing; a count of 0 or less hides the label instead
                // of showing zero buyers.
                iCount = model.getInt("bc");
                if (iCount > 0) {
                    groupon_details_count_v2.setText(String.format("%s人已团", iCount));
                } else {
                    groupon_details_count_v2.setVisibility(View.GONE);
                }
                groupon_details_content_v2.setText(model.getString("c"));

                /**
                 * 设置webviewLayout
                 */
                if (TextUtils.isEmpty(model.optString("d"))) {
                    groupon_details_instruction_v2.setVisibility(View.GONE);
                    webviewLayout.setVisibility(View.VISIBLE);
                    try {
                        // getString throws if "chtml" is absent; the catch then leaves the web
                        // view layout visible and the instruction view hidden, as set just above.
                        String html = model.getString("chtml");
                        if (TextUtils.isEmpty(model.optString("chtml"))) {
                            webviewLayout.setVisibility(View.GONE);
                            groupon_details_instruction_v2.setVisibility(View.VISIBLE);
                        } else {
                            // Clearing first keeps a reload from stacking a second web view under
                            // the first.
                            webviewLayout.removeAllViews();
                            webviewLayout.setVisibility(View.VISIBLE);
                            groupon_details_instruction_v2.setVisibility(View.GONE);
                            webviewLayout.addView(RichWebViewUtil.init(this, html));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    webviewLayout.setVisibility(View.GONE);
                    groupon_details_instruction_v2.setVisibility(View.VISIBLE);
                    groupon_details_instruction_v2.setText(model.optString("d"));
                }

                // getJSONArray throws if "sl" is missing, so the shop rows from any earlier load
                // stay as they were.
                arr = model.getJSONArray("sl");

                // Removing earlier rows keeps a retry from adding the shops twice.
                groupon_details_shop_v2.removeAllViews();
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        // Each pass inflates a new row and rebinds the shop-item fields to it, so
                        // after the loop they refer only to the last row.
                        view = LayoutInflater.from(this).inflate(
                                R.layout.groupon_details_shopitem_v2,
                                null);
                        groupon_details_shopitem_photo_v2 = (NetworkImageView) view.findViewById(R.id.groupon_details_shopitem_photo_v2);
                        groupon_details_shopitem_name_v2 = (TextView) view.findViewById(R.id.groupon_details_shopitem_name_v2);
                        groupon_details_shopitem_type_v2 = (TextView) view.findViewById(R.id.groupon_details_shopitem_type_v2);
                        groupon_details_shopitem_floor_v2 = (TextView) view.findViewById(R.id.groupon_details_shopitem_floor_v2);
                        groupon_details_shopitem_score_v2 = (TextView) view.findViewById(R.id.groupon_details_shopitem_score_v2);
                        groupon_details_shopitem_shop_v2 = (LinearLayout) view.findViewById(R.id.groupon_details_shopitem_shop_v2);

                        String strLogoURL = arr.getJSONObject(i).getString("p");
                        // Rows with an empty or "null" logo show the default head drawable instead
                        // of a download.
                        if (strLogoURL != null
                                && !"".equals(strLogoURL)
                                && !"null".equals(strLogoURL)) {
                            // Logos load through the Volley loader at 50 by 50.
                            DownImage.getInstance(this)
                                    .batchDownloadImg(loader,
                                            groupon_details_shopitem_photo_v2,
                                            strLogoURL,
                                            50, 50);
                        } else {
                            groupon_details_shopitem_photo_v2.setImageDrawable(getResources().
                                    getDrawable(R.drawable.ic_brinotra_head));
                        }

                        // Shows the "sn" value with "mn" in brackets: for sn "A" and mn "B" the
                        // text is "A(B)".
                        groupon_details_shopitem_name_v2.setText(String.format(
                                "%s(%s)",
                                arr.getJSONObject(i).getString("sn"),
                                arr.getJSONObject(i).getString("mn")));
                        groupon_details_shopitem_type_v2.setText(arr.getJSONObject(i).getString("sc"));
                        groupon_details_shopitem_floor_v2.setText(arr.getJSONObject(i).getString("f"));
                        groupon_details_shopitem_score_v2.setText(
                                Common.getScore(
                                        arr.getJSONObject(i).getString("s"),
                                        Color.BLACK, 12, 10));
                        // The id goes into the row's tag because the sid field is overwritten on
                        // every pass and ends up holding the last shop's id.
                        sid = arr.getJSONObject(i).getInt("id");
                        groupon_details_shopitem_shop_v2.setTag(sid);
                        groupon_details_shopitem_shop_v2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                intent = new Intent(DetailsActivity_v2.this,
                                        ShopDetailsActivityV4.class);
                                // The tag holds a boxed Integer; toString and parseInt turn it
                                // back into the int extra.
                                intent.putExtra("sid", Integer.parseInt(v.
                                        getTag().toString()));
                                startActivity(intent);
                            }
                        });

                        groupon_details_shop_v2.addView(view);
                    }
                }
            } else {
                // On a failed check the LoadingView stays visible with the server's message, and
                // tapping it calls getDetails again.
                loadingpage.setMessage(CheckCallback.getMessage(this, jsonObj));
            }
        } catch (JSONException e) {
            // JSON errors are only printed, leaving the page as far as parsing got.
            e.printStackTrace();
        }
    }

}
