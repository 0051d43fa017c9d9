// Stand-in for the WeChat SDK's IWXAPI implementation together with the WeChat app it talks to.
// sendReq answers the way the app does: it starts the caller's <package>.wxapi.WXEntryActivity with
// the request's fields as extras, and handleIntent there turns them into the response (ERR_OK,
// the request's transaction, and for a SendAuth.Req its state and a code computed from the app
// id, transaction and state).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

class WXApiImpl implements IWXAPI {

	/**
	 * The API level the stand-in app reports: the first one that can share to the timeline.
	 */
	private static final int APP_SUPPORT_API = 0x21020001;

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_TRANSACTION = "_wxapi_basereq_transaction";
	private static final String EXTRA_AUTH_SCOPE = "_wxapi_sendauth_req_scope";
	private static final String EXTRA_AUTH_STATE = "_wxapi_sendauth_req_state";
	private static final String EXTRA_SCENE = "_wxapi_sendmessagetowx_req_scene";

	private final Context context;
	private String appId;

	WXApiImpl(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		Log.i("solvobex", "WXAPI registerApp " + appId);
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public int getWXAppSupportAPI() {
		return APP_SUPPORT_API;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		String pkg = context.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_TYPE, req.getType());
		intent.putExtra(EXTRA_TRANSACTION, req.transaction);
		if (req instanceof SendAuth.Req) {
			SendAuth.Req auth = (SendAuth.Req) req;
			intent.putExtra(EXTRA_AUTH_SCOPE, auth.scope);
			intent.putExtra(EXTRA_AUTH_STATE, auth.state);
		} else if (req instanceof SendMessageToWX.Req) {
			intent.putExtra(EXTRA_SCENE, ((SendMessageToWX.Req) req).scene);
		}
		Log.i("solvobex", "WXAPI sendReq type=" + req.getType() + " transaction=" + req.transaction);
		context.startActivity(intent);
		return true;
	}

	/**
	 * Returns false for an intent that did not come from sendReq.
	 */
	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent.getExtras();
		if (extras == null || !extras.containsKey(EXTRA_TYPE)) {
			return false;
		}
		String transaction = extras.getString(EXTRA_TRANSACTION);
		BaseResp resp;
		switch (extras.getInt(EXTRA_TYPE)) {
		case SendAuth.TYPE: {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.state = extras.getString(EXTRA_AUTH_STATE);
			auth.code = Integer.toHexString((appId + "|" + transaction + "|" + auth.state).hashCode());
			resp = auth;
			break;
		}
		case SendMessageToWX.TYPE:
			resp = new SendMessageToWX.Resp();
			break;
		default:
			return false;
		}
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.transaction = transaction;
		handler.onResp(resp);
		return true;
	}
}
