/*
 * Fills the version-2 order list rows from a fixed layout, one JSONObject per order, reusing views
 * through a ViewHolder. The status "s" picks one of three looks. Unpaid orders get a pay button
 * and the minutes left to pay, paid orders get a seat list and a stamp for the ticket state, and
 * timed-out orders get an overtime stamp. All pay buttons share the listener passed in and carry
 * their row position as a tag, so the listener can find the order with getItem.
 */
package com.garravio.brinotra.user.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMovieOrderListAdapterV2 extends BaseAdapter {

    /**
     * Printed once through Common.println each time an adapter is constructed.
     */
    private static final String TAG = "======== MyMovieOrderListAdapterV2 ========\n";

    private Context context;
    private List<JSONObject> list;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * This listener is set on the pay button of every unpaid row and tells the rows apart by the
     * position tag.
     */
    private View.OnClickListener listener;

    public MyMovieOrderListAdapterV2(Context ctx, List<JSONObject> list, View.OnClickListener listener) {
        Common.println(TAG);
        context = ctx;
        this.list = list;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        imageLoader = DownImage.getInstance(context).getImageLoader();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled view without a holder tag is inflated again rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.movie_my_order_list_item_v2, null);

            viewHolder.networkImageView = (NetworkImageView) convertView.findViewById(R.id.movie_my_order_list_item_network_imageview);
            viewHolder.movieNameText = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_movie_name_text);
            viewHolder.movieLanguageText = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_language_text);
            viewHolder.usedIcon = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_used_icon);
            viewHolder.cinemaNameText = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_cinema_name_text);
            viewHolder.showTimeText = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_show_time_text);
            viewHolder.remainingTimeText = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_remaining_time_of_payment_text);
            viewHolder.payButton = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_pay_button);
            viewHolder.isPayOKText = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_is_payment_ok);
            viewHolder.seatsText = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_seats_text);
            viewHolder.remainingTimeLin = (LinearLayout) convertView.findViewById(R.id.movie_my_order_list_item_remaining_time_layout);
            viewHolder.line = convertView.findViewById(R.id.horizontal_line);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The position tag is reset on every bind because a recycled row would otherwise keep the
        // position of the order it showed before.
        viewHolder.payButton.setTag(position);

        JSONObject itemData = list.get(position);
        Common.println("list = " + list);
        Common.println("itemData = " + itemData);

        String urlFile = itemData.optString("p");
        Common.println("url = " + urlFile);
        // The image view is tagged with its URL before the download request is made.
        viewHolder.networkImageView.setTag(urlFile);
        // The 100 by 140 dp poster size is turned into pixels for the screen density before it
        // goes to the loader.
        DownImage.getInstance(context).batchDownloadImg(imageLoader, viewHolder.networkImageView, urlFile, Common.dip2px(context, 100.0F), Common.dip2px(context, 140.0F));
        viewHolder.movieNameText.setText(itemData.optString("n"));
        // Joins "l" and "e" with a slash, so "A" and "B" give "A/B" and two missing keys give just
        // "/".
        String le = itemData.optString("l") + "/" + itemData.optString("e");
        viewHolder.movieLanguageText.setText(le);

        viewHolder.cinemaNameText.setText(itemData.optString("sn"));
        viewHolder.showTimeText.setText(itemData.optString("st"));

        // Each branch sets visibility only for the views it names; a view a branch leaves alone
        // keeps whatever visibility the recycled row last had.
        if (itemData.optInt("s") == 1) {  // 待支付
            viewHolder.payButton.setVisibility(View.VISIBLE);
            viewHolder.payButton.setOnClickListener(listener);

            viewHolder.remainingTimeLin.setVisibility(View.VISIBLE);

            // "wt" is shown as received with "分钟" appended, for example "15" becomes "15分钟".
            viewHolder.remainingTimeText.setText(itemData.optString("wt") + "分钟");

            viewHolder.seatsText.setVisibility(View.GONE);
            viewHolder.usedIcon.setVisibility(View.GONE);
            viewHolder.isPayOKText.setVisibility(View.GONE);
            viewHolder.line.setVisibility(View.GONE);
        } else if (itemData.optInt("s") == 2) { // 已支付
            viewHolder.payButton.setVisibility(View.GONE);
            viewHolder.remainingTimeLin.setVisibility(View.GONE);

            viewHolder.seatsText.setVisibility(View.VISIBLE);
            viewHolder.line.setVisibility(View.VISIBLE);
            // The loop needs a "sit" array on every paid order. It joins seats with commas and
            // adds none after the last one, so ["A","B","C"] becomes "A,B,C", and an empty array
            // gives an empty string.
            JSONArray sitArray = itemData.optJSONArray("sit");
            String sits = "";
            for (int i = 0; i < sitArray.length(); i++) {
                if (i == sitArray.length() - 1) {
                    sits += sitArray.optString(i);
                    continue;
                }
                sits += sitArray.optString(i) + ",";
            }
            viewHolder.seatsText.setText(sits);

            viewHolder.isPayOKText.setVisibility(View.GONE);
            // Ticket states 1 and 2 show no stamp, 3 shows the used stamp and -1 the overtime
            // stamp; any other value leaves the stamp as it was.
            if (itemData.optInt("t") == 1 || itemData.optInt("t") == 2) {
                viewHolder.usedIcon.setVisibility(View.GONE);
            } else if (itemData.optInt("t") == 3) { // 已使用
                viewHolder.usedIcon.setVisibility(View.VISIBLE);
                viewHolder.usedIcon.setBackgroundResource(R.drawable.ic_stamp_used);
            } else if (itemData.optInt("t") == -1) { // 已过期
                viewHolder.usedIcon.setVisibility(View.VISIBLE);
                viewHolder.usedIcon.setBackgroundResource(R.drawable.ic_stamp_overtime);
            }
        } else if (itemData.optInt("s") == -2) {  // 已超时
            // A timed-out order reuses the overtime stamp, shows the isPayOKText view and the
            // divider, and hides everything meant for paying or for seats.
            viewHolder.usedIcon.setVisibility(View.VISIBLE);
            viewHolder.usedIcon.setBackgroundResource(R.drawable.ic_stamp_overtime);
            viewHolder.isPayOKText.setVisibility(View.VISIBLE);
            viewHolder.line.setVisibility(View.VISIBLE);
            viewHolder.payButton.setVisibility(View.GONE);
            viewHolder.remainingTimeLin.setVisibility(View.GONE);
            viewHolder.seatsText.setVisibility(View.GONE);
        } else {
            // Any other status only hides the pay controls; the stamp, the seats and the divider
            // are left unchanged.
            viewHolder.payButton.setVisibility(View.GONE);
            viewHolder.remainingTimeLin.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        NetworkImageView networkImageView;
        TextView movieNameText;
        TextView movieLanguageText;
        TextView usedIcon;
        TextView cinemaNameText;
        TextView showTimeText;
        TextView remainingTimeText;
        TextView payButton;
        TextView isPayOKText;
        TextView seatsText;
        LinearLayout remainingTimeLin;
        View line;
    }
}
