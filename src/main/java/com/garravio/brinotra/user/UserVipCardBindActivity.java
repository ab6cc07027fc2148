/*
 * Shows the member cards parsed from the "data" intent extra as a tappable list and lets the user
 * pick exactly one before continuing to card binding. Selection lives inside the parsed JSON
 * itself: each card object carries an "s" flag set by modifyJsonArray. init rebuilds every row
 * from that flag, and a tap stores the card in submitJsonObject, re-marks the flags and calls init
 * again. The next button passes the chosen card's "ov" array and the phone to RegisterActivityV3.
 * A result code of 1000 from that screen is passed on to this screen's caller, and this screen
 * then closes.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserVipCardBindActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Raw JSON text of the card list; onCreate overwrites it with the intent extra and parses it
	 * into jsonArray.
	 */
	private String data = "";
	private String phone = "";
	public static int VIP_CARD_CHANGE = 100;

	private Header mHeader;// 头部布局
	private ImageLoader imageLoader;

	/**
	 * Card objects shown as rows; the row click handlers mutate them in place through
	 * modifyJsonArray, and init reads them back, so this array is the only record of which card is
	 * highlighted.
	 */
	private JSONArray jsonArray;

	private LinearLayout mList;
	private RewriteTextView next;
	private LinearLayout lin;
	private RegisterTitleV3 registerTitle;
	private TextView message;
	/**
	 * The card the user last tapped; it stays null until a row is clicked, and bindCard refuses to
	 * continue while it is null.
	 */
	private JSONObject submitJsonObject = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_vip_card_bind);
		imageLoader = DownImage.getInstance(this).getImageLoader();
		registerTitle = new RegisterTitleV3(this);
		data = getIntent().getStringExtra("data");
		phone = getIntent().getStringExtra("phone");
		try {
			jsonArray = new JSONArray(data);
			// Passing -1 writes "s" = 0 into every card, so the screen opens with nothing
			// highlighted, whatever the incoming JSON contained.
			modifyJsonArray(-1, jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Order matters: getViews fills mHeader, next and mList, which the listener setup and init
		// dereference right after.
		getViews();
		setOnClickLinstener();
		init();
	}

	@SuppressWarnings("deprecation")
	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("选择会员卡");
		mList = (LinearLayout) findViewById(R.id.list);

		next = (RewriteTextView) findViewById(R.id.next);
		lin = (LinearLayout) findViewById(R.id.lin);
		message = (TextView) findViewById(R.id.message);
		lin.addView(registerTitle.getTitle());
		registerTitle.setInfoSelect();
		
		JSONObject jsonObject = new MallSettingDB(this).getMallSetting();
		Common.println("jsonObject:"+jsonObject);
		// The mall setting "memt" replaces the message text only when the key is present and
		// non-empty; otherwise the layout's own text stays.
		if(jsonObject!=null&&!jsonObject.isNull("memt")&&!TextUtils.isEmpty(jsonObject.optString("memt"))){
			message.setText(jsonObject.optString("memt"));
		}
	}

	private void setOnClickLinstener() {
		mHeader.setLeftClickListener(this);

		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回上一页
		case R.id.new_back:
			finish();
			break;

		case R.id.next:
			bindCard();
			break;
		}
	}
	
	/**
	 * Marks at most one card: "s" becomes 1 at index pos and 0 everywhere else, e.g. pos 2 over
	 * four cards gives 0,0,1,0, and pos -1 clears all. The array is changed in place and the same
	 * instance is returned.
	 */
	private JSONArray modifyJsonArray(int pos,JSONArray jsonArray){
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if(pos != -1 && pos == i){
					jsonObject.put("s", 1);
				}else{
					jsonObject.put("s", 0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	
	private void init(){
		// Clearing first is what lets init be called again after each tap without stacking
		// duplicate rows.
		mList.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			final JSONObject jsonObject = jsonArray.optJSONObject(i);
			final View view = LayoutInflater.from(this).inflate(R.layout.user_vip_card_bind_item, null);
			RelativeLayout cardRel = (RelativeLayout) view.findViewById(R.id.card_rel);
			final FrameLayout cardFra = (FrameLayout) view.findViewById(R.id.card_fra);
			LinearLayout infoLin= (LinearLayout) view.findViewById(R.id.info_lin);
			TextView cardRating = (TextView) view.findViewById(R.id.card_rating);
			TextView cardNumber = (TextView) view.findViewById(R.id.card_number);
			TextView cardName = (TextView) view.findViewById(R.id.card_name);
			TextView cardPhone = (TextView) view.findViewById(R.id.card_phone);
			TextView bindText = (TextView) view.findViewById(R.id.bind_text);
			ImageView bindImg = (ImageView) view.findViewById(R.id.bind_img);
			
			// The "s" flag alone chooses the selected or unselected text, border drawable and
			// check icon for the row.
			if(jsonObject.optInt("s") == 1){
				bindText.setText("已选中");
				cardRel.setBackgroundResource(R.drawable.red_radius_15);
				bindImg.setImageResource(R.drawable.ic_vip_card_change_select);
			}else{
				bindText.setText("选择该卡");
				bindImg.setImageResource(R.drawable.ic_vip_card_change_unselect);
				cardRel.setBackgroundResource(R.drawable.gray_radius_15);
			}
			
			cardRating.setText(jsonObject.optString("ct"));
			cardName.setText("持卡人："+jsonObject.optString("n"));
			cardNumber.setText("卡号："+jsonObject.optString("cn"));
			cardPhone.setText("手机号："+jsonObject.optString("t"));
			
			// Integer division runs before the multiply, e.g. a width of 1080 gives 1080/4 = 270,
			// times 3 = 810. The card height is then 810 * 0.65 = 526.5, truncated to 526.
			int cardW = Common.getWidth(this) / 4 * 3;
			int cardH = (int) (cardW * 0.65);

			RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams(cardW, cardH);
			cardFra.setLayoutParams(cardLp);

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) infoLin.getLayoutParams();
			lp.width = cardW;
			// The info block takes two thirds of the card height, again with integer division:
			// 526/3 = 175, times 2 = 350.
			lp.height = cardH / 3 * 2;
			infoLin.setLayoutParams(lp);
			
			// 背景图片缓存
			DownImage.getInstance(this).batchDownloadImg(imageLoader, jsonObject.optString("bgi"), cardW, cardH,
					new ImageLoader.ImageListener() {

				// A failed download is ignored, and the frame keeps whatever background its layout
				// gives it.
				@Override
				public void onErrorResponse(VolleyError arg0) {

				}

				@Override
				public void onResponse(ImageLoader.ImageContainer paramImageContainer,
						boolean paramBoolean) {
					// Volley's ImageListener can report a response with no bitmap yet, for example
					// while loading; only a real bitmap replaces the frame background.
					if (paramImageContainer.getBitmap() != null) {
						cardFra.setBackgroundDrawable(new BitmapDrawable(paramImageContainer.getBitmap()));
					}
				}
			});
			
			// The row's id is set to its list index so the click handler can recover the position
			// from v.getId().
			view.setId(i);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Re-tapping the selected card keeps it selected; tapping another moves the
					// single "s" = 1 mark and redraws every row.
					submitJsonObject = jsonArray.optJSONObject(v.getId());
					modifyJsonArray(v.getId(),jsonArray);
					init();
				}
			});
			
			mList.addView(view);
		}
	}

	/**
	 * Needs a selected card, then opens registration in bind mode with request code 1000. The
	 * card's "ov" array is sent as JSON text.
	 */
	private void bindCard() {
		if(submitJsonObject==null){
			Toast.makeText(this, "请选择一张会员卡", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, RegisterActivityV3.class);
		intent.putExtra("isBind", true);
		intent.putExtra("phone", phone);
		intent.putExtra("data", submitJsonObject.optJSONArray("ov").toString());
		startActivityForResult(intent, 1000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not requestCode: a 1000 is handed to this screen's
		// caller before closing, and any other result leaves the list open for another choice.
		if(resultCode == 1000){
			setResult(1000);
			finish();
		}
	}
	
}
