// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (only the members the client
// uses).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/**
	 * Comes back unchanged in the response, so the caller can tell its requests apart.
	 */
	public String transaction;

	public abstract int getType();
}
