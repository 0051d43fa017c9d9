/*
 * Builds outgoing requests for the game server. Each public method creates one Killer message
 * object and copies in its arguments, and where needed the current user id from AppGlobal.account
 * or a room id from the room data of one game mode. It then passes the object to
 * GameSocketMgr.sendMsg with a fixed numeric command code. All calls go through the one lazily
 * created instance from getInstance, and the class keeps no other state. Methods that read a room
 * id from GameRoomDataMgr, SpyDataMgr or DixitDataMgr need that manager's gameRoomData to be set
 * already, because they dereference it without a check.
 */
package com.solvobex.net.msg;

import android.util.Log;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.GameConst;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.GameSettingData;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.data.spy.SpyDataMgr;
import com.solvobex.net.GameSocketMgr;
import com.solvobex.net.nano.Killer;

public class MessageSend {
	/**
	 * Stays null until the first getInstance call; it is only assigned inside getInstance and is
	 * never reset afterward.
	 */
	private static MessageSend _instance = null;
	public static MessageSend getInstance() {
		// The outer check skips the lock once the instance exists. The inner check, made while
		// holding the class lock, makes a thread that waited on the lock reuse the instance
		// another thread just created instead of building a second one.
		if(_instance == null) {
			synchronized(MessageSend.class) {
				if(_instance == null) {
					_instance = new MessageSend();
				}
			}
		}
		return _instance;
	}

	/*
	 * 登陆后台
	 */
	public void s10000Login() {
		// All three credentials come from AppGlobal.account, so the account must be filled in
		// before login is sent; a null account throws a NullPointerException here before anything
		// is sent.
		Killer.cmsg_login msg = new Killer.cmsg_login();
		msg.uid = AppGlobal.account.uid;
		msg.accname = AppGlobal.account.accname;
		msg.token = AppGlobal.account.token;
		msg.version = AppGlobal.AppVersion;
		GameSocketMgr.getInstance().sendMsg(10000, msg);
	}

	/*
	 * 发送心跳包
	 */
	public void s10002SendHearBeat() {
		Killer.cmsg_heart msg = new Killer.cmsg_heart();
		// The int cast keeps only the low 32 bits of the millisecond clock, so the value wraps and
		// can be negative. For example, a clock reading of 4294967301 (2^32 + 5) is sent as 5.
		msg.clientTime = (int)System.currentTimeMillis();
		GameSocketMgr.getInstance().sendMsg(10002, msg);
		// Stored as the full long clock, not the truncated int sent above, and only after sendMsg
		// returns. Any delay measured from it therefore starts after the send call finishes.
		AppGlobal.pingSentMS = System.currentTimeMillis();     //Debug 测试网络延迟发送时间
	}

	/*
	 * 获取yy存储服务token
	 */
	public void s10003GetYYStorageToken() {
		Killer.cmsg_storage_token msg = new Killer.cmsg_storage_token();
		// The request has no fields; the command code alone tells the server what is being asked
		// for.
		GameSocketMgr.getInstance().sendMsg(10003, msg);
	}

	/*
	 * 获取token
	 */
	public void s10004GetToken(int roomID) {
		Killer.cmsg_live_token msg = new Killer.cmsg_live_token();
		msg.roomId = roomID;
		GameSocketMgr.getInstance().sendMsg(10004, msg);
	}

	/*
	 * 聊天
	 */
	public void s11000Chat(int type, String msg) {
		Killer.cmsg_chat chatMsg = new Killer.cmsg_chat();
		chatMsg.toUid = AppGlobal.account.uid;
		// The room id depends on the current mode: killer reads GameRoomDataMgr and spy reads
		// SpyDataMgr. For any other AppGlobal.gameType, roomId is left as the new message object
		// holds it.
		if(GameConst.GameType.killer == AppGlobal.gameType) {
			chatMsg.roomId = GameRoomDataMgr.getInstance().gameRoomData.roomID;
		}else if(GameConst.GameType.spy == AppGlobal.gameType) {
			chatMsg.roomId = SpyDataMgr.getInstance().gameRoomData.roomID;
		}
		chatMsg.msgType = type;
		chatMsg.content = msg;
		GameSocketMgr.getInstance().sendMsg(11000, chatMsg);
	}

