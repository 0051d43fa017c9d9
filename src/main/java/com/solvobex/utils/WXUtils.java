/*
 * Wraps the WeChat open SDK for this app: one shared IWXAPI handle is created lazily, registered
 * with the app id, and checked against the installed client before any request is sent. The
 * login-binding call and each share method first validate the URL, then get the handle through
 * checkWxTimelineApiSupported. Each share builds a media object inside a WXMediaMessage and a
 * SendMessageToWX.Req with a timestamped transaction id, attaches a thumbnail from a bundled icon
 * when no http(s) icon URL is given, and sends it. The other helpers turn byte counts into K/M
 * text and classify apps by uid through PackageManager.
 */
package com.solvobex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.solvobex.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

public class WXUtils{
	
	private static final String TAG = "WXUtils";
	private static final String MM_APP_ID_FROM_WX = "YOUR_WX_APP_ID";
	private static final String MM_APP_SECRET_FROM_WX = "YOUR_WX_APP_SECRET";
	/**
	 * 判断微信客户端是否有效的常量
	 */
	private static final int WX_TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private static final int WX_SHARE_URL = 0;

	private static final int WX_SHARE_TEXT = 1;

	private static final int WX_SHARE_IMG = 2;

	private static final int WX_SHARE_VIDEO = 3;

	private static final int WX_SHARE_MUSIC = 4;
	
	
	/**
	 * Handle shared by every request, set by initIWXAPI or lazily by checkWxTimelineApiSupported.
	 * It is kept even when the installed client is too old, so later checks reuse it without
	 * creating and registering it again.
	 */
	private static IWXAPI gTencentWXAPI = null;
	
	
	public static String getAppId(){
		return MM_APP_ID_FROM_WX;
	}
	
	public static String getAppSecret(){
		return MM_APP_SECRET_FROM_WX;
	}
	
	 
	public static boolean isHttpUrl(String urlstr) {
		
		if(urlstr != null && urlstr.startsWith(" ")){
			urlstr = urlstr.trim();
		}
		return (urlstr != null && (urlstr.startsWith("http://") || urlstr
				.startsWith("https://")));
	}
	
	 
	public static void bindwx(Context context){
		IWXAPI wxapi = null;
		// The first check passes false, so its own toasts stay silent. A null result means either
		// no client or a client below the required version, and both cases show this same tip.
		if (checkWxTimelineApiSupported(context,false)==null) {
			UIUtil.showTips("你尚未安装微信应用");
			return;
		}else{
			Log.d(TAG, "WXEntryActivity startTime-->" + System.currentTimeMillis());
			// The check runs again with toasts enabled; after the first success the cached handle
			// is normally returned again.
			if((wxapi = checkWxTimelineApiSupported(context))!=null){
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "bindwx";
				req.transaction = "bindwx";
				// The tag "bindwx" is carried in both state and transaction, and it comes back
				// with the authorization response.
				wxapi.sendReq(req);
			}
			Log.d(TAG, "bindwx: bindwx(); scope = snsapi_userinfo; transaction=bindwx,wxapi="+wxapi);
		}
	}

	private static boolean checkWxParameter(int flag, String urlstr,
			String title, String iconurl, String description) {

		boolean result = false;
		if (!(!isHttpUrl(urlstr) && flag != WX_SHARE_TEXT)) {
			result = true;
		}else{
			Log.e(TAG, "shareUrltToWxFriends url = " + urlstr);
		}
		return result;
	}
	
	/**
	 * Overwrites the shared handle with the checked result. When no suitable client is present the
	 * field becomes null, so the next check creates and registers a fresh handle.
	 */
	public static void initIWXAPI(Context context){
		
		gTencentWXAPI = checkWxTimelineApiSupported(context,false);
		if(gTencentWXAPI!=null){
			gTencentWXAPI.registerApp(getAppId());
		}
	}
	
