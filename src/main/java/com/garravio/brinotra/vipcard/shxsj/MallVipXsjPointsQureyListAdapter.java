/*
 * Binds points-query records to list rows, showing each record's number, time, amount and points
 * from the JSON keys "no", "d", "m" and "p". Inflated rows keep their child views in a ViewHolder
 * tag and are reused for later positions. The divider line is hidden only on the last row.
 */
package com.garravio.brinotra.vipcard.shxsj;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

import org.json.JSONObject;

public class MallVipXsjPointsQureyListAdapter extends BaseAdapter {

    private ArrayList<JSONObject> mArrayList;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Keeps the caller's list by reference, not a copy, so items the caller adds later are counted
     * after notifyDataSetChanged.
     */
    public MallVipXsjPointsQureyListAdapter(Context context, ArrayList<JSONObject> mArrayList) {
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
        // The position is used as the id, so ids change whenever rows are inserted or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        // Only a new row looks up its child views; a recycled row reads them back from its tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mall_vip_xsj_points_qurey_list_item, null);
            mHolder.number = (TextView) convertView.findViewById(R.id.number);
            mHolder.time = (TextView) convertView.findViewById(R.id.time);
            mHolder.price = (TextView) convertView.findViewById(R.id.price);
            mHolder.points = (TextView) convertView.findViewById(R.id.points);
            mHolder.line = convertView.findViewById(R.id.line);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // The divider is set both ways because a recycled row may come from the last position with
        // its divider hidden.
        if(position==mArrayList.size()-1){
        	mHolder.line.setVisibility(View.GONE);
        }else {
        	mHolder.line.setVisibility(View.VISIBLE);
		}
        JSONObject jsonObject = mArrayList.get(position);
        // An empty number or the literal "null" text is shown as blank, and the text is set
        // explicitly so a recycled row does not keep an old number.
        if(!TextUtils.isEmpty(jsonObject.optString("no")) && !jsonObject.optString("no").equals("null") )
        mHolder.number.setText("单号："+jsonObject.optString("no"));//积分单号
        else
        mHolder.number.setText("");
        
        mHolder.time.setText(Common.formatDateTime(jsonObject.optString("d"),"yyyy-MM-dd HH:mm"));//时间
        mHolder.price.setText("￥"+jsonObject.optString("m"));//消费金额
        mHolder.points.setText(jsonObject.optString("p"));//得到积分
        return convertView;
    }

    class ViewHolder {
        TextView number,time,price,points;
        View line;
    }
}