	/*
	 * 私聊
	 */
	public void s11000FriendChat(int type, String msg , int toUid) {
		Killer.cmsg_chat msgSend = new Killer.cmsg_chat();
		// Shares command 11000 with s11000Chat. Here no roomId is set, and toUid carries the
		// recipient passed in by the caller instead of the current user's own uid.
		msgSend.toUid = toUid;
		msgSend.msgType = type;
		msgSend.content = msg;
		GameSocketMgr.getInstance().sendMsg(11000, msgSend);
	}

	/*
	 * 创建杀手游戏房间
	 */
	public void s12000CreateRoom(String title, GameConst.ROOM_PLAYER_NUM roomNum) {
		Killer.cmsg_create_room msg = new Killer.cmsg_create_room();
		// roomType is fixed at 1, the same value that s12013MatchGame and s12031CancelMatch send
		// for the killer game.
		msg.roomType = 1;
		msg.roomNum = roomNum.getValue();
		// Maps the boolean setting onto the 1/2 code documented on s12025cmsg_rooms: voteType true
		// sends 1 (voting allowed) and false sends 2 (no voting).
		msg.roomVote = GameSettingData.voteType? 1 : 2;
		msg.title = title;
		GameSocketMgr.getInstance().sendMsg(12000, msg);
	}

	/*
	 * 进入杀手游戏房间
	 */
	public void s12001JoinRoom(int roomID) {
		Killer.cmsg_enter_room msg = new Killer.cmsg_enter_room();
		msg.roomId = roomID;
		// Sends the current user's own uid together with the room chosen by the caller; the room
		// id is not read from GameRoomDataMgr here.
		msg.uid = AppGlobal.account.uid;
		GameSocketMgr.getInstance().sendMsg(12001, msg);
	}

	/*
	 * 房主开始杀手游戏
	 */
	public void s12002StartGame() {
		Killer.cmsg_start_game msg = new Killer.cmsg_start_game();
		msg.uid = AppGlobal.account.uid;
		// The room id is read from GameRoomDataMgr at send time rather than passed in, so the
		// start request goes to whichever room was last stored there.
		msg.roomId = GameRoomDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(12002, msg);
	}

	/*
	 * 杀手游戏开始举手抢坐
	 */
	public void s12003takepart(int roomID) {
		Killer.cmsg_req_pos msg = new Killer.cmsg_req_pos();
		msg.uid = AppGlobal.account.uid;
		msg.roomId = roomID;
		GameSocketMgr.getInstance().sendMsg(12003, msg);
	}

	/*
	 * 杀手游戏投票
	 */
	public void s12004Vote(int id) {
		Killer.cmsg_vote msg = new Killer.cmsg_vote();
		msg.uid = AppGlobal.account.uid;
		// uid is the voter (the current user) and beVoteUid is the player being voted for.
		msg.beVoteUid = id ;
		msg.roomId = GameRoomDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(12004, msg);
	}

	/*
	 * 杀手游获取投票记录
	 */
	public void s12005GetVoteRec() {
		Killer.cmsg_vote_records msg = new Killer.cmsg_vote_records();
		msg.uid = AppGlobal.account.uid;
		msg.roomId = GameRoomDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(12005, msg);
	}

	/*
	 * 杀手游离开房间
	 */
	public void s12012LeaveRoom() {
		Killer.cmsg_leave_room msg = new Killer.cmsg_leave_room();
		msg.roomId = GameRoomDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(12012, msg);
	}

	/*
	 * 杀手游自动匹配
	 */
	public void s12013MatchGame() {
		Killer.cmsg_match msg = new Killer.cmsg_match();
		msg.uid = AppGlobal.account.uid;
		msg.roomType = 1;
		// The player-count type is read from GameRoomDataMgr at send time, so the user's choice
		// must be stored there before matching starts.
		msg.roomNum = GameRoomDataMgr.getInstance().roomPlayerNumType;
		GameSocketMgr.getInstance().sendMsg(12013, msg);
	}

	/*
	 * 杀手游跳过发言
	 */
	public void s12014SkipTalk() {
		Killer.cmsg_skip msg = new Killer.cmsg_skip();
		msg.uid = AppGlobal.account.uid;
		msg.roomId = GameRoomDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(12014, msg);
	}

