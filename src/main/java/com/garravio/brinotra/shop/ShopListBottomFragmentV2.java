/*
 * Shows a filterable, pull-to-refresh shop list under a filter bar, with an indoor-floor banner
 * and a banner counting followed shops. The view is inflated in onCreateView. onActivityCreated
 * then finds the views, builds the ShopListBottomFilter that owns the floor, category and sort
 * selectors, creates the adapter, loads the list and wires the clicks. getShopList builds the
 * request map from the filter's text-view tags and the current searchTag, then replaces the list
 * view inside lin. It forwards scroll-direction and top-reached events to the optional
 * IListViewScroll and hides or shows the search bar. Each load replaces the shared list and
 * updates faverCount.
 */
package com.garravio.brinotra.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.follow.MyFollowActivity;
import com.garravio.brinotra.util.BuileGestureExt;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商家列表部分
 *
 */
@SuppressLint("ValidFragment")
public class ShopListBottomFragmentV2 extends Fragment implements View.OnClickListener {
	private Activity mActivity;
	private FragmentActivity fragmentActivity;

	private View view;
	private LinearLayout floorLin; // 楼层父容器
	private LinearLayout categoryLin; // 分类父容器
	private LinearLayout sequenceLin; // 排序父容器

	private String floorId = "";
	private String floorName = "";

	private LinearLayout lin;
	private RelativeLayout indoorRel;
	private TextView indoorFloor;
	private ImageView indoorCancel;

	private RelativeLayout faverRel;
	private TextView faverInfo;
	private ImageView faverCancel;
	private LinearLayout searchCon;

	private ShopListBottomFilter shopFilter;

	public int isIndoor = 0;
	public String indoorcf = "";
	public boolean isRefresh = false;
	/**
	 * "-1" means no tag parameter is sent; any other value, including an empty string, is sent as
	 * "tag".
	 */
	private String searchTag = "-1";
	private ShopListAdapter mAdapter;
	private ArrayList<JSONObject> list;
	private IListViewScroll listViewScroll;
	private IfloorChange floorChange;
	private int bid = 0;
	/**
	 * Set from the "fc" field of each loaded response.
	 */
	private int faverCount = 0;
	/**
	 * Becomes false once the user dismisses the banner. Nothing here sets it back, so later loads
	 * keep the banner hidden.
	 */
	private boolean showFaverCount = true;
	public boolean isIndoorLocation = false;
	public double indoorX,indoorY;

	public ShopListBottomFragmentV2() {
	}

	/**
	 * Floor id and name are kept only when both are non-empty; otherwise both stay "". Listeners
	 * and the activity live in fields, so an instance built with the no-argument constructor has
	 * them null.
	 */
	public ShopListBottomFragmentV2(String floorId, String floorName,
			String searchTag, FragmentActivity fragmentActivity,
			IfloorChange Listener, IListViewScroll listViewScroll) {
		this.listViewScroll = listViewScroll;
		this.fragmentActivity = fragmentActivity;
		floorChange = Listener;
		this.searchTag = searchTag;
		if (!TextUtils.isEmpty(floorId) && !TextUtils.isEmpty(floorName)) {
			this.floorId = floorId;
			this.floorName = floorName;
		}
		Common.println("ShopListBottomFragment:" + floorId);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.shop_list_bottom_v2, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getViews must run first because it creates shopFilter, which getShopList and
		// setOnClickListener dereference. setAdapter must precede getShopList, which clears the
		// list.
		getViews();
		setAdapter();
		getShopList();
		setOnClickListener();
	}

	/**
	 * For example, fc=3 shows "3", while fc=0 or a dismissed banner hides it.
	 */
	private void setFaverCount() {
		if (faverCount > 0 && showFaverCount) {
			faverRel.setVisibility(View.VISIBLE);
			faverInfo.setText(""+faverCount);
		}else{
			faverRel.setVisibility(View.GONE);
		}
	}

