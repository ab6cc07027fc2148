/*
 * Asks the server for the mall's coupon section titles and uses them to choose which list to show
 * and how the header looks. onActivityCreated picks the plain Header or the TabHeader by mall
 * value, then calls getData. The answer's "tl" array becomes the titles: setFragment shows the big
 * or the small container, and initTabHeader sets a title or tabs whose clicks call setFragment
 * again. Each list fragment is created once and kept in its field, so later switches only toggle
 * which container is visible.
 */
package com.garravio.brinotra.preferential;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.TabHeader;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The coupon tab: as ActivitiesMainFragmentV4 does for activities, it asks whether the mall has hot
 * coupons ("tl" titles) and shows the big list with two tabs, or the small list under one title.
 */
@SuppressLint("ValidFragment")
public class PreferentialMainFragmentV4 extends Fragment implements View.OnClickListener {
	private View view;
	private Activity mActivity;
	/**
	 * The owner of the fragment manager used for the list fragments.
	 */
	private FragmentActivity mFragmentActivity;
	private boolean isShowBack = true;
	/**
	 * The containers of the two lists. Exactly one of them is visible after setFragment runs.
	 */
	private View bigFra, smallFra;
	/**
	 * These are created on first show and kept, so switching tabs does not rebuild them.
	 */
	private Fragment bigFragment, smallFragment;
	private TabWidget tab;
	private TabHeader tabHeader;
	private Header header;

	public PreferentialMainFragmentV4() {
	}

	public PreferentialMainFragmentV4(FragmentActivity pFragmentActivity) {
		mFragmentActivity = pFragmentActivity;
	}

	public PreferentialMainFragmentV4(boolean pIsShowBack, FragmentActivity pFragmentActivity) {
		isShowBack = pIsShowBack;
		mFragmentActivity = pFragmentActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.preferential_main_v4, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// The no-argument constructor leaves this null, in which case the host activity's manager
		// is used.
		if (mFragmentActivity == null) {
			mFragmentActivity = getActivity();
		}
		tabHeader = (TabHeader) view.findViewById(R.id.tab_header);
		header = (Header) view.findViewById(R.id.header);
		tab = (TabWidget) view.findViewById(R.id.tab);
		bigFra = view.findViewById(R.id.big_preferential_fra);
		smallFra = view.findViewById(R.id.small_preferential_fra);
		// Mall value 27 uses the plain Header with a TabWidget below it, every other one the TabHeader.
		boolean plain = Common.checkMall(mActivity) == 27;
		header.setVisibility(plain ? View.VISIBLE : View.GONE);
		tabHeader.setVisibility(plain ? View.GONE : View.VISIBLE);
		// The TabWidget stays hidden until initTabHeader finds more than one title.
		tab.setVisibility(View.GONE);
		if (plain) {
			header.setLineGone();
		}
		// Both headers are handled here because either one may be the visible header.
		if (!isShowBack) {
			tabHeader.setLeftVisibility(View.INVISIBLE);
			header.setLeftVisibility(View.INVISIBLE);
		} else {
			tabHeader.setLeftClickListener(this);
			header.setLeftClickListener(this);
		}
		getData();
	}

	/** Shows the big list (true) or the small one, adding its fragment the first time. */
	public void setFragment(boolean big) {
		// A transaction is committed on every call, even when both fragments already exist and it
		// adds nothing.
		FragmentTransaction ft = mFragmentActivity.getSupportFragmentManager().beginTransaction();
		bigFra.setVisibility(big ? View.VISIBLE : View.GONE);
		smallFra.setVisibility(big ? View.GONE : View.VISIBLE);
		// For example, the first call with true adds the big fragment and a later call with false
		// adds the small one. After that, calls only toggle visibility.
		if (big && bigFragment == null) {
			bigFragment = new PreferentialBigFragmentV4();
			ft.replace(R.id.big_preferential_fra, bigFragment, "bigPreferential");
		} else if (!big && smallFragment == null) {
			smallFragment = new PreferentialSmallFragmentV4();
			ft.replace(R.id.small_preferential_fra, smallFragment, "smallPreferential");
		}
		ft.commitAllowingStateLoss();
	}

	private void initTabHeader(String[] titleArray) {
		TabWidget.IOnItemClickListener listener = new TabWidget.IOnItemClickListener() {
			@Override
			public void itemCilck(int index) {
				setFragment(index == 0);
			}
		};
		// There are three layouts. Mall value 27 puts the first title in the plain header and the
		// tabs below it. Value 77 shows only the first title in the TabHeader, on the big list
		// that getData chose. Every other mall gets tabs in the TabHeader.
		boolean plain = Common.checkMall(mActivity) == 27;
		if (titleArray.length > 1) {
			if (plain) {
				header.setHeaderText(titleArray[0]);
				tab.setVisibility(View.VISIBLE);
				tab.init(titleArray, listener);
			} else if (Common.checkMall(mActivity) == 77) {
				tabHeader.initText(titleArray[0]);
			} else {
				tabHeader.initTab(titleArray, listener);
			}
		} else if (titleArray.length == 1) {
			if (plain) {
				header.setHeaderText(titleArray[0]);
			} else {
				tabHeader.initText(titleArray[0]);
			}
		}
	}

	private void getData() {
		WebAPI.getInstance(mActivity).requestPost(Constant.IS_MALL_HAVE_PROMOTION, new HashMap<String, String>(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONArray tl = jsonObject.optJSONArray("tl");
							// A failed result or a missing "tl" returns before setFragment, so no
							// list fragment is added.
							if (CheckCallback.checkHttpResult(mActivity, jsonObject) != 1 || tl == null) {
								return;
							}
							String[] titleArray = new String[tl.length()];
							for (int i = 0; i < tl.length(); i++) {
								titleArray[i] = tl.optString(i);
							}
							// Two or more titles, or mall value 77, start on the big list, and
							// otherwise the small list is shown. For example, tl ["A","B"] shows
							// the big list with two tabs, while ["A"] shows the small list under
							// title A.
							setFragment(titleArray.length > 1 || Common.checkMall(mActivity) == 77);
							initTabHeader(titleArray);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Either back button id ends the host activity, whichever header is showing.
		if (v.getId() == R.id.tab_header_back || v.getId() == R.id.new_back) {
			mActivity.finish();
		}
	}
}
