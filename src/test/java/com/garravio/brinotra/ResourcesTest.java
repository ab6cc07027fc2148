/*
 * Checks under Robolectric that the running application is a BrinotraApplication, that a drawable
 * id from the com.garvotro.lib R class resolves to its own entry name and loads as a bitmap, and
 * that app_name read through the com.brinotra.activity R class equals the app's own app_name.
 */
package com.garravio.brinotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void firstCommitIdsResolveToTheirResources() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof BrinotraApplication);
		assertEquals("ic_compass", app.getResources().getResourceEntryName(com.garvotro.lib.R.drawable.ic_compass));
		assertTrue(app.getResources().getDrawable(com.garvotro.lib.R.drawable.ic_compass, null) instanceof BitmapDrawable);
		assertEquals(app.getString(com.brinotra.activity.R.string.app_name), app.getString(R.string.app_name));
	}
}
