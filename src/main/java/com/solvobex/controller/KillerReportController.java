/*
 * Turns game events such as phase changes, speakers, deaths, votes, PK lists and game over into
 * named sound cues for KillerSoundController and into text sent through EventMgr. Each message is
 * formatted from a string resource, usually with a player's seat position taken from
 * GameRoomDataMgr's room data. There are two text channels. Report text goes into reportTextArr
 * and is shown one item at a time, each for REPRT_TXT_CD ms, paced by a main-looper Handler; an
 * empty string is sent once the queue drains. Order text skips the queue and is dispatched at
 * once.
 */
package com.solvobex.controller;

import android.os.Handler;
import android.os.Looper;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.KillerGameRoomConst;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.RoomInfo;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;

import java.util.ArrayList;

public class KillerReportController {

	private static KillerReportController _instance;

	/**
	 * Creates the single shared instance lazily; the second null check inside the lock stops two
	 * threads that both passed the first check from each creating one.
	 */
	public static KillerReportController getInstance() {
		if (_instance == null) {
			synchronized (KillerReportController.class) {
				if (_instance == null) {
					_instance = new KillerReportController();
				}
			}
		}

		return _instance;
	}

	/**
	 * Delay in milliseconds, passed to postDelayed, before the next queued report text replaces
	 * the current one.
	 */
	private final int REPRT_TXT_CD = 2000;

	/**
	 * Set when a report text is first dispatched and cleared only when the queue is found empty,
	 * so showReportText never starts a second display cycle while one is pending.
	 */
	private boolean showingReportText = false;

	/**
	 * First-in first-out queue: showReportText appends and doShowReportText takes index 0.
	 */
	private ArrayList<String> reportTextArr = new ArrayList<String>();

	/**
	 * Phases not listed in the switch do nothing. Phases 0 and 12 clear the order text with an
	 * empty string, and phase 2 picks its order text by the local player's career: 3, 2 or any
	 * other value.
	 */
	public void sendPhaseTextTip(int phase) {
		RoomInfo roomInfo = GameRoomDataMgr.getInstance().gameRoomData;
		int career = roomInfo.getPlayerCareer(AppGlobal.account.uid);

		switch (phase) {
		case 0:
		case 12:
			showOrderTxt("");
			break;
		case 1:
			playSound(KillerSoundController.getInstance().REPORT_GAME_START);
			break;
		case 2:
			playSound(KillerSoundController.getInstance().REPORT_NIGHT);
			showReportText(R.string.abc_phase_2);
			if (3 == career) {
				showOrderTxt(UIUtil.getString(R.string.abc_phase_2_1));
			} else if (2 == career) {
				showOrderTxt(UIUtil.getString(R.string.abc_phase_2_2));
			} else {
				showOrderTxt(UIUtil.getString(R.string.abc_phase_2_3));
			}
			break;
		case 3:
			playSound(KillerSoundController.getInstance().REPORT_DAY_BEGIN);
			break;
		case 6:
		case 9:
			playSound(KillerSoundController.getInstance().REPORT_VOTE);
			// Any positive career gets one vote prompt; zero or a negative value gets the other.
			if (career > 0) {
				showOrderTxt(UIUtil.getString(R.string.abc_phase_6));
			} else {
				showOrderTxt(UIUtil.getString(R.string.abc_phase_6_2));
			}
			break;
		}
	}

	/**
	 * The seat sound always plays, but the formatted speak text is shown only while the room
	 * status is 5 or 8.
	 */
	public void sendSpeakTextTip(int uid) {
		String msg = AppGlobal.App.getString(R.string.abc_report_speak);
		RoomInfo roomInfo = GameRoomDataMgr.getInstance().gameRoomData;
		int pos = roomInfo.getPlayerPosByID(uid);
		playSound(KillerSoundController.getInstance().getReportPlayer(pos));
		msg = String.format(msg, pos);

		int phase = roomInfo.roomInfo.status;
		if (5 == phase || 8 == phase) {
			showOrderTxt(msg);
		}
	}

