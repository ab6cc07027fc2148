/*
 * Shows one row per coupon in a list of server JSON objects, filling a recycled row layout from
 * fields such as "tno", "n", "couponStatus", "et", "ct" and "p". getView reuses each row's
 * ViewHolder, sets visibility and text from the row's JSON, then loads the picture through the
 * shared Volley ImageLoader. The image view's tag holds the picture URL, which the click handler
 * reads to open the picture full size. The status and picture code depends on whether
 * Common.getMid returns "61".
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

import java.util.ArrayList;

import org.json.JSONObject;

public class MallVipGiftTicketAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Kept by reference, not copied, so getCount and getView always index into whatever the owning
     * screen currently holds in this list.
     */
    private ArrayList<JSONObject> list;
    private ImageLoader mImageLoader;

    public MallVipGiftTicketAdapter(Context context, ArrayList<JSONObject> list) {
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
        // The position doubles as the row id, so ids are only stable while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;

        // A recycled view without a ViewHolder tag is treated like a fresh one and re-inflated, so
        // the cast in the else branch only ever sees views this adapter tagged.
        if (convertView == null || convertView.getTag() == null) {
            mViewHolder = new ViewHolder();
            // Inflating with a null parent drops the layout params of the item root, and the row
            // is sized by the ListView defaults.
            convertView = mInflater.inflate(R.layout.mall_vip_score_exchange_item_v2, null);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            mViewHolder.statusName = (TextView) convertView.findViewById(R.id.status_name);
            mViewHolder.tno = (TextView) convertView.findViewById(R.id.tno);
            mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
            mViewHolder.right = (ImageView) convertView.findViewById(R.id.right);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        final JSONObject jsonObject = list.get(position);

        // optString returns an empty string for a missing key, so rows without a voucher number
        // hide the line instead of showing the bare label.
        if (!TextUtils.isEmpty(jsonObject.optString("tno"))) {
            mViewHolder.tno.setVisibility(View.VISIBLE);
            mViewHolder.tno.setText("凭证号：" + jsonObject.optString("tno"));
        } else {
            mViewHolder.tno.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(jsonObject.optString("n"))) {
            mViewHolder.name.setVisibility(View.VISIBLE);
            mViewHolder.name.setText(jsonObject.optString("n"));
        } else {
            mViewHolder.name.setVisibility(View.GONE);
        }

        // For mid "61" the server's "status" text is shown as sent and the arrow is hidden. Other
        // malls map couponStatus: 2 used, -1 expired, -2 returned. Any other value, including a
        // missing one (0), hides statusName.
        if (Common.getMid(context).equals("61")) {
            mViewHolder.right.setVisibility(View.GONE);
            mViewHolder.statusName.setVisibility(View.VISIBLE);
            mViewHolder.statusName.setText(jsonObject.optString("status"));
        } else {
            int couponStatus = jsonObject.optInt("couponStatus");
            if (couponStatus == 2) {
                mViewHolder.statusName.setVisibility(View.VISIBLE);
                mViewHolder.statusName.setText("已使用");
            } else if (couponStatus == -1) {
                mViewHolder.statusName.setVisibility(View.VISIBLE);
                mViewHolder.statusName.setText("已失效");
            } else if (couponStatus == -2) {
                mViewHolder.statusName.setVisibility(View.VISIBLE);
                mViewHolder.statusName.setText("已退货");
            } else {
                mViewHolder.statusName.setVisibility(View.GONE);
            }
        }

        // A non-empty "et" is shown exactly as sent; otherwise the row falls back to the claim
        // label plus "ct", e.g. {"ct":"2020-01-01"} with no "et" shows the label followed by that
        // date.
        String et = jsonObject.optString("et");
        String ct = jsonObject.optString("ct");
        mViewHolder.time.setVisibility(View.VISIBLE);
        // The score view is inflated and held but never shown in this list.
        mViewHolder.score.setVisibility(View.GONE);
        if (!et.equalsIgnoreCase("")) {
            mViewHolder.time.setText("" + et);
        } else {
            mViewHolder.time.setText("领券日期： " + ct);
        }

        String imgURL = jsonObject.optString("p");
        // The tag is set before the download starts, so the click listener below always reads the
        // URL of the row currently bound to this recycled view.
        mViewHolder.img.setTag(imgURL);
        // Empty text and the literal text "null" both count as no picture and get the placeholder
        // drawable.
        if (imgURL != null && !"".equals(imgURL) && !"null".equals(imgURL)) {
            if (Common.getMid(context).equals("61")) {
                DownImage.getInstance(context).batchDownloadImgNoProcessUrl(mImageLoader, mViewHolder.img, imgURL);
            } else {
                // The requested size is 60dp converted to pixels for both width and height, so on
                // a density of 2.0 both values are 120.
                DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL, Common.dip2px(context, 60.0F), Common.dip2px(context, 60.0F));
            }
        } else {
            mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
        }

        mViewHolder.img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The context given to the constructor must be an Activity, or this cast throws on
                // the first picture tap.
                Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd,
                        ((Activity) context).getLocalClassName());
                DownImage.getInstance(context).viewPhotos(v.getTag());
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById; score and right are
     * filled but hidden here.
     */
    class ViewHolder {
        TextView img_url;
        NetworkImageView img;
        TextView name;
        TextView tno;
        TextView score;
        TextView time;
        TextView statusName;
        ImageView right;
    }
}
