/*
 * Binds a list of group-buy deal JSON objects to recycled rows of a list view. The constructor
 * keeps the caller's list itself, and getCount and getItem read it directly, so changes to that
 * list show once the adapter is notified. getView inflates a row only when no cached ViewHolder
 * comes with the recycled view, then resets every cached view from the JSON object at that
 * position: discount, icon, photo, prices, labels, and a not-started, ongoing or ended state. That
 * state comes from comparing the row's own time strings after transferToMillis turns them into
 * milliseconds.
 */
package com.garravio.brinotra.groupon;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：团购adapter
 */

public class GrouponListAdapter extends BaseAdapter {
    private static final String TAG = "======== GrouponListAdapter ========";

    public Context mContext;
    public LayoutInflater inflater;
    /**
     * Layout inflated for each new row; it must contain every id that getView looks up, or the
     * matching holder field is null.
     */
    public int mResId;
    public List<JSONObject> mData;
    public ImageLoader loader;
    /**
     * Scratch values for the row being bound: getView overwrites all four from the current JSON
     * object before reading them, so nothing carries over from one row to the next.
     */
    private String curTime = "";
    private String startTime = "";
    private String endTime = "";
    private int rc = -1;

    public GrouponListAdapter(Context mContext, int resourceID, List<JSONObject> mData) {
        Common.println(TAG);
        this.mContext = mContext;
        this.mResId = resourceID;
        this.mData = mData;

        this.inflater = LayoutInflater.from(this.mContext);
        // One image loader, taken from the DownImage singleton, is shared by every row's
        // batchDownloadImg call.
        this.loader = DownImage.getInstance(mContext).getImageLoader();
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewholder = null;

        // A view with no tag is treated like a missing one and replaced by a freshly inflated row,
        // so every row that is bound carries a ViewHolder.
        if (convertView == null || convertView.getTag() == null) {//当缓存viewholder为空时

            viewholder = new ViewHolder();
            // With a null parent, the root layout parameters declared in the row layout are not
            // applied.
            convertView = this.inflater.inflate(mResId, null);
            viewholder.mGroupListItemLayout = (LinearLayout) convertView.findViewById(R.id.groupon_list_item_layout);
            viewholder.mGroupListItemImg = (NetworkImageView) convertView.findViewById(R.id.groupon_list_item_photo);
            viewholder.mGroupListItemIcon = (ImageView) convertView.findViewById(R.id.groupon_list_item_icon);
            viewholder.remainTimeLin = (LinearLayout) convertView.findViewById(R.id.groupon_list_item_remain_lin);
            viewholder.remainTime = (TextView) convertView.findViewById(R.id.groupon_list_item_remain_time);
            viewholder.remainIcon = (TextView) convertView.findViewById(R.id.groupon_list_item_remain_icon);
            viewholder.mGroupListItemTitle = (TextView) convertView.findViewById(R.id.groupon_list_item_title);
            viewholder.mGroupListItemPrice = (TextView) convertView.findViewById(R.id.groupon_list_item_price);
            viewholder.mGroupListItemMarketPriceForSeckill = (TextView) convertView.findViewById(R.id.groupon_list_item_marketprice_for_seckill);
            viewholder.mGroupListItemMarketPrice = (TextView) convertView.findViewById(R.id.groupon_list_item_marketprice);
            viewholder.mGroupListItemDiscount = (TextView) convertView.findViewById(R.id.groupon_list_item_discount);
            viewholder.mGroupListItemInfo = (TextView) convertView.findViewById(R.id.groupon_list_item_msg);
            viewholder.mDivider = convertView.findViewById(R.id.groupon_list_item_divider);

            viewholder.mRightHot = (TextView) convertView.findViewById(R.id.groupon_list_item_right_hot);
            viewholder.mRightPurchase = (TextView) convertView.findViewById(R.id.groupon_list_item_right_purchase);

            convertView.setTag(viewholder);// 将viewholder对象设置到缓存
        } else {
            viewholder = (ViewHolder) convertView.getTag();// 取出viewholder对象的缓存数据
        }

        // The divider is hidden only on the first row, so it appears only between rows.
        if (position == 0) {
            viewholder.mDivider.setVisibility(View.GONE);
        } else {
            viewholder.mDivider.setVisibility(View.VISIBLE);
        }

        // When Common.getMid returns "47", the hot label shows instead of the purchase label; the
        // bc check further down can still make the purchase label visible again.
        if (Common.getMid(mContext).equals("47")) {
            viewholder.mRightHot.setVisibility(View.VISIBLE);
            viewholder.mRightPurchase.setVisibility(View.GONE);
        } else {
            viewholder.mRightHot.setVisibility(View.GONE);
            viewholder.mRightPurchase.setVisibility(View.VISIBLE);
        }

        try {
            JSONObject jObj = mData.get(position);
            // The discount is gp over op, truncated to a whole percent and shown in tenths: gp 68
            // and op 100 give 0.68, then 68, then "6.8折". A missing key gives NaN, which the int
            // cast turns into 0, showing "0.0折".
            double ratio = jObj.optDouble("gp") / jObj.optDouble("op");
            float discount = ((int) (ratio * 100)) / (float) 10;
            viewholder.mGroupListItemDiscount.setText(discount + "折");
            boolean isBespeak;
            // getInt throws when "r" is missing, which jumps straight to the catch block below.
            if (jObj.getInt("r") == 1) {
                isBespeak = true;
            } else {
                isBespeak = false;
            }
            // A seckill deal (ms is 1) always gets the seckill icon, whatever "r" says; otherwise
            // "r" equal to 1 hides the icon and any other value shows the no-bespeak icon.
            if (jObj.optInt("ms") == 1) {
                viewholder.mGroupListItemIcon.setVisibility(View.VISIBLE);
                viewholder.mGroupListItemIcon.setBackground(mContext.getResources().getDrawable(R.drawable.ic_seckill));
            } else if (isBespeak) {
                viewholder.mGroupListItemIcon.setVisibility(View.GONE);
            } else {
                viewholder.mGroupListItemIcon.setVisibility(View.VISIBLE);
                viewholder.mGroupListItemIcon.setBackground(mContext.getResources().getDrawable(R.drawable.ic_nobespeak));
            }

            String strPhotoURL = jObj.getString("p");
            // A JSON null comes back from getString as the text "null", so that text is treated
            // like an empty URL and gets the placeholder picture.
            if(null == strPhotoURL|| "".equals(strPhotoURL) || "null".equals(strPhotoURL)) {
                viewholder.mGroupListItemImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_brinotra_head));
            } else {
                DownImage.getInstance(mContext).batchDownloadImg(loader, viewholder.mGroupListItemImg,
                        strPhotoURL, 115,
                        110);
            }

