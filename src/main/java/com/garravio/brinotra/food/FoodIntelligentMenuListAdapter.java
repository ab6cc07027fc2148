/*
 * Renders a suggested menu as a list where each row is a dish category holding one nested view per
 * dish, built from the JSON objects in the list passed in (kept by reference, not copied). getView
 * binds the category title and rebuilds the nested dish views on every call. It attaches each
 * dish's JSON as the tag of that dish's refresh, plus, minus and image controls, and each size's
 * JSON as the tag of its size box. All six click listeners come from the caller, so every action
 * is handled outside the adapter by reading the clicked view's tag.
 */
package com.garravio.brinotra.food;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.DashedLine;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodIntelligentMenuListAdapter  extends BaseAdapter{

	private View.OnClickListener itemImageOnClickListener;
	private View.OnClickListener addOnClickListener;
	private View.OnClickListener itemRefreshOnClickListener;
	private View.OnClickListener itemAddOnClickListener;
	private View.OnClickListener itemRemoveOnClickListener;
	private View.OnClickListener itemPriceOnClickListener;
	private LayoutInflater mInflater;
	private Context context;
	private List<JSONObject> list;
	/**
	 * Stores the listeners and the list reference; nothing is bound until getView.
	 * addOnClickListener serves the category-level plus button, the item listeners serve controls
	 * inside each dish view, and itemPriceOnClickListener serves the size boxes.
	 */
	public FoodIntelligentMenuListAdapter(Context context,List<JSONObject> list,View.OnClickListener addOnClickListener,
			View.OnClickListener itemRefreshOnClickListener,View.OnClickListener itemAddOnClickListener,View.OnClickListener itemRemoveOnClickListener,View.OnClickListener itemPriceOnClickListener,
			View.OnClickListener itemImageOnClickListener
			){
		this.itemImageOnClickListener = itemImageOnClickListener;
		this.addOnClickListener = addOnClickListener;
		this.itemRefreshOnClickListener = itemRefreshOnClickListener;
		this.itemAddOnClickListener = itemAddOnClickListener;
		this.itemRemoveOnClickListener = itemRemoveOnClickListener;
		this.itemPriceOnClickListener = itemPriceOnClickListener;
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the id, so an id follows the position rather than a
		// particular category.
		return arg0;
	}

	class ViewHolder {
		TextView type;   //菜的类型
		ImageView plus;  // 添加按钮
		LinearLayout itemLin; //  包含子布局 创建出来的子布局从这个里面插入是否显示 分隔线 取决于 这个是list 的最后一条
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.food_intelligent_menu_list_item, null);
			mHolder.type = (TextView) convertView.findViewById(R.id.type);
			mHolder.plus = (ImageView) convertView.findViewById(R.id.plus);
			mHolder.itemLin = (LinearLayout) convertView.findViewById(R.id.item_lin);
			convertView.setTag(mHolder);
			// The category plus listener is attached only once per inflated row because it never
			// changes; the row's current category object goes on the button's tag on every bind
			// instead.
			mHolder.plus.setOnClickListener(addOnClickListener);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		//每一行的数据
		JSONObject jsonObject = list.get(position);
		// Re-tagging on each bind keeps a recycled row's plus button pointing at the category now
		// shown, not the one the row was first built for.
		mHolder.plus.setTag(jsonObject);
		JSONArray jsonArray = jsonObject.optJSONArray("ml");
		// The title shows the category name in black followed by x and the count from mc in a
		// second colour; cn Soup and mc 2 render as Soupx2.
		mHolder.type.setText(Html.fromHtml("<font color=\"#000000\">"+jsonObject.optString("cn")+"</font><font color=\"#698C00\">x"+jsonObject.optString("mc")+"</font>"));
		mHolder.itemLin.removeAllViews(); //为了避免增添都是重复的
		//循环创建子布局
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each dish gets a freshly inflated view, so dish views are never recycled and every
			// bind costs one inflation per dish plus one per size.
			View view = LayoutInflater.from(context).inflate(R.layout.food_intelligent_menu_list_item_item, null);
			View line = view .findViewById(R.id.line);
			// Only the last dish hides its separator; with three dishes, i = 0 and 1 show it and i
			// = 2 hides it.
			if (i == jsonArray.length()-1) {
				line.setVisibility(View.GONE);
			}else{
				line.setVisibility(View.VISIBLE);
			}
			HorizontalScrollView scrollView = (HorizontalScrollView) view.findViewById(R.id.scroll_view);
			DashedLine scrollLine = (DashedLine) view.findViewById(R.id.scroll_line);
			LinearLayout scrollViewLin = (LinearLayout)view.findViewById(R.id.scroll_view_lin);
			RelativeLayout scrollRel = (RelativeLayout) view.findViewById(R.id.scroll_rel);
			LinearLayout imageLin = (LinearLayout) view.findViewById(R.id.image_lin);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView price = (TextView) view.findViewById(R.id.price);
			ImageView good = (ImageView) view.findViewById(R.id.good);
			ImageView spicy = (ImageView) view.findViewById(R.id.spicy);
			ImageView refresh = (ImageView) view.findViewById(R.id.refresh);
			ImageView plus = (ImageView) view.findViewById(R.id.plus);
			ImageView minus = (ImageView) view.findViewById(R.id.minus);
			
			// A null entry in ml is skipped entirely, so no view is added for it.
			JSONObject jo = jsonArray.optJSONObject(i);
			if (jo != null) {
				name.setText(jo.optString("n"));
				good.setVisibility(jo.optBoolean("rm") ? View.VISIBLE : View.GONE);//如果是招牌菜
				spicy.setVisibility(jo.optInt("isp") == 1 ? View.VISIBLE : View.GONE);//如果辣椒
				final JSONArray itemJsonArray = jo.optJSONArray("s");
				scrollViewLin.removeAllViews();
				// With exactly one size, the price label shows that size directly and the
				// horizontal size picker, its dashed line and its container are hidden.
				if (itemJsonArray.length()==1) {
					price.setText(Html.fromHtml("<font color=\"#000000\">"+itemJsonArray.optJSONObject(0).optString("p")+"元/"+itemJsonArray.optJSONObject(0).optString("n")+"</font><font color=\"#698C00\">x"+jo.optString("number")+"</font>"));
					scrollView.setVisibility(View.GONE);
					scrollLine.setVisibility(View.GONE);
					scrollRel.setVisibility(View.GONE);
				}else{
					// With several sizes each becomes a clickable box; a box whose tag field is 1
					// is drawn red and its price fills the label, the rest are grey. Sizes
					// 20/small with tag 0 and 35/large with tag 1 give the label 35元/large
					// followed by x and the dish number.
					for (int j = 0; j < itemJsonArray.length(); j++) {
						scrollLine.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.VISIBLE);
						scrollRel.setVisibility(View.VISIBLE);
						JSONObject itemJsonObject = itemJsonArray.optJSONObject(j);
						
						try {
							// Copies the dish's muid into each size object, so the price listener
							// can tell which dish a tapped size belongs to from the size tag
							// alone; this changes the objects held in the list.
							itemJsonObject.put("muid", jo.optInt("muid"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						View v =LayoutInflater.from(context).inflate(R.layout.dish_size_box, null);
						TextView text = (TextView) v.findViewById(R.id.dish_size);
						text.setText(itemJsonObject.optString("p")+"元/"+itemJsonObject.optString("n"));
						text.setTag(itemJsonObject);
						text.setOnClickListener(itemPriceOnClickListener);
						final int tag = itemJsonObject.optInt("tag");
						Common.println("tag:::::::::::::::"+tag);
						if(tag==1){
							price.setText(Html.fromHtml("<font color=\"#000000\">"+itemJsonObject.optString("p")+"元/"+itemJsonObject.optString("n")+"</font><font color=\"#698C00\">x"+jo.optString("number")+"</font>"));
							text.setBackgroundResource(R.drawable.bg_dish_size_box_red);
							text.setTextColor(context.getResources().getColor(R.color.red_text));
						}else{
							text.setBackgroundResource(R.drawable.bg_dish_size_box_grey);
							text.setTextColor(context.getResources().getColor(R.color.food_dish_box_grey));
						}
						scrollViewLin.addView(v);
					}
				}
				// The dish object is the tag of all four controls, so their listeners receive the
				// dish itself, including its number and muid, rather than a position.
				refresh.setTag(jo);
				plus.setTag(jo);
				minus.setTag(jo);
				imageLin.setTag(jo);
				refresh.setOnClickListener(itemRefreshOnClickListener);
				plus.setOnClickListener(itemAddOnClickListener);
				minus.setOnClickListener(itemRemoveOnClickListener);
				imageLin.setOnClickListener(itemImageOnClickListener);
				mHolder.itemLin.addView(view);
			}
		}
	
		return convertView;
	}

}
