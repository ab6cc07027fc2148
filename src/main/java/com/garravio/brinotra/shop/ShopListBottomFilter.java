/*
 * Drives the three drop-down filters above a shop list: floor, category and sort order, each a
 * fragment placed in its own FrameLayout under the given root view. setFilterView must run first,
 * because it finds the views and creates all three fragments. After that, the click methods toggle
 * panels through getFragment, and setItemVisible keeps the panels and the up/down arrows in step.
 * A pick in any panel writes its id into the matching TextView's tag, closes the panels and asks
 * ShopListBottomFragmentV2 to reload its shops. Picking the sort tagged "2", or the floor list
 * finishing its load, requests an indoor position through SingleLocation, which fills indoorX,
 * indoorY, indoorcf and isIndoor.
 */
package com.garravio.brinotra.shop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.CategoryFragment;
import com.garravio.brinotra.fragment.FloorFragmentV2;
import com.garravio.brinotra.fragment.SequenceFragment;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.app.GgsjcUtil;
import com.garvotro.lib.bean.location.MapLocation;

import org.json.JSONObject;

//商铺列表筛选功能
public class ShopListBottomFilter {
	private View view;							//顶层view
	/**
	 * The tags of these texts hold the current selections: floor id, category cid and sort tag.
	 */
	public TextView floorText,categoryText,sequenceText;
	private FrameLayout floorFilter,categoryFilter,sequenceFilter;
	private FragmentActivity fragmentActivity;
	private ShopListBottomFragmentV2 mFragment;
	private ShopListBottomFragmentV2.IfloorChange floorChange;
	private View filterArrowLin;
	private ImageView floorFilterArrow,categoryFilterArrow,sequenceFilterArrow;
	/**
	 * Transaction of the current getFragment call; every call begins a new one and commits it at
	 * the end.
	 */
	private FragmentTransaction ft;
	private FloorFragmentV2 floorFragment;
	private CategoryFragment categoryFragment;
	private SequenceFragment sequenceFragment;
	/**
	 * Tags naming each panel; otherTag matches none of them, so passing it closes every panel and
	 * points all arrows down.
	 */
	private String floorTag = "floor",categoryTag="category",sequenceTag="sequence",otherTag = "other";
	/**
	 * Becomes 1 after a valid indoor fix or indoorClick, and goes back to 0 when a sort other than
	 * "2" is picked.
	 */
	public  int isIndoor = 0;						//是否是室内定位,0否，1是
	/**
	 * Floor id of the last indoor fix as text; it stays empty until a fix arrives, and indoorClick
	 * does nothing while it is empty.
	 */
	public String indoorcf = "";
	/**
	 * Static, so one value is shared by every instance; setIndoorFloor acts only while it is true.
	 */
	public static  boolean isIndoorLocation = false;
	private String floorId = "",floorName = "";		//默认的楼层ID和楼层名称
	/**
	 * Passed to SingleLocation with each request; it turns true once the distance sort is picked
	 * and stays true.
	 */
	private boolean isWifiDialog = false;				//定位时是否弹出提示界面
	public  double indoorX;
	public  double indoorY;

	private Context context;
	/**
	 * Only stores references; no view is looked up until setFilterView runs.
	 */
	public ShopListBottomFilter(Context context,View v,ShopListBottomFragmentV2.IfloorChange floorChange,FragmentActivity fragmentActivity,ShopListBottomFragmentV2 fragment,
								String floorId,String floorName){
		this.context = context;
		this.view = v;
		this.floorChange = floorChange;
		this.mFragment = fragment;
		this.fragmentActivity = fragmentActivity;
		this.floorId = floorId;
		this.floorName = floorName;
	}

	/**
	 * 实例化控件
	 */
	public void setFilterView(){
		floorFilterArrow = (ImageView)view.findViewById(R.id.floor_filter_arrow);
		categoryFilterArrow = (ImageView)view.findViewById(R.id.category_filter_arrow);
		sequenceFilterArrow = (ImageView)view.findViewById(R.id.sequence_filter_arrow);
		floorText = (TextView) view.findViewById(R.id.floor_text);
		floorFilter = (FrameLayout) view.findViewById(R.id.floor_filter);
		categoryText = (TextView) view.findViewById(R.id.category_text);
		categoryFilter = (FrameLayout) view.findViewById(R.id.category_filter);
		sequenceText = (TextView) view.findViewById(R.id.sequence_text);
		sequenceFilter = (FrameLayout) view.findViewById(R.id.sequence_filter);
		filterArrowLin = view.findViewById(R.id.filter_arrow_lin);
		// Creating all three fragments with isFrist true adds them without changing panel
		// visibility or arrows; the floor fragment's load-complete callback then starts the first
		// indoor location attempt.
		getFragment(floorTag,true);
		getFragment(categoryTag,true);
		getFragment(sequenceTag,true);
		Common.println("setFilterView");
		if(GgsjcUtil.isGgsjcByMid(context)){
			floorText.setText("区域");
			Common.println("区域");
		}else{
			floorText.setText("楼层");
			Common.println("楼层");
		}

		// A floor passed to the constructor replaces the default label and puts its id in the tag,
		// but only when both id and name are non-empty.
		if(!TextUtils.isEmpty(floorId)&&!TextUtils.isEmpty(floorName)){
			floorText.setTag(floorId);
			floorText.setText(floorName);
		}

	}

