/*
 * Loads every block, each with its floors nested inside, in one GET_BLOCK_FLOORLIST request when
 * the view is created, then shows the first block's floors. mBlocks holds the server blocks and
 * mBlock the index of the block shown. mFloors is a filtered copy of that block's floors, and the
 * ShopFloorAdapter reads it directly, so it is cleared and refilled in place. A floor tap marks
 * that floor as selected and reports it together with its block's name and ID. The lookup methods
 * search only mFloors, so they see only the block currently shown.
 */
package com.garravio.brinotra.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garravio.brinotra.R;
import com.garravio.brinotra.shop.ShopFloorAdapter;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a floor of the mall: the mall's blocks (areas) on the left, the chosen block's floors on
 * the right (GET_BLOCK_FLOORLIST). For car parks only the floors with a car park are listed; the
 * shop filter may list the blocks and an "all floors" entry (ID -99). The host hears when the list
 * is ready and which floor (of which block) was tapped.
 */
@SuppressLint("ValidFragment")
public class FloorFragmentV2 extends Fragment {

	public interface IFloorListCallBackListener {
		void floorListLoadingComplete();

		void floorListItemClickCallBack(String areaName, int areaID, JSONObject jsonObject);

		void dataReadyAndGetDefaultParkFloor(JSONObject jsonObject);
	}

	/**
	 * These are fixed at construction: parkOnly keeps only floors with IsHavePark, showArea allows
	 * the block column, and showAll adds the -99 entry first.
	 */
	private final boolean mParkOnly;
	private final boolean mShowArea;
	private final boolean mShowAll;
	private final IFloorListCallBackListener mListener;

	private JSONArray mBlocks = new JSONArray();
	/**
	 * This array is final and shared with mFloorAdapter, so it must be changed in place and never
	 * reassigned, or the adapter would keep showing the old array.
	 */
	private final JSONArray mFloors = new JSONArray();
	/**
	 * This is the index into mBlocks of the block whose floors are listed; a floor tap reads that
	 * block's name and ID through it.
	 */
	private int mBlock = 0;
	private ListView mAreaList;
	private ShopFloorAdapter mFloorAdapter;

	/**
	 * This two-argument form shows no block column and no all-floors entry.
	 */
	public FloorFragmentV2(boolean parkOnly, IFloorListCallBackListener listener) {
		this(parkOnly, false, false, listener);
	}

