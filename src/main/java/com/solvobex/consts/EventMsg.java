/*
 * Gives each app event its own int id from a private counter while the class initializes, so the
 * ids are consecutive integers from 1000000 in the order the fields appear in the source. The
 * events span keyboard, login, network, video and audio linking, chat, friends, rooms for the
 * killer, spy and dixit games, camera, rankings and activity lifecycle. APP_SYNC_TRIGGER_FUNC
 * alone is a fixed literal. Counter values are stable within one build but shift whenever a field
 * is inserted, removed or moved, so they should not be stored or matched against values from
 * another build.
 */
package com.solvobex.consts;

/**
 * The counter-based ids are static finals set by a method call, not compile-time constants, so
 * they cannot be switch case labels and are not inlined into other classes; compare them with ==
 * in if/else chains.
 */
public class EventMsg {
	/**
	 * -0x7fffffff is -2147483647, one above Integer.MIN_VALUE, and it is a true compile-time
	 * constant. It lies far below the counter range, so it cannot collide with the generated ids.
	 */
	public static final int APP_SYNC_TRIGGER_FUNC = -0x7fffffff;
	/**
	 * Must stay above every field that calls getIdx. Static initializers run top to bottom, so a
	 * call placed before this line would read the default 0. This line would then reset the
	 * counter to 1000000, and later fields would take values already handed out.
	 */
	private static int idx = 1000000;
	/**
	 * Post-increment returns the current value and then advances it: the first call returns
	 * 1000000 and leaves idx at 1000001.
	 */
	private static int getIdx() {
		return idx++;
	}

	/**
	 * Worked values: SOFTKEY_SHOW_OR_HIDE is 1000000, KEYCODE_BACK 1000001, KEYCODE_ENTER 1000002,
	 * GET_VER_INFO 1000003, LOGINED 1000004.
	 */
	public static final int SOFTKEY_SHOW_OR_HIDE = getIdx();
	public static final int KEYCODE_BACK = getIdx();
	public static final int KEYCODE_ENTER = getIdx();

	public static final int GET_VER_INFO = getIdx();

	public static final int LOGINED = getIdx();
	public static final int PING = getIdx();
	public static final int NET_UPLOAD_SPEED_EXCEED = getIdx();
	public static final int NET_BAD = getIdx();
	public static final int YY_STORAGE_UPLOADED = getIdx();
	public static final int USER_INFO_CHANGE = getIdx();
	public static final int EXCHANGE_CONF_CHANGE = getIdx();//兑换配置变化通知
	public static final int VIDEO_LINKED = getIdx();
	public static final int VIDEO_SINGAL_LOGINED = getIdx();
	public static final int AUDIO_LINKED = getIdx();
	public static final int SOCKET_CONNECTED = getIdx();
	public static final int SOCKET_CLOSED = getIdx();
	public static final int GAME_ROOM_LIST_UPATE = getIdx();

	public static final int MAIN_FRAGMENT_SHOW = getIdx();//大厅主界面显示
	//杀手游戏
	public static final int GAME_LOGGIN_BACKUSERINFO = getIdx();
	public static final int GAME_LOGIN_BACK = getIdx();
	public static final int GAME_GETED_ROOM_TOKEN = getIdx();
	public static final int GAME_MATCH_START = getIdx();
	public static final int GAME_MATCH_SUCESS = getIdx();
	public static final int GAME_MATCH_FAIL = getIdx();
	public static final int GAME_NOT_START_MIC = getIdx();

	public static final int GAME_GET_VOTE_REC = getIdx();
	public static final int GAME_REPORT_TXT = getIdx();
	public static final int GAME_ORDER_TXT = getIdx();



	public static final int GAME_NOW_SPEAK   = getIdx();//正在被发言
	public static final int USER_GET_DONATE_LIST = getIdx();//获取用户捐赠列表

	public static final int GAME_APPLY_LIST_CHG = getIdx();

	//聊天
	public static final int CHAT_GET_MSG = getIdx();
	public static final int GIFT_GET_MSG = getIdx();//收到送礼消息
	public static final int TOKEN_STORAGE_BACK = getIdx();

	//好友
	public static final int FRIEND_ADD_AGREE_HANDLER = getIdx();
	public static final int FRIEND_ADD_NO_AGREE_HANDLER = getIdx();
	public static final int FRIEND_GET_PLAYER_LIST = getIdx();
	public static final int FRIEND_ADD_RET = getIdx();
	public static final int FRIEND_REMOVE_RET = getIdx();
	public static final int FRIEND_PLAYER_CHANG = getIdx();
	public static final int FRIEND_GET_CHAT_MSG = getIdx();
	//关注
	//粉丝列表更新
	public static final int FANS_GET_PLAYER_LIST = getIdx();
	//关注列表更新
	public static final int FOLLOW_GET_PLAYER_LIST = getIdx();

	//房间
	public static final int GAME_ROOM_ENTER_SUC = getIdx();
	public static final int GAME_ROOM_ENTER_FAIL = getIdx();
	public static final int GAME_ROOM_SHOW_INVITE_PAN = getIdx();

