/*
 * The constructor loads the whole area list once, then keeps three code lists aligned with the
 * wheels' texts so a wheel index maps to a code. Each refill asks CitycodeUtil for names and
 * copies the code list it fills. Changing the province refills cities and then counties from index
 * 0, and changing the city refills counties only. Every release ends in notifyListener after any
 * refill, so the listener gets the codes now shown.
 */
package com.garravio.brinotra.widget.areaPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Province, city and county wheels (layout city_picker) over the bundled area list (assets
 * area.json: "a" the provinces, "b" the cities and "c" the counties, each group under its
 * parent's "pid"). Turning a wheel refills the wheels below it from their first entry, and the
 * listener hears the codes and names now chosen.
 */
public class CityPicker extends LinearLayout {

	public interface OnSelectingListener {
		void selected(String provinceCode, String cityCode, String counyCode, String provinceName, String cityName,
				String counyName);
	}

	private ScrollerNumberPicker province, city, couny;
	private List<Cityinfo> provinces = new ArrayList<Cityinfo>();
	/**
	 * City lists are looked up by a province code and county lists by a city code.
	 */
	private HashMap<String, List<Cityinfo>> cities = new HashMap<String, List<Cityinfo>>();
	private HashMap<String, List<Cityinfo>> counties = new HashMap<String, List<Cityinfo>>();
	/**
	 * Copies of CitycodeUtil's code lists, aligned by index with each wheel's texts; each is
	 * replaced whenever its wheel is refilled.
	 */
	private ArrayList<String> provinceCodes, cityCodes, counyCodes;
	private OnSelectingListener listener;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.city_picker, this, true);
		province = (ScrollerNumberPicker) findViewById(R.id.province);
		city = (ScrollerNumberPicker) findViewById(R.id.city);
		couny = (ScrollerNumberPicker) findViewById(R.id.couny);
		// On a JSON error the stack trace is printed, and anything not yet parsed keeps its empty
		// start value, so those wheels show nothing and their codes read as empty.
		try {
			JSONObject area = new JSONObject(FileUtil.readAssets(context, "area.json"));
			MultilevelLinkagePicker.JSONParser parser = new MultilevelLinkagePicker.JSONParser();
			provinces = parser.getJSONParserResult(area.getJSONArray("a").getJSONObject(0).getJSONArray("items"));
			cities = parser.getJSONParserResultArray(area.getJSONArray("b"));
			counties = parser.getJSONParserResultArray(area.getJSONArray("c"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		province.setData(CitycodeUtil.getSingleton().getProvince(provinces));
		// Copied because the singleton's list is shared by every caller and is cleared by its next
		// getProvince call.
		provinceCodes = new ArrayList<String>(CitycodeUtil.getSingleton().getProvince_list_code());
		fillCities(0);
		// endSelect gives the wheel index, which also indexes the matching code list.
		province.setOnSelectListener(new Wheel() {
			@Override
			public void endSelect(int id, String text) {
				fillCities(id);
				notifyListener();
			}
		});
		city.setOnSelectListener(new Wheel() {
			@Override
			public void endSelect(int id, String text) {
				fillCounties(id);
				notifyListener();
			}
		});
		couny.setOnSelectListener(new Wheel() {
			@Override
			public void endSelect(int id, String text) {
				notifyListener();
			}
		});
	}

	/**
	 * Base for the three listeners that ignores selecting, so lower wheels are refilled only on
	 * release, not while a wheel is still turning.
	 */
	private abstract static class Wheel implements ScrollerNumberPicker.OnSelectListener {
		@Override
		public void selecting(int id, String text) {
		}
	}

	/**
	 * Guards an empty code list. Otherwise the index fits, because the wheel holds one name per
	 * code and clamps its index to them.
	 */
	private void fillCities(int provinceIndex) {
		String code = provinceCodes.isEmpty() ? "" : provinceCodes.get(provinceIndex);
		city.setData(CitycodeUtil.getSingleton().getCity(cities, code));
		cityCodes = new ArrayList<String>(CitycodeUtil.getSingleton().getCity_list_code());
		// Counties follow from the new city list's first entry, which is where setData put the
		// city wheel.
		fillCounties(0);
	}

	private void fillCounties(int cityIndex) {
		String code = cityCodes.isEmpty() ? "" : cityCodes.get(cityIndex);
		couny.setData(CitycodeUtil.getSingleton().getCouny(counties, code));
		counyCodes = new ArrayList<String>(CitycodeUtil.getSingleton().getCouny_list_code());
	}

	public void setOnSelectingListener(OnSelectingListener listener) {
		this.listener = listener;
	}

	/**
	 * All six values are read fresh from the wheels at call time.
	 */
	private void notifyListener() {
		if (listener != null) {
			listener.selected(getProvinceCode(), getCityCode(), getCounyCode(), getProvinceName(), getCityName(),
					getCounyName());
		}
	}

	/** Turns the wheels to these codes; an unknown code leaves its wheel at the first entry. */
	public void init(String provinceCode, String cityCode, String counyCode) {
		// indexOf gives -1 for an unknown or null code, which is raised to 0.
		int p = Math.max(0, provinceCodes.indexOf(provinceCode));
		province.setDefault(p);
		// Cities must be refilled for this province before the city code can be found in
		// cityCodes; counties depend on the city in the same way below.
		fillCities(p);
		int c = Math.max(0, cityCodes.indexOf(cityCode));
		city.setDefault(c);
		fillCounties(c);
		// Unlike a turn by hand, init calls no listener.
		couny.setDefault(Math.max(0, counyCodes.indexOf(counyCode)));
	}

	private static String code(ArrayList<String> codes, ScrollerNumberPicker wheel) {
		// With no entries the wheel's index is 0 but nothing is at it, so the code is empty
		// instead.
		return codes.isEmpty() ? "" : codes.get(wheel.getSelected());
	}

	public String getProvinceCode() {
		return code(provinceCodes, province);
	}

	public String getCityCode() {
		return code(cityCodes, city);
	}

	public String getCounyCode() {
		return code(counyCodes, couny);
	}

	public String getProvinceName() {
		return province.getSelectedText();
	}

	public String getCityName() {
		return city.getSelectedText();
	}

	public String getCounyName() {
		return couny.getSelectedText();
	}
}
