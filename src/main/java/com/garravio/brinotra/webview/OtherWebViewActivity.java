/*
 * Hosts a web page named by the "url" and "title" intent extras and hands the loading to
 * WebViewAchieve. Three callbacks come back from it: link clicks go to StartActivityUtil, load
 * progress hides the loading indicator, and page titles update the header. onCreate must read
 * preActivity before getView, which copies it into the base class, and getView must run before
 * setData, which needs mWebView, url and mUrlList filled in. Toolbar buttons move through or
 * reload the WebView history. onActivityResult sends result code 1000 to redirectUrl and result
 * code 1234 to a QR check.
 */
package com.garravio.brinotra.webview;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivityForWebView;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.user.UserActivityV5;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.TemplateFour;

import org.json.JSONObject;

public class OtherWebViewActivity extends BaseActivityForWebView implements View.OnClickListener{
	private LinearLayout newBack;
	private LinearLayout newShare;
	public ImageView imageView;
	public LinearLayout loadingView;
	public LinearLayout loadfailedView;
	public LinearLayout noDataView;
	public ImageView rightImg;
	public TextView noDataText;
	private WebView mWebView;
	public AnimationDrawable draw;
	private ImageView webviewBack;
	private ImageView webviewRefresh;
	private ImageView webviewForward;
	private FrameLayout loadingViewAll;
	private WebViewAchieve mBaseOtherWebView;
	private TextView headerText;
	private StartActivityUtil startActivityUtil;
	private String url = "";
	
