/*
 * Renders each dish of one menu category as a list row built from a JSONObject: marker icons,
 * name, price, an optional strip of size choices and a plus/minus count box. Rows are recycled
 * through a ViewHolder kept in the view tag, so every getView call resets each visibility and text
 * it touches. The adapter itself never writes to the JSON objects. Each tap goes to the
 * resetAdapter listener along with the row position and the category name given at construction.
 * setOnResetAdapterListener must be called before any tap, since every click handler calls reset
 * directly.
 */
package com.garravio.brinotra.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.DishPlusMinusBox;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodMenuRightAdapterV2 extends BaseAdapter {

    /**
     * Backing dish objects, read again on every getView, so changes made by the listener show once
     * the list is redrawn.
     */
    private List<JSONObject> list;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Receives every tap from the rows; it stays null until setOnResetAdapterListener is called.
     */
    public resetAdapter reset;
    /**
     * Category name passed unchanged to onSizeChange and onNumberChange, so the listener knows
     * which category a position belongs to.
     */
    private String name;

    public void setOnResetAdapterListener(resetAdapter reset) {
        this.reset = reset;
    }

    public FoodMenuRightAdapterV2(Context context, List<JSONObject> list, String name) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.name = name;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.food_menu_right_item, null);
            mHolder.dishes_add_box = (DishPlusMinusBox) convertView
                    .findViewById(R.id.dishes_add_box);
            mHolder.scroll = (HorizontalScrollView)convertView.findViewById(R.id.scroll);
            mHolder.scroll_layout = (LinearLayout)convertView.findViewById(R.id.scroll_layout);

            mHolder.dish_layout = (LinearLayout)convertView.findViewById(R.id.dish_layout);
            mHolder.dishes_price = (TextView)convertView.findViewById(R.id.dishes_price);
            mHolder.dishes_number = (TextView)convertView.findViewById(R.id.dishes_number);
            mHolder.dish_name = (TextView)convertView.findViewById(R.id.dish_name);
            mHolder.dishes_line = convertView.findViewById(R.id.dishes_line);
            mHolder.food_gradual_bg = convertView.findViewById(R.id.food_gradual_bg);
            mHolder.dish_good = (ImageView)convertView.findViewById(R.id.dish_good);
            mHolder.dish_spicy = (ImageView)convertView.findViewById(R.id.dish_spicy);
            mHolder.dish_img = (ImageView)convertView.findViewById(R.id.dish_img);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Clears size boxes left from the previous dish bound to this recycled row; without this,
        // boxes would pile up across binds.
        mHolder.scroll_layout.removeAllViews();

        final JSONObject jsonObject = list.get(position);
        // Flags rm and isp toggle the two marker icons; optBoolean yields false for a missing key,
        // so the icon hides.
        if(jsonObject.optBoolean("rm")){
            mHolder.dish_good.setVisibility(View.VISIBLE);
        }else{
            mHolder.dish_good.setVisibility(View.GONE);
        }
        if(jsonObject.optBoolean("isp")){
            mHolder.dish_spicy.setVisibility(View.VISIBLE);
        }else{
            mHolder.dish_spicy.setVisibility(View.GONE);
        }
        // dish_img shows only when key p holds a non-empty string; optString returns an empty
        // string for a missing key, which hides it.
        if(jsonObject.optString("p").equalsIgnoreCase("")){
            mHolder.dish_img.setVisibility(View.GONE);
        }else{
            mHolder.dish_img.setVisibility(View.VISIBLE);
        }
        // Key s holds the dish sizes: with two or more, one tappable box is built per size,
        // otherwise the first entry's price is shown per portion.
        JSONArray array = jsonObject.optJSONArray("s");
        if(array.length() > 1){
            try {
                // Default price label from the first size, replaced below by any size whose
                // isSelect is true; sizes [{n: small, p: 12}, {n: large, p: 18, isSelect: true}]
                // end as 18元/large.
                mHolder.dishes_price.setText(array.getJSONObject(0).optString("p") + "元/" + array.getJSONObject(0).optString("n"));
                for(int i = 0;i<array.length();i++){
                    final JSONObject aObject = array.getJSONObject(i);
                    View v = LayoutInflater.from(context).inflate(R.layout.dish_size_box, null);
                    final TextView dish_size = (TextView)v.findViewById(R.id.dish_size);
                    dish_size.setText(aObject.optString("n") + "  " + aObject.optString("p") + "元");
                    // Each size sets the strip's visibility in turn, so after the loop it follows
                    // the last size's isSelect; the number block below can show it again.
                    if(aObject.optBoolean("isSelect")){
                        mHolder.dishes_line.setVisibility(View.VISIBLE);
                        mHolder.scroll_layout.setVisibility(View.VISIBLE);
                        mHolder.food_gradual_bg.setVisibility(View.VISIBLE);
                        dish_size.setBackgroundResource(R.drawable.bg_dish_size_box_red);
                        dish_size.setTextColor(context.getResources().getColor(R.color.red_text));
                        mHolder.dishes_price.setText(aObject.optString("p")+"元/"+aObject.optString("n"));
                    }else{
                        mHolder.dishes_line.setVisibility(View.GONE);
                        mHolder.scroll_layout.setVisibility(View.GONE);
                        mHolder.food_gradual_bg.setVisibility(View.GONE);
                        dish_size.setBackgroundResource(R.drawable.bg_dish_size_box_grey);
                        dish_size.setTextColor(context.getResources().getColor(R.color.food_dish_text));
                    }
                    // Copies for the anonymous listener, which can only capture effectively final
                    // values.
                    final int index = i;
                    final ViewHolder holder = mHolder;
                    dish_size.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the price view so the listener can change its text directly;
                            // index is the tapped size's position within s.
                            reset.onSizeChange(holder.dishes_price,position,name,index,aObject);
                        }
                    });
                    mHolder.scroll_layout.addView(v);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // Single-size dishes hide the line and gradient; scroll_layout is already empty from
            // removeAllViews.
            mHolder.dishes_line.setVisibility(View.GONE);
            mHolder.food_gradual_bg.setVisibility(View.GONE);
            try {
                mHolder.dishes_price.setText(jsonObject.optJSONArray("s").getJSONObject(0).optString("p")+"元/份");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A positive count shows the minus button and the X count label, and for multi-size dishes
        // forces the size strip visible whatever the isSelect flags set. A missing number reads as
        // 0 and takes the second branch; a negative value matches neither branch and leaves the
        // recycled state.
        if (jsonObject.optInt("number") > 0) {
            mHolder.dishes_add_box.setMinusButtonVisib();
            mHolder.dishes_add_box.setTextValue(jsonObject.optInt("number"));
            mHolder.dishes_number.setText("X"+jsonObject.optInt("number"));
            if(jsonObject.optJSONArray("s").length() > 1){
                mHolder.dishes_line.setVisibility(View.VISIBLE);
                mHolder.food_gradual_bg.setVisibility(View.VISIBLE);
                mHolder.scroll_layout.setVisibility(View.VISIBLE);
            }
        } else if(jsonObject.optInt("number") == 0){
            mHolder.dishes_line.setVisibility(View.GONE);
            mHolder.scroll_layout.setVisibility(View.GONE);
            mHolder.food_gradual_bg.setVisibility(View.GONE);
            mHolder.dishes_add_box.setMinusButtonGONE();
            mHolder.dishes_number.setText("");
        }
        // Rebound on every bind so the handlers carry this row's position and object; isPlus is
        // true for plus and false for minus.
        mHolder.dishes_add_box.setPlusClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset.onNumberChange(position, name, jsonObject,true);
            }
        });

        mHolder.dishes_add_box.setMinusClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset.onNumberChange(position, name, jsonObject,false);
            }
        });
        mHolder.dish_name.setText(jsonObject.optString("n"));

        // Tapping either the name area or the price asks the listener to show the dish picture.
        mHolder.dish_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset.displayDishImg(jsonObject);
            }
        });
        mHolder.dishes_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset.displayDishImg(jsonObject);
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views; stored as the row view's tag.
     */
    class ViewHolder {
        DishPlusMinusBox dishes_add_box;
        HorizontalScrollView scroll;
        LinearLayout scroll_layout;

        LinearLayout dish_layout;
        TextView dishes_price;
        TextView dishes_number;
        TextView dish_name;
        View dishes_line;
        View food_gradual_bg;
        ImageView dish_good;
        ImageView dish_spicy;
        ImageView dish_img;
    }

    /**
     * Callbacks for all row interactions, implemented by whoever owns the adapter.
     */
    public interface resetAdapter{
        void onSizeChange(TextView price, int position, String name, int sizeIndex, JSONObject size);
        void onNumberChange(int position, String dishesTypeName, JSONObject jsonObject, boolean isPlus);
        void displayDishImg(JSONObject jsonObject);
    }
}
