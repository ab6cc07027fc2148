/*
 * The twenty rows are built locally in onCreate, with no request; FoodPOPAdapter shows them from
 * the persons array, and a tap returns the tapped row and finishes.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks how many people a booking is for. FoodScheduledActivity starts it for a result with the
 * current choice ("selectId", -1 for none), which is checked; the answer's "data" extra is the
 * chosen row as JSON, with the number of people in "n" and its id in "id".
 */
public class FoodScheduledPersonActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** The most people a booking can name. */
	private static final int MOST = 20;
	/**
	 * Filled once in onCreate and read by both the adapter and onItemClick, so their positions
	 * match.
	 */
	private JSONArray persons = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_collar_number_desk);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("用餐人数");
		header.setLeftClickListener(this);
		int selectId = getIntent().getIntExtra("selectId", -1);
		try {
			for (int n = 1; n <= MOST; n++) {
				// Row n has id n, n people and the label n + "人"; only the row whose n equals
				// selectId is checked, so -1 checks none.
				persons.put(new JSONObject().put("id", n).put("n", n).put("val", n + "人").put("isSelect", n == selectId));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new FoodPOPAdapter(this, persons, 0));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The row at position p is p + 1 people: tapping the fourth row returns id 4 and n 4.
		data.putExtra("data", persons.optJSONObject(position).toString());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Back returns RESULT_CANCELED without "data".
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
