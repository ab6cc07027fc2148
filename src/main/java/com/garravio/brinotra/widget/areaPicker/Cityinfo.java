/*
 * A plain bean: CitycodeUtil puts its id in the code list and its name in the shown names, at the
 * same index.
 */
package com.garravio.brinotra.widget.areaPicker;

/** One place of the area picker: its code and name. */
public class Cityinfo {
	private String id;
	private String city_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}
