/*
 * Stands in for what a browser does with a web screen, with no shared state between the helpers.
 * page fetches the last loaded URL from the stub backend, since Robolectric's WebView loads
 * nothing, and js calls a registered bridge by reflection, then runs the main looper. newWebApi
 * clears the static WebAPI instance between tests.
 */
package com.garravio.brinotra.webview;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garravio.brinotra.util.WebAPI;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowLooper;

/** What a web screen's page does in a browser: the backend serves it, and its script calls the screen's bridges. */
public final class Pages {

	private Pages() {
	}

	/** The page that the web view was last asked to load, as the stub backend serves it. */
	public static String page(WebView view) throws IOException {
		// Opens a real connection, so the URL must reach a running stub server; the body is read
		// as UTF-8.
		try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Calls a method of the bridge that the screen gave the web view under this name, as the page's script would. */
	public static void js(WebView view, String bridge, String method, String... args) throws Exception {
		Object target = shadowOf(view).getJavascriptInterface(bridge);
		// Every declared method with this name and argument count is called, all with String
		// arguments; if none matches, nothing happens.
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				m.invoke(target, (Object[]) args);
			}
		}
		// Work the bridge posted to the main thread, such as finishing the screen, runs before the
		// caller checks.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Robolectric gives each test a new application, while WebAPI keeps the context it was first
	 * made with (its requests read the mall and the user from it): let the next request make it anew.
	 */
	public static void newWebApi() throws Exception {
		Field api = WebAPI.class.getDeclaredField("api");
		api.setAccessible(true);
		// A null target works because the field is static.
		api.set(null, null);
	}
}