	/*
	 * 杀手游邀请玩家
	 * uids为uid的数组
	 */
	public void s12018Invite(int roomId, int[] uids) {
		Killer.cmsg_invite msg = new Killer.cmsg_invite();
		msg.roomId = roomId;
		// The array reference is assigned as passed, without copying or checking, so a null or
		// empty array goes to sendMsg unchanged.
		msg.uids = uids;
		GameSocketMgr.getInstance().sendMsg(12018, msg);
	}

	/*
	 * 杀手游邀请玩家回复
	 * isOk - 回复结果
	 */
	public void s12019ResponseInvite(int roomId , int isOk) {
		Killer.cmsg_response_invite msg = new Killer.cmsg_response_invite();
		msg.roomId = roomId;
		// isOk is passed through as an int, unlike s12021AgreeWatchMan, which converts a boolean
		// itself.
		msg.isOk = isOk;
		GameSocketMgr.getInstance().sendMsg(12019, msg);
	}

	/*
	 * 神枪手杀手游戏捐赠
	 */
	public void s12020Help(int uid) {
		Killer.cmsg_help msg = new Killer.cmsg_help();
		// uid here is the target given by the caller, not the current user as in most other killer
		// requests.
		msg.uid = uid;
		msg.roomId = GameRoomDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(12020, msg);
	}

	/*
	 * 杀手游戏同意捐赠回复
	 */
	public void s12021AgreeWatchMan(int roomid, int askUid, int helpUid, boolean isOK) {
		Killer.cmsg_response_help msg = new Killer.cmsg_response_help();
		msg.roomId = roomid;
		msg.askUid = askUid;
		msg.helpUid = helpUid;
		// The boolean is turned into 1 or 0 because the message field is an int: true sends 1 and
		// false sends 0.
		msg.isOk = isOK ? 1 : 0;
		GameSocketMgr.getInstance().sendMsg(12021, msg);
	}

	/*
	 * 神枪手杀手游戏离开座位
	 */
	public void s12022LeavePos() {
		Killer.cmsg_leave_pos msg = new Killer.cmsg_leave_pos();
		msg.roomId = GameRoomDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(12022, msg);
	}

	/*
	 * 请求杀手游戏房间列表
	 * @param roomType - 房间类型
	 * @param roomNum - 房间人数
	 * @param canVote - 1-可投票 2-不可投票
	 */
	public void s12025cmsg_rooms(int pageIdx, int roomType, int roomNum, int canVote) {
		Killer.cmsg_rooms msg = new Killer.cmsg_rooms();
		// pageIdx is copied unchanged into pageNum; no paging math is done here, so the caller
		// decides whether pages start at 0 or 1.
		msg.pageNum = pageIdx;
		msg.roomType = roomType;
		msg.roomNum = roomNum;
		msg.roomVote = canVote;
		GameSocketMgr.getInstance().sendMsg(12025, msg);
	}

	/*
	 * 获取申请名单
	 */
	public void s12027GetApplyList() {
		// The request has no fields; the server works out the room and user from the command code
		// alone.
		Killer.cmsg_apply_list msg = new Killer.cmsg_apply_list();
		GameSocketMgr.getInstance().sendMsg(12027, msg);
	}

	/*
	 * 申请加入杀手游戏
	 */
	public void s12028ApplyTakePartIn() {
		Killer.cmsg_apply_pos msg = new Killer.cmsg_apply_pos();
		// Sent with no fields set, just like s12027GetApplyList.
		GameSocketMgr.getInstance().sendMsg(12028, msg);
	}

	/*
	 * 同意加入杀手游戏
	 */
	public void s12029AgreeTakePartIn(int uid) {
		Killer.cmsg_response_apply_pos msg = new Killer.cmsg_response_apply_pos();
		msg.uid = uid;
		// uid is the applicant being accepted, not the current user.
		GameSocketMgr.getInstance().sendMsg(12029, msg);
	}

	/*
	 * 获取守护名单
	 */
	public void s12030GetWatchManList(int uid) {
		Killer.cmsg_donate_list msg = new Killer.cmsg_donate_list();
		msg.uid = uid;
		GameSocketMgr.getInstance().sendMsg(12030, msg);
	}

	/*
	 * 取消自动匹配
	 */
	public void s12031CancelMatch() {
		Killer.cmsg_cancel_match msg = new Killer.cmsg_cancel_match();
		msg.uid = AppGlobal.account.uid;
		// Cancels with the same roomType 1 as s12013MatchGame but sends no roomNum.
		msg.roomType = 1;
		GameSocketMgr.getInstance().sendMsg(12031, msg);
	}

