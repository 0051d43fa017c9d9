// Stand-in for the live media SDK's com.zalsaza.live.video.YCTXVideoView, its hardware-decoding
// video view: here a plain view showing a solid colour (see SolidStreamView).
package com.zalsaza.live.video;

import android.content.Context;

public class YCTXVideoView extends SolidStreamView {

	public YCTXVideoView(Context context) {
		super(context);
	}
}
