/*
 * Lets the user pick a shop: text typed or spoken into the field is posted to a shop-suggestion
 * endpoint, and the returned entries replace the list, which otherwise shows saved search history.
 * Tapping an entry saves it to history and returns it to the caller as a save string, the "my
 * position" button returns a flag, and the map button opens MapActivity and passes back the point
 * it returns. mListData is the list the adapter renders, and mHisData holds the history entries.
 * Each reset copies the history back into mListData and notifies the adapter. isVoice follows
 * whether the field is empty and decides what the icon beside it does.
 */
package com.garravio.brinotra.map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.SearchHistoryData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.garvotro.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles clicks, text changes, editor actions, list taps and speech-dialog results,
 * so all of them share the fields below.
 */
public class MapChooseActivity extends BaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, AdapterView.OnItemClickListener, RecognizerDialogListener {

    private static final String TAG = "MapChooseActivity";

    /**
     * Key of an int extra; only TYPE_MAP is sent here, when MapActivity is started, and TYPE_POS
     * and TYPE_SEARCH are not read in this class.
     */
    public static final String TYPE = "choose_type";
    public static final int TYPE_POS = 1;
    public static final int TYPE_SEARCH = 2;
    public static final int TYPE_MAP = 3;

    /**
     * Request code for MapActivity; onActivityResult never compares it and checks only the result
     * code.
     */
    public static final int REQUEST_CODE_SHOP_LIST_MAP = 1004;
    public static final String FLOOR_ID = "fid";
    public static final String NAME = "shop_name";
    public static final String SHOP_ID = "id";
    public static final String SHOP_POS_X = "shop_x";
    public static final String SHOP_POS_Y = "shop_y";
    private ImageView mCleanImg;
    private EditText mEdit;
    private Header mHeader;
    private Button mMyPosBtn, mMapChooseBtn;

    /**
     * CHOOSED_SHOP carries a MapPoint save string and MY_POS a boolean true; both go back under
     * RESULT_CODE_SHOP_ID, so the caller must tell them apart by which extra is present.
     */
    public static final String CHOOSED_SHOP = "choosed_shop";
    public static final String MY_POS = "my_position";

    public static final int RESULT_CODE_SHOP_ID = 1005;
    public static final int RESULT_CODE_SHOP_POINT = 1006;

    private ListView mSuggestListView;
    /**
     * mListData is only changed in place with clear and add, never reassigned, and every change is
     * followed by notifyDataSetChanged.
     */
    private List<MapPoint> mListData, mHisData;
    private HistoryAdapter mSuggestListAdapter = null;
    /**
     * Holds the "d" array of the last successful suggestion reply, which is handed straight to
     * parseSuggestData.
     */
    public JSONArray mArrayData = null;
    /**
     * Sent as "ps" with every suggestion request and never changed in this class.
     */
    private int ps = 10;
    /**
     * True while the field is empty, when the icon starts voice input; false once text is present,
     * when the icon clears the field.
     */
    public boolean isVoice = true;


