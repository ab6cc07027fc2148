/*
 * Adapts a list of JSON records to the rows of a points detail list, one row per record. getCount
 * and getItem read the list passed to the constructor, which the adapter keeps by reference.
 * getView inflates a row once and then reuses it through a ViewHolder stored as the view's tag.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.RichTextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class WfjbhPointsDetailAdapter extends BaseAdapter{
    /**
     * Paired arrays for a two-part rich text: each index gives a piece of text with its size and
     * color, and gtextColors swaps the first color for green.
     */
    private String[] textStrs = {"+00","积分"};
    private int[] textSizes = {R.dimen.size_14,R.dimen.size_12};
    private int[] textColors = {R.color.red_text,R.color.text_666666};
    private int[] gtextColors = {R.color.green_text,R.color.text_666666};
    private ArrayList<JSONObject> arrayList;
    private Context context;
    private LayoutInflater inflater;

    public WfjbhPointsDetailAdapter(Context ctx,ArrayList<JSONObject> arrayList){
        this.context = ctx;
        this.arrayList = arrayList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The row position doubles as the item id.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled view is reused only if it carries a ViewHolder tag; otherwise a new row is
        // inflated, and its child views are looked up once and cached in the tag.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder)convertView.getTag();
        }else{
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.wfjbh_my_vip_cards_list_item,null);
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.wfjbh_points_detail_item_name_text);
            viewHolder.exchangeImg= (TextView)convertView.findViewById(R.id.wfjbh_points_detail_item_exchange_img);
            viewHolder.whenAndWhereText = (TextView)convertView.findViewById(R.id.wfjbh_points_detail_item_when_and_where_text);
            viewHolder.pointRichText = (RichTextView)convertView.findViewById(R.id.wfjbh_points_detail_item_point_rich_text);

            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    private class ViewHolder{
        TextView nameText,whenAndWhereText,exchangeImg;
        RichTextView pointRichText;
    }
}
