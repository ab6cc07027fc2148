/*
 * Builds one page of a paged shop photo strip. newInstance packs the page index, every photo as a
 * JSON string, the margin, the page count, the items per page and the item width into fragment
 * arguments. onCreate reads them back, and onCreateView inflates up to iItem square photo items
 * starting at index mNum * iItem. Tapping a photo builds a name and URL list of all photos and
 * opens the viewer at the tapped photo, which is found by comparing its stored id.
 */
package com.garravio.brinotra.shop;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailsPhotoFragment_v2 extends Fragment {
	private View v;
	/**
	 * This default of 1 only stays in effect when the fragment has no arguments.
	 */
	private int mNum = 1;
	private ArrayList<String> mArr;
	private LinearLayout shopdetails_pohoto_layout_v2,
			shopdetails_pohotoitem_layout_v2;
	private Activity mActivity;
	private int iCount = 0;
	private int iMarginWidth = 0, iWidth;
	private int iItemWidth = 0;
	private int iItem = 0;

	/**
	 * The values go through the arguments Bundle, so they are still there when the system
	 * recreates the fragment.
	 */
	static ShopDetailsPhotoFragment_v2 newInstance(int num,
			ArrayList<String> mArr, int iMarginWidth, int iCount, int iItem,
			int iItemWidth) {
		ShopDetailsPhotoFragment_v2 f = new ShopDetailsPhotoFragment_v2();
		Bundle args = new Bundle();
		args.putInt("num", num);
		args.putStringArrayList("data", mArr);
		args.putInt("iMarginWidth", iMarginWidth);
		args.putInt("iCount", iCount);
		args.putInt("iItem", iItem);
		args.putInt("iItemWidth", iItemWidth);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		if (getArguments() != null) {
			mNum = getArguments().getInt("num");
			mArr = getArguments().getStringArrayList("data");
			iMarginWidth = getArguments().getInt("iMarginWidth");
			iCount = getArguments().getInt("iCount");
			iItem = getArguments().getInt("iItem");
			iItemWidth = getArguments().getInt("iItemWidth");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.shop_shopdetails_photo_v2, container,
				false);
		shopdetails_pohoto_layout_v2 = (LinearLayout) v
				.findViewById(R.id.shopdetails_pohoto_layout_v2);
		ImageLoader loader = DownImage.getInstance(mActivity).getImageLoader();
		// Pages whose index is not below iCount, and fragments with no photos, return the inflated
		// layout with nothing added to it.
		if (mArr != null && mArr.size() > 0 && mNum < iCount) {
			shopdetails_pohoto_layout_v2.removeAllViews();
			// The loop stops at the photos left after this page's start or at iItem, whichever
			// comes first. With 10 photos, iItem 4 and mNum 2, the page starts at 8, 10 − 8 = 2,
			// so only photos 8 and 9 are shown.
			for (int i = 0; i < mArr.size() - mNum * iItem && i < iItem; i++) {
				View itemView = LayoutInflater.from(mActivity).inflate(
						R.layout.shop_shopdetails_photoitem_v3, null);
				final NetworkImageView shopdetails_pohotoitem_photo_v2 = (NetworkImageView) itemView
						.findViewById(R.id.shopdetails_pohotoitem_photo_v2);
				TextView shopdetails_pohotoitem_photoname_v2 = (TextView) itemView
						.findViewById(R.id.shopdetails_pohotoitem_photoname_v2);

				shopdetails_pohotoitem_layout_v2 = (LinearLayout) itemView
						.findViewById(R.id.shopdetails_pohotoitem_layout_v2);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						iItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				ViewGroup.LayoutParams para = shopdetails_pohotoitem_photo_v2
						.getLayoutParams();
				// Each photo is square, with side item width − margin + 2. An item width of 200
				// and a margin of 20 give 182.
				para.height = lp.width - iMarginWidth + 2;
				para.width = lp.width - iMarginWidth + 2;
				shopdetails_pohotoitem_photo_v2.setLayoutParams(para);
				shopdetails_pohotoitem_layout_v2.setLayoutParams(lp);
				try {
					// This is the photo's index in the full list: the page start plus the offset
					// inside the page.
					JSONObject jObj = new JSONObject(mArr.get(mNum * iItem + i));

					DownImage.getInstance(mActivity).batchDownloadImg(loader,
							shopdetails_pohotoitem_photo_v2,
							jObj.optString("p"), para.width, para.height);

					shopdetails_pohotoitem_photo_v2
							.setTag(jObj.optString("id"));
					// If "n" is missing this throws after the download has started and the tag has
					// been set, so the item shows its image with no name.
					shopdetails_pohotoitem_photoname_v2.setText(jObj
							.getString("n"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				shopdetails_pohotoitem_photo_v2
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v1) {
								JSONArray imgJsonArray = new JSONArray();
								int position = 0;
								// The whole list is rebuilt on every click so the viewer can page
								// through all photos, not only the ones on this page.
								for (int i = 0; i < mArr.size(); i++) {
									try {
										JSONObject jsonObject = new JSONObject();
										JSONObject jObject = new JSONObject(
												mArr.get(i));
										jsonObject
												.put("name", jObject.optString("n"));
										jsonObject.put("url",jObject.optString("p"));
										imgJsonArray.put(jsonObject);
										// If several photos share an id the last match wins, and
										// if none matches the viewer opens at 0.
										if(shopdetails_pohotoitem_photo_v2.getTag().toString().equals(jObject.optString("id"))){
											position = i;
										}
										Common.println(""+position);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								Common.uploadBehavior(mActivity,UserActions.UserActionEnum.ShowBigPicAdd,mActivity.getLocalClassName());
								DownImage.getInstance(mActivity).viewPhotos(imgJsonArray, position);
							}
						});
				shopdetails_pohoto_layout_v2.addView(itemView, lp);
			}
		}
		return v;
	}

	public int getCount() {
		// This returns the total page count passed in, not the number of items on this page.
		return iCount;
	}

}
