/*
 * Loads one mall's introduction from a web API and fills a detail screen with its name, hours,
 * phone number, description, address, transit routes, web and social links, photo and logo.
 * onCreate binds the views, sizes the photo and logo from a third of the screen width, registers
 * the click handlers and starts the request in getData. The success listener fills the text
 * fields, hides rows whose value is empty, stores the URLs, phone number and coordinates that
 * onClick uses later, and starts the image downloads. A click can open the map screen, a browser,
 * a full-size image viewer or a call chooser; the link, image and phone clicks do nothing until
 * the response has set their values.
 */
package com.garravio.brinotra.mall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallIntroductionActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title;
	private NetworkImageView logo;
	private ImageView img;
	private TextView info, address, bus, subway, driving, website, sina,
			tencent, tel, time,weixin;
	private double dLat, dLng;
	private ImageLoader mImageLoader;
	private LoadingView mLoadingView;
	private String imgUri, logoUri;

	private LinearLayout back;
	private static final int GET_MALL_INTRODUCTION = 1;

	private View websiteLine, sinaLine, tencentLine;

	/**
	 * These values are set only by a successful response and stay null before that.
	 */
	private String tencentUrl, sinaUrl, websiteUrl,phoneNumber,strMallName;

	/**
	 * Message codes for mHandler, telling it which ImageView should receive its downloaded bitmap.
	 */
	private static final int IMG = 2;
	private static final int LOGO = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_introduction);

		getViews();
		setOnClickListener();
		getData();
	}

	private void getViews() {
		mLoadingView = (LoadingView) findViewById(R.id.scheduled_loading);
		logo = (NetworkImageView) findViewById(R.id.logo);
		img = (ImageView) findViewById(R.id.img);
		time = (TextView) findViewById(R.id.time);
		info = (TextView) findViewById(R.id.info);
		address = (TextView) findViewById(R.id.address);
		bus = (TextView) findViewById(R.id.bus);
		subway = (TextView) findViewById(R.id.subway);
		driving = (TextView) findViewById(R.id.driving);
		website = (TextView) findViewById(R.id.website);
		sina = (TextView) findViewById(R.id.sina);
		tencent = (TextView) findViewById(R.id.tencent);
		weixin = (TextView)findViewById(R.id.weixin);
		tel = (TextView) findViewById(R.id.tel);
		title = (TextView) findViewById(R.id.text);
		mImageLoader = DownImage.getInstance(this).getImageLoader();
		websiteLine = findViewById(R.id.website_line);
		sinaLine = findViewById(R.id.sina_line);
		tencentLine = findViewById(R.id.tencent_line);
		back = (LinearLayout) findViewById(R.id.new_back);
		
		setWidth();
	}

	int cellWidth;

	private void setWidth() {
		// Example: on a 1080-pixel-wide screen cellWidth is 360, so the photo becomes 540 by 360
		// and the logo 360 by 360.
		cellWidth = Common.getWidth(this) / 3;

		ViewTreeObserver vtoImg = img.getViewTreeObserver();
		ViewTreeObserver vtologo = logo.getViewTreeObserver();
		vtoImg.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener unregisters itself on the first layout pass, so the photo size is
				// applied only once. The logo size is applied immediately, without waiting for
				// layout.
				img.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				LinearLayout.LayoutParams imgLp = (LinearLayout.LayoutParams) img
						.getLayoutParams();

				imgLp.width = cellWidth + cellWidth / 2;
				imgLp.height = cellWidth;

				img.setLayoutParams(imgLp);
			}
		});
		LinearLayout.LayoutParams logoLp = (LinearLayout.LayoutParams) logo
				.getLayoutParams();

		logoLp.width = cellWidth;
		logoLp.height = cellWidth;

		logo.setLayoutParams(logoLp);
	}

	private void setOnClickListener() {
		address.setOnClickListener(this);
		website.setOnClickListener(this);
		sina.setOnClickListener(this);
		tencent.setOnClickListener(this);
		back.setOnClickListener(this);
		logo.setOnClickListener(this);
		img.setOnClickListener(this);
		tel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.address) {
			// The extra keys match the ones MallAddressMapActivity reads. Before the response
			// arrives, the coordinates are 0 and the title is null.
			Intent intent = new Intent(this,MallAddressMapActivity.class);
			intent.putExtra("dLat", dLat);
			intent.putExtra("dLng", dLng);
			intent.putExtra("title", strMallName);
			startActivity(intent);
		} else if (v.getId() == R.id.website) {
			if (!TextUtils.isEmpty(websiteUrl)) {
				Uri uri = Uri.parse(websiteUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.sina) {
			if (!TextUtils.isEmpty(sinaUrl)) {
				Uri uri = Uri.parse(sinaUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.tencent) {
			if (!TextUtils.isEmpty(tencentUrl)) {
				Uri uri = Uri.parse(tencentUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.new_back) {
			finish();
		}
		else if (v.getId() == R.id.logo) {
			if (!TextUtils.isEmpty(logoUri)) {
				// Each full-size image view is reported as a ShowBigPicAdd action before the
				// viewer opens.
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
				DownImage.getInstance(this).viewPhotos(logoUri);
			}
		} 
		else if (v.getId() == R.id.img) {
			if (!TextUtils.isEmpty(imgUri)) {
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
				DownImage.getInstance(this).viewPhotos(imgUri);
			}
		} else if (v.getId() == R.id.tel) {
			// phoneNumber is filled only by a successful response, so nothing happens until the
			// data has loaded. Several numbers are comma-separated and offered as a choice.
			if (!TextUtils.isEmpty(phoneNumber)) {
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.PhoneCall, getLocalClassName());
				String[] pNums = phoneNumber.split(",");
				Common.callDialog(pNums,this);
			}
		}
	}

	private void getData() {
		// The request is posted with an empty parameter map, so the reply depends only on the
		// endpoint.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.GET_MALL_INTRODUCTION, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// The loading view is hidden as soon as any reply arrives, before it
							// is parsed.
							mLoadingView.setVisibility(View.GONE);
							JSONObject jsonObject = new JSONObject(response);
							boolean bool = jsonObject.getInt("m") == 1;
							// "d" is read before the "m" flag is tested, so a reply without "d"
							// goes straight to the catch block and changes nothing. org.json's
							// getString also throws for a missing key, so one absent field skips
							// every field after it.
							jsonObject = jsonObject.getJSONObject("d");
							if (bool) {
								strMallName = jsonObject.getString("n");
								title.setText(strMallName + "简介");  
								time.setText("营业时间:"
										+ jsonObject.getString("bh"));
								phoneNumber = jsonObject.getString("tl");
								tel.setText("电话:" + phoneNumber);
								info.setText(jsonObject.getString("d"));
								address.setText(jsonObject.getString("a"));
								bus.setText("公交路线:"
										+ jsonObject.getString("bs"));
								subway.setText("地铁路线:"
										+ jsonObject.getString("mt"));
								
								// Optional fields follow one rule: an empty value hides the row.
								// For website, Sina and Tencent the divider is hidden too and the
								// URL stays null, so a click on that row does nothing.
								if (!TextUtils.isEmpty(jsonObject.getString("dr"))) {
									driving.setText("行车路线:"
											+ jsonObject.getString("dr"));
								} else {
									driving.setVisibility(View.GONE);
								}
								if (!TextUtils.isEmpty(jsonObject.getString("wb"))) {
									website.setText(jsonObject.getString("wb"));
									websiteUrl = jsonObject.getString("wb");
								} else {
									website.setVisibility(View.GONE);
									websiteLine.setVisibility(View.GONE);
								}
								if (!TextUtils.isEmpty(jsonObject.getString("sw"))) {
									sina.setText("新浪微博:"+jsonObject.getString("sw"));
									sinaUrl = "http://weibo.com/n/"
											+ jsonObject.getString("sw").trim();  
								} else {
									sina.setVisibility(View.GONE);
									sinaLine.setVisibility(View.GONE);
								}
								if (!TextUtils.isEmpty(jsonObject.getString("tw"))) {
									tencent.setText("腾讯微博:"+jsonObject.getString("tw"));
									tencentUrl = "http://t.qq.com/"
											+ jsonObject.getString("tw").trim();
								} else {
									tencent.setVisibility(View.GONE);
									tencentLine.setVisibility(View.GONE);
								}
								if (!TextUtils.isEmpty(jsonObject.getString("wc"))) {
									weixin.setText("微信:"+jsonObject.getString("wc"));
								} else {
									weixin.setVisibility(View.GONE);
								}
								

								if (!TextUtils.isEmpty(jsonObject.getString("p"))) {
									imgUri = jsonObject.getString("p");
									// The photo is requested at the size setWidth gave the
									// ImageView, 1.5 cellWidth by cellWidth, and fetched on its
									// own thread by downImage. The logo below is loaded through
									// the Volley ImageLoader as a cellWidth square.
									String uri = Common.getFullImgURL(imgUri,
											cellWidth + cellWidth / 2,
											cellWidth, 1);
									downImage(uri);
								}

								if (!TextUtils.isEmpty(jsonObject.getString("l"))) {
									logoUri = jsonObject.getString("l");
									DownImage.getInstance(MallIntroductionActivity.this)
											.batchDownloadImg(mImageLoader,logo,logoUri,
													cellWidth,cellWidth,0);
								}
								// The coordinates are read last, so an exception anywhere earlier
								// leaves them at 0 for the map screen.
								dLat = jsonObject.getDouble("lat");
								dLng = jsonObject.getDouble("lng");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged; the loading view is left visible and no field is
						// filled.
						Common.println("error:" + error.getMessage());
					}
				});
	}
	
	Bitmap imgBitmap,logoBitmap;

	/**
	 * The Handler is created together with the activity on the main thread, so handleMessage runs
	 * on the UI thread and may touch views. Messages carry no bitmap; the handler reads the field
	 * that the worker thread set.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String result = data.getString("str");
			switch (msg.what) {
			case IMG:
				img.setImageBitmap(imgBitmap);
				break;
			case LOGO:
				logo.setImageBitmap(logoBitmap);
				break;			
			default:
				break;
			}
		}
	};

	public void downImage(final String uri) {
		// The worker thread always sends IMG, even when the fetch threw, so the ImageView receives
		// whatever imgBitmap holds, which is null if no fetch has succeeded.
		new Thread(new Runnable() {
			@Override
			public void run() { 
				try {
					imgBitmap = ImageUtil.getBitmapFromUrl(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(IMG);
			}
		}).start();
	}
	
	private void downLogo(final String uri) {
		new Thread(new Runnable() {
			@Override
			public void run() { 
				try {
					logoBitmap = ImageUtil.getBitmapFromUrl(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(LOGO);
			}
		}).start();
	}
}
