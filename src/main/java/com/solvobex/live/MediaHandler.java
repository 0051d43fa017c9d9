/*
 * Receives media SDK notifications on the given Looper and turns them into shared AppGlobal flags,
 * debug lines and EventMgr events. The constructor registers two EventMgr callbacks. The
 * camera-preview callback places the preview inside the container given to setCameraView. If the
 * video link is already up, it then asks the SDK to publish video and start server recording. The
 * audio and video link cases share the AppGlobal connection flags, so the ready event fires only
 * once both links are up. setCameraView must be called before the preview event arrives, or the
 * preview is not attached.
 */
package com.solvobex.live;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.LiveInfo;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;
import com.zalsaza.live.YCConstant;
import com.zalsaza.live.YCMedia;
import com.zalsaza.live.YCMediaRequest;
import com.zalsaza.live.YCMessage;
import com.zalsaza.live.video.YCVideoPreview;

import java.util.LinkedHashSet;
import java.util.Set;

public class MediaHandler extends Handler {

    /**
     * Parent for the preview views; while it is null, setVideoView only logs a debug line and
     * keeps nothing.
     */
    private ViewGroup cameraView;
    private LiveInfo liveInfo = new LiveInfo();
    private YCVideoPreview videoView = null;

    public MediaHandler(Looper looper) {
        super(looper);
        init();
    }

    /**
     * The callback names are passed as strings, so renaming either method also means editing these
     * registrations.
     */
    private void init() {
        // Handlers are looked up by method name
        EventMgr.reg(EventMsg.MSG_CAMERA_PREVIEW_CREATED, this, "handleCameraPreviewReady");
        EventMgr.reg(EventMsg.MSG_CAMERA_PREVIEW_STOP, this, "handlePreviewStoped");
    }


    public void setCameraView(ViewGroup cameraView) {
        this.cameraView = cameraView;
    }

    /**
     * removeAllViews first drops any earlier preview, so a repeated preview event leaves a single
     * video view. The mask is added after it, giving it the later child position.
     */
    private void setVideoView(YCVideoPreview videoView, SurfaceView surfaceMask) {
        if (cameraView == null) {
            UIUtil.addDebugInfo("摄像头预览界面父容器为空，摄像头预览界面添加失败");
            return;
        }
        this.videoView = videoView;
        cameraView.removeAllViews();
        cameraView.setVisibility(View.VISIBLE);
        videoView.setScaleMode(YCConstant.ScaleMode.ClipToBounds);
        videoView.setVisibility(View.VISIBLE);
        cameraView.addView(videoView);
        if (surfaceMask != null) {
            cameraView.addView(surfaceMask);
        }
    }

    @Override
    public void handleMessage(Message msg) {

        // Each case is keyed by the integer msg.what and casts msg.obj to the matching YCMessage
        // type. Values with no case are ignored.
        switch (msg.what) {
            case 101: {
                YCMessage.VideoLinkInfo videoLinkInfo = (YCMessage.VideoLinkInfo) msg.obj;
                // The flag is true only for state 1, so states 0 and 2 both clear it.
                AppGlobal.videoConnected = videoLinkInfo.state == 1;
                if (videoLinkInfo.state == 0) {
                    UIUtil.addDebugInfo("媒体服务连接中");
                } else if (videoLinkInfo.state == 1) {
                    UIUtil.addDebugInfo("媒体服务连接成功");
                    EventMgr.dispatch(EventMsg.VIDEO_LINKED);
                    // Readiness needs both links, and whichever link reaches state 1 second
                    // dispatches it. For example, if audio connects first, its case sees
                    // videoConnected false; when video then connects, this check sees
                    // audioConnected true and dispatches.
                    if (AppGlobal.audioConnected) {
                        EventMgr.dispatch(EventMsg.SLEF_YC_READY);
                    }
                } else if (videoLinkInfo.state == 2) {
                    UIUtil.addDebugInfo("媒体服务连接关闭");
                }

                break;
            }

            case 102: {
                //远端视频流播放
                YCMessage.VideoStreamInfo streamInfo = (YCMessage.VideoStreamInfo) msg.obj;
                AppGlobal.videoHandler.onVideoStreamInfoNotify(streamInfo);
                break;
            }

            case 108: {
                YCMessage.VideoMetaInfo info = (YCMessage.VideoMetaInfo) msg.obj;
                Log.d("solvobex", "onVideoMetaInfoNotify, info.streamId：" + info.streamId);
                break;
            }

            case 114: {
                YCMessage.VideoUplinkLossRateInfo upLinkInfo = (YCMessage.VideoUplinkLossRateInfo) msg.obj;
                onVideoUpStatus(upLinkInfo);

                break;

            }

            case 104: {
                YCMessage.VideoDownlinkPlrInfo videoDownlinkPlrInfo = (YCMessage.VideoDownlinkPlrInfo) msg.obj;
                onUserNetworkStatus(videoDownlinkPlrInfo);
                break;
            }
            case 300: {
                YCMessage.MediaInnerCommandInfo cmdInfo = (YCMessage.MediaInnerCommandInfo) msg.obj;
                handleMediaInnerCmd(cmdInfo.command);
                Log.e("solvobex", "onMediaInnerCommandNotify message:" + msg.what);
                break;
            }
            case 113: {
                YCMessage.VideoPublishStatus videoPublishStatus = (YCMessage.VideoPublishStatus)msg.obj;
                // Any status other than 1 is reported as a failure.
                if (videoPublishStatus.status == 1) {
                    UIUtil.addDebugInfo("发布视频成功");
                } else {
                    UIUtil.addDebugInfo("发布视频失败");
                }
                break;
            }
            case 201: {
                YCMessage.AudioLinkInfo audioLinkInfo = (YCMessage.AudioLinkInfo) msg.obj;
                AppGlobal.audioConnected = audioLinkInfo.state == 1;

                if (audioLinkInfo.state == 0) {
                    Log.d("solvobex", "音频链接中");
                } else if (audioLinkInfo.state == 1) {
                    Log.d("solvobex", "音频链接成功");
                    EventMgr.dispatch(EventMsg.AUDIO_LINKED);
                    if (AppGlobal.videoConnected) {
                        // Mirror of the video case: this fires only if video was already
                        // connected.
                        EventMgr.dispatch(EventMsg.SLEF_YC_READY);
                    }
                } else if (audioLinkInfo.state == 2) {
                    Log.d("solvobex", "音频链接关闭");
                }
                break;
            }

            case 202: {
                YCMessage.AudioSpeakerInfo speakerInfo = (YCMessage.AudioSpeakerInfo) msg.obj;
                Log.d("solvobex", "onAudioSpeakerInfoNotity, state: " + speakerInfo.state);
                handleAudioSpeaker(speakerInfo.state);
                break;
            }
            case 203: {
                YCMessage.MicStateInfo micStateInfo = (YCMessage.MicStateInfo) msg.obj;
                UIUtil.addDebugInfo("麦克风"+(micStateInfo.state == 1 ? "打开" : "关闭"));
                break;
            }
        }

    }

