/*
 * Adapter that binds JSON objects to rows of the points-exchange list: name, status, voucher
 * number, price and a thumbnail that opens a photo viewer when tapped. It keeps the caller's list
 * object itself, so rows show whatever that list holds when the list view asks for them. Inflated
 * rows are reused through a ViewHolder stored as the view's tag.
 */
package com.garravio.brinotra.vipcard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

public class MallVipPointsExchangeAdapterV2 extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	/**
	 * Fetched once from DownImage and handed to every thumbnail download.
	 */
	private ImageLoader mImageLoader;

	public MallVipPointsExchangeAdapterV2(Context context,
			List<JSONObject> list) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		mImageLoader = DownImage.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		TextView name;
		TextView statusName;
		TextView tno;
		TextView score;
		TextView img_url;
		TextView time;
		NetworkImageView img;
		ImageView right;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A recycled view without a tag is treated like a new row and inflated again.
		if (convertView != null && convertView.getTag() != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mall_vip_score_exchange_item_v2,
					null);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.statusName = (TextView) convertView.findViewById(R.id.status_name);
			mViewHolder.tno = (TextView) convertView.findViewById(R.id.tno);
			mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			mViewHolder.right = (ImageView) convertView.findViewById(R.id.right);

			convertView.setTag(mViewHolder);
		}

		JSONObject jsonObject = list.get(position);

		// Each optional text (status, tno, n) is hidden when empty. optString returns "" for a
		// missing key, so an absent field also hides its view. Both branches set visibility
		// because recycled rows may carry the previous row's state.
		if (!TextUtils.isEmpty(jsonObject.optString("status"))) {
			mViewHolder.statusName.setVisibility(View.VISIBLE);
			mViewHolder.statusName.setText(jsonObject.optString("status"));
		}else {
			mViewHolder.statusName.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(jsonObject.optString("tno"))) {
			mViewHolder.tno.setVisibility(View.VISIBLE);
			mViewHolder.tno.setText("凭证号：" + jsonObject.optString("tno"));
		}else {
			mViewHolder.tno.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(jsonObject.optString("n"))) {
			mViewHolder.name.setVisibility(View.VISIBLE);
			mViewHolder.name.setText(jsonObject.optString("n"));
		} else {
			mViewHolder.name.setVisibility(View.GONE);
		}
		
		// Field b is the amount and t selects its format: t 0 appends the points unit, so b "500"
		// shows as "500积分", while t 1 shows the bare value. Any other t leaves the text untouched.
		String score = jsonObject.optString("b");
		
		int t = jsonObject.optInt("t");
		if (!TextUtils.isEmpty(score)) {
			if (t == 0) {//积分
				mViewHolder.score.setText(score + "积分");
			}else if (t == 1) {
				mViewHolder.score.setText(score);
			}
		}else {
			mViewHolder.score.setText("");
		}

		mViewHolder.time.setVisibility(View.GONE);
		mViewHolder.score.setVisibility(View.VISIBLE);
		String imgURL = jsonObject.optString("p");
		// The URL is stored on the image view so the click handler can read it back through
		// v.getTag(). This happens even when the URL is empty.
		mViewHolder.img.setTag(imgURL);
		// A JSON null comes back from optString as the text "null", so it falls through to the
		// placeholder head image along with missing and empty URLs.
		if (imgURL == null || "".equals(imgURL) || "null".equals(imgURL)) {
			mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
		} else {
			// For mid 61 the URL is loaded as given. For other mids the image is requested at 60dp
			// square, converted to pixels.
			if (Common.getMid(context).equals("61")) {
				DownImage.getInstance(context).batchDownloadImgNoProcessUrl(
						mImageLoader, mViewHolder.img, imgURL);
			} else {
				DownImage.getInstance(context).batchDownloadImg(mImageLoader,
						mViewHolder.img, imgURL, Common.dip2px(context, 60),
						Common.dip2px(context, 60), 0);
			}
		}
		
		mViewHolder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires the adapter's context to be an Activity.
				Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity) context).getLocalClassName());
				DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});

		return convertView;
	}
}
