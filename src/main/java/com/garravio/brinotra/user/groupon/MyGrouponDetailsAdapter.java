/*
 * Turns a JSONArray of order items into list rows, each showing a network image, a name, a status
 * label and a time line. getView inflates my_groupon_details_item only when it has no recycled row
 * built here, and keeps that row's views in a ViewHolder stored as its tag. It then fills those
 * views from the JSON object at the same position. The "s" field picks the status color and which
 * timestamp is shown. Tapping the image records a behavior event, then opens the URL kept in the
 * image view's tag.
 */
package com.garravio.brinotra.user.groupon;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGrouponDetailsAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Context mContext;
    public JSONArray jsonArray;
    private ImageLoader mImageLoader;

    /**
     * Fetches the image loader once from the DownImage singleton, so every row reuses it for its
     * batch downloads.
     */
    public MyGrouponDetailsAdapter(Context context, JSONArray jsonArray) {
        mContext = context;
        this.jsonArray = jsonArray;
        inflater = LayoutInflater.from(mContext);
        mImageLoader = DownImage.getInstance(context).getImageLoader();
    }

    @Override
    public int getCount() {
        return this.jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the position is outside the array, because the JSONException is only
        // printed.
        Object o = null;
        try {
            o = jsonArray.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        // A convert view without a tag was not set up by this method, so a new row is inflated
        // instead of casting its tag.
        if (convertView == null || convertView.getTag() == null) {

            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_groupon_details_item, null);

            mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);

            mViewHolder.name = (TextView) convertView.findViewById(R.id.name);

            mViewHolder.status = (TextView) convertView.findViewById(R.id.status);

            mViewHolder.time = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject model = jsonArray.optJSONObject(position);

            Common.println("model:" + model);

            mViewHolder.name.setText(model.getString("n"));
            
            mViewHolder.status.setText(model.getString("sn"));
            // When "s" is 1, the status is green and the time line shows the "et" value after the
            // valid-until label. Any other value, including a missing "s" (which optInt reads as
            // 0), gives red text and the "ut" value after the date-used label.
            if (model.optInt("s") == 1) {
                mViewHolder.status.setTextColor(mContext.getResources().getColor(R.color.green_text));
                mViewHolder.time.setText("有效期至:" + model.getString("et"));
            } else {
                mViewHolder.status.setTextColor(mContext.getResources().getColor(R.color.red_text));
                mViewHolder.time.setText("使用日期:" + model.getString("ut"));
            }

            String imgURL = model.getString("p");
            // The URL is kept as the image's tag so that the click listener reads this row's URL
            // at click time, even after the view has been recycled for another position.
            mViewHolder.img.setTag(imgURL);
            DownImage.getInstance(mContext).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL, 60, 60);

            mViewHolder.img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Casts the context to Activity, so this adapter has to be built with an
                    // Activity context.
                    Common.uploadBehavior(mContext, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity) mContext).getLocalClassName());
                    DownImage.getInstance(mContext).viewPhotos(v.getTag().toString());
                }
            });

        } catch (JSONException e) {
            // A missing key stops the filling at that point, so the views not yet set keep
            // whatever a recycled row last held.
            e.printStackTrace();
        }

        return convertView;
    }

    public class ViewHolder {
        public NetworkImageView img;
        public TextView name;
        public TextView status;
        public TextView time;
    }
}