	/**
	 * 显示隐藏Fragment
	 * @param tag
	 */
	public void getFragment(String tag,boolean isFrist) {
		// Each call opens a new transaction on the activity's support FragmentManager.
		FragmentManager fm = fragmentActivity.getSupportFragmentManager();
		ft = fm.beginTransaction();
		if(tag.equals(floorTag)){
			// On a user click (isFrist false) the panel is shown and its arrow flipped before any
			// fragment is created; the floor branch relies on this call alone for visibility.
			if(!isFrist){
				setItemVisible(tag);
			}
			if (floorFragment == null) {
				floorFragment = new FloorFragmentV2(false,true,true,new FloorFragmentV2.IFloorListCallBackListener(){

					@Override
					public void floorListItemClickCallBack(String areaName,int areaID,JSONObject jsonObject) {

						floorText.setTag(jsonObject.optString("ID"));
						//区域名只保留首字
						areaName = areaName.equalsIgnoreCase("")?"":(areaName.subSequence(0, 1)+"..");
						floorText.setText(areaName+jsonObject.optString("Name"));
						floorChange.onFloorChange(jsonObject.optString("ID"),areaName+jsonObject.optString("Name"));
						// The bid is set before getShopList, so it is already in place when the
						// reload runs.
						mFragment.setBid(areaID);
						Common.println("jsonObject:"+jsonObject+"bid=="+mFragment.getBid());
						setItemVisible(otherTag);
						mFragment.getShopList();


					}

					@Override
					public void dataReadyAndGetDefaultParkFloor(JSONObject jsonObject) {

					}

					@Override
					public void floorListLoadingComplete() {
						Common.println("floorListLoadingComplete:::::::::::::::::::::::::::::::::::::::::::::::::::::");
						// Once floors are loaded, an indoor fix is tried with isFrist true: no
						// too-far toast is shown, and a successful fix only sets the indoor floor
						// instead of reloading the list.
						searchShopByIndoorLocation(true);
					}
				});
				ft.replace(R.id.floor_filter, floorFragment, floorTag);
			}
		}else if(tag.equals(categoryTag)){
			if(!isFrist){
				setItemVisible(tag);
			}
			if (categoryFragment == null) {
				categoryFragment = new CategoryFragment(new CategoryFragment.IItmeClickCallBackListener(){

					@Override
					public void onItmeClickCallBackListener(JSONObject jsonObject) {
						Common.println("jsonObject:"+jsonObject);
						categoryText.setTag(jsonObject.optString("cid"));
						categoryText.setText(jsonObject.optString("val"));
						setItemVisible(otherTag);
						mFragment.getShopList();
					}
					
				});
				ft.replace(R.id.category_filter, categoryFragment, categoryTag);
			}else{
				setFragmentVisible(tag);
			}
		} else if(tag.equals(sequenceTag)){
			if(!isFrist){
				setItemVisible(tag);
			}
			if (sequenceFragment == null) {
				sequenceFragment = new SequenceFragment(new SequenceFragment.IItmeClickCallBackListener(){

					@Override
					public void onItmeClickCallBackListener(JSONObject jsonObject) {
						Common.println("jsonObject:"+jsonObject);

						sequenceText.setTag(jsonObject.optString("tag"));
						String name=jsonObject.optString("name");
						// Sort names longer than four characters are cut to four plus "..", so a
						// six-character name shows as its first four characters followed by "..".
						if(name.length()>4){
							name=name.substring(0, 4)+"..";
						}
						sequenceText.setText(name);
						// Tag "2" is the distance sort: the list reloads only after an indoor fix
						// arrives. Any other tag clears isIndoor and reloads at once.
						if(jsonObject.optString("tag").equals("2")){
							setItemVisible(otherTag);
							isWifiDialog = true;
							searchShopByIndoorLocation(false);
						}else{
							isIndoor = 0;
							setItemVisible(otherTag);
							mFragment.getShopList();
						}
					}

				});
				ft.replace(R.id.sequence_filter, sequenceFragment, sequenceTag);
			}else{
				setFragmentVisible(tag);
			}
		}else{
			setItemVisible(tag);
		}
		// commitAllowingStateLoss lets this run even after the activity has saved its state,
		// though the change can then be lost on restore.
		ft.commitAllowingStateLoss();
	}


