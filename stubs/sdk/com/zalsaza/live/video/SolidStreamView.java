// Stand-in for what the live media SDK's video views share (no video decoding here): a plain
// android View that, once linked to a stream which then starts playing, shows a solid colour
// computed from the stream id where the video would be. YCMedia calls playStream when a stream
// it was asked to subscribe to starts.
package com.zalsaza.live.video;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.zalsaza.live.YCConstant;

public abstract class SolidStreamView extends View implements YCSpVideoView {

	private boolean linked;
	private boolean playing;
	private long userGroupId;
	private long streamId;
	private PlayNotify.PlayListner playListner;

	public SolidStreamView(Context context) {
		super(context);
	}

	/**
	 * Starts playing if this view is linked to that stream; the play listener hears OnPlayStart.
	 */
	public void playStream(long userGroupId, long streamId) {
		if (!linked || playing || this.userGroupId != userGroupId || this.streamId != streamId) {
			return;
		}
		playing = true;
		invalidate();
		if (playListner != null) {
			playListner.OnPlayStart();
		}
	}

	@Override
	public void setPlayListner(PlayNotify.PlayListner listener) {
		playListner = listener;
	}

	/**
	 * A solid colour looks the same in every scale mode.
	 */
	@Override
	public void setScaleMode(YCConstant.ScaleMode mode) {
	}

	@Override
	public void linkToStream(long userGroupId, long streamId) {
		this.userGroupId = userGroupId;
		this.streamId = streamId;
		linked = true;
	}

	@Override
	public void unLinkFromStream(long userGroupId, long streamId) {
		if (linked && this.userGroupId == userGroupId && this.streamId == streamId) {
			linked = false;
			stopPlaying();
		}
	}

	@Override
	public void release() {
		linked = false;
		stopPlaying();
		playListner = null;
	}

	private void stopPlaying() {
		if (!playing) {
			return;
		}
		playing = false;
		invalidate();
		if (playListner != null) {
			playListner.OnPlayEnd();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (playing) {
			canvas.drawColor(colorOf(streamId));
		}
	}

	/**
	 * An opaque colour spread over the key's bits, so different keys look different.
	 */
	static int colorOf(long key) {
		int mixed = (int) (key ^ (key >>> 32)) * 0x9E3779B1;
		return 0xFF000000 | (mixed >>> 8);
	}
}
