package com.solvobex.ui.spyroom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.GameConst;
import com.solvobex.consts.SpyConst;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.data.dixit.MsgDixitUser;
import com.solvobex.data.spy.SpyDataMgr;
import com.solvobex.net.nano.Killer;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;

/**
 * 游戏结果弹出界面 of the spy game, also used by the dixit room. The game is taken from
 * AppGlobal.gameType when the panel is built: dixit reads the players' points in DixitDataMgr and reports its close with
 * DIXIT_GAME_OVER_RESULTPAN_HIDE, every other type reads SpyDataMgr and reports
 * SPY_GAME_OVER_RESULTPAN_HIDE. Each room builds its own panel after its controller set the type.
 */
public class SpyResultPan extends Dialog {
    private Context context;
    private View myView;
    private SpyResultPan self;
    private ImageView bannerView;
    private TextView titleText;
    /**
     * The dialog is three quarters of the screen width, as the killer result panel.
     */
    private final int PAN_W = (int)(AppGlobal.SCEEN_W * 0.75);
    private Button okBtn;
    private final boolean isDixit;

    public SpyResultPan(Context context) {
        super(context);
        this.context = context;
        self = this;
        isDixit = (GameConst.GameType.dixit == AppGlobal.gameType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(0xCCFFFFFF));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = PAN_W;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        myView = LayoutInflater.from(context).inflate(R.layout.spy_result_pan, null);
        setContentView(myView);

        initUI();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, so a reused panel shows the latest result.
        refreshInfo();
    }

    private void initUI() {
        titleText = (TextView) myView.findViewById(R.id.resultTitleTxt);

        bannerView = (ImageView) myView.findViewById(R.id.resultPanBannerBg);
        UIUtil.setViewSize(bannerView, PAN_W, 36);

        okBtn = (Button) myView.findViewById(R.id.resultOkBtn);
    }

    private void initEvent() {
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.dismiss();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every way of closing lands here; the room redraws itself on this event.
                if (isDixit) {
                    EventMgr.dispatch(EventMsg.DIXIT_GAME_OVER_RESULTPAN_HIDE);
                } else {
                    EventMgr.dispatch(EventMsg.SPY_GAME_OVER_RESULTPAN_HIDE);
                }
            }
        });
    }

    public void refreshInfo() {
        // Before onCreate the views are not looked up yet; onStart fills them then.
        if (null == titleText) {
            return;
        }

        // A missing result still shows a title.
        titleText.setTextColor(0xFF3AA9FF);
        titleText.setText(UIUtil.getString(R.string.abc_game_result_default));
        if (isDixit) {
            refreshDixitInfo();
            return;
        }

        Killer.smsg_result_spy_notice notice = SpyDataMgr.getInstance().resultData;
        if (null == notice) {
            return;
        }

        // 卧底获胜---2, 平民获胜---1; any other value keeps the default title.
        if (2 == notice.winCareer) {
            titleText.setTextColor(0xFFE57B89);
            titleText.setText(SpyConst.getCareerStr(notice.winCareer) + "胜利");
        } else if (1 == notice.winCareer) {
            titleText.setText(SpyConst.getCareerStr(notice.winCareer) + "胜利");
        }
    }

    /**
     * The dixit game ends with an empty notice; its result is the seated players' points, which
     * DixitDataMgr holds until the room resets them for the next game. The highest score wins,
     * ties are all named.
     */
    private void refreshDixitInfo() {
        int best = -1;
        StringBuilder names = new StringBuilder();
        for (MsgDixitUser u : DixitDataMgr.getInstance().gameRoomData.userList) {
            if (u == null || u.commonInfo == null) {
                continue;
            }
            if (u.point > best) {
                best = u.point;
                names.setLength(0);
            }
            if (u.point == best) {
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(u.commonInfo.nick);
            }
        }
        if (best >= 0) {
            titleText.setText(names + "胜利 (" + best + "分)");
        }
    }
}