	public void sendCareerTip(int career) {
		String msg = AppGlobal.App.getString(R.string.abc_report_career);
		msg = String.format(msg, KillerGameRoomConst.getCareerStr(career));
		showReportText(msg);
	}

	/**
	 * Builds a report message and, when last words are allowed, an order message, with the dead
	 * player's seat first and the death count second. Sounds are queued in order: cause, seat,
	 * then last word.
	 */
	public void sendDeadTip(int uid, int deadType) {
		String msg = "";
		int pos = GameRoomDataMgr.getInstance().gameRoomData.getPlayerPosByID(uid);
		int deadNum = GameRoomDataMgr.getInstance().gameRoomData.getDeadPlayerNum();
		int lastWordNum = KillerGameRoomConst.getRoomLastWordNumByRoomType(GameRoomDataMgr.getInstance().roomPlayerNumType);
		// For example, if the quota for this room type is 2, the first and second deaths get last
		// words and the third does not.
		boolean hasLastword = (deadNum <= lastWordNum);
		String orderMsg;
		switch (deadType) {
		case KillerGameRoomConst.DEAD_TYPE_KILLED: // 刀死掉
			playSound(KillerSoundController.getInstance().REPORT_KILLED);
			playSound(KillerSoundController.getInstance().getReportPlayer(pos));
			msg = AppGlobal.App.getString(R.string.abc_report_dead2);
			msg = String.format(msg, pos);
			if (hasLastword) {
				playSound(KillerSoundController.getInstance().LAST_WORD);
				orderMsg = UIUtil.getString(R.string.abc_report_dead3);
				orderMsg = String.format(orderMsg, pos, deadNum);
				this.showOrderTxt(orderMsg);
			}
			break;
		// Both vote cases leave msg empty, so only sounds and possibly order text result.
		case KillerGameRoomConst.DEAD_TYPE_VOTE_ALL:
		case KillerGameRoomConst.DEAD_TYPE_VOTE_PK:
			playSound(KillerSoundController.getInstance().REPORT_DEAD_VOTE);
			playSound(KillerSoundController.getInstance().getReportPlayer(pos));

			if (hasLastword) {
				playSound(KillerSoundController.getInstance().LAST_WORD);
				orderMsg = UIUtil.getString(R.string.abc_report_dead_vote3);
				orderMsg = String.format(orderMsg, pos, deadNum);
				this.showOrderTxt(orderMsg);
			}
			break;

		// Suicide plays no sound; the local player gets wording without a seat number.
		case KillerGameRoomConst.DEAD_TYPE_SUICIDE:
			if (uid == AppGlobal.account.uid) {
				msg = UIUtil.getString(R.string.killer_player_oper_suicide1);
			} else {
				msg = UIUtil.getString(R.string.killer_player_oper_suicide2);
				msg = String.format(msg, pos);
			}

			if (hasLastword) {
				orderMsg = UIUtil.getString(R.string.abc_report_dead_suicide);
				orderMsg = String.format(orderMsg, pos, deadNum);
				this.showOrderTxt(orderMsg);
			}
			break;
		}

		// Skips the report queue when the dead type set no text, as for votes or an unlisted type.
		if (!msg.equals("")) {
			showReportText(msg);
		}
	}

	/**
	 * Any deadType other than killed or vote PK, suicide included, shows the generic vote-safe
	 * text with no sound.
	 */
	public void sendNobodyKilled(int deadType) {
		String msg;
		if (KillerGameRoomConst.DEAD_TYPE_KILLED == deadType) {
			msg = AppGlobal.App.getString(R.string.abc_report_safe);
			playSound(KillerSoundController.getInstance().REPORT_KILL_SAFE);
		} else if (KillerGameRoomConst.DEAD_TYPE_VOTE_PK == deadType) {
			msg = AppGlobal.App.getString(R.string.abc_report_safe_vote1);
			playSound(KillerSoundController.getInstance().REPORT_VOTE_SAVE);
		} else {
			msg = AppGlobal.App.getString(R.string.abc_report_safe_vote);
		}

		showReportText(msg);
	}

