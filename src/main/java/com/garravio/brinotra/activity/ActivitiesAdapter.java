/*
 * Binds a list of activity JSON objects to rows of a layout chosen by the caller. Each row shows
 * the "n" name, the "a" place, a date range built from "st" and "et", and an image from "p" loaded
 * through the shared DownImage ImageLoader. Views are recycled through a ViewHolder kept in each
 * row's tag. The list is held by reference rather than copied.
 */
package com.garravio.brinotra.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesAdapter extends BaseAdapter {
	
	public Context mContext;
    /**
     * Layout inflated for each new row; it must contain img, name, time and address views.
     */
    public int mResId;
    public List<JSONObject> list;
    public LayoutInflater inflater;
	private ImageLoader mImageLoader;

    public class ViewHolder {
    	public NetworkImageView img;
        public TextView name;
        public TextView time;
        public TextView address;
    }

    public ActivitiesAdapter(Context ctx, int resId, List<JSONObject> arrayList) {
        mContext = ctx;
        mResId = resId;
        list = arrayList;
        inflater = LayoutInflater.from(mContext);
        mImageLoader = DownImage.getInstance(ctx).getImageLoader();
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
        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder mViewHolder = null;
        // A recycled view without a holder tag is treated like a missing view and inflated fresh.
        if ((view == null) || (view.getTag() == null)) {
            mViewHolder = new ViewHolder();
            view = inflater.inflate(mResId, null);
        	mViewHolder.img = (NetworkImageView) view.findViewById(R.id.img);
            mViewHolder.name = (TextView) view.findViewById(R.id.name);
            mViewHolder.time = (TextView) view.findViewById(R.id.time);
            mViewHolder.address = (TextView) view.findViewById(R.id.address);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }

        try {
            JSONObject job = list.get(position);
            // getString throws when a key is missing; the catch then skips the rest of this row,
            // so later fields can keep text from the recycled row.
            mViewHolder.name.setText(job.getString("n"));
            mViewHolder.address.setText("地点:" + job.getString("a"));
            // The start keeps its year but the end does not, giving text shaped like
            // yyyy/MM/dd~MM/dd.
            String strADate = Common.formatDateTime(job.getString("st"), "yyyy/MM/dd");
	    	String strZDate = Common.formatDateTime(job.getString("et"), "MM/dd");
	    	mViewHolder.time.setText("活动时间:" + strADate+"~"+strZDate);
	    	String imgUrl = job.getString("p");
	    	mViewHolder.img.setTag(imgUrl);
	    	// A blank URL or the text "null" shows the default head image instead of starting a
	    	// download.
	    	if (imgUrl != null && !"".equals(imgUrl) && !"null".equals(imgUrl)) {
	    		// The image is requested at 60 by 60.
	    		DownImage.getInstance(mContext).batchDownloadImg(mImageLoader, mViewHolder.img, imgUrl, 60,60);
	    	} else {
	    		mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
	    	}
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
