/*
 * Wraps the WeChat SDK's IWXAPI in a process-wide singleton that registers the app id once and
 * sends webpage share requests. getInstance must come before any other call. It keeps only the
 * application context, so the static instance does not hold on to an Activity.
 */
package com.velvato.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享到微信
 */
public class WeChatShareUtil {

	/** 与WXEntryActivity相同的微信应用id */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private static WeChatShareUtil instance;

	private IWXAPI api;

	private WeChatShareUtil(Context context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
	}

	public static synchronized WeChatShareUtil getInstance(Context context) {
		if (instance == null) {
			// Built only on the first call. Later calls ignore their context argument.
			instance = new WeChatShareUtil(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 是否安装了微信
	 */
	public boolean isSupportWX() {
		return api.isWXAppInstalled();
	}

	/**
	 * 分享网页链接
	 * @param scene 0 发送给朋友，1 分享到朋友圈
	 * @return 请求是否发出
	 */
	public boolean shareUrl(String url, String title, Bitmap thumb, String description, int scene) {
		// The URL goes into a webpage object, and the title, description and optional thumbnail go
		// on the message that wraps it.
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			msg.setThumbImage(thumb);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction string combines a prefix with the current time, e.g. webpage plus the
		// millis value. Two shares in the same millisecond would get the same string.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// scene is passed through unchecked. The boolean from sendReq only tells whether the
		// request was handed off.
		req.scene = scene;
		return api.sendReq(req);
	}
}
