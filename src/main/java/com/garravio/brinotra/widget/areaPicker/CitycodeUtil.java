/*
 * One shared instance holds a code list per level, and names() refills a list on every call. Each
 * list therefore belongs to the last get call for its level. Callers read it right after the
 * matching get and copy it if they need to keep it.
 */
package com.garravio.brinotra.widget.areaPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The names the area pickers show, level by level, and the codes at the same positions: each
 * get call fills its level's code list with the codes of the names it returns.
 */
public class CitycodeUtil {
	private static CitycodeUtil singleton;
	private final ArrayList<String> province_list_code = new ArrayList<String>();
	private final ArrayList<String> city_list_code = new ArrayList<String>();
	private final ArrayList<String> couny_list_code = new ArrayList<String>();

	/**
	 * Created on first use; synchronized so two threads cannot create two instances.
	 */
	public static synchronized CitycodeUtil getSingleton() {
		if (singleton == null) {
			singleton = new CitycodeUtil();
		}
		return singleton;
	}

	private static ArrayList<String> names(List<Cityinfo> places, ArrayList<String> codes) {
		// Cleared first, so a missing group leaves an empty code list rather than stale codes.
		codes.clear();
		ArrayList<String> names = new ArrayList<String>();
		// A null group, such as a map with no entry for the parent code, gives no names and no
		// codes.
		if (places != null) {
			for (Cityinfo place : places) {
				codes.add(place.getId());
				names.add(place.getCity_name());
			}
		}
		return names;
	}

	public ArrayList<String> getProvince(List<Cityinfo> provinces) {
		return names(provinces, province_list_code);
	}

	/** The cities of the province with this code. */
	public ArrayList<String> getCity(HashMap<String, List<Cityinfo>> cityMap, String provinceCode) {
		return names(cityMap.get(provinceCode), city_list_code);
	}

	/** The counties of the city with this code. */
	public ArrayList<String> getCouny(HashMap<String, List<Cityinfo>> counyMap, String cityCode) {
		return names(counyMap.get(cityCode), couny_list_code);
	}

	public ArrayList<String> getProvince_list_code() {
		return province_list_code;
	}

	public ArrayList<String> getCity_list_code() {
		return city_list_code;
	}

	public ArrayList<String> getCouny_list_code() {
		return couny_list_code;
	}
}