    /**
     * Callback for the speech-user login started in onCreate; it only prints an error's stack
     * trace when login ends with one.
     */
    private SpeechListener listener = new SpeechListener() {
        @Override
        public void onData(byte[] arg0) {
        }

        @Override
        public void onEnd(SpeechError error) {
            if (null != error) {
                error.printStackTrace();
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.shop_choose);
        setupViews();
        initHistoryList();

        // Preferences named after the package; showIatDialog reads the recognizer sample rate from
        // them.
        mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Built from the app_id resource and shared by the recognizer dialog and the login call.
        mInitParams = "appid=" + getString(R.string.app_id);
        iatDialog = new RecognizerDialog(this, mInitParams);
        iatDialog.setListener(this);

        SpeechUser.getUser().login(this, null, null, mInitParams, listener);
        super.onCreate(savedInstanceState);
    }

    private void setupViews() {
        mEdit = (EditText) findViewById(R.id.choose_edit);
        mEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_title, 0, 0, 0);
        mCleanImg = (ImageView) findViewById(R.id.choose_clean);
        mCleanImg.setOnClickListener(this);

        mHeader = (Header) findViewById(R.id.shop_choose_header);
        mHeader.setHeaderText("搜索");
        mMyPosBtn = (Button) findViewById(R.id.shop_choose_mypos);
        mMapChooseBtn = (Button) findViewById(R.id.shop_choose_map_choose);
        mMyPosBtn.setOnClickListener(this);
        mMapChooseBtn.setOnClickListener(this);
        mSuggestListView = (ListView) findViewById(R.id.shop_choose_recommend_list);
        mSuggestListView.setOnItemClickListener(this);
        mHeader.setRightVisibility(View.GONE);
        mEdit.addTextChangedListener(this);
        mEdit.setOnEditorActionListener(this);
        mHeader.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemInfoUtil.closeBoard(MapChooseActivity.this);
                finish();
            }
        });
    }

    /**
     * Each saved history string is parsed by MapPoint's string constructor, keeping the order
     * getHistory returns, and then copied into mListData so the list first shows history.
     */
    private void initHistoryList() {
        mListData = new ArrayList<MapPoint>();
        mHisData = new ArrayList<MapPoint>();

        ArrayList<String> his = SearchHistoryData.getInstance(getApplicationContext()).getHistory();
        for (String hisStr : his) {
            MapPoint mp = new MapPoint(hisStr);
            mHisData.add(mp);
        }
        listClone(mHisData, mListData);
        mSuggestListAdapter = new HistoryAdapter(getApplicationContext(), mListData, R.layout.search_history, 1);
        mSuggestListView.setAdapter(mSuggestListAdapter);
        mSuggestListAdapter.notifyDataSetChanged();
    }

    /**
     * Shallow copy: dst is cleared and refilled with the same MapPoint references. If src and dst
     * were the same list, clear would empty it before the loop.
     */
    private void listClone(List<MapPoint> src, List<MapPoint> dst) {
        dst.clear();
        for (MapPoint po : src) {
            dst.add(po);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (v.getId()) {
            case R.id.choose_clean:
                // Text mode: clearing the field also fires onTextChanged, which repeats this reset
                // and posts a request with an empty name.
                if (!isVoice) {
                    mEdit.setText("");
                    mCleanImg.setImageResource(R.drawable.speak_style);
                    isVoice = true;
                    listClone(mHisData, mListData);
                    mSuggestListAdapter.notifyDataSetChanged();
                } else {
                    // Voice mode: the keyboard is hidden before the recognizer dialog opens.
                    SystemInfoUtil.closeBoard(this);
                    showIatDialog();
                }
                break;
            case R.id.shop_choose_mypos:
                Intent intent = new Intent();
                intent.putExtra(MY_POS, true);
                setResult(RESULT_CODE_SHOP_ID, intent);
                finish();
                break;
            case R.id.shop_choose_map_choose:
                SystemInfoUtil.closeBoard(this);
                if (id == R.id.shop_choose_map_choose) {
                    Intent intent1 = new Intent(this, MapActivity.class);
                    intent1.putExtra(TYPE, TYPE_MAP);
                    startActivityForResult(intent1, REQUEST_CODE_SHOP_LIST_MAP);
                }
                break;
            default:
                break;
        }
    }

/////////////讯飞语音////////////////
    // 语音听写对象
    private RecognizerDialog iatDialog;
    private SharedPreferences mSharedPreferences;
    private String mInitParams;


    /**
     * The sample rate comes from the stored preference string, for example "rate16k" selects
     * rate16k. A value that matches none of the four leaves the dialog's current rate unchanged.
     */
    public void showIatDialog() {
        iatDialog.setEngine("sms", "asr_ptt=0", null);
        String rate = mSharedPreferences.getString(getString(R.string.preference_key_iat_rate), getString(R.string.preference_default_iat_rate));
        if (rate.equals("rate8k")) {
            iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
        } else if (rate.equals("rate11k")) {
            iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
        } else if (rate.equals("rate16k")) {
            iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
        } else if (rate.equals("rate22k")) {
            iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
        }
        iatDialog.show();
    }


    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Emptying the field restores history at once. Non-empty text keeps the current entries
        // until a suggestion reply arrives.
        if (s.toString().length() == 0) {
            mCleanImg.setImageResource(R.drawable.speak_style);
            isVoice = true;
            listClone(mHisData, mListData);
            mSuggestListAdapter.notifyDataSetChanged();
        } else {
            mCleanImg.setImageResource(R.drawable.clean_style);
            isVoice = false;
        }
        // This runs on every keystroke, even when the field is emptied, so an empty name is also
        // posted to the suggestion service. A reply for text that is no longer in the field is
        // dropped, so a slow reply cannot replace the list belonging to newer text.
        requestSuggestShop(s.toString());
    }

    /**
     * Each object must have keys n, cn, bn, f, x, y and fid. Empty cn, bn or f values are replaced
     * by a fixed placeholder label, x and y are narrowed to float, and the int fid is stored as a
     * string.
     */
    private void parseSuggestData(JSONArray array) {
        mListData.clear();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String shopName = object.getString("n");
                String ind = object.getString("cn");
                String addr = object.getString("bn");
                String floorName = object.getString("f");
                MapPoint mp = new MapPoint();
                mp.setName(shopName);
                if (StringUtil.isEmpty(ind)) {
                    ind = "未知";
                }
                mp.setIndustry(ind);
                if (StringUtil.isEmpty(addr)) {
                    addr = "未知";
                }
                mp.setAddr(addr);
                if (StringUtil.isEmpty(floorName)) {
                    floorName = "未知";
                }
                mp.setFloorName(floorName);
                mp.setX((float) object.getDouble("x"));
                mp.setY((float) object.getDouble("y"));
                mp.setFid(object.getInt("fid") + "");
                mListData.add(mp);
            }
        } catch (JSONException e) {
            listClone(mHisData, mListData);
            e.printStackTrace();
        } finally {
            // An empty array also falls back to history, and the adapter is notified on every
            // path, including after an exception.
            if (mListData.size() <= 0) {
                listClone(mHisData, mListData);
            }
            mSuggestListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Makes the list visible and posts the page size and name to the suggestion endpoint; the
     * reply is handled on the listener below.
     */
    private void requestSuggestShop(final String name) {
        mSuggestListView.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ps", ps + "");
        params.put("n", name);
        WebAPI.getInstance(getApplicationContext()).requestPost(Constant.SHOPSUGGEST,
                params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        if (!name.equals(mEdit.getText().toString())) {
                            return;
                        }
                        Common.println("jdoe-suggest_result: " + result);
                        boolean isSuccess;
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only "m" equal to 1 counts as success, and any other value restores
                            // history. A body that is not JSON or has no "m" only prints the
                            // exception and leaves the list as it is.
                            isSuccess = json.getInt("m") == 1;
                            if (isSuccess) {
                                mArrayData = json.getJSONArray("d");
                                if (mArrayData != null) {
                                    parseSuggestData(mArrayData);
                                }
                            } else {
                                Common.println("HandleMessage-Get data failed.");
                                listClone(mHisData, mListData);
                                mSuggestListAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // Network failures leave the list as it is.
                    @Override
                    public void onErrorResponse(VolleyError err) {
                    }

                });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true marks every editor action as handled, so the keyboard's action key
        // triggers nothing further here.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // pos indexes mListData directly, which is the list the adapter was built with.
        MapPoint mp = mListData.get(pos);
        // setText fires onTextChanged, so one more suggestion request is posted before the
        // activity finishes.
        mEdit.setText(mp.getName());
        mSuggestListAdapter.notifyDataSetChanged();

        // The entry is saved to history in the same save-string form that is returned to the
        // caller.
        SearchHistoryData.getInstance(getApplicationContext()).setHistory(mp.asSaveString());
        Log.i(TAG, "jdoe-ItemClick-mp: " + mp.toString());
        Intent intent = new Intent();
        intent.putExtra(CHOOSED_SHOP, mp.asSaveString());
        setResult(RESULT_CODE_SHOP_ID, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // a point was picked on the map
        if (resultCode == 1001) {
            // For result code 1001 the returned intent is passed on unchanged under
            // RESULT_CODE_SHOP_POINT. Any other result keeps this screen open.
            setResult(RESULT_CODE_SHOP_POINT, data);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onEnd(SpeechError arg0) {
    }


    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
        // The text pieces of all results in the batch are joined in order. isLast is ignored, so
        // each batch overwrites the field.
        StringBuilder builder = new StringBuilder();
        for (RecognizerResult recognizerResult : results) {
            builder.append(recognizerResult.text);
        }
        final String res = builder.toString();
        if (!TextUtils.isEmpty(res)) {
            mEdit.setText(res);
            if (mEdit.getText().length() > 0) {
                // Puts the cursor after the recognized text.
                mEdit.setSelection(mEdit.getText().length());
            }
            // setText has already fired onTextChanged and a request for the same text, so this
            // posts a second one. Both match the field, so either reply may fill the list.
            requestSuggestShop(res);
        }

    }


}
