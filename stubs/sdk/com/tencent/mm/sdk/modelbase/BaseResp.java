// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (only the members the client
// uses).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";

	public int errCode;
	public String transaction;

	/**
	 * Subclasses add their own fields, so a subclass built from this bundle reads them back.
	 */
	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_ERR_CODE, errCode);
		bundle.putString(KEY_TRANSACTION, transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERR_CODE);
		transaction = bundle.getString(KEY_TRANSACTION);
	}
}
