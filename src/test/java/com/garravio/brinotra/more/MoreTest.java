/*
 * Tests MoreActivity's menu: which entries a mall shows, the version check and download, the
 * unread message count, and the hidden API switch. setUp starts the stub server, makes a new web
 * API through Pages and logs user "1001" in. Some tests edit the shared Data objects the stub
 * answers from, and restore them in finally blocks so later tests see the original data.
 */
package com.garravio.brinotra.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.ChangeApiData;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.user.AboutActivity_v2;
import com.garravio.brinotra.webview.Pages;
import com.garravio.brinotra.widget.MyEditText;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Pages.newWebApi();
		UserData.setUserUID(app, "1001");
		UserData.setUserToken(app, "t1001");
	}

	/**
	 * Casts the view with that id to a TextView, for reading its text.
	 */
	private static TextView text(MoreActivity more, int id) {
		return (TextView) more.findViewById(id);
	}

	/**
	 * True only when the view is VISIBLE; INVISIBLE and GONE both count as hidden.
	 */
	private static boolean shown(MoreActivity more, int id) {
		return more.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Clicks the view with that id inside the dialog, such as its ok button.
	 */
	private static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	@Test
	public void menuShowsTheMallsEntriesAndDownloadsANewerVersion() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The unread badge appears once the menu's data has loaded; tests wait on it before
		// checking anything else.
		Await.until(() -> shown(more, R.id.more_notice_count_v2));
		assertTrue(shown(more, R.id.more_game_layout_v2) && shown(more, R.id.more_help_layout_v2));
		// For this mall the feedback entry is hidden.
		assertTrue(!shown(more, R.id.more_feedback_layout_v2));
		more.findViewById(R.id.more_about_layout_v2).performClick();
		assertEquals(AboutActivity_v2.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.more_share_layout_v2).performClick();
		assertEquals(ShareAppAcitivity_v2.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		Await.until(() -> "有新版本".equals(text(more, R.id.more_version_content_v2).getText().toString()));
		more.findViewById(R.id.more_version_count_v2).performClick();
		// Confirming the update dialog starts the download; the install intent is started only
		// when it ends, hence the wait.
		tap(ShadowAlertDialog.getLatestAlertDialog(), R.id.ok);
		Await.until(() -> shadowOf(more).peekNextStartedActivity() != null);
		Intent install = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the install intent points at holds the 3000 bytes downloaded.
		assertEquals(3000, new File(install.getData().getPath()).length());
	}

	@Test
	public void sameVersionAsTheServersIsUpToDate() throws Exception {
		// Edits the stub's apk entry in place: with "v" at 1 the server reports no newer version.
		JSONObject apk = Data.file("more").getJSONObject("apk");
		int newest = apk.getInt("v");
		apk.put("v", 1);
		try {
			MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
			Await.until(() -> "已是最新版本".equals(text(more, R.id.more_version_content_v2).getText().toString()));
			assertTrue(!shown(more, R.id.more_version_count_v2));
		} finally {
			// Restores the newer version so the other tests still see an update.
			apk.put("v", newest);
		}
	}

	@Test
	public void returnFromTheMessagesReloadsTheUnreadCount() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		Await.until(() -> shown(more, R.id.more_notice_count_v2));
		more.findViewById(R.id.more_notice_layout_v2).performClick();
		// Kept so the messages screen's result can be handed back below.
		Intent messages = shadowOf(more).getNextStartedActivityForResult().intent;
		// the user reads each message of the mall
		JSONArray reads = Data.file("messages").getJSONArray("reads"), all = Data.ofMall(Data.file("messages").getJSONArray("messages"), "20");
		// Everything from this index on was added here and is removed afterwards.
		int before = reads.length();
		for (int i = 0; i < all.length(); i++) {
			reads.put(new JSONObject().put("m", "1001").put("nid", all.getJSONObject(i).getInt("nid")));
		}
		try {
			// Hands back a result as the messages screen would on closing, which makes the menu
			// reload its count.
			shadowOf(more).receiveResult(messages, 100, null);
			Await.until(() -> !shown(more, R.id.more_notice_count_v2));
		} finally {
			// Removes the added read entries from the end of the original data onward, leaving
			// earlier ones untouched.
			while (reads.length() > before) {
				reads.remove(before);
			}
		}
	}

	@Test
	public void repeatedTapsOnTheTitleInMall66SwitchTheApiWithThePassword() throws Exception {
		MallData.setMid(app, "66");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The loading page hides once the menu has loaded.
		Await.until(() -> !shown(more, R.id.loadingpage));
		// mall 66 has no messages or games, and hides help and about
		assertTrue(!shown(more, R.id.more_notice_layout_v2) && !shown(more, R.id.more_game_layout_v2));
		assertTrue(!shown(more, R.id.more_help_layout_v2) && !shown(more, R.id.more_about_layout_v2));
		// Four taps on the title open the password dialog.
		for (int i = 0; i < 4; i++) {
			more.findViewById(R.id.text).performClick();
		}
		Dialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((MyEditText) ask.findViewById(R.id.edit)).setText("wrong");
		tap(ask, R.id.ok);
		// A wrong password closes the dialog and leaves the API setting empty.
		Await.until(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals("", ChangeApiData.getApi(app));

		for (int i = 0; i < 4; i++) {
			more.findViewById(R.id.text).performClick();
		}
		ask = ShadowAlertDialog.getLatestAlertDialog();
		((MyEditText) ask.findViewById(R.id.edit)).setText("switch66");
		tap(ask, R.id.ok);
		// The right password sets the API to "true", shows a toast and clears the user's uid,
		// logging them out.
		Await.until(() -> "true".equals(ChangeApiData.getApi(app)));
		assertEquals("切换成功请重启app", ShadowToast.getTextOfLatestToast());
		assertEquals("", UserData.getUserUID(app));
	}
}
