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

	/**
	 * Each call replaces the static instance. Setters return that instance, so a chain stays on
	 * one object only if create is not called again meanwhile.
	 */
	public static WeChatShare create(Activity activity) {
		instance = new WeChatShare(activity);
		return instance;
	}

	//压缩图片
	private static byte[] compressBitmap(Bitmap bmp) {
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 80,
				localByteArrayOutputStream);
		bmp.recycle();
		byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
		try {
			localByteArrayOutputStream.close();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return arrayOfByte;
	}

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

	/**
	 * Must run before share, or wxApi is null.
	 */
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
		WXWebpageObject localWXWebpageObject = new WXWebpageObject();
		localWXWebpageObject.webpageUrl = webpageUrl;
		final WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
		localWXMediaMessage.title = title;
		localWXMediaMessage.description = description;
		Resources localResources = activity.getResources();
		// With no thumbUrl, the launcher icon is the thumbnail.
		if (thumbUrl == null) {
			thumbBitmap = BitmapFactory.decodeResource(localResources,
					R.mipmap.ic_launcher);
		} else {
			thumbBitmap = MiscUtils.loadBitmap(thumbUrl);//获取封面图片
		}
		// Scaled to 100x100 regardless of aspect ratio, e.g. 200x50 is stretched. Only the scaled
		// copy is recycled.
		localWXMediaMessage.thumbData = compressBitmap(Bitmap.createScaledBitmap(
				thumbBitmap, 100, 100, true));
		SendMessageToWX.Req localReq = new SendMessageToWX.Req();
		// The field's 0 maps to request scene 1 (timeline) and any other value to 0 (chat
		// session), matching the field comment.
		localReq.scene = (scene != 0 ? 0 : 1);
		// A millisecond timestamp keeps transactions distinct, so the response can be matched to
		// this request.
		localReq.transaction = ("webpage" + System.currentTimeMillis());
		localReq.message = localWXMediaMessage;
		wxApi.sendReq(localReq);
	}
}
