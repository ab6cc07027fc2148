/*
 * Collects and checks a phone number as the first registration step. On creation it reads an
 * optional "phone" extra, builds the title widget, wires the listeners and posts to
 * IS_MOBILE_CODE; that response sets ic and may hide the key step in registerTitle. Tapping next
 * or pressing done checks the number locally and then posts it to CHECK_PHONE_V2. An empty "err"
 * in that reply leads to next(), which opens one of three screens with request code 1000. A result
 * code of 1000 from that screen is passed on to this screen's caller, and this screen then
 * finishes.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页
 */
public class RegisterPhoneActivityV2 extends BaseActivity implements OnClickListener, OnEditorActionListener{
	private Header mHeader;
	private RewriteTextView next;
	/**
	 * Starts at 1 and changes only when IS_MOBILE_CODE returns result 1 with a parsable "ic".
	 * Whatever value it then holds is sent as the "ic" extra to the next screen.
	 */
	private int ic = 1;
	private LinearLayout lin;
	private RegisterTitle registerTitle;
	private MyEditText textPhone;
	private LoadingDialog dialog;
	/**
	 * getStringExtra can return null here, which is why getViews checks it with TextUtils.isEmpty
	 * before prefilling.
	 */
	private String phone="";
	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before getViews runs, because getViews uses it to prefill the phone field.
		phone=getIntent().getStringExtra("phone");
		setContentView(R.layout.user_register_phone_v2);
		// Must exist before getViews, which adds its title view into lin.
		registerTitle=new RegisterTitle(this);
		getViews();
		setOnClickLinstener();
		getIsCode();
	}
	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("注册");
		next=(RewriteTextView) this.findViewById(R.id.next);
		lin = (LinearLayout) findViewById(R.id.lin);
		lin.addView(registerTitle.getTitle());
		registerTitle.setPhoneSelect();
		textPhone=(MyEditText) findViewById(R.id.phone);
		if(!TextUtils.isEmpty(phone)){
			textPhone.setText(phone);
		}
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// After a failed IS_MOBILE_CODE request, this listener lets the user retry it.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getIsCode();
			}
		});
	}
	private void setOnClickLinstener() {
		next.setOnClickListener(this);
		mHeader.setLeftClickListener(this);
		textPhone.setOnEditorActionListener(this);
	}
	@Override
	public void onClick(View v) {
		// The header's left click reaches this method through setLeftClickListener; finishing here
		// sets no result for the caller.
		if(v.getId()==R.id.new_back){
			finish();
		}else if(v.getId()==R.id.next){
			checkPhone();
		}
		
	}
	
	/**
	 * 请求 获取邀请码
	 */
	private void getIsCode(){
		// On success the whole loading view is hidden (GONE). On a network error only the spinner
		// stops, so the retry listener stays reachable.
		mLoadingView.setShowLoading(true);
		Response.Listener<String> responseListener=new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Common.println("getIsCode:"+response);
				try {
					mLoadingView.setVisibility(View.GONE);
					JSONObject jsonObject = new JSONObject(response);
					// When result is 1, an "ic" other than 1 hides the key step. Any other result
					// hides it too. For example, ic=0 hides it, so next() skips
					// RegisterKeyActivityV2. A JSONException leaves both ic and the title
					// unchanged.
					int result=CheckCallback.checkHttpResult(RegisterPhoneActivityV2.this,jsonObject);
					if(result == 1){
						ic = jsonObject.getInt("ic");
						if(ic!=1){
							registerTitle.setKeyGone();
						}
					}else{
						registerTitle.setKeyGone();
					}
							
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		WebAPI.getInstance(RegisterPhoneActivityV2.this).requestPost(Constant.IS_MOBILE_CODE, new HashMap<String, String>(), responseListener, new Response.ErrorListener() 
		{
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mLoadingView.setShowLoading(false);
			}
		});
	}

	/**
	 * 校验手机号 经过后台验证
	 */
	private void checkPhone(){
	    CheckParams chekParams=new CheckParams(this);
	    // The request is sent only if the local check passes.
	    if(chekParams.isPhone(textPhone.getText().toString(), textPhone)){
	    	dialog = new LoadingDialog();
	    	dialog.progressDialogShowIsCancelable(RegisterPhoneActivityV2.this, "处理中...", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.progressDialogDismiss();
					// Cancelling by this tag drops the pending check, so its listeners are not
					// called after the user cancels.
					WebAPI.getInstance(RegisterPhoneActivityV2.this).cancelAllByTag(Constant.CHECK_PHONE_V2);
				}
			});
			Response.Listener<String> responseListener=new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try
					{
						dialog.progressDialogClose();
						JSONObject jsonObject = new JSONObject(response);
						int result = CheckCallback.checkHttpResult(RegisterPhoneActivityV2.this, jsonObject);
						if (result == 1) {
							// If "err" is absent, getString throws, the catch logs it and next()
							// is not called. A non-empty err is shown on the field, and an empty
							// one moves on.
							String err=jsonObject.getString("err");
							if(!TextUtils.isEmpty(err))
	                        	textPhone.setError(err);
							else
								next();
						}
					}catch (JSONException e){
					    e.printStackTrace();
					}
				}
			};
			Response.ErrorListener requestErrorListener=new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					dialog.progressDialogClose();
					Toast.makeText(RegisterPhoneActivityV2.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
				}
			};
			Map<String,String> param=new HashMap<String, String>();
			// "b" carries the raw field text, and "t" is sent as "1".
			param.put("b", textPhone.getText().toString());
			param.put("t", "1");//1手机号
			WebAPI.getInstance(RegisterPhoneActivityV2.this).requestPost(Constant.CHECK_PHONE_V2, param, responseListener,requestErrorListener);
	    }
	    
	}

	/**
	 * 下一步
	 */
	private void next() {
	 	  CheckParams chekParams=new CheckParams(this);
		 // The field is read and checked again here, because it could have changed while the
		 // request was running.
		 if(chekParams.isPhone(textPhone.getText().toString(), textPhone)){
			 // Checks run in order: key step visible, then info step visible, then the default
			 // RegisterActivityV2. Each screen gets the same phone, ic and request code 1000.
			 if(registerTitle.getKeyVisible()==View.VISIBLE){//邀请码
                  Intent intent=new Intent(RegisterPhoneActivityV2.this,RegisterKeyActivityV2.class);
                  intent.putExtra("phone", textPhone.getText().toString());
                  intent.putExtra("ic", ic);
                  startActivityForResult(intent, 1000);
			 }else{
				 if(registerTitle.getInfoVisible()==View.VISIBLE){//完善资料
					 Intent intent=new Intent(RegisterPhoneActivityV2.this,RegisterInfoActivityV2.class);
	                 intent.putExtra("phone", textPhone.getText().toString());
	                 intent.putExtra("ic", ic);
	                 startActivityForResult(intent, 1000);
				 }else{
					 Intent intent=new Intent(RegisterPhoneActivityV2.this,RegisterActivityV2.class);
	                 intent.putExtra("phone", textPhone.getText().toString());
	                 intent.putExtra("ic", ic);
	                 startActivityForResult(intent, 1000);
				 }
			 }
	     }
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent arg2) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			// Sends a D-pad down key to move focus on from the field.
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(this);
			checkPhone();
			break;
		}
		// Returns true for every action, including ones not handled above, so none falls through
		// to the default editor handling.
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself close the soft keyboard before normal handling.
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, not requestCode. A 1000 is passed up so callers can close in
		// turn, and other results keep this screen open.
		if(resultCode==1000){
		  setResult(1000);
		  finish();
		}
	}
}
