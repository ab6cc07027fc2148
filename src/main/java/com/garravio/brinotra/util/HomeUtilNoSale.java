/*
 * Builds the home-screen entry grid without a discount tile, as absolutely positioned views inside
 * a caller-supplied AbsoluteLayout. The constructor caches tile colours and picks the gap size
 * from the screen width. creatItem then sizes the container for the food/movie flag combination
 * and calls the creatItemN methods in order; each works out one tile's position and size and hands
 * them to setItemLocation, which inflates and adds the view. Tile sizes, positions and gaps all
 * derive from the screen width and size, and every tile shares the one click listener.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

/** 首页入口布局（不含打折）：根据是否有美食、电影，在 AbsoluteLayout 中排布各入口
 *
 */
public class HomeUtilNoSale {
	/**
	 * Entry constants double as view ids: setItemLocation passes them to setId, so the shared
	 * listener can tell tiles apart by the id of the clicked view.
	 */
	public static int shop = 1;//商户
	public static int food = 2;//美食
	public static int customers = 3;//团购
	public static int park = 4;//停车场
	public static int vip = 5;//会员卡
	public static int acvtivities = 6;//商场活动
	public static int promotion = 7;//优惠促销
	public static int sale = 8;//打折
	public static int movie = 9;//电影
	public static int navigation = 10;//地图导航
	private Context context;
	private boolean isMovie;
	private boolean isFood;
	private AbsoluteLayout abs;
	private View.OnClickListener clickListener;

	/**
	 * Tile background colours, read once from resources in the constructor rather than on every
	 * tile.
	 */
	private int PINK, DARK_PINK, ORANGE, LIGHT_ORANGE, BLUE, VIOLET, OLIVE, LIGHT_BLUE, GREEN, LIGHT_GREEN;

	/**
	 * Gap between tiles and around the edges, in the units Common.getWidth returns; every position
	 * and tile size is derived from it, and it drops to 4 on 320-wide screens.
	 */
	private int size = 8;

	/**
	 * Stores the flags, target layout and listener and reads the colours; it builds no views,
	 * creatItem does.
	 */
	public HomeUtilNoSale(Context context, boolean isMovie, boolean isFood,
						  AbsoluteLayout abs, View.OnClickListener listener) {
		this.abs = abs;
		this.context = context;
		this.isMovie = isMovie;
		this.isFood = isFood;
		this.clickListener = listener;

		PINK = context.getResources().getColor(R.color.home_pink);
		DARK_PINK = context.getResources().getColor(R.color.home_dark_pink);
		ORANGE = context.getResources().getColor(R.color.home_orange);
		LIGHT_ORANGE = context.getResources().getColor(R.color.home_light_orange);
		BLUE = context.getResources().getColor(R.color.home_blue);
		VIOLET = context.getResources().getColor(R.color.home_violet);
		OLIVE = context.getResources().getColor(R.color.home_olive);
		LIGHT_BLUE = context.getResources().getColor(R.color.home_light_blue);
		GREEN = context.getResources().getColor(R.color.home_green);
		LIGHT_GREEN = context.getResources().getColor(R.color.home_light_green);

		// A 320-wide screen halves the gap so tiles keep more room: big tiles become (320 - 12) /
		// 2 = 154 wide instead of (320 - 24) / 2 = 148.
		if (Common.getWidth(context) == 320) {
			size = 4;
		}

	}

	/**
	 * Sums tile heights and gaps down the column for the current flags to size the container, then
	 * clears and rebuilds every tile. With width 480, size 8 (big B = 228, small S = 110) and both
	 * flags set: 2*228 + 3*110 + 6*8 = 834.
	 */
	public void creatItem() {
		int width = Common.getWidth(context);
		int height = 0;
		if (isFood && isMovie) {
			height = getBigItemHeight() * 2 + getSmallItemHeight() * 3 + size * 6;
		} else if (!isFood && !isMovie) {
			height = getBigItemHeight() * 3 + size * 4;
		} else if (isFood && !isMovie) {
			height = getBigItemHeight() * 2 + getSmallItemHeight() * 2 + size * 5;
		} else if (!isFood && isMovie) {
			height = getBigItemHeight() * 3 + getSmallItemHeight() + size * 5;
		}
		// These are LinearLayout params, so abs is expected to sit inside a LinearLayout parent.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		abs.setLayoutParams(lp);
		// Clearing first lets creatItem run again without stacking new tiles on top of the old
		// ones.
		abs.removeAllViews();
		// Items 1 to 5 fill the left column at x = size, items 6 to 9 the right column; an item
		// with nothing to place for the current flags adds no view.
		creatItem1();
		creatItem2();
		creatItem3();
		creatItem4();
		creatItem5();
		creatItem6();
		creatItem7();
		creatItem8();
		creatItem9();

	}

