/*
 * Queues broadcast texts for the spy game and shows them one at a time by dispatching
 * SPY_REPORT_TXT events. The first queued text is dispatched at once, and each later one follows
 * REPRT_TXT_CD milliseconds after the previous. A main-looper Handler reposts the same runnable
 * for this. When the queue runs dry, an empty string is dispatched to clear the display.
 */
package com.solvobex.controller;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.spy.SpyDataMgr;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;

import java.util.ArrayList;

/*
 游戏里播报相关的回调
 */
public class SpyReportController {
    private static SpyReportController _instance;
    /**
     * Display time in milliseconds for each text.
     */
    private final int REPRT_TXT_CD = 2000;
    /**
     * Stays true from the first queued text until doShowReportText finds the queue empty.
     */
    private boolean showingReportText = false;
    private ArrayList<String> reportTextArr = new ArrayList<>();

    /**
     * The same runnable instance is always posted, so removeCallbacks can cancel a pending run.
     */
    Handler cdTxtHandler = new Handler(Looper.getMainLooper());
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            doShowReportText();
        }
    };


    // 晚上无人死亡
    public void sendNobodyKilled() {
        showReportText(UIUtil.getString (R.string.spy_report_nobody_dead));
    }

    // 进入游戏阶段时提示用户当前处于什么阶段
    public void sendPhaseTextTip(int phase) {
        // Phase 9 reuses the phase 6 texts, and other phases add nothing. The first text shows at
        // once and the second 2000 ms later.
        switch (phase) {
            case 2:
                showReportText(R.string.abc_phase_2);
                showReportText(R.string.abc_phase_2_1);
                break;
            case 6:
                showReportText(R.string.abc_phase_6);
                showReportText(R.string.abc_phase_6_1);
                break;
            case 9:
                showReportText(R.string.abc_phase_6);
                showReportText(R.string.abc_phase_6_1);
                break;
        }
    }

    // 指定的user的发言顺序
    public void sendSpeakTextTip(int uid) {
        String msg = AppGlobal.App.getString(R.string.abc_report_speak);
        int pos = SpyDataMgr.getInstance().getPlayerPosByID(uid);
        msg = String.format(msg, pos);
        showReportText(msg);
    }

    // 死者
    public void sendDeadTip(int uid) {
        String msg =  UIUtil.getString (R.string.spy_report_dead);
        SpyDataMgr dataMgr = SpyDataMgr.getInstance ();
        PlayerInfo player = dataMgr.getPlayerInfoByID (uid);
        // The player's pos field is what fills the format string.
        int pos = player.pos;
        msg = String.format (msg, pos);
        showReportText(msg);
    }

    public void sendVoted(int uid) {
        String msg = UIUtil.getString (R.string.spy_report_voted);
        msg = String.format (msg,  SpyDataMgr.getInstance ().getPlayerPosByID (uid) );
        showReportText(msg);
    }

    private void showReportText(int strResId) {
        showReportText(UIUtil.getString (strResId));
    }

    private void showReportText(String msg) {
        // Empty texts are dropped, since an empty SPY_REPORT_TXT payload is the clear signal.
        if (msg.equals("")) {
            Log.e ("solvobex", "卧底显示为空的播报");
            return ;
        }
        reportTextArr.add(msg);
        // While a text is showing, the new one waits in the queue for the next timer run.
        if (showingReportText) {
            // 正在处理
        } else {
            //没有text在等待，立即显示
            showingReportText = true;
            doShowReportText();
        }
    }

    private void doShowReportText() {
        // Keeps at most one pending timer.
        cdTxtHandler.removeCallbacks(runnable);
        // With queue [a, b], a is dispatched and then b 2000 ms later. After another 2000 ms the
        // empty queue clears the flag and dispatches "".
        if (reportTextArr.size() < 1) {
            showingReportText = false;
            EventMgr.dispatch(EventMsg.SPY_REPORT_TXT, "");
        } else {
            String msg = reportTextArr.remove(0);
            EventMgr.dispatch(EventMsg.SPY_REPORT_TXT, msg);
            cdTxtHandler.postDelayed(runnable, REPRT_TXT_CD);
        }
    }

    public static SpyReportController getInstance() {
        if (_instance == null) {
            synchronized (SpyReportController.class) {
                if (_instance == null) {
                    _instance = new SpyReportController();
                }
            }
        }
        return _instance;
    }

}
