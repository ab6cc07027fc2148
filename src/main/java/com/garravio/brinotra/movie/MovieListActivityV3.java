/*
 * Shows the movies playing at one cinema in two switchable views: a pull-to-refresh list fed from
 * Constant.GET_CINEMA_MOVIE_LIST, and a poster gallery with a row of position indicators.
 * onDataLoaded fills both, copying into bigMovieList only movies flagged neither "today" nor
 * "tomorrow". Taps in either view open MovieDetailsActivityV3 with request code 5. Its result
 * adjusts the tapped movie's like count "l" in place, so both adapters redraw it.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.MovieGallery;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefreshForMovie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieListActivityV3 extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	/** Show close all */
	public static final int CLOSE_ALL=3333;
	/** This is movie list View */
	private LinearLayout smallList, promptLin;
	private FrameLayout bigList;
	/** This is header */
	private Header header;
	/** This is movie list */
	private ArrayList<JSONObject> movieList,bigMovieList;
	/** This is movie list Adapter */
	private MovieListSmallAdapterV3 smallAdapter;
	private MovieListBigAdapterV3 bigAdapter;

	private MovieGallery mGallery;
	/** This is cinema id */
	private int sid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_list_v3);
		movieList = new ArrayList<JSONObject>();
		bigMovieList = new ArrayList<JSONObject>();
		// Defaults to 0 when the extra is absent. The value goes unchanged into the request map
		// and into the detail intents.
		sid = getIntent().getIntExtra("sid", 0);
		getViews();
		// The list request is set up before setBigAdapter creates bigAdapter, which onDataLoaded
		// notifies.
		initMovieList(sid);
		setOnClickListener();
		setBigAdapter();
	}
	
	private void getViews() {
		mGallery=(MovieGallery)findViewById(R.id.gallery);
		promptLin=(LinearLayout)findViewById(R.id.movie_prompt);
		bigList = (FrameLayout) findViewById(R.id.big_fra);
		smallList = (LinearLayout) findViewById(R.id.small_lin);
		header = (Header) findViewById(R.id.header);
		
		header.setHeaderText("热映影片");
		header.setRightText("海报");
		
	}
	
	private void setOnClickListener() {
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
		mGallery.setOnItemClickListener(this);
		mGallery.setOnItemSelectedListener(this);
	}
	
	private void setBigAdapter() {
		// The adapter keeps the bigMovieList instance, so onDataLoaded refills that same list in
		// place with clear and add rather than replacing it.
		bigAdapter=new MovieListBigAdapterV3(bigMovieList, this,mGallery);
		mGallery.setAdapter(bigAdapter);

	}
	
	private void initMovieList(int sid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid + "");
		smallAdapter = new MovieListSmallAdapterV3(this, movieList);
		PullToRefreshForMovie refresh=new PullToRefreshForMovie(this);
		smallList.addView(
				refresh.getView(Constant.GET_CINEMA_MOVIE_LIST, map,
						movieList, smallAdapter,
						new PullToRefreshForMovie.IPullToRefreshListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 indexes movieList, which onDataLoaded replaces with the loaded list.
					JSONObject jsonObject = movieList.get(arg2);
					Common.println("jsonObject:" + jsonObject);
					int fid = jsonObject.optInt("id");
					// Rows whose "id" is missing or 0 are not opened.
					if (fid != 0) {
						String day = jsonObject.optString("day");
						Intent intent = new Intent(MovieListActivityV3.this,
								MovieDetailsActivityV3.class);
						intent.putExtra("sid", sid);
						intent.putExtra("fid", fid);
						intent.putExtra("day", day);
						startActivityForResult(intent, 5);
					}
				}
				
				@Override
				public void onDataLoaded(JSONObject result,
						ArrayList<JSONObject> mArrayList) {
					movieList = mArrayList;
					// Example: among rows flagged today, tomorrow and neither, only the third
					// reaches the gallery.
					bigMovieList.clear();
					for(int i = 0 ; i<mArrayList.size();i++){
						if(!mArrayList.get(i).optBoolean("today")&&!mArrayList.get(i).optBoolean("tomorrow")){
							bigMovieList.add(mArrayList.get(i));
						}
					}
					Common.println("bigMovieList == "+bigMovieList);
					bigAdapter.notifyDataSetChanged();
					promptLin.removeAllViews();
					// One indicator a poster; onItemSelected marks the shown one.
					for (int i = 0; i < bigMovieList.size(); i++) {
						ImageView img = new ImageView(MovieListActivityV3.this);
						img.setImageResource(R.drawable.ic_cancel);
						img.setPadding(5, 0, 5, 0);
						promptLin.addView(img);
					}
				}
			}));
	}
	
	public void setVisibility() {
		// With no loaded movies the toggle does nothing and the current view stays. Otherwise it
		// swaps which of the two views is visible and sets the header's right text to name the
		// other view.
		if(movieList.size()>0){
			if (bigList.getVisibility() == View.VISIBLE) {
				bigList.setVisibility(View.GONE);
				smallList.setVisibility(View.VISIBLE);
				header.setRightText("海报");
			}else{
				bigList.setVisibility(View.VISIBLE);
				smallList.setVisibility(View.GONE);
				header.setRightText("列表");
				
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;
		// The new_share id toggles between the list and the posters.
		case R.id.new_share:
			setVisibility();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Assumes one indicator per gallery item, as onDataLoaded builds one for each bigMovieList
		// row.
		for(int i=0;i<promptLin.getChildCount();i++){
			if(arg2==i){
				((ImageView)promptLin.getChildAt(i)).setImageResource(R.drawable.ic_selected);
			}else{
				((ImageView)promptLin.getChildAt(i)).setImageResource(R.drawable.ic_cancel);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 5 comes from the detail screen. For any other request, a result code of
		// CLOSE_ALL closes this screen too.
		if (requestCode == 5) {
			if (data != null) {
				try {
					int fid = data.getIntExtra("fid", 0);
					boolean like = data.getBooleanExtra("like", false);
					// Example: "l"=3 with like=true stores 4, while "l"=0 with like=false gives
					// -1, which is not stored, so counts never drop below zero here. Every row
					// with a matching id is updated. bigMovieList holds the same JSONObjects, so
					// notifying both adapters redraws both views.
					if (fid != 0) {
						for (int i = 0; i < movieList.size(); i++) {
							JSONObject jsonObject = movieList.get(i);
							if (fid == jsonObject.optInt("id")) {
								int l = jsonObject.optInt("l");
								if (like) {
									l+=1;
								} else {
									l-=1;
								}
								if (l >= 0) {
									jsonObject.put("l", l);
									smallAdapter.notifyDataSetChanged();
									bigAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (resultCode == CLOSE_ALL) {
			finish();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Uses bigMovieList positions, which differ from movieList's because the gallery skips
		// rows flagged today or tomorrow.
		JSONObject jsonObject = bigMovieList.get(arg2);
		Common.println("jsonObject:" + jsonObject);
		int fid = jsonObject.optInt("id");
		if (fid != 0) {
			String day = jsonObject.optString("day");
			Intent intent = new Intent(MovieListActivityV3.this,
					MovieDetailsActivityV3.class);
			intent.putExtra("sid", sid);
			intent.putExtra("fid", fid);
			intent.putExtra("day", day);
			startActivityForResult(intent, 5);
		}
	}
	

}
