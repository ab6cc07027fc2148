/*
 * Shared helpers that apply colors, images, background images, layout parameters and click
 * handlers to the home widgets' views. It also holds the numeric codes that JSON items and tabs
 * are compared against. Image helpers take either a drawable resource id written as digits or a
 * remote URL, which is handed to DownImage. Background images are fetched through the Volley
 * ImageLoader. IClickListener is the callback widgets use to pass a tapped item's JSON outward.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

public class HomeWidgetUtil {
	
	/**
	 * Backing field for getInstance; it is created on first use and reused after that.
	 */
	public static HomeWidgetUtil itemTemplateUtil;
	/**
	 * Action type codes, matched against an item's "t" value.
	 */
	public static int SHOP_LIST = 1;
	public static int FOOD_LIST = 2;
	public static int GROUPON_LIST = 3;
	public static int PARK_LIST = 4;
	public static int VIP_CARD = 5;
	public static int ACTIVITIES_LIST = 6;
	public static int PREFERENTIAL_LIST = 7;
	public static int SALE_LIST = 8;
	public static int MOVIE_LIST = 9;
	public static int MAP = 10;
	public static int POINTS = 11;
	public static int GAME_LIST = 12;
	public static int SHOP_DETAILS = 13;
	public static int FOOD_DETAILS = 14;
	public static int GROUPON_DETAILS = 15;
	public static int PARK_DETAILS = 16;
	public static int ACTIVITIES_DETAILS = 17;
	public static int PREFERENTIAL_DETAILS = 18;
	public static int SALE_DETAILS = 19;
	public static int MOVIE_DETAILS = 20;
	public static int MORE = 21;
	public static int GAME_DETAILS = 22;
	//25   影城会员
	public static int FILM_MASTER = 25;
	public static int SING_IN = 26;
	public static int RED_PACKET = 27;
	public static int LOGIN = 28;	//重新登录
	public static int SCORE_EXCHANGE_LIST = 29;
	public static int SCORE_EXCHANGE_DETAILS = 30;
	public static int CLICK_WEB_VIEW = 31;
	public static int FINSH_ACTIVITY = 32;
	public static int MY_ACTIVITY_TICKET_LIST = 34;
	public static int MY_ACTIVITY_TICKET_DETAILS = 35;
	public static int MALL_BRIEF = 36;
	public static int STORE_VALUE_CAED = 37;
	public static int KEY_SERVICE = 38;
	public static int OPEN_NEW_WEBVIEW = 39;
	public static int GET_PARK_BY_CARDNUMBER = 40;
	public static int CONSUME_SCORE = 41;
	public static int CONSUMPTION_SCORE_LIST = 42;
	public static int PARK_SCORE_LIST = 43;
	public static int SCORE_QUEUE = 44;
	public static int NAVIGATION = 45;
	public static int GAME_PRIZE_DETAILS = 46;
	 //打开签到web
	public static int CHECK_IN_WEB_VIW = 80;
	public static int OPEN_URL = 90;
	public static int APP_DOWNLOAD = 100;
	public static int WIFI_INTERNET = 101;
	/**
	 * Tab codes share numbers with the action codes above; TAB_HOME and SHOP_LIST are both 1. A
	 * value's meaning therefore depends on which set the caller compares it against.
	 */
	public static int TAB_HOME = 1;
	public static int TAB_PREFERENTIAL = 2;
	public static int TAB_ACTIVITIES = 3;
	public static int TAB_USER = 4;
	public static int TAB_MORE = 5;
	public static int TAB_MESSAGE = 6;
	public static int TAB_VIP = 7;
	public static int TAB_SERVICE= 8;
	public static int TAB_MOBILE_MALL= 9;
	public static int TAB_SHOP_LIST= 10;
	public static int TAB_MAP= 11;
	public static int TAB_WIFI_INTERNET= 12;
	public static int TAB_WAIT= 13; //等位
	public static int TAB_FAVORITE= 14; //收藏
	
	
	/**
	 * Location codes; APP_LOCATION_WEB_VIEW is the one HomeWebViewUtil passes to
	 * ReconstructionUtil.reconstruction.
	 */
	public static int APP_LOCATION_SCROLL= 1;
	public static int APP_LOCATION_ITEM= 2;
	public static int APP_LOCATION_GROUPON_AND_SALE= 3;
	public static int APP_LOCATION_WEB_VIEW= 7;
	public static int BEACONS= 8;
	
	public static int TEMPLATE_ONE = 1;
	public static int TEMPLATE_TWO = 2;
	
	
	public static HomeWidgetUtil getInstance(){
		if(itemTemplateUtil == null){
			itemTemplateUtil = new HomeWidgetUtil();
		}
		return itemTemplateUtil;
	}
	
	/**
	 * Any exception from setId, including one from a null view, is caught and printed.
	 */
	public void setId(View view,int id){
		try{
			view.setId(id);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setText(TextView text,String textStr){
		text.setText(textStr);
	}
	
	public void setTextColor(TextView text,String color){
		try{
			// Any color that Color.parseColor rejects falls back to black.
			text.setTextColor(Color.parseColor(color));
		}catch(Exception e){
			text.setTextColor(Color.parseColor("#000000"));
			e.printStackTrace();
		}
	}
	
	public void setBackgroundColor(View view,String color){
		// Empty values and the literal text "null" leave the background unchanged.
		if(!TextUtils.isEmpty(color) && !color.equals("null")){
			try{
				view.setBackgroundColor(Color.parseColor(color));
			}catch(Exception e){
				// Retries with a leading "#", so "FF0000" becomes "#FF0000". If that also fails,
				// the exception leaves this method.
				String colorStr = "#"+color;
				view.setBackgroundColor(Color.parseColor(colorStr));
				e.printStackTrace();
			}
		}
	}
	
	public void setImage(Context context,NetworkImageView img,int resId){
		try{
			img.setImageDrawable(context.getResources().getDrawable(resId));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setImage(Context context,ImageLoader mImageLoader,NetworkImageView imageView, String url,int width,int height){
		// non-remote values are treated as drawable resource ids
		if(url.indexOf("http://images.shopcdn.example/")==-1 && TextUtils.isDigitsOnly(url)){
			if(!TextUtils.isEmpty(url)){
				int resId = Integer.parseInt(url);
				setImage(context, imageView, resId);
			}
		}else{
			try{
				DownImage.getInstance(context).batchDownloadImg(mImageLoader, imageView, url,width,height);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void setImage(Context context,ImageLoader mImageLoader,NetworkImageView imageView, int defaultImg,String url,int width,int height){
		// Routes the same way as the previous overload, but remote loads also pass defaultImg and
		// the extra arguments 1 and 100 through to DownImage.
		if(url.indexOf("http://images.shopcdn.example/")==-1 && TextUtils.isDigitsOnly(url)){
			if(!TextUtils.isEmpty(url)){
				int resId = Integer.parseInt(url);
				setImage(context, imageView, resId);
			}
		}else{
			try{
				DownImage.getInstance(context).batchDownloadImg(mImageLoader, imageView, defaultImg,url,width,height,1,100);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void setImage(Context context,ImageLoader mImageLoader,NetworkImageView imageView, String url){
		try{
			DownImage.getInstance(context).batchDownloadImg(mImageLoader, imageView, url);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setBackground(Context context,ImageLoader mImageLoader,final NetworkImageView imageView, String url,int width,int height){
		// The URL is first sized to width and height through Common.getFullImgURL. Load errors are
		// ignored and leave the background as it was.
		String fullImgURL = Common.getFullImgURL(url, width, height,1);
		try {
			mImageLoader.get(fullImgURL, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {

				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					// Volley can call onResponse with a null bitmap before the image arrives, so
					// only a real bitmap replaces the background.
					if (response.getBitmap() != null) {
						println("::::b:"+response.getBitmap());
						BitmapDrawable d = new BitmapDrawable(response.getBitmap());
						imageView.setBackgroundDrawable(d);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setViewSize(View view,int width,int height){
		// These three layout helpers all create LinearLayout.LayoutParams, so they suit views
		// whose parent is a LinearLayout.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		view.setLayoutParams(lp);
	}
	
	public void setViewMargins(View view,int left,int top,int right,int bottom,int width,int height){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		lp.setMargins(left,top,right,bottom);
		view.setLayoutParams(lp);
	}
	
	public void setViewWeight(View view,int width,int height,int weight){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height,weight);
		view.setLayoutParams(lp);
	}
	
	/**
	 * The JSON passed here is captured once and delivered unchanged on every click.
	 */
	public void setClickListener(View view,final IClickListener clickListener,final JSONObject jsonObject){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.println("======================= HomeWidgetUtil jsonObject: "+String.valueOf(jsonObject));
				clickListener.clickListener(jsonObject);
			}
		});
	}

	public interface IClickListener{
		public void clickListener(JSONObject jsonObject);
	}
	
	/**
	 * The body is empty, so messages passed here are dropped.
	 */
	public static void println(String str){
	}
}
