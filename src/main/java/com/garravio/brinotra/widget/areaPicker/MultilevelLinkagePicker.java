/*
 * Builds a three-column cascading picker from a JSON object whose "d" member holds the level
 * arrays "a", "b" and "c". The constructor parses them into a first-level list and two maps keyed
 * by parent id, and it hides any column whose array is missing or empty. init must run before
 * getView, because init inflates the layout, fills the columns in order and records the starting
 * codes and names. Each column's end-of-scroll callback refills the columns below it and updates
 * the public code and name fields. It then posts a message whose handler passes the six values to
 * the listener.
 */
package com.garravio.brinotra.widget.areaPicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 多级联动
 * 
 * **/
public class MultilevelLinkagePicker {

	private ScrollerNumberPicker picker1;
	private ScrollerNumberPicker picker2;
	private ScrollerNumberPicker picker3;
	
	public String provinceName;
	public String cityName;
	public String counyName;
	
	
	/**
	 * First-level entries, taken only from the "items" of the first element of array "a".
	 */
	private List<Cityinfo> province_list = new ArrayList<Cityinfo>();// 省列表
	/**
	 * Second-level entries, grouped by the "pid" of each element of array "b".
	 */
	private HashMap<String, List<Cityinfo>> city_map = new HashMap<String, List<Cityinfo>>();// 市列表
	private HashMap<String, List<Cityinfo>> couny_map = new HashMap<String, List<Cityinfo>>();// 县列表
	
	private Context context;

	/**
	 * Codes start empty and stay empty for a hidden column, because only visible columns assign
	 * them.
	 */
	public String provinceCode="";// 省code
	public String cityCode="";// 市code
	public String counyCode="";// 县code
	
	private LinearLayout lin;
	private CitycodeUtil citycodeUtil;
	/**
	 * Message code that sendMessage posts and that the handler matches before calling getValue.
	 */
	private static final int REFRESH_VIEW = 0x001;
	
	private boolean isShowA = true;// 是否显示点位A即第一个选择框
	private boolean isShowB = true;// 是否显示点位B即第二个选择框
	private boolean isShowC = true;// 是否显示点位C即第三个选择框
	
	private OnSelectingListener listener;
	
	/**
	 * Start positions given to setDefault when each column is first filled; they are 0 unless set
	 * elsewhere.
	 */
	private int defaultIndex1 = 0;
	private int defaultIndex2 = 0;
	private int defaultIndex3 = 0;

	public MultilevelLinkagePicker(Context context, JSONObject jsonObject) {
		super();
		JSONArray jsonArrayA = jsonObject.optJSONObject("d").optJSONArray("a");// 第一级
		JSONArray jsonArrayB = jsonObject.optJSONObject("d").optJSONArray("b");// 第二级
		JSONArray jsonArrayC = jsonObject.optJSONObject("d").optJSONArray("c");// 第三级
		// A level counts as absent when its array is null or has no entries, and init then hides
		// its column.
		if(jsonArrayA == null || jsonArrayA.length() == 0){
			isShowA = false;
		}
		if(jsonArrayB == null || jsonArrayB.length() == 0){
			isShowB = false;
		}
		if(jsonArrayC == null || jsonArrayC.length() == 0){
			isShowC = false;
		}

		this.context = context;
		citycodeUtil = CitycodeUtil.getSingleton();
		JSONParser parser = new JSONParser();
		FileUtil.readAssets(context, "area.json");
		// Example: "a":[{"items":[{"id":"1","name":"P"}]}] gives one entry with id "1" and name
		// "P".
		province_list = parser.getJSONParserResult(jsonArrayA.optJSONObject(0).optJSONArray("items"));
		// The same parser instance parses both levels, so its city_list_code collects ids from "b"
		// and then from "c".
		city_map = parser.getJSONParserResultArray(jsonArrayB);
		couny_map = parser.getJSONParserResultArray(jsonArrayC);
	}
	
	public void init(OnSelectingListener listener, int provinceId, int cityId, int counyId){
	}
	
	/**
	 * Linear search that returns the position of the first entry whose id equals the argument. It
	 * returns 0 when nothing matches, which looks the same as a match at position 0.
	 */
	private int getIndex1(int id){
		int index = 0;
		for(int i = 0; i < province_list.size(); i++){
			Cityinfo city=province_list.get(i);
			if(city.getId().equals(id)){
				index =  i;
				break;
			}
		}
		return index;
	}
	
