// Stand-in for the live media SDK's com.zalsaza.live.video.YCVideoView, its software-decoding
// surface video view: here a plain view showing a solid colour (see SolidStreamView).
package com.zalsaza.live.video;

import android.content.Context;

public class YCVideoView extends SolidStreamView {

	public YCVideoView(Context context) {
		super(context);
	}

	/**
	 * A plain view is drawn in its place among its siblings, so there is no surface layer to move.
	 */
	public void setZOrderMediaOverlay(boolean isMediaOverlay) {
	}
}