	/**
	 * 控制所有Fragment的显示
	 */
	public void setItemVisible(String tag){
		Common.println("tag::::::::::::::::::::"+tag);
		setFragmentVisible(tag);
		viewDrawable(tag);
	}



	/**
	 * 显示隐藏对应Frgment
	 * @param tag
	 */
	private void setFragmentVisible(String tag) {
		// Every arrow is reset first, so afterwards at most one arrow and one panel are visible;
		// an unknown tag leaves all three panels gone.
		filterArrowLin.setVisibility(View.GONE);
		floorFilterArrow.setVisibility(View.INVISIBLE);
		categoryFilterArrow.setVisibility(View.INVISIBLE);
		sequenceFilterArrow.setVisibility(View.INVISIBLE);
		if(tag.equals(floorTag)){
			filterArrowLin.setVisibility(View.VISIBLE);
			floorFilterArrow.setVisibility(View.VISIBLE);
			floorFilter.setVisibility(View.VISIBLE);
			categoryFilter.setVisibility(View.GONE);
			sequenceFilter.setVisibility(View.GONE);
		} else if(tag.equals(categoryTag)){
			filterArrowLin.setVisibility(View.VISIBLE);
			categoryFilterArrow.setVisibility(View.VISIBLE);
			floorFilter.setVisibility(View.GONE);
			categoryFilter.setVisibility(View.VISIBLE);
			sequenceFilter.setVisibility(View.GONE);
		} else if(tag.equals(sequenceTag)){
			filterArrowLin.setVisibility(View.VISIBLE);
			sequenceFilterArrow.setVisibility(View.VISIBLE);
			floorFilter.setVisibility(View.GONE);
			categoryFilter.setVisibility(View.GONE);
			sequenceFilter.setVisibility(View.VISIBLE);
		} else{
			floorFilter.setVisibility(View.GONE);
			categoryFilter.setVisibility(View.GONE);
			sequenceFilter.setVisibility(View.GONE);
		}
	}

	/**
	 * 控制筛选栏向上向下的箭头
	 * @param tag
	 */
	private void viewDrawable(String tag) {
		if(tag.equals(floorTag)){
			setViewDrawableRight(floorText,1);
			setViewDrawableRight(categoryText,-1);
			setViewDrawableRight(sequenceText,-1);
		} else if(tag.equals(categoryTag)){
			setViewDrawableRight(floorText,-1);
			setViewDrawableRight(categoryText,1);
			setViewDrawableRight(sequenceText,-1);
		} else if(tag.equals(sequenceTag)){
			setViewDrawableRight(floorText,-1);
			setViewDrawableRight(categoryText,-1);
			setViewDrawableRight(sequenceText,1);
		}else {
			setViewDrawableRight(floorText,-1);
			setViewDrawableRight(categoryText,-1);
			setViewDrawableRight(sequenceText,-1);
		}

	}

	private void setViewDrawableRight(TextView text,int direction) {
		//direction为1时显示向上箭头，否则显示向下箭头
		if (direction == 1) {
			// Bounds must be set before setCompoundDrawables, which draws nothing for a drawable
			// without bounds.
			Drawable drawable1 = context.getResources().getDrawable(R.drawable.top_style);
			// 设置边界为图片原始大小
			drawable1.setBounds(0, 0,
					drawable1.getIntrinsicWidth(),
					drawable1.getIntrinsicHeight());
			// 设置textView右侧图标
			text.setCompoundDrawables(null, null, drawable1,null);
		} else {
			Drawable drawable1 = context.getResources().getDrawable(R.drawable.bottom_style);
			// 设置边界为图片原始大小
			drawable1.setBounds(0, 0,
					drawable1.getIntrinsicWidth(),
					drawable1.getIntrinsicHeight());
			// 设置textView右侧图标
			text.setCompoundDrawables(null, null, drawable1,null);
		}
	}


