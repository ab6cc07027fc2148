/*
 * Binds a list of shop JSON objects to rows showing logo, name, type, location, score, average
 * price, badges, service entries and a seat queue table. getView keeps a holder in the row tag and
 * attaches this adapter as click listener once per inflated row. On each bind it puts the shop
 * data into view tags. onClick reads those tags back to launch the booking, queue-number,
 * shop-detail or menu screen, or to open the logo image. The context is cast to Activity for every
 * launch, so it must be an Activity.
 */
package com.garravio.brinotra.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.DashedLine;
import com.garravio.brinotra.widget.RichTextView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodListAdapter extends BaseAdapter implements View.OnClickListener{
	public LayoutInflater inflater;
	public Context context;
	public List<JSONObject> list;
	private ImageLoader mImageLoader;
	public FoodListAdapter(Context context, List<JSONObject> list){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(this.context);
		// The image loader is fetched once here and passed to every logo download in getView.
		mImageLoader = DownImage.getInstance(context).getImageLoader();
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
	public long getItemId(int position) {
		return position;
	}

	public final class ViewHolder {
		private NetworkImageView img;
	    private TextView name;
	    private TextView floor;
	    private TextView type;
	    private RichTextView price;
	    private TextView point;
	    private ImageView card;
	    private ImageView shopVipImg;
	    private ImageView group;
	    private RelativeLayout shopRel;
	    private RelativeLayout neckRoadRel;
	    private RelativeLayout scheduledRel;
	    private RelativeLayout menuRel;
	    private LinearLayout seatLin;
	    private ImageView promotion;
	    private LinearLayout all;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder;
		// A recycled view without a holder tag is treated like no view at all, so a full row is
		// inflated.
		if (convertView == null || convertView.getTag() == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.food_list_item, null);
			viewholder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			viewholder.name = (TextView) convertView.findViewById(R.id.name);
			viewholder.type = (TextView) convertView.findViewById(R.id.type);
			viewholder.floor = (TextView) convertView.findViewById(R.id.floor);
			viewholder.price = (RichTextView) convertView.findViewById(R.id.price);
			viewholder.point = (TextView) convertView.findViewById(R.id.point);
			viewholder.shopRel = (RelativeLayout) convertView.findViewById(R.id.shop_rel);
			viewholder.neckRoadRel = (RelativeLayout) convertView.findViewById(R.id.neck_road_rel);
			viewholder.scheduledRel = (RelativeLayout) convertView.findViewById(R.id.scheduled_rel);
			viewholder.menuRel = (RelativeLayout) convertView.findViewById(R.id.menu_rel);
			viewholder.card = (ImageView) convertView.findViewById(R.id.card);
			viewholder.shopVipImg = (ImageView) convertView.findViewById(R.id.shop_vip_img);
			viewholder.group = (ImageView) convertView.findViewById(R.id.group);
			viewholder.promotion = (ImageView)convertView.findViewById(R.id.promotion);
			viewholder.seatLin = (LinearLayout) convertView.findViewById(R.id.seat_lin);
			viewholder.all = (LinearLayout) convertView.findViewById(R.id.all);

			// Listeners are set once per inflated row; the per-row shop data travels in view tags
			// set on each bind, which onClick reads.
			viewholder.neckRoadRel.setOnClickListener(this);
            viewholder.scheduledRel.setOnClickListener(this);
            viewholder.menuRel.setOnClickListener(this);
            viewholder.img.setOnClickListener(this);
			viewholder.shopRel.setOnClickListener(this);
			
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObject = list.get(position);

		//文本内容
		viewholder.point.setText(Common.getScore(jsonObject.optString("s"), context.getResources().getColor(R.color.red_text), 15, 11));
		viewholder.name.setText(jsonObject.optString("n"));
		viewholder.type.setText(jsonObject.optString("t"));
		viewholder.floor.setText(jsonObject.optString("bn") + " " + jsonObject.optString("f"));
		// Average price is drawn as two segments, a label in text_333333 and the price with 元
		// appended in red_text.
		viewholder.price.setText(R.dimen.size_10, new String[]{"人均: ", jsonObject.optString("p")+"元"}, new int[]{R.color.text_333333,R.color.red_text});
		// The shop row carries only the id string, which onClick parses as an int; the other
		// clickable parts carry the whole shop object.
		viewholder.shopRel.setTag(jsonObject.optString("id"));
		
		viewholder.menuRel.setTag(jsonObject);
		// Badges map flags to visibility: vip 1 shows the card, st 2 the shop VIP icon, hg 1 the
		// group icon and hp 1 the promotion icon; any other value, including a missing key read as
		// 0, hides them.
		viewholder.card.setVisibility(jsonObject.optInt("vip")==1?View.VISIBLE:View.GONE);
		viewholder.shopVipImg.setVisibility(jsonObject.optInt("st")==2?View.VISIBLE:View.GONE);
		viewholder.group.setVisibility(jsonObject.optInt("hg")==1?View.VISIBLE:View.GONE);
		viewholder.promotion.setVisibility(jsonObject.optInt("hp")==1?View.VISIBLE:View.GONE);

        //标识(取号、预订、点菜)
        if(jsonObject.optInt("hq")!=1 && jsonObject.optInt("hb")!=1 && jsonObject.optInt("hm")!=1){
            // The service row is hidden when none of hq, hb and hm is 1. With hq 1 and hb and hm 0
            // it is shown with only the queue entry visible.
            viewholder.all.setVisibility(View.GONE);
        }else{
            viewholder.all.setVisibility(View.VISIBLE);

            viewholder.neckRoadRel.setVisibility(jsonObject.optInt("hq")==1?View.VISIBLE:View.GONE);
            viewholder.scheduledRel.setVisibility(jsonObject.optInt("hb")==1?View.VISIBLE:View.GONE);
            viewholder.menuRel.setVisibility(jsonObject.optInt("hm")==1?View.VISIBLE:View.GONE);

            viewholder.neckRoadRel.setTag(jsonObject);
            viewholder.scheduledRel.setTag(jsonObject);
            viewholder.menuRel.setTag(jsonObject);
        }
		

		//列表内容
		JSONArray jsonArray = jsonObject.optJSONArray("sl");
		// A missing sl array hides the seat table; otherwise the old rows are cleared before
		// rebuilding, because the container survives recycling.
		if(jsonArray!=null){
			viewholder.seatLin.setVisibility(View.VISIBLE);
			viewholder.seatLin.removeAllViews();
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject jo = jsonArray.optJSONObject(i);
				View view = LayoutInflater.from(context).inflate(R.layout.food_list_seat_item, null);

				TextView seatName = (TextView) view.findViewById(R.id.seat_name);
				TextView seatPerson = (TextView) view.findViewById(R.id.seat_person);
				TextView seatNumber = (TextView) view.findViewById(R.id.seat_number);
				TextView seatWaitPerson = (TextView) view.findViewById(R.id.seat_wait_person);
				TextView seatWaitTime = (TextView) view.findViewById(R.id.seat_wait_time);

				seatName.setText(jo.optString("st"));
				seatPerson.setText("("+jo.optString("pc")+"人位)");
				// An empty cn shows -- in place of the current number.
				if(!TextUtils.isEmpty(jo.optString("cn"))){
					seatNumber.setText(jo.optString("cn"));
				}else{
					seatNumber.setText("--");
				}
				// An empty or zero wc means no wait; wc 3 gives 3 followed by the waiting text.
				if(!TextUtils.isEmpty(jo.optString("wc"))){
					if(jo.optInt("wc")==0){
						seatWaitPerson.setText("无需等待");
					}else{
						seatWaitPerson.setText(jo.optString("wc") + "人在等待排队");
					}
				}else{
					seatWaitPerson.setText("无需等待");
				}
				if(!TextUtils.isEmpty(jo.optString("ht"))){
					seatWaitTime.setText(jsonObject.optString(jo.optString("ht")));
				}else{
					seatWaitTime.setVisibility(View.GONE);
				}
				// Only the last seat row hides its dashed separator.
				if(i==jsonArray.length()-1){
					DashedLine line = (DashedLine) view.findViewById(R.id.seat_line);
					line.setVisibility(View.GONE);
				}
				viewholder.seatLin.addView(view);
			}
		}else{
			viewholder.seatLin.setVisibility(View.GONE);
		}
		
		//图片
		viewholder.img.setTag(jsonObject.optString("logo"));
		DownImage.getInstance(context).batchDownloadImg(mImageLoader, viewholder.img, jsonObject.optString("logo"), 200, 200);
		
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
        // Each branch checks its tag first, so a view whose tag was never set does nothing.
        if (v.getId() == R.id.scheduled_rel) {
            if (v.getTag() != null) {
                try {
                    // The tag holds the shop JSONObject, rebuilt here from its string form to read
                    // id and n.
                    JSONObject jsonObject = new JSONObject(v.getTag().toString());
                    Intent intent = new Intent(context, FoodScheduledActivity.class);
                    intent.putExtra("sid", jsonObject.optInt("id"));
                    intent.putExtra("shopName", jsonObject.optString("n"));
                    ((Activity) context).startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(v.getId() == R.id.neck_road_rel){
            if(v.getTag()!=null){
                try {
                    JSONObject jsonObject = new JSONObject(v.getTag().toString());
                    Intent intent = new Intent(context,FoodCollarNumberActivity.class);
                    intent.putExtra("sid",jsonObject.optInt("id"));
                    ((Activity)context).startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(v.getId() == R.id.shop_rel){
            if(v.getTag()!=null){
                Intent intent = new Intent(context, ShopDetailsActivityV4.class);
                // The shop_rel tag is the id string set in getView, parsed with Integer.parseInt.
                intent.putExtra("sid", Integer.parseInt(v.getTag().toString()));
                ((Activity)context).startActivity(intent);
            }
        }else if(v.getId() == R.id.menu_rel){
            if(v.getTag()!=null){
                try {
                    JSONObject jsonObject = new JSONObject(v.getTag().toString());
                    Intent intent = new Intent(context,FoodMenuActivityV2.class);
                    intent.putExtra("sid", jsonObject.optInt("id"));
                    intent.putExtra("shopName", jsonObject.optString("n"));
                    ((Activity)context).startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if (v.getId() == R.id.img) {
            // Logs the show-picture action with the current activity's class name before opening
            // the logo.
            Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd,((Activity) context).getLocalClassName());
            DownImage.getInstance(context).viewPhotos(v.getTag());
         }
	}

}
