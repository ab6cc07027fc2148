/*
 * Binds each coupon JSON object to a ticket-style MyPreferentialTicket view, setting its status
 * stamp, ticket kind, shop, name, expiry date and logo. The type given at construction decides
 * whether tickets are drawn as unused and is also passed to the logo download.
 */
package com.garravio.brinotra.user.preferential;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.MyPreferentialTicket;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPreferentialAdapterV3 extends BaseAdapter {
	public Context mContext;
	public LayoutInflater inflater;
	public List<JSONObject> list;
	private ImageLoader mImageLoad;
	/**
	 * 1 draws tickets as unused and 2 as used; any other value falls back to unused.
	 */
	private int type;

	public MyPreferentialAdapterV3(Context mContext, List<JSONObject> list,
			int type) {
		this.mContext = mContext;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		mImageLoad = DownImage.getInstance(mContext).getImageLoader();
		this.type = type;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView != null && convertView.getTag() != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			// Each row is a ticket view built in code rather than inflated from a layout.
			mViewHolder.view = new MyPreferentialTicket(mContext, null);
			convertView = mViewHolder.view;
			convertView.setTag(mViewHolder);
		}
		try {
			JSONObject model = list.get(position);
			Common.println("model=====" + model);
			int tt = model.optInt("tt");
			// cst 1 or any unknown value sets no stamp here; a missing cst reads as 0 and gets the
			// expired stamp.
			int cst = model.optInt("cst");// 状态码(1有效，0已过期，-1已使用)
			if (cst == 1) {
				// 有效的券不用处理
			} else if (cst == 0) {
				// 过期
				mViewHolder.view.setStamp(R.drawable.ic_stamp_overtime);
			} else if (cst == -1) {
				// 使用
				mViewHolder.view.setStamp(R.drawable.ic_stamp_used);
			}
			boolean unused = true;
			if (type == 1) {
				unused = true;
			} else if (type == 2) {
				unused = false;
			}
			mViewHolder.view.setTicketType(tt, unused);
			mViewHolder.view.setShopName(model.getString("sn"));
			mViewHolder.view.setTicketName(model.getString("cn"));
			String et = Common.formatDateTime(model.getString("et"),
					"yyyy.MM.dd");
			mViewHolder.view.setTicketTime("有效期至:" + et);
			String logo = model.getString("logo");
			mViewHolder.view.setLogoTag(logo);
			// The literal "null" is checked because getString returns a JSON null as that text; in
			// all three cases the default head image is shown instead of a download.
			if (logo == null || "".equals(logo) || "null".equals(logo)) {
				mViewHolder.view.getLogoImg().setImageResource(
						R.drawable.ic_brinotra_head);
			} else {
				DownImage.getInstance(mContext).singleDownloadImg(
						mViewHolder.view.getLogoImg(), logo, 60, 60, type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		public MyPreferentialTicket view;
	}
}
