// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXVideoObject
// (video content of a shared message; only the members the client uses).
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {

	public String videoUrl;
}
