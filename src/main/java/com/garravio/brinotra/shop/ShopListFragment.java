/*
 * Hosts the shopping screen: a search header above a shop-list frame and a food-list frame. When
 * the mid is "103", a three-tab bar is shown and switches between the two frames. Otherwise only
 * the shop list is embedded, with no tabs. The shop list reports floor changes into floorId and
 * floorName, which the map button passes to MapActivity. onKeyDown lets the host close the shop
 * filter dropdowns before back navigation.
 */
package com.garravio.brinotra.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.food.FoodListBottomFragmentV2;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.search.SearchActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.SearchHeader;

/**
 * 
 * 购物
 * 
 */
@SuppressLint("ValidFragment")
public class ShopListFragment extends Fragment implements View.OnClickListener {
	private Activity mActivity;
	private FragmentActivity mFragmentActivity;
	private View view;
	private ShopListBottomFragmentV2 shopBottomFragment;
	private FoodListBottomFragmentV2 foodListBottomFragment;
	private FragmentTransaction ft;
	private String floorId = "";
	private String floorName = "";

	private FrameLayout shopFra;
	private FrameLayout foodFra;
	public SearchHeader mHeader;
	private String shopTag = "shop";
	private String foodTag = "food";
	/**
	 * Sent to SearchActivity as "type": 2 on the shopping and services tabs, 1 on food.
	 */
	private int searchType = 2;
	private TabWidget tab;
	/**
	 * The tag passed to the existing shop list's searchShopList on a tab switch: "1" for shopping,
	 * "10" for services.
	 */
	private String brandSearch = "1";

	private boolean isShowBack = false;

	public ShopListFragment() {
	}

