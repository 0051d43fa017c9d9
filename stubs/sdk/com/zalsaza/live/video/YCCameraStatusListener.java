// Stand-in for the live media SDK's com.zalsaza.live.video.YCCameraStatusListener, implemented by
// the client's live.LiveHandler. YCMedia calls it on the main thread.
package com.zalsaza.live.video;

public interface YCCameraStatusListener {

	/**
	 * Why a camera could not be opened. The stand-in has no camera to fail.
	 */
	enum FailReason {
	}

	void onPreviewCreated(YCVideoPreview preview);

	void onPreviewStartSuccess();

	void onPreviewStartFailed();

	void onPreviewStopped();

	void onOpenCameraFailed(FailReason reason, String message);

	void onVideoRecordStarted();

	void onVideoRecordStopped();
}
