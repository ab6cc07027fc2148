/*
 * Binds a list of shop records, each a JSONObject with short keys, to rows of a food list and
 * handles every tap inside those rows. getView inflates a row once, keeps its child views in a
 * ViewHolder stored as the row's tag, and on each bind refreshes text, badges, the service bar and
 * up to three seat-queue entries from the record. Data needed by a tap is stored as a tag on the
 * tapped view at bind time. The adapter is itself the click listener, and onClick reads that tag
 * back to open the matching screen. onClick casts the context to Activity, so the adapter must be
 * built with an Activity.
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美食列表适配器
 *
 */
public class FoodListAdapterV2 extends BaseAdapter implements View.OnClickListener {

    public LayoutInflater inflater;
    /**
     * Shared Volley image loader from DownImage, fetched once in the constructor and handed to
     * every logo download in getView.
     */
    private ImageLoader mImageLoader;
    /**
     * Backing rows, used by position with no copy, so a change made by the owner shows up after
     * the next notify.
     */
    public List<JSONObject> list;
    public Context context;

    /**
     * Needs a Context that is an Activity, because onClick casts it to start screens. The inflater
     * and image loader are built once here and reused for every row.
     */
    public FoodListAdapterV2(Context c, List<JSONObject> list) {
        this.context = c;
        this.list = list;
        inflater = LayoutInflater.from(this.context);
        this.mImageLoader = DownImage.getInstance(c).getImageLoader();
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
        // The row id is just the position, so ids are not stable when the list changes.
        return position;
    }

