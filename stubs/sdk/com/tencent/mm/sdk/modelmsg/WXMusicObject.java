// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMusicObject
// (music content of a shared message; only the members the client uses).
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {

	public String musicUrl;
}
