/*
 * Runs the phone-number step of registration. The user enters a phone number and, when the server
 * asks for it, requests and types an SMS code. On next, the activity checks the code, checks
 * whether the phone already belongs to a user, and, depending on the local mall settings, looks up
 * membership cards by phone before opening one of two follow-up registration screens. A bound
 * SMSService writes incoming codes into the code field. After a code is sent, a background thread
 * counts down 60 seconds through a handler that drives the get-code button. Result code 1000 from
 * any child screen is passed back and this screen finishes.
 */
package com.garravio.brinotra.user;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.user.VipCardUtil.SelectVipCardListener;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.RegisterPactWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneActivityV3 extends BaseActivity implements OnClickListener {
	public static final int CHECK_KEY = 5;
	/**
	 * Each dialog is created fresh per request; its cancel click dismisses it and cancels pending
	 * requests whose tag is that request's constant.
	 */
	private LoadingDialog getCodeDialog, checkCodeDialog, checkPhoneDialog;
	private RelativeLayout codeRel;
	private EditText editCode;
	private TextView getCode;// 获取动态码
	private RewriteTextView next;// 下一步
	private LinearLayout lin, pactLin;
	private TextView pactText;
	private RegisterTitleV3 registerTitle;
	private LoadingView mLoadingView;
	private Header mHeader;
	SMSService msgService;
	private TextView userPrompt;
	private MyEditText textPhone;
	/**
	 * Set from the server in getIsCode; stays 1 if the reply cannot be parsed. onClick decides by
	 * the code row's visibility, which follows this value.
	 */
	private int ic = 1; // 是否填写验证码，1填，否则不填
	/**
	 * Overwritten from the "mt" setting in getOnlyCode; card lookup happens only when both "roc"
	 * and "mt" are 1.
	 */
	private int mt = 1; // 为1时按手机号查询会员卡
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_phone_v3);
		Intent intent = new Intent(RegisterPhoneActivityV3.this,
				SMSService.class);
		// Bound here and unbound in onDestroy, so the connection lives exactly as long as the
		// activity.
		bindService(intent, conn, Service.BIND_AUTO_CREATE);
		// Must exist before getViews, which adds its title view to the layout.
		registerTitle = new RegisterTitleV3(RegisterPhoneActivityV3.this);
		getViews();
		setOnClickLinstener();
		getSettingData();
		// Runs after getViews because it drives mLoadingView and codeRel.
		getIsCode();
	}
	/**
	 * 控件初始化
	 */
	private void getViews() {
		mHeader=(Header) findViewById(R.id.header);
		mHeader.setHeaderText("注册");
		next = (RewriteTextView) findViewById(R.id.next);
		editCode = (EditText) findViewById(R.id.code);
		getCode = (TextView) findViewById(R.id.get_code);
		userPrompt = (TextView) findViewById(R.id.user_prompt);
		textPhone = (MyEditText) findViewById(R.id.phone);
		codeRel = (RelativeLayout) findViewById(R.id.code_rel);
		lin = (LinearLayout) findViewById(R.id.lin);
		lin.addView(registerTitle.getTitle());
		registerTitle.setPhoneSelect();
		// A phone number passed in by the caller is prefilled so the user need not retype it.
		String phone=this.getIntent().getStringExtra("phone");
		if(!TextUtils.isEmpty(phone)){
			textPhone.setText(phone);
		}
		mLoadingView=(LoadingView) findViewById(R.id.loadingpage);
		// Tapping the failed loading page reissues the server query that decides whether a code is
		// required.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getIsCode();
			}
		});
		pactLin=(LinearLayout) findViewById(R.id.pact_lin);
		pactText=(TextView) findViewById(R.id.pact);
		pactText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	/**
	 * 添加监听器
	 * 
	 */
	private void setOnClickLinstener() {
		next.setOnClickListener(this);
		mHeader.setLeftClickListener(this);
		getCode.setOnClickListener(this);
		pactLin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The header's left click is routed to this listener too; a view with id new_back closes
		// the screen.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.next) {
			JSONObject jsonObject = new MallSettingDB(
					RegisterPhoneActivityV3.this).getMallSetting();
			Common.println("jsonObject:" + jsonObject);
			if (null == jsonObject) {
				Toast.makeText(RegisterPhoneActivityV3.this, "会员卡配置信息为空",
						Toast.LENGTH_LONG).show();
			} else {
				// optJSONArray gives null when the key is missing or not an array, so an empty
				// array is used to keep the length checks below free of null checks.
				JSONArray rfl = jsonObject.optJSONArray("rfl") == null ? new JSONArray() : jsonObject.optJSONArray("rfl");
				JSONArray ofl = jsonObject.optJSONArray("ofl") == null ? new JSONArray() : jsonObject.optJSONArray("ofl");
				Common.println("rfl:" + rfl + ":::" + rfl.length());
				Common.println("ofl:" + ofl + ":::" + ofl.length());
				// Registration proceeds only if at least one of the two field lists has entries.
				if (rfl.length() == 0 && ofl.length() == 0) {
					Toast.makeText(RegisterPhoneActivityV3.this, "会员卡配置信息为空",
							Toast.LENGTH_LONG).show();
				} else {
					// With the code row shown, the code is verified first and its success then
					// calls checkPhone; with it hidden, the phone check runs directly.
					if(codeRel.getVisibility()==View.VISIBLE){
						checkCode();
					}else{
						checkPhone();
					}
				}
			}
		} else if (v.getId() == R.id.get_code) {
			getCode();
		}else if(v.getId()==R.id.pact_lin){
			Intent intent = new Intent(
					RegisterPhoneActivityV3.this, RegisterPactWebViewActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 处理配置信息，显示或隐藏填写信息部分
	 */
	private void getSettingData() {
		if (null == new MallSettingDB(RegisterPhoneActivityV3.this)
				.getMallSetting()) {
			Toast.makeText(RegisterPhoneActivityV3.this, "会员卡配置信息为空",
					Toast.LENGTH_LONG).show();
		} else {
			JSONObject jsonObject = new MallSettingDB(
					RegisterPhoneActivityV3.this).getMallSetting();
			// An empty or missing "mbt" hides the prompt; otherwise its text is shown.
			String mbt = jsonObject.optString("mbt");
			if (TextUtils.isEmpty(mbt)) {
				userPrompt.setVisibility(View.GONE);
			} else {
				userPrompt.setVisibility(View.VISIBLE);
				userPrompt.setText(mbt);
			}
			JSONArray rfl = jsonObject.optJSONArray("rfl");
			JSONArray ofl = jsonObject.optJSONArray("ofl");
			// optInt yields 0 when "roc" is missing. The info title is hidden when roc is 0, or
			// when roc is nonzero but both lists are missing or empty; for example roc=1, rfl=[]
			// and no ofl hides it. next() later picks its target screen from this visibility.
			int roc = jsonObject.optInt("roc");
			if (roc == 0) {
				registerTitle.setTitleInfoGone();
			} else if ((rfl == null || rfl.length() <= 0) && (ofl == null || ofl.length() <= 0)) {
				registerTitle.setTitleInfoGone();
			}
		}
	}
	/**
	 * 是否填写验证码
	 * */
    private void getIsCode(){
    	// On success the whole loading view is hidden; on a network error only its loading
    	// indicator is turned off.
    	mLoadingView.setShowLoading(true);
		Map<String, String> params = new HashMap<String, String>();
		WebAPI.getInstance(RegisterPhoneActivityV3.this).requestPost(Constant.IS_MOBILE_CODE_V3, params,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						mLoadingView.setVisibility(View.GONE);
						Common.println("getIsCode:"+response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int result = CheckCallback.checkHttpResult(
									RegisterPhoneActivityV3.this, jsonObject);
							if (result == 1) {
								jsonObject = jsonObject.optJSONObject("d");
								// getInt throws JSONException if "ic" is absent; the catch below
								// then leaves ic at 1 and the code row visible.
								ic = jsonObject.getInt("ic");
								if (ic != 1) {
									codeRel.setVisibility(View.GONE);
								}
							} else {
								// A non-success result shows the server's message in the loading
								// view instead of the form.
								mLoadingView.setMessage(CheckCallback.getMessage(
										RegisterPhoneActivityV3.this, jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
					}
				});
	}
	/**
	 * 获取验证码
	 */
	public void getCode() {
		// Only a number accepted by isPhone triggers a request; otherwise nothing is sent.
		if (new CheckParams(RegisterPhoneActivityV3.this).isPhone(textPhone.getText()
				.toString(), textPhone)) {
			getCodeDialog = new LoadingDialog();
			getCodeDialog.progressDialogShowIsCancelable(RegisterPhoneActivityV3.this,
					"处理中...", new OnClickListener() {
						@Override
						public void onClick(View v) {
							getCodeDialog.progressDialogDismiss();
							WebAPI
									.getInstance(RegisterPhoneActivityV3.this)
									.cancelAllByTag(Constant.REGISTER_KEY_V3);
						}
					});
			Map<String, String> map = new HashMap<String, String>();
			// The phone number is sent under key "b", the same key the code and phone checks use.
			map.put("b", textPhone.getText().toString());
			WebAPI.getInstance(RegisterPhoneActivityV3.this).requestPost(Constant.REGISTER_KEY_V3, map,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							getCodeDialog.progressDialogDismiss();
							try {
								JSONObject jsonObject = new JSONObject(response);
								int result = CheckCallback.checkHttpResult(
										RegisterPhoneActivityV3.this, jsonObject);
								if (result == 1) {
									// The countdown starts only after the server confirms the
									// send.
									countdown();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							getCodeDialog.progressDialogDismiss();
						}
					});
		}
	}
	/**
	 * 验证验证码
	 */
	private void checkCode() {
		if (new CheckParams(this).isPhone(textPhone.getText()
				.toString(), textPhone)) {
			if (TextUtils.isEmpty(editCode.getText().toString())) {
				editCode.setError("验证码不能为空");
				editCode.requestFocus();
			} else {
				checkCodeDialog = new LoadingDialog();
				checkCodeDialog.progressDialogShowIsCancelable(this, "处理中...",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								checkCodeDialog.progressDialogDismiss();
								WebAPI.getInstance(RegisterPhoneActivityV3.this)
										.cancelAllByTag(Constant.CHECK_KEY_V3);
							}
						});
				Map<String, String> map = new HashMap<String, String>();
				// Sends the typed code under "co" along with the phone under "b"; "ct" is fixed at
				// "1".
				map.put("ct", "1");
				map.put("co", editCode.getText().toString());
				map.put("b", textPhone.getText().toString());
				WebAPI.getInstance(RegisterPhoneActivityV3.this).requestPost(
						Constant.CHECK_KEY_V3, map, new Listener<String>() {

							@Override
							public void onResponse(String response) {
								checkCodeDialog.progressDialogClose();
								try {
									JSONObject jsonObject = new JSONObject(
											response);
									int result = CheckCallback.checkHttpResult(
											RegisterPhoneActivityV3.this,
											jsonObject);
									if (result == 1) {
										// An accepted code leads into the same phone check used
										// when no code is required.
										checkPhone();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								checkCodeDialog.progressDialogClose();
							}
						});
			}
		}
	}
	/**
	 * 检测手机号是否注册
	 * */
	private void checkPhone() {
		if (new CheckParams(this).isPhone(textPhone.getText()
				.toString(), textPhone)) {
			checkPhoneDialog = new LoadingDialog();
			checkPhoneDialog.progressDialogShowIsCancelable(this, "处理中...",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							checkPhoneDialog.progressDialogDismiss();
							WebAPI.getInstance(RegisterPhoneActivityV3.this)
									.cancelAllByTag(Constant.CHECK_PHONE_V3);
						}
					});
			Map<String, String> map = new HashMap<String, String>();
			map.put("b", textPhone.getText().toString());
			WebAPI.getInstance(this).requestPost(Constant.CHECK_PHONE_V3,
					map, new Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								checkPhoneDialog.progressDialogClose();
								JSONObject jsonObject = new JSONObject(
										response);
								int result = CheckCallback.checkHttpResult(
										RegisterPhoneActivityV3.this,
										jsonObject);
								if (result == 1) {
									jsonObject=jsonObject.optJSONObject("d");
									if(jsonObject!=null){
										// The phone counts as not yet registered if either "u" or
										// "t2" is empty and the flow continues. Only when both are
										// present is the user told to log in, and the flow stops
										// there.
										if(TextUtils.isEmpty(jsonObject.optString("u"))||TextUtils.isEmpty(jsonObject.optString("t2"))){
											getOnlyCode();
										}else{
											Toast.makeText(RegisterPhoneActivityV3.this, "您已经是用户了请直接登录", Toast.LENGTH_LONG).show();
										}
									}else{
										// A success reply without "d" is treated like an
										// unregistered phone.
										getOnlyCode();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							checkPhoneDialog.progressDialogClose();
						}
					});
		}
	}
	/**
	 * 按配置决定是否先按手机号查询会员卡，再进入下一步
	 */
	private void getOnlyCode(){
		JSONObject jsonObject = new MallSettingDB(
				RegisterPhoneActivityV3.this).getMallSetting();
		if (null == jsonObject) {
			Toast.makeText(RegisterPhoneActivityV3.this, "会员卡配置信息为空",
					Toast.LENGTH_LONG).show();
		} else {
			// optInt gives 0 for a missing "mt", which skips the card lookup.
			mt = jsonObject.optInt("mt");
			Common.println("mt:"+mt);
			int roc = jsonObject.optInt("roc");
			// For example, roc=1 and mt=1 runs the lookup, while roc=1 and mt=0 or roc=0 goes
			// straight to next().
			if(roc==1&&mt==1){
				new VipCardUtil(RegisterPhoneActivityV3.this).getUserVipCardInfoByPhone(textPhone.getText().toString(), new SelectVipCardListener() {
					
					@Override
					public void onSelectVipCardListener(JSONArray jsonArray) {
						// Found cards go to the bind screen as a JSON string with the phone; a
						// null or empty result continues to the normal next step.
						if(jsonArray!=null&&jsonArray.length()!=0){
							Intent intent = new Intent(RegisterPhoneActivityV3.this,
									UserVipCardBindActivity.class);
							   intent.putExtra("data", jsonArray.toString());
							   intent.putExtra("phone", textPhone.getText().toString());
							   startActivityForResult(intent, 1000);
						}else{
							next();
						}
					}
				});
			}else{
				next();
			}
		}
	}
	/**
	 * 进入填写会员信息
	 */
	private void next(){
		// A return of 0, the value of View.VISIBLE, opens RegisterSettingActivity; any other value
		// opens RegisterActivityV3.
		if (registerTitle.getTitleInfoVisibility() == 0) {
			   Intent intent = new Intent(RegisterPhoneActivityV3.this,
					   RegisterSettingActivity.class);
			   intent.putExtra("phone", textPhone.getText().toString());
			   // Every child uses request code 1000, and onActivityResult checks only the result
			   // code, so all children are handled alike.
			   startActivityForResult(intent, 1000);
		   } else {
			   Intent intent = new Intent(RegisterPhoneActivityV3.this,
					   RegisterActivityV3.class);
			   intent.putExtra("phone", textPhone.getText().toString());
			   startActivityForResult(intent, 1000);
		   }
	}
	// 点击空白处软键盘消失
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Touches that reach the activity itself hide the soft keyboard before normal handling.
		SystemInfoUtil.closeBoard(RegisterPhoneActivityV3.this);
		return super.onTouchEvent(motionEvent);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child's result 1000 is forwarded to this activity's caller and the whole flow closes;
		// any other result leaves the user on this screen.
		if(resultCode == 1000) {
			setResult(1000);
			finish();
		}
	}

	ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {

		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service hands its instance back through its binder; the listener then writes
			// each reported code into the field.
			msgService = ((SMSService.MsgBinder) service).getService();
			msgService.setOnServiceResultListener(new OnServiceResultListener() {
				@Override
				public void onResult(String result) {
					editCode.setText(result);
					// Puts the cursor after the inserted code so further typing appends to it.
					editCode.setSelection(result.length());
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		unbindService(conn);
		super.onDestroy();
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views that the countdown thread cannot.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNTDOWN_START:// 开始倒计时
				getCode.setEnabled(false);
				// seconds is read when the message is handled, not when it was queued.
				getCode.setText(seconds + "秒");
				break;
			case COUNTDOWN_STOP:// 停止倒计时
				getCode.setText("获取验证码");
				getCode.setEnabled(true);
				break;
			}
		}
	};
	/**
	 * Shared by the countdown thread, which decrements and resets it, and the handler, which
	 * displays it.
	 */
	int seconds = 60;
	private static final int COUNTDOWN_START = 3;
	private static final int COUNTDOWN_STOP = 4;

	/**
	 * Each pass queues a start message, sleeps one second and decrements. From 60, the button is
	 * first disabled about a second after the send succeeds and shows 59秒 down to 1秒. When the
	 * value reaches 0, the stop message re-enables the button and the thread ends.
	 */
	private void countdown() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean running = true;
				while (running) {
					Message msg = handler.obtainMessage();
					msg.what = COUNTDOWN_START;
					try {
						Thread.sleep(1000);
						seconds--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (seconds == 0) {
						// Reset before the stop message is queued, so the next code request counts
						// down from 60 again.
						seconds = 60;
						msg = handler.obtainMessage();
						msg.what = COUNTDOWN_STOP;
						running = false;
					}
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
}