	public static IWXAPI checkWxTimelineApiSupported(Context context){
		return checkWxTimelineApiSupported(context, true);
	}
	
	
	/**
	 * Returns the shared handle only when a client is installed and its supported API level is at
	 * least WX_TIMELINE_SUPPORTED_VERSION. Otherwise it logs, shows a tip if isShowToast is true,
	 * and returns null.
	 */
	public static IWXAPI checkWxTimelineApiSupported(Context context, boolean isShowToast) {

		IWXAPI localILauncherWXAPI = null;
		// Creation and registration happen only while the handle is null. Later calls only query
		// the client again, so installing or upgrading WeChat while the app runs is noticed on the
		// next call.
		if (gTencentWXAPI == null) {

			gTencentWXAPI = WXAPIFactory.createWXAPI(context, getAppId());

			if (gTencentWXAPI == null) {

				return localILauncherWXAPI;
			}
			gTencentWXAPI.registerApp(getAppId());
		}

		if (gTencentWXAPI.isWXAppInstalled()) {

			if (gTencentWXAPI.getWXAppSupportAPI() < WX_TIMELINE_SUPPORTED_VERSION) {

				Log.e(TAG, "shareUrltToWxFriends installed WeChat not support "
						+ "WXSceneTimeline");

				if (isShowToast) {
					UIUtil.showTips("微信版本过低");
				}
				localILauncherWXAPI = null;
			} else {

				localILauncherWXAPI = gTencentWXAPI;
			}

		} else {

			Log.e(TAG, "shareUrltToWxFriends not install WeChat");
			if (isShowToast) {
				UIUtil.showTips("未安装微信");
			}
		}

		return localILauncherWXAPI;
	}

	/**
	 * Decodes the bundled mipmap icon, encodes it as PNG and recycles the decoded bitmap; the flag
	 * argument does not change the bytes returned.
	 */
	private static byte[] getDefaultWxImg(Context context, int flag) {
		return bmpToByteArray(
				BitmapFactory.decodeResource(context.getResources(),
						R.mipmap.mdm_app_ico), true);
	}
	 
	public static boolean shareUrlToWxFriends(Context context, String urlstr,
			String title, String iconurl, String description) {
		
		// Scope 0 makes the overload post to the timeline.
		return shareUrlToWxFriends(context, urlstr, title, iconurl, description, 0);
	}

	
	public static boolean shareUrlToWxFriends(Context context, String urlstr,
			String title, String iconurl, String description,final int scope) {

		boolean result = false;
		if (checkWxParameter(WX_SHARE_URL, urlstr, title, iconurl,
				description)) {

			IWXAPI localILauncherWXAPI;
			if ((localILauncherWXAPI = checkWxTimelineApiSupported(context)) != null) {

				WXWebpageObject localWXWebpageObject = new WXWebpageObject();
				localWXWebpageObject.webpageUrl = urlstr;
				WXMediaMessage localWXMediaMessage = new WXMediaMessage(
						localWXWebpageObject);

				localWXMediaMessage.title = title;
				localWXMediaMessage.description = description;
				SendMessageToWX.Req localReq = new SendMessageToWX.Req();
				localReq.transaction = buildWXTransaction("share_webpage");
				localReq.message = localWXMediaMessage;
				// Scope 0 selects WXSceneTimeline; any other value, for example 1, sends to a chat
				// session.
				if(scope==0){
					localReq.scene = SendMessageToWX.Req.WXSceneTimeline;
				}else{
					localReq.scene = SendMessageToWX.Req.WXSceneSession;
				}
				
				
				// The default thumbnail is set only when no http(s) icon is given; the request is
				// sent either way.
				if ((iconurl == null) || !(isHttpUrl(iconurl))) {

					// The thumbnail is set after the request already refers to the message; this
					// still works because the request holds the same message object.
					localWXMediaMessage.thumbData = getDefaultWxImg(context,
							WX_SHARE_URL);
				}
				localILauncherWXAPI.sendReq(localReq);
				result = true;
			}
		}
		return result;
	}

