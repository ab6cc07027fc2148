/*
 * Shows a bottom-aligned share dialog with ten platform buttons and sends the chosen content
 * through the Umeng social service. init must run first: it stores the context and the service
 * that every later step uses. shareDialog builds the dialog, and each button calls shareSNS.
 * shareSNS allows one share per three seconds through the sendMessage flag, then calls share.
 * share picks an SSO handler or platform setup and a content builder for each tag, then closes the
 * dialog. activityResult hands an SSO sign-in result back to the handler registered under its
 * request code.
 */
package com.garravio.brinotra.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

public class SNSUtil {

	/**
	 * The dialog most recently built by shareDialog; share closes it after every choice.
	 */
	private Dialog dialog;
	private Context context;
	/**
	 * True while a share may start; shareSNS clears it on the UI thread and a timer thread sets it
	 * back.
	 */
	private boolean sendMessage = true;
	/**
	 * Null until init runs, and every share path and activityResult dereference it.
	 */
	private UMSocialService mController;
	/**
	 * These values are the tags shareSNS passes on; share's switch matches the same numbers, 1
	 * through 10.
	 */
	public static int SINA = 1;// 新浪微薄
	public static int TENCENT = 2;// 腾讯微薄
	public static int WEIXIN = 3;// 微信好友
	public static int WEIXIN_CIRCLE = 4;// 微信朋友圈
	public static int QZONE = 5;// QQ空间
	public static int QQ = 6;// QQ
	public static int RENREN = 7;// 人人
	public static int DOUBAN = 8;// 豆瓣
	public static int EMAIL = 9;// 邮件
	public static int SMS = 10;// 短信

	/**
	 * 开始创建分享数据
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;

		// Every later configuration, content and post call goes through this one service instance.
		mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);
	}

	/**
	 * 分享窗口
	 * 
	 * @param shareStr
	 *            分享内容
	 * @param weixinStr
	 *            分享内容，主要用于微信朋友圈
	 * @param weixinUrl
	 *            分享链接，用于微信好友分享
	 * @param QQUrl
	 *            分享链接，用于QQ空间和QQ分享
	 * @param dismissListener
	 */
	public void shareDialog(final String shareStr, final String weixinStr,
			final String weixinUrl, final String QQUrl,
			DialogInterface.OnDismissListener dismissListener) {
		dialog = new Dialog(context, R.style.FullScreenDialog);

		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with a null root, so the params built below are the ones that attach the view
		// to the dialog.
		View view = mLayoutInflater.inflate(R.layout.sns_alert, null);

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		Window window = dialog.getWindow();

		window.setGravity(Gravity.BOTTOM);

		dialog.addContentView(view, params);
		dialog.show();

		// Applied after show, this sets the width to what Common.getWidth returns and the height
		// to wrap the buttons, in place of the FILL_PARENT params.
		dialog.getWindow().setLayout(Common.getWidth(context),
				LayoutParams.WRAP_CONTENT);

		dialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Back dismisses the dialog, but returning false still lets normal key handling go
				// on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					dialog.dismiss();
				}

