package com.garravio.brinotra;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.garvotro.loc.location.LocationService;

/**
 * The host's part that Robolectric leaves out (it uses this class in place of BrinotraApplication
 * by its name): a bound service gets the binder its onBind returns, as Android would hand it.
 */
public class TestBrinotraApplication extends BrinotraApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, LocationService.class),
				new ComponentName(this, LocationService.class), new LocationService().onBind(null));
	}
}
