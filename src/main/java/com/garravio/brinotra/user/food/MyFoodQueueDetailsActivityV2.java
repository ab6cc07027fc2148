/*
 * Shows one queue ticket for a shop and lets the user cancel it or open the shop's details or
 * phone. onCreate reads the "sid" and "tid" extras, binds the views and calls getData, which posts
 * both ids and fills the screen from the reply's "d" object. A successful cancel finishes with
 * result code QUEUE_DETAILS and the ticket's tid, which the list screen uses to drop that row. A
 * failed cancel finishes with the same code and no tid, which makes the list reload.
 * shopPhoneNumber is written by getData and read by onClick.
 */
package com.garravio.brinotra.user.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFoodQueueDetailsActivityV2 extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the result code set here and as the request code the list screen starts this
     * activity with, so both sides must agree on the value.
     */
    public final static int QUEUE_DETAILS = 800;
    private Header mHeader;
    private TextView shopName, address, name, sit, time, cancel, number;
    private View shopNameLayout;
    /**
     * Stays -1 when the intent has no "sid" extra, and the shop-name click checks for that value
     * before opening the shop screen.
     */
    private int sid = -1;
    /**
     * Both come from the server reply or the intent; an empty shopPhoneNumber hides the phone icon
     * and blocks the dial action.
     */
    private String tid, shopPhoneNumber;
    private LoadingDialog dialog;
    private RichTextView stateText;
    private ImageView stateImg, shopPhone;
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_food_queue_details_v2);
        tid = getIntent().getStringExtra("tid");
        sid = getIntent().getIntExtra("sid", -1);
        getViews();
        setOnClickListener();
        getData();
    }


    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText("我的排号单");
        shopName = (TextView) findViewById(R.id.shop_name);
        address = (TextView) findViewById(R.id.address);
        name = (TextView) findViewById(R.id.name);
        sit = (TextView) findViewById(R.id.sit);
        time = (TextView) findViewById(R.id.time);
        cancel = (TextView) findViewById(R.id.cancel);
        shopNameLayout = findViewById(R.id.shop_name_layout);
        stateText = (RichTextView) findViewById(R.id.state_text);
        number = (TextView) findViewById(R.id.number);
        stateImg = (ImageView) findViewById(R.id.state_img);
        shopPhone = (ImageView) findViewById(R.id.shop_phone);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // A tap on the failed-load page re-runs the whole detail request, so getData must be safe
        // to call again.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        cancel.setOnClickListener(this);
        shopName.setOnClickListener(this);
        shopNameLayout.setOnClickListener(this);
        shopPhone.setOnClickListener(this);
    }

    /**
     * Posts sid and tid to the cancel endpoint behind a cancellable progress dialog, then closes
     * this screen with a result for the caller. If the reply cannot be parsed as JSON, the dialog
     * is already dismissed, no result is set and the screen stays open.
     */
    private void cancel() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", "" + sid);
        map.put("tid", "" + tid);
        dialog = new LoadingDialog();
        // Tapping the dialog dismisses it and cancels pending requests under the
        // Constant.CANCEL_MY_QUEUE tag. That is the same constant passed as the endpoint below, so
        // a dismissed dialog also drops the in-flight cancel.
        dialog.progressDialogShowIsCancelable(this, "处理中", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.progressDialogDismiss();
                WebAPI.getInstance(MyFoodQueueDetailsActivityV2.this).cancelAllByTag(Constant.CANCEL_MY_QUEUE);
            }
        });
        // The cancel action is logged before the request is sent, so it is recorded even when the
        // request later fails.
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MyFoodLineUpCancel,
                getLocalClassName());
        WebAPI.getInstance(this).requestPost(Constant.CANCEL_MY_QUEUE, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.progressDialogDismiss();
                        Common.println("response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a check result of 1 counts as success; any other value still
                            // finishes the screen, only without a tid.
                            if (CheckCallback.checkHttpResult(MyFoodQueueDetailsActivityV2.this,
                                    jsonObject) == 1) {
                                // Passing tid lets the list screen remove just this ticket instead
                                // of reloading everything.
                                Intent intent = new Intent();
                                intent.putExtra("tid", tid);
                                setResult(QUEUE_DETAILS, intent);
                                finish();
                            } else {
                                // An intent with no tid tells the list screen to refetch the whole
                                // list.
                                Intent intent = new Intent();
                                setResult(QUEUE_DETAILS, intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley leaves networkResponse null when no HTTP response arrived, so the
                        // status code is logged only when one exists.
                        if (error.networkResponse != null) {
                            Common.println("statusCode:" + error.networkResponse.statusCode);
                        }
                        Toast.makeText(MyFoodQueueDetailsActivityV2.this,
                                "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
                        dialog.progressDialogDismiss();
                    }
                });
    }

    /**
     * Shows the loading page, posts sid and tid, and fills the views from the reply. The same
     * fields ("sn", "bn", "f", "dn", "td", "gt", "wc", "ts") are read from each list row by the
     * list adapter.
     */
    private void getData() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", "" + sid);
        map.put("tid", "" + tid);
        WebAPI.getInstance(this).requestPost(Constant.GET_MY_QUEUE_DETAILS, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The loading page is hidden for any reply that arrives; only a result of
                        // 1 fills the views.
                        mLoadingView.setVisibility(View.GONE);
                        Common.println("response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = CheckCallback.checkHttpResult(
                                    MyFoodQueueDetailsActivityV2.this, jsonObject);
                            if (result == 1) {
                                jsonObject = jsonObject.optJSONObject("d");
                                shopName.setText(jsonObject.optString("sn"));
                                // Joins "bn" and "f" with no space, then a space before "dn"; for
                                // example "A", "3F" and "12" give "A3F 12".
                                address.setText(jsonObject.optString("bn")
                                        + jsonObject.optString("f") + " "
                                        + jsonObject.optString("dn"));
                                name.setText(jsonObject.optString("n") + "  "
                                        + jsonObject.optString("b"));
                                // The party size gets a seat suffix; for example "pc" = 4 shows
                                // "4人位".
                                sit.setText(jsonObject.optString("pc") + "人位");
                                time.setText(Common.formatDateTime(jsonObject.optString("gt"),
                                        "yyyy.MM.dd HH:mm"));
                                shopPhoneNumber = jsonObject.optString("stel");
                                number.setText(jsonObject.optString("td"));
                                // The icon is only hidden here, never re-shown, which works
                                // because each screen loads a single ticket.
                                if (shopPhoneNumber == null || shopPhoneNumber.equals("")) {
                                    shopPhone.setVisibility(View.GONE);
                                }

                                // ts chooses the status line: 0 = passed, 1 = still queued, 2 =
                                // arrived. optInt returns 0 when "ts" is missing, so a missing
                                // value shows as passed, and any other value leaves the image and
                                // text unchanged.
                                int ts = jsonObject.optInt("ts");
                                int wc = jsonObject.optInt("wc");
                                if (ts == 0) {
                                    stateImg.setImageResource(R.drawable.ic_food_passed);
                                    stateText.setText(R.dimen.size_12, new String[]{"已过号"},
                                            new int[]{R.color.text_333333});
                                } else if (ts == 1) {
                                    // The cancel button is made visible only while the ticket is
                                    // still queued.
                                    cancel.setVisibility(View.VISIBLE);
                                    if (wc == 0) {
                                        stateImg.setImageResource(R.drawable.ic_food_arrived);
                                        stateText.setText(R.dimen.size_12, new String[]{"前面无人排队，请进店就餐"},
                                                new int[]{R.color.text_333333});
                                    } else {
                                        stateImg.setImageResource(R.drawable.ic_food_wait);
                                        // Three text segments are paired with three colors at the
                                        // same positions. For example, wc = 3 renders the middle
                                        // "3" in red between two dark-grey segments.
                                        stateText.setText(R.dimen.size_12, new String[]{"前面还有",
                                                        jsonObject.optString("wc"), "位，请耐心等待。。。"},
                                                new int[]{R.color.text_333333, R.color.red_text,
                                                        R.color.text_333333});
                                    }
                                } else if (ts == 2) {
                                    stateImg.setImageResource(R.drawable.ic_food_arrived);
                                    stateText.setText(R.dimen.size_12, new String[]{"您已准时到店"},
                                            new int[]{R.color.text_333333});
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            Common.println("statusCode:" + error.networkResponse.statusCode);
                        }
                        mLoadingView.setShowLoading(false);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The header's back button arrives with id new_back, and shop_name and shop_name_layout
        // share one branch, so either tap opens the shop.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.cancel) {
            cancel();
        } else if (v.getId() == R.id.shop_name || v.getId() == R.id.shop_name_layout) {
            if (sid != -1) {
                Intent intent;
                intent = new Intent(this, ShopDetailsActivityV4.class);
                intent.putExtra("sid", sid);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.shop_phone) {
            // The empty check repeats the one in getData because the icon stays clickable while
            // the first load is still pending.
            if (shopPhoneNumber != null && !shopPhoneNumber.equals("")) {
                Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.PhoneCall,
                        getLocalClassName());
                new Common().tel(shopPhoneNumber, this);
            }
        }
    }

}
