/*
 * Supplies a ViewPager with two pages, playing rooms at index 0 and waiting rooms at index 1, and
 * each page gets the IEnterRoom handler passed to the constructor. The pages are built once, in
 * the constructor, and getItem returns those same instances. Page titles come from mTabTitle and
 * follow the same index order.
 */
package com.solvobex.ui.roomlist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.roomlist.FragmentRoomPlayingList;
import com.solvobex.ui.roomlist.FragmentRoomWaitingList;
import com.solvobex.ui.roomlist.IEnterRoom;

import java.util.ArrayList;

/**
 * fragment 管理
 */
public class RoomViewPageFragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> list = new ArrayList<>();
    /**
     * getPageTitle indexes this array by page position, so its order and length must match list.
     */
    private int[] mTabTitle = {R.string.room_state_playing, R.string.room_state_waiting};
    public RoomViewPageFragmentAdapter( FragmentManager fm, IEnterRoom enterRoomHandler) {
        super(fm);
        // 正在游戏中房间在前，等待中的房间在后
        list.clear();
        // 正在游戏
        FragmentRoomPlayingList fragmentRoom =  new FragmentRoomPlayingList();
        fragmentRoom.setEnterRoomHandler(enterRoomHandler);
        list.add(fragmentRoom);

        // 等待中
        FragmentRoomWaitingList fragmentRoomWaitingList = new FragmentRoomWaitingList();
        fragmentRoomWaitingList.setEnterRoomHandler(enterRoomHandler);

        FragmentRoomWaitingList fragmentRoomWaitingList2 = new FragmentRoomWaitingList();
        fragmentRoomWaitingList2.setEnterRoomHandler(enterRoomHandler);
        // Only this waiting fragment is added, which gives getCount a value of 2.
        list.add(fragmentRoomWaitingList);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = list.get(position);
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return AppGlobal.appCurActivity.getString(mTabTitle[position]);
    }
}
