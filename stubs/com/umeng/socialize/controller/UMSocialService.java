/* Stand-in for the Umeng share SDK's share service (the SDK can't be had here): there is no share platform to post to, so a share
 * shows nothing and is reported to the listener as not shared. */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

	/** Status code of a share that was not posted (200 is a posted one). */
	private static final int NOT_SHARED = 0;

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(UMediaObject media) {
	}

	public void setShareContent(String content) {
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, NOT_SHARED, entity);
	}
}
