/*
 * Hosts a WebView that logs the user into a web shop and then opens one of several shop pages,
 * chosen by boolean intent extras. onCreate reads the extras and wires the header, loading view,
 * JavaScript bridge and clients. It then either posts the stored credentials plus a target address
 * to the login endpoint, or loads a queue page directly. Page script calls back through the bridge
 * named food to store a new login, sign out or close the screen. Login changes run on the main
 * thread and apply only while the current page's host matches one of this screen's own addresses.
 * Queue links opened from other pages start a new instance of this same activity.
 */
package com.garravio.brinotra.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;

import org.apache.http.util.EncodingUtils;

public class CydycFoodWebViewActivity extends BaseActivity implements
		View.OnClickListener {

	private WebView webView;
	private Header header;
	public LoadingView mLoadingView;

	/**
	 * Target addresses are appended after the url= parameter built by getParameters, except the
	 * queue addresses, which are loaded directly.
	 */
	private String urlDetailOpen = "http://food.mall.example/Supplier/Detail?";	//商家店铺页
	private String urlTakeoutOpen = "http://food.mall.example/Order/OrderListIndex?orderType=WaiMai";	//外卖列表页
	private String urlMenuOpen = "http://food.mall.example/Order/OrderListIndex?orderType=TangShi";	//堂食列表页
	private String urlBookOpen = "http://food.mall.example/Order/OrderListIndex?orderType=DingTai";	//订台列表页
	/**
	 * Ends in mobile=, so onCreate completes it with the stored phone before it is loaded.
	 */
	private String urlQueueOpen = "http://queue.example/api/web/client/mall/mine/?mobile=";	//取号列表页
	private String urlGroupOpen = "http://groupon.mall.example/wap/account/user/mygroup";	//团购列表页
	private String urlEvaluationOpen = "http://food.mall.example/Comment/CommentOrderListIndex?orderType=0";	//评价列表页
	private String urlPaymentOpen = "http://food.mall.example/Order/OrderListIndex?orderType=DirectPay";	//买单列表页
	private String urlOpen = "http://food.mall.example/";	//美食首页
	/**
	 * Login endpoint that every postUrl call targets; its host also counts as an own page in
	 * isOwnPage.
	 */
	private String url = "http://m.mall.example/open/user/AppDoLogin?";

	/**
	 * Page selectors; onCreate tests them in declaration order, the first true one wins, and the
	 * shop home page is the fallback.
	 */
	private boolean isDetail = false;
	private boolean isTakeout = false;
	private boolean isMenu = false;
	private boolean isBook = false;
	private boolean isQueue = false;
	private boolean isGroup = false;
	private boolean isEvaluation = false;
	private boolean isPayment = false;
	private boolean isFromHome = false;
	/**
	 * True only in the instance started from shouldOverrideUrlLoading, so queue links inside it
	 * load in place instead of starting yet another activity.
	 */
	private boolean isFromFoodQueue = false;
	private String ytsid = "";
	/**
	 * Counted in onPageFinished; the loading view is hidden when it reaches 2, although
	 * onProgressChanged also hides it on the first progress report.
	 */
	private int pageFinishCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cydyc_food_webview);
		
		// Missing extras read as false, so an intent with none of them lands on the shop home
		// page.
		isDetail = getIntent().getBooleanExtra("isDetail", false);
		isTakeout = getIntent().getBooleanExtra("isTakeout", false);
		isMenu = getIntent().getBooleanExtra("isMenu", false);
		isBook = getIntent().getBooleanExtra("isBook", false);
		isQueue = getIntent().getBooleanExtra("isQueue", false);
		isGroup = getIntent().getBooleanExtra("isGroup", false);
		isEvaluation = getIntent().getBooleanExtra("isEvaluation", false);
		isPayment = getIntent().getBooleanExtra("isPayment", false);
		isFromHome = getIntent().getBooleanExtra("isFromHome", false);
		isFromFoodQueue = getIntent().getBooleanExtra("isFromFoodQueue", false);
		
		webView = (WebView) findViewById(R.id.webView);
		header = (Header) findViewById(R.id.header);
		header.setLeftClickListener(this);
		header.setRightVisibility(View.GONE);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setShowLoading(true);

		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes signOn, signOut and finishWebView to page script as methods of the global object
		// food.
		webView.addJavascriptInterface(new CydycFoodJavaScriptInterface(),
				"food");
		webView.getSettings().setSupportZoom(true); // 支持缩放
		webView.getSettings().setBuiltInZoomControls(true); // 设置出现缩放工具

		// 禁止长按事件
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Activity progress runs from 0 to 10000, so a WebView progress of 45 becomes
				// 4500.
				mLoadingView.setVisibility(View.GONE);
				CydycFoodWebViewActivity.this.setProgress(newProgress * 100);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				header.setHeaderText(title);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Common.println("url == " + url);
				// A queue link reached from any other page starts a new instance flagged
				// isFromFoodQueue, with the link as urlOpen; inside that instance the flag is
				// true, so later links take the else branch.
				if (!isFromFoodQueue
						&& url.contains("http://queue.example/api/web/client/mall/")) {
					view.stopLoading();
					Intent intent = new Intent(CydycFoodWebViewActivity.this,
							CydycFoodWebViewActivity.class);
					intent.putExtra("isFromFoodQueue", true);
					intent.putExtra("urlOpen", url);
					CydycFoodWebViewActivity.this.startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pageFinishCount++;
				Common.println("n == " + pageFinishCount);
				// Only the second finish hides the view; any later finish leaves it as it is.
				if(pageFinishCount == 2){
					mLoadingView.setVisibility(View.GONE);
				}
			}
		});
		
		// Runs before the branches below, so the queue branch loads the completed address.
		urlQueueOpen = urlQueueOpen + UserData.getUserPhone(this);
		
		Common.println("========= urlQueueOpen: " + urlQueueOpen);
		
		if (isDetail) {	//商家店铺页
			
			ytsid = getIntent().getStringExtra("ytsid");
			
			// Body is the credential parameters followed by the target, e.g.
			// ...&type=1&mobile=...&password=...&url= then the detail address then
			// suppliercode=<ytsid>.
			String postData = getParameters() + urlDetailOpen + "suppliercode=" + ytsid;
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
			
		} else if (isTakeout) {	//外卖列表页
			
			Common.println("isTakeout");
			
			String postData = getParameters() + urlTakeoutOpen;
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
			
		} else if (isMenu) {	//堂食列表页
			
			Common.println("isMenu");
			
			String postData = getParameters() + urlMenuOpen;
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
			
		} else if (isBook) {	//订台列表页
			
			Common.println("isBook");
			
			String postData = getParameters() + urlBookOpen;
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
			
		} else if (isQueue) {	//取号列表页
			
			Common.println("isQueue");
			
			// Queue pages skip the login post, so the header is shown for navigation.
			header.setVisibility(View.VISIBLE);
			webView.loadUrl(urlQueueOpen);
			
		} else if (isGroup) {	//团购列表页
			
			Common.println("isGroup");
			
			String postData = getParameters() + urlGroupOpen;
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
			
		} else if (isEvaluation) {	//评价列表页
			
			Common.println("isEvaluation");
			
			String postData = getParameters() + urlEvaluationOpen;
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
			
		} else if (isPayment) {	//买单列表页
			
			Common.println("isPayment");
			
			String postData = getParameters() + urlPaymentOpen;
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
			
		} else if(isFromHome){
			Common.println("isFromHome");
			
			// The extra is required in this branch, because contains is called on it next.
			urlOpen = getIntent().getStringExtra("urlOpen");
			String postData = getParameters() + urlOpen;
			// Queue addresses skip the login post and are loaded directly, with the location and
			// mall parameters appended.
			if(urlOpen.contains("http://queue.example/api/web/client/mall/")){
				header.setVisibility(View.VISIBLE);
				urlOpen = urlOpen + add9NowParameters();
				webView.loadUrl(urlOpen);
			} else {
				webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
			}
			
		} else if(isFromFoodQueue){
			// Reached in the instance started from shouldOverrideUrlLoading; the link it passed is
			// loaded without logging in again.
			Common.println("isFromFoodQueue");
			header.setVisibility(View.VISIBLE);
			urlOpen = getIntent().getStringExtra("urlOpen");
			webView.loadUrl(urlOpen);
		} else {
			// Fallback when no selector is set: log in and open the shop home page.
			Common.println("美食");
			
			String postData = getParameters() + urlOpen;	//美食首页
			
			Common.println("mobile = " + UserData.getUserAccount(this));
			Common.println("url = " + url + EncodingUtils.getBytes(postData, "BASE64"));
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
		}
	}

	// 登录接口的POST参数，要打开的地址拼接在 url= 之后
	private String getParameters(){
		// Each value is URL-encoded except mid. The result ends with url= so callers append the
		// address to open.
		return "m=" + Uri.encode(UserData.getUserUID(this)) 
				+ "&token=" + Uri.encode(UserData.getUserToken(this)) 
				+ "&mid=" + Common.getMid(CydycFoodWebViewActivity.this) 
				+ "&type=1"
				+ "&mobile=" + Uri.encode(UserData.getUserAccount(this)) 
				+ "&password=" + Uri.encode(UserData.getUserPwd(this))
				+ "&url=";
	}

	// 只有本界面自己打开的站点的页面可以改变登录状态
	private boolean isOwnPage() {
		// String.valueOf turns a null current address into the text null. Its parsed host is null,
		// no own host equals it, and the method returns false.
		String host = Uri.parse(String.valueOf(webView.getUrl())).getHost();
		// Only hosts are compared, so any path on these hosts counts as an own page.
		for (String own : new String[] { url, urlOpen, urlDetailOpen, urlQueueOpen, urlGroupOpen }) {
			if (Uri.parse(own).getHost().equals(host)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses the last stored location, or 0 for both coordinates when there is none. If urlOpen
	 * already contains mobile, only latitude, longitude and mall are added; otherwise the account
	 * is put first as mobile=.
	 */
	private String add9NowParameters(){
		BaiduLocationAPI mBaidu = BaiduLocationAPI.getInstance(this);
    	String lat;
    	String lon;
    	
    	if (mBaidu.mBDLocation != null) {
    		lat = "" + mBaidu.mBDLocation.getLatitude();
        	lon = "" + mBaidu.mBDLocation.getLongitude();
		} else {
			lat = "0";
        	lon = "0";
		}
    	String addString;
    	if(urlOpen.contains("mobile")){
    		addString = "latitude=" + lat + "&longitude=" + lon + "&mall=10673";
    	} else {
    		addString = "mobile=" + UserData.getUserAccount(this) + "&latitude=" + lat + "&longitude=" + lon + "&mall=10673";
    	}
    	return addString;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rt = false;
		// Back walks the WebView history first and falls through to the default key handling only
		// when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			rt = true;
		} else {
			rt = super.onKeyDown(keyCode, event);
		}
		return rt;
	}

	/**
	 * Clears the WebView login state after sign-out: the session and all cookies, the two WebView
	 * databases, history, form data and cache.
	 */
	private void removeCookie() {
		CookieSyncManager.createInstance(CydycFoodWebViewActivity.this);
		CookieSyncManager.getInstance().startSync();
		// 与webView使用同一个CookieSyncManager，上面处理已经将cookie同步
		CookieManager.getInstance().removeSessionCookie();
		// 移除cookie
		CookieManager.getInstance().removeAllCookie();
		// 删除数据库中缓存
		CydycFoodWebViewActivity.this.deleteDatabase("webview.db");
		CydycFoodWebViewActivity.this.deleteDatabase("webviewCache.db");
		// 清空缓存
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The header's back button mirrors the back key: go back in history, or close the screen
		// when there is none.
		if (id == R.id.new_back) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	}
	
	class CydycFoodJavaScriptInterface {

		/**
		 * Bridge methods run on a WebView background thread, so the work is posted to the main
		 * looper, where isOwnPage can read webView. Null values are ignored. Otherwise the trimmed
		 * id and token are stored, user info is requested and a broadcast is sent through
		 * Receiver.
		 */
		@JavascriptInterface
		public void signOn(final String m, final String token) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Common.println("登陆成功");
					Common.println("m == " + m);
					if(m != null && token != null && isOwnPage()){
						UserData.setUserUID(CydycFoodWebViewActivity.this, m.trim());
						UserData.setUserToken(CydycFoodWebViewActivity.this, token.trim());
						WebAPI.getInstance(CydycFoodWebViewActivity.this).getUserInfo();
						Receiver receiver = new Receiver();
						receiver.sendBroadcastReceiver(CydycFoodWebViewActivity.this);
					}
				}
			});
		}

		@JavascriptInterface
		public void signOut() {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!isOwnPage()) {
						return;
					}
					Common.println("退出成功");
					UserData.exitLogin(CydycFoodWebViewActivity.this);
					removeCookie();
					Receiver receiver = new Receiver();
					receiver.sendSignOutBroadcastReceiver(CydycFoodWebViewActivity.this);
				}
			});
		}
		
		@JavascriptInterface
		public void finishWebView() {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					String url = webView.getUrl();
					if(url.contains("finishWebView") || url.contains("finishwebView") || url.contains("finishwebview")){
						finish();
					}
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
				}
			});
		}

	}


}