	/*
	 * 杀手游戏 - 死了之后发送走人
	 */
	public void s12033DeadLeave() {
		Killer.cmsg_dead_leave msg = new Killer.cmsg_dead_leave();
		// Both the user and the room come from global state, so no arguments are needed.
		msg.uid = AppGlobal.account.uid;
		msg.roomId = GameRoomDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(12033, msg);
	}

	/*
	 * 杀手游戏踢人
	 */
	public void s12034KickOut(int uid) {
		Killer.cmsg_kick msg = new Killer.cmsg_kick();
		msg.uid = AppGlobal.account.uid;
		msg.roomId = GameRoomDataMgr.getInstance().gameRoomData.roomID;
		// uid is the player doing the kick (the current user) and beUid is the player being
		// removed.
		msg.beUid = uid;
		GameSocketMgr.getInstance().sendMsg(12034, msg);
	}

	/*
	 * 杀手游戏上帝按钮
	 */
	public void s12035ForcePass(int uid) {
		Killer.cmsg_ctrl_pass_invite msg = new Killer.cmsg_ctrl_pass_invite();
		msg.uid = AppGlobal.account.uid;
		msg.roomId = GameRoomDataMgr.getInstance().gameRoomData.roomID;
		// This uses the same uid/roomId/beUid layout as s12034KickOut, but with a different
		// message type and command.
		msg.beUid = uid;
		GameSocketMgr.getInstance().sendMsg(12035, msg);
	}

	/*
	 * 杀手游戏自杀
	 */
	public void s12037Suicide() {
		Killer.cmsg_kill_self msg = new Killer.cmsg_kill_self();
		GameSocketMgr.getInstance().sendMsg(12037, msg);
	}



	/*
	 * 个人信息功能
	 */
	public void s13000GetUserInfo() {
		// Shortcut that queries the current user by passing AppGlobal.account.uid to the overload
		// below.
		this.s13000GetUserInfo(AppGlobal.account.uid);
	}

	/*
	 * 获取用户信息 - 
	 * @param uid - 查询用户的id
	 */
	public void s13000GetUserInfo(int uid) {
		Killer.cmsg_user_info msg = new Killer.cmsg_user_info();
		msg.uid = uid;
		GameSocketMgr.getInstance().sendMsg(13000, msg);
	}

	/*
	 * 修改用户信息 - 
	 */
	public void s13001setUserInfo(Killer.cmsg_set_user_info msg) {
		// The caller builds and fills the message; this method only picks command 13001 and sends
		// it as given.
		GameSocketMgr.getInstance().sendMsg(13001, msg);
	}

	/*
	 * 赠送礼物 - 
	 * @param toUid - 赠送对象用户id
	 * @param itemId - 物品id
	 * @param itemNum - 物品个数
	 */
	public void s14001SendGift(int toUid, int itemId, int itemNum) {
		Killer.cmsg_send_gift msg = new Killer.cmsg_send_gift();
		msg.uid = AppGlobal.account.uid;
		// The room id always comes from GameRoomDataMgr, whatever the current game mode, so that
		// manager's gameRoomData must be set even when gifting from another mode.
		msg.roomId = GameRoomDataMgr.getInstance().gameRoomData.roomID;
		msg.toUid = toUid;
		msg.itemId = itemId;
		msg.count = itemNum;
		// itemNum goes into the field named count; no range check is done, so zero or negative
		// counts are sent as given.
		GameSocketMgr.getInstance().sendMsg(14001, msg);
	}

	/*
	 * 获取钻石兑换乐币信息 - 
	 */
	public void s14003GetExchangeConf() {
		Killer.cmsg_base_exchange msg = new Killer.cmsg_base_exchange();
		// The request has no fields and asks only for the exchange settings.
		GameSocketMgr.getInstance().sendMsg(14003, msg);
	}

	/*
	 * 请求关注列表 - 
	 */
	public void s15001cmsg_followings(int uid, int pageIdx) {
		Killer.cmsg_followings msg = new Killer.cmsg_followings();
		msg.uid = uid;
		msg.pageNum = pageIdx;
		// Follow, fan and friend list requests all pair a target uid with a page index, so other
		// users' lists can be asked for as well as one's own.
		GameSocketMgr.getInstance().sendMsg(15001, msg);
	}

