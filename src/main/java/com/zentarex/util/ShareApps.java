package com.zentarex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zentarex.main.R;

/**
 * Shares the text set by shareText with other apps: WeChat through its SDK, the others through
 * their intents. Where the app is not installed (WeChat and Weibo are not, here) the user is told.
 */
public class ShareApps {
	public static final int SHARE_THEME = 0;
	public static final int SHARE_APP = 1;

	/**
	 * Static: the last shareText call holds for every target until the next call.
	 */
	private static String sText = "";
	/**
	 * The type only chooses the chooser's title.
	 */
	private static int sType = SHARE_APP;

	/**
	 * Sets what the share targets share: a theme's text and link, or the app's.
	 */
	public static void shareText(String text, int type) {
		sText = text;
		sType = type;
	}

	/**
	 * To a WeChat chat: the page at url titled title, or the shared text when url is null.
	 */
	public static void shareWechat(IWXAPI api, Context context, String url, String title) {
		sendToWechat(api, context, url, title, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * To WeChat Moments, as shareWechat.
	 */
	public static void shareMoment(IWXAPI api, Context context, String url, String title) {
		sendToWechat(api, context, url, title, SendMessageToWX.Req.WXSceneTimeline);
	}

	private static void sendToWechat(IWXAPI api, Context context, String url, String title, int scene) {
		// A null api counts as WeChat not being installed.
		if (api == null || !api.isWXAppInstalled()) {
			Toast.makeText(context, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show();
			return;
		}
		WXMediaMessage msg;
		if (url != null) {
			msg = new WXMediaMessage(new WXWebpageObject(url));
			msg.title = title;
		} else {
			// Without a url, the shared text itself is the message.
			msg = new WXMediaMessage(new WXTextObject(sText));
		}
		// Set in both cases, so a web page also carries the shared text.
		msg.description = sText;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Tags the request with the current time.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	public static void shareWeibo(Context context) {
		Intent intent = sendIntent();
		// Restricting to Weibo's package makes resolveActivity return null when Weibo is not
		// installed.
		intent.setPackage("com.sina.weibo");
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			Toast.makeText(context, R.string.weibo_not_installed, Toast.LENGTH_SHORT).show();
			return;
		}
		start(context, intent);
	}

	/**
	 * A text message (SMS) holding the shared text.
	 */
	public static void shareMessage(Context context) {
		// smsto: with no number lets the user pick the recipient; sms_body prefills the message.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", sText);
		start(context, intent);
	}

	/**
	 * Any app that takes text, chosen by the user.
	 */
	public static void shareEtc(Context context) {
		start(context, Intent.createChooser(sendIntent(),
				context.getString(sType == SHARE_THEME ? R.string.share_theme_with : R.string.share_app_with)));
	}

	public static void copyClipboard(Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip is labelled "share" and holds only the shared text.
		clipboard.setPrimaryClip(ClipData.newPlainText("share", sText));
		Toast.makeText(context, R.string.share_copied, Toast.LENGTH_SHORT).show();
	}

	private static Intent sendIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, sText);
		return intent;
	}

	private static void start(Context context, Intent intent) {
		try {
			// NEW_TASK lets a non-activity context start it. Any failure, such as no app for the
			// intent, ends in a toast instead of a crash.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, R.string.no_app_for_link, Toast.LENGTH_SHORT).show();
		}
	}
}