    /**
     * A recycled view is reused only if it carries a ViewHolder tag. Otherwise a new row is
     * inflated, every child is looked up once, and click listeners are attached once. Every
     * visibility below is set on each bind in both directions, so no state from a record shown
     * earlier in a recycled row is left behind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        if (convertView != null && convertView.getTag() != null) {
            viewholder = (ViewHolder) convertView.getTag();
        } else {
            viewholder = new ViewHolder();
            // Inflated with a null parent, so the list sets its own layout params instead of the
            // parent's.
            convertView = inflater.inflate(R.layout.food_list_item_v2, null);
            viewholder.img = (NetworkImageView) convertView.findViewById(R.id.img);
            viewholder.name = (TextView) convertView.findViewById(R.id.name);
            viewholder.type = (TextView) convertView.findViewById(R.id.type);
            viewholder.floor = (TextView) convertView.findViewById(R.id.floor);
            viewholder.point = (TextView) convertView.findViewById(R.id.point);
            viewholder.card = (ImageView) convertView.findViewById(R.id.card);
            viewholder.shopVipImg = (ImageView) convertView.findViewById(R.id.shop_vip_img);
            viewholder.group = (ImageView) convertView.findViewById(R.id.group);
            viewholder.promotion = (ImageView) convertView.findViewById(R.id.promotion);
            viewholder.tagLin = (LinearLayout) convertView.findViewById(R.id.tag_lin);

            viewholder.seatLin = (LinearLayout) convertView.findViewById(R.id.seat_lin);

            viewholder.shopRel = (RelativeLayout) convertView.findViewById(R.id.shop_rel);
            // Listeners are attached once per row view and all point to this adapter. The record
            // for a tap is not fixed here; it comes from tags that are rewritten on each bind.
            viewholder.img.setOnClickListener(this);
            viewholder.shopRel.setOnClickListener(this);
            viewholder.all = (LinearLayout) convertView.findViewById(R.id.all);
            viewholder.neckRoadRel = (LinearLayout) convertView.findViewById(R.id.neck_road_rel);
            viewholder.scheduledRel = (LinearLayout) convertView.findViewById(R.id.scheduled_rel);
            viewholder.menuRel = (LinearLayout) convertView.findViewById(R.id.menu_rel);
            viewholder.left = convertView.findViewById(R.id.food_view_left);
            viewholder.right = convertView.findViewById(R.id.food_view_right);
            viewholder.adView = convertView.findViewById(R.id.food_list_ad_layout);
            viewholder.neckRoadRel.setOnClickListener(this);
            viewholder.scheduledRel.setOnClickListener(this);
            viewholder.menuRel.setOnClickListener(this);

            viewholder.adView.setOnClickListener(this);
            convertView.setTag(viewholder);
        }
        // The ad block shows only on the first row, and only when Common.getMid returns "77". It
        // is hidden on every other row, which matters because the first row's view can be recycled
        // further down.
        if (position == 0 && Common.getMid(context).equals("77")) {
            viewholder.adView.setVisibility(View.VISIBLE);
        } else {
            viewholder.adView.setVisibility(View.GONE);
        }
        JSONObject jsonObject = list.get(position);
        // When the mid value is "10" the score is hidden but still takes up space (INVISIBLE, not
        // GONE). Otherwise "s" is formatted by Common.getScore in the red text colour.
        if (Common.getMid(context).equals("10")) {
            viewholder.point.setVisibility(View.INVISIBLE);
        } else {
            viewholder.point.setVisibility(View.VISIBLE);
            viewholder.point.setText(Common.getScore(jsonObject.optString("s"), context.getResources().getColor(R.color.red_text),
                    15, 11));
        }
        viewholder.name.setText(jsonObject.optString("n"));
        viewholder.type.setText(jsonObject.optString("t"));
        // Joins "bn" and "f" with one space. A missing key gives an empty string from optString,
        // so a record with neither shows a single space.
        viewholder.floor.setText(jsonObject.optString("bn") + " " + jsonObject.optString("f"));
        int vip = jsonObject.optInt("vip");
        int hg = jsonObject.optInt("hg");
        int hp = jsonObject.optInt("hp");
        // Badge flags read through optInt are 0 when missing or not numeric, so a badge shows only
        // when its key is exactly 1. "st" works differently: its badge shows only when it equals
        // 2.
        viewholder.card.setVisibility(vip == 1 ? View.VISIBLE : View.GONE);
        viewholder.shopVipImg.setVisibility(jsonObject.optInt("st") == 2 ? View.VISIBLE : View.GONE);
        viewholder.group.setVisibility(hg == 1 ? View.VISIBLE : View.GONE);
        viewholder.promotion.setVisibility(hp == 1 ? View.VISIBLE : View.GONE);
        // The service bar shows if any of "hq", "hb" or "hm" is 1. Each button and its divider is
        // then toggled by its own flag. If none is 1, the whole bar is hidden and its children
        // keep their old state.
        if (jsonObject.optInt("hq") == 1 || jsonObject.optInt("hb") == 1 || jsonObject.optInt("hm") == 1) {
            viewholder.all.setVisibility(View.VISIBLE);
            viewholder.neckRoadRel.setVisibility(jsonObject.optInt("hq") == 1 ? View.VISIBLE : View.GONE);
            viewholder.left.setVisibility(jsonObject.optInt("hq") == 1 ? View.VISIBLE : View.GONE);
            viewholder.scheduledRel.setVisibility(jsonObject.optInt("hb") == 1 ? View.VISIBLE : View.GONE);
            viewholder.right.setVisibility(jsonObject.optInt("hb") == 1 ? View.VISIBLE : View.GONE);
            viewholder.menuRel.setVisibility(jsonObject.optInt("hm") == 1 ? View.VISIBLE : View.GONE);
            viewholder.right.setVisibility(jsonObject.optInt("hm") == 1 ? View.VISIBLE : View.GONE);
            // The full record is stored on each service button so onClick can read its "id" and
            // "n". Tags are refreshed only when the bar is visible.
            viewholder.neckRoadRel.setTag(jsonObject);
            viewholder.scheduledRel.setTag(jsonObject);
            viewholder.menuRel.setTag(jsonObject);
        } else {
            viewholder.all.setVisibility(View.GONE);
        }
        // "sl" holds the seat-queue entries. A missing or non-array value hides the seat bar.
        JSONArray jsonArray = jsonObject.optJSONArray("sl");
        if (jsonArray != null) {
            viewholder.seatLin.setVisibility(View.VISIBLE);

            // Clears entries added by the record this recycled row showed before, so they do not
            // pile up.
            viewholder.seatLin.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                // At most three entries are shown. A list of five entries adds indices 0, 1 and 2
                // and then stops.
                if (i == 3) {
                    break;
                }
                JSONObject jo = jsonArray.optJSONObject(i);
                View view = LayoutInflater.from(context).inflate(R.layout.food_list_seat_item_v2, null);
                TextView seatName = (TextView) view.findViewById(R.id.seat_name);
                TextView seatNumber = (TextView) view.findViewById(R.id.seat_number);
                View seatLine = view.findViewById(R.id.seat_line);
                // A missing or empty "wc" shows "0" as the waiting count.
                String stNumber = "0";
                if (!TextUtils.isEmpty(jo.optString("wc"))) {
                    stNumber = jo.optString("wc");
                }
                seatName.setText(jo.optString("st") + "等位: ");
                seatNumber.setText(stNumber);

                // The divider is hidden only on the entry whose index is the array's last one, so
                // a two-entry list hides it on index 1.
                if (i == jsonArray.length() - 1) {
                    seatLine.setVisibility(View.GONE);
                }
                // -1 is MATCH_PARENT for both sides, and weight 1 splits the bar evenly among the
                // added entries.
                view.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1));
                viewholder.seatLin.addView(view);
            }

            // An empty array adds nothing and hides the bar.
            if (jsonArray.length() == 0) {
                viewholder.seatLin.setVisibility(View.GONE);
            }
        } else {
            viewholder.seatLin.setVisibility(View.GONE);
        }
        // The logo URL is kept on the image for the big-picture viewer, and the shop id string on
        // the row for the details screen. DownImage then loads the same logo into the image at 200
        // by 200.
        viewholder.img.setTag(jsonObject.optString("logo"));
        viewholder.shopRel.setTag(jsonObject.optString("id"));
        //设置logo
        DownImage.getInstance(this.context).batchDownloadImg(mImageLoader, viewholder.img, jsonObject.optString("logo"), 200,
                200);
        return convertView;
    }

    /**
     * Holds the child views looked up once when a row is inflated. It is stored as the row's tag
     * and read back when the row is recycled.
     */
    public final class ViewHolder {
        private NetworkImageView img;
        private TextView name;
        private TextView type;
        private TextView floor;
        private TextView point;
        private RelativeLayout shopRel;
        private LinearLayout tagLin;
        private LinearLayout seatLin;
        private ImageView card;
        private ImageView promotion;
        private ImageView group;