	/*
	 * 请求粉丝列表 - 
	 */
	public void s15002cmsg_fans(int uid, int pageIdx) {
		Killer.cmsg_fans msg = new Killer.cmsg_fans();
		msg.uid = uid;
		msg.pageNum = pageIdx;
		GameSocketMgr.getInstance().sendMsg(15002, msg);
	}

	/*
	 * 添加关注 - 
	 */
	public void s15004cmsg_add_follow(int uid) {
		Killer.cmsg_add_follow msg = new Killer.cmsg_add_follow();
		msg.uid = uid;
		GameSocketMgr.getInstance().sendMsg(15004, msg);
	}

	/*
	 * 移除关注 - 
	 */
	public void s15005cmsg_del_follow(int uid) {
		Killer.cmsg_del_follow msg = new Killer.cmsg_del_follow();
		msg.uid = uid;
		GameSocketMgr.getInstance().sendMsg(15005, msg);
	}

	/*
	 * 好友功能 - 获取好友列表
	 */
	public void sFriend15003(int uid,int pageIdx) {
		Killer.cmsg_friends msg = new Killer.cmsg_friends();
		msg.uid = uid;
		msg.pageNum = pageIdx;
		GameSocketMgr.getInstance().sendMsg(15003, msg);
	}

	/*
	 *  好友功能 - 好友添加
	 */
	public void sFriend15006(int uid) {
		Killer.cmsg_add_friend msg = new Killer.cmsg_add_friend();
		msg.uid = uid;
		GameSocketMgr.getInstance().sendMsg(15006, msg);
	}

	/*
	 *  好友功能 - 是否同意好友请求
	 */
	public void sFriend15009(int uid ,int isAgree) {
		Killer.cmsg_response_add_friend msg = new Killer.cmsg_response_add_friend();
		msg.uid = uid;
		// isAgree is forwarded as an int exactly as the caller gives it; no boolean conversion is
		// done here.
		msg.isAgree = isAgree;
		GameSocketMgr.getInstance().sendMsg(15009, msg);
	}

	/*
	 *  好友功能 - 删除好友
	 */
	public void sFriend15012(int uid) {
		Killer.cmsg_del_friend msg = new Killer.cmsg_del_friend();
		msg.uid = uid;
		GameSocketMgr.getInstance().sendMsg(15012, msg);
	}

	/*
	 * 搜索玩家
	 */
	public void s16000SearchUser(String content) {
		Killer.cmsg_search_user msg = new Killer.cmsg_search_user();
		// The search text is sent as given; no trimming or empty check is done.
		msg.content = content;
		GameSocketMgr.getInstance().sendMsg(16000, msg);
	}

	/*
	 * 亲密排行榜
	 */
	public void s17000UserDonateRank(int uid, int pageIdx) {
		Killer.cmsg_user_donate_rank msg = new Killer.cmsg_user_donate_rank();
		msg.uid = uid;
		msg.pageNum = pageIdx;
		GameSocketMgr.getInstance().sendMsg(17000, msg);
	}

	/*
	 * 职业排行榜
	 */
	public void s17001careerRank(int career, int pageIdx) {
		Killer.cmsg_career_rank msg = new Killer.cmsg_career_rank();
		// career selects which ranking to fetch and is passed through unchanged alongside the page
		// index.
		msg.career = career;
		msg.pageNum = pageIdx;
		GameSocketMgr.getInstance().sendMsg(17001, msg);
	}

	/*
	 * 学校排行榜
	 */
	public void s17002schoolRank(int pageIdx) {
		Killer.cmsg_school_rank msg = new Killer.cmsg_school_rank();
		msg.pageNum = pageIdx;
		GameSocketMgr.getInstance().sendMsg(17002, msg);
	}

	/*
	 * 活跃排行榜
	 */
	public void s17003activityRank(int pageIdx) {
		Killer.cmsg_activity_rank msg = new Killer.cmsg_activity_rank();
		msg.pageNum = pageIdx;
		GameSocketMgr.getInstance().sendMsg(17003, msg);
	}

