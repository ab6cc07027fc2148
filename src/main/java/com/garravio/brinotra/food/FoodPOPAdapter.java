/*
 * Shows a JSONArray of options as popup list rows, each displaying its val string. An option whose
 * isSelect flag is true gets a grey background and a visible check mark; the rest get white and a
 * hidden mark. The int tag given at construction is set on every row's text view, so reading that
 * TextView's tag gives the same value for every row of this adapter.
 */
package com.garravio.brinotra.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodPOPAdapter extends BaseAdapter {

    private Context context;
    private JSONArray jsonArray;
    private LayoutInflater mInflater;
    private int tag;
    
    public FoodPOPAdapter(Context context,JSONArray jsonArray,int tag) {
        this.tag = tag;
    	this.context = context;
        this.jsonArray = jsonArray;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an out-of-range position, because the JSONException is only printed.
        Object obj = null;
        try {
            obj = jsonArray.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.dining_pop_item, null);
            mHolder.popItem = (LinearLayout) convertView.findViewById(R.id.pop_item);
            mHolder.text = (TextView) convertView.findViewById(R.id.text);
            mHolder.check = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        
        JSONObject jsonObject = jsonArray.optJSONObject(position);
        // Rewritten on every bind because a recycled row may come from another adapter instance.
        mHolder.text.setTag(tag);
        if(jsonObject.optBoolean("isSelect")){
        	mHolder.popItem.setBackgroundColor(context.getResources().getColor(R.color.grey_f7_bg));
        	mHolder.check.setVisibility(View.VISIBLE);
        }else{
        	mHolder.popItem.setBackgroundColor(context.getResources().getColor(R.color.bg_ffffff));
        	// INVISIBLE rather than GONE keeps the check's space, so text stays aligned between
        	// selected and unselected rows.
        	mHolder.check.setVisibility(View.INVISIBLE);
        }
        mHolder.text.setText(jsonObject.optString("val"));
        
        return convertView;
    }

    class ViewHolder {
    	LinearLayout popItem;
    	TextView text;
        ImageView check;
    }

}
