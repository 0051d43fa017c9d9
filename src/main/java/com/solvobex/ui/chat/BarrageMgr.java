/*
 * Static manager that queues overlay messages and scrolls them leftwards in MAX_ROW rows, with one
 * running item per row. add builds an item, creates the singleton, registers its update with
 * FrameUpdater using FRAME_TIME, queues the item and tries to start it. Each update shifts running
 * items 8 px left, frees the rows of items that have left the screen and starts at most one queued
 * item. Init must run before add, because items are inflated into its layout. removeAll detaches
 * every item and clears the queues, row flags and singleton.
 */
package com.solvobex.ui.chat;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solvobex.consts.AppGlobal;
import com.solvobex.utils.FrameUpdater;

import java.util.ArrayList;
import java.util.LinkedList;

public final class BarrageMgr {

    private static final int MAX_ROW = 3;
    private static final int FRAME_TIME = 30;
    private static LinkedList<BarrageItem> barrageItems = new LinkedList<BarrageItem>();
    private static LinkedList<BarrageItem> dels = new LinkedList<BarrageItem>();
    private static ArrayList<BarrageItem> runBarrageItems = new ArrayList<BarrageItem>();
    private final static int ROW_W = 55;
    /**
     * A row stays true while it holds a running item, and it is freed only when that item has
     * scrolled fully off-screen.
     */
    private static boolean[] runBarrageStates = new boolean[MAX_ROW];
    private static ViewGroup layout;
    private static BarrageMgr barrageMgr = null;
    private static WindowManager wm = null;
    private static int showX = 0;
    private static int showY = 160;

    private static void ShowPos(int x, int y) {
        showX = x;
        showY = y;
    }

    public static void Init(ViewGroup layout0, int x, int y) {
        ShowPos(x, y);
        BarrageMgr.layout = layout0;
    }

    public static BarrageItem add(int uid, String name, String barrageTxt) {
        BarrageItem barrageItem = new BarrageItem(layout, uid, name, barrageTxt);
        if (barrageMgr == null) {
            barrageMgr = new BarrageMgr();
            wm = (WindowManager) layout.getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        if (!FrameUpdater.isReged(barrageMgr, "update")) {
            FrameUpdater.reg(barrageMgr, "update", FRAME_TIME);
        }
        barrageItems.add(barrageItem);
        barrageMgr.addItemToRunBarrageHandler();
        return barrageItem;
    }

    public static void removeAll() {
        FrameUpdater.del(barrageMgr, "update");
        for (BarrageItem barrageItem : runBarrageItems) {
            barrageItem.remove();
        }
        for (BarrageItem barrageItem : barrageItems) {
            barrageItem.remove();
        }
        runBarrageItems.clear();
        barrageItems.clear();

        for (int i = 0; i < MAX_ROW; ++i) {
            runBarrageStates[i] = false;
        }

        if (barrageMgr != null) {
            FrameUpdater.del(barrageMgr, "update");
            barrageMgr = null;
            wm = null;
        }
    }

    private void update() {
        for (BarrageItem barrageItem : runBarrageItems) {
            // The check comes before the shift, so an item of width 200 is queued for removal once
            // x < -200 and still moves once more.
            if (barrageItem.getX() < -barrageItem.getWidth()) {
                dels.add(barrageItem);
            }
            barrageItem.setX(barrageItem.getX() - 8);
        }

        // Removal waits for this second loop because removing from runBarrageItems while iterating
        // over it would throw ConcurrentModificationException.
        for (BarrageItem barrageItem : dels) {
            barrageMgr.removeItemToRunBarrageHandler(barrageItem);
        }
        dels.clear();
        barrageMgr.addItemToRunBarrageHandler();
    }

    private void initItemXY(BarrageItem barrageItem, int row) {
        // The item starts at the display's right edge, and y rises one getPX(40) step per row; for
        // example, showY 160 and a step of 40 give y 120 for row 0 and y 40 for row 2.
        barrageItem.move(wm.getDefaultDisplay().getWidth(), showY - AppGlobal.getPX(40) * (row + 1));
    }

    private void addItemToRunBarrageHandler() {

        if (barrageItems.isEmpty()) return;
        BarrageItem barrageItem = barrageItems.get(0);

        // Rows are tried from the highest index down, so when every row is free the item takes row
        // 2, the highest on screen.
        for (int i = MAX_ROW - 1; i >= 0; --i) {
            if (!runBarrageStates[i]) {
                runBarrageStates[i] = true;
                barrageItems.remove(0);
                runBarrageItems.add(barrageItem);
                barrageMgr.initItemXY(barrageItem, i);
                barrageItem.run(i);
                return;
            }
        }
    }

    private void removeItemToRunBarrageHandler(BarrageItem item) {
        if (item.getRunRow() < MAX_ROW) {
            item.remove();
            runBarrageItems.remove(item);
            runBarrageStates[item.getRunRow()] = false;
        }
    }


}
