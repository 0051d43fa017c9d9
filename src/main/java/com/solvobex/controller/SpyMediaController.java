/*
 * Tracks requested ("tobe") and applied ("now") microphone, camera and channel state for the spy
 * game, and pushes only the differences to LiveHandler. Room events such as entering a phase, a
 * speaker change, creating a room or leaving a seat set the requested values. They apply them at
 * once only when ycReady is true; otherwise onMediaConnect applies them once the media server
 * connects. updateChannel connects with the room's stored token and clears ycReady until the next
 * onMediaConnect. While the app is stopped, every update method returns without changing anything.
 */
package com.solvobex.controller;

import android.util.Log;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.SpyConst;
import com.solvobex.data.TokenInfo;
import com.solvobex.data.spy.SpyDataMgr;
import com.solvobex.data.spy.SpyRoomInfo;
import com.solvobex.live.LiveHandler;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.LogFile;

//调用YY频道初始化，开关及操作
public class SpyMediaController {

    /**
     * Created lazily by getInstance, without synchronization.
     */
    private static SpyMediaController _instance;

    /**
     * Requested state, written by the room event handlers and compared with the applied state by
     * the update methods.
     */
    public boolean tobeMicState = false;
    public boolean tobeCamState = false;
    public int tobeChannelType = 0;  //0=未启动, 1=公麦


    /**
     * Last state actually sent to LiveHandler. Because the update methods act only when requested
     * and applied differ, these must be cleared whenever the live side is torn down (onAppResume,
     * resetState), or a needed start would be skipped.
     */
    private boolean nowMicState = false;
    private boolean nowCamState = false;
    public int nowChannelType = 0;

    /**
     * Cleared by updateChannel and resetState; while false, handlers only record the requested
     * state.
     */
    private boolean ycReady = false; // 是否可以操作云通道。该变量，由onMediaConnect 方法维护。
    private boolean isAppStop = false;
    private SpyDataMgr spyDataMgr = null;


    public SpyMediaController() {
        spyDataMgr = SpyDataMgr.getInstance();
    }


    public boolean getCamState() {
        return nowCamState;
    }
    // 麦克风状态更新
    private void updateMicState() {
        // Returns without touching nowMicState, so the change stays pending.
        if (isAppStop) {
            return;
        }
        if (tobeMicState == nowMicState) {
            return;
        }
        // The state is recorded as applied before LiveHandler is called.
        nowMicState = tobeMicState;
        if (tobeMicState) {
            LiveHandler.getInstance().startMic();
        } else {
            LiveHandler.getInstance().stopMic();
        }
    }

    // 攝像頭狀態管理
    private void updateCamState() {
        if (isAppStop) {
            return;
        }
        if (tobeCamState == nowCamState) {
            return;
        }
        nowCamState = tobeCamState;
        if (tobeCamState) {

            // 人多的时候给低清模式
            if (SpyDataMgr.getInstance().roomPlayerNum > 8 &&
                    2 == SpyDataMgr.getInstance().gameRoomData.roomInfo.status) {
                LiveHandler.getInstance().setLowVideoQuality();
            } else {
                LiveHandler.getInstance().setMediumVideoQuality();
            }

            LiveHandler.getInstance().startCam();
        } else {
            LiveHandler.getInstance().stopCam();
            EventMgr.dispatch(EventMsg.LIVE_HIDE_CAM_PREVIEWS);
        }
    }
    private void updateChannel() {
        if (isAppStop) {
            return;
        }
        if (tobeChannelType == nowChannelType) {
            return;
        }
        // Until onMediaConnect fires for this new connection, handlers only record their requests.
        ycReady = false; // 标记当前频道切换中
        // Logs the previous channel type, since the assignment comes after.
        Log.d("solvobex","更新频道 updateChannel channelType:" + nowChannelType);
        nowChannelType = tobeChannelType;
        TokenInfo token = SpyDataMgr.getInstance().gameRoomData.tokenCom;
        LiveHandler.getInstance().connectLive(token);
    }

    /**
     * Forgets all applied state. If tobeChannelType is nonzero, nowChannelType 0 makes
     * updateChannel reconnect, and mic and camera are then reapplied by onMediaConnect. If it is
     * 0, nothing reconnects.
     */
    public void onAppResume() {
        isAppStop = false;
        nowMicState = false;
        nowCamState = false;
        nowChannelType = 0;
        updateChannel();
    }

    public void onAppStop() {
        isAppStop = true;
    }

    // 网络中断的时候调用，关闭摄像头
    public void onNetworkBad() {
        // The camera request is cleared even when not ready, so the camera stays off once the
        // connection returns.
        tobeCamState = false;
        if (ycReady) {
            updateCamState();
        }
    }

