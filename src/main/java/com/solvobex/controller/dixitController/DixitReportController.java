/*
 * Queues spoken-style broadcast texts for phases, speakers, deaths and votes and shows them one at
 * a time. Each text is dispatched as a SPY_REPORT_TXT event, and the next one follows REPRT_TXT_CD
 * ms later through a main-looper handler. When the queue empties, an empty string is dispatched to
 * clear the display and the timed chain stops.
 */
package com.solvobex.controller.dixitController;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.data.dixit.MsgDixitUser;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;

import java.util.ArrayList;

public class DixitReportController
{
    /**
     * Milliseconds each text stays on screen before the next one.
     */
    private final int REPRT_TXT_CD = 2000;
    Handler cdTxtHandler;
    Runnable runnable;
    /**
     * True while the timed chain is running, so a new text waits instead of interrupting the one
     * on screen.
     */
    private boolean showingReportText;
    private ArrayList<String> reportTextArr;

    public DixitReportController()
    {
        showingReportText = false;
        reportTextArr = new ArrayList<>();
        cdTxtHandler = new Handler(Looper.getMainLooper());
        // Because the handler uses the main looper, this runs on the main thread.
        runnable = new Runnable() {
            @Override
            public void run() {
                doShowReportText();
            }
        };
    }
    //昨天晚上是平安夜
    public void sendNobodyKilled()
    {
        showReportText(UIUtil.getString(R.string.spy_report_nobody_dead));
    }
    //环节开始提示
    public void sendPhaseTextTip(int phase)
    {
        // Phases without a case show nothing; phase 9 queues two texts shown 2000 ms apart.
        switch (phase)
        {

            case 2 :
                showReportText("所有玩家选择机会卡");
                break;
            case 3 :
                showReportText("描述者选择抽取系统机会卡");
                break;
            case 4 :
                showReportText("所有玩家选择出机会卡");
                break;
            case 5 :
                showReportText("发牌阶段");
                break;
            case 7 :
                showReportText("猜者选择混淆牌");
                break;
            case 8 :
                showReportText( R.string.abc_phase_6_1);
                break;
            case 9 :
                showReportText(R.string.abc_phase_6);
                showReportText( R.string.abc_phase_6_1);
                break;
            default:
                break;
        }
    }

    public void sendSpeakTextTip(int uid)
    {
        String msg = AppGlobal.App.getString(R.string.abc_report_speak);
        int pos = DixitDataMgr.getInstance().getPlayerPosByID(uid);
        // The resource needs one integer placeholder, which gets the player's seat position.
        msg = String.format(msg, pos);
        showReportText(msg);
    }
//谁谁死亡了
    public void sendDeadTip(int uid)
    {
        String msg = UIUtil.getString(R.string.spy_report_dead);
        DixitDataMgr dataMgr = DixitDataMgr.getInstance();
        MsgDixitUser player = dataMgr.getPlayerInfoByID(uid);
        // getPlayerInfoByID must return a player for this uid, or reading pos fails.
        int pos = player.pos;
        msg = String.format(msg, pos);
        showReportText(msg);
    }
//谁谁投票出局了
    public void sendVoted(int uid)
    {
        String msg = UIUtil.getString(R.string.spy_report_voted);
        msg = String.format(msg, DixitDataMgr.getInstance().getPlayerPosByID(uid));
        showReportText(msg);
    }
    private void showReportText(int strResId)
    {
        showReportText(UIUtil.getString(strResId));
    }

    private void showReportText(String msg)
    {
        // Empty texts are rejected, since an empty string is the signal to clear the display.
        if(msg.equals(""))
        {
            Log.e("solvobex", "卧底显示为空的播报");
            return;
        }
        reportTextArr.add(msg);
        // If the chain is idle the text shows at once; otherwise it waits its turn in FIFO order.
        if(!showingReportText)
        {
            showingReportText = true;
            doShowReportText();
        }
    }

    private void doShowReportText()
    {
        // Removing any pending post first keeps exactly one post queued. Example: queuing A and B
        // at t=0 shows A at 0, B at 2000 and clears at 4000.
        cdTxtHandler.removeCallbacks(runnable);
        if(reportTextArr.size() < 1)
        {
            showingReportText = false;
            EventMgr.dispatch(EventMsg.SPY_REPORT_TXT, "");
        }
        else
        {
            String msg = reportTextArr.remove(0);
            EventMgr.dispatch(EventMsg.SPY_REPORT_TXT, msg);
            cdTxtHandler.postDelayed(runnable, REPRT_TXT_CD);
        }
    }

    private static DixitReportController _instance;
    public static DixitReportController getInstance()
    {
        // Created on first use together with its handler.
        if(_instance == null)
        {
            synchronized (DixitReportController.class)
            {
                if(_instance == null)
                {
                    _instance = new DixitReportController();
                }
            }
        }
        return _instance;
    }
}
