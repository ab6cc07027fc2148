/*
 * Lets the user fill in extra member-card settings and submit them as a card upgrade. onCreate
 * inflates the layout, wires the back and submit clicks, then adds the VipCardSetting form to the
 * settings container. submit shows a cancelable loading dialog, sends the form's values as
 * "mcSetting" to the upgrade endpoint, and on a result of 1 shows a toast, returns CARD_SUPPLY as
 * the result code and finishes.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.VipCardSetting;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补充会员信息
 */
public class SupplyVipCardInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request and result code of this screen: the card screen reloads the card on it.
     */
    public static final int CARD_SUPPLY = 199;
       private RewriteTextView update;
    private Header mHeader;
    private LoadingDialog modifyDialog;
    private LinearLayout settingLin;
    private VipCardSetting setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supply_vip_card_info);
        getView();
        setOnClickListener();
        // Must run after getView, because it adds the form to settingLin, which getView looks up;
        // swapping the two calls would hit a null container.
        getSettingView();
    }

    private void getView() {
        update = (RewriteTextView) findViewById(R.id.update);
        mHeader =(Header) findViewById(R.id.header);
        mHeader.setHeaderText("补充会员信息");
        settingLin = (LinearLayout) findViewById(R.id.setting_lin);
    }

    private void setOnClickListener() {
        update.setOnClickListener(this);
        mHeader.setLeftClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the ids new_back and update are handled; clicks from any other view do nothing.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.update) {
            submit();
        }
    }

    private void submit() {
        // A new dialog is made on each submit; its cancel click only closes the dialog, so the
        // request keeps running and its callbacks may still finish the screen.
        modifyDialog = new LoadingDialog();
        modifyDialog.progressDialogShowIsCancelable(SupplyVipCardInfoActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyDialog.progressDialogDismiss();
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        // setting is created in onCreate, so it exists by the time the button can be tapped.
        String data = setting.getValues();
        map.put("mcSetting", data);
        // The upgrade event is recorded before the request goes out, so it is logged whether or
        // not the upgrade succeeds.
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MallCardUpgrade, getLocalClassName());
        WebAPI.getInstance(SupplyVipCardInfoActivity.this).requestPost(Constant.UPGRADE, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String res) {
                modifyDialog.progressDialogDismiss();
                JSONObject jo;
                try {
                    jo = new JSONObject(res);
                    int result = CheckCallback.checkHttpResult(SupplyVipCardInfoActivity.this, jo);
                    // Only a result of 1 counts as success; any other value leaves the screen open
                    // with the dialog already closed.
                    if (result == 1) {
                        Toast.makeText(SupplyVipCardInfoActivity.this, "升级成功", Toast.LENGTH_LONG).show();
                        setResult(CARD_SUPPLY);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Network errors only close the dialog, with no message shown, so the user can tap
                // submit again.
                modifyDialog.progressDialogDismiss();
            }
        });
    }
    private void getSettingView() {

        setting = new VipCardSetting(this);
        settingLin.addView(setting.getViewForSupply());
    }

}
