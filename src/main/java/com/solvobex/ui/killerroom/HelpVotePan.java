/*
 * Shows the current game room's vote history as a list grouped by day. refreshData reads the
 * records from GameRoomDataMgr, clears the list and rebuilds it. Each day gets a green title and a
 * HelpPanVoteDayList of that day's votes, plus a second title and list when the day has pk votes.
 * The panel listens for the GAME_GET_VOTE_REC event only while visible, and each such event
 * rebuilds the list; it stops listening when it is hidden or detached.
 */
package com.solvobex.ui.killerroom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.net.nano.Killer;
import com.solvobex.utils.EventMgr;

public class HelpVotePan extends FrameLayout
{
    /**
     * Per-day vote records from the room data; null until refreshData runs, in which case
     * refreshUI draws nothing.
     */
    private Killer.msg_vote_records[] voteData;

    /**
     * Title size passed to setTextSize, which reads it as scaled pixels.
     */
    private final int TITLE_TXT_SIZE = 16;

    private LinearLayout voteList;
    private ScrollView scrollView;

    private Context myContext;
    public Activity topActivity;

    public HelpVotePan(Context context) {
        super(context);
        myContext = context;
        // Inflating with this panel as root attaches the layout's views to it, so findViewById
        // below finds helpVoteList inside the panel.
        LayoutInflater.from(context).inflate(R.layout.game_room_help_vote,this);

        voteList = (LinearLayout)findViewById(R.id.helpVoteList);
    }

    public HelpVotePan(Context context, AttributeSet attrs) {
        super(context, attrs);
        myContext = context;
        LayoutInflater.from(context).inflate(R.layout.game_room_help_vote,this);

        voteList = (LinearLayout)findViewById(R.id.helpVoteList);
        scrollView = (ScrollView)findViewById(R.id.helpVoteSv);
    }

    public HelpVotePan(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        myContext = context;
        LayoutInflater.from(context).inflate(R.layout.game_room_help_vote,this);

        voteList = (LinearLayout)findViewById(R.id.helpVoteList);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.removeListners();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView,visibility);
        // Listening follows visibility: VISIBLE registers and any other state unregisters, so a
        // hidden panel is not rebuilt by events.
        if (visibility == View.VISIBLE)
            addListeners();
        else
            removeListners();
    }

    private void refreshUI()
    {
        if (voteData == null)
            return;

        int voteDayLen = voteData.length;
        // Days are drawn in array order, and each adds two views, or four when it has pk votes;
        // for example, three days with one pk day add eight views to voteList.
        for (int i = 0; i < voteDayLen; i++)
        {
            Killer.msg_vote_records voteRec = voteData[i];

            // title
            TextView titleTxt = new TextView(getContext());
            titleTxt.setTextColor( getResources().getColor(R.color.colorTipsPanTipGreen) );
            titleTxt.setTextSize(TITLE_TXT_SIZE);
            titleTxt.setLayoutParams( new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) );
            String titleStr = getResources().getString(R.string.abc_tipsPan_vote_1);
            // The day number fills the placeholder in the localized title.
            titleStr = String.format(titleStr,voteRec.day);
            titleTxt.setText(titleStr);
            voteList.addView(titleTxt);

            HelpPanVoteDayList dayVoteList = new HelpPanVoteDayList(this.getContext());
            // The day list is added to voteList before setData builds its children.
            voteList.addView(dayVoteList);
            dayVoteList.setData(voteRec.allVote);

            // have pk ?
            if (voteRec.pkVote == null || voteRec.pkVote.length < 1)
                continue;

            // pk title
            TextView titleTxt1 = new TextView(getContext());
            titleTxt1.setTextColor( getResources().getColor(R.color.colorTipsPanTipGreen) );
            titleTxt1.setTextSize(TITLE_TXT_SIZE);
            titleStr = getResources().getString(R.string.abc_tipsPan_vote_1) + "-" + getResources().getString(R.string.abc_tipsPan_vote_2);
            // Formatting after joining the two strings lets the day fill a placeholder anywhere in
            // the combined text.
            titleStr = String.format(titleStr,voteRec.day);
            titleTxt1.setText(titleStr);
            voteList.addView(titleTxt1);

            HelpPanVoteDayList dayVoteList1 = new HelpPanVoteDayList(this.getContext());
            voteList.addView(dayVoteList1);
            dayVoteList1.setData(voteRec.pkVote);
        }
    }

    public void refreshData()
    {
        // get vote data
        voteData = GameRoomDataMgr.getInstance().gameRoomData.voteRecords;
        // Clearing before rebuilding stops repeated events from stacking a second copy of every
        // day.
        voteList.removeAllViews();
        refreshUI();
    }

    private void addListeners() {
        // refreshData is named by a string here and in removeListners, so renaming that method
        // means changing both strings.
        EventMgr.reg(EventMsg.GAME_GET_VOTE_REC, this, "refreshData");
    }
    private void removeListners() {
        EventMgr.del(EventMsg.GAME_GET_VOTE_REC, this, "refreshData");
    }
}
