package com.garvotro.lib.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preference file of the library, read and written by key.
 */
public class SpBase {

	private final SharedPreferences mSp;

	protected SpBase(Context context, String perfName) {
		mSp = context.getSharedPreferences(perfName, Context.MODE_PRIVATE);
	}

	public long getLong(String key, long defValue) {
		return mSp.getLong(key, defValue);
	}

	public void save(String key, long value) {
		mSp.edit().putLong(key, value).apply();
	}
}
