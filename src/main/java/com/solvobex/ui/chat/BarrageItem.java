/*
 * One scrolling overlay message that shows a name, a text and an icon over a background image. The
 * constructor inflates the item hidden and adds it to the given container. run makes it visible
 * and records its row, and the setters and getters place it by pixel position. After its first
 * layout, the background is widened to fit the wider of the two texts plus the icon.
 */
package com.solvobex.ui.chat;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;

public class BarrageItem {
    private RelativeLayout itemLayout;
    private ImageView playerIcon;
    private ImageView bgImg;
    private TextView playerName;
    private TextView barrageTxt;

    private String barrageTxtStr;
    private String nameStr;
    private int uid;
    /**
     * Stays -1 until run assigns a row.
     */
    private int runRow = -1;
    private BarrageItem self;

    public BarrageItem(ViewGroup layout, int uid, String name, String barrageTxt) {
        itemLayout = (RelativeLayout) View.inflate(layout.getContext(), R.layout.barrage_item, null);
        itemLayout.setVisibility(View.GONE);
        this.uid = uid;
        this.nameStr = name;
        this.barrageTxtStr = barrageTxt;
        init();
        layout.addView(itemLayout);
    }

    public void init() {
        self = this;
        playerName = (TextView) itemLayout.findViewById(R.id.playerName);
        barrageTxt = (TextView) itemLayout.findViewById(R.id.barrageTxt);
        playerIcon = (ImageView) itemLayout.findViewById(R.id.playerIcon);
        bgImg = (ImageView) itemLayout.findViewById(R.id.bgImg);

        playerName.setShadowLayer(2, 1, 2, Color.BLACK);
        barrageTxt.setShadowLayer(2, 1, 2, Color.BLACK);

        playerName.setText(nameStr);
        barrageTxt.setText(barrageTxtStr);
        itemLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener is removed at once so the resize runs only once, even though
                // setLayoutParams below requests a new layout.
                itemLayout.removeOnLayoutChangeListener(this);
                // The width is max(text, name) + icon + getPX(20); for example, text 150, name 80,
                // icon 40 and getPX(20) returning 20 give 210.
                bgImg.getLayoutParams().width = (barrageTxt.getWidth() > playerName.getWidth()) ? barrageTxt.getWidth() : playerName.getWidth();
                bgImg.getLayoutParams().width += playerIcon.getWidth() + AppGlobal.getPX(20);
                bgImg.setLayoutParams(bgImg.getLayoutParams());
            }
        });
    }

    public void run(int runRow) {
        this.runRow = runRow;
        itemLayout.setVisibility(View.VISIBLE);
    }

    public void remove() {
        if (itemLayout.getParent() != null) {
            ((ViewGroup) itemLayout.getParent()).removeView(itemLayout);
        }
    }

    public void move(int x, int y) {
        itemLayout.setX(x);
        itemLayout.setY(y);
    }

    public int getRunRow() {
        return runRow;
    }

    public void setX(int x) {
        itemLayout.setX(x);
    }

    public void setY(int y) {
        itemLayout.setY(y);
    }

    /**
     * The view position is a float and the cast truncates it toward zero, so -10.7 becomes -10.
     */
    public int getX() {
        return (int) itemLayout.getX();
    }

    public int getY() {
        return (int) itemLayout.getY();
    }

    public int getWidth() {
        return itemLayout.getWidth();
    }

    public int getHeight() {
        return itemLayout.getHeight();
    }
}
