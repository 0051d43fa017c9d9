/*
 * Shows live video for up to three chosen user ids inside a host container. Callers pick the ids
 * through setViewUids, either directly or through the phase, speaker and owner hooks. Stream tasks
 * arrive through the two event handlers registered in the constructor and are cached per uid. For
 * each shown index, addViewCon places one of three pooled frames in the container, and playView
 * moves the task's video view into that frame and subscribes the stream. The container, the ids
 * and the tasks can arrive in any order, because setVideoViewContainer and addViewTask each replay
 * the layout for whatever is already known.
 */
package com.solvobex.controller;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.RoomInfo;
import com.solvobex.live.VideoHandler;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.GameUtil;
import com.solvobex.utils.LogFile;
import com.zalsaza.live.YCMessage;
import com.zalsaza.live.video.PlayNotify;
import com.zalsaza.live.video.YCSpVideoView;
import com.zalsaza.live.video.YCTXVideoView;
import com.zalsaza.live.video.YCVideoView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class VideoViewController
{
    /**
     * When true, index 0 fills the whole container and later indices shift down one slot in
     * posData; when false, every index gets a small slot. It is reset to true at each phase or
     * speaker change.
     */
    private boolean isFirstViewFull = true;
    private boolean isStop = false;
    /**
     * Top-left pixel position of a small video frame within the container.
     */
    private class Pos
    {
        public int x;
        public int y;
        Pos(int xx, int yy)
        {
            x = xx;
            y = yy;
        }
    }
    private final int SCREEN_W = AppGlobal.SCEEN_W;
    private final int SCREEN_H = AppGlobal.SCEEN_H;
    /**
     * Design-unit sizes are multiplied by the screen scale factors; for example, with a scale of
     * 1.0 a small frame is 300x533 px and its top edge is at y=1000.
     */
    private final int VIEW_W = (int)(300 * AppGlobal.SCREEN_SCALE_W);
    private final int VIEW_H = (int)(533 * AppGlobal.SCREEN_SCALE_H);
    private final int VIEW_Y = (int)(1000 * AppGlobal.SCREEN_SCALE_H);
    /**
     * The row is chosen by viewNumType (shown uid count minus one) and slots fill right to left
     * with 5 px gaps; with SCREEN_W=1080 and VIEW_W=300 the x values are 780, 475 and 170. Only
     * three rows and three columns exist, matching the three pooled frames.
     */
    private final Pos [][]posData = {
           {new Pos(SCREEN_W-VIEW_W,VIEW_Y)},
           {new Pos(SCREEN_W-VIEW_W,VIEW_Y),new Pos(SCREEN_W-VIEW_W*2-5,VIEW_Y)},
           {new Pos(SCREEN_W-VIEW_W,VIEW_Y),new Pos(SCREEN_W-VIEW_W*2-5,VIEW_Y),new Pos(SCREEN_W-VIEW_W*3-10,VIEW_Y)}
    };

    /**
     * Holds the latest task per uid, including uids not currently shown, so a later setViewUids
     * can play them at once; a new task for the same uid replaces the old one.
     */
    private HashMap<Integer, VideoHandler.StreamTask> viewTaskMap;//<uid, StreamTask>
    /**
     * The position is also the index into viewGroupList, so the uid at index i plays in frame i.
     * setViewUids stores the caller's list object itself.
     */
    private LinkedList<Integer> viewIdList; //规定;0位为第一人，1为第二人，以此类推
    /**
     * Three reusable frames; clearPlayingViews detaches and empties them, and addViewCon attaches
     * them again.
     */
    private LinkedList<ViewGroup> viewGroupList;
    /**
     * Null until setVideoViewContainer is called and again after clear(); while it is null, layout
     * waits.
     */
    private ViewGroup videoViewContainer;

    private void initData()
    {
        viewIdList = new LinkedList<>();
        viewTaskMap = new HashMap<>();

        //准备3个容器用来承接所有视频播放窗口
        viewGroupList = new LinkedList<>();
        for(int i=0;i<3;++i)
        {
            // Frames are built from the current activity's context, so AppGlobal.appCurActivity
            // must be set before the first getInstance call.
            FrameLayout fl = new FrameLayout(AppGlobal.appCurActivity.getBaseContext());
            viewGroupList.push(fl);
            // The opaque black background shows until a video view is added and starts playing.
            fl.setBackgroundColor(0xff000000);
        }
    }

    public VideoViewController()
    {
        initData();

        // Handlers are registered by method-name string, so renaming onVideoArrive or onVideoStop
        // breaks delivery.
        EventMgr.reg(EventMsg.SLEF_YC_VIDEO_ARRIVE, this, "onVideoArrive");
        EventMgr.reg(EventMsg.SLEF_YC_VIDEO_STOP, this, "onVideoStop");
    }

    public void onKillerPhaseChage(int phase)
    {
        log("onKillerPhaseChage");
        RoomInfo roomInfo = GameRoomDataMgr.getInstance().gameRoomData;
        // This is reset before the phase check, so in any other phase only the flag changes and
        // the next layout uses it.
        isFirstViewFull = true;
        if(2 == phase)
        {
            LinkedList<Integer> ll = roomInfo.getPartnerUid();
            if(ll.size() > 0)
            {
                LogFile.print("现在天黑阶段，设置预览窗口UID，你的伙伴有: "+ll);
                // When partners exist, all of them go into small slots and no view is full screen;
                // an empty list clears the display.
                isFirstViewFull = false;
            }
            setViewUids(ll);
        }
        else if(phase == 0 || 12 == phase)
        {
            LinkedList<Integer> ll = new LinkedList<>();
            // In phases 0 and 12 only the room creator is shown, full screen.
            ll.push(roomInfo.roomInfo.createUid);
            setViewUids(ll);
        }
    }


    public void onSpeakChg(int speakID, int helpID)
    {
        log("onSpeakChg");
        LinkedList<Integer> ids = new LinkedList<>();
        // The local speaker is never shown, and then all others use small slots. push adds at the
        // head, so speaker 7 plus helper 9 gives ids [9,7]: 9 goes full screen in frame 0 and 7
        // goes small in frame 1.
        isFirstViewFull = true;
        if(speakID != AppGlobal.account.uid)
            ids.push(speakID);
        else
            isFirstViewFull = false;
        if(helpID > 0 && helpID != AppGlobal.account.uid)//第二个发言人
            ids.push(helpID);
        setViewUids(ids);
    }

    //创房间时
    public void onOwerChg(int uid)
    {
        log("onOwerChg");
        // Unlike the other hooks, this keeps the current isFirstViewFull value.
        LinkedList<Integer> ids = new LinkedList<>();
        ids.push(uid);
        setViewUids(ids);
    }

    public void onEnterKillerGame(int phase)
    {
        onKillerPhaseChage(phase);
    }

    //设置显示摄像头预览View
    public void setCamPreView(View v)
    {
        log("setCamPreView");
    }

    //设置显示摄像头预览的主容器
    public void setVideoViewContainer(ViewGroup c)
    {
        log("setVideoViewContainer");
        videoViewContainer = c;
        // len-1 selects the posData row for the number of shown uids; frames are laid out even for
        // uids with no task yet.
        int len = viewIdList.size();
        for(int i=0; i<len; ++i)
        {
            addViewCon(len-1, i);
            VideoHandler.StreamTask task = viewTaskMap.get(viewIdList.get(i));
            if(task != null)
                playView(task, len-1, i);
        }
    }

    //提供需要显示视频的用户ID
    public void setViewUids(LinkedList<Integer> ll)
    {
        log("setViewUids");
        viewIdList = ll;
        // Frames are emptied before the new layout, then each uid that has a cached task is played
        // again.
        clearPlayingViews();
        if(ll == null || ll.size() < 1)
        {
            viewIdList.clear();
            return;
        }
        // Without a container the ids are only stored, and setVideoViewContainer lays them out
        // later.
        if(videoViewContainer == null)
            return;
        int len = viewIdList.size();
        for(int i=0; i<len; ++i)
        {
            addViewCon(len-1, i);
            VideoHandler.StreamTask st = viewTaskMap.get(ll.get(i));
            if(st != null)
                playView(st, len-1, i);
        }
    }

    //新视频流到达时调用
    public void addViewTask(VideoHandler.StreamTask task)
    {
        log("addViewTask uid="+task.uid+"streamId="+task.info.streamId);
        int uid = task.uid;
        viewTaskMap.put(uid, task);
        // The stream is played only if its uid is shown and a container exists; otherwise it waits
        // in the map.
        int uidIdx = viewIdList.indexOf(uid);
        final int viewNumType = viewIdList.size()-1;
        if(uidIdx > -1 && videoViewContainer != null)
        {
            addViewCon(viewNumType, uidIdx);
            playView(task, viewNumType, uidIdx);
        }
    }

    //一个流停止时调用
    public void removeTaskFromMap(YCMessage.VideoStreamInfo streamInfo)
    {
        long sid = streamInfo.streamId;
        log("removeTaskFromMap uid="+GameUtil.getUidByStreamID(streamInfo.streamId)+"streamId="+sid);
        // Matching is by stream id, not uid, so stopping an old stream leaves a newer task for the
        // same uid. Removing through the iterator avoids ConcurrentModificationException, and
        // views already placed in frames stay there.
        Iterator<Map.Entry<Integer, VideoHandler.StreamTask>> it = viewTaskMap.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry<Integer, VideoHandler.StreamTask> entry = it.next();
            if(entry.getValue().info.streamId == sid)
            {
                it.remove();
                log("视频停止播放，已从MAP中移除, streamID="+sid);
            }
        }
    }

    private void setViewParam(View v, int x, int y, int w, int h)
    {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // A width or height of -1 equals ViewGroup.LayoutParams.MATCH_PARENT, which the
        // full-screen case relies on.
        if(lp == null)
        {
            lp = new ViewGroup.LayoutParams(w, h);
        }
        else
        {
            lp.height = h;
            lp.width = w;
        }
        v.setLayoutParams(lp);
        // setX and setY place the view relative to its parent's left and top.
        v.setX(x);
        v.setY(y);
    }

    private void addViewCon(int viewNumType, int idIdx)
    {
        // Example: isFirstViewFull is true, there are 3 uids and idIdx is 2, so i=1 and the frame
        // goes to posData[2][1]; index 0 instead gets a transparent full-size frame.
        ViewGroup vg = viewGroupList.get(idIdx);

        int yy = 0;
        int xx = yy;
        int hh = 0;
        int ww = hh;

        if(isFirstViewFull && idIdx == 0)
        {
            xx = 0;
            yy = 0;
            ww = -1;
            hh = -1;
            vg.setBackgroundColor(0);
        }
        else
        {
            int i = idIdx;
            if(isFirstViewFull)
                i = idIdx-1;
            Pos pos = posData[viewNumType][i];
            xx = pos.x;
            yy = pos.y;
            ww = VIEW_W;
            hh = VIEW_H;
            vg.setBackgroundColor(0xff000000);
        }
        setViewParam(vg,xx,yy,ww,hh);
        // Attaches the frame only when it is detached, so laying out again does not add it twice.
        if(vg.getParent() == null)
            videoViewContainer.addView(vg);
    }

    //请求播放一个自动添加的View
    private void playView(final VideoHandler.StreamTask task, int viewNumType, int idIdx)
    {
        // A released task is skipped, and its frame stays empty.
        if(task.isRelease)
        {
            log("播放uid="+task.uid+"的视频失败，因为SteramTask已被释放。streamID="+task.info.streamId);
            return;
        }
        log("playView");
        // The task's view must be a YCSpVideoView (see the cast below); it is placed at 0,0 inside
        // its frame and either fills the frame or takes the small size.
        View v = (View) task.vv;
        ViewGroup vg = viewGroupList.get(idIdx);

        int xx, yy, ww, hh;
        xx = yy = 0;
        ww = (isFirstViewFull && idIdx == 0) ? -1 : VIEW_W;
        hh = (isFirstViewFull && idIdx == 0) ? -1 : VIEW_H;
        setViewParam(v,xx,yy,ww,hh);
        final YCSpVideoView newView  = (YCSpVideoView)v;

        newView.setVisibility(View.VISIBLE);
        // On the first play start the listener removes itself and clears the view background so
        // the video shows; the other callbacks do nothing.
        newView.setPlayListner(new PlayNotify.PlayListner() {

            @Override
            public void OnPlayStart() {

                newView.setPlayListner(null);
                ((View)newView).setBackground(null);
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
        // Media-overlay z-order lets these surfaces draw above other surfaces in the window.
        if(newView instanceof GLSurfaceView)
            ((GLSurfaceView)newView).setZOrderMediaOverlay(true);
        else if(newView instanceof YCTXVideoView)
        {
            //YCTXVideoView不设置Z序
        }
        else if(newView instanceof YCVideoView)
            ((YCVideoView)newView).setZOrderMediaOverlay(true);
        // A view can have only one parent, so it is detached from its previous frame before
        // addView.
        if(v.getParent() != null)
        {
            ((ViewGroup)v.getParent()).removeView(v);
        }
        vg.addView(v);
        // The stream is subscribed on every play, including replays when the layout is rebuilt.
        AppGlobal.videoHandler.subscribeVideo(task.info.streamId, task.info.userGroupId, task.uid);

    }

    private void clearPlayingViews()
    {
        int len = viewGroupList.size();
        for(int i=0; i<len; ++i)
        {
            ViewGroup vg = viewGroupList.get(i);
            ViewGroup parent = (ViewGroup)vg.getParent();
            if(parent != null)
                parent.removeView(vg);
            vg.removeAllViews();
        }
    }

    public void clear()
    {
        // Full reset: tasks, ids and the container are dropped, so the next screen must call
        // setVideoViewContainer again. The event registrations remain.
        clearPlayingViews();
        viewTaskMap.clear();
        viewIdList.clear();
        videoViewContainer = null;
        isFirstViewFull = true;
    }
    public void clearViewTask()
    {
        // Drops only the cached tasks; views already in frames stay attached.
        viewTaskMap.clear();
    }
    public void stop()
    {
        isStop = true;
    }
    public void resume()
    {
        isStop = false;
    }

    private void log(String str)
    {
        Log.d("solvobex", "VideoViewController: "+str);
    }

    private void onVideoArrive(VideoHandler.StreamTask task)
    {
        log("onVideoArrive");
        addViewTask(task);
    }
    private void onVideoStop(YCMessage.VideoStreamInfo streamInfo)
    {
        log("onVideoStop");
        removeTaskFromMap(streamInfo);
    }

    private static VideoViewController _instance;
    /**
     * Creates the single instance on the first call, which is also when the event handlers get
     * registered.
     */
    public static VideoViewController getInstance()
    {
        if(_instance == null)
        {
            synchronized (VideoViewController.class)
            {
                if(_instance == null)
                {
                    _instance = new VideoViewController();
                }
            }
        }
        return _instance;
    }
}
