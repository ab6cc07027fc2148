/*
 * Shows the signed-in user's followed shops as a swipeable list and lets the user unfollow a shop
 * or open its details. getShopList posts the list request and fills mMessageItems; MyFollowAdapter
 * holds that same list instance, so notifyDataSetChanged shows each change. A delete tap in the
 * adapter goes through onDeleter to deleteFollow, and the row is removed from the list only in
 * deleteAnimation, once the server reports success and the animation ends. onSlider keeps the last
 * opened SlideView so that opening another row closes it.
 */
package com.garravio.brinotra.user.follow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.SlideView;
import com.garravio.brinotra.widget.XListView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	public static int RESET_FOLLOW_NUMBER = 100;
	/**
	 * The adapter is given this exact list, not a copy, so every add or remove here must be
	 * followed by notifyDataSetChanged on mAdapter.
	 */
	private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
	private LoadingView mLoadingView;
	private Header header;
	public XListView mlistView;
	private MyFollowAdapter mAdapter;
	private Animation animation;// 列表动画
	/**
	 * Set by pull-to-refresh. The response handler clears it after replacing the list, and while
	 * it is true the full-page loading view is not shown.
	 */
	public boolean refresh = false;
	private LoadingDialog dialog;// 弹框
	/**
	 * Set to true whenever the shown list has changed, either after a deletion finishes animating
	 * or after a return from the detail screen.
	 */
	private boolean isChange = false;

	/**
	 * Page index, reset to 1 on refresh. Together with refresh it decides whether a response
	 * replaces the list or is appended to it.
	 */
	public int pi = 1;
	public int ps = 10;

	/**
	 * One row's model: mList is that shop's JSON object from the response, and slideView is
	 * assigned by the adapter's getView so the delete path can animate the row's actual view.
	 */
	public class MessageItem {
		public SlideView slideView;
		public String mListTest;
		public JSONObject mList = new JSONObject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_follow_list);
		// setupViews must run first because setMoreAdapter uses mlistView and mLoadingView, which
		// only setupViews looks up.
		setupViews();
		setMoreAdapter();
	}

	public void setupViews() {
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		header = (Header) findViewById(R.id.header);
		// Tapping the failure state simply repeats the list request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getShopList();
			}
		});
		mlistView = (XListView) findViewById(R.id.list);
		header.setHeaderText("关注");
		header.setLeftClickListener(this);
		dialog = new LoadingDialog();
		// A single animation instance is loaded here and reused for every deleted row.
		animation = AnimationUtils.loadAnimation(this, R.anim.push_out);
	}

	private void setMoreAdapter() {
		mAdapter = new MyFollowAdapter(this, mMessageItems, onSlider);
		mlistView.setAdapter(mAdapter);
		// The request is sent before the delete, refresh and click listeners below are registered;
		// its result is handled later in the response callback.
		getShopList();
		mAdapter.setOnDeleteItem(onDeleter);
		mlistView.setXListViewListener(this);
		// Only pull-to-refresh is enabled; the footer load-more trigger is turned off.
		mlistView.setPullLoadEnable(false);
		mlistView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.new_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void getShopList() {
		// The full-page loading view is shown only for a first-page load that is not a
		// pull-to-refresh, because a refresh already shows the list's own header indicator.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "2");
		WebAPI.getInstance(this).requestPost(Constant.GET_FAVORITE_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println("response:" + response);
				mLoadingView.setVisibility(View.GONE);
				try {
					JSONObject jObj = new JSONObject(response);
					// Only a result of 1 is treated as success; any other value shows the message
					// that CheckCallback extracts from the same JSON.
					int result = CheckCallback.checkHttpResult(MyFollowActivity.this, jObj);
					if (result == 1) {
						JSONArray listData = jObj.getJSONArray("d");
						// Replace rather than append: if 4 rows are shown and a refresh returns 3,
						// the list ends with 3 rows; on a later page the 3 would be added to give
						// 7.
						if (refresh || pi == 1) {
							refresh = false;
							mMessageItems.removeAll(mMessageItems);
						}
						// An empty array still notifies the adapter, so rows cleared just above
						// disappear behind the no-data message.
						if (listData.length() > 0) {
							for (int i = 0; i < listData.length(); i++) {
								MessageItem mi = null;
								mi = new MessageItem();
								mi.mList = listData.getJSONObject(i);
								mMessageItems.add(mi);
							}
							mAdapter.notifyDataSetChanged();
							// onLoad stops both list indicators. It is called on success, on empty
							// data, on a server error result and on a network error.
							onLoad();
						} else {
							mLoadingView.setNoData("您还没有关注的品牌！快去全城品牌关注吧！");
							mAdapter.notifyDataSetChanged();
							onLoad();
						}
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(MyFollowActivity.this, jObj));
						onLoad();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
				onLoad();
			}
		});
	}

	/**
	 * 删除
	 */
	private void deleteFollow(final String fid,final int position,final View view) {
		// The progress dialog's cancel action dismisses it and drops pending requests tagged with
		// the delete URL constant.
		dialog.progressDialogShowIsCancelable(this, "请稍候", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.progressDialogDismiss();
				//将此次所有访问网络的请求取消
				WebAPI.getInstance(MyFollowActivity.this).cancelAllByTag(Constant.DELETE_FAVORITE);
			};
		});
		Map<String, String> map = new HashMap<String, String>();
		map.put("fid", fid);
		Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.ShopFavoriteAdd, getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.DELETE_FAVORITE, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int flag = CheckCallback.checkHttpResult(MyFollowActivity.this, jsonObject);
					// On success the dialog closes and the row animates out. On any other result
					// only the dialog closes and the row stays in the list.
					if (flag == 1) {
						dialog.progressDialogDismiss();
						deleteAnimation(position, view);
					}else {
						dialog.progressDialogDismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Common.println("error:" +arg0.getMessage());
				dialog.progressDialogDismiss();
				// On a network failure a retry dialog appears; choosing type 1 calls deleteFollow
				// again with the same fid, position and row view, which shows the progress dialog
				// again.
				new LoadingDialog().alertDialogCallback(
						MyFollowActivity.this,
						"请求失败", "网络有问题", "重试", "取消",
						new LoadingDialog.CallbackListener() {

							@Override
							public void callback(int type) {
								if (type == 1)
									deleteFollow(fid, position, view);
							}
						}); 
			}
		});
	}

	/**
	 * The shared animation is started on the row view and its listener is then replaced. When it
	 * ends, the item at the position captured at tap time is removed.
	 */
	private void deleteAnimation(final int position,final View view){
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				mMessageItems.remove(position);
				mAdapter.notifyDataSetChanged();
				isChange = true;
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh resets to page 1 and sets refresh so that the response replaces the
		// list.
		refresh = true;
		pi = 1;
		getShopList();
	}

	@Override
	public void onLoadMore() {
		// Stops the indicators and advances the page index.
		onLoad();
		pi++;
	}

	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
		Intent intent = new Intent(MyFollowActivity.this, ShopDetailsActivityV4.class);
		// The list's click position is one higher than the index into mMessageItems: a click at
		// position 3 opens item 2.
		MessageItem item = mMessageItems.get(pos - 1);
		int sid = item.mList.optInt("sid");
		intent.putExtra("sid", sid);
		// The request code RESET_FOLLOW is also the value onActivityResult compares against the
		// result code.
		startActivityForResult(intent,ShopDetailsActivityV4.RESET_FOLLOW);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the detail screen returns with result code RESET_FOLLOW, the list is fetched again
		// and marked as changed.
		if (resultCode == ShopDetailsActivityV4.RESET_FOLLOW) {
			getShopList();
			isChange = true;
		}
	}

	// SlideView监听事件
	public SlideView.OnSlideListener onSlider = new SlideView.OnSlideListener() {
		@Override
		public void onSlide(View view, int status) {
			if (mLastSlideViewWithStatusOn != null
					&& mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}
			// 2: 滑开状态
			if (status == 2) {
				mLastSlideViewWithStatusOn = (SlideView) view;
			}
		}
	};
	/**
	 * This field is declared after the listener that uses it; the listener reads it only when a
	 * slide happens, so the order does not matter.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	// delete回调事件
	public MyFollowAdapter.OnDeleteItem onDeleter = new MyFollowAdapter.OnDeleteItem() {
		@Override
		public void onDeleteItem(View view, int position) {
			MessageItem item = mMessageItems.get(position);
			String fid = item.mList.optString("id");
			deleteFollow(fid, position, view);
		}
	};
}