	private String preActivity = "";
	private String recivePreActivity = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_web_view_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		startActivityUtil=new StartActivityUtil(this);
		// Read before getView, because getView copies this value into the inherited
		// preActivityName.
		preActivity = getIntent().getStringExtra("preActivity");
		getView();
		setData();
		setOnClickListener();
	}
	private void getView(){
		url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		// The starting url is appended to mUrlList here, and setData later passes that same list
		// to WebViewAchieve.
		Common.setPreAction(url);
		mUrlList.add(url);
		preActivityName = preActivity;
		newBack=(LinearLayout)findViewById(R.id.new_back);
		newShare = (LinearLayout)findViewById(R.id.new_share);
		headerText=(TextView)findViewById(R.id.text);
		headerText.setText(title);
		rightImg=(ImageView)findViewById(R.id.right_img);
		webviewBack = (ImageView) findViewById(R.id.webview_back);
		webviewRefresh = (ImageView) findViewById(R.id.webview_refresh);
		webviewForward = (ImageView) findViewById(R.id.webview_forward);
		mWebView = (WebView)findViewById(R.id.webView);
		headerText=(TextView)findViewById(R.id.text);
		getLoadingView();
	}
	private void setOnClickListener(){
		newBack.setOnClickListener(this);
		webviewBack.setOnClickListener(this);
		webviewRefresh.setOnClickListener(this);
		webviewForward.setOnClickListener(this);
		newShare.setOnClickListener(this);
	}
	private void getLoadingView() {
		loadingViewAll =(FrameLayout)findViewById(R.id.loading_view);
		loadingView=(LinearLayout)findViewById(R.id.common_loading);
		loadfailedView=(LinearLayout)findViewById(R.id.common_loadfail);
		noDataView=(LinearLayout)findViewById(R.id.common_nodata);
		noDataText=(TextView)findViewById(R.id.common_nodata_text);
		imageView=(ImageView) findViewById(R.id.common_loading_anim);
		// The cast requires the loading image's drawable to be an AnimationDrawable, or a
		// ClassCastException is thrown; the animation starts as soon as the views are found.
		draw=(AnimationDrawable) imageView.getDrawable();
		draw.start();
	}
	/**
	 * Shows the overlay container, then the spinner when is is true or the failure panel when it
	 * is false; for example, setShowLoading(false) leaves loadingView GONE, loadfailedView VISIBLE
	 * and noDataView GONE. Tap listeners on the panels are cleared first.
	 */
	public void setShowLoading(boolean is) {
		loadingView.setOnClickListener(null);
		noDataView.setOnClickListener(null);
		loadingViewAll.setVisibility(View.VISIBLE);
		if (is) {
			loadingView.setVisibility(View.VISIBLE);
			loadfailedView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
			loadfailedView.setVisibility(View.VISIBLE);
		}
		noDataView.setVisibility(View.GONE);
	}
	private void setData(){
		Common.println("传入的url == " + url);
		mBaseOtherWebView = new WebViewAchieve(mUrlList,this,preActivity
				,mWebView, url, 
				new HomeWidgetUtil.IClickListener() {
					@Override
					public void clickListener(JSONObject jsonObject) {
						startActivityUtil.startActivity(jsonObject,null
								, null);
					}
				}, new TemplateFour.IDataLoadCompletedLinstener() {					
					@Override
					public void onDataLoadCompleted(int progress) {
						// Only a report of exactly 100 hides the spinner; intermediate values
						// leave it showing, and the outer loadingViewAll container is not touched.
						if(progress == 100){
							loadingView.setVisibility(View.GONE);
						}						
					}
				}, new TemplateFour.ITitleChangedLinstener() {					
					@Override
					public void onTitleChanged(String title) {
						headerText.setText(title);						
					}
				});		
	}

	
	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id; a view with any other id is ignored.
		if(v.getId()==R.id.new_back){
			finish();
		}else if(v.getId() == R.id.webview_back){
			goBack();
		}else if(v.getId() == R.id.webview_refresh){
			refreshWebview();
		}else if(v.getId() == R.id.webview_forward){
			goForward();
		}else if(v.getId() == R.id.new_share){
			Intent intent = new Intent(OtherWebViewActivity.this,UserActivityV5.class);
			startActivity(intent);
		}
	}
	public void goBack(){
		// The null and canGoBack checks make this do nothing at the start of the history;
		// goForward works the same way at the end.
		if(mWebView != null && mWebView.canGoBack()){
			mWebView.goBack();
		}
	}
	public void goForward(){
		if(mWebView != null && mWebView.canGoForward()){
			mWebView.goForward();
		}
	}
	public void refreshWebview(){
		if(mWebView != null){
			mWebView.reload();
		}
	}
	public void redirectUrl(){
		// Depends on setData having already created mBaseOtherWebView; it passes on whatever
		// onActivityResult last stored.
		mBaseOtherWebView.setClassName(recivePreActivity);
	}
	/**
	 * Offers two choices in a dialog. Type 1 opens MallEventWebViewActivity with the url, message,
	 * name, event id and this activity's class name. Any other type opens ShopDetailsActivityV4
	 * with the sid.
	 */
	MultiQRUtil.MultiQRCallBack mCallBack = new MultiQRUtil.MultiQRCallBack() {
		@Override
		public void MultiCallBack(final String url,final String message,final String name,final int eventID,final int eventSid) {
			new LoadingDialog().alertDialogCallback(OtherWebViewActivity.this,"消息",message,"进入活动详情","进入商户详情",new LoadingDialog.CallbackListener(){
				@Override
				public void callback(int type) {
					Intent loca=null;
					if(type==1){
						loca=new Intent(OtherWebViewActivity.this,MallEventWebViewActivity.class);
						loca.putExtra("url", url);
						loca.putExtra("msg", message);
						loca.putExtra("n", name);
						loca.putExtra("id", eventID);
						loca.putExtra("preActivity", getLocalClassName());
						startActivity(loca);
					}else{
						loca = new Intent(OtherWebViewActivity.this,ShopDetailsActivityV4.class);
						loca.putExtra("sid", eventSid);
						startActivity(loca);
					}
				}
			});			
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When data is null, recivePreActivity keeps its previous value, but redirectUrl still
		// runs.
		if(resultCode == 1000){
			if (data!= null) {
				recivePreActivity = data.getStringExtra("preActivity");
			}
			redirectUrl();
		} else if (resultCode == 1234) {
			// The "str" extra goes to MultiQRUtil.checkQR with both of the other arguments null.
			String str=data.getStringExtra("str");
			Common.println("str=="+str);
			MultiQRUtil mqu=new MultiQRUtil(OtherWebViewActivity.this);
			mqu.checkQR(str, null, null);
		}
	}

}
