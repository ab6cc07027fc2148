/*
 * Shows parking invoice request details for the record id "plid" passed in the intent: a text
 * block with the place and plate, a QR code, a label with its value, and a message. getViews wires
 * the retry listener and then loads the data, and the header back button finishes the screen.
 */
package com.garravio.brinotra.user.park;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.qr.QRCode;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyParkingInvoiceActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView name;
	private TextView qr;
	private ImageView qrImg;
	private TextView msg;
	private Header mHeader;
	private LoadingView mLoadingView;

    /**
     * Defaults to -1 when absent and is sent as a string, so 12 becomes "12".
     */
    private int plid = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_parking_invoice);
		plid = getIntent().getIntExtra("plid", -1);
		getViews();
		setOnClickListener();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("申请发票");
		name = (TextView) findViewById(R.id.name);
		qr = (TextView) findViewById(R.id.qr);
		qrImg = (ImageView) findViewById(R.id.qr_img);
		msg = (TextView) findViewById(R.id.msg);
		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });
		// Loaded here, after the retry listener is set, so a failed first load can be retried.
		getData();
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.new_back) {
			finish();
		}
	}
	
	private void getData() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("plid", plid + "");
		WebAPI.getInstance(this).requestPost(Constant.PARK_INVOCICE_DETILS, map, 
		new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Common.println(arg0);
						mLoadingView.setVisibility(View.GONE);
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							// checkHttpResult returns the "m" code; 1 fills the views, and -2 puts
							// the server's message on the loading view.
							int m = CheckCallback.checkHttpResult(MyParkingInvoiceActivity.this, jsonObject);
							if (m == 1) {
								JSONObject data = jsonObject.optJSONObject("d");
								// Joins "bn" and "pn" directly, then two spaces, "pkn", and the
								// plate on a new line, with missing keys turned into empty strings
								// by optString.
								name.setText(data.optString("bn") + data.optString("pn") + "  " + data.optString("pkn") + "\n车牌号码：" + data.optString("cph"));
								// The QR is a fixed 185 by 185 pixels, not converted from dp as on
								// the movie ticket screen.
								qrImg.setImageBitmap(new QRCode().create2DCode(data.optString("qrc"), 185, 185));
								// The label and value are joined by a colon, so "vn" and "v" give
								// "label:value".
								qr.setText(data.optString("vn") + ":" + data.optString("v"));
								msg.setText(data.optString("msg"));
					       } else if ( m == -2) {
					    	   mLoadingView.setMessage(CheckCallback.getMessage(MyParkingInvoiceActivity.this, jsonObject));
					       }
						} catch (JSONException e) {
							e.printStackTrace();
						}
	}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
			    // On a network error the loading view leaves its loading state, so its retry
			    // listener can reload.
			    mLoadingView.setShowLoading(false);

			}
		});
	}

}