	/**
	 * The text flag with a null URL always passes checkWxParameter, so client support is the only
	 * gate here. The text is also copied into the description, and the description argument is not
	 * placed on the message.
	 */
	public static boolean shareTextToWxFriends(Context context,
			String textContent, String iconurl, String description) {
		boolean result = false;
		if (checkWxParameter(WX_SHARE_TEXT, null, textContent, iconurl,
				description)) {
			IWXAPI localILauncherWXAPI;
			if ((localILauncherWXAPI = checkWxTimelineApiSupported(context)) != null) {
				WXTextObject wxTextObj = new WXTextObject();
				wxTextObj.text = textContent;
				WXMediaMessage wxMessage = new WXMediaMessage();
				wxMessage.mediaObject = wxTextObj;
				wxMessage.description = textContent;
				SendMessageToWX.Req localReq = new SendMessageToWX.Req();
				localReq.transaction = buildWXTransaction("share_text");
				localReq.message = wxMessage;
				localReq.scene = SendMessageToWX.Req.WXSceneTimeline;
				if ((iconurl == null) || !(isHttpUrl(iconurl))) {
					wxMessage.thumbData = getDefaultWxImg(context,
							WX_SHARE_TEXT);
				}
				localILauncherWXAPI.sendReq(localReq);
				result = true;
			}
		}
		return result;
	}

	 
	/**
	 * Needs an http(s) music URL, which becomes musicUrl; the result is always posted to the
	 * timeline.
	 */
	public static boolean shareMusicToWxFriends(Context context,
			String urlstr, String title, String iconurl, String description) {
		
		boolean result = false;

		if (checkWxParameter(WX_SHARE_MUSIC, urlstr, title, iconurl,
				description)) {
			IWXAPI localILauncherWXAPI;
			if ((localILauncherWXAPI = checkWxTimelineApiSupported(context)) != null) {
				WXMusicObject localWXMusicObject = new WXMusicObject();
				localWXMusicObject.musicUrl = urlstr;
				WXMediaMessage localWXMediaMessage = new WXMediaMessage();
				localWXMediaMessage.mediaObject = localWXMusicObject;
				localWXMediaMessage.title = title;
				localWXMediaMessage.description = description;
				SendMessageToWX.Req localReq = new SendMessageToWX.Req();
				localReq.transaction = buildWXTransaction("share_music");
				localReq.message = localWXMediaMessage;
				localReq.scene = SendMessageToWX.Req.WXSceneTimeline;
				if ((iconurl == null) || !(isHttpUrl(iconurl))) {
					localWXMediaMessage.thumbData = getDefaultWxImg(context,
							WX_SHARE_MUSIC);
				}
				localILauncherWXAPI.sendReq(localReq);
				result = true;
			}
		}
		return result;
	}

	 
	/**
	 * Same flow as the music share, but the URL is set as videoUrl on a WXVideoObject.
	 */
	public static  boolean shareVideoToWxFriends(Context context,
			String urlstr, String title, String iconurl, String description) {
		boolean result = false;

		if (checkWxParameter(WX_SHARE_VIDEO, urlstr, title, iconurl,
				description)) {
			IWXAPI localILauncherWXAPI;
			if ((localILauncherWXAPI = checkWxTimelineApiSupported(context)) != null) {
				WXVideoObject localWXVideoObject = new WXVideoObject();
				localWXVideoObject.videoUrl = urlstr;
				WXMediaMessage localWXMediaMessage = new WXMediaMessage(
						localWXVideoObject);
				localWXMediaMessage.title = title;
				localWXMediaMessage.description = description;
				SendMessageToWX.Req localReq = new SendMessageToWX.Req();
				localReq.transaction = buildWXTransaction("share_video");
				localReq.message = localWXMediaMessage;
				localReq.scene = SendMessageToWX.Req.WXSceneTimeline;
				if ((iconurl == null) || !(isHttpUrl(iconurl))) {
					localWXMediaMessage.thumbData = getDefaultWxImg(context,
							WX_SHARE_VIDEO);
				}
				localILauncherWXAPI.sendReq(localReq);
				result = true;
			}
		}
		return result;
	}
	
	
	 
	/**
	 * Shares an image by its URL. The title and description are accepted but not placed on the
	 * message, so only the image and an optional thumbnail are sent.
	 */
	public static  boolean shareImageToWxFriends(Context context,
			String urlstr, String title, String iconurl, String description) {
		boolean result = false;
		if (!checkWxParameter(WX_SHARE_IMG, urlstr, title, iconurl, description)) {
			return false;
		}
		IWXAPI localILauncherWXAPI;
		if ((localILauncherWXAPI = checkWxTimelineApiSupported(context)) != null) {
			WXImageObject localWXImageObject = new WXImageObject();
			localWXImageObject.imageUrl = urlstr;
			WXMediaMessage localWXMediaMessage = new WXMediaMessage();
			localWXMediaMessage.mediaObject = localWXImageObject;
			SendMessageToWX.Req localReq = new SendMessageToWX.Req();
	        
			localReq.transaction = buildWXTransaction("share_img");
			localReq.message = localWXMediaMessage;
			localReq.scene = SendMessageToWX.Req.WXSceneTimeline;
			if ((iconurl == null) || !(isHttpUrl(iconurl))) {
				localWXMediaMessage.thumbData = getDefaultWxImg(context,
						WX_SHARE_IMG);
			}
			localILauncherWXAPI.sendReq(localReq);
			result = true;
		}
		return result;
	}
	
	
	/**
	 * Example: "share_img" at millisecond 1700 gives "share_img_1700". Two calls within the same
	 * millisecond produce the same id.
	 */
	private static String buildWXTransaction(String type) {
		if (type == null) {
			return String.valueOf(System.currentTimeMillis());
		}
		return type + "_" + System.currentTimeMillis();
	}

