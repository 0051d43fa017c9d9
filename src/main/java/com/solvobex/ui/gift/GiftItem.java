/*
 * Wraps one ItemInfo for the gift panel grid and exposes its id, image resource, payment fields,
 * popularity and names through read-only getters.
 */
package com.solvobex.ui.gift;

import android.view.ViewGroup;

import com.solvobex.data.ItemInfo;

/**
 * 物品数据类
 * */
public class GiftItem {
    /**
     * Every getter reads this field, so a null itemInfo makes each getter throw.
     */
    private ItemInfo itemInfo;
    public ViewGroup view;

    public GiftItem(ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    public int getId() {
        return itemInfo.id;
    }

    public int getImgResId() {
        return itemInfo.imgResId;
    }

    public int getPayType() {
        return itemInfo.payType;
    }

    public int getNeedMoney() {
        return itemInfo.needMoney;
    }

    public int getPopularity() {
        return itemInfo.popularity;
    }

    public String getName() {
        return itemInfo.name;
    }
    
    public String getNameType(){
        return itemInfo.nameType;
    }
}