    // 多媒体服务器连接好
    public void onMediaConnect() {
        log("onMediaConnect");
        // The flag is set first so that later handler calls apply immediately, and then the
        // pending camera and mic requests are pushed.
        ycReady = true;
        updateCamState();
        updateMicState();
    }

    //设置房主公麦
    public void setOwnerToRole() {
        log("setOwnerToRole");
        // Accepted only in room status 0; any other status is logged and ignored.
        if (spyDataMgr.gameRoomData.roomInfo.status != 0) {
            Log.e("solvobex", "不是在游戏未开始阶段，收到了房主变更的请求");
            return;
        }
        tobeMicState = true;
        tobeCamState = true;
        if (ycReady) {
            updateCamState();
            updateMicState();
        }
    }

    //设置当前发言者的媒体状态，只有自己发言时开麦和摄像头
    public void setNowSpeak(int speakID) {
        log("setNowSpeak, speakID=" + speakID);
        // Any speaker other than the own uid turns both microphone and camera off.
        boolean isSelf = (speakID == AppGlobal.account.uid);
        tobeMicState = isSelf;
        tobeCamState = isSelf;
        if (ycReady) {
            updateCamState();
            updateMicState();
        }
    }

    //创建房间后开启麦克风和摄像头
    public void onCreateRoom() {
        log("onCreateRoom");
        tobeMicState = true;
        tobeCamState = true;
        if (ycReady) {
            updateCamState();
            updateMicState();
        }
    }

    public void onEnterRoom(int phase) {
        log("onEnterRoom, phase=" + phase + ", " + SpyConst.getPhaseStr(phase));
        setPhaseMedia(phase);
    }

    public void setPhaseMedia(int phase) {
        log("setPhaseMedia: " + phase +", " + SpyConst.getPhaseStr(phase));
        SpyRoomInfo roomInfo = spyDataMgr.gameRoomData;
        // In phases 0 and 5 the room creator gets mic and camera and announces itself as speaker.
        // Other players who pass checkInRoomPlay get mic only, and the rest get neither. Every
        // other phase turns both off.
        if (phase == 0 || 5 == phase) {
            if (AppGlobal.account.uid == roomInfo.roomInfo.createUid) {
                // 房主公麦模式
                tobeCamState = true;
                tobeMicState = true;
                EventMgr.dispatch(EventMsg.GAME_NOW_SPEAK, AppGlobal.account.uid);
            } else{
                // 其他玩家取决于是否在房内，在房内的都能说话
                if (spyDataMgr.checkInRoomPlay()) {
                    tobeMicState = true;
                    tobeCamState = false;
                } else {
                    // 在房外，不能说话，不能开摄像头
                    tobeCamState = false;
                    tobeMicState = false;
                }
            }
        } else {
            // 其他阶段，任何人都不能说话
            tobeCamState = false;
            tobeMicState = false;
        }
        if (ycReady) {
            updateCamState();
            updateMicState();
        }
    }

    // 房间逻辑上核定需要使用YY语音频道的时候，登陆频道
    public void loginYYClound() {
        log("请求是否要登陆欢聚云loginYYClound");
        // The first call picks the common channel when nothing was requested. The connect below
        // happens only when the target is at least 1 and differs from the applied type, so calls
        // after connecting do nothing.
        if (nowChannelType == 0 && tobeChannelType == 0) {
            tobeChannelType = SpyConst.CHANNEL_TYPE_COMMON; //更新为公麦频道
        }
        if (nowChannelType != tobeChannelType && tobeChannelType >= 1) {
            updateChannel();
        }
    }
    public void onTakePartGame() {
        log("onTakepartGame");
    }

    public void onLeavPos() {
        log("onLeavPos");
        // Here the mic is updated before the camera, the reverse of the other handlers.
        tobeCamState = false;
        tobeMicState = false;
        if (ycReady) {
            updateMicState();
            updateCamState();
        }
    }

    /**
     * Clears requested and applied state without calling LiveHandler, and leaves isAppStop
     * unchanged.
     */
    public void resetState() {
        tobeCamState = false;
        tobeMicState = false;
        nowCamState = false;
        nowMicState = false;
        tobeChannelType = 0;
        nowChannelType = 0;
        ycReady = false;
    }

    private void log(String msg) {
        // Sent both to Logcat and to LogFile, with the current ycReady appended.
        String logText = "设置卧底媒体状态, " + msg + ", 媒体服务器是否连接=" + ycReady;
        Log.d("solvobex", logText);
        LogFile.print(logText);
    }

    // ================================================================================
    // 单例
    public static SpyMediaController getInstance() {
        if (_instance == null) {
            _instance = new SpyMediaController();
        }
        return _instance;
    }

}
