/*
 * Shows one shop's detail page, identified by the "sid" extra, and lets a logged-in user like,
 * follow, comment on, share and locate the shop. onCreate binds the views, then initData fires
 * four independent POST requests: base info, new-product photos, seat types and cards/promotions.
 * Each Volley callback fills its own part of the layout on the main thread. All of them write to
 * the shared jsonObj, arr and model fields, so each response overwrites what the previous one left
 * there. Like and follow change the footer immediately and then call the server. setResult reports
 * those changes to the calling screen when the page closes.
 */
package com.garravio.brinotra.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.comment.CommentActivityV2;
import com.garravio.brinotra.comment.CommentFallActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.food.FoodCollarNumberActivity;
import com.garravio.brinotra.food.FoodMenuActivityV2;
import com.garravio.brinotra.food.FoodScheduledActivity;
import com.garravio.brinotra.fragment.CommentFragmentV2;
import com.garravio.brinotra.fragment.IFragmentCallBack;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.map.MapGotoActivity;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.sns.SNSFragmentActivity;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.CydycFoodWebViewActivity;
import com.garravio.brinotra.widget.AutoNewlineView;
import com.garravio.brinotra.widget.EllipsizingTextView;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.ViewPagerInScrollView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as the click listener for the header and footer views. It also receives the
 * comment count from CommentFragmentV2 through IFragmentCallBack.CallBack.
 */