    /**
     * Command 1 stops the camera and command 2 stops the mic; other values do nothing.
     */
    private void handleMediaInnerCmd(int command) {
        if (command == 1) {
            Log.d("solvobex", "stop camera by command");
            LiveHandler.getInstance().stopCam();
        } else if (command == 2) {
            LiveHandler.getInstance().stopMic();
        }
    }

    private void handleCameraPreviewReady(YCVideoPreview videoView, SurfaceView surfaceMask) {
        setVideoView(videoView, surfaceMask);
        // The videoPublished flag makes the publish and record requests happen at most once. If
        // the video link is not connected when the preview arrives, the view is still attached but
        // nothing is requested.
        if (!AppGlobal.videoPublished && AppGlobal.videoConnected) {
            AppGlobal.videoPublished = true;
            UIUtil.addDebugInfo("请求发布视频中");
            YCMedia.getInstance().requestMethod(new YCMediaRequest.YCStartPublishVideo());
            int mode = YCMessage.ServerRecordMode.SRM_CHANNEL;

            // Joins sid, a fixed number, uid and the current time in milliseconds with
            // underscores; for example, sid 7 and uid 42 give "7_1266849340_42_" followed by the
            // millis.
            String businessId = String.format("%d_%d_%d_%d", AppGlobal.account.sid, 1266849340, AppGlobal.account.uid, System.currentTimeMillis());
            // A LinkedHashSet keeps the uids in insertion order and drops duplicates.
            Set<Integer> recordUidSet = new LinkedHashSet<>();
            recordUidSet.add(12345);
            recordUidSet.add(2345);
            Log.i("solvobex", "start server record mode: " + mode + " businessId: " + businessId + " uidSetCount: " + recordUidSet.size());

            YCMedia.getInstance().requestMethod(new YCMediaRequest.YCStartServerRecord(mode, businessId, recordUidSet));
        }
    }

    private void handlePreviewStoped() {

    }

    private void onUserNetworkStatus(YCMessage.VideoDownlinkPlrInfo info) {
        AppGlobal.videoDownlinkPlr = info.plr;
    }

    private void onVideoUpStatus(YCMessage.VideoUplinkLossRateInfo upLinkInfo) {
        int plrMax = AppGlobal.netUpLoadPlr;
        int rttMax = AppGlobal.netUpLoadRtt;
        // Either limit being exceeded is enough. For example, with plrMax 10 a lossRate of 12 logs
        // the values and dispatches NET_BAD, even if rtt is low.
        if (upLinkInfo.lossRate > plrMax || upLinkInfo.rtt > rttMax) {
            String msg = "plr丢包率=" + upLinkInfo.lossRate + "(>" + plrMax + "%表示丢包率很大); ";
            msg += "rtt往返时延=" + upLinkInfo.rtt + "(>=" + rttMax + "表示网络不好)";
            UIUtil.addDebugInfo(msg);
            EventMgr.dispatch(EventMsg.NET_BAD);
        }
    }

    private void handleAudioSpeaker(int state) {
        // Only state 1 sends an unmute request; every other state leaves the audio as it is.
        if (state == 1) {
            YCMedia.getInstance().requestMethod(new YCMediaRequest.YCMuteAudio(false));
        }
    }
}
