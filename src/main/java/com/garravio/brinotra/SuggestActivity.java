/*
 * Lets the user edit one text value with live suggestions and hands the result back to the caller.
 * onCreate fills the field and header from the launching intent's "title", "text" and "id" extras.
 * Each qualifying text change starts a new suggestion request through PullToRefresh, whose list
 * view replaces the previous one inside mList. Picking a row copies its "rname" into the field.
 * The header's right action returns the final text and id with result code SUGGEST_RESULT, while
 * back first closes an open suggestion list before leaving the screen.
 */
package com.garravio.brinotra;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SuggestActivity extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener, TextWatcher{
	/**
	 * Result code passed to setResult when the edited text is returned.
	 */
	public static int SUGGEST_RESULT = 100;
	
	private Header mHeader;
	private EditText textSuggest;
	private LinearLayout mList;
	private SuggestAdapter mAdapter;
	private ArrayList<JSONObject> arrayList;
	/**
	 * Text last chosen from the list; a text change equal to it does not start a new query.
	 */
	private String cilckStr = "";
	/**
	 * Sent back unchanged in the result so the caller can tell which field was edited; it is 0
	 * when the intent has no "id" extra.
	 */
	private int suggestId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.suggest);
		textSuggest = (EditText) this.findViewById(R.id.suggest);
		mList = (LinearLayout) this.findViewById(R.id.suggest_list);
		mHeader = (Header) this.findViewById(R.id.header);
		mHeader.setHeaderText(getIntent().getStringExtra("title"));
		suggestId = getIntent().getIntExtra("id", 0);
		mHeader.setRightText("完成");
		// The text watcher is attached only afterwards, so the prefilled text does not start a
		// suggestion query.
		textSuggest.setText(getIntent().getStringExtra("text"));
		textSuggest.setHint(getIntent().getStringExtra("title"));
		textSuggest.setOnEditorActionListener(this);
		textSuggest.addTextChangedListener((TextWatcher) this);
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		Common.println("SuggestActivity:Id:" + suggestId);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back while suggestions are showing only hides them and consumes the key instead of
		// closing the activity.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (mList.getVisibility() == View.VISIBLE)){
			mList.setVisibility(View.GONE);
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Common.println("cilckStr:" + cilckStr+":s:"+s);
		// Picking "abc" sets cilckStr to "abc". The setText that follows fires this callback again
		// with "abc", which matches, so the list is hidden instead of being queried again. Empty
		// text also hides it.
		if(!TextUtils.isEmpty(s) && !cilckStr.equals(s.toString())){
			suggest(s.toString());
		}else{
			mList.setVisibility(View.GONE);
		}
	}
	
	private void suggest(String n){
		// Each query drops the previous list view and builds a fresh list and adapter, so an older
		// query's rows are not reused.
		mList.removeAllViews();
		arrayList = new ArrayList<JSONObject>();
		final SuggestAdapter adapter = new SuggestAdapter(this,arrayList);
		mAdapter = adapter;
		Map<String, String> params = new HashMap<String, String>();
		params.put("n", n);
		PullToRefresh mPullToRefresh = new PullToRefresh(this);
		View view = mPullToRefresh.getView(Constant.COMMUNITY_SUGGEST, params,arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				JSONObject job = arrayList.get(position);
				// Must be set before setText so the text-change callback sees the match.
				cilckStr = job.optString("rname");
				textSuggest.setText(cilckStr);
				// Moves the cursor to the end of the inserted text.
				textSuggest.setSelection(cilckStr.length());
				mList.setVisibility(View.GONE);
			}

			@Override
			public void onDataLoaded(JSONObject jsonCriteria, ArrayList<JSONObject> mArrayList) {
				// A callback from an earlier query, whose adapter has since been replaced in
				// mAdapter, is ignored so it cannot change the list's visibility for the current
				// text.
				if (adapter != mAdapter) {
					return;
				}
				arrayList = mArrayList;
				Common.println(":::::::::::" + String.valueOf(arrayList));
				if (arrayList != null && arrayList.size() > 0) {
					mList.setVisibility(View.VISIBLE);
				}else{
					mList.setVisibility(View.GONE);
				}
			}
		});
		mList.addView(view);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Leaving through the back id sets no result.
		if(v.getId() == R.id.new_back){
			this.finish();
		}else if(v.getId() == R.id.new_share){
			// Hides the keyboard before returning the typed text.
			SystemInfoUtil.closeBoard(this);
			Intent data=new Intent();
			data.putExtra("data",textSuggest.getText().toString());
			data.putExtra("id",suggestId);
			this.setResult(SUGGEST_RESULT, data);
			this.finish();
		}
	}
}
