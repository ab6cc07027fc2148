/*
 * The constructor inflates the row and hides the label until setName is called. init can run
 * again: it clears the buttons and listener, rebuilds one RadioButton per item and checks those
 * named in selectList. Only after that is the listener attached, so the initial checks never reach
 * the caller. Button ids are positions plus one, which the listener turns back into the item.
 */
package com.garravio.brinotra.user.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A labelled row of radio buttons, one per item of the option list ("name"). The item whose name is
 * in the caller's selection list starts checked; checking another hands it to the listener.
 */
public class RadioButtomByDataView extends LinearLayout {

	public interface RadioSelectFinishListener {
		public void onSelectFinish(JSONObject jsonObject);
	}

	private TextView name;
	private RadioGroup group;
	private View line;

	public RadioButtomByDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated without a parent and then added, so the root's own layout params from the
		// layout file are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.radio_buttom_by_data, null);
		name = (TextView) view.findViewById(R.id.name);
		name.setVisibility(View.GONE);
		group = (RadioGroup) view.findViewById(R.id.radio_group);
		line = view.findViewById(R.id.line);
		addView(view);
	}

	public void setName(String str) {
		name.setVisibility(View.VISIBLE);
		name.setText(str);
	}

	/**
	 * Builds the buttons; isRegister lays them out left-aligned (the register form) or
	 * right-aligned with the divider line (the info form), isVertical stacks them.
	 */
	public void init(boolean isRegister, final JSONArray jsonArray, ArrayList<JSONObject> selectList,
			final RadioSelectFinishListener listener, boolean isVertical) {
		group.removeAllViews();
		// Detached before the rebuild so that removing and checking buttons does not call the
		// previous listener.
		group.setOnCheckedChangeListener(null);
		group.setOrientation(isVertical ? VERTICAL : HORIZONTAL);
		group.setGravity((isRegister ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
		line.setVisibility(isRegister ? View.GONE : View.VISIBLE);
		// A null list leaves the group empty and with no listener.
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.optJSONObject(i);
			RadioButton button = new RadioButton(getContext());
			// Ids start at 1, e.g. the third item gets id 3 and maps back to index 2 in the
			// listener.
			button.setId(i + 1);
			button.setText(item.optString("name"));
			group.addView(button);
			// If several items match, the last one checked stays checked, since a radio group
			// keeps a single checked button.
			for (int j = 0; selectList != null && j < selectList.size(); j++) {
				if (selectList.get(j).optString("name").equals(item.optString("name"))) {
					group.check(button.getId());
				}
			}
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// listener must be non-null. A cleared group reports -1, which gives index -2, and
				// optJSONObject returns null for it.
				listener.onSelectFinish(jsonArray.optJSONObject(checkedId - 1));
			}
		});
	}
}