	private int getIndex2(int id){
		int index = 0;
		return index;
	}
	
	/**
	 * Must run before getView, which otherwise returns null, and before any selection, because the
	 * callbacks read the pickers assigned here.
	 */
	public void init(final OnSelectingListener listener){
		this.listener = listener;
		lin = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.multilevel_linkage_picker, null);
		picker1 = (ScrollerNumberPicker)lin.findViewById(R.id.picker1);
		picker2 = (ScrollerNumberPicker)lin.findViewById(R.id.picker2);
		picker3 = (ScrollerNumberPicker)lin.findViewById(R.id.picker3);
		if(!isShowA){
			picker1.setVisibility(View.GONE);
		}
		if(!isShowB){
			picker2.setVisibility(View.GONE);
		}
		if(!isShowC){
			picker3.setVisibility(View.GONE);
		}
		// The columns are filled top-down: picker2 is filled from the first province code and
		// picker3 from the first city code, so each shows the children of the first entry of the
		// column above.
		initPicker1();
		initPicker2();
		initPicker3();
		
		// Starting values come from position 0 of each code list, which matches the columns' first
		// entries.
		if(picker1.getVisibility() == View.VISIBLE){
			provinceCode = citycodeUtil.getProvince_list_code().get(0);
			provinceName = picker1.getSelectedText();
		}
		if(picker2.getVisibility() == View.VISIBLE){
			Common.println("citycodeUtil.getCity_list_code():"+citycodeUtil.getCity_list_code());
			cityCode = citycodeUtil.getCity_list_code().get(0);
			cityName = picker2.getSelectedText();
			
		}
		if(picker3.getVisibility() == View.VISIBLE){
			counyCode = citycodeUtil.getCouny_list_code().get(0);
			counyName = picker3.getSelectedText();
		}
	}
	
	public View getView(){
		return lin;
	}
	
	private void initPicker1() {
		if(picker1.getVisibility() == View.VISIBLE){
			picker1.setData(citycodeUtil.getProvince(province_list));
			picker1.setDefault(defaultIndex1);
		}
		
		picker1.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			
			@Override
			public void endSelect(int id, String text) {
				Common.println("id:"+id+":text:"+text);
				// id is the picker's position and serves as an index into the province code list,
				// so that list must hold codes in the same order as the picker's entries.
				provinceCode = citycodeUtil.getProvince_list_code().get(id);
				provinceName = picker1.getSelectedText();
				if(picker2.getVisibility() == View.VISIBLE){
					// Changing the first column reloads the second with the children of the chosen
					// province and resets it to position 0.
					picker2.setData(citycodeUtil.getCity(city_map, citycodeUtil.getProvince_list_code().get(id)));
					picker2.setDefault(0);
				}
				if(picker3.getVisibility() == View.VISIBLE){
					picker3.setData(citycodeUtil.getCouny(couny_map, citycodeUtil.getCity_list_code().get(0)));
					picker3.setDefault(0);
				}
				
				if(picker2.getVisibility() == View.VISIBLE){
					Common.println("citycodeUtil.getCity_list_code():"+citycodeUtil.getCity_list_code());
					// Picker2 was just reset to its first entry, so the first code is taken.
					cityCode = citycodeUtil.getCity_list_code().get(0);
					cityName = picker2.getSelectedText();
				}
				if(picker3.getVisibility() == View.VISIBLE){
					counyCode = citycodeUtil.getCouny_list_code().get(0);
					counyName = picker3.getSelectedText();
				}
				// Posting a message instead of calling getValue directly delivers the listener
				// call after this callback returns, on the thread whose looper the handler uses.
				sendMessage();
			}
			
			@Override
			public void selecting(int id, String text) {

			}
		});
	}

	private void initPicker2() {
		if(picker2.getVisibility() == View.VISIBLE){
			picker2.setData(citycodeUtil.getCity(city_map, citycodeUtil.getProvince_list_code().get(0)));
			picker2.setDefault(defaultIndex2);
		}
		picker2.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			
			@Override
			public void endSelect(int id, String text) {
				Common.println("id:"+id+":text:"+text);
				if(picker2.getVisibility() == View.VISIBLE){
					Common.println("citycodeUtil.getCity_list_code():"+citycodeUtil.getCity_list_code());
					// With a single city code, index 0 is used whatever position the picker
					// reports; with more codes, id picks the matching code.
					if(citycodeUtil.getCity_list_code().size() > 1)
						cityCode = citycodeUtil.getCity_list_code().get(id);
					else
						cityCode = citycodeUtil.getCity_list_code().get(0);
					cityName = picker2.getSelectedText();
				}
				if(picker3.getVisibility() == View.VISIBLE){
					// The third column is reloaded with the children of the city at position id
					// and reset to its first entry.
					picker3.setData(citycodeUtil.getCouny(couny_map, citycodeUtil.getCity_list_code().get(id)));
					picker3.setDefault(0);
				}
				if(picker3.getVisibility() == View.VISIBLE){
					counyCode = citycodeUtil.getCouny_list_code().get(0);
					counyName = picker3.getSelectedText();
				}
				sendMessage();
			}
			
			@Override
			public void selecting(int id, String text) {

			}
		});
	}

	private void initPicker3() {
		if(picker3.getVisibility() == View.VISIBLE){
			picker3.setData(citycodeUtil.getCouny(couny_map, citycodeUtil.getCity_list_code().get(0)));
			picker3.setDefault(defaultIndex3);
		}
		picker3.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			
			@Override
			public void endSelect(int id, String text) {
				Common.println("id:"+id+":text:"+text);
				if(picker3.getVisibility() == View.VISIBLE){
					// Only the third column's own values change, and the upper levels keep what
					// earlier selections set.
					counyCode = citycodeUtil.getCouny_list_code().get(id);
					counyName = picker3.getSelectedText();
				}
				sendMessage();
			}
			
			@Override
			public void selecting(int id, String text) {
			}
		});
	}
	private void sendMessage(){
		Message message = new Message();
		message.what = REFRESH_VIEW;
		handler.sendMessage(message);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_VIEW:
				getValue();
				break;
			}
		}
	};
	
	private void getValue(){
		// Without a listener, a selection only updates the public fields.
		if(listener != null){
			listener.selected(provinceCode, cityCode, counyCode,
					provinceName,cityName,counyName);
		}
	}
	public static class JSONParser {
		/**
		 * Both lists grow with every parse call on the instance and are never cleared here.
		 */
		public ArrayList<String> province_list_code = new ArrayList<String>();
		public ArrayList<String> city_list_code = new ArrayList<String>();

		// 解析Json 数组 item
		public List<Cityinfo> getJSONParserResult(JSONArray jsonArray) {
			List<Cityinfo> list = new ArrayList<Cityinfo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				Cityinfo cityinfo = new Cityinfo();
				cityinfo.setCity_name(jsonObject.optString("name"));
				cityinfo.setId(jsonObject.optString("id"));
				province_list_code.add(jsonObject.optString("id"));
				list.add(cityinfo);
			}
			return list;
		}

		// 解析Json 数组 hashmap
		public HashMap<String, List<Cityinfo>> getJSONParserResultArray(
				JSONArray jsonArray) {
			HashMap<String, List<Cityinfo>> hashMap = new HashMap<String, List<Cityinfo>>();
			// Each element needs an "items" array, whose entries become one list stored under the
			// element's "pid".
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				JSONArray itemJsonArray = jsonObject.optJSONArray("items");
				List<Cityinfo> list = new ArrayList<Cityinfo>();
				for (int j = 0; j < itemJsonArray.length(); j++) {
					JSONObject itemJsonObject = itemJsonArray.optJSONObject(j);
					Cityinfo cityinfo = new Cityinfo();

					cityinfo.setCity_name(itemJsonObject.optString("name"));
					cityinfo.setId(itemJsonObject.optString("id"));
					list.add(cityinfo);
					Common.println("getJSONParserResultArray:id:"+itemJsonObject.optString("id"));
					city_list_code.add(itemJsonObject.optString("id"));
				}
				// A repeated "pid" replaces the list stored by an earlier element. Example:
				// [{"pid":"1","items":[{"id":"11","name":"X"}]}] yields a map with key "1" holding
				// one entry, X with id "11".
				hashMap.put(jsonObject.optString("pid"), list);
			}
			return hashMap;
		}
	}
	
	/**
	 * Receives codes and names in the order province, city, county; for a hidden column the code
	 * arrives empty and the name null.
	 */
	public static interface OnSelectingListener {
		
		public void selected(String provinceCode, String cityCode, String counyCode,
				String provinceName, String cityName, String counyName);
	}
}
