/*
 * Shows one shop's membership card and its offer list. onCreate reads the shop id from the intent,
 * binds the views and calls getShopCardInfo, which posts the id through WebAPI and hands the
 * response string to getResult. getResult parses the JSON, fills in either the member's card or a
 * placeholder card, starts the background image download and rebuilds the clickable offer rows. A
 * retry click on the loading view, result code 1000 from another activity, or a GET_SHOPCARDINFO
 * message each runs the load or parse step again, and the header's right button sends a logged-in
 * user to RegisterVipCardActivity.
 */
package com.garravio.brinotra.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopVipCardActivity extends BaseActivity implements
		OnClickListener {

	private Header mHeader;
	private RelativeLayout vipCardCon;
	private TextView txtCard_ShopName, txtCard_MallName, txtCard_UserName,
			txtCard_No, txtHaveNoCard;
	
	private LinearLayout discountlistCon, btngoBack;
	private TextView txtVipCard_Title, txtVipCard_Des;
	/**
	 * Both ids default to -1 when the intent has no extra; only sid is sent to the server.
	 */
	private int sid =-1 ,mid =-1;
	private LoadingView mLoadingView;
	/**
	 * Message codes that mHandler switches on.
	 */
	private final int GET_SHOPCARDINFO = 1, PHOTO = 0x2;
	private String shopName ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_vipcard);
		Intent intent = getIntent();
		sid = intent.getIntExtra("sid", -1);
		mid = intent.getIntExtra("mid", -1);
		setupViews();
		getShopCardInfo();
	}

	protected void setupViews() {
		mHeader = (Header) findViewById(R.id.header);
		vipCardCon = (RelativeLayout) findViewById(R.id.vipcard_con);
		txtCard_ShopName = (TextView) findViewById(R.id.shop_vipcard_shopname);
		txtCard_MallName = (TextView) findViewById(R.id.shop_vipcard_mallname);
		txtCard_UserName = (TextView) findViewById(R.id.shop_vipcard_username);
		txtCard_No = (TextView) findViewById(R.id.shop_vipcard_id);
		txtHaveNoCard = (TextView) findViewById(R.id.shop_vipcard_nocard);
		discountlistCon = (LinearLayout) findViewById(R.id.shop_vipcard_discountlistcon);
		
		txtVipCard_Title = (TextView) findViewById(R.id.shop_vipcard_title);
		txtVipCard_Des = (TextView) findViewById(R.id.shop_vipcard_description);
		btngoBack = (LinearLayout)findViewById(R.id.new_back);
		mHeader.setHeaderText("商户会员卡");
		mHeader.setRightText("免费领取");
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// Retries the whole request whenever the loading view reports a failed load.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getShopCardInfo();
			}
		});
		mHeader.setRightClickListener(this);
		btngoBack.setOnClickListener(this);
	}

	protected void getShopCardInfo() {
		// Switches the spinner on before the request; the success path hides the view in
		// getResult, and the error path only switches loading off.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		// The shop id is sent as a decimal string, so a missing extra is posted as "-1".
		map.put("sid", "" + sid);
		WebAPI.getInstance(this).requestPost(Constant.SHOP_VIPCARD_DETAILS,
				map, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						getResult(response);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
						Common.println("error:" + error.getMessage());
					}
				});
	}
	protected void getResult(String response){
		// Hides the loading view for every response, before the result code is checked.
		mLoadingView.setVisibility(View.GONE);
		try {
			JSONObject jObj = new JSONObject(response);
			// Only 1, -1 and -2 are handled: 1 fills the card, -1 switches loading off, -2 shows
			// the server message; any other code leaves the screen as it is.
			int m = CheckCallback.checkHttpResult(this, jObj);
			if (m == 1) {
				JSONObject jVipCardModel = jObj.getJSONObject("d");
				// optString gives "" when "p" is missing, which makes downCardBGImage skip the
				// download.
				url = jVipCardModel.optString("p");
				txtCard_ShopName.setText(jVipCardModel.getString("sn"));
				txtCard_MallName.setText(jVipCardModel.getString("mn"));
				
				String iCardNo = jVipCardModel.getString("cn");

				System.out.println("iCardNo:"+iCardNo);
				if (!TextUtils.isEmpty(iCardNo)) {
					// An empty card number and a non-positive one both show the placeholder card
					// and the free-claim button; any other value, however long, is shown as the
					// card number.
					if (iCardNo.matches("-?\\d+") && new BigInteger(iCardNo).signum() <= 0) {

						txtCard_No.setText("NO.00000000");
						txtCard_UserName.setText("");

						txtHaveNoCard.setVisibility(View.VISIBLE);
						mHeader.setRightVisibility(View.VISIBLE);
					} else {

						// A cn of "0012" parses as positive and is shown as NO.0012 with its
						// leading zeros; a non-numeric value such as "A7" fails the pattern and is
						// also shown as it is.
						txtCard_No.setText("NO."+iCardNo);
						txtCard_UserName.setText("姓名："
								+ jVipCardModel.getString("n"));
						
						Common.setSelectedVipCardBg(jVipCardModel.getString("bc"), vipCardCon);
						txtHaveNoCard.setVisibility(View.GONE);
						mHeader.setRightVisibility(View.INVISIBLE);
					}
				} else {
					txtCard_No.setText("NO.00000000");
					txtCard_UserName.setText("");

					txtHaveNoCard.setVisibility(View.VISIBLE);
					mHeader.setRightVisibility(View.VISIBLE);
				}

				// Runs after the card fields are set; when a bitmap arrives it replaces
				// vipCardCon's background drawable.
				downCardBGImage(url);

				txtVipCard_Title.setText(jVipCardModel.getString("dc"));
				txtVipCard_Des.setText(jVipCardModel.getString("d"));
				// The offer list is read from the top-level object, not from "d", and the container
				// is cleared before the rows are appended, so a second load (retry or result code
				// 1000) replaces the rows.
				discountlistCon.removeAllViews();
				// getJSONArray throws when "p" is absent, which ends parsing in the catch below
				// with the card fields already filled.
				JSONArray jDiscountList = jObj.getJSONArray("p");
				if (jDiscountList != null && jDiscountList.length() > 0) {
					for (int i = 0; i < jDiscountList.length(); i++) {
						JSONObject discountModel = jDiscountList
								.getJSONObject(i);
						// Captured as a final local so that each row's click listener opens the
						// details for its own offer.
						final int pid = discountModel.getInt("pid");
						TextView txtView = new TextView(this);
						txtView.setText(discountModel.getString("pn"));
						txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_style, 0);
						txtView.setCompoundDrawablePadding(5);
						txtView.setSingleLine(true);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 15, 0, 15);
						txtView.setLayoutParams(lp);
						txtView.setGravity(Gravity.CENTER_VERTICAL);
						txtView.setTextSize(15);
						txtView.setTextColor(getResources().getColor(R.color.dark_grey_text));
						txtView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent;
								// ReleaseConfig decides which details screen version opens; both
								// receive the same "pid" extra.
								if(ReleaseConfig.isOldPreferential(ShopVipCardActivity.this)){
									intent = new Intent(ShopVipCardActivity.this, PreferentialDetailsActivityV2.class);
								}else{
									intent = new Intent(ShopVipCardActivity.this, PreferentialDetailsActivityV3.class);
								}
								intent.putExtra("pid", pid);
								startActivity(intent);
							}
						});
						discountlistCon.addView(txtView);
						// Dividers go only between rows: three offers give three rows and two
						// lines, five children in all.
						if(i+1<jDiscountList.length()){
							ImageView splitline = new ImageView(this);
							splitline.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
							splitline.setBackgroundColor(getResources().getColor(R.color.splitlinecolor));
							discountlistCon.addView(splitline);
						}
					}
					discountlistCon.setVisibility(View.VISIBLE);
				} else {
					discountlistCon.setVisibility(View.GONE);
				}

			} else if (m == -1) {
				mLoadingView.setShowLoading(false);
			} else if (m == -2) {
				mLoadingView.setMessage(CheckCallback.getMessage(this, jObj));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Card background image address from the last parsed response; it starts as "" so no download
	 * happens before a load.
	 */
	String url = "";

	/**
	 * GET_SHOPCARDINFO expects the response body under the "str" key of the message data and
	 * parses it on the main thread, just as a network response would be.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			switch (msg.what) {
			case GET_SHOPCARDINFO:
				String str = bd.getString("str");
                getResult(str);
				break;
			case PHOTO:

				if (bitmap != null) {
				}

				break;

			default:
				break;
			}
		}
	};
	Bitmap bitmap;

	/**
	 * An empty uri skips the download; the container's current width and height in pixels are
	 * passed as the requested image size.
	 */
	public void downCardBGImage(String uri) {
		if (!TextUtils.isEmpty(uri)) {
			int widthpx = vipCardCon.getWidth();
			int heightpx = vipCardCon.getHeight();
			DownImage.getInstance(this).singleDownloadImg(uri, widthpx, heightpx, new ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
		
				@Override
				public void onResponse(ImageContainer response, boolean isImmediate) {
					// Callbacks that carry no bitmap are ignored, so the background stays
					// unchanged until an image arrives.
					if (response.getBitmap() != null) {
							vipCardCon.setBackgroundDrawable(new BitmapDrawable(
									response.getBitmap()));
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity that returns with result code 1000 triggers a full reload; the request code
		// is not checked.
		if (resultCode == 1000) {
			getShopCardInfo();
		}
	}

	@Override
	public void onClick(View v) {
		// The new_share branch starts registration only for a logged-in user and passes the shop
		// id along with the shop name currently shown on the card; for a user who is not logged in
		// the click does nothing.
		if (v.getId() == R.id.new_share) {
			if (UserUtil.isLogin(this)) {
				Intent intent = new Intent(this, RegisterVipCardActivity.class);
				intent.putExtra("sid", sid);
				intent.putExtra("shopName", txtCard_ShopName.getText().toString());
				startActivity(intent);
			}
		} else if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
