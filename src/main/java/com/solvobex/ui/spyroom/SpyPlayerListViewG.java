/*
 * A ViewGroup that holds a fixed set of SpyPlayerView children and lays them out in two columns.
 * The number of children is SpyDataMgr.roomPlayerNum read at construction. The first half of the
 * children goes down the left edge and the rest goes down the right edge. refresh reads the room's
 * playerList, skips its first entry, and gives each remaining entry to the child at the same
 * index. onMeasure sizes the group to the taller column and also records a child's item height in
 * SpyDataMgr.roomPlayerListH. setFragmentManager passes the manager on to every child.
 */
package com.solvobex.ui.spyroom;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solvobex.data.PlayerInfo;
import com.solvobex.data.spy.SpyDataMgr;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 玩家列表视图
 */
public class SpyPlayerListViewG extends ViewGroup {

    private ArrayList<SpyPlayerView> playerItemList;

    private LinkedList<PlayerInfo> playerListData;

    private Context myContext;

    public FragmentActivity topActivity; // 顶层activity

    public SpyPlayerListViewG(Context context, FragmentManager fragmentManager) {
        super(context);

        // This constructor needs the context to be a FragmentActivity, or the cast throws.
        topActivity = (FragmentActivity) context;
        this.fragmentManager = fragmentManager;

        initUI();
    }

    public SpyPlayerListViewG(Context context, AttributeSet attr) {
        super(context, attr);

        initUI();
    }

    public SpyPlayerListViewG(Context context, AttributeSet attr, int deStyle) {
        super(context, attr, deStyle);

        initUI();
    }

    private FragmentManager fragmentManager;

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        for (SpyPlayerView v : playerItemList) {
            v.setFragmentManager(fragmentManager);
        }
    }

    private void initUI() {
        playerItemList = new ArrayList<SpyPlayerView>();

        // The child count is fixed here; later changes to roomPlayerNum do not add or remove
        // children.
        int playerNum = SpyDataMgr.getInstance().roomPlayerNum;

        for (int i = 0; i < playerNum; i++) {
            // Children get the manager held now; it is null in the XML constructors until
            // setFragmentManager passes one on.
            SpyPlayerView v = new SpyPlayerView(getContext(), fragmentManager);
            MarginLayoutParams marLayPar = new MarginLayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Only topMargin counts in measuring, while layout uses leftMargin in the left column
            // and rightMargin in the right one.
            marLayPar.setMargins(10, 20, 10, 0);
            v.setLayoutParams(marLayPar);
            // Each child's tag is its index in the list.
            v.setTag(i);
            this.addView(v);
            playerItemList.add(v);
        }
    }

    /**
     * 获取可用的Data
     */
    private LinkedList<PlayerInfo> getData() {
        LinkedList<PlayerInfo> data = new LinkedList<PlayerInfo>();

        List<PlayerInfo> dataSource = SpyDataMgr.getInstance().gameRoomData.playerList;

        // Example: a list of 5 gives len 4 and copies entries 1 to 4; a list of one or an empty
        // list copies nothing.
        int len = dataSource.size() - 1;

        for (int i = 0; i < len; i++) {
            data.add(dataSource.get(i + 1));
        }
        return data;
    }

    public void refresh() {
        refreshUI();
    }

    /**
     * 刷新数据
     */
    private void refreshUI() {
        // 刷新数据
        playerListData = getData();

        int len = playerListData.size();
        // Child i receives playerList entry i+1.
        for (int i = 0; i < len; i++) {
            SpyPlayerView item = playerItemList.get(i);
            item.setData(playerListData.get(i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int count = getChildCount(); // 子view数目

        int realHight = 0; // 会变的高框
        int leftH = 0; // 左列的高
        // Example: 7 children give halfC 3, so children 0 to 2 go left and 3 to 6 go right; with
        // an odd count the extra child goes right.
        int halfC = count / 2;
        int itemH = 0; // 每项的高
        for (int i = 0; i < count; i++) {
            final View v = this.getChildAt(i);
            // 测量每一个child的宽和高
            if (v.getVisibility() != View.GONE)// gone掉的控件不需要测量
            {
                measureChild(v, widthMeasureSpec, heightMeasureSpec);
            }
            // Children that are GONE are not measured again but still add their last measured
            // height.
            itemH = v.getMeasuredHeight()
                    + ((MarginLayoutParams) v.getLayoutParams()).topMargin;
            if (i < halfC) {
                leftH += itemH;
            } else {
                realHight += itemH;
            }

            // This is overwritten on every pass of the loop, so it ends up holding the last
            // child's height.
            SpyDataMgr.getInstance().roomPlayerListH = itemH;
        }

        // 分左右两列摆放，高度取较高的一列
        realHight = Math.max(leftH, realHight);
        // The width always takes the size from the spec, whatever its mode.
        setMeasuredDimension(sizeWidth, realHight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cCount = this.getChildCount();

        int cWidth = 0; // 子view的宽
        int cHeight = 0; // 子view的高

        int halfC = cCount / 2;

        int lh = 0; // 左边高
        int rh = 0; // 右边

        for (int i = 0; i < cCount; i++) {
            View childView = this.getChildAt(i);
            cWidth = childView.getMeasuredWidth();
            cHeight = childView.getMeasuredHeight();

            MarginLayoutParams cParams = (MarginLayoutParams) childView
                    .getLayoutParams();

            // 计算childView的左，上，右，下
            int cl = 0, ct = 0, cr = 0, cb = 0;

            if (i < halfC) {
                // 每一列的左边
                cl = cParams.leftMargin;
                // Each child's top is the previous bottom in its column plus its top margin; with
                // margin 20 and height 100, child 0 spans 20 to 120 and child 1 spans 140 to 240.
                ct = lh + cParams.topMargin;
                lh = ct + cHeight;
            } else {
                // 每一列的右边
                cl = this.getWidth() - cWidth - cParams.rightMargin;
                ct = rh + cParams.topMargin;
                rh = ct + cHeight;
            }
            cr = cl + cWidth;
            cb = ct + cHeight;

            childView.layout(cl, ct, cr, cb);
        }
    }
}
