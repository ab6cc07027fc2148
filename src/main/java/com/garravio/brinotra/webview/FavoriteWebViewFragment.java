/*
 * Shows the favorites tab by letting TemplateFour build a view for the tab address and placing it
 * in webview_lin. onCreateView only inflates the layout and sets up the header. onActivityCreated
 * resolves the address, sets up the retry listener and loads the content. Item clicks go to
 * StartActivityUtil, and the loading view hides when TemplateFour reports a progress of 100.
 */
package com.garravio.brinotra.webview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.garravio.brinotra.widget.home.TemplateFour;

import org.json.JSONObject;

public class FavoriteWebViewFragment extends Fragment{
	private Activity mActivity;
	private View view;
	private LinearLayout webViewLin;
	private Header header;
	private LoadingView loadingpage;
	private TemplateFour templateFour;
	private StartActivityUtil startActivityUtil;
	private String url;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.favorite_webview, container, false);
		webViewLin = (LinearLayout) view.findViewById(R.id.webview_lin);
		header = (Header) view.findViewById(R.id.header);
		loadingpage = (LoadingView) view.findViewById(R.id.loadingpage);
		startActivityUtil = new StartActivityUtil(mActivity);
		
		webViewLin.setVisibility(View.VISIBLE);
		header.setHeaderText("我的最爱");
		header.setLeftVisibility(View.GONE);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadingpage.setShowLoading(true);
		// The address is resolved once here, and every retry reuses it.
		url = Common.getTabUrl(mActivity, HomeWidgetUtil.TAB_FAVORITE);
		
		// The load-failure view's click runs setData again, which rebuilds the content from
		// scratch.
		loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setData();
			}
		});
		
		setData();
	}
	
	
	private void setData(){
		Common.println("传入的url == " + url);
		templateFour = new TemplateFour(mActivity);
		// A new TemplateFour is built each time and the container is emptied first, so a retry
		// replaces the old view instead of stacking a second one.
		webViewLin.removeAllViews();
		webViewLin.addView(templateFour.initTemplateFour(url, false, new HomeWidgetUtil.IClickListener(){
			
			@Override
			public void clickListener(JSONObject jsonObject) {
				JSONObject jo = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW, jsonObject);			
				Common.println("jsonn == " + jo);				
				startActivityUtil.startActivity(jsonObject, null, null);
				
			}
			
		}, new TemplateFour.IDataLoadCompletedLinstener() {
			
			@Override
			public void onDataLoadCompleted(int progress) {
				Common.println("progress:" + progress);
				// Only an exact 100 hides the loading view; other values are just logged.
				if (progress == 100) {
					loadingpage.setVisibility(View.GONE);
				}
			}
		}, new TemplateFour.ITitleChangedLinstener() {
			
			// Title changes are ignored, so the header keeps its fixed text.
			@Override
			public void onTitleChanged(String title) {
			}
		}));
		
	}
	
	
	
}
