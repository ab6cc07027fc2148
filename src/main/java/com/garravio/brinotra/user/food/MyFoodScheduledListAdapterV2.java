/*
 * Binds a list of reservation JSON objects to rows that show the shop name, a formatted time, the
 * seat and party size, and a status label with an icon chosen from the integer field s. Each row's
 * child views are looked up once and kept in a ViewHolder stored as the row's tag. The cancel and
 * modify buttons send their clicks to the callback passed in at construction, and each carries a
 * small JSON tag with sid, bid and a tag flag. Taps on the shop name are handled by this adapter,
 * which opens a details screen for that row's bid.
 */
package com.garravio.brinotra.user.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFoodScheduledListAdapterV2 extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference, not copied, and read by position on each call, so the count and rows
     * follow whatever the caller puts in this list.
     */
    private List<JSONObject> list;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Receives clicks from both the cancel and the modify button, so it must tell them apart
     * itself and read the JSON tag set in getView.
     */
    private android.view.View.OnClickListener cancelClickListener;

    /**
     * The context must be an Activity, because onClick casts it to start the details screen and to
     * read its class name.
     */
    public MyFoodScheduledListAdapterV2(Context c, List<JSONObject> list, android.view.View.OnClickListener callbackClickListener) {
        this.list = list;
        mInflater = LayoutInflater.from(c);
        this.context = c;
        this.cancelClickListener = callbackClickListener;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Inflation and child lookups happen only when there is no recycled row. The listeners are
        // attached here once because they do not depend on position; per-row data reaches them
        // through the tags set further down.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_food_scheduled_list_item_v2, null);
            convertView.setTag(mHolder);
            mHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
            mHolder.time = (TextView) convertView.findViewById(R.id.time);
            mHolder.sit = (TextView) convertView.findViewById(R.id.sit);
            mHolder.status = (TextView) convertView.findViewById(R.id.status);
            mHolder.cancel = (TextView) convertView.findViewById(R.id.cancel);
			mHolder.modify = (TextView) convertView.findViewById(R.id.modify);
            mHolder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);

            mHolder.cancel.setOnClickListener(cancelClickListener);
			mHolder.modify.setOnClickListener(cancelClickListener);

            mHolder.shopName.setOnClickListener(this);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = list.get(position);
        mHolder.shopName.setText(jsonObject.optString("sn"));
        // Stores bid as an Integer tag; onClick turns it back into a number with toString and
        // parseInt.
        mHolder.shopName.setTag(jsonObject.optInt("bid"));

        mHolder.time.setText(Common.formatDateTime(jsonObject.optString("ot"), "yyyy.MM.dd HH:mm"));
        // Example: sitn "A3" and pc "4" give "A3  4人", with two spaces between the parts.
        mHolder.sit.setText(jsonObject.optString("sitn") + "  " + jsonObject.optString("pc") + "人");
        // optInt returns 0 when s is missing or not a number, so such a row takes the s == 0
        // branch and shows as waiting for confirmation.
        int s = jsonObject.optInt("s");

        // A new object is built on every bind, so a recycled row's buttons never keep the previous
        // row's sid and bid.
        JSONObject jo = new JSONObject();
        try {
            jo.put("sid", jsonObject.optInt("sid"));
            jo.put("bid", jsonObject.optInt("bid"));
            // Modify starts hidden on every bind, and only the s == -2 branch shows it again.
            mHolder.modify.setVisibility(View.GONE);
            // Status codes map as: 0 waiting, 1 booked, 2 arrived, 3 no-show, -1 cancelled, -2
            // failed, -3 expired. Only 0 and 1 set the visibility of cancel, status and the icon.
            if (s == 0) {
                mHolder.cancel.setVisibility(View.GONE);
                mHolder.status.setVisibility(View.VISIBLE);
                mHolder.statusImg.setVisibility(View.VISIBLE);
                mHolder.status.setText("等待确认");
                mHolder.statusImg.setImageResource(R.drawable.ic_book_wait);
                jo.put("tag", 1);
            } else if (s == 1) {
                mHolder.cancel.setVisibility(View.GONE);
                mHolder.status.setVisibility(View.VISIBLE);
                mHolder.statusImg.setVisibility(View.VISIBLE);
                mHolder.status.setText("订座成功");
                mHolder.statusImg.setImageResource(R.drawable.ic_book_success);
                jo.put("tag", 1);
            } else if (s == 2) {
                mHolder.status.setText("已到店");
                mHolder.statusImg.setImageResource(R.drawable.ic_book_success_grey);
                jo.put("tag", 1);
            } else if (s == 3) {
                mHolder.status.setText("未按时到店");
                mHolder.statusImg.setImageResource(R.drawable.ic_book_error);
                jo.put("tag", 1);
            } else if (s == -1) {
                mHolder.status.setText("已取消");
                mHolder.statusImg.setImageResource(R.drawable.ic_book_error);
                jo.put("tag", 1);
            } else if (s == -2) {
                mHolder.status.setText("订座失败");
                mHolder.modify.setVisibility(View.VISIBLE);
                mHolder.statusImg.setImageResource(R.drawable.ic_book_error);
                // This is the only branch that sets the flag to 0; it pairs with the visible
                // modify button.
                jo.put("tag", 0);
            } else if (s == -3) {
                mHolder.status.setText("已过期");
                mHolder.statusImg.setImageResource(R.drawable.ic_book_error);
                jo.put("tag", 1);
            }

            // Both buttons share the same object, so the callback gets identical sid, bid and flag
            // from either one.
            mHolder.cancel.setTag(jo);
			mHolder.modify.setTag(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        TextView shopName;
        TextView time;
        TextView sit;
        TextView status;
        TextView cancel;
		TextView modify;
        ImageView statusImg;
    }

    @Override
    public void onClick(View v) {
        // For a view with id tel, a non-null tag is first logged as a phone-call action and then
        // its string form is passed to Common.callPhone.
        if (v.getId() == R.id.tel) {
            if (v.getTag() != null) {
                Common.uploadBehavior(context, UserActions.UserActionEnum.PhoneCall, ((Activity) context).getLocalClassName());
                Common.callPhone(v.getTag().toString(), context);
            }
        } else if (v.getId() == R.id.shop_name) {
            if (v.getTag() != null) {
                Intent intent = new Intent(context, MyFoodScheduledDetailsActivityV2.class);
                // The Integer bid tag from getView is parsed back here. The details screen is
                // started with request code 900, so the hosting Activity gets its result.
                intent.putExtra("bid", Integer.parseInt(v.getTag().toString()));
                ((Activity) context).startActivityForResult(intent, 900);
            }
        }
    }
}
