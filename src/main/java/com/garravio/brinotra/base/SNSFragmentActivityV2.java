/*
 * Abstract activity base that adds social sharing to HandlerFragmentActivity. It creates and
 * initializes one SNSUtil in onCreate and sends every share call and activity result to it. The
 * share methods therefore need onCreate to have run first, because before that snsUtil is null.
 */
package com.garravio.brinotra.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.garravio.brinotra.handler.HandlerFragmentActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.util.SystemInfoUtil;

public abstract class SNSFragmentActivityV2 extends HandlerFragmentActivity {


	/**
	 * Share-target codes, with their targets named in the comments. They are public and not final.
	 */
	public static int SINA = 1;//新浪微博
	public static int TENCENT = 2;//腾讯微博
	public static int WEIXIN = 3;//微信
	public static int WEIXIN_CIRCLE = 4;//微信朋友圈
	public static int QZONE = 5;//QQ空间
	public static int QQ = 6;//QQ
	public static int RENREN = 7;//人人
	public static int DOUBAN = 8;//豆瓣
	public static int EMAIL = 9;
	public static int SMS = 10;
	private SNSUtil snsUtil	 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		snsUtil = new SNSUtil();
		// init takes this activity, so the helper lives exactly as long as this activity's
		// onCreate-created instance.
		snsUtil.init(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, before super.onResume.
		SystemInfoUtil.closeBoard(this);
		super.onResume();
	}

	/**
	 * Passes the code and texts to SNSUtil.share unchanged.
	 */
	public void shareSNS(int tag,String shareStr,String weixinStr,String weixinUrl,String QQUrl){
		snsUtil.share(tag,shareStr,weixinStr,weixinUrl,QQUrl);
	}
	
	/**
	 * Same as the five-argument overload but with no dismiss listener.
	 */
	public void share(String shareStr,String weixinStr,String weixinUrl,String QQUrl){
		snsUtil.shareDialog(shareStr,weixinStr,weixinUrl,QQUrl,null);
	}
	
	public void share(String shareStr,String weixinStr,String weixinUrl,String QQUrl,DialogInterface.OnDismissListener dismissListener){
		snsUtil.shareDialog(shareStr,weixinStr,weixinUrl,QQUrl,dismissListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to SNSUtil after super, whatever the request code.
		snsUtil.activityResult(requestCode,resultCode,data);
	}

	@Override
	public void getResult(Message msg) {

	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
