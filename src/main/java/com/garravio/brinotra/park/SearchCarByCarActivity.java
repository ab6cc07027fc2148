/*
 * Finds a parked car from a plate number the user types in. On success the returned spot becomes a
 * MapPoint, passed as both the start and stop point to ParkGetCarMapActivityV2. On failure it
 * opens ParkNotFindCarActivity, but only when the mall config enables park payment. Results from
 * the map screen either close this screen with 200 or reopen the map with the returned points.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据车牌号寻车
 */
public class SearchCarByCarActivity extends BaseActivity implements
        View.OnClickListener{
    private Header mHeader;
    private EditText edit;
    private TextView search;
    /**
     * A new dialog is created for each search and dismissed on the response, on a network error or
     * when the user taps to cancel.
     */
    private LoadingDialog byNumberDialog;
    /**
     * Read once in onCreate from MallConfigDB, and consulted only when the search fails.
     */
    private MallConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_search_car_by_car);
        MallConfigDB mConfig = new MallConfigDB(this);
        config = mConfig.getMallConfig();

        getViews();
        setOnClickListener();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText("寻车");

        edit = (EditText) findViewById(R.id.edit);
        search = (TextView) findViewById(R.id.search);
    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        search.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.new_back) {
            finish();
        } else if (view.getId() == R.id.search) {
            search();
        }
    }

    private void search() {
        // The search runs only when UserUtil.isLogin returns true; otherwise the tap does nothing
        // here.
        if (UserUtil.isLogin(SearchCarByCarActivity.this)){
            // The emptiness check does not trim, so input made only of spaces is still sent.
            if (TextUtils.isEmpty(edit.getText().toString())) {
                Toast.makeText(SearchCarByCarActivity.this, "请输入车牌号", Toast.LENGTH_LONG).show();
            } else {
                byNumberDialog = new LoadingDialog();
                byNumberDialog.progressDialogShowIsCancelable(this, "正在努力寻找您的爱车", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        byNumberDialog.progressDialogDismiss();
                    }
                });
                Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkFindCar, getLocalClassName());
                // The plate is stored before the request, whatever the outcome.
                ParkData.setCarNumber(this,edit.getText().toString());
                Map<String, String> map = new HashMap<String, String>();
                map.put("cph", edit.getText().toString());
                WebAPI.getInstance(this).requestPost(Constant.PARKLOG_PLATEGETCAR, map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        Common.println(arg0);
                        byNumberDialog.progressDialogDismiss();
                        try {
                            JSONObject jd = new JSONObject(arg0);
                            if (CheckCallback.checkHttpResult(SearchCarByCarActivity.this, jd) == 1) {
                                // From here on jd refers to the "d" payload, not the whole
                                // response.
                                jd = jd.optJSONObject("d");
                                jd.optString("pid");
                                String parkName = jd.optString("cwh");
                                String floorId = jd.optString("fid");
                                String floorName = jd.optString("f");
                                // Example: x "12.5" and y "40" become the floats 12.5 and 40.0 on
                                // the map point.
                                String x = jd.optString("x");
                                String y = jd.optString("y");

                                MapPoint mp = new MapPoint();
                                mp.setName(parkName);
                                // x and y are parsed as floats; a missing coordinate gives an
                                // empty string and throws NumberFormatException, which is
                                // caught below.
                                mp.setX(Float.parseFloat(x));
                                mp.setY(Float.parseFloat(y));
                                mp.setFid(floorId);
                                mp.setIndustry("停车位");
                                mp.setFloorName(floorName);
                                mp.setAddr("未知");

                                Intent mapIntent = new Intent(SearchCarByCarActivity.this, ParkGetCarMapActivityV2.class);
                                // The same point is sent as both start and stop, so the map opens
                                // centred on the car's spot alone.
                                mapIntent.putExtra("start_point", mp.asSaveString());
                                mapIntent.putExtra("stop_point", mp.asSaveString());
                                // Request code 200 is not checked on return; only the result code
                                // drives onActivityResult.
                                startActivityForResult(mapIntent, 200);
                            } else {
                                // Without park payment enabled, a failed search shows nothing
                                // beyond what checkHttpResult does.
                                if(config.getParkPayment()){
                                    Intent intent = new Intent(SearchCarByCarActivity.this, ParkNotFindCarActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // A network error only closes the progress dialog, so the user can search
                        // again.
                        byNumberDialog.progressDialogDismiss();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 200 from the map screen is passed up to this screen's caller before closing.
        if(resultCode == 200){
            setResult(200);
            finish();
        } else if (resultCode == 1003 && data != null) {
            //跳转至map，触发回调
            Intent intent = new Intent(this,ParkGetCarMapActivityV2.class);
            String sStr = data.getStringExtra("start_point");
            String eStr = data.getStringExtra("stop_point");
            intent.putExtra("start_point", sStr);
            intent.putExtra("stop_point", eStr);
            Common.println("tester-SearchCar-onActResuolt0-sStr: " + sStr);
            Common.println("tester-SearchCar-onActResuolt0-eStr: " + eStr);
            startActivity(intent);
        }
    }
}
