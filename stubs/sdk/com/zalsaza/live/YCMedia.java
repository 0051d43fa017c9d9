// Stand-in for the live media SDK's com.zalsaza.live.YCMedia (no media server here). Requests are
// accepted and logged. Those that join a session or open a stream answer as the server would, with
// android.os.Message objects (what = message number, obj = a YCMessage object) sent to every
// handler given to addMsgHandler:
//   YCLogin               -> 101 VideoLinkInfo{state 1} and 201 AudioLinkInfo{state 1}
//   YCStartPublishVideo   -> 113 VideoPublishStatus{status 1 while the camera previews, else 0}
//   YCStartSubscribeVideo -> 102 VideoStreamInfo{state 2, the request's ids}; the views added with
//                            YCAddSpVideoView and linked to that stream start playing (a solid colour)
// YCStartCamera and YCStopCamera tell the camera-status listener, on the main thread, that the
// preview (a YCVideoPreview showing a solid colour) was created and started, or stopped.
package com.zalsaza.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalsaza.live.video.SolidStreamView;
import com.zalsaza.live.video.YCCameraStatusListener;
import com.zalsaza.live.video.YCSpVideoView;
import com.zalsaza.live.video.YCVideoPreview;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import yc.co.cyberagent.android.gpuimage.GPUImageFilter;

public class YCMedia {

	private static final int MSG_VIDEO_LINK = 101;
	private static final int MSG_VIDEO_STREAM = 102;
	private static final int MSG_VIDEO_PUBLISH_STATUS = 113;
	private static final int MSG_AUDIO_LINK = 201;

	private static final int LINK_CONNECTED = 1;
	private static final int STREAM_STARTED = 2;
	private static final int PUBLISH_OK = 1;
	private static final int PUBLISH_FAILED = 0;

	private static YCMedia instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Handler> msgHandlers = new CopyOnWriteArrayList<Handler>();
	private final Set<YCSpVideoView> videoViews = new CopyOnWriteArraySet<YCSpVideoView>();
	private volatile YCCameraStatusListener cameraStatusListener;
	private YCVideoPreview preview;

	public static synchronized YCMedia getInstance() {
		if (instance == null) {
			instance = new YCMedia();
		}
		return instance;
	}

	public void addMsgHandler(Handler handler) {
		msgHandlers.add(handler);
	}

	public void removeMsgHandler(Handler handler) {
		msgHandlers.remove(handler);
	}

	public void setCameraStatusListener(YCCameraStatusListener listener) {
		cameraStatusListener = listener;
	}

	public void setGPUImageFilter(GPUImageFilter filter) {
		Log.i("solvobex", "YCMedia filter " + filter.getClass().getSimpleName());
	}

	public void requestMethod(YCMediaRequest req) {
		Log.i("solvobex", "YCMedia request " + describe(req));
		if (req instanceof YCMediaRequest.YCLogin) {
			YCMessage.VideoLinkInfo video = new YCMessage.VideoLinkInfo();
			video.state = LINK_CONNECTED;
			send(MSG_VIDEO_LINK, video);
			YCMessage.AudioLinkInfo audio = new YCMessage.AudioLinkInfo();
			audio.state = LINK_CONNECTED;
			send(MSG_AUDIO_LINK, audio);
		} else if (req instanceof YCMediaRequest.YCStartCamera) {
			startCamera(((YCMediaRequest.YCStartCamera) req).facing);
		} else if (req instanceof YCMediaRequest.YCStopCamera) {
			stopCamera();
		} else if (req instanceof YCMediaRequest.YCStartPublishVideo) {
			publishVideo();
		} else if (req instanceof YCMediaRequest.YCStartSubscribeVideo) {
			YCMediaRequest.YCStartSubscribeVideo sub = (YCMediaRequest.YCStartSubscribeVideo) req;
			YCMessage.VideoStreamInfo info = new YCMessage.VideoStreamInfo();
			info.state = STREAM_STARTED;
			info.userGroupId = sub.userGroupId;
			info.streamId = sub.streamId;
			send(MSG_VIDEO_STREAM, info);
			playStream(sub.userGroupId, sub.streamId);
		} else if (req instanceof YCMediaRequest.YCAddSpVideoView) {
			videoViews.add(((YCMediaRequest.YCAddSpVideoView) req).view);
		} else if (req instanceof YCMediaRequest.YCRemoveSpVideoView) {
			videoViews.remove(((YCMediaRequest.YCRemoveSpVideoView) req).view);
		}
	}

	private void send(int what, Object obj) {
		for (Handler handler : msgHandlers) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	private void playStream(final long userGroupId, final long streamId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (YCSpVideoView view : videoViews) {
					((SolidStreamView) view).playStream(userGroupId, streamId);
				}
			}
		});
	}

	/**
	 * Decided on the main thread, after any camera start requested before.
	 */
	private void publishVideo() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				YCMessage.VideoPublishStatus status = new YCMessage.VideoPublishStatus();
				status.status = preview != null ? PUBLISH_OK : PUBLISH_FAILED;
				send(MSG_VIDEO_PUBLISH_STATUS, status);
			}
		});
	}

	/**
	 * Each start makes a new preview for the camera asked for.
	 */
	private void startCamera(final int facing) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				YCVideoPreview created = new YCVideoPreview(appContext(), facing);
				preview = created;
				YCCameraStatusListener listener = cameraStatusListener;
				if (listener != null) {
					listener.onPreviewCreated(created);
					listener.onPreviewStartSuccess();
				}
			}
		});
	}

	private void stopCamera() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (preview == null) {
					return;
				}
				preview = null;
				YCCameraStatusListener listener = cameraStatusListener;
				if (listener != null) {
					listener.onPreviewStopped();
				}
			}
		});
	}

	/**
	 * The SDK is not handed a context by the client, so the preview is made with the application's.
	 */
	private static Context appContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * For example "YCStartCamera{facing=1}"; byte arrays show only their length.
	 */
	private static String describe(YCMediaRequest req) {
		StringBuilder sb = new StringBuilder(req.getClass().getSimpleName()).append('{');
		Field[] fields = req.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Object value;
			try {
				value = fields[i].get(req);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			if (value instanceof byte[]) {
				value = "byte[" + ((byte[]) value).length + "]";
			}
			sb.append(i == 0 ? "" : ", ").append(fields[i].getName()).append('=').append(value);
		}
		return sb.append('}').toString();
	}
}
