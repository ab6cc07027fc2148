/*
 * A single test with no assertions, run by hand to look at the launcher screen. With native
 * graphics the drawing yields real pixels. It waits on StubServer's answers, not a fixed delay:
 * the loop ends once at least one request has been answered and 1.5 s have gone by without
 * another, or at the latest after 20 s.
 */
package com.garravio.brinotra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/**
 * The app's start, with Robolectric as its host: starts the backend stand-in, launches the launcher
 * activity that the manifest names, runs the main looper until the first screen's requests have been
 * answered, prints the screen's visible texts and writes target/start.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class comes from the manifest's launch intent by name, so the test follows whichever
		// activity the manifest marks as launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// visible() attaches and lays out the window; without it the decor view's width and height
		// would be zero and the bitmap could not be made.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end
				&& (StubServer.lastServed() == 0 || System.currentTimeMillis() - StubServer.lastServed() < 1500)) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // Volley's image answers wait on the looper's clock
			Thread.sleep(20);
		}
		// A final idle runs whatever the last answers posted to the main thread before the texts
		// are read.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, the project root under Maven;
		// try-with-resources closes the file even when compress throws.
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== wrote target/start.png");
	}

	private static void printTexts(View view) {
		// A view that is not shown ends the walk for its whole subtree, and empty texts are not
		// printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
