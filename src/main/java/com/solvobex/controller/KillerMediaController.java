/*
 * Tracks target (tobe) and applied (now) states for the local microphone, camera and live channel
 * in the killer game, and pushes any difference to LiveHandler. Game events set the targets: room
 * creation or entry, phase changes, speaker turns and owner changes. Mic and camera targets are
 * applied only while ycReady is true. updateChannel clears ycReady when it connects a new channel,
 * and onMediaConnect sets it again. While isAppStop is set, every update returns early.
 */
package com.solvobex.controller;

import android.util.Log;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.KillerGameRoomConst;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.RoomInfo;
import com.solvobex.data.TokenInfo;
import com.solvobex.live.LiveHandler;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.LogFile;
import com.solvobex.utils.UIHandler;
import com.solvobex.utils.UIUtil;

public class KillerMediaController {
	private static KillerMediaController _instance = null;

	//目标状态与当前状态
	public boolean tobeMicState=false;
	public boolean tobeCamState=false;
	private  boolean nowMicState=false;
	private  boolean nowCamState=false;

	public boolean getCamState(){return nowCamState;}

    /**
     * Calls startMic or stopMic only when the target differs from the applied state, so repeated
     * calls with the same target do nothing.
     */
    private void updateMicState(){
    	if(isAppStop)return;
    if(tobeMicState!=nowMicState){
        nowMicState=tobeMicState;
        if(tobeMicState){
			LiveHandler.getInstance().startMic();
		}
		else{
			LiveHandler.getInstance().stopMic();
		}
    }
    }
    private void updateCamState(){
    	if(isAppStop)return;
    if(tobeCamState!=nowCamState){
        nowCamState=tobeCamState;
        if(tobeCamState){
			LiveHandler.getInstance().startCam();
		}
		else{
			LiveHandler.getInstance().stopCam();
		}
    }
    }
	private void updateChannel(){
		if(isAppStop)return;
		// A nowChannelType above 0 means a channel is joined; it is left and pending video views
		// are cleared before the new token connects.
		if(tobeChannelType!=nowChannelType){
			// Mic and camera updates now wait until onMediaConnect reports the new channel.
			ycReady=false;
			if(nowChannelType>0){
				LiveHandler.getInstance().changeYYClound();
				VideoViewController.getInstance().clearViewTask();
			}
			nowChannelType=tobeChannelType;
			TokenInfo token;
			String cName;
			//频道类型：1 普通，2 杀手，3 警察
			if(nowChannelType==KillerGameRoomConst.CHANNEL_TYPE_KILLER){
				token=GameRoomDataMgr.getInstance().gameRoomData.tokenKiller;
				cName="杀手频道";
			}else
			if(nowChannelType==KillerGameRoomConst.CHANNEL_TYPE_COP){
				token=GameRoomDataMgr.getInstance().gameRoomData.tokenCop;
				cName="警察频道";
			}else {
				token = GameRoomDataMgr.getInstance().gameRoomData.tokenCom;
				cName="普通频道";
			}
			UIUtil.addDebugInfo("更新频道，当前频道为:"+nowChannelType+" ("+cName+")");
			LiveHandler.getInstance().connectLive(token);
		}
	}

	public int tobeChannelType=0;//频道类型
	public int nowChannelType=0;//当前的频道类型
	private boolean ycReady=false;//媒体服务器是否连接
	public void onAppResume(){
		log("onAppResume");
		isAppStop=false;
		// Zeroing the applied states makes the channel be connected again from scratch, and the
		// following onMediaConnect restarts mic and camera to match their targets.
		nowMicState=false;
		nowCamState=false;
		nowChannelType=0;
		updateChannel();
	}
	private boolean isAppStop=false;
	public void onAppStop(){
		log("onAppStop");
		isAppStop=true;
	}
	public void onMediaConnect(){
		log("onMediaConnect");
		ycReady=true;
		updateCamState();
		updateMicState();
	}
	public void setOwnerToRole() {
		log("setOwnerToRole");
		RoomInfo roomInfo = GameRoomDataMgr.getInstance().gameRoomData;
		// Only room status 0 or 1 is accepted; any other status is logged and ignored.
		if (roomInfo.roomInfo.status != 0 && roomInfo.roomInfo.status != 1) {
			Log.e("solvobex", "不是在游戏未开始阶段，收到了房主变更的请求");
			return;
		}
		tobeMicState = true;
		tobeCamState = true;
		tobeChannelType = KillerGameRoomConst.CHANNEL_TYPE_COMMON;
		//同步状态
		if(ycReady){
			updateCamState();
			updateMicState();
		}
	}
	public void onNetworkBad(){
		//网络差，关闭摄像头
		tobeCamState=false;
		if(ycReady){
			updateCamState();
		}
	}
	//设置当前发言人(轮到那个玩家发言,如果是自己，就用自己的视频和音频，如果是他人，就用他人的视频和音频)
	public void setNowSpeak(int speakID) {
		log("setNowSpeak, speakID="+speakID);
		//以传入的speakID来设置自己是否处于发言位
		boolean isSpeaking=false;
		// Compares the ID with our own uid: on our own turn both mic and camera open, and on
		// anyone else's turn both close.
		if(speakID==AppGlobal.account.uid){
			isSpeaking=true;
		}
		tobeMicState=isSpeaking;
		tobeCamState=isSpeaking;
		//同步状态
		if(ycReady){
			updateCamState();
			updateMicState();
		}
	}

