/*
 * Records where the user parked: a space number and, unless it is hidden, a floor chosen from a
 * list. Saving takes two POSTs in sequence. IS_EXISTS_PARKING_NO checks the number first, and only
 * a CheckCallback result of 1 leads to the PARKLOG_ADD save, which then opens
 * MyParkingListActivityV2, sets result 200 and finishes. The floor list is fetched once in
 * onCreate from GET_MALLFLOORLIST, filtered into jsonArray, and shown in a full-screen dialog;
 * choosing a row sets floorId. floorText's tag records whether that dialog is open. Each request
 * shows a cancelable loading dialog whose cancel action cancels requests by the same endpoint
 * constant.
 */
package com.garravio.brinotra.park;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.park.MyParkingListActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存车位
 * 
 */
public class ParkSaveCarNoNavigationActivity extends BaseActivity implements
		View.OnClickListener {

	private Header mHeader;
	private TextView infoText;
	private EditText edit;
	private TextView floorText;
	private Dialog dialog;
	private LoadingDialog checkDialog;
	private LoadingDialog saveDialog;
	/**
	 * Comes from the intent and is -1 when missing; save sends it as text, so -1 becomes "-1".
	 */
	private int pid = -1;
	/**
	 * Created empty in onCreate and filled only by getFloorData's response, so the floor dialog
	 * has no rows until that request returns.
	 */
	private JSONArray jsonArray;
	/**
	 * Empty until a floor row is chosen. While the floor view is visible, an empty value stops the
	 * check before any request is sent.
	 */
	private String floorId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_save_car_no_navigation);
		pid = getIntent().getIntExtra("pid", -1);
		jsonArray = new JSONArray();
		initView();
		setOnClickListener();
		getFloorData();
	}

	private void initView() {
		mHeader = (Header) findViewById(R.id.header);
		infoText = (TextView) findViewById(R.id.info);
		edit = (EditText) findViewById(R.id.name);
		floorText = (TextView) findViewById(R.id.floor);
		// When Common.getMid returns "46" the floor view is hidden. The check then sends no fid,
		// while save still sends fid, holding an empty string.
		if (Common.getMid(this).equals("46")) {
			floorText.setVisibility(View.GONE);
		} else {
			floorText.setVisibility(View.VISIBLE);
		}

		mHeader.setHeaderText("记住我的车位");
		infoText.setText("记下爱车停放的位置");
		// The header's right control is the save button; onClick matches it by the id new_share.
		mHeader.setRightText("保存");

	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		floorText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			// 判断是否重复
			isExistsParkingNo();
		} else if (v.getId() == R.id.floor) {
			// The tag works as an open flag. "-1" opens the dialog and sets "1"; any other value
			// closes the dialog and resets the tag to "-1".
			if (floorText.getTag().toString().equals("-1")) {
				floorText.setTag("1");
				showDialog();
			} else {
				floorText.setTag("-1");
				dialog.dismiss();
			}
		}
	}

	private void isExistsParkingNo() {
		Map<String, String> map = new HashMap<>();
		// Validation runs floor first, then space number. Each failure shows a toast and returns
		// before the loading dialog or any request.
		if (floorText.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(floorId)) {
				Toast.makeText(this, "请选择楼层", Toast.LENGTH_LONG).show();
				return;
			}
			map.put("fid", floorId);
		}

		if (TextUtils.isEmpty(edit.getText().toString())) {
			Toast.makeText(this, "请填写车位号", Toast.LENGTH_LONG).show();
			return;
		} else {
			map.put("pno", edit.getText().toString());
			// Cancelling the loading dialog cancels every request tagged with the same constant
			// that is passed to requestPost below.
			checkDialog = new LoadingDialog();

			checkDialog.progressDialogShowIsCancelable(
					ParkSaveCarNoNavigationActivity.this, "处理中...",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							WebAPI.getInstance(
									ParkSaveCarNoNavigationActivity.this)
									.cancelAllByTag(
											Constant.IS_EXISTS_PARKING_NO);
							checkDialog.progressDialogDismiss();
						}
					});
			Common.uploadBehavior(this.getApplicationContext(),
					UserActions.UserActionEnum.ParkIsExistsParkingNo,
					this.getLocalClassName());
			WebAPI.getInstance(this).requestPost(Constant.IS_EXISTS_PARKING_NO,
					map, new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0) {
							// The dialog is dismissed before parsing, so it closes even when the
							// body is not valid JSON.
							checkDialog.progressDialogDismiss();
							try {

								JSONObject jsonObject = new JSONObject(arg0);

								// Only a result of 1 goes on to save; any other result stops the
								// flow here.
								if (CheckCallback
										.checkHttpResult(
												ParkSaveCarNoNavigationActivity.this,
												jsonObject) == 1) {

									save();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// A network error only closes the loading dialog; no save is
							// attempted.
							checkDialog.progressDialogDismiss();
						}
					});
		}
	}

	private void save() {

		saveDialog = new LoadingDialog();
		saveDialog.progressDialogShowIsCancelable(
				ParkSaveCarNoNavigationActivity.this, "处理中...",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WebAPI.getInstance(ParkSaveCarNoNavigationActivity.this)
								.cancelAllByTag(Constant.PARKLOG_ADD);
						saveDialog.progressDialogDismiss();
					}
				});
		Common.uploadBehavior(this.getApplicationContext(),
				UserActions.UserActionEnum.ParkParkLogAdd, this.getLocalClassName());

		// iv is "1" when the mall config enables indoor location and "2" otherwise. gct is the
		// config's car mode turned into a string, and pt is always "1".
		boolean bool = new MallConfigDB(this).getMallConfig()
				.getIndoorLocation();
		Map<String, String> map = new HashMap<String, String>();

		map.put("pid", pid + "");
		map.put("pt", "1");
		map.put("iv", (bool ? "1" : "2"));
		map.put("gct", (new MallConfigDB(this).getMallConfig().getCarMode())
				+ "");
		map.put("pno", edit.getText().toString());
		map.put("fid", floorId); 

		WebAPI.getInstance(this).requestPost(Constant.PARKLOG_ADD, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Common.println(arg0);
						saveDialog.progressDialogDismiss();
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							int result = CheckCallback.checkHttpResult(
									ParkSaveCarNoNavigationActivity.this,
									jsonObject);
							if (result == 1) {
								Intent intent = new Intent(
										ParkSaveCarNoNavigationActivity.this,
										MyParkingListActivityV2.class);
								// The list screen is started, and setResult(200) is called before
								// finish so the calling activity receives 200.
								ParkSaveCarNoNavigationActivity.this
										.startActivity(intent);

								ParkSaveCarNoNavigationActivity.this
										.setResult(200);

								ParkSaveCarNoNavigationActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						saveDialog.progressDialogDismiss();
					}
				});
	}

	/**
	 * Builds one row per floor in jsonArray, each a text view followed by a 1-pixel divider, both
	 * 100 pixels narrower than the screen; on a 1080-pixel screen they are 980 wide.
	 */
	private void showDialog() {
		if (jsonArray == null) {
			Toast.makeText(this, "楼层数据还未加载完毕，请稍后。", Toast.LENGTH_LONG).show();
		} else {
			dialog = new Dialog(this, R.style.FullScreenDialog);
			LinearLayout lin = new LinearLayout(this);
			lin.setOrientation(LinearLayout.VERTICAL);
			lin.setBackgroundColor(Color.WHITE);
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject jsonObject = jsonArray.optJSONObject(i);
				TextView text = (TextView) LayoutInflater.from(this).inflate(
						R.layout.park_save_car_no_navigation_dialog, null);
				text.setText(jsonObject.optString("Name"));
				text.setTag(jsonObject.optString("id"));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Common.getWidth(this) - 100,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				text.setLayoutParams(lp);

				View view = new View(this);
				view.setBackgroundResource(R.drawable.line_diviver);
				view.setLayoutParams(new LinearLayout.LayoutParams(
						Common.getWidth(this) - 100, 1));

				lin.addView(text);
				lin.addView(view);

				text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						floorText.setText(jsonObject.optString("Name"));
						// floorId is read from the row's "ID" field. The tag is reset so the next
						// tap on floorText opens the dialog again.
						floorId = jsonObject.optString("ID");
						floorText.setTag("-1");
						dialog.dismiss();
					}
				});
			}
			dialog.setContentView(lin);
			// Touches outside the dialog do not close it. Any key event closes it and resets the
			// tag, and returning true consumes the event.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					dialog.dismiss();
					floorText.setTag("-1");
					return true;
				}
			});
			dialog.show();
		}
	}

	/**
	 * 得到楼层数据
	 */
	private void getFloorData() {
		// The floor request is sent with no parameters.
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.GET_MALLFLOORLIST, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							Common.println("jsonObject ==="
									+ jsonObject);
							int result = CheckCallback.checkHttpResult(
									ParkSaveCarNoNavigationActivity.this,
									jsonObject);

							if (result == 1) {

								// Only entries whose IsHavePark is true are appended; optBoolean
								// gives false when the field is missing. Each response appends to
								// the same array, and the request is made once from onCreate.
								for (int i = 0; i < jsonObject
										.optJSONArray("d").length(); i++) {
									JSONObject jo = jsonObject
											.optJSONArray("d").optJSONObject(i);
									boolean bool = jo
											.optBoolean("IsHavePark");
									if (bool) {
										jsonArray.put(jo);
									}
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// Errors are ignored, so the floor list stays empty and the dialog shows no
					// rows.
					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
	}

}