	/**
	 * Top-left big tile, the same in every flag combination: on a 480-wide screen with size 8 it
	 * is 228 square at (8, 8).
	 */
	private void creatItem1() {
		int x = size, y = size, width = getBigItemWidth(), height = getBigItemHeight();
		setItemLocation(shop, 1, "商户", PINK, -1, R.drawable.ic_home_big_shop_default, x, y, width, height);
	}

	/**
	 * Second left slot, always at y = 2*size + B: a short food tile when food is on, otherwise the
	 * big group-buy tile takes this slot directly under the first tile.
	 */
	private void creatItem2() {
		if (isFood && isMovie) {
			int x = size, y = size * 2 + getBigItemHeight(), width = getSmallItemWidth(), height = getSmallItemHeight();
			setItemLocation(food, -1, "美食", ORANGE, -1, R.drawable.ic_home_small_food_default, x, y, width, height);
		} else if (isFood && !isMovie) {
			int x = size, y = size * 2 + getBigItemHeight(), width = getSmallItemWidth(), height = getSmallItemHeight();
			setItemLocation(food, -1, "美食", ORANGE, -1, R.drawable.ic_home_small_food_default, x, y, width, height);
		} else if (!isFood && isMovie) {
			int x = size, y = size * 2 + getBigItemHeight(), width = getBigItemWidth(), height = getBigItemHeight();
			setItemLocation(customers, 1, "团购", BLUE, R.drawable.ic_home_new_default,
					R.drawable.ic_home_big_customers, x, y, width, height);
		} else if (!isFood && !isMovie) {
			int x = size, y = size * 2 + getBigItemHeight(), width = getBigItemWidth(), height = getBigItemHeight();
			setItemLocation(customers, 1, "团购", BLUE, R.drawable.ic_home_new_default,
					R.drawable.ic_home_big_customers, x, y, width, height);
		}
	}

	/**
	 * Third left slot, one gap below the slot above: after the short food tile when food is on (y
	 * = 3*size + B + S, group-buy tile), after a big tile otherwise (y = 3*size + 2B, big parking
	 * tile).
	 */
	private void creatItem3() {
		if (isFood && isMovie) {
			int x = size, y = size * 3 + getBigItemHeight() + getSmallItemHeight(), width = getBigItemWidth(), height = getBigItemHeight();
			setItemLocation(customers, 1, "团购", BLUE, R.drawable.ic_home_new_default,
					R.drawable.ic_home_big_customers, x, y, width, height);
		} else if (isFood && !isMovie) {
			int x = size, y = size * 3 + getBigItemHeight() + getSmallItemHeight(), width = getBigItemWidth(), height = getBigItemHeight();
			setItemLocation(customers, 1, "团购", BLUE, R.drawable.ic_home_new_default,
					R.drawable.ic_home_big_customers, x, y, width, height);
		} else if (!isFood && isMovie) {
			int x = size, y = size * 3 + getBigItemHeight() * 2, width = getBigItemWidth(), height = getBigItemHeight();
			setItemLocation(park, 1, "停车场", LIGHT_GREEN, -1, R.drawable.ic_home_big_park_default, x, y, width,
					height);
		} else if (!isFood && !isMovie) {
			int x = size, y = size * 3 + getBigItemHeight() * 2, width = getBigItemWidth(), height = getBigItemHeight();
			setItemLocation(park, 1, "停车场", LIGHT_GREEN, -1, R.drawable.ic_home_big_park_default, x, y, width,
					height);
		}
	}

	/**
	 * Fourth left slot. With both flags the parking tile is (B - size) / 2 tall so it and
	 * creatItem5's membership tile stack into one big-tile slot with a gap between; for B = 228
	 * and size 8 each is 110. With neither flag nothing is added.
	 */
	private void creatItem4() {
		if (isFood && isMovie) {
			int x = size, y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight(), width = getSmallItemWidth(), height = (getBigItemHeight() - size) / 2;
			setItemLocation(park, -1, "停车场", LIGHT_GREEN, -1, R.drawable.ic_home_small_park_default, x, y, width,
					height);
		} else if (isFood && !isMovie) {
			int x = size, y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight(), width = getSmallItemWidth(), height = getSmallItemHeight();
			setItemLocation(park, -1, "停车场", LIGHT_GREEN, -1, R.drawable.ic_home_small_park_default, x, y, width,
					height);
		} else if (!isFood && isMovie) {
			int x = size, y = size * 4 + getBigItemHeight() * 3, width = getSmallItemWidth(), height = getSmallItemHeight();
			System.out.println("会员卡：" + height);
			setItemLocation(vip, -1, "会员卡", GREEN, -1, R.drawable.ic_home_small_vip_default, x, y, width,
					height);
		} else if (!isFood && !isMovie) {

		}
	}

