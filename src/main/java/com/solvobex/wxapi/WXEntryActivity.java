/*
 * Receives callbacks from the com.tencent.mm SDK: it hands each launching or new intent to the
 * IWXAPI from WXUtils, logs requests, and turns each response into a toast or an event before
 * finishing. Responses are sorted by their transaction string. One containing "share" is a share
 * result shown as a toast. One equal to BIND_WX is a login attempt, dispatched through EventMgr as
 * ACTIVITY_THIRD_PART_LOGIN with the error code and either the authorization code or -1.
 */
package com.solvobex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.solvobex.consts.EventMsg;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.WXUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static final String TAG = "WXEntryActivity";
	/**
	 * Transaction tag that marks a login response; compared with equals, so it must match exactly.
	 */
	public static final String BIND_WX = "bindwx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When this returns null the intent is ignored, and onResp, the only place that finishes
		// the activity, is not reached.
		IWXAPI iwxapi = WXUtils.checkWxTimelineApiSupported(this);

		if (iwxapi != null) {
			iwxapi.handleIntent(getIntent(), this);
		}

		Log.i(TAG, "onCreate");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest intent before handing it to the SDK.
		setIntent(intent);

		IWXAPI iwxapi = WXUtils.checkWxTimelineApiSupported(this);
		if (iwxapi != null) {
			iwxapi.handleIntent(intent, this);
		}

		Log.i(TAG, "onNewIntent");

	}

	@Override
	public void onReq(BaseReq baseReq) {

		// Request types are compared as bare numbers; requests are only logged, and the activity
		// is not finished here.
		switch (baseReq.getType()) {
		case 3: // COMMAND_GETMESSAGE_FROM_WX
			Log.i(TAG, "onReq COMMAND_GETMESSAGE_FROM_WX");
			break;
		case 4: // COMMAND_SHOWMESSAGE_FROM_WX
			Log.i(TAG, "onReq COMMAND_SHOWMESSAGE_FROM_WX");
			break;
		default:
			Log.i(TAG, "onReq default");
			break;
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Log.d(TAG, "WXEntryActivity onResp endTime-->"
				+ System.currentTimeMillis());
		Log.d(TAG, BIND_WX + ": WXEntryActivity onResp(); resp.errCode = "
				+ baseResp.errCode);

		String result = "";

		// Each branch tests the share marker before the login tag, so a transaction containing
		// "share" never reaches login handling.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.i(TAG, "onResp ERR_AUTH_DENIED");
			if (isFromWXShare(baseResp.transaction)) {
				result = "分享认证失败";
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			} else if (baseResp.transaction != null
					&& baseResp.transaction.equals(BIND_WX)) {
				EventMgr.dispatch(EventMsg.ACTIVITY_THIRD_PART_LOGIN,
						BaseResp.ErrCode.ERR_AUTH_DENIED, -1);
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.i(TAG, "onResp ERR_USER_CANCEL");
			if (isFromWXShare(baseResp.transaction)) {
				result = "分享取消";
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			} else if (baseResp.transaction != null
					&& baseResp.transaction.equals(BIND_WX)) {
				EventMgr.dispatch(EventMsg.ACTIVITY_THIRD_PART_LOGIN,
						BaseResp.ErrCode.ERR_USER_CANCEL, -1);
			}
			break;
		case BaseResp.ErrCode.ERR_OK:
			Log.i(TAG, "onResp ERR_OK");
			if (isFromWXShare(baseResp.transaction)) {
				result = "分享成功";
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			} else if (baseResp.transaction != null
					&& baseResp.transaction.equals(BIND_WX)) {
				// The response is copied through a Bundle into SendAuth.Resp to read the
				// authorization code; the log records only whether it is null.
				Bundle bundle = new Bundle();
				baseResp.toBundle(bundle);
				SendAuth.Resp sp = new SendAuth.Resp(bundle);
				String code = sp.code;
				Log.d(TAG, BIND_WX + ": WXEntryActivity onResp(); code received = "
						+ (code != null));
				EventMgr.dispatch(EventMsg.ACTIVITY_THIRD_PART_LOGIN,
						BaseResp.ErrCode.ERR_OK, code);
			}
			break;
		default:
			Log.i(TAG, "onResp default");
			// Other error codes toast a share failure, while a login response here dispatches
			// nothing.
			if (isFromWXShare(baseResp.transaction)) {
				result = "分享失败";
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			} else if (baseResp.transaction != null
					&& baseResp.transaction.equals(BIND_WX)) {
				
			}
			break;
		}

		// Every response closes the activity, whichever branch ran.
		finish();
	}

	private boolean isFromWXShare(String string) {
		// Matches any transaction containing the lowercase substring "share"; null gives false.
		if (string != null && string.contains("share")) {
			return true;
		} else {
			return false;
		}
	}
}
