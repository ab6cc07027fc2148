package com.garravio.brinotra;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** What tests do on a screen as a user would: start it, find a shown text, wait for one. */
public final class Screens {

	private Screens() {
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	public static View withText(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static void awaitText(Activity a, String text) {
		Await.until(() -> withText(root(a), text) != null);
	}
}
