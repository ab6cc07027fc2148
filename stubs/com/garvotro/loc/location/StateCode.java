/* Part of the stand-in for the indoor positioning service (see LocationService): the states it reports. */
package com.garvotro.loc.location;

public enum StateCode {
	LOCATION_OK, LOCATION_FAILURE, LOCATION_SERVER_ERROR, NETWORK_ERROR, NETWORK_TIMEOUT, UNKNOWN_ERROR, ADSORB_ERROR
}
