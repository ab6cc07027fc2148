/*
 * Shows one parking record so the user can retrieve a car parked outside. The record id plid from
 * the launching Intent drives a details request that fills in the name, description and photo. For
 * type 2 records the request also stores coordinates for the navigation button. The find button
 * posts a leave request for the same plid and, on success, finishes with result 200. Tapping the
 * thumbnail opens the full photo through the URL kept in its tag.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 室外停车场(取车)
 */
public class ParkGetCarOutdoorActivity extends BaseActivity implements
		OnClickListener {
	private Header mHeader;
	private ImageView park_pick_img_v2;
	private TextView park_pick_text_v2, park_pick_name_v2;
	private RelativeLayout park_pick_layout_v2;
	private LinearLayout park_pick_nav_layout_v2, park_pick_find_layout_v2;
	/**
	 * These stay 0.0 unless the details response has t == 2, so navigation opened before that, or
	 * for other types, receives 0.0 for both.
	 */
	private double dLng, dLat;
	/**
	 * Parking record id from the "plid" extra, 0 when absent; sent as a string with both the
	 * details and the leave request.
	 */
	private int plid;
	private LoadingDialog dialog;
	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_get_car_outdoor);
		plid = this.getIntent().getIntExtra("plid", 0);
		initView();
		getMyParkLogDetails();
	}

	/** 初始化控件 **/
	private void initView() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("取回我的车");
		park_pick_img_v2 = (ImageView) findViewById(R.id.park_pick_img_v2);
		park_pick_text_v2 = (TextView) findViewById(R.id.park_pick_text_v2);
		park_pick_name_v2 = (TextView) findViewById(R.id.park_pick_name_v2);
		park_pick_layout_v2 = (RelativeLayout) findViewById(R.id.park_pick_layout_v2);
		park_pick_nav_layout_v2 = (LinearLayout) findViewById(R.id.park_pick_nav_layout_v2);
		park_pick_find_layout_v2 = (LinearLayout) findViewById(R.id.park_pick_find_layout_v2);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);

		park_pick_nav_layout_v2.setOnClickListener(this);
		park_pick_find_layout_v2.setOnClickListener(this);
		park_pick_img_v2.setOnClickListener(this);

		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getMyParkLogDetails();
			}
		});

		mHeader.setLeftClickListener(this);
	}

	/** 页面控件点击事件 **/
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.park_pick_layout_v2) {

		} else if (v.getId() == R.id.park_pick_find_layout_v2) {
			pick();
		} else if (v.getId() == R.id.park_pick_nav_layout_v2) {

			Intent intent = new Intent(this, ParkNavActivity.class);
			intent.putExtra("lat", dLat);
			intent.putExtra("lng", dLng);
			startActivity(intent);
		} else if (v.getId() == R.id.park_pick_img_v2) {
			// The tag holds the photo URL and is only set once details load, so taps before that
			// do nothing.
			if(v.getTag() != null) {
				Common.uploadBehavior(getApplicationContext(),
						UserActionEnum.ShowBigPicAdd, getLocalClassName());
				DownImage.getInstance(this).viewPhotos(v.getTag().toString());
			}
		}
	}

	private void getMyParkLogDetails() {
		mLoadingView.setShowLoading(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("plid", plid + "");
		WebAPI.getInstance(this).requestPost(Constant.PARKLOG_MYPARKLOGDETAILS,
				params, new Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Common.println(arg0);
						try {
							JSONObject jObj = new JSONObject(arg0);
							// checkHttpResult must return 1 for the data to be shown; any other
							// result puts CheckCallback's message on the loading view.
							if (CheckCallback
									.checkHttpResult(
											ParkGetCarOutdoorActivity.this,
											jObj) == 1) {
								mLoadingView.setVisibility(View.GONE);
								// getJSONObject, getInt, getString and getDouble throw
								// JSONException for a missing key, which the catch below only
								// prints; the loading view is hidden before these reads.
								JSONObject jInfo = jObj.getJSONObject("d");
								int t = jInfo.getInt("t");
								park_pick_name_v2.setText(jInfo.getString("n"));
								String strDesc = jInfo.getString("d");
								park_pick_text_v2.setText(strDesc);
								// The full-size URL is kept in the view's tag for the viewer in
								// onClick, while a 30 by 30 copy is downloaded for the thumbnail.
								park_pick_img_v2.setTag(jInfo.getString("p"));
								DownImage.getInstance(
										ParkGetCarOutdoorActivity.this)
										.singleDownloadImg(jInfo.getString("p"),
												30, 30, new ImageListener() {
													@Override
													public void onErrorResponse(
															VolleyError arg0) {

													}

													@Override
													public void onResponse(
															ImageContainer arg0,
															boolean arg1) {
														// The thumbnail is only replaced when the listener
														// delivers a bitmap; a call without one leaves the
														// current image.
														if (arg0.getBitmap() != null) {
															park_pick_img_v2
																	.setImageBitmap(arg0
																			.getBitmap());
														}
													}
												});
								if (t == 2) {
									dLat = jInfo.getDouble("lat");
									dLng = jInfo.getDouble("lng");

								}
							} else {
								mLoadingView.setMessage(CheckCallback
										.getMessage(
												ParkGetCarOutdoorActivity.this,
												jObj));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						mLoadingView.setShowLoading(false);
					}
				});

	}

	/** 取车 **/
	private void pick() {
		// The ParkLeave action is logged before the request is sent, whether or not the request
		// later succeeds.
		Common.uploadBehavior(getApplicationContext(), UserActionEnum.ParkLeave, getLocalClassName());
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("plid", plid + "");
		WebAPI.getInstance(this).requestPost(Constant.PARKLOG_LEAVE, map,
				new Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						dialog.progressDialogDismiss();
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							if (CheckCallback
									.checkHttpResult(
											ParkGetCarOutdoorActivity.this,
											jsonObject) == 1) {
								// Result 200 equals CarParkListActivity.CLOST_ALL, so that screen
								// closes as well if it receives this result; on failure only the
								// dialog is dismissed and this screen stays open.
								setResult(200);
								finish();
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						dialog.progressDialogDismiss();
					}
				});

	}
}
