/*
 * Tracks remote video streams reported by the YCMedia layer and shows up to two of them in
 * numbered view slots. Stream notices enter through onVideoStreamInfoNotify. An arriving stream
 * gets a new video view and a StreamTask kept in the subscribe map. A started stream moves to the
 * show map and plays in the slot whose assigned uid matches the uid packed in its stream id, and a
 * stopped stream is released. setSpeakID assigns a uid to slot 1 or 2, dropping what that slot
 * held, and every release goes through StreamTask.release.
 */
package com.solvobex.live;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;
import com.zalsaza.live.YCConstant;
import com.zalsaza.live.YCMedia;
import com.zalsaza.live.YCMediaRequest;
import com.zalsaza.live.YCMessage;
import com.zalsaza.live.utils.Hw264Config;
import com.zalsaza.live.video.HwVideoDecoder;
import com.zalsaza.live.video.PlayNotify;
import com.zalsaza.live.video.YCSpVideoView;
import com.zalsaza.live.video.YCTXVideoView;
import com.zalsaza.live.video.YCVideoView;
import com.zalsaza.live.video.glutils.tools.GLVersionUtils;
import com.zalsaza.live.video.glvideo.YCGLVideoView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VideoHandler{
    /**
     * While true, onVideoStreamInfoNotify drops every notice, stop notices included, so held
     * streams stay until removed by uid or by removeAllVideoStreams.
     */
    private boolean stopHandler = false;

    /**
     * Uid assigned to each view slot through setSpeakID; both start at 0, so a stream whose id has
     * zero in its upper 32 bits matches slot 1 until a uid is set.
     */
    private int uidServer1 = 0;
    private int uidServer2 = 0 ;

    /**
     * Task currently shown in each slot; playStream sets them, and onVideoStreamStart stops the
     * held one before a new stream for the same slot plays.
     */
    private StreamTask curStreamTask1 = null;
    private StreamTask curStreamTask2 = null;

    /**
     * Both maps are keyed by stream id. A task sits in the subscribe map from arrival until it
     * starts, then in the show map while it plays; onVideoStreamStart moves it between them.
     */
    private HashMap<Long, StreamTask> subscribeStreamInfoHashMap = new HashMap<Long, StreamTask >();
    private HashMap<Long, StreamTask> showStreamInfoHashMap = new HashMap<Long, StreamTask >();


    private FrameLayout videoViewLayer;

    /**
     * Binds a stream's uid and info to the view created for it; del counts stop notices received
     * while it waits in the subscribe map, and isRelease lets release run only once.
     */
    public class StreamTask {
        public StreamTask(int uid, YCMessage.VideoStreamInfo info, YCSpVideoView view) {
            this.uid = uid;
            this.info = info;
            this.vv = view;
        }
        public int uid;
        public boolean isRelease = false;
        public YCMessage.VideoStreamInfo info;
        public YCSpVideoView vv;
        public byte del = 0;

        /**
         * Asks YCMedia to stop the subscription, then detaches the view from any parent, asks
         * YCMedia to drop it, unlinks it from the stream and hides it before releasing it. The
         * flag is set before the requests, so a later call does nothing even if one of these steps
         * throws.
         */
        public void release() {
            if (!isRelease) {
                UIUtil.addDebugInfo(String.format("视频释放 uid=%d,ug:%d,sid:%d", uid, info.userGroupId, info.streamId));

                isRelease = true;
                YCMediaRequest.YCStopSubscribeVideo stopSubscribeTask =
                        new YCMediaRequest.YCStopSubscribeVideo
                                (info.userGroupId, info.streamId);
                YCMedia.getInstance().requestMethod(stopSubscribeTask);
                if (vv != null) {
                    ViewGroup viewGroup = (ViewGroup)((View)vv).getParent();
                    if (viewGroup !=null) {
                        viewGroup.removeView((View)vv);
                    }
                    YCMediaRequest.YCRemoveSpVideoView request = new YCMediaRequest.YCRemoveSpVideoView(vv);
                    YCMedia.getInstance().requestMethod(request);
                    vv.unLinkFromStream(info.userGroupId, info.streamId);
                    vv.setVisibility(View.GONE);
                    vv.release();
                }
            }
        }
    }

    public void start() {
        stopHandler = false;
    }

    public void stop() {
        stopHandler = true;
    }

    /**
     * Only sends the start-subscribe request; no map changes here, since tasks are created only
     * when onVideoStreamInfoNotify reports the stream with state 1.
     */
    public void subscribeVideo(long streamID, long userGroupID, int uid) {
        YCMediaRequest.YCStartSubscribeVideo task =
                new YCMediaRequest.YCStartSubscribeVideo(userGroupID, streamID);
        YCMedia.getInstance().requestMethod(task);
        Log.d("solvobex", String.format("正在订阅流 sid=%d, uid=%d", streamID, uid));
    }
    /**
     * State 1 means the stream arrived, 2 that it started, 3 that it stopped; each case updates
     * the maps before dispatching the matching event, so listeners see the new state. Other state
     * values are ignored.
     */
    public void onVideoStreamInfoNotify(YCMessage.VideoStreamInfo streamInfo) {
        if (!stopHandler) {
            switch (streamInfo.state) {
                case 1:
                    StreamTask stask = subscribeVideoStream(streamInfo);
                    EventMgr.dispatch(EventMsg.SLEF_YC_VIDEO_ARRIVE, stask);
                    break;
                case 2:
                    onVideoStreamStart(streamInfo);
                    EventMgr.dispatch(EventMsg.SLEF_YC_VIDEO_START, streamInfo);
                    break;
                case 3:
                    onVideoStreamStop(streamInfo);
                    EventMgr.dispatch(EventMsg.SLEF_YC_VIDEO_STOP, streamInfo);
                    break;
            }
        }
    }

    private StreamTask subscribeVideoStream(YCMessage.VideoStreamInfo streamInfo) {
        int uid = getUidByStreamInfo(streamInfo);

        UIUtil.addDebugInfo(String.format("视频流到达1 uid=%d,ug:%d,sid:%d", uid, streamInfo.userGroupId, streamInfo.streamId));

        YCSpVideoView view = createYCVideoView();


        // The task returned for the arrival event is a separate object from the one stored in the
        // map, though both hold the same view and info; only the stored one goes through the
        // handler's release paths.
        StreamTask task = new StreamTask(uid, streamInfo, view);
        subscribeStreamInfoHashMap.put(streamInfo.streamId, new StreamTask(uid, streamInfo, view));

        YCMediaRequest.YCAddSpVideoView request = new YCMediaRequest.YCAddSpVideoView(view);

        // The view is registered with YCMedia and linked to the stream's user group and stream id
        // here, but waits in the subscribe map without a slot until the stream starts.
        YCMedia.getInstance().requestMethod(request);
        view.linkToStream(streamInfo.userGroupId, streamInfo.streamId);

        return task;
    }

    private void onVideoStreamStart(YCMessage.VideoStreamInfo streamInfo) {
        int uid = getUidByStreamInfo(streamInfo);

        // If this uid owns a slot that is already playing, the old task is stopped through the
        // same path as a stop notice, which releases it from the show map before the new stream
        // takes the slot.
        if (uid == uidServer1) {
            if (curStreamTask1 != null) {
                onVideoStreamStop(curStreamTask1.info);
                curStreamTask1 = null;
            }
        } else if (uid == uidServer2) {
            if (curStreamTask2 != null) {
                onVideoStreamStop(curStreamTask2.info);
                curStreamTask2 = null;
            }
        }

        UIUtil.addDebugInfo(String.format("视频播放2 uid=%d,ug:%d,sid:%d", uid, streamInfo.userGroupId, streamInfo.streamId));

        StreamTask task = subscribeStreamInfoHashMap.remove(streamInfo.streamId);
        // A start with no prior arrival is only logged.
        if (task == null) {
            UIUtil.addDebugInfo("播放时找不到视频流订阅信息 sid：" + streamInfo.streamId);
        } else {
            showStreamInfoHashMap.put(task.info.streamId, task);

            boolean  ret = true;
            // If the uid matches neither slot, ret stays true and the task remains in the show map
            // unplayed, so a later stop notice still releases it.
            if (uid == uidServer1) {
                ret = playStream(task, 1);
            } else if (uid == uidServer2) {
                ret = playStream(task, 2);
            }

            // Play fails only for a null view; the move is undone and the task released.
            if (!ret) {
                showStreamInfoHashMap.remove(task.info.streamId);
                task.release();
            }
        }

    }

    private void onVideoStreamStop(YCMessage.VideoStreamInfo streamInfo) {
        int uid = getUidByStreamInfo(streamInfo);

        UIUtil.addDebugInfo(String.format("视频结束3 uid=%d,ug:%d,sid:%d", uid, streamInfo.userGroupId, streamInfo.streamId));

        StreamTask task = subscribeStreamInfoHashMap.get(streamInfo.streamId);
        // Example: the first notice takes del from 0 to 1 and keeps the entry; the second takes it
        // to 2, which passes del > 1.
        if (task != null) {
            task.del += 1;
            //第二次收到结束通知时才从订阅表中移除并释放
            if (task.del > 1) {
                removeSubscribeStream(task);
            }
        }

        // Separately from the subscribe map, a started stream is released on its first stop
        // notice.
        task = showStreamInfoHashMap.get(streamInfo.streamId);
        if (task != null) {
            removeShowStream(task);
        }
    }


    /**
     * Example: slot 1 plays uid 7 and setViewUid1(9) is called, so every task of uid 7 is released
     * from both maps, then the first subscribe-map task for uid 9 is played. Setting the same uid
     * again changes nothing; setting 0 only releases.
     */
    private void setViewUid1(int uid) {
        //切换时自动切换显示
        uidServer1 = uid;

        int uidPlaying = curStreamTask1 != null? curStreamTask1.uid: 0;

        if (uidPlaying > 0 && uidServer1 != uidPlaying) {
            removeVideoStrem(uidPlaying);
        }

        if (uidServer1 != uidPlaying) {
            if (uidServer1 > 0) {
                // Only the subscribe map is searched, so a stream that already started and moved
                // to the show map is not found here, as the log message says.
                StreamTask task = getSubscribeStreamInfoByUid(uidServer1);
                if (task != null) {
                    playStream(task, 1);
                } else {
                    Log.d("solvobex", String.format("view1 uid=%d的流未到达或已在播放", uidServer1));
                }
            }
        }

    }

    /**
     * Same flow as setViewUid1, applied to slot 2.
     */
    private void setViewUid2(int uid){
        //切换时自动切换显示
        uidServer2 = uid;

        int uidPlaying = curStreamTask2 != null? curStreamTask2.uid: 0;

        if (uidPlaying > 0 && uidServer2 != uidPlaying) {
            removeVideoStrem(uidPlaying);
        }

        if (uidServer2 != uidPlaying) {
            if (uidServer2 > 0) {
                StreamTask task = getSubscribeStreamInfoByUid(uidServer2);
                if (task != null) {
                    playStream(task, 2);
                } else {
                    Log.d("solvobex", String.format("view2 uid=%d的流未到达或已在播放", uidServer2));
                }
            }
        }
    }

    /**
     * Returns false only when the task has no view. Otherwise it makes the view visible, installs
     * a listener that on the first play start removes itself and clears the view background, and
     * records the task as the slot's current one.
     */
    private boolean playStream(final StreamTask task, int viewNum) {
        final YCSpVideoView newView = task.vv;

        if (newView == null) {
            Log.e("solvobex", "当前的视频窗口" + viewNum + "未衩始化为NULL");
            return false;
        } else {
            newView.setVisibility(View.VISIBLE);
            newView.setPlayListner(new PlayNotify.PlayListner() {
                @Override
                public void OnPlayStart() {
                    newView.setPlayListner(null);
                    ((View) newView).setBackground(null);
                }

                @Override
                public void OnPlayEnd() {

                }

                @Override
                public void OnPlayPause(long l) {

                }

                @Override
                public void OnPlayResume(long l) {

                }
            });
            if (1 == viewNum) {
                curStreamTask1 = task;
            } else if (2 == viewNum) {
                curStreamTask2 = task;
                // Slot 2 views are asked to draw their surface above other media surfaces so they
                // overlay slot 1; YCTXVideoView is left unchanged.
                if (newView instanceof GLSurfaceView) {
                    ((GLSurfaceView) newView).setZOrderMediaOverlay(true);
                } else if (newView instanceof YCTXVideoView) {
                    //YCTXVideoView 不调整层级
                } else if (newView instanceof YCVideoView) {
                    ((YCVideoView) newView).setZOrderMediaOverlay(true);
                }
            }
            UIUtil.addDebugInfo(String.format("正在播放sid=%d", task.info.streamId));
            return true;
        }
    }

    private void removeShowStream(StreamTask task) {
        showStreamInfoHashMap.remove(task.info.streamId);
        task.release();
    }

    private void removeSubscribeStream(StreamTask task) {
        subscribeStreamInfoHashMap.remove(task.info.streamId);
        task.release();
    }

    /**
     *  uid = (int) (streamId>>32)
     */
    private int getUidByStreamInfo(YCMessage.VideoStreamInfo streamInfo) {
        // Example: streamId 0x0000000500000007 shifts to 5, so uid is 5. The cast keeps the low 32
        // bits of the shifted value, which are exactly the upper 32 bits of the stream id, even
        // for a negative id.
        long cid = streamInfo.streamId;
        cid = cid >> (4*8);
        return (int) cid; //只取低32bit位
    }


    /**
     * viewNum selects slot 1 or 2; any other value is ignored.
     */
    public void setSpeakID(int speakID, int viewNum){

        switch (viewNum) {
            case 1:{
                setViewUid1(speakID);
                break;
            }
            case 2:{
                setViewUid2(speakID);
                break;
            }
            default:
                break;
        }

    }

    public void setView(FrameLayout videoLayer) {
        videoViewLayer = videoLayer;
    }

    public void destroy() {
        removeAllVideoStreams();
    }

    /**
     * Releases every task with this uid in both maps, so all of that user's streams go, not only
     * the playing one. Removal goes through the iterator so entries can be dropped mid-iteration.
     */
    public void removeVideoStrem(int uid) {
        Iterator<Map.Entry<Long, StreamTask>> itr = showStreamInfoHashMap.entrySet().iterator();
        Map.Entry<Long, StreamTask> entry = null;
        while (itr.hasNext()){
            entry = itr.next();
            StreamTask rt = entry.getValue();
            if (uid == rt.uid) {
                itr.remove();
                rt.release();
            }
        }

        itr = subscribeStreamInfoHashMap.entrySet().iterator();
        while (itr.hasNext()){
            entry = itr.next();
            StreamTask rt = entry.getValue();
            if (uid == rt.uid) {
                itr.remove();
                rt.release();
            }
        }
    }

    /**
     * Releases every task, then empties both maps and clears both slot references; the slot uids
     * are kept, so later arrivals for them still match a slot.
     */
    public void removeAllVideoStreams() {
        Iterator<Map.Entry<Long, StreamTask>> itr = showStreamInfoHashMap.entrySet().iterator();
        Map.Entry<Long, StreamTask> entry = null;
        while (itr.hasNext()){
            entry = itr.next();
            StreamTask rt = entry.getValue();
            rt.release();
        }

        itr = subscribeStreamInfoHashMap.entrySet().iterator();
        while (itr.hasNext()){
            entry = itr.next();
            StreamTask rt = entry.getValue();
            rt.release();
        }

        curStreamTask1 = null;
        curStreamTask2 = null;

        showStreamInfoHashMap.clear();
        subscribeStreamInfoHashMap.clear();
    }

    /**
     * Returns the first match in HashMap iteration order, or null when no task has this uid.
     */
    private StreamTask getSubscribeStreamInfoByUid(int uid) {
        StreamTask rt = null;
        Iterator<Map.Entry<Long, StreamTask>> itr = subscribeStreamInfoHashMap.entrySet().iterator();
        while (itr.hasNext()){
            Map.Entry<Long, StreamTask> entry = itr.next();
            rt = entry.getValue();
            if (uid == rt.uid) {
                return rt;
            }
        }
        return null;
    }

    /**
     * Runs the one-time H.264 config before reading it. A hardware-decoding view is used when
     * hardware H.264 is enabled and the decoder is available; otherwise a GL ES 2.0 view if
     * supported, else the basic view. Each is built on AppGlobal.appCurActivity and set to clip to
     * bounds.
     */
    private YCSpVideoView createYCVideoView() {
        YCSpVideoView videoView;
        Hw264Config.doH264ConfigOnce();
        boolean hwAvailable = Hw264Config.isHw264Enabled() && HwVideoDecoder.isAvail();

        if (hwAvailable) {
            //硬件解码模式
            videoView = new YCTXVideoView(AppGlobal.appCurActivity);
            Log.d("solvobex", "YSpVideoView: Y TXVideoView selected");
        } else {
            //软件解码模式
            if (GLVersionUtils.isGLES20Supported()) {
                videoView = new YCGLVideoView(AppGlobal.appCurActivity);
                Log.d("solvobex", "YSpVideoView: YGLVideoView selected");
            } else {
                videoView = new YCVideoView(AppGlobal.appCurActivity);
                Log.d("solvobex", "YSpVideoView: YVideoView selected");
            }
        }
        videoView.setScaleMode(YCConstant.ScaleMode.ClipToBounds);
        return videoView;

    }


}
