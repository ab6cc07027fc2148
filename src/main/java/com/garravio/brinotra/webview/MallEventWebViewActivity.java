/*
 * Shows a mall event page in a WebView, first trying to get the device's location so the page
 * request can carry coordinates. onCreate reads the intent extras, sets up the WebView and then
 * calls showHtml. In showHtml, a successful fix loads the event URL, a failure retries, and
 * tapping the locating dialog skips straight to a POST of the event parameters. After each page
 * load the loading dialog closes and loadJSUrl may inject a script URL. Page scripts call back
 * through the PointEvent bridge to scan a QR code, whose result goes through MultiQRUtil and
 * mCallBack, or to open other app modules.
 */
package com.garravio.brinotra.webview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivityForWebView;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.food.FoodListActivityV2;
import com.garravio.brinotra.groupon.GrouponListActivity;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.movie.MovieListActivityV3;
import com.garravio.brinotra.park.CarParkListActivity;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.qr.MultiQRUtil.MultiQRCallBack;
import com.garravio.brinotra.sale.SaleListActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.shop.ShopListActivityV2;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Common.CoCallBack;
import com.garravio.brinotra.util.WebViewUtil;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.widget.header.Header;

import org.apache.http.util.EncodingUtils;

public class MallEventWebViewActivity extends BaseActivityForWebView implements OnClickListener {
	private Header header;
	private WebView webview;
	private LoadingDialog dialog;
	/**
	 * Result code handed back to the caller when the module a page asks for belongs to the calling
	 * screen; the intent's fragment extra names which one.
	 */
	public final static int MALL_EVENT = 700;
	private String mUrl = "";
	private String name = "";
	private String preActivity = "";
	/**
	 * Runs after a scanned QR code has been checked. Whichever alert button is pressed, the event
	 * page is re-posted with the same parameters as the locating dialog's skip path, plus the last
	 * lat and lng (still 0 if locating never succeeded). Any button other than position 1 also
	 * opens the shop details for sid.
	 */
	MultiQRCallBack mCallBack = new MultiQRCallBack() {
		public void MultiCallBack(String result, String message, String title, int id, int sid) {
			new LoadingDialog().alertDialogCallback(MallEventWebViewActivity.this, "消息", message, "知道了", "进入商户详情", new LoadingDialog.CallbackListener() {

				public void callback(int buttonPosition) {
					String postData = "&_at=" + Common.checkMall(MallEventWebViewActivity.this) + "&type=1&mid=" + Common.getMid(MallEventWebViewActivity.this) + "&id=" + eventId + "&m=" + UserData.getUserUID(MallEventWebViewActivity.this) + "&lat=" + lat + "&lng=" + lng;
					webview.postUrl(mUrl, EncodingUtils.getBytes(postData, "BASE64"));
					if (buttonPosition != 1) {
						Intent intent2 = new Intent(MallEventWebViewActivity.this, ShopDetailsActivityV4.class);
						intent2.putExtra("sid", sid);
						startActivity(intent2);
					}
				}
			});
		}
	};
	private int eventId;
	/**
	 * Filled only by a successful location callback in showHtml; they stay 0 otherwise.
	 */
	double lat = 0;
	double lng = 0;
	/**
	 * Passed to Common.getCoordinate on every locating attempt; set to 6 once the user taps the
	 * locating dialog.
	 */
	int locateTimes = 0;
	/**
	 * Set once the script URL has been injected in the normal case, so later page loads do not
	 * inject it again.
	 */
	private boolean JSloaded = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_event_webview);
		mUrl = this.getIntent().getStringExtra("url");
		// The list keeps the URL as passed in; only mUrl is rewritten by WebViewUtil.getUrl below.
		mUrlList.add(mUrl);
		preActivity = this.getIntent().getStringExtra("preActivity");
		mUrl = WebViewUtil.getUrl(this, mUrl, true);

		Common.println("url == " + mUrl);
		eventId = this.getIntent().getIntExtra("id", -1);
		name = this.getIntent().getStringExtra("n");
		webview = (WebView) this.findViewById(R.id.webview);
		header = (Header) this.findViewById(R.id.header);
		header.setHeaderText(name);
		header.setRightVisibility(View.INVISIBLE);
		header.setLeftClickListener(this);
		webview.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach EventJavaScriptInterface under the name PointEvent.
		webview.addJavascriptInterface(new EventJavaScriptInterface(), "PointEvent");

		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "加载中请耐心等待...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the first loading dialog closes the whole screen.
				finish();

			}
		});
		// Consumes every long press, so the WebView's own long-press handling never runs.
		webview.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Every navigation is loaded in this same WebView and reported as handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.progressDialogClose();
				// This runs on every finished load; loadJSUrl decides whether the script is
				// actually injected.
				loadJSUrl();
				super.onPageFinished(view, url);
			}
		});

		showHtml();

	}

	@Override
	protected void onDestroy() {
		webview.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compares resultCode, not requestCode, with 1234; the scanned text is read from the str
		// extra.
		if (resultCode == 1234) {
			String str = data.getStringExtra("str");
			MultiQRUtil mqu = new MultiQRUtil(this);
			mqu.checkQR(str, mCallBack, null);
		}
	}

	/**
	 * Shows a cancelable locating dialog and asks Common for coordinates. On success the event URL
	 * is loaded with a plain GET. On restart the dialog is dismissed and showHtml runs again, so
	 * locating repeats until it succeeds or the user taps the dialog. A tap posts the event
	 * parameters without coordinates.
	 */
	private void showHtml() {

		final LoadingDialog dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, "定位中...", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.progressDialogDismiss();
				String postData = "&_at=" + Common.checkMall(MallEventWebViewActivity.this) + "&type=1&mid=" + Common.getMid(MallEventWebViewActivity.this) + "&id=" + eventId + "&m=" + UserData.getUserUID(MallEventWebViewActivity.this);

				Common.println("postData: " + postData);
				webview.postUrl(mUrl, EncodingUtils.getBytes(postData, "BASE64"));
				locateTimes = 6;
			}

		});
		Common c = new Common(this);
		c.getCoordinate(this, locateTimes);
		c.setOnCallBackListener(new CoCallBack() {

			@Override
			public void restart() {

				dialog.progressDialogDismiss();
				Common.println("定位失败");
				showHtml();

			}

			public void getCoordinate(double mLat, double mLng) {

				dialog.progressDialogDismiss();
				Common.println("定位成功");
				lat = mLat;
				lng = mLng;
				webview.loadUrl(mUrl);

			}
		});

	}

	/**
	 * Methods page scripts can call as PointEvent. Each one posts its work as a Runnable rather
	 * than acting inside the bridge call.
	 */
	class EventJavaScriptInterface {

		@JavascriptInterface
		public void scanQR() {
			new Handler().post(new Runnable() {
				public void run() {
					Intent intent = new Intent(MallEventWebViewActivity.this, CaptureActivity.class);
					// Request code 1234; the scan screen's result arrives in onActivityResult.
					startActivityForResult(intent, 1234);
				}
			});
		}

		@JavascriptInterface
		public void openModule(final String moduleId) {
			Common.println("openModule:" + moduleId);
			new Handler().post(new Runnable() {
				public void run() {
					Common.println("str: " + moduleId);

					if (moduleId.equalsIgnoreCase("1")) {
						Intent intent = new Intent(MallEventWebViewActivity.this, ShopListActivityV2.class);
						startActivity(intent);
					} else if (moduleId.equalsIgnoreCase("2")) {
						Intent intent = new Intent();
						intent.putExtra("fragment", "activities");
						setResult(MALL_EVENT, intent);
						finish();
					} else if (moduleId.equalsIgnoreCase("3")) {
						Intent intent = new Intent(MallEventWebViewActivity.this, FoodListActivityV2.class);
						intent.putExtra("tag", "f");
						startActivity(intent);
					} else if (moduleId.equalsIgnoreCase("4")) {
						Intent intent = new Intent();
						intent.putExtra("fragment", "promotion");
						setResult(MALL_EVENT, intent);
						finish();

					} else if (moduleId.equalsIgnoreCase("5")) {
						Intent intent = new Intent(MallEventWebViewActivity.this, GrouponListActivity.class);
						startActivity(intent);
					} else if (moduleId.equalsIgnoreCase("6")) {
						if (new MallInfoDB(MallEventWebViewActivity.this).getMallInfo().isIndoorMap()) {
							Intent intent = new Intent(MallEventWebViewActivity.this, MapActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(MallEventWebViewActivity.this, "商场暂无室内地图", Toast.LENGTH_LONG).show();
						}
					} else if (moduleId.equalsIgnoreCase("7")) {
						Intent intent = new Intent(MallEventWebViewActivity.this, MovieListActivityV3.class);
						startActivity(intent);

					} else if (moduleId.equalsIgnoreCase("8")) {
						Intent intent = new Intent(MallEventWebViewActivity.this, MallVipCardMainActivity.class);
						startActivity(intent);

					} else if (moduleId.equalsIgnoreCase("9")) {
						Intent intent = new Intent(MallEventWebViewActivity.this, CarParkListActivity.class);
						startActivity(intent);

					} else if (moduleId.equalsIgnoreCase("10")) {
						Intent intent = new Intent(MallEventWebViewActivity.this, SaleListActivity.class);
						startActivity(intent);
					}

				}
			});

		}
	}

	/**
	 * When preActivity contains NewWebView or OtherWebView, the script URL built with false is
	 * loaded and JSloaded stays unset, so it is injected after every page load. In every other
	 * case, including a missing preActivity, the version built with true is loaded only once.
	 */
	private void loadJSUrl() {
		if (!JSloaded) {
			if (!TextUtils.isEmpty(preActivity)) {
				if (preActivity.contains("NewWebView") || preActivity.contains("OtherWebView")) {
					webview.loadUrl(Common.getJSUrl(this, false, null));
				} else {
					webview.loadUrl(Common.getJSUrl(this, true, null));
					JSloaded = true;
				}
			} else {
				webview.loadUrl(Common.getJSUrl(this, true, null));
				JSloaded = true;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;
		}
	}
}
