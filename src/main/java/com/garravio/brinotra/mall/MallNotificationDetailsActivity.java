/*
 * Shows one mall notification by reading the id passed under "nid" in the launching intent,
 * posting it as "ntid" to the details endpoint, and filling the title, time, content and an
 * optional photo from the reply. Control runs from onCreate through setupViews and
 * getNotificationDetails, then into getResult from the network callback. When the reply carries a
 * picture URL, getResult calls downLoadImg, which fetches a thumbnail on a worker thread and hands
 * it back to the UI thread through the shared mDrawable field. The loading view's failure click
 * re-sends the same request. Tapping the photo passes the raw URL kept in the view's tag to
 * DownImage.viewPhotos.
 */
package com.garravio.brinotra.mall;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallNotificationDetailsActivity extends BaseActivity implements View.OnClickListener {

	private TextView txtHeader, txtTitle, txtTime, txtContent;
	private ImageView imageView;
	private LoadingView mLoadingView;
	private LinearLayout btnBack;
	/**
	 * Written by the download thread and read inside the runOnUiThread runnable it posts, so it
	 * always holds the drawable from the most recent finished download.
	 */
	public Drawable mDrawable = null;

	private final int GET_DETAILS = 1;
	public final int DOWNLOAD_ACTIVITIES = 2;

	/**
	 * Stays 0 when the launching intent carries no "nid" extra, and 0 is then sent to the server
	 * as is.
	 */
	private int nid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_notificationdetails);
		nid = getIntent().getIntExtra("nid", 0);
		setupViews();
		getNotificationDetails();
	}

	protected void setupViews() {
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// A retry from the failed state re-runs the whole request with the same nid.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getNotificationDetails();
			}
		});
		btnBack = (LinearLayout) findViewById(R.id.new_back);

		txtHeader = (TextView) findViewById(R.id.text);
		txtHeader.setText("商场通知");

		txtTitle = (TextView) findViewById(R.id.mall_notifucationdetails_title);
		txtTime = (TextView) findViewById(R.id.mall_notifucationdetails_time);
		txtContent = (TextView) findViewById(R.id.mall_notifucationdetails_content);
		imageView = (ImageView) findViewById(R.id.mall_notifucationdetails_photo);

		btnBack.setOnClickListener(this);
	}

	/**
	 * 获取详情
	 */
	@SuppressWarnings("deprecation")
	protected void getNotificationDetails() {
		// The full-page loading view covers the detail fields until getResult hides it on a status
		// of 1.
		mLoadingView.setShowLoading(true);

		Map<String, String> map = new HashMap<String, String>();
		// The intent extra is "nid" but the request key is "ntid"; the int is turned into text by
		// concatenation, so 42 becomes "42".
		map.put("ntid", "" + nid);
		WebAPI.getInstance(this)
				.requestPost(Constant.GET_NOTIFICATIONDETAILS, map,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								getResult(response);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Only logged, so the loading view keeps whatever state it was put
								// in before the request.
								Common.println("error:" + error.getMessage());
							}
						});
	}

	/**
	 * 分析详情信息
	 * 
	 * @param response
	 */
	@SuppressWarnings("deprecation")
	protected void getResult(String response) {
		try {
			// The reply must be a JSON object whose "m" field is the status; only 1 fills the
			// page, and any other value switches the loading view out of its spinner state.
			JSONObject jObj = new JSONObject(response);
			int status = jObj.getInt("m");
			if (status == 1) {
				JSONObject model = jObj.getJSONObject("d");
				// getString throws when a key is absent, which jumps to the catch below and leaves
				// any fields not yet set empty.
				txtTitle.setText(model.getString("n"));
				txtTime.setText(model.getString("t"));
				txtContent.setText(model.getString("c"));

				String imgURL = model.getString("p");
				// org.json returns the text "null" for a JSON null, so both that and an empty
				// string mean there is no photo and the image view stays as the layout defines it.
				if (!"".equals(imgURL) && !"null".equals(imgURL)) {
					imageView.setVisibility(View.VISIBLE);
					// The tag keeps the original URL for the full-size viewer, while the thumbnail
					// is fetched from the URL built by getFullImgURL with 100, 100, 1.
					imageView.setTag(imgURL);
					downLoadImg(Common.getFullImgURL(imgURL, 100, 100, 1));
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String imgUrl = String.valueOf(v.getTag());
							Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
							DownImage.getInstance(
									MallNotificationDetailsActivity.this).viewPhotos(imgUrl);
						}
					});
				}
				// Hidden only after every text field was set without error.
				mLoadingView.setVisibility(View.GONE);
			} else {
				mLoadingView.setShowLoading(false);
			}
		} catch (JSONException e) {
			// A malformed reply is only printed, which leaves the loading view on screen.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	/**
	 * 下载图片
	 * 
	 * @param imgURL
	 */
	protected void downLoadImg(final String imgURL) {
		// The fetch runs off the main thread because Android forbids network access there, and the
		// result is applied through runOnUiThread because views may only be touched on the UI
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					mDrawable = ImageUtil.getDrawableFromUrl(imgURL);
					runOnUiThread(new Runnable() {

						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							imageView.setImageDrawable(mDrawable);
						}
					});
				} catch (Exception e) {
					// On failure the image view stays visible with no drawable set.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
