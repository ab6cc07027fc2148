/*
 * Collects a table reservation for one shop. Party size, time and seat type are each picked in a
 * separate activity started for a result. onActivityResult writes each choice into a TextView and
 * a field or tag that submit later reads. Name, phone and title are prefilled from UserData.
 * Pressing book now runs submit, which checks login, then the three choices, then name and phone,
 * and posts the form to the SCHEDULED_v2 endpoint through WebAPI. The reservation list opens when
 * the result check returns 1. When the scheduled flag is empty, a valid press only shows a notice
 * and stores the flag, so the request goes out on a later press.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.ScheduledData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.food.MyFoodScheduledListActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodScheduledActivity extends BaseActivity implements View.OnClickListener {
	private Header mHeader;
	private Button bookNow;
	private RadioButton mr, ms;
	private RelativeLayout numberRel, timeRel,sitRel;

	private TextView numberText, timeText, sitText;
	private MyEditText nameEdit, phoneEdit;
	private CheckBox sun, smoke, window, check;
	LoadingDialog dialog;

	/**
	 * sid is the shop id from the intent. The other three hold the current choices, with -1
	 * meaning none, and are passed back to the picker activities.
	 */
	private int sid = -1,sitid = -1,personSelectId = -1,timeSelectId = -1;
	private String shopName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.food_scheduled_v2);
		sid = getIntent().getIntExtra("sid", -1);
		shopName = getIntent().getStringExtra("shopName");
		getViews();
		setOnClickListener();
	}

	private void getViews() {
		mHeader = (Header) this.findViewById(R.id.header);
		bookNow = (Button)this.findViewById(R.id.book_now);
		
		mHeader.setHeaderText(shopName);
		
		numberRel = (RelativeLayout) this.findViewById(R.id.number_rel);
		timeRel = (RelativeLayout) this.findViewById(R.id.time_rel);
		sitRel = (RelativeLayout) this.findViewById(R.id.sit_rel);
		numberText = (TextView) this.findViewById(R.id.number);
		timeText = (TextView) this.findViewById(R.id.time);
		sitText = (TextView) this.findViewById(R.id.sit);
		sun = (CheckBox) this.findViewById(R.id.sun);
		smoke = (CheckBox) this.findViewById(R.id.smoke);
		window = (CheckBox) this.findViewById(R.id.window);
		check = (CheckBox) this.findViewById(R.id.check);

		nameEdit = (MyEditText) this.findViewById(R.id.name);
		phoneEdit = (MyEditText) this.findViewById(R.id.phone);
		mr = (RadioButton) this.findViewById(R.id.mr);
		ms = (RadioButton) this.findViewById(R.id.ms);

		nameEdit.setText(UserData.getUserName(this));
		phoneEdit.setText(UserData.getUserPhone(this));

		// Sex value 1 checks mr, any other non-empty value checks ms, and an empty value defaults
		// to mr.
		final String sex = UserData.getUserSex(this);
		Common.println("sexsex:"+sex);
		if (!TextUtils.isEmpty(sex)) {
			if (sex.equals("1")) {
				mr.setChecked(true);
			} else {
				ms.setChecked(true);
			}
		} else {
			mr.setChecked(true);
		}
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		bookNow.setOnClickListener(this);
		numberRel.setOnClickListener(this);
		timeRel.setOnClickListener(this);
		sitRel.setOnClickListener(this);
	}

	private void submit() {

		// Stops here with no request whenever isLogin is false.
		if(!UserUtil.isLogin(this)){
			return;
		}

		// Checks run in order and stop at the first failure; the seat is rejected whenever sitid
		// is still -1, whether or not check is ticked.
		if (TextUtils.isEmpty(numberText.getText().toString())){
			Toast.makeText(this, "用餐人数不能为空", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(timeText.getText().toString())){
			Toast.makeText(this, "用餐时间不能为空", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(sitText.getText().toString())){
			Toast.makeText(this, "请选择一种座位类型", Toast.LENGTH_SHORT).show();
		}else if(sitid == -1 && !check.isChecked()){
			Toast.makeText(this, "请选择一种座位类型", Toast.LENGTH_SHORT).show();
		}else if(sitid == -1){
			Toast.makeText(this, "请选择一种座位类型", Toast.LENGTH_SHORT).show();
		}else if(new CheckParams(this).isName(nameEdit.getText().toString(),nameEdit,1,18)){
				String sex = "1";
				if (mr.isChecked()){
					sex = "1";
				}else if (ms.isChecked()){
					sex = "2";
				}
			if(new CheckParams(this).isPhone(phoneEdit.getText().toString(),phoneEdit)){

				// An empty scheduled flag marks the first attempt: only the notice is shown and
				// the flag is set to false, and nothing is sent.
				if(TextUtils.isEmpty(ScheduledData.getScheduled(this))){
					LoadingDialog.fristScheduledOrNumber(this);
					ScheduledData.setScheduled(this, "false");
				}else {
					final Map<String, String> map = new HashMap<>();
					map.put("n", nameEdit.getText().toString());
					map.put("b", phoneEdit.getText().toString());
					map.put("sid", "" + sid);
					// pc comes from numberText's tag, which holds the raw count set in
					// onActivityResult rather than the displayed text with its suffix.
					map.put("pc", numberText.getTag().toString());
					map.put("stid", "" + sitid);
					map.put("sm", smoke.isChecked() ? "1" : "0");
					map.put("su", sun.isChecked() ? "1" : "0");
					map.put("nw", window.isChecked() ? "1" : "0");
					map.put("it", check.isChecked() ? "1" : "0");
					map.put("g", "" + sex);
					// Appends seconds to the picked time; a picked 18:30 is sent as 18:30:00.
					map.put("ot", timeText.getText().toString() + ":00");

					dialog = new LoadingDialog();
					// Tapping the dialog closes it and cancels requests tagged SCHEDULED_v2, the
					// same tag the post below uses.
					dialog.progressDialogShowIsCancelable(this, "正在为您努力预订座位", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//点击屏幕弹出对话框消失，取消当前的http请求
							dialog.progressDialogClose();
							WebAPI.getInstance(FoodScheduledActivity.this).cancelAllByTag(Constant.SCHEDULED_v2);
						}
					});

					WebAPI.getInstance(this).requestPost(Constant.SCHEDULED_v2, map,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									dialog.progressDialogClose();
									Common.println(response);
									try {
										JSONObject jsonObject = new JSONObject(response);
										// Only a result of 1 opens the reservation list; otherwise
										// this screen stays and any message is left to
										// checkHttpResult.
										if (CheckCallback.checkHttpResult(FoodScheduledActivity.this, jsonObject) == 1) {
											Intent intent = new Intent(FoodScheduledActivity.this, MyFoodScheduledListActivityV2.class);
											startActivity(intent);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// networkResponse is null when no HTTP reply arrived, as on a
									// timeout, so it is checked before the status is logged.
									if (error.networkResponse != null) {
										Common.println("onErrorResponse:" + error.networkResponse.statusCode);
									}
									dialog.progressDialogClose();
								}
							});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard before any action, including opening a picker.
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			finish();
		} else if(v.getId() == R.id.number_rel){
			Intent intent = new Intent(this, FoodScheduledPersonActivity.class);
			intent.putExtra("selectId", personSelectId);
			// Request codes 100, 200 and 500 pick the person, seat and time branch in
			// onActivityResult.
			startActivityForResult(intent, 100);
		}else if(v.getId() == R.id.sit_rel){
			Intent intent = new Intent(this, FoodScheduledBoxActivity.class);
			intent.putExtra("sitid", sitid);
			intent.putExtra("sid", sid);
			startActivityForResult(intent, 200);
		}else if(v.getId() == R.id.time_rel){
			Intent intent = new Intent(this, FoodScheduledTimeActivity.class);
			intent.putExtra("selectId", timeSelectId);
			intent.putExtra("sid", sid);
			startActivityForResult(intent, 500);
		}else if(v.getId() == R.id.book_now){
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.FoodReservation,
					FoodScheduledActivity.this.getLocalClassName());
			submit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data leaves the previous choice untouched.
		if(requestCode == 100){
			if(data != null){
				if(data != null){
					try {
						// The data extra is a JSON object whose n is the count; the text shows it
						// with a suffix while the tag keeps the raw n for submit.
						JSONObject jsonObject = new JSONObject(data.getStringExtra("data"));
						String n = jsonObject.optString("n");
						numberText.setText(n+"人");
						numberText.setTag(n);
						personSelectId = jsonObject.optInt("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}else if(requestCode == 200){
			if(data != null){
				try {
					JSONObject jsonObject = new JSONObject(data.getStringExtra("data"));
					String pc = jsonObject.optString("pc");
					// pc only labels the seat text; sitid is the value that submit checks and
					// sends.
					sitText.setText(pc+"人位");
					sitid = jsonObject.optInt("sitid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if(requestCode == 500){
			if(data != null){
				// The time extra is a plain string, not JSON; selectId is kept to preselect it on
				// the next visit.
				String time = data.getStringExtra("data");
				timeSelectId = data.getIntExtra("selectId", -1);
				timeText.setText(time);
				timeText.setTag(time);
			}
		}
	}
}
