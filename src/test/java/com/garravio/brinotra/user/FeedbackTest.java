/*
 * Checks that an empty feedback send is refused with a field error. With text, one entry is posted
 * to the server's feedback array as "c", a thank-you toast shows and the field is cleared.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.garravio.brinotra.Await;
import com.garravio.brinotra.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Data;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Test
	public void feedbackIsSentOnceItHasContent() throws Exception {
		StubServer.start();
		FeedBackActivity_v2 feedback = Robolectric.buildActivity(FeedBackActivity_v2.class).setup().get();
		JSONArray sent = Data.file("users").getJSONArray("feedback");
		// The count taken first lets the check hold whatever entries the data already has.
		int before = sent.length();
		EditText content = (EditText) feedback.findViewById(R.id.feedback_content_v2);
		// With no content the send sets a field error at once, with no wait.
		feedback.findViewById(R.id.new_share).performClick();
		assertNotNull(content.getError());

		content.setText("停车场的指示牌不够清楚");
		feedback.findViewById(R.id.new_share).performClick();
		Await.until(() -> "谢谢你提的宝贵意见！".equals(ShadowToast.getTextOfLatestToast()));
		// sent is the array the server appends to, so the new entry sits at index before.
		assertEquals(before + 1, sent.length());
		assertEquals("停车场的指示牌不够清楚", sent.getJSONObject(before).getString("c"));
		assertEquals("", content.getText().toString());
	}
}