	/*
	 * 设置学校
	 */
	public void s13002setSchool(int schoolId) {
		Killer.cmsg_set_school msg = new Killer.cmsg_set_school();
		// The parameter named schoolId fills the message field named school.
		msg.school = schoolId;
		GameSocketMgr.getInstance().sendMsg(13002, msg);
	}

	/*
	 * 赠送爱心
	 */
	public void s13003sendCharmHeart(int uid) {
		Killer.cmsg_send_charm_heart msg = new Killer.cmsg_send_charm_heart();
		msg.uid = uid;
		GameSocketMgr.getInstance().sendMsg(13003, msg);
	}

	/*
	 * 获取学校信息
	 */
	public void s13004getBaseSchoolMsg() {
		Killer.cmsg_base_school msg = new Killer.cmsg_base_school();
		GameSocketMgr.getInstance().sendMsg(13004, msg);
	}


	/*
	 * 样貌识别 - 创建游戏房间
	 */
	public void s18000CreateSpyRoom(String title, String location, int x, int y) {
		// Unlike s19000CreateDixitRoom, no roomType is set. The spy mode is told apart by command
		// 18000 alone, with title, location and the x/y values copied straight in.
		Killer.cmsg_create_spy_room msg = new Killer.cmsg_create_spy_room();
		msg.title = title;
		msg.location = location;
		msg.x = x;
		msg.y = y;
		GameSocketMgr.getInstance().sendMsg(18000, msg);
	}

	/*
	 * 样貌识别 - 进入游戏房间
	 */
	public void s18001EnterSpyRoom(int roomID) {
		// Reuses the killer game's cmsg_enter_room type; only command 18001 sets it apart from
		// s12001JoinRoom.
		Killer.cmsg_enter_room msg = new Killer.cmsg_enter_room();
		msg.uid = AppGlobal.account.uid;
		msg.roomId = roomID;
		GameSocketMgr.getInstance().sendMsg(18001, msg);
	}

	/*
	 * 样貌识别 - 房主开始游戏
	 */
	public void s18002StartSpyGame() {
		Killer.cmsg_start_game msg = new Killer.cmsg_start_game();
		msg.uid = AppGlobal.account.uid;
		// The room id is read from SpyDataMgr, so a spy room must already be stored there.
		msg.roomId = SpyDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(18002, msg);
	}

	/*
	 * 样貌识别 - 加入游戏
	 */
	public void s18003JoinSpyGame(int roomID) {
		Killer.cmsg_req_pos msg = new Killer.cmsg_req_pos();
		msg.uid = AppGlobal.account.uid;
		msg.roomId = roomID;
		GameSocketMgr.getInstance().sendMsg(18003, msg);
	}

	/*
	 * 样貌识别 - 投票-
	 * {参数：投票对象uid}
	 */
	public void s18004VoteSpy(int voteUid) {
		Killer.cmsg_vote msg = new Killer.cmsg_vote();
		msg.uid = AppGlobal.account.uid;
		// The room comes from SpyDataMgr; beVoteUid is the voted-for player given by the caller.
		msg.roomId = SpyDataMgr.getInstance().gameRoomData.roomID;
		msg.beVoteUid = voteUid;
		GameSocketMgr.getInstance().sendMsg(18004, msg);
	}

	/*
	 * 样貌识别 - 获取投票结果-
	 */
	public void s18005GetVoteRecords() {
		Killer.cmsg_vote_records msg = new Killer.cmsg_vote_records();
		msg.uid = AppGlobal.account.uid;
		msg.roomId = SpyDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(18005, msg);
	}

	/*
	 * 样貌识别 - 玩家离开游戏
	 */
	public void s18012LeaveRoom() {
		Killer.cmsg_leave_room msg = new Killer.cmsg_leave_room();
		// Only the room id is sent; the user is not named in the message.
		msg.roomId = SpyDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(18012, msg);
	}


	/*
	 * 样貌识别 - 跳过发言
	 */
	public void s18014SpySkipTalk() {
		Killer.cmsg_skip msg = new Killer.cmsg_skip();
		msg.uid = AppGlobal.account.uid;
		msg.roomId = SpyDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(18014, msg);
	}

	/*
	 * 样貌识别 - 离开座位
	 */
	public void s18022LeavePos() {
		Killer.cmsg_leave_pos msg = new Killer.cmsg_leave_pos();
		// The room id is read from SpyDataMgr at send time.
		msg.roomId = SpyDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(18022, msg);
	}

