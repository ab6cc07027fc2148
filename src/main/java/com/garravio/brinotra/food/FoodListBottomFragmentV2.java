/*
 * Shows a paged, pull-to-refresh list of restaurant entries fetched by POST, with three drop-down
 * panels (cuisine, sort order, filter) over a dimmed overlay. Picking a panel option stores its
 * "scid" as the tag of the matching header TextView, and getFoodData sends those tags as request
 * parameters. Each new search resets page to 1 and replaces the list, while scrolling onto the
 * footer row requests the next page and appends to it. With no keyword, the device is located
 * first and the position fields im, x, y and cf go into every request. Gesture and scroll events
 * are forwarded to the optional IListViewScrollV2 callback.
 */
package com.garravio.brinotra.food;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.user.follow.MyFollowActivity;
import com.garravio.brinotra.util.BuileGestureExt;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvotro.lib.bean.location.MapLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed because the keyword and scroll callback are passed through a
 * constructor rather than arguments, so a fragment rebuilt by the framework through the empty
 * constructor starts with an empty keyword and no callback.
 */
@SuppressLint("ValidFragment")
public class FoodListBottomFragmentV2 extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {
	
	private LinearLayout cuisinesLin;
	private LinearLayout sequenceLin;
	private LinearLayout filterLin;
	
	/**
	 * Overlay that holds popListView; it is visible exactly while one of the three panels is open.
	 */
	private LinearLayout pop;
	
	private ListView popListView;
	
	/**
	 * Rebuilt by setPopAdapter each time a panel opens; onItemClick reads the tapped option from
	 * it, so it always matches the open panel.
	 */
	private FoodPOPAdapter popAdapter;
	
	/**
	 * Header labels for cuisine, sort order and filter. Each one's tag holds the chosen option's
	 * "scid" (null until one is picked), and getFoodData reads these tags.
	 */
	public TextView categoryText;
	public TextView cuisinesText;
	public TextView filterText;
	
	private ImageView cuisinesArrow;
	private ImageView sequenceArrow;
	private ImageView filterArrow;
	
	/**
	 * Option arrays for the three panels; the cuisine one comes from the server, the other two are
	 * built locally. click rewrites their "isSelect" flags in place.
	 */
	private JSONArray cuisinesJsonArray;
	private JSONArray sequenceJsonArray;
	private JSONArray filterJsonArray;
	
	private Activity mActivity;
	
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	
	/**
	 * The same list instance the adapter displays; getFoodData clears and appends to it, then
	 * notifies the adapter.
	 */
	private List<JSONObject> list;
	
	private FoodListAdapterV2 mAdapter;
	
	private View listviewFooter;
	
	private LoadingView mLoadingView;

	/**
	 * Empty means browse mode (locate first, show the search bar); non-empty means a keyword
	 * search sent as parameter "n".
	 */
	private String searchStr = "";
	
	/**
	 * Open-panel flags; opening a panel clears the other two, so at most one is true.
	 */
	private boolean isCuisines = false;
	private boolean isSequence = false;
	private boolean isFilter = false;
	
	private LinearLayout searchCon;
	
	private RelativeLayout collectedShopsRel;
	private LinearLayout collectedShopsNumLin;
	private TextView collectedShopsNumText;
	private TextView closeBtn;
	
	private int collectedShopsCount =0;
	/**
	 * Cleared for good once the user closes the banner, so later counts never reshow it in this
	 * fragment.
	 */
	private boolean isShowCollectedTip=true;
	
	/**
	 * Keys for setItemVisible; any other string, such as otherTag, closes the overlay.
	 */
	private String cuisinesTag = "cuisines";
	private String sequenceTag = "sequence";
	private String filterTag = "filter";
	private String otherTag = "other";
	
	private FrameLayout fra;
	private View view;
	private IListViewScrollV2 listViewScroll;
	
	/**
	 * The empty constructor is kept for the framework; a fragment built this way has no scroll
	 * callback, and the gesture and scroll handlers skip it.
	 */
	public FoodListBottomFragmentV2(){
		
	}
	
