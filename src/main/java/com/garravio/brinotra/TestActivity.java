/*
 * Debug screen with five buttons and a sample park-ticket view. On creation it fills
 * park_preferential_lin with a ParkPreferentialTicketsView built from six empty JSON objects. The
 * remove button overwrites the stored template, home-tab and item-location data and versions with
 * empty strings. The save button inserts the same three id/value pairs through two separate
 * MallInfoDB instances. The version, info and query buttons have no action.
 */
package com.garravio.brinotra;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garravio.brinotra.data.AppItemLocationData;
import com.garravio.brinotra.data.HomeTabData;
import com.garravio.brinotra.data.TemplateOneData;
import com.garravio.brinotra.data.TemplateTwoData;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.park.ParkPreferentialTicketsView;
import com.umeng.message.PushAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestActivity extends Activity implements View.OnClickListener {
	
	private PushAgent mPushAgent;
	/**
	 * Container that receives the view produced by ParkPreferentialTicketsView.
	 */
	private LinearLayout park_preferential_lin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.test_activity);
		Button version = (Button) this.findViewById(R.id.version);
		Button info = (Button) this.findViewById(R.id.info);
		Button remove = (Button) this.findViewById(R.id.remove);
		Button saveBtn = (Button) this.findViewById(R.id.save);
		Button queryBtn = (Button) this.findViewById(R.id.query);
		park_preferential_lin = (LinearLayout) this.findViewById(R.id.park_preferential_lin);
		version.setOnClickListener(this);
		info.setOnClickListener(this);
		remove.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		queryBtn.setOnClickListener(this);
		
		
		 
		park();
	}
	private void park(){
		//测试数据
		JSONArray jsonArray = new JSONArray();
		// Six entries, each an empty object, so the view is built without any field values.
		for (int i = 0; i < 6; i++) {
			JSONObject jsonObj = new JSONObject();
			jsonArray.put(jsonObj);
		}
		ParkPreferentialTicketsView parkPreferen = new ParkPreferentialTicketsView(this);
		parkPreferen.getView(jsonArray, new ParkPreferentialTicketsView.IViewInitListener() {
			
			@Override
			public void initView(View view) {
				// Cleared first so that repeated callbacks leave only the latest view.
				park_preferential_lin.removeAllViews();
				park_preferential_lin.addView(view);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.version){
		}else if(v.getId() == R.id.info){
		}else if(v.getId() == R.id.remove){
			// Each data and version setting is reset to an empty string for this context.
			TemplateOneData.setTemplateOneData(TestActivity.this,"");
			TemplateOneData.setTemplateOneVersion(TestActivity.this,"");
			TemplateTwoData.setTemplateTwoData(TestActivity.this,"");
			TemplateTwoData.setTemplateTwoVersion(TestActivity.this,"");
			HomeTabData.setTabData(TestActivity.this,"");
			HomeTabData.setTabVersion(TestActivity.this,"");
			AppItemLocationData.setAppItemLocationData(TestActivity.this, "");
		}else if(v.getId() == R.id.save){
			// The second instance repeats the same three inserts, so each id is inserted twice;
			// how duplicates end up stored is decided inside MallInfoDB.
			MallInfoDB mdb = new MallInfoDB(this);
			mdb.insertMallInfo("1", "44444444444444");
			mdb.insertMallInfo("2", "55555555555555");
			mdb.insertMallInfo("3", "66666666666666");
			MallInfoDB mdb1 = new MallInfoDB(this);
			mdb1.insertMallInfo("1", "44444444444444");
			mdb1.insertMallInfo("2", "55555555555555");
			mdb1.insertMallInfo("3", "66666666666666");
			
		}else if(v.getId() == R.id.query){
		}
	}
	
	
}
