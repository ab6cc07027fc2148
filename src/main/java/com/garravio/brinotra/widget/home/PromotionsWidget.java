/*
 * Shows promotion pages that advance on their own, with one indicator dot per page and a loading
 * view for fetch states. The constructor inflates the layout, shows a placeholder image and wires
 * the loading view's retry click to the ILoadFail set by setOnLoadFail. One of the init overloads
 * must run next: it stores the array and listeners, rebuilds pages and dots, and starts a 5000 ms
 * timer that flips to the next page. Every page change, timed or by touch, goes through touch,
 * which reports the item to the ITouchClickListener and highlights the matching dot.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.ScrollViewFlipper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述:滚屏View
 */
public class PromotionsWidget extends ViewFlipper {

	private ScrollViewFlipper viewFlipper;
	private PromotionsAdapter mPromotionsAdapter;
	private JSONArray jsonArray;
	private Context context;
	private IChoiceClickListener choiceClickListener;
	private LinearLayout point;
	private ITouchClickListener touchListener;
	private int width;
	private int height;
	private ImageView choice;
	private LoadingView mLoadingView;
	private HomeWidgetUtil.IClickListener promotionsItemClickListener;
	private ILoadFail loadFail;

	/**
	 * Used to schedule runnable; posting and removal go through this same handler so
	 * removeCallbacks can cancel a pending flip.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String str = b.getString("str");
			int pagerId = msg.what;
		}
	};

	/**
	 * Advances one page with a left slide, syncs the dot and touch listener to the new index, then
	 * reposts itself, so it runs every 5000 ms until removeCallbacks cancels it.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			viewFlipper.setInAnimation(context, R.anim.push_left_in);
			viewFlipper.setOutAnimation(context, R.anim.push_left_out);
			viewFlipper.showNext();
			touch(viewFlipper.getDisplayedChild());
			mHandler.postDelayed(this, 5000);

		}
	};

	public PromotionsWidget(final Context context, AttributeSet attrs) {
		super(context, attrs);

		View view = LayoutInflater.from(context).inflate(R.layout.promotions_widget, null);
		choice = (ImageView) view.findViewById(R.id.choice);
		viewFlipper = (ScrollViewFlipper) view.findViewById(R.id.view_flipper);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);

		// loadFail is read at click time, so a retry hook set later through setOnLoadFail still
		// takes effect.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Common.println("::::::::::::::::::" + loadFail);
				if (loadFail != null) {
					loadFail.onLoadFail();
				}
			}
		});

		viewFlipper.setTouchAndClickListener(new ScrollViewFlipper.IScrollViewFlipperListener() {

			@Override
			public void itemTouch(int i) {
				touch(i);
			}

			@Override
			public void itemClick(int i) {
				HomeWidgetUtil.println("I" + i);
				// Before init, jsonArray is null and clicks are ignored. put adds "tabId" to the
				// stored JSONObject itself and returns it, so the item keeps that key afterwards.
				if (jsonArray != null) {
					try {
						promotionsItemClickListener.clickListener(jsonArray.optJSONObject(i).put("tabId", i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		point = (LinearLayout) view.findViewById(R.id.prompt);
		view.setLayoutParams(new LinearLayout.LayoutParams(Common.getWidth(context), LayoutParams.WRAP_CONTENT));
		ImageView img = new ImageView(context);
		img.setImageResource(R.drawable.ic_brinotra_head);
		// Placeholder page shown until setPromotionsInfo clears the flipper and adds the real
		// pages.
		viewFlipper.addView(img);
		addView(view);

	}

	/**
	 * 初始化滚屏,无选项点击事件
	 * @param context
	 * @param jsonArray
	 * @param width
	 * @param height
	 * @param promotionsItemClickListener
	 * @param touchListener
	 */
	public void init(Context context, JSONArray jsonArray, int width, int height, HomeWidgetUtil.IClickListener promotionsItemClickListener,
			ITouchClickListener touchListener){
		// Passing null for the choice listener makes setChoiceVisible hide the choice image.
		initParameter(context, jsonArray, width, height, promotionsItemClickListener, null,touchListener);
	}
	
	/**
	 * 初始化滚屏,有选项点击事件
	 * @param context
	 * @param jsonArray
	 * @param width
	 * @param height
	 * @param promotionsItemClickListener
	 * @param choiceClickListener
	 * @param touchListener
	 */
	public void init(Context context, JSONArray jsonArray, int width, int height, HomeWidgetUtil.IClickListener promotionsItemClickListener,
			IChoiceClickListener choiceClickListener, ITouchClickListener touchListener) {
		initParameter(context, jsonArray, width, height, promotionsItemClickListener, choiceClickListener, touchListener);
	}
	
