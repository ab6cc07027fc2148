/*
 * Shows an activities screen that asks the server which activity lists exist, then shows one of
 * two child fragments and sets up the header to match. onActivityCreated binds the views in
 * getViews and only then starts the request in getData. The response's "tl" array of titles
 * decides which child setFragment shows first, and initTabHeader writes the titles and wires tab
 * clicks back into setFragment. setFragment needs mFragmentActivity, which comes from a
 * constructor or from onActivityCreated.
 */
package com.garravio.brinotra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.TabHeader;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Arguments given to the non-default constructors are not restored when the system recreates the
 * fragment with the no-argument constructor; isShowBack then stays true and mFragmentActivity
 * comes from getActivity().
 */
@SuppressLint("ValidFragment")
public class ActivitiesMainFragmentV4 extends Fragment implements View.OnClickListener{
	private View view;
	private FragmentTransaction ft;
	private FrameLayout smallActivitiesFra,bigActivitiesFra;
	private ActivitiesSmallFragmentV4 smallActivitiesFragment;
	private ActivitiesBigFragmentV4 bigActivitiesFragment;
	/**
	 * These two strings serve as fragment manager tags and as the keys that setFragment and
	 * setViewVisibility compare against.
	 */
	private String bigActivities = "bigActivities";
	private String smallActivities = "smallActivities";
	private Activity mActivity;
	private TabWidget tab;
	private TabHeader tabHeader;
	/**
	 * When true, the left buttons of both headers close the activity; when false, those buttons
	 * are hidden.
	 */
	private boolean isShowBack = true;
	private Header header;
	private FragmentActivity mFragmentActivity;
	public ActivitiesMainFragmentV4(){
		
	}
	/**
	 * setFragment needs mFragmentActivity; with the no-argument constructor it is taken from
	 * getActivity() in onActivityCreated.
	 */
	public ActivitiesMainFragmentV4(FragmentActivity pFragmentActivity){
		mFragmentActivity = pFragmentActivity;
	}
	public ActivitiesMainFragmentV4(boolean pIsShowBack,FragmentActivity pFragmentActivity){
		isShowBack = pIsShowBack;
		mFragmentActivity = pFragmentActivity;
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// The view is kept in a field because getViews looks up its children later; with a null
		// parent, the root's layout params are not resolved against the container.
		view = inflater.inflate(R.layout.activities_main_v4, null);
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// Keeps an activity passed to a constructor and falls back to the host only when none was
		// given.
		if (mFragmentActivity == null) {
			mFragmentActivity = getActivity();
		}
		// getViews must run before getData, because the response handler uses the frames and
		// headers it binds.
		getViews();
		getData();
	}

