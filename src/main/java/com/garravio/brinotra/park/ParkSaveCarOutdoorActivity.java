/*
 * Saves a free-text note of where the car stands as a parking record on the server. onCreate reads
 * the car park id and type from the intent and routes the header's back and save buttons to
 * onClick. A save runs only when the note is not blank: save shows a loading dialog, logs the user
 * action and posts the note with two flags from the stored mall config. Every answer dismisses the
 * dialog, and only a result of 1 opens the parking list and closes the screen.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.MallConfig;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记住停车位置（室外）: the car park without an indoor map (extras "pid" and "pt" from
 * CarParkDetailsActivity); the user notes where the car stands and saves it as a parking record,
 * which ParkGetCarOutdoorActivity shows when the car is fetched. Like the other save screens it
 * then opens the parking records and answers 200.
 */
public class ParkSaveCarOutdoorActivity extends BaseActivity implements View.OnClickListener {

	private EditText desc;
	private LoadingDialog dialog;
	private int pid, pt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_save_car_outdoor);
		// Without a "pid" extra this is -1, and it is sent as is because nothing here checks it.
		pid = getIntent().getIntExtra("pid", -1);
		// Without a "pt" extra the type defaults to 2.
		pt = getIntent().getIntExtra("pt", 2);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("记住我的车位");
		header.setRightText("保存");
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
		desc = (EditText) findViewById(R.id.desc);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			// The blank check trims, so a note of only spaces is refused, but save sends the
			// untrimmed text.
			if (desc.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请写下爱车停放的位置", Toast.LENGTH_LONG).show();
			} else {
				save();
			}
		}
	}

	private void save() {
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "处理中...");
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkParkLogAdd, getLocalClassName());
		MallConfig config = new MallConfigDB(this).getMallConfig();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", pid + "");
		map.put("pt", pt + "");
		// iv is "1" when the mall config has indoor location on and "2" otherwise, and gct is the
		// config's car mode as a decimal string.
		map.put("iv", config.getIndoorLocation() ? "1" : "2");
		map.put("gct", config.getCarMode() + "");
		map.put("d", desc.getText().toString());
		WebAPI.getInstance(this).requestPost(Constant.PARKLOG_ADD, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog is dismissed before parsing, so it closes even when the body is not
				// JSON or the result is not 1. In those cases the screen stays open for another
				// try.
				dialog.progressDialogDismiss();
				try {
					if (CheckCallback.checkHttpResult(ParkSaveCarOutdoorActivity.this, new JSONObject(response)) == 1) {
						startActivity(new Intent(ParkSaveCarOutdoorActivity.this, MyParkingListActivityV2.class));
						// setResult is called before finish so the caller receives 200 when this
						// screen closes.
						setResult(200);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.progressDialogDismiss();
			}
		});
	}
}
