/*
 * Renders each member card row for MallVipCardChangeActivity from a JSON object. The bound flag
 * picks the label, icon and background, and text fields show the level, holder, card number and
 * phone. Card size is derived from the screen width. The card's background image is downloaded
 * through the shared Volley ImageLoader and applied when it arrives. Row views are cached in a
 * ViewHolder stored as each row's tag.
 */
package com.garravio.brinotra.vipcard;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class MallVipCardChangeAdapter extends BaseAdapter {

    /**
     * Holds a row's looked-up views; it is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        TextView cardRating, cardName, cardNumber, bindText, cardPhone;
        RelativeLayout cardRel;
        FrameLayout cardFra;
        LinearLayout infoLin;
        ImageView bindImg;
    }

    /**
     * Shared field reused for every row; the image callback below uses its own copy of the holder.
     */
    ViewHolder mHolder = null;
    /**
     * The adapter reads this list live, so the count and rows follow whatever the caller puts in
     * it.
     */
    private ArrayList<JSONObject> mArrayList;
    private Context context;
    private LayoutInflater mInflater;

    /**
     * Taken once from the DownImage singleton and reused for every row's background download.
     */
    private ImageLoader imageLoader;

    public MallVipCardChangeAdapter(Context context,
            ArrayList<JSONObject> mArrayList) {
        this.mArrayList = mArrayList;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        imageLoader = DownImage.getInstance(context).getImageLoader();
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
        // Row ids are list positions, not card ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated and its holder filled; a recycled row gets its holder back from
        // its tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mall_vip_card_change_item,
                    null);
            mHolder.cardRel = (RelativeLayout) convertView
                    .findViewById(R.id.card_rel);
            mHolder.cardFra = (FrameLayout) convertView
                    .findViewById(R.id.card_fra);
            mHolder.infoLin = (LinearLayout) convertView
                    .findViewById(R.id.info_lin);
            mHolder.cardRating = (TextView) convertView
                    .findViewById(R.id.card_rating);
            mHolder.cardNumber = (TextView) convertView
                    .findViewById(R.id.card_number);
            mHolder.cardName = (TextView) convertView
                    .findViewById(R.id.card_name);
            mHolder.cardPhone = (TextView) convertView
                    .findViewById(R.id.card_phone);
            mHolder.bindText = (TextView) convertView
                    .findViewById(R.id.bind_text);
            mHolder.bindImg = (ImageView) convertView
                    .findViewById(R.id.bind_img);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = mArrayList.get(position);
        int isbind = jsonObject.optInt("isbind");
        // Both branches set the text, icon and background, so a recycled row never keeps the
        // previous card's state.
        if (isbind == 1) {
            mHolder.bindText.setText("已绑定");
            mHolder.cardRel
                    .setBackgroundResource(R.drawable.vip_card_change_pink_radius_15);
            mHolder.bindImg
                    .setImageResource(R.drawable.ic_vip_card_change_select);
        } else {
            mHolder.bindText.setText("绑定该卡");
            mHolder.bindImg
                    .setImageResource(R.drawable.ic_vip_card_change_unselect);
            mHolder.cardRel
                    .setBackgroundResource(R.drawable.vip_card_change_green_radius_15);
        }
        // optString yields "" for a missing key, so the labels then show only their prefixes.
        mHolder.cardRating.setText(jsonObject.optString("ct"));
        mHolder.cardName.setText("持卡人：" + jsonObject.optString("n"));
        mHolder.cardNumber.setText("卡号：" + jsonObject.optString("cn"));
        mHolder.cardPhone.setText("手机号：" + jsonObject.optString("t"));
        // The card takes three quarters of the screen width, with integer division first: for a
        // width of 1080, 1080/4*3 = 810 and the height is (int)(810*0.65) = 526.
        int width = Common.getWidth(context) / 4 * 3;
        int height = (int) (width * .65);
        mHolder.cardFra.setLayoutParams(new RelativeLayout.LayoutParams(width,
                height));
        // Reuses the params from the layout cast to FrameLayout params, so infoLin has to sit
        // directly inside a FrameLayout.
        FrameLayout.LayoutParams linLp = (FrameLayout.LayoutParams) mHolder.infoLin
                .getLayoutParams();
        linLp.width = width;
        // The info strip covers two thirds of the card height; for the example above that is
        // 526/3*2 = 350.
        linLp.height = height / 3 * 2;
        mHolder.infoLin.setLayoutParams(linLp);
        // Copied to a final local because mHolder is overwritten by the next getView call, while
        // the callback must draw on this row's holder.
        final ViewHolder holder = mHolder;
        DownImage.getInstance(context).batchDownloadImg(imageLoader,
                jsonObject.optString("bgi"), width, height,
                new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer container,
                            boolean isImmediate) {
                        // Volley's ImageLoader can call back before the image is loaded, with no
                        // bitmap; only a real bitmap replaces the background.
                        if (container.getBitmap() != null) {

                            holder.cardFra.setBackgroundDrawable(new BitmapDrawable(container.getBitmap()));

                        }
                    }
                });

        return convertView;
    }
}
