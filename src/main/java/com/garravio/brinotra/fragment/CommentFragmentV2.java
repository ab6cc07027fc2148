/*
 * Fragment that fetches and shows a single comment entry with the total comment count, either for
 * a shop or for a movie depending on a type argument. The static factories store the type and IDs
 * in the arguments. onCreateView inflates the layout and binds the widgets. onActivityCreated then
 * prepares the image loader and calls initData, which reads the arguments, takes the host activity
 * as an optional count callback and starts the request. The shop response is parsed in
 * setCommentInfo, which fills the widgets and reports the count to the host. Tapping the comment
 * block in shop mode opens CommentFallActivity.
 */
package com.garravio.brinotra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.comment.CommentFallActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragmentV2 extends Fragment implements View.OnClickListener {
	private final int COMMENTINFO = 1;
	private int iType;
	private int sid;
	private int iCount;// 评论条数
	private IFragmentCallBack callBack;
	private ImageLoader imageLoader;
	private int fid;
	private double dbScore;// BrinoTraLevel 店铺评分
	private String strComment;
	private String strPhotoURL;
	private String[] photoURLList;
	private JSONObject jsonObj;
	private JSONObject model;
	private String shopName = "";

	private View v;

	private TextView comment_username_v2;
	private TextView comment_postdate_v2;
	private RatingBar comment_mallcoolevel;
	private TextView comment_content_v2;
	private LinearLayout comment_photo_v2;
	private Activity mActivity;
	private LinearLayout comment_layout_v2;
	private TextView comment_title_count;

	/**
	 * Type 1 selects shop mode; initData and onClick both branch on this value under the key
	 * "type".
	 */
	public static CommentFragmentV2 newInstanceForShop(int iShopID, String shopName) {
		CommentFragmentV2 fragment = new CommentFragmentV2();
		Bundle args = new Bundle();
		args.putInt("type", 1);
		args.putInt("sid", iShopID);
		args.putString("shopName", shopName);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Type 2 selects movie mode, and the ID is stored under "movieID" rather than "sid".
	 */
	public static CommentFragmentV2 newInstanceForMovie(int iMovieID, String shopName) {
		CommentFragmentV2 fragment = new CommentFragmentV2();
		Bundle args = new Bundle();
		args.putInt("type", 2);
		args.putInt("movieID", iMovieID);
		args.putString("shopName", shopName);
		fragment.setArguments(args);
		return fragment;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loader must exist before initData, because the response handler passes it to every
		// thumbnail download.
		imageLoader = DownImage.getInstance(getActivity()).getImageLoader();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// This runs before onActivityCreated, so the widgets are bound before any response can
		// reach setCommentInfo.
		v = inflater.inflate(R.layout.common_comment_details_v3, container, false);
		initViews();
		return v;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.comment_layout_v2:
				if (iType == 1) {
					Intent intent = new Intent(mActivity,
							CommentFallActivity.class);
					Common.println("xionghy-CommentFragmentV2: "+this.sid+ "--" + this.shopName);
					intent.putExtra("rid", this.sid);
					intent.putExtra("tag", 1);
					intent.putExtra("shopName", this.shopName);
					// Request code 10000; the shop ID travels as "rid" together with the fixed tag
					// 1.
					startActivityForResult(intent, 10000);

				} else if (iType == 2) {
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		comment_username_v2 = (TextView) v
				.findViewById(R.id.comment_username_v2);
		comment_postdate_v2 = (TextView) v
				.findViewById(R.id.comment_postdate_v2);
		comment_mallcoolevel = (RatingBar) v
				.findViewById(R.id.comment_mallcoolevel);
		comment_content_v2 = (TextView) v.findViewById(R.id.comment_content_v2);
		comment_title_count = (TextView) v.findViewById(R.id.comment_title_count);
		comment_photo_v2 = (LinearLayout) v
				.findViewById(R.id.comment_photo_v2);
		comment_layout_v2 = (LinearLayout) v
				.findViewById(R.id.comment_layout_v2);
		// The whole comment block acts as one tap target handled by onClick.
		comment_layout_v2.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		if (getArguments() != null) {
			// Without arguments, iType keeps its field default 0, which matches neither branch
			// below, so no request is sent.
			iType = getArguments().getInt("type", 1);
			sid = getArguments().getInt("sid", 0);
			shopName = getArguments().getString("shopName");
		}

		mActivity = getActivity();

		try {
			// If the host does not implement the interface, the cast throws and callBack keeps its
			// previous value (null on first use), so the count is simply not reported.
			callBack = (IFragmentCallBack) mActivity;
		} catch (ClassCastException e) {
			System.out.print("如需要将评论条数传出，请实现接口IFragmentCallBack");
		}
		if (iType == 1) {
			getShopComment();
		} else if (iType == 2) {
			getMovieComment();
		}
	}

	public void refresh() {
		// The shop request is sent whatever iType is, reusing the sid already read from the
		// arguments.
		getShopComment();
	}

	/**
	 * 请求商家评论数据
	 */
	public void getShopComment() {
		Map<String, String> map = new HashMap<String, String>();
		// The ID is sent as a string form field, so sid 0 becomes "0".
		map.put("sid", "" + sid);
		WebAPI.getInstance(mActivity).requestPost(
				Constant.GET_COMMENTINFO_V2, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						setCommentInfo(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
					}
				});
	}

	/**
	 * 请求影片评论数据
	 */
	public void getMovieComment() {
	}

	/**
	 * 商家和影片评论回调
	 */
	public void setCommentInfo(String response) {
		try {
			jsonObj = new JSONObject(response);

			// Only a result of 1 lets parsing continue. Any other value skips the widgets and the
			// count callback entirely.
			int httpResult = CheckCallback.checkHttpResult(mActivity, jsonObj);
			if (httpResult == 1) {
				model = jsonObj.getJSONObject("d");
				// The top-level "c" is the comment count, while "c" inside "d" is the comment
				// text.
				iCount = jsonObj.getInt("c");

				if (iCount > 0) {
					// With a count of 5 the label reads "/共5条".
					comment_title_count.setText(String.format("/共%s条",iCount));
				}else {
					comment_title_count.setVisibility(View.GONE);
				}

				// An empty "d" object means there is no comment to show, so the block is hidden.
				if (model.length() > 0) {
					comment_layout_v2.setVisibility(View.VISIBLE);
					comment_username_v2.setText(model.getString("n"));
					String time = Common.formatDateTime(model.getString("t"),"yyyy.MM.dd");
					comment_postdate_v2.setText(time);
					dbScore = model.getDouble("s");

					// 类型为72时去掉评分栏目
					if (!Common.getMid(mActivity).equals("72")) {
						comment_mallcoolevel.setVisibility(View.VISIBLE);
						// The score is halved for the stars; a score of "8" shows 4 stars.
						comment_mallcoolevel.setRating(Float.parseFloat(model.getString("s"))/2);
					}else {
						comment_mallcoolevel.setVisibility(View.GONE);
					}

					if (dbScore > 0) {
					}
					strComment = model.getString("c");
					// The literal text "null" is treated like an empty value, since getString
					// returns it as a string.
					if (strComment != null && !"".equals(strComment)
							&& !"null".equals(strComment)) {
						comment_content_v2.setText(strComment);
					} else {
						comment_content_v2.setVisibility(View.GONE);
					}

					strPhotoURL = model.getString("p");
					if (strPhotoURL != null && !"".equals(strPhotoURL)
							&& !"null".equals(strPhotoURL)) {
						comment_photo_v2.removeAllViews();
						// For "a.jpg,,b.jpg" the split yields three pieces; the empty middle one
						// is skipped, so two thumbnails are added.
						photoURLList = strPhotoURL.split(",");
						for (int i = 0; i < photoURLList.length; i++) {
							if (photoURLList[i] != null
									&& !"".equals(photoURLList[i])
									&& !"null".equals(photoURLList[i])) {
								NetworkImageView imageView = new NetworkImageView(
										mActivity);
								// The thumbnail frame is 130 by 105 pixels with a 10-pixel gap on
								// the right, while the download below is requested at 76 by 60.
								LinearLayout.LayoutParams lp_ImageView = new LinearLayout.LayoutParams(
										130, 105);
								lp_ImageView.setMargins(0, 0, 10, 0);
								imageView.setPadding(1, 1, 1, 1);
								imageView.setBackgroundResource(R.drawable.line_box);

								// The URL is kept in the tag so that the shared click handler can
								// pass it to viewPhotos without capturing the loop index.
								imageView.setTag(photoURLList[i]);
								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DownImage.getInstance(mActivity)
												.viewPhotos(v.getTag());
									}
								});

								DownImage.getInstance(mActivity)
										.batchDownloadImg(imageLoader, imageView,
												photoURLList[i], 76, 60);
								// Old thumbnails are cleared before these are added, so calling
								// refresh on a loaded view shows each photo once.
								comment_photo_v2.addView(imageView, lp_ImageView);
							}
						}
					}else {
						comment_photo_v2.setVisibility(View.GONE);
					}

				} else {
					comment_layout_v2.setVisibility(View.GONE);
				}

				if (callBack != null) {
					// The host receives the count even when "d" is empty, so it can be 0 while the
					// block is hidden.
					callBack.CallBack(iCount);
				}
			}
		} catch (JSONException e) {
			// A missing key or malformed JSON stops the update midway, which can leave some
			// widgets updated and others not, and the callback is then not called.
			e.printStackTrace();
		}
	}

}
