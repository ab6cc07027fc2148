/*
 * Shows the mall's game and activity list fetched from the server, and sends each entry to its
 * handler. onCreate sets up the header, the prize button and the loading view, then getGameData
 * posts the list request. On success, setGameView rebuilds gameLin from the returned array, and
 * onRestart repeats the fetch whenever the user comes back. Type 8 entries become rows that either
 * launch an installed companion app found by haveGameApp or open a download page. Other entries
 * become tappable rows that open MallGameWebViewActivity for types 1 to 7. appList is shared
 * state: haveGameApp fills it, and the launch button later reads it.
 */
package com.garravio.brinotra.game;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.MallGameWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallGameActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout gameLin;// 游戏
    /**
     * Holds launcher entries for the one package haveGameApp searches for. Each call clears and
     * refills it. Launch rows read index 0, which exists whenever haveGameApp has just returned
     * true.
     */
    private ArrayList<AppInfo> appList;
    private LinearLayout back;// 返回键
    private LinearLayout prize;
    /**
     * Overlay covering the list while a request is pending or has failed. The response callback
     * hides it, and failure paths show it again.
     */
    private LoadingView mLoadingView;
    private ImageLoader mImageLoader;
    private final int GAME_LIST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_game);
        gameLin = (LinearLayout) findViewById(R.id.game_lin);
        TextView titleText = (TextView) findViewById(R.id.text);
        titleText.setText("游戏/活动");
        back = (LinearLayout) findViewById(R.id.new_back);
        prize = (LinearLayout) findViewById(R.id.new_share);
        prize.setVisibility(View.VISIBLE);
        appList = new ArrayList<MallGameActivity.AppInfo>();
        ImageView myTicketImg = (ImageView) findViewById(R.id.right_img);
        myTicketImg.setVisibility(View.INVISIBLE);
        TextView myPrizeText = (TextView) findViewById(R.id.right_text);
        myPrizeText.setText("我的奖品");
        // The prize text is hidden when the mid from Common equals any of the listed values and
        // shown for every other value. getMid is called again for each comparison, so adding a
        // value means adding another equals clause.
        if (Common.getMid(MallGameActivity.this).equals("89")
                || Common.getMid(MallGameActivity.this).equals("90")
                || Common.getMid(MallGameActivity.this).equals("91")
                || Common.getMid(MallGameActivity.this).equals("92")
                || Common.getMid(MallGameActivity.this).equals("93")
                || Common.getMid(MallGameActivity.this).equals("94")
                || Common.getMid(MallGameActivity.this).equals("95")
                || Common.getMid(MallGameActivity.this).equals("96")
                || Common.getMid(MallGameActivity.this).equals("97")
                || Common.getMid(MallGameActivity.this).equals("98")
                || Common.getMid(MallGameActivity.this).equals("105")
        ) {
            myPrizeText.setVisibility(View.GONE);
        } else {
            myPrizeText.setVisibility(View.VISIBLE);
        }
        // One ImageLoader is created per activity and passed to every row image request in
        // setGameView.
        mImageLoader = new DownImage(MallGameActivity.this).getImageLoader();
        back.setOnClickListener(this);
        prize.setOnClickListener(this);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // The spinner is on before the first request, so the screen shows loading rather than an
        // empty list.
        mLoadingView.setShowLoading(true);
        // Tapping the failure state reruns the same request, which also rebuilds the rows on
        // success.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGameData();
            }
        });

        getGameData();
    }

    /**
     * Plain holder for one launcher entry. versionCode and versionName keep their defaults because
     * haveGameApp never assigns them.
     */
    public class AppInfo {
        public int versionCode = 0;
        public String appname = "";
        public String activityname = "";
        public String packagename = "";
        public String versionName = "";
        public Drawable appicon = null;
    }

    /**
     * Rebuilds the list from scratch. removeAllViews runs first so a refresh from onRestart does
     * not append duplicates. If a required key is missing, a JSONException ends the loop, and the
     * rows already added stay on screen.
     */
    private void setGameView(JSONArray jsonArray) {
        gameLin.removeAllViews();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject childrenDatas = jsonArray.getJSONObject(i);
                // The type is read as an int here to choose the row kind, and as a string below
                // for the launch extras.
                if (childrenDatas.getInt("t") == 8) {
                    final String name = childrenDatas.getString("n");
                    final String type = childrenDatas.getString("t");
                    final String id1 = childrenDatas.getString("id");
                    View rowView = getLayoutInflater().inflate(
                            R.layout.game_app_item, null);
                    ImageView appImg = (ImageView) rowView
                            .findViewById(R.id.app_img);
                    TextView appName = (TextView) rowView
                            .findViewById(R.id.app_name);
                    Button appBt = (Button) rowView.findViewById(R.id.app_bt);

                    // haveGameApp rescans the installed apps for every type 8 row. The row
                    // therefore shows Launch or Download depending on the device state at build
                    // time.
                    if (haveGameApp()) {
                        appImg.setVisibility(View.VISIBLE);
                        appImg.setImageDrawable(appList.get(0).appicon);
                        appName.setText(name);
                        appBt.setText("启动");
                        appBt.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(appList
                                        .get(0).packagename, appList.get(0).activityname));
                                Bundle b = new Bundle();
                                // The extras string is plain key=value pairs joined by &. For
                                // example, type 8, id 12 and name Run give
                                // gameTypeId=8&gameId=12&gameName=Run&userToken= followed by the
                                // stored token.
                                b.putString("gameData", "gameTypeId="
                                        + type
                                        + "&gameId=" + id1 + "&gameName="
                                        + name
                                        + "&userToken="
                                        + UserData.getUserToken(MallGameActivity.this));
                                intent.putExtras(b);
                                startActivity(intent);
                            }
                        });
                    } else {
                        appName.setText(name);
                        appBt.setText("下载");
                        appBt.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // When the app is not installed, the button hands a fixed download
                                // address to Common.openUrl.
                                Common.openUrl(MallGameActivity.this, "http://update.shopapp.example/android/xiaogeniao.apk");
                            }
                        });
                    }
                    gameLin.addView(rowView);
                } else {
                    View rowView = getLayoutInflater().inflate(
                            R.layout.mall_game_item, null);
                    TextView gameName = (TextView) rowView
                            .findViewById(R.id.game_name);
                    TextView gameCount = (TextView) rowView
                            .findViewById(R.id.game_count);
                    TextView gameTime = (TextView) rowView
                            .findViewById(R.id.game_time);
                    NetworkImageView gameImg = (NetworkImageView) rowView.findViewById(R.id.game_img);

                    // Every non-type-8 entry must carry all eight keys c, n, t, u, id, p, st and
                    // et. A missing one throws and stops the rebuild.
                    String c = childrenDatas.getString("c");
                    String n = childrenDatas.getString("n");
                    String t = childrenDatas.getString("t");
                    String u = childrenDatas.getString("u");
                    String gid = childrenDatas.getString("id");
                    String p = childrenDatas.getString("p");
                    String st = childrenDatas.getString("st");
                    String et = childrenDatas.getString("et");

                    // Both dates are reformatted to year.month.day and shown as one range joined
                    // by a tilde.
                    st = Common.formatDateTime(st, "yyyy.MM.dd");
                    et = Common.formatDateTime(et, "yyyy.MM.dd");
                    gameName.setText(n);
                    gameCount.setText(c);
                    gameTime.setText(st + "~" + et);

                    // The network image is requested only when p is non-empty, at a size of 120 by
                    // 120.
                    if (p != null && !p.equals("")) {
                        DownImage.getInstance(MallGameActivity.this).batchDownloadImg(mImageLoader, gameImg, p, 120, 120);
                    }
                    // Tag layout: type@@url@@count@@id@@name
                    rowView.setTag(t + "@@" + u + "@@" + c + "@@" + gid + "@@" + n);

                    gameLin.addView(rowView);
                    // The handler reads its values back from the tag rather than from the loop
                    // locals. For example, the tag 3@@pageUrl@@5@@42@@Quiz splits into t 3, u
                    // pageUrl, c 5, gid 42 and n Quiz.
                    rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject obj = new JSONObject();
                            String t = v.getTag().toString().split("@@")[0];
                            String u = v.getTag().toString().split("@@")[1];
                            String c = v.getTag().toString().split("@@")[2];
                            String gid = v.getTag().toString().split("@@")[3];
                            String n = v.getTag().toString().split("@@")[4];

                            // Types 1 to 7 open the web view with the url, the game id and this
                            // activity's local class name as the caller. Any other type does
                            // nothing on tap.
                            if (t.equals("1") || t.equals("2") || t.equals("3") || t.equals("4") || t.equals("5") || t.equals("6") || t.equals("7")) {

                                Intent intent = new Intent(MallGameActivity.this, MallGameWebViewActivity.class);
                                intent.putExtra("url", u);
                                intent.putExtra("gid", gid);
                                intent.putExtra("preActivity", MallGameActivity.this.getLocalClassName());
                                startActivity(intent);

                            } else if (t.equals("8")) {


                            }

                        }
                    });
                }

            }
        } catch (JSONException e) {
            // A parse failure is only logged. The rows built before the bad entry remain.
            e.printStackTrace();
        }
    }

    /**
     * Queries every launcher activity, sorts them by display label, and adds each one whose
     * package matches the fixed name (ignoring case) to appList. Returns true if at least one
     * matched. The sort only decides which entry lands at index 0 when that package has several
     * launcher activities.
     */
    private boolean haveGameApp() {
        boolean gameApp = false;
        PackageManager pm = getPackageManager();
        Intent main_intent = new Intent(Intent.ACTION_MAIN, null);
        main_intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(main_intent, 0);
        Collections.sort(apps,
                new ResolveInfo.DisplayNameComparator(pm));
        // appList is created in onCreate. If it were null, the method would still scan and sort
        // but always return false.
        if (appList != null) {
            appList.clear();
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).activityInfo.packageName
                        .equalsIgnoreCase("com.sixdynasties.xiaogeniao")) {
                    gameApp = true;
                    String activityname = apps.get(i).activityInfo.name;
                    String pkg = apps.get(i).activityInfo.packageName;

                    String appname = (String) apps.get(i).activityInfo
                            .loadLabel(pm);
                    Drawable icon = apps.get(i).activityInfo
                            .loadIcon(pm);

                    AppInfo temp = new AppInfo();
                    temp.appname = appname;
                    temp.packagename = pkg;
                    temp.appicon = icon;
                    temp.activityname = activityname;
                    appList.add(temp);
                }
            }
        }

        return gameApp;
    }

    /**
     * Refetching here rebuilds the rows, so a companion app installed while away turns its
     * Download button into Launch.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getGameData();
    }

    /**
     * Posts an empty parameter map to Constant.GAME_LIST. A response with m equal to 1 counts as
     * success, and its d array holds the entries.
     */
    private void getGameData() {
        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(MallGameActivity.this).requestPost(Constant.GAME_LIST, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    JSONObject json = new JSONObject(response);
                    boolean result = false;
                    if (json.getInt("m") == 1) {
                        result = true;
                    }
                    // The overlay is hidden before branching and shown again only on the failure
                    // path.
                    mLoadingView.setVisibility(View.GONE);
                    if (result) {
                        if (json.getJSONArray("d").length() > 0) {
                            setGameView(json.getJSONArray("d"));
                        } else {
                            // A successful but empty list switches the overlay to its no-data
                            // state instead of leaving it hidden.
                            mLoadingView.setNoData();
                        }
                    } else {
                        // For every failure code except 14108, the spinner stops so the retry
                        // state can show. For 14108, the spinner keeps running while CheckCallback
                        // shows its toast.
                        if (json.getInt("m") != 14108) {
                            mLoadingView.setShowLoading(false);
                        }
                        mLoadingView.setVisibility(View.VISIBLE);
                        CheckCallback.Toast(MallGameActivity.this, json);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the spinner is stopped. The overlay keeps its current visibility, which on
                // first load is still visible.
                Common.println("error:" + error.getMessage());
                mLoadingView.setShowLoading(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back container closes this screen, and the prize container opens
        // MallGamePrizeListActivity.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            Intent intent = new Intent(MallGameActivity.this, MallGamePrizeListActivity.class);
            startActivity(intent);

        }
    }

}