@SuppressLint("ResourceAsColor")
public class ShopDetailsActivityV4 extends SNSFragmentActivity implements
		OnClickListener, IFragmentCallBack {

	/**
	 * Taken from the "sid" intent extra, with 1 as the default. It is sent as the "sid" parameter
	 * of every request and passed on to every screen opened from here.
	 */
	private int shopID;
	/**
	 * canBook and canMenu come from the base-info fields "bk" and "hm", where 1 means true.
	 * Together they decide whether the booking block is shown at all.
	 */
	private boolean canBook = false;
	private boolean canMenu = false;
	/**
	 * True while the description is collapsed to at most five lines with an ellipsis. Each tap on
	 * the description flips it.
	 */
	private boolean descriptionFlag = true;
	/**
	 * hasLiked and hasFaved are first set from the base-info fields "l" and "f". hasLiked flips on
	 * every like tap. hasFaved flips only after the follow request succeeds.
	 */
	private boolean hasLiked = false;
	private boolean hasFaved = false;
	/**
	 * True when the follow state has changed an odd number of times since the page opened. Only
	 * then do the back paths return RESET_FOLLOW, so following and then unfollowing again returns
	 * no result.
	 */
	private boolean isReset = false;

	/**
	 * Holds the like count. likeShop re-reads it from the footer text on every tap instead of
	 * trusting this field.
	 */
	private int iLikeCount;
	/**
	 * The four share links are filled from the base-info fields "sr", "wu", "wr" and "au" and are
	 * passed straight to share(). The floor id and name start as empty strings, so a map launch
	 * before base info arrives sends empty values.
	 */
	private String sina, shareUrl, weixin, QQUrl, strFloorID = "", strFloorName = "";
	private String strDescription;
	private double dbAvgprice, dbScore;
	private String strShopName, strShopLogoURL;
	private CommentFragmentV2 commentFragment;

	private Header header;
	// Datas
	private ShopDetailsPhotoAdapter_v2 photoAdapter;
	/**
	 * jsonObj is reused by every response callback and by the like and follow callbacks. Read it
	 * only inside the callback that assigned it.
	 */
	private JSONObject jsonObj;
	private JSONArray arr;
	/**
	 * model is assigned by base info and then reassigned for each seat, group-buy and promotion
	 * item. After those responses it no longer holds the shop record.
	 */
	private JSONObject model;
	private ArrayList<String> arrPhoto;
	private Intent intents;

	// Views
	private TextView shopdetails_category_v2,
			shopdetails_score_v2, shopdetails_telephone_v2,
			shopdetails_name_v2, shopdetails_address_v2, common_footer_details_comment_v2, shopdetails_ordering_txt,
			shopdetails_btnbook_txt, common_footer_details_like_v2;
	private TextView shopdetails_avgprice_v2, shopLikeNumber;
	private View common_like, shopdetails_score_line_v2;
	private TextView common_like_text;
	private LinearLayout shopdetails_score_lin_v2;
	private LinearLayout shopdetails_ticketlist_v2, shopdetails_discountlist_v2,
			shopdetails_discountlist_layout_v2, common_footer_details_comment_layout_v2,
			common_footer_details_like_layout_v2, shopdetails_description_layout_v2, shopdetails_shopimg_layout_v2;
	private EllipsizingTextView shopdetails_description_v2;
	private LinearLayout common_footer_details_fav_v2, common_footer_details_forward_v2, shopdetails_btnbook_v2,
			shopdetails_bookcon_v2, shopdetails_ordering_v2;
	private LinearLayout shopdetails_shopimg_cursor_v2, shopdetailsIconcardLayout;
	private LinearLayout shopdetails_tag_layout;// 店铺标签
	private AutoNewlineView shopdetails_tag_view;
	private ViewPagerInScrollView shopdetails_shopimg_viewpager_v2;
	private ImageView shopdetails_shopicon_v2, shopdetails_vip_icon, shopdetails_btnbook_img, shopdetails_ordering_img;
	private NetworkImageView shopImgBg;
	private ImageView common_footer_details_fav_image_v2;
	private TextView shopdetailsDiscountCount; // 优惠信息条数
	private HorizontalScrollView shopdetails_ticketinfo_v2;

	/**
	 * This is the shared Volley image loader from DownImage. The cover photo and the discount
	 * thumbnails are loaded through it.
	 */
	private ImageLoader mImageLoader;
	/**
	 * imgBgWidth and imgBgHeight give the cover a 2:1 size set in initView. For example, a screen
	 * width of 1080 gives 1080×540. The same size is requested when the cover photo is downloaded.
	 */
	private int imgBgWidth;
	private int imgBgHeight;

	private LoadingView loadingpage;
	private TextView shopdetailsPromotion;

	/**
	 * This result code is set after the server confirms a like or unlike. The result carries "sid"
	 * and "like".
	 */
	public final static int SHOP_DETAILS = 5;
	private JSONArray shopTags;// 店铺的标签

	/**
	 * ptX and ptY are the map coordinates handed to MapGotoActivity. They start at 0 and are
	 * replaced by "dx"/"dy", or by "x"/"y" as a fallback, when base info arrives.
	 */
	private float ptX = (float) 0.0;
	private float ptY = (float) 0.0;
	/**
	 * These keep the raw "x" and "y" strings from base info. optString gives an empty string when
	 * a key is missing.
	 */
	private String x = "0";
	private String y = "0";

	/**
	 * This result code is returned on back when isReset is true. Its "count" extra is 1 if the
	 * shop is now followed and -1 if not.
	 */
	public static int RESET_FOLLOW = 100;// 重置关注数和是否关注

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_shopdetails_v4);
		// If the extra is missing, shop 1 is loaded.
		shopID = getIntent().getIntExtra("sid", 1);
		// The loader must be set before initData, because the base-info callback passes
		// mImageLoader to batchDownloadImg.
		mImageLoader = DownImage.getInstance(ShopDetailsActivityV4.this)
				.getImageLoader();
		// Views must be bound before initData. The requests touch loadingpage right away, and
		// their callbacks write into these fields.
		initView();
		initData();
		// The comment fragment is attached before base info returns, so it is created with a null
		// shop name. The base-info callback supplies the name later through setShopName.
		getCommentFragment();
	}

	/**
	 * The four requests do not depend on each other and may finish in any order. The
	 * loading-failure retry calls this method again, which reissues all four and not only the one
	 * that failed.
	 */
	public void initData() {
		getShopBaseInfo();// 店铺基本信息
		getNewProducts();// 新品推介
		getSeatsInfo();// 座位种类信息
		getCardAndPromotions();// 会员卡、团购、优惠券、停车
	}

	/**
	 * Finds every view, sets the titles that depend on the mall id from Common.getMid, gives the
	 * cover its 2:1 size and registers this activity as the click handler. Views built later, such
	 * as seat items and discount rows, get their own listeners inside the callbacks.
	 */
	private void initView() {
		header = (Header) findViewById(R.id.header);
		// Mall id "103" shows the brand title, and any other id shows the merchant title. The same
		// id check later picks the promotion heading and hides the promotion icons.
		if (Common.getMid(ShopDetailsActivityV4.this).equals("103")) {
			header.setHeaderText("品牌详情");
		} else {
			header.setHeaderText("商户详情");
		}

		// The right header button defaults to the map label. Mall id "63" replaces it with the
		// directions label, and onClick opens MapGotoActivity instead of MapActivity in that case.
		header.setRightText("地图");
		if (Common.getMid(ShopDetailsActivityV4.this).equals("63")) {
			header.setRightText("到这去");
		}
		shopdetails_name_v2 = (TextView) findViewById(R.id.shopdetails_name_v2);
		shopdetails_category_v2 = (TextView) findViewById(R.id.shopdetails_category_v2);
		shopdetails_avgprice_v2 = (TextView) findViewById(R.id.shopdetails_avgprice_v2);
		shopdetails_score_v2 = (TextView) findViewById(R.id.shopdetails_score_v2);
		shopdetails_score_lin_v2 = (LinearLayout) findViewById(R.id.shopdetails_score_lin_v2);
		shopdetails_score_line_v2 = findViewById(R.id.shopdetails_score_line_v2);

		shopdetails_shopicon_v2 = (ImageView) findViewById(R.id.shopdetails_shopicon_v2);
		shopImgBg = (NetworkImageView) findViewById(R.id.shop_img_bg);
		shopdetails_vip_icon = (ImageView) findViewById(R.id.shopdetails_vip_icon);
		shopdetails_btnbook_img = (ImageView) findViewById(R.id.shopdetails_btnbook_img);
		shopdetails_ordering_img = (ImageView) findViewById(R.id.shopdetails_ordering_img);
		shopdetails_telephone_v2 = (TextView) findViewById(R.id.shopdetails_telephone_v2);
		shopdetails_address_v2 = (TextView) findViewById(R.id.shopdetails_address_v2);
		shopdetails_btnbook_v2 = (LinearLayout) findViewById(R.id.shopdetails_btnbook_v2);
		shopdetails_ordering_v2 = (LinearLayout) findViewById(R.id.shopdetails_ordering_v2);
		shopdetails_bookcon_v2 = (LinearLayout) findViewById(R.id.shopdetails_bookcon_v2);
		shopdetails_ticketinfo_v2 = (HorizontalScrollView) findViewById(R.id.shopdetails_ticketinfo_v2);
		shopdetails_ticketlist_v2 = (LinearLayout) findViewById(R.id.shopdetails_ticketlist_v2);
		shopdetails_discountlist_v2 = (LinearLayout) findViewById(R.id.shopdetails_discountlist_v2);
		shopdetails_discountlist_layout_v2 = (LinearLayout) findViewById(R.id.shopdetails_discountlist_layout_v2);
		shopdetails_description_layout_v2 = (LinearLayout) findViewById(R.id.shopdetails_description_layout_v2);
		shopdetails_shopimg_layout_v2 = (LinearLayout) findViewById(R.id.shopdetails_shopimg_layout_v2);
		shopdetails_description_v2 = (EllipsizingTextView) findViewById(R.id.shopdetails_description_v2);
		common_footer_details_comment_layout_v2 = (LinearLayout) findViewById(R.id.common_footer_details_comment_layout_v2);
		common_footer_details_like_layout_v2 = (LinearLayout) findViewById(R.id.common_footer_details_like_layout_v2);
		common_footer_details_comment_v2 = (TextView) findViewById(R.id.common_footer_details_comment_v2);
		shopdetails_ordering_txt = (TextView) findViewById(R.id.shopdetails_ordering_txt);
		shopdetails_btnbook_txt = (TextView) findViewById(R.id.shopdetails_btnbook_txt);
		common_footer_details_like_v2 = (TextView) findViewById(R.id.common_footer_details_like_v2);
		common_footer_details_fav_v2 = (LinearLayout) findViewById(R.id.common_footer_details_fav_v2);
		common_footer_details_forward_v2 = (LinearLayout) findViewById(R.id.common_footer_details_forward_v2);
		shopdetails_tag_layout = (LinearLayout) findViewById(R.id.shopdetails_tag_layout);
		shopdetails_tag_view = (AutoNewlineView) findViewById(R.id.shopdetails_tag_view);
		common_like = findViewById(R.id.common_like);
		common_like_text = (TextView) findViewById(R.id.common_like_text);
		shopLikeNumber = (TextView) findViewById(R.id.shop_like_number);
		shopdetailsDiscountCount = (TextView) findViewById(R.id.shopdetails_discount_count);
		common_footer_details_fav_image_v2 = (ImageView) findViewById(R.id.common_footer_details_fav_image_v2);
		shopdetails_shopimg_cursor_v2 = (LinearLayout) findViewById(R.id.shopdetails_shopimg_cursor_v2);
		shopdetailsIconcardLayout=(LinearLayout)findViewById(R.id.shopdetails_iconcard_layout);
		shopdetails_shopimg_viewpager_v2 = (ViewPagerInScrollView) findViewById(R.id.shopdetails_shopimg_viewpager_v2);
		shopdetailsPromotion = (TextView) findViewById(R.id.shopdetails_promotion);
		if (Common.getMid(ShopDetailsActivityV4.this).equals("103")) {
			shopdetailsPromotion.setText("品牌活动");
		} else {
			shopdetailsPromotion.setText("促销活动");
		}

		loadingpage = (LoadingView) findViewById(R.id.loadingpage);
		// Tapping the failure view retries by running all four requests again.
		loadingpage.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});
		// 设置封面高度
		imgBgWidth = Common.getWidth(ShopDetailsActivityV4.this);
		// Integer division. An odd width such as 1081 gives a height of 540.
		imgBgHeight = imgBgWidth / 2;

		LayoutParams lp = new LayoutParams(imgBgWidth, imgBgHeight);
		shopImgBg.setLayoutParams(lp);
		// CENTER_CROP fills the fixed 2:1 frame whatever the photo's aspect ratio, cropping any
		// overflow.
		shopImgBg.setScaleType(ScaleType.CENTER_CROP);

		header.setRightClickListener(this);
		header.setLeftClickListener(this);// 返回

		shopdetails_description_v2.setOnClickListener(this);
		common_footer_details_comment_layout_v2.setOnClickListener(this);
		common_footer_details_like_layout_v2.setOnClickListener(this);
		common_footer_details_fav_v2.setOnClickListener(this);
		common_footer_details_forward_v2.setOnClickListener(this);

	}

	/**
	 * Dispatches on view id. The comment, like and follow actions run only when UserUtil.isLogin
	 * passes. Share, description toggle, back and map need no login.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_footer_details_comment_layout_v2) // 进入评论列表
		{
			// The comment screen is started with request code 10000. onActivityResult refreshes
			// the comment fragment when that screen returns result code 10000.
			if (UserUtil.isLogin(this)) {
				Intent intent = new Intent(ShopDetailsActivityV4.this,
						CommentActivityV2.class);
				intent.putExtra("shopName", strShopName);
				intent.putExtra("sid", shopID);
				intent.putExtra("tag", 1);
				startActivityForResult(intent, 10000);
			}

		} else if (v.getId() == R.id.common_footer_details_like_layout_v2) { // like动画
			if (UserUtil.isLogin(this)) {
				likeShop();
			}
		} else if (v.getId() == R.id.common_footer_details_fav_v2) // 关注
		{
			if (UserUtil.isLogin(this)) {
				favShop();
			}

		} else if (v.getId() == R.id.common_footer_details_forward_v2) // 分享
		{
			Common.uploadBehavior(getApplicationContext(),
					UserActionEnum.ShareAdd, getLocalClassName());
			// Before base info arrives, all four share fields are still null.
			share(sina, weixin, shareUrl, QQUrl);
		} else if (v.getId() == R.id.shopdetails_description_v2) // 展开/收起描述
		{
			// Expanding removes the ellipsis and line limit and shows the collapse indicator.
			// Collapsing restores a five-line limit with an end ellipsis and shows the expand
			// indicator.
			if (descriptionFlag) {
				descriptionFlag = false;
				shopdetails_description_v2.setEllipsize(null);
				shopdetails_description_v2.setSingleLine(false);
				shopdetails_description_v2.setCompoundDrawablesWithIntrinsicBounds(
						0, 0, 0, R.drawable.top_style);
			} else {
				descriptionFlag = true;
				shopdetails_description_v2
						.setEllipsize(TextUtils.TruncateAt.END);
				shopdetails_description_v2.setSingleLine(false);
				shopdetails_description_v2.setMaxLines(5);
				shopdetails_description_v2.setCompoundDrawablesWithIntrinsicBounds(
						0, 0, 0, R.drawable.bottom_style);
			}
		} else if (v.getId() == R.id.new_back)// 返回
		{
			// The header back button returns the same result as the hardware back key in
			// onKeyDown, so both exits report follow changes alike.
			if (isReset) {
				Intent intent = new Intent();
				intent.putExtra("count", hasFaved ? 1 : -1);
				setResult(RESET_FOLLOW, intent);
			}
			finish();
		} else if (v.getId() == R.id.new_share) {// 地图
			if (Common.getMid(ShopDetailsActivityV4.this).equals("63")) {
				startGotoActivity();
			} else {
				startMapActivity();
			}
		}
	}

	/**
	 * Only the back key is consumed here. It sets the follow result when isReset is true and
	 * closes the page. Every other key returns false, which reports it as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isReset) {
				Intent intent = new Intent();
				intent.putExtra("count", hasFaved ? 1 : -1);
				setResult(RESET_FOLLOW, intent);
			}
			finish();
			bExit = true;
		}
		return bExit;
	}

	/**
	 * Inflates one tag view for each entry of shopTags and adds it to the auto-wrapping tag
	 * container. It only adds and never clears, so a second successful base-info load would show
	 * each tag twice.
	 */
	private void setTagData() {
		View contentTag; //需要添加的view
		try {
		// If any entry cannot be read as a string, the JSONException leaves the loop, and the tags
		// added so far stay on screen.
		for(int i=0;i<shopTags.length();i++){
				contentTag = LayoutInflater.from(this).inflate(R.layout.shop_tag_text_bg, null);
				TextView textView = (TextView) contentTag.findViewById(R.id.tag_text);
			   Common.println(shopTags.getString(i));
				textView.setText(shopTags.getString(i));
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					}
				});
					shopdetails_tag_view.addView(contentTag);
				}
		} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	// 获取基本信息
	public void getShopBaseInfo() {
		// The loading view is shown first. A successful HTTP response hides it, even if the body
		// then reports a failure through CheckCallback.
		loadingpage.setShowLoading(true);
		List<BasicNameValuePair> map = new ArrayList<BasicNameValuePair>();
		map.add(new BasicNameValuePair("sid", shopID + ""));
		final Map<String, String> mapmap = new HashMap<String, String>();
		mapmap.put("sid", shopID + "");
		WebAPI.getInstance(ShopDetailsActivityV4.this).requestPost(
				Constant.GET_SHOPBASEINFO_V2, mapmap,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The page is revealed before the body is parsed. If parsing throws, the
						// view stays partly filled and no error is shown.
						loadingpage.setVisibility(View.GONE);
						String check = response.toString();
						try {
							jsonObj = new JSONObject(check);
							// A result of 1 means success. Any other value puts the server message
							// on the loading view.
							int m = CheckCallback.checkHttpResult(
									ShopDetailsActivityV4.this, jsonObj);
							if (m == 1) {

								// "l" and "f" are 0/1 flags. Each one sets both the stored state
								// and its footer icon, so a later tap starts from the server's
								// state.
								hasLiked = jsonObj.getInt("l") == 1;
								if (hasLiked) {
									common_footer_details_like_v2
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.ic_bottom_like_pressed,
													0, 0, 0);
								} else {
									common_footer_details_like_v2
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.ic_bottom_like,
													0, 0, 0);
								}
								hasFaved = jsonObj.getInt("f") == 1;
								if (hasFaved) {
									common_footer_details_fav_image_v2
											.setImageResource(R.drawable.ic_bottom_faver_pressed);
								} else {
									common_footer_details_fav_image_v2
											.setImageResource(R.drawable.ic_bottom_faver);
								}
								// A count of 0 or less leaves the footer label empty and shows "0"
								// in the header number. likeShop later parses that footer text
								// back into a number and treats empty as 0.
								iLikeCount = jsonObj.getInt("lc");
								if (iLikeCount > 0) {
									common_footer_details_like_v2.setText(iLikeCount + "");
									shopLikeNumber.setText(iLikeCount + "");
								} else {
									common_footer_details_like_v2.setText("");
									shopLikeNumber.setText("0");
								}
								// Any missing key read with getX from here on throws a
								// JSONException. That skips the rest of this callback, so the
								// parts of the page not yet filled stay at their layout defaults.
								model = jsonObj.getJSONObject("d");
								x = model.optString("x");
								y = model.optString("y");

								// "dx"/"dy" are preferred map coordinates. They default to -1 when
								// absent.
								ptX = (float) model.optDouble("dx", -1);
								ptY = (float) model.optDouble("dy", -1);
								// 没有dx/dy时退回到x/y
								if (ptX == (float) -1 || ptY == (float) -1) {
									// For example, with "dx" missing and "x" equal to 120, ptX
									// becomes 120.0. A non-integer "x" fails optInt and gives 0.
									ptX = (float) model.optInt("x", 0);
									ptY = (float) model.optInt("y", 0);
								}
								Common.println("标签列表=="+model.optString("tags"));
								// "tags" must be present as an array. Without it the JSONException
								// ends the callback before any other field is shown.
								shopTags = model.getJSONArray("tags");

								String ytsid = model.getString("ytsid");
								// For a mall where CydycUtil.isCydycByMid is true and the shop has
								// a non-empty "ytsid", the details page is handed over to
								// CydycFoodWebViewActivity.
								if (CydycUtil.isCydycByMid(ShopDetailsActivityV4.this) && ytsid != null && !ytsid.equals("")) {
									Intent in = new Intent(ShopDetailsActivityV4.this,CydycFoodWebViewActivity.class);
									in.putExtra("ytsid", ytsid);
									in.putExtra("isDetail", true);
									startActivity(in);
									// Finishing at once means nothing else from this response is
									// rendered for such shops.
									finish();
								} else {

									// 加载 折扣列表
									JSONArray disclist = model.getJSONArray("disclist");
									// Each "disclist" entry becomes a label made of its "cn" text,
									// its "d" value and a discount suffix. The layout is made
									// visible only when at least one entry exists.
									if (disclist.length() > 0) {
										shopdetailsIconcardLayout.setVisibility(View.VISIBLE);
										for (int i = 0; i < disclist.length(); i++) {
											View tagText = LayoutInflater.from(ShopDetailsActivityV4.this).inflate(R.layout.shopdetails_disclist_text, null);
											TextView view = (TextView) tagText.findViewById(R.id.disclist_text);
											view.setText(disclist.getJSONObject(i).getString("cn")+disclist.getJSONObject(i).getString("d")+"折");
											Common.println("shopdetailsIconcardLayout  i "+i);
											// Labels alternate between two color resources by
											// index. Indexes 0, 2 and 4 get the first color, and 1
											// and 3 get the second.
											if (i % 2 == 0) {
												Common.println("整除");
												view.setBackgroundColor(getResources().getColor(R.color.bg_ee3535));
											}else {
												Common.println("没整除");
												view.setBackgroundColor(getResources().getColor(R.color.bg_fab900));
											}

											shopdetailsIconcardLayout.addView(tagText);
										}

									}
									//加载 标签列表
									if (shopTags.length() > 0) {
										// With no tags, the whole tag row is hidden instead of
										// left empty.
										setTagData();
									} else {
										shopdetails_tag_layout.setVisibility(View.GONE);
									}

									// optString turns a missing share key into an empty string,
									// not an exception, so missing share links never stop
									// rendering.
									sina = model.optString("sr");
									shareUrl = model.optString("wu");
									weixin = model.optString("wr");
									QQUrl = model.optString("au");
									dbAvgprice = model.getDouble("pct");
									dbScore = model.getDouble("score");
									strShopName = model.getString("n");
									// "st" equal to 1 hides the VIP badge, and any other value
									// shows it.
									if (model.getInt("st") == 1) {
										shopdetails_vip_icon
												.setVisibility(View.GONE);
									} else {
										shopdetails_vip_icon
												.setVisibility(View.VISIBLE);
									}
									// The fragment was created before the name was known (see
									// onCreate), so the name is pushed to it here.
									if (commentFragment != null)
										commentFragment.setShopName(model
												.getString("n"));
									// get floorid and flooname
									strFloorID = model.getString("fid");
									// These floor values feed both the address text and the map
									// intents built in startMapActivity, startGotoActivity and
									// onActivityResult.
									strFloorName = model.getString("f");

									shopdetails_name_v2.setText(strShopName);
									shopdetails_category_v2.setText(model
											.getString("cn"));

									// A missing or empty "bn" leaves bn as an empty string, so the
									// address then begins with a space.
									String bn = "";
									if (!TextUtils.isEmpty(model.getString("bn"))) {
										bn = model.getString("bn");
									}

									// Mall id "72" shows the average price only for shops whose
									// "t" is 2 and whose price is positive. Other malls show it
									// whenever the price is positive. A zero price always hides
									// the row, so "人均:￥0.0" is never shown.
									if(Common.getMid(ShopDetailsActivityV4.this).equals("72")){
										if(model.getInt("t")!=2){
											shopdetails_avgprice_v2.setVisibility(View.GONE);
										}else{
											if (dbAvgprice > 0) {
												shopdetails_avgprice_v2.setText("人均:￥"
														+ dbAvgprice);
											}else{
												shopdetails_avgprice_v2.setVisibility(View.GONE);
											}
										}
									}else{
										if (dbAvgprice > 0) {
											shopdetails_avgprice_v2.setText("人均:￥"
													+ dbAvgprice);
										}else{
											shopdetails_avgprice_v2.setVisibility(View.GONE);
										}
									}

									// The mall config hides the score in both cases, but
									// differently. With a positive score, INVISIBLE keeps the
									// row's space. With no score, GONE removes it. When the score
									// is shown and is 0 or less, "--" is displayed instead.
									if (dbScore > 0) {
										boolean isShowShopScore = new MallConfigDB(
												ShopDetailsActivityV4.this)
												.getMallConfig().isShowShopScore();
										if (!isShowShopScore) {
											shopdetails_score_line_v2
													.setVisibility(View.INVISIBLE);
											shopdetails_score_lin_v2
													.setVisibility(View.INVISIBLE);
										} else {
											shopdetails_score_v2.setText(""
													+ dbScore);
										}
									} else {
										boolean isShowShopScore = new MallConfigDB(
												ShopDetailsActivityV4.this)
												.getMallConfig().isShowShopScore();

										if (!isShowShopScore) {
											shopdetails_score_line_v2
													.setVisibility(View.GONE);
											shopdetails_score_lin_v2
													.setVisibility(View.GONE);
										} else {
											shopdetails_score_v2.setText("--");
										}
									}

									// Android's org.json returns the text "null" from getString
									// for a JSON null, which is why that literal is checked along
									// with the empty string.
									String strTelphoto = model.getString("tel");
									// Without a phone number the placeholder is shown and no
									// dialer listener is attached.
									if (strTelphoto == null
											|| "".equals(strTelphoto)
											|| "null".equals(strTelphoto)) {
										shopdetails_telephone_v2.setText("暂无");
									} else {
										shopdetails_telephone_v2
												.setText(strTelphoto);
										shopdetails_telephone_v2
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														new Common()
																.tel(shopdetails_telephone_v2
																		.getText()
																		.toString(),
																		ShopDetailsActivityV4.this);
													}
												});
									}
									// With a floor name, the address is "bn floor dn", or "bn
									// floor" when dn is empty, and tapping it opens the map.
									// Without a floor name, the address is "bn dn" and is not
									// clickable.
									if (!TextUtils.isEmpty(strFloorName)) {
										if (!TextUtils.isEmpty(model
												.getString("dn"))) {
											shopdetails_address_v2.setText(bn
													+ " "
													+ strFloorName
													+ " "
													+ model.getString("dn"));
										} else {
											shopdetails_address_v2.setText(bn
													+ " " + strFloorName);

										}
										model.getString("dn");
										shopdetails_address_v2
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														startMapActivity();
													}
												});
									} else {
										// If there is neither a floor name nor a "dn", the address
										// keeps its layout text.
										if (!TextUtils.isEmpty(model
												.getString("dn"))) {
											shopdetails_address_v2.setText(bn
													+ " "
													+ model.getString("dn"));
										}
									}

									// An empty or "null" description hides the whole section.
									strDescription = model.getString("desc");
									if (strDescription == null
											|| "".equals(strDescription)
											|| "null".equals(strDescription)) {
										shopdetails_description_layout_v2
												.setVisibility(View.GONE);
									} else {
										shopdetails_description_layout_v2
												.setVisibility(View.VISIBLE);
										shopdetails_description_v2
												.setText(strDescription);
										// The line count is known only after layout, so the check
										// is posted to run after this view has been laid out.
										shopdetails_description_v2
												.post(new Runnable() {
													@Override
													public void run() {
														// Text of five lines or fewer has nothing to expand.
														// The indicator is removed and the view no longer
														// reacts to taps. Longer text keeps the toggle
														// handled in onClick.
														if (shopdetails_description_v2
																.getLineCount() <= 5) {
															shopdetails_description_v2.setCompoundDrawablesWithIntrinsicBounds(
																	0, 0, 0, 0);
															shopdetails_description_v2
																	.setClickable(false);
														}
													}
												});
									}

									// Without a logo, the default head drawable is shown.
									// Otherwise the URL goes through getURLpng2jpg and a 200×200
									// image is requested.
									strShopLogoURL = model.getString("logo");
									if (strShopLogoURL == null
											|| "".equals(strShopLogoURL)
											|| "null".equals(strShopLogoURL)) {
										Drawable drawable = getResources()
												.getDrawable(
														R.drawable.ic_brinotra_head);
										shopdetails_shopicon_v2
												.setImageDrawable(drawable);
									} else {
										strShopLogoURL = DownImage
												.getInstance(
														ShopDetailsActivityV4.this)
												.getURLpng2jpg(
														strShopLogoURL);
										DownImage
												.getInstance(
														ShopDetailsActivityV4.this)
												.singleDownloadImg(
														strShopLogoURL,
														200,
														200,
														new ImageListener() {

															@Override
															public void onErrorResponse(
																	VolleyError error) {
															}

															@Override
															public void onResponse(
																	ImageContainer response,
																	boolean isImmediate) {
																// Volley may call onResponse first with an empty
																// container before the download finishes. Checking
																// for a null bitmap keeps the current image until
																// real data arrives.
																if (response
																		.getBitmap() != null) {
																	shopdetails_shopicon_v2
																			.setImageBitmap(response
																					.getBitmap());
																}
															}
														});
									}

									// The cover photo is loaded into shopImgBg at the 2:1 size
									// from initView. Without a photo, the cover keeps its layout
									// default.
									String strPhotoUrl = model
											.getString("photo");
									if (strPhotoUrl != null && !"".equals(strPhotoUrl) && !"null".equals(strPhotoUrl)) {
										strPhotoUrl = DownImage.getInstance(
												ShopDetailsActivityV4.this).getURLpng2jpg(
												strPhotoUrl);
										DownImage.getInstance(
												ShopDetailsActivityV4.this)
												.batchDownloadImg(mImageLoader,
														shopImgBg,
														strPhotoUrl, imgBgWidth,
														imgBgHeight);
									}

									// "bk" and "hm" must both be present. Either one missing
									// throws and leaves the booking block as the layout left it.
									canBook = model.getInt("bk") == 1;
									canMenu = model.getInt("hm") == 1;
									// The booking block is shown when either "bk" or "hm" is 1.
									// When neither is, it is hidden as a whole.
									if (!canBook && !canMenu) {
										// Each button inside the block is shown or hidden on its
										// own. In a disabled state it is hidden and still given
										// the disabled icon and grey text.
										shopdetails_bookcon_v2
												.setVisibility(View.GONE);
									} else {
										shopdetails_bookcon_v2
												.setVisibility(View.VISIBLE);
										// The booking view's tag stores canBook as a Boolean.
										shopdetails_btnbook_v2.setTag(canBook);
										// 可预订
										if (canBook) {
											shopdetails_btnbook_v2
													.setVisibility(View.VISIBLE);
											shopdetails_btnbook_v2
													.setEnabled(true);
											shopdetails_btnbook_img
													.setImageResource(R.drawable.ic_orderfood);
											shopdetails_btnbook_txt
													.setTextColor(getResources()
															.getColor(
																	R.color.dark_grey_text));
											shopdetails_btnbook_v2
													.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(
																View v) {
															Intent intent = new Intent(
																	ShopDetailsActivityV4.this,
																	FoodScheduledActivity.class);
															intent.putExtra(
																	"sid",
																	shopID);
															intent.putExtra(
																	"shopName",
																	strShopName);
															startActivity(intent);
														}
													});
										} else {
											shopdetails_btnbook_v2
													.setVisibility(View.GONE);
											shopdetails_btnbook_img
													.setImageResource(R.drawable.ic_orderfood_dis);
											shopdetails_btnbook_txt
													.setTextColor(getResources()
															.getColor(
																	R.color.ultra_light_grey_text));
											shopdetails_btnbook_v2
													.setEnabled(false);
										}

										// 可点菜
										if (canMenu) {
											shopdetails_ordering_v2
													.setVisibility(View.VISIBLE);
											shopdetails_ordering_img
													.setImageResource(R.drawable.ic_menu);
											shopdetails_ordering_txt
													.setTextColor(getResources()
															.getColor(
																	R.color.dark_grey_text));
											shopdetails_ordering_v2
													.setEnabled(true);
											shopdetails_ordering_v2
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															Intent intent = new Intent(
																	ShopDetailsActivityV4.this,
																	FoodMenuActivityV2.class);
															intent.putExtra(
																	"sid",
																	shopID);
															intent.putExtra(
																	"shopName",
																	strShopName);
															startActivity(intent);
														}
													});
										} else {
											shopdetails_ordering_v2
													.setVisibility(View.GONE);
											shopdetails_ordering_txt
													.setTextColor(getResources()
															.getColor(
																	R.color.ultra_light_grey_text));
											shopdetails_ordering_img
													.setImageResource(R.drawable.ic_menu_dis);
											shopdetails_ordering_v2
													.setEnabled(false);
										}
									}
								}
							} else {
								// The loading view stays visible and shows the message the server
								// returned for a non-success result.
								loadingpage.setMessage(CheckCallback.getMessage(
										ShopDetailsActivityV4.this, jsonObj));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure stops the spinner. The loading view stays on screen,
						// and its failure click retries initData.
						loadingpage.setShowLoading(false);
					}
				});
	}

	// 获取新品推介
	public void getNewProducts() {
		// Unlike the other loaders, this one does not pass the response through CheckCallback. It
		// goes straight to the "d" array of photo URLs.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("sid", shopID + "");
		WebAPI.getInstance(ShopDetailsActivityV4.this).requestPost(
				Constant.GET_SHOPNEWPRODUCTS_V2, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String check = response.toString();
						try {
							// A fresh list is built for each response, so the adapter never shows
							// photos from an earlier load.
							jsonObj = new JSONObject(check);
							arrPhoto = new ArrayList<String>();
							arr = jsonObj.getJSONArray("d");
							// An empty array hides the photo section. The adapter is still set
							// with an empty list below.
							if (arr == null || arr.length() <= 0) {
								shopdetails_shopimg_layout_v2
										.setVisibility(View.GONE);
							} else {
								for (int i = 0; i < arr.length(); i++) {
									arrPhoto.add(arr.getString(i));
								}
								shopdetails_shopimg_layout_v2
										.setVisibility(View.VISIBLE);
							}
							photoAdapter = new ShopDetailsPhotoAdapter_v2(
									getSupportFragmentManager(), arrPhoto,
									ShopDetailsActivityV4.this);
							// The page count is captured once so the page listener can loop over
							// the cursor dots without asking the adapter again.
							final int iCount = photoAdapter.getCount();
							shopdetails_shopimg_viewpager_v2
									.setAdapter(photoAdapter);
							shopdetails_shopimg_viewpager_v2
									.setOnPageChangeListener(new OnPageChangeListener() {
										@Override
										public void onPageScrollStateChanged(
												int arg0) {
										}

										@Override
										public void onPageScrolled(int arg0,
												float arg1, int arg2) {
										}

										@Override
										public void onPageSelected(int position) {
											// Dots are found by their Integer tag. The autoboxed i
											// matches the tag set at creation, so the dot at the
											// selected position gets the selected image and the
											// others get the unselected image.
											for (int i = 0; i < iCount; i++) {
												ImageView temp = (ImageView) shopdetails_shopimg_cursor_v2
														.findViewWithTag(i);
												if (temp != null) {
													if (i == position) {
														temp.setImageResource(R.drawable.ic_imagecursor_selected);
													} else {
														temp.setImageResource(R.drawable.ic_imagecursor_unselect);
													}
												}
											}
										}
									});

							// Dots are shown only when there are two or more pages. For example,
							// three photos give three dots, with dot 0 selected first. One photo
							// hides the dot row.
							if (iCount > 1) {

								shopdetails_shopimg_cursor_v2
										.removeAllViews();
								shopdetails_shopimg_cursor_v2
										.setVisibility(View.VISIBLE);
								for (int i = 0; i < iCount; i++) {
									ImageView tempImage = new ImageView(
											ShopDetailsActivityV4.this);
									LinearLayout.LayoutParams temp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									temp.setMargins(0, 0, 5, 0);
									// Each dot's tag equals its page index, which is the key the
									// page listener looks up.
									tempImage.setTag(i);
									if (i == 0) {
										tempImage.setImageResource(R.drawable.ic_imagecursor_selected);
									} else {
										tempImage.setImageResource(R.drawable.ic_imagecursor_unselect);
									}
									shopdetails_shopimg_cursor_v2.addView(
											tempImage, temp);
								}
							} else {
								shopdetails_shopimg_cursor_v2
										.setVisibility(View.GONE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	// 获取座位种类信息
	public void getSeatsInfo() {
		List<BasicNameValuePair> map = new ArrayList<BasicNameValuePair>();
		map.add(new BasicNameValuePair("sid", shopID + ""));
		final Map<String, String> mapmap = new HashMap<String, String>();
		mapmap.put("sid", shopID + "");
		WebAPI.getInstance(ShopDetailsActivityV4.this).requestPost(
				Constant.GET_SHOPSEATSINFO_V2, mapmap,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String check = response.toString();
						try {
							// The seat list is rebuilt from nothing on each success. An empty or
							// absent "d" leaves the ticket row in its layout state.
							jsonObj = new JSONObject(check);
							int m = CheckCallback.checkHttpResult(
									ShopDetailsActivityV4.this, jsonObj);
							// Starts from the screen width. With fewer than five seat types it
							// becomes a per-item share, for example 1080 / 3 = 360.
							int width = Common.getWidth(ShopDetailsActivityV4.this);
							if (m == 1) {
								arr = jsonObj.getJSONArray("d");
								String strCurrentnumber = "";
								if (arr != null && arr.length() > 0) {
									shopdetails_ticketinfo_v2
											.setVisibility(View.VISIBLE);
									shopdetails_ticketlist_v2.removeAllViews();
									if (arr.length() < 5) {
										width = width / arr.length();
									}
									for (int i = 0; i < arr.length(); i++) {
										model = arr.getJSONObject(i);
										// The seat capacity "pc" is copied into a final local so
										// each item's click handler sends its own value.
										final int deskNumber = model
												.getInt("pc");
										View info = LayoutInflater
												.from(ShopDetailsActivityV4.this)
												.inflate(
														R.layout.shop_shopdetails_ticketitem_v3,
														null);
										TextView shopdetails_sittype_v2 = (TextView) info
												.findViewById(R.id.shopdetails_sittype_v2);
										TextView shopdetails_percapacity_v2 = (TextView) info
												.findViewById(R.id.shopdetails_percapacity_v2);
										TextView shopdetails_waittext_v2 = (TextView) info
												.findViewById(R.id.shopdetails_waittext_v2);
										TextView shopdetails_waitnumber_v2 = (TextView) info
												.findViewById(R.id.shopdetails_waitnumber_v2);
										View shopdetails_getno_v2 = info
												.findViewById(R.id.shopdetails_getno_v2);
										shopdetails_sittype_v2.setText(model
												.getString("st")); // 座位风格
										shopdetails_percapacity_v2.setText(String
												.format("(%s人位)", deskNumber)); // 座位位人数
										strCurrentnumber = model
												.getString("cn");
										if (strCurrentnumber == null
												|| "".equals(strCurrentnumber)
												|| "null"
														.equals(strCurrentnumber)) {
										} else {
										}
										// 等候人数
										if (model.optInt("wc", 0) > 0) {
											// A positive "wc" shows the waiting count. Zero or
											// missing hides the number and shows the "nobody
											// waiting" text.
											shopdetails_waitnumber_v2
													.setText(model
															.getInt("wc") + "");
										} else {
											shopdetails_waitnumber_v2
													.setVisibility(View.GONE);
											shopdetails_waittext_v2
													.setText("无人等待");
										}
										// Each seat row has its own queue-number button. It opens
										// FoodCollarNumberActivity with the shop id, this row's
										// capacity and the shop name.
										shopdetails_getno_v2
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(
															View v) {
														Intent intent = new Intent(
																ShopDetailsActivityV4.this,
																FoodCollarNumberActivity.class);
														intent.putExtra("sid",
																shopID);
														intent.putExtra(
																"deskNumber",
																deskNumber);
														intent.putExtra(
																"shopName",
																strShopName);
														startActivity(intent);
													}
												});
										shopdetails_ticketlist_v2
												.addView(info);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	// 获取会员卡、团购、优惠券、停车
	public void getCardAndPromotions() {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("sid", shopID + "");
		WebAPI.getInstance(ShopDetailsActivityV4.this).requestPost(
				Constant.GET_SHOPCARDANDPROMOTIONS_V2, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String check = response.toString();
						try {
							jsonObj = new JSONObject(check);

							// isNull stays true until at least one card, group buy, promotion or
							// parking row is added. The discount section becomes visible only when
							// it is false.
							boolean isNull = true;
							int m = CheckCallback.checkHttpResult(
									ShopDetailsActivityV4.this, jsonObj);
							// The list is cleared before the result check, so a failed response
							// also removes rows from an earlier load.
							shopdetails_discountlist_v2.removeAllViews();
							if (m == 1) {
								int count = 0;
								// The response must contain "v", "g", "p" and "pt". A missing key
								// throws before any row is added.
								String strCard = jsonObj.getString("v");
								JSONArray arrGroup = jsonObj
										.getJSONArray("g");
								JSONArray arrPromotions = jsonObj
										.getJSONArray("p");
								String strPark = jsonObj.getString("pt");
								// Thumbnails are sized from the screen width. For example, 1080 /
								// 5.3 truncates to 203, and 203 / 1.2 truncates to 169.
								int imgWidth = (int) (Common.getWidth(ShopDetailsActivityV4.this) / 5.3);
								int imgHight = (int) (imgWidth / 1.2);
								View info = null;
								// 会员卡
								if (strCard != null && !"".equals(strCard)
										&& !"null".equals(strCard)) {
									// The membership card row uses the simpler v2 item layout and
									// opens ShopVipCardActivity for this shop.
									isNull = false;

									info = LayoutInflater
											.from(ShopDetailsActivityV4.this)
											.inflate(
													R.layout.shop_shopdetails_discountitem_v2,
													null);
									ImageView shopdetails_discounticon_v2 = (ImageView) info
											.findViewById(R.id.shopdetails_discounticon_v2);
									shopdetails_discounticon_v2
											.setBackgroundResource(R.drawable.ic_card);
									TextView shopdetails_discountcontent_v2 = ((TextView) info
											.findViewById(R.id.shopdetails_discountcontent_v2));
									shopdetails_discountcontent_v2.setText(""
											+ strCard);
									info.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(View v) {
															Intent intent = new Intent(
																	ShopDetailsActivityV4.this,
																	ShopVipCardActivity.class);
															intent.putExtra(
																	"sid",
																	shopID);
															startActivity(intent);
														}
													});
									LinearLayout.LayoutParams lp_View = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									shopdetails_discountlist_v2
											.addView(info, lp_View);
									count++;
								}

								// 团购
								if (arrGroup != null && arrGroup.length() > 0) {
									// Each group-buy row shows its name, its current price "gp"
									// and its struck-through original price "op". It loads the
									// thumbnail only when "p" is set.
									isNull = false;
									for (int i = 0; i < arrGroup.length(); i++) {
										model = arrGroup.getJSONObject(i);
										String strGroup = model.getString("n");
										String op = model.getString("op");
										String gp = model.getString("gp");
										String p = model.getString("p");
										info = LayoutInflater
												.from(ShopDetailsActivityV4.this)
												.inflate(
														R.layout.shop_shopdetails_discountitem_v3,
														null);
										ImageView shopdetails_discounticon_v2 = (ImageView) info
												.findViewById(R.id.shopdetails_discounticon_v2);
										NetworkImageView shopdetailsDiscountImgV2 = (NetworkImageView) info
												.findViewById(R.id.shopdetails_discount_img_v2);
										TextView shopdetailsCurrentPriceV2 = (TextView) info
												.findViewById(R.id.shopdetails_current_price_v2);
										TextView shopdetailsOriginalPriceV2 = (TextView) info
												.findViewById(R.id.shopdetails_original_price_v2);
										View shopdetailsPriceLayoutV2 = info
												.findViewById(R.id.shopdetails_price_layout_v2);
										shopdetailsPriceLayoutV2
												.setVisibility(View.VISIBLE);
										shopdetails_discounticon_v2
												.setBackgroundResource(R.drawable.ic_grouppurchase);
										TextView shopdetails_discountcontent_v2 = ((TextView) info
												.findViewById(R.id.shopdetails_discountcontent_v2));
										shopdetails_discountcontent_v2
												.setText(strGroup);
										shopdetailsCurrentPriceV2.setText("￥"
												+ gp);
										shopdetailsOriginalPriceV2
												.setText("￥" + op);
										// STRIKE_THRU_TEXT_FLAG draws a line through the original
										// price. setFlags replaces the paint's other flags rather
										// than adding to them.
										shopdetailsOriginalPriceV2.getPaint()
												.setFlags(
														Paint.STRIKE_THRU_TEXT_FLAG);
										if (p != null && !"".equals(p)
												&& !"null".equals(p)) {
											DownImage
													.getInstance(
															ShopDetailsActivityV4.this)
													.batchDownloadImg(
															mImageLoader,
															shopdetailsDiscountImgV2,
															p, imgWidth,
															imgHight);
										}
										// The item id is kept as the row's tag so the shared
										// listener below can read it back with parseInt.
										info.setTag(model.getInt("id"));

										info.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														ShopDetailsActivityV4.this,
														DetailsActivity_v2.class);
												intent.putExtra(
														"gid",
														Integer.parseInt(v
																.getTag()
																.toString()));
												startActivity(intent);
											}
										});
										LinearLayout.LayoutParams lp_View = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										shopdetails_discountlist_v2.addView(
												info, lp_View);
										count++;
									}
								}
								// 优惠券
								if (arrPromotions != null
										&& arrPromotions.length() > 0) {
									isNull = false;

									for (int i = 0; i < arrPromotions.length(); i++) {
										model = arrPromotions.getJSONObject(i);
										String strPromotions = model
												.getString("n");
										String p = model.getString("p");
										String et = model.getString("et");
										info = LayoutInflater
												.from(ShopDetailsActivityV4.this)
												.inflate(
														R.layout.shop_shopdetails_discountitem_v3,
														null);
										ImageView shopdetails_discounticon_v2 = (ImageView) info
												.findViewById(R.id.shopdetails_discounticon_v2);
										TextView shopdetails_discountcontent_v2 = ((TextView) info
												.findViewById(R.id.shopdetails_discountcontent_v2));
										NetworkImageView shopdetailsDiscountImgV2 = (NetworkImageView) info
												.findViewById(R.id.shopdetails_discount_img_v2);
										TextView shopdetailsDiscountTimeV2 = (TextView) info
												.findViewById(R.id.shopdetails_discount_time_v2);
										shopdetails_discountcontent_v2
												.setText(strPromotions);
										shopdetails_discounticon_v2
												.setBackgroundResource(R.drawable.ic_promotion);
										// Mall id "103" hides the promotion icon. Other malls show
										// it.
										if (Common
												.getMid(ShopDetailsActivityV4.this)
												.equals("103")) {
											shopdetails_discounticon_v2
													.setVisibility(View.GONE);
										} else {
											shopdetails_discounticon_v2
													.setVisibility(View.VISIBLE);
										}
										shopdetailsDiscountTimeV2
												.setVisibility(View.VISIBLE);
										// "et" is shown as the expiry date in yyyy.MM.dd form
										// through Common.formatDateTime.
										shopdetailsDiscountTimeV2.setText("有效期至："
												+ Common.formatDateTime(et,
														"yyyy.MM.dd"));
										info.setTag(model.getInt("id"));
										if (p != null && !"".equals(p)
												&& !"null".equals(p)) {
											DownImage
													.getInstance(
															ShopDetailsActivityV4.this)
													.batchDownloadImg(
															mImageLoader,
															shopdetailsDiscountImgV2,
															p, imgWidth,
															imgHight);
										}
										info.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent;
												// ReleaseConfig picks which promotion details screen
												// to open. Both receive the promotion id as "pid".
												if (ReleaseConfig
														.isOldPreferential(
																ShopDetailsActivityV4.this)) {
													intent = new Intent(
															ShopDetailsActivityV4.this,
															PreferentialDetailsActivityV2.class);
												} else {
													intent = new Intent(
															ShopDetailsActivityV4.this,
															PreferentialDetailsActivityV3.class);
												}
												intent.putExtra(
														"pid",
														Integer.parseInt(v
																.getTag()
																.toString()));
												startActivity(intent);
											}
										});
										LinearLayout.LayoutParams lp_View = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										shopdetails_discountlist_v2.addView(
												info, lp_View);
										count++;
									}
								}

								// 停车
								if (strPark != null && !"".equals(strPark)
										&& !"null".equals(strPark)) {
									// The parking row, added last, opens CommentFallActivity with
									// request code 10000, passing the shop as "rid" with tag 1.
									isNull = false;
									info = LayoutInflater
											.from(ShopDetailsActivityV4.this)
											.inflate(
													R.layout.shop_shopdetails_discountitem_v2,
													null);
									ImageView shopdetails_discounticon_v2 = (ImageView) info
											.findViewById(R.id.shopdetails_discounticon_v2);
									TextView shopdetails_discountcontent_v2 = ((TextView) info
											.findViewById(R.id.shopdetails_discountcontent_v2));
									shopdetails_discountcontent_v2
											.setText(strPark);
									shopdetails_discounticon_v2
											.setBackgroundResource(R.drawable.ic_park_v2);
									info.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(
																View v) {
															Intent intent = new Intent(
																	ShopDetailsActivityV4.this,
																	CommentFallActivity.class);
															Common.println("devuser-shopDetails-sid: "+shopID+"--tag: "+""+"--shopName: "+strShopName);
															intent.putExtra("rid",shopID);
															intent.putExtra("tag", 1);
															intent.putExtra(
																	"shopName",
																	strShopName);
															startActivityForResult(intent,10000);
														}
													});
									LinearLayout.LayoutParams lp_View = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									shopdetails_discountlist_v2.addView(info,
											lp_View);
									count++;
								}

								// The counter text shows how many rows were added in total. For
								// example, one card, two group buys and no parking give "/共3条".
								if (!isNull) {
									shopdetails_discountlist_layout_v2
											.setVisibility(View.VISIBLE);
									shopdetailsDiscountCount.setText("/共"
											+ (count) + "条");
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	/**
	 * 对商户进行like
	 */
	public void likeShop() {
		// The floating label shows "-1" when removing a like and "+1" when adding one. It becomes
		// visible when the animation starts and is hidden again when it ends.
		common_like_text.setText(hasLiked ? "-1" : "+1");
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.like_downtoup_alpha);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				common_like.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				common_like.setVisibility(View.GONE);
			}
		});
		common_like.startAnimation(anim);

		// The current count is taken from the footer text, not from iLikeCount. An empty label, as
		// set for a zero count, is read as 0.
		String strCount = common_footer_details_like_v2.getText().toString();
		if (TextUtils.isEmpty(strCount)) {
			iLikeCount = 0;
		} else {
			iLikeCount = Integer.parseInt(strCount);
		}
		// 如果之前按过，则取消
		if (!hasLiked) {
			// Adding a like shows count + 1, so "3" becomes 4. Removing a like from "1" or below
			// clears the footer and shows "0" in the header, which matches how base info displays
			// a zero count.
			common_footer_details_like_v2.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_bottom_like_pressed, 0, 0, 0);
			common_footer_details_like_v2.setText((iLikeCount + 1) + "");
			shopLikeNumber.setText((iLikeCount + 1) + "");
		} else {
			common_footer_details_like_v2.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_bottom_like, 0, 0, 0);
			if (iLikeCount > 1) {
				common_footer_details_like_v2.setText((iLikeCount - 1) + "");
				shopLikeNumber.setText((iLikeCount - 1) + "");
			} else {
				common_footer_details_like_v2.setText("");
				shopLikeNumber.setText("0");
			}
		}

		// like接口
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", shopID + "");
		// "t" is 1 to add a like and -1 to remove one, based on hasLiked before the flip at the
		// end of this method.
		map.put("t", hasLiked ? "-1" : "1");
		Common.uploadBehavior(getApplicationContext(),
				UserActionEnum.ShopLike, getLocalClassName());
		WebAPI.getInstance(ShopDetailsActivityV4.this).requestPost(
				Constant.SHOPLIKE, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String check = response.toString();
						try {
							jsonObj = new JSONObject(check);
							// Only the server's "m" equal to 1 sets the SHOP_DETAILS result. A
							// failure keeps the optimistic UI change and sets no result.
							boolean bResult = jsonObj.getInt("m") == 1;
							if (bResult) {
								Intent intent = new Intent();
								intent.putExtra("sid", shopID);
								// Volley delivers this response later on the main thread, after
								// the flip at the end of likeShop has run. So "like" here carries
								// the state the user just chose.
								intent.putExtra("like", hasLiked);
								setResult(SHOP_DETAILS, intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// The state flips as soon as the request is sent, without waiting for the response. The
		// next tap therefore sends the opposite "t" even if this request fails.
		hasLiked = !hasLiked;
	}

	/**
	 * 对商户关注
	 */
	public void favShop() {
		// The icon switches at once, but hasFaved changes only when the server confirms. After a
		// failed request the icon and hasFaved disagree until the next successful toggle.
		if (hasFaved) {
			common_footer_details_fav_image_v2
					.setImageResource(R.drawable.ic_bottom_faver);
		} else {
			common_footer_details_fav_image_v2
					.setImageResource(R.drawable.ic_bottom_faver_pressed);
		}

		// 关注接口
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", shopID + "");
		// "t" is 1 to follow and -1 to unfollow, taken from the state before this tap.
		map.put("t", hasFaved ? "-1" : "1");
		Common.uploadBehavior(getApplicationContext(),
				UserActionEnum.ShopFavoriteAdd, getLocalClassName());
		WebAPI.getInstance(ShopDetailsActivityV4.this).requestPost(
				Constant.FAV_SHOP, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String check = response.toString();
						try {
							jsonObj = new JSONObject(check);
							int m = CheckCallback.checkHttpResult(
									ShopDetailsActivityV4.this, jsonObj);
							if (m == 1) {
								// Toggling isReset means two successful changes cancel out. For
								// example, follow then unfollow leaves isReset false, and back
								// sets no RESET_FOLLOW result.
								isReset = !isReset;
								hasFaved = hasFaved ? false : true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	/**
	 * Reuses the existing fragment if there is one, and otherwise creates it for this shop.
	 * replace puts it in the comment container under the tag "comment".
	 */
	public void getCommentFragment() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		if (commentFragment == null)
			commentFragment = CommentFragmentV2.newInstanceForShop(shopID,
					strShopName);
		ft.replace(R.id.shopdetails_comment_v2, commentFragment, "comment");
		ft.commit();
	}

	/**
	 * CommentFragmentV2 reports its comment count here. A positive count fills the footer label,
	 * and zero or less clears it.
	 */
	@Override
	public void CallBack(int iCount) {
		if (iCount > 0) {
			common_footer_details_comment_v2.setText(iCount + "");
		} else {
			common_footer_details_comment_v2.setText("");

		}
	}

	@Override
	public void getResult(Message msg) {
	}

	/**
	 * 一个商户，一个坐标点
	 */
	private void startGotoActivity() {
		// Builds one map point from the shop's floor, name and coordinates, with placeholder text
		// for industry and address. It sends the point as a saved string with request_type 2 and
		// request code 1003, which onActivityResult picks up.
		Intent intent = new Intent(this, MapGotoActivity.class);
		MapPoint mapPoint = new MapPoint();
		mapPoint.setFid(strFloorID);
		mapPoint.setIndustry("未知");
		mapPoint.setFloorName(strFloorName);
		mapPoint.setX(ptX);
		mapPoint.setY(ptY);
		mapPoint.setName(strShopName);
		mapPoint.setAddr("未知");
		intent.putExtra("request_type", 2);
		intent.putExtra("map_choosed_point", mapPoint.asSaveString());
		startActivityForResult(intent, 1003);
	}

	/**
	 * Opens the shop on its floor map. The NEW_TASK, CLEAR_TOP and RESET_TASK_IF_NEEDED flags make
	 * MapActivity start in a task and clear any activities stacked above an existing instance.
	 */
	private void startMapActivity() {
		Intent intentMap = new Intent(this, MapActivity.class);
		intentMap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intentMap.putExtra("sid", shopID);
		intentMap.putExtra("floor", strFloorID);
		intentMap.putExtra("strShopName", strShopName);
		intentMap.putExtra("floorname", strFloorName);
		startActivity(intentMap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branches key on the result code the child screen returned, not on the request code.
		// 10000 refreshes the embedded comment list.
		if (10000 == resultCode) {
			commentFragment.refresh();
		} else if (1003 == resultCode && data != null) {
			// A 1003 result from the directions screen, with data, reopens MapActivity in route
			// mode. It forwards the chosen start and stop points along with the shop and floor
			// extras.
			Intent intentMap = new Intent(this, MapActivity.class);
			String start_point = data.getStringExtra("start_point");
			String stop_point = data.getStringExtra("stop_point");
			intentMap.putExtra("sid", shopID);
			intentMap.putExtra("floor", strFloorID);
			intentMap.putExtra("strShopName", strShopName);
			intentMap.putExtra("floorname", strFloorName);
			intentMap.putExtra("service_path", true);
			intentMap.putExtra("start_point", start_point);
			intentMap.putExtra("stop_point", stop_point);
			Common.println("start_point:" + start_point + ":stop_point:" + stop_point);
			startActivity(intentMap);
		}
	}
}