	//剧中邀请
	public static final int GAME_ROOM_INVITE_FRIEND_SUC = getIdx();
	public static final int GAME_ROOM_INVITE_FRIEND_FAIL = getIdx();

	//房间邀请 / 加入好友房间
	public static final int GAME_ROOM_INVITE_ENTER_ROOM_SUC = getIdx();
	public static final int GAME_ROOM_INVITE_ENTER_ROOM_FAIL = getIdx();

	public static final int GAME_ROOM_PANEL_DESTROY = getIdx();

	public static final int GAME_UPDATE_ACCOUNT_INFO = getIdx();

	//spy room
	public static final int SPY_ROOM_ROOMINFO_CHG = getIdx();
	public static final int SPY_ROOM_PLAYERLIST_CHG = getIdx();
	public static final int SPY_GET_VOTE_REC = getIdx();
	public static final int SPY_GET_MY_WORD = getIdx();
	public static final int SPY_GAME_PHASE_CHG = getIdx();
	public static final int SPY_GAME_SPEAKER_CHG = getIdx();
	public static final int SPY_GAME_OVER = getIdx();
	public static final int SPY_REPORT_TXT = getIdx();
	public static final int SPY_FORCE_CLOSE_ROOM_NOREASON = getIdx();
	public static final int SPY_FORCE_CLOSE_ROOM = getIdx();
	public static final int SPY_GAME_OVER_RESULTPAN_HIDE = getIdx();
	public static final int SPY_UI_BARBOTTOM_REFRESH = getIdx();

	//room
	public static final int LIVE_REMOVE_CAM_PREVIEWS = getIdx();
	public static final int LIVE_HIDE_CAM_PREVIEWS = getIdx();

	//视频可用时发布通知
	public static final int MSG_CAMERA_PREVIEW_CREATED = getIdx();
	public static final int MSG_CAMERA_PREVIEW_STOP = getIdx();//camera暂停的时候
	public static final int SLEF_YC_CAMERA_PREVIEW_FRAME = getIdx();//自己视角下摄像头图像源
	public static final int SLEF_YC_CAMERA_CREATED_SURFACE_HOLDER = getIdx();//摄像头SurfaceHolder抛出
	public static final int SLEF_YC_CAMERA_CHANGED_SURFACE_HOLDER = getIdx();//摄像头SurfaceHolder抛出

	public static final int SLEF_YC_VIDEO_ARRIVE = getIdx();//通知自己的视频到达
	public static final int SLEF_YC_VIDEO_START = getIdx();//通知自己开始视频
	public static final int SLEF_YC_VIDEO_STOP = getIdx();//通知自己的视频停播
	public static final int SLEF_YC_READY = getIdx();
	public static final int SLEF_YC_EXIT = getIdx();

	//礼物豪华度排名
	public static final int MSG_FANS_DONATE_RANK = getIdx();

	//搜索玩家
	public static final int MSG_SEARCH_USER = getIdx();

	public static final int ACTIVITY_FINISH = getIdx();
	public static final int ACTIVITY_THIRD_PART_LOGIN = getIdx();

	//排行榜相关
	public static final int MSG_CAREER_RANK = getIdx();
	public static final int MSG_SCHOOL_RANK = getIdx();
	public static final int MSG_ACTIVITY_RANK = getIdx();
	public static final int MSG_CHARM_HEART_UPDATE = getIdx();
	public static final int MSG_SET_SCHOOL = getIdx();

	//dixit room
	public static final int DIXIT_ROOM_ROOMINFO_CHG = getIdx();
	public static final int DIXIT_ROOM_PLAYERLIST_CHG = getIdx();
	public static final int DIXIT_GET_VOTE_REC = getIdx();
	public static final int DIXIT_GAME_PHASE_CHG = getIdx();
	public static final int DIXIT_GAME_SPEAKER_CHG = getIdx();
	public static final int DIXIT_GAME_OVER = getIdx();
	public static final int DIXIT_REPORT_TXT = getIdx();
	public static final int DIXIT_FORCE_CLOSE_ROOM_NOREASON = getIdx();
	public static final int DIXIT_FORCE_CLOSE_ROOM = getIdx();
	public static final int DIXIT_GAME_OVER_RESULTPAN_HIDE = getIdx();
	public static final int DIXIT_UI_BARBOTTOM_REFRESH = getIdx();
	public static final int DIXIT_PLAYER_HANDCARD_UPDATE = getIdx();
	public static final int DIXIT_USE_OP_CARD = getIdx();
	public static final int DIXIT_ROUND_RESULT_NOTICE = getIdx();
	public static final int DIXIT_DESK_CARD_NOTICE = getIdx();
	public static final int DIXIT_USER_OP_CARD_RESULT = getIdx();
	/**
	 * Last id drawn from the counter; a new field appended after it takes the next value without
	 * shifting any existing id.
	 */
	public static final int DIXIT_FINISH_GAME = getIdx();


}
