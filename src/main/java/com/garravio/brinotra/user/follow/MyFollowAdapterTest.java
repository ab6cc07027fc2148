/*
 * A reduced variant of the follow-list adapter that uses the same SlideView wrapping, ViewHolder
 * caching and delete forwarding. getView binds only the item's mListTest string into the name
 * field. Each newly built row also gets a text_rotation animation on its shop_point view. A
 * delete-area click looks up the position stored in that area's tag and passes the item's
 * SlideView and position to the OnDeleteItem set through setOnDeleteItem.
 */
package com.garravio.brinotra.user.follow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.SlideView;

import java.util.ArrayList;
import java.util.List;

public class MyFollowAdapterTest extends BaseAdapter implements View.OnClickListener {
	/**
	 * Replaced in the constructor by the caller's list, which is shared with the caller rather
	 * than copied.
	 */
	private List<MyFollowActivity.MessageItem> mData = new ArrayList<MyFollowActivity.MessageItem>();

	public LayoutInflater inflater;
	private OnDeleteItem onDeleteItem;
	public Context mContext;
	private SlideView.OnSlideListener onSlider;

	public MyFollowAdapterTest(Context context, List<MyFollowActivity.MessageItem> arr,
			SlideView.OnSlideListener onSlider) {
		this.mContext = context;
		this.mData = arr;
		inflater = LayoutInflater.from(mContext);
		this.onSlider = onSlider;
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
		return position;
	}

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
		public ImageView shopImg;
		public ViewGroup deleteHolder;
		public TextView shopPoint;
		public View hideItem;

		ViewHolder(View view) {
			shopName = (TextView) view.findViewById(R.id.shop_name);
			shopType = (TextView) view.findViewById(R.id.shop_type);
			shopFloor = (TextView) view.findViewById(R.id.shop_floor);
			shopDistance = (TextView) view.findViewById(R.id.shop_distance);
			shopLove = (TextView) view.findViewById(R.id.shop_love);
			shopPoint = (TextView) view.findViewById(R.id.shop_point);
			shopCard = (ImageView) view.findViewById(R.id.shop_card);
			shopGroup = (ImageView) view.findViewById(R.id.shop_group);
			shopPromotion = (ImageView) view.findViewById(R.id.shop_promotion);
			shopImg = (ImageView) view.findViewById(R.id.shop_img);
			shopLine = view.findViewById(R.id.shop_line);
			hideItem = view.findViewById(R.id.hide_item);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	public void setOnDeleteItem(OnDeleteItem onDeleteItem) {
		this.onDeleteItem = onDeleteItem;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		SlideView slideView = (SlideView) convertView;
		// A view is reused only when it carries a holder in its tag; otherwise a new SlideView is
		// built.
		if (slideView == null || slideView.getTag() == null) {
			View itemView = inflater.inflate(R.layout.my_follow_item, null);
			slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			viewholder = new ViewHolder(slideView);
			slideView.setOnSlideListener(onSlider);
			// The animation is created only when a row is first built, so recycled rows keep the
			// one they already have. setFillAfter keeps the transformation at its end state once
			// it finishes.
			Animation mAnimationRight = AnimationUtils.loadAnimation(mContext, R.anim.text_rotation);
			mAnimationRight.setFillAfter(true);
			viewholder.shopPoint.setAnimation(mAnimationRight);
			slideView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) slideView.getTag();
		}
		MyFollowActivity.MessageItem item = mData.get(position);
		item.slideView = slideView;
		// Binding the row to the item lets a delete reach this view. Shrinking it makes a
		// recycled, previously opened row appear closed.
		item.slideView.shrink();

		// Only the name field is bound, and its text comes from mListTest rather than from the
		// JSON object.
		viewholder.shopName.setText(item.mListTest);
		// The position tag is refreshed on every bind because recycled rows change position.
		viewholder.deleteHolder.setTag(position);
		viewholder.deleteHolder.setOnClickListener(this);
		return slideView;
	}

	@Override
	public void onClick(View view) {
		// Requires setOnDeleteItem to have been called first, since the listener is used without a
		// null check.
		if (view.getTag() != null) {
			int position = (Integer) view.getTag();
			MyFollowActivity.MessageItem item = mData.get(position);
			onDeleteItem.onDeleteItem(item.slideView, position); // 关注取消
		}
	}

	/**
	 * 回调接口
	 */
	public interface OnDeleteItem {
		/**
		 * Receives the row's SlideView and its position in the list.
		 */
		public void onDeleteItem(View view, int position);
	}

}
