// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (no WeChat app here):
// it hands out an IWXAPI that behaves as if WeChat were installed on the device.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiImpl(context, appId);
	}

	/**
	 * The stand-in has no WeChat app whose signature could be checked, so the flag changes nothing.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApiImpl(context, appId);
	}
}
