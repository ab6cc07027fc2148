/*
 * Lets the user choose a start point, a destination and a preference among elevator, escalator and
 * stairs, then either returns them to the caller or opens MapActivity directly. The two endpoints
 * live in mStartPoint and mDestPoint. They are filled from the launching intent, from single
 * location fixes through MapLocationMgr, from MapChooseActivity results and from search-history
 * rows. mWhichFocused decides which endpoint each incoming value goes to, and setEditViewFocus
 * mirrors that choice on the two boxes. The search action serialises both endpoints with
 * asSaveString under "start_point" and "stop_point" together with "first_choose". onCreate must
 * build both points before reading the intent and must run setupViews before anything touches the
 * edit boxes.
 */
package com.garravio.brinotra.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.SearchHistoryData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.widget.CleanEditText;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garvotro.lib.bean.location.MapLocation;
import com.garvotro.lib.map.MapLocationMgr;
import com.garvotro.lib.map.interfaces.OnLocationDataChangeListener;
import com.garvotro.lib.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 选择到这儿去起始点信息
 *
 */
@SuppressLint("NewApi")
public class MapGotoActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Preference codes are sent as the "first_choose" extra; elevator is the preference until one
     * of the three views is tapped.
     */
    private static final int ELEVATOR_FIRST = 2;
    private static final int STAIRS_FIRST = 4;
    private static final int ESCALATOR_FIRST = 3;

    private TextView  mElevatorText, mEscalatorText, mStairesText; // 电梯/扶梯/步梯优先
    private ListView mSearchHistoryListView;
    private HistoryAdapter mHistoryAdapter = null;
    private ArrayList<String> mHistoryList;

    /**
     * Public JSON holder with no reads or writes inside this class.
     */
    public JSONArray mArrayData = null;

    private int mFirstChoose = ELEVATOR_FIRST; // 扶梯电梯类别
    private String mMyPosName = "";

    private CleanEditText mMyPosEdit, mDestPosEdit;
    /**
     * This flag also chooses which endpoint receives a history row, a chooser result or a fresh
     * location fix.
     */
    private boolean mWhichFocused = false;// 地点输入框焦点位置，false表示我的位置
    // true表示目的地

    private int mStartUpType = -1;

    private LoadingDialog mLoadingMyPosDlg = null;
    private LoadingDialog mLoadingDlgResult = null;
    /**
     * Both points start at the MapPoint defaults: coordinates -1 and empty strings, which isNull
     * treats as unset.
     */
    private MapPoint mDestPoint = null;
    private MapPoint mStartPoint = null;

    private View mExchangeView;
    private TabWidget mTabWidget;
    private Header mHeader;

    /**
     * One key serves two purposes: it reads the destination record on start-up and it reads the
     * record returned with RESULT_CODE_WITH_POINT.
     */
    public static final String MAP_CHOOSE_POINT = "map_choosed_point";
    public static final String MY_POS_NAME = "mypos_name";
    /**
     * Passed to setResult when a search succeeds and the screen was not started with type 3.
     */
    public static final int RESULT_CODE = 1003;
    public static final int RESULT_CODE_OF_CHOOSE_POS = 101;
    public static final int RESULT_CODE_WITH_POINT = 1006;
    /**
     * Request code used for every MapChooseActivity launch from this screen.
     */
    public static final int REQUEST_CODE = 1002;
    public static final int RESULT_CODE_START_CURRENT_POS = 1007;
    public static final int RESULT_CODE_END_CURRENT_POS = 1008;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_go_there);

        // The points are created before the intent is read, because types 2 and 3 call setParams
        // on mDestPoint right away.
        mStartPoint = new MapPoint();
        mDestPoint = new MapPoint();

        Intent it = getIntent();
        mStartUpType = it.getIntExtra("request_type", -1);

        // Type 1 shows the my-position label in the start box and highlights the destination.
        // mStartPoint keeps no coordinates until the location callback fills it.
        if (mStartUpType == 1) {
            mMyPosName = getResources().getString(R.string.my_position_str);
            mWhichFocused = true;
        } else if (mStartUpType == 2
                || mStartUpType == 3) {
            String deststr = it.getStringExtra(MAP_CHOOSE_POINT);
            // An empty record leaves mDestPoint at its defaults, so the destination box shows an
            // empty name.
            if (!StringUtil.isEmpty(deststr)) {
                mDestPoint.setParams(deststr);
            }
            Common.println("xionghy-MapGoto-onCreate: " + mDestPoint.toString());
            mWhichFocused = false;
        }

        setupViews();
        // setupViews already fills the destination text for type 2; type 3 is filled here instead.
        if (mStartUpType == 3)
            mDestPosEdit.setText(mDestPoint.getName());

        setEditViewFocus();

        // The dialog is created before the listener is registered because both location callbacks
        // close mLoadingMyPosDlg.
        if (mStartUpType == 1) {
            mLoadingMyPosDlg = createLoadingDialog("正在定位...");
            registerLocationListener();
        }
    }

    private void setEditViewFocus() {
        // Highlighting is drawn by background only, since both edit boxes are non-focusable; the
        // focused drawable marks the endpoint that will receive the next value.
        if (mWhichFocused) {
            mMyPosEdit.setBackgroundResource(R.drawable.edit_bg);
            mDestPosEdit.setBackgroundResource(R.drawable.edit_bg_focus);
        } else {
            mMyPosEdit.setBackgroundResource(R.drawable.edit_bg_focus);
            mDestPosEdit.setBackgroundResource(R.drawable.edit_bg);
        }
    }

    /**
     * 绑定获取定位的监听
     */
    private void registerLocationListener() {
        MapLocationMgr.getInstance().registerSingleLocationListener(new OnLocationDataChangeListener() {

            @Override
            public void onLocationChanged(MapLocation location) {
                // A valid fix turns the start point into "my position" with the fix's coordinates
                // and floor id. The address, floor name and industry get the non-empty placeholder
                // "未知", so the point serialises into a full 7-field record.
                if (location != null && location.isValid()) {
                    Common.println("MapGotoActivity xionghy-location: " + location.toString());
                    mStartPoint.setName(getResources().getString(R.string.my_position_str));
                    mStartPoint.setX(location.getX());
                    mStartPoint.setY(location.getY());
                    mStartPoint.setFid(location.getFloorId());
                    mStartPoint.setMyLocation(true);
                    mStartPoint.setAddr("未知");
                    mStartPoint.setFloorName("未知");
                    mStartPoint.setIndustry("未知");

                    Common.println("xionghy-MapGotoActivity-onLocationChanged-mStartPoint: " + mStartPoint.toString());
                    mLoadingMyPosDlg.progressDialogClose();
                }
            }

            @Override
            public void onLocationStatus(int type) {
                // Any status report clears the start box and moves the highlight back to the
                // start. Only -2 adds a log line about failing to bind the location service.
                Common.println("MapGotoActivity xionghy-onLocationStatus-get location failed.");
                mMyPosName = "";
                mMyPosEdit.setText(mMyPosName);
                mWhichFocused = false;
                setEditViewFocus();
                mLoadingMyPosDlg.progressDialogClose();
                switch (type) {
                    case -1:
                        break;
                    case -2:
                        Common.println("MapActivity-onCreate-registerSingleLocationListener: 绑定定位Service失败");
                        break;
                }
            }
        });
    }

    private void setupViews() {

        mHeader = (Header) findViewById(R.id.go_there_header);
        mHeader.setHeaderText("到这去");
        mHeader.setRightText("搜索");
        // The keyboard is closed before finishing, so it does not stay open over the previous
        // screen.
        mHeader.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SystemInfoUtil.closeBoard(MapGotoActivity.this);
                finish();
            }
        });
        mHeader.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSearchClick();
            }
        });

        mExchangeView = findViewById(R.id.go_there_exchange);
        mExchangeView.setOnClickListener(this);

        mElevatorText = (TextView) this.findViewById(R.id.elevator_first);
        mEscalatorText = (TextView) this.findViewById(R.id.escalator_first);
        mStairesText = (TextView) this.findViewById(R.id.stairs_first);

        mMyPosEdit = (CleanEditText) this.findViewById(R.id.go_there_start_location_edit);
        mDestPosEdit = (CleanEditText) this.findViewById(R.id.go_there_stop_location_edit);
        // The boxes cannot be typed into. A point is chosen through the listener set with
        // setCleanOnClickListener, through history rows, or by location.
        mMyPosEdit.setFocusable(false);
        mDestPosEdit.setFocusable(false);

        addCleanListener();

        // Before MapChooseActivity opens, the focus flag is set, so onActivityResult routes the
        // returned point to the endpoint the user picked.
        mMyPosEdit.setCleanOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mWhichFocused = false;
                setEditViewFocus();
                Intent i = new Intent(MapGotoActivity.this, MapChooseActivity.class);
                MapGotoActivity.this.startActivityForResult(i, REQUEST_CODE);
            }
        });
        mDestPosEdit.setCleanOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mWhichFocused = true;
                setEditViewFocus();
                Intent i = new Intent(MapGotoActivity.this, MapChooseActivity.class);
                MapGotoActivity.this.startActivityForResult(i, REQUEST_CODE);
            }
        });

        mSearchHistoryListView = (ListView) findViewById(R.id.search_history_list);
        mSearchHistoryListView.setOnItemClickListener(this);

        // Type 3 fills the destination text later, in onCreate.
        if (mStartUpType == 1)
            mMyPosEdit.setText(mMyPosName);
        else if (mStartUpType == 2)
            mDestPosEdit.setText(mDestPoint.getName());

    }

    private View mStartClean, mStopClean;

    private void addCleanListener() {
        // Each clean view is looked up inside its own CleanEditText, so one id resolves to two
        // different views.
        mStartClean = mMyPosEdit.findViewById(R.id.clean);
        mStopClean = mDestPosEdit.findViewById(R.id.clean);

        mStartClean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing also resets the point to the unset state, so onSearchClick rejects it
                // until a new point is chosen.
                mMyPosEdit.setText("");
                mStartPoint.clean();
            }
        });

        mStopClean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDestPosEdit.setText("");
                mDestPoint.clean();
            }
        });

        // The preference views share the activity's onClick, which tells them apart by id.
        mElevatorText.setOnClickListener(this);
        mEscalatorText.setOnClickListener(this);
        mStairesText.setOnClickListener(this);
    }

    private void onSearchClick() {
        Common.println("xionghy-MapGotoActivity-onSearchClick-start: " + mStartPoint.toString());
        Common.println("xionghy-MapGotoActivity-onSearchClick-stop: " + mDestPoint.toString());
        // Both endpoints need strictly positive coordinates. Unset or cleaned points carry -1, so
        // they fail. For example, a start of (12.5, 30.0) with a cleaned destination of (-1, -1)
        // shows the error toast instead of searching.
        if (mStartPoint.getX() > 0 && mStartPoint.getY() > 0
                && mDestPoint.getX() > 0 && mDestPoint.getY() > 0) {
            Intent it = new Intent();
            String sStr = mStartPoint.asSaveString(),
                    eStr = mDestPoint.asSaveString();
            it.putExtra("start_point", sStr);
            it.putExtra("stop_point", eStr);

            // Type 3 opens MapActivity in path mode with the same two records and preference
            // instead of returning a result.
            if (mStartUpType == 3) {
                Intent intent2 = new Intent(this, MapActivity.class);
                intent2.putExtra("service_path", true);
                intent2.putExtra("start_point", sStr);
                intent2.putExtra("stop_point",eStr);
                intent2.putExtra("first_choose", mFirstChoose);
                startActivity(intent2);
                finish();
            } else {
                // Other start-up types hand both records and the preference back to the caller
                // under RESULT_CODE.
                it.putExtra("first_choose", mFirstChoose);
                setResult(RESULT_CODE, it);
                finish();
            }
        } else {
            Common.println("ShopGoThereAct-MapGotoActivity-Path data invalid.");
            Toast.makeText(getApplicationContext(),
                    "搜索参数出错，请重新选择.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on the edit boxes fall through without action.
        if (id == R.id.go_there_exchange) {
            exchangeMapPoint();
        } else if (id == R.id.go_there_start_location_edit
                || id == R.id.go_there_stop_location_edit) {
            // 输入框点击不在此处理
        } else if (id == R.id.elevator_first) {
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MapElevatorFirst,
                    getLocalClassName());
            // Each preference branch records a behaviour event, stores its code, and sets the top
            // compound drawable of all three views so that only the chosen one shows its
            // highlighted icon.
            mFirstChoose = ELEVATOR_FIRST;
            mElevatorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_elevator_hl, 0, 0);
            mEscalatorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_escalator, 0, 0);
            mStairesText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_step, 0, 0);
        } else if (id == R.id.escalator_first) {
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MapEscalatorFirst,
                    getLocalClassName());
            mFirstChoose = ESCALATOR_FIRST;
            mElevatorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_elevator, 0, 0);
            mEscalatorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_escalator_hl, 0, 0);
            mStairesText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_step, 0, 0);
        } else if (id == R.id.stairs_first) {
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MapStairsFirst, this.getLocalClassName());
            mFirstChoose = STAIRS_FIRST;
            mElevatorText.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_elevator, 0, 0);
            mEscalatorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_escalator, 0, 0);
            mStairesText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_step_hl, 0, 0);
        }
    }

    /**
     * 交换起始框的位置信息
     */
    private void exchangeMapPoint() {
             // 只有目的地有值：移到起点
             if (mStartPoint.isNull() && !mDestPoint.isNull()){
                 // Endpoints are copied through an asSaveString and setParams round trip rather
                 // than swapped as references. isMyLocation is not part of the record, so that
                 // flag does not travel with the copy.
                 mStartPoint.setParams(mDestPoint.asSaveString());
                 mDestPoint.clean();
                 
                 mMyPosEdit.setText(mStartPoint.getName());
                 mDestPosEdit.setText("");
             }
             // 只有起点有值：移到目的地
             else if (!mStartPoint.isNull() && mDestPoint.isNull()) {
                 mDestPoint.setParams(mStartPoint.asSaveString());
                 mStartPoint.clean();
                 
                 mDestPosEdit.setText(mDestPoint.getName());
                 mMyPosEdit.setText("");
             }
             // 两端都有值：互换
             else if (!mStartPoint.isNull() && !mDestPoint.isNull()) {
                 
                // The start record is saved first because setParams overwrites mStartPoint before
                // the destination is filled. When both points are unset, no branch runs.
                String startStr = mStartPoint.asSaveString();
                mStartPoint.setParams(mDestPoint.asSaveString());
                mDestPoint.setParams(startStr);

                mMyPosEdit.setText(mStartPoint.getName());
                mDestPosEdit.setText(mDestPoint.getName());
             }
    }

    @Override
    protected void onResume() {
        // The history list is re-read on every resume, so entries added on other screens show up.
        // The adapter is created once and only refreshed afterwards.
        mHistoryList = SearchHistoryData.getInstance(getApplicationContext()).getHistory();
        if (mHistoryAdapter == null) {
            mHistoryAdapter = new HistoryAdapter(
                    getApplicationContext(), mHistoryList, R.layout.search_history);
            mSearchHistoryListView.setAdapter(mHistoryAdapter);
        } else {
            mHistoryList = SearchHistoryData.getInstance(getApplicationContext()).getHistory();
            mHistoryAdapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        String str = mHistoryAdapter.getItem(pos);
        // A history row is parsed into a new MapPoint, which replaces the endpoint object. A row
        // that does not split into 7 fields leaves that endpoint with -1 coordinates, so search
        // then rejects it.
        MapPoint mp = new MapPoint(str);

        if (mWhichFocused) {
            mDestPosEdit.setText(mp.getName());
            mDestPoint = mp;
        } else {
            mMyPosEdit.setText(mp.getName());
            mStartPoint = mp;
        }
    }

    /**
     * 创建定位Loading对话框
     */
    private LoadingDialog createLoadingDialog(String str) {
        // The dialog is final so the cancel listener can reference it. It is set up through
        // progressDialogShowIsCancelable before being returned, and a click dismisses it.
        final LoadingDialog dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(this, str,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.progressDialogDismiss();
                    }
                });
        return dialog;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1005 either asks for a fresh location fix, when "my_position" is true, or carries
        // a point record in "choosed_shop".
        if (1005 == resultCode) {
            String str = data.getStringExtra("choosed_shop");
            boolean isMypos = data.getBooleanExtra("my_position", false);
            if (isMypos) {
                mLoadingDlgResult = createLoadingDialog("正在定位...");
                MapLocationMgr.getInstance().registerSingleLocationListener(new OnLocationDataChangeListener() {

                    @Override
                    public void onLocationStatus(int type) {
                        // Only status -1 is handled: it shows a toast and dismisses the dialog.
                        switch (type) {
                            case -1:
                                Toast.makeText(
                                        getApplicationContext(),
                                        "获取当前位置失败，请地图选点！", Toast.LENGTH_SHORT)
                                        .show();
                                mLoadingDlgResult.progressDialogDismiss();
                                break;
                        }
                    }

                    @Override
                        public void onLocationChanged(MapLocation location) {
                            if (location != null && location.isValid()) {
                                // The fix goes to whichever endpoint is highlighted and fills it
                                // the same way as the start-up fix, with "未知" placeholders.
                                if (mWhichFocused) {
                                    mDestPoint.setName(getResources().getString(R.string.my_position_str));
                                    mDestPoint.setX(location.getX());
                                    mDestPoint.setY(location.getY());
                                    mDestPoint.setFid(location.getFloorId());
                                    mDestPoint.setMyLocation(true);
                                    mDestPosEdit.setText(mDestPoint.getName());
                                    mDestPoint.setAddr("未知");
                                    mDestPoint.setFloorName("未知");
                                    mDestPoint.setIndustry("未知");
                                } else {
                                    mStartPoint.setName(getResources().getString(R.string.my_position_str));
                                    mStartPoint.setX(location.getX());
                                    mStartPoint.setY(location.getY());
                                    mStartPoint.setFid(location.getFloorId());
                                    mStartPoint.setMyLocation(true);
                                    mStartPoint.setAddr("未知");
                                    mStartPoint.setFloorName("未知");
                                    mStartPoint.setIndustry("未知");
                                    mMyPosEdit.setText(mStartPoint.getName());
                                }
                            }
                            // The dialog is dismissed after any location callback, whether or not
                            // the fix was valid.
                            mLoadingDlgResult.progressDialogDismiss();
                            }
                    });
            } else {
                if (mWhichFocused) {
                    // The point is cleaned before parsing, so a record that does not split into 7
                    // fields leaves the endpoint empty rather than holding its old values.
                    mDestPoint.clean();
                    mDestPoint.setParams(str);
                    mDestPosEdit.setText(mDestPoint.getName());
                } else {
                    mStartPoint.clean();
                    mStartPoint.setParams(str);
                    mMyPosEdit.setText(mStartPoint.getName());
                }
            }
        } else if (resultCode == RESULT_CODE_WITH_POINT) {
            String mapPointString = data.getStringExtra(MAP_CHOOSE_POINT);
            Common.println("xionghy-MapGotoActivity-MapPoint-" + mapPointString);
            if (mWhichFocused) {
                // Here there is no clean before setParams, so a malformed record keeps the
                // endpoint's previous values. A null name is shown as an empty box.
                mDestPoint.setParams(mapPointString);
                mDestPosEdit.setText(mDestPoint.getName() == null ? "" : mDestPoint.getName());
            } else {
                mStartPoint.setParams(mapPointString);
                mMyPosEdit.setText(mStartPoint.getName() == null ? "" : mStartPoint.getName());
            }
        }
    }

}