	private void getViews() {
		indoorRel = (RelativeLayout) view.findViewById(R.id.indoor_rel);
		indoorFloor = (TextView) view.findViewById(R.id.indoor_floor);
		indoorCancel = (ImageView) view.findViewById(R.id.indoor_cancel);
		faverRel = (RelativeLayout) view.findViewById(R.id.faver_rel);
		faverInfo = (TextView) view.findViewById(R.id.faver_info);
		faverCancel = (ImageView) view.findViewById(R.id.faver_cancel);
		// 获取楼层筛选的父容器
		floorLin = (LinearLayout) view.findViewById(R.id.floor_lin);
		// 获取分类筛选的父容器
		categoryLin = (LinearLayout) view.findViewById(R.id.category_lin);
		// 获取排序筛选的父容器
		sequenceLin = (LinearLayout) view.findViewById(R.id.sequence_lin);
		searchCon = (LinearLayout) view
				.findViewById(R.id.shoplist_searchCon);
		lin = (LinearLayout) view.findViewById(R.id.lin);
		// The filter receives the root view, the floor-change listener and this fragment, and is
		// seeded with the initial floor.
		shopFilter = new ShopListBottomFilter(mActivity, view, floorChange,
				fragmentActivity,this,floorId,floorName);
		shopFilter.setFilterView();
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new ShopListAdapter(mActivity, list);
	}

