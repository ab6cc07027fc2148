/*
 * Collects a licence plate number and opens ParkingPaymentActivity with it. onCreate inflates the
 * layout, then binds the views, then wires the click listeners; that order matters because the
 * listener setup uses the header and search views found in getViews. All clicks come back to
 * onClick, which routes by view id to either close the screen or validate the input and start the
 * payment screen.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.header.Header;

public class SearchCarByPaymentActivity extends BaseActivity implements
		View.OnClickListener {

	private Header mHeader;
	private EditText edit;
	private TextView search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_search_car_by_payment);

		getViews();
		// Must run after getViews, or mHeader and search would still be null here.
		setOnClickListener();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("缴费");
		edit = (EditText) findViewById(R.id.edit);
		search = (TextView) findViewById(R.id.search);
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The header's left control and the search button share this listener, so the view id
		// decides the action.
		if (v.getId() == R.id.new_back) {
			this.finish();

		} else if (v.getId() == R.id.search) {
			parkPayment();
		}
	}

	private void parkPayment() {
		// Only a fully empty field is rejected; spaces alone pass through and are sent as the
		// plate number.
		if (TextUtils.isEmpty(edit.getText().toString())) {
			Toast.makeText(SearchCarByPaymentActivity.this, "请输入车牌号", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(SearchCarByPaymentActivity.this, ParkingPaymentActivity.class);
			// The raw, untrimmed text is passed on under the extra key parkNumber.
			intent.putExtra("parkNumber", edit.getText().toString());
			startActivity(intent);
		}
	}

}
