/*
 * Lets the user bind up to two car plates. getData loads the plates already bound into the two
 * fields, and each save button sends its own field's plate to the server. A button is greyed out
 * and made unclickable once its slot holds a bound plate, either from the initial load or after a
 * successful save.
 */
package com.garravio.brinotra.user.park;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyParkingBindActivity extends BaseActivity implements View.OnClickListener {

	private Header header;
	private EditText carPlateOne, carPlateTwo;
	private TextView saveOne, saveTwo;
	private LoadingView loadingView;
	/**
	 * Recreated on each save and closed by both save callbacks.
	 */
	private LoadingDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_parking_bind);
		getView();
		getData();
		// Registered after the first getData call, and the retry listener reloads the bound
		// plates.
		loadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}
	
	private void getView() {
		carPlateOne = (EditText) findViewById(R.id.car_plate_one);
		carPlateTwo = (EditText) findViewById(R.id.car_plate_two);
		saveOne = (TextView) findViewById(R.id.save_one);
		saveTwo = (TextView) findViewById(R.id.save_two);
		loadingView = (LoadingView) findViewById(R.id.loadingpage);
		header = (Header) findViewById(R.id.header);
		header.setHeaderText("绑定车牌");
		header.setLeftClickListener(this);
		saveOne.setOnClickListener(this);
		saveTwo.setOnClickListener(this);
	}
	
	//获取已绑定的车牌号
	private void getData() {
		loadingView.setShowLoading(true);
		 // No parameters are sent with this request.
		 Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.GET_PLATE_NOS, map , 
				new Response.Listener<String>() {
			
			@Override
			public void onResponse(String arg0) {
				loadingView.setVisibility(View.GONE);
				try {				
					JSONObject jsonObject = new JSONObject(arg0);
					
					// checkHttpResult returns the "m" code, and only 1 fills the fields.
					int m = CheckCallback.checkHttpResult(MyParkingBindActivity.this, jsonObject);
					if (m == 1) {
						JSONArray array = jsonObject.getJSONObject("d").optJSONArray("pns");
						// Slots are filled in array order, with one plate going to the first field
						// and two to both, while an empty array or more than two entries changes
						// nothing.
						if (array.length() == 1) {
							carPlateOne.setText(array.optString(0));
							saveOne.setBackgroundResource(R.drawable.gray_radius_2);
							saveOne.setClickable(false);
						} else if (array.length() == 2) {
							carPlateOne.setText(array.optString(0));
							carPlateTwo.setText(array.optString(1));
							saveOne.setBackgroundResource(R.drawable.gray_radius_2);
							saveTwo.setBackgroundResource(R.drawable.gray_radius_2);
							saveOne.setClickable(false);
							saveTwo.setClickable(false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A network error takes the loading view out of its loading state, where the retry
				// listener applies.
				loadingView.setShowLoading(false);
				Common.println("error:" + arg0.getMessage());
			}
		});
	}
	
	//判断是否合法   保存
	private void savePlate(int number) {
		// A number of 1 or 2 picks the first or second field, and any other value does nothing;
		// TextUtils.isEmpty rejects only null or zero-length text.
		if (number == 1) {
			String plateOne = carPlateOne.getText().toString();
			if (TextUtils.isEmpty(plateOne)) {
				Toast.makeText(this, "请输入车牌号！", Toast.LENGTH_SHORT).show();
			} else {
				save(plateOne,number);
			}
			
		} else if (number == 2) {
			String plateTwo = carPlateTwo.getText().toString();
			if (TextUtils.isEmpty(plateTwo)) {
				Toast.makeText(this, "请输入车牌号！", Toast.LENGTH_SHORT).show();
			} else {
				save(plateTwo,number);
			}
		}
        
	}
	
	/**
	 * number is final so the callback can read it, and the request carries only the plate, with
	 * number only choosing which button to disable on success.
	 */
	private void save(String plate,final int number) {
		
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, "保存车牌号中...");
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("cph", plate);
		// The bind action is recorded before the request, so it is logged even if the request
		// fails.
		Common.uploadBehavior(getApplicationContext(),
				UserActions.UserActionEnum.ParkUserCarNumberBind,
				getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.BIND_PLATE_NO, map, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String arg0) {
				dialog.progressDialogClose();
				try {
					boolean bool = false;
					JSONObject jsonObject = new JSONObject(arg0);
					// Success here is decided on "m" alone rather than through checkHttpResult as
					// in getData, and any other value shows the server's message.
					bool = (jsonObject.getInt("m") == 1) ? true : false;
					if (bool) {
						if (number == 1) {
							saveOne.setBackgroundResource(R.drawable.gray_radius_2);
							saveOne.setClickable(false);
						} else if (number == 2) {
							saveTwo.setBackgroundResource(R.drawable.gray_radius_2);
							saveTwo.setClickable(false);
						}
						Toast.makeText(MyParkingBindActivity.this, "车牌号保存成功", Toast.LENGTH_SHORT).show();
					} else {
						CheckCallback.Toast(MyParkingBindActivity.this, jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A network error only closes the dialog, so the button stays clickable and the
				// save can be tried again.
				dialog.progressDialogClose();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// The header back view has the id new_back, while save_one and save_two map to slots 1 and
		// 2.
		int id = v.getId();
		if (id == R.id.new_back) {
			finish();
		} else if (id == R.id.save_one) {
			savePlate(1);
		} else if (id == R.id.save_two) {
			savePlate(2);
		}
	}
}