	private void setOnClickListener() {
		floorLin.setOnClickListener(this);
		categoryLin.setOnClickListener(this);
		sequenceLin.setOnClickListener(this);
		indoorCancel.setOnClickListener(this);
		faverCancel.setOnClickListener(this);
		indoorRel.setOnClickListener(this);
		faverRel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 如果是点击了楼层筛选
		if (v.getId() == R.id.floor_lin) {
			shopFilter.floorClick();
		} else
		// 如果是点击了分类筛选
		if (v.getId() == R.id.category_lin) {
			shopFilter.categoryClick();
		} else
		// 如果是点击了排序筛选
		if (v.getId() == R.id.sequence_lin) {
			shopFilter.sequenceClick();
		} else
		if (v.getId() == R.id.indoor_cancel) {
			indoorRel.setVisibility(View.GONE);
		}else
		if (v.getId() == R.id.faver_cancel) {
			faverRel.setVisibility(View.GONE);
			showFaverCount = false;
		}else
		if (v.getId() == R.id.indoor_rel) {
			// Without a network connection, tapping the indoor banner does nothing.
			if(Common.isConnect(mActivity)){
				shopFilter.indoorClick(indoorRel);
			}
		}else
		if (v.getId() == R.id.star_all) {
			//以当前参数重新搜索
			searchShopList(searchTag);
		}else
		if (v.getId() == R.id.faver_rel) {
			//跳转到关注商家列表
			Intent intent = new Intent(mActivity, MyFollowActivity.class);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * True when any of the three filter dropdowns is showing; the host uses this to close them
	 * before handling back.
	 */
	public boolean checkPopLayer() {
		boolean floorBool = shopFilter.getFloorFilterVisibility(); // 获取楼层筛选选择框是否显示
		boolean categoryBool = shopFilter.getCategoryFilterVisibility(); // 获取分类筛选选择框是否显示
		boolean sequenceBool = shopFilter.getSequenceFilterVisibility(); // 获取排序筛选选择框是否显示

		if (floorBool || categoryBool || sequenceBool) {

			return true;
		} else {

			return false;
		}
	}

	/**
	 * Uses the same call that searchShopList uses to reset every filter list.
	 */
	public void chosePopLayer() {
		shopFilter.setItemVisible("other");
	}

	/**
	 * Updates the filter's floor text and tag first, because getShopList reads the floor from that
	 * tag. It then reloads with the current searchTag.
	 */
	public void searchShopListByFloorId(String FloorId, String FloorName) {
		// 楼层筛选
		shopFilter.setFloorTextTag(FloorId, FloorName);
		searchShopList(searchTag);
	}

	/**
	 * Stores the tag so that later reloads, such as a floor change, reuse it.
	 */
	public void searchShopList(String searchTag) {
		this.searchTag = searchTag;
		shopFilter.setItemVisible("other"); // 清空所有筛选列表的状态
		getShopList();
	}

	public void setIndoorFloor(String name){
		indoorRel.setVisibility(View.VISIBLE);
		indoorFloor.setText(name);
	}

	/**
	 * Example: sort tag "2", floor tag "-99", category tag null and searchTag "1" give o=2 and
	 * tag=1, with no f and no c. gf, isn, im, n and bid are always sent.
	 */
	public void getShopList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("gf", "1");
		map.put("isn", "1");
		map.put("im","" + shopFilter.isIndoor);
		map.put("n", "");
		map.put("bid", getBid() + "");
		// The coordinates are added only after setIndoorLocation(true), and their values come from
		// shopFilter, not from this fragment's fields.
		if(isIndoorLocation)
		{
			map.put("x",shopFilter.indoorX+"");
			map.put("y",shopFilter.indoorY+"");
		}
		if(!TextUtils.isEmpty(shopFilter.indoorcf)){
			map.put("cf",shopFilter.indoorcf);
		}
		Common.println("当前楼层"+indoorcf);
		if (shopFilter.sequenceText.getTag() != null) {
			map.put("o", shopFilter.sequenceText.getTag().toString());// 排序
		}
		Common.println("排序"+shopFilter.sequenceText.getTag());
		// A floor tag of "-99" is treated as no floor filter, so f is omitted.
		if (shopFilter.floorText.getTag() != null && !shopFilter.floorText.getTag().toString().equals("-99")) {
			map.put("f", shopFilter.floorText.getTag().toString());// 楼层
		}
		Common.println("选择楼层"+shopFilter.floorText.getTag());
		if (shopFilter.categoryText.getTag() != null) {
			map.put("c", shopFilter.categoryText.getTag().toString());// 分类ID
		}
		Common.println("分类"+shopFilter.categoryText.getTag());
		if (!searchTag.equals("-1")) {
			map.put("tag", searchTag);
		}
		// A new detector is built for each load. Direction 0 hides the search bar, 1 shows it, and
		// any other value is only forwarded.
		GestureDetector gestureDetector = new BuileGestureExt(mActivity,
				new BuileGestureExt.OnGestureResult() {
					@Override
					public void onGestureResult(int direction) {
						if (listViewScroll != null) {
							listViewScroll.onListViewScroll(direction);
						}
						if (direction == 0) {
							searchCon.setVisibility(View.GONE);
						}
						else if (1 == direction) {
							searchCon.setVisibility(View.VISIBLE);
						}

					}
				}).Buile();
		// Removes the previous list view and empties the list so that a reload starts clean.
		lin.removeAllViews();
		list.clear();
		PullToRefresh ptr = new PullToRefresh(mActivity);
		ptr.setScrollListener(new PullToRefresh.IScrollListener() {

			@Override
			public void onTopListener() {
				if (listViewScroll != null) {
					listViewScroll.onTopListener();
				}
				if (searchCon.getVisibility() == View.GONE) {
					searchCon.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onEventListener(MotionEvent event, boolean istop) {
				// Touches reach the gesture detector only while istop is false.
				if (!istop) {
					gestureDetector.onTouchEvent(event);
				}
			}
		});
		View v = ptr.getView(Constant.SEARCH_SHOPLIST, map, list, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// If the row lookup or "id" read throws, the exception is caught and the
						// details screen still opens with sid 0.
						int shopID = 0;
						try {
							shopID = list.get(arg2).getInt("id");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(mActivity,
								ShopDetailsActivityV4.class);
						intent.putExtra("sid", shopID);
						startActivityForResult(intent, 5);
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject,ArrayList<JSONObject> mArrayList) {
						// Reassigning the field makes item clicks index into the rows just loaded,
						// and the next getShopList clears this list.
						list = mArrayList;
						faverCount = jsonObject.optInt("fc");
						setFaverCount();
					}
				});
		lin.addView(v);
	}

	/**
	 * In this package's callers, direction 0 hides the bars and 1 shows them.
	 */
	public interface IListViewScroll {
		//滑动方向改变时
		public void onListViewScroll(int direction);
		//往下滑动至顶
		public void onTopListener();
	}

	public interface IfloorChange {
		public void onFloorChange(String floorId, String floorName);
	}
	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}
	public void setIndoorLocation(boolean isIndoorLocation)
	{
		this.isIndoorLocation = isIndoorLocation;
	}
}