	/**
	 * Fields must be set first, because setPromotionsInfo reads jsonArray, width, height and
	 * context, and the choice image is shown and wired from choiceClickListener.
	 */
	private void initParameter(Context context, JSONArray jsonArray, int width, int height,
			HomeWidgetUtil.IClickListener promotionsItemClickListener, IChoiceClickListener choiceClickListener, ITouchClickListener touchListener){
		this.jsonArray = jsonArray;
		this.promotionsItemClickListener = promotionsItemClickListener;
		this.choiceClickListener = choiceClickListener;
		this.touchListener = touchListener;
		this.width = width;
		this.height = height;
		this.context = context;
		setPromotionsInfo();
		setChoiceVisible();
		setClickListener();
	}

	/**
	 * 设置选项点击图片是否显示
	 */
	private void setChoiceVisible(){
		if (choiceClickListener != null) {
			choice.setVisibility(View.VISIBLE);
		}else{
			choice.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置选项点击事件
	 */
	private void setClickListener(){
		if (choiceClickListener != null) {
			choice.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					choiceClickListener.choiceClickListener();

				}
			});
		}
	}
	
	/**
	 * 设置图片的显示及滚动
	 */
	private void setPromotionsInfo() {
		// Clearing old pages, dots and any pending flip lets a repeated init rebuild from scratch
		// instead of appending to the previous set.
		viewFlipper.removeAllViews();
		point.removeAllViews();
		mHandler.removeCallbacks(runnable);
		// Each page comes from the adapter's getView for its index with no recycled view, and the
		// flipper is sized width by height.
		mPromotionsAdapter = new PromotionsAdapter(context, jsonArray, width, height);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		viewFlipper.setLayoutParams(lp);

		for (int i = 0; i < jsonArray.length(); i++) {
			viewFlipper.addView(mPromotionsAdapter.getView(i, null, null));
			ImageView v = new ImageView(context);
			// Dots are 30 by 30 pixels with 5 pixels of padding; only the first starts selected.
			LayoutParams lpp = new LayoutParams(30, 30);
			v.setLayoutParams(lpp);
			v.setPadding(5, 5, 5, 5);
			if (i == 0) {
				v.setImageResource(R.drawable.scroll_select_color_radius);
			} else {
				v.setImageResource(R.drawable.scroll_unselect_color_radius);
			}
			point.addView(v);
		}

		// A single page never auto-advances. With three pages the timer cycles 0, 1, 2 and back to
		// 0, because showNext wraps after the last child.
		if (jsonArray.length() > 1) {
			mHandler.postDelayed(runnable, 5000);
		}
		// Reports the first item and selects its dot as soon as the pages are built.
		touch(0);
	}

	private void touch(final int i) {
		if (jsonArray != null) {
			try {
				touchListener.touchClickListener(jsonArray.optJSONObject(i).put("tabId", i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		setPromptImgRed(i);
	}

	/**
	 * Selects the dot at index i and resets every other dot, so exactly one is highlighted when i
	 * is in range.
	 */
	private void setPromptImgRed(final int i) {
		for (int j = 0; j < point.getChildCount(); j++) {
			if (i == j) {
				((ImageView) point.getChildAt(j)).setImageResource(R.drawable.scroll_select_color_radius);
			} else {
				((ImageView) point.getChildAt(j)).setImageResource(R.drawable.scroll_unselect_color_radius);
			}
		}
	}

	/**
	 * 滚屏点击事件
	 */
	public interface IChoiceClickListener {
		void choiceClickListener();
	}

	/**
	 * 滚屏拖动事件
	 */
	public interface ITouchClickListener {
		void touchClickListener(JSONObject jsonObject);
	}

	public void setLoadingVisibility(int visibility) {
		mLoadingView.setVisibility(visibility);
	}

	/**
	 * 设置是否显示加载
	 * 
	 * @param isShow
	 */
	public void setShowLoading(boolean isShow) {
		mLoadingView.setShowLoading(isShow);
	}

	public interface ILoadFail {
		void onLoadFail();
	}

	public void setOnLoadFail(ILoadFail loadFail) {
		this.loadFail = loadFail;
	}
	
	public void setNoData(){
		mLoadingView.setNoData();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a single timer chain; reattaching without it would start a second
		// chain and double the flip rate.
		mHandler.removeCallbacks(runnable);
		if (jsonArray != null && jsonArray.length() > 1) {
			mHandler.postDelayed(runnable, 5000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer while off-screen; onAttachedToWindow starts it again.
		mHandler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

}
