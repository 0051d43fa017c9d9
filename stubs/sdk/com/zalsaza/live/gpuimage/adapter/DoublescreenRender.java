// Stand-in for the live media SDK's com.zalsaza.live.gpuimage.adapter.DoublescreenRender, whose
// listener the in-tree Hw264Encoder and NeedEncodedDataInput (same package) hand encoded and raw
// frames to. Only that listener is used.
package com.zalsaza.live.gpuimage.adapter;

import java.nio.ByteBuffer;

public class DoublescreenRender {

	public interface OnHardEncodeWaySyncListener {
		/**
		 * The codec configuration (SPS/PPS) in data[offset, offset + size).
		 */
		void OnEncodedHeaderAvailable(ByteBuffer data, int offset, int size);

		/**
		 * One encoded frame; tick is ChannelSession.getTickCountLong(), pts in milliseconds.
		 */
		void OnEncodedDataAvailable(ByteBuffer data, int offset, int size, long tick, long pts);

		/**
		 * One raw 4:2:0 frame of width x height waiting to be encoded.
		 */
		void PushRawData(byte[] data, int len, long pts, int width, int height, int flag);
	}
}
