/*
 * Tracks a wanted state and an applied state for the microphone, the camera and the media channel,
 * and sends only the differences to LiveHandler. Game events such as room creation, owner change,
 * phases, speaker turns and leaving a seat set the wanted flags, and those flags are applied only
 * while the media server is connected (ycReady). onMediaConnect then applies whatever is pending.
 * loginYYClound asks for channel 1, and updateChannel connects with the room token and clears
 * ycReady until the connection reports back. While the app is stopped, every update is skipped.
 */
package com.solvobex.controller.dixitController;

import android.util.Log;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.SpyConst;
import com.solvobex.data.TokenInfo;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.data.dixit.DixitRoomInfo;
import com.solvobex.live.LiveHandler;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.LogFile;

public class DixitMediaController
{
    /**
     * Wanted states written by the game hooks; nothing happens until an update method compares
     * them with the applied states.
     */
    public boolean tobeMicState;
    public boolean tobeCamState;
    public int  tobeChannelType; //0:不登录 >=1:登录

    /**
     * What LiveHandler was last told; zeroed on resume and reset so everything wanted is sent
     * again.
     */
    private boolean nowMicState;
    private boolean nowCamState;
    public int nowChannelType;
    /**
     * True from onMediaConnect until the next channel change or resetState.
     */
    private boolean ycReady;
    private boolean isAppStop;

    private DixitDataMgr dixitDataMgr;

    public DixitMediaController()
    {
        tobeMicState = false;
        tobeCamState = false;
        tobeChannelType = 0;
        nowMicState = false;
        nowCamState = false;
        nowChannelType = 0;
        ycReady = false;
        isAppStop = false;

        dixitDataMgr = DixitDataMgr.getInstance();
    }

    public boolean getCamState()
    {
        return nowCamState;
    }

    private void updateMicState()
    {
        if(isAppStop)
            return;

        // Equal states do nothing, so repeated hooks never restart the microphone.
        if(tobeMicState == nowMicState)
            return;
        nowMicState = tobeMicState;
        if(tobeMicState)
        {
            LiveHandler.getInstance().startMic();
        }
        else
            LiveHandler.getInstance().stopMic();
    }

    private void updateCamState()
    {
        if(isAppStop)
            return;

        if(tobeCamState == nowCamState)
            return;

        nowCamState = tobeCamState;
        if(tobeCamState)
        {
            // With more than 6 players and room status 2 the camera starts at low quality,
            // otherwise at medium; quality is set before startCam.
            if(DixitDataMgr.getInstance().roomPlayerNum > 6 && 2 == DixitDataMgr.getInstance().gameRoomData.status)
            {
                LiveHandler.getInstance().setLowVideoQuality();
            }
            else
                LiveHandler.getInstance().setMediumVideoQuality();
            LiveHandler.getInstance().startCam();
        }
        else
        {
            LiveHandler.getInstance().stopCam();
            EventMgr.dispatch(EventMsg.LIVE_HIDE_CAM_PREVIEWS);
        }
    }

    private void updateChannel()
    {
        if(isAppStop)
            return;

        if(tobeChannelType == nowChannelType)
            return;
        // The token comes from room data, so getToken must have finished first; nothing is applied
        // until onMediaConnect.
        ycReady = false;
        Log.d("solvobex", "更新频道 updateChannel channelType:"+nowChannelType);
        nowChannelType = tobeChannelType;
        TokenInfo token = DixitDataMgr.getInstance().gameRoomData.tokenCom;
        LiveHandler.getInstance().connectLive(token);
    }

    public void onAppResume()
    {
        this.isAppStop = false;
        // Forgetting the applied states makes the reconnect reapply them; for example, a wanted
        // channel of 1 against an applied 0 calls connectLive again.
        this.nowMicState = false;
        this.nowCamState = false;
        this.nowChannelType = 0;
        updateChannel();
    }

    public void onAppStop()
    {
        // Only blocks updates; the applied states stay until resume.
        this.isAppStop = true;
    }

    public void onNetworkBad()
    {
        // Turns off only the camera; the microphone is left alone.
        tobeCamState = false;
        if(ycReady)
            updateCamState();
    }

