/*
 * Shows one mall floor map on which the user picks a parking space and saves it as their parking
 * record. onCreate reads the intent and the mall's car mode, builds the views, starts the map, and
 * installs the floor list fragment. When the floor list finishes loading, the current floor is
 * selected and one indoor location fix is requested, which may move the map to the floor of the
 * fix. Each time the map is ready it drops the fix marker and, on parking floors, fetches the
 * occupied spaces, repeating every ten seconds while the list comes back non-empty. The callbacks
 * share floorId, floorName, IsHavePark, the mark coordinates and the picked space, and later
 * callbacks read what earlier ones wrote.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.FloorFragmentV2;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.park.MyParkingListActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.bean.location.MapLocation;
import com.garvotro.lib.config.Config;
import com.garvotro.lib.map.DefaultAreaDrawer;
import com.garvotro.lib.map.MapView;
import com.garvotro.lib.map.interfaces.OnMapChangedListener;
import com.garvotro.lib.map.interfaces.OnMapLoadListener;
import com.garvotro.lib.map.interfaces.OnPoiChangedListener;
import com.garvotro.lib.svg.Area;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back button, the save button and the header's title and right-hand views,
 * all routed through onClick by view id.
 */
public class ParkSaveCarMapActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Fill colour for a focused merchant or parking area in MyAreaDrawer, read from resources in
     * onCreate.
     */
    public int FOCUS_COLOR;
    public int RED;
    public int GREEN;

    /**
     * Mall id from Common.getMid, passed to loadBuilding together with floorId.
     */
    private String mallId;
    /**
     * Floor currently shown, as a string id. It starts from the intent, falls back to "0" in
     * setupMapView, and is replaced by a floor list click or an indoor fix.
     */
    private String floorId;
    private String floorName;
    /**
     * Ids of occupied spaces from the last non-empty occupied-space reply, passed to
     * setPoisHighlightByIds.
     */
    private String[] arr;
    /**
     * When true, saving asks the user to confirm before overwriting the earlier record.
     */
    private boolean isParked = false;
    /**
     * Whether the selected floor has parking. It starts true and changes only through a floor list
     * click; onMapReady reads it to pick the header text and whether to fetch occupied spaces.
     */
    private boolean IsHavePark = true;

    private Header mHeader;
    private MapView mMapView;

    private LinearLayout btnBack;
    private FloorFragmentV2 mFloorFragment;
    private View vFloorCon, vMyLocCon, vMyLocTips;
    private TextView txtMyLoc;
    private Button btnSaveLoc;

    /**
     * Map coordinates of the last tapped parking POI, sent as "x" and "y" when saving. They stay
     * 0.0 if no parking POI was tapped.
     */
    private double dIndoorX, dIndoorY;
    /**
     * Indoor fix position. -1 means no fix yet, so onMapReady places a marker only once both are
     * above -1.
     */
    private float markX = -1.0f;
    private float markY = -1.0f;
    private LoadingDialog loadMapDialog, saveParkInfodialog, getParkInfodialog;

    /**
     * Car mode from the mall config, read in onCreate. Modes 2 and 3 hide the location views, and
     * only mode 1 shows the picked space text.
     */
    private int getCarType = -1;
    /**
     * Taken from the intent with -1 as default and sent unchanged as the "pid" parameter.
     */
    private int pid = -1;
    /**
     * Name and id of the last tapped parking POI, sent as "pno" and "ppid". Both stay empty until
     * a parking POI is tapped.
     */
    private String parkName = "";
    private String parkId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_save_car_map);

        // Colours must be read after super.onCreate, because the drawer and callbacks use them
        // once the map starts drawing.
        FOCUS_COLOR = getResources().getColor(R.color.map_park_focus);
        RED = getResources().getColor(R.color.red_bg);
        GREEN = getResources().getColor(R.color.green_bg);

        mallId = Common.getMid(this);

        Intent intent = getIntent();
        floorId = intent.getStringExtra("floorId");
        isParked = intent.getBooleanExtra("isParked", false);

        // getCarType has to be set before setupViews, which hides views according to the mode.
        pid = getIntent().getIntExtra("pid", -1);

        getCarType = new MallConfigDB(this).getMallConfig().getCarMode();

        // setupMapView must run before initMallFloor, because it replaces a null or empty floorId
        // with "0" and the fragment callback later parses floorId as an int.
        setupViews();
        setupMapView();
        initMallFloor();

    }

    /**
     * 初始化控件
     */
    private void setupViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText("停车场");
        mHeader.setHeaderTextCompoundDrawables(this, R.drawable.bottom_style, 2);

        vFloorCon = findViewById(R.id.floorcon);
        vFloorCon.setVisibility(View.GONE);

        txtMyLoc = (TextView) findViewById(R.id.txtmyindoorloc);

        btnBack = (LinearLayout) findViewById(R.id.new_back);

        vMyLocTips = findViewById(R.id.myloccontips);
        vMyLocCon = findViewById(R.id.myloccon);

        btnSaveLoc = (Button) findViewById(R.id.btnsaveloc);

        // Mode 2 hides both the tip and the location bar. Mode 3 hides only the bar, and the tip
        // stays until onMapReady hides it.
        if (getCarType == 2) {
            vMyLocTips.setVisibility(View.GONE);
            vMyLocCon.setVisibility(View.GONE);
        } else if (getCarType == 3) {
            vMyLocCon.setVisibility(View.GONE);
        }

        // All four listeners go to onClick; the header's right view and title arrive under the ids
        // new_share and text.
        mHeader.setRightClickListener(this);
        btnBack.setOnClickListener(this);
        btnSaveLoc.setOnClickListener(this);
        mHeader.setHeaderTextClickListener(this);

    }

    /**
     * 地图数据加载
     */
    private void setupMapView() {
        mMapView = (MapView) findViewById(R.id.mapView);

        Common.println("mallId:" + mallId + ":floorId:" + floorId + ":floorName:" + floorName + ":isParked:" + isParked + ":type:" + getCarType);
        // A missing floor id becomes "0" so that loadBuilding and the later Integer.parseInt calls
        // get a number.
        if (floorId == null || "".equals(floorId)) {
            floorId = "0";
        }

        mMapView.loadBuilding(mallId, floorId);
        mMapView.setLocationIconResId(R.drawable.icon_loc_poi);
        // These are static fields on the map library's Config, so they apply to every MapView in
        // the process, not only this one. They are set right after loadBuilding is called.
        Config.MapViewBackgroundColor = Color.WHITE;
        Config.KMapViewHighlightBorderColor = getResources().getColor(R.color.map_high_light);
        Config.KMapViewPoiNameColor = Color.BLACK;

        // The drawer, POI, gesture and load listeners together handle highlighting, space picking,
        // tap forwarding and the loading dialog.
        mMapView.setAreaDrawer(new MyAreaDrawer());
        mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
        mMapView.setOnGestureListener(new InnerGestureListener());
        mMapView.setOnMapLoadListener(new mapLoadListener());

        mMapView.setOnMapChangedListener(mMapViewMapChangedListener);

    }

    /**
     * 室内定位获取当前位置
     */
    private void indoorLocation() {
        // Does nothing when Common.isLocation returns false, so the map keeps the floor chosen
        // from the intent.
        boolean isLocation = Common.isLocation(this);
        if (isLocation) {
            //开始进行定位

            SingleLocation mSingleLocation = SingleLocation.getInstance(this);
            mSingleLocation.requestLocation(this, false, new SingleLocation.SingleLocationListener() {

                @Override
                public void onSingleLocationLocation(boolean isIndoorLocation,
                                                     MapLocation coordinate) {

                    // Location is stopped on the first callback, so each call to indoorLocation
                    // uses at most one fix.
                    SingleLocation.getInstance(ParkSaveCarMapActivity.this).stopLocation();
                    Common.println("isIndoorLocation:" + isIndoorLocation + ":coordinate:" + coordinate);
                    if (isIndoorLocation) {

                        if (coordinate != null && coordinate.isValid()) {
                            //标记室内定位点
                            markX = coordinate.getX();
                            markY = coordinate.getY();
                            floorId = coordinate.getFloorId();
                            Common.println("floorId===" + floorId);
                            Common.println("indoorX ===" + markX);
                            Common.println("indoorY ===" + markY);

                            if (!TextUtils.isEmpty(floorId)) {

                                // The map reloads only when the fix is on a parking floor.
                                // Otherwise only the stored floorId and mark change, and the
                                // displayed floor stays as it was.
                                boolean bool = mFloorFragment.isParkFloor(Integer.parseInt(floorId));
                                Common.println("floorName:::::::::::::::::::" + floorName + ":bool:" + bool);
                                if (bool) {
                                    mFloorFragment.closeArea();
                                    mFloorFragment.setSelectFloor(Integer.parseInt(floorId));
                                    floorName = mFloorFragment.getFloorNameByFloorId(Integer.parseInt(floorId));
                                    mHeader.setHeaderText(String.format("%s停车场", floorName));
                                    // Reloading the building fires onMapReady again, which draws
                                    // the fix marker and fetches occupied spaces for the new
                                    // floor.
                                    mMapView.loadBuilding(Common.getMid(ParkSaveCarMapActivity.this), floorId);

                                }
                            }

                        }

                    }

                }
            });

        }
    }

    /**
     * 切换楼层V2
     */
    private void initMallFloor() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is created only once. Later calls reuse the same instance and just replace
        // it into floorcon again.
        if (mFloorFragment == null) {
            mFloorFragment = new FloorFragmentV2(true, new FloorFragmentV2.IFloorListCallBackListener() {

                @Override
                public void floorListLoadingComplete() {

                    mFloorFragment.closeArea();
                    // Selects the floor given by the intent or the "0" default, then starts the
                    // indoor fix. A fix therefore always runs after the floor list exists, because
                    // the location callback calls isParkFloor and getFloorNameByFloorId on it.
                    mFloorFragment.setSelectFloor(Integer.parseInt(floorId));
                    floorName = mFloorFragment.getFloorNameByFloorId(Integer.parseInt(floorId));
                    mHeader.setHeaderText(String.format("%s停车场", floorName));
                    Common.println("floorName:::::::::::::::::::" + floorName);

                    indoorLocation();

                }

                @Override
                public void floorListItemClickCallBack(String data, int pos,
                                                       JSONObject jsonObject) {

                    // A null item is ignored. Otherwise the floor panel closes and the floor's
                    // "ID", "Name" and "IsHavePark" become the current state before loadMap
                    // triggers onMapReady.
                    if (jsonObject != null) {
                        vFloorCon.setVisibility(View.GONE);
                        Common.println("xionghy---" + jsonObject.toString());

                        floorId = jsonObject.optString("ID");
                        floorName = jsonObject.optString("Name");
                        IsHavePark = jsonObject.optBoolean("IsHavePark");
                        // The space picked on the previous floor no longer applies, so its bar is
                        // hidden.
                        vMyLocCon.setVisibility(View.GONE);

                        mMapView.loadMap(floorId);

                    }

                }


                @Override
                public void dataReadyAndGetDefaultParkFloor(JSONObject jsonObject) {

                }
            });
        }
        ft.replace(R.id.floorcon, mFloorFragment, "floor");
        ft.commit();
    }

    /**
     * 保存室内定位
     */
    private void saveMyParkLoc() {

        // Does nothing unless the user is logged in, and no message is shown.
        if (UserUtil.isLogin(this)) {
            Common.uploadBehavior(this.getApplicationContext(), UserActions.UserActionEnum.ParkParkLogAdd, this.getLocalClassName());
            saveParkInfodialog = new LoadingDialog();
            saveParkInfodialog.progressDialogShow(this);

            Map<String, String> map = new HashMap<String, String>();

            // Example request: pid 12, mall with indoor location on, car mode 1, floor "3", a
            // tapped space at (105.5, 40.0) named "B12" gives pid=12, pt=1, iv=1, gct=1, fid=3,
            // x=105.5, y=40.0, ppid with that POI's id, and pno=B12.
            map.put("pid", pid + "");
            map.put("pt", "1");

            // The mall config is read again here rather than reusing getCarType, so "gct" reflects
            // the stored config at save time.
            map.put("iv", new MallConfigDB(this).getMallConfig().getIndoorLocation() ? "1" : "2");

            map.put("gct", new MallConfigDB(this).getMallConfig().getCarMode() + "");

            map.put("fid", floorId);
            map.put("x", dIndoorX + "");
            map.put("y", dIndoorY + "");
            map.put("ppid", parkId);

            map.put("pno", parkName);

            WebAPI.getInstance(this).requestPost(Constant.PARKLOG_ADD, map, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // The dialog closes before parsing, so a malformed reply only prints the stack
                    // trace and leaves the screen open.
                    saveParkInfodialog.progressDialogClose();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        if (jObj != null) {
                            // Only a result of 1 from checkHttpResult counts as success. The
                            // activity then opens the parking list, sets result code 200 for the
                            // caller, and finishes.
                            if (CheckCallback.checkHttpResult(ParkSaveCarMapActivity.this, jObj) == 1) {
                                Intent intent = new Intent(ParkSaveCarMapActivity.this, MyParkingListActivityV2.class);
                                startActivity(intent);
                                setResult(200);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the dialog closes. The user stays on the map and can
                    // try saving again.
                    saveParkInfodialog.progressDialogClose();

                }
            });

        }
    }

    /**
     * 获取楼层地图上已经车位信息
     */
    private void getUsedParkInfo() {
        // Each call clears the highlight flag and any pending refresh first. That way a manual
        // refresh and the timer never stack more than one scheduled run, and the map drops its red
        // and green colouring until the new reply comes in.
        Common.uploadBehavior(this.getApplicationContext(), UserActions.UserActionEnum.ParkHaveParkNumList, this.getLocalClassName());
        isRrafficLights = false;
        isStop = true;
        handler.removeCallbacks(runnable);
        getParkInfodialog = new LoadingDialog();
        getParkInfodialog.progressDialogShow(this);

        Map<String, String> map = new HashMap<String, String>();
        // Only the current floorId is sent, so a reply for one floor is applied with whatever
        // floorId holds when it arrives.
        map.put("fid", floorId);
        WebAPI api = WebAPI.getInstance(this);
        api.requestPost(Constant.Park_HaveParkNumList, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Common.println("response:" + response);
                getParkInfodialog.progressDialogClose();
                try {
                    JSONObject resultObj = new JSONObject(response);
                    if (resultObj != null) {
                        // getInt throws JSONException if "m" is missing, and the catch below
                        // swallows it, leaving highlighting off and no refresh scheduled.
                        int success = resultObj.getInt("m");
                        if (success == 1) {
                            JSONArray arrParkIds = resultObj.optJSONArray("d");
                            // Example: "d" of [{"id":"p1"},{"id":"p2"}] gives arr {"p1","p2"},
                            // turns highlighting on, and schedules another call in ten seconds. A
                            // missing or empty "d" leaves highlighting off and stops the refresh
                            // cycle.
                            if (arrParkIds != null && arrParkIds.length() > 0) {
                                isRrafficLights = true;
                                arr = new String[arrParkIds.length()];
                                for (int i = 0; i < arrParkIds.length(); i++) {
                                    JSONObject jsonObject = arrParkIds.optJSONObject(i);
                                    arr[i] = jsonObject.optString("id");
                                }
                                mMapView.setPoisHighlightByIds(arr, floorId);
                                handler.postDelayed(runnable, 10 * 1000);
                            }
                        } else {
                            // Any "m" other than 1 stops the refresh cycle.
                            handler.removeCallbacks(runnable);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error closes the dialog without scheduling another call, so periodic
                // refresh stops until the next onMapReady or manual refresh.
                getParkInfodialog.progressDialogClose();
            }
        });

    }

    /**
     * Created while the activity is constructed, so the runnable and posted floor change work run
     * on the thread that built the activity.
     */
    Handler handler = new Handler();
    /**
     * Set true only when the latest occupied-space reply held at least one id, and read in
     * drawHighlight to decide whether parking areas are coloured.
     */
    private boolean isRrafficLights = false;

    /**
     * Runs getUsedParkInfo again, which reschedules this runnable only while the reply stays
     * non-empty. The result is a ten-second polling loop.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            getUsedParkInfo();
        }
    };

    private boolean isStop = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isStop is only written here and in getUsedParkInfo; the pending refresh runnable is
        // removed on destroy.
        isStop = true;
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_back:
                // Back first closes the floor panel if it is open and only leaves the screen when
                // the panel is already hidden.
                if (vFloorCon.isShown()) {
                    vFloorCon.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            case R.id.btnsaveloc:
                // With an existing record, saving happens only when the dialog's callback reports
                // flag 1 for the confirm button.
                if (isParked) {
                    LoadingDialog ld = new LoadingDialog();
                    ld.alertDialogCallback(this, "提示", "点击确定将覆盖之前的停车记录。",
                            "确定", "取消",
                            new LoadingDialog.CallbackListener() {

                                @Override
                                public void callback(int falg) {
                                    if (falg == 1) {
                                        saveMyParkLoc();
                                    }
                                }
                            });
                } else {
                    saveMyParkLoc();
                }
                break;
            // The header title toggles the floor list panel.
            case R.id.text:
                if (vFloorCon.isShown()) {
                    vFloorCon.setVisibility(View.GONE);
                } else {
                    vFloorCon.setVisibility(View.VISIBLE);
                }
                break;
            // The header's right view forces an immediate occupied-space refresh and restarts the
            // polling loop.
            case R.id.new_share:
                getUsedParkInfo();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Hiding the panel returns true to consume the key. Otherwise the activity finishes
            // and the key still goes to the superclass.
            if (vFloorCon.isShown()) {
                vFloorCon.setVisibility(View.GONE);
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    class mapLoadListener implements OnMapLoadListener {

        @Override
        public void onMapError(OnMapLoadListener.TMapError arg0) {
            // The dialog is dismissed only if onMapPrepare created one. An error before prepare
            // leaves nothing to close.
            Toast.makeText(ParkSaveCarMapActivity.this, "地图加载失败", Toast.LENGTH_LONG).show();

            if (loadMapDialog != null) {
                loadMapDialog.progressDialogDismiss();
            }
        }

        @Override
        public void onMapPrepare() {
            // A new dialog is created on every prepare. loadMapDialog holds only the latest one,
            // and that is the one ready or error dismisses.
            loadMapDialog = new LoadingDialog();
            loadMapDialog.progressDialogShow(ParkSaveCarMapActivity.this, "努力加载中...");
        }

        @Override
        public void onMapReady() {

            if (loadMapDialog != null) {
                loadMapDialog.progressDialogDismiss();
            }

            Common.println("markX:::::::::::" + markX + ":markY::::::::::::" + markY);
            // The marker is drawn only after an indoor fix has replaced the -1 defaults, and it
            // uses the floorId current at the time the map becomes ready.
            if (markX > -1 && markY > -1) {
                mMapView.setMarkBmpById(R.drawable.icon_loc_poi);
                mMapView.mark(floorId, markX, markY);
            }

            // Only parking floors get the "停车场" suffix and an occupied-space fetch. Other floors
            // show just their name and hide the location views.
            if (IsHavePark) {
                mHeader.setHeaderText(String.format("%s停车场", floorName));
                getUsedParkInfo();

                // Modes 2 and 3 keep both location views hidden here. Every other mode shows the
                // tip and the bar until a parking POI is tapped.
                if (getCarType == 2) {
                    vMyLocTips.setVisibility(View.GONE);
                    vMyLocCon.setVisibility(View.GONE);
                } else if (getCarType == 3) {
                    vMyLocTips.setVisibility(View.GONE);
                    vMyLocCon.setVisibility(View.GONE);
                } else {
                    vMyLocTips.setVisibility(View.VISIBLE);
                    vMyLocCon.setVisibility(View.VISIBLE);
                }
            } else {
                vMyLocTips.setVisibility(View.GONE);
                vMyLocCon.setVisibility(View.GONE);
                mHeader.setHeaderText(floorName);
            }
        }

    }

    final OnMapChangedListener mMapViewMapChangedListener = new OnMapChangedListener() {

        @Override
        public void onFloorChanged(String sBuildingId, final String sFloorId) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Floor ids from the map carry an "F" prefix, removed before lookup. For
                    // example, "F3" becomes 3, which is then looked up in the fragment's floor
                    // list.
                    int floorAreaId = Integer.parseInt(sFloorId.replace("F", ""));
                    // A null result means the floor is not in the fragment's list, and the header
                    // is left unchanged.
                    JSONObject joFloor = mFloorFragment.getFloorJsonObjectByFloorId(floorAreaId);
                    if (null != joFloor) {
                        String floorTitle = joFloor.optString("Name");
                        // The header reads by the floor's own "IsHavePark" flag here, not by the
                        // activity's IsHavePark field.
                        if (joFloor.optBoolean("IsHavePark")) {
                            mHeader.setHeaderText(floorTitle + "停车场");
                        } else {
                            mHeader.setHeaderText(floorTitle);
                        }

                    }
                }
            });
        }

        @Override
        public void onZoomChanged(float level) {
            Log.v("MallooSdkTest", "onZoomChanged: level=" + level);
        }

        @Override
        public void onVisibleAreaChanged(RectF mapVisibleArea, Rect screenUsedArea) {
            // Only logs the screen position of map point (10,10) on each change. Nothing in this
            // screen depends on it.
            PointF ptMap = new PointF();
            ptMap.x = 10.0f;
            ptMap.y = 10.0f;
            Point ptScreen = mMapView.mapPointToScreen(ptMap);
            Log.v("MallooSdkTest", "onVisibleAreaChanged: (" + ptScreen.x + "," + ptScreen.y + ")");
        }

    };

    final OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {

        @Override
        public void onPoiChanged(Poi poi, Point screenPoint, boolean isForeignFloor) {

            // Callbacks with a null POI or a null screen point are ignored, so the previous pick
            // and views stay as they were.
            if (poi != null && screenPoint != null) {
                Common.println("poi.getType():" + poi.getType());
                // Only parking POIs change the saved space. Tapping anything else hides the
                // location views but keeps the last parkName, parkId and coordinates for saving.
                if (poi.getType() == Poi.TPoiType.parking) {
                    parkName = poi.getName();
                    parkId = poi.getId();

                    if (getCarType == 2) {
                        vMyLocTips.setVisibility(View.GONE);
                        vMyLocCon.setVisibility(View.GONE);
                    } else if (getCarType == 3) {
                        vMyLocTips.setVisibility(View.GONE);
                        vMyLocCon.setVisibility(View.GONE);
                    } else if (getCarType == 1) {
                        // In mode 1, a named space shows "当前车位 floor/space" in the bar. An empty
                        // name shows the tip instead.
                        if (!TextUtils.isEmpty(parkName)) {
                            txtMyLoc.setText("当前车位 " + floorName + "/" + parkName);
                            vMyLocTips.setVisibility(View.GONE);
                            vMyLocCon.setVisibility(View.VISIBLE);
                        } else {
                            vMyLocTips.setVisibility(View.VISIBLE);
                            vMyLocCon.setVisibility(View.GONE);
                        }
                    }

                    // The coordinates are stored for every parking POI, whatever the mode, so
                    // saving in modes 2 and 3 still sends them.
                    dIndoorX = poi.getX();
                    dIndoorY = poi.getY();

                } else {
                    vMyLocTips.setVisibility(View.GONE);
                    vMyLocCon.setVisibility(View.GONE);
                }

                Common.println("poi================================:x:" + poi.getX() + ":y:" + poi.getY() + ":name:" + parkName + ":floorName:" + floorName);
                Common.println("screenPoint================================:x:" + screenPoint.x + ":y:" + screenPoint.y + ":name:" + parkName + ":floorName:" + floorName);
            }

        }

    };

    class MyAreaDrawer extends DefaultAreaDrawer {
        @Override
        public void drawFocus(Canvas canvas, Area area) {

            // Only merchant and parking areas get a focus fill. Other types draw nothing here.
            if (area.getType() == Poi.TPoiType.merchant || area.getType() == Poi.TPoiType.parking) {
                Paint paint = new Paint();
                paint.setColor(FOCUS_COLOR);
                paint.setStyle(Paint.Style.FILL);

                Matrix matrix = area.getMatrix();
                // When the area has its own matrix, it is applied between save and restore, so it
                // does not leak into shapes drawn afterwards.
                if (area.getMatrix() != null) {
                    canvas.save();
                    canvas.concat(matrix);
                    canvas.drawPath(area.getPath(), paint);
                    canvas.restore();
                } else {
                    canvas.drawPath(area.getPath(), paint);
                }
            }
        }


        @Override
        public void drawHighlight(Canvas canvas, Area area) {
            // Colouring happens only while the last occupied-space reply was non-empty.
            // Highlighted parking areas paint red and the rest paint green, and getUsedParkInfo
            // passes the occupied ids to setPoisHighlightByIds.
            if (isRrafficLights && area.getType() == Poi.TPoiType.parking) {
                Matrix matrix = area.getMatrix();
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                if (area.isHighlight()) {
                    paint.setColor(Color.RED);
                } else {
                    paint.setColor(Color.GREEN);
                }

                if (area.getMatrix() != null) {
                    canvas.save();
                    canvas.concat(matrix);
                    canvas.drawPath(area.getPath(), paint);
                    canvas.restore();
                } else {
                    canvas.drawPath(area.getPath(), paint);
                }
            }

        }

    }

    class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Touch coordinates are floats and are rounded to whole pixels for Point. For example,
            // (120.6, 44.2) becomes (121, 44).
            int x = Math.round(e.getX());
            int y = Math.round(e.getY());

            mMapView.setClickPoiOnScreen(new Point(x, y));

            // Returning true marks the single tap as handled.
            return true;
        }
    }

}
