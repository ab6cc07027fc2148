/*
 * Lists the user's member cards in a pull-to-refresh view and lets the user switch the bound card.
 * PullToRefresh loads Constant.JF_CARD_LIST into the list shared with MallVipCardChangeAdapter,
 * which renders it. Tapping a card that is not already bound asks for confirmation, then posts
 * that card's number, holder name and phone. On success the activity finishes with result code
 * VIP_CARD_CHANGE.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换会员页面
 */
public class MallVipCardChangeActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Result code set after a successful card change.
     */
    public static int VIP_CARD_CHANGE = 100;

    private Header mHeader;

    private LinearLayout lin;

    /**
     * Backing list for the rows; onItemClick reads the tapped card from it by position.
     */
    private ArrayList<JSONObject> arrayList;

    private MallVipCardChangeAdapter mAdapter;

    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_card_change);
        // getViews must run first, because both setOnClickLinstener and init use the views it
        // looks up.
        getViews();
        setOnClickLinstener();
        init();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText("重新绑卡");
        lin = (LinearLayout) findViewById(R.id.lin);
    }

    private void init() {
        arrayList = new ArrayList<JSONObject>();
        // The adapter gets the same list instance that is passed to PullToRefresh, so the rows
        // that PullToRefresh fills are the ones the adapter shows.
        mAdapter = new MallVipCardChangeAdapter(MallVipCardChangeActivity.this,
                arrayList);
        Map<String, String> map = new HashMap<String, String>();
        // PullToRefresh builds the list view and runs the request itself with an empty parameter
        // map; the returned view is added to lin below.
        View view = new PullToRefresh(MallVipCardChangeActivity.this).getView(
                Constant.JF_CARD_LIST, map, arrayList, mAdapter,
                new PullToRefresh.IPullToRefreshListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The position indexes arrayList directly, and onDataLoaded keeps that
                        // field pointing at the list PullToRefresh reports.
                        final JSONObject jsonObject = arrayList.get(position);
                        Common.println(jsonObject + "");
                        int isbind = jsonObject.optInt("isbind");
                        // A card with isbind 1 is already bound, so tapping it does nothing; a
                        // missing isbind reads as 0 and is treated as unbound.
                        if (isbind != 1) {
                            new LoadingDialog().alertDialogCallback(
                                    MallVipCardChangeActivity.this,
                                    "消息",
                                    "你确定要替换会员卡",
                                    "确定",
                                    "取消",
                                    new LoadingDialog.CallbackListener() {

                                        @Override
                                        public void callback(int type) {
                                            // Type 1 is the confirm button; any other value is
                                            // ignored.
                                            switch (type) {
                                            case 1:
                                                // Sends the row's card number "cn", holder name "n"
                                                // and phone "t", the same fields the adapter shows.
                                                changeCard(
                                                        jsonObject
                                                                .optString("cn"),
                                                        jsonObject
                                                                .optString("n"),
                                                        jsonObject
                                                                .optString("t"));
                                                break;
                                            default:
                                                break;
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onDataLoaded(JSONObject jsonObject,
                            ArrayList<JSONObject> mArrayList) {
                        // Points the field at the list handed back after each load.
                        arrayList = mArrayList;
                    }
                });
        lin.addView(view);
    }

    private void changeCard(String cn, String n, String t) {
        dialog = new LoadingDialog();
        // This progress dialog has no cancel callback; it is closed in both the response path and
        // the error path.
        dialog.progressDialogShow(MallVipCardChangeActivity.this, "正在换卡...");
        Map<String, String> map = new HashMap<String, String>();
        map.put("cn", cn);
        map.put("n", n);
        map.put("t", t);
        WebAPI.getInstance(MallVipCardChangeActivity.this).requestPost(
                Constant.BIND_VIP_CARD, map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closed before parsing, so a parse failure cannot leave it showing.
                        dialog.progressDialogClose();
                        Common.println(response);
                        try {
                            JSONObject jsonObjet = new JSONObject(response);
                            int m = CheckCallback.checkHttpResult(
                                    MallVipCardChangeActivity.this, jsonObjet);
                            // Only status 1 finishes the screen; on other codes it stays open
                            // after checkHttpResult has handled the response.
                            if (m == 1) {
                                Toast.makeText(MallVipCardChangeActivity.this,
                                        "恭喜您，换卡成功！", Toast.LENGTH_SHORT)
                                        .show();
                                // No result Intent is attached, so the caller only sees the result
                                // code.
                                setResult(VIP_CARD_CHANGE);
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.progressDialogClose();
                    }
                });
    }

    private void setOnClickLinstener() {
        // The header's left button reports to onClick, which matches it by the new_back id.
        mHeader.setLeftClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.new_back:
            finish();
            break;
        }
    }

}
