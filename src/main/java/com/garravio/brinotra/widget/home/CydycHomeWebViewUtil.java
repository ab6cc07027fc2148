/*
 * Sets up a WebView for home-page content and decides where each tapped link goes. The given url
 * is rewritten by WebViewUtil.getUrl, JavaScript is enabled, zoom is turned off, and the page is
 * loaded. Every progress step is passed to the completion listener, and each finished page has its
 * fn_app script called. Tapped links whose host, or whose _url query value (raw or decoded), is on
 * a shop host open CydycFoodWebViewActivity. Other links load in the same WebView or become an app
 * navigation through ReconstructionUtil and StartActivityUtil.
 */
package com.garravio.brinotra.widget.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.util.WebViewUtil;
import com.garravio.brinotra.webview.CydycFoodWebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CydycHomeWebViewUtil {

    private WebView webview;
    private HomeWidgetUtil.IClickListener itemClickListener;
    private TemplateFour.ITitleChangedLinstener titleChangedListener;
    private TemplateFour.IDataLoadCompletedLinstener compleatedListener;
    private Context context;
    /**
     * Holds the url after WebViewUtil.getUrl has rewritten it; reload replaces it.
     */
    private String url = "";
    private boolean isFromHome;

    private StartActivityUtil startActivityUtil;

    /**
     * Stores every argument and then calls getView, so the page starts loading while the object is
     * being built. Link handling casts context to Activity, so an Activity must be passed.
     */
    public CydycHomeWebViewUtil(Context context,
                          WebView webview,
                          boolean isFromHome,
                          String url,
                          HomeWidgetUtil.IClickListener itemClickListener,
                          TemplateFour.IDataLoadCompletedLinstener compleatedListener,
                          TemplateFour.ITitleChangedLinstener titleChangedListener){
        this.context = context;
        this.webview = webview;
        this.itemClickListener = itemClickListener;
        this.titleChangedListener = titleChangedListener;
        this.compleatedListener = compleatedListener;
        this.url = url;
        this.isFromHome = isFromHome;
        startActivityUtil = new StartActivityUtil(context);
        getView();
    }

    private void getView(){
        Common.println("url == " + url);
        // The rewritten value overwrites the field, so the first loadUrl uses it.
        url = WebViewUtil.getUrl(context, url, false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 适应内容大小
        webview.getSettings().setLoadWithOverviewMode(true);

        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Common.println("newProgress == " + newProgress);
                // Called on every progress step, not only at 100, and compleatedListener must not
                // be null.
                compleatedListener.onDataLoadCompleted(newProgress);
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mUrl is only decoded for logging. A malformed percent escape makes decode throw
                // IllegalArgumentException, which is caught below, and then nothing is loaded for
                // that tap.
                String mUrl ;
                try {
                    mUrl = URLDecoder.decode(url, "UTF-8");
                    Common.println("mUrl1 == " + mUrl);

                    // Query parameters come from the raw link, not from the decoded mUrl.
                    String parameters = Common.getQuery(url);
                    Map<String, String> map = Common.getParseParameters(parameters);

                    // When the link has no query map, target stays null, and only the link's own
                    // host is checked.
                    String target = map != null ? map.get("_url") : null;
                    // The decoded check matters when target is still percent-encoded. For
                    // _url=https%3A%2F%2Fa.food.shop.example%2Fp, Uri.parse finds no host in the
                    // raw text, but the decoded form has host a.food.shop.example, which matches.
                    if (isShopHost(url) || isShopHost(target)
                            || (target != null && isShopHost(URLDecoder.decode(target, "UTF-8")))){
                        Intent intent = new Intent(context, CydycFoodWebViewActivity.class);
                        // The isFromHome extra is always true here, whatever the field holds.
                        intent.putExtra("isFromHome", true);
                        Common.println("jsonObject.optString(url) == " + target);
                        // urlOpen carries the raw _url value, or the link itself when it is the
                        // shop host and has no _url parameter.
                        intent.putExtra("urlOpen", target != null ? target : url);
                        context.startActivity(intent);
                    } else {
                        // WebViewUtil.isLoadUrl decides whether the link stays inside this
                        // WebView.
                        if (WebViewUtil.isLoadUrl((Activity) context, url)) {
                            webview.loadUrl(url);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                // Only the raw query string goes on, under "parameters", to be
                                // turned into an app location for StartActivityUtil.
                                jsonObject.put("parameters", parameters);
                                JSONObject jo = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW, jsonObject);
                                startActivityUtil.startActivity(jo, null, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // Always returns true, so the WebView never follows a link by itself; any
                // navigation happens only through the explicit calls above.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including pages loaded by reload and by link
                // taps.
                webview.loadUrl("javascript:fn_app()");
            }

        });
        Common.println("mUrl1 == " + url);
        webview.loadUrl(url);
    }

    /**
     * A null link or a url without a host gives false. The host is lowercased with Locale.US, so
     * "M.Food.Shop.Example" matches, while "xfood.shop.example" does not, because a subdomain
     * needs the leading dot.
     */
    private static boolean isShopHost(String link){
        if (link == null) {
            return false;
        }
        String host = Uri.parse(link).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("food.shop.example") || host.endsWith(".food.shop.example")
                || host.equals("tuan.shop.example") || host.endsWith(".tuan.shop.example");
    }

    public void reload(String mUrl){
        // Rewrites mUrl through getUrl in the same way as the constructor, and then replaces the
        // stored url.
        url = WebViewUtil.getUrl(context, mUrl, false);
        webview.loadUrl(url);
    }

    public void goBack(){
        // Moves back through this WebView's own history.
        webview.goBack();
    }
}