	/*
	 * 样貌识别 - 死亡后发送
	 */
	public void s18033DeadLeavePos() {
		Killer.cmsg_dead_leave msg = new Killer.cmsg_dead_leave();
		msg.roomId = SpyDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(18033, msg);
	}

	/*
	 * 样貌识别 - 游戏踢人
	 */
	public void s18034KickOut(int uid) {
		Killer.cmsg_kick msg = new Killer.cmsg_kick();
		msg.uid = AppGlobal.account.uid;
		// uid is the current user doing the kick and beUid is the target, the same layout as the
		// killer version.
		msg.roomId = SpyDataMgr.getInstance().gameRoomData.roomID;
		msg.beUid = uid;
		GameSocketMgr.getInstance().sendMsg(18034, msg);
	}

	/*
	 * 样貌识别 - 上帝按钮强制过坐
	 */
	public void s18035ForcePass(int uid) {
		Killer.cmsg_ctrl_pass_invite msg = new Killer.cmsg_ctrl_pass_invite();
		msg.uid = AppGlobal.account.uid;
		msg.roomId = SpyDataMgr.getInstance().gameRoomData.roomID;
		// The same field layout as s12035ForcePass, but the room id comes from SpyDataMgr.
		msg.beUid = uid;
		GameSocketMgr.getInstance().sendMsg(18035, msg);
	}



	/*
	 * 你画我猜 - 创建游戏房间
	 */
	public void s19000CreateDixitRoom(String title, String location, int x, int y) {
		Killer.cmsg_create_common_room msg = new Killer.cmsg_create_common_room();
		msg.title = title;
		msg.location = location;
		msg.x = x;
		msg.y = y;
		// Unlike the spy create request, this uses the common room message with roomType fixed at
		// 3.
		msg.roomType = 3;
		GameSocketMgr.getInstance().sendMsg(19000, msg);
	}

	/*
	 * 你画我猜 - 进入游戏房间
	 */
	public void s19001EnterDixitRoom(int roomID) {
		Killer.cmsg_enter_common_room msg = new Killer.cmsg_enter_common_room();
		// Only roomId is set; no uid is added, unlike the killer and spy enter requests.
		msg.roomId = roomID;

		// A verbose log line tagged "solvobex" that records the room being entered before the
		// send.
		Log.v("solvobex", "s19001EnterDixitRoom，roomId = " + msg.roomId);
		GameSocketMgr.getInstance().sendMsg(19001, msg);
	}

	/*
	 * 你画我猜 - 房主开始游戏
	 */
	public void s19002StartDixitGame() {
		Killer.cmsg_start_game msg = new Killer.cmsg_start_game();
		msg.uid = AppGlobal.account.uid;
		// The room id is read from DixitDataMgr, so a dixit room must already be stored there.
		msg.roomId = DixitDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(19002, msg);
	}

	/*
	 * 你画我猜 - 加入游戏
	 */
	public void s19003JoinDixitGame(int roomID) {
		Killer.cmsg_req_pos msg = new Killer.cmsg_req_pos();
		msg.uid = AppGlobal.account.uid;
		msg.roomId = roomID;
		GameSocketMgr.getInstance().sendMsg(19003, msg);
	}

	/*
	 * 你画我猜 - 投票-
	 * {参数：投票对象uid}
	 */
	public void s19004VoteSpy(int voteUid) {
		Killer.cmsg_vote msg = new Killer.cmsg_vote();
		msg.uid = AppGlobal.account.uid;
		// The room id comes from DixitDataMgr, so the vote applies to the dixit room currently
		// held there.
		msg.roomId = DixitDataMgr.getInstance().gameRoomData.roomID;
		msg.beVoteUid = voteUid;
		GameSocketMgr.getInstance().sendMsg(18004, msg);
	}

	/*
	 * 你画我猜 - 获取投票结果-
	 */
	public void s19005GetVoteRecords() {
		Killer.cmsg_vote_records msg = new Killer.cmsg_vote_records();
		msg.uid = AppGlobal.account.uid;
		msg.roomId = DixitDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(18005, msg);
	}

	/*
	 * 你画我猜 - 玩家离开游戏
	 */
	public void s19012LeaveRoom() {
		Killer.cmsg_leave_room msg = new Killer.cmsg_leave_room();
		// Only the dixit room id is sent, with no user field.
		msg.roomId = DixitDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(19012, msg);
	}


