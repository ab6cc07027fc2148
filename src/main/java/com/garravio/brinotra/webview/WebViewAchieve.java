/*
 * Hosts a web page in a WebView and turns the page's link clicks into app actions. initView sets
 * up the view, installs the chrome and web clients, and loads the starting URL. Each clicked link
 * either goes to an external viewer (.apk), is loaded in place and recorded, or has its query
 * parsed and dispatched to payment, shake, location or phone handling, falling back to the item
 * click listener. Results reach the page as "javascript:" URLs that name callbacks taken from the
 * query, run only when isFunctionName accepts the name. The owner must forward onRestart, onPause
 * and onDestroy so the shake gates and sensor stay in step.
 */
package com.garravio.brinotra.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.media.Media;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.pay.WebWeiXinPayment;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.ShakeListener;
import com.garravio.brinotra.util.WebViewUtil;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.garravio.brinotra.widget.home.TemplateFour;
import com.garvotro.lib.bean.location.MapLocation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewAchieve {
	private WebView webview;
	/**
	 * Replaced in initView by the WebViewUtil.getUrl result, so redirectUrl's fallback uses the
	 * rewritten form.
	 */
	private String url = "";
	/**
	 * Overwritten on every link not loaded in place, so it always reflects the most recent such
	 * link and may be null.
	 */
	private String redirecturl = "";
	private String preActivity = "";
	
	/**
	 * The first constructor shares the caller's list by reference, so URLs loaded in place are
	 * appended to it; the second constructor keeps this private empty list.
	 */
	private ArrayList<String> mUrlList = new ArrayList<String>();
	private Activity mActivity;
	/**
	 * True only until a full-progress injection passes it to Common.getJSUrl, after which it is
	 * cleared; the NewWebView/OtherWebView branch always passes false and never clears it.
	 */
	private boolean isAddPreActivity = true;
	/**
	 * isShake follows the lifecycle (cleared in onPause, set in onRestart) and jsIsShake follows
	 * the page's /stopshake and /restartshake; onShake acts only when both are true.
	 */
	private boolean isShake = true, jsIsShake = true;
	/**
	 * Calls startapp.init() only if the page defines it, so running it on other pages does
	 * nothing.
	 */
	private String javaScript = "javascript:eval('if(window.startapp && window.startapp.init){ startapp.init(); }')";
	private TemplateFour.IDataLoadCompletedLinstener compleatedListener;// 进度条
	private TemplateFour.ITitleChangedLinstener titleChangedListener;// title
	private HomeWidgetUtil.IClickListener itemClickListener;// 跳转到其他页面
	private ShakeListener shake;
	private MediaPlayer media;
	
	private String recivePreActivity = "";

	/**
	 * Accepts a dotted identifier path such as "app.onShake" or "$cb" and rejects parentheses,
	 * quotes and spaces, so a callback name from a URL cannot add extra script to
	 * "javascript:name()".
	 */
	private static final Pattern FUNCTION_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

	/**
	 * All fields must be assigned before initView, because it loads the page at once; the second
	 * constructor leaves preActivity empty, so progress handling always takes its last branch.
	 */
	public WebViewAchieve(ArrayList<String> list, Activity activity, String preActivity, WebView webview, String url, HomeWidgetUtil.IClickListener itemClickListener, TemplateFour.IDataLoadCompletedLinstener compleatedListener, TemplateFour.ITitleChangedLinstener titleChangedListener){
		this.mUrlList = list;
		this.mActivity = activity;
		this.preActivity = preActivity;
		this.webview = webview;
		this.itemClickListener = itemClickListener;
		this.compleatedListener = compleatedListener;
		this.titleChangedListener = titleChangedListener;
		this.url = url;
		initView();
	}
	
	public WebViewAchieve(Activity activity, WebView webView, String url, HomeWidgetUtil.IClickListener itemClickListener, TemplateFour.IDataLoadCompletedLinstener compleatedListener, TemplateFour.ITitleChangedLinstener titleChangedListener){
		this.mActivity = activity;
		this.webview = webView;
		this.itemClickListener = itemClickListener;
		this.compleatedListener = compleatedListener;
		this.titleChangedListener = titleChangedListener;
		this.url = url;
		initView();
	}

	public void onRestart(){
		webview.loadUrl(javaScript);// 加载javascript
		isShake = true ;
	}

	public void onDestroy(){
		if(shake != null){
			shake.stop();
			shake.cancelVibrato();
		}
	}

	public void onPause(){
		isShake = false ;
	}


	private void initView(){
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false); 
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Common.println("title:::::::::::::::::::::::::" + title);
				titleChangedListener.onTitleChanged(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Every progress value is forwarded. Each report of 100, which can happen more
				// than once per page, loads the Common.getJSUrl script again.
				compleatedListener.onDataLoadCompleted(newProgress);
				if (newProgress == 100) {
					if(!TextUtils.isEmpty(preActivity)){
						// For example, a preActivity containing "NewWebView" always injects with
						// false and leaves isAddPreActivity unchanged.
						if(preActivity.contains("NewWebView") || preActivity.contains("OtherWebView")){
							webview.loadUrl(Common.getJSUrl(mActivity, false, recivePreActivity));
						}else{
							webview.loadUrl(Common.getJSUrl(mActivity, isAddPreActivity, recivePreActivity));
							isAddPreActivity = false ;
						}
					}else{
						webview.loadUrl(Common.getJSUrl(mActivity, isAddPreActivity, recivePreActivity));// 加载javascript
						isAddPreActivity = false ;
					}
				}
			}


			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		webview.setWebViewClient(new WebViewClient() { // 不使用浏览器打开


			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The suffix test is case-sensitive, so "x.APK" goes to reconstructionUrl.
				// Returning true for every URL means the WebView never navigates by itself;
				// in-place loads happen only through reconstructionUrl.
				if (url.endsWith(".apk")) {
					Uri uri = Uri.parse(url);
					Intent viewIntent = new Intent("android.intent.action.VIEW",uri);
					mActivity.startActivity(viewIntent);
				}
				else{
					reconstructionUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		Common.println("preActivity == " + preActivity);
		url = WebViewUtil.getUrl(mActivity, url, false);
		Common.println("loadUrl:" + url);
		webview.loadUrl(url);
	}


	/**
	 *
	 * 重构url
	 */
	private void reconstructionUrl(String url){
		try {
			// Decoded only for logging. A malformed percent escape throws
			// IllegalArgumentException, which is caught, and the undecoded url is used below
			// either way.
			String decodeurl = URLDecoder.decode(url, "UTF-8");
			Common.println("shouldOverrideUrlLoading:" + decodeurl);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		}
		boolean isLoad = WebViewUtil.isLoadUrl(mActivity, url);
		Common.println("redirecturl:" + redirecturl + "isLoad:" + isLoad);
		// WebViewUtil.isLoadUrl decides whether the link is loaded in place or treated as an
		// action link.
		if (isLoad) {
			url = WebViewUtil.getUrl(mActivity, url, false);
			webview.loadUrl(url);
			Common.setPreAction(url);
			mUrlList.add(url);
		} else {
			try {
				String parameters = Common.getQuery(url);
				Map<String, String> map = Common.getParseParameters(parameters);
				// "_url" wins; for example, "?_url=&redirecturl=x" yields "x".
				redirecturl = map.get("_url");
				if(TextUtils.isEmpty(map.get("_url"))){
					redirecturl = map.get("redirecturl");
				}
				// Only when no device or payment action matched is the raw query wrapped as
				// {"parameters": ...} and passed through ReconstructionUtil to the click listener.
				if(!isDevice(map)){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("parameters", parameters);
					JSONObject jo = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW, jsonObject);
					itemClickListener.clickListener(jo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void redirectUrl(){
		// Goes to the page's redirect target if one was given, otherwise back to the start URL.
		if(!TextUtils.isEmpty(redirecturl)){
			webview.loadUrl(WebViewUtil.getRedirectUrl(mActivity, redirecturl));
		}else{
			webview.loadUrl(WebViewUtil.getRedirectUrl(mActivity, url));
		}
	}

	public void setClassName(String key){
		recivePreActivity = key;
	}

	/**
	 * Returns true once any action starts. "/weixinpay" is matched on path alone, whatever the
	 * host. A "device" host with an unknown path returns false and falls through to the click
	 * listener.
	 */
	private boolean isDevice(Map<String, String> map){
		boolean isDevice = false;
		String host = map.get("host");
		String path = map.get("path");
		if(!TextUtils.isEmpty(path) && path.equals("/weixinpay")){
			isDevice = true;
			WebWeiXinPayment pay = new WebWeiXinPayment(mActivity, new PaymentV2.IPaymentResultListener() {

						@Override
						public void paymentResult(int payType, boolean isPayOk, String oid) {
							if(isPayOk){
								// Only success redirects; a failed payment leaves the page as it
								// is.
								redirectUrl();
							}

						}
					});
			pay.getWeixinPayData(map.get("payurl"));
		}
		if(!TextUtils.isEmpty(host) && host.equals("device")){
			if(!TextUtils.isEmpty(path) && path.equals("/shake")){
				isDevice = true;
				initShake(map.get("readycallback"),map.get("shakecallback"));
			}
			else if(!TextUtils.isEmpty(path) && path.equals("/stopshake")){
				isDevice = true;
				// The sensor stays registered; onShake just returns early until /restartshake.
				jsIsShake = false ;
			}
			else if(!TextUtils.isEmpty(path) && path.equals("/restartshake")){
				isDevice = true;
				jsIsShake = true ;
			}
			else if(!TextUtils.isEmpty(path) && path.equals("/wifilocation")){
				isDevice = true;
				wifiLocation(map.get("callback"));
			}else if(!TextUtils.isEmpty(path) && path.equals("/call")){
				isDevice = true;
				Common.callPhone(map.get("number"), mActivity);
			}
		}
		return isDevice ;
	}

	/**
	 * The ready callback runs at once if its name is valid. Any previous listener is stopped
	 * before it is replaced, so at most one listener is registered.
	 */
	private void initShake(String readycallbay, final String shakecallback){
		final String readycallbayScript = "javascript:" + readycallbay + "()";
		Common.println("启动:" + readycallbay + ":js:" + readycallbayScript);
		if (isFunctionName(readycallbay)) {
			webview.loadUrl(readycallbayScript);
		}
		if(shake != null){
			shake.stop();
			shake.cancelVibrato();
		}
		shake = new ShakeListener( mActivity, new ShakeListener.OnShakeListener() {
			
			@Override
			public void onShake() {
				if(!isShake || !jsIsShake){
					return ;
				}
				// Reuses the current player or creates one through getMedia.
				media = getMedia();
				try {
					media.prepare();
					media.start();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				final String shakecallbackScript = "javascript:" + shakecallback + "()";
				Common.println("摇:" + shakecallback + ":js:" + shakecallbackScript);
				if (isFunctionName(shakecallback)) {
					webview.loadUrl(shakecallbackScript);
				}

				// Listening pauses during the vibration. The Handler is bound to the calling
				// thread's looper, and after 2000 ms it stops the vibration, resumes listening,
				// and releases and clears the player, so the next shake gets a new one.
				shake.stop();
				shake.startVibrato(); // 开始 震动
				new Handler().postDelayed(new Runnable() {
					public void run() {
						shake.cancelVibrato();
						shake.start();
						if(media != null){
							media.release();
							media = null;
						}
					}
				}, 2000); // 2秒后停止
			}
		});
	}
	
	/**
	 * Null is rejected before matching, so a missing query parameter never produces a script.
	 */
	private static boolean isFunctionName(String name){
		return name != null && FUNCTION_NAME.matcher(name).matches();
	}

	/**
	 * Creates the player lazily and keeps it until the shake handler releases it and sets it to
	 * null.
	 */
	private MediaPlayer getMedia(){
		if(media == null){
			media = new Media().createLocalMp3(mActivity);
			media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					media.release();
				}
			});
		}
		return media;
	}

	private void wifiLocation(final String functionName){
		Common.println("单步定位:" + functionName);
		SingleLocation.getInstance(mActivity).requestLocation(new SingleLocation.SingleLocationListener() {

			@Override
			public void onSingleLocationLocation(boolean isIndoor, MapLocation loc) {
				SingleLocation.getInstance(mActivity).stopLocation();
				// Zero coordinates and an empty floor id mean failure. On success fid comes from
				// String.valueOf and is never empty, so the test below tells the two cases apart.
				float x = 0;
				float y = 0;
				String fid = "";
				if(isIndoor){
					if(loc != null && loc.isValid()){
						x = loc.getX();
						y = loc.getY();
						fid = String.valueOf(loc.getFloorId());
						System.out.println("x:" + x + ":y:" + y + ":fid:" + fid);
						Common.println("定位成功");
					}else{
						Common.println("定位失败");
					}
				}else{
					Common.println("定位失败");
				}
				SingleLocation.getInstance(mActivity).stopLocation();
				String locationCallbayScript = "";
				// The failure reply is {"success":0,"error":...}. The success reply is
				// {"success":1,"data":{buildingId, floorId, x, y}}, with buildingId from
				// Common.getMid. Either is passed as one single-quoted string argument.
				if (x == 0 && y == 0 && TextUtils.isEmpty(fid)) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("success", 0);
						jsonObject.put("error", "定位失败");
						locationCallbayScript = "javascript:" + functionName + "('" + jsonObject + "')";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						JSONObject itemJsonObject = new JSONObject();
						itemJsonObject.put("buildingId",Common.getMid(mActivity));
						itemJsonObject.put("floorId", fid);
						itemJsonObject.put("x", x);
						itemJsonObject.put("y", y);
						JSONObject jsonObjects = new JSONObject();
						jsonObjects.put("success", 1);
						jsonObjects.put("data", itemJsonObject);
						locationCallbayScript = "javascript:" + functionName + "('" + jsonObjects + "')";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Common.println("js:" + locationCallbayScript);
				// The name is checked after the script is built, so an invalid name drops the
				// reply.
				if (isFunctionName(functionName)) {
					webview.loadUrl(locationCallbayScript);
				}
			}
		});
	}
}
