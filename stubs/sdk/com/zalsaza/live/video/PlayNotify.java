// Stand-in for the live media SDK's com.zalsaza.live.video.PlayNotify (only the listener the
// client implements).
package com.zalsaza.live.video;

public class PlayNotify {

	public interface PlayListner {
		void OnPlayStart();

		void OnPlayEnd();

		void OnPlayPause(long time);

		void OnPlayResume(long time);
	}
}
