/*
 * A row of equal-weight tabs that are built only when initTabResources gets name and icon arrays
 * of the same length. Each tab's index is stored as its view tag. A click reports that index to
 * the listener, then gives that tab the focus colour, icon and background and gives every other
 * tab the unfocus ones. The three lists hold each tab's text, icon and container at the same index
 * as the arrays.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;

import java.util.ArrayList;
import java.util.List;

public class PriorityWidget extends LinearLayout implements View.OnClickListener{

	private LinearLayout layout_2;
	/**
	 * Default names, replaced by initTabResources; no tabs are built from them alone, because init
	 * also needs the icon arrays.
	 */
	private String[] mTabNames = {"直梯优先","扶梯优先","步梯优先"};
	private int[] mFocusIconId;
	private int[] mUnfocusIconId;
	private int mFocusTextColor,mUnfocusTextColor,mFocusBgId,mUnfocusBgId;
	private Context context;
	private List<TextView> mTextList = new ArrayList<TextView>();
	private List<ImageView> mImgViewList = new ArrayList<ImageView>();
	private List<View> mViewList =  new ArrayList<View>();
	private IOnTabClickListener mListener;
	
	public PriorityWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.tab_widget_v2, null);
		layout_2 = (LinearLayout) view.findViewById(R.id.tab_lin_v2);
		// setPadding takes raw pixels, so this padding does not scale with screen density.
		view.setPadding(24, 15, 24, 15);
		addView(view);
	}
	/**
	 * Appends to the lists and the layout without clearing them, so it expects to run once per
	 * widget.
	 */
	private void init(){
		for(int i=0; i<mTabNames.length; i++){
			View v = LayoutInflater.from(context).inflate(R.layout.tab_widget_item_v2,null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.weight = 1f;
			v.setLayoutParams(lp);
			TextView text = (TextView)v.findViewById(R.id.v2_widget_text);
			ImageView imgView = (ImageView)v.findViewById(R.id.v2_widget_img);
			imgView.setImageResource(mUnfocusIconId[i]);
			text.setText(mTabNames[i]);
			mTextList.add(text);
			mImgViewList.add(imgView);
			mViewList.add(v);
			v.setTag(i);
			// Every tab starts with this shared background rather than mUnfocusBgId or the unfocus
			// text colour; focus styling appears only after the first click.
			v.setBackgroundResource(R.drawable.red_box_radius_2);
			v.setOnClickListener(this);
			layout_2.addView(v);
		}
	}
	public void initTabResources(String[] tabNames,int[] focusIconID,int[] unfocusIconID,int focusTextColor,int unfocusTextColor,int focusBgID,int unfocusBgID,IOnTabClickListener listener){
		// Matching lengths keep index i valid in all three arrays; otherwise nothing is stored or
		// built and only a toast is shown.
		if(tabNames.length==focusIconID.length && tabNames.length==unfocusIconID.length){
			mListener = listener;
			mTabNames = tabNames;
			mFocusIconId = focusIconID;
			mUnfocusIconId = unfocusIconID;
			mFocusTextColor = focusTextColor;
			mUnfocusTextColor = unfocusTextColor;
			mFocusBgId = focusBgID;
			mUnfocusBgId = unfocusBgID;
			init();
		}else
			Toast.makeText(context, "初始化参数非法", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the index set in init; clicking the second tab gives 1.
		int tag = Integer.parseInt(v.getTag().toString());
		// The listener is called before the tabs are restyled.
		mListener.tabClick(tag);
		for(int i=0; i<mTextList.size(); i++){
			if(i == tag){
				mTextList.get(i).setTextColor(mFocusTextColor);
				mImgViewList.get(i).setImageResource(mFocusIconId[i]);
				mViewList.get(i).setBackgroundResource(mFocusBgId);
			}else{
				mTextList.get(i).setTextColor(mUnfocusTextColor);
				mImgViewList.get(i).setImageResource(mUnfocusIconId[i]);
				mViewList.get(i).setBackgroundResource(mUnfocusBgId);
			}
		}
	}

	public interface IOnTabClickListener{
		void tabClick(int index);
	}
}
