/*
 * Collects the user's community name during registration, offering server suggestions as the user
 * types, then passes phone, ic, key and the typed community on to RegisterActivityV2. onCreate
 * reads phone, ic and key from the launching intent, then wires the views after setContentView. A
 * text change that differs from the last picked suggestion (cilckStr) rebuilds the suggestion list
 * through suggest, and picking an item writes its "rname" back into the field. A result code of
 * 1000 from the next screen is passed back up and closes this one.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterInfoActivityV2 extends BaseActivity implements
	View.OnClickListener,TextView.OnEditorActionListener,TextWatcher{
	private Header mHeader;
	/**
	 * The default of 1 is overwritten in onCreate by the "ic" extra, which falls back to 0 when
	 * the extra is absent.
	 */
	private int ic = 1;
	private String phone;
	private RegisterTitle registerTitle;
	private LinearLayout lin;
	private RewriteTextView next;
	private EditText textCommunity;
	/**
	 * Holds the name last picked from the list, so the text change fired by setText(cilckStr) in
	 * onItemClick does not start another suggestion request.
	 */
	private String cilckStr = "";
	private LinearLayout mList;
	private RegisterInfoSuggestAdapter mAdapter; 
	private ArrayList<JSONObject> arrayList;
	private String key = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_info_v2);
		ic = getIntent().getIntExtra("ic", 0);
		phone = getIntent().getStringExtra("phone");
		key = getIntent().getStringExtra("key");
		// Must exist before getViews, which adds its title view to lin.
		registerTitle = new RegisterTitle(this);
		getViews();
		setOnClickLinstener();
	}
	private void getViews(){
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("注册");
		
		next = (RewriteTextView) findViewById(R.id.next);
		
		lin = (LinearLayout) findViewById(R.id.lin);
		lin.addView(registerTitle.getTitle());
		mList = (LinearLayout) findViewById(R.id.search_list);
		registerTitle.setInfoSelect();
		textCommunity = (EditText) findViewById(R.id.community);
		// Only ic == 1 keeps the key step in the title; any other value calls setKeyGone.
		if(ic!=1)
		registerTitle.setKeyGone();
		
	}
	private void setOnClickLinstener(){
		next.setOnClickListener(this);
		mHeader.setLeftClickListener(this);
		textCommunity.setOnEditorActionListener(this);
		textCommunity.addTextChangedListener(this);
		mList.setOnClickListener(this);
		lin.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Back closes the screen without setting a result.
		if(v.getId() == R.id.new_back){
			finish();
		}else if(v.getId() == R.id.next){
			next();
			
		}else if(v.getId() == R.id.lin){
			mList.setVisibility(View.GONE);
		}
	}
	/**
	 * Sends the community text exactly as typed, which may be empty or not taken from the list;
	 * request code 1000 pairs with onActivityResult below.
	 */
	private void next(){
		Intent intent = new Intent(this,RegisterActivityV2.class);
		intent.putExtra("phone", phone);
		intent.putExtra("ic", ic);
		intent.putExtra("key", key);
		intent.putExtra("community", textCommunity.getText().toString());
		startActivityForResult(intent, 1000);
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
		// NEXT moves focus with a synthetic D-pad down key; DONE hides the keyboard and proceeds
		// as the Next button does. Returning true consumes every action, including unhandled ones.
		switch (actionId) {

		case EditorInfo.IME_ACTION_NEXT:
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;

		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(this);
			// 执行点击事件
			next();
			break;

		default:
			break;
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean is = false;
		// Back first closes a visible suggestion list; only when the list is hidden does the press
		// reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mList.getVisibility() == View.VISIBLE) {
			mList.setVisibility(View.GONE);
			is = true;
		} else {
			is = super.onKeyDown(keyCode, event);
		}
		return is;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself hide the soft keyboard.
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}
	@Override
	public void afterTextChanged(Editable arg0) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Common.println("cilckStr:"+cilckStr+":s:"+s);
		// Example: after picking "A", setText fires this with s = "A", equal to cilckStr, so the
		// list stays hidden; typing "AB" differs and requests again. Empty text always hides the
		// list.
		if (!TextUtils.isEmpty(s)&&!cilckStr.equals(s.toString())) {
			suggest(s.toString());
		} else {
			mList.setVisibility(View.GONE);
		}
	}
	private void suggest(String keyWord){//社区
		// Each call drops the previous list view and adapter and starts a fresh request, sending
		// the keyword under "n".
		mList.removeAllViews();
		arrayList = new ArrayList<>();
		mAdapter = new RegisterInfoSuggestAdapter(this, arrayList);
		
		Map<String, String> params = new HashMap<>();
		params.put("n", keyWord);
		View view = new PullToRefresh(this).getView(Constant.COMMUNITY_SUGGEST, params,arrayList, mAdapter,
		        new PullToRefresh.IPullToRefreshListener() {
		            @Override
		            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		                    long arg3) {
		                // arg2 indexes arrayList, which onDataLoaded has replaced with the loaded
		                // rows.
		                JSONObject object = arrayList.get(arg2);
	                    cilckStr = object.optString("rname");
		                textCommunity.setText(cilckStr);
		                textCommunity.setSelection(cilckStr.length());
	                 	mList.setVisibility(View.GONE);   
		            }
		            @Override
		            public void onDataLoaded(JSONObject jsonObject,
		                    ArrayList<JSONObject> mArrayList) {
		                // Rebinds the field so later item clicks read the list the adapter shows.
		                arrayList = mArrayList;
		                Common.println(":::::::::::"+String.valueOf(arrayList));
		                if (arrayList != null && arrayList.size() > 0) {
		                    mList.setVisibility(View.VISIBLE);	                    
		                    // The list spans the full width and the height below the Next button's
		                    // top, less 20 px; with a height of 1920 and next.getTop() of 400 it
		                    // is 1500 tall, pinned to the bottom.
		                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Common.getWidth(RegisterInfoActivityV2.this), Common.getHeight(RegisterInfoActivityV2.this)-next.getTop()-20);
		        			lp.gravity = Gravity.BOTTOM;
		        			mList.setLayoutParams(lp);
		                } else {
		                	mList.setVisibility(View.GONE);
		                }
		            }
		        });
		mList.addView(view);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1000 means registration finished further on, so it is passed back and this screen
		// closes too.
		if(resultCode == 1000){
			setResult(1000);
			finish();
		}
	}
}
