/*
 * Fragment-based counterpart of SNSActivity. It creates and initialises an SNSUtil in onCreate,
 * routes both share overloads to shareDialog, and adds shareSNS, which calls SNSUtil.share with an
 * integer tag. onActivityResult forwards every result to the same SNSUtil, and onResume calls
 * SystemInfoUtil.closeBoard before the superclass resume.
 */
package com.garravio.brinotra.sns;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garravio.brinotra.handler.HandlerFragmentActivity;
import com.garravio.brinotra.util.SystemInfoUtil;

public abstract class SNSFragmentActivity extends HandlerFragmentActivity {
	/**
	 * Tag values 1 through 10, declared public static but not final; shareSNS passes its tag
	 * unchanged to SNSUtil.share.
	 */
	public static int SINA = 1;
	public static int TENCENT = 2;
	public static int WEIXIN = 3;
	public static int WEIXIN_CIRCLE = 4;
	public static int QZONE = 5;
	public static int QQ = 6;
	public static int RENREN = 7;
	public static int DOUBAN = 8;
	public static int EMAIL = 9;
	public static int SMS = 10;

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
		SystemInfoUtil.closeBoard(this);
		super.onResume();
	}

	/**  
	  * 分享
	  * @param tag
	  * @param shareStr
	  * @param weixinStr
	  * @param weixinUrl
	  * @param QQUrl
	  */
	public void shareSNS(int tag, String shareStr, String weixinStr, String weixinUrl,String QQUrl) {
		// Calls SNSUtil.share rather than shareDialog and adds the tag to the same four strings.
		snsUtil.share(tag, shareStr, weixinStr, weixinUrl, QQUrl);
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
		// Runs after the superclass has handled the result, whatever the request code.
		snsUtil.activityResult(requestCode, resultCode, data);
	}
}
