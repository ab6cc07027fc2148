/*
 * Shows a form for registering a shop VIP card for the shop id passed in as "sid". The form is
 * prefilled first from the locally stored gender and then from a cached user-info request. Gender
 * is tracked by the sex field (0 none, 1 male, 2 female) and shown by swapping the selected and
 * unselected compound drawables on the two choices. Submitting validates the fields, posts them
 * together with sid, and on success opens ShopVipCardActivity for the same shop and closes this
 * screen. The birthday is picked through DatePickerUtil and kept in mYear, mMonth and mDay.
 */
package com.garravio.brinotra.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.entity.Gender;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterVipCardActivity extends BaseActivity implements View.OnClickListener {

	private final int GET_USERINFO = 2;
	private final int REGISTER_VIPCARD = 1;
	/**
	 * If the intent has no "sid" extra this stays 0, and 0 is what gets sent.
	 */
	private int sid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_registervipcard);
		dateUtil = new DatePickerUtil(this);
		sid = getIntent().getIntExtra("sid", 0);
		setupViews();
		// This must run after setupViews, because the response handler writes into the views and
		// into mLoadingView that setupViews looks up.
		getUserInfo();
	}

	protected void setupViews() {
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		edUserName = (MyEditText) findViewById(R.id.registervipcard_username);
		((TextView) findViewById(R.id.text)).setText(getIntent().getStringExtra(
				"shopName"));
		edUserNumber = (MyEditText) findViewById(R.id.registervipcard_number);
		edPhone = (MyEditText) findViewById(R.id.registervipcard_phone);
		edBirthday = (TextView) findViewById(R.id.registervipcard_birthday);

		sex_male_select = (TextView) findViewById(R.id.sex_male_select);
		sex_female_select = (TextView) findViewById(R.id.sex_female_select);

		btnSumbit = findViewById(R.id.registervipcard_submit);
		btngoBack = (LinearLayout) findViewById(R.id.new_back);
		btngoBack.setOnClickListener(this);
		btnSumbit.setOnClickListener(this);
		sex_male_select.setOnClickListener(this);
		sex_female_select.setOnClickListener(this);

		// setCompoundDrawables draws nothing unless bounds are set, so each drawable gets its
		// intrinsic size here.
		unselectedDrawable = getResources().getDrawable(R.drawable.btn_unselected);
		unselectedDrawable.setBounds(0, 0, unselectedDrawable.getIntrinsicWidth(),
				unselectedDrawable.getIntrinsicHeight());

		selectedDrawable = getResources().getDrawable(R.drawable.btn_selected);
		selectedDrawable.setBounds(0, 0, selectedDrawable.getIntrinsicWidth(),
				selectedDrawable.getIntrinsicHeight());

		// 生日控件的默认日期
		mYear = 1985;
		mMonth = 1;
		mDay = 1;

		edBirthday.setOnClickListener(this);
		// A stored value of "1" selects male, any other non-empty value selects female, and an
		// empty value defaults to male. The server response may override this choice later.
		String mSex = UserData.getUserSex(this);
		Common.println("sexsex:" + mSex);
		if (!TextUtils.isEmpty(mSex)) {
			if (mSex.equals("1")) {
				sex_male_select.setCompoundDrawables(selectedDrawable, null, null,
						null);
				sex_female_select.setCompoundDrawables(unselectedDrawable, null,
						null, null);
				sex = 1;
			} else {
				sex_male_select.setCompoundDrawables(unselectedDrawable, null, null,
						null);
				sex_female_select.setCompoundDrawables(selectedDrawable, null,
						null, null);
				sex = 2;
			}
		} else {
			sex_male_select.setCompoundDrawables(selectedDrawable, null, null,
					null);
			sex_female_select.setCompoundDrawables(unselectedDrawable, null, null,
					null);
			sex = 1;
		}

	}

	protected void getUserInfo() {
		// The loading view stays up until the response handler or the error handler hides it.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.USER_INFO_CACHE,
				map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						getResult_user(response);
					}

				}, new Response.ErrorListener() {
					/**
					 * 错误回调
					 */
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						mLoadingView.setVisibility(View.GONE);
					}
				});
	}

	protected void getResult_user(String response) {
		try {
			JSONObject jObj = new JSONObject(response);
			if (jObj != null) {
				// A missing "m", "n", "mb", "b" or "g" key makes get* throw JSONException. That
				// skips the remaining prefill, but the loading view is still hidden afterwards.
				boolean success = (jObj.getInt("m") == 1);
				if (success) {
					String name = jObj.getString("n");
					// getString turns a JSON null into the literal text "null", so that text is
					// checked to keep it out of the field.
					if (!"null".equals(name))
						edUserName.setText(name);
					String mobile = jObj.getString("mb");
					if (!"null".equals(mobile))
						edPhone.setText(mobile);
					String birthday = jObj.getString("b");
					if (!"null".equals(birthday) && !TextUtils.isEmpty(birthday)) {
						// The birthday is expected as three dash-separated integers. For example
						// "1990-05-20" sets 1990, 5 and 20, so the date dialog opens on that date.
						String[] s = birthday.split("-");
						mYear = Integer.parseInt(s[0]);
						mMonth = Integer.parseInt(s[1]);
						mDay = Integer.parseInt(s[2]);
						edBirthday.setText(birthday);
					}
					int gender = jObj.getInt("g");
					// A positive gender that matches neither Gender constant leaves the earlier
					// selection unchanged, while zero or a negative value clears both choices.
					if (gender > 0) {
						if (gender == Gender.Woman) {
							sex_male_select.setCompoundDrawables(unselectedDrawable, null, null,
									null);
							sex_female_select.setCompoundDrawables(selectedDrawable, null, null,
									null);
							sex = 2;
						} else if (gender == Gender.Man) {
							sex_male_select.setCompoundDrawables(selectedDrawable, null, null,
									null);
							sex_female_select.setCompoundDrawables(unselectedDrawable, null, null,
									null);
							sex = 1;
						}
					} else {
						sex_male_select.setCompoundDrawables(unselectedDrawable, null, null,
								null);
						sex_female_select.setCompoundDrawables(unselectedDrawable, null, null,
								null);
						// If the user does not pick a gender, 0 is what gets submitted.
						sex = 0;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs on every path through the method, including a JSON parse failure.
		mLoadingView.setVisibility(View.GONE);
	}

	protected void registerVipCard() {
		// A user who is not logged in gets no feedback; the tap does nothing.
		if (UserUtil.isLogin(this)) {

			String strUserName = edUserName.getText().toString().trim();
			String strPhone = edPhone.getText().toString().trim();
			String strBirthday = edBirthday.getText().toString().trim();
			String strNumer = edUserNumber.getText().toString().trim();
			int iuserGender = sex;

			// The checks run in order and only the first empty field gets an error. With both name
			// and phone empty, only the name is flagged.
			if ("".equals(strUserName))
				edUserName.setError("用户名不能为空!");
			else if ("".equals(strPhone))
				edPhone.setError("电话不能为空!");
			else if ("".equals(strBirthday))
				edBirthday.setError("生日不能为空!");
			else if ("".equals(strNumer))
				edUserNumber.setError("身份证号码不能为空!");
			else {
				// Every response path closes this dialog: success, a server failure, a parse error
				// and a network error.
				dialog = new LoadingDialog();
				dialog.progressDialogShow(this, "正在注册...");
				Map<String, String> map = new HashMap<String, String>();
				map.put("sid", "" + sid);
				map.put("n", "" + strUserName);
				map.put("g", "" + iuserGender);
				map.put("t", "" + strPhone);
				map.put("b", "" + strBirthday);
				map.put("c", strNumer);
				// The behavior is logged before the request, so it is counted even if registration
				// fails.
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShopVipCardAdd,
						getLocalClassName());
				WebAPI.getInstance(this)
						.requestPost(Constant.SHOP_REGISTER_VIPCARD,
								map, new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
										getResult(response);
									}

								}, new Response.ErrorListener() {
									/**
									 * 错误回调
									 */
									@Override
									public void onErrorResponse(VolleyError error) {
										Common.println("error:" + error.getMessage());
										dialog.progressDialogClose();
										Toast.makeText(RegisterVipCardActivity.this, "抱歉，注册失败，请重试！", Toast.LENGTH_SHORT).show();
									}
								});
			}
		}
	}

	protected void getResult(String response) {
		try {
			JSONObject jObj = new JSONObject(response);
			if (jObj != null) {
				boolean success = (jObj.getInt("m") == 1);
				if (success) {

					// FLAG_ACTIVITY_CLEAR_TOP brings an existing ShopVipCardActivity forward and
					// removes the activities above it, and finish() removes this form as well.
					dialog.progressDialogClose();
					Intent intent = new Intent(this, ShopVipCardActivity.class);
					intent.putExtra("sid", sid);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();

				} else {
					dialog.progressDialogClose();
					Toast.makeText(this, "抱歉，注册失败，请重试！", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			// A response that is not valid JSON only closes the dialog; no message is shown.
			e.printStackTrace();
			dialog.progressDialogClose();
		}
	}

	private MyEditText edUserName, edPhone;
	private LinearLayout btngoBack;
	private View btnSumbit;
	private Drawable selectedDrawable, unselectedDrawable;
	private MyEditText edUserNumber;
	private TextView sex_male_select, sex_female_select;
	/**
	 * 0 means no choice, 1 male and 2 female. This is the value sent as "g".
	 */
	private int sex;
	private LoadingView mLoadingView;
	private LoadingDialog dialog;
	private TextView edBirthday;
	private final int DATE_DIALOG_ID = 1;
	/**
	 * These hold the date the picker opens on. They are set by the defaults, by the server
	 * birthday or by the last date picked.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private DatePickerUtil dateUtil;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.registervipcard_submit) {
			registerVipCard();
		} else if (v.getId() == R.id.sex_male_select) {
			sex = 1;
			sex_male_select.setCompoundDrawables(selectedDrawable, null, null,
					null);
			sex_female_select.setCompoundDrawables(unselectedDrawable, null, null,
					null);
		} else if (v.getId() == R.id.sex_female_select) {
			sex = 2;
			sex_male_select.setCompoundDrawables(unselectedDrawable, null, null,
					null);
			sex_female_select.setCompoundDrawables(selectedDrawable, null, null,
					null);
		} else if (v.getId() == R.id.registervipcard_birthday) {
			showDateDialog();
		} else if (v.getId() == R.id.new_back) {
			finish();
		}

	}

	private void showDateDialog() {
		// The listener is attached after the dialog is shown; it is the same field instance every
		// time.
		dateUtil.shareDialog(mYear, mMonth, mDay);
		dateUtil.setOnDateChangedListener(onDateChangedListener);
	}

	DatePickerUtil.OnDateChangedListener onDateChangedListener = new DatePickerUtil.OnDateChangedListener() {

		@Override
		public void onDateTimeChanged(int year, int month, int day) {

			mYear = year;
			mMonth = month;
			mDay = day;
			// No zero padding is added, so 1990, 5 and 3 give "1990-5-3". This is the same
			// dash-separated form that getResult_user splits.
			edBirthday.setText(new StringBuilder().append(mYear).append("-")
					.append(mMonth).append("-").append(mDay));
		}
	};

}
