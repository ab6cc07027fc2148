/*
 * Fills a ListView row for each order JSONObject, using the row layout id given to the constructor
 * and a ViewHolder kept in the row's tag. getView reads "n" for the name, "mn" and "sn" for the
 * place, "st" for the show time, "p" for the poster URL and "s" for the order status. For paid
 * orders it adds the ticket state "t" through getTicketStatus. The status is built as an HTML
 * string with a colored font tag and rendered with Html.fromHtml.
 */
package com.garravio.brinotra.user.movie;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

public class MyMovieOrderListAdapter extends BaseAdapter {
	private List<JSONObject> mData;
	private Context mContext;
	private int mResId;
	private LayoutInflater mLInflater;
    private ImageLoader mImageLoader;
	/**
	 * The list reference is stored as given, so rows follow later changes to that list once the
	 * adapter is notified.
	 */
	public MyMovieOrderListAdapter(Context context,List<JSONObject> arr, int resId) {
		this.mData = arr;
		this.mContext = context;
		this.mResId = resId;
		this.mLInflater = LayoutInflater.from(mContext);
		mImageLoader=DownImage.getInstance(context).getImageLoader();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A recycled view without a holder tag is treated like a new one and inflated again.
		if (convertView == null||convertView.getTag()==null) {
			mHolder = new ViewHolder();
			convertView = mLInflater.inflate(mResId, null);
			mHolder.movieImg=(NetworkImageView) convertView.findViewById(R.id.myorderlist_movieimg);
			mHolder.movieName=(TextView) convertView.findViewById(R.id.myorderlist_moviename);
			mHolder.movieAddress=(TextView) convertView.findViewById(R.id.myorderlist_movieaddress);
			mHolder.moviePlayTime=(TextView) convertView.findViewById(R.id.myorderlist_playtime);
			mHolder.movieStatus=(TextView) convertView.findViewById(R.id.myorderlist_orderstatus);
            mHolder.item = convertView.findViewById(R.id.item);
            mHolder.right = (ImageView) convertView.findViewById(R.id.right);
            convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject model = mData.get(position);
		mHolder.movieName.setText(model.optString("n"));
		// optString gives an empty string for a missing key, so an order with neither field shows
		// a single space.
		mHolder.movieAddress.setText(model.optString("mn")+" "+model.optString("sn"));
        
        // The show time goes through Common.formatDateTime with the "yyyy-MM-dd HH:mm" pattern.
        mHolder.moviePlayTime.setText("场次："+Common.formatDateTime(model.optString("st"), "yyyy-MM-dd HH:mm"));
        
        String strStatus="订单状态：";
        // optInt gives 0 when "s" is missing; 0, like any unlisted code, matches no case, and only
        // the "订单状态：" prefix is shown.
        int status=model.optInt("s");
        
        switch(status){
        case -2:
        	strStatus+="<font color='#bbbbbb'>已超时</font>";
        	// The right-side arrow is hidden here for timed-out and cancelled orders, and below
        	// for paid orders whose ticket state is -2.
        	mHolder.right.setVisibility(View.GONE);
        	break;
        case -1:
        	strStatus+="<font color='#bbbbbb'>已取消</font>";
        	mHolder.right.setVisibility(View.GONE);
        	break;
        case 1:
        	strStatus+="<font color='#d7512f'>未支付</font>";
        	break;
        case 2:
        	// For example, s=2 and t=3 gives the green text "已支付-已取票"; an unknown t gives "已支付-".
        	strStatus+="<font color='#789326'>已支付-"+getTicketStatus(model.optInt("t"))+"</font>";
        	if(model.optInt("t") == -2){
        		mHolder.right.setVisibility(View.GONE);
        	}
        	break;
        case 3:
        	strStatus+="<font color='#789326'>已出票</font>";
        	break;
        }
		
		mHolder.movieStatus.setText(Html.fromHtml(strStatus));
		String strImageURL=model.optString("p");
		// The poster is fetched through the shared Volley ImageLoader with the sizes 100 and 140
		// passed unchanged.
		DownImage.getInstance(mContext).batchDownloadImg(mImageLoader, mHolder.movieImg,strImageURL,100,140);
		
		return convertView;
	}
	
	static class ViewHolder {
        View item;
        NetworkImageView movieImg;
        TextView movieName;
        TextView movieAddress;
        TextView moviePlayTime;
        TextView movieStatus;
        ImageView right;
    }

    /**
     * Turns a ticket state code into a label; any code not listed, including 0 for a missing "t",
     * gives an empty string.
     */
    private String getTicketStatus(int status){
		String str = "";
		
        switch(status){
        case -2: //出票失败
        	str="出票失败";
        	break;
        case -1:
        	str="已过期";
        	break;
        case 1:
        	str="等待出票";
        	break;
        case 2: //已出票
        	str="已出票等待取票";
        	break;
        case 3:
        	str="已取票";
        	break;
        }	
        
        return str;
	}
	
}
