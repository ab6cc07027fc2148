/*
 * Shows the mall's daily picks list in a WebView and opens native detail screens when page scripts
 * ask for them. onCreate configures the WebView, exposes the dailyPick bridge, and loads a list
 * URL whose host depends on Constant.getApi and whose query carries the mall id. After each page
 * load the loading dialog closes and a script URL from Common.getJSUrl is injected. Bridge calls
 * either finish the screen or pick a detail activity by type, with the older-or-newer screen
 * choice made by ReleaseConfig.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.base.BaseActivityForWebView;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;

public class MallFeaturedAcitvity extends BaseActivityForWebView implements OnClickListener{
	private WebView webView;
	private LoadingDialog dialog;
	private TextView text;
	private LinearLayout back;
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mall_featured_push);
		
		webView = (WebView) this.findViewById(R.id.push_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.addJavascriptInterface(new NotificationJavaScriptInterface(),"dailyPick");
		dialog = new LoadingDialog();
		// Cancelling the loading dialog does nothing; the dialog only closes when a page finishes.
		dialog.progressDialogShow(this, "加载中请耐心等待...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// Consumes long presses so the WebView's default long-press handling does not run.
		webView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open in this WebView rather than leaving the screen.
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
				// Injected after every finished load, with no once-only guard.
				webView.loadUrl(Common.getJSUrl(MallFeaturedAcitvity.this, true, null));
				super.onPageFinished(view, url);
			}
		});



		String url = "";
		 // Constant.getApi selects the test host; otherwise the production host is used. Both URLs
		 // pass type=1 and the current mid.
		 if (Constant.getApi()) {
			 url = "http://test.m.shop-portal.example/selected/list?type=1&mid="+Common.getMid(this);
        } else {
			 url = "http://m.shop-portal.example/selected/list?type=1&mid="+Common.getMid(this);
        }
		// Records the list URL in the base class's URL list before loading it.
		mUrlList.add(url);
		Common.println("url::::::::"+url);
		webView.loadUrl(url);
		
		back = (LinearLayout) this.findViewById(R.id.new_back);
		text = (TextView) this.findViewById(R.id.text);
		// The title is fixed text, not taken from the page.
		text.setText("每日精选");
		back.setOnClickListener(this);
	}
	/**
	 * Exposed to page scripts as dailyPick.
	 */
	class NotificationJavaScriptInterface {

		@JavascriptInterface
		public void NotificationQuit(){
				new Handler().post(new Runnable(){
					public void run(){
						finish();
					}
				});
			
		}
		
		@JavascriptInterface
		public void gotoActivity(final String type,final String id){
			Common.println("gotoActivity" + ":type:" + type + ":id:" + id);
				new Handler().post(new Runnable(){
					public void run(){
						if(TextUtils.isEmpty(type)||TextUtils.isEmpty(id)){
							finish();
						}else{
							if(type.equals("1")){
								Intent intent;
								if (ReleaseConfig.isOldActivity(MallFeaturedAcitvity.this)) {
									intent = new Intent(MallFeaturedAcitvity.this, ActivitiesDetailsActivityV3.class);
								} else {
									intent = new Intent(MallFeaturedAcitvity.this, ActivitiesDetailsActivityV4.class);
								}
								intent.putExtra("pid",Integer.parseInt(id));
								startActivity(intent);
							}else if(type.equals("2")){

								Intent intent; 
								if (ReleaseConfig.isOldPreferential(MallFeaturedAcitvity.this)) {
									intent = new Intent(MallFeaturedAcitvity.this,
											PreferentialDetailsActivityV2.class);
								} else {
									intent = new Intent(MallFeaturedAcitvity.this,
											PreferentialDetailsActivityV3.class);
								}
								intent.putExtra("pid",Integer.parseInt(id));
								startActivity(intent);
							}else if(type.equals("3")){

								Intent intent = new Intent(MallFeaturedAcitvity.this,DetailsActivity_v2.class);
								intent.putExtra("gid",Integer.parseInt(id));
								startActivity(intent);
							}else if(type.equals("4")){

								Intent intent = new Intent(MallFeaturedAcitvity.this,DetailsActivity_v2.class);
								intent.putExtra("gid",Integer.parseInt(id));
								startActivity(intent);
							}else if(type.equals("5")){
							}

						}
						
					}
				});
			
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The header's back button closes the screen.
		case R.id.new_back:
			finish();
			break;

		}
	}
}
