// Stand-in for the live media SDK's com.zalsaza.live.video.YCVideoPreview, the local camera
// preview (no camera here): a plain view showing a solid colour computed from the camera facing.
// YCMedia makes one for each YCStartCamera request.
package com.zalsaza.live.video;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.zalsaza.live.YCConstant;

public class YCVideoPreview extends View {

	private final int facing;

	public YCVideoPreview(Context context, int facing) {
		super(context);
		this.facing = facing;
	}

	/**
	 * A solid colour looks the same in every scale mode.
	 */
	public void setScaleMode(YCConstant.ScaleMode mode) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(SolidStreamView.colorOf(facing));
	}
}
