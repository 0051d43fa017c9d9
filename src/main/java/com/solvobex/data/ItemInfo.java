/*
 * Builds a fixed static catalogue of 22 gift items and looks them up by id. Init fills two
 * structures from two parallel name arrays: a map keyed by id and a list in creation order. It
 * then gives each item one of five icon drawables. getItemInfo finds items only after Init has
 * run.
 */
package com.solvobex.data;

import com.solvobex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemInfo {
    public static final int COMMON_STYPE = 1;
    public static final int BIG_STYPE = 0;
    /**
     * Keyed by id, and ids run from 1 to 22, so a lookup of 0 or 23 returns null.
     */
    public static final HashMap<Integer, ItemInfo> items = new HashMap<Integer, ItemInfo>();
    /**
     * Index i holds the item whose id is i + 1.
     */
    public static final ArrayList<ItemInfo> itemsArr = new ArrayList<ItemInfo>();
    private static final String[] ITEM_NAMES0 = {
            "鲜花",
            "巧克力",
            "棒棒糖",
            "仙女棒",
            "豪华游轮",
            "丘比特",
            "小萝莉",
            "啤酒",
            "香槟",
            "气球",
            "炸弹",
            "香吻",
            "爱心",
            "姜饼人",
            "蛋糕",
            "乌鸦",
            "水果糖",
            "保时捷911",
            "宝马x1",
            "五凌宏光",
            "戒指",
            "香水"};

    /**
     * Parallel to ITEM_NAMES0: each entry is the counting unit shown with the item name at the
     * same index, so both arrays must keep the same length and order.
     */
    private static final String[] ITEM_NAMES1 = {
            "朵",
            "块",
            "个",
            "根",
            "艘",
            "个",
            "个",
            "瓶",
            "瓶",
            "个",
            "个",
            "个",
            "个",
            "个",
            "块",
            "只",
            "块",
            "台",
            "台",
            "台",
            "只",
            "瓶"};

    public int id;
    public int imgResId;
    public String name;
    public String desc;
    public int popularity;
    public int needMoney = 0;
    public int payType;
    public int lv;
    public String nameType;

    /**
     * Ignores giftId and always returns COMMON_STYPE.
     */
    public int getGiftStype(int giftId) {
        switch (giftId) {
            default:
                return COMMON_STYPE;
        }
    }

    /**
     * Must run before any lookup. A second call puts new objects under the same map keys,
     * replacing the old ones, but appends another 22 entries to the list.
     */
    public static void Init() {
        // The bound 22 matches the length of both name arrays. Index i becomes id i + 1 with
        // popularity i + 1, price 9 and level 1.
        for (int i = 0; i < 22; i++) {
            ItemInfo info = new ItemInfo();
            info.id = i + 1;
            info.name = ITEM_NAMES0[i];
            info.nameType = ITEM_NAMES1[i];
            info.popularity = i + 1;
            info.needMoney = 9;
            info.lv = 1;
            ItemInfo.items.put(info.id, info);
            ItemInfo.itemsArr.add(info);
        }
        // Icons cycle through five drawables by list index: index i gets gift_icon_(i % 5 + 1).
        // For example, index 17 gives 17 % 5 = 2, hence gift_icon_3.
        ItemInfo.itemsArr.get(0).imgResId = R.drawable.gift_icon_1;
        ItemInfo.itemsArr.get(1).imgResId = R.drawable.gift_icon_2;
        ItemInfo.itemsArr.get(2).imgResId = R.drawable.gift_icon_3;
        ItemInfo.itemsArr.get(3).imgResId = R.drawable.gift_icon_4;
        ItemInfo.itemsArr.get(4).imgResId = R.drawable.gift_icon_5;
        ItemInfo.itemsArr.get(5).imgResId = R.drawable.gift_icon_1;
        ItemInfo.itemsArr.get(6).imgResId = R.drawable.gift_icon_2;
        ItemInfo.itemsArr.get(7).imgResId = R.drawable.gift_icon_3;
        ItemInfo.itemsArr.get(8).imgResId = R.drawable.gift_icon_4;
        ItemInfo.itemsArr.get(9).imgResId = R.drawable.gift_icon_5;
        ItemInfo.itemsArr.get(10).imgResId = R.drawable.gift_icon_1;
        ItemInfo.itemsArr.get(11).imgResId = R.drawable.gift_icon_2;
        ItemInfo.itemsArr.get(12).imgResId = R.drawable.gift_icon_3;
        ItemInfo.itemsArr.get(13).imgResId = R.drawable.gift_icon_4;
        ItemInfo.itemsArr.get(14).imgResId = R.drawable.gift_icon_5;
        ItemInfo.itemsArr.get(15).imgResId = R.drawable.gift_icon_1;
        ItemInfo.itemsArr.get(16).imgResId = R.drawable.gift_icon_2;
        ItemInfo.itemsArr.get(17).imgResId = R.drawable.gift_icon_3;
        ItemInfo.itemsArr.get(18).imgResId = R.drawable.gift_icon_4;
        ItemInfo.itemsArr.get(19).imgResId = R.drawable.gift_icon_5;
        ItemInfo.itemsArr.get(20).imgResId = R.drawable.gift_icon_1;
        ItemInfo.itemsArr.get(21).imgResId = R.drawable.gift_icon_2;
    }

    /**
     * Returns null for an unknown id or when Init has not run.
     */
    public static ItemInfo getItemInfo(int id) {
        return ItemInfo.items.get(id);
    }
}
