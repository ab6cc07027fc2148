/*
 * Binds the followed-shop items into swipeable rows. Each row is a SlideView that wraps the
 * inflated my_follow_item layout, and a ViewHolder is cached in the row's tag. getView fills the
 * text fields from the item's JSON object, loads the logo through DownImage, and opens the large
 * photo when the logo is tapped. A click on the row's delete area reads the position stored in
 * that area's tag and passes the item's SlideView and position to the OnDeleteItem set through
 * setOnDeleteItem.
 */
package com.garravio.brinotra.user.follow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.SlideView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * The constructor replaces this list with the caller's list, so the adapter sees the caller's
	 * later changes to it.
	 */
	private List<MyFollowActivity.MessageItem> mData = new ArrayList<MyFollowActivity.MessageItem>();

	public LayoutInflater inflater;
	private OnDeleteItem onDeleteItem;
	public Context mContext;
	private SlideView.OnSlideListener onSlider;
	private ImageLoader mImageLoader;

	public MyFollowAdapter(Context context, List<MyFollowActivity.MessageItem> arr,
			SlideView.OnSlideListener onSlider) {
		this.mContext = context;
		this.mData = arr;
		inflater = LayoutInflater.from(mContext);
		this.onSlider = onSlider;
		// The image loader is fetched once here and passed to every logo download.
		mImageLoader = DownImage.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id is not stable across deletions.
		return position;
	}

	/**
	 * The holder is built from the SlideView, so its lookups search the content view that has been
	 * placed inside the SlideView.
	 */
	final public class ViewHolder {
		public TextView shopName;
		public TextView shopType;
		public TextView shopFloor;
		public TextView shopDistance;
		public TextView shopLove;
		public ImageView shopCard;
		public ImageView shopGroup;
		public ImageView shopPromotion;
		public View	shopLine;
		public NetworkImageView shopImg;
		public ViewGroup deleteHolder;
		public View hideItem;

		ViewHolder(View view) {
			shopName = (TextView) view.findViewById(R.id.shop_name);
			shopType = (TextView) view.findViewById(R.id.shop_type);
			shopFloor = (TextView) view.findViewById(R.id.shop_floor);
			shopDistance = (TextView) view.findViewById(R.id.shop_distance);
			shopLove = (TextView) view.findViewById(R.id.shop_love);
			shopCard = (ImageView) view.findViewById(R.id.shop_card);
			shopGroup = (ImageView) view.findViewById(R.id.shop_group);
			shopPromotion = (ImageView) view.findViewById(R.id.shop_promotion);
			shopImg = (NetworkImageView) view.findViewById(R.id.shop_img);
			shopLine = view.findViewById(R.id.shop_line);
			hideItem = view.findViewById(R.id.hide_item);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	/**
	 * This must be set before the first delete tap, because onClick calls the listener without a
	 * null check.
	 */
	public void setOnDeleteItem(OnDeleteItem onDeleteItem) {
		this.onDeleteItem = onDeleteItem;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		SlideView slideView = (SlideView) convertView;
		// A recycled view is reused only if it already carries a holder in its tag; otherwise a
		// new SlideView is built around freshly inflated content.
		if (slideView == null || slideView.getTag() == null) {
			View itemView = inflater.inflate(R.layout.my_follow_item, null);
			slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			viewholder = new ViewHolder(slideView);
			// Every new row reports its slides to the activity's listener, which keeps only one
			// row open.
			slideView.setOnSlideListener(onSlider);
			slideView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) slideView.getTag();
		}
		MyFollowActivity.MessageItem item = mData.get(position);
		// The item records the view currently showing it so a delete can animate that row. The row
		// is then shrunk so a recycled, previously opened view is shown closed.
		item.slideView = slideView;
		item.slideView.shrink();
		// The position tag is set again on every bind, because recycled views move between
		// positions.
		viewholder.deleteHolder.setTag(position);
		viewholder.deleteHolder.setOnClickListener(this);
		try {
			JSONObject jObj = item.mList;
			// getString and getInt throw if a key is missing. The jump to catch skips the
			// remaining fields, so a recycled row keeps the previous shop's values for those
			// fields.
			viewholder.shopName.setText(jObj.getString("n"));
			viewholder.shopLove.setText(jObj.getString("lc"));
			viewholder.shopFloor.setText(jObj.getString("f") + " "
					+ jObj.getString("dn"));
			// A dis value of 9999 hides the distance field; any other value is shown after
			// formatting by Common.formatDistance.
			if (jObj.getInt("dis") == 9999) {
				viewholder.shopDistance.setVisibility(View.GONE);
			} else {
				viewholder.shopDistance.setVisibility(View.VISIBLE);
				viewholder.shopDistance.setText(Common.formatDistance(jObj
						.getInt("dis")));
			}
			// Types 1 to 5 each set a label. Any other value leaves the label unchanged, so a
			// recycled row shows the previous shop's type.
			int t = jObj.getInt("t");
			if (t == 1) {
				viewholder.shopType.setText("购物");
			} else if (t == 2) {
				viewholder.shopType.setText("餐饮");
			} else if (t == 3) {
				viewholder.shopType.setText("休闲娱乐");
			} else if (t == 4) {
				viewholder.shopType.setText("儿童");
			} else if (t == 5) {
				viewholder.shopType.setText("便民服务");
			}
			String url = jObj.optString("logo");
			// The URL is stored as the tag so the click handler below can open the same image at
			// full size.
			viewholder.shopImg.setTag(url);
			DownImage.getInstance(mContext).batchDownloadImg(mImageLoader, viewholder.shopImg, url, 60, 60);
			viewholder.shopImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getTag() != null) {
						// mContext is cast to Activity here, so this adapter must be created with
						// an Activity context.
						Common.uploadBehavior(mContext,UserActions.UserActionEnum.ShowBigPicAdd, ((Activity) mContext).getLocalClassName());
						DownImage.getInstance(mContext).viewPhotos(v.getTag().toString());
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return slideView;
	}

	@Override
	public void onClick(View view) {
		// Only views that carry a position tag, which getView sets on the delete area, start a
		// delete.
		if(view.getTag() != null) {
			int position = (Integer) view.getTag();
			MyFollowActivity.MessageItem item = mData.get(position);
			// 关注取消
			onDeleteItem.onDeleteItem(item.slideView, position);
		}
	}

	public interface OnDeleteItem {
		public void onDeleteItem(View view, int position);
	}

}
