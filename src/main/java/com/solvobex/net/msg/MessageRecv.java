/*
 * Receives decoded server replies and notices and applies each one to local game, social and
 * account state, then tells the rest of the app through EventMgr events or UIHandler messages. The
 * constructor calls regProto once per message number; regProto binds that number to the parseFrom
 * method of the matching Killer nested class and to a handler named after the class. Handlers fall
 * into groups: login and account, the killer game room, friends and rankings, the spy game, and a
 * common-room mode whose data lives in the Dixit managers. Game state is shared through singleton
 * data managers and AppGlobal. Three flags in this object remember, per mode, whether the next
 * status notice starts a new game.
 */
package com.solvobex.net.msg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.ChatTypes;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.KillerGameRoomConst;
import com.solvobex.consts.SpyConst;
import com.solvobex.controller.AppController;
import com.solvobex.controller.KillerMediaController;
import com.solvobex.controller.KillerReportController;
import com.solvobex.controller.KillerRoomController;
import com.solvobex.controller.KillerWatchManController;
import com.solvobex.controller.SpyMediaController;
import com.solvobex.controller.SpyReportController;
import com.solvobex.controller.SpyRoomController;
import com.solvobex.controller.VideoViewController;
import com.solvobex.controller.dixitController.DixitMediaController;
import com.solvobex.controller.dixitController.DixitReportController;
import com.solvobex.controller.dixitController.DixitRoomController;
import com.solvobex.data.AppInfo;
import com.solvobex.data.BaseSchoolMsg;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.RelationInfo;
import com.solvobex.data.RelationMsgInfo;
import com.solvobex.data.RoomInfo;
import com.solvobex.data.RoomListInfo;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.data.dixit.DixitRoomInfo;
import com.solvobex.data.dixit.MsgCard;
import com.solvobex.data.dixit.MsgDixitUser;
import com.solvobex.data.dixit.MsgOpCard;
import com.solvobex.data.dixit.MsgUserRoom;
import com.solvobex.data.spy.SpyDataMgr;
import com.solvobex.data.spy.SpyRoomInfo;
import com.solvobex.net.ErrorCode;
import com.solvobex.net.GameSocketMgr;
import com.solvobex.net.nano.Killer;
import com.solvobex.net.nano.ProtoBfMap;
import com.solvobex.ui.homesearch.data.SearchResultUser;
import com.solvobex.ui.infopage.data.FansRankInfo;
import com.solvobex.ui.infopage.data.FansRankInfos;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.LogFile;
import com.solvobex.utils.NetMonitorUtil;
import com.solvobex.utils.ReflectHelper;
import com.solvobex.utils.UIHandler;
import com.solvobex.utils.UIUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class MessageRecv
{
	/**
	 * Maps each handler name to the message number that claimed it, so regProto can refuse a
	 * second message with the same handler name.
	 */
	private HashMap<String,Integer> funcNameMap = new HashMap<String,Integer>();
	/**
	 * Starts true and is cleared by the first killer status notice; status 12 and smsg_leave_room
	 * set it again, so the next notice logs a separator and resets NetMonitorUtil.isReported.
	 */
	private boolean isNewGame=true;
	/**
	 * Spy counterpart of isNewGame, cleared by the first spy status notice and set again by status
	 * 12 or the 18012 leave reply.
	 */
	private boolean isNewSpyGame=true;
	/**
	 * Common-room counterpart of isNewGame, cleared by the first dixit status notice and set again
	 * by status 12 or the 19012 leave reply.
	 */
	private boolean isNewDixitGame=true;
	/**
	 * Every regProto call registers one incoming message number. Numbers that reuse a message
	 * class already taken by another number (smsg_start_game for 12002, 18002 and 19002) pass
	 * true, so their handlers get a _number suffix and stay unique in funcNameMap.
	 */
	public MessageRecv()
	{
		//注册类
		regProto( 10000, "smsg_login",false);
		regProto( 10001, "smsg_logout",false);
		regProto( 10002, "smsg_heart",false);
		regProto( 10003, "smsg_storage_token",false);
		regProto( 11000, "smsg_chat",false);
		regProto( 10004, "smsg_live_token",false);
		regProto( 12000, "smsg_create_room",false);
		regProto( 12001, "smsg_enter_room",false);
		regProto( 12002, "smsg_start_game",false);
		regProto( 12003, "smsg_req_pos",false);
		regProto( 12004, "smsg_vote",false);
		regProto( 12005, "smsg_vote_records",false);
		regProto( 12006, "smsg_valid_notice",false);
		regProto( 12007, "smsg_dead_notice",false);
		regProto( 12008, "smsg_status_notice",false);
		regProto( 12009, "smsg_say_notice",false);
		regProto( 12010, "smsg_result_notice",false);
		regProto( 12011, "smsg_guest_notice",false);	
		regProto( 12012, "smsg_leave_room",false);
		regProto( 12013, "smsg_match",false);
		regProto( 12014, "smsg_skip",false);
		regProto( 12016, "smsg_career_notice",false);
		regProto( 12017, "smsg_online_notice",false);
		regProto( 12018, "smsg_invite",false);
		regProto( 12019, "smsg_response_invite",false);
		regProto( 12020, "smsg_help",false);
		regProto( 12021, "smsg_response_help",false);
		
		regProto( 12022, "smsg_leave_pos",false);
		regProto( 12023, "smsg_close_room",false);
		regProto( 12024, "smsg_owner_change",false);
		
		regProto( 12025, "smsg_rooms",false);
		regProto( 12026, "smsg_match_end",false);
		regProto( 12027, "smsg_apply_list",false);
		
		regProto( 12028, "smsg_apply_pos",false);
		regProto( 12029, "smsg_response_apply_pos",false);
		regProto( 12030, "smsg_donate_list",false);
		regProto( 12031, "smsg_cancel_match",false);
		regProto( 12032, "smsg_pos_update",false);
		regProto( 12033, "smsg_dead_leave",false);
		regProto( 12034, "smsg_kick",false);
		regProto( 12035, "smsg_ctrl_pass_invite",false);
		regProto( 12037, "smsg_kill_self",false);
		
		regProto( 13000, "smsg_user_info",false);
		regProto( 13001,"smsg_set_user_info",false);
		
		regProto( 14003,"smsg_base_exchange",false);		
		//关注		
	    regProto( 15001,"smsg_followings",false);
	    regProto( 15002,"smsg_fans",false);
	    regProto( 15003,"smsg_friends",false);
	    regProto( 15004,"smsg_add_follow",false);
	    regProto( 15005,"smsg_del_follow",false);
	    regProto( 15006,"smsg_add_friend",false);
	    regProto( 15008,"smsg_add_friend_notice",false);
	    regProto( 15009,"smsg_response_add_friend",false);
	    regProto( 15011,"smsg_friend_change_notice",false);
	    regProto( 15012,"smsg_del_friend",false);
		
	    regProto( 16000,"smsg_search_user",false);
	    regProto( 17000,"smsg_user_donate_rank",false);
	    
	    regProto( 17001,"smsg_career_rank",false);
	    regProto( 17002,"smsg_school_rank",false);
	    regProto( 17003,"smsg_activity_rank",false);
	    
	    regProto( 13002,"smsg_set_school",false);
	    regProto( 13003,"smsg_send_charm_heart",false);
	    
	    regProto( 13004,"smsg_base_school",false);
	    
		regProto( 13005,"smsg_sync_player_attr",false);
		//---------------------谁是卧底协议请求------------------------------
		regProto( 18000, "smsg_create_spy_room",false);
		regProto( 18001, "smsg_enter_spy_room",false);
		// With sameStruct true the handler name becomes smsg_start_game_18002, so it does not
		// clash with smsg_start_game registered for 12002.
		regProto( 18002, "smsg_start_game",true);
		regProto( 18003, "smsg_req_spy_pos",false);
		regProto( 18004, "smsg_vote",true);
		regProto( 18005, "smsg_vote_records",true);
		regProto( 18007, "smsg_spy_dead_notice",false);
		regProto( 18008, "smsg_spy_status_notice",false);
		regProto( 18009, "smsg_say_notice",true);
		regProto( 18010, "smsg_result_spy_notice",false);
		regProto( 18011, "smsg_guest_notice",true);	
		regProto( 18012, "smsg_leave_room",true);
		regProto( 18014, "smsg_skip",true);
		regProto( 18016, "smsg_spy_keywords_notice",false);
		regProto( 18017, "smsg_online_notice",true);
		regProto( 18022, "smsg_leave_pos",true);
		regProto( 18023, "smsg_close_room",true);
		regProto( 18024, "smsg_owner_change",true);
		
		regProto( 18032, "smsg_pos_update",true);
		regProto( 18033, "smsg_dead_leave",true);
		regProto( 18035, "smsg_ctrl_pass_invite",true);
		
		//------------------------休闲模式协议
		regProto( 19000, "smsg_create_common_room",false);
		regProto( 19001, "smsg_enter_common_room",false);
		regProto( 19002, "smsg_start_game",true);
		regProto( 19003, "smsg_req_common_pos",false);
		
		regProto( 19009, "smsg_say_notice",true);
		
		regProto( 19011, "smsg_guest_notice",true);	
		regProto( 19012, "smsg_leave_room",true);	
		
		regProto( 19017, "smsg_online_notice",true);
		regProto( 19022, "smsg_leave_pos",true);
		
		regProto( 19023, "smsg_close_room",true);
		regProto( 19024, "smsg_owner_change",true);
		regProto( 19032, "smsg_pos_update",true);
		

		regProto( 19034, "smsg_kick",true);
		
		//---------------------只言片语协议请求------------------------------
		regProto( 19100, "smsg_dixit_room_info",false);
		regProto( 19116, "smsg_personal_notice",false);
		regProto( 19102, "smsg_describer_option",false);
		
		regProto( 19117, "smsg_desk_card_notice",false);
		regProto( 19118, "smsg_dixit_status_notice",false);
		regProto( 19119, "smsg_skip",true);
		regProto( 19120, "smsg_result_dixit_notice",false);
		regProto( 19121, "smsg_dixit_round_result_notice",false);
	}
	
	/**
	 * Binds one message number to a parser and a handler. Class lookup errors are only logged, but
	 * a duplicate handler name throws RuntimeException from the constructor.
	 */
	private void regProto(int msgNo,String className,boolean sameStruct)
	{
		try
		{
			// Nested classes are named with a dollar sign. For example, className smsg_vote loads
			// com.solvobex.net.nano.Killer$smsg_vote.
			Class<?> cMsg = Class.forName("com.solvobex.net.nano.Killer$"+className);			
			// The static parseFrom(byte[]) of the nano message class is what ProtoBfMap gets for
			// this number.
			Method method =cMsg.getMethod("parseFrom", byte[].class);			
			// The parser is registered before the duplicate-name check below. A rejected handler
			// name therefore still leaves this number's parse method registered.
			ProtoBfMap.regMessageMethod(msgNo, method);		
			//注意，这里不支持相同名字的协议回调方法
			String handlerName=className;
			// For example, smsg_vote with msgNo 18004 and sameStruct true gives handler name
			// smsg_vote_18004. With false it stays smsg_vote.
			if(sameStruct)
			{
				handlerName=className+"_"+msgNo;
			}
			Integer registeredMsgNo = funcNameMap.get(handlerName); 
			// A non-null entry means an earlier message already owns this handler name. Two
			// numbers would otherwise feed the same method.
			if(registeredMsgNo!=null)
			{
				// RuntimeException is not caught by the two catch blocks below, so it leaves
				// regProto and the constructor.
				throw new RuntimeException("注册协议回调方法("+handlerName+")有误, 已经注册在"+msgNo+"协议中");
			}
			funcNameMap.put(handlerName, msgNo);
			
			// The handler is passed only as a string, and the methods below are named to match
			// these strings. A renamed method must also have its registration name changed.
			EventMgr.reg(msgNo, this, handlerName);
		} catch (ClassNotFoundException e)
		{
			// A missing class is logged and that number simply gets no handler. The remaining
			// registrations still run.
			e.printStackTrace();
			Log.e("solvobex","注册协议错误，Killer文件没有"+className+"的协议");
		} catch (NoSuchMethodException e)
		{
			e.printStackTrace();
			Log.e("solvobex","注册协议错误，className没有parseFrom()的方法");
		}
	}
	/**
	 * Sends a heartbeat at once, whatever the login code, then reports the code to listeners
	 * through GAME_LOGIN_BACK.
	 */
	private void smsg_login(MessageNano msg)
	{
		Killer.smsg_login m=(Killer.smsg_login)msg;
		MessageSend.getInstance().s10002SendHearBeat();
		Log.i("solvobex","登陆协议返回，code="+m.code);
		if(m.code!=0)
		{
			// Non-zero codes are logged through ErrorCode before being dispatched.
			ErrorCode.printError(m.code);
		}
		
		EventMgr.dispatch(EventMsg.GAME_LOGIN_BACK,m.code);
	}
	
	/**
	 * Stops the socket first, then shows an alert with no cancel button. Its only button calls
	 * reLogin by name.
	 */
	private void smsg_logout(MessageNano msg)
	{
		Killer.smsg_logout m=(Killer.smsg_logout)msg;
		GameSocketMgr.getInstance().stop();
		String okBtnStr= UIUtil.getString(R.string.logout_relogin_btn);
		String msgStr= UIUtil.getString(R.string.logout_relogin);
		// Codes 34, 36, 37 and 38 each pick their own message string. Any other code keeps the
		// default relogin text.
		if(34==m.code)
			msgStr= UIUtil.getString(R.string.logout_relogin_al1);
		else if(36==m.code)
			msgStr= UIUtil.getString(R.string.logout_relogin_al2);
		else if(37==m.code)
		{
			msgStr= UIUtil.getString(R.string.logout_relogin_al3);
		}
		else if(38==m.code)
		{
			msgStr= UIUtil.getString(R.string.logout_relogin_al4);
		}
		
		// The string reLogin names the private method below. The alert is attached to the current
		// activity from AppGlobal.
		UIUtil.showAlertNoCancel("", msgStr, okBtnStr, AppGlobal.appCurActivity, this, "reLogin");
	}
	
	/**
	 * Called only through the logout alert's button. It hands the current activity to
	 * AppController to log in again.
	 */
	private void reLogin()
	{
		AppController.getInstance().reLogin(AppGlobal.appCurActivity);
	}
	
	
	/**
	 * Measures round-trip time and records the server clock.
	 */
	private void smsg_heart(MessageNano msg)
	{
		Killer.smsg_heart m = (Killer.smsg_heart)msg;
        // A pingSentMS of zero or less means no ping timestamp is pending, so no round trip is
        // measured.
        if(AppGlobal.pingSentMS>0)
		{
        	// For example, pingSentMS 5000 and a current time of 5120 store 120 ms in pingRecvMS
        	// before the PING event fires.
        	AppGlobal.pingRecvMS=System.currentTimeMillis()-AppGlobal.pingSentMS;
        	EventMgr.dispatch(EventMsg.PING);
		}
        // serverTime is updated on every heartbeat. The killer status and match handlers add their
        // countdowns to it.
        AppGlobal.serverTime =m.serverTime;
	}		
	
	
	
	/**
	 * Keeps the storage token only on code 0. TOKEN_STORAGE_BACK fires with the code either way.
	 */
	private void smsg_storage_token(MessageNano msg)
	{
		Killer.smsg_storage_token m=(Killer.smsg_storage_token)msg;
		if(m.code==0)
		{
			AppGlobal.tokenStorage=m.token;
		}else
		{
			ErrorCode.printError(m.code);
		}
		EventMgr.dispatch(EventMsg.TOKEN_STORAGE_BACK,m.code);
	}

	/**
	 * Routes the room token to the data manager of the current game type.
	 */
	private void smsg_live_token(MessageNano msg)
	{
		Killer.smsg_live_token m=(Killer.smsg_live_token)msg;
		if(m.code==0)
		{
			// Only the killer branch also stores killer and police tokens. The other types store
			// just the room token.
			switch(AppGlobal.gameType)
			{
				case killer:
					GameRoomDataMgr.getInstance().gameRoomData.setTokenCom(m.roomToken); //房间token
					GameRoomDataMgr.getInstance().gameRoomData.setTokenKiller(m.killerToken); //杀手token
					GameRoomDataMgr.getInstance().gameRoomData.setTokenCop(m.policeToken);   //警察token
					KillerRoomController.getInstance().onTokenGeted(m.code);
					break;
				case spy:
					SpyDataMgr.getInstance().gameRoomData.setTokenCom(m.roomToken); //房间token
					SpyRoomController.getInstance().onTokenGeted(m.code);
					break;
				case dixit:
					DixitDataMgr.getInstance().gameRoomData.setTokenCom(m.roomToken); //房间token
					DixitRoomController.getInstance().onTokenGeted(m.code);
					break;	
				// For an unlisted game type no token is stored and no controller is told. The
				// event below still fires.
				default:
					break;
			}
					
		}else
		{
			// On failure a login tip is shown; the GAME_GETED_ROOM_TOKEN dispatch below still
			// carries the error code.
			ErrorCode.printError(m.code);
			UIUtil.showTips(UIUtil.getString(R.string.abc_tips_login1));
		}
		EventMgr.dispatch(EventMsg.GAME_GETED_ROOM_TOKEN,m.code);
	}
	
	/**
	 * Unlike most handlers, this one takes the concrete smsg_chat type rather than MessageNano.
	 */
	private void smsg_chat(Killer.smsg_chat msg)
	{
		//好友消息处理
		if(msg.msgType==6)
		{
			// msgType 6 is copied into the friend message store before the general chat event.
			addFriendMsg(msg);
		}
		else if(msg.msgType==ChatTypes.MSG_SEND_GIFT)
		{
			// Gift messages get their own GIFT_GET_MSG event. CHAT_GET_MSG below is still
			// dispatched for every type.
			EventMgr.dispatch(EventMsg.GIFT_GET_MSG,msg);
		}
		EventMgr.dispatch(EventMsg.CHAT_GET_MSG,msg);
	}
	
	/**
	 * Copies sender, receiver, text and avatars into a RelationMsgInfo. It then stores the copy
	 * and announces it with FRIEND_GET_CHAT_MSG.
	 */
	private void addFriendMsg(Killer.smsg_chat msg)
	{
		//好友消息
		RelationMsgInfo relationMsgInfo=RelationMsgInfo.create();
		relationMsgInfo.uid=msg.uid;
		relationMsgInfo.nick=msg.nick;
		relationMsgInfo.toNick=msg.toNick;
		relationMsgInfo.msg = msg.content;
		relationMsgInfo.headUrl = msg.headUrl;
		relationMsgInfo.toHeadUrl = msg.toHeadUrl;
		
		RelationMsgInfo.addFriendMsg(relationMsgInfo);
		EventMgr.dispatch(EventMsg.FRIEND_GET_CHAT_MSG,relationMsgInfo);
	}
	/**
	 * Code 0 means this client created the room. A non-zero code that still carries a room is
	 * answered by sending a 12001 join for that room.
	 */
	private void smsg_create_room(MessageNano msg)
	{
		Killer.smsg_create_room m = (Killer.smsg_create_room)msg;
		Log.d("solvobex", "创建房间协议返回，code="+m.code);
		// On success the room info is stored before the token is requested and media is set up.
		if(m.code==0)
		{
			GameRoomDataMgr.getInstance().gameRoomData.updateRoomInfo(m.room);
			KillerRoomController.getInstance().getToken();
			KillerMediaController.getInstance().onCreateRoom();
		}
		else if(m.room!=null)
		{
			// The room is stored and its id kept as joinRoomID before the join request is sent.
			GameRoomDataMgr.getInstance().gameRoomData.updateRoomInfo(m.room);
			KillerRoomController.getInstance().joinRoomID=m.room.roomId;
			MessageSend.getInstance().s12001JoinRoom(m.room.roomId);
		}
		else
		{
			Log.w("solvobex",UIUtil.getString(R.string.abc_tips_login_create_w)+"eCode="+m.code);
		}
		// The room-info UI refresh runs whenever a room is present, whether creation succeeded or
		// not.
		if(m.room!=null)
		{
			//updateUI
			UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_ROOM_INFO_CHG);
		}
	}
	/**
	 * Code 0 loads the room, requests a token and starts media for the room's status. Code 3 with
	 * a room sends another join for that room id and also reports failure.
	 */
	private void smsg_enter_room(MessageNano msg)
	{
		Killer.smsg_enter_room m = (Killer.smsg_enter_room)msg;
		Log.d("solvobex", "进入房间协议返回，code="+m.code);
		if(m.code== 0)
		{
			GameRoomDataMgr.getInstance().gameRoomData.updateRoomInfo(m.room);
			UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_ROOM_INFO_CHG);
			KillerRoomController.getInstance().getToken();//获取token
			KillerMediaController.getInstance().onEnterRoom(m.room.status);
			
			// When room.status is 5, the room's currentSayUid goes to the media controller and to
			// GAME_NOW_SPEAK listeners, so a client joining at this point knows who is speaking.
			if(5== m.room.status)
			{
				KillerMediaController.getInstance().setNowSpeak(m.room.currentSayUid);
				EventMgr.dispatch(EventMsg.GAME_NOW_SPEAK, m.room.currentSayUid);
			}
			EventMgr.dispatch(EventMsg.GAME_ROOM_ENTER_SUC);
		}
		else if(3==m.code&&m.room!=null)
		{
			// Code 3 with a room: the room is stored and a join is sent again.
			// GAME_ROOM_ENTER_FAIL is still dispatched for this attempt.
			GameRoomDataMgr.getInstance().gameRoomData.updateRoomInfo(m.room);			
			KillerRoomController.getInstance().joinRoomID=m.room.roomId;
			MessageSend.getInstance().s12001JoinRoom(m.room.roomId);
			EventMgr.dispatch(EventMsg.GAME_ROOM_ENTER_FAIL);
		}
		else
		{
			// Any other code, or code 3 with no room, only reports failure and logs the error.
			EventMgr.dispatch(EventMsg.GAME_ROOM_ENTER_FAIL);
			Log.w("solvobex",UIUtil.getString(R.string.abc_tips_login_create_w1));
			ErrorCode.printError(m.code);
		}		
	}
	
	
	/**
	 * Only failures are acted on: the code is logged through ErrorCode. Success produces no state
	 * change here.
	 */
	private void smsg_start_game(MessageNano msg)
	{
		Killer.smsg_start_game start_game = (Killer.smsg_start_game)msg;
		if(start_game.code!= 0)
		{
			ErrorCode.printError(start_game.code);
		}
	}
	
	/**
	 * Updates one seat, but only for code 0 on the room this client is in. Anything else,
	 * including a reply for another room, is shown as an error tip.
	 */
	private void smsg_req_pos(MessageNano msg)
	{
		Killer.smsg_req_pos m = (Killer.smsg_req_pos)msg;
		RoomInfo roomInfo =GameRoomDataMgr.getInstance().gameRoomData;
		if(m.code== 0 && roomInfo.roomID==m.roomId)
		{			
			// A seat update with uid 0 empties the seat. If that seat held this client's own uid,
			// voice capture stops before the player list changes.
			if(m.killer.uid==0&&roomInfo.getPlayerIDByPos(m.killer.pos)==AppGlobal.account.uid)
			{
				//人为离开自己的位子,停止采集声音
				KillerMediaController.getInstance().onLeavPos();
			}
			
			// The seat is updated before the self check below, so media joins the game only after
			// the new player data is stored.
			roomInfo.updatePlayer(m.killer);
			if(m.killer.uid==AppGlobal.account.uid)
			{
				KillerMediaController.getInstance().onTakePartGame();
			}
			//updateUI
			UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_PLAYER_LIST_CHG);
		}else
		{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}
		
	}
	
	/**
	 * Records what this client just did, using the room status at the moment of the reply.
	 */
	private void smsg_vote(MessageNano msg)
	{
		Killer.smsg_vote m=(Killer.smsg_vote)msg;
		RoomInfo roomInfo = GameRoomDataMgr.getInstance().gameRoomData;
		//对应阶段不同，杀手警察是投杀，平民时投票。
		if(m.code== 0)
		{
			
			// Status 2 sends the killed-and-check report. The operation is then recorded as KILL
			// when this client's career is 2, otherwise as CHECK.
			if(2 == roomInfo.roomInfo.status)
			{
				KillerReportController.getInstance().sendKilledAndCheck(m.beVoteUid);
				
				if(2== roomInfo.getPlayerCareer(AppGlobal.account.uid))
				{
					roomInfo.setOperRec(KillerGameRoomConst.OPERA_TYPE.KILL,roomInfo.day);
				}else
				{
					roomInfo.setOperRec(KillerGameRoomConst.OPERA_TYPE.CHECK, roomInfo.day);					
				}
			}
			else if(9== roomInfo.roomInfo.status)
			{
				// Status 9 records the vote as PKVOTE for the current day.
				KillerReportController.getInstance().sendVoted(m.beVoteUid);
				roomInfo.setOperRec(KillerGameRoomConst.OPERA_TYPE.PKVOTE, roomInfo.day);
				//restUI
				UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_PLAYER_LIST_CHG);
			}
			else
			{
				// Any other status counts as an ordinary vote for the current day.
				KillerReportController.getInstance().sendVoted(m.beVoteUid);
				roomInfo.setOperRec(KillerGameRoomConst.OPERA_TYPE.VOTE, roomInfo.day);
				//restUI
				UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_PLAYER_LIST_CHG);
			}
			
		}
		else if(19==m.code)
		{
			// Codes 19 and 8 show their own centred tips. Other non-zero codes fall through to the
			// generic error text.
			UIUtil.showTips(UIUtil.getString(R.string.abc_game_al_1), Gravity.CENTER, 0,0);
		}
		else if(8==m.code)
		{
			UIUtil.showTips(UIUtil.getString(R.string.abc_game_al_2), Gravity.CENTER, 0,0);
		}
		else
		{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}
	}
	
	/**
	 * Stores the vote records, then marks the first record for display when it belongs to the
	 * current day.
	 */
	private void smsg_vote_records(MessageNano msg)
	{
		Killer.smsg_vote_records m = (Killer.smsg_vote_records)msg;
		GameRoomDataMgr.getInstance().gameRoomData.voteRecords = m.records;
		
		// Only records[0] is compared with currentDay. An empty array leaves voteLastRec and
		// showVoteResult as they were.
		if(m.records.length>0){
			Killer.msg_vote_records rec = m.records[0];
			if(m.currentDay==rec.day){
				GameRoomDataMgr.getInstance().gameRoomData.voteLastRec = rec;
				GameRoomDataMgr.getInstance().gameRoomData.showVoteResult = true;
			}
		}
		
		UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_PLAYER_LIST_CHG);		
		EventMgr.dispatch(EventMsg.GAME_GET_VOTE_REC);
	}
	
	
	/**
	 * Handles a check result. A uid of 0 or less means no one was checked.
	 */
	private void smsg_valid_notice(MessageNano msg)
	{
		Killer.smsg_valid_notice m = (Killer.smsg_valid_notice)msg;
		if(m.uid>0)
		{
			// isKiller 0 maps to career 1 and any other value to career 2. For example, isKiller 1
			// sets career 2.
			int i=m.isKiller==0?1:2;
			GameRoomDataMgr.getInstance().gameRoomData.setPlayerCareer(m.uid, i);
			//updateUI
			UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_PLAYER_LIST_CHG);			
		}else
		{
			Log.i("solvobex", "[gameInfo]: 警察没验人");
		}
	}
	/**
	 * Derives how players died from the room status, then reports by how many uids arrived.
	 */
	private void smsg_dead_notice(MessageNano msg)
	{
		Killer.smsg_dead_notice m = (Killer.smsg_dead_notice)msg;
		
		// Statuses 3, 7, 10 and 14 choose a death type. Any other status leaves deadType at 0.
		int deadType = 0;
		switch(GameRoomDataMgr.getInstance().gameRoomData.roomInfo.status)
		{
			case 3:
				deadType=KillerGameRoomConst.DEAD_TYPE_KILLED;
				break;
			case 7:
				deadType=KillerGameRoomConst.DEAD_TYPE_VOTE_ALL;
				break;
			case 10:
				deadType=KillerGameRoomConst.DEAD_TYPE_VOTE_PK;
				break;
			case 14:
				deadType=KillerGameRoomConst.DEAD_TYPE_SUICIDE;
				break;
			default:
				break;
		}
		
		// No uids means nobody died. Exactly one uid marks that player dead. Two or more are kept
		// in pkuids and reported as a PK, and none of them is marked dead.
		if(m.uid.length < 1)
		{
			//无人死亡
			KillerReportController.getInstance().sendNobodyKilled(deadType);
		}
		else if(m.uid.length == 1){
			GameRoomDataMgr.getInstance().gameRoomData.setPlayerDead(m.uid[0]);
			KillerReportController.getInstance().sendDeadTip(m.uid[0],deadType);
		}else{
			GameRoomDataMgr.getInstance().gameRoomData.pkuids = m.uid;
			KillerReportController.getInstance().sendPkTip(m.uid);
		}
		
		UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_PLAYER_LIST_CHG);		
	}
	
	//游戏状态通知，主要处理游戏开始和结束时的事件
	private void smsg_status_notice(MessageNano msg)
	{
		// Applies a killer phase change: it updates the stored status, countdown and day, then
		// clears the speaker and refreshes UI, media and report text.
		RoomInfo roomInfo =GameRoomDataMgr.getInstance().gameRoomData;
		
		Killer.smsg_status_notice m = (Killer.smsg_status_notice)msg;
		Log.d("solvobex","game: 游戏状态："+KillerGameRoomConst.getPhaseStr(m.status));
		// Status 1 resets game data before the status is written, so the fresh data carries the
		// new status.
		if(1==m.status)
		{
			GameRoomDataMgr.getInstance().resetDataGameStart();
		}
		
		roomInfo.roomInfo.status= m.status;
		// The countdown end is relative to the last heartbeat's serverTime. For example,
		// serverTime 1000 and cd 30 give cdTime 1030.
		roomInfo.cdTime= AppGlobal.serverTime +m.cd;
		roomInfo.day = m.day;
		
		
		// The first status notice after construction or after leaving a room logs a separator and
		// clears NetMonitorUtil.isReported.
		if(isNewGame)
		{
			LogFile.print("--新的一轮游戏开始（或者退出过房间）--------------------------------------");
			NetMonitorUtil.isReported=false;
			isNewGame=false;
		}
		// Status 12 sets the flag again, so the next status notice is treated as a new game.
		if(12==m.status)
		{
			isNewGame=true;
		}
		//清理发言ui
		if(roomInfo.speakerByUid>0)
		{
			// When a helper is speaking for someone, the helper link on the previous speaker is
			// cleared before both speaker fields are zeroed.
			int lastId=roomInfo.speakerUID;
			roomInfo.setWatchManId(lastId, 0);
		}
		GameRoomDataMgr.getInstance().gameRoomData.speakerUID =0;
		GameRoomDataMgr.getInstance().gameRoomData.speakerByUid=0;
			
		//updateUI		
		UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_PHASE_CHG);		
		
		//更新通话频道，和背景声音
		KillerMediaController.getInstance().setNowSpeak(0);
		// The speaker is cleared first, then the voice channel and background media follow the new
		// status.
		KillerMediaController.getInstance().setPhaseChannel(m.status);
		KillerMediaController.getInstance().setPhaseMedia(m.status);
		
		KillerReportController.getInstance().sendPhaseTextTip(m.status);
		//是游戏阶段清空上麦申请列表	
		if(1==m.status)
		{
			// At status 1 the seat-apply list is replaced by an empty array and listeners are told
			// it changed.
			roomInfo.applyUserList=new Killer.msg_user[0];
			EventMgr.dispatch(EventMsg.GAME_APPLY_LIST_CHG);
		}
		
	}
	/**
	 * Switches the current speaker. The old helper link is cleared first, and then the new speaker
	 * and helper uids are stored.
	 */
	private void smsg_say_notice(MessageNano msg)
	{
		Killer.smsg_say_notice m = (Killer.smsg_say_notice)msg;

	    
		//清理发言ui
		if(GameRoomDataMgr.getInstance().gameRoomData.speakerByUid>0)
		{
			// This uses speakerUID as it was before the overwrite below. Moving this step after
			// the assignments would clear the new speaker's helper instead.
			int lastId=GameRoomDataMgr.getInstance().gameRoomData.speakerUID;			
			GameRoomDataMgr.getInstance().gameRoomData.setWatchManId(lastId,0);
		}
		
		GameRoomDataMgr.getInstance().gameRoomData.speakerUID = m.uid;
		GameRoomDataMgr.getInstance().gameRoomData.speakerByUid=m.helpUid;
		
		Log.i("solvobex", "当前发言ID："+m.uid+" ，帮助ID："+m.helpUid);
		
		//updateUI
		UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_ROOM_SPEAKER_CHANGE);		
		// After the stored speaker changes, the report text, the media channel and GAME_NOW_SPEAK
		// listeners are updated in that order.
		KillerReportController.getInstance().sendSpeakTextTip(m.uid);
		
		//更新通话频道，
		KillerMediaController.getInstance().setNowSpeak(m.uid);
		EventMgr.dispatch(EventMsg.GAME_NOW_SPEAK, m.uid);
		
	}
	/**
	 * Stores the result message first so the game-over UI can read it after resetDataGameOver
	 * runs.
	 */
	private void smsg_result_notice(MessageNano msg)
	{
		Killer.smsg_result_notice m = (Killer.smsg_result_notice)msg;
		GameRoomDataMgr.getInstance().gameRoomData.resultData = m;
		
		String career = KillerGameRoomConst.getCareerStr(m.winCareer);
		String tipStr = "游戏结束，" + career + "胜利";
		Log.i("solvobex", "[gameInfo]: " + tipStr);
		GameRoomDataMgr.getInstance().resetDataGameOver();
		
		//updateUI
		UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_GAME_OVER);		
	}
	/**
	 * Copies the spectator count into the room info and refreshes the room header.
	 */
	private void smsg_guest_notice(MessageNano msg)
	{
		Killer.smsg_guest_notice m = (Killer.smsg_guest_notice)msg;
		GameRoomDataMgr.getInstance().gameRoomData.roomInfo.guestCount = m.guestCount;
		
		//updateUI
		UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_ROOM_INFO_CHG);		
	}
	
	
	//客户端已退出房间
	private void smsg_leave_room(MessageNano msg)
	{
		// Only sets the flag again; no room data is cleared here.
		isNewGame=true;
	}
	
	/**
	 * On code 0 marks matching in progress and stores its expiry as serverTime plus cd. For
	 * example, serverTime 1000 and cd 60 give 1060.
	 */
	private void smsg_match(MessageNano msg)
	{
		Killer.smsg_match m = (Killer.smsg_match)msg;
		if(m.code== 0){
			GameRoomDataMgr.getInstance().isMatching = true;
			GameRoomDataMgr.getInstance().matchExpireTime = AppGlobal.serverTime + m.cd;
			
			//开始匹配，修改按钮状态
			EventMgr.dispatch(EventMsg.GAME_MATCH_START,m.cd);
			
		}else{
			ErrorCode.printError(m.code);
		}
	}

	private void smsg_skip(MessageNano msg){
		Killer.smsg_skip m = (Killer.smsg_skip)msg;
	}
	
	/**
	 * Assigns each listed career to its player. The career tip is shown only for this client's own
	 * entry.
	 */
	private void smsg_career_notice(MessageNano msg){
		
		Killer.smsg_career_notice m = (Killer.smsg_career_notice)msg;
		
		int n = m.careers.length;
		
		for(int i=0;i<n;i++){
			
			Killer.msg_career msgCareer = m.careers[i];
			GameRoomDataMgr.getInstance().gameRoomData.setPlayerCareer(msgCareer.uid, msgCareer.career);

			if(msgCareer.uid==AppGlobal.account.uid){
				KillerReportController.getInstance().sendCareerTip(msgCareer.career);
			}			
		}
		
		//updateUI
		UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_PLAYER_LIST_CHG);	
	}
	
	/**
	 * Updates one player's online flag and refreshes the player list.
	 */
	private void smsg_online_notice(MessageNano msg){
		Killer.smsg_online_notice m = (Killer.smsg_online_notice)msg;
		GameRoomDataMgr.getInstance().gameRoomData.setPlayerOnlineState(m.uid, m.isOnline);
		//updateUI
		UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_PLAYER_LIST_CHG);
	}
	
	//通知被邀请用户
	private void smsg_invite(MessageNano msg){
		// The same message reaches both sides: on success only other users get the dialog, and on
		// failure only the inviter, matched by uid, gets a tip.
		Killer.smsg_invite m = (Killer.smsg_invite)msg;
		if(m.code==0){			
			if(m.uid!=AppGlobal.account.uid)
			{
				showInviteFriendGameDailog(m.roomId, m.nick);
			}
		}else{			
			if(m.uid==AppGlobal.account.uid)
			{
				UIUtil.showTips("邀请好友游戏失败，code为："+m.code);
				EventMgr.dispatch(EventMsg.GAME_ROOM_INVITE_FRIEND_FAIL);
			}
		}
		
	}
	/**
	 * Builds a two-button dialog on the current activity. Agree sends response 1 and refuse sends
	 * response 0 for the given room id.
	 */
	private void showInviteFriendGameDailog(final int roomId,String nick){
		android.app.AlertDialog.Builder ab=new android.app.AlertDialog.Builder(AppGlobal.appCurActivity);
		ab.setTitle("游戏邀请");
		ab.setMessage("你被好友["+nick+"]邀请进入游戏，");
		ab.setPositiveButton("同意", new  DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{				
				// roomId is final so the anonymous listener can capture it.
				MessageSend.getInstance().s12019ResponseInvite(roomId, 1);
			}			
		});
		
		ab.setNegativeButton("拒绝", new  DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				MessageSend.getInstance().s12019ResponseInvite(roomId, 0);
			}			
		});
		ab.show();
	}
	//通知房主邀请结果
	private void smsg_response_invite(MessageNano msg){
		// Only a successful response is passed on, with the whole message, to
		// GAME_ROOM_INVITE_ENTER_ROOM_SUC. Failures are ignored.
		Killer.smsg_response_invite m = (Killer.smsg_response_invite)msg;
		
		if(m.code == 0){
			
			EventMgr.dispatch(EventMsg.GAME_ROOM_INVITE_ENTER_ROOM_SUC,m);
		}
		
	}
	
	/**
	 * A successful help request goes to the watch-man controller, and a failure becomes an error
	 * tip.
	 */
	private void smsg_help(MessageNano msg){
		
		Killer.smsg_help m = (Killer.smsg_help)msg;		
		if(m.code==0)
		{
			KillerWatchManController.getInstance().onWatchManApply(m);
		}else
		{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}
	}
	
	/**
	 * On success the controller is told first, then the asker is linked to the helper uid so the
	 * player list shows the pairing.
	 */
	private void smsg_response_help(MessageNano msg){
		Killer.smsg_response_help m = (Killer.smsg_response_help)msg;		
		if(m.code==0)
		{
			KillerWatchManController.getInstance().onAgreeRespone(m);
			GameRoomDataMgr.getInstance().gameRoomData.setWatchManId(m.askUid, m.helpUid);
			//refUI			
			UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_PLAYER_LIST_CHG);
		}else
		{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}
	}
	
	
	/**
	 * Code 0 shows a leave tip. Codes 6 and 3 close the room screen without a reason. Any other
	 * code shows the error text.
	 */
	private void smsg_leave_pos(MessageNano msg){
		Killer.smsg_leave_pos m = (Killer.smsg_leave_pos)msg;
		if(m.code == 0){
			UIUtil.showTips(UIUtil.getString(R.string.abc_game_player_leave_pos));
		}else if(6 == m.code || 3 == m.code){
			UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_FORCE_CLOSE_ROOM_NOREASON);//房间不存在，离开该界面
		}else{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}
	}
	
	/**
	 * Always forces the room screen closed; the message contents are not read.
	 */
	private void smsg_close_room(MessageNano msg){
		Killer.smsg_close_room m = (Killer.smsg_close_room)msg;
		UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_FORCE_CLOSE_ROOM);
	}
	
	/**
	 * The new owner also becomes the current speaker, with no helper.
	 */
	private void smsg_owner_change(MessageNano msg){
		Killer.smsg_owner_change m = (Killer.smsg_owner_change)msg;
		GameRoomDataMgr.getInstance().gameRoomData.roomInfo.createUid = m.uid;
		//指定发言人
		GameRoomDataMgr.getInstance().gameRoomData.speakerUID = m.uid;
		GameRoomDataMgr.getInstance().gameRoomData.speakerByUid=0;
		//updateUI
		UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_PLAYER_LIST_CHG);
		UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_ROOM_INFO_CHG);		
		
		//刷新UI权限
		if(m.uid==AppGlobal.account.uid)
		{
			// Only the new owner's own client refreshes its role controls.
			KillerMediaController.getInstance().setOwnerToRole();// 刷新房间内，我是不是房主
		}	
		
	}
	
	/**
	 * Rebuilds the room list from scratch. Rooms are added by roomId, so the list holds only what
	 * this message carries.
	 */
	private void smsg_rooms(MessageNano msg){
		RoomListInfo.clearAll();
		Killer.smsg_rooms m = (Killer.smsg_rooms)msg;
		// Each server room is copied field by field into a RoomListInfo entry.
		for(int i=0;i<m.rooms.length;i++){
			Killer.msg_common_room room = m.rooms[i];
			RoomListInfo roomListInfo = new RoomListInfo();
			roomListInfo.roomId = room.roomId;/**< 房间ID */
			roomListInfo.playerNick = room.nick;
			roomListInfo.guestCount = room.guestCount;/**< 观众数 */
			roomListInfo.roomState = room.state;
			roomListInfo.iconUrl = room.headUrl;
			roomListInfo.totalNum = room.totalNum;
			roomListInfo.createTime = room.createTime;
			roomListInfo.createUid = room.createUid;
			roomListInfo.roomType = room.roomType;
			roomListInfo.playNum = room.playNum;
			
			RoomListInfo.addRoom(roomListInfo.roomId, roomListInfo);		
		}
		
		EventMgr.dispatch(EventMsg.GAME_ROOM_LIST_UPATE);
	}
	
	/**
	 * Matching ends on any reply, so isMatching is cleared before the code is checked.
	 */
	private void smsg_match_end(MessageNano msg){
		Killer.smsg_match_end m = (Killer.smsg_match_end)msg;
		
		GameRoomDataMgr.getInstance().isMatching=false;
		
		if(m.code==0){
			// A success with roomId 0 or less dispatches nothing. Only a positive room id counts
			// as a successful match.
			if(m.roomId > 0){
				EventMgr.dispatch(EventMsg.GAME_MATCH_SUCESS,m.roomId);
				UIUtil.addDebugInfo("匹配游戏成功，roomID="+m.roomId);
			}
		}else{
			
			EventMgr.dispatch(EventMsg.GAME_MATCH_FAIL);
			String str = ErrorCode.printError(m.code);
			UIUtil.addDebugInfo("匹配游戏失败"+str);
		}
		
	}
	
	/**
	 * Replaces the apply list wholesale with the server's users array.
	 */
	private void smsg_apply_list(MessageNano msg){
		Killer.smsg_apply_list m = (Killer.smsg_apply_list)msg;
		GameRoomDataMgr.getInstance().gameRoomData.applyUserList = m.users;
		
		EventMgr.dispatch(EventMsg.GAME_APPLY_LIST_CHG);
	}
	
	/**
	 * Replaces every seat position from the message and refreshes the player list.
	 */
	private void smsg_pos_update(MessageNano msg){
		Killer.smsg_pos_update m = (Killer.smsg_pos_update)msg;
		GameRoomDataMgr.getInstance().gameRoomData.updateAllPlayerPos(m.positions);
		
		//updateUI
		UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_PLAYER_LIST_CHG);		
	}
	
	/**
	 * Success with a user other than this client shows a new-request tip. Success for this client,
	 * or with no user, shows the applied tip. Code 8 has its own tip.
	 */
	private void smsg_apply_pos(MessageNano msg){
		Killer.smsg_apply_pos m = (Killer.smsg_apply_pos)msg;
		if(m.code == 0 && m.user != null && m.user.uid!=AppGlobal.account.uid){		
			UIUtil.showTips("有新的上座请求", Gravity.CENTER, 0,0);
		}else if(m.code == 0){
			UIUtil.showTips(UIUtil.getString(R.string.abc_game_apply_al1));
		}else if(8 == m.code){
			UIUtil.showTips(UIUtil.getString(R.string.abc_game_apply_al3));
		}
		else{
			ErrorCode.printError(m.code);
		}
	}
	
	/**
	 * A successful reply about this client shows the granted seat number.
	 */
	private void smsg_response_apply_pos(MessageNano msg){
		Killer.smsg_response_apply_pos m = (Killer.smsg_response_apply_pos)msg;
		
		if(m.code==0 && m.uid==AppGlobal.account.uid){
			String str = UIUtil.getString(R.string.abc_game_apply_al4);
			// The format string receives m.killer.pos as its argument.
			UIUtil.showTips(String.format(str,m.killer.pos),Gravity.CENTER,0,0);
		}
		
		// Whenever the reply concerns another uid, whatever its code, the apply list is requested
		// again.
		if(m.uid!=AppGlobal.account.uid){
			//获取上座列表
			MessageSend.getInstance().s12027GetApplyList();
		}			
		
	}
	/**
	 * On success the donor list is stored on the account and USER_GET_DONATE_LIST fires.
	 */
	private void smsg_donate_list(MessageNano msg){
		Killer.smsg_donate_list m = (Killer.smsg_donate_list)msg;
		if(m.code==0){
			AppGlobal.account.setDonateusersByArr(m.users);
			EventMgr.dispatch(EventMsg.USER_GET_DONATE_LIST);
		}else{
			ErrorCode.printError(m.code);
		}
	}
	private void smsg_cancel_match(MessageNano msg)
	{
		Killer.smsg_cancel_match m=(Killer.smsg_cancel_match)msg;

		if(m.code!=0)
		{
			ErrorCode.printError(m.code);
		}
	}	
	
	/**
	 * On success the player is marked as dead-and-left and a tip is shown. Codes 6 and 3 close the
	 * room screen.
	 */
	private void smsg_dead_leave(MessageNano msg)
	{
		Killer.smsg_dead_leave m=(Killer.smsg_dead_leave)msg;
		if(m.code == 0){
			
			// The player is looked up by uid and then written to directly.
			PlayerInfo p=GameRoomDataMgr.getInstance().gameRoomData.getPlayerInfoByID(m.uid);
			p.isDeadLeave = KillerGameRoomConst.DeadLeavState.yes.getState();
			
			UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_PLAYER_LIST_CHG);
			
			UIUtil.showTips(UIUtil.getString(R.string.abc_game_player_leave_pos));
		}
		else if(6 == m.code || 3 == m.code){
			UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_FORCE_CLOSE_ROOM_NOREASON);//房间不存在，离开该界面
		}
		else
		{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}
	}
	
	
	/**
	 * On success the kicked user sees one tip and everyone else sees the vacated seat number.
	 */
	private void smsg_kick(MessageNano msg)
	{
		Killer.smsg_kick m=(Killer.smsg_kick)msg;
		if(m.code == 0){
			
			if(m.beUid==AppGlobal.account.uid)
			{
				UIUtil.showTips(UIUtil.getString(R.string.abc_playerinfo_al9));
			}else				
			{
				UIUtil.showTips(String.format(UIUtil.getString(R.string.abc_playerinfo_al2),m.pos));
			}
			
		}
		else
		{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}
	}
	
	/**
	 * Same shape as the kick reply: the target gets one tip and others see the seat number.
	 */
	private void smsg_ctrl_pass_invite(MessageNano msg)
	{	
		Killer.smsg_ctrl_pass_invite m=(Killer.smsg_ctrl_pass_invite)msg;
		if(m.code == 0){
			if(m.beUid==AppGlobal.account.uid)
			{
				UIUtil.showTips(UIUtil.getString(R.string.abc_playerinfo_al4));
			}else
			{
				UIUtil.showTips(String.format(UIUtil.getString(R.string.abc_playerinfo_al3),m.pos));
			}
		}
		else
		{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}
	}
	
	/**
	 * Announces a suicide. Other players see the seat, which is looked up from the uid in local
	 * room data.
	 */
	private void smsg_kill_self(MessageNano msg)
	{	
		Killer.smsg_kill_self m=(Killer.smsg_kill_self)msg;
		if(m.code == 0){
			if(m.uid==AppGlobal.account.uid)
			{
				UIUtil.showTips(UIUtil.getString(R.string.killer_player_oper_suicide1));
			}else 
			{
				int pos =GameRoomDataMgr.getInstance().gameRoomData.getPlayerPosByID(m.uid);
				UIUtil.showTips(String.format(UIUtil.getString(R.string.killer_player_oper_suicide2),pos));
			}
		}
		else
		{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}
	}
	
	/**
	 * 登录返回自身的信息，用户数据同步
	 * @param msg
	 */
	private void smsg_user_info(MessageNano msg)
	{
		// Stores profile data only when it belongs to the logged-in account. Replies for other
		// uids are ignored.
		Killer.smsg_user_info m=(Killer.smsg_user_info) msg;
		if(m.code == 0)
		{
			if(AppGlobal.account.uid == m.userInfo.uid)
			{
				// Checked before detailInfo is overwritten: a null value means this is the first
				// profile received since login.
				if(AppGlobal.account.detailInfo == null)
				{
					AppGlobal.firstGetMyInfo = true;
				}
				else
				{
					AppGlobal.firstGetMyInfo = false;
				}
				AppGlobal.account.detailInfo=m.userInfo;
				// The event carries the room id from the profile, so listeners can act on the room
				// the user is in.
				EventMgr.dispatch(EventMsg.GAME_LOGGIN_BACKUSERINFO, m.userInfo.roomId);
			}
		}
		else
		{
			ErrorCode.printError(m.code);
		}
	}
	
	/**
	 * A value of -1 in a string field, or a sex of 0 or less, leaves that profile field unchanged.
	 * Only the fields provided are copied.
	 */
	private void smsg_set_user_info(Killer.smsg_set_user_info msg){
		if(msg.code==0)
		{
			// detailInfo is edited in place, so every holder of this profile object sees the
			// change.
			Killer.msg_user detailInfo = AppGlobal.account.detailInfo;
			//昵称
			if(!msg.nick.equals("-1"))
				detailInfo.nick = msg.nick;
			//头像
			if(!msg.headUrl.equals("-1"))
				detailInfo.headUrl = msg.headUrl;
			//性别
			if(msg.sex>0)
				detailInfo.sex = msg.sex;
			//签名
			if(!msg.sign.equals("-1"))
				detailInfo.sign = msg.sign;
			
			EventMgr.dispatch(EventMsg.USER_INFO_CHANGE);			
		}else{
			UIUtil.showTips(ErrorCode.printError(msg.code));
		}
	}
	//同步用户属性
	private void smsg_sync_player_attr(MessageNano msg){
		// Writes server-sent attributes into the profile by field name using reflection.
		Killer.smsg_sync_player_attr m=(Killer.smsg_sync_player_attr)msg;
		if(m!=null)
		{
			for(int i=0;i<m.attrs.length;i++)
			{
				Field field=ReflectHelper.getDeclaredField(AppGlobal.account.detailInfo.getClass(), m.attrs[i].field);
				// Class.toString gives int for the primitive type, so only primitive int fields
				// are parsed. For example, value 12 becomes the number 12. Every other field type
				// receives the raw string.
				if (field.getType().toString().equals("int"))
				{
					ReflectHelper.setDeclaredFieldValue(AppGlobal.account.detailInfo, m.attrs[i].field, Integer.parseInt(m.attrs[i].value));
				}
				else
				{
				  ReflectHelper.setDeclaredFieldValue(AppGlobal.account.detailInfo, m.attrs[i].field, m.attrs[i].value);
				}
			}
			EventMgr.dispatch(EventMsg.GAME_UPDATE_ACCOUNT_INFO);
        }
	}
	/**
	 * Replaces the exchange configuration list and announces the change.
	 */
	private void smsg_base_exchange(Killer.smsg_base_exchange msg){
		AppInfo.getInstance().exchangeConfList = msg.baseExchange;
		EventMgr.dispatch(EventMsg.EXCHANGE_CONF_CHANGE);
	}
	
	
	/**
	 * Only a list for this account replaces the local follow set. Lists for other uids are
	 * ignored.
	 */
	private void smsg_followings(Killer.smsg_followings msg)
	{		
		Log.d("solvobex","获取关注列表 15001");
		if(msg!=null)
		{
			if(msg.uid==AppGlobal.account.uid)
			{
				//先清空
				RelationInfo.clearAllFollow();
				
				// Each user is copied with level, nick, sign, sex and icon, keyed by uid.
				for(int i=0;i<msg.users.length;i++)
				{
					Killer.msg_user user = msg.users[i];
					RelationInfo userInfo = new RelationInfo();					
					userInfo.uid = user.uid;
					userInfo.lvl =user.lv;
					userInfo.nick = user.nick;
					userInfo.sign = user.sign;
					userInfo.sex = user.sex;
					userInfo.icon = user.headUrl;					
					RelationInfo.addFollow(userInfo.uid, userInfo);
				}
				
				EventMgr.dispatch(EventMsg.FOLLOW_GET_PLAYER_LIST,msg);
			}
		}
	}
	
	/**
	 * Works like smsg_followings, but copies only uid, level, nick and icon into the fans set.
	 */
	private void smsg_fans(Killer.smsg_fans msg)
	{
		
		Log.d("solvobex","获取粉丝列表 15002");
		
		if(msg!=null)
		{
			if(msg.uid==AppGlobal.account.uid)
			{
				//先清空
				RelationInfo.clearAllFans();
				
				for(int i=0;i<msg.users.length;i++)
				{
					Killer.msg_user user = msg.users[i];
					RelationInfo userInfo = new RelationInfo();					
					userInfo.uid = user.uid;
					userInfo.lvl =user.lv;
					userInfo.nick = user.nick;
					userInfo.icon = user.headUrl;
					RelationInfo.addFans(userInfo.uid, userInfo);
				}
				EventMgr.dispatch(EventMsg.FANS_GET_PLAYER_LIST,msg);
			}
		}
		
	}
	
	/**
	 * Both follow replies only log. No local list is changed here.
	 */
	private void smsg_add_follow(Killer.smsg_add_follow msg)
	{		
		Log.d("solvobex","关注返回 15002");
	}
	private void smsg_del_follow(MessageNano msg)
	{		
		Log.d("solvobex","取消关注返回 15002");
	}
	

	/**
	 * Clears and refills the friend set with no uid check, then passes the raw message to
	 * FRIEND_GET_PLAYER_LIST.
	 */
	private void smsg_friends(Killer.smsg_friends msg)
	{		
		Log.d("solvobex","获取好友列表返回15003："+msg.code);
		//先清空
		RelationInfo.clearAllFriend();
		
		for(int i=0;i<msg.users.length;i++)
		{
			Killer.msg_user user = msg.users[i];
			RelationInfo userInfo = new RelationInfo();					
			userInfo.uid = user.uid;
			userInfo.lvl =user.lv;
			userInfo.nick = user.nick;
			userInfo.icon = user.headUrl;
			userInfo.sign = user.sign;
			
			RelationInfo.addFriend(userInfo.uid, userInfo);
			
		}
		EventMgr.dispatch(EventMsg.FRIEND_GET_PLAYER_LIST,msg);
		
	}
	
	private void smsg_add_friend(Killer.smsg_add_friend msg)
	{		
		Log.d("solvobex","请求添加好友结果友返回15006："+msg.code);		
	}
	
	/**
	 * Registers the agree and refuse handlers, then shows an alert that hands the notice to
	 * whichever one the user picks.
	 */
	private void smsg_add_friend_notice(Killer.smsg_add_friend_notice msg)
	{		
		Log.d("solvobex","添加好友信息返回15008："+msg.user);
		
		// These registrations run again for every friend request received.
		EventMgr.reg(EventMsg.FRIEND_ADD_AGREE_HANDLER, this, "friendAddAgreeHandler");
		EventMgr.reg(EventMsg.FRIEND_ADD_NO_AGREE_HANDLER, this, "friendAddNoAgreeHandler");
		
		//这里需要用反射
		UIUtil.showAlert("好友添加请求", "["+msg.user.nick+"]想和你成为好友。", "同意", "拒绝", AppGlobal.appCurActivity, EventMsg.FRIEND_ADD_AGREE_HANDLER,EventMsg.FRIEND_ADD_NO_AGREE_HANDLER, msg);
	}
	private void friendAddAgreeHandler(Killer.smsg_add_friend_notice msg)
	{		
		// Replies to the request with 1 for the sender's uid taken from the notice.
		MessageSend.getInstance().sFriend15009(msg.user.uid, 1);
	}
	private void friendAddNoAgreeHandler(Killer.smsg_add_friend_notice msg)
	{		
		// Replies with 0 to refuse the same sender.
		MessageSend.getInstance().sFriend15009(msg.user.uid, 0);
	}
	
	/**
	 * Logs the code and forwards the whole reply as FRIEND_ADD_RET.
	 */
	private void smsg_response_add_friend(Killer.smsg_response_add_friend msg)
	{		
		Log.d("solvobex","拒绝添加好友信息返回15009："+msg.code);	
		
		EventMgr.dispatch(EventMsg.FRIEND_ADD_RET,msg);
		
	}
	
	/**
	 * Forwards friend add or remove notices unchanged as FRIEND_PLAYER_CHANG.
	 */
	private void smsg_friend_change_notice(Killer.smsg_friend_change_notice msg)
	{
		Log.d("solvobex","好友列表变更通知(增加好友/解除好友关系)15011："+msg.user);
		EventMgr.dispatch(EventMsg.FRIEND_PLAYER_CHANG,msg);
	}
	
	/**
	 * Forwards the delete-friend reply as FRIEND_REMOVE_RET.
	 */
	private void smsg_del_friend(Killer.smsg_del_friend msg)
	{		
		Log.d("solvobex","请求删除好友返回15012："+msg.code);
		EventMgr.dispatch(EventMsg.FRIEND_REMOVE_RET,msg);
	}
	
	
	/**
	 * Replaces the search results with copies of every returned user, then fires MSG_SEARCH_USER
	 * with no payload.
	 */
	private void smsg_search_user(Killer.smsg_search_user msg)
	{		
		Log.d("solvobex","请求搜索用户结果 16000："+msg);
		SearchResultUser.clearAll();
		
		for(int i=0;i<msg.users.length;i++)
		{
			SearchResultUser searchResultUser = new SearchResultUser();
			
			Killer.msg_user user=msg.users[i];
						
			searchResultUser.accname = user.accname;
			searchResultUser.coin = user.coin;
			searchResultUser.fansCount = user.fansCount;
			searchResultUser.followingCount = user.followingCount;
			searchResultUser.friendsCount = user.friendsCount;
			searchResultUser.gold = user.gold;
			searchResultUser.hasFollowed = user.hasFollowed;
			searchResultUser.headUrl = user.headUrl;
			searchResultUser.lv = user.lv;
			searchResultUser.nick = user.nick;
			searchResultUser.roomId = user.roomId;
			searchResultUser.sex = user.sex;
			searchResultUser.sign = user.sign;
			searchResultUser.uid = user.uid;
			SearchResultUser.addItem(searchResultUser);
		}
		
		EventMgr.dispatch(EventMsg.MSG_SEARCH_USER);
	}
	
	
	private void smsg_user_donate_rank(Killer.smsg_user_donate_rank msg)
	{		
		Log.d("solvobex","请求获取粉丝贡献榜单17000："+msg.code);
		// A new FansRankInfos is built for each reply and travels with the event, rather than
		// being kept in this class.
		FansRankInfos infos = new FansRankInfos();
		infos.clearListItem();
				
		for(int i=0;i<msg.users.length;i++)
		{
			Killer.msg_donate_user user = msg.users[i];
			FansRankInfo info = new FansRankInfo();
			info.accname = user.accname;
			info.donate = user.donate;
			info.headUrl = user.headUrl;
			info.nick = user.nick;
			info.sex = user.sex;
			info.uid = user.uid;
			info.rank = user.rank;
			// total sums every donation in the list. For example, donations of 50 and 30 give a
			// total of 80.
			infos.total += user.donate;
			infos.fansRankListItem.add(info);
		}
		EventMgr.dispatch(EventMsg.MSG_FANS_DONATE_RANK,infos);
	}
	
	
	/**
	 * Forwards the set-school reply unchanged.
	 */
	private void smsg_set_school(MessageNano msg)
	{		
		Killer.smsg_set_school m=(Killer.smsg_set_school)msg;
		EventMgr.dispatch(EventMsg.MSG_SET_SCHOOL,m);
	}
	
	/**
	 * The tips below are posted to the current activity's UI thread with runOnUiThread.
	 */
	private void smsg_send_charm_heart(MessageNano msg){
		Killer.smsg_send_charm_heart m=(Killer.smsg_send_charm_heart)msg;
		if(m.code == 0)
		{
			// On success the remaining heart count is stored before the update event fires.
			AppGlobal.account.detailInfo.charmHeart = m.charmHeartLeft;
			AppGlobal.appCurActivity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					UIUtil.showTips("送心成功");
				}
			});
			
			EventMgr.dispatch(EventMsg.MSG_CHARM_HEART_UPDATE);
		}
		else if(m.code == 33)
		{
			// Code 33 gets its own daily-limit tip, and any other failure a generic one.
			AppGlobal.appCurActivity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					UIUtil.showTips("今日已送完，请明天再来");
				}
			});
		}
		else
		{
			AppGlobal.appCurActivity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					UIUtil.showTips("送心失败");
				}
			});
		}
	}
	
	/**
	 * The school list is cleared and rebuilt only when bases is present. A null array leaves the
	 * old list in place.
	 */
	private void smsg_base_school(MessageNano msg){
		
		Killer.smsg_base_school m=(Killer.smsg_base_school)msg;
		if(m.bases!=null){
			AppGlobal.schoolList.clear();
			for(int i=0;i<m.bases.length;i++)
			{
				BaseSchoolMsg bases = new BaseSchoolMsg();
				bases.res = m.bases[i].res;
				bases.schoolId = m.bases[i].schoolId;
				bases.schoolName = m.bases[i].schoolName;
				bases.shortName = m.bases[i].shortName;
				
				AppGlobal.schoolList.add(bases);
			}	
		}
		
	}
	
	/**
	 * The rank handlers forward the message unchanged, each under its own event.
	 */
	private void smsg_career_rank(MessageNano msg){
		Killer.smsg_career_rank m=(Killer.smsg_career_rank)msg;
		
		EventMgr.dispatch(EventMsg.MSG_CAREER_RANK,m);
		
	}
	
	private void smsg_school_rank(MessageNano msg){
		Killer.smsg_school_rank m=(Killer.smsg_school_rank)msg;
		
		EventMgr.dispatch(EventMsg.MSG_SCHOOL_RANK,m);
		
	}
	
	private void smsg_activity_rank(MessageNano msg)
	{
		Killer.smsg_activity_rank m = (Killer.smsg_activity_rank) msg;
		
		EventMgr.dispatch(EventMsg.MSG_ACTIVITY_RANK,m);
	}
	
	
	
	//------------------------------谁是卧底协议--------------------------
	
	private void smsg_create_spy_room(MessageNano msg)
	{
		// Spy version of room creation. A non-zero code with a room is answered by sending an
		// 18001 enter request.
		Killer.smsg_create_spy_room m = (Killer.smsg_create_spy_room)msg;
		Log.d("solvobex", "创建卧底房间协议返回，code="+m.code);
		// On success the room is stored before the token is requested and spy media starts.
		if(m.code==0)
		{
			SpyDataMgr.getInstance().gameRoomData.updateRoomInfo(m.room);
			
			SpyRoomController.getInstance().getToken();
			
			SpyMediaController.getInstance().onCreateRoom();
		}
		else if(m.room!=null)
		{
			SpyDataMgr.getInstance().gameRoomData.updateRoomInfo(m.room);			
			SpyRoomController.getInstance().joinRoomID=m.room.roomId;
			MessageSend.getInstance().s18001EnterSpyRoom(m.room.roomId);
		}
		else
		{
			Log.w("solvobex",UIUtil.getString(R.string.abc_tips_login_create_w)+"eCode="+m.code);
		}
		// The room-info event fires whenever a room came back, as in the killer version.
		if(m.room!=null)
		{
			//updateUI
			EventMgr.dispatch(EventMsg.SPY_ROOM_ROOMINFO_CHG);
		}
	}
	
	/**
	 * Code 0 loads the room, requests a token and sets the speaker or owner for the mouth
	 * animation. Code 3 with a room sends an 18003 seat request, and unlike the killer version it
	 * dispatches no failure event.
	 */
	private void smsg_enter_spy_room(MessageNano msg)
	{
		Killer.smsg_enter_spy_room m = (Killer.smsg_enter_spy_room)msg;
		Log.d("solvobex", "进入房间协议返回，code="+m.code);
		if(m.code== 0)
		{
			SpyDataMgr.getInstance().gameRoomData.updateRoomInfo(m.room);
			EventMgr.dispatch(EventMsg.SPY_ROOM_ROOMINFO_CHG);
			
			SpyRoomController.getInstance().getToken();//获取token
			
			SpyMediaController.getInstance().onEnterRoom(m.room.status);
			
			// Status 2 routes the room's currentSayUid to media, listeners and the video view.
			if(2== m.room.status)
			{
				SpyMediaController.getInstance().setNowSpeak(m.room.currentSayUid);
				EventMgr.dispatch(EventMsg.GAME_NOW_SPEAK, m.room.currentSayUid);
				//更新口型等
				VideoViewController.getInstance().onSpeakChg(m.room.currentSayUid, 0);
				
			}
			else if(m.room.status==0
					||5==m.room.status)
			{
				// Statuses 0 and 5 point the mouth animation at the room owner.
				VideoViewController.getInstance().onSpeakChg(m.room.createUid, 0);//房主口型
			}
			EventMgr.dispatch(EventMsg.GAME_ROOM_ENTER_SUC);
		}
		else if(3==m.code&&m.room!=null)
		{
			SpyDataMgr.getInstance().gameRoomData.updateRoomInfo(m.room);			
			SpyRoomController.getInstance().joinRoomID=m.room.roomId;
			MessageSend.getInstance().s18003JoinSpyGame(m.room.roomId);
		}
		else
		{
			Log.w("solvobex",UIUtil.getString(R.string.abc_tips_login_create_w1));
			ErrorCode.printError(m.code);
			EventMgr.dispatch(EventMsg.GAME_ROOM_ENTER_FAIL);
		}
	}
	
	/**
	 * Only failures are acted on: the error code is logged.
	 */
	private void smsg_start_game_18002(MessageNano msg)
	{
		Killer.smsg_start_game start_game = (Killer.smsg_start_game)msg;
		if(start_game.code!= 0)
		{
			ErrorCode.printError(start_game.code);
		}
	}
	
	/**
	 * Applies one spy seat change under the same rules as smsg_req_pos: code 0 and the current
	 * room id, otherwise an error tip.
	 */
	private void smsg_req_spy_pos(MessageNano msg)
	{
		Killer.smsg_req_spy_pos m = (Killer.smsg_req_spy_pos)msg;
		SpyDataMgr dataMgr =SpyDataMgr.getInstance();
		if(m.code== 0 && dataMgr.gameRoomData.roomID==m.roomId)
		{			
			// An emptied seat (uid 0) that this client held stops voice capture before the seat
			// data changes.
			if(m.spy.uid==0&&dataMgr.getPlayerIDByPos(m.spy.pos)==AppGlobal.account.uid)
			{
				//人为离开自己的位子,停止采集声音
				SpyMediaController.getInstance().onLeavPos();
			}
			
			dataMgr.gameRoomData.updatePlayer(m.spy);
			//updateUI
			EventMgr.dispatch(EventMsg.SPY_ROOM_PLAYERLIST_CHG);
		}
		else
		{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}		
	}
	
	/**
	 * The spy game has a single vote type, so a success always records VOTE with the voted uid and
	 * the current day.
	 */
	private void smsg_vote_18004(MessageNano msg)
	{
		Killer.smsg_vote m=(Killer.smsg_vote)msg;
		SpyDataMgr dataMgr = SpyDataMgr.getInstance();
		if(m.code== 0)
		{
			SpyReportController.getInstance().sendVoted(m.beVoteUid);
			dataMgr.setOperRec(SpyConst.OPERA_TYPE.VOTE,dataMgr.gameRoomData.day,m.beVoteUid);
			//restUI
			EventMgr.dispatch(EventMsg.SPY_ROOM_PLAYERLIST_CHG);
		}
		else if(19==m.code)
		{
			UIUtil.showTips(UIUtil.getString(R.string.spy_game_al_1), Gravity.CENTER, 0,0);
		}
		else if(8==m.code)
		{
			UIUtil.showTips(UIUtil.getString(R.string.spy_game_al_2), Gravity.CENTER, 0,0);
		}
		else
		{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}
	}
	
	/**
	 * Stores spy vote records and flags the first one for display when it matches currentDay.
	 */
	private void smsg_vote_records_18005(MessageNano msg)
	{
		Killer.smsg_vote_records m = (Killer.smsg_vote_records)msg;
		
		SpyDataMgr	dataMgr = SpyDataMgr.getInstance();
		dataMgr.voteRecords = m.records;
		
		if(m.records.length>0){
			Killer.msg_vote_records rec = m.records[0];
			if(m.currentDay==rec.day){
				dataMgr.voteLastRec = rec;
				dataMgr.showVoteResult = true;
			}
		}
		
		EventMgr.dispatch(EventMsg.SPY_ROOM_PLAYERLIST_CHG);
		EventMgr.dispatch(EventMsg.SPY_GET_VOTE_REC);
	}	
	
	/**
	 * Only the first uid and the first career are used. The dead player's career is revealed along
	 * with the death mark.
	 */
	private void smsg_spy_dead_notice(MessageNano msg)
	{
		Killer.smsg_spy_dead_notice m = (Killer.smsg_spy_dead_notice)msg;

		if(m.uid.length < 1)
		{
			//无人死亡
			SpyReportController.getInstance().sendNobodyKilled();
		}
		else
		{
			SpyDataMgr.getInstance().gameRoomData.setPlayerDead(m.uid[0]);//标记死亡
			SpyDataMgr.getInstance().gameRoomData.setPlayerCareer(m.uid[0], m.career[0]);//标记身份
			SpyReportController.getInstance().sendDeadTip(m.uid[0]);
		}		
	
		EventMgr.dispatch(EventMsg.SPY_ROOM_PLAYERLIST_CHG);
	}
	
	//游戏状态通知
	private void smsg_spy_status_notice(MessageNano msg)
	{
		// Applies a spy phase change and updates the UI, media and report text.
		SpyDataMgr dataMgr = SpyDataMgr.getInstance();
		
		Killer.smsg_spy_status_notice m = (Killer.smsg_spy_status_notice)msg;
		Log.d("solvobex","卧底游戏状态："+SpyConst.getPhaseStr(m.status)+" :"+m.status);
		// As in the killer handler, status 1 resets data before the new status is written.
		if(1==m.status)
		{
			dataMgr.resetDataGameStart();
		}
		
		SpyRoomInfo roomInfo =dataMgr.gameRoomData;
		
		roomInfo.roomInfo.status= m.status;
		// statusEndTime is stored as the countdown end as it arrives, with no serverTime offset as
		// in the killer handler.
		roomInfo.cdTime= m.statusEndTime;//倒计时结束时间
		roomInfo.day = m.round;		
		
		// Same new-game logging rule as isNewGame, using the spy flag. Status 12 sets it again
		// below.
		if(isNewSpyGame)
		{
			LogFile.print("--新的一轮游戏开始（或者退出过房间）--------------------------------------");
			NetMonitorUtil.isReported=false;
			isNewSpyGame=false;
		}
		if(12==m.status)
		{
			isNewSpyGame=true;
		}

		// Each phase change clears the speaker. The next say notice sets it again.
		roomInfo.speakerUID =0;
			
		//updateUI		
		EventMgr.dispatch(EventMsg.SPY_GAME_PHASE_CHG);
		
		//更新通话频道，和背景声音
		SpyMediaController.getInstance().setNowSpeak(0);
		SpyMediaController.getInstance().setPhaseMedia(m.status);
		
		SpyReportController.getInstance().sendPhaseTextTip(m.status);
	}
	
	/**
	 * Sets the current spy speaker, then updates the tip text, voice channel, listeners and the
	 * mouth animation.
	 */
	private void smsg_say_notice_18009(MessageNano msg)
	{
		Killer.smsg_say_notice m = (Killer.smsg_say_notice)msg;
		SpyDataMgr dataMgr = SpyDataMgr.getInstance();
		dataMgr.gameRoomData.speakerUID = m.uid;
		
		Log.i("solvobex", "当前发言ID："+m.uid);
		
		//updateUI
		EventMgr.dispatch(EventMsg.SPY_GAME_SPEAKER_CHG);
		SpyReportController.getInstance().sendSpeakTextTip(m.uid);
		
		//更新通话频道，
		SpyMediaController.getInstance().setNowSpeak(m.uid);
		EventMgr.dispatch(EventMsg.GAME_NOW_SPEAK, m.uid);
		//更新口型等
		VideoViewController.getInstance().onSpeakChg(m.uid, 0);
	}
	/**
	 * The result is stored before the reset, so SPY_GAME_OVER listeners can still read it.
	 */
	private void smsg_result_spy_notice(MessageNano msg)
	{
		Killer.smsg_result_spy_notice m = (Killer.smsg_result_spy_notice)msg;
		SpyDataMgr dataMgr = SpyDataMgr.getInstance();
		dataMgr.resultData = m;
		
		String career = SpyConst.getCareerStr(m.winCareer);
		String tipStr = "游戏结束，" + career + "胜利";
		Log.i("solvobex", "[gameInfo]: " + tipStr);
		dataMgr.resetDataGameOver();
		
		//updateUI
		EventMgr.dispatch(EventMsg.SPY_GAME_OVER);
	}
	/**
	 * Updates the spy room's spectator count.
	 */
	private void smsg_guest_notice_18011(MessageNano msg)
	{
		Killer.smsg_guest_notice m = (Killer.smsg_guest_notice)msg;
		SpyDataMgr.getInstance().gameRoomData.roomInfo.guestCount = m.guestCount;
		
		//updateUI
		EventMgr.dispatch(EventMsg.SPY_ROOM_ROOMINFO_CHG);
	}
	
	
	//客户端已退出房间
	private void smsg_leave_room_18012(MessageNano msg)
	{
		// Sets the spy new-game flag again after this client leaves the room.
		isNewSpyGame=true;
	}
	

	private void smsg_skip_18014(MessageNano msg){
		Killer.smsg_skip m = (Killer.smsg_skip)msg;
	}
	
	/**
	 * Stores this client's keyword and fires SPY_GET_MY_WORD.
	 */
	private void smsg_spy_keywords_notice(MessageNano msg)
	{
		Killer.smsg_spy_keywords_notice m = (Killer.smsg_spy_keywords_notice)msg;
		SpyDataMgr.getInstance().myWord=m.keyWords;
		
		EventMgr.dispatch(EventMsg.SPY_GET_MY_WORD); 
	}
	/**
	 * Online state is updated on the spy data manager, not on its room data.
	 */
	private void smsg_online_notice_18017(MessageNano msg){
		Killer.smsg_online_notice m = (Killer.smsg_online_notice)msg;
		SpyDataMgr.getInstance().setPlayerOnlineState(m.uid, m.isOnline);
		
		EventMgr.dispatch(EventMsg.SPY_ROOM_PLAYERLIST_CHG);
	}	
	
	
	/**
	 * The codes are handled as in smsg_leave_pos, but the room is closed through a spy event.
	 */
	private void smsg_leave_pos_18022(MessageNano msg){
		Killer.smsg_leave_pos m = (Killer.smsg_leave_pos)msg;
		if(m.code == 0){
			UIUtil.showTips(UIUtil.getString(R.string.abc_game_player_leave_pos));
		}else if(6 == m.code || 3 == m.code){
			EventMgr.dispatch(EventMsg.SPY_FORCE_CLOSE_ROOM_NOREASON);
		}else{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}
	}
	
	/**
	 * Always closes the spy room screen.
	 */
	private void smsg_close_room_18023(MessageNano msg){
		EventMgr.dispatch(EventMsg.SPY_FORCE_CLOSE_ROOM);
	}
	
	/**
	 * The new owner also becomes the current speaker. The owner's own client refreshes its role,
	 * and other clients move the owner marker in the video view.
	 */
	private void smsg_owner_change_18024(MessageNano msg){
		Killer.smsg_owner_change m = (Killer.smsg_owner_change)msg;
		
		SpyDataMgr dataMgr = SpyDataMgr.getInstance();
		
		dataMgr.gameRoomData.roomInfo.createUid = m.uid;
		//指定发言人
		dataMgr.gameRoomData.speakerUID = m.uid;
		
		//updateUI
		EventMgr.dispatch(EventMsg.SPY_ROOM_PLAYERLIST_CHG);
		EventMgr.dispatch(EventMsg.SPY_ROOM_ROOMINFO_CHG);	
		
		//刷新UI权限
		if(m.uid==AppGlobal.account.uid)
		{
			SpyMediaController.getInstance().setOwnerToRole();// 刷新房间内，我是不是房主
		}
		else
		{
			VideoViewController.getInstance().onOwerChg(m.uid);
		}
		
	}
	
	private void smsg_pos_update_18032(MessageNano msg){
		Killer.smsg_pos_update m = (Killer.smsg_pos_update)msg;
		SpyDataMgr.getInstance().gameRoomData.updateAllPlayerPos(m.positions);
		
		//updateUI
		EventMgr.dispatch(EventMsg.SPY_ROOM_PLAYERLIST_CHG);
	}
	
	/**
	 * Same rules as smsg_dead_leave, with the player looked up through SpyDataMgr.
	 */
	private void smsg_dead_leave_18033(MessageNano msg)
	{
		Killer.smsg_dead_leave m=(Killer.smsg_dead_leave)msg;
		if(m.code == 0){
			
			PlayerInfo p=SpyDataMgr.getInstance().getPlayerInfoByID(m.uid);
			p.isDeadLeave = KillerGameRoomConst.DeadLeavState.yes.getState();
			
			EventMgr.dispatch(EventMsg.SPY_ROOM_PLAYERLIST_CHG);
			
			UIUtil.showTips(UIUtil.getString(R.string.abc_game_player_leave_pos));
		}
		else if(6 == m.code || 3 == m.code){
			EventMgr.dispatch(EventMsg.SPY_FORCE_CLOSE_ROOM_NOREASON);
		}
		else
		{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}
	}
	
	/**
	 * Spy copy of smsg_ctrl_pass_invite, with the same tips and error handling.
	 */
	private void smsg_ctrl_pass_invite_18035(MessageNano msg)
	{	
		Killer.smsg_ctrl_pass_invite m=(Killer.smsg_ctrl_pass_invite)msg;
		if(m.code == 0){
			if(m.beUid==AppGlobal.account.uid)
			{
				UIUtil.showTips(UIUtil.getString(R.string.abc_playerinfo_al4));
			}else
			{
				UIUtil.showTips(String.format(UIUtil.getString(R.string.abc_playerinfo_al3),m.pos));
			}
		}
		else
		{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}
	}
	
	
	
	
	
	
	//休闲片语
	
	private void smsg_create_common_room(MessageNano msg)
	{
		// The reply is only logged. Room data for this mode arrives through smsg_dixit_room_info.
		Killer.smsg_create_common_room m = (Killer.smsg_create_common_room)msg;
		Log.d("solvobex", "创建只言片语房间协议返回，code="+m.code);
		if(m.code==0)
		{
			int roomType=m.roomType;
		}
		else
		{
			Log.w("solvobex",UIUtil.getString(R.string.abc_tips_login_create_w)+"eCode="+m.code);
		}
	}
	
	/**
	 * Only failures are handled here; a successful entry is applied through smsg_dixit_room_info.
	 */
	private void smsg_enter_common_room(MessageNano msg){
		Killer.smsg_enter_common_room m = (Killer.smsg_enter_common_room)msg;
		Log.d("solvobex", "进入房间协议返回，code="+m.code);
		if(m.code!= 0)
		{
			Log.w("solvobex",UIUtil.getString(R.string.abc_tips_login_create_w1));
			ErrorCode.printError(m.code);
			EventMgr.dispatch(EventMsg.GAME_ROOM_ENTER_FAIL);
		}
	}
	
	/**
	 * Only failures are acted on: the error code is logged.
	 */
	private void smsg_start_game_19002(MessageNano msg)
	{
		Killer.smsg_start_game start_game = (Killer.smsg_start_game)msg;
		if(start_game.code!= 0)
		{
			ErrorCode.printError(start_game.code);
		}
	}
	
	/**
	 * Updates one seat in the common room, under the same code and room-id rules as the other seat
	 * handlers.
	 */
	private void smsg_req_common_pos(MessageNano msg)
	{
		Killer.smsg_req_common_pos m = (Killer.smsg_req_common_pos)msg;
		DixitDataMgr dataMgr =DixitDataMgr.getInstance();
		if(m.code== 0 && dataMgr.gameRoomData.roomID==m.roomId)
		{			
			// The seat comes from m.pos rather than from the user record. A uid of 0 on a seat
			// this client held stops voice capture.
			if(m.user.uid==0&&dataMgr.getPlayerIDByPos(m.pos)==AppGlobal.account.uid)
			{
				//人为离开自己的位子,停止采集声音
				DixitMediaController.getInstance().onLeavPos();
			}
			MsgDixitUser msgDixitUser = new MsgDixitUser();
			msgDixitUser.uid=m.user.uid;
			msgDixitUser.pos=m.pos;
			msgDixitUser.isOnline=1;//上下座，触发了，那一定是在线的
			// Room-specific user details are copied from m.user into the MsgUserRoom wrapper.
			msgDixitUser.commonInfo=new MsgUserRoom().setMsgUserRoom(m.user);
			dataMgr.gameRoomData.updateSinglePlayer(msgDixitUser);
			
			//updateUI
			EventMgr.dispatch(EventMsg.DIXIT_ROOM_PLAYERLIST_CHG);
		}
		else
		{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}		
	}
	
	
	
	/**
	 * Stores the common-room speaker as currentSayUid, then updates tips, channel, listeners and
	 * the mouth animation.
	 */
	private void smsg_say_notice_19009(MessageNano msg)
	{
		Killer.smsg_say_notice m = (Killer.smsg_say_notice)msg;
		DixitDataMgr dataMgr = DixitDataMgr.getInstance();
		dataMgr.gameRoomData.currentSayUid = m.uid;
		
		Log.i("solvobex", "当前发言ID："+m.uid);
		
		//updateUI
		EventMgr.dispatch(EventMsg.DIXIT_GAME_SPEAKER_CHG);	
		DixitReportController.getInstance().sendSpeakTextTip(m.uid);
		//更新通话频道，
		DixitMediaController.getInstance().setNowSpeak(m.uid);
		EventMgr.dispatch(EventMsg.GAME_NOW_SPEAK, m.uid);
		//更新口型等
		VideoViewController.getInstance().onSpeakChg(m.uid, 0);
	}
	/**
	 * The spectator count lives under commonInfo in the Dixit room data.
	 */
	private void smsg_guest_notice_19011(MessageNano msg)
	{
		Killer.smsg_guest_notice m = (Killer.smsg_guest_notice)msg;
		DixitDataMgr.getInstance().gameRoomData.commonInfo.guestCount = m.guestCount;
		
		//updateUI
		EventMgr.dispatch(EventMsg.DIXIT_ROOM_ROOMINFO_CHG);
	}
	
	//客户端已退出房间
	private void smsg_leave_room_19012(MessageNano msg)
	{
		// The flag is set again before the message is read, so it applies whatever the code is.
		isNewDixitGame=true;
		Killer.smsg_leave_room m = (Killer.smsg_leave_room)msg;
		if(m.code==0)
		{
			
		}
	}
	
	
	/**
	 * Updates online state through DixitDataMgr and refreshes the player list.
	 */
	private void smsg_online_notice_19017(MessageNano msg){
		Killer.smsg_online_notice m = (Killer.smsg_online_notice)msg;
		DixitDataMgr.getInstance().setPlayerOnlineState(m.uid, m.isOnline);
		
		EventMgr.dispatch(EventMsg.DIXIT_ROOM_PLAYERLIST_CHG);
	}	
	
	
	/**
	 * The codes are handled as in the other leave-seat replies, but the room is closed through a
	 * Dixit event.
	 */
	private void smsg_leave_pos_19022(MessageNano msg){
		Killer.smsg_leave_pos m = (Killer.smsg_leave_pos)msg;
		if(m.code == 0){
			UIUtil.showTips(UIUtil.getString(R.string.abc_game_player_leave_pos));
		}else if(6 == m.code || 3 == m.code){
			EventMgr.dispatch(EventMsg.DIXIT_FORCE_CLOSE_ROOM_NOREASON);
		}else{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}
	}
	
	/**
	 * Always closes the common-room screen.
	 */
	private void smsg_close_room_19023(MessageNano msg){
		EventMgr.dispatch(EventMsg.DIXIT_FORCE_CLOSE_ROOM);
	}
	
	/**
	 * Same ownership rules as the spy version, with the owner stored under commonInfo and the
	 * speaker under currentSayUid.
	 */
	private void smsg_owner_change_19024(MessageNano msg){
		Killer.smsg_owner_change m = (Killer.smsg_owner_change)msg;
		
		DixitDataMgr dataMgr = DixitDataMgr.getInstance();
		
		dataMgr.gameRoomData.commonInfo.createUid = m.uid;
		//指定发言人
		dataMgr.gameRoomData.currentSayUid = m.uid;
		
		//updateUI
		EventMgr.dispatch(EventMsg.DIXIT_ROOM_PLAYERLIST_CHG);
		EventMgr.dispatch(EventMsg.DIXIT_ROOM_ROOMINFO_CHG);
		
		//刷新UI权限
		if(m.uid==AppGlobal.account.uid)
		{
			DixitMediaController.getInstance().setOwnerToRole();// 刷新房间内，我是不是房主
		}
		else
		{
			VideoViewController.getInstance().onOwerChg(m.uid);
		}
		
	}
	
	/**
	 * Replaces all seat positions in the Dixit room data.
	 */
	private void smsg_pos_update_19032(MessageNano msg){
		Killer.smsg_pos_update m = (Killer.smsg_pos_update)msg;
		DixitDataMgr.getInstance().gameRoomData.updateAllPlayerPos(m.positions);
		
		EventMgr.dispatch(EventMsg.DIXIT_ROOM_PLAYERLIST_CHG);
	}
	
	/**
	 * Kick reply for the common room, with the same tips as smsg_kick.
	 */
	private void smsg_kick_19034(MessageNano msg)
	{
		Killer.smsg_kick m=(Killer.smsg_kick)msg;
		if(m.code == 0){
			
			if(m.beUid==AppGlobal.account.uid)
			{
				UIUtil.showTips(UIUtil.getString(R.string.abc_playerinfo_al9));
			}else				
			{
				UIUtil.showTips(String.format(UIUtil.getString(R.string.abc_playerinfo_al2),m.pos));
			}
			
		}
		else
		{
			UIUtil.showTips(ErrorCode.printError(m.code));
		}
	}
	
	
	/**
	 * Room info for this mode arrives in one message; its event field picks between create (19000)
	 * and join (19001). Any other event value is ignored.
	 */
	private void smsg_dixit_room_info(MessageNano msg)
	{
		Killer.smsg_dixit_room_info m=(Killer.smsg_dixit_room_info)msg;
		if(m!=null)
		{
			switch(m.event)
			{
			// Create: the room is stored, then a token is requested, media starts and the UI is
			// told.
			case 19000://创建
				DixitDataMgr.getInstance().gameRoomData.updateRoomInfo(m.roomInfo);
				DixitRoomController.getInstance().getToken();
				DixitMediaController.getInstance().onCreateRoom();
				EventMgr.dispatch(EventMsg.DIXIT_ROOM_ROOMINFO_CHG);//通知更新UI
				break;
			// Join: the room is stored and the UI refreshed before the token request, then media
			// starts for the room's status.
			case 19001://加入
				DixitDataMgr.getInstance().gameRoomData.updateRoomInfo(m.roomInfo);
				EventMgr.dispatch(EventMsg.DIXIT_ROOM_ROOMINFO_CHG);
				DixitRoomController.getInstance().getToken();//获取token
				DixitMediaController.getInstance().onEnterRoom(m.roomInfo.status);
				// When status is 6, the room's currentSayUid goes to media, listeners and the
				// mouth animation.
				if(6== m.roomInfo.status)//说话阶段
				{
					DixitMediaController.getInstance().setNowSpeak(m.roomInfo.currentSayUid);//通话说话通道
					EventMgr.dispatch(EventMsg.GAME_NOW_SPEAK, m.roomInfo.currentSayUid);//发射当前正在说话的人的id
					//更新口型等
					VideoViewController.getInstance().onSpeakChg(m.roomInfo.currentSayUid, 0);//口型
				}
				else if(m.roomInfo.status==0||10==m.roomInfo.status||9==m.roomInfo.status)
				{
					// Statuses 0, 10 and 9 show the owner's mouth animation instead.
					VideoViewController.getInstance().onSpeakChg(m.roomInfo.commonInfo.createUid, 0);//房主口型
					
				}
				// GAME_ROOM_ENTER_SUC fires only for the join event, after speaker state is set.
				EventMgr.dispatch(EventMsg.GAME_ROOM_ENTER_SUC);
				break;
			default:
				break;
			}
		}
		else
		{
			Log.w("solvobex", "获取房间信息失败");	
		}
	}
	
	//卡牌使用反馈
	private void smsg_describer_option(MessageNano msg)
	{
		// Stores the option card id chosen by the describer and fires DIXIT_USE_OP_CARD.
		Killer.smsg_describer_option m = (Killer.smsg_describer_option)msg;
		DixitDataMgr.getInstance().usedOpCardId = m.cardId;
		EventMgr.dispatch(EventMsg.DIXIT_USE_OP_CARD);
	}
	
	/**
	 * Forwards only the result code of the op-card use.
	 */
	private void smsg_use_op_card(MessageNano msg)
	{
		Killer.smsg_use_op_card m = (Killer.smsg_use_op_card)msg;
		EventMgr.dispatch(EventMsg.DIXIT_USER_OP_CARD_RESULT,m.code);
	}
	
	
	/**
	 * The whole notice goes to the data manager, which takes the hand cards from it.
	 */
	private void smsg_personal_notice(MessageNano msg)
	{
		Killer.smsg_personal_notice m = (Killer.smsg_personal_notice)msg;
		DixitDataMgr.getInstance().setPlayerHandCardList(m);
	}
	
	//桌上的卡牌
	private void smsg_desk_card_notice(MessageNano msg)
	{
		// Rebuilds both the active op-card list and the desk cards from this notice. Both lists
		// are cleared first.
		Killer.smsg_desk_card_notice m = (Killer.smsg_desk_card_notice)msg;		
		DixitDataMgr.getInstance().gameRoomData.currentOpCardList.clear();
		DixitDataMgr.getInstance().gameRoomData.cardList.clear();
		// Each op card is copied with owner, remaining turns and every target id.
		for(int i=0;i<m.currentOpCardList.length;i++)
		{
			MsgOpCard msgOpCard = new MsgOpCard();
			msgOpCard.cardId = m.currentOpCardList[i].cardId;
			msgOpCard.ownId  = m.currentOpCardList[i].ownId;
			msgOpCard.leftTurn  = m.currentOpCardList[i].leftTurn;
			for(int n=0;n<m.currentOpCardList[i].targetId.length;n++)
			{				
				msgOpCard.targetId.add(m.currentOpCardList[i].targetId[n]);
			}
			DixitDataMgr.getInstance().gameRoomData.currentOpCardList.add(msgOpCard);
		}
		
		//桌上的卡
		DixitDataMgr.getInstance().gameRoomData.initDeskCard();
		// This loop runs after initDeskCard, which is called after the clear above. Cards are
		// written into slots rather than appended.
		for(int i=0;i<m.cardList.length;i++)
		{
			MsgCard msgCard = new MsgCard();
			msgCard.cardId = m.cardList[i].cardId;
			msgCard.pos = m.cardList[i].pos;
			msgCard.uid = m.cardList[i].uid;
			for(int n=0;n<m.cardList[i].chooseUidList.length;n++)
			{				
				msgCard.chooseUidList.add(m.cardList[i].chooseUidList[n]);
			}
			// pos is 1-based: a card with pos 3 is written at index 2 of cardList.
			DixitDataMgr.getInstance().gameRoomData.cardList.set(msgCard.pos-1, msgCard);
		}
		
	
		EventMgr.dispatch(EventMsg.DIXIT_DESK_CARD_NOTICE);
	}
	
	//游戏状态通知
	private void smsg_dixit_status_notice(MessageNano msg)
	{
		// Applies a Dixit phase change, including the current speaker. It then updates the UI,
		// media and report text.
		DixitDataMgr dataMgr = DixitDataMgr.getInstance();
		
		Killer.smsg_dixit_status_notice m = (Killer.smsg_dixit_status_notice)msg;
		Log.d("solvobex","只言片语游戏状态："+SpyConst.getPhaseStr(m.status)+" :"+m.status);
		// Status 1 resets data before the new status is written, as in the other modes.
		if(1==m.status)
		{
			dataMgr.resetDataGameStart();
		}
		
		DixitRoomInfo roomInfo =dataMgr.gameRoomData;
		
		roomInfo.status= m.status;
		// As in spy mode, statusEndTime is kept as sent, with no serverTime offset.
		roomInfo.cdTime= m.statusEndTime;//倒计时结束时间
		roomInfo.day = m.round;	
		
		// The speaker comes with every status notice, unlike the killer and spy modes, which clear
		// it to 0.
		roomInfo.currentSayUid = m.sayUid;        //当前发言人
		
		
		// New-game logging uses the Dixit flag, which status 12 sets again below.
		if(isNewDixitGame)
		{
			LogFile.print("--新的一轮游戏开始（或者退出过房间）--------------------------------------");
			NetMonitorUtil.isReported=false;
			isNewDixitGame=false;
		}
		if(12==m.status)
		{
			isNewDixitGame=true;
		}
			
		//updateUI		
		EventMgr.dispatch(EventMsg.DIXIT_GAME_PHASE_CHG);
		
		//更新通话频道，和背景声音
		DixitMediaController.getInstance().setNowSpeak(0);
		// The voice channel is cleared before the phase media is applied, even though
		// currentSayUid was just set from the notice.
		DixitMediaController.getInstance().setPhaseMedia(m.status);
		
		DixitReportController.getInstance().sendPhaseTextTip(m.status);
	}
	
	
	private void smsg_skip_19119(MessageNano msg){
		Killer.smsg_skip m = (Killer.smsg_skip)msg;
	}	

	/**
	 * The result message is cast but not stored. Listeners get DIXIT_GAME_OVER, then
	 * DIXIT_FINISH_GAME after the reset.
	 */
	private void smsg_result_dixit_notice(MessageNano msg)
	{
		
		Killer.smsg_result_dixit_notice m = (Killer.smsg_result_dixit_notice)msg;
		// The result panel reads the points, so it is shown before they are reset.
		EventMgr.dispatch(EventMsg.DIXIT_GAME_OVER);
		DixitDataMgr.getInstance().resetDataGameOver();
		// This second event fires after resetDataGameOver, so its listeners see data that has
		// already been cleared.
		EventMgr.dispatch(EventMsg.DIXIT_FINISH_GAME);
	}
	
	/**
	 * A null message is skipped. Otherwise the round scores are handed to the data manager as they
	 * arrive.
	 */
	private void smsg_dixit_round_result_notice(MessageNano msg)
	{
		if(msg!=null)
		{
			Killer.smsg_dixit_round_result_notice m = (Killer.smsg_dixit_round_result_notice)msg;
			DixitDataMgr.getInstance().updateRoundResults(m);
		}
		
	}
	
}
