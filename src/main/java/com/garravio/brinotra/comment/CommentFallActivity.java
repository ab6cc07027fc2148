/*
 * Builds a comment list from a PullToRefresh view that is given the request url, parameters, the
 * shared list and CommentAdapter. getCommentList clears everything and rebuilds that view, both on
 * start and after a new comment is posted. A new comment is written in CommentActivityV2 for a
 * shop id above 0, and only when the user is logged in. CommentAdapter renders each entry's name,
 * date, halved score, text and comma-separated photo urls.
 */
package com.garravio.brinotra.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All comments, newest first, paged: those of the shop "rid" (with "shopName" as the title), or
 * of the whole mall when no shop is given. For a shop the header offers to write one
 * (CommentActivityV2); after a comment is posted the list reloads and the screen returns the
 * result code 10000 to its caller.
 */
public class CommentFallActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 0 means no shop, which hides the write button and requests the whole mall's comments.
	 */
	private int rid;
	private LinearLayout lin;
	private final ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	private CommentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_commentlist);
		rid = getIntent().getIntExtra("rid", 0);
		String shopName = getIntent().getStringExtra("shopName");
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText(TextUtils.isEmpty(shopName) ? "评论" : shopName);
		header.setLeftClickListener(this);
		if (rid > 0) {
			header.setRightText("写评论");
			header.setRightClickListener(this);
		} else {
			header.setRightVisibility(View.INVISIBLE);
		}
		lin = (LinearLayout) findViewById(R.id.lin);
		adapter = new CommentAdapter();
		getCommentList();
	}

	private void getCommentList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + rid);
		map.put("tag", "" + getIntent().getIntExtra("tag", 1));
		// The old pull-to-refresh view is removed and the list is emptied before a new one is
		// built, so a reload starts from the first page and rows are not duplicated.
		lin.removeAllViews();
		list.clear();
		lin.addView(new PullToRefresh(this).getView(Constant.GET_COMMENTLIST_V2, map, list, adapter,
				new PullToRefresh.IPullToRefreshListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> arrayList) {
					}
				}));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share && UserUtil.isLogin(this)) {
			Intent intent = new Intent(this, CommentActivityV2.class);
			intent.putExtra("sid", rid);
			intent.putExtra("shopName", getIntent().getStringExtra("shopName"));
			intent.putExtra("tag", getIntent().getIntExtra("tag", 1));
			// COMMENT_POSTED serves as the request code, and onActivityResult checks only the
			// result code.
			startActivityForResult(intent, CommentActivityV2.COMMENT_POSTED);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == CommentActivityV2.COMMENT_POSTED) {
			// Passes the posted result on to this screen's own caller, so that screen can also
			// reload.
			setResult(CommentActivityV2.COMMENT_POSTED);
			getCommentList();
		}
	}

	/** One comment a row: name, date, stars (the server's score halved), text and photos. */
	private class CommentAdapter extends BaseAdapter {
		/**
		 * One loader is shared by all rows for the photo downloads.
		 */
		private final ImageLoader loader = DownImage.getInstance(CommentFallActivity.this).getImageLoader();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated every time, without reusing convertView, because photos are
			// appended to the row and a recycled row would keep the previous comment's pictures.
			View v = LayoutInflater.from(CommentFallActivity.this).inflate(R.layout.common_commentlist_item, parent, false);
			JSONObject item = list.get(position);
			((TextView) v.findViewById(R.id.comment_username_v2)).setText(item.optString("n"));
			((TextView) v.findViewById(R.id.comment_postdate_v2)).setText(Common.formatDateTime(item.optString("t"), "yyyy.MM.dd"));
			((RatingBar) v.findViewById(R.id.comment_mallcoolevel)).setRating((float) item.optDouble("s", 0) / 2);
			((TextView) v.findViewById(R.id.comment_content_v2)).setText(item.optString("c"));
			LinearLayout photos = (LinearLayout) v.findViewById(R.id.comment_photo_v2);
			// Splitting an empty "p" yields one empty string, and "a.jpg,,b.jpg" yields an empty
			// middle part. Both are skipped by the length check.
			for (String url : item.optString("p").split(",")) {
				if (url.length() > 0) {
					NetworkImageView image = new NetworkImageView(CommentFallActivity.this);
					DownImage.getInstance(CommentFallActivity.this).batchDownloadImg(loader, image, url, 76, 60);
					// Each photo view is given a fixed 130 by 105 pixel size in the row.
					photos.addView(image, new LinearLayout.LayoutParams(130, 105));
				}
			}
			return v;
		}
	}
}
