/*
 * Lists the user's prizes from Constant.PRIZE_LIST and opens MallGamePrizeDetailsActivity with the
 * tapped prize's id. getData stores the response array in jsonArray, and setGameView draws one row
 * per entry with a status label chosen by s. onRestart redraws from the stored array without a new
 * request. sortDate copies jsonArray into sortArray with unredeemed entries first. setGameViewV2
 * draws from sortArray using stamp images, so sortDate must have run before it.
 */
package com.garravio.brinotra.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallGamePrizeListActivity extends BaseActivity implements View.OnClickListener {
	

	private LinearLayout prizeLin;
	private LinearLayout back;//返回键
	private LoadingView mLoadingView;
	/**
	 * jsonArray is filled by getData, and sortArray is built from it by sortDate.
	 */
	private JSONArray jsonArray,sortArray;
	private final int PRIZE_LIST = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_game_prize_list);
		back = (LinearLayout) findViewById(R.id.new_back);
		prizeLin = (LinearLayout) findViewById(R.id.prize_list_lin);
		TextView titleText = (TextView) findViewById(R.id.text);
		titleText.setText("奖品");
		back.setOnClickListener(this);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		getData();
	}

	private void getData() {
		// The spinner turns on for every attempt, including retries from the failure state.
		mLoadingView.setShowLoading(true);
		Map<String,String> map=new HashMap<String,String>();
		WebAPI.getInstance(MallGamePrizeListActivity.this).requestPost(Constant.PRIZE_LIST, map,new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					boolean result=false;
					if (json.getInt("m")==1) {
						result=true;
					}
					mLoadingView.setVisibility(View.GONE);
					if(result){
						// jsonArray is replaced only when the returned array has entries. An empty
						// result switches to the no-data state.
						if (json.getJSONArray("d").length() > 0) {
							jsonArray=json.getJSONArray("d");
							 setGameView();
						}else {
							mLoadingView.setNoData();
						}
					}else{
						// Every failure code except 14108 stops the spinner. 14108 leaves it
						// running while CheckCallback shows its toast.
						if (json.getInt("m") != 14108) {
							mLoadingView.setShowLoading(false);
						}
						mLoadingView.setVisibility(View.VISIBLE);
						CheckCallback.Toast(MallGamePrizeListActivity.this,json);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		},new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:"+error.getMessage());
				// Only the spinner is stopped here, and the overlay keeps its visibility.
				mLoadingView.setShowLoading(false);
				
			}});
	}
	
	/**
	 * Clears prizeLin and inflates one row per entry. Every entry must have id, n, an, t and s, or
	 * the JSONException ends the loop.
	 */
	private void setGameView() {
		prizeLin.removeAllViews();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
                View rowView = getLayoutInflater().inflate(R.layout.mall_game_itme, null);

                TextView gameName = (TextView) rowView.findViewById(R.id.game_name);
                TextView gameCount = (TextView) rowView.findViewById(R.id.game_count);
                View line = rowView.findViewById(R.id.line);
                // The divider under the last row is hidden, so the list ends without a trailing
                // line.
                if(i == jsonArray.length() -1){
                	line.setVisibility(View.GONE);
                }

                String id = jsonObject.getString("id");
                String n = jsonObject.getString("n");
                String an = jsonObject.getString("an");
                String t = jsonObject.getString("t");

                int s = jsonObject.getInt("s");
                
                // The row title joins the two names with a hyphen. For example, n Coupon and an
                // Spin show as Coupon-Spin.
                gameName.setText(n + "-" + an);
                // s 1 means redeemed and 0 means not redeemed, shown with the highlighted
                // background. s -1 means expired. Any other value keeps the layout's default text
                // and background.
                if(s == 1){
                	gameCount.setText("已兑换");
                	gameCount.setBackgroundResource(R.drawable.gray_radius);
                }else if(s == 0){
                	gameCount.setText("未兑换");
                	gameCount.setBackgroundResource(R.drawable.button_radius);
                }else if(s == -1){
                	gameCount.setText("已过期");
                	gameCount.setBackgroundResource(R.drawable.gray_radius);
                }
                // The tag holds the prize id, which the click handler turns into an int with
                // Integer.parseInt. A non-numeric id therefore throws NumberFormatException on
                // tap.
                rowView.setTag(id);
                
				prizeLin.addView(rowView);
				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = v.getTag().toString();
						
						Intent intent = new Intent(MallGamePrizeListActivity.this, MallGamePrizeDetailsActivity.class);
						intent.putExtra("aid", Integer.parseInt(id));
						startActivity(intent);

					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes two passes over jsonArray. The first copies entries with s 0, and the second copies
	 * all the rest, keeping server order within each group. For example, s values 1, 0, -1, 0 come
	 * out in the original order of positions 1, 3, 0, 2. Requires jsonArray to be non-null.
	 */
	private void sortDate() {
		try {
			sortArray = new JSONArray();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int s = jsonObject.getInt("s");
				if (s == 0) {
					JSONObject obj = new JSONObject();
					obj = jsonArray.getJSONObject(i);
					sortArray.put(obj);
				}
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int s = jsonObject.getInt("s");
				if (s != 0) {
					JSONObject obj = new JSONObject();
					obj = jsonArray.getJSONObject(i);
					sortArray.put(obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Common.println("sortArray == " + sortArray);
	}
	
	/**
	 * Draws from sortArray using the other row layout. It hides the count block, shows an as the
	 * title and n as the content, and marks redeemed or expired prizes with a stamp image.
	 */
	private void setGameViewV2() {
		prizeLin.removeAllViews();
		try {
			for (int i = 0; i < sortArray.length(); i++) {
				JSONObject jsonObject = sortArray.getJSONObject(i);
                View rowView = getLayoutInflater().inflate(R.layout.mall_game_item, null);

                TextView gameName = (TextView) rowView.findViewById(R.id.game_name);
                TextView gameContent = (TextView) rowView.findViewById(R.id.game_content);
                TextView gameTime = (TextView) rowView.findViewById(R.id.game_time);
                LinearLayout conutLin = (LinearLayout) rowView.findViewById(R.id.count_lin);
                NetworkImageView gameImg = (NetworkImageView) rowView.findViewById(R.id.game_img);
                ImageView prizeState = (ImageView) rowView.findViewById(R.id.prize_state);
                conutLin.setVisibility(View.GONE);

                String id = jsonObject.getString("id");
                String n = jsonObject.getString("n");
                String an = jsonObject.getString("an");
                int s = jsonObject.getInt("s");
                gameName.setText(an);
                gameContent.setText(n);
                gameContent.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the 5 above the time line is not scaled for screen
                // density.
                lp.setMargins(0, 5, 0, 0);
                gameTime.setLayoutParams(lp);
                if(s == 1){
                	prizeState.setVisibility(View.VISIBLE);
                	prizeState.setImageResource(R.drawable.ic_stamp_changed);
                }else if(s == 0){
                	// Unredeemed prizes get no stamp, and s values other than 1, 0 and -1 leave
                	// the stamp at its layout default.
                	prizeState.setVisibility(View.GONE);
                }else if(s == -1){
                	prizeState.setVisibility(View.VISIBLE);
                	prizeState.setImageResource(R.drawable.ic_stamp_overtime);
                }
                rowView.setTag(id);
                
				prizeLin.addView(rowView);
				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = v.getTag().toString();
						
						Intent intent = new Intent(MallGamePrizeListActivity.this, MallGamePrizeDetailsActivity.class);
						intent.putExtra("aid", Integer.parseInt(id));
						startActivity(intent);

					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onRestart() {
		// The list may not have loaded yet
		if (jsonArray != null) {
			// Redraws from the cached array only. No request is made, so the rows show the data
			// from the last successful load.
			setGameView();
		}
		super.onRestart();
	}
	
	@Override
	public void onClick(View v) {
		// Only the back container is registered, so every other click is ignored.
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
	
}