            // This runs after the mid check, so a positive bc always shows the purchase label with
            // its count, and zero or a missing key hides it.
            if (jObj.optInt("bc") > 0) {
                viewholder.mRightPurchase.setVisibility(View.VISIBLE);
                viewholder.mRightPurchase.setText(jObj.optInt("bc") + "人已团");
            } else {
                viewholder.mRightPurchase.setVisibility(View.GONE);
            }
            viewholder.mGroupListItemTitle.setText(jObj.getString("n"));
            // Only this label is hidden when gp is empty or "null"; the discount above has already
            // been computed from it.
            String strPrice = jObj.getString("gp");
            if(null == strPrice || "".equals(strPrice) || "null".equals(strPrice)) {
                viewholder.mGroupListItemPrice.setVisibility(View.GONE);
            } else {
                viewholder.mGroupListItemPrice.setVisibility(View.VISIBLE);
                viewholder.mGroupListItemPrice.setText(String.format("￥%s", jObj.getString("gp")));
            }
            viewholder.mGroupListItemMarketPriceForSeckill.setText("￥" + jObj.getString("op"));
            // Both old-price views get the strike-through, and the ms check below decides which
            // one is visible.
            viewholder.mGroupListItemMarketPriceForSeckill.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中间添加一条删除线
            viewholder.mGroupListItemMarketPrice.setText("￥" + jObj.getString("op"));
            viewholder.mGroupListItemMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中间添加一条删除线
            viewholder.mGroupListItemInfo.setText(jObj.optString("desc"));
            // Seckill rows swap the plain old price and discount for the description, the seckill
            // old price and the remaining-time bar; normal rows do the reverse.
            if (jObj.optInt("ms") == 1) {
                //秒杀
                viewholder.mGroupListItemMarketPrice.setVisibility(View.GONE);
                viewholder.mGroupListItemDiscount.setVisibility(View.GONE);
                viewholder.mGroupListItemInfo.setVisibility(View.VISIBLE);
                viewholder.mGroupListItemMarketPriceForSeckill.setVisibility(View.VISIBLE);
                viewholder.remainTimeLin.setVisibility(View.VISIBLE);
                // Alpha 200 out of 255 makes the bar's background partly see-through.
                viewholder.remainTimeLin.getBackground().setAlpha(200);//0~255透明度值
            } else {
                //普通团
                viewholder.mGroupListItemMarketPrice.setVisibility(View.VISIBLE);
                viewholder.mGroupListItemDiscount.setVisibility(View.VISIBLE);
                viewholder.mGroupListItemInfo.setVisibility(View.GONE);
                viewholder.mGroupListItemMarketPriceForSeckill.setVisibility(View.GONE);
                viewholder.remainTimeLin.setVisibility(View.GONE);
            }
            //团购抢购状态
            curTime = jObj.optString("ct");
            startTime = jObj.optString("st");
            endTime = jObj.optString("et");
            long currentTime;
            long st;
            long et;
            // A string that does not parse, including the empty string optString returns for a
            // missing key, becomes 0. If all three are missing, every value is 0, neither of the
            // first two tests holds, and the row shows the ended icon.
            currentTime = transferToMillis(curTime);
            st = transferToMillis(startTime);
            et = transferToMillis(endTime);
            rc = jObj.optInt("rc");
            // There are three states: before st counts down to the start, from st up to but not
            // including et is ongoing, and et or later is ended.
            if (currentTime < st) {
                // The division truncates to whole days: a gap of 2.5 days gives 2, shown as
                // "02天后开抢". Anything under one day gives 0 and falls through to the clock time
                // instead.
                long btms = (st - currentTime) / 1000 / 60 / 60 / 24;
                String day;
                if (btms > 0) {
                    if (btms < 10 && btms > 0) {
                        day = "0" + btms;
                    } else {
                        day = "" + btms;
                    }
                    viewholder.remainTime.setVisibility(View.VISIBLE);
                    viewholder.remainIcon.setVisibility(View.GONE);
                    viewholder.remainTime.setText(day + "天后开抢");
                } else {
                    viewholder.remainTime.setVisibility(View.VISIBLE);
                    viewholder.remainIcon.setVisibility(View.GONE);
                    // When the start is less than a day away, only its hour and minute are shown.
                    viewholder.remainTime.setText(Common.formatDateTime(startTime, "HH:mm") + "开抢");
                }
            } else if (currentTime >= st && currentTime < et) {
                viewholder.remainTime.setVisibility(View.GONE);
                viewholder.remainIcon.setVisibility(View.VISIBLE);
                viewholder.remainIcon.setBackground(mContext.getResources().getDrawable(R.drawable.ic_buying));
                // When rc is 0 or below, or missing (optInt gives 0), the ended icon replaces the
                // buying icon, even though the time window is still open.
                if (rc <= 0) {
                    viewholder.remainIcon.setBackground(mContext.getResources().getDrawable(R.drawable.ic_end));
                }
            } else {
                viewholder.remainTime.setVisibility(View.GONE);
                viewholder.remainIcon.setVisibility(View.VISIBLE);
                viewholder.remainIcon.setBackground(mContext.getResources().getDrawable(R.drawable.ic_end));
            }

        } catch (JSONException e) {
            // When a required key is missing, binding stops at that field, views not yet set keep
            // whatever the recycled row held, and the row is still returned.
            e.printStackTrace();
        }
        return convertView;
    }


    /**
     * Holds the child views found once per inflated row, stored as the row's tag so that recycled
     * rows skip the findViewById calls.
     */
    public final class ViewHolder {
        LinearLayout mGroupListItemLayout;
        NetworkImageView mGroupListItemImg;
        ImageView mGroupListItemIcon;
        TextView remainTime;
        TextView remainIcon;
        LinearLayout remainTimeLin;
        TextView mGroupListItemTitle;
        TextView mGroupListItemPrice;
        TextView mGroupListItemMarketPriceForSeckill;
        TextView mGroupListItemMarketPrice;
        TextView mGroupListItemDiscount;
        TextView mGroupListItemInfo;
        View mDivider;
        TextView mRightHot;
        TextView mRightPurchase;
    }

    //将字符串转换成毫秒
    private long transferToMillis(String time) {
        // The pattern must match the server's time strings exactly. Parsing uses the device's
        // default time zone, and a ParseException leaves the result at 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long millionSeconds = 0;
        try {
            millionSeconds = simpleDateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millionSeconds;
    }
}