	/**
	 * Fifth left slot, filled only when movie is on; with both flags it starts one gap plus one
	 * half-slot below creatItem4's tile, e.g. 5*8 + 2*228 + 110 + 110 = 716.
	 */
	private void creatItem5() {
		if (isFood && isMovie) {
			int x = size, y = size * 5 + getBigItemHeight() * 2 + getSmallItemHeight() + (getBigItemHeight() - size) / 2, width = getSmallItemWidth(), height = (getBigItemHeight() - size) / 2;
			setItemLocation(vip, -1, "会员卡", GREEN, -1, R.drawable.ic_home_small_vip_default, x, y, width,
					height);
		} else if (!isFood && isMovie) {
			int x = size, y = size * 5 + getBigItemHeight() * 3 + getSmallItemHeight(), width = getSmallItemWidth(), height = getSmallItemHeight();
			setItemLocation(vip, -1, "会员卡", GREEN, -1, R.drawable.ic_home_small_vip_default, x, y, width,
					height);
		}
	}

	/**
	 * Top-right small activities tile; x = width - size - tile width puts its right edge one gap
	 * from the screen edge, e.g. 480 - 8 - 228 = 244.
	 */
	private void creatItem6() {
		int x = Common.getWidth(context) - size - getSmallItemWidth(), y = size, width = getSmallItemWidth(), height = getSmallItemHeight();
		setItemLocation(acvtivities, -1, "商场活动", LIGHT_ORANGE, -1, R.drawable.ic_home_small_activities_default, x, y,
				width, height);
	}

	/**
	 * Big promotion tile under the activities tile in every combination, at y = 2*size + S; x uses
	 * the small width, which equals the big width, so it lines up with the tile above.
	 */
	private void creatItem7() {
		int x = Common.getWidth(context) - size - getSmallItemWidth(), y = size * 2 + getSmallItemHeight(), width = getBigItemWidth(), height = getBigItemHeight();
		setItemLocation(promotion, 1, "优惠促销", DARK_PINK, -1, R.drawable.ic_home_big_promotion_default, x, y, width,
				height);
	}

	/**
	 * Third right slot at y = 3*size + S + B: the movie tile when movie is on, map navigation
	 * otherwise.
	 */
	private void creatItem8() {
		if (isFood && isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth(), y = size * 3 + getSmallItemHeight() + getBigItemHeight(), width = getBigItemWidth(), height = getBigItemHeight();
			setItemLocation(movie, 1, "电影", LIGHT_BLUE, -1, R.drawable.ic_home_big_movie_default, x, y, width,
					height);
		} else if (isFood && !isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth(), y = size * 3 + getSmallItemHeight() + getBigItemHeight(), width = getBigItemWidth(), height = getBigItemHeight();
			setItemLocation(navigation, 1, "地图导航", OLIVE, -1, R.drawable.ic_home_big_navigation_default, x, y, width,
					height);
		} else if (!isFood && isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth(), y = size * 3 + getSmallItemHeight() + getBigItemHeight(), width = getBigItemWidth(), height = getBigItemHeight();
			setItemLocation(movie, 1, "电影", LIGHT_BLUE, -1, R.drawable.ic_home_big_movie_default, x, y, width,
					height);
		} else if (!isFood && !isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth(), y = size * 3 + getSmallItemHeight() + getBigItemHeight(), width = getBigItemWidth(), height = getBigItemHeight();
			setItemLocation(navigation, 1, "地图导航", OLIVE, -1, R.drawable.ic_home_big_navigation_default, x, y, width,
					height);
		}
	}

