/* Part of the stand-in for the indoor positioning service (see LocationService). */
package com.garvotro.loc.interfaces;

import com.garvotro.loc.location.Coordinate;

public interface OnLocationChangedListener {
	void onLocationChanged(Coordinate coordinate);
}
