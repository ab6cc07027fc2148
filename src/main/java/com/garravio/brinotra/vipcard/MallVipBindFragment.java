/*
 * Presents a membership card binding form whose rows are shown or hidden by BindVipCardConfig,
 * collects the visible fields into a map and posts it to the bind endpoint, returning the server's
 * sr, wr and wu values to the host activity with result code CARD_BIND. When the activity is
 * created, the views are looked up, a server query decides whether the verification-code row
 * appears, and click listeners are attached. Requesting a code binds SMSService so a result it
 * reports is written into the code field, then posts the phone number; on success a 60-second
 * background countdown drives the button label through a Handler. The visibility of each row is
 * the shared state that decides both which fields bind() checks and which keys it sends.
 */
package com.garravio.brinotra.vipcard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.BindVipCardConfig;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallVipBindFragment extends Fragment implements View.OnClickListener {
	/**
	 * Result code passed to setResult together with the sr, wr and wu extras after a successful
	 * bind.
	 */
	public static final int CARD_BIND = 600;
	private Activity mActivity;
	private RelativeLayout sexRel;
	private RelativeLayout codeRel;
	private EditText codeInput;
	private TextView getCodeBtn;
	private EditText nameInput;
	private EditText phoneInput;
	private EditText permitInput;
	private TextView sexMrInput;
	private TextView sexMsInput;
	private EditText cardNumberInput;
	private LinearLayout bindCardLin;
	private LoadingDialog dialog;
	private View view;
	private LinearLayout nameLin;
	private LinearLayout phoneLin;
	private LinearLayout permitLin;
	private LinearLayout birthdayLin;
	private LinearLayout cardNumberLin;
	private TextView birthdayInput;
	/**
	 * 1 means the Mr option and 2 the Ms option; getViews replaces the initial 0 from stored user
	 * data, and clicks change it afterwards.
	 */
	private int sex = 0;
	private DatePickerUtil dateUtil;
	private Drawable unselectedDrawable;
	private Drawable selectedDrawable;
	/**
	 * Date the picker opens at; getViews presets it to 1985, 1, 1 and the date listener overwrites
	 * it with each choice.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Set once getCode binds SMSService, so onDestroy unbinds only a connection that was actually
	 * made.
	 */
	private boolean serviceBound = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Kept in a field because getViews looks up every child from it later, in
		// onActivityCreated.
		view = inflater.inflate(R.layout.mall_vip_bind_v3, container, false);
		mActivity =  getActivity();
		dateUtil = new DatePickerUtil(mActivity);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getViews must run first: getIsCode reads phoneLin's visibility, and setOnClickListener
		// uses the views that getViews assigns.
		getViews();
		getIsCode();
		setOnClickListener();
	}
	
	/**
	 * 获得布局对象
	 */
	private void getViews() {
		codeRel = (RelativeLayout)view.findViewById(R.id.code_layout);
		codeInput = (EditText)view.findViewById(R.id.code_input);
		getCodeBtn = (TextView)view.findViewById(R.id.get_code);
		
		/**
		 * 姓名
		 */
		nameLin = (LinearLayout)view.findViewById(R.id.name_lin);
		nameInput = (EditText)view.findViewById(R.id.name_input);
		if(!BindVipCardConfig.isShowName(mActivity))
		{
			nameLin.setVisibility(View.GONE);
		}
		
		/**
		 * 电话
		 */
		phoneLin = (LinearLayout)view.findViewById(R.id.phone_lin);
		phoneInput = (EditText)view.findViewById(R.id.phone_input);
		// Hiding the phone row also hides the code row and its button, and getIsCode never shows
		// them again while the phone row is gone.
		if(!BindVipCardConfig.isShowPhone(mActivity)){
			phoneLin.setVisibility(View.GONE);
			getCodeBtn.setVisibility(View.GONE);
			codeRel.setVisibility(View.GONE);
		}
		/**
		 * 证件
		 */
		permitLin = (LinearLayout)view.findViewById(R.id.permit_lin);
		permitInput = (EditText)view.findViewById(R.id.permit_input);
		if(!BindVipCardConfig.isShowPermit(mActivity))
		{
			permitLin.setVisibility(View.GONE);
		}
		/**
		 * 生日
		 */
		birthdayLin = (LinearLayout)view.findViewById(R.id.birthday_lin);
		birthdayInput = (TextView)view.findViewById(R.id.birthday_input);
		if(!BindVipCardConfig.isShowBirthday(mActivity)){
			birthdayLin.setVisibility(View.GONE);
		}
		
		/**
		 * 卡号
		 */
		cardNumberLin = (LinearLayout)view.findViewById(R.id.card_number_lin);
		// The card number row has no config check, so it keeps its layout visibility, and bind()
		// requires it whenever it is visible.
		cardNumberInput = (EditText)view.findViewById(R.id.card_number_input);
		
		/**
		 * 性别
		 */
		sexRel = (RelativeLayout)view.findViewById(R.id.sex_rel);
		sexMrInput = (TextView)view.findViewById(R.id.sex_mr_input);
		sexMsInput = (TextView)view.findViewById(R.id.sex_ms_input);
		if(!BindVipCardConfig.isShowSex(mActivity)){
			sexRel.setVisibility(View.GONE);
		}
		
		bindCardLin = (LinearLayout)view.findViewById(R.id.bind_card_lin);
		//性别回显
		String mSex = UserData.getUserSex(mActivity);
		Common.println("sexsex:"+mSex);
		// Bounds are set here because setCompoundDrawables draws each drawable at its own bounds,
		// which would otherwise be empty.
		unselectedDrawable = getResources().getDrawable(R.drawable.btn_unselected);
		unselectedDrawable.setBounds(0, 0, unselectedDrawable.getIntrinsicWidth(), unselectedDrawable.getIntrinsicHeight());
		selectedDrawable = getResources().getDrawable(R.drawable.btn_selected);
		selectedDrawable.setBounds(0, 0, selectedDrawable.getIntrinsicWidth(), selectedDrawable.getIntrinsicHeight());
		if(!TextUtils.isEmpty(mSex)){
			if(mSex.equals("1")){
				sexMrInput.setCompoundDrawables(selectedDrawable, null, null, null);
				sexMsInput.setCompoundDrawables(unselectedDrawable, null, null, null);
				sex = 1;
			}else{
				sexMrInput.setCompoundDrawables(unselectedDrawable, null, null, null);
				sexMsInput.setCompoundDrawables(selectedDrawable, null, null, null);
				sex = 2;
			}
		}else{//没有性别信息时默认为先生
			sexMrInput.setCompoundDrawables(selectedDrawable, null, null, null);
			sexMsInput.setCompoundDrawables(unselectedDrawable, null, null, null);
			sex = 1;
		}
		 // Default date shown by the picker until the user picks one; the birthday text itself
		 // stays empty until then.
		 mYear = 1985;
		 mMonth = 1;
		 mDay = 1;
		birthdayInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDateDialog();
			}
		});
	}
	
	/**
	 * 设置点击监听
	 */
	private void setOnClickListener(){
		bindCardLin.setOnClickListener(this);
		sexMrInput.setOnClickListener(this);
		sexMsInput.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
	}
	
	/**
	 * Posts an empty parameter map. Only when the response has "m" equal to 1 does it change
	 * anything: an "iv" of 1 shows the code row if the phone row is visible, and any other value
	 * hides it. A failed request or an unparseable response leaves visibility as getViews set it.
	 */
	private void getIsCode() {
		WebAPI.getInstance(mActivity).requestPost(Constant.VIP_REGISTER_IS_CODE,new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					int m = jsonObject.optInt("m");
					if (m == 1) {
						int iv = jsonObject.optInt("iv");
						if (iv == 1 && phoneLin.getVisibility() == View.VISIBLE) {
							// The code row is shown only while the phone field is shown, since
							// the code is sent to that number.
							getCodeBtn.setVisibility(View.VISIBLE);
							codeRel.setVisibility(View.VISIBLE);
						} else {
							getCodeBtn.setVisibility(View.GONE);
							codeRel.setVisibility(View.GONE);
						}
						if(codeRel.getVisibility() == View.VISIBLE){
							Common.println("codeRel Visibility ========= VISIBLE");
						}else {
							Common.println("codeRel Visibility ========= GONE");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error: " + error);
			}
		});
	}
	/**
	 * 倒计时
	 */
	private void countdown() {
		// The flag stops a second thread from starting if a code is requested again mid-countdown;
		// only the COUNTDOWN_STOP branch of the handler clears it.
		if (countdownRunning) {
			return;
		}
		countdownRunning = true;
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Each pass sleeps one second, decrements countdownSeconds and sends
				// COUNTDOWN_START, so starting from 60 the first label shows 59. When the count
				// reaches 0, it is reset to 60 for the next run, and a STOP message replaces the
				// START one, ending the loop.
				boolean bool = true;
				while(bool){ 
					
					Message msg = handler.obtainMessage();
					msg.what = COUNTDOWN_START;
					try {
						Thread.sleep(1000);
						countdownSeconds--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(countdownSeconds == 0){
						bool = false;
						countdownSeconds = 60;
						msg = handler.obtainMessage();
						msg.what = COUNTDOWN_STOP;
					}
					handler.sendMessage(msg);
				}
			}
    	}).start();
	}
	
	/**
	 * The countdown thread must not touch views, so it only sends messages here. START disables
	 * the button and shows the remaining seconds; STOP restores the label, re-enables the button
	 * and clears countdownRunning.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case COUNTDOWN_START:
					getCodeBtn.setEnabled(false);
					getCodeBtn.setText(countdownSeconds + "秒");
					break;
				case COUNTDOWN_STOP:
					getCodeBtn.setText("获取验证码");
					getCodeBtn.setEnabled(true);
					countdownRunning = false;
					break;
			}
		}
	};
	/**
	 * Message codes used between the countdown thread and the handler; only their being distinct
	 * matters.
	 */
	private static final int COUNTDOWN_START = 3;
	private static final int COUNTDOWN_STOP = 4;
	int countdownSeconds = 60;
	private boolean countdownRunning = false;
	
	@Override
	public void onDestroy() {
		if (serviceBound) {
			mActivity.unbindService(conn);
			serviceBound = false;
		}
		super.onDestroy();
	}
	SMSService msgService;//短信取值服务类
	/**
	 * On connection, a listener is registered that writes the service's result into the code field
	 * and moves the cursor to its end. Disconnection does nothing, so msgService keeps its last
	 * value.
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			msgService = ((SMSService.MsgBinder)service).getService();
			msgService.setOnServiceResultListener(new OnServiceResultListener() {
				@Override
				public void onResult(String result) {
					codeInput.setText(result);
					//将光标移到内容后面
					codeInput.setSelection(result.length());
				}
			});
		}
	};
	
	/**
	 * 绑定会员卡
	 */
	private void bind() {
		//获取控件内容
		String strName = nameInput.getText().toString();
		String strPhone = phoneInput.getText().toString();
		String strPermit = permitInput.getText().toString();
		String strCardNamber = cardNumberInput.getText().toString();
		String strBirthday = birthdayInput.getText().toString().trim();
		// 验证码
		String strCode = codeInput.getText().toString();

		// Visible rows are checked in the order sex, name, phone, code, permit, card number,
		// birthday. The first visible empty field gets an error, and the method returns before any
		// request or dialog. Hidden rows add no key. For example, with the name row hidden and the
		// phone row visible but empty, only the phone error appears and nothing is sent.
		Map<String, String> map = new HashMap<String, String>();
		if(sexRel.getVisibility() ==RelativeLayout.VISIBLE){
			map.put("g", "" + sex);
		}
		if(nameLin.getVisibility() == RelativeLayout.VISIBLE){
			if(TextUtils.isEmpty(strName)){
				nameInput.setError("姓名不能为空");
				return;
			}else{
				map.put("n", "" + strName);
			}
		}
		if(phoneLin.getVisibility()== RelativeLayout.VISIBLE){
			if(TextUtils.isEmpty(strPhone)){
				phoneInput.setError("电话号码不能为空");
				return;
			}else{
				map.put("t", "" + strPhone);
			}
		}
		if(codeRel.getVisibility() == RelativeLayout.VISIBLE){
			// Only an exactly empty string is rejected here, unlike the TextUtils checks on the
			// other fields.
			if("".equals(strCode)){
				codeInput.setError("验证码不能为空!");
				return;
			}else{
				map.put("v", "" + strCode);
			}
		}
		if(permitLin.getVisibility()== RelativeLayout.VISIBLE){
			if(TextUtils.isEmpty(strPermit)){
				permitInput.setError("证件号码不能为空");
				return;
			}else{
				map.put("c", "" + strPermit);
			}
		}
		/**
		 * 卡号
		 */
		if(cardNumberLin.getVisibility()== RelativeLayout.VISIBLE){
			if(TextUtils.isEmpty(strCardNamber)){
				cardNumberInput.setError("卡号不能为空");
				return;
			}else{
		 		map.put("cn", "" + strCardNamber);
			}
		}
		/**
		 * 生日
		 */
		if(birthdayLin.getVisibility()== RelativeLayout.VISIBLE){
			if(TextUtils.isEmpty(strBirthday)){
				birthdayInput.setError("生日不能为空!");
				return;
			}else{
				// The trimmed picker text is reformatted to yyyy-MM-dd by Common.formatDate; an
				// empty result is treated as an unusable date and reported on the birthday field.
				strBirthday = Common.formatDate(strBirthday, "yyyy-MM-dd");
				if(TextUtils.isEmpty(strBirthday)){
					birthdayInput.setError("正确的日期格式 1900-01-01");
					return;
				}else{
					birthdayInput.requestFocus();
					birthdayInput.setFocusable(true);
					birthdayInput.setError(null, null);
				}
				map.put("b", "" + strBirthday);
			}
		}
		
		// The dialog is shown only after validation has passed, so the early returns leave nothing
		// open; the success and error listeners both close it.
		dialog = new LoadingDialog();
		dialog.progressDialogShow(mActivity, "正在绑定...");
		
		// Records the bind attempt, using the fragment's class name with the "class " prefix
		// removed.
		Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MallCardBindCardAdd, this
				.getClass().toString().replace("class ", ""));
		
		WebAPI.getInstance(mActivity).requestPost(Constant.BIND_VIP_CARD, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dialog.progressDialogClose();
						Common.println(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// getInt throws if "m" is absent, and the catch below only logs it,
							// after the dialog has already closed. A value of 1 finishes the
							// activity with the result extras; any other value is passed to
							// CheckCallback.Toast.
							if (jsonObject.getInt("m") == 1) {
								Toast.makeText(mActivity, "恭喜您，绑定会员卡成功！", Toast.LENGTH_SHORT).show();
								String sr = jsonObject.optString("sr");
								String wr = jsonObject.optString("wr");
								String wu = jsonObject.optString("wu");
								Intent intent = new Intent();
								intent.putExtra("sr", sr);
								intent.putExtra("wr", wr);
								intent.putExtra("wu", wu);
								mActivity.setResult(CARD_BIND,intent);
								mActivity.finish();
							}else{
								CheckCallback.Toast(mActivity, jsonObject);
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.progressDialogClose();
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		// The keyboard is closed on every click before the click is dispatched by view id.
		SystemInfoUtil.closeBoard(mActivity);
		if (v.getId() == R.id.bind_card_lin) {
			bind();
		} else if (v.getId() == R.id.new_back) {
			mActivity.finish();
		}else if(v.getId()== R.id.sex_mr_input){
			sex = 1;
			sexMrInput.setCompoundDrawables(selectedDrawable, null, null, null);
			sexMsInput.setCompoundDrawables(unselectedDrawable, null, null, null);
		}else if(v.getId()==R.id.sex_ms_input){
			sex = 2;
			sexMrInput.setCompoundDrawables(unselectedDrawable, null, null, null);
			sexMsInput.setCompoundDrawables(selectedDrawable, null, null, null);
		}else if(v.getId() == R.id.get_code){
			getCode();
		}
	}
	/**
	 * 获取验证码
	 */
	private void getCode(){
		// If the phone check fails, the method returns without binding the service or sending a
		// request.
		CheckParams checkParams = new CheckParams(mActivity);
		if (!checkParams.isPhoneNumber(phoneInput.getText().toString())) {
			return;
		}else{
			Intent intent = new Intent(mActivity, SMSService.class);
			// BIND_AUTO_CREATE creates the service if needed. Each successful call binds again
			// with the same conn, and the serviceBound flag lets onDestroy unbind.
			mActivity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
			serviceBound = true;
			Map<String,String> map = new HashMap<String,String>();
			map.put("b", phoneInput.getText().toString());
			// Posts the phone under "b" with a fixed "ct" of 4; the countdown starts only when
			// CheckCallback.checkHttpResult returns 1.
			map.put("ct", "" + 4);
			WebAPI.getInstance(mActivity).requestPost(Constant.REGISTER_KEY_V3, map, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							Common.println(arg0);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(arg0);
								if (CheckCallback.checkHttpResult(mActivity,
										jsonObject) == 1) {
									countdown();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Common.println("error: " + error.getMessage());
						}
					});
		}
	}
	/**
	 * Writes the chosen date without zero padding, for example 1990, 3, 7 becomes "1990-3-7",
	 * which bind() later reformats. It also clears any earlier birthday error.
	 */
	DatePickerUtil.OnDateChangedListener onDateChangedListener = new DatePickerUtil.OnDateChangedListener() {
		@Override
		public void onDateTimeChanged(int year, int month, int day) {
			mYear = year;
			mMonth = month;
			mDay = day;
			birthdayInput.setText(new StringBuilder().append(mYear).append("-")
					.append(mMonth).append("-").append(mDay));
			birthdayInput.requestFocus();
			birthdayInput.setFocusable(true);
			birthdayInput.setError(null, null);
		}
	};
	
	/**
	 * Passes the stored fields so the picker reopens at the last chosen date, or at 1985, 1, 1
	 * before any choice.
	 */
	private void showDateDialog() {
		dateUtil.shareDialog(mYear, mMonth, mDay);
		dateUtil.setOnDateChangedListener(onDateChangedListener);
	}
}
