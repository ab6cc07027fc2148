/*
 * Adapter that renders group-buy orders as rows with an image, name, quantity, total price and a
 * time or status line. The tab value tag, given at construction, decides which controls show. For
 * tag 1, an unpaid row shows a payment button whose clicks go to the listener passed in, with the
 * row position as its tag. Tags 2 and 3 show the time line, and tag 3 replaces it with a used or
 * expired status. Images load through the shared DownImage loader and open a large view when
 * tapped.
 */
package com.garravio.brinotra.user.groupon;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

public class MyGrouponAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<JSONObject> list;
    private View.OnClickListener listener;
    /**
     * Fixed for the adapter's life. Tag 0 has no branch in getView, so its rows keep the expiry
     * text and the layout's default visibility.
     */
    private int tag;//0:全部 1:待付款 2:赴约中 3:已完成
    private ImageLoader mImageLoader;

    public MyGrouponAdapter(Context context, List<JSONObject> list,
                            int tag, View.OnClickListener listener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.tag = tag;
        this.listener = listener;
        mImageLoader = DownImage.getInstance(context).getImageLoader();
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
        ViewHolder mViewHolder;
        // A recycled view without a holder tag is treated like a missing one and inflated fresh,
        // so the cast below only runs on a tag this method set.
        if (convertView == null || convertView.getTag() == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_customers_item, null);
            mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
            mViewHolder.right = (ImageView) convertView.findViewById(R.id.right);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            mViewHolder.number = (TextView) convertView.findViewById(R.id.number);
            mViewHolder.price = (TextView) convertView.findViewById(R.id.price);
            mViewHolder.payment = (TextView) convertView.findViewById(R.id.payment);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = list.get(position);
        mViewHolder.name.setText(jsonObject.optString("n"));
        // Example: c "2" gives "数量:2", and tp "88" on the next line gives "总价:88元".
        mViewHolder.number.setText("数量:" + jsonObject.optString("c"));
        mViewHolder.price.setText("总价:" + jsonObject.optString("tp") + "元");
        String ept = jsonObject.optString("ept");
        mViewHolder.time.setText("有效期至:" + Common.formatDateTime(ept, "yyyy/MM/dd"));
        // optInt gives 0 when t is missing; tag 1 uses t to decide whether to wire the button, and
        // tag 3 uses it to pick the status text.
        int t = jsonObject.optInt("t");
        if (tag == 1) {// 待付款
            int pay = jsonObject.optInt("pay");
            // pay 0 shows the payment button and arrow and hides the date. Any other value shows a
            // red "processing payment" message and hides both controls.
            if (pay == 0) {
                mViewHolder.payment.setVisibility(View.VISIBLE);
                mViewHolder.right.setVisibility(View.VISIBLE);
                mViewHolder.time.setVisibility(View.GONE);
                if (t == 1) {// 待付款
                    mViewHolder.payment.setVisibility(View.VISIBLE);
                    // The position lets the shared listener find this row's order through getItem.
                    mViewHolder.payment.setTag(position);
                    mViewHolder.payment.setOnClickListener(listener);
                }
            } else {// 正在支付请稍等
                mViewHolder.time
                        .setTextColor(context.getResources().getColor(R.color.red_text));
                mViewHolder.time.setVisibility(View.VISIBLE);
                mViewHolder.time.setText("正在处理您的支付，请稍等");
                mViewHolder.payment.setVisibility(View.GONE);
                mViewHolder.right.setVisibility(View.GONE);
            }
        } else if (tag == 2) {// 赴约中
            mViewHolder.time.setVisibility(View.VISIBLE);
            mViewHolder.payment.setVisibility(View.GONE);
        } else if (tag == 3) {// 已完成
            mViewHolder.payment.setVisibility(View.GONE);
            mViewHolder.time.setVisibility(View.VISIBLE);
            // t 3 shows "used" in dark grey and t -3 shows "expired" in red; any other t hides the
            // line.
            if (t == 3) {
                mViewHolder.time.setText("已使用");
                mViewHolder.time.setTextColor(context.getResources().getColor(
                        R.color.dark_grey_text));
            } else if (t == -3) {
                mViewHolder.time.setText("已过期");
                mViewHolder.time.setTextColor(context.getResources().getColor(
                        R.color.red_text));
            } else {
                mViewHolder.time.setVisibility(View.GONE);
                mViewHolder.time.setTextColor(context.getResources().getColor(
                        R.color.light_grey_text));
            }
        }
        String imgURL = jsonObject.optString("p");
        mViewHolder.img.setTag(imgURL);
        // Thumbnails are requested at 120 by 80; the URL on the tag is what the tap handler opens.
        DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL, 120, 80);
        // 查看大图
        mViewHolder.img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The context must be an Activity for this cast, which supplies the class name for
                // the behaviour log.
                Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity) context).getLocalClassName());
                DownImage.getInstance(context).viewPhotos(v.getTag());
            }
        });
        return convertView;
    }

    class ViewHolder {
        public NetworkImageView img;
        public ImageView right;//方向右延伸线
        public TextView name;
        public TextView number;//购买数量
        public TextView price;//团购总价
        public TextView payment;//付款
        public TextView time;//时间
    }
}
