/*
 * Shows a list of sort options for shops, where each option is a JSON object with a "name" and a
 * "tag". The mall configuration decides which options appear. With indoor location and shop scores
 * there are eight options. With indoor location but no scores, the rating option is dropped.
 * Without indoor location, the distance option is dropped. getData runs from onActivityCreated and
 * passes the array to setData, which needs the container set up in onCreateView. Clicking a row
 * moves the tick to it and, after 100 ms, sends that row's object to the listener.
 */
package com.garravio.brinotra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.db.MallConfigDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家排序
 */
@SuppressLint("ValidFragment")
public class SequenceFragment extends Fragment {

	private Activity mActivity;
	private View view;
	private LinearLayout sequence;
	private IItmeClickCallBackListener listener ;
	 
	/**
	 * The listener is set only through this constructor; with the no-argument constructor, clicks
	 * move the tick but nothing is reported.
	 */
	public SequenceFragment(IItmeClickCallBackListener listener){
		this.listener = listener;
	}
	
	public SequenceFragment() {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sequence_list, container, false);
        sequence = (LinearLayout) view.findViewById(R.id.sequence);
		return view;
	}
	
	protected void setData(JSONArray jsonArray){
		 
		// Each call appends one row per array entry to the container without removing rows that
		// are already there.
		for(int i = 0; i < jsonArray.length(); i++){
			final JSONObject jsonObject = jsonArray.optJSONObject(i);
			View item = LayoutInflater.from(mActivity).inflate(R.layout.sequence_list_item, null);
			ImageView check = (ImageView) item.findViewById(R.id.check);
			check.setVisibility(View.INVISIBLE);
			TextView tag = (TextView) item.findViewById(R.id.tag);
			tag.setText(jsonObject.optString("name"));
			// The first row starts ticked, and in every list the first row is "默认排序" with tag 1.
			if(i==0){
				check.setVisibility(View.VISIBLE);
			}
			final int index = i;  
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for(int n = 0;  n < sequence.getChildCount();  n++){
						 LinearLayout view = (LinearLayout) sequence.getChildAt(n);
						 // This relies on the item layout: each row is a LinearLayout whose first
						 // child is a LinearLayout whose first child is the tick ImageView. Any
						 // other structure makes these casts throw.
						 LinearLayout lin = (LinearLayout) (view.getChildAt(0));
						 ImageView check = (ImageView) (lin.getChildAt(0));
						 if(n == index)
						   check.setVisibility(View.VISIBLE); 
						 else
							check.setVisibility(View.INVISIBLE);
					}
					// The Handler posts to the current thread's Looper, so the listener runs 100
					// ms after the tick has moved.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(listener != null)
								listener.onItmeClickCallBackListener(jsonObject);
							
						}
					}, 100);
					
				}
			});
			sequence.addView(item);
		}
	}
	
	/**
	 * Ticks the row at index 1 without notifying the listener. With indoor location that row is
	 * "距离较近的商户" (tag 2); without it, the row is "评价较高的商户" (tag 3).
	 */
	public void setSequenceSelect(){
		 for(int n = 0;  n < sequence.getChildCount();  n++){
			 LinearLayout view = (LinearLayout) sequence.getChildAt(n);
			 LinearLayout lin = (LinearLayout) (view.getChildAt(0));
			 ImageView check = (ImageView) (lin.getChildAt(0));
			 if(n == 1)
			   check.setVisibility(View.VISIBLE); 
			 else
				check.setVisibility(View.INVISIBLE);
		}
	}
	
    protected void  getData(){
    	JSONArray jsonArray = new JSONArray();
    	
    	// A new MallConfigDB is created for each check, so the configuration is read twice.
    	if(new MallConfigDB(mActivity).getMallConfig().getIndoorLocation()){
    		
    		if(!new MallConfigDB(mActivity).getMallConfig().isShowShopScore()){
    			addFilter(jsonArray);
    		}else{
    		
    		// The tags are 1, 2, 3, 5, 6, 7, 8 and 9, so tag 4 never appears and the tag is not
    		// the same as the position.
    		for(int i = 1; i <= 8; i++){
		    	JSONObject jsonObject = new JSONObject();
		    	String name = "默认排序";
		    	String tag = "1";
		    	if(i == 1){
		    		name = "默认排序";
		    		tag = "1";
		    	}else if(i == 2){
		    		name = "距离较近的商户";
		    		tag = "2";
		    	}else if(i == 3){
		    		name = "评价较高的商户";
		    		tag = "3";
		    	}else if(i == 4){
		    		name = "有优惠/打折/促销的商户优先";
		    		tag = "5";
		    	}else if(i == 5){
		    		name = "有团购的商户优先";
		    		tag = "6";
		    	}else if(i == 6){
		    		name = "有会员卡的商户优先";
		    		tag = "7";
		    	}else if(i == 7){
		    		name = "名称a~z" ;
		    		tag = "8";
		    	}else if(i == 8){
		    		name = "名称z~a";
		    		tag = "9";
		    	}
		    	
		    	try {
					jsonObject.put("name", name);
					jsonObject.put("tag", tag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	jsonArray.put(jsonObject);
		    }
    	  }
    	}else{
    		
    		// This list has no distance option (tag 2), so its seven tags are 1, 3, 5, 6, 7, 8 and
    		// 9.
    		for(int i = 1; i <= 7; i++){
		    	JSONObject jsonObject = new JSONObject();
		    	String name = "默认排序";
		    	String tag = "1";
		    	if(i == 1){
		    		name = "默认排序";
		    		tag = "1";
		    	}else if(i == 2){
		    		name = "评价较高的商户";
		    		tag = "3";
		    	}else if(i == 3){
		    		name = "有优惠/打折/促销的商户优先";
		    		tag = "5";
		    	}else if(i == 4){
		    		name = "有团购的商户优先";
		    		tag = "6";
		    	}else if(i == 5){
		    		name = "有会员卡的商户优先";
		    		tag = "7";
		    	}else if(i == 6){
		    		name = "名称a~z" ;
		    		tag = "8";
		    	}else if(i == 7){
		    		name = "名称z~a";
		    		tag = "9";
		    	}
		    	
		    	try {
					jsonObject.put("name", name);
					jsonObject.put("tag", tag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	jsonArray.put(jsonObject);
		    }
    	}
    	setData(jsonArray);  
    }
   
    private void addFilter(JSONArray jsonArray){
    	
		// The first if covers i = 1 and 2 and the second covers i = 3 to 7, so each i gets exactly
		// one option. This list has no rating option, giving the tags 1, 2, 5, 6, 7, 8 and 9.
		for(int i = 1; i <= 7; i++){
	    	JSONObject jsonObject = new JSONObject();
	    	String name = "默认排序";
	    	String tag = "1";
	    	if(i == 1){
	    		name = "默认排序";
	    		tag = "1";
	    	}else if(i == 2){
	    		name = "距离较近的商户";
	    		tag = "2";
	    	}
	    	
	    	if(i == 3){
	    		name = "有优惠/打折/促销的商户优先";
	    		tag = "5";
	    	}else if(i == 4){
	    		name = "有团购的商户优先";
	    		tag = "6";
	    	}else if(i == 5){
	    		name = "有会员卡的商户优先";
	    		tag = "7";
	    	}else if(i == 6){
	    		name = "名称a~z" ;
	    		tag = "8";
	    	}else if(i == 7){
	    		name = "名称z~a";
	    		tag = "9";
	    	}
	    	
	    	try {
				jsonObject.put("name", name);
				jsonObject.put("tag", tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	jsonArray.put(jsonObject);
	    }
    }
    
	public static interface IItmeClickCallBackListener {

		public abstract void onItmeClickCallBackListener(JSONObject jsonObject);

	}
}
