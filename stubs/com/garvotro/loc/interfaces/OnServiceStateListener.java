/* Part of the stand-in for the indoor positioning service (see LocationService). */
package com.garvotro.loc.interfaces;

import com.garvotro.loc.location.StateCode;

public interface OnServiceStateListener {
	void publish(StateCode state);
}
