/*
 * Binds coupon JSON objects to list rows showing name, expiry date and price, read from keys "n",
 * "et" and "b". The adapter keeps the caller's list rather than a copy, so getCount and getView
 * always read its current contents.
 */
package com.garravio.brinotra.vipcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

import org.json.JSONObject;

public class MallVipPreferentialTicketsAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private ArrayList<JSONObject> mArrayList;
    private Context context;

    public MallVipPreferentialTicketsAdapter(Context context,ArrayList<JSONObject> mArrayList) {
        this.mArrayList = mArrayList;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // Inflates and caches the three text views only for a new row; recycled rows reuse the
        // cached holder from the tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mall_vip_preferential_tickets_item, null);
            mHolder.name = (TextView) convertView.findViewById(R.id.ticket_name);
            mHolder.time = (TextView) convertView.findViewById(R.id.ticket_time);
            mHolder.price = (TextView) convertView.findViewById(R.id.ticket_price);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject=mArrayList.get(position);
        mHolder.name.setText(jsonObject.optString("n"));
        // optString gives an empty string for a missing key; the date is passed to
        // Common.formatDateTime and shown in the yyyy.MM.dd pattern.
        mHolder.time.setText("截止日期:"+ Common.formatDateTime(jsonObject.optString("et"),"yyyy.MM.dd"));
        // The price string is shown as sent, after a fullwidth yen sign.
        mHolder.price.setText("￥"+jsonObject.optString("b"));
        return convertView;
    }
    class ViewHolder {
        TextView name;
        TextView time;
        TextView price;
    }
}
