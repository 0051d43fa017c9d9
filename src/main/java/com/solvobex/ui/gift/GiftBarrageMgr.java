/*
 * Queues incoming gifts and plays them in two GiftFrameLayout slots taken from the host layout.
 * addGiftAminItem finds the gift's ItemInfo and sends it by style. Common gifts are merged by
 * sender and gift id, so repeated sends update one item that sits in showGifts only once. Big
 * gifts are appended to showBigGifts, one new item per send. The collections and slot flags are
 * static, so they are shared by every instance and survive a new Init. When a slot's animation
 * ends, the played item leaves the queue, goes back to the front if its counts are not finished,
 * and the same slot then takes the next item.
 */
package com.solvobex.ui.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.util.Log;
import android.view.ViewGroup;

import com.solvobex.R;
import com.solvobex.data.ItemInfo;
import com.solvobex.ui.components.GiftFrameLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public final class GiftBarrageMgr {
    /**
     * Keyed first by sender uid and then by gift id, so each pair maps to one reusable item.
     */
    public static HashMap<Long, HashMap<Integer, GiftAminItem>> playerGifts = new HashMap<Long, HashMap<Integer, GiftAminItem>>();
    /**
     * Display queue. Only the first two entries are ever handed to the slots.
     */
    public static LinkedList<GiftAminItem> showGifts = new LinkedList<GiftAminItem>();
    public static LinkedList<GiftAminItem> showBigGifts = new LinkedList<GiftAminItem>();

    public Iterator<GiftAminItem> itr = showGifts.iterator();

    private static GiftBarrageMgr instance;

    private static final int FRAME_TIME = 200;
    /**
     * Milliseconds after an item's last update before updateShowGiftAminItem expires it from its
     * slot.
     */
    private static final int ITEM_SHOW_ITEM = 3000;
    private static final int MAX_SHOW_NUM = 2;
    /**
     * One flag per slot index, set while that slot is occupied.
     */
    private static boolean runBarrageStates[] = {false, false};
    private ViewGroup layout;
    private GiftFrameLayout giftFrameLayout1;
    private GiftFrameLayout giftFrameLayout2;

    private int showY;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static GiftBarrageMgr getInstance() {
        if (instance == null) {
            instance = new GiftBarrageMgr();
        }
        return instance;
    }

    public GiftBarrageMgr() {
    }

    /**
     * Saves the host layout and then looks up both slot views. addCommonGiftItems uses those
     * views, so Init has to run before any common gift arrives.
     */
    public void Init(ViewGroup l, int showY) {
        this.layout = l;
        this.showY = showY;
        initUI();
        initData();
        initEvent();
    }

    private void initEvent() {

    }

    private void initUI() {
        giftFrameLayout1 = (GiftFrameLayout) layout.findViewById(R.id.gift_layout1);
        giftFrameLayout2 = (GiftFrameLayout) layout.findViewById(R.id.gift_layout2);
    }

    private void initData() {

    }

    public void addGiftAminItem(long senderUid, String senderNick, int giftID, int giftNum) {

        // An unknown gift id returns null and is ignored. A style that matches neither case falls
        // through the switch and does nothing.
        ItemInfo itemInfo = ItemInfo.getItemInfo(giftID);
        if (itemInfo != null) {
            // gift style 0: big gift, 1: common gift
            switch (itemInfo.getGiftStype(itemInfo.id)) {
                case ItemInfo.BIG_STYPE:
                    addBigGiftItems(senderUid, senderNick, giftID, giftNum);
                    break;
                case ItemInfo.COMMON_STYPE:
                    addCommonGiftItems(senderUid, senderNick, giftID, giftNum);
                    break;
            }
        }
    }

    public void addBigGiftItems(long senderUid, String senderNick, int giftID, int giftNum) {

        ItemInfo itemInfo = ItemInfo.getItemInfo(giftID);
        if (itemInfo != null) {
            // Big gifts are never merged; every send adds a new item.
            GiftAminItem headGiftAminItem = new GiftAminItem(layout, senderUid, senderNick, itemInfo);
            showBigGifts.addLast(headGiftAminItem);

            startBigGiftAnimatior();
        }
    }

    public void addCommonGiftItems(long senderUid, String senderNick, int giftID, int giftNum) {

        ItemInfo itemInfo = ItemInfo.getItemInfo(giftID);
        if (itemInfo != null) {
            // Reuses the item for this sender and gift when one exists. If sender 7 sends gift 3
            // twice, the second call finds the same entry and adds to its count.
            HashMap<Integer, GiftAminItem> playerMap = playerGifts.get(senderUid);
            GiftAminItem headGiftAminItem;
            if (playerMap == null) {
                playerMap = new HashMap<Integer, GiftAminItem>();
                playerGifts.put(senderUid, playerMap);
                headGiftAminItem = new GiftAminItem(layout, senderUid, senderNick, itemInfo);
                playerMap.put(itemInfo.id, headGiftAminItem);

            } else {
                headGiftAminItem = playerMap.get(itemInfo.id);
                if (headGiftAminItem == null) {
                    headGiftAminItem = new GiftAminItem(layout, senderUid, senderNick, itemInfo);
                    playerMap.put(itemInfo.id, headGiftAminItem);
                }
            }
            // updateTime is called after setSumNum so the expiry clock starts again from this
            // send.
            headGiftAminItem.setSumNum(giftNum);
            headGiftAminItem.updateTime();
            // The contains check keeps an item that is still queued or playing from being added a
            // second time.
            if (!showGifts.contains(headGiftAminItem)) {
                showGifts.add(headGiftAminItem);
            }

            // starGiftAnimation ignores its argument and reads the queue directly.
            starGiftAnimation(showGifts.getFirst());
        }

    }

    private void startBigGiftAnimatior() {

    }
    
    /**
     * Slot 1 takes the head of the queue whenever it is idle. Slot 2 takes the second item only
     * when slot 1 is busy and at least two items are queued. When both slots are busy, nothing
     * starts here, and waiting items are picked up later by the end-of-animation chaining.
     */
    private void starGiftAnimation(GiftAminItem model){
        if(!giftFrameLayout1.isShowing()) {
            sendGiftObjectAnimation(giftFrameLayout1, showGifts.getFirst());
        }else if(!giftFrameLayout2.isShowing() && showGifts.size() > 1){
            sendGiftObjectAnimation(giftFrameLayout2, showGifts.get(1));
        }
    }

    private void sendGiftObjectAnimation(final GiftFrameLayout view, final GiftAminItem model){
        
        view.setModel(model);
        view.startObjectAnimation();
        // Each end of animation hands the slot to the next item, so a slot keeps playing until the
        // queue runs out.
        view.setAnimatorListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                
                // The item is removed and then re-added at the front while itemAddNum still
                // exceeds itemSum, so the same slot plays it again next.
                showGifts.remove(model);
                if(model.itemAddNum > model.itemSum){
                    showGifts.addFirst(model);
                }
                if (showGifts.size() > 0) {
                    GiftAminItem item = showGifts.getFirst();

                    // If the head item is already marked as showing, the second item is used
                    // instead. If the head is the only item, nothing is chained and the slot stays
                    // idle.
                    if (item.isShow) {
                        if (showGifts.size() != 1) {
                            item = showGifts.get(1);
                        }else if(showGifts.size() == 1){
                            item = null;
                        }

                    }
                    if(item != null){
                        sendGiftObjectAnimation(view, item);
                    }
                }
            }
        });
    }

    /**
     * An AnimatorSet-based variant. On end, if counts remain, it replays the count animation
     * starting at itemSum: itemAddNum 5 and itemSum 2 give count 2. The work is done under a lock
     * on showGifts.
     */
    private void sendGiftAnimation(final GiftFrameLayout view, final GiftAminItem model) {
        view.setModel(model);
        AnimatorSet animatorSet = view.startAnimation();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                synchronized (showGifts) {
                    if (model.itemAddNum > model.itemSum) {
                        int itemSum = model.itemSum;
                        int count = (model.itemAddNum - model.itemSum) - 1;
                        view.startAnimation(count, itemSum);

                        Log.e("sendGiftAnimation", "onAnimationEnd count: " + count + " model.itemAddNum:" + model.itemAddNum + " model.itemSum: " + model.itemSum);

                    } else {
                        if (showGifts.size() > 0) {
                        }

                    }
                }
            }
        });
    }

    /**
     * Empties the common queue and the per-sender map. showBigGifts and runBarrageStates keep
     * their contents.
     */
    public void release() {
        showGifts.clear();
        playerGifts.clear();
    }

    /**
     * Returns the lowest free slot index, or -1 when both slots are occupied.
     */
    private int getFreeShowIdx() {
        if (runBarrageStates[0]) {
            if (!runBarrageStates[1]) {
                return 1;
            } else {
                return -1;
            }
        } else {
            return 0;
        }
    }

    /**
     * The first pass looks at no more than the first two queued items and expires any that hold a
     * slot and were last updated more than 3000 ms ago. An index outside the slot range clears
     * both flags. The second pass walks the queue in order and gives each free slot to an item
     * that has none, stopping when no slot is left.
     */
    private void updateShowGiftAminItem() {
        Iterator<GiftAminItem> itr = showGifts.iterator();
        int i = 0;
        while (itr.hasNext() && (i < MAX_SHOW_NUM)) {
            GiftAminItem headGiftAminItem = itr.next();
            if (headGiftAminItem.getShowIdx() > -1 && (System.currentTimeMillis() - headGiftAminItem.updateTimer) > ITEM_SHOW_ITEM) {
                if (headGiftAminItem.getShowIdx() < MAX_SHOW_NUM) {
                    runBarrageStates[headGiftAminItem.getShowIdx()] = false;

                } else {
                    runBarrageStates[0] = false;
                    runBarrageStates[1] = false;
                }
                headGiftAminItem.hide();
                showGifts.remove(headGiftAminItem);
            }
            i++;
        }
        itr = showGifts.iterator();
        while (itr.hasNext()) {
            int freeShowIdx = getFreeShowIdx();
            if (-1 == freeShowIdx) {
                break;
            }

            GiftAminItem headGiftAminItem = itr.next();
            if (headGiftAminItem.getShowIdx() == -1) {
                runBarrageStates[freeShowIdx] = true;
                headGiftAminItem.show(freeShowIdx, showY);

            }
        }
    }
}
