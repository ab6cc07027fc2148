/*
 * Offers suggestions while the user types or dictates, then hands the final text to a result
 * screen. The type extra picks three things: the server endpoint used by search, how onItemClick
 * reads the chosen row, and which screen startActivity opens. Each text change, each voice result
 * and the initial text run search, and a reply that still matches the field replaces the list
 * adapter. Food replies are parsed by checkString into a list. The other types keep the raw
 * JSONArray in arrData, which onItemClick indexes by list position.
 */
package com.garravio.brinotra.search;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.SearchHistoryData;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.SearchHeader;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig.RATE;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.garvotro.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 边打字边联想搜索
 */
public class SearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener, RecognizerDialogListener, View.OnKeyListener, TextView.OnEditorActionListener, OnItemClickListener {

    public static final int SEARCH_RESULT_CODE = 1;
    /**
     * Holds the latest suggestion array for types 2, 3 and 5. onItemClick reads row data from it
     * by list position, so it must be the array behind the adapter on screen. Type 1 never sets
     * it.
     */
    public JSONArray arrData;
    public SearchHeader mHeader;
    /**
     * Set from the type extra in onCreate. A value other than 1, 2, 3 or 5 makes search and
     * onItemClick do nothing, and startActivity then only closes the screen.
     */
    public int type = 1;
    public final int SUGGEST = 0x3;
    public final int SHOPSUGGEST = 0x4;
    /**
     * Parsed food suggestions, rebuilt on each successful food reply.
     */
    List<JSONObject> list;
    private EditText edit;
    private ListView mListView;
    private SuggestAdapter mAdapter;
    private TextView text;
    private ImageView cancel, voice;
    private TextView search;
    private LinearLayout back, searchRight;
    private RecognizerDialog iatDialog;// 语音听写对象
    /**
     * App-private preferences, read in showIatDialog for the dictation sample rate.
     */
    private SharedPreferences mSharedPreferences;// 缓存对象
    /**
     * Speech init string built from the app_id resource; the dialog and the SpeechUser login both
     * use it.
     */
    private String mInitParams;// 初始化参数
    public static final String ENGINE_POI = "poi";// 引擎类型
    /**
     * Sent as the ps parameter of every suggestion request.
     */
    private int ps = 10;