	/**
	 * Fourth right slot at y = 4*size + 2B + S: big navigation tile when movie is on, since the
	 * slot above went to the movie tile; a small membership tile when movie is off.
	 */
	private void creatItem9() {
		if (isFood && isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth(), y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight(), width = getBigItemWidth(), height = getBigItemHeight();
			setItemLocation(navigation, 1, "地图导航", OLIVE, -1, R.drawable.ic_home_big_navigation_default, x, y, width,
					height);
		} else if (isFood && !isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth(), y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight(), width = getSmallItemWidth(), height = getSmallItemHeight();
			setItemLocation(vip, -1, "会员卡", GREEN, -1, R.drawable.ic_home_small_vip_default, x, y, width,
					height);

		} else if (!isFood && isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth(), y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight(), width = getBigItemWidth(), height = getBigItemHeight();
			setItemLocation(navigation, 1, "地图导航", OLIVE, -1, R.drawable.ic_home_big_navigation_default, x, y, width,
					height);
		} else if (!isFood && !isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth(), y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight(), width = getSmallItemWidth(), height = getSmallItemHeight();
			setItemLocation(vip, -1, "会员卡", GREEN, -1, R.drawable.ic_home_small_vip_default, x, y, width,
					height);
		}
	}

	private void creatItem10() {
		if (isFood && isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth(), y = size * 5 + getSmallItemHeight() * 2 + getBigItemHeight() * 2, width = getBigItemWidth(), height = getBigItemHeight();
			setItemLocation(navigation, 1, "地图导航", OLIVE, -1, R.drawable.ic_home_big_navigation_default, x, y, width,
					height);
		} else if (isFood && !isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth(), y = size * 5 + getSmallItemHeight() * 2 + getBigItemHeight() * 2, width = getSmallItemWidth(), height = getSmallItemHeight();
			setItemLocation(navigation, -1, "地图导航", OLIVE, -1, R.drawable.ic_home_big_navigation_default, x, y, width,
					height);

		} else if (!isFood && isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth(), y = size * 5 + getSmallItemHeight() * 2 + getBigItemHeight() * 2, width = getSmallItemWidth(), height = getSmallItemHeight();
			setItemLocation(navigation, -1, "地图导航", OLIVE, -1, R.drawable.ic_home_big_navigation_default, x, y, width,
					height);
		} else if (!isFood && !isMovie) {
			int x = Common.getWidth(context) - size - getSmallItemWidth(), y = size * 5 + getSmallItemHeight() * 2 + getBigItemHeight() * 2, width = getBigItemWidth(), height = getBigItemHeight();
			setItemLocation(navigation, 1, "地图导航", OLIVE, -1, R.drawable.ic_home_big_navigation_default, x, y, width,
					height);
		}
	}

	/**
	 * Inflates one tile and adds it to abs at (x, y) with the given size. tag picks the layout, 1
	 * for the big item and -1 for the small one, and must be one of these since no other value
	 * inflates a view. textRightImg of -1 means no icon right of the label; otherwise it is a
	 * drawable id shown there.
	 */
	private void setItemLocation(int id, int tag, String strText,
								 int bgColor, int textRightImg, int resId, int x, int y, int width,
								 int height) {
		View view = null;
		if (tag == 1) {
			view = LayoutInflater.from(context).inflate(R.layout.home_big_item,
					null);
		} else if (tag == -1) {
			view = LayoutInflater.from(context).inflate(R.layout.home_small_item, null);
		}

		view.setId(id);
		// Both item layouts must contain item_text and item_img, or these lookups find nothing.
		TextView text = (TextView) view.findViewById(R.id.item_text);
		ImageView img = (ImageView) view.findViewById(R.id.item_img);

		text.setText(strText);

		if (textRightImg != -1) {
			text.setCompoundDrawablePadding(5);
			Drawable drawable = context.getResources().getDrawable(
					textRightImg);
			// setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing until
			// bounds are set, hence setting them to the drawable's intrinsic size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			text.setCompoundDrawables(null, null, drawable, null);
		}
		img.setImageResource(resId);
		view.setBackgroundColor(bgColor);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, x, y);
		view.setLayoutParams(lp);
		// Every tile shares the listener passed to the constructor.
		view.setOnClickListener(clickListener);
		abs.addView(view);
	}

	private int getBigItemWidth() {
		// Two tiles side by side with three gaps (left, middle, right): (W - 3*size) / 2, integer
		// division dropping any odd unit; 480 wide with size 8 gives 228.
		return (Common.getWidth(context) - (size * 2 + size)) / 2;
	}

	private int getBigItemHeight() {
		// Big tiles are square.
		return getBigItemWidth();
	}

	private int getSmallItemWidth() {
		// Small tiles are as wide as big ones, so both columns keep one width.
		return getBigItemWidth();
	}

	private int getSmallItemHeight() {
		// Half a big tile's width less 4: for width 228 this is 114 - 4 = 110.
		return getSmallItemWidth() / 2 - 4;
	}

}
