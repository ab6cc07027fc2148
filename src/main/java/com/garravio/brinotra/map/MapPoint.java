/*
 * Holds one map endpoint: name, coordinates, floor id, floor name, industry, address and a
 * my-location flag. It converts the endpoint to and from a 7-field record joined by "@@".
 * Coordinates of -1 with empty strings mark an unset point; clean restores that state and isNull
 * detects it.
 */
package com.garravio.brinotra.map;

import com.garvotro.lib.utils.StringUtil;

public class MapPoint {

	/**
	 * -1 is the sentinel for "no coordinate"; callers compare against it or require values above
	 * zero.
	 */
	private float x = -1, y = -1;
	private String name = "", fid = "", floorName = "", industry = "", addr = "";
	private boolean isMyLocation = false;

	public MapPoint() {

	}

	/**
	 * Parses an asSaveString record. Any record that does not split into exactly 7 parts leaves
	 * every field at its default. Trailing empty strings are kept, so a record whose
	 * address is empty still yields 7 parts. A name containing "@@" shifts the
	 * fields the same way. A non-numeric coordinate throws NumberFormatException.
	 */
	public MapPoint(String record) {
		String[] strs = record.split("@@", -1);
		if (strs.length == 7) {
			this.name = strs[0];
			this.x = Float.valueOf(strs[1]);
			this.y = Float.valueOf(strs[2]);
			this.fid = strs[3];
			this.floorName = strs[4];
			this.industry = strs[5];
			this.addr = strs[6];
		}
	}

	public void setParams(String str) {
		// Unlike the constructor, this parses into an existing object. A record that does not
		// split into 7 parts leaves every current value in place. isMyLocation is never changed
		// here.
		String[] strs = str.split("@@", -1);
		if (strs.length == 7) {
			this.name = strs[0];
			this.x = Float.valueOf(strs[1]);
			this.y = Float.valueOf(strs[2]);
			this.fid = strs[3];
			this.floorName = strs[4];
			this.industry = strs[5];
			this.addr = strs[6];
		}
	}

	/**
	 * 起始点数据是否为空
	 */
	public boolean isNull() {
		// Only a fully reset point counts as null. A point named "Gate" with x = -1 is neither
		// null nor valid.
		if (StringUtil.isEmpty(name) && StringUtil.isEmpty(fid) && x == -1
				&& y == -1)
			return true;
		else
			return false;
	}

	public boolean isValid() {
		// Valid means a name, a floor id and two coordinates other than -1 are all present.
		if (!StringUtil.isEmpty(name) && x != -1 && y != -1
				&& !StringUtil.isEmpty(fid))
			return true;
		return false;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFloorName() {
		return floorName;
	}

	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public boolean isMyLocation() {
		return isMyLocation;
	}

	public void setMyLocation(boolean isMyLocation) {
		this.isMyLocation = isMyLocation;
	}

	/**
	 * Restores the exact state isNull checks for, and also clears the my-location flag.
	 */
	public void clean() {
		this.x = -1;
		this.y = -1;
		this.name = "";
		this.fid = "";
		this.floorName = "";
		this.industry = "";
		this.addr = "";
		this.isMyLocation = false;
	}

	public String asSaveString() {
		// Floats are written in Java's default text form: 12.5 becomes "12.5" and -1 becomes
		// "-1.0". Float.valueOf reads both back. The my-location flag is not written, so a round
		// trip drops it.
		return name + "@@" + x + "@@" + y + "@@" + fid + "@@" + floorName + "@@" + industry + "@@" + addr;
	}

	@Override
	public String toString() {
		String string = "name=" + name + "; x=" + x + "; y=" + y + "; fid=" + fid + "; floorName=" + floorName + "; industry="
				+ industry + "; addr=" + addr;
		return string;
	}

}
