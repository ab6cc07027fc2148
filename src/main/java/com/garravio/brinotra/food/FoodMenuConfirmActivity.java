/*
 * Shows the dishes of a saved menu grouped by category, with counts and prices, and lets the user
 * send it to a printer by scanning a QR code. onCreate reads the intent extras, then getData posts
 * "meid" to the menu details endpoint. setDetailsData builds the ordered list of category names
 * from the reply, and setMenuDetailsView fills one section per category and adds up the totals.
 * Tapping the order button opens the scanner. Its result, together with the print number from the
 * reply, is passed to FoodQRUtil, whose callback ends this screen with result 9000.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.FoodQRUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodMenuConfirmActivity extends BaseActivity implements View.OnClickListener {
    private Header mHeader;
    private LoadingView mLoadingView;
    private LinearLayout food_type_layout;
    private TextView food_shop_name, food_number, food_price, food_note, food_pn_number;
    private TextView food_order;
    /**
     * type and meid come from the intent and are -1 when absent. meid is the only request
     * parameter, and type 1 hides the header's right button.
     */
    private int type, meid;
    private String shopName, printNumber;
    /**
     * Category names in first-seen order. It is filled in setDetailsData and read index by index
     * in setMenuDetailsView.
     */
    private List<String> menuType;
    /**
     * Running totals are fields, and setMenuDetailsView adds to them section by section before
     * they are shown.
     */
    private int totalNumber;
    private double totalPrice;

    /**
     * getView must run before getData, because the request reads meid, and its failure and loading
     * states use mLoadingView, both set up in getView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_menu_confirm);
        getView();
        getData();
        mHeader.setRightClickListener(this);
        mHeader.setLeftClickListener(this);
        food_order.setOnClickListener(this);

    }

    private void getView() {
        food_type_layout = (LinearLayout) findViewById(R.id.food_type_layout);
        food_shop_name = (TextView) findViewById(R.id.food_shop_name);
        food_number = (TextView) findViewById(R.id.food_number);
        food_price = (TextView) findViewById(R.id.food_price);
        food_note = (TextView) findViewById(R.id.food_note);
        food_pn_number = (TextView) findViewById(R.id.food_pn_number);
        food_order = (TextView) findViewById(R.id.food_order);
        mHeader = (Header) findViewById(R.id.header);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // Tapping the load-failure view sends the details request again.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMyMenuDetails();
            }
        });
        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        meid = intent.getIntExtra("meid", -1);
        shopName = intent.getStringExtra("shopName");
        mHeader.setHeaderText("菜单确认");
        mHeader.setRightText("修改菜单");
        food_shop_name.setText(shopName);
        if (type == 1) {
            mHeader.setRightVisibility(View.INVISIBLE);
        }
    }

    private void getData() {
        menuType = new ArrayList<String>();
        getMyMenuDetails();
    }

    /**
     * Shows the loading state and posts only "meid". A successful reply goes to setDetailsData. On
     * a network error the loading state is turned off and the error is only printed.
     */
    private void getMyMenuDetails() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("meid", meid + "");
        WebAPI.getInstance(this).requestPost(Constant.GET_MY_MENU_DETAILS,
                map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Common.println("getMyMenuDetails:" + result);
                        setDetailsData(result);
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
     * Only code 1 from CheckCallback fills the screen. Code -1 stops the loading state, and code
     * -2 shows the server's message. Any other code, or a JSON error, leaves the screen as it is.
     */
    public void setDetailsData(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            int code = CheckCallback.checkHttpResult(FoodMenuConfirmActivity.this, jo);
            if (code == 1) {
                mLoadingView.setVisibility(View.GONE);
                JSONArray ja = jo.getJSONObject("d").optJSONArray("l");
                // Each item adds its "p1" name, or "其它" when "p1" is empty, once per item, so
                // duplicates are removed further down. Items with p1 values "A", "", "A" give A,
                // 其它, A, which becomes A, 其它. An empty "l" shows the no-data state, but the print
                // number and an empty summary are still filled.
                if (ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject aObject = ja.getJSONObject(i);
                        if (!aObject.optString("p1").equalsIgnoreCase("")) {

                            menuType.add(aObject.optString("p1"));
                        } else {
                            menuType.add("其它");
                        }
                    }
                } else {
                    mLoadingView.setNoData();
                }
                // The print number is kept in a field because onActivityResult appends it to the
                // scanned string.
                printNumber = jo.getJSONObject("d").optString("pn");
                food_pn_number.setText("打印号： " + Common.resolveString(4, printNumber));
                menuType = Common.removeDuplicateWithOrder(menuType);
                setMenuDetailsView(jo);

            } else if (code == -1) {
                mLoadingView.setShowLoading(false);
            } else if (code == -2) {
                mLoadingView.setMessage(CheckCallback.getMessage(
                        FoodMenuConfirmActivity.this, jo));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each category, every item in "l" is scanned again and matching ones are added under that
     * section. An item whose "p1" equals the section name, ignoring case, or whose "p1" is empty
     * when the section is "其它", is added. A non-empty "p1" spelled "其它" is therefore merged into
     * the same section as the empty ones.
     */
    private void setMenuDetailsView(JSONObject jo) {
        try {
            for (int i = 0; i < menuType.size(); i++) {
                int typeNumber = 0;
                View v = LayoutInflater.from(this).inflate(R.layout.food_type_item, null);
                TextView food_type_name = (TextView) v.findViewById(R.id.food_type_name);
                TextView food_type_number = (TextView) v.findViewById(R.id.food_type_number);
                LinearLayout food_type_item_layout = (LinearLayout) v.findViewById(R.id.food_type_item_layout);
                food_type_name.setText(menuType.get(i));
                JSONArray ja = jo.getJSONObject("d").optJSONArray("l");
                for (int n = 0; n < ja.length(); n++) {
                    JSONObject aObject = ja.getJSONObject(n);
                    // Items with an empty "p1" are added and counted only in the "其它" section.
                    if (!aObject.optString("p1").equalsIgnoreCase("")) {
                        if (menuType.get(i).equalsIgnoreCase(aObject.optString("p1"))) {
                            // The section count adds up the quantities "c", not the number of
                            // lines. Two lines with c 2 and 3 give 5.
                            typeNumber += aObject.optInt("c");
                            View view = LayoutInflater
                                    .from(this)
                                    .inflate(
                                            R.layout.food_type_layout_item,
                                            null);
                            TextView food_item_name = (TextView) view.findViewById(R.id.food_item_name);
                            TextView food_item_number = (TextView) view.findViewById(R.id.food_item_number);
                            TextView food_item_price = (TextView) view.findViewById(R.id.food_item_price);
                            food_item_name.setText(aObject.optString("n")
                                    + " ( "
                                    + aObject.optString("msn")
                                    + " )");
                            food_item_number.setText("×" + aObject.optString("c"));
                            // The line total is price times quantity, so p 12.5 and c 2 give 25.0.
                            // It is then shaped by Common.decimalPlace with 1 and shown after the
                            // yuan sign.
                            String price = aObject.optDouble("p") * aObject.optDouble("c") + "";
                            food_item_price.setText("￥ " + Double.valueOf(Common.decimalPlace(price + "", 1)));
                            food_type_item_layout.addView(view);
                            // The grand total uses optInt for the quantity, while the line total
                            // above uses optDouble.
                            totalPrice += aObject.optDouble("p") * aObject.optInt("c");
                        }
                    } else if (menuType.get(i).equalsIgnoreCase("其它")) {
                        typeNumber += aObject.optInt("c");
                        View view = LayoutInflater
                                .from(this)
                                .inflate(
                                        R.layout.food_type_layout_item, null);
                        TextView food_item_name = (TextView) view.findViewById(R.id.food_item_name);
                        TextView food_item_number = (TextView) view.findViewById(R.id.food_item_number);
                        TextView food_item_price = (TextView) view.findViewById(R.id.food_item_price);
                        food_item_name.setText(aObject.optString("n")
                                + " ( "
                                + aObject.optString("msn")
                                + " )");
                        food_item_number.setText("×" + aObject.optString("c"));
                        String price = aObject.optDouble("p") * aObject.optDouble("c") + "";
                        food_item_price.setText("￥ " + Double.valueOf(Common.decimalPlace(price + "", 1)));
                        food_type_item_layout.addView(view);
                        totalPrice += aObject.optDouble("p") * aObject.optInt("c");
                    }
                }
                food_type_number.setText(typeNumber + "");
                food_type_layout.addView(v);
                // Each section's quantity adds to the overall dish count shown after the loop.
                totalNumber += typeNumber;
            }
            food_number.setText(totalNumber + "个菜");
            food_price.setText("￥" + Double.valueOf(Common.decimalPlace(totalPrice + "", 1)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The header's back and share ids both just close the screen. The order button logs the action
     * and opens the QR scanner with request code 1234.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            this.finish();
        } else if (v.getId() == R.id.new_share) {
            this.finish();
        } else if (v.getId() == R.id.food_order) {
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.FoodMenuAdd, getLocalClassName());
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 1234);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the result code, not the request code, for 1234. The scanned string, taken from
        // the "str" extra, gets "&pn=" plus the print number and is passed to
        // FoodQRUtil.printMenu.
        if (resultCode == 1234) {
            String qrString = data.getStringExtra("str");
            String resultString = qrString + "&pn=" + printNumber;
            FoodQRUtil fUtil = new FoodQRUtil(this);
            fUtil.setOnCallBackListener(fCallBack);
            fUtil.printMenu(resultString);
        }
    }

    /**
     * Called by FoodQRUtil once printing is handled. It sets result 9000 for the screen that
     * opened this one and closes this screen.
     */
    FoodQRUtil.FoodQRCallBack fCallBack = new FoodQRUtil.FoodQRCallBack() {
        @Override
        public void FoodCallBack() {
            setResult(9000);
            FoodMenuConfirmActivity.this.finish();
        }
    };
}
