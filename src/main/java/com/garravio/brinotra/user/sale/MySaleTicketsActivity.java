/*
 * Shows one sale coupon's details, loaded with the coupon id passed in the "cid" extra. onCreate
 * binds the views, starts the request, then registers click handlers. The response callback fills
 * the product text, builds a 210x210 QR bitmap, and picks the code text, status and time hint from
 * the "pt" and "s" fields. The product id taken from the response drives the product-detail and
 * web-view launches, so those clicks carry -1 until a load succeeds. When a launched screen
 * returns result code 1000, the activity passes 1000 back to its own caller and reloads.
 */
package com.garravio.brinotra.user.sale;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.groupon.MyRefundReasonActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.SaleWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySaleTicketsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Coupon id from the launching intent, or -1 when the extra is absent; it is sent as is in the
     * request and to the refund-reason screen.
     */
    private int cid;
    private TextView qr;
    private TextView qrStatus;
    private Header mHeader;
    private TextView name;
    private TextView format;
    private TextView color_2;
    private TextView price;
    private TextView number;
    private TextView note;
    private ImageView img;
    private ImageView qrImg;
    private TextView qr_note;
    private RelativeLayout refund;
    private RelativeLayout ticket_info;
    /**
     * Product id from the response's "pid"; it stays -1 until the first successful load, after
     * which optInt gives 0 if the key is missing.
     */
    private int pid = -1;
    private LinearLayout new_share;
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sale_tickets);
        // This must be read before getData, because the request body is built from cid.
        cid = getIntent().getIntExtra("cid", -1);
        // The views must be bound before getData, since its callback and the loading view write
        // into them.
        getViews();
        getData();
        setOnCallbackListener();
    }

    private void getViews() {
        new_share = (LinearLayout) findViewById(R.id.new_share);
        new_share.setVisibility(View.VISIBLE);
        qrImg = (ImageView) findViewById(R.id.qr_img);
        img = (ImageView) findViewById(R.id.img);
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText("券详情");
        // The title switches to the shopping-coupon text when Common.getMid returns "103"; equals
        // is called on the returned value.
        if (Common.getMid(this).equals("103")) {
            mHeader.setHeaderText("购物券");
        }
        // The response handler makes this right-side action visible only for pt == 0 with s == 1,
        // and invisible for every other handled case.
        mHeader.setRightText("申请退款");
        name = (TextView) findViewById(R.id.name);
        qr = (TextView) findViewById(R.id.qr);
        qrStatus = (TextView) findViewById(R.id.qr_status);
        format = (TextView) findViewById(R.id.format);
        price = (TextView) findViewById(R.id.price);
        color_2 = (TextView) findViewById(R.id.color);
        number = (TextView) findViewById(R.id.number);
        note = (TextView) findViewById(R.id.note);
        qr_note = (TextView) findViewById(R.id.qr_note);
        refund = (RelativeLayout) findViewById(R.id.refund);
        ticket_info = (RelativeLayout) findViewById(R.id.ticket_info);

        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // Tapping the failure state reruns the same request with the current cid.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    private void setOnCallbackListener() {
        name.setOnClickListener(this);
        refund.setOnClickListener(this);
        // Both header sides are routed to onClick, which dispatches by view id, so only views
        // whose ids match a branch do anything.
        mHeader.setLeftClickListener(this);
        mHeader.setRightClickListener(this);
        ticket_info.setOnClickListener(this);
        img.setOnClickListener(this);
    }

    /**
     * Posts cid to the sale-ticket details endpoint; this runs at start, on retry and after a 1000
     * result.
     */
    private void getData() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", "" + cid);
        WebAPI.getInstance(this).requestPost(Constant.GET_SALE_TICKETS_DETAILS, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    // The loading view is hidden before parsing, so a JSON error or an unhandled
                    // result code leaves the page without it or any message.
                    mLoadingView.setVisibility(View.GONE);
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    // Only m == 1 fills the screen and m == -2 shows the server message; any other
                    // value just leaves the loading view hidden.
                    int m = CheckCallback.checkHttpResult(MySaleTicketsActivity.this, jsonObject);
                    if (m == 1) {
                        // Re-parses the whole response to take the nested "d" object, which holds
                        // every field read below.
                        jsonObject = new JSONObject(response).optJSONObject("d");
                        pid = jsonObject.optInt("pid");
                        String imgURL = jsonObject.optString("p");
                        // Loads the product image at 75x75; the same URL is stored as img's tag at
                        // the end for the full-size viewer.
                        DownImage.getInstance(MySaleTicketsActivity.this).singleDownloadImg(img, imgURL, 75, 75, 1);
                        name.setText(jsonObject.optString("n"));
                        //规格
                        if (TextUtils.isEmpty(jsonObject.optString("sz"))) {
                            // optString yields "" for a missing key, so a missing size and an
                            // empty size both hide the row; the colour row below works the same
                            // way.
                            format.setVisibility(View.GONE);
                        } else {
                            format.setText("规格： " + jsonObject.optString("sz"));
                        }
                        //颜色
                        if (TextUtils.isEmpty(jsonObject.optString("cl"))) {
                            color_2.setVisibility(View.GONE);
                        } else {
                            color_2.setText("颜色：" + jsonObject.optString("cl"));
                        }
                        //总价
                        price.setText("总价：" + jsonObject.optString("tp") + "元");
                        //数量
                        number.setText("数量：" + jsonObject.optString("c"));

                        // This inner "d" field is the note text, separate from the outer "d"
                        // object it sits in.
                        note.setText(jsonObject.optString("d"));

                        //根据 pt 与 s 的取值显示二维码、券号与时间提示
                        int pt = jsonObject.optInt("pt");
                        int s = jsonObject.optInt("s");
                        // pn is read with getString, so a response without it jumps to the catch
                        // before any QR image, code or hint is set, even when pt is 0.
                        String pn = jsonObject.getString("pn");
                        // pt selects the layout: 0 branches further on s, 1 shows the
                        // refund-request time and 2 shows the refund time; any other value leaves
                        // the QR area untouched.
                        if (pt == 0) {
                            String sn = jsonObject.getString("sn");
                            if (s == 1) {
                                qrImg.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("qrc"), 210, 210));
                                // Shows the "vn" label and the "v" value passed through
                                // Common.resolveString with 4, while the QR encodes "qrc" rather
                                // than this text.
                                qr.setText(jsonObject.optString("vn") + ":" + Common.resolveString(4, jsonObject.optString("v")));
                                mHeader.setRightVisibility(View.VISIBLE);
                            } else if (s == 2) {
                                // For s == 2, the QR image and the text both use "sn", and the
                                // hint shows "ut" formatted as yyyy/MM/dd HH:mm.
                                qrImg.setImageBitmap(new QRCode().create2DCode(sn, 210, 210));
                                qr.setText(sn);
                                mHeader.setRightVisibility(View.INVISIBLE);
                                qr_note.setText("使用时间：" + Common.formatDateTime(jsonObject.getString("ut"), "yyyy/MM/dd HH:mm"));
                            } else if (s == -1) {
                                qrImg.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("qrc"), 210, 210));
                                qr.setText(jsonObject.optString("vn") + ":" + Common.resolveString(4, jsonObject.optString("v")));
                                // s == -1 shows the same code as s == 1, but adds "sn" in
                                // parentheses as a status line and shows the "ept" expiry date
                                // without a time.
                                qrStatus.setText("(" + sn + ")");
                                qrStatus.setVisibility(View.VISIBLE);
                                mHeader.setRightVisibility(View.INVISIBLE);
                                qr_note.setText("有效期至：" + Common.formatDateTime(jsonObject.getString("ept"), "yyyy/MM/dd"));
                            }
                        } else if (pt == 1) {
                            // pt 1 and pt 2 both encode "pn" and colour the text red; they differ
                            // only in whether pn goes through resolveString and in which timestamp
                            // ("rat" or "rst") the hint shows.
                            qrImg.setImageBitmap(new QRCode().create2DCode(pn, 210, 210));
                            qr.setText(Common.resolveString(4, pn));
                            qr.setTextColor(getResources().getColor(R.color.red_text));
                            mHeader.setRightVisibility(View.INVISIBLE);
                            qr_note.setText("退款申请时间：" + Common.formatDateTime(jsonObject.getString("rat"), "yyyy/MM/dd HH:mm"));
                        } else if (pt == 2) {
                            qrImg.setImageBitmap(new QRCode().create2DCode(pn, 210, 210));
                            qr.setText(pn);
                            qr.setTextColor(getResources().getColor(R.color.red_text));
                            mHeader.setRightVisibility(View.INVISIBLE);
                            qr_note.setText("退款时间：" + Common.formatDateTime(jsonObject.getString("rst"), "yyyy/MM/dd HH:mm"));
                        }
                        // The img click branch reads this tag to open the picture viewer; it is
                        // set only after the state branch finishes, so a JSON error above leaves
                        // the tag unset.
                        img.setTag(imgURL);
                    } else if (m == -2) {
                        // The loading view is already hidden at this point; only its message text
                        // is replaced with the server's message.
                        mLoadingView.setMessage(CheckCallback.getMessage(MySaleTicketsActivity.this, jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error:" + error.getMessage());
                // Stops the spinner on a network failure; retrying goes through the load-fail
                // click listener.
                mLoadingView.setShowLoading(false);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Branches match on view id, and a click from a view whose id matches none is ignored.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            // Opens the refund-reason screen with type 1 and this coupon id under request code
            // 1000; the reload below depends on that screen's result code, not on this request
            // code.
            Intent intent = new Intent(this, MyRefundReasonActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("cid", cid);
            startActivityForResult(intent, 1000);
        } else if (v.getId() == R.id.ticket_info) {
            Intent intent = new Intent(this, SaleDetailsActivityV3.class);
            intent.putExtra("pid", pid);
            startActivity(intent);
        } else if (v.getId() == R.id.refund) {
            Intent intent = new Intent(this, SaleWebViewActivity.class);
            intent.putExtra("pid", pid);
            startActivity(intent);
        } else if (v.getId() == R.id.img) {
            // Records a big-picture behavior event, then opens the viewer with the URL stored in
            // the tag.
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
            DownImage.getInstance(this).viewPhotos(v.getTag());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1000 is handled, whatever the requestCode; the caller also receives
        // 1000, and this screen reloads to show the new state.
        if (resultCode == 1000) {
            setResult(1000);
            getData();
        }
    }

}
