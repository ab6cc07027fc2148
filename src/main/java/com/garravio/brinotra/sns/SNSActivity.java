/*
 * Base activity that gives its subclasses a share dialog through one SNSUtil, which it creates and
 * initialises in onCreate. Both share overloads go to shareDialog, one with a dismiss listener and
 * one without. onActivityResult passes every result to the same SNSUtil, so sharing works only
 * after onCreate has run.
 */
package com.garravio.brinotra.sns;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.SystemInfoUtil;

public abstract class SNSActivity extends HandlerActivity {
	private SNSUtil snsUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		snsUtil = new SNSUtil();
		snsUtil.init(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Calls closeBoard before the superclass resume, each time the screen comes back.
		SystemInfoUtil.closeBoard(this);
		super.onResume();
	}

	/**  
		 * 分享
		 * @param shareStr
		 * @param weixinStr
		 * @param weixinUrl
		 * @param QQUrl
		 */
	public void share(String shareStr, String weixinStr, String weixinUrl,String QQUrl) {
		snsUtil.shareDialog(shareStr, weixinStr, weixinUrl,QQUrl, null);
	}

	/**
	 * @param shareStr
	 * @param weixinStr
	 * @param QQUrl
	 * @param dismissListener
	 */
	public void share(String shareStr, String weixinStr, String weixinUrl,String QQUrl,DialogInterface.OnDismissListener dismissListener) {
		snsUtil.shareDialog(shareStr, weixinStr, weixinUrl,QQUrl,dismissListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result, whatever its code, after the superclass has handled it.
		snsUtil.activityResult(requestCode, resultCode, data);
	}
}
