/* Stand-in for the iFlytek speech SDK's user (the SDK can't be had here): there is no speech server to log in to, so a login does
 * nothing and answers nothing. */
package com.iflytek.speech;

import android.content.Context;

public class SpeechUser {

	private static final SpeechUser user = new SpeechUser();

	public static SpeechUser getUser() {
		return user;
	}

	public void login(Context context, String userName, String password, String params, SpeechListener listener) {
	}
}