    private List<JSONObject> checkString(String str) {
        str = str.replace("[", "");
        str = str.replace("]", "");
        str = str.replace("\"", "");
        // The separator is swapped in before "{" and "}" are stripped, because they are part of the
        // "},{" pattern.
        str = str.replace("},{", "@@");
        str = str.replace("{", "");
        str = str.replace("}", "");
        String[] arrStr = str.split("@@");
        List<JSONObject> list = new ArrayList<JSONObject>();
        try {
            for (int i = 0; i < arrStr.length; i++) {
                String[] param = arrStr[i].split(",");
                JSONObject json = new JSONObject();
                for (int j = 0; j < param.length; j++) {
                    String strkey = param[j].split(":")[0];
                    String strvalue = param[j].split(":")[1];
                    json.put(strkey, strvalue);
                }
                list.add(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        mHeader = (SearchHeader) findViewById(R.id.search_header);
        mHeader.setSearchText("搜索商家或品牌名称...");
        mHeader.setRightText("搜索");
        mHeader.setLeftClickListener(this);
        mHeader.setRightClickListener(this);
        // Header taps reach the same actions as the buttons: search submits through startActivity,
        // and voice hides the keyboard and opens dictation.
        mHeader.setSearchClickListener(new SearchHeader.searchClickLinstener() {
            @Override
            public void callback() {
                startActivity();
            }
        });
        mHeader.setVoiceClickListener(new SearchHeader.voiceClickLinstener() {
            @Override
            public void callback() {
                SystemInfoUtil.closeBoard(SearchActivity.this);
                showIatDialog();
            }
        });
        // The header holds both an editable field and a static text view; this screen shows the
        // editable one and hides the static one.
        edit = (EditText) mHeader.findViewById(R.id.new_edit);
        edit.setVisibility(View.VISIBLE);
        text = (TextView) mHeader.findViewById(R.id.new_text);
        text.setVisibility(View.GONE);
        cancel = (ImageView) mHeader.findViewById(R.id.new_clean);
        voice = (ImageView) mHeader.findViewById(R.id.new_voice);
        search = (TextView) mHeader.findViewById(R.id.search_right_text);
        searchRight = (LinearLayout) mHeader.findViewById(R.id.search_right);
        searchRight.setVisibility(View.VISIBLE);
        back = (LinearLayout) mHeader.findViewById(R.id.new_back);
        mListView = (ListView) findViewById(R.id.search_list);
        mListView.setOnItemClickListener(this);

        mSharedPreferences = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
        mInitParams = "appid=" + getString(R.string.app_id);
        // The dictation dialog reports back to this activity through onResults and onEnd.
        iatDialog = new RecognizerDialog(this, mInitParams);
        iatDialog.setListener(this);
        // The login outcome only reaches listener.onEnd, which prints any error. Nothing here
        // waits for the login before dictation can open.
        SpeechUser.getUser().login(this, null, null, mInitParams, listener);
        // Listeners are attached before the initial setText, so that call already goes through
        // onTextChanged.
        setOnClickListener();
        String str = getIntent().getStringExtra("str");
        String hint = getIntent().getStringExtra("hint");
        String speak = getIntent().getStringExtra("speak");
        // Result screens' voice buttons send speak=open, and it opens dictation at once, before
        // the text extras are applied.
        if (!TextUtils.isEmpty(speak) && speak.equals("open")) {
            SystemInfoUtil.closeBoard(this);
            showIatDialog();
        }
        // Type must be read before search(), which branches on it (setText already searches). The default is 1 (food).
        type = getIntent().getIntExtra("type", 1);
        edit.setText(str);
        edit.setHint(hint);
        // Puts the cursor after the prefilled text; the length check skips this when the extra is
        // null or empty.
        if (edit.getText().length() > 0) {
            edit.setSelection(edit.getText().length());
        }
        search(str);
        Common.println("type:::::::::::::" + type);
    }

    /**
     * Registers this activity for button clicks and as the field's TextWatcher and editor-action
     * listener.
     */
    private void setOnClickListener() {
        cancel.setOnClickListener(this);
        voice.setOnClickListener(this);
        search.setOnClickListener(this);
        back.setOnClickListener(this);
        edit.addTextChangedListener(this);
        edit.setOnEditorActionListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for every edit, including setText from onCreate, onClick and onResults. The clear
        // icon shows only while there is text, with the voice icon in its place otherwise. Zeroing
        // enterCount lets the next editor action submit again, and the whole current text is sent
        // for suggestions.
        if (s.toString().length() == 0) {
            cancel.setVisibility(View.GONE);
            voice.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.VISIBLE);
            voice.setVisibility(View.GONE);
        }
        enterCount = 0;
        search(s.toString());
    }

    // type: 1 美食, 2 商铺, 3 地图, 5 优惠
    private void search(String keywords) {
        if (type == 1) {
            suggestFood(keywords);
        } else if (type == 2 || type == 3) {
            suggestShops(keywords);
        } else if (type == 5) {
            suggestPromtion(keywords);
        }
    }

    // A reply for text that is no longer in the field is dropped, so a slow reply cannot
    // replace the suggestions of newer text.
    private boolean isStale(String keywords) {
        // A null keyword compares as empty text, so it matches an empty field.
        return !edit.getText().toString().equals(keywords == null ? "" : keywords);
    }

    /**
     * 餐饮和商铺类别
     *
     * @param keywords
     */
    private void suggestFood(final String keywords) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ps", ps + "");
        params.put("n", keywords);
        // A FoodSearch action is logged on each suggestion request, not only on submit.
        Common.uploadBehavior(getApplicationContext(), UserActionEnum.FoodSearch, getLocalClassName());

        // The reply arrives later on this listener. Each listener keeps the keywords it was sent
        // with, so isStale can compare them against the field at that moment.
        WebAPI.getInstance(this).requestPost(Constant.SUGGEST, params, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isStale(keywords)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // Only m equal to 1 updates the list, and any other value leaves the previous
                    // suggestions on screen. A missing or non-numeric m throws JSONException,
                    // which is printed.
                    boolean ret = json.getInt("m") == 1;
                    if (ret) {
                        list = new ArrayList<>();
                        // l is read as text and parsed by checkString. An empty list or [] keeps
                        // the fresh empty list, so the adapter is still reset and the old rows
                        // vanish.
                        String strList = json.getString("l");
                        if (!TextUtils.isEmpty(strList) && !strList.equals("[]")) {
                            list = checkString(strList);
                            mAdapter = new SuggestAdapter(SearchActivity.this, list, R.layout.shopcategory_item);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter = new SuggestAdapter(SearchActivity.this, list, R.layout.shopcategory_item);
                            mListView.setAdapter(mAdapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only printed, and the current suggestions stay as they are.
                Common.println("error:" + error.getMessage());
            }
        });
    }

    /**
     * 优惠类别
     *
     * @param keywords
     */
    private void suggestPromtion(final String keywords) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ps", ps + "");
        params.put("n", keywords);
        Common.uploadBehavior(getApplicationContext(), UserActionEnum.PromotionSearch, getLocalClassName());

        WebAPI.getInstance(this).requestPost(Constant.PROMOTION_SUGGEST, params, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isStale(keywords)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    boolean ret = json.getInt("m") == 1;
                    if (ret) {
                        // d must be an array. It replaces arrData before the adapter is built, so
                        // positions in onItemClick match the rows shown.
                        JSONArray arr = json.getJSONArray("d");
                        arrData = arr;
                        mAdapter = new SuggestAdapter(SearchActivity.this, arrData, R.layout.shopcategory_item);
                        mListView.setAdapter(mAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error:" + error.getMessage());
            }
        });
    }

    /**
     * 地图和商铺的搜索
     */
    private void suggestShops(final String keywords) {
        Common.uploadBehavior(getApplicationContext(), UserActionEnum.ShopSearch, getLocalClassName());
        Map<String, String> params = new HashMap<String, String>();
        params.put("ps", ps + "");
        params.put("n", keywords);
        WebAPI.getInstance(this).requestPost(Constant.SHOPSUGGEST, params, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isStale(keywords)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    boolean ret = json.getInt("m") == 1;
                    if (ret) {
                        // Types 2 and 3 both land here. onItemClick later reads id from these
                        // rows, and for type 3 also f, fid, n, x, y, cn and bn.
                        JSONArray arr = json.getJSONArray("d");
                        arrData = arr;
                        mAdapter = new SuggestAdapter(SearchActivity.this, arrData, R.layout.shopcategory_item);
                        mListView.setAdapter(mAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error:" + error.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_clean) {
            // Clearing the text also fires onTextChanged, which sets the same icons and asks for
            // suggestions for empty text.
            edit.setText("");
            cancel.setVisibility(View.GONE);
            voice.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.new_voice) {
            SystemInfoUtil.closeBoard(this);
            showIatDialog();
        } else if (v.getId() == R.id.search_right_text) {
            startActivity();
        } else if (v.getId() == R.id.new_back) {
            SystemInfoUtil.closeBoard(this);
            finish();
        }
    }

    @Override
    public void onEnd(SpeechError e) {
    }

    @Override
    public void onResults(ArrayList<RecognizerResult> arg0, boolean arg1) {
        // The pieces of one dictation are joined in order into one string; an empty result leaves
        // the field untouched.
        StringBuilder ret = new StringBuilder();
        for (RecognizerResult recognizerResult : arg0) {
            ret.append(recognizerResult.text);
        }
        String str = ret.toString();
        if (!TextUtils.isEmpty(str)) {
            // setText already runs search through onTextChanged, and the search call below sends a
            // second request for the same text. isStale passes both replies, since both match the
            // field.
            edit.setText(str);
            if (edit.getText().length() > 0) {
                edit.setSelection(edit.getText().length());
            }
            search(str);
        }
    }

    /**
     * 语音听写UI。
     */
    public void showIatDialog() {
        Common.uploadBehavior(getApplicationContext(), UserActionEnum.VoiceSearch, getLocalClassName());
        // The dialog object is created once in onCreate and is set up again here on every opening.
        iatDialog.setEngine("sms", "asr_ptt=0", null);
        // The rate comes from preferences, with the resource default as fallback. A stored value
        // other than the four names leaves the dialog's sample rate as it was.
        String rate = mSharedPreferences.getString(getString(R.string.preference_key_iat_rate),
                getString(R.string.preference_default_iat_rate));
        // 设置采样率
        if (rate.equals("rate8k")) {
            iatDialog.setSampleRate(RATE.rate8k);
        } else if (rate.equals("rate11k")) {
            iatDialog.setSampleRate(RATE.rate11k);
        } else if (rate.equals("rate16k")) {
            iatDialog.setSampleRate(RATE.rate16k);
        } else if (rate.equals("rate22k")) {
            iatDialog.setSampleRate(RATE.rate22k);
        }
        iatDialog.show();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }


    /**
     * Some keyboards send the editor action more than once for one press, for example IME_NULL on
     * key down and up. Only the first one starts a search, until onResume or a text change resets
     * the counter.
     */
    int enterCount = 0;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the search key and IME_NULL (a hardware Enter) submit. Other actions are ignored,
        // yet they are still reported as handled by returning true.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
            if (enterCount == 0) {
                startActivity();
            }
            enterCount++;
        }
        return true;
    }

    /**
     * 解决重复触发
     */
    @Override
    protected void onResume() {
        enterCount = 0;
        super.onResume();
    }

    /**
     * Receives the result of the SpeechUser login from onCreate; it acts only on errors, by
     * printing them.
     */
    private SpeechListener listener = new SpeechListener() {

        @Override
        public void onEvent(int arg0, Bundle arg1) {
        }

        @Override
        public void onData(byte[] arg0) {
        }

        @Override
        public void onEnd(SpeechError error) {
            if (error != null) {
                error.printStackTrace();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SystemInfoUtil.closeBoard(this);
        Intent intent = null;
        // Type 1 rows come from the list adapter, so the shop id is read from the tag on the row's
        // category-name view rather than from arrData. A non-numeric tag makes parseInt throw
        // NumberFormatException.
        if (type == 1) {
            TextView tv = (TextView) view.findViewById(R.id.shopcategory_item_categoryname);
            String sid = tv.getTag().toString();
            intent = new Intent(SearchActivity.this, ShopDetailsActivityV4.class);
            intent.putExtra("sid", Integer.parseInt(sid));
            startActivity(intent);
        } else if (type == 2) {
            try {
                // Types 2, 3 and 5 index arrData by position, which relies on arrData being the
                // array behind the shown adapter.
                JSONObject json = arrData.getJSONObject(position);
                intent = new Intent(SearchActivity.this, ShopDetailsActivityV4.class);
                intent.putExtra("sid", Integer.parseInt(json.getString("id")));
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 3) {
            try {
                JSONObject json = arrData.getJSONObject(position);
                Common.println("::::" + json);
                // Type 3 does not start MapActivity here. The intent only carries the chosen shop
                // back to the caller through setResult with SEARCH_RESULT_CODE.
                intent = new Intent(SearchActivity.this, MapActivity.class);
                intent.putExtra("sid", Integer.parseInt(json.getString("id")));
                intent.putExtra("floorname", json.getString("f"));
                intent.putExtra("floor", json.getString("fid"));
                intent.putExtra("strShopName", json.getString("n"));

                // The chosen shop is also saved to search history as a MapPoint. An empty cn or bn
                // is stored as the 未知 placeholder, and an x or y that does not parse as a float
                // throws NumberFormatException.
                MapPoint mp = new MapPoint();
                mp.setName(json.getString("n"));//名称
                mp.setFid(json.getString("fid"));
                mp.setFloorName(json.getString("f"));
                mp.setX(Float.valueOf(json.getString("x")));
                mp.setY(Float.valueOf(json.getString("y")));
                mp.setIndustry(StringUtil.isEmpty(json.getString("cn")) ? "未知" : json.getString("cn"));
                String addr = json.getString("bn");
                mp.setAddr(StringUtil.isEmpty(addr) ? "未知" : addr);
                SearchHistoryData.getInstance(this.getApplicationContext()).setHistory(mp.asSaveString());

                setResult(SEARCH_RESULT_CODE, intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 5) {
            try {
                JSONObject json = arrData.getJSONObject(position);
                // The same release switch used by PromotionListSearchActivity picks the details
                // screen, which gets the promotion id as pid.
                if (ReleaseConfig.isOldPreferential(this)) {
                    intent = new Intent(SearchActivity.this, PreferentialDetailsActivityV2.class);
                } else {
                    intent = new Intent(SearchActivity.this, PreferentialDetailsActivityV3.class);
                }
                intent.putExtra("pid", Integer.parseInt(json.getString("id")));
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void startActivity() {
        // Submits the typed text to the result screen for the current type. Empty text shows a
        // toast and keeps this screen open. Every non-empty submit ends by hiding the keyboard and
        // finishing, and types 1 and 2 also call finish inside their branch.
        if (TextUtils.isEmpty(edit.getText().toString())) {
            Toast.makeText(SearchActivity.this, "输入点什么再搜索！", Toast.LENGTH_LONG).show();
            return;
        }
        if (type == 3) {
            // Map mode opens MapSearchResultActivity with the text, unlike a tapped map
            // suggestion, which returns a result instead.
            Intent intent = new Intent(SearchActivity.this, MapSearchResultActivity.class);
            intent.putExtra("keywords", edit.getText().toString());
            startActivity(intent);
        } else if (type == 1) {
            Intent intent = new Intent(SearchActivity.this, FoodListSearchActivity.class);
            intent.putExtra("keywords", edit.getText().toString());
            startActivity(intent);
            finish();
        } else if (type == 2) {
            Intent intent = new Intent(SearchActivity.this, ShopListSearchActivity.class);
            intent.putExtra("keywords", edit.getText().toString());
            startActivity(intent);
            finish();
        } else if (type == 5) {
            Intent intent = new Intent(SearchActivity.this, PromotionListSearchActivity.class);
            intent.putExtra("keywords", edit.getText().toString());
            startActivity(intent);
        }
        SystemInfoUtil.closeBoard(SearchActivity.this);
        finish();
    }

}
