/*
 * Holds the display state for one sender and one gift type in the gift barrage. It stores the
 * sender, the counts, a timestamp that every update refreshes, the slot index, and the caption
 * text. setSumNum saves the latest batch and adds it to a running total, then rebuilds the
 * caption. show assigns a slot and sets the flag that plays the count digits.
 */
package com.solvobex.ui.gift;

import android.view.ViewGroup;

import com.solvobex.data.ItemInfo;

public class GiftAminItem {
    public ItemInfo itemInfo;
    public long uid = 0;
    public String nick = "null";
    public int itemNum = 0;
    public int itemSum = 0;
    public int itemAddNum = 0;
    public boolean needPlayAminDigit = false;
    public long updateTimer;
    /**
     * -1 means the item is not in a display slot; hide puts it back to this value.
     */
    public int showIdx = -1;
    public String itemInfoMsg = "我送了一个未知礼物";
    public boolean isShow = false;


    public GiftAminItem(ViewGroup layout, long uid, String nick, ItemInfo itemInfo) {
        this.itemInfo = itemInfo;

        this.nick = nick;
        this.uid = uid;
        init();
    }

    private void init() {
        updateTimer = System.currentTimeMillis();
        if (itemInfo != null) {
            // The caption uses itemNum, which is still 0 during the constructor, so it is built
            // again once setSumNum sets the real count.
            itemInfoMsg = "我送了" + itemNum + itemInfo.nameType + itemInfo.name;
        }
    }


    public void show(int showIdx, int showY) {
        updateTimer = System.currentTimeMillis();
        this.showIdx = showIdx;
        needPlayAminDigit = true;
        if (itemInfo != null) {
            // Once shown, the caption is rebuilt with a shorter prefix.
            itemInfoMsg = "送了" + itemNum + itemInfo.nameType + itemInfo.name;
        }

    }

    public void hide() {
        showIdx = -1;
    }

    public int getShowIdx() {
        return showIdx;
    }

    /**
     * itemNum keeps only the latest batch, while itemAddNum adds up every batch: calls with 3 and
     * then 2 leave itemNum 2 and itemAddNum 5.
     */
    public void setSumNum(int gNum) {
        this.itemNum = gNum;
        this.itemAddNum += gNum;
        init();
    }

    public void updateTime() {
        updateTimer = System.currentTimeMillis();
    }
}
