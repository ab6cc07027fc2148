/*
 * Hosts a food shop list screen: a search header on top and a single FoodListBottomFragmentV2
 * placed in the food container, created with the keywords from the launching intent. The header's
 * search and voice taps both open SearchActivity. The back key first closes the fragment's pop
 * layer if one is showing, and activity results carrying the follow-reset code are forwarded to
 * the fragment as a count. onCreate sets the layout before getView and setFragment, since both
 * need views from it.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.search.SearchActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.header.SearchHeader;

public class FoodListActivityV2  extends BaseFragmentActivity implements View.OnClickListener{
	public SearchHeader mHeader;
	private FragmentTransaction ft;
	private String searchStr = "";
	private FoodListBottomFragmentV2 foodBottomFragmentV2;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Keywords are taken only when non-empty; otherwise searchStr keeps its empty default, so
		// the fragment never receives null.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("keywords"))){
			searchStr = getIntent().getStringExtra("keywords");
		}
		
		setContentView(R.layout.food_list);
		getView();
		setOnClickListener();
		setFragment();
	

	
	}

	private void getView() {
		mHeader = (SearchHeader) findViewById(R.id.header);
		mHeader.setSearchText("搜索商家或品牌名称...");
		mHeader.setLineGone();
		// Search and voice both open SearchActivity with type 2 and the same hint; the voice path
		// only adds speak=open.
		mHeader.setSearchClickListener(new SearchHeader.searchClickLinstener() {
			@Override
			public void callback() {

				Intent intent = new Intent(FoodListActivityV2.this, SearchActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("hint", "搜索商家或品牌名称...");
				startActivity(intent);
			}
		});
		mHeader.setVoiceClickListener(new SearchHeader.voiceClickLinstener() {
			@Override
			public void callback() {
				
				Intent intent = new Intent(FoodListActivityV2.this, SearchActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("hint", "搜索商家或品牌名称...");
				intent.putExtra("speak", "open");
				startActivity(intent);
			}
		});
	}

	private void setOnClickListener() {
		// The activity itself is the left-button listener; onClick finishes only for the new_back
		// id.
		mHeader.setLeftClickListener(this);
	}

    public void setFragment(){
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        // The fragment is created and placed only once; a repeat call commits an empty transaction
        // and keeps the existing fragment.
        if (foodBottomFragmentV2 == null) {
        	foodBottomFragmentV2 = new FoodListBottomFragmentV2(searchStr, new FoodListBottomFragmentV2.IListViewScrollV2() {
				
				@Override
				public void onListViewScroll(int state) {
					
				}
				
				@Override
				public void onTopListener() {
					
				}
			});
        	ft.replace(R.id.food, foodBottomFragmentV2, "food");
        } 
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, where commit would throw.
        ft.commitAllowingStateLoss();
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back first closes an open pop layer and consumes the key; only when none is open
			// does the default handling run.
			if(foodBottomFragmentV2 != null && foodBottomFragmentV2.checkPopLayer()){
				foodBottomFragmentV2.chosePopLayer();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
	/**
	 * 为了让 ActivityResult传导到 FoodListBottomFragmentV2 里面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Common.println("================= resultCode: " + resultCode);
		// Only the follow-reset result code is forwarded; count falls back to 0 when the extra is
		// absent.
		if (resultCode == ShopDetailsActivityV4.RESET_FOLLOW) {
			 int count = intent.getIntExtra("count",0);
               foodBottomFragmentV2.onActivityResult(count);
		}
	}

}