	/**
	 * 请求室内定位，定位成功后按室内位置刷新商铺列表
	 */
	public void searchShopByIndoorLocation(final boolean isFrist) {
		// Common.isLocation gates the request; when it is false, only a user-started search
		// (isFrist false) shows the too-far toast.
		boolean bool = Common.isLocation(context);
		Common.println(":isFirstInndoor:"+isWifiDialog);
		if (bool) {
			// context must be an Activity here, or this cast throws ClassCastException.
			SingleLocation.getInstance(context).requestLocation((Activity)context,isWifiDialog,new SingleLocation.SingleLocationListener() {
				@Override
				public void onSingleLocationLocation(boolean isIndoorLocation, MapLocation coordinate) {
					// Location stops at the first callback, so each request yields one fix; a
					// non-indoor or invalid fix leaves every indoor field unchanged.
					SingleLocation.getInstance(context).stopLocation();
					if(isIndoorLocation && coordinate != null && coordinate.isValid()){
						mFragment.setIndoorLocation(true);
						indoorX = coordinate.getX();
						indoorY = coordinate.getY();
						indoorcf = String.valueOf(coordinate.getFloorId());
						//切换到室内
						mFragment.setBid(0);

						Common.println("indoorcf===" + indoorcf);
						Common.println("indoorX ===" + indoorX);
						isIndoor = 1;
						if(isFrist){
							setIndoorFloor();
						} else {
							setItemVisible(otherTag);
							mFragment.getShopList();
						}

					}
				}
			});
		} else {
			if(!isFrist) {
				Toast.makeText(context, "您距离商场太远了", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 设置室内定位时显示的楼层
	 */
	private void setIndoorFloor() {
		Common.println("setIndoorFloor:isIndoorLocation:" + isIndoorLocation + ":floorFragment:" + floorFragment);
		if (isIndoorLocation && floorFragment != null) {
			// indoorcf holds the fix's floor id as text, so parseInt turns it back into the
			// integer the floor fragment looks up; the resulting name goes to the list fragment.
			String name = floorFragment.getFloorNameByFloorId(Integer.parseInt(indoorcf));
			mFragment.setIndoorFloor(name);
		}
	}

	/**
	 * Each click method toggles its own panel: if that panel is open, getFragment(otherTag) closes
	 * every panel; otherwise that panel opens and the others hide.
	 */
	public void floorClick(){
		if(floorFilter.getVisibility()==View.VISIBLE){
			//点击楼层事件
			getFragment(otherTag,false);
		}else{
			//点击楼层事件
			getFragment(floorTag,false);
		}
	}

	public void categoryClick(){
		if(categoryFilter.getVisibility()==View.VISIBLE){
			getFragment(otherTag,false);
		}else{
			getFragment(categoryTag,false);
		}
	}

	public void sequenceClick( ){
		if(sequenceFilter.getVisibility()==View.VISIBLE){
			getFragment(otherTag,false);
		}else{
			getFragment(sequenceTag,false);
		}
	}

	/**
	 * Acts only after an indoor fix has set indoorcf and the floor fragment exists. It selects
	 * that floor, switches the sort to distance with tag 2, hides the given layout, closes the
	 * panels and reloads the list.
	 */
	public void indoorClick(RelativeLayout indoorRel ){
		if (floorFragment != null && !TextUtils.isEmpty(indoorcf)) {
			String floorName = floorFragment.getFloorNameByFloorId(Integer.parseInt(indoorcf));
			floorFragment.setSelectFloor(Integer.parseInt(indoorcf));
			floorText.setText(floorName);
			floorText.setTag(indoorcf);
			sequenceText.setText("距离较近的商户");// 距离
			// sequenceFragment is created in setFilterView, so it exists once that has run.
			sequenceFragment.setSequenceSelect();
			sequenceText.setTag(2);
			isIndoor = 1;
			indoorRel.setVisibility(View.GONE);
			setItemVisible(otherTag);
			mFragment.getShopList();
		}
	}

	/**
	 * 返回楼层控件显示状态
	 * */
	public boolean getFloorFilterVisibility(){
		// Each of these getters reports whether its drop-down panel is open right now.
		return floorFilter.getVisibility()==View.VISIBLE;
	}

	public boolean getCategoryFilterVisibility(){
		return categoryFilter.getVisibility()==View.VISIBLE;
	}

	public boolean getSequenceFilterVisibility(){
		return sequenceFilter.getVisibility()==View.VISIBLE;
	}

	/**
	 * Sets the floor selection directly, without reloading the list or changing the floor
	 * fragment's selection.
	 */
	public void setFloorTextTag(String FloorId,String FloorName){
		floorText.setTag(FloorId);
		floorText.setText(FloorName);
	}

}
