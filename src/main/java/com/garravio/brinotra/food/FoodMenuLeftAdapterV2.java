/*
 * Feeds the left-hand category list of a menu screen, showing each record's "n" with a highlight
 * for selected positions. Selection state comes from a Boolean list supplied by the caller and
 * read by position on every bind. The caller must keep that list at least as long as the record
 * list, and call notifyDataSetChanged after changing either. A selected row gets a white
 * background and no right-edge line, and other rows get a grey background with the line shown.
 */
package com.garravio.brinotra.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FoodMenuLeftAdapterV2 extends BaseAdapter {
    private List<JSONObject> list;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * The default empty list is always replaced in the constructor by the caller's list, which is
     * kept by reference, not copied.
     */
    private List<Boolean> leftIsClicked = new ArrayList<Boolean>();

    public FoodMenuLeftAdapterV2(Context c, List<JSONObject> list, List<Boolean> leftIsClicked) {
        this.list = list;
        this.mInflater = LayoutInflater.from(c);
        context = c;
        this.leftIsClicked = leftIsClicked;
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
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.food_menu_left_item, null);
            mHolder.left_item_text = (TextView) convertView.findViewById(R.id.left_item_text);
            mHolder.left_item_bg = convertView.findViewById(R.id.left_item_bg);
            mHolder.right_line = convertView.findViewById(R.id.right_line);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the background and the line, so a recycled row never keeps the look of
        // its previous position.
        if (leftIsClicked.get(position)) {
            mHolder.right_line.setVisibility(View.GONE);
            mHolder.left_item_bg.setBackgroundColor(context.getResources().getColor(R.color.white_bg));
        } else {
            mHolder.right_line.setVisibility(View.VISIBLE);
            mHolder.left_item_bg.setBackgroundColor(context.getResources().getColor(R.color.grey_e_bg));
        }
        JSONObject jsonObject = list.get(position);
        mHolder.left_item_text.setText(jsonObject.optString("n"));

        return convertView;
    }

    class ViewHolder {
        TextView left_item_text;
        View left_item_bg, right_line;
    }
}
