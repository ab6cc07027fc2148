/*
 * Gives the fixed choice lists for the member card's multiple-choice fields, chosen by group
 * number.
 */
package com.garravio.brinotra.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The choices of the member card's multiple-choice fields, each "id#label": group 1 hobbies,
 * 2 what the member follows, 3 the news the member wants; any other group has none.
 */
public class ModifyVipCardUtil {

	public static List<String> getInfo(int groupId) {
		switch (groupId) {
		case 1:
			// Arrays.asList lists have a fixed size: callers can read them, but adding or removing
			// throws.
			return Arrays.asList("1#购物", "2#美食", "3#电影", "4#运动", "5#旅游", "6#阅读");
		case 2:
			return Arrays.asList("1#服装", "2#鞋包", "3#化妆品", "4#数码", "5#家居", "6#儿童");
		case 3:
			return Arrays.asList("1#优惠活动", "2#新品上市", "3#会员积分", "4#停车信息");
		default:
			// An unknown group gets a new empty list, never null.
			return new ArrayList<String>();
		}
	}
}
