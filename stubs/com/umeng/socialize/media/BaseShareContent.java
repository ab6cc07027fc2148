/* Stand-in for the Umeng share SDK's platform share content (the SDK can't be had here): a text and an image. */
package com.umeng.socialize.media;

public abstract class BaseShareContent extends UMediaObject {

	String shareContent;
	UMImage shareImage;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}
}
