/*
 * Shows the details of one promotion, identified by the int extra "pid", and lets a logged-in user
 * claim its coupons. onCreate binds the views and click handlers, then getActivitiesInfo posts pid
 * to the detail endpoint and hands the parsed reply to setActivitiesInfo, which fills the text,
 * image, body, ticket and share fields. Tapping a claimable ticket calls joinPromotion, and
 * setJoinPromotion opens the new coupon and closes this screen. The share fields and slArray are
 * filled only by a successful detail load, and the header share and go-to-shop clicks read what
 * that load left.
 */
package com.garravio.brinotra.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.preferential.PreferentialShopListActivity;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV3;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.RichWebViewUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.PromotionDetailsTicket;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesDetailsActivityV4 extends SNSActivity implements OnClickListener {
	public LoadingView mLoadingView;
	public TextView name, time, gotoShop, address, info;
	private LinearLayout webviewLayout,gotoShopLayout;
	private ImageView expiredIcon;
	public ImageView img;
	/**
	 * Promotion id from the launching intent; 0 when the extra is absent. It is sent as a decimal
	 * string in both the detail and the claim request.
	 */
	public int pid = 0;
	private LinearLayout ticketLayout;
	private Spanned mSpanned = null;
	/**
	 * Share texts and links copied from the reply's "rd" object by setActivitiesInfo and passed
	 * unchanged to share() when the header's right button is tapped.
	 */
	private String sina, weixin, weixinUrl,QQUrl;
	private Header header;
	String url;
	/**
	 * Replaced on each claim attempt; closed either by setJoinPromotion after a parsed reply or by
	 * the claim request's error listener.
	 */
	private LoadingDialog mDialog;
	/**
	 * The "sl" array from the last successful detail reply. It decides whether the go-to-shop row
	 * is shown, and its string form is handed to the shop list screen.
	 */
	private JSONArray slArray;
	private static final String TAG = "======== ActivitiesDetailsActivityV4 ========\n";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_details_v4);
		Common.println(TAG);
		pid = getIntent().getIntExtra("pid", 0);
		getViews();
		setOnClickListener();
		getActivitiesInfo();
	}

	@Override
	protected void onRestart() {
		// Reloads the detail each time the activity returns from being stopped, so ticket states
		// and claim counts are read from the server again.
		getActivitiesInfo();
		super.onRestart();
	}

	protected void getViews() {
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		name = (TextView) findViewById(R.id.name);
		time = (TextView) findViewById(R.id.time);
		gotoShop = (TextView) findViewById(R.id.goto_shop);
		address = (TextView) findViewById(R.id.address);
		info = (TextView) findViewById(R.id.info);
		ticketLayout = (LinearLayout) findViewById(R.id.ticket_layout);
		gotoShopLayout = (LinearLayout) findViewById(R.id.goto_shop_layout);
		webviewLayout = (LinearLayout) findViewById(R.id.webview_layout);
		expiredIcon = (ImageView) findViewById(R.id.icon_expired);
		header = (Header) findViewById(R.id.header);
		img = (ImageView) findViewById(R.id.img);
		
		header.setHeaderText(getResources().getString(R.string.activities_details_header_text));
		header.setRightText("分享");

		// The failure view's retry tap repeats the same detail request with the current pid.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivitiesInfo();
			}
		});
	}

	private void setOnClickListener() {

		header.setLeftClickListener(this);
		header.setRightClickListener(this);
		img.setOnClickListener(this);
		gotoShop.setOnClickListener(this);
	}

	/**
	 * Posts pid and the ticket's ctid to the coupon endpoint. When UserUtil reports no login,
	 * nothing happens: no dialog and no request.
	 */
	private void joinPromotion(final int tt, final int ctid) {
		if(UserUtil.isLogin(ActivitiesDetailsActivityV4.this)){
			mDialog = new LoadingDialog();
			mDialog.progressDialogShow(ActivitiesDetailsActivityV4.this, "处理中...");

			Map<String, String> map = new HashMap();
			map.put("pid", "" + pid);
			map.put("ctid", "" + ctid);
			WebAPI.getInstance(this).requestPost(Constant.GET_PROMOTION_COUPON, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						setJoinPromotion(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error only closes the progress dialog and logs; no message is
					// shown to the user.
					mDialog.progressDialogClose();
					Common.println("error:" + error.getMessage());
				}
			});
		}
	}

	private void setJoinPromotion(JSONObject joinResult) {
		mDialog.progressDialogClose();
		// Only a check result of 1 counts as a successful claim. The reply's "cid" is passed to
		// MyPreferentialDetailsActivityV3, and finish() drops this screen so that back from the
		// coupon does not return here.
		if (CheckCallback.checkHttpResult(ActivitiesDetailsActivityV4.this, joinResult) == 1) {
			Toast.makeText(ActivitiesDetailsActivityV4.this, "恭喜您，参加活动成功", Toast.LENGTH_SHORT).show();
			int cid = joinResult.optInt("cid");
			Intent intent = new Intent(ActivitiesDetailsActivityV4.this,MyPreferentialDetailsActivityV3.class);
			intent.putExtra("cid", cid);
			startActivity(intent);
			finish();
		}
	}

	protected void getActivitiesInfo() {

		// Puts the loading view into its loading state before the request; setActivitiesInfo hides
		// it again whatever the result.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap();
		map.put("pid", "" + pid);
		WebAPI.getInstance(ActivitiesDetailsActivityV4.this).requestPost(Constant.PROMOTION_DETAIL_V3, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					setActivitiesInfo(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Turns off the loading state so that the failure view, whose click handler
				// retries, can be used.
				mLoadingView.setShowLoading(false);
				Common.println("error:" + error.getMessage());
			}
		});
	}

	protected void setActivitiesInfo(JSONObject jObj) {

		Common.println("jObj:" + jObj);
		try {
			mLoadingView.setVisibility(View.GONE);
			if (CheckCallback.checkHttpResult(ActivitiesDetailsActivityV4.this, jObj) == 1) {
				// getJSONObject throws when "d" or "pd" is missing. The catch at the end then
				// skips every later step, so fields set earlier keep their values.
				JSONObject json = jObj.getJSONObject("d");
				JSONObject activityJSON = json.getJSONObject("pd");

				if (activityJSON != null) {

					// 名称
					name.setText(activityJSON.getString("n"));
					String st = activityJSON.getString("st");
					String et = activityJSON.getString("et");
					// 地址
					String addr = activityJSON.getString("addr");
					// getString returns the text "null" for a JSON null, so "", "null" and a
					// missing value all hide the address row.
					if (addr != null && !"".equals(addr) && !"null".equals(addr)) {
						address.setVisibility(View.VISIBLE);
						address.setText(activityJSON.getString("addr"));
					} else {
						address.setVisibility(View.GONE);
					}

					// Only pre == 1 changes the views here: the go-to-shop link is hidden and the
					// expired icon is shown. Other values leave both as they were.
					if (activityJSON.optInt("pre", 0) == 1) {// pre:0 未过期
																// ，1已过期
						gotoShop.setVisibility(View.GONE);
						expiredIcon.setVisibility(View.VISIBLE);
					}
					// Both dates are reformatted by Common.formatDateTime to "yyyy.MM.dd" and
					// joined with "~" into one range.
					time.setText(Common.formatDateTime(st, "yyyy.MM.dd") + "~"
							+ Common.formatDateTime(et, "yyyy.MM.dd"));

					// This choice is provisional; the chtml check below decides the final state.
					// Example: c = "x" and chtml non-empty ends with the web view shown and info
					// hidden. c empty and chtml empty ends with an empty info view.
					if (TextUtils.isEmpty(activityJSON.optString("c"))) {
						info.setVisibility(View.GONE);
						webviewLayout.setVisibility(View.VISIBLE);
					} else {
						info.setVisibility(View.VISIBLE);
						webviewLayout.setVisibility(View.GONE);
						info.setText(activityJSON.optString("c"));
					}

					// 使用WebView加载正文
					String html = activityJSON.getString("chtml");
					if (TextUtils.isEmpty(html)) {
						webviewLayout.setVisibility(View.GONE);
						info.setVisibility(View.VISIBLE);
					} else {
						// Clearing before adding keeps repeated loads (restart, retry, result
						// 1000) from stacking several web views in the layout.
						webviewLayout.removeAllViews();
						webviewLayout.setVisibility(View.VISIBLE);
						info.setVisibility(View.GONE);
						webviewLayout.removeAllViews();
						webviewLayout.addView(RichWebViewUtil.init(this, html));
					}

					// 大图
					String strImg = activityJSON.getString("p");
					if (strImg != null && !"".equals(strImg) && !"null".equals(strImg)) {
						img.setTag(activityJSON.getString("p"));
						downLoadImg(activityJSON.getString("p"));
					}
				}
				// 促销券列表
				String clogo = json.optString("clogo");
				String csn = json.optString("csn");

				JSONArray array = json.optJSONArray("cl");
				
				slArray = json.optJSONArray("sl");
				if(slArray.length()>0){
					gotoShopLayout.setVisibility(View.VISIBLE);
				}else{
					gotoShopLayout.setVisibility(View.GONE);
				}
				
				// Tickets are rebuilt from "cl" on each load; an empty array hides the whole
				// ticket area.
				if (array.length() > 0) {
					ticketLayout.setVisibility(View.VISIBLE);
					setTicketView(array, csn, clogo);
				} else {
					ticketLayout.setVisibility(View.GONE);
				}
				
				//分享
				JSONObject rdJSON = json.getJSONObject("rd");
				sina = rdJSON.optString("sr");
				weixin = rdJSON.optString("wr");
				weixinUrl = rdJSON.optString("wu");
				QQUrl = rdJSON.optString("au");

			} else {
				mLoadingView.setMessage(CheckCallback.getMessage(ActivitiesDetailsActivityV4.this, jObj));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears the ticket area, then adds one PromotionDetailsTicket for each element of array in
	 * order. bts controls each ticket's look and whether tapping it claims the coupon.
	 */
	private void setTicketView(JSONArray array, final String shopName, final String logo) {
		ticketLayout.removeAllViews();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject aObject = array.getJSONObject(i);
				 aObject.optInt("cid");
				final int ctid = aObject.optInt("ctid"), tt = aObject.optInt("tt"), gc = aObject.optInt("gc"), bts = aObject.optInt("bts");
				String n = aObject.optString("n"), et = aObject.optString("et"), btn = aObject.optString("btn");

				final PromotionDetailsTicket ticket = new PromotionDetailsTicket(ActivitiesDetailsActivityV4.this, null);
				ticket.setShopName(shopName);
				ticket.setTicketType(tt, bts);
				ticket.setTicketName(n);
				ticket.setTicketTime(Common.formatDateTime(et, "yyyy.MM.dd"));

				// bts 0 shows the ticket disabled and grey. Any other value shows it enabled, but
				// the click handler below acts only for bts == 1.
				if (bts == 0) {
					ticket.setTicketClickOFF();
				} else {
					ticket.setTicketClickON();
				}

				ticket.setTicketSate(btn);
				// A non-zero gc becomes a claimed-count label; for example, 25 gives "25人已经领取". A
				// gc of 0 hides the label.
				if (gc != 0) {
					ticket.setTicketNumberVisibility(true);
					ticket.setTicketNumber(gc + "人已经领取");
				} else {
					ticket.setTicketNumberVisibility(false);
				}
				// The shop logo is fetched at 60x60 separately for each ticket. An empty or "null"
				// logo falls back to the app's default head drawable.
				if (logo != null && !"".equals(logo) && !"null".equals(logo)) {
					DownImage.getInstance(ActivitiesDetailsActivityV4.this).singleDownloadImg(logo, 60, 60, new ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(ImageContainer response, boolean isImmediate) {
							// Volley's ImageLoader can call onResponse with a null bitmap while
							// the download is still pending, so only a real bitmap is applied. It
							// is converted to black and white for disabled tickets.
							if (response.getBitmap() != null) {
								Bitmap bitmap;
								if (bts == 0) {
									bitmap = Common.convertToBlackWhite(response.getBitmap());
								} else {
									bitmap = response.getBitmap();
								}

								ticket.setShopLogo(bitmap);
							}
						}
					});
				} else {
					ticket.getShopLogo().setImageResource(R.drawable.ic_brinotra_head);
				}

				ticket.setTicketClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Records the coupon-add behavior before claiming; taps on tickets whose
						// bts is not 1 do nothing.
						if (bts == 1) {
							Common.uploadBehavior(getApplicationContext(), UserActionEnum.ActivityCouponAdd, getLocalClassName());
							joinPromotion(tt, ctid);
						}
					}
				});
				ticketLayout.addView(ticket);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the large image at screen width after getURLpng2jpg rewrites the URL. A bitmap
	 * narrower than the screen goes through getDiaplayImg. For example, on a 1080-pixel screen a
	 * 720x480 image is resized, while a 1440-wide one is shown as is.
	 */
	protected void downLoadImg(String imgURL) {

		Common.println("downLoadImg:" + DownImage.getInstance(this).getURLpng2jpg(imgURL));
		imgURL = DownImage.getInstance(this).getURLpng2jpg(imgURL);
		DownImage.getInstance(this).singleDownloadImgFullByWidth(imgURL, Common.getWidth(this), new ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				Bitmap bmp = response.getBitmap();
				if (bmp != null) {
					int displayWidth = Common.getWidth(ActivitiesDetailsActivityV4.this);
					int imgWidth = bmp.getWidth();
					int imgHight = bmp.getHeight();
					if (imgWidth < displayWidth) {

						Bitmap resizeBmp = DownImage.getInstance(ActivitiesDetailsActivityV4.this).getDiaplayImg(bmp, displayWidth, imgWidth, imgHight);
						img.setImageBitmap(resizeBmp);
					} else {
						img.setImageBitmap(bmp);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode. Any child screen that returns 1000
		// triggers a fresh detail load.
		switch (resultCode) {
		case 1000:
			getActivitiesInfo();// 刷新数据
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {// 返回
			finish();
		} else if (v.getId() == R.id.new_share) {// 分享
			Common.uploadBehavior(getApplicationContext(), UserActionEnum.ShareAdd, getLocalClassName());
			share(sina, weixin, weixinUrl,QQUrl);
		} else if (v.getId() == R.id.img) {// 大图
			Common.uploadBehavior(getApplicationContext(), UserActionEnum.ShowBigPicAdd, getLocalClassName());
			// Opens the viewer with the URL stored in img's tag by setActivitiesInfo.
			DownImage.getInstance(this).viewPhotos(img.getTag());
		} else if (v.getId() == R.id.goto_shop) {// 去商铺
			// The shop list receives the array as its JSON text in the "slArray" extra and must
			// parse it again.
			if(slArray.length()>0){
				Intent intent = new Intent(this,PreferentialShopListActivity.class);
				intent.putExtra("slArray", "" + slArray);
				startActivity(intent);
			}
		}
	}

	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
		default:
			break;
		}

	}
}
