/*
 * A ViewGroup that lays out one day's votes as HelpPanPlayer items, flowing left to right and
 * wrapping into rows. setData stores the vote array and adds one item per vote, using SpyDataMgr
 * to find the entry's player and the seat positions of the uids it lists. onMeasure and onLayout
 * use the same wrap rule. Since onLayout wraps at the width onMeasure chose, rows break at the
 * same items in both passes and the measured height matches the placed rows. Children are removed
 * when the view leaves the window.
 */
package com.solvobex.ui.spyroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solvobex.data.PlayerInfo;
import com.solvobex.data.spy.SpyDataMgr;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.killerroom.HelpPanPlayer;

public class SpyHelpPanVoteDayList extends ViewGroup {
    /**
     * Fallback width in pixels, used when the parent does not give an exact width.
     */
    private final int PANEL_WIDTH = 600;
    /**
     * For each entry, uid is shown as the item's player and voteUid lists the uids whose seat
     * positions go with it.
     */
    private Killer.msg_vote[] voteDatas;

    public SpyHelpPanVoteDayList(Context context) {
        super(context);
        initUI();
    }

    public SpyHelpPanVoteDayList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public SpyHelpPanVoteDayList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the item views on detach, so a reattached view shows nothing until setData runs
        // again.
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int xx = 0;
        int yy = 0;
        int itemH = 0;
        // Rows wrap at the width this view measures to below: the EXACTLY size, else PANEL_WIDTH.
        int rowW = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : PANEL_WIDTH;

        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v.getVisibility() != View.GONE) {
                measureChild(v, widthMeasureSpec, heightMeasureSpec);
            }
            itemH = v.getMeasuredHeight();
            // A new row starts when the next item would pass rowW. In 600, items 250 wide land at 0
            // and 250, and the third wraps. Each row step is the height of the child that
            // wraps.
            if (xx > 0 && xx + v.getMeasuredWidth() > rowW) {
                xx = 0;
                yy += itemH;
            }
            xx += v.getMeasuredWidth();
        }

        // The height is the last row's top plus the last child's height, and 0 with no children.
        // Example: three items 250 wide and 80 high in 600 put rows at 0 and 80, giving h = 160.
        int w = PANEL_WIDTH;
        int h = yy + itemH;

        // Exact modes from the parent override the computed size; AT_MOST and UNSPECIFIED keep
        // PANEL_WIDTH and the summed height.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            w = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            h = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int xx = 0;
        int yy = 0;
        // Wraps at the width chosen in onMeasure, so rows break at the same items as when
        // measured.
        int rowW = getMeasuredWidth();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            int itemH = v.getMeasuredHeight();
            // Same wrap rule as onMeasure. Positions are relative to this view's own top-left, not
            // to l and t.
            if (xx > 0 && xx + v.getMeasuredWidth() > rowW) {
                xx = 0;
                yy += itemH;
            }
            setViewPos(v, xx, yy);
            xx += v.getMeasuredWidth();
        }
    }

    private void setViewPos(View v, int x, int y) {
        int vw = v.getMeasuredWidth();
        int vh = v.getMeasuredHeight();
        // Each child keeps its measured size, with nothing clipped to the row.
        v.layout(x, y, x+vw, y+vh);
    }

    /**
     * Appends one HelpPanPlayer per vote after any children already present.
     */
    private void refreshUI() {
        SpyDataMgr dataMgr = SpyDataMgr.getInstance();

        int len = voteDatas.length;
        for (int i = 0; i < len; i++) {
            HelpPanPlayer item = new HelpPanPlayer(getContext());
            Killer.msg_vote vote = voteDatas[i];
            PlayerInfo playerInfo = dataMgr.getPlayerInfoByID(vote.uid);

            // Turns each uid in voteUid into that player's seat position through the data manager,
            // keeping the order of voteUid.
            int[] voteList = new int[vote.voteUid.length];
            for (int j = 0; j < voteList.length; j++) {
                voteList[j] = dataMgr.getPlayerInfoByID(vote.voteUid[j]).pos;
            }

            item.setData(voteDatas[i], playerInfo, voteList);
            addView(item);
        }
    }

    private void initUI() {
    }
    /**
     * Keeps the array by reference and builds the items at once; the layout request from addView
     * gets the new children measured and placed.
     */
    public void setData(Killer.msg_vote[] voteList) {
        voteDatas = voteList;
        refreshUI();
        invalidate();
    }
}
