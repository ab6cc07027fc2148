/* Stand-in for the Umeng share SDK's shared media (the SDK can't be had here): a title and a target URL. */
package com.umeng.socialize.media;

public abstract class UMediaObject {

	String title;
	String targetUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
