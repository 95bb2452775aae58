/*
 * Builds and sends a web-page share to WeChat through a fluent builder. create makes a new object
 * and stores it as the static instance, which every setter returns. init must run before share,
 * because share sends through the API object that init creates and registers. share attaches a
 * 100×100 thumbnail, from the app icon or from thumbUrl, and picks timeline or chat from scene.
 */
package com.fenvero.gnsmrz.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvero.gnsmrz.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享
 * 
 */
public final class WeChatShare {
	private String title;
	private String description;
	private String thumbUrl;
	private Bitmap thumbBitmap;
	private String webpageUrl;
	private int scene; // 0:朋友圈;非0:好友
	private Activity activity;
	private IWXAPI wxApi;
	public static WeChatShare instance;//微信分享单例类

	private WeChatShare(Activity activity) {
		this.activity = activity;
	}

	public static WeChatShare create(Activity activity) {
		instance = new WeChatShare(activity);
		return instance;
	}

	//压缩图片
	private static byte[] compressBitmap(Bitmap bmp) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 80,
				output);
		bmp.recycle();
		byte[] bytes = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Clearing the URL makes share use the launcher icon as the thumbnail.
	 */
	public final WeChatShare clearThumbUrl() {
		thumbUrl = null;
		return instance;
	}

	public final WeChatShare setScene(int scene) {
		this.scene = scene;

		return instance;
	}

	public final WeChatShare setWebpageUrl(String url) {
		webpageUrl = url;
		return instance;
	}

	public final WeChatShare init() {
		wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		return instance;
	}

	public final WeChatShare setTitle(String title) {
		this.title = title;
		return instance;
	}

	public final WeChatShare setDescription(String description) {
		this.description = description;
		return instance;
	}

	public final void share() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		final WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = title;
		message.description = description;
		Resources resources = activity.getResources();
		// thumbUrl is only ever cleared here, so the icon branch is the one taken unless the field
		// was set elsewhere.
		if (thumbUrl == null) {
			thumbBitmap = BitmapFactory.decodeResource(resources,
					R.mipmap.ic_launcher);
		} else {
			thumbBitmap = MiscUtils.loadBitmap(thumbUrl);//获取封面图片
		}
		// The thumbnail is scaled to 100×100 pixels before compression.
		message.thumbData = compressBitmap(Bitmap.createScaledBitmap(
				thumbBitmap, 100, 100, true));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The field's 0 means timeline and any other value chat session, matching the field comment.
		req.scene = (scene != 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
		// The current time in milliseconds makes each request's transaction string distinct.
		req.transaction = ("webpage" + System.currentTimeMillis());
		req.message = message;
		wxApi.sendReq(req);
	}
}
