/*
 * Lays out one HelpPanPlayer per vote in rows that fill left to right and wrap, like a flow
 * layout. setData stores the votes and builds the children from the room data in GameRoomDataMgr,
 * turning each voter id into that voter's seat position. onMeasure and onLayout then walk the
 * children with the same wrap rule, so the rows that are measured are the rows that get placed.
 * Children are dropped when the view leaves the window.
 */
package com.solvobex.ui.killerroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.RoomInfo;
import com.solvobex.net.nano.Killer;

public class HelpPanVoteDayList extends ViewGroup
{
    /**
     * Width used when the parent gives no exact width; rows also wrap at this width in that case.
     */
    private final int PANEL_WIDTH = 600;    // tips pan width

    /**
     * Votes last passed to setData; refreshUI reads them, so they must be set before it runs.
     */
    private Killer.msg_vote[] voteDatas;

    public HelpPanVoteDayList(Context context)   { super(context); initUI(); }
    public HelpPanVoteDayList(Context context, AttributeSet attrs)   { super(context,attrs); initUI(); }
    public HelpPanVoteDayList(Context context, AttributeSet attrs, int defStyle) { super(context,attrs,defStyle); initUI(); }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.removeAllViews();
    }

    /**
     * 测量子view
     * 最后再根据子view，重新定义这个view的自身大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int count = getChildCount();
        int xx = 0;
        int yy = 0;
        int itemH = 0;
        // Rows wrap at the width this view measures to below: the EXACTLY size, else PANEL_WIDTH.
        int rowW = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : PANEL_WIDTH;
        for (int i = 0; i < count; i++)
        {
            View v = getChildAt(i);
            if (v.getVisibility() != GONE)
                measureChild(v, widthMeasureSpec, heightMeasureSpec);

            // Row height comes from the current child, and the final height adds only the last
            // child's height, so every row is treated as that tall.
            itemH = v.getMeasuredHeight();
            // A row wraps before a child that would pass rowW, so each row stays inside the
            // measured width. In 600, children 250 wide land at x 0 and 250, and the third wraps.
            if (xx > 0 && xx + v.getMeasuredWidth() > rowW) {
                xx = 0;
                yy += itemH;
            }

            xx += v.getMeasuredWidth();
        }

        // resize panel
        int w = PANEL_WIDTH;
        // Height is the top of the last row plus that row's height; with no children both are 0,
        // so the panel measures 0 high unless the height spec is EXACTLY.
        int h = yy + itemH;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY)
            w = MeasureSpec.getSize(widthMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY)
            h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    // changed == true 表示该View的布局相对于父布局有没有发生过改变
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int count = getChildCount();
        int xx = 0;
        int yy = 0;
        // The measured width equals rowW from onMeasure, so each child wraps at the same point
        // here as it did when measured.
        int rowW = getMeasuredWidth();
        for (int i = 0; i < count; i++)
        {
            View v = getChildAt(i);
            int itemH = v.getMeasuredHeight();
            if (xx > 0 && xx + v.getMeasuredWidth() > rowW) {
                xx = 0;
                yy += itemH;
            }
            setViewPos(v, xx, yy);

            xx += v.getMeasuredWidth();
        }
    }

    /**
     * 对view 定位（相对父view的左上角）
     */
    private void setViewPos(View v, int x, int y) {
        int vw = v.getMeasuredWidth();
        int vh = v.getMeasuredHeight();
        // Position is relative to this view's top-left corner, and the size is the child's
        // measured size.
        v.layout(x, y, x + vw, y + vh);
    }

    /**
     * add ui
     */
    private void refreshUI()
    {
        // voteDatas must be non-null here; an empty array adds no children.
        int len = voteDatas.length;
        RoomInfo roomData = GameRoomDataMgr.getInstance().gameRoomData;
        for (int i = 0; i < len; i++)
        {
            HelpPanPlayer item = new HelpPanPlayer(getContext());
            Killer.msg_vote vote = voteDatas[i];

            // get data
            PlayerInfo playerInfo = roomData.getPlayerInfoByID(vote.uid);

            // Each voter uid becomes that player's position from getPlayerPosByID, kept in the
            // same order as vote.voteUid.
            int[] voteList = new int[vote.voteUid.length];
            for (int j = 0; j < voteList.length; j++)
                voteList[j] = roomData.getPlayerPosByID(vote.voteUid[j]);

            // add to panel
            item.setData(vote, playerInfo,voteList);
            // New items are appended after any children already present.
            this.addView(item);
        }
    }

    /**
     * init ui
     */
    private void initUI()
    {
    }

    public void setData(Killer.msg_vote[] voteList)
    {
        voteDatas = voteList;

        refreshUI();
        // Adding children requests a layout pass, which runs onMeasure and then onLayout on the
        // new items.
        invalidate();
    }
}
