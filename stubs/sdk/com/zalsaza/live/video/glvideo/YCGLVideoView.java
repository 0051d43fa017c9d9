// Stand-in for the live media SDK's com.zalsaza.live.video.glvideo.YCGLVideoView, its OpenGL video
// view: here a plain view showing a solid colour (see SolidStreamView).
package com.zalsaza.live.video.glvideo;

import android.content.Context;

import com.zalsaza.live.video.SolidStreamView;

public class YCGLVideoView extends SolidStreamView {

	public YCGLVideoView(Context context) {
		super(context);
	}
}
