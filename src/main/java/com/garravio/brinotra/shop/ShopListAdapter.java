/*
 * Binds a list of shop JSON objects to list rows. Each row layout is inflated once per new view,
 * and its child views are cached in a ViewHolder kept as the view's tag. Short JSON keys (n, cn,
 * bn, f, dn, s, vip, hg, hp, st, p) supply the name, category, floor text, score and badge flags.
 * The shop image is loaded through one Volley ImageLoader built in the constructor.
 */
package com.garravio.brinotra.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.app.GgsjcUtil;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商铺列表适配器
 */
public class ShopListAdapter extends BaseAdapter{

	public List<JSONObject> mData;
	public LayoutInflater inflater;
	public Context mContext;
	private ImageLoader mImageLoader;

	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes to it show after
	 * notifyDataSetChanged; the ImageLoader is built once here and shared by every row.
	 */
	public ShopListAdapter(Context context, List<JSONObject> arr){
		mContext = context;
		mData = arr;
		inflater = LayoutInflater.from(mContext);
		mImageLoader = new DownImage(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so an id does not follow a shop when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewholder;
		// A recycled view with no tag has no holder to reuse, so it is handled like a fresh one
		// and re-inflated.
		if (convertView == null||convertView.getTag() == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shop_shoplist_item, null);
			viewholder.shopName =(TextView) convertView.findViewById(R.id.shop_name);
			viewholder.shopType = (TextView) convertView.findViewById(R.id.shop_type);
			viewholder.shopFloor = (TextView) convertView.findViewById(R.id.shop_floor);
			viewholder.shopDistance = (TextView) convertView.findViewById(R.id.shop_distance);
			viewholder.shopLove = (TextView) convertView.findViewById(R.id.shop_love);
			viewholder.shopPoint = (TextView) convertView.findViewById(R.id.shop_point);
			viewholder.shopCard = (ImageView) convertView.findViewById(R.id.shop_card);
			viewholder.shopGroup = (ImageView) convertView.findViewById(R.id.shop_group);
			viewholder.shopPromotion = (ImageView) convertView.findViewById(R.id.shop_promotion);
			viewholder.shopVipImg = (ImageView) convertView.findViewById(R.id.shop_vip_img);
			viewholder.shopImg = (NetworkImageView) convertView.findViewById(R.id.shop_img);
			viewholder.shopLine = convertView.findViewById(R.id.shop_line);
			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) convertView.getTag();
		}
		try {
			// A missing or mistyped key throws JSONException and binding stops at that key, so
			// views set after it keep what they showed for the view's previous row.
			final JSONObject jObj = mData.get(position);
			//有分数的情况显示分数
			if(jObj.getDouble("s")<0||!new MallConfigDB(mContext).getMallConfig().isShowShopScore()){
				viewholder.shopPoint.setVisibility(View.GONE);
			}else{
				viewholder.shopPoint.setVisibility(View.VISIBLE);
				viewholder.shopPoint.setText(Common.getScore(jObj.getString("s"),mContext.getResources().getColor(R.color.red_text),15,11));
			}
			viewholder.shopName.setText(jObj.getString("n"));
			viewholder.shopType.setText(jObj.getString("cn"));
			String dn=jObj.getString("dn");
			// The dn part is dropped from the floor text when isGgsjcByMid is true or the mid is
			// "61": with bn "A", f "3F" and dn "East" the text is "A3F East", or "A3F " when
			// dropped.
			if(GgsjcUtil.isGgsjcByMid(mContext)||Common.getMid(mContext).equals("61")){
				dn="";
			}
			viewholder.shopFloor.setText(jObj.getString("bn")+jObj.getString("f")+" "+dn);
			// Each badge shows only when its flag is exactly 1; any other number hides it.
			viewholder.shopCard.setVisibility(jObj.getInt("vip")==1?View.VISIBLE:View.GONE);
			viewholder.shopGroup.setVisibility(jObj.getInt("hg")==1?View.VISIBLE:View.GONE);
			viewholder.shopPromotion.setVisibility(jObj.getInt("hp")==1?View.VISIBLE:View.GONE);
			//判断是否实首选商家
			if (jObj.getString("st")!=null) {
				// The preferred-shop image shows only when st is 2.
				viewholder.shopVipImg.setVisibility(jObj.getInt("st")==2?View.VISIBLE:View.GONE);
			}else {
				viewholder.shopVipImg.setVisibility(View.GONE);
			}
			// optString gives an empty string for a missing p instead of throwing. The url goes on
			// the image view's tag before the download, so a recycled view always carries the url
			// of the row it now shows.
			String url = jObj.optString("p");
			viewholder.shopImg.setTag(url);
			DownImage.getInstance(mContext).batchDownloadImg(mImageLoader,viewholder.shopImg, url,120,120);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}


/**
 * Holds one row's child views, so findViewById runs only once per inflated row.
 */
public final class ViewHolder{
	public TextView shopName,shopType,shopFloor,shopDistance,shopLove,shopPoint; //店名,类型,楼层，距离,满意度,评分
	public ImageView shopCard,shopGroup,shopPromotion,shopVipImg;	//实体卡，团组，促销
	public NetworkImageView shopImg;
	public View shopLine;
	}



}
