/*
 * Builds a row of equal-width image tabs from a JSON array and keeps the selected tab highlighted.
 * init stores the click listener and fills the row. Each tapped item passes through mall-info,
 * mall-config and login checks before it reaches the listener, and then the row is re-highlighted
 * by the item's "t" code. tabItemSelect finds each tab image by an id equal to its array index and
 * repaints it. changeMyState shows or hides each item's badge once the row has been built.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.app.UserUtil;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTabWidget extends LinearLayout{
	
	private Context context;
	private ImageLoader  mImageLoader;
	private LinearLayout lin;
	private HomeWidgetUtil.IClickListener clickListener;
	private JSONArray jsonArray;
	private View view;
	/**
	 * Default tab size. setTabInfo replaces it with the row width divided by the item count, and
	 * tabItemSelect reuses whatever values are current.
	 */
	int width = 208;
	int height = 196;
	public HomeTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mImageLoader = new DownImage(context).getImageLoader();
		view = LayoutInflater.from(context).inflate(R.layout.home_tab_widget, null);
		lin = (LinearLayout) view.findViewById(R.id.lin);
		addView(view);
	}
	
	public void init(JSONArray jsonArray,String bgColor, HomeWidgetUtil.IClickListener clickListener){
		this.clickListener = clickListener;
		setTabInfo(jsonArray,bgColor);
	}

	private void setTabInfo(JSONArray jsonArray,String bgColor) {
		this.jsonArray = jsonArray;
		if(jsonArray != null){
			// The array must not be empty, since its length is the divisor. Both sides come from
			// the width, so tabs are square: a width of 1080 with 5 items gives 216 by 216.
			width = Common.getWidth(context)/jsonArray.length();
			height = Common.getWidth(context)/jsonArray.length();
			HomeWidgetUtil.getInstance().setBackgroundColor(lin, bgColor);
			// Clearing first lets init run again without duplicating tabs.
			lin.removeAllViews();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject itemJsonObject = jsonArray.optJSONObject(i);
				HomeWidgetUtil.println("width:"+width+":height:"+height+"::::"+Common.getWidth(context)+":url:"+itemJsonObject.optString("url"));
				View view = LayoutInflater.from(context).inflate(R.layout.home_tab_widget_item, null);
				final NetworkImageView img = (NetworkImageView) view.findViewById(R.id.img);
				final ImageView alter = (ImageView) view.findViewById(R.id.alter);
				HomeWidgetUtil.getInstance().setImage(context, mImageLoader, img,R.drawable.ic_brinotra_head_small , itemJsonObject.optString("url"),width,height);
				if(!TextUtils.isEmpty(itemJsonObject.optString("burl"))){
					HomeWidgetUtil.getInstance().setBackground(context,mImageLoader,img, itemJsonObject.optString("burl"),width,height);
				}
				// Ids 0 to n-1 let tabItemSelect look up each image with lin.findViewById(i). The
				// image tag keeps the item's "t" code for re-highlighting after a click.
				img.setId(i);
				img.setTag(itemJsonObject.optInt("t"));
				// changeMyState reads the item JSON back from the badge tag, and the click handler
				// reads it from the row tag.
				alter.setTag(itemJsonObject);
				view.setTag(itemJsonObject);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							JSONObject jsonObject;
							jsonObject = new JSONObject(v.getTag().toString());
							int type = jsonObject.optInt("t");
							// Types 7, 4, 10 and 11 need stored mall info. Without it a toast is
							// shown and the listener is not called.
							if(type == 7 || type == 4 || type == 10 || type == 11){
								if(new MallInfoDB(context).getMallInfo() == null){
									Toast.makeText(context, "商场信息尚未配置完成，请稍后再试", Toast.LENGTH_SHORT).show();
									return;
								}
							}
							if(type == 4){
								MallConfig mallConfig = new MallConfigDB(context).getMallConfig();
								if(mallConfig == null){
									Toast.makeText(context, "商场信息尚未配置完成，请稍后再试", Toast.LENGTH_SHORT).show();
									return;
								}
							}
							// Types 6 and 7 return without any message when no user is logged in.
							if(type == 6 || type == 7){
								boolean isLogin = UserUtil.isLogin(context);
								if(!isLogin){
									return;
								}
							}
							clickListener.clickListener(jsonObject);
							// Highlights by the tapped item's "t" code, so every item sharing that
							// code is shown pressed.
							tabItemSelect(Integer.parseInt(img.getTag().toString()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and weight 1 splits the row evenly
				// between items.
				HomeWidgetUtil.getInstance().setViewWeight(view, -1, -2, 1);
				lin.addView(view);
			}
			// The row starts with items whose "t" equals TAB_HOME (1) shown pressed.
			tabItemSelect(HomeWidgetUtil.TAB_HOME);
		}
	}
	
	/**
	 * Works in two passes. The first resets each tab to its "url"/"burl" images; the second
	 * applies "purl"/"bpurl" to tabs whose "t" equals type. A type that matches no item leaves
	 * every tab unpressed, and nothing happens before init has set the array.
	 */
	public void tabItemSelect(int type){
		if(jsonArray != null){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				NetworkImageView img = (NetworkImageView) lin.findViewById(i);
				HomeWidgetUtil.getInstance().setImage(context, mImageLoader, img, R.drawable.ic_brinotra_head_small, jsonObject.optString("url"),width,height);
				if(!TextUtils.isEmpty(jsonObject.optString("burl"))){
					HomeWidgetUtil.getInstance().setBackground(context,mImageLoader,img, jsonObject.optString("burl"),width,height);
				}
			}
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				NetworkImageView img = (NetworkImageView) lin.findViewById(i);
				if(jsonObject.optInt("t") == type){
					HomeWidgetUtil.getInstance().setImage(context, mImageLoader, img,R.drawable.ic_brinotra_head_small,jsonObject.optString("purl"),width,height);
					if(!TextUtils.isEmpty(jsonObject.optString("bpurl"))){
						HomeWidgetUtil.getInstance().setBackground(context,mImageLoader,img, jsonObject.optString("bpurl"),width,height);
					}
				}
			}
		}
	}
	
	public void changeMyState(int size){
		for ( int i=0;i<lin.getChildCount();i++){
			try {
				// Expects each item root to be a RelativeLayout whose second child is the badge
				// image tagged with the item JSON.
				ImageView img = (ImageView) ((RelativeLayout)lin.getChildAt(i)).getChildAt(1);
				JSONObject jsonObject = new JSONObject(img.getTag().toString());
				// Only PARK_LIST (4) items show the badge, and only when size is positive. Every
				// other badge is hidden.
				if(jsonObject.optInt("t")==HomeWidgetUtil.PARK_LIST){
					if(size>0){
						img.setVisibility(View.VISIBLE);
					}else{
						img.setVisibility(View.GONE);
					}
				}else{
					img.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