        //是否是VIP店铺
        private ImageView shopVipImg;
        private LinearLayout all;
        private LinearLayout neckRoadRel;
        private LinearLayout scheduledRel;
        private LinearLayout menuRel;
        private View adView;
        private View left;
        private View right;
    }


    /**
     * Chooses an action from the view id and reads what it needs from the tag set in getView.
     * Untagged views are ignored, except the image and the ad.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shop_rel) {
            if (v.getTag() != null) {
                Intent intent = new Intent(context, ShopDetailsActivityV4.class);
                // The tag holds the "id" string, parsed back to an int for "sid". The details
                // screen is started for a result with the RESET_FOLLOW request code, which the
                // host Activity receives.
                intent.putExtra("sid", Integer.parseInt(v.getTag().toString()));
                ((Activity) context).startActivityForResult(intent, ShopDetailsActivityV4.RESET_FOLLOW);
            }

        } else if (v.getId() == R.id.img) {
            // Logs the action under the host Activity's class name, then opens the logo URL stored
            // in the tag.
            Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity) context).getLocalClassName());
            DownImage.getInstance(context).viewPhotos(v.getTag());
        } else if (v.getId() == R.id.scheduled_rel) {
            if (v.getTag() != null) {
                try {
                    // The tag is a JSONObject, so toString followed by a parse gives an equal copy
                    // to read "id" and "n" from. A parse failure is only printed, and no screen
                    // opens.
                    JSONObject jsonObject = new JSONObject(v.getTag().toString());
                    Intent intent = new Intent(context, FoodScheduledActivity.class);
                    intent.putExtra("sid", jsonObject.optInt("id"));
                    intent.putExtra("shopName", jsonObject.optString("n"));
                    ((Activity) context).startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.neck_road_rel) {
            if (v.getTag() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(v.getTag().toString());
                    Intent intent = new Intent(context, FoodCollarNumberActivity.class);
                    intent.putExtra("sid", jsonObject.optInt("id"));
                    ((Activity) context).startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.menu_rel) {
            if (v.getTag() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(v.getTag().toString());
                    Intent intent = new Intent(context, FoodMenuActivityV2.class);
                    intent.putExtra("sid", jsonObject.optInt("id"));
                    intent.putExtra("shopName", jsonObject.optString("n"));
                    ((Activity) context).startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.food_list_ad_layout) {
            // Logs the action, then opens the fixed mall address through Common.openUrl.
            Common.uploadBehavior(context, UserActions.UserActionEnum.OpenUrlByBrowser, ((Activity) context).getLocalClassName());
            Common.openUrl(context, "http://www.mall.example/");
        }
    }


}
