/*
 * Shows the details of one promotion, chosen by the "pid" intent extra, and lets the user claim
 * its coupons. onCreate binds the views and click handlers, then getActivitiesInfo posts pid to
 * the promotion-detail endpoint. setActivitiesInfo fills in the name, date range, address, text or
 * HTML description, banner image, coupon tickets, shop list and share values from that response.
 * The same load runs again on restart, when the loading view's retry is tapped, and when a
 * returning activity reports result code 1000. Tapping an enabled ticket calls joinPromotion,
 * which needs a logged-in user and, on success, opens the claimed coupon and closes this screen.
 */
package com.garravio.brinotra.preferential;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV3;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.RichWebViewUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.PromotionDetailsTicket;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠界面详情页
 */
public class PreferentialDetailsActivityV3 extends SNSActivity implements View.OnClickListener {
    /**
     * 优惠活动Id
     */
    public int pid = 0;
    /**
     * 优惠名称
     */
    public TextView name;
    /**
     * 活动时间
     */
    public TextView time;
    /**
     * 活动地点
     */
    public TextView address;
    /**
     * 活动介绍
     */
    public TextView info;
    /**
     * Holds one PromotionDetailsTicket per entry of the "cl" array. setTicketView rebuilds it, and
     * it is hidden when that array is empty.
     */
    private LinearLayout ticketLayout;
    /**
     * 前往商户
     */
    public TextView gotoShop;
    /**
     * Shown only when the "sl" shop array has at least one entry.
     */
    private LinearLayout gotoShopLayout;
    /**
     * 活动图片
     */
    public ImageView img;
    /**
     * Shows a spinner while details load and is hidden once a response is parsed. Its retry click
     * reloads the details.
     */
    public LoadingView mLoadingView;

    private Header header;

    /**
     * Share value from key "sr" of the response's "rd" object. The four share fields stay null
     * until a load succeeds, and the header's share button reads them.
     */
    private String sina;

    /**
     * Share value from key "wr" of the "rd" object.
     */
    private String weixin;

    /**
     * Share URL from key "wu" of the "rd" object.
     */
    private String weixinUrl;

    /**
     * Share URL from key "au" of the "rd" object.
     */
    private String QQUrl;

    /**
     * Applicable-shop list from the "sl" array. The go-to-shop click sends it as JSON text to
     * PreferentialShopListActivity.
     */
    private JSONArray slArray;

    String url = null;
    /**
     * A new dialog is created on each claim. It is closed by setJoinPromotion or by the claim
     * request's error listener.
     */
    private LoadingDialog mDialog;
    /**
     * Made visible when the promotion's "pre" value is 1, together with hiding the go-to-shop
     * link.
     */
    private ImageView expiredIcon;
    /**
     * Holds the rich web view built from the "chtml" HTML description.
     */
    private LinearLayout webviewLayout;

