/*
 * Fetches the mall's categories with an empty POST to GET_CATEGORY and hands them to the inherited
 * setData of SequenceFragment, with an added all-categories row whose cid is empty placed first.
 * Every row is also given a "name" field copied from its "val".
 */
package com.garravio.brinotra.fragment;

import android.annotation.SuppressLint;

import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop list's category filter: the mall's categories from the server, after an entry for all
 * of them, in the sort filter's check list. A choice hands on the category's "cid" and "val".
 */
@SuppressLint("ValidFragment")
public class CategoryFragment extends SequenceFragment {

	public CategoryFragment(IItmeClickCallBackListener listener) {
		super(listener);
	}

	public CategoryFragment() {
	}

	@Override
	protected void getData() {
		WebAPI.getInstance(getActivity()).requestPost(Constant.GET_CATEGORY, new HashMap<String, String>(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jObj = new JSONObject(response);
							// A reply that arrives after the fragment has left its activity, or
							// that CheckCallback does not rate as 1, is dropped and the list is
							// left as it was.
							if (getActivity() == null || CheckCallback.checkHttpResult(getActivity(), jObj) != 1) {
								return;
							}
							// The all-categories row is put in first so it always sits at index 0,
							// ahead of every server row.
							JSONArray list = new JSONArray().put(new JSONObject().put("cid", "").put("val", "全部分类"));
							JSONArray d = jObj.getJSONArray("d");
							for (int i = 0; i < d.length(); i++) {
								list.put(d.getJSONObject(i));
							}
							// This loop also covers the added row, so a server row {cid:5, val:X}
							// ends up as {cid:5, val:X, name:X}.
							for (int i = 0; i < list.length(); i++) {
								list.getJSONObject(i).put("name", list.getJSONObject(i).optString("val"));
							}
							setData(list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// A network failure is ignored, and the list keeps whatever it showed before.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}
}
