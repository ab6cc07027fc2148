/*
 * Builds a two-column home screen of colored tiles inside an AbsoluteLayout, placing each tile at
 * pixel coordinates derived from the width Common.getWidth reports. The constructor stores the
 * container, the two flags and the click listener, and resolves the palette. creatItem then sizes
 * the container, clears it and calls the ten slot builders in turn. Each builder uses the isFood
 * and isMovie combination to choose its slot's tile, size and position, then hands them to
 * setItemLocation, which inflates, styles and adds the view. Every size comes from one square
 * big-tile edge and the gap size.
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

public class HomeUtil
{
    /**
     * Tile codes that become each tile's view id, and the only thing that tells apart the views
     * handed to the shared click listener. The static block assigns 1 through 10, and nothing in
     * this class changes them afterwards.
     */
    public static int shop, food, customers, park, vip, acvtivities, promotion, sale, movie, navigation;
    static
    {
        shop = 1;

        food = 2;

        customers = 3;

        park = 4;

        vip = 5;

        acvtivities = 6;

        promotion = 7;

        sale = 8;

        movie = 9;

        navigation = 10;
    }

    private Context context;

    /**
     * The four combinations of these flags choose one of four tile arrangements, both for the
     * container height in creatItem and inside each slot builder.
     */
    private boolean isMovie, isFood;

    /**
     * Receives every tile; creatItem replaces its layout params with LinearLayout.LayoutParams and
     * clears its children.
     */
    private AbsoluteLayout abs;

    private View.OnClickListener clickListener;

    private int PINK, DARK_PINK, ORANGE, LIGHT_ORANGE, BLUE, VIOLET, OLIVE, LIGHT_BLUE, GREEN, LIGHT_GREEN;

    /**
     * Gap in pixels between tiles and around the edges; it is 8 by default and drops to 4 in the
     * constructor when the width is 320.
     */
    private int size = 8;

    public HomeUtil(Context context, boolean isMovie, boolean isFood, AbsoluteLayout abs,
            View.OnClickListener clickListener)
    {
        super();
        this.abs = abs;
        this.context = context;
        this.isMovie = isMovie;
        this.isFood = isFood;
        this.clickListener = clickListener;

        // Colors are resolved once here, so setItemLocation can pass plain color ints to
        // setBackgroundColor.
        PINK = this.context.getResources().getColor(R.color.home_pink);
        DARK_PINK = this.context.getResources().getColor(R.color.home_dark_pink);
        ORANGE = this.context.getResources().getColor(R.color.home_orange);
        LIGHT_ORANGE = this.context.getResources().getColor(R.color.home_light_orange);
        BLUE = this.context.getResources().getColor(R.color.home_blue);
        VIOLET = this.context.getResources().getColor(R.color.home_violet);
        OLIVE = this.context.getResources().getColor(R.color.home_olive);
        LIGHT_BLUE = this.context.getResources().getColor(R.color.home_light_blue);
        GREEN = this.context.getResources().getColor(R.color.home_green);
        LIGHT_GREEN = this.context.getResources().getColor(R.color.home_light_green);

        // narrower gaps on small screens
        if (Common.getWidth(context) == 320)
        {
            size = 4;
        }
    }

    public void creatItem()
    {
        // The container takes the full width, and its height is computed from the column
        // arrangement for the current flags.
        int width = Common.getWidth(context);
        int height = 0;
        // 长*高
        if (isFood && isMovie)
        {
            // Both flags: the right column is small, big, small, big, big, with six gaps; e.g.
            // width 480 and size 8 give big 228 and small 110, so the height is 684 + 220 + 48 =
            // 952.
            height = getBigItemHeight() * 3 + getSmallItemHeight() * 2 + size * 6;
        }
        else if (!isFood && !isMovie)
        {
            // Neither flag: each column holds two big and two small tiles, with five gaps.
            height = getBigItemHeight() * 2 + getSmallItemHeight() * 2 + size * 5;
        }
        else if (isFood && !isMovie)
        {
            // One flag: the left column is three big tiles and one small vip tile plus five gaps,
            // and the same total serves for food alone and for movie alone.
            height = getBigItemHeight() * 3 + getSmallItemHeight() + size * 5;
        }
        else if (!isFood && isMovie)
        {
            height = getBigItemHeight() * 3 + getSmallItemHeight() + size * 5;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        abs.setLayoutParams(lp);
        // Clearing first lets creatItem run again without duplicating tiles.
        abs.removeAllViews();

        // This order sets the child order in abs. creatItem5 adds a tile only when both flags are
        // set, and creatItem10 adds none when neither is set.
        creatItem1();
        creatItem2();
        creatItem3();
        creatItem4();
        creatItem5();
        creatItem6();
        creatItem7();
        creatItem8();
        creatItem9();
        creatItem10();
    }

    /**
     * Slot 1 is the big shop tile in the top-left corner in every case.
     */
    private void creatItem1()
    {
        int x = size;
        int y = size;
        int width = getBigItemWidth();
        int height = getBigItemHeight();
        setItemLocation(shop, 1, "商户", PINK, -1, R.drawable.ic_home_big_shop_default, x, y, width, height);
    }

    /**
     * Slot 2 sits one gap below the shop tile. It is a small food tile when both flags are set,
     * and otherwise a big group-buy tile with an extra image beside its text.
     */
    private void creatItem2()
    {
        if (isFood && isMovie)
        {
            int x = size;
            int y = size * 2 + getBigItemHeight();
            int width = getSmallItemWidth();
            int height = getSmallItemHeight();
            setItemLocation(food, -1, "美食", ORANGE, -1, R.drawable.ic_home_small_food_default, x, y, width, height);
        }
        else if (isFood && !isMovie)
        {
            int x = size;
            int y = size * 2 + getBigItemHeight();
            int width = getBigItemWidth();
            int height = getBigItemHeight();
            setItemLocation(customers, 1, "团购", BLUE, R.drawable.ic_home_new_default,
                    R.drawable.ic_home_big_customers, x, y, width, height);
        }
        else if (!isFood && isMovie)
        {
            int x = size;
            int y = size * 2 + getBigItemHeight();
            int width = getBigItemWidth();
            int height = getBigItemHeight();
            setItemLocation(customers, 1, "团购", BLUE, R.drawable.ic_home_new_default,
                    R.drawable.ic_home_big_customers, x, y, width, height);
        }
        else if (!isFood && !isMovie)
        {
            int x = size;
            int y = size * 2 + getBigItemHeight();
            int width = getBigItemWidth();
            int height = getBigItemHeight();
            setItemLocation(customers, 1, "团购", BLUE, R.drawable.ic_home_new_default,
                    R.drawable.ic_home_big_customers, x, y, width, height);

        }
    }

    /**
     * Slot 3 starts below slots 1 and 2, so its y adds a small height when slot 2 is small and a
     * second big height when slot 2 is big.
     */
    private void creatItem3()
    {
        if (isFood && isMovie)
        {
            int x = size;
            int y = size * 3 + getBigItemHeight() + getSmallItemHeight();
            int width = getBigItemWidth();
            int height = getBigItemHeight();
            setItemLocation(customers, 1, "团购", BLUE, R.drawable.ic_home_new_default,
                    R.drawable.ic_home_big_customers, x, y, width, height);

        }
        else if (isFood && !isMovie)
        {
            int x = size;
            int y = size * 3 + getBigItemHeight() * 2;
            int width = getBigItemWidth();
            int height = getBigItemHeight();
            setItemLocation(food, 1, "美食", LIGHT_BLUE, -1, R.drawable.ic_home_big_food_default, x, y, width, height);
        }
        else if (!isFood && isMovie)
        {
            int x = size;
            int y = size * 3 + getBigItemHeight() * 2;
            int width = getBigItemWidth();
            int height = getBigItemHeight();
            setItemLocation(park, 1, "停车场", LIGHT_GREEN, -1, R.drawable.ic_home_big_park_default, x, y, width, height);
        }
        else if (!isFood && !isMovie)
        {
            int x = size;
            int y = size * 3 + getBigItemHeight() * 2;
            int width = getSmallItemWidth();
            int height = getSmallItemHeight();
            setItemLocation(park, -1, "停车场", LIGHT_GREEN, -1, R.drawable.ic_home_big_park_default, x, y, width,
                    height);
        }
    }

    /**
     * Slot 4 is the fourth tile in the left column; in the one-flag cases it is the small vip tile
     * that ends the column, with y = 4 gaps + 3 big heights.
     */
    private void creatItem4()
    {
        if (isFood && isMovie)
        {
            int x = size;
            int y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight();
            int width = getBigItemWidth();
            int height = getBigItemHeight();
            setItemLocation(park, 1, "停车场", LIGHT_GREEN, -1, R.drawable.ic_home_big_park_default, x, y, width, height);
        }
        else if (isFood && !isMovie)
        {
            int x = size;
            int y = size * 4 + getBigItemHeight() * 3;
            int width = getSmallItemWidth();
            int height = getSmallItemHeight();
            setItemLocation(vip, -1, "会员卡", GREEN, -1, R.drawable.ic_home_small_vip_default, x, y, width, height);
        }
        else if (!isFood && isMovie)
        {
            int x = size;
            int y = size * 4 + getBigItemHeight() * 3;
            int width = getSmallItemWidth();
            int height = getSmallItemHeight();
            setItemLocation(vip, -1, "会员卡", GREEN, -1, R.drawable.ic_home_small_vip_default, x, y, width, height);
        }
        else if (!isFood && !isMovie)
        {
            int x = size;
            int y = size * 4 + getBigItemHeight() * 2 + getSmallItemHeight();
            int width = getSmallItemWidth();
            int height = getSmallItemHeight();
            setItemLocation(vip, -1, "会员卡", GREEN, -1, R.drawable.ic_home_small_vip_default, x, y, width, height);
        }

    }

    private void creatItem5()
    {
        if (isFood && isMovie)
        {
            int x = size;
            int y = size * 5 + getBigItemHeight() * 3 + getSmallItemHeight();
            int width = getSmallItemWidth();
            // Half of a big tile minus half a gap; e.g. big 228 and size 8 give (228 - 8) / 2 =
            // 110, which here equals the small height 228 / 2 - 4.
            int height = (getBigItemHeight() - size) / 2;
            setItemLocation(vip, -1, "会员卡", GREEN, -1, R.drawable.ic_home_small_vip_default, x, y, width, height);
        }
    }

    private void creatItem6()
    {
        // Right column x is the width minus a gap minus the tile width; e.g. 480 - 8 - 228 = 244,
        // which is gap + tile + gap from the left, so both columns share the middle gap.
        int x = Common.getWidth(context) - size - getSmallItemWidth();
        int y = size;
        int width = getSmallItemWidth();
        int height = getSmallItemHeight();
        setItemLocation(acvtivities, -1, "商场活动", LIGHT_ORANGE, -1, R.drawable.ic_home_small_activities_default, x, y,
                width, height);
    }

    private void creatItem7()
    {
        int x = Common.getWidth(context) - size - getSmallItemWidth();
        int y = size * 2 + getSmallItemHeight();
        // The promotion tile uses the big width, which equals the small width, so it lines up with
        // the small tiles above and below it.
        int width = getBigItemWidth();
        int height = getBigItemHeight();
        setItemLocation(promotion, 1, "优惠促销", DARK_PINK, -1, R.drawable.ic_home_big_promotion_default, x, y, width,
                height);
    }

    private void creatItem8()
    {
        int x = Common.getWidth(context) - size - getSmallItemWidth();
        int y = size * 3 + getSmallItemHeight() + getBigItemHeight();
        int width = getSmallItemWidth();
        int height = getSmallItemHeight();
        setItemLocation(sale, -1, "特卖", VIOLET, -1, R.drawable.ic_home_small_sale_default, x, y, width, height);
    }

    /**
     * Slot 9 follows the right column's small, big, small tiles, so its y is the same in all four
     * cases. Only the tile changes: movie when isMovie is set, park for food alone, and navigation
     * for neither.
     */
    private void creatItem9()
    {
        if (isFood && isMovie)
        {
            int x = Common.getWidth(context) - size - getSmallItemWidth();
            int y = size * 4 + getSmallItemHeight() * 2 + getBigItemHeight();
            int width = getBigItemWidth();
            int height = getBigItemHeight();
            setItemLocation(movie, 1, "电影", LIGHT_BLUE, -1, R.drawable.ic_home_big_movie_default, x, y, width, height);
        }
        else if (isFood && !isMovie)
        {
            int x = Common.getWidth(context) - size - getSmallItemWidth();
            int y = size * 4 + getSmallItemHeight() * 2 + getBigItemHeight();
            int width = getBigItemWidth();
            int height = getBigItemHeight();
            setItemLocation(park, 1, "停车场", LIGHT_GREEN, -1, R.drawable.ic_home_big_park_default, x, y, width, height);
        }
        else if (!isFood && isMovie)
        {
            int x = Common.getWidth(context) - size - getSmallItemWidth();
            int y = size * 4 + getSmallItemHeight() * 2 + getBigItemHeight();
            int width = getBigItemWidth();
            int height = getBigItemHeight();
            setItemLocation(movie, 1, "电影", LIGHT_BLUE, -1, R.drawable.ic_home_big_movie_default, x, y, width, height);
        }
        else if (!isFood && !isMovie)
        {
            int x = Common.getWidth(context) - size - getSmallItemWidth();
            int y = size * 4 + getSmallItemHeight() * 2 + getBigItemHeight();
            int width = getBigItemWidth();
            int height = getBigItemHeight();
            setItemLocation(navigation, 1, "地图导航", OLIVE, -1, R.drawable.ic_home_big_navigation_default, x, y, width,
                    height);
        }
    }

    /**
     * Slot 10 ends the right column below slot 9. It is a big navigation tile with both flags, a
     * small one with one flag, and none with neither flag, because navigation already fills slot 9
     * in that case.
     */
    private void creatItem10()
    {
        if (isFood && isMovie)
        {
            int x = Common.getWidth(context) - size - getSmallItemWidth();
            int y = size * 5 + getSmallItemHeight() * 2 + getBigItemHeight() * 2;
            int width = getBigItemWidth();
            int height = getBigItemHeight();
            setItemLocation(navigation, 1, "地图导航", OLIVE, -1, R.drawable.ic_home_big_navigation_default, x, y, width,
                    height);
        }
        else if (isFood && !isMovie)
        {
            int x = Common.getWidth(context) - size - getSmallItemWidth();
            int y = size * 5 + getSmallItemHeight() * 2 + getBigItemHeight() * 2;
            int width = getSmallItemWidth();
            int height = getSmallItemHeight();
            setItemLocation(navigation, -1, "地图导航", OLIVE, -1, R.drawable.ic_home_small_navigation_default, x, y, width,
                    height);
        }
        else if (!isFood && isMovie)
        {
            int x = Common.getWidth(context) - size - getSmallItemWidth();
            int y = size * 5 + getSmallItemHeight() * 2 + getBigItemHeight() * 2;
            int width = getSmallItemWidth();
            int height = getSmallItemHeight();
            setItemLocation(navigation, -1, "地图导航", OLIVE, -1, R.drawable.ic_home_small_navigation_default, x, y, width,
                    height);
        }
        else if (!isFood && !isMovie)
        {
        }
    }

    /**
     * Inflates one tile, labels and colors it, positions it by absolute coordinates and adds it to
     * abs. id becomes the view id, textRightImg is a drawable resource or -1 for none, and resId
     * is the main image.
     */
    private void setItemLocation(int id, int tag, String strText, int bgColor,
            int textRightImg, int resId, int x, int y, int width,
            int height)
    {
        View view = null;
        // tag 1 inflates the big tile layout and -1 the small one; every caller in this class
        // passes one of these two values.
        if (tag == 1)
        {
            view = LayoutInflater.from(context).inflate(R.layout.home_big_item, null);
        }
        else if (tag == -1)
        {
            view = LayoutInflater.from(context).inflate(R.layout.home_small_item, null);
        }
        // The lookups below expect item_text and item_img views in both layouts.
        view.setId(id);

        TextView text = (TextView) view.findViewById(R.id.item_text);
        ImageView img = (ImageView) view.findViewById(R.id.item_img);

        text.setText(strText);
        if (textRightImg != -1)
        {
            text.setCompoundDrawablePadding(5);
            Drawable drawable = this.context.getResources().getDrawable(textRightImg);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size first; a drawable with empty bounds would draw at zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            text.setCompoundDrawables(null, null, drawable, null);
        }
        img.setImageResource(resId);
        view.setBackgroundColor(bgColor);
        // AbsoluteLayout places the child with its top-left corner at x, y, at exactly this width
        // and height.
        AbsoluteLayout.LayoutParams lp =
                new AbsoluteLayout.LayoutParams(width, height, x, y);
        view.setLayoutParams(lp);
        // All tiles share one listener, told apart by the id set above.
        view.setOnClickListener(clickListener);

        abs.addView(view);
    }

    private int getBigItemWidth()
    {
        // The width minus three gaps (left edge, middle, right edge), split between two columns;
        // e.g. 320 with size 4 gives (320 - 12) / 2 = 154.
        return (Common.getWidth(context) - (size * 2 + size)) / 2;
    }

    private int getBigItemHeight()
    {
        // Big tiles are square.
        return getBigItemWidth();
    }

    private int getSmallItemWidth()
    {
        // Small tiles keep the big width so both sizes fill a column; only their height differs.
        return getBigItemWidth();
    }

    private int getSmallItemHeight()
    {
        // Slightly under half a big tile; e.g. 154 / 2 - 4 = 73, so two small tiles plus a gap
        // come to 150 for size 4, which is less than one big tile.
        return getSmallItemWidth() / 2 - 4;
    }
}
