/*
 * Lists the shops a promotion applies to, from a JSON array passed as the "slArray" string extra.
 * onCreate parses it, and setView inflates one row per shop showing a name, category, location
 * text, thumbnail and a VIP badge when "st" is 2. Tapping a row opens shop details by sid. When
 * the mall config enables indoor maps, a map link on each row opens MapActivity for that shop and
 * floor. Back returns to MainActivity.
 */
package com.garravio.brinotra.preferential;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferentialShopListActivity extends BaseActivity implements View.OnClickListener {
    private Header header;
    /**
     * One loader shared by every row's thumbnail download.
     */
    private ImageLoader mImageLoader;
    private LinearLayout lin;
    private int arrayLength;
    private JSONArray slArray;
    private TextView shoplistNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.preferential_shoplist);
        getView();
        mImageLoader = new DownImage(this).getImageLoader();
        try {
            // If the extra is not valid JSON, setView never runs, so the title, count and rows
            // stay as the layout defines them.
            slArray = new JSONArray(getIntent().getStringExtra("slArray"));
            Common.println("查看商户列表：" + slArray);
            setView();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void getView() {
        shoplistNumber = (TextView) findViewById(R.id.shoplist_number);
        header = (Header) findViewById(R.id.header);
        lin = (LinearLayout) findViewById(R.id.lin);
        header.setLeftClickListener(this);
    }

    /**
     * Rebuilds the whole list from slArray. A JSONException, for example a row with no "st", ends
     * the loop; rows already added stay, and the caller catches the exception.
     */
    private void setView() throws JSONException {
        header.setHeaderText("适用商户");
        arrayLength = slArray.length();
        // Example: three entries give "全部3家商户".
        shoplistNumber.setText("全部" + arrayLength + "家商户");
        lin.removeAllViews();
        for (int i = 0; i < arrayLength; i++) {
            JSONObject aObject = slArray.getJSONObject(i);
            View v = LayoutInflater.from(PreferentialShopListActivity.this).inflate(R.layout.preferential_shoplist_item, null);
            RelativeLayout rel = (RelativeLayout) v.findViewById(R.id.rel);
            TextView shopName = (TextView) v.findViewById(R.id.shop_name);
            TextView shopType = (TextView) v.findViewById(R.id.shop_type);
            TextView shopFloor = (TextView) v.findViewById(R.id.shop_floor);
            TextView shopMap = (TextView) v.findViewById(R.id.shop_map);
            NetworkImageView shopImg = (NetworkImageView) v.findViewById(R.id.shop_img);
            ImageView shopArrow = (ImageView) v.findViewById(R.id.shop_arrow);
            ImageView shopVipImg = (ImageView) v.findViewById(R.id.shop_vip_img);
            if (aObject.getString("st") != null) {
                shopVipImg.setVisibility(aObject.getInt("st") == 2 ? View.VISIBLE : View.GONE);
            }
            String sn = aObject.optString("sn");
            shopName.setText(sn);
            String cuct = aObject.optString("cuct");
            if (cuct != null && !cuct.equalsIgnoreCase("")) {
                shopType.setText(aObject.optString("cuct"));
            }
            else {
                shopType.setVisibility(View.GONE);
            }
            // Building and door default to empty. The location label joins building, floor and
            // door with no separator: bn "A", fn "2F", dno "15" gives "A2F15".
            String bn = "";
            String dno = "";
            if (aObject.optString("bn") != null) {
                bn = aObject.optString("bn");
            }
            if (aObject.optString("dno") != null) {
                dno = aObject.optString("dno");
            }
            String fn = aObject.optString("fn");
            shopFloor.setText(bn + fn + dno);
            String url = aObject.optString("p");
            final int sid = aObject.optInt("sid");
            final String fid = aObject.optString("fid");

            // Each thumbnail is requested at 120x120 through the shared loader.
            DownImage.getInstance(PreferentialShopListActivity.this).batchDownloadImg(mImageLoader, shopImg, url, 120, 120);
            rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PreferentialShopListActivity.this, ShopDetailsActivityV4.class);
                    intent.putExtra("sid", sid);
                    startActivity(intent);
                }
            });

            // With indoor maps on, the map link replaces the arrow. The config is read from the
            // database again for every row.
            if (getMallConfig().getIndoorMap()) {
                shopMap.setVisibility(View.VISIBLE);
                shopArrow.setVisibility(View.GONE);
            }
            else {
                shopMap.setVisibility(View.GONE);
                shopArrow.setVisibility(View.VISIBLE);
            }
            shopMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map screen receives the shop id, floor id, shop name and floor name, all
                    // taken from this row's JSON.
                    Intent intent = new Intent(PreferentialShopListActivity.this, MapActivity.class);
                    intent.putExtra("sid", sid);
                    intent.putExtra("floor", fid);
                    intent.putExtra("strShopName", sn);
                    intent.putExtra("floorname", fn);
                    startActivity(intent);
                }
            });

            lin.addView(v);

        }
    }


    /**
     * Opens the local config database and reads the mall config anew on each call.
     */
    private MallConfig getMallConfig() {
        MallConfigDB mcd = new MallConfigDB(this);
        return mcd.getMallConfig();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP closes the activities above an existing MainActivity in the task instead
            // of stacking a new copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
        }
    }
}
