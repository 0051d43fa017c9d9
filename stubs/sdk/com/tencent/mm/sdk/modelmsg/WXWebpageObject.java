// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXWebpageObject
// (web-page content of a shared message; only the members the client uses).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
