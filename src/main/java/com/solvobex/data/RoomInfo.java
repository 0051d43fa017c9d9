/*
 * Keeps the client-side state of one game room: players indexed by seat position, each user's
 * career, check results, vote records, per-day operation flags and three token slots.
 * updateRoomInfo rebuilds seats and check results wholesale from a server msg_room, while the
 * other setters apply single changes to the same playerList and maps. Lookups scan playerList
 * linearly and skip empty (null) seats. Several methods compare against AppGlobal.account.uid, and
 * updateRoomInfo writes the player counts into GameRoomDataMgr that checkRoomFull and
 * checkLastWord later read. The reset methods each clear a different subset of this state.
 */
package com.solvobex.data;

import android.util.Base64;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.GameConst;
import com.solvobex.consts.KillerGameRoomConst;
import com.solvobex.net.nano.Killer;
import com.solvobex.utils.UIHandler;
import com.solvobex.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class RoomInfo {
	public int roomID = 0;
	/**
	 * Starts as an empty message rather than null, so status checks and checkIsAdmin can run
	 * before the first updateRoomInfo, which replaces it by reference.
	 */
	public Killer.msg_room roomInfo = new Killer.msg_room();
	/**
	 * Confirmed career per uid; getPlayerCareer reads 0 for uids not in it.
	 */
	public HashMap<Integer, Integer> careerList = null;
	public HashMap<Integer, Integer> customCareerList = null;
	/**
	 * Results gathered from room history (value 2 or 1 per checked uid); copied into careerList
	 * only when the local user's career is 3.
	 */
	public HashMap<Integer, Integer> checkCareerList = null;
	public HashMap<Integer, Integer> playerPosMap = null;
	public int speakerUID = 0;
	public int speakerByUid = 0;
	public int day = 0;
	/**
	 * Absolute countdown deadline: with serverTime 1000 and currentCd 30 at update time it holds
	 * 1030.
	 */
	public long cdTime = 0;
	/**
	 * Indexed by seat position, with null for an empty seat; size is set by initPlayerList and
	 * kept by every other method.
	 */
	public LinkedList<PlayerInfo> playerList = null;
	public Killer.msg_vote_records[] voteRecords = null;
	public boolean showVoteResult = false;									//是否显示最后一轮投票的结果
	public Killer.msg_vote_records voteLastRec = null;
	/**
	 * Presence-only flags keyed "<oper>_<day>"; the stored value itself is never read.
	 */
	private HashMap<String, String> operDayRec = new HashMap<String, String>();
	public Killer.msg_user[] applyUserList = new Killer.msg_user[0];
	public int[] pkuids = new int[0];
	public Killer.smsg_result_notice resultData;
	public TokenInfo tokenCom = null;
	public TokenInfo tokenCop = null;
	public TokenInfo tokenKiller = null;
	

	public RoomInfo() {
		playerList = new LinkedList<PlayerInfo>();
		careerList = new HashMap<Integer, Integer>();
		customCareerList = new HashMap<Integer, Integer>();
		checkCareerList = new HashMap<Integer, Integer>();
		playerPosMap = new HashMap<Integer, Integer>();
		tokenCom = new TokenInfo();
		tokenCop = new TokenInfo();
		tokenKiller = new TokenInfo();
	}

	/** 是否是房主 */
	public boolean checkIsAdmin() {
		// Compares with the room creator uid; before updateRoomInfo this reads the field of the
		// initial empty message.
		return AppGlobal.account.uid == roomInfo.createUid;
	}

	/** 我是否在房间内 */
	public boolean checkInRoomPlay() {
		boolean result = false;
		if (playerList != null) {
			int len = playerList.size();
			for (int i = 0; i < len; i++) {
				PlayerInfo p = playerList.get(i);
				if (p != null && p.id == AppGlobal.account.uid) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/** 是否在轮流发言 */
	public boolean phaseCheckPass() {
		boolean result = false;
		if (roomInfo != null) {
			// 判断当前状态 轮流发言，投票环节
			switch (roomInfo.status) {
			case 4:
			case 5:
			case 8:
			case 11:
			case 14:
				result = true;
				break;
			default:
				result = false;
				break;
			}
		}
		return result;
	}

	// =============== 表示当前是否需要更新倒计时==================
	public boolean phaseCheckCd() {
		boolean result = false;
		if (roomInfo != null) {
			// 判断当前状态 轮流发言，投票环节
			switch (roomInfo.status) {
			// Covers every status of phaseCheckPass plus 2, 6 and 9; any other status, or a null
			// roomInfo, yields false.
			case 2:
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			case 11:
			case 14:
				result = true;
				break;
			default:
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Creates len+1 null slots so a seat position up to len can be used directly as the index; for
	 * 8 killers the list holds indexes 0..8 and checkRoomFull inspects 1..8.
	 */
	private void initPlayerList(int len) {
		playerList.clear();
		for (int i = 0; i < (len + 1); i++) {
			playerList.add(null);
		}
	}

	/** 完全用roommsg来更新room信息 */
	public void updateRoomInfo(Killer.msg_room roomInfo) {
		// Keeps the passed message by reference, so the reset methods later write their status 0
		// into this same object.
		this.roomInfo = roomInfo;
		this.roomID = roomInfo.roomId;
		this.tokenCom.sid = roomInfo.roomSid;
		this.tokenCop.sid = roomInfo.policeSid;
		this.tokenKiller.sid = roomInfo.killerSid;
		this.speakerUID = this.roomInfo.currentSayUid;
		this.speakerByUid = this.roomInfo.currentHelpUid;
		// Side effect on the shared singleton: checkRoomFull and checkLastWord read these two
		// values.
		GameRoomDataMgr.getInstance().roomPlayerNumType = roomInfo.roomNum;
		int roomPlayerNum = GameConst.getRoomPlayerNumByType(roomInfo.roomNum);
		GameRoomDataMgr.getInstance().roomPlayerNum = roomPlayerNum;
		// In status 0 the creator is treated as the current speaker, overriding currentSayUid.
		if(this.roomInfo.status == 0){
			this.speakerUID = roomInfo.createUid;
		}
		// 倒计时数据

		this.cdTime = AppGlobal.serverTime + roomInfo.currentCd;
		// 更新day轮次数据
		this.day = roomInfo.day;
		// 更新房间内人员
		initPlayerList(roomInfo.killers.length);
		// Slots are rebuilt first, so every seat is null unless a killers entry fills it; a pos
		// greater than killers.length throws IndexOutOfBoundsException.
		for (int i = 0; i < roomInfo.killers.length; i++) {
			updatePlayer(roomInfo.killers[i]);
		}
		// 获取历史记录
		int len = roomInfo.history.length;
		// History type 2 stores 2 and type 3 stores 1 for the checked uid, other types are
		// ignored; the map is not cleared here, so entries from earlier calls remain until a
		// reset.
		for (int i = 0; i < len; i++) {
			int len1 = roomInfo.history[i].list.length;
			for (int j = 0; j < len1; j++) {
				Killer.msg_history_detail detail = roomInfo.history[i].list[j];
				int type = detail.type;
				if (2 == type) {// 杀手查验
					checkCareerList.put(detail.beuid, 2);
				} else if (3 == type) {// 警察查验
					checkCareerList.put(detail.beuid, 1); // 平民
				}
			}
		}
		// getPlayerCareer reads careerList, which this method does not fill, so the copy happens
		// only if the local user's career was already recorded as 3.
		if (3 == getPlayerCareer(AppGlobal.account.uid)) {
			setCheckCareerToFormal();
		}
		// The room UI is notified only after seats and check results are in place.
		UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_PLAYER_LIST_CHG);
	}

	/** 身份确认 */
	private void setCheckCareerToFormal() {
		// Overwrites any existing careerList value for the same uid.
		for (Map.Entry<Integer, Integer> entry : checkCareerList.entrySet()) {
			careerList.put(entry.getKey(), entry.getValue());
		}
	}

	/** 更新所有人的位置 */
	public void updateAllPlayerPos(Killer.msg_pos[] posInfoList) {
		int length = posInfoList.length;
		// Works on a snapshot so the slots can be cleared and refilled without losing players.
		LinkedList<PlayerInfo> tmpList = new LinkedList<PlayerInfo>(playerList);
		// Players whose uid is absent from posInfoList keep their old pos.
		for (PlayerInfo p : tmpList) {
			if (p != null) {
				int uid = p.id;
				for (Killer.msg_pos posI : posInfoList) {
					if (uid == posI.uid) {
						// 找到了,可以设置数据
						p.pos = posI.pos;
						break;
					}
				}
			}
		}

		// Clears slots without changing list size; each player then goes to its new pos, where a
		// later player with the same pos replaces an earlier one and a pos outside the list throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < playerList.size(); i++) {
			playerList.set(i, null);
		}
		for (PlayerInfo p : tmpList) {
			if (p != null) {
				playerList.set(p.pos, p);
			}
		}
	}

	/** 设置用户死亡 */
	public boolean setPlayerDead(int playerID) {
		// Returns false when no seated player has playerID; only the first match is changed.
		boolean result = false;
		int len = playerList.size();
		for (int i = 0; i < len; i++) {
			PlayerInfo p = playerList.get(i);
			if (p != null && playerID == p.id) {
				p.isAlive = false;
				result = true;
				break;
			}
		}
		return result;
	}

	/** 设置玩家的在线状态 */
	public boolean setPlayerOnlineState(int playerID, int state) {
		int len = playerList.size();
		for (int i = 0; i < len; i++) {
			PlayerInfo p = playerList.get(i);
			if (p != null && playerID == p.id) {
				p.isOnline = state;
				return true;
			}
		}
		return false;
	}

	/** 验证是否是允许留有遗言的 */
	public boolean checkLastWord() {
		int deadNum = 0;
		int len = playerList.size();
		for (int i = 0; i < len; i++) {
			PlayerInfo p = playerList.get(i);
			if (p != null && !p.isAlive) {
				deadNum++;
			}
		}
		// Example: if the room type allows 2, then 2 dead players still pass and 3 do not.
		int maxLastWord = KillerGameRoomConst.getRoomLastWordNumByRoomType(GameRoomDataMgr.getInstance().roomPlayerNumType);
		return deadNum <= maxLastWord;
	}

	/** 验证房间是否满员 */
	public boolean checkRoomFull() {
		boolean result = true;
		// Index 0 of playerList is not a seat, hence list size minus one for the real count.
		int len = GameRoomDataMgr.getInstance().roomPlayerNum;
		int realLen = playerList.size() - 1;
		// 验证
		if (len != realLen) {
			UIUtil.addDebugInfo("checkRoomFull: 房间人数与实际人数不符,房间人数:" + len
					+ ",实际人数:" + realLen);
			return result;
		}
		// Example: roomPlayerNum 8 with list size 9 checks indexes 1..8 and returns false at the
		// first empty one.
		for (int i = 1; i <= realLen; i++) {
			if (playerList.get(i) == null) {
				result = false;
				break;
			}
		}
		return result;
	}

	/** 获取死亡玩家数 */
	public int getDeadPlayerNum() {
		int deadNum = 0;
		int len = playerList.size();
		for (int i = 0; i < len; i++) {
			PlayerInfo p = playerList.get(i);
			if (p != null && !p.isAlive) {
				deadNum++;
			}
		}
		return deadNum;
	}

	/** 获取现有玩家数 */
	public int getPlayerNum() {
		int num = 0;
		int len = playerList.size();
		for (int i = 0; i < len; i++) {
			PlayerInfo p = playerList.get(i);
			if (p != null) {
				num++;
			}
		}
		return num;
	}

	/** 根据我的信息获取旁观id */
	public int getWatchManID() {
		// -1 when the local user is not seated; otherwise that seat's helpUid.
		int result = -1;
		int len = playerList.size();
		for (int i = 0; i < len; i++) {
			PlayerInfo p = playerList.get(i);
			if (p != null && p.id == AppGlobal.account.uid) {
				result = p.helpUid;
				break;
			}
		}
		return result;
	}

	/** 设置用户设置的旁观ID */
	public void setWatchManId(int uid, int byID) {
		int len = playerList.size();
		for (int i = 0; i < len; i++) {
			PlayerInfo p = playerList.get(i);
			if (p != null && p.id == uid) {
				p.helpUid = byID;
				break;
			}
		}
	}

	/** 设置用户真实的身份 */
	public void setPlayerCareer(int uid, int career) {
		// The copy runs before storing, so the local user's own entry ends up as the given career
		// even if checkCareerList held a value for that uid.
		if (uid == AppGlobal.account.uid && 3 == career) {
			setCheckCareerToFormal();
		}
		careerList.put(uid, career);
	}

	/** 设置玩家的自定义身份 */
	public void setCustomPlayerCareer(int uid, int career) {
		customCareerList.put(uid, career);
	}

	/** 获取用户真实身份身份 */
	public int getPlayerCareer(int uid) {
		return careerList.get(uid) == null ? 0
				: careerList.get(uid);
	}

	/** 获取用户自定义的身份 */
	public int getPlayerCustomCareer(int uid) {
		return customCareerList.get(uid) == null ? 0
				: customCareerList.get(uid);
	}

	/** 检测用户是否是特殊身份（警察或者杀手） */
	public boolean checkIsSpecialCareer(int uid) {
		boolean result = false;
		// Only values 2 and 3 count; an unknown uid gives false.
		if (careerList.get(uid) != null) {
			int career = careerList.get(uid);
			result = 2 == career
					|| 3 == career;
		}
		return result;
	}

	/** 获取自己同伙的UID，如果自己本身是平民，则没有同伙 */
	public LinkedList<Integer> getPartnerUid() {
		// Stays empty when the local user has no career or one other than 2 or 3; otherwise gets
		// every other uid with the same value, each pushed to the front, in reverse of the
		// HashMap's unordered iteration.
		LinkedList<Integer> result = new LinkedList<Integer>();
		int myUid = AppGlobal.account.uid;
		Integer myInt = careerList.get(AppGlobal.account.uid);
		if (myInt != null) {
			int myC = myInt.intValue();
			// 查找同伙
			if (2 == myC
					|| 3 == myC) {
				Iterator<Map.Entry<Integer, Integer>> iter = careerList
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Integer, Integer> entry = iter.next();
					int tmpUid = entry.getKey().intValue();
					int tmpC = entry.getValue().intValue();
					if (tmpC == myC) {
						if (tmpUid != myUid) { // 如果不是自己
							result.push(tmpUid);
						}
					}
				}
			}
		}
		return result;
	}

	/** 完全用msg_killer更新玩家数据 */
	public boolean updatePlayer(Killer.msg_killer v) {
		// A uid of 0 clears the seat at pos instead of storing a player; either way pos must lie
		// inside the list built by initPlayerList or set throws. The result is always true.
		if (v.uid == 0) {// 空位置（踢人后会出现）
			this.playerList.set(v.pos, null);
		} else {
			// A fresh object replaces whatever was at this seat, so references held elsewhere to
			// the old one are no longer part of playerList.
			PlayerInfo pInfo = new PlayerInfo();
			pInfo.updateByMsgKiller(v);
			this.playerList.set(v.pos, pInfo);
		}
		return true;
	}

	/** 获取我自己的信息 */
	public PlayerInfo getMyInfo() {
		PlayerInfo info = null;
		int len = playerList.size();
		int myID = AppGlobal.account.uid;
		for (int i = 0; i < len; i++) {
			info = playerList.get(i);
			if (info != null && myID == info.id) {
				return info;
			}
		}
		return null;
	}
	
	/** 设置平民token */
	public void setTokenCom(String t){
		// Decoding happens first; a malformed string makes Base64.decode throw
		// IllegalArgumentException and leaves both fields unchanged. The same holds for the two
		// setters below.
		this.tokenCom.token = Base64.decode(t, Base64.DEFAULT);
		this.tokenCom.tokenStr = t;
	}
	
	/** 设置警察token */
	public void setTokenCop(String t){
		this.tokenCop.token = Base64.decode(t, Base64.DEFAULT);
		this.tokenCop.tokenStr = t;
	}
	
	/** 设置杀手token */
	public void setTokenKiller(String t){
		this.tokenKiller.token = Base64.decode(t, Base64.DEFAULT);
		this.tokenKiller.tokenStr = t;
	}
	
	/** 获取上轮投票中该用户对应的投票ID,有PK投票时取PK投票;没有找到时返回空数组 */
	public int[] getLastVotePlayerIDArr(int uid){
		int[] result = new int[0];
		// With no last record the empty array is returned.
		if(voteLastRec!=null){
			Killer.msg_vote_records rr = voteLastRec;
			int pN = rr.pkVote.length;
			// PK votes take precedence; allVote is searched only when pkVote is empty.
			if(pN > 0){
				//有PK投票
				for(int j=0;j<pN;j++){
					Killer.msg_vote pv = rr.pkVote[j];
					if(uid == pv.uid){
						// The message's own voteUid array is returned, not a copy.
						result = pv.voteUid;
						break;
					}
				}
			}else if((pN = rr.allVote.length)>0){
				for(int j=0;j<pN;j++){
					Killer.msg_vote pv = rr.allVote[j];
					if(uid == pv.uid){
						result = pv.voteUid;
						break;
					}
				}
			}
		}
		return result;
	}
	

	/** 获取需要pk的人 */
	public Integer[] getPkIdArr() {
		ArrayList<Killer.msg_vote> result = new ArrayList<Killer.msg_vote>();
		int len = 0;
		int nowMaxVoteNum = 0;
		Integer[] uidArr = null;
		// Only voteRecords[0] is examined.
		if (voteRecords != null && voteRecords.length >= 1) {
			Killer.msg_vote_records rec = voteRecords[0];
			int voteNum = rec.allVote.length;
			if (voteNum > 0) {
				// Keeps every entry tied for the longest voteUid list: lengths A=3, B=1, C=3 give
				// [A, C]; if every list is empty all entries are returned, because the maximum
				// starts at 0.
				for (int i = 0; i < voteNum; i++) {
					Killer.msg_vote voteInfo = rec.allVote[i];
					int beVNum = voteInfo.voteUid.length;
					if (beVNum > nowMaxVoteNum) {
						nowMaxVoteNum = beVNum;
						result.clear();
						result.add(voteInfo);
					} else if (beVNum == nowMaxVoteNum) {
						result.add(voteInfo);// 有可能出现相同的多个
					}
				}
			}
			len = result.size();
			uidArr = new Integer[len];
			for (int i = 0; i < len; i++) {
				uidArr[i] = result.get(i).uid;
			}
		} else {
			uidArr = new Integer[0];
		}
		return uidArr;
	}

	/** 根据UID获取pos */
	public int getPlayerPosByID(int uid) {
		// 0 when uid is not seated, the same value as the unused index 0.
		int pos = 0;
		int len = playerList.size();
		for (int i = 0; i < len; i++) {
			PlayerInfo p = playerList.get(i);
			if (p != null && uid == p.id) {
				pos = p.pos;
				break;
			}
		}
		return pos;
	}

	public PlayerInfo getPlayerInfoByID(int uid) {
		PlayerInfo info = null;
		int len = playerList.size();
		for (int i = 0; i < len; i++) {
			PlayerInfo p = playerList.get(i);
			if (p != null && uid == p.id) {
				info = p;
				break;
			}
		}
		return info;
	}

	/** 根据POS获取UID */
	public int getPlayerIDByPos(int pos) {
		// Throws IndexOutOfBoundsException for a pos outside playerList; an empty seat gives 0.
		PlayerInfo p = playerList.get(pos);
		return p == null ? 0 : p.id;
	}

	/** 拼接操作记录的key */
	private String getOperIdx(KillerGameRoomConst.OPERA_TYPE oper, int day) {
		// Uses the enum's string form, so day 3 gives "<oper>_3" and the same operation on
		// different days is tracked separately.
		return oper + "_" + day;
	}

	/** 设置操作的状态 */
	public void setOperRec(KillerGameRoomConst.OPERA_TYPE oper, int day) {
		operDayRec.put(getOperIdx(oper, day), "true");
	}

	/** 获取操作的状态 */
	public boolean getOperRec(KillerGameRoomConst.OPERA_TYPE oper, int day) {
		return operDayRec.get(getOperIdx(oper, day)) != null;
	}

	/**
	 * Clears careers, check results, votes, speakers and operation flags and revives every seated
	 * player, while seats and roomID stay.
	 */
	public void resetGameData() {
		careerList.clear();
		customCareerList.clear();
		checkCareerList.clear();
		if (roomInfo != null) {
			roomInfo.status = 0;
		}
		voteRecords = null;
		showVoteResult = false;
		speakerUID = 0;
		speakerByUid = 0;
		int len = playerList.size();
		for (int i = 0; i < len; i++) {
			PlayerInfo p = playerList.get(i);
			if (p != null) {
				p.isAlive = true;
			}
		}
		operDayRec.clear();
		voteLastRec = null;
		showVoteResult = false;
	}
	
	/** 游戏结束后需要重置的数据 */
	public void resetDataGameOver(){
		// Unlike resetGameData, keeps voteRecords, voteLastRec and showVoteResult.
		careerList.clear();
		customCareerList.clear();
		checkCareerList.clear();
		speakerUID = 0;
		speakerByUid = 0;
		int len = playerList.size();
		for (int i = 0; i < len; i++) {
			PlayerInfo p = playerList.get(i);
			if (p != null) {
				p.isAlive = true;
			}
		}
		operDayRec.clear();
		if (roomInfo != null) {
			roomInfo.status = 0;
		}
	}
	
	/** 游戏开始后重置的数据 */
	public void resetDataGameStart(){
		//重置投票数据
		voteRecords = null;
		// Only vote data is cleared; careers and seats are untouched.
		voteLastRec = null;
		showVoteResult = false;
	}

	public void resetData() {
		// Empties every seat but keeps the list size, then runs resetGameData; roomInfo, tokens,
		// pkuids and resultData are left as they are.
		roomID = 0;
		int len = playerList.size();
		for (int i = 0; i < len; i++) {
			playerList.set(i, null);
		}
		resetGameData();
		applyUserList = new Killer.msg_user[0];
	}
}
