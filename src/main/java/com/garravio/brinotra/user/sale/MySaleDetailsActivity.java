/*
 * Shows one sale order whose id arrives in the "oid" intent extra. onCreate binds the views and
 * click handlers, then getData posts that id to the order-details endpoint. On a success code it
 * passes the response's "d" object to setData, which fills the order fields and an optional nested
 * "cd" block holding an image, quantity, price and a status line. setData stores ids and the image
 * URL as view tags, and onClick reads them to open product details, the ticket screen or a photo
 * viewer. A result of 1000 from the ticket screen is passed on to this activity's caller and
 * triggers a reload.
 */
package com.garravio.brinotra.user.sale;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySaleDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private LoadingView mLoadingView;
	private Header mHeader;
	private TextView numberText;
	private TextView nameText;
	private TextView quantityText;
	private TextView specificationText;
	private TextView specificationNameText;
	private TextView totalPriceText;
	private TextView timeText;
	private TextView statusText;
	private TextView itemNameText;
	private TextView itemNumberText;
	private TextView itemPriceText;
	private TextView itemStatusText;
	private TextView itemTimeText;
	private ImageView itemImg;
	private View item;
	private LinearLayout itemLin;

	/**
	 * -1 is used when the intent has no "oid" extra, and getData still sends it as the string
	 * "-1".
	 */
	private int oid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sale_details);

		oid = getIntent().getIntExtra("oid", -1);
		Common.println("MySaleDetailsActivity:::::::::::::::::::::::::" + oid);

		getView();
		setOnClickListener();

		getData();
	}

	private void getView() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("订单详情");

		numberText = (TextView) findViewById(R.id.number);
		nameText = (TextView) findViewById(R.id.name);
		quantityText = (TextView) findViewById(R.id.quantity);
		specificationText = (TextView) findViewById(R.id.specification);
		specificationNameText = (TextView) findViewById(R.id.specification_name);
		totalPriceText = (TextView) findViewById(R.id.total_price);
		timeText = (TextView) findViewById(R.id.time);
		statusText = (TextView) findViewById(R.id.status);
		itemNameText = (TextView) findViewById(R.id.item_name);
		itemNumberText = (TextView) findViewById(R.id.item_number);
		itemPriceText = (TextView) findViewById(R.id.item_price);
		itemStatusText = (TextView) findViewById(R.id.item_status);
		itemTimeText = (TextView) findViewById(R.id.item_time);
		itemImg = (ImageView) findViewById(R.id.item_img);
		item = findViewById(R.id.inc);
		itemLin = (LinearLayout)findViewById(R.id.item_lin);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// The loading view's failure tap re-runs the same request, so the page can be retried in
		// place.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getData();
			}
		});
	}

	/**
	 * The name, image and item views only act once setData has given them tags, so a tap before
	 * the data arrives finds a null tag and does nothing.
	 */
	private void setOnClickListener() {
		mHeader.setRightClickListener(this);
		mHeader.setLeftClickListener(this);
		nameText.setOnClickListener(this);
		itemImg.setOnClickListener(this);
		item.setOnClickListener(this);
	}

	/**
	 * Receives only the "d" object of a response that CheckCallback rated 1, and can run again
	 * after a reload, overwriting the previous values.
	 */
	private void setData(JSONObject obj) {
		numberText.setText(obj.optString("on"));
		nameText.setText(obj.optString("n"));
		// The product id is kept as the tag, and onClick parses it with Integer.parseInt to open
		// product details.
		nameText.setTag(obj.optString("pid"));
		quantityText.setText(obj.optString("c"));

		String colorText = obj.optString("cl");
		String sizeText = obj.optString("sz");
		// Picks the label from the fields that are filled: if color is empty, size is shown alone;
		// if size is empty, color is shown alone; if both are filled, they are joined, so "red"
		// and "L" give "red/L". If both are empty, the first branch runs and an empty text is
		// shown.
		String specificationContent = "";
		if (TextUtils.isEmpty(colorText)) {
			specificationNameText.setText("规格");
			specificationContent = sizeText;
		} else if (TextUtils.isEmpty(sizeText)) {
			specificationNameText.setText("颜色");
			specificationContent = colorText;
		} else if (!TextUtils.isEmpty(colorText) & !TextUtils.isEmpty(sizeText)) {
			specificationNameText.setText("颜色/规格");
			specificationContent = colorText + "/" + sizeText;
		}
		specificationText.setText(specificationContent);
		totalPriceText.setText("￥" + obj.optString("tp"));
		timeText.setText(Common.formatDateTime(obj.optString("pt"),
				"yyyy/MM/dd HH:mm:ss"));
		statusText.setText(obj.optString("sn"));
		// The nested "cd" block is hidden when the field is missing (optString gives ""), the
		// literal text "null", or an empty object "{}".
		if (obj.optString("cd").equals("null")
				|| (obj.optString("cd") == null)
				|| obj.optString("cd").equals("")
				|| obj.optString("cd").equals("{}")) {
			itemLin.setVisibility(View.GONE);
		} else {
			JSONObject o = obj.optJSONObject("cd");
			// The item id stored here is what the item click sends to MySaleTicketsActivity as
			// "cid".
			item.setTag(o.optString("cid"));
			String url = o.optString("p");
			itemImg.setTag(url);
			itemNameText.setText(o.optString("n"));
			itemNumberText.setText("数量:" + o.optString("c"));
			itemPriceText.setText("总价:" + o.optString("tp") + "元");
			// When pt is 0, s chooses the line: s 1 shows the expiry date in grey, s 2 shows the
			// pickup date in grey, and s -1 shows the expiry date in red. Any other s leaves the
			// time and status texts as they were.
			int s = o.optInt("s");
			int pt = o.optInt("pt");// 0:已支付金额。1：退款中。2：已退款。
			if (pt == 0) {
				if (s == 1) {
					itemTimeText.setText("过期时间:"
							+ Common.formatDateTime(o.optString("ept"),
									"yyyy-MM-dd"));
					itemStatusText.setText(o.optString("sn"));
					itemStatusText.setTextColor(getResources().getColor(
							R.color.light_grey_text));
				} else if (s == 2) {
					itemStatusText.setText(o.optString("sn"));
					itemTimeText.setText("取货时间:"
							+ Common.formatDateTime(o.optString("ut"),
									"yyyy-MM-dd"));
					itemStatusText.setTextColor(getResources().getColor(
							R.color.light_grey_text));

				} else if (s == -1) {
					itemTimeText.setText("过期时间:"
							+ Common.formatDateTime(o.optString("ept"),
									"yyyy-MM-dd"));
					itemStatusText.setText(o.optString("sn"));
					itemStatusText.setTextColor(getResources().getColor(
							R.color.red_text));
				}
			} else if (pt > 0) {
				if (pt == 0) {
					itemTimeText.setText("过期时间:"
							+ Common.formatDateTime(o.optString("ept"),
									"yyyy-MM-dd"));
					itemStatusText.setText(o.optString("pn"));
					itemStatusText.setTextColor(getResources().getColor(
							R.color.light_grey_text));
				} else if (pt == 1) {
					itemTimeText.setText("退款申请时间:"
							+ Common.formatDateTime(o.optString("rat"),
									"yyyy-MM-dd"));
					itemStatusText.setText(o.optString("pn"));
					itemStatusText.setTextColor(getResources().getColor(
							R.color.red_text));
				} else if (pt == 2) {
					itemTimeText.setText("退款成功时间:"
							+ Common.formatDateTime(o.optString("rst"),
									"yyyy-MM-dd"));
					itemStatusText.setText(o.optString("pn"));
					itemStatusText.setTextColor(getResources().getColor(
							R.color.red_text));
				}
			}
			// The thumbnail is requested after either status branch, using the same URL that was
			// stored as the image's tag for the full-size viewer.
			DownImage.getInstance(this).singleDownloadImg(itemImg, url, 120,
					75, 1);
		}

	}

	/**
	 * Also used to reload after a retry tap and after the ticket screen returns 1000, so each call
	 * redraws the page from the server response.
	 */
	private void getData() {
		mLoadingView.setShowLoading(true);

		Map<String, String> params = new HashMap<String, String>();
		params.put("oid", oid + "");
		WebAPI.getInstance(this).requestPost(Constant.SALE_ORDER_DETAILS,
				params, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println("getData:" + response);
						try {
							// The loading view is hidden before parsing. A code of -2 then shows
							// the server's message through CheckCallback.getMessage, and any other
							// code leaves the page as it is.
							mLoadingView.setVisibility(View.GONE);
							JSONObject obj = new JSONObject(response);
							int m = CheckCallback.checkHttpResult(
									MySaleDetailsActivity.this, obj);
							if (m == 1) {
								setData(obj.optJSONObject("d"));
							} else if (m == -2) {
								mLoadingView.setMessage(CheckCallback
										.getMessage(MySaleDetailsActivity.this,
												obj));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						mLoadingView.setShowLoading(false);
					};
				});
	}

	@Override
	public void onClick(View v) {
		// Handles clicks by view id: the back id closes the screen, and the other three ids act
		// only when setData has tagged the view.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.inc) {
			if (v.getTag() != null) {
				Intent intent = new Intent(this, MySaleTicketsActivity.class);
				intent.putExtra("cid", Integer.parseInt(v.getTag().toString()));
				// onActivityResult checks only the result code, not this request code 1000.
				startActivityForResult(intent, 1000);
			}
		} else if (v.getId() == R.id.name) {
			if (v.getTag() != null) {
				Intent intent = new Intent(this, SaleDetailsActivityV3.class);
				intent.putExtra("pid", Integer.parseInt(v.getTag().toString()));
				startActivity(intent);
			}
		} else if (v.getId() == R.id.item_img) {
			Common.println("::::::::::" + v.getTag());
			if (v.getTag() != null) {
				// The big-picture action is reported before the viewer opens with the URL held in
				// the tag.
				Common.uploadBehavior(getApplicationContext(),
						UserActions.UserActionEnum.ShowBigPicAdd,
						this.getLocalClassName());
				DownImage.getInstance(this)
						.viewPhotos(v.getTag().toString());
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Setting the same result code tells this screen's caller that something changed, and
		// getData reloads so the item status shows the update.
		if (resultCode == 1000) {
			setResult(1000);
			getData();
		}
	}
}