	public void sendVoted(int uid) {
		String msg = UIUtil.getString(R.string.abc_report_voted);
		msg = String.format(msg, GameRoomDataMgr.getInstance().gameRoomData.getPlayerPosByID(uid));

		showReportText(msg);
	}

	/**
	 * If the local player's career is 2, shows the killed text with the seat; otherwise shows the
	 * check text with the seat and the target's career name.
	 */
	public void sendKilledAndCheck(int uid) {
		RoomInfo roomInfo = GameRoomDataMgr.getInstance().gameRoomData;
		int pos = roomInfo.getPlayerPosByID(uid);
		String msg;
		if (2 == roomInfo.getPlayerCareer(AppGlobal.account.uid)) {
			msg = UIUtil.getString(R.string.abc_report_killed);
			msg = String.format(msg, pos);
		} else {
			msg = UIUtil.getString(R.string.abc_report_check);
			String career = KillerGameRoomConst.getCareerStr(roomInfo.getPlayerCareer(uid));
			msg = String.format(msg, pos, career);
		}

		showReportText(msg);
	}

	/**
	 * A winCareer of 2 plays one ending sound; any other value plays the other.
	 */
	public void sendGameOver(int winCareer) {
		if (2 == winCareer) {
			playSound(KillerSoundController.getInstance().REPORT_OVER_KILLER);
		} else {
			playSound(KillerSoundController.getInstance().REPORT_OVER_POLICE);
		}
	}

	private void playSound(String sStr) {
		KillerSoundController.getInstance().playSound(sStr);
	}

	/**
	 * Joins one player label per uid with "、", drops the trailing separator and appends the PK
	 * text. For seats 3 and 5 this gives label(3)、label(5), then ", " and the PK text.
	 */
	public void sendPkTip(int[] uids) {
		String msg = "";
		int pos = 0;
		String tmpStr = "";
		for (int i = 0, len = uids.length; i < len; i++) {
			tmpStr = UIUtil.getString(R.string.abc_report_player);
			pos = GameRoomDataMgr.getInstance().gameRoomData.getPlayerPosByID(uids[i]);
			msg += String.format(tmpStr, pos) + "、";
		}

		// Each iteration appends at least the separator, so this holds only when uids is
		// non-empty; an empty array plays and shows nothing.
		if (msg.length() >= 1) {
			playSound(KillerSoundController.getInstance().REPORT_DEAD_PK);
			msg = msg.substring(0, msg.length() - 1);
			msg += ", " + UIUtil.getString(R.string.abc_report_pk);
			this.showReportText(msg);
		}
	}

	private void showReportText(int strResId) {
		this.showReportText(AppGlobal.App.getString(strResId));
	}

	/**
	 * Only starts the cycle when idle; otherwise msg waits behind the queued ones.
	 */
	private void showReportText(String msg) {

		reportTextArr.add(msg);

		if (!showingReportText) {
			showingReportText = true;
			doShowReportText();
		}
	}

	/**
	 * Bound to the main looper, so queued texts are dispatched on the main thread whatever thread
	 * posted the first one.
	 */
	Handler cdTxtHandler = new Handler(Looper.getMainLooper());
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			doShowReportText();
		}
	};

	/**
	 * Removing pending callbacks first keeps at most one delayed tick outstanding. If three texts
	 * are queued at once, they appear at 0, 2000 and 4000 ms, and the empty clear goes out at 6000
	 * ms.
	 */
	private void doShowReportText() {
		cdTxtHandler.removeCallbacks(runnable);

		if (reportTextArr.size() < 1) {
			showingReportText = false;
			EventMgr.dispatch(EventMsg.GAME_REPORT_TXT, "");
		} else {
			String msg = reportTextArr.remove(0);
			EventMgr.dispatch(EventMsg.GAME_REPORT_TXT, msg);
			// 显示完这段字要占一个周期
			cdTxtHandler.postDelayed(runnable, REPRT_TXT_CD);
		}

	}

	/**
	 * No queue or delay, so each call immediately replaces whatever order text is shown.
	 */
	private void showOrderTxt(String msg) {
		EventMgr.dispatch(EventMsg.GAME_ORDER_TXT, msg);
	}
}
