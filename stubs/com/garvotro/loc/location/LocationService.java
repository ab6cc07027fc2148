/*
 * Stand-in for the indoor positioning service (Wi-Fi and beacon positioning against its own
 * server), a device service that can't be had here. It measures nothing: it reports a location to
 * its listeners only when a test (or a run) sets one with setLocation. The map library binds it
 * through AppContext and reaches it with LocationBinder.
 */
package com.garvotro.loc.location;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garvotro.loc.exception.DuplicateRegisterLocationChangedListener;
import com.garvotro.loc.interfaces.OnLocationChangedListener;
import com.garvotro.loc.interfaces.OnServiceStateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationService extends Service {

	public class LocationBinder extends Binder {
		public LocationService getService() {
			return LocationService.this;
		}
	}

	private final LocationBinder binder = new LocationBinder();
	private final List<OnLocationChangedListener> listeners = new CopyOnWriteArrayList<>();
	private String mallId;
	private double heading;
	private boolean simulator;
	private boolean adsorb = true;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void registerLocationChangedListener(OnLocationChangedListener listener)
			throws DuplicateRegisterLocationChangedListener {
		if (listeners.contains(listener)) {
			throw new DuplicateRegisterLocationChangedListener();
		}
		listeners.add(listener);
	}

	public void unregisterLocationChangedListener(OnLocationChangedListener listener) {
		listeners.remove(listener);
	}

	public void unregisterServiceStateListener(OnServiceStateListener listener) {
		// no state listener is ever registered with the stand-in
	}

	public void useSimulator() {
		simulator = true;
	}

	public void nonAdsorb() {
		adsorb = false;
	}

	public void setHeading(double heading) {
		this.heading = heading;
	}

	public void setMallId(String mallId) {
		this.mallId = mallId;
	}

	/** The stand-in's only source of positions: hands the given fix to every listener. */
	public void setLocation(Coordinate coordinate) {
		coordinate.setMallId(mallId);
		for (OnLocationChangedListener l : listeners) {
			l.onLocationChanged(coordinate.clone());
		}
	}
}