	/**
	 * 
	 * @param isShowBack
	 *            导航是否有返回键
	 */
	public ShopListFragment(boolean isShowBack,
			FragmentActivity fragmentActivity) {
		this.mFragmentActivity = fragmentActivity;
		this.isShowBack = isShowBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		// Falls back to the hosting activity when the no-argument constructor was used.
		if (mFragmentActivity == null) {
			mFragmentActivity = getActivity();
		}
		view = inflater.inflate(R.layout.shop_list_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getViews();
		setOnClickListener();
		if (Common.getMid(mActivity).equals("103")) {
			tab = (TabWidget) view.findViewById(R.id.tab);
			tab.setVisibility(View.VISIBLE);

			initTab();
			// This first call creates the shop fragment with searchTag "". Because that is not
			// "-1", its first load sends an empty tag parameter.
			tab.setTabSelect(0);
			setFragment(shopTag);
		} else {
			setFragment();
		}
	}

	private void getViews() {
		shopFra = (FrameLayout) view.findViewById(R.id.shop);
		foodFra = (FrameLayout) view.findViewById(R.id.food);
		mHeader = (SearchHeader) view.findViewById(R.id.header);
		// 设置searchInput的hint
		mHeader.setSearchText("搜索商家或品牌名称...");
		mHeader.setRightText("地图");
		mHeader.setLineGone();
		if (!isShowBack) {
			mHeader.setLeftVisibility(View.GONE);
		}
		mHeader.setSearchClickListener(new SearchHeader.searchClickLinstener() {

			@Override
			public void callback() {
				Intent intent = new Intent(mActivity, SearchActivity.class);
				intent.putExtra("type", searchType);
				intent.putExtra("hint", "搜索商家或品牌名称...");
				startActivity(intent);
			}
		});
		mHeader.setVoiceClickListener(new SearchHeader.voiceClickLinstener() {

			@Override
			public void callback() {
				Intent intent = new Intent(mActivity, SearchActivity.class);
				intent.putExtra("type", searchType);
				intent.putExtra("hint", "搜索商家或品牌名称...");
				intent.putExtra("speak", "open");
				startActivity(intent);
			}
		});
	}

	private void initTab() {
		// Tab 0 reloads shops with tag "1", tab 2 with tag "10", and tab 1 shows food and hides
		// the map button.
		tab.init(new String[] { "购物", "美食", "生活服务" },
				new TabWidget.IOnItemClickListener() {

					@Override
					public void itemCilck(int index) {
						if (index == 0) {
							searchType = 2;
							brandSearch = "1";
							setFragment(shopTag);
							mHeader.setRightVisibility(View.VISIBLE);
						} else if (index == 1) {
							searchType = 1;
							setFragment(foodTag);
							mHeader.setRightVisibility(View.INVISIBLE);
						} else if (index == 2) {
							searchType = 2;
							brandSearch = "10";
							setFragment(shopTag);
							mHeader.setRightVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
	}

	/**
	 * 加载商家列表（无分类标签时）
	 */
	public void setFragment() {
		// Uses the activity's fragment manager, not a child manager, to place the list into
		// R.id.shop.
		FragmentManager fm = mFragmentActivity.getSupportFragmentManager();
		ft = fm.beginTransaction();

		// Only the first call adds the fragment; later calls commit an empty transaction.
		if (shopBottomFragment == null) {
			shopBottomFragment = new ShopListBottomFragmentV2(floorId,
					floorName, "-1", mFragmentActivity,
					new ShopListBottomFragmentV2.IfloorChange() {

						@Override
						public void onFloorChange(String floorId,
								String floorName) {
							Common.println("floorId:" + floorId + ":floorName:"
									+ floorName);
							ShopListFragment.this.floorId = floorId;
							ShopListFragment.this.floorName = floorName;
						}
					}, new ShopListBottomFragmentV2.IListViewScroll() {

						@Override
						public void onTopListener(){

						}

						@Override
						public void onListViewScroll(int direction) {
						}
					});
			ft.replace(R.id.shop, shopBottomFragment, "shop");
		}

		 // Unlike commit, this does not throw if the activity's state is already saved.
		 ft.commitAllowingStateLoss();
	}

	/**
	 * 按标签切换商家列表或美食列表
	 */
	public void setFragment(String tag) {
		FragmentManager fm = mFragmentActivity.getSupportFragmentManager();
		ft = fm.beginTransaction();

		// After the first creation, a shop switch reuses the fragment and reloads it with
		// brandSearch. The food fragment is created once and is later only made visible again,
		// without a reload.
		if (tag.equals(shopTag)) {
			shopFra.setVisibility(View.VISIBLE);
			foodFra.setVisibility(View.GONE);
			if (shopBottomFragment == null) {
				shopBottomFragment = new ShopListBottomFragmentV2(floorId,
						floorName, "", mFragmentActivity,
						new ShopListBottomFragmentV2.IfloorChange() {

							@Override
							public void onFloorChange(String floorId,
									String floorName) {
								Common.println("floorId:" + floorId
										+ ":floorName:" + floorName);
								ShopListFragment.this.floorId = floorId;
								ShopListFragment.this.floorName = floorName;
							}
						}, new ShopListBottomFragmentV2.IListViewScroll() {

							@Override
							public void onTopListener(){
									// Reaching the top restores a hidden tab bar; scrolling
									// direction 0 hides it and 1 shows it.
									if (tab.getVisibility() == View.GONE) {
										tab.setVisibility(View.VISIBLE);
									}
							}

							@Override
							public void onListViewScroll(int direction) {
								if (direction == 0) {
									tab.setVisibility(View.GONE);
								} else if (1 == direction) {
									tab.setVisibility(View.VISIBLE);
								}

							}
						});
				ft.replace(R.id.shop, shopBottomFragment, "shop");
			} else {
				shopBottomFragment.searchShopList(brandSearch);
			}
		}else if(tag.equals(foodTag)){
			shopFra.setVisibility(View.GONE);
			foodFra.setVisibility(View.VISIBLE);
			if (foodListBottomFragment == null) {
				foodListBottomFragment = new FoodListBottomFragmentV2("",new FoodListBottomFragmentV2.IListViewScrollV2() {

					@Override
					public void onTopListener(){
							if (tab.getVisibility() == View.GONE) {
								tab.setVisibility(View.VISIBLE);
							}
					}

					@Override
					public void onListViewScroll(int direction) {
						if (direction == 0) {
							tab.setVisibility(View.GONE);
						} else if (1 == direction) {
							tab.setVisibility(View.VISIBLE);
						}
					}
				});
				ft.replace(R.id.food, foodListBottomFragment, "food");
			}
		}

		// Plain commit throws if called after the activity has saved its state.
		ft.commit();
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back){
			mActivity.finish();
		} else if (v.getId() == R.id.search_right){
				// 跳转到地图页面
				Intent intent = new Intent(mActivity, MapActivity.class);
				// Opens the map with CLEAR_TOP and the last floor reported by the shop list. The
				// result for request 1000 is only logged.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("floor", floorId);
				intent.putExtra("floorname", floorName);
				Common.println("floor == " + floorId);
				Common.println("floorname == " + floorName);
				startActivityForResult(intent, 1000);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("onActivityResult:" + resultCode);

	}

	/**
	 * Returns true when an open shop filter dropdown was just closed, so the caller should consume
	 * the back key. It also checks the shop fragment while the food tab is showing.
	 */
	public boolean onKeyDown() {
		if (shopBottomFragment != null) {
			if (shopBottomFragment.checkPopLayer()) {
				shopBottomFragment.chosePopLayer();
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
