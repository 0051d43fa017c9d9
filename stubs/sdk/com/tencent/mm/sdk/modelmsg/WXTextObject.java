// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXTextObject
// (text content of a shared message; only the members the client uses).
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
