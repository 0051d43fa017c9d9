// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXImageObject
// (image content of a shared message; only the members the client uses).
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public String imageUrl;
}
