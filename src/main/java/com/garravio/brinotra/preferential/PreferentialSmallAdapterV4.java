/*
 * Binds a list of JSON coupon records to list rows. getView reuses rows through a ViewHolder kept
 * in each view's tag, then picks one of two looks for the same row layout. A record whose "id" is
 * -1 or absent shows only the expired-section title. Any other record fills in shop name,
 * description, date range, type tag and picture. The list given to the constructor is kept by
 * reference, so getCount and getView always read its current contents.
 */
package com.garravio.brinotra.preferential;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.PreferentialTag;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 优惠券适配器
 */
public class PreferentialSmallAdapterV4 extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<JSONObject> mArrayList;
    /**
     * Fetched once in the constructor from DownImage and passed to every image download in
     * getView.
     */
    private ImageLoader mImageLoader;

    public PreferentialSmallAdapterV4(Context context,
                                      ArrayList<JSONObject> arrayList) {
        this.mArrayList = arrayList;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mImageLoader = DownImage.getInstance(context).getImageLoader();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(final int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so an id follows the slot rather than the record if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder;
        // A recycled view with no tag is treated like a new one and re-inflated, because the
        // holder can only be read back from the tag.
        if (convertView == null || convertView.getTag() == null) {
            mViewHolder = new ViewHolder();
            // Inflating with a null parent means layout_* attributes on the item's root view are
            // not applied.
            convertView = mInflater.inflate(R.layout.preferential_small_item,
                    null);
            mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
            mViewHolder.shopName = (TextView) convertView
                    .findViewById(R.id.shop_name);
            mViewHolder.tiketType = (PreferentialTag) convertView
                    .findViewById(R.id.tiket_type);
            mViewHolder.info = (TextView) convertView.findViewById(R.id.info);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            mViewHolder.imgTime = (TextView) convertView
                    .findViewById(R.id.img_time);
            mViewHolder.mExpiredTitle = (TextView) convertView.findViewById(R.id.expired_title_text);
            mViewHolder.mView = convertView.findViewById(R.id.expired_item_layout);
            mViewHolder.expiredIcon = (ImageView) convertView.findViewById(R.id.expired_icon);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject item = mArrayList.get(position);
        // optInt falls back to -1, so a missing id also counts as a separator row. Both branches
        // set both visibilities because a recycled row may still carry the other state.
        if (item.optInt("id", -1) == -1) {
            mViewHolder.mView.setVisibility(View.GONE);
            mViewHolder.mExpiredTitle.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mView.setVisibility(View.VISIBLE);
            mViewHolder.mExpiredTitle.setVisibility(View.GONE);
            mViewHolder.shopName.setText(item.optString("sn"));
            mViewHolder.info.setText(item.optString("n"));
            String et = item.optString("et");
            String st = item.optString("st");
            int tt = item.optInt("tt");
            // Only pre equal to 1 swaps the remaining-time text for the expired icon. A missing
            // pre counts as 0, so the text from Common.getTimeInfo(st, et) is shown.
            int pre = item.optInt("pre", 0);
            if (pre == 1) {
                mViewHolder.imgTime.setVisibility(View.GONE);
                mViewHolder.expiredIcon.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.imgTime.setVisibility(View.VISIBLE);
                mViewHolder.imgTime.setText(Common.getTimeInfo(st, et));
                mViewHolder.expiredIcon.setVisibility(View.GONE);
            }

            String strADate = Common.formatDateTime(st, "yyyy.MM.dd");
            String strZDate = Common.formatDateTime(et, "yyyy.MM.dd");
            // Both ends are formatted as yyyy.MM.dd and joined with a tilde, giving start~end.
            mViewHolder.time.setText(strADate + "~" + strZDate);

            // 优惠券类型
            if (tt <= 0) {
                // A missing tt reads as 0, so the type tag is hidden for zero or negative values
                // and drawn by setTicketType for anything above.
                mViewHolder.tiketType.setVisibility(View.GONE);
            } else {
                mViewHolder.tiketType.setVisibility(View.VISIBLE);
                mViewHolder.tiketType.setTicketType(tt);
            }
            String imgurl = item.optString("p");
            if (!TextUtils.isEmpty(imgurl)) {
                // The view tag keeps the raw URL; the download uses the getURLpng2jpg result at
                // 300 by 300.
                mViewHolder.img.setTag(imgurl);
                imgurl = DownImage.getInstance(context).getURLpng2jpg(imgurl);
                DownImage.getInstance(context).batchDownloadImg(mImageLoader,
                        mViewHolder.img, imgurl, 300, 300);
            } else {
                // Without a picture the default head drawable is shown and the tag is cleared, so
                // a recycled row keeps no earlier URL.
                mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
                mViewHolder.img.setTag("");
            }
        }
        return convertView;
    }

    /**
     * Holds the row's child views so a recycled row skips findViewById. Its fields are assigned
     * only when a row is inflated.
     */
    public final class ViewHolder {
        private NetworkImageView img;
        private TextView shopName;
        private PreferentialTag tiketType;
        private TextView info;
        private TextView time;
        private TextView imgTime;
        private TextView mExpiredTitle;
        private View mView;
        private ImageView expiredIcon;
    }

}