	public FoodListBottomFragmentV2(String searchStr, IListViewScrollV2 scroll){
		this.searchStr = searchStr;
		listViewScroll = scroll;
	}
	
	/**
	 * Load-more row in the list footer, shown only while a next page is loading.
	 */
	private View loading;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		
		view = inflater.inflate(R.layout.food_list_bottom_v2, container, false);
		
		return view;
		
	}
	
	/**
	 * getViews must run first because every later step uses its views. The adapter is set before
	 * any request can answer, because responses write into its list.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getViews();
		setOnClickListener();
		getCuisinesInfo();
		setSeatsAdapter();
		Common.println("keywords::::::::::::::::"+searchStr);
		
		if(TextUtils.isEmpty(searchStr)){
			location();
		}else{
			search();
		}
		
		// The cuisine panel uses this empty array until the category response replaces it.
		cuisinesJsonArray = new JSONArray();
		
		listViewScroll();
	}
	
	private void getViews() {
		pop = (LinearLayout) view.findViewById(R.id.pop);
		fra = (FrameLayout) view.findViewById(R.id.fra);
		// Inflated with no parent; the round part is hidden so the footer shows only the load-more
		// row.
		listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		
		
		cuisinesLin = (LinearLayout) view.findViewById(R.id.cuisines_lin);
		sequenceLin = (LinearLayout) view.findViewById(R.id.sequence_lin);
		filterLin = (LinearLayout) view.findViewById(R.id.filter_lin);
		
		popListView = (ListView) view.findViewById(R.id.pop_list);
		
		categoryText = (TextView) view.findViewById(R.id.seats_sequence_text);
		cuisinesText = (TextView) view.findViewById(R.id.seats_cuisines_text);
		filterText = (TextView) view.findViewById(R.id.seats_filter_text);
		
		cuisinesArrow = (ImageView) view.findViewById(R.id.cuisines_arrow);
		sequenceArrow = (ImageView) view.findViewById(R.id.sequence_arrow);
		filterArrow = (ImageView) view.findViewById(R.id.filter_arrow);

		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.seats_list);
		mPullToRefreshListView.setOnRefreshListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		
		// Added before setSeatsAdapter sets the adapter, the order older Android versions require
		// for footer views.
		mListView.addFooterView(listviewFooter);
		
		sequenceJsonArray = getSequenceData();
		filterJsonArray = getFilterData();
		
		// Retrying from the failure page reruns the search from page 1 with the current position
		// and filters.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		
		searchCon = (LinearLayout) view.findViewById(R.id.food_list_searchCon);
		// In keyword mode the search bar stays hidden from the start.
		if(!TextUtils.isEmpty(searchStr)){
			searchCon.setVisibility(View.GONE);
		}
		
		collectedShopsRel=(RelativeLayout)view.findViewById(R.id.collected_shops_rel);
		collectedShopsNumLin=(LinearLayout)view.findViewById(R.id.collected_shops_num_lin);
		collectedShopsNumText=(TextView)view.findViewById(R.id.collected_shops_num_text);
		closeBtn=(TextView)view.findViewById(R.id.collected_shops_rel_close_btn);
	}
	
	private GestureDetector gestureDetector;
	
	/**
	 * The gesture helper reports a direction. It is passed to the host, then 0 hides the search
	 * bar and 1 shows it; other values only reach the host.
	 */
	private void listViewScroll() {
		gestureDetector = new BuileGestureExt(mActivity,
				new BuileGestureExt.OnGestureResult() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGestureResult(int direction) {
						if (listViewScroll != null) listViewScroll.onListViewScroll(direction);
						if(direction == 0){
							searchCon.setVisibility(View.GONE);
						}else if(1 == direction){
							searchCon.setVisibility(View.VISIBLE);
						}
					}
				}).Buile();
		
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the list still scrolls and handles item taps after the detector
				// sees the event.
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}
	
	private void setOnClickListener() {
		filterLin.setOnClickListener(this);
		cuisinesLin.setOnClickListener(this);
		sequenceLin.setOnClickListener(this);
		
		popListView.setOnItemClickListener(this);
		pop.setOnClickListener(this);
		
		mListView.setOnScrollListener(this);
		// The loading page starts in its spinner state until the first response or error arrives.
		mLoadingView.setShowLoading(true);
		
		collectedShopsNumLin.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		
	}
	
	/**
	 * Tag 1 gives cuisine, 2 gives sort and 3 gives filter. Any other tag leaves the previous
	 * adapter in place. setAlpha takes 0 to 255, so 80 dims the overlay background to about a
	 * third.
	 */
	private void setPopAdapter(int tag){
		pop.getBackground().setAlpha(80);
		pop.setVisibility(View.VISIBLE);
		
		if(tag == 1){
			popAdapter = new FoodPOPAdapter(mActivity, cuisinesJsonArray,tag);
		}else if(tag == 2){
			popAdapter = new FoodPOPAdapter(mActivity, sequenceJsonArray,tag);
		}else if(tag == 3){
			popAdapter = new FoodPOPAdapter(mActivity, filterJsonArray,tag);
		}
		
		popListView.setAdapter(popAdapter);

	}
	
	/**
	 * The keyboard is closed first. A tab toggles its panel: opening it clears the other flags,
	 * and a second tap closes it. A tap on the overlay takes the close branch of setItemVisible
	 * because its tag is otherTag.
	 */
	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(mActivity);
		if (v.getId() == R.id.cuisines_lin) {
			if (!isCuisines) {
				isCuisines = true;
				isFilter = false;
				isSequence = false;
				setItemVisible(v, cuisinesTag);
				setPopAdapter(1);
			} else {
				isCuisines = false;
				setItemVisible(null, otherTag);
			}
		} else if (v.getId() == R.id.sequence_lin) {
			if (!isSequence) {
				isCuisines = false;
				isFilter = false;
				isSequence = true;
				setItemVisible(v, sequenceTag);
				setPopAdapter(2);
			} else {
				isSequence = false;
				setItemVisible(null, otherTag);
			}
		} else if (v.getId() == R.id.filter_lin) {
			if (!isFilter) {
				isCuisines = false;
				isFilter = true;
				isSequence = false;
				setItemVisible(v, filterTag);
				setPopAdapter(3);
			} else {
				isFilter = false;
				setItemVisible(null, otherTag);
			}
		} else if (v.getId() == R.id.pop) {
			setItemVisible(v, otherTag);
		}else if(v.getId() == R.id.collected_shops_num_lin){
			Intent intent=new Intent(mActivity,MyFollowActivity.class);
			mActivity.startActivity(intent);
		}else if(v.getId() ==R.id.collected_shops_rel_close_btn){
			collectedShopsRel.setVisibility(View.GONE);
			isShowCollectedTip=false;
		}
		
	}
	
	/**
	 * For a tab tag, shows the overlay, points that tab's indicator up (1) and the others down
	 * (-1), and shows only that tab's arrow. Any other tag clears all flags, hides the overlay and
	 * resets the indicators, leaving arrow visibility as it was.
	 */
	private void setItemVisible(View view, String tag) {
		if (tag.equals(cuisinesTag)) {
			pop.setVisibility(View.VISIBLE);
			
			setViewDrawableRight(cuisinesText, 1);
			setViewDrawableRight(categoryText, -1);
			setViewDrawableRight(filterText, -1);
			
			cuisinesArrow.setVisibility(View.VISIBLE);
			sequenceArrow.setVisibility(View.INVISIBLE);
			filterArrow.setVisibility(View.INVISIBLE);
			
		} else if (tag.equals(sequenceTag)) {
			pop.setVisibility(View.VISIBLE);
			
			setViewDrawableRight(cuisinesText, -1);
			setViewDrawableRight(categoryText, 1);
			setViewDrawableRight(filterText, -1);
			cuisinesArrow.setVisibility(View.INVISIBLE);
			sequenceArrow.setVisibility(View.VISIBLE);
			filterArrow.setVisibility(View.INVISIBLE);
		}  else if (tag.equals(filterTag)) {
			pop.setVisibility(View.VISIBLE);
			
			setViewDrawableRight(cuisinesText, -1);
			setViewDrawableRight(categoryText, -1);
			setViewDrawableRight(filterText, 1);
			cuisinesArrow.setVisibility(View.INVISIBLE);
			sequenceArrow.setVisibility(View.INVISIBLE);
			filterArrow.setVisibility(View.VISIBLE);
		} else {
			isCuisines = false; isFilter = false; isSequence = false;
			pop.setVisibility(View.GONE);
			
			setViewDrawableRight(cuisinesText, -1);
			setViewDrawableRight(categoryText, -1);
			setViewDrawableRight(filterText, -1);
		}
	}
	
	/**
	 * Lets the host ask whether a panel is open; chosePopLayer closes it and clears the flags.
	 */
	public boolean checkPopLayer(){
		return pop.getVisibility() == View.VISIBLE;
	}
	
	public void chosePopLayer(){
		setItemVisible(null, otherTag);
	}
	
	
	private void setViewDrawableRight(TextView text, int direction){
		if(direction == 1){
			Drawable drawable1 = getResources().getDrawable(R.drawable.top_style);
			// Bounds are set explicitly because setCompoundDrawables draws with the drawable's
			// current bounds, which are empty on a freshly loaded drawable.
			drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
			text.setCompoundDrawables(null, null, drawable1, null);
		}else{
			Drawable drawable1 = getResources().getDrawable(R.drawable.bottom_style);
			drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
			text.setCompoundDrawables(null, null, drawable1, null);
		}
	}
	
	/**
	 * With page set to 1, the response replaces the list instead of appending.
	 */
	private void search() {
		setItemVisible(null, otherTag);
		page = 1;
		getFoodData();
	}
	
	/**
	 * With indoor location enabled in the mall config there are 8 options, scid 0 to 7. Otherwise
	 * there are 7 and scid 1 is left out, so positions 1 to 6 map to scid 2 to 7; position 1, for
	 * example, gives scid 2. Choosing scid 1 makes click relocate before searching.
	 */
	@SuppressWarnings("deprecation")
	private JSONArray getSequenceData(){
		JSONArray jsonArray = new JSONArray();
		try {
			if(new MallConfigDB(mActivity).getMallConfig().getIndoorLocation()){
				for(int i=0;i<=7;i++){
					JSONObject jsonObject = new JSONObject();
					if(i == 0){
						jsonObject.put("scid", 0);
						jsonObject.put("val", "默认排序");
					}else if(i == 1){
						jsonObject.put("scid", 1);
						jsonObject.put("val", "距离较近的餐厅");
					}else if(i == 2){
						jsonObject.put("scid", 2);
						jsonObject.put("val", "评价较高的餐厅");
					}else if(i == 3){
						jsonObject.put("scid", 3);
						jsonObject.put("val", "价格便宜的餐厅");
					}else if(i == 4){
						jsonObject.put("scid", 4);
						jsonObject.put("val", "价格较贵的餐厅");
					}else if(i == 5){
						jsonObject.put("scid", 5);
						jsonObject.put("val", "有优惠/打折/促销的餐厅");
					}else if(i == 6){
						jsonObject.put("scid", 6);
						jsonObject.put("val", "有团购活动的餐厅");
					}else if(i == 7){
						jsonObject.put("scid", 7);
						jsonObject.put("val", "有会员卡的餐厅");
					}
					jsonArray.put(jsonObject);
				}
			}else{
				for(int i=0;i<=6;i++){
					JSONObject jsonObject = new JSONObject();
					if(i == 0){
						jsonObject.put("scid", 0);
						jsonObject.put("val", "默认排序");
					}else if(i == 1){
						jsonObject.put("scid", 2);
						jsonObject.put("val", "评价较高的餐厅");
					}else if(i == 2){
						jsonObject.put("scid", 3);
						jsonObject.put("val", "价格便宜的餐厅");
					}else if(i == 3){
						jsonObject.put("scid", 4);
						jsonObject.put("val", "价格较贵的餐厅");
					}else if(i == 4){
						jsonObject.put("scid", 5);
						jsonObject.put("val", "有优惠/打折/促销的餐厅");
					}else if(i == 5){
						jsonObject.put("scid", 6);
						jsonObject.put("val", "有团购活动的餐厅");
					}else if(i == 6){
						jsonObject.put("scid", 7);
						jsonObject.put("val", "有会员卡的餐厅");
					}
					jsonArray.put(jsonObject);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	
	/**
	 * Seven options, scid 0 to 6, all starting unselected; a JSONException stops the loop and
	 * leaves out that entry and every later one.
	 */
	private JSONArray getFilterData(){
		JSONArray jsonArray = new JSONArray();
		for(int i=0;i<=6;i++){
			try {
				JSONObject jsonObject = new JSONObject();
				if(i == 0){
					jsonObject.put("scid", 0);
					jsonObject.put("val", "显示全部餐厅");
					jsonObject.put("isSelect", false);
				}else if(i == 1){
					jsonObject.put("scid", 1);
					jsonObject.put("val", "有优惠/打折/促销的餐厅优先");
					jsonObject.put("isSelect", false);
				}else if(i == 2){
					jsonObject.put("scid", 2);
					jsonObject.put("val", "有团购活动的餐厅优先");
					jsonObject.put("isSelect", false);
				}else if(i == 3){
					jsonObject.put("scid", 3);
					jsonObject.put("val", "有会员卡的餐厅优先");
					jsonObject.put("isSelect", false);
				}else if(i == 4){
					jsonObject.put("scid", 4);
					jsonObject.put("val", "均价50元以内");
					jsonObject.put("isSelect", false);
				}else if(i == 5){
					jsonObject.put("scid", 5);
					jsonObject.put("val", "均价50~100元");
					jsonObject.put("isSelect", false);
				}else if(i == 6){
					jsonObject.put("scid", 6);
					jsonObject.put("val", "均价100元以上");
					jsonObject.put("isSelect", false);
				}
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return jsonArray;
	}
	/**
	 * The adapter keeps this exact list, so getFoodData mutates it in place rather than replacing
	 * it.
	 */
	private void setSeatsAdapter() {
		list = new ArrayList<JSONObject>();

		mAdapter = new FoodListAdapterV2(mActivity, list);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Posts with no parameters. When "m" is 1, a non-empty "d" array replaces the cuisine options,
	 * and then every option in the current array is marked unselected. Failed requests leave the
	 * array unchanged.
	 */
	private void getCuisinesInfo() {
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_DINNING_CATEGORY, new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					boolean m = jsonObject.getInt("m") == 1;
					if (m) {
						JSONArray array = jsonObject.optJSONArray("d");
						if (array.length() > 0) {
							cuisinesJsonArray = array;
						}
						
						for (int i = 0; i < cuisinesJsonArray.length(); i++) {
							cuisinesJsonArray.getJSONObject(i)
							.put("isSelect", false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
	}
	
	/**
	 * Position parameters written by location(): im is 1 only after a valid indoor fix, which also
	 * sets x, y and cf (the floor id). Otherwise they fall back to 0 and an empty cf.
	 */
	private int im = 0; private String cf = ""; private double x = 0.0, y = 0.0;
	
	
	/**
	 * Sends the keyword, the header tags, the position and the paging values; page 3, for example,
	 * sends pi=3 and ps=10. The full-page spinner shows only for a first page that is not a pull
	 * refresh, since those cases already show a spinner.
	 */
	private void getFoodData() {
		
		if (page == 1 && !isRefresh) {
			mLoadingView.setShowLoading(true);
		}
		
		Map<String, String> map = new HashMap<String, String>();
		if(cuisinesText.getTag()!=null){
			map.put("t", cuisinesText.getTag().toString());
		}
		
		if (!TextUtils.isEmpty(searchStr)){
			map.put("n", searchStr);
		}
		
		map.put("im", im + "");
		
		if (categoryText.getTag() != null) {
			map.put("st", categoryText.getTag().toString());
		}

		if(filterText.getTag() != null){
			Common.println("filter::::::::::::::::" + filterText.getTag().toString());
			map.put("swt", filterText.getTag().toString());
		}
		
		map.put("f","0");
		map.put("x", x + "");
		map.put("y", y + "");
		map.put("cf", cf + "");
		map.put("pi", page + "");
		map.put("ps", pageSize + "");
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_FOOD_LIST, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println("GetFoodShopList ======== " + response);
						try {
							// Every indicator is stopped before parsing, so a malformed response
							// still clears them.
							mLoadingView.setVisibility(View.GONE);
							loading.setVisibility(View.GONE);
							mPullToRefreshListView.onRefreshComplete();
							JSONObject jsonObject = new JSONObject(response);
							int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
							String hfm = jsonObject.optString("hfm");
							if (m == 1) {
								// The "fc" count is refreshed on each successful page, and the
								// banner follows it.
								collectedShopsCount=jsonObject.optInt("fc");
								setCollectedShopsRelVisibility();
								
								// Page 1 or a pull refresh clears the list so the new results
								// replace the old ones instead of being appended.
								if (page == 1 || isRefresh) {
									list.removeAll(list);
									isRefresh = false;
								}
								mPullToRefreshListView.onRefreshComplete();
								
								if (jsonObject.getJSONArray("d").length() > 0) {
									for (int i = 0; i < jsonObject.getJSONArray("d")
											.length(); i++) {
										list.add(jsonObject.getJSONArray("d").getJSONObject(i));
									}
								} else {
									// The no-data message appears only when the first page is
									// empty; an empty later page leaves the list as it is.
									if(page == 1)mLoadingView.setNoData("美食暂无数据");
								}
								mAdapter.notifyDataSetChanged();
								
								
							} else if(m == -2){
								mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// Stops every loading indicator; page keeps its value, so the next scroll to
					// the end asks for the following page.
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Common.println("::::::::::::::::::" + arg0.getMessage());
						if(arg0.networkResponse != null){
							Common.println("::::::::::::::::::" + arg0.networkResponse.statusCode);
						}
						mLoadingView.setShowLoading(false);
						loading.setVisibility(View.GONE);
						mPullToRefreshListView.onRefreshComplete();
					}
				});
	}

	private LoadingDialog dialog;

	/**
	 * If Common.isLocation allows it, a cancelable dialog shows while one fix is requested.
	 * Cancelling stops locating and searches with the current position fields. A fix sets or
	 * clears the position fields, and then the search runs, so either way exactly one search
	 * follows. If locating is not allowed, the search runs at once with the current values.
	 */
	private void location(){
		boolean bool = Common.isLocation(mActivity);
		if(bool){
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(mActivity, "定位中...", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SingleLocation.getInstance(mActivity).stopLocation();
					search();
					dialog.progressDialogDismiss();
				}
			});
			SingleLocation.getInstance(mActivity).requestLocation(new SingleLocation.SingleLocationListener() {
				@Override
				public void onSingleLocationLocation(boolean isIndoor, MapLocation loc) {
					// Locating stops after the first result, so each call gives one fix and one
					// search.
					SingleLocation.getInstance(mActivity).stopLocation();
					dialog.progressDialogClose();

					if(isIndoor){
						if (loc != null && loc.isValid()) {
							x = loc.getX();
							y = loc.getY();
							im = 1;
							cf = loc.getFloorId() + "";
							System.out.println("x:" + x + ":y:" + y + ":cf:" + cf);
							Common.println("定位成功");
						} else {
							x = 0; y = 0;
							im = 0;cf = "";
							Common.println("定位失败");
						}
					}else{
						x = 0; y = 0;
						im = 0;cf = "";
						Common.println("定位失败");
					}
					search();
				}
			});
		}else{
			search();
		}
	}
	
	/**
	 * page is 1-based and grows by one for each load-more; visibleLastIndex comes from onScroll.
	 */
	private int page = 1;
	private int pageSize = 10;
	private int visibleLastIndex = 0;
	
	/**
	 * Set by a pull refresh and cleared once a successful response has emptied the list.
	 */
	private boolean isRefresh = false;

	/**
	 * lastIndex equals the adapter's item count, the position of the footer row after the items.
	 * With 10 items it is 10, so the next page loads when the list comes to rest with position 10
	 * as the last visible one.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			page = page + 1;
			loading.setVisibility(View.VISIBLE);
			getFoodData();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Last visible position, kept for onScrollStateChanged.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		// At the top, the host is notified and the search bar is shown again.
		if(firstVisibleItem == 0){
			if (listViewScroll != null) listViewScroll.onTopListener();
			if(searchCon.getVisibility() == View.GONE){
				searchCon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * isRefresh stops the full-page spinner and makes the response clear the list.
	 */
	@Override
	public void onRefresh() {
		isRefresh = true;
		search();
	}

	/**
	 * The row's text view tag, parsed as an int, picks which header and option array get the
	 * choice. The option's "scid" and "val" come from the panel adapter at the tapped position.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
		TextView text = (TextView) v.findViewById(R.id.text);
		final int tag = Integer.parseInt(text.getTag().toString());
		JSONObject jsonObject = (JSONObject) popAdapter.getItem(arg2);
		Common.println("jsonObject:" + jsonObject);
		try {
			String cid = jsonObject.getString("scid");
			String val = jsonObject.getString("val");
			if (tag == 1) {
				click(tag, cuisinesText, cuisinesJsonArray, val, cid);
			} else if (tag == 2) {
				click(tag, categoryText, sequenceJsonArray, val, cid);
			} else if (tag == 3) {
				click(tag, filterText, filterJsonArray, val, cid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks as selected every option whose "val" equals the chosen label and unmarks the rest. It
	 * then shows the label and stores cid as the header tag read by getFoodData. After a 100 ms
	 * delay it searches, except sort option scid "1", which relocates first so the request carries
	 * a fresh position.
	 */
	private void click(final int tag, TextView t, JSONArray mArray, String val, final String cid){
		try {
			for (int i = 0; i < mArray.length(); i++) {
				if (val.equals(mArray.getJSONObject(i).get("val"))) {
					mArray.getJSONObject(i).put("isSelect", true);
				} else {
					mArray.getJSONObject(i).put("isSelect", false);
				}
			}
			Common.println("array == " + mArray);
			t.setText(val);
			t.setTag(cid);
			popAdapter.notifyDataSetChanged();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (tag == 2 && cid.equals("1"))
						location();
					else
						search();
				}
			}, 100);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shown only for a positive count while the user has not closed it.
	 */
	private void setCollectedShopsRelVisibility(){
		if(collectedShopsCount > 0 && (isShowCollectedTip)){
			collectedShopsRel.setVisibility(View.VISIBLE);
			collectedShopsNumText.setText(collectedShopsCount+"");
		}else{
			collectedShopsRel.setVisibility(View.GONE);
		}
	}
	/**
	 * Reapplies the banner on return, picking up any count change made through onActivityResult.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setCollectedShopsRelVisibility();
	}
	
	/**
	 * Adds the delta, which may be negative, to the count. The banner changes only on the next
	 * onResume or successful response.
	 */
	public void onActivityResult(int type) {
		collectedShopsCount+=type;
	}
	
	/**
	 * Host callback: onListViewScroll gets the gesture direction from the list, and onTopListener
	 * fires whenever the first visible item is position 0.
	 */
	public static interface IListViewScrollV2{
		public void onListViewScroll(int direction);
		public void onTopListener();
	}
}