	/**
	 * Example: "abcdef" with maxLength 4 becomes "abcd"; null and strings that are not too long
	 * are returned unchanged.
	 */
	private static String checkWXShareString(String string,int maxLength){
		
		if((string != null) && (string.length() > maxLength)){
			
			string = string.substring(0, maxLength);
		}
		return string;
	}
	
	 
	/**
	 * Quality steps through 100, 80, 60, 40 and 20. The loop stops once the output is under 32768
	 * bytes or after the pass at quality 20, so the result can still be over the limit. The bitmap
	 * is recycled only after the loop because every pass reads it.
	 */
	private static byte[] wxBmpToByteArray(Bitmap bmp, boolean isRecycled) {
		int jpegQuality = 100;
		byte[] result = null;
		// lower the JPEG quality until the thumbnail is below 32 KB
		do {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, jpegQuality, output);
			result = output.toByteArray();
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			jpegQuality -= 20;
		} while ((result != null) && (result.length >= 32768) && (jpegQuality > 0));

		if (isRecycled) {
			bmp.recycle();
		}

		return result;
	}

	/**
	 * PNG is lossless, so the value 100 does not change the output. Recycling before toByteArray
	 * is fine because compress has already written every byte into the stream.
	 */
	private static byte[] bmpToByteArray(Bitmap bmp, boolean isRecycled) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		byte[] result = null;
		if (isRecycled) {
			bmp.recycle();
		}
		result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	 
	/**
	 * Examples: "2097152" gives "2.00M" and "1536" gives "1.50K". Exactly "1048576" is not greater
	 * than the threshold, so it stays in K as "1024.00K". Text that cannot be parsed leaves the
	 * length at 0, and zero or negative values give "0K".
	 */
	public static String formatFileLength(String filelengthL) {
		
		String result;
		if (TextUtils.isEmpty(filelengthL)) {
			result = "0K";
			return result;
		}
		long fileLengthL = 0L;
		float filelengthF;
		String unit;
		try {
			fileLengthL = Long.parseLong(filelengthL);
		} catch (NumberFormatException e) {
			Log.e(TAG, "parseLong error, filelengthL = " + filelengthL);
		}
		// A new formatter is made on each call, so no DecimalFormat instance is shared between
		// threads. The "#0.00" pattern keeps one integer digit and two decimals, so 0.5 becomes
		// "0.50".
		final DecimalFormat DOT_ZERO_ZERO_FORMAT = new DecimalFormat("#0.00");
		if (fileLengthL > 1048576L) {
			filelengthF = fileLengthL / 1048576.0F;
			unit = "M";
		} else {
			if (fileLengthL <= 0L) {
				result = "0K";
				return result;
			} else {
				filelengthF = fileLengthL / 1024.0F;
				unit = "K";
			}
		}
		result = DOT_ZERO_ZERO_FORMAT.format(filelengthF) + unit;
		return result;
	}
	
	
	public static boolean isUserApp(ApplicationInfo applicationInfo){
		
		// Only the FLAG_SYSTEM bit is tested; any app with that bit set counts as a system app.
		return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
	}
	
	
	/**
	 * Maps the uid to a package name and looks up that package; if the lookup fails, the result is
	 * false.
	 */
	public static boolean isUserApp(Context context, int uid){
		boolean result = false;
		final PackageManager packageManager = context.getPackageManager();
		String packageName = packageManager.getNameForUid(uid);
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(applicationInfo!=null){
			result = isUserApp(applicationInfo);
		}
		return result;
	}
	

	/**
	 * Returns true only when the uid's package cannot be found. An installed app of any kind
	 * returns false.
	 */
	public static boolean isRemoveApp(Context context, int uid){
		boolean result = false;
		final PackageManager packageManager = context.getPackageManager();
		String packageName = packageManager.getNameForUid(uid);
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(applicationInfo == null){
			result = true;
		}
		return result;
	}
}
