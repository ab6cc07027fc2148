/*
 * Shows a form for binding a member card. Once the host activity exists, it fetches the user's
 * cached profile, stores name, phone and gender through UserData, then asks VipCardSetting for a
 * view built around the stored phone and adds it to the settings container. Tapping the bind
 * button reads the form values from that same VipCardSetting and posts them. On success it may
 * open the info-completion screen, then returns four share fields to the calling activity with
 * result code CARD_BIND and finishes it. The setting field is the shared state: bind does nothing
 * until the profile request has succeeded and created it.
 */
package com.garravio.brinotra.vipcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.VipCardSetting;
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

public class MallVipBindFragmentV4 extends Fragment implements View.OnClickListener {

    /**
     * Result code passed to setResult after a successful bind; MallVipCardMainActivity matches it
     * in onActivityResult to refresh the card and start sharing.
     */
    public static final int CARD_BIND = 600;

    /**
     * Host activity captured in onCreateView; it is the Context for every request, toast and
     * stored user field in this fragment.
     */
    private Activity mActivity;

    private LinearLayout settingLin;
    private TextView register;

    /**
     * Created only after the profile request succeeds and stays null until then, so bind returns
     * early before that point.
     */
    private VipCardSetting setting;

    private LoadingDialog dialog;

    private LoadingView mLoadingView;

    /**
     * Root layout inflated in onCreateView; setupViews looks up children from it, so it must not
     * run before onCreateView.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mall_vip_bind_v4, container, false);
        mActivity = getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views must be found before the listener is attached and before
        // getUserInfo touches mLoadingView.
        setupViews();
        setOnClickListener();
        getUserInfo();
    }

    private void setupViews() {
        settingLin = (LinearLayout) view.findViewById(R.id.setting_lin);
        register = (TextView) view.findViewById(R.id.bind);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        // Tapping the load-failure state reruns the whole profile request.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getUserInfo();
            }
        });
    }

    private void setOnClickListener() {
        register.setOnClickListener(this);
    }

    /*
     * 获取用户信息
     */
    private void getUserInfo() {
        // The profile request is sent with an empty parameter map.
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(mActivity).requestPost(Constant.USER_INFO_CACHE, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The loading page is hidden as soon as any response arrives, before the
                        // JSON is parsed.
                        mLoadingView.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Field "m" equal to 1 marks success; getInt throws JSONException when
                            // the key is missing, which lands in the catch below.
                            boolean bool = jsonObject.getInt("m") == 1 ? true
                                    : false;
                            if (bool) {
                                UserData.setUserName(mActivity,
                                        jsonObject.optString("n"));
                                UserData.setUserPhone(mActivity,
                                        jsonObject.optString("mb"));
                                UserData.setUserSex(mActivity,
                                        jsonObject.optString("g"));
                                // Reached only after the phone has been saved, so getSettingView
                                // reads the value just stored.
                                getSettingView();
                            } else {
                                // On any other code the loading page gets the server message
                                // produced by CheckCallback.getMessage.
                                mLoadingView.setMessage(CheckCallback
                                        .getMessage(mActivity, jsonObject));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Common.println("error:" + error.getMessage());
                        // Turns the spinner off; the load-fail listener set in setupViews then
                        // lets the user retry.
                        mLoadingView.setShowLoading(false);
                    }
                });
    }

    /*
     * 根据服务端获取的配置信息分别加载视图
     */
    private void getSettingView() {
        // Replaces the field with a new instance, so bind later reads values from the view added
        // below.
        setting = new VipCardSetting(mActivity);
        Common.println("UserData.getUserPhone(mActivity):"
                + UserData.getUserPhone(mActivity));
        settingLin.addView(setting
                .getViewByBindCard(UserData.getUserPhone(mActivity)));
    }

    /*
     * 绑定
     */
    private void bind() {
        // Covers taps that come before the profile request has created the form.
        if (setting == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        String value = setting.getValues();
        // An empty or null value sends nothing and shows no dialog.
        if (!TextUtils.isEmpty(value)) {
            map.put("mcSetting", value);
            dialog = new LoadingDialog();
            // Cancelling the dialog closes it and cancels requests under the tag
            // Constant.BIND_VIP_CARD_V3, the same constant used as the URL of the request below.
            dialog.progressDialogShowIsCancelable(mActivity, "正在绑定...",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.progressDialogClose();
                            WebAPI.getInstance(mActivity).cancelAllByTag(
                                    Constant.BIND_VIP_CARD_V3);
                        }
                    });
            WebAPI.getInstance(mActivity).requestPost(Constant.BIND_VIP_CARD_V3,
                    map, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dialog.progressDialogClose();
                            Common.println(response);
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // checkHttpResult returns the server status code, and only 1
                                // continues.
                                int m = CheckCallback.checkHttpResult(mActivity,
                                        jObj);
                                if (m == 1) {

                                    MallSettingDB db = new MallSettingDB(
                                            mActivity);
                                    // The locally stored mall setting must exist; when it is null
                                    // only a toast is shown, and no result is returned.
                                    JSONObject jo = db.getMallSetting();
                                    if (jo == null) {
                                        Toast.makeText(mActivity, "会员卡配置信息为空", Toast.LENGTH_LONG)
                                                .show();
                                    } else {
                                        //完善信息如果为0, 不弹窗.
                                        int iuc = jo.optInt("iuc");
                                        // An iuc of 1 opens ModifyVipCardInfoActivityV3; any other
                                        // value skips it, including a missing key, which optInt
                                        // reads as 0.
                                        if (iuc == 1) {
                                            Intent intent = new Intent(
                                                    mActivity,
                                                    ModifyVipCardInfoActivityV3.class);
                                            mActivity.startActivity(intent);
                                        }
                                        Toast.makeText(mActivity,
                                                "恭喜您，绑定会员卡成功！",
                                                Toast.LENGTH_SHORT).show();
                                        // Share fields are copied from the bind response;
                                        // optString gives "" for absent keys, so none of the
                                        // extras is null.
                                        String sr = jObj.optString("sr");
                                        String wr = jObj.optString("wr");
                                        String wu = jObj.optString("wu");
                                        String au = jObj.optString("au");
                                        Intent intent = new Intent();
                                        intent.putExtra("sr", sr);
                                        intent.putExtra("wr", wr);
                                        intent.putExtra("wu", wu);
                                        intent.putExtra("au", au);
                                        // MallVipCardMainActivity reads these four extras under
                                        // the same keys when it sees CARD_BIND.
                                        mActivity.setResult(CARD_BIND, intent);
                                        mActivity.finish();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialog.progressDialogClose();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.progressDialogClose();
                        }
                    });
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // Only the bind button is registered with this listener.
        case R.id.bind:
            bind();
            break;
        default:
            break;
        }
    }

}
