// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage (the shared message and
// its media-object type; only the members the client uses).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/**
	 * Implemented by the text, image, music, video and web-page objects.
	 */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