	private void getViews(){
		tabHeader = (TabHeader) view.findViewById(R.id.tab_header);
		header = (Header) view.findViewById(R.id.header);
		tab = (TabWidget) view.findViewById(R.id.tab);
		// A checkMall result of 27 shows the plain Header; 77 and every other value show
		// TabHeader. The tab widget starts hidden in all cases, and initTabHeader decides on it
		// later.
		if(Common.checkMall(mActivity)==27){
			header.setVisibility(View.VISIBLE);
			tab.setVisibility(View.GONE);
			header.setLineGone();
			tabHeader.setVisibility(View.GONE);
		}else if(Common.checkMall(mActivity)==77){
			header.setVisibility(View.GONE);
			tab.setVisibility(View.GONE);
			tabHeader.setVisibility(View.VISIBLE);
		}else{
			header.setVisibility(View.GONE);
			tab.setVisibility(View.GONE);
			tabHeader.setVisibility(View.VISIBLE);
		}
		bigActivitiesFra = (FrameLayout) view.findViewById(R.id.big_activity_fra);
		smallActivitiesFra = (FrameLayout) view.findViewById(R.id.small_activity_fra);
		// With the back button disabled, the left buttons are hidden and no click listener is set,
		// so onClick is never reached from them.
		if(!isShowBack){
			tabHeader.setLeftVisibility(View.INVISIBLE);
			header.setLeftVisibility(View.INVISIBLE);
		}else{
			tabHeader.setLeftClickListener(this);
			header.setLeftClickListener(this);
		}
	}
	/**
	 * 设置内容Fragment 
	 */
	public void setFragment(String tag) {
		// Transactions go through the host's support fragment manager, so this fails if
		// mFragmentActivity is still null.
		FragmentManager fm = mFragmentActivity.getSupportFragmentManager();
		ft = fm.beginTransaction();
		// The frame is shown before any fragment is added, so a repeat call only switches
		// visibility.
		setViewVisibility(tag);
		if (tag.equals(bigActivities)) {
			// Each child is created once and kept. For example, tab 1 then 0 then 1 creates the
			// small child, then the big one, and the third call only hides the big frame and shows
			// the small one, committing an empty transaction.
			if (bigActivitiesFragment == null) {
				bigActivitiesFragment = new ActivitiesBigFragmentV4();
				ft.replace(R.id.big_activity_fra, bigActivitiesFragment,bigActivities);
			}
		} else if (tag.equals(smallActivities)) {
			if (smallActivitiesFragment == null) {
				smallActivitiesFragment = new ActivitiesSmallFragmentV4();
				ft.replace(R.id.small_activity_fra, smallActivitiesFragment,smallActivities);
			}
		}
		// Allowing state loss lets the commit run from the network callback after the host has
		// saved its state, at the cost of losing the transaction if the host is later restored.
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * 设置是否显示view
	 * 
	 * @param tag
	 */
	private void setViewVisibility(String tag) {
		// Both frames are hidden first, so a tag that matches neither name leaves both hidden.
		bigActivitiesFra.setVisibility(View.GONE);
		smallActivitiesFra.setVisibility(View.GONE);
		if (tag.equalsIgnoreCase(bigActivities)) {
			bigActivitiesFra.setVisibility(View.VISIBLE);
		} else if (tag.equalsIgnoreCase(smallActivities)) {
			smallActivitiesFra.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Titles beyond the second get tabs, but clicks on them do nothing. An empty array changes
	 * nothing.
	 */
	private void initTabHeader(String[] titleArray){
		if (titleArray.length > 1) {
			if (Common.checkMall(mActivity) == 27) {
				header.setHeaderText(titleArray[0]);
				tab.setVisibility(View.VISIBLE);
				tab.init(titleArray, new TabWidget.IOnItemClickListener() {
					@Override
					public void itemCilck(int index) {
						// Index 0 maps to the big list and index 1 to the small one, the same
						// order getData assumes when it shows the big list for several titles.
						if(index == 0){
							setFragment(bigActivities);
						}else if(index == 1){
							setFragment(smallActivities);
						}
					}
				});
			}else if (Common.checkMall(mActivity)==77) {
				tabHeader.setVisibility(View.VISIBLE);
				tabHeader.initText(titleArray[0]);
			}
			else {
				tabHeader.initTab(titleArray,new TabWidget.IOnItemClickListener() {
					@Override
					public void itemCilck(int index) {
						if(index == 0){
							setFragment(bigActivities);
						}else if(index == 1){
							setFragment(smallActivities);
						}
					}
				});
			}
		} else if (titleArray.length == 1) {
			if (Common.checkMall(mActivity) == 27) {
				header.setHeaderText(titleArray[0]);
				header.setVisibility(View.VISIBLE);
				tab.setVisibility(View.GONE);
			} else {
				tabHeader.setVisibility(View.VISIBLE);
				tabHeader.initText(titleArray[0]);
			}		
		}
	}
	private void getData(){
		// The request is sent with no parameters.
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(Constant.IS_MALL_HAVE_HOT_ACTIVITY, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
					try {
						Common.println("response == "+response);
						JSONObject jsonObject = new JSONObject(response);
						CheckCallback.checkHttpResult(mActivity, jsonObject);
						String[] titleArray = null;
						// If "tl" is missing or not an array, titleArray stays null and the method
						// returns with no child fragment shown.
						if (jsonObject.optJSONArray("tl") != null) {
							titleArray = new String[jsonObject.optJSONArray("tl").length()] ;
							for (int i = 0; i < jsonObject.optJSONArray("tl").length(); i++) {
								Common.println("titleArray[i]"+jsonObject.optJSONArray("tl").optString(i));
								titleArray[i] = jsonObject.optJSONArray("tl").optString(i);
							}
						}
						if (titleArray == null) {
							return;
						}
						for (int i = 0; i < titleArray.length; i++) {
							Common.println("titleArray[i]"+titleArray[i]);
						}
						// Several titles start on the big list. One or zero titles start on the
						// big list when checkMall is 77 and on the small list otherwise. An empty
						// "tl" takes this branch and initTabHeader then changes nothing.
						if (titleArray.length > 1) {
							setFragment(bigActivities);
						} else {
							if(Common.checkMall(mActivity)==77){
								setFragment(bigActivities);
							}else{
								setFragment(smallActivities);
							}
						}	
						initTabHeader(titleArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only these two view ids close the host activity; clicks from other views are ignored.
		if (v.getId() == R.id.tab_header_back
				|| v.getId() == R.id.new_back) {
			mActivity.finish();
		}
	}
}
