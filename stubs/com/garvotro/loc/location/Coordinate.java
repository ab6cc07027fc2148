/*
 * Part of the stand-in for the indoor positioning service (see LocationService): a position in a
 * mall's building and floor, in the floor map's units, with the state of the fix that gave it.
 */
package com.garvotro.loc.location;

public class Coordinate implements Cloneable {

	protected String mallId;
	protected String buildingId;
	protected String floorId;
	protected float x;
	protected float y;
	/** A position made by hand counts as a good fix; the service sets another state on failure. */
	private StateCode stateCode = StateCode.LOCATION_OK;

	public StateCode getStateCode() {
		return stateCode;
	}

	public void setStateCode(StateCode stateCode) {
		this.stateCode = stateCode;
	}

	@Override
	public Coordinate clone() {
		try {
			return (Coordinate) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public void copy(Coordinate c) {
		mallId = c.mallId;
		buildingId = c.buildingId;
		floorId = c.floorId;
		x = c.x;
		y = c.y;
		stateCode = c.stateCode;
	}

	public String getMallId() {
		return mallId;
	}

	public void setMallId(String mallId) {
		this.mallId = mallId;
	}

	public String getBuildingId() {
		return buildingId;
	}

	public String getFloorId() {
		return floorId;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}

	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	@Override
	public String toString() {
		return "mall=" + mallId + " building=" + buildingId + " floor=" + floorId + " x=" + x + " y=" + y + " state=" + stateCode;
	}
}
