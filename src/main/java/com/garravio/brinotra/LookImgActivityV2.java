/*
 * Builds a list of picture urls from the intent and shows them in a ViewPager with a page counter.
 * Each page is a NetworkImageView that is loaded through the shared DownImage loader. The pager's
 * page-change callback and the initial position both go through showPage, so the counter always
 * matches the visible page.
 */
package com.garravio.brinotra;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Image viewer opened by DownImage.viewPhotos: one picture ("url") or a list ("json", a JSON array
 * of picture urls) starting at "position"; swipe between them, tap to close.
 */
public class LookImgActivityV2 extends BaseActivity {

	/**
	 * Filled once in onCreate before the adapter is set, and never changed afterwards, so getCount
	 * stays stable.
	 */
	private final ArrayList<String> urls = new ArrayList<String>();
	private TextView page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_img);
		String url = getIntent().getStringExtra("url");
		// A single "url" extra takes precedence, and "json" is read only when it is absent or
		// empty.
		if (!TextUtils.isEmpty(url)) {
			urls.add(url);
		} else {
			try {
				// If "json" is missing or malformed, the constructor throws before anything is
				// added, so the list stays empty.
				JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("json"));
				for (int i = 0; i < jsonArray.length(); i++) {
					urls.add(jsonArray.optString(i));
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
		}
		page = (TextView) findViewById(R.id.page);
		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new ImgAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// The pager and the counter are both started at "position", because setting the current
		// item does not report the first page through onPageSelected.
		int position = getIntent().getIntExtra("position", 0);
		pager.setCurrentItem(position);
		showPage(position);
	}

	private void showPage(int position) {
		// Positions are zero-based, so position 0 of three urls shows "1/3".
		page.setText((position + 1) + "/" + urls.size());
	}

	private class ImgAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the image view itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			NetworkImageView img = new NetworkImageView(LookImgActivityV2.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			DownImage.getInstance(LookImgActivityV2.this).batchDownloadImg(
					DownImage.getInstance(LookImgActivityV2.this).getImageLoader(), img, urls.get(position));
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The view must be added to the container here and then removed in destroyItem, or
			// swiped-away pages would stay attached.
			container.addView(img);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
