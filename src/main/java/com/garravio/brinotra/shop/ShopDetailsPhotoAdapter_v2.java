/*
 * Splits the photo list into pages of ITEM. Each page's fragment gets the whole list together with
 * its page index, the page count, the margin and the item width.
 */
package com.garravio.brinotra.shop;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

/**
 * Pages of a shop's new-product photos for the details screen: each page is a
 * ShopDetailsPhotoFragment_v2 showing up to ITEM photos side by side.
 */
public class ShopDetailsPhotoAdapter_v2 extends FragmentStatePagerAdapter {
	private static final int ITEM = 3;
	private static final int MARGIN = 20;
	private final ArrayList<String> mArr;
	private final int iCount;
	private final int iItemWidth;

	public ShopDetailsPhotoAdapter_v2(FragmentManager fm, ArrayList<String> arr, Context context) {
		super(fm);
		mArr = arr;
		// Ceiling division: 7 photos give (7+2)/3 = 3 pages, 6 photos give 2, and no photos give
		// 0.
		iCount = (arr.size() + ITEM - 1) / ITEM;
		// Each photo slot is a third of the width that Common.getWidth reports; for example, 1080
		// gives 360.
		iItemWidth = Common.getWidth(context) / ITEM;
	}

	@Override
	public Fragment getItem(int position) {
		return ShopDetailsPhotoFragment_v2.newInstance(position, mArr, MARGIN, iCount, ITEM, iItemWidth);
	}

	@Override
	public int getCount() {
		return iCount;
	}
}
