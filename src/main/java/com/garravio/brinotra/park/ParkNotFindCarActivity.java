/*
 * Shows the find-car screen. Its go button opens ParkingPaymentActivity with the car number stored
 * by ParkData under the extra "parkNumber", but only when that number is neither null nor empty;
 * otherwise the tap does nothing. The header's left control closes the screen through the new_back
 * branch of onClick.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.widget.header.Header;

/**
 * 寻找爱车
 * 
 */
public class ParkNotFindCarActivity extends BaseActivity implements
		View.OnClickListener {
	private Header mHeader;
	private TextView go;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_not_find_car);
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("寻车");
		go = (TextView) findViewById(R.id.go);
		go.setOnClickListener(this);
		mHeader.setLeftClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.go) {
			// The number is read twice, once for the check and once for the extra; both reads use
			// the same ParkData call.
			if (!TextUtils.isEmpty(ParkData.getCarNumber(this))) {
				// 当有泊车记录，跳转到缴费页面，显示数据。
				Intent intent = new Intent(this, ParkingPaymentActivity.class);
				intent.putExtra("parkNumber", ParkData.getCarNumber(this));
				startActivity(intent);
			}
		} else if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