    //媒体服务器连接成功
    public void onMediaConnect()
    {
        log("onMediaConnect");
        ycReady = true;
        updateCamState();
        updateMicState();
    }
    //房主
    public void setOwnerToRole()
    {
        log("setOwnerToRole");
        // Accepted only while room status is 0; otherwise it logs an error and ignores the call.
        if(dixitDataMgr.gameRoomData.status != 0)
        {
            Log.e("solvobex", "不是在游戏未开始阶段，收到了房主变更的请求");
            return;
        }
        tobeMicState = true;
        tobeCamState = true;
        if(ycReady)
        {
            updateCamState();
            updateMicState();
        }
    }
    //发言人顺序发言时
    public void setDiscussSpeak()
    {
        tobeMicState = true;
        if(ycReady)
            updateMicState();
    }
    public void stopDiscussSpeak()
    {
        // Takes effect now when the media server is connected, else at the next update call.
        tobeMicState = false;
        if(ycReady)
            updateMicState();
    }
    public void setNowSpeak(int speakID)
    {
        log("setNowSpeak, speakID="+speakID);
        // The local user's speaking turn turns both microphone and camera on; anyone else's turn
        // turns both off.
        tobeMicState = (speakID == AppGlobal.account.uid);
        tobeCamState = tobeMicState;
        if(ycReady)
        {
            updateCamState();
            updateMicState();
        }
    }
    //创房时
    public void onCreateRoom()
    {
        log("onCreateRoom");
        tobeMicState = true;
        tobeCamState = true;
        if(ycReady)
        {
            updateCamState();
            updateMicState();
        }
    }
    //玩家进房间时
    public void onEnterRoom(int phase)
    {
        log("onEnterRoom, phase="+phase+", "+ SpyConst.getPhaseStr(phase));
        setPhaseMedia(phase);
    }
    //只言片语游戏，游戏阶段中设置麦克风状态
    public void setPhaseMedia(int phase)
    {
        log("setPhaseMedia: "+phase+", "+ SpyConst.getPhaseStr(phase));
        DixitRoomInfo roomInfo = dixitDataMgr.gameRoomData;
        if((phase == 0) || (10 == phase) )//游戏开始前
        {
            // The room creator turns on both and announces itself as the speaker; other users get
            // the microphone only when checkInRoomPlay is true, otherwise nothing.
            if(AppGlobal.account.uid == roomInfo.commonInfo.createUid)//房主
            {
                tobeCamState = true;
                tobeMicState = true;
                EventMgr.dispatch(EventMsg.GAME_NOW_SPEAK, AppGlobal.account.uid);
            }
            else
            {
                boolean isObserver = dixitDataMgr.checkInRoomPlay();
                if(isObserver)//玩家
                {
                    tobeMicState = true;//都要说话
                    tobeCamState = false;//仅有个别人开摄像头
                }
                else//观察者
                {
                    tobeCamState = false;
                    tobeMicState = false;
                }
            }
        }
        else if( (6 == phase))//讨论阶段
        {
            // In phase 6 only the current speaker changes state; everyone else keeps their
            // previous wanted flags.
            if (AppGlobal.account.uid == dixitDataMgr.gameRoomData.currentSayUid)//轮到自己说话
            {
                tobeCamState = true;
                tobeMicState = true;
                EventMgr.dispatch(EventMsg.GAME_NOW_SPEAK, dixitDataMgr.gameRoomData.currentSayUid);
            }
        }
        else//游戏开始后
        {
            tobeCamState = false;
            tobeMicState = false;
        }
        if(ycReady)
        {
            updateCamState();
            updateMicState();
        }
    }

    public void loginYYClound()
    {
        log("请求是否要登陆欢聚云loginYYClound");
        // From a fully idle state (0 and 0) this asks for channel 1, so only the first call
        // connects and later calls do nothing.
        if(nowChannelType == 0 && tobeChannelType == 0)
            tobeChannelType = 1;
        if(nowChannelType != tobeChannelType && tobeChannelType >= 1)
            updateChannel();
    }

    public void onTakePartGame()
    {
        log("onTakepartGame");
    }

    public void onLeavPos()
    {
        log("onLeavPos");
        tobeCamState = false;
        tobeMicState = false;
        if(ycReady)
        {
            // Leaving a seat turns both off.
            updateMicState();
            updateCamState();
        }
    }

    public void resetState()
    {
        // Clears all state without calling LiveHandler and leaves isAppStop as it is.
        tobeCamState = false;
        tobeMicState = false;
        nowCamState = false;
        nowMicState = false;
        tobeChannelType = 0;
        nowChannelType = 0;
        ycReady = false;
    }

    private void log(String msg)
    {
        // Each line is tagged with the connection state and goes to both logcat and the log file.
        msg = "设置只言片语媒体状态, "+msg+", 媒体服务器是否连接="+ycReady;
        Log.d("solvobex", msg);
        LogFile.print(msg);
    }

    private static DixitMediaController _instance;
    public static DixitMediaController getInstance()
    {
        if(_instance == null)
        {
            // Created on first use; the constructor caches the DixitDataMgr instance.
            _instance = new DixitMediaController();
        }
        return _instance;
    }
}
