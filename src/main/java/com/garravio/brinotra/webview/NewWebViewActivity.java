/*
 * Generic web page activity: reads the url, title and preActivity extras, binds the header and
 * loading views, then hands the WebView, the URL list and three callbacks to WebViewAchieve, which
 * drives the page. Title changes update the header, and the title 良食局 also shows a right-hand
 * button and requests a count that can reveal a marker line. Lifecycle calls are forwarded to
 * WebViewAchieve, and results from started activities either update its class name or pass a
 * scanned string to MultiQRUtil. Order in onCreate matters: getView must fill url and the views
 * before setData builds WebViewAchieve, and setOnClickListener needs newBack and newShare already
 * bound.
 */
package com.garravio.brinotra.webview;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivityForWebView;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.TemplateFour;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewWebViewActivity extends BaseActivityForWebView implements View.OnClickListener {

    private WebView mWebView;
    private String url = "";
    private LinearLayout newBack;
    private LinearLayout newShare;
    private FrameLayout loadingViewAll;

    /**
     * Public so that other code can switch states; setShowLoading toggles between the loading
     * panel and the load-failed panel.
     */
    public LinearLayout loadingView, loadfailedView, noDataView;
    public TextView noDataText;

    public ImageView imageView;

    public ImageView rightImg;

    public AnimationDrawable draw;
    private TextView headerText;
    private TextView line;

    /**
     * Stays null until setData; the lifecycle overrides check for null, but setClassName does not.
     */
    private WebViewAchieve mBaseOtherWebView;

    //    前一个页面
    private String preActivity = "";
    /**
     * Filled from a result Intent carrying resultCode 1000, then passed to
     * WebViewAchieve.setClassName.
     */
    private String recivePreActivity = "";
    private StartActivityUtil startActivityUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so inputs in
        // the page stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        startActivityUtil = new StartActivityUtil(this);
        preActivity = getIntent().getStringExtra("preActivity");
        preActivityName = preActivity;
        getView();
        setData();
        setOnClickListener();
    }

    private void getView() {
        url = getIntent().getStringExtra("url");
        Common.buryPrintln("url == " + url);
        Common.setPreAction(url);
        // The same list is passed to WebViewAchieve in setData.
        mUrlList.add(url);
        String str = getIntent().getStringExtra("title");
        newBack = (LinearLayout) findViewById(R.id.new_back);
        newShare = (LinearLayout) findViewById(R.id.new_share);
        headerText = (TextView) findViewById(R.id.text);
        line = (TextView) findViewById(R.id.line);
        headerText.setText(str);

        rightImg = (ImageView) findViewById(R.id.right_img);
        mWebView = (WebView) findViewById(R.id.webView);
        headerText = (TextView) findViewById(R.id.text);
        getLoadingView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mBaseOtherWebView != null)
            mBaseOtherWebView.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBaseOtherWebView != null)
            mBaseOtherWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBaseOtherWebView != null)
            mBaseOtherWebView.onDestroy();
    }

    private void setOnClickListener() {
        newBack.setOnClickListener(this);
        newShare.setOnClickListener(this);

    }

    private void getLoadingView() {

        loadingViewAll = (FrameLayout) findViewById(R.id.loading_view);
        loadingView = (LinearLayout) findViewById(R.id.common_loading);
        loadfailedView = (LinearLayout) findViewById(R.id.common_loadfail);
        noDataView = (LinearLayout) findViewById(R.id.common_nodata);
        noDataText = (TextView) findViewById(R.id.common_nodata_text);

        imageView = (ImageView) findViewById(R.id.common_loading_anim);

        // The image in common_loading_anim must hold an AnimationDrawable, or this cast throws;
        // the animation starts at once.
        draw = (AnimationDrawable) imageView.getDrawable();

        draw.start();
    }

    /*
     * 显示隐藏 loading 航所
     * 参数: show true，显示等待框  false,显示点击刷新框
     */
    public void setShowLoading(boolean show) {
        // Both branches keep the container visible and the no-data panel hidden; for example, show
        // false leaves only the load-failed panel on screen.
        loadingView.setOnClickListener(null);
        noDataView.setOnClickListener(null);
        loadingViewAll.setVisibility(View.VISIBLE);
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
            loadfailedView
                    .setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            loadfailedView
                    .setVisibility(View.VISIBLE);
        }
        noDataView.setVisibility(View.GONE);
    }

    private void setData() {
        Common.println("传入的url == " + url);
        mBaseOtherWebView = new WebViewAchieve(mUrlList, this, preActivity, mWebView, url, new HomeWidgetUtil.IClickListener() {
            @Override
            public void clickListener(JSONObject json) {
                startActivityUtil.startActivity(json, null, null);
            }
        }, new TemplateFour.IDataLoadCompletedLinstener() {
            @Override
            public void onDataLoadCompleted(int completion) {
                // Only the inner loadingView is hidden; loadingViewAll stays visible.
                if (completion == 100) {
                    loadingView.setVisibility(View.GONE);
                }
            }

        }, new TemplateFour.ITitleChangedLinstener() {
            @Override
            public void onTitleChanged(String title) {
                // Every title, even an empty one, still reaches setText; only the exact title 良食局
                // also reveals the share button, swaps its icon and calls getCount, and later
                // titles never hide the button again.
                if (!TextUtils.isEmpty(title)) {
                    if (title.equals("良食局")) {
                        newShare.setVisibility(View.VISIBLE);
                        rightImg.setImageResource(R.drawable.ic_liangshiju_msg);
                        getCount();
                    }
                }
                headerText.setText(title);
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            // Opens another instance of this activity on a fixed list page, using the test host
            // when getApi is true, and passes this class name as preActivity.
            Intent intent = new Intent(this, NewWebViewActivity.class);
            String url = "http://lapp.shop.example/mall/mallqalist?_mid=46";
            if (Constant.getApi()) {
                url = "http://test.lapp.shop.example/mall/mallqalist?_mid=46";
            }
            intent.putExtra("preActivity", getLocalClassName());
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * Does nothing when the WebView is null or has no history; goForward follows the same rule.
     */
    public void goBack() {
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }
    }

    public void goForward() {
        if (mWebView != null) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        }
    }

    public void refreshWebview() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public void setClassName() {
        mBaseOtherWebView.setClassName(recivePreActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Common.println("onActivityResult:::::::::");
        super.onActivityResult(requestCode, resultCode, data);
        // For code 1000 the returned preActivity is read only when data is present, but
        // setClassName runs either way and otherwise passes the previous value, which starts out
        // empty.
        if (resultCode == 1000) {
            if (data != null) {
                recivePreActivity = data.getStringExtra("preActivity");
            }
            setClassName();
        }
        //qr
        else if (resultCode == 1234) {
            // For code 1234 the string stored under "str" is handed to MultiQRUtil.checkQR.
            String str = data.getStringExtra("str");
            Common.println("str==" + str);
            MultiQRUtil mqu = new MultiQRUtil(NewWebViewActivity.this);
            mqu.checkQR(str, null, null);
        }
    }

    /**
     * Posts an empty parameter map; the line is shown only when m is 1 and d is above 0, for
     * example {"m":1,"d":3}, while a d of 0 or a missing d leaves it unchanged, and nothing here
     * hides it again.
     */
    private void getCount() {
        WebAPI.getInstance(this)
                .requestPost(Constant.LIANG_SHI_JU_GET_COUNT,
                        new HashMap<String, String>(), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String str) {
                                Common.println("getCount:" + str);
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(str);
                                    if (json.optInt("m") == 1) {
                                        if (json.optInt("d") > 0) {
                                            line.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Failures are only logged, so the marker line keeps its current
                                // state.
                                Common.println("getCount:" + error.getMessage());
                            }
                        });

    }
}
