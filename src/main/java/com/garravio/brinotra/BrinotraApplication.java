/*
 * Holds process-wide state that the app's screens share. onCreate stores the running instance in a
 * static field, which getInstance then returns. The map manager is a public field that starts as
 * null. The current floor id and name are only written through their setters.
 */
package com.garravio.brinotra;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * The application: keeps the one instance for the classes that have no context of their own,
 * the Baidu map manager that the map screens share, and the indoor map's current floor.
 */
public class BrinotraApplication extends Application {

	/**
	 * Set only in onCreate, so getInstance returns null if it is called before the application
	 * object has been created.
	 */
	private static BrinotraApplication instance;

	public BMapManager mBMapManager = null;

	/** The city of the mall last picked on the map of malls. */
	public String localCity;

	private String curFloorId;
	private String curFloorName;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BrinotraApplication getInstance() {
		return instance;
	}

	public void setCurFloorId(String curFloorId) {
		this.curFloorId = curFloorId;
	}

	public void setCurFloorName(String curFloorName) {
		this.curFloorName = curFloorName;
	}

	/** Handed to the Baidu map manager when a map screen starts it. */
	public static class MyGeneralListener implements MKGeneralListener {
	}
}
