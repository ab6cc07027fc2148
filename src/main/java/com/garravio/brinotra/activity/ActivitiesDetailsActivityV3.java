/*
 * Shows one promotion's details, fetched by the "pid" intent extra, and lets a logged-in user join
 * it. onCreate binds the views and click handlers, then calls getActivitiesInfo, whose POST
 * listener passes a successful response to setActivitiesInfo. That method fills the text, image
 * and description, and sets joinStatus, tid and the join button's state. joinStatus and tid are
 * shared with joinPromotion, which either opens the ticket details for tid or posts a join request
 * whose reply goes to setJoinPromotion. Details reload on onRestart, on result code 1000, and when
 * the loading view's failure area is tapped.
 */
package com.garravio.brinotra.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.RichWebViewUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesDetailsActivityV3 extends SNSActivity implements View.OnClickListener{
	/**
	 * Read from the "pid" intent extra, defaulting to 0, and sent with both the detail request and
	 * the join request.
	 */
	public int pid = 0;
	/**
	 * Taken from the detail response's top-level "tid" or the join response's "tid", and passed as
	 * the "tid" extra to MyPreferentialDetailsActivityV2.
	 */
	public int tid = 0;
	private Header header;
	public TextView name,time,info,address,btnJoin,number,explanationTitle,explanationInfo,tickets;
    public ImageView img;
	private LoadingDialog mDialog;
	public LoadingView mLoadingView;
	private LinearLayout webviewLayout;

	/**
	 * Message codes for getResult, which acts only on DOWN_IMG and ignores every other code.
	 */
	public final int DOWNLOAD_ACTIVITIES = 2;
	public final int JOINPROMOTION = 1;
	public final int GET_PROMOTIONDETAILS = 3;
	private final int DOWN_IMG = 4;
	private Drawable drawable_2;
	/**
	 * Join state read by joinPromotion: -1 makes a tap do nothing, 0 posts a join request and 1
	 * opens the ticket details; starting at -1 means taps before the details load are ignored.
	 */
	private int joinStatus = -1;
	/**
	 * Share data filled from the model keys "sr", "wr", "wu" and "au", and handed to share() when
	 * the header's share button is tapped.
	 */
	private String sina,QQUrl,weixin, weixinUrl;

	String url;
	@Override
	public void getResult(Message msg) {
		switch (msg.what) {
			case DOWN_IMG:
				img.setImageDrawable(drawable_2);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_details_v3);
		pid = getIntent().getIntExtra("pid", 0);
		getViews();
		setOnClickListener();
		getActivitiesInfo();
	}

	@Override
	protected void onRestart() {
		// Refetches the details every time the activity returns from the stopped state, so the
		// button and counts are rebuilt from fresh server data.
		getActivitiesInfo();
		super.onRestart();
	}

	protected void getViews() {
		mLoadingView = (LoadingView)findViewById(R.id.loadingpage);
		name = (TextView)findViewById(R.id.name);
		time = (TextView)findViewById(R.id.time);
		address = (TextView)findViewById(R.id.address);
		info = (TextView)findViewById(R.id.info);
        number = (TextView)findViewById(R.id.number);
		btnJoin = (TextView)findViewById(R.id.join);
		header = (Header)findViewById(R.id.header);
		explanationTitle = (TextView)findViewById(R.id.explanation_title);
		explanationInfo = (TextView)findViewById(R.id.explanation_info);
		img = (ImageView)findViewById(R.id.img);
		tickets = (TextView)findViewById(R.id.tickets);
		webviewLayout = (LinearLayout)findViewById(R.id.webview_layout);
		header.setHeaderText("商场活动");
		// Tapping the failure area of the loading view retries the same detail request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivitiesInfo();
			}
		});
	}
	/**
	 * Every click goes to onClick, which dispatches by view id, so new clickable views must also
	 * be handled there.
	 */
	private void setOnClickListener() {
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
		btnJoin.setOnClickListener(this);
		img.setOnClickListener(this);
		tickets.setOnClickListener(this);
	}

	/**
	 * A logged-out user gets no response at all from this method, and neither does state -1; only
	 * states 1 and 0 do anything.
	 */
	protected void joinPromotion() {
		if (joinStatus == -1) {
			return;
		}
		if (UserUtil.isLogin(this)) {
			if (joinStatus == 1) {
				Intent intent = new Intent(this, MyPreferentialDetailsActivityV2.class);
				intent.putExtra("tid", tid);
				startActivity(intent);
			} else if (joinStatus == 0) {
				mDialog = new LoadingDialog();
				mDialog.progressDialogShow(this, "处理中...");
                // The button stays disabled until setJoinPromotion runs; the error listener also
                // re-enables it and closes the dialog, so a network failure lets the user retry.
                btnJoin.setEnabled(false);
				Map<String, String> map = new HashMap<String, String>();
				map.put("pid", pid + "");
				map.put("c", "1");
				// The join request sends pid plus a fixed "c" of "1".
				WebAPI.getInstance(this).requestPost(Constant.JOINPROMOTIONV2, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response);
							setJoinPromotion(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mDialog.progressDialogClose();
						btnJoin.setEnabled(true);
						Common.println("error:" + error.getMessage());
					}
				});
			}
		}
	}

	/**
	 * Closes the dialog and re-enables the button first, so any result code other than 1 or -2
	 * leaves the button clickable with its previous text and state.
	 */
	private void setJoinPromotion(JSONObject joinResult) {
		mDialog.progressDialogClose();
        btnJoin.setEnabled(true);
		if (CheckCallback.checkHttpResult(this, joinResult) == 1) {
			Toast.makeText(this,"恭喜您，参加活动成功",Toast.LENGTH_SHORT).show();
			btnJoin.setText("已参加");
            btnJoin.setEnabled(false);
			btnJoin.setBackgroundResource(R.drawable.gray_radius);
            joinStatus = 1;
			tid = joinResult.optInt("tid");
			Intent intent = new Intent(this, MyPreferentialDetailsActivityV2.class);
			intent.putExtra("tid", tid);
			startActivity(intent);
			// Closing this screen lets the ticket details replace it in the back stack.
			finish();
		} else if (CheckCallback.checkHttpResult(this, joinResult) == -2) {
			btnJoin.setBackgroundResource(R.drawable.button_radius);
			btnJoin.setText("立即参加");
            joinStatus = 0;
		}
	}

	protected void getActivitiesInfo() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", pid + "");
		WebAPI.getInstance(this).requestPost(Constant.DISCOUNT_DETAILS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
					// Any result other than 1 shows the server's message in the loading view
					// instead of filling the page.
					if (CheckCallback.checkHttpResult(ActivitiesDetailsActivityV3.this, jsonObject) == 1) {
						setActivitiesInfo(jsonObject);
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(ActivitiesDetailsActivityV3.this, jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
				Common.println("error:" + error.getMessage());
			}
		});
	}

	/**
	 * Button rules are applied in order, and later ones override earlier ones: join state from j,
	 * ra, rj, cl, jc, v and at; then the start-time check; then expiry; then the he visibility;
	 * then "src" and "btn". For example, with j=0, cl=10 and jc=10 the button reads full and
	 * joinStatus is -1.
	 */
	protected void setActivitiesInfo(JSONObject jObj) {
		Common.println("jObj:" + jObj);
		try {
			mLoadingView.setVisibility(View.GONE);
			int m = CheckCallback.checkHttpResult(this, jObj);
			if (m == 1) {
				JSONObject model = jObj.getJSONObject("d");
				tid = jObj.getInt("tid");
				int j = jObj.getInt("j");
				int rj = jObj.getInt("rj");
				int ra = model.getInt("ra");
				int isOver = model.optInt("ie");
				sina = model.optString("sr");
				weixinUrl = model.optString("wu");
				QQUrl = model.optString("au");
				weixin = model.optString("wr");
				int cl = model.optInt("cl");
				int jc = model.optInt("jc");
				int he = model.getInt("he");
				if (j == 1) {
					if (ra == 1) {
						// When j, ra and rj are all 1, only joinStatus becomes 0 and the button
						// keeps whatever text and background it already had.
						if (rj == 1) {
							joinStatus = 0;
						} else {
							btnJoin.setText("已参加");
                            btnJoin.setEnabled(false);
                            tickets.setVisibility(View.VISIBLE);
							btnJoin.setBackgroundResource(R.drawable.gray_radius);
							joinStatus = 1;
						}
					} else {
						btnJoin.setText("已参加");
                        btnJoin.setEnabled(false);
                        tickets.setVisibility(View.VISIBLE);
						btnJoin.setBackgroundResource(R.drawable.gray_radius);
                        joinStatus = 1;
					}
				}else {
					if (cl == jc) {
						btnJoin.setBackgroundResource(R.drawable.gray_radius);
						btnJoin.setEnabled(false);
						btnJoin.setText("参加人数已满");
                        tickets.setVisibility(View.GONE);
						joinStatus = -1;
					} else {
						int v = jObj.getInt("v");
						int at = model.getInt("at");
						// An "at" of 2 or 3 combined with a "v" of 0 blocks joining.
						if ((at == 2 || at == 3 )&& v == 0) {
                            btnJoin.setEnabled(false);
                            btnJoin.setBackgroundResource(R.drawable.gray_radius);
							btnJoin.setText("只限会员领取");
                            joinStatus = -1;
                            tickets.setVisibility(View.GONE);
						} else {
							btnJoin.setText("立即参加");
                            joinStatus = 0;
                            tickets.setVisibility(View.GONE);
                        }
					}
				}
				// Runs before the expiry check, so when both apply the expired text is the one
				// shown.
				if (Common.checkTime(model.getString("st")) < 0) {
					btnJoin.setEnabled(false);
                    btnJoin.setBackgroundResource(R.drawable.gray_radius);
					btnJoin.setText("活动即将开始");
                    tickets.setVisibility(View.GONE);
                    joinStatus = -1;
				}
				if (isOver == 1) {
					btnJoin.setEnabled(false);
                    btnJoin.setBackgroundResource(R.drawable.gray_radius);
					btnJoin.setText("活动已过期");
                    tickets.setVisibility(View.GONE);
					joinStatus = -1;
                }
				// getJSONObject throws instead of returning null, so this block always runs once m
				// is 1.
				if (model != null) {
					// 设置标题
					name.setText(model.getString("n"));
					name.setMovementMethod(LinkMovementMethod.getInstance());
					// 活动时间
					String st = model.getString("st");
					String et = model.getString("et");
					time.setText("活动时间:" + Common.formatDateTime(st, "yyyy/MM/dd") + "~"
							 + Common.formatDateTime(et, "MM/dd"));
					// 地址
					address.setText("地点:" + model.getString("a"));
					// 内容
					if (TextUtils.isEmpty(model.optString("c"))) {
						info.setVisibility(View.GONE);
					} else {
						info.setText(model.optString("c"));
					}
                    // This hide can be undone below, because he != 0 sets number visible again and
                    // a non-null "src" decides its visibility last.
                    if (jc == 0) {
                        number.setVisibility(View.GONE);
                    }
					if (cl == -1) {
						number.setText("已有" + jc + "人参与");
					} else {
						// Remaining places are cl minus jc, clamped at zero: cl=50 and jc=12 shows
						// 38 left, while jc=55 shows 0.
						int n = cl - jc;
						if (n < 0) {
							n = 0;
						}
						number.setText("已有" + jc + "人领取，" + "还剩" + n
								+ "个名额");
					}
					String strImg = model.getString("p");
					// getString can return the literal text "null", which is rejected here along
					// with the empty string.
					if (strImg != null && !"".equals(strImg)
							&& !"null".equals(strImg)) {
						// The URL is stored as the tag so that a tap on the image can pass it to
						// viewPhotos.
						img.setTag(model.getString("p"));
						downLoadImg(model.getString("p"));
					}
                    // With he of 0 the button, count and tickets link are all hidden; otherwise
                    // the button and count are shown and tickets keeps its earlier visibility.
                    if (he == 0) {
                        btnJoin.setVisibility(View.GONE);
                        number.setVisibility(View.GONE);
						tickets.setVisibility(View.GONE);
                    } else {
                        btnJoin.setVisibility(View.VISIBLE);
                        number.setVisibility(View.VISIBLE);
                    }
					// The description source is chosen this way: neither "d" nor "chtml" present
					// hides all three views; a non-empty "chtml" other than "null" uses a rich web
					// view; otherwise the plain "d" text is shown.
					if (TextUtils.isEmpty(model.optString("d"))&&TextUtils.isEmpty(model.optString("chtml"))) {
						explanationTitle.setVisibility(View.GONE);
						explanationInfo.setVisibility(View.GONE);
						webviewLayout.setVisibility(View.GONE);
					}
					else if(!TextUtils.isEmpty(model.optString("chtml"))&&!model.optString("chtml").equals("null")) {
						Common.println("======================== 活动富文本数据： "+model.optString("chtml"));
						// Clearing the layout keeps repeated reloads from stacking several web
						// views.
						webviewLayout.removeAllViews();
						explanationInfo.setVisibility(View.GONE);
						webviewLayout.setVisibility(View.VISIBLE);
						try {
							String html = model.getString("chtml");
							if (TextUtils.isEmpty(model.optString("chtml"))) {
								webviewLayout.setVisibility(View.GONE);
								explanationInfo.setVisibility(View.VISIBLE);
							} else {
								webviewLayout.removeAllViews();
								webviewLayout.setVisibility(View.VISIBLE);
								explanationInfo.setVisibility(View.GONE);
								webviewLayout.addView(RichWebViewUtil.init(this,html));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						webviewLayout.setVisibility(View.GONE);
						explanationInfo.setVisibility(View.VISIBLE);
						explanationInfo.setText(model.optString("d"));
					}
					// Applied last, so a non-null "src" overrides the earlier he and jc decisions
					// about the count's visibility.
					if (!jObj.isNull("src")) {
						boolean src = jObj.getInt("src") == 1;
						if (src) {
							number.setVisibility(View.VISIBLE);
						} else {
							number.setVisibility(View.GONE);
						}
					}
					// A non-null "btn" replaces the button text chosen above, but does not change
					// its enabled state or joinStatus.
					if (!jObj.isNull("btn")) {
						btnJoin.setText(jObj.getString("btn"));
					}
				}
			} else if (m == -1) {
				mLoadingView.setShowLoading(false);
			} else if (m == -2) {
				mLoadingView.setMessage(CheckCallback.getMessage(this, jObj));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Converts the URL with getURLpng2jpg and requests it at screen width. Load errors are
	 * ignored, so the image view keeps its layout image.
	 */
	protected void downLoadImg(String imgURL) {
		final String url_final = DownImage.getInstance(this).getURLpng2jpg(imgURL);
		DownImage.getInstance(this).singleDownloadImgFullByWidth(url_final, Common.getWidth(this), new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				if (bitmap != null) {
					int displayWidth = Common.getWidth(ActivitiesDetailsActivityV3.this);
					int imgWidth = bitmap.getWidth();
					int imgHight = bitmap.getHeight();
					Common.println("imgWidth:" +bitmap.getWidth());
					Common.println("imgHight:" +bitmap.getHeight());
					// Only narrower bitmaps are rescaled. For example, on a 720-pixel-wide screen
					// a 480x320 bitmap is passed as getDiaplayImg(bitmap, 720, 480, 320), while a
					// 1080-wide bitmap is set unchanged.
					if (imgWidth < displayWidth) {
						Bitmap resizeBmp = DownImage.getInstance(ActivitiesDetailsActivityV3.this).getDiaplayImg(bitmap, displayWidth, imgWidth, imgHight);
						Common.println("width:" +resizeBmp.getWidth());
						Common.println("Hight:" +resizeBmp.getHeight());
						img.setImageBitmap(resizeBmp);
					}
					else {
						img.setImageBitmap(bitmap);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, so any child that returns 1000
		// triggers a reload.
		switch (resultCode) {
		case 1000:
			getActivitiesInfo();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShareAdd, getLocalClassName());
			share(sina,weixin,weixinUrl,QQUrl);
		} else if (v.getId() == R.id.join) {
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ActivityCouponAdd, getLocalClassName());
			joinPromotion();
		} else if (v.getId() == R.id.tickets) {
			joinPromotion();
		} else if (v.getId() == R.id.img) {
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
			// The tag is the image URL set in setActivitiesInfo, and it stays unset if the
			// response had no usable "p".
			DownImage.getInstance(this).viewPhotos(img.getTag());
		}
	}
}
