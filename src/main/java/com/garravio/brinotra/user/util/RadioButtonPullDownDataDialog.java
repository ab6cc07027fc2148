/*
 * Shows a single-choice list in a dialog anchored to the bottom of the screen, built from a JSON
 * array of item objects. Before the list is shown, each item gets an "s" flag of 0 or 1 depending
 * on whether its "name" matches one in the caller's selection list, and the adapter receives the
 * flagged array. Tapping a row dismisses the dialog and passes that row's object to the listener.
 * The window is sized to screen width and wrapped height after it is shown, then capped at half
 * the screen height when the rows, at 44 dp each, would be taller.
 */
package com.garravio.brinotra.user.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioButtonPullDownDataDialog {
	
	private Context context = null;
	
	/**
	 * Holds the latest dialog so the item click handler can dismiss it; each showDialog call
	 * replaces it.
	 */
	private Dialog dialog;
	
	public RadioButtonPullDownDataDialog(Context context) {
		this.context = context;
	}

	public void showDialog(String title, final JSONArray jsonArray, final ArrayList<JSONObject> selectList, final RadioPullDownSelectFinishListener selectFinishListener) {
		
		// With null or empty data no dialog appears and the listener is never called.
		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}
		
		dialog = new Dialog(context, R.style.FullScreenDialog);
		
		View viewDialog = LayoutInflater.from(context).inflate(R.layout.radio_button_pull_down, null);
		ListView list = (ListView) viewDialog.findViewById(R.id.list);
		TextView titleText = (TextView) viewDialog.findViewById(R.id.title);
		titleText.setText(title);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(android.view.Gravity.BOTTOM);
		dialog.addContentView(viewDialog, params);
		
		dialog.show();
			
		// The width and height are applied only after show(); the height may be replaced below by
		// the half-screen cap.
		dialog.getWindow().setLayout(Common.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);
		
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key dismisses the dialog. Returning false still lets the default key
				// handling run.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});
		
		initListView(list, jsonArray, selectList, selectFinishListener);

		Common.println("::" + Common.dip2px(context, 44) * jsonArray.length() + ":::" + Common.getHeight(context) / 2);
		
		// Cap the dialog at half the screen height when the list is taller
		if (Common.getHeight(context) / 2 < Common.dip2px(context, 44) * jsonArray.length()) {
			// Example: if dip2px(44) gives 132 px and the screen is 1920 px tall, then 8 items
			// need 1056 px, which is more than 960, so the window is fixed at 960 px.
			dialog.getWindow().setLayout(Common.getWidth(context), Common.getHeight(context) / 2);
			
			dialog.getWindow().getAttributes().height = Common.getHeight(context) / 2;
		}
		
		
	}
	
	private void initListView(ListView listView, final JSONArray jsonArray, final ArrayList<JSONObject> selectList, final RadioPullDownSelectFinishListener listener) {
		
		// The adapter receives the same array object that the click handler reads, after
		// modifyJsonArray has flagged it in place.
		RadioButtonPullDownAdapter adapter = new RadioButtonPullDownAdapter(context, modifyJsonArray(jsonArray, selectList));
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				
				// The position is used directly as an index into jsonArray, so the object passed
				// on already carries the "s" flag.
				JSONObject jsonObject = jsonArray.optJSONObject(position);
				listener.onSelectFinish(jsonObject);
			}
		});

	}
	
	// Marks every item with "s": 1 if its name is in selectList, otherwise 0
	private JSONArray modifyJsonArray(JSONArray jsonArray, ArrayList<JSONObject> selectList) {

		Common.println("modifyJsonArray:jsonArray:" + jsonArray + ":selectList:" + selectList);
		
		try {
			for (int i = 0; i < jsonArray.length(); i++) {

				// Every item is reset to 0 in place first, so flags left by an earlier call on the
				// same array do not carry over.
				jsonArray.optJSONObject(i).put("s", 0);
			}

			// With no selection, every item keeps "s" at 0.
			if (selectList == null || selectList.size() == 0) {
				return jsonArray;
			}

			for (int i = 0; i < selectList.size(); i++) {
				JSONObject selectJsonObject = selectList.get(i);
				for (int j = 0; j < jsonArray.length(); j++) {
					Common.println("selectName:" + selectJsonObject.optString("name") + ":name:" + jsonArray.optJSONObject(j).opt("name"));
					// The selection's name, read as a string, is compared with equals against each
					// item's raw "name" value. Every item with a matching name is marked, and a
					// non-string name such as a number never matches.
					if (selectJsonObject.optString("name").equals(jsonArray.optJSONObject(j).opt("name"))) {
						jsonArray.optJSONObject(j).put("s", 1);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonArray;
	}
	

	/**
	 * Receives the tapped item object, including its "s" flag.
	 */
	public interface RadioPullDownSelectFinishListener {
		public void onSelectFinish(JSONObject jsonObject);
	}
}
