/*
 * Shows a service page in a WebView through WebViewAchieve, with the header's left button hidden.
 * Page scripts get a "server" object that can open the map to an information desk or place a phone
 * call. onCreateView inflates the layout and registers that object. onActivityCreated then creates
 * the progress dialog in setView and builds WebViewAchieve in setData, so the dialog exists before
 * the progress callback closes it. Bridge calls are posted to the main thread and act only while
 * the WebView's current page has the same scheme and host as url.
 */
package com.garravio.brinotra.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.map.MapGotoActivity;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.TemplateFour;

import org.json.JSONObject;

public class ServiceWebViewFragment extends Fragment implements View.OnClickListener{
	private View view;
	private WebViewAchieve mBaseOtherWebView;
	private Activity mActivity;
	private StartActivityUtil startActivityUtil;
	private WebView webview;
	private String url = "http://m.portal.example/home/service";
	private Header header;
	private LoadingDialog dialog;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setView();
		setData();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		startActivityUtil=new StartActivityUtil(mActivity);
		view = inflater.inflate(R.layout.service_webview,container,false);
		header = (Header) view.findViewById(R.id.header);
		header.setLeftVisibility(View.GONE);
		webview = (WebView) view.findViewById(R.id.webView);
		// Registered before setData loads the page, so the page's scripts can see the "server"
		// object.
		webview.addJavascriptInterface(new ServerJavaScriptInterface(), "server");
		return view;
	}
	public void setView(){
		
		// Must be assigned before setData, since the progress callback there closes this dialog at
		// 100.
		dialog = new LoadingDialog();
		dialog.progressDialogShow(mActivity, "加载中请耐心等待...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MainActivity activity = (MainActivity)getActivity();
			}
		});
	}
	
	private void setData(){
		Common.println("传入的url == " + url);
		mBaseOtherWebView = new WebViewAchieve(mActivity
				,webview, url,
				new HomeWidgetUtil.IClickListener() {
					@Override
					public void clickListener(JSONObject jsonObject) {
						startActivityUtil.startActivity(jsonObject,null
								, null);
					}
				}, new TemplateFour.IDataLoadCompletedLinstener() {					
					@Override
					public void onDataLoadCompleted(int progress) {
						if(progress == 100){
							dialog.progressDialogClose();
						}						
					}
				}, new TemplateFour.ITitleChangedLinstener() {					
					@Override
					public void onTitleChanged(String title) {
						header.setHeaderText(title);						
					}
				});		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.new_back){
			MainActivity activity = (MainActivity)getActivity();
		}
	}
	
	class ServerJavaScriptInterface{
	    @JavascriptInterface
	    public void startInformationDesk(final String fid ,final String dx ,final String dy){
	    	System.out.println("devuser-fid: "+fid+"; "+dx+"--"+dy);
	    	new Handler(Looper.getMainLooper()).post(new Runnable() {
	    		@Override
	    		public void run() {
					if (!isTrustedPage()) return;
					startMapGotoActivity(fid,dx,dy);
	    		}
	    	});
	    }

	    @JavascriptInterface
		public void startCalling (final String phone){
	    	System.out.println("devuser-phoneNumber:"+phone);
	    	new Handler(Looper.getMainLooper()).post(new Runnable() {
	    		
	    		@Override
	    		public void run() {
	    			if (!isTrustedPage()) return;
	    			Common.callPhone(phone, mActivity);
	    		}
	    	});
	    	
	    	
	    }
	    
	    /**
	     * dx and dy must be decimal strings, or Float.valueOf throws NumberFormatException. The
	     * point's address, name, industry and floor are fixed values, and the point is passed as
	     * the "map_choosed_point" string.
	     */
	    private void startMapGotoActivity(String fid,String dx,String dy){
	        final MapPoint mp = new MapPoint();
	        mp.setFid(fid);
	        mp.setX(Float.valueOf(dx));
	        mp.setY(Float.valueOf(dy));
	        mp.setAddr("未知");
	        mp.setName("服务台");
	        mp.setIndustry("公共设施");
	        mp.setFloorName("未知");
	        
	        Intent it = new Intent(mActivity, MapGotoActivity.class);
	        it.putExtra("name", mp.getName());
	        it.putExtra("request_type", 3);
	        
	        it.putExtra("map_choosed_point", mp.asSaveString());
	        mActivity.startActivity(it);
	    }
	   
	}
	
	
	
	/**
	 * Compares only scheme and host, ignoring case. A page on the same host under another path
	 * passes, while a page on any other host, or no loaded page, fails.
	 */
	private boolean isTrustedPage(){
		String current = webview == null ? null : webview.getUrl();
		if (current == null) return false;
		Uri cur = Uri.parse(current);
		Uri expected = Uri.parse(url);
		return expected.getScheme().equalsIgnoreCase(cur.getScheme())
				&& expected.getHost().equalsIgnoreCase(cur.getHost());
	}
	
	/**
	 * Relies on onCreateView having assigned webview; the result is logged before it is returned.
	 */
	public boolean canGoBack(){
		Common.println(""+webview.canGoBack());
		return webview.canGoBack();
	}
	
	public void goBack(){
		webview.goBack();
	}
}
