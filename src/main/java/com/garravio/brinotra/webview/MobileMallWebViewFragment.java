/*
 * Hosts the mobile mall tab as a fragment that takes one of two display paths depending on what
 * Common.checkMall returns. On 89 the tab URL is rendered through a TemplateFour view placed
 * inside webViewLin, with a LoadingView that retries setData on failure and hides once progress
 * reaches 100. On 15 the plain WebView is shown instead: a logged-in user goes through wfjAuth
 * first, and its response replaces url before setView loads it, while a logged-out user loads the
 * default url directly. onCreateView must run before onActivityCreated, because it binds mActivity
 * and every view field that both paths use.
 */
package com.garravio.brinotra.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.garravio.brinotra.widget.home.TemplateFour;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileMallWebViewFragment extends Fragment {

    private WebView webview;
    private LoadingDialog dialog;
    private Activity mActivity;
    private View view;
    private LinearLayout webViewLin;
    private LoadingView loadingpage;

    /**
     * Default target, loaded by setView for a logged-out user on the 15 path; the 89 path
     * overwrites it with the tab URL, and a successful auth response overwrites it with the
     * returned url.
     */
    private String url = "http://www.store.example";

    /**
     * Replaced on every setData call, so a retry discards the previous template instance.
     */
    private TemplateFour templateFour;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before either branch because setView and the error listener in wfjAuth both call
        // into it; the 89 path never shows it.
        dialog = new LoadingDialog();
        // Only the return values 89 and 15 lead anywhere; any other value leaves both containers
        // at their layout visibility and loads nothing.
        if (Common.checkMall(getActivity())==89) {
            // Shows the waiting state until TemplateFour reports a completion of 100.
            loadingpage.setShowLoading(true);
            url =  Common.getTabUrl(mActivity, HomeWidgetUtil.TAB_MOBILE_MALL);
            webViewLin.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
            // Tapping the failure state rebuilds the whole template through setData with the same
            // url.
            loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setData();
                }
            });
            setData();

        }

        if (Common.checkMall(getActivity())==15) {
            webViewLin.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
            if (UserUtil.isLogin(mActivity)) {
                // setView is deferred here until the auth response arrives with m equal to 1.
                wfjAuth();
            } else {
                setView();
            }
        }

    }


    private void setData() {

        Common.println("传入的url == " + url);
        templateFour = new TemplateFour(mActivity);
        // Clearing first keeps a retry from stacking a second template below the first.
        webViewLin.removeAllViews();
        webViewLin.addView(templateFour.initTemplateFour(
                url,
                false,
                new HomeWidgetUtil.IClickListener() {
                    @Override
                    public void clickListener(JSONObject json) {
                        // Clicks inside the template are forwarded with APP_LOCATION_WEB_VIEW as
                        // their origin.
                        ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW, json);
                    }
                }, new TemplateFour.IDataLoadCompletedLinstener() {
                    @Override
                    public void onDataLoadCompleted(int completion) {
                        Common.println("progress:" + completion);
                        // Only the exact value 100 hides the loading page; intermediate values
                        // such as 60 are only logged.
                        if (completion == 100) {
                            loadingpage.setVisibility(View.GONE);
                        }
                    }
                }, new TemplateFour.ITitleChangedLinstener() {
                    @Override
                    public void onTitleChanged(String title) {
                    }
                }));
    }


    /**
     * 请求授权接口
     */
    public void wfjAuth() {
        // The stored user password is posted under the key "p" to WFJ_AUTH.
        Map<String, String> map = new HashMap<>();
        map.put("p", UserData.getUserPwd(mActivity));
        WebAPI.getInstance(mActivity).requestPost(Constant.WFJ_AUTH,
                map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        Common.println(str);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(str);
                            // Success requires m equal to 1, for example {"m":1,"url":...}; any
                            // other m, or a body that fails to parse or has no "url" (getString
                            // throws), ends in the catch, and nothing is loaded.
                            if (json.optInt("m") == 1) {
                                url = json.getString("url");
                                Common.println("url == " + url);
                                setView();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only closes the dialog, so the WebView stays empty.
                        dialog.progressDialogClose();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured here so that onActivityCreated and the callbacks share one Activity reference.
        mActivity = getActivity();
        view = inflater.inflate(R.layout.mobile_mall,
                container, false);
        webview = (WebView) view.findViewById(R.id.webView);
        webViewLin = (LinearLayout) view.findViewById(R.id.webview_lin);
        loadingpage = (LoadingView)view.findViewById(R.id.loadingpage);

        return view;
    }

    /**
     * Configures the plain WebView and loads url into it; the loading dialog stays up until
     * onPageFinished closes it.
     */
    public void setView() {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);

        dialog.progressDialogShow(mActivity, "加载中请耐心等待...",
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        MainActivity ma = (MainActivity) getActivity();

                    }
                });

        // Returning true consumes long presses, so the WebView's default long-press handling never
        // runs.
        webview.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Window progress runs from 0 to 10000, so a page progress of 50 becomes 5000.
                mActivity.setProgress(progress * 100);
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            // Every link is loaded into this same WebView instead of being handed to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every finished page, including later navigations, so it may close an
                // already closed dialog.
                dialog.progressDialogClose();
                super.onPageFinished(view, url);
            }

        });

        webview.loadUrl(url);
    }

    /**
     * On the 89 path nothing is ever loaded into webview, so this returns false there.
     */
    public boolean canGoBack(){
        Common.println(""+webview.canGoBack());
        return webview.canGoBack();
    }

    public void goBack(){
        webview.goBack();
    }

}
