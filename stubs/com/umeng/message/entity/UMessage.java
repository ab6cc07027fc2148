/* Stand-in for the Umeng push SDK's message (the SDK can't be had here): the title and text of the message JSON's "body". */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

	public String title;
	public String text;

	public UMessage(JSONObject message) {
		JSONObject body = message.optJSONObject("body");
		if (body != null) {
			title = body.optString("title");
			text = body.optString("text");
		}
	}
}
