/*
 * Handles other players' requests asking the local player to be their watch man, showing them one
 * at a time as OK/cancel dialogs and sending each answer with s12021AgreeWatchMan. Requests and
 * responses for any other helpUid are ignored. applyList holds waiting requests, nowApplyData the
 * one on screen, and isPlayApplyList stays true while a dialog is open.
 */
package com.solvobex.controller;

import android.util.Log;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.utils.UIUtil;

import java.util.LinkedList;

public class KillerWatchManController {

	private static KillerWatchManController _instance;

	public static KillerWatchManController getInstance() {
		if (_instance == null) {
			synchronized (KillerWatchManController.class) {
				if (_instance == null) {
					_instance = new KillerWatchManController();
				}
			}
		}

		return _instance;
	}

	/**
	 * push adds at the head and removeFirst takes from the head, so the newest waiting request is
	 * shown first.
	 */
	private LinkedList<Killer.smsg_help> applyList = new LinkedList<Killer.smsg_help>();

	private Killer.smsg_help nowApplyData = null;

	private boolean isPlayApplyList = false;

	/**
	 * When an accepted response concerns the local player, all waiting requests are dropped and an
	 * alert names the asker.
	 */
	public void onAgreeRespone(Killer.smsg_response_help v) {
		if (v.helpUid == AppGlobal.account.uid) {
			if (1 == v.isOk) {

				applyList.clear();
				String msg = UIUtil.getString(R.string.abc_game_player_watch_man_al2);
				msg = String.format(msg, v.askNick);
				UIUtil.showAlert("", msg, AppGlobal.appCurActivity);
			}
		}
	}

	public void onWatchManApply(Killer.smsg_help v) {

		if (v.helpUid == AppGlobal.account.uid) {
			applyList.push(v);
			doPlayApplyList();
		}
	}

	/**
	 * Shows a dialog only when none is open; the answer callbacks clear the flag and call back in
	 * to show the next request.
	 */
	private void doPlayApplyList() {
		if (!isPlayApplyList) {

			if (applyList.size() < 1) {
				isPlayApplyList = false;
			} else {
				isPlayApplyList = true;

				nowApplyData = applyList.removeFirst();

				String msg = UIUtil.getString(R.string.abc_game_player_watch_man_al1);
				msg = String.format(msg, nowApplyData.askNick);

				String okStr = UIUtil.getString(R.string.abc_game_player_watch_man_ok);
				String cancleStr = UIUtil.getString(R.string.abc_game_player_watch_man_cancle);

				// 按钮回调按方法名反射调用
				UIUtil.showAlert("", msg, okStr, cancleStr, AppGlobal.appCurActivity, this, "onApplyOk", "onApplyCancel");

			}
		}
	}

	/**
	 * Invoked by name from the dialog, so this name must keep matching the string passed to
	 * showAlert.
	 */
	private void onApplyOk() {
		if (null == nowApplyData) {
			Log.w("solvobex", "回应守护出错，数据为空");
		} else {
			MessageSend.getInstance().s12021AgreeWatchMan(nowApplyData.roomId, nowApplyData.askUid, nowApplyData.helpUid, true);
			isPlayApplyList = false;
			doPlayApplyList();
		}
	}

	private void onApplyCancel() {
		if (null == nowApplyData) {
			Log.w("solvobex", "回应守护出错，数据为空");
		} else {
			MessageSend.getInstance().s12021AgreeWatchMan(nowApplyData.roomId, nowApplyData.askUid, nowApplyData.helpUid, false);
			isPlayApplyList = false;
			doPlayApplyList();
		}
	}

}
