/*
 * Binds queue-ticket JSON rows to list items and handles each item's modify button. getView reuses
 * a cached ViewHolder, then sets shop, address, phone, ticket number and time, and shows one
 * status layout picked by "ts" and "wc". The modify button carries the row's sid as its tag;
 * onClick reads it, opens FoodCollarNumberActivity with that sid and finishes the hosting
 * activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.food.FoodCollarNumberActivity;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONObject;

public class MyFoodQueueListAdapterV2 extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference, so changes made to this list by the owning screen show after
     * notifyDataSetChanged.
     */
    private List<JSONObject> list;
    private LayoutInflater mInflater;
    private Context context;

    public MyFoodQueueListAdapterV2(Context context, List<JSONObject> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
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
        // The position doubles as the row id; rows have no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A fresh item is inflated and its child views cached in a ViewHolder tag only when no
        // recycled view is offered.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_paihao_item_v3, null);
            mHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
            mHolder.address = (TextView) convertView.findViewById(R.id.address);
            mHolder.phone = (TextView) convertView.findViewById(R.id.phone);
            mHolder.number = (TextView) convertView.findViewById(R.id.number);
            mHolder.time = (TextView) convertView.findViewById(R.id.time);

            mHolder.waitNumber = (TextView) convertView.findViewById(R.id.wait_number);
            mHolder.modify = (TextView) convertView.findViewById(R.id.modify);
            mHolder.noteInfo = (TextView) convertView.findViewById(R.id.note_info);
            mHolder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
            mHolder.waitNumberLayout=(LinearLayout)convertView.findViewById(R.id.wait_number_layout);

            convertView.setTag(mHolder);
            // The listener is set once per inflated view; each bind only changes the sid tag it
            // reads.
            mHolder.modify.setOnClickListener(this);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = list.get(position);

        mHolder.shopName.setText(jsonObject.optString("sn"));
        mHolder.phone.setText(jsonObject.optString("stel"));
        mHolder.address.setText(jsonObject.optString("bn") + jsonObject.optString("f") + " "
                + jsonObject.optString("dn"));
        mHolder.number.setText(jsonObject.optString("td"));
        mHolder.time.setText(Common.formatDateTime(jsonObject.optString("gt"), "HH:mm  yyyy.MM.dd"));
        // Stored as a string so onClick can parse it back into the int extra.
        mHolder.modify.setTag(jsonObject.optString("sid"));
        int wc = jsonObject.optInt("wc");
        int ts = jsonObject.optInt("ts");
        // Recycled views keep their last visibility, so modify and the note are hidden first and
        // each status branch shows only what it needs.
        mHolder.modify.setVisibility(View.GONE);
        mHolder.noteInfo.setVisibility(View.GONE);
        // ts 0 = passed, 1 = queuing, 2 = arrived; any other value leaves the wait layout and
        // image as the recycled view had them.
        if (ts == 0) {// 过号
            mHolder.modify.setVisibility(View.VISIBLE);
            mHolder.waitNumberLayout.setVisibility(View.GONE);
            mHolder.statusImg.setImageResource(R.drawable.ic_food_number_passed);
        } else if (ts == 1) {// 排队中
            if (wc == 0) {// 前面没人
                mHolder.statusImg.setImageResource(R.drawable.ic_food_number_time_to_eat);
                mHolder.waitNumberLayout.setVisibility(View.GONE);
                mHolder.noteInfo.setVisibility(View.VISIBLE);
            } else {// 前面还有人
                // wc is the number of people ahead; for example wc = 5 shows "5" in the wait
                // layout with the red icon.
                mHolder.waitNumber.setText("" + wc);
                mHolder.waitNumberLayout.setVisibility(View.VISIBLE);
                mHolder.statusImg.setImageResource(R.drawable.ic_food_number_red);
            }
        } else if (ts == 2) {// 到店了

            mHolder.statusImg.setImageResource(R.drawable.ic_food_number_arrived);
            mHolder.waitNumberLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Requires the adapter's context to be an Activity, since the cast finishes it after
        // starting the next screen.
        if (v.getId() == R.id.modify) {
            if (v.getTag() != null) {
                Intent intent = new Intent(context, FoodCollarNumberActivity.class);
                intent.putExtra("sid", Integer.parseInt(v.getTag().toString()));
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Caches one item's child views so getView avoids repeated findViewById calls on recycled
     * rows.
     */
    class ViewHolder {
        TextView shopName, address, phone, number, time,
                modify, noteInfo;
        TextView waitNumber;
        ImageView statusImg;
        LinearLayout waitNumberLayout;
    }

}