				return false;
			}
		});

		// Each view maps to exactly one tag, and every listener forwards the same four captured
		// strings.
		TextView sina, tencent, weixin, cricle, qq, qqZone, renren, douban, email, sms;

		sina = (TextView) view.findViewById(R.id.sina);
		tencent = (TextView) view.findViewById(R.id.tencent);
		weixin = (TextView) view.findViewById(R.id.weixin);
		cricle = (TextView) view.findViewById(R.id.cricle);
		qq = (TextView) view.findViewById(R.id.qq);
		qqZone = (TextView) view.findViewById(R.id.qq_zone);
		renren = (TextView) view.findViewById(R.id.renren);
		douban = (TextView) view.findViewById(R.id.douban);
		email = (TextView) view.findViewById(R.id.email);
		sms = (TextView) view.findViewById(R.id.sms);

		sina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				shareSNS(SINA, shareStr, weixinStr, weixinUrl, QQUrl);
			}
		});

		tencent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				shareSNS(TENCENT, shareStr, weixinStr, weixinUrl, QQUrl);
			}
		});

		weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				shareSNS(WEIXIN, shareStr, weixinStr, weixinUrl, QQUrl);
			}
		});

		cricle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				shareSNS(WEIXIN_CIRCLE, shareStr, weixinStr, weixinUrl, QQUrl);
			}
		});

		qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				shareSNS(QQ, shareStr, weixinStr, weixinUrl, QQUrl);
			}
		});

		qqZone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				shareSNS(QZONE, shareStr, weixinStr, weixinUrl, QQUrl);
			}
		});

		renren.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				shareSNS(RENREN, shareStr, weixinStr, weixinUrl, QQUrl);
			}
		});

		douban.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				shareSNS(DOUBAN, shareStr, weixinStr, weixinUrl, QQUrl);
			}
		});

		email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				shareSNS(EMAIL, shareStr, weixinStr, weixinUrl, QQUrl);
			}
		});

		sms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				shareSNS(SMS, shareStr, weixinStr, weixinUrl, QQUrl);
			}
		});

		// Set last; it runs however the dialog closes, whether by back key or by share dismissing
		// it.
		dialog.setOnDismissListener(dismissListener);
	}

	public void shareSNS(final int tag, final String shareStr,
			final String weixinStr, final String weixinUrl, final String QQUrl) {
		// Throttle: tap Sina at 0 s and it shares; tap again at 1 s and nothing happens; after 3 s
		// the flag is true again.
		if (sendMessage) {

			// Cleared before share runs so a second tap during a slow share is ignored.
			sendMessage = false;
			share(tag, shareStr, weixinStr, weixinUrl, QQUrl);

			// 3秒内不允许重复分享
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {

						// Even if the sleep is interrupted, the flag is still reset below, only
						// sooner.
						e.printStackTrace();
					}
					sendMessage = true;
				}
			}).start();
		}
	}

	/**
	 * 发送信息
	 * 
	 * @param shareStr
	 * @param weixinStr
	 * @param weixinUrl
	 */
	public void share(int tag, String shareStr, String weixinStr,
			String weixinUrl, String QQUrl) {

		// Read for every tag, though only cases 5 and 6 pass them on.
		String qq_id = Common.getQQid();
		String qq_key = Common.getQQkey();

		SHARE_MEDIA share_media;
		// A tag outside 1–10 matches no case; nothing is posted, but the dialog is still dismissed
		// below.
		switch (tag) {
		case 1:
			// 新浪微博
			share_media = SHARE_MEDIA.SINA;

			// Registering the SSO handler on the config is what lets activityResult find it later
			// by request code.
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			sendMessage(share_media, shareStr);
			break;
		case 2:
			// 腾讯微博
			share_media = SHARE_MEDIA.TENCENT;

			mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
			sendMessage(share_media, shareStr);
			break;
		case 3:
			// 发送消息给微信好友
			share_media = SHARE_MEDIA.WEIXIN;
			// WeChat shares send weixinStr and weixinUrl instead of shareStr.
			sendWeixinMessageWXSceneSession(weixinStr, weixinUrl);
			break;
		case 4:
			// 分享到朋友圈
			share_media = SHARE_MEDIA.WEIXIN_CIRCLE;

			sendWeixinMessageWXSceneTimeline(weixinStr, weixinUrl);
			break;
		case 5:
			// QQ空间
			share_media = SHARE_MEDIA.QZONE;

			// Casts context to Activity, so QZone and QQ shares require init to have been given an
			// Activity or this throws ClassCastException.
			mController.getConfig().setSsoHandler(
					new QZoneSsoHandler((Activity) context, qq_id, qq_key));

			sendQZoneMessage(share_media, shareStr, QQUrl);
			break;
		case 6:
			// QQ
			share_media = SHARE_MEDIA.QQ;

			// Receives the value of Common.getSinaUrl(shareStr) as its last argument before the QQ
			// content is posted.
			mController
					.getConfig()
					.supportQQPlatform((Activity) context, qq_id, qq_key,
							Common.getSinaUrl(shareStr));

			sendQQMessage(share_media, shareStr, QQUrl);
			break;
		case 7:
			// 人人
			share_media = SHARE_MEDIA.RENREN;
			sendMessage(share_media, shareStr);
			break;
		case 8:
			// 豆瓣
			share_media = SHARE_MEDIA.DOUBAN;
			sendMessage(share_media, shareStr);
			break;
		case 9:
			// 邮件
			share_media = SHARE_MEDIA.EMAIL;
			sendMessage(share_media, shareStr);
			break;
		case 10:
			// 短信
			share_media = SHARE_MEDIA.SMS;
			sendMessage(share_media, shareStr);
			break;
		}
		// The null check covers share being called directly without shareDialog having built a
		// dialog.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 分享到QQ
	 * 
	 * @param share_media
	 * @param shareStr
	 */
	private void sendQQMessage(SHARE_MEDIA share_media, String shareStr,
			String QQUrl) {

		// The content carries the text, a blank title, the app icon and QQUrl as the link target,
		// and it is set on the service before postShare.
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareStr);
		qqShareContent.setTitle("");

		UMImage localImage = new UMImage(context, R.drawable.icon);
		qqShareContent.setShareImage(localImage);

		qqShareContent.setTargetUrl(QQUrl);
		mController.setShareMedia(qqShareContent);
		// Both callbacks are empty, so the caller hears nothing about success or failure.
		mController.postShare(context, share_media,
				new SnsPostListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int stCode,
							SocializeEntity entity) {

					}
				});
	}

	/**
	 * 分享到QQ空间
	 * 
	 * @param share_media
	 * @param shareStr
	 */
	private void sendQZoneMessage(SHARE_MEDIA share_media, String shareStr,
			String qqUrl) {
		// Same content setup as sendQQMessage, but with QZoneShareContent and the qqUrl link.
		QZoneShareContent qqShareContent = new QZoneShareContent();
		qqShareContent.setShareContent(shareStr);

		qqShareContent.setTitle("");
		UMImage localImage = new UMImage(context, R.drawable.icon);

		qqShareContent.setShareImage(localImage);

		qqShareContent.setTargetUrl(qqUrl);
		mController.setShareMedia(qqShareContent);
		mController.postShare(context, share_media,
				new SnsPostListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int stCode,
							SocializeEntity entity) {

					}
				});
	}

	/**
	 * 发送信息
	 * 
	 * @param share_media
	 * @param shareStr
	 */
	private void sendMessage(SHARE_MEDIA share_media, String shareStr) {
		// The icon is decoded to a Bitmap here; the text goes in separately through
		// setShareContent rather than on the media.
		UMImage mUMImgBitmap = new UMImage(context,
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon));
		mUMImgBitmap.setTitle("");

		mController.setShareMedia(mUMImgBitmap);
		mController.setShareContent(shareStr);
		// Any exception from postShare is caught and printed, so a failed post for these platforms
		// never reaches shareSNS.
		try {
			mController.postShare(context, share_media,
					new SnsPostListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int stCode,
								SocializeEntity entity) {

						}
					});
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 发送信息给微信好友
	 * 
	 * @param shareStr
	 * @param weixinUrl
	 */
	@SuppressWarnings("deprecation")
	private void sendWeixinMessageWXSceneSession(String shareStr,
			String weixinUrl) {

		String appId = Common.getWeiXin();
		// The WeChat app id and the target link must be registered before posting, or the session
		// platform has no configuration.
		mController.getConfig().supportWXPlatform(context, appId, weixinUrl);

		UMImage mUMImgBitmap = new UMImage(context,
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon));
		// Fixed title; the shared text is the weixinStr passed in as shareStr.
		mUMImgBitmap.setTitle("分享到微信");
		mUMImgBitmap.setTargetUrl(weixinUrl);

		mController.setShareMedia(mUMImgBitmap);
		mController.setShareContent(shareStr);

		mController.postShare(context, SHARE_MEDIA.WEIXIN,
				new SnsPostListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int stCode,
							SocializeEntity entity) {

					}
				});
	}

	/**
	 * 分享到微信朋友圈
	 * 
	 * @param shareStr
	 * @param weixinUrl
	 */
	private void sendWeixinMessageWXSceneTimeline(String shareStr,
			String weixinUrl) {
		String appId = Common.getWeiXin();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = mController.getConfig()
				.supportWXCirclePlatform(context, appId, weixinUrl);

		// setToCircle(true) routes this handler to the timeline rather than to a friend chat, and
		// addToSocialSDK registers it.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		UMImage mUMImgBitmap = new UMImage(context,
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon));

		CircleShareContent circleMedia = new CircleShareContent();
		// Here the share text goes in the title, while the content field holds a fixed caption.
		circleMedia.setShareContent("分享到微信朋友圈");
		circleMedia.setTitle(shareStr);
		circleMedia.setShareImage(mUMImgBitmap);
		mController.setShareMedia(circleMedia);
		mController.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE,
				new SnsPostListener() {

					@Override
					public void onStart() {
						Toast.makeText(context, "开始分享", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int stCode,
							SocializeEntity entity) {

						// Only status 200 shows the success toast; any other code ends silently.
						if (stCode == 200) {
							Toast.makeText(context, "分享成功.", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Must be called from the host Activity's onActivityResult after init, because it reads
	 * mController.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data) {

		/** 将SSO授权结果交给对应的处理器 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// A request code with no registered handler returns null here and is ignored.
		if (ssoHandler != null) {

			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