	public void onCreateRoom(){
		log("onCreateRoom");
		tobeChannelType=KillerGameRoomConst.CHANNEL_TYPE_COMMON;//进入公共频道
		tobeMicState=true;
		tobeCamState=true;
		//同步状态
		if(ycReady){
			updateCamState();
			updateMicState();
		}
	}

	public void onEnterRoom(int phase) {
		log("onEnterRoom, phase="+phase+", "+KillerGameRoomConst.getPhaseStr(phase));
		setPhaseMedia(phase);
	}

	//杀手游戏切频道
	public void setPhaseChannel(int phase){
		log("stPhaseChannel phase="+phase+", "+KillerGameRoomConst.getPhaseStr(phase));
		// Only in phase 2 does career choose the channel: career 2 goes to the killer channel, 3
		// to the cop channel, and others stay on the common one.
		if(2==phase){
			//杀手游戏只有标记游戏杀手杀人没有开始的时候才切到杀手频道
			int myCareer=GameRoomDataMgr.getInstance().gameRoomData.getPlayerCareer(AppGlobal.account.uid);
			if(2==myCareer) {
				tobeChannelType=KillerGameRoomConst.CHANNEL_TYPE_KILLER;
			}else
			if(3==myCareer){
				tobeChannelType=KillerGameRoomConst.CHANNEL_TYPE_COP;
			}else{
				//其他角色还是停留在公共频道
				tobeChannelType=KillerGameRoomConst.CHANNEL_TYPE_COMMON;
			}
		}else{
			//其他阶段都回归到公共频道
			tobeChannelType=KillerGameRoomConst.CHANNEL_TYPE_COMMON;
		}
		// There is no ycReady check here; updateChannel clears ycReady itself while it reconnects.
		updateChannel();
	}
	//根据杀手游戏当前阶段设置媒体状态
	public void setPhaseMedia(int phase){
		log("setKillerPhaseMedia: "+phase+", "+KillerGameRoomConst.getPhaseStr(phase));
		boolean isHalf=false;
		RoomInfo roomInfo = GameRoomDataMgr.getInstance().gameRoomData;
		if(2==phase){
			int myCareer=roomInfo.getPlayerCareer(AppGlobal.account.uid);
			if(2==myCareer){
				tobeCamState=true;
				tobeMicState=true;
			}else
			if(3==myCareer){
				tobeCamState=true;
				tobeMicState=true;
			}else{
				//普通玩家的话就闭麦闭视频
				tobeCamState=false;
				tobeMicState=false;
			}
		}else
		if(0==phase||12==phase){
			if(AppGlobal.account.uid==roomInfo.roomInfo.createUid){
				//是房主自己的话，开麦开视频，并显示此玩家为发言人
				tobeCamState=true;
				tobeMicState=true;
				//通知此人为当前发言人
				EventMgr.dispatch(EventMsg.GAME_NOW_SPEAK,AppGlobal.account.uid);
			}else
			if(roomInfo.checkInRoomPlay()){
				//开麦闭视频
				tobeCamState=false;
				tobeMicState=true;
			}else {
				//作为观众，应当闭麦闭视频
				tobeCamState=false;
				tobeMicState=false;
			}
		}else{
			// Any phase other than 2, 0 or 12 turns both mic and camera off.
			tobeCamState=false;
			tobeMicState=false;
		}
		//同步状态
		if(ycReady){
			updateCamState();
			updateMicState();
		}
		if(isHalf){
			//麦上玩家半麦
			UIHandler.disPatchMsg(UIHandler.gameRoomHandler,KillerGameRoomConst.UI_EVENT_CAM_VIEW_HALF);
		}else{
			UIHandler.disPatchMsg(UIHandler.gameRoomHandler,KillerGameRoomConst.UI_EVENT_CAM_VIEW_RECOVER);
		}
	}
	//请求杀手登陆频道
	public void loginYYClound(){
		log("请求是否要登陆欢聚云loginYYClound");
		// With no channel joined or requested, the common channel is chosen so the first call
		// always joins one.
		if(nowChannelType==0&&tobeChannelType==0){
			tobeChannelType=KillerGameRoomConst.CHANNEL_TYPE_COMMON;//进频道
		}
		if(nowChannelType!=tobeChannelType&&tobeChannelType>=1){
			updateChannel();
		}
	}
	//主玩家前往游戏
	public void onTakePartGame(){
		log("onTakepartGame");
	}
	//主玩家离开麦位
	public void onLeavPos(){
		log("onLeavPos");
		tobeCamState=false;
		tobeMicState=false;
		if(ycReady){
			updateMicState();
			updateCamState();
		}
	}
	//设置视频发言人
	public void updateSpeakID2(int uid){
		AppGlobal.videoHandler.setSpeakID(uid, 2);
	}
	//重置杀手游戏媒体控制器
	public void resetState() {
		// ycReady is cleared as well, so after a reset no mic or camera change is applied until
		// onMediaConnect.
		tobeCamState=false;
		tobeMicState=false;
		nowMicState=false;
		nowCamState=false;
		tobeChannelType=0;
		nowChannelType=0;
		ycReady=false;
	}
	private void log(String msg){
		// Every log line carries ycReady, because that flag decides whether a target change takes
		// effect.
		msg="设置媒体状态, "+msg+", 媒体服务器是否连接="+ycReady;
		Log.d("solvobex", msg);
		LogFile.print(msg);
	}
	public static KillerMediaController getInstance() {
		if (_instance == null) {
			_instance = new KillerMediaController();
		}
		return _instance;
	}
}