	/*
	 * 你画我猜 - 跳过发言
	 */
	public void s19014DixitSkipTalk() {
		Killer.cmsg_skip msg = new Killer.cmsg_skip();
		msg.uid = AppGlobal.account.uid;
		// The user is the current account and the room is the dixit room from DixitDataMgr.
		msg.roomId = DixitDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(18014, msg);
	}

	/*
	 * 你画我猜 - 离开座位
	 */
	public void s19022LeavePos() {
		Killer.cmsg_leave_pos msg = new Killer.cmsg_leave_pos();
		// The room id is read from DixitDataMgr at send time.
		msg.roomId = DixitDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(19022, msg);
	}

	/*
	 * 你画我猜 - 死亡后发送
	 */
	public void s19033DeadLeavePos() {
		Killer.cmsg_dead_leave msg = new Killer.cmsg_dead_leave();
		msg.roomId = DixitDataMgr.getInstance().gameRoomData.roomID;
		GameSocketMgr.getInstance().sendMsg(18033, msg);
	}

	/*
	 * 你画我猜 - 游戏踢人
	 */
	public void s19034KickOut(int uid) {
		Killer.cmsg_kick msg = new Killer.cmsg_kick();
		msg.uid = AppGlobal.account.uid;
		msg.roomId = DixitDataMgr.getInstance().gameRoomData.roomID;
		// uid is the current user doing the kick and beUid is the player being removed from the
		// dixit room.
		msg.beUid = uid;
		GameSocketMgr.getInstance().sendMsg(19034, msg);
	}

	/*
	 * 你画我猜 - 上帝按钮强制过坐
	 */
	public void s19035ForcePass(int uid) {
		Killer.cmsg_ctrl_pass_invite msg = new Killer.cmsg_ctrl_pass_invite();
		msg.uid = AppGlobal.account.uid;
		msg.roomId = DixitDataMgr.getInstance().gameRoomData.roomID;
		msg.beUid = uid;
		GameSocketMgr.getInstance().sendMsg(18035, msg);
	}

	//你画我猜-抽取手操卡
	public void s19101chooseOpCard() {
		Killer.cmsg_choose_op_card msg = new Killer.cmsg_choose_op_card();
		// Copies DixitDataMgr.opCardList into a new int array in list order. For example, a list
		// holding 4 and 7 sends cardList {4, 7}, and an empty list sends a zero-length array.
		int num = DixitDataMgr.getInstance().opCardList.size();
		msg.cardList = new int [num];
		for(int i= 0;i< num;i++) {
			msg.cardList[i] = DixitDataMgr.getInstance().opCardList.get(i);
		}
		GameSocketMgr.getInstance().sendMsg(19101, msg);
	}

	//你画我猜-发送选项
	public void s19102LotteryOpCard(int option) {
		Killer.cmsg_describer_option msg = new Killer.cmsg_describer_option();
		// The option value chosen by the caller is forwarded unchanged; this method does not check
		// its range.
		msg.option = option;
		GameSocketMgr.getInstance().sendMsg(19102, msg);
	}

	//你画我猜-使用操作卡
	public void s19103UseOpCard(int card_id, int type, int[] targeId) {
		Killer.cmsg_use_op_card msg = new Killer.cmsg_use_op_card();
		msg.cardId = card_id;
		msg.type = type;
		// The target array reference is assigned as passed, so a null or empty array is sent
		// unchanged, and type is forwarded without checking.
		msg.targetId = targeId;
		GameSocketMgr.getInstance().sendMsg(19103, msg);
	}

	//你画我猜-使用手牌
	public void s19104UseHandCard(int cardId) {
		Killer.cmsg_discard_card msg = new Killer.cmsg_discard_card();
		// Playing a hand card is sent as a cmsg_discard_card that carries only the card id.
		msg.cardId = cardId;
		GameSocketMgr.getInstance().sendMsg(19104, msg);
	}

	//你画我猜 - 开始猜牌
	public void s19105PlayerGuessCard(int cardId) {
		Killer.cmsg_guess_card msg = new Killer.cmsg_guess_card();
		// Only the guessed card id is sent; the room and user are not part of this message.
		msg.cardId = cardId;
		GameSocketMgr.getInstance().sendMsg(19105, msg);
	}

}
