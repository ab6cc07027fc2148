/*
 * Hosts three ticket lists, for unused, expired and history tickets, each in its own FrameLayout
 * and switched by a tab strip. onCreate runs getViews before initTabHeader and setOnClickListener,
 * because both use the widgets that getViews looks up. It then opens the unused tab. setFragment
 * creates each tab's fragment once and places it in that tab's container, and setViewVisibility
 * then shows only that container. onActivityResult drops cached fragments so that the next
 * setFragment builds them again.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.TabHeader;

/**
 * 点击“我的团购”，进入到此界面
 *
 */
public class MyGrouponTicketsMainActivity extends BaseFragmentActivity implements View.OnClickListener {
    
    private TabWidget tab;
    private TabHeader tabHeader;
    private FrameLayout unusedFra,expriedFra,historyFra;
    private FragmentTransaction ft;
    private MyGrouponTicketsUnusedFragment unusedFragment;
    private MyGrouponTicketsExpiredFragment expriedFragment;
    private MyGrouponTicketsHistoryFragment historyFragment;
    private String[] titleArray = {"未使用","已过期","历史"};
    private String unused = "unused";
    private String expried = "expried";
    private String history = "history";
    public TextView txtTitle;
    private Header header;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.my_groupon_tickets_main);
    	getViews();
    	initTabHeader();
    	setOnClickListener();
    	
    	setFragment(unused);
    }
    
    public void getViews(){
    	
    	tabHeader = (TabHeader) findViewById(R.id.tab_header);
    	header = (Header) findViewById(R.id.header);
    	
    	tab = (TabWidget) findViewById(R.id.tab);
    	
    	unusedFra = (FrameLayout) findViewById(R.id.fra_unused);
    	expriedFra = (FrameLayout) findViewById(R.id.fra_expired);
    	historyFra = (FrameLayout) findViewById(R.id.fra_history);
    	tab = (TabWidget) findViewById(R.id.tab);
    	
    	// The Common.checkMall result picks which of two header setups is visible. initTabHeader
    	// repeats the same check, so the titles and click handling go to the visible widget.
    	if(Common.checkMall(this) == 27){
    		header.setLineGone();
    		header.setHeaderText("我的团购券");
    		header.setVisibility(View.VISIBLE);
    		tab.setVisibility(View.VISIBLE);
    		tabHeader.setVisibility(View.GONE);
    	}else{
    		header.setVisibility(View.GONE);
        	tab.setVisibility(View.GONE);
        	tabHeader.setVisibility(View.VISIBLE);
    	}
    	
    }
    
    private void initTabHeader(){
    	
    	if(Common.checkMall(this) == 27){
    		header.setHeaderText(titleArray[0]);
    		Common.println("titleArray:"+titleArray);
    		// Tab indexes follow titleArray order: 0 is unused, 1 is expired and 2 is history. Any
    		// other index does nothing.
    		tab.init(titleArray, new TabWidget.IOnItemClickListener(){
				public void itemCilck(int index) {
					if(index==0){
						setFragment(unused);
					}else if(index==1){
						setFragment(expried);
					}else if(index==2){
						setFragment(history);
					}
				}
    		});
    	}else{
    		tabHeader.initTab(titleArray, new TabWidget.IOnItemClickListener() {
    			@Override
    			public void itemCilck(int index) {
    				if(index==0){
    					setFragment(unused);
    				}else if(index==1){
    					setFragment(expried);
    				}else if(index==2){
    					setFragment(history);
    				}
    			}
    		});
    	}
    }
    
    private void setOnClickListener(){
    	tabHeader.setLeftClickListener(this);
    	header.setLeftClickListener(this);
    }
    
    @Override
	public void onClick(View v) {
		 // Both back views lead here, since setOnClickListener registers this activity on the
		 // TabHeader and on the Header.
		 if(v.getId()==R.id.tab_header_back||v.getId()==R.id.new_back){
			 finish();
		 }
	}
    
    
    /**
     * tabId is compared with the three tag strings, ignoring case. An unknown id adds no fragment
     * and leaves all three frames hidden.
     */
    public void setFragment(String tabId){
    	Common.println("setFragment:"+tabId);
    	FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		if (tabId.equalsIgnoreCase(unused)) {
			// A fragment that already exists is left in place, so its loaded data survives tab
			// switches. Only the first visit adds it.
			if (unusedFragment == null) {
				unusedFragment = new MyGrouponTicketsUnusedFragment();
				ft.replace(R.id.fra_unused, unusedFragment, unused);
			}
		} else if (tabId.equalsIgnoreCase(expried)) {
			if (expriedFragment == null) {
				expriedFragment = new MyGrouponTicketsExpiredFragment();
				ft.replace(R.id.fra_expired, expriedFragment, expried);
			}
		} else if (tabId.equalsIgnoreCase(history)) {
			if (historyFragment == null) {
				historyFragment = new MyGrouponTicketsHistoryFragment();
				ft.replace(R.id.fra_history, historyFragment, history);
			}
		}
		// This commits even when the transaction is empty. Allowing state loss lets the commit go
		// through after the activity's state has been saved, for example when called from
		// onActivityResult.
		ft.commitAllowingStateLoss();
		setViewVisibility(tabId);
    }
    
    /**
     * All frames are hidden first, so after a known tabId exactly one frame is visible.
     */
    private void setViewVisibility(String tabId){
    	unusedFra.setVisibility(View.GONE);
    	expriedFra.setVisibility(View.GONE);
    	historyFra.setVisibility(View.GONE);
    	
    	if(tabId.equalsIgnoreCase(unused)){
    		unusedFra.setVisibility(View.VISIBLE);
    	}else if(tabId.equalsIgnoreCase(expried)){
    		expriedFra.setVisibility(View.VISIBLE);
    	}else if (tabId.equalsIgnoreCase(history)){
    		historyFra.setVisibility(View.VISIBLE);
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Common.println("requestCode:"+requestCode+":resultCode:"+resultCode);
		// Request codes 3000 and 2000, each with result 1000, null the cached fragments so that
		// setFragment creates and replaces fresh ones.
		if(requestCode==3000){
            if(resultCode==1000){
            	
            	unusedFragment = null;
        		setFragment(unused);
            }
        }else if(requestCode==2000){
        	if(resultCode==1000){
            	unusedFragment = null;
            	expriedFragment = null;
        		// Example for request 2000: expired is rebuilt and shown, then unused is rebuilt
        		// and shown. The user ends on the unused frame with both lists new.
        		setFragment(expried);
        		setFragment(unused);
            }
        }
	}
}