    /**
     * The layout must be set before getViews looks up its views, and those views must exist before
     * setOnClickListener attaches to them. The network load comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_details_v4);
        // Defaults to 0 when the extra is absent; the request is still sent with pid 0.
        pid = getIntent().getIntExtra("pid", 0);

        getViews();
        setOnClickListener();
        getActivitiesInfo();
    }

    /**
     * Fetches the details again each time the activity returns from the stopped state, so ticket
     * states and counts are not kept from the first load.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getActivitiesInfo();
    }

    protected void getViews() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        address = (TextView) findViewById(R.id.address);
        info = (TextView) findViewById(R.id.info);
        ticketLayout = (LinearLayout) findViewById(R.id.ticket_layout);
        gotoShop = (TextView) findViewById(R.id.goto_shop);
        gotoShopLayout = (LinearLayout) findViewById(R.id.goto_shop_layout);
        webviewLayout = (LinearLayout) findViewById(R.id.webview_layout);
        expiredIcon = (ImageView) findViewById(R.id.icon_expired);
        header = (Header) findViewById(R.id.header);
        img = (ImageView) findViewById(R.id.img);

        header.setHeaderText(getResources().getString(R.string.preferential_details_header_text));
        header.setRightText("分享");
        // Failed loads can be retried by tapping the loading view, which reruns the whole details
        // request.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivitiesInfo();
            }
        });
    }

    private void setOnClickListener() {
        header.setLeftClickListener(this);
        header.setRightClickListener(this);
        img.setOnClickListener(this);
        gotoShop.setOnClickListener(this);
    }

    /**
     * Does nothing when no user is logged in. Otherwise it records the coupon-add behaviour, shows
     * a progress dialog and posts pid with the ticket's ctid to the coupon endpoint. A parsed
     * response is handed to setJoinPromotion.
     */
    private void joinPromotion(int tt, int ctid) {
        if (UserUtil.isLogin(PreferentialDetailsActivityV3.this)) {
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.PromotionCouponAdd, getLocalClassName());
            mDialog = new LoadingDialog();
            mDialog.progressDialogShow(PreferentialDetailsActivityV3.this, "处理中...");
            Map<String, String> map = new HashMap<>();
            map.put("pid", "" + pid);
            map.put("ctid", "" + ctid);
            WebAPI.getInstance(PreferentialDetailsActivityV3.this)
                    .requestPost(Constant.GET_PROMOTION_COUPON, map, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                setJoinPromotion(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error is logged and the progress dialog is closed here.
                            Common.println("error:" + error.getMessage());
                            mDialog.progressDialogClose();

                        }
                    });
        }
    }

    /**
     * Closes the progress dialog first, whatever the outcome. On result code 1 it opens
     * MyPreferentialDetailsActivityV3 for the returned "cid" (0 if the key is absent) and
     * finishes, so Back does not return to this screen.
     */
    private void setJoinPromotion(JSONObject joinResult) {
        mDialog.progressDialogClose();
        if (CheckCallback.checkHttpResult(PreferentialDetailsActivityV3.this, joinResult) == 1) {
            Toast.makeText(PreferentialDetailsActivityV3.this, "恭喜您，参加活动成功", Toast.LENGTH_SHORT).show();
            int cid = joinResult.optInt("cid");
            Intent intent = new Intent(PreferentialDetailsActivityV3.this, MyPreferentialDetailsActivityV3.class);
            intent.putExtra("cid", cid);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Shows the loading state, then posts pid to the detail endpoint. A successful response goes
     * through setActivitiesInfo; a network error hides the loading state and only logs the
     * message.
     */
    protected void getActivitiesInfo() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<>();
        map.put("pid", "" + pid);
        WebAPI.getInstance(PreferentialDetailsActivityV3.this)
                .requestPost(Constant.PROMOTION_DETAIL_V3, map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            setActivitiesInfo(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingView.setShowLoading(false);
                        Common.println("error:" + error.getMessage());

                    }
                });

    }

    /**
     * Expects a "d" object holding "pd" (the promotion), "clogo", "csn", "cl", "sl" and "rd".
     * getJSONObject and getString throw when a key is missing. The catch below then stops filling
     * at that point, and views set before it keep their values.
     */
    protected void setActivitiesInfo(JSONObject jObj) {

        Common.println("jObj:" + jObj);
        try {
            mLoadingView.setVisibility(View.GONE);
            if (CheckCallback.checkHttpResult(PreferentialDetailsActivityV3.this, jObj) == 1) {
                JSONObject json = jObj.getJSONObject("d");
                JSONObject activityJSON = json.getJSONObject("pd");

                if (activityJSON != null) {
                    name.setText(activityJSON.getString("n"));
                    String st = activityJSON.getString("st");
                    String et = activityJSON.getString("et");
                    String addr = activityJSON.getString("addr");

                    // Also treats the text "null" as absent, which is what a JSON null turns into
                    // when read as a string.
                    if (addr != null && !"".equals(addr) && !"null".equals(addr)) {
                        address.setVisibility(View.VISIBLE);
                        address.setText(activityJSON.getString("addr"));
                    }
                    else {
                        address.setVisibility(View.GONE);
                    }

                    // "pre" defaults to 0, so a missing key leaves the go-to-shop link and the
                    // expired icon unchanged.
                    int pre = activityJSON.optInt("pre", 0);
                    if (pre == 1) {
                        gotoShop.setVisibility(View.GONE);
                        expiredIcon.setVisibility(View.VISIBLE);
                    }
                    // Both times are formatted with the pattern yyyy.MM.dd and joined with a
                    // tilde.
                    time.setText(Common.formatDateTime(st, "yyyy.MM.dd") + "~" + Common.formatDateTime(et, "yyyy.MM.dd"));

                    // The "chtml" check below runs after this one and decides the final
                    // visibility. For example, with "c" = "abc" and a non-empty "chtml", info ends
                    // up hidden and the web view shown. With both empty, info ends up visible but
                    // empty.
                    if (TextUtils.isEmpty(activityJSON.optString("c"))) {
                        info.setVisibility(View.GONE);
                        webviewLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        info.setVisibility(View.VISIBLE);
                        webviewLayout.setVisibility(View.GONE);
                        info.setText(activityJSON.optString("c"));
                    }
                    String html = activityJSON.getString("chtml");
                    if (TextUtils.isEmpty(activityJSON.optString("chtml"))) {
                        webviewLayout.setVisibility(View.GONE);
                        info.setVisibility(View.VISIBLE);
                    }
                    else {
                        // Old content is cleared so a reload does not stack a second web view.
                        webviewLayout.removeAllViews();
                        webviewLayout.setVisibility(View.VISIBLE);
                        info.setVisibility(View.GONE);
                        webviewLayout.removeAllViews();
                        webviewLayout.addView(RichWebViewUtil.init(PreferentialDetailsActivityV3.this, html));
                    }
                    // The URL is stored as img's tag so that tapping the image opens the photo
                    // viewer with it.
                    String strImg = activityJSON.getString("p");
                    if (strImg != null && !"".equals(strImg) && !"null".equals(strImg)) {
                        img.setTag(activityJSON.getString("p"));
                        downLoadImg(activityJSON.getString("p"));
                    }
                }

                // The shop logo and name are shared by every ticket built below.
                String clogo = json.optString("clogo");
                String csn = json.optString("csn");

                JSONArray array = json.optJSONArray("cl");
                slArray = json.optJSONArray("sl");
                if (slArray.length() > 0) {
                    gotoShopLayout.setVisibility(View.VISIBLE);
                }
                else {
                    gotoShopLayout.setVisibility(View.GONE);
                }
                if (array.length() > 0) {
                    ticketLayout.setVisibility(View.VISIBLE);
                    setTicketView(array, csn, clogo);
                }
                else {
                    ticketLayout.setVisibility(View.GONE);
                }
                // Required: if "rd" is missing, the share fields keep their previous values.
                JSONObject rdJSON = json.getJSONObject("rd");
                sina = rdJSON.optString("sr");
                weixin = rdJSON.optString("wr");
                weixinUrl = rdJSON.optString("wu");
                QQUrl = rdJSON.optString("au");
            }
            else {
                // On a failed result code, the server's message is put on the loading view.
                mLoadingView.setMessage(CheckCallback.getMessage(PreferentialDetailsActivityV3.this, jObj));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the container and adds one ticket view per array entry, in array order. "bts" drives
     * each ticket: 0 turns the ticket off and shows its logo in black and white; any other value
     * turns it on. A click claims the coupon only when bts is 1.
     */
    private void setTicketView(JSONArray array, String shopName, String logo) {
        ticketLayout.removeAllViews();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject aObject = array.getJSONObject(i);
                aObject.optInt("cid");
                final int ctid = aObject.optInt("ctid");
                final int tt = aObject.optInt("tt");
                int gc = aObject.optInt("gc");
                final int bts = aObject.optInt("bts");
                String n = aObject.optString("n");
                String et = aObject.optString("et");
                String btn = aObject.optString("btn");

                // Declared final because both the asynchronous logo callback and the click
                // listener use it after the loop moves on.
                final PromotionDetailsTicket ticket = new PromotionDetailsTicket(PreferentialDetailsActivityV3.this, null);
                ticket.setShopName(shopName);
                ticket.setTicketType(tt, bts);
                ticket.setTicketName(n);
                ticket.setTicketTime(Common.formatDateTime(et, "yyyy.MM.dd"));
                ticket.setTicketSate(btn);
                if (bts == 0) {
                    ticket.setTicketClickOFF();
                }
                else {
                    ticket.setTicketClickON();
                }
                // Example: gc = 12 shows "12人已经领取". A count of 0 hides the number row.
                if (gc != 0) {
                    ticket.setTicketNumberVisibility(true);
                    ticket.setTicketNumber(gc + "人已经领取");
                }
                else {
                    ticket.setTicketNumberVisibility(false);
                }
                // The logo is fetched at 60x60 and set when the download returns, which may be
                // after the ticket is already on screen. Without a logo URL, the default head
                // drawable is used.
                if (logo != null && !"".equals(logo) && !"null".equals(logo)) {
                    DownImage.getInstance(this).singleDownloadImg(logo, 60, 60, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {

                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                            if (response.getBitmap() != null) {
                                Bitmap b;
                                if (bts == 0) {
                                    b = Common.convertToBlackWhite(response.getBitmap());
                                }
                                else {
                                    b = response.getBitmap();
                                }
                                ticket.setShopLogo(b);
                            }
                        }
                    });
                }
                else {
                    ticket.getShopLogo().setImageResource(R.drawable.ic_brinotra_head);
                }
                ticket.setTicketClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (bts == 1) {
                            joinPromotion(tt, ctid);
                        }
                    }
                });
                ticketLayout.addView(ticket);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rewrites the URL with getURLpng2jpg, then downloads the image at the screen width. A bitmap
     * narrower than the display goes through getDiaplayImg with the display width and the original
     * size; otherwise it is shown as it is. Example: a 540-pixel-wide image on a 1080-pixel
     * display takes the resize branch.
     */
    protected void downLoadImg(String imgURL) {
        String URLpng2jpg = DownImage.getInstance(PreferentialDetailsActivityV3.this).getURLpng2jpg(imgURL);

        DownImage.getInstance(PreferentialDetailsActivityV3.this).singleDownloadImgFullByWidth(URLpng2jpg, Common.getWidth(PreferentialDetailsActivityV3.this), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    int displayWidth = Common.getWidth(PreferentialDetailsActivityV3.this);
                    int imgWidth = bitmap.getWidth();
                    int imgHight = bitmap.getHeight();
                    Common.println("imgWidth:" + bitmap.getWidth());
                    Common.println("imgHight:" + bitmap.getHeight());

                    if (imgWidth < displayWidth) {
                        Bitmap resizeBmp = DownImage.getInstance(PreferentialDetailsActivityV3.this).getDiaplayImg(bitmap, displayWidth, imgWidth, imgHight);
                        Common.println("width:" + resizeBmp.getWidth());
                        Common.println("Hight:" + resizeBmp.getHeight());
                        img.setImageBitmap(resizeBmp);
                    }
                    else {
                        img.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    @Override
    public void getResult(Message msg) {
        int what = msg.what;
    }

    /**
     * Branches on resultCode, not requestCode, so any started activity that returns 1000 causes a
     * reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1000:
                getActivitiesInfo();
                break;

            default:
                break;
        }
    }

    /**
     * new_back and new_share are the header's left and right controls. Share passes the four share
     * fields, which are still null before a successful load.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }
        else if (v.getId() == R.id.new_share) {
            share(sina, weixin, weixinUrl, QQUrl);
        }
        else if (v.getId() == R.id.img)
            DownImage.getInstance(this).viewPhotos(img.getTag());
        else if (v.getId() == R.id.goto_shop) {
            if (slArray.length() > 0) {
                Intent intent = new Intent(this, PreferentialShopListActivity.class);
                // Concatenating with an empty string gives the array's JSON text, which the shop
                // list parses back with new JSONArray.
                intent.putExtra("slArray", slArray + "");
                startActivity(intent);
            }
        }

    }


}
