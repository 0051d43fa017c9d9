/*
 * Constants and lookups for the killer game room: channel types, room-entry modes, UI event codes
 * and death causes. It also maps int codes to text or drawables for room state, career and phase.
 * Each lookup is a switch on a plain int with a preset fallback, so unknown codes never throw and
 * return a default string or icon. Career codes are 1 civilian, 2 killer and 3 police in both the
 * text and icon lookups.
 */
package com.solvobex.consts;

import com.solvobex.R;

public class KillerGameRoomConst {
	public static final int PHASE_CLIENT_NOT_READY  = 101;//房客户端间未完成视频语音互联和加速

	public static final int CHANNEL_TYPE_COMMON  = 1;//普通通道
	public static final int CHANNEL_TYPE_KILLER = 2;//杀手同盟通道
	public static final int CHANNEL_TYPE_COP = 3;//警察同盟通道

	public static final int VOTE_SHOW_TIME = 20000;

	//进入房间的方式--普通加入和创办房间
	public static final int ENTER_ROOM_TYPE_JOIN = 1;
	public static final int ENTER_ROOM_TYPE_CREATE = 2;

	public enum DeadLeavState{
		no(0),
		yes(1);
		private int state;
		DeadLeavState(final int step){
			state = step;
		}
		public int getState(){
			return state;
		}
	}

	//UI变更事件
	public static final int UI_EVENT_PLAYER_LIST_CHG = 1;
	public static final int UI_EVENT_PHASE_CHG = 2;
	public static final int UI_EVENT_ROOM_INFO_CHG = 3;
	public static final int UI_EVENT_ROOM_SPEAKER_CHANGE = 4;
	public static final int UI_EVENT_GAME_OVER = 6;
	public static final int UI_EVENT_GAME_OVER_1 = 7;
	public static final int UI_EVENT_FORCE_CLOSE_ROOM = 8;
	public static final int UI_EVENT_FORCE_CLOSE_ROOM_NOREASON = 9;
	public static final int UI_EVENT_CAM_VIEW_HALF = 11;
	public static final int UI_EVENT_CAM_VIEW_RECOVER = 12;
	public static final int UI_EVENT_DEBUG_INFO = 13;
	public static final int UI_EVENT_BARBOTTOM_REFRESH = 14;

	//用户死亡状态
	public static final int DEAD_TYPE_KILLED = 1;//自己被杀
	public static final int DEAD_TYPE_VOTE_ALL = 2;//被所有人票死
	public static final int DEAD_TYPE_VOTE_PK = 3;//被PK票死
	public static final int DEAD_TYPE_SUICIDE = 4;//自爆

	private static int idx = 1000000;

	private static int getIdx() {
		return idx++;
	}

	/**
	 * 0 gives the waiting text and 1 the in-game text. Any other state also returns the in-game
	 * text, because that is the preset value and the switch only overrides it for 0.
	 */
	public static String getRoomStateInfo(final int state) {
		String ret = "游戏中";
		switch (state) {
		case 0:
			ret = "等待中";
			break;
		case 1:
			ret = "游戏中";
			break;
		default:
			break;
		}
		return ret;
	}

	public static String getCareerStr(final int typ) {
		String ret = "未知";
		switch (typ) {
		case 0:
			ret = "未知";
			break;
		case 1:
			ret = "平民";
			break;
		case 2:
			ret = "杀手";
			break;
		case 3:
			ret = "警察";
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Returns 2, 3 or 4 for type codes 1, 2 and 3, the same codes GameConst.getRoomPlayerNumByType
	 * maps to 8, 12 and 16 players, and 2 for anything else.
	 */
	public static int getRoomLastWordNumByRoomType(final int typ) {
		int ret = 2;
		switch (typ) {
		case 1:
			ret = 2;
			break;
		case 2:
			ret = 3;
			break;
		case 3:
			ret = 4;
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Size 1 picks the game_player_* drawables and every other size picks the playerinfo_*_icon
	 * set. An unknown career keeps game_player_unknown in both cases, since that default is set
	 * before the size check. For example, typ 2 with size 0 gives playerinfo_killer_icon.
	 */
	public static int getCareerResID(final int typ, final int size) {
		int ret = R.drawable.game_player_unknown;
		if(1 == size){
			switch (typ) {
				case 1:
					ret = R.drawable.game_player_civil;
					break;
				case 2:
					ret = R.drawable.game_player_killer;
					break;
				case 3:
					ret = R.drawable.game_player_cop;
					break;
				default:
					break;
			}
		}
		else{
			switch (typ) {
				case 1:
					ret = R.drawable.playerinfo_civil_icon;
					break;
				case 2:
					ret = R.drawable.playerinfo_killer_icon;
					break;
				case 3:
					ret = R.drawable.playerinfo_cop_icon;
					break;
				default:
					break;
			}
		}

		return ret;
	}

	/**
	 * Same size split as getCareerResID, but for the doubt drawables. Here the fallback is
	 * playerinfo_unknown_btn for both sizes, so typ 5 with size 1 still yields
	 * playerinfo_unknown_btn.
	 */
	public static int getCustomCareerResID(final int typ, final int size) {
		int ret = R.drawable.playerinfo_unknown_btn;
		if(1 == size){
			switch (typ) {
				case 1:
					ret = R.drawable.game_playerdoubt_civil;
					break;
				case 2:
					ret = R.drawable.game_playerdoubt_killer;
					break;
				case 3:
					ret = R.drawable.game_playerdoubt_cop;
					break;
				default:
					break;
			}
		}
		else {
			switch (typ) {
				case 1:
					ret = R.drawable.playerinfo_doubt_civil_btn;
					break;
				case 2:
					ret = R.drawable.playerinfo_doubt_killer_btn;
					break;
				case 3:
					ret = R.drawable.playerinfo_doubt_cop_btn;
					break;
				default:
					break;
			}
		}
		return ret;
	}

	/**
	 * Codes 0 to 14 have fixed labels. Any other code returns the number followed by ":未知阶段", e.g.
	 * 15 yields "15:未知阶段", so callers always get a non-empty label.
	 */
	public static String getPhaseStr(final int phase) {
		String ret = "";
		switch (phase) {
		case 0:
			ret = "未开始游戏";
			break;
		case 1:
			ret = "游戏开始";
			break;
		case 2:
			ret = "天黑，杀手警察活动";
			break;
		case 3:
			ret = "天黑，杀手警察活动--完";
			break;
		case 4:
			ret = "死者遗言";
			break;
		case 5:
			ret = "全体发言";
			break;
		case 6:
			ret = "全体投票";
			break;
		case 7:
			ret = "全体投票结束";
			break;
		case 8:
			ret = "同票发言";
			break;
		case 9:
			ret = "同票投票";
			break;
		case 10:
			ret = "同票投票结束";
			break;
		case 11:
			ret = "被投死的人发言";
			break;
		case 12:
			ret = "游戏结束(公布结局)";
			break;
		case 13:
			ret = "游戏匹配中";
			break;
		case 14:
			ret = "自爆玩家，死者遗言";
			break;
		default:
			ret = phase + ":未知阶段";
			break;
		}
		return ret;
	}

	public enum OPERA_TYPE {
		NONE,
		KILL,
		CHECK,
		VOTE,
		VOTED,
		PKVOTE,
		SUICIDE,
	}
}
