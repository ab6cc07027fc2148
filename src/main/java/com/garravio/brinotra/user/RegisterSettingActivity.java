/*
 * Drives one registration screen: it reads the phone from the launching intent and shows a step
 * title, a VipCardSetting form and, when the stored settings enable it, an image check. Pressing
 * next, or opening the screen when setting.isOpenCardPhoneSelectCRM() is true, runs selectCard,
 * which branches on the stored "mt" value. That value leads either to a direct server check, or to
 * a card lookup whose hit opens the bind screen and whose miss falls back to the check. A passed
 * check leads to next(), which opens RegisterActivityV3 or registers and opens the card according
 * to "hap".
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.SuggestActivity;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.util.RegisterUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.ImageVerifyViewV2;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSettingActivity extends BaseActivity implements View.OnClickListener{
	/*控件*/
	private Header mHeader;
	private RewriteTextView next;
	private TextView explain;//顶部文本
	/*网络*/
	private LoadingDialog checkDialog;//加载进度框
	/*变量*/
	private String phone = "";// 输入的手机号
	private RegisterTitleV3 registerTitle;
	/*添加*/
	private LinearLayout lin,settingLin;
	private VipCardSetting setting;
	// 图片验证码
	private ImageVerifyViewV2 mVerifyView = null;
	private boolean hasImageVerify = false;
	private MallConfigDB mMallDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_register_setting);
		// Must be built before getViews, which adds its title view to lin and highlights the info
		// step.
		registerTitle = new RegisterTitleV3(this);
		phone = getIntent().getStringExtra("phone");
		getViews();
		setOnClickLinstener();
		// Creates setting; the isOpenCardPhoneSelectCRM check below and every later selectCard
		// call depend on it.
		getSettingView();
		if(setting.isOpenCardPhoneSelectCRM()){
			selectCard();
		}
	
	}
	
	/**
	 * 获取控件
	 */
	private void getViews(){
		mHeader = (Header) findViewById(R.id.header);
		explain = (TextView) findViewById(R.id.explain);
		mHeader.setHeaderText("注册");
		next = (RewriteTextView) findViewById(R.id.next);		
		lin = (LinearLayout) findViewById(R.id.lin);
		lin.addView(registerTitle.getTitle());
		settingLin = (LinearLayout) findViewById(R.id.setting_lin);
		/**刷新验证码**/
		JSONObject jsonObject = new MallSettingDB(this).getMallSetting();
		Common.println("devuser - MallSettingDB - " + jsonObject);
	    // optInt yields 0 for a missing key, so the image check is on only when settings exist and
	    // "nci" is exactly 1; otherwise mVerifyView stays null.
	    hasImageVerify = jsonObject != null && jsonObject.optInt("nci") == 1;
	    if(hasImageVerify){
	        ImageVerifyViewV2.setMallId(Integer.valueOf(Common.getMid(this)));
	        mVerifyView = (ImageVerifyViewV2) findViewById(R.id.login_img_verify_view);
	        mMallDb = new MallConfigDB(this);
	        mVerifyView.setVisibility(View.VISIBLE);
	    }
		registerTitle.setInfoSelect();
	}
	
	/**
	 * 设置监听
	 */
	private void setOnClickLinstener()
	{
		next.setOnClickListener(this);
		mHeader.setLeftClickListener(this);
		// settingLin and lin are registered as well, but onClick matches neither of their ids, so
		// taps on them do nothing.
		settingLin.setOnClickListener(this);
		lin.setOnClickListener(this);
	}
	
	/** 设置点击事件 */
	public void onClick(View v)
	{
		if(v.getId() == R.id.new_back){
			finish();
		}
		
		else if(v.getId() == R.id.next){
			selectCard();
		}
	}
	
	/**
	 * 获取添加的设置view
	 */
	private void getSettingView(){
		setting = new VipCardSetting(this);
		settingLin.addView(setting.getView(true,phone));
	}
	
	/**
	 * 查询用户会员卡
	 */
	private void selectCard(){
		// Read once up front; only the mt 2 and mt 3 lookups use it.
		String IDCard = setting.getIDCard();
		JSONObject jsonObject = new MallSettingDB(this).getMallSetting();
		// Settings are read again from the database on every call rather than kept from getViews.
		if (jsonObject == null)
			Toast.makeText(this, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
		else{
			String act = jsonObject.optString("act");
			if(!TextUtils.isEmpty(act)){
				explain.setVisibility(View.VISIBLE);
				explain.setText(act);
			}
			else
				explain.setVisibility(View.GONE);
			// Any value other than 1, 2 or 3, including 0 or a missing key, only updates the
			// explain text and sends nothing.
			int mt = jsonObject.optInt("mt");//mt 短信验证类型
			Common.println("mt:" + mt);
			//mt==0 无短信验证  mt==1会员卡查询时验证 mt==2会员卡未查到时验证 mt==3任意一个验证通过即可 
			if (mt == 1)
				checkingParameter();
			else if (mt == 2) 
				new VipCardUtil(this).getUserVipCardInfoByCardID(IDCard, new VipCardUtil.SelectVipCardListener() {
					/**
					 * 查询结束回调
					 */
					@Override
					public void onSelectVipCardListener(JSONArray data) {
						// A null or empty result means no card was found, so the flow falls back
						// to the server check; a hit hands the records as a JSON string to the
						// bind screen under request code 1000.
						if(data == null || data.length() == 0)
							checkingParameter();
						else{
							Intent intent = new Intent(RegisterSettingActivity.this,UserVipCardBindActivity.class);
							intent.putExtra("data",data.toString());
							intent.putExtra("phone",phone);
							startActivityForResult(intent, 1000);
						}
					}
				});
			else if (mt == 3)
				new VipCardUtil(this).getUserVipCardInfoByPhoneAndCardID(phone, IDCard, new VipCardUtil.SelectVipCardListener() {
					@Override
					public void onSelectVipCardListener(JSONArray data) {
						// Same handling as the card-ID lookup; only the query differs, matching on
						// the phone as well as IDCard.
						if(data == null || data.length() == 0)
							checkingParameter();
						else{
							Intent intent = new Intent(RegisterSettingActivity.this,UserVipCardBindActivity.class);
							intent.putExtra("data",data.toString());
							intent.putExtra("phone",phone);
							startActivityForResult(intent, 1000);
						}
					}
				});
		}
	}
	
	/**
	 * CRM收集完信息前先验证
	 */
	private void checkingParameter(){
		// A new dialog is made per call; cancelling it only dismisses it, and the request below
		// still runs and can still reach next().
		checkDialog = new LoadingDialog();
		checkDialog.progressDialogShowIsCancelable(RegisterSettingActivity.this, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				checkDialog.progressDialogDismiss();
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		// The whole form goes to the server as one string under "mcSetting".
		String data = setting.getValues(phone);
		params.put("mcSetting", data);
		WebAPI.getInstance(this).requestPost(Constant.CHECK_PARAMERTER,
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						checkDialog.progressDialogDismiss();
						try {
							JSONObject jsonobject = new JSONObject(response);
							// next() runs only when checkHttpResult returns 1; any other result or
							// an unparsable body leaves the user on this screen.
							if (CheckCallback.checkHttpResult(RegisterSettingActivity.this, jsonobject) == 1){
								next();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the dialog is closed and the flow stops here.
						checkDialog.progressDialogDismiss();
					}
				});	
	}
	
	/*************************************************** 下一步 ******************************************************/
	
	/**
	 * 进入下一步：填写信息或直接注册开卡
	 */
	private void next(){
		// 验证图文验证码
		JSONObject jsonObject = new MallSettingDB(this).getMallSetting();
		if (jsonObject == null) 
			Toast.makeText(this, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
		else{
			// The image check applies only when the verify view is shown; otherwise the code
			// goes straight to registration.
			if(hasImageVerify){
				// mVerifyView is set only when "nci" was 1 in getViews, which is when
				// hasImageVerify is true.
				if(!mVerifyView.getImgVerifyResult()){
					Toast.makeText(this, "图片验证错误。", Toast.LENGTH_LONG).show();
					return;
				}
			}
			String data = setting.getValues(phone);
			int hap = jsonObject.optInt("hap");//验证才能填写信息
			// With "hap" 1 the user moves on to RegisterActivityV3 with the form data; any other
			// value records the register action and registers and opens the card directly, passing
			// an empty string as the second argument.
			if(hap == 1){
				Intent intent = new Intent(RegisterSettingActivity.this,RegisterActivityV3.class);
				intent.putExtra("data",data);
				intent.putExtra("phone",phone);
				startActivityForResult(intent, 1000);
			}
			else{
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserRegeister , getLocalClassName());
				new RegisterUtil(this).userRegisterAndOpenCard(phone, "", data);
			}
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data2) {
		super.onActivityResult(requestCode, resultCode, data2);
		// Only resultCode is tested, so any child returning 1000, whatever the request code, also
		// closes this screen and passes 1000 up.
		if(resultCode == 1000){
			setResult(1000);
			finish();
		}
		else if(resultCode == SuggestActivity.SUGGEST_RESULT)
			setting.setSuggestText(data2.getIntExtra("id", 0), data2.getStringExtra("data"));
	}
}