	public FloorFragmentV2(boolean parkOnly, boolean showArea, boolean showAll, IFloorListCallBackListener listener) {
		mParkOnly = parkOnly;
		mShowArea = showArea;
		mShowAll = showAll;
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.floor_list_v2, container, false);
		mAreaList = (ListView) view.findViewById(R.id.floor_area_list);
		ListView floorList = (ListView) view.findViewById(R.id.floor_list);
		mFloorAdapter = new ShopFloorAdapter(getActivity(), mFloors, R.layout.floor_list_right_item);
		floorList.setAdapter(mFloorAdapter);
		floorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A position maps straight into mFloors because the adapter was built on that same
				// array.
				JSONObject floor = mFloors.optJSONObject(position);
				setSelectFloor(floor.optInt("ID"));
				JSONObject block = mBlocks.optJSONObject(mBlock);
				// If mBlocks has no entry at mBlock, for example while the blocks are not yet
				// loaded, the tap reports the name "" and the ID 0.
				mListener.floorListItemClickCallBack(block == null ? "" : block.optString("Name"),
						block == null ? 0 : block.optInt("ID"), floor);
			}
		});
		mAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showBlock(position);
			}
		});
		// The request is made each time the view is created, so a recreated view fetches the
		// blocks again.
		requestFloors();
		return view;
	}

	private void requestFloors() {
		WebAPI.getInstance(getActivity()).requestPost(Constant.GET_BLOCK_FLOORLIST, new HashMap<String, String>(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// The reply is dropped if the fragment has no activity or if
							// CheckCallback does not return 1.
							if (getActivity() != null && CheckCallback.checkHttpResult(getActivity(), json) == 1) {
								setBlocks(json.getJSONArray("d"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	private void setBlocks(JSONArray blocks) {
		mBlocks = blocks;
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < blocks.length(); i++) {
			names.add(blocks.optJSONObject(i).optString("Name"));
		}
		mAreaList.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.floor_list_left_item, R.id.floor_area_name, names));
		// The block column is shown only when it was asked for and there are at least two blocks.
		mAreaList.setVisibility(mShowArea && blocks.length() > 1 ? View.VISIBLE : View.GONE);
		// The list always opens on the first block, so the listener calls below see block 0's
		// floors.
		showBlock(0);
		mListener.floorListLoadingComplete();
		if (mParkOnly && mFloors.length() > 0) {
			mListener.dataReadyAndGetDefaultParkFloor(mFloors.optJSONObject(0));
		}
	}

	/** Lists the floors of the block at that position (only car park floors for car parks). */
	private void showBlock(int position) {
		mBlock = position;
		// The array is emptied one element at a time because it is final and shared with the
		// adapter.
		while (mFloors.length() > 0) {
			mFloors.remove(0);
		}
		try {
			if (mShowAll) {
				// The -99 ID is stored as a string, but getFloorJsonObjectByFloorId compares IDs
				// as strings, so it still finds this entry for floorId -99.
				mFloors.put(new JSONObject().put("ID", "-99").put("Name", "全部"));
			}
			JSONObject block = mBlocks.optJSONObject(position);
			// A missing block gives no floors, and a block without Floors gives null, which the
			// loop condition guards against.
			JSONArray floors = block == null ? new JSONArray() : block.optJSONArray("Floors");
			for (int i = 0; floors != null && i < floors.length(); i++) {
				JSONObject floor = floors.getJSONObject(i);
				if (!mParkOnly || floor.optBoolean("IsHavePark")) {
					// Each floor is copied through its text, so the selected flag written later
					// lands on the copy and not on the object inside mBlocks.
					mFloors.put(new JSONObject(floor.toString()));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mFloorAdapter.notifyDataSetChanged();
	}

	/** Hides the list of blocks. */
	public void closeArea() {
		if (mAreaList != null) {
			mAreaList.setVisibility(View.GONE);
		}
	}

	/** Marks the floor with that ID as the chosen one. */
	public void setSelectFloor(int floorId) {
		// The matching floor gets selected true and every other floor gets false, so at most one
		// floor is marked; an ID that is not listed clears every mark.
		for (int i = 0; i < mFloors.length(); i++) {
			JSONObject floor = mFloors.optJSONObject(i);
			try {
				floor.put("selected", floor.optInt("ID") == floorId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The adapter is null before onCreateView, and then only the flags are changed.
		if (mFloorAdapter != null) {
			mFloorAdapter.notifyDataSetChanged();
		}
	}

	/** The listed floor with that ID, or null. */
	public JSONObject getFloorJsonObjectByFloorId(int floorId) {
		for (int i = 0; i < mFloors.length(); i++) {
			JSONObject floor = mFloors.optJSONObject(i);
			// IDs are compared as text, so floorId 12 matches an ID stored as either 12 or "12".
			if (floor.optString("ID").equals(String.valueOf(floorId))) {
				return floor;
			}
		}
		return null;
	}

	/** The listed floor's name, or "" when no floor has that ID. */
	public String getFloorNameByFloorId(int floorId) {
		JSONObject floor = getFloorJsonObjectByFloorId(floorId);
		return floor == null ? "" : floor.optString("Name");
	}

	public boolean isParkFloor(int floorId) {
		JSONObject floor = getFloorJsonObjectByFloorId(floorId);
		// This returns false both for an ID that is not listed and for a floor without IsHavePark.
		return floor != null && floor.optBoolean("IsHavePark");
	}
}
