/* Stand-in for the UnionPay plugin's constants (the SDK can't be had here). */
package com.unionpay.mobile.android.global;

public class GlobalConstants {

	/** Padding in pixels between a tip's text and its edges. */
	public static final int PADDING = 10;
}
