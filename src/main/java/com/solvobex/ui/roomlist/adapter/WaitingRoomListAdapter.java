package com.solvobex.ui.roomlist.adapter;

import android.content.Context;

import com.solvobex.data.RoomListInfo;
import com.solvobex.ui.components.adapter.abslistview.MultiItemTypeAdapter;

import java.util.List;

/**
 * List adapter of the waiting rooms. Every row is drawn by WaitingRoomDelegate on room_item. The
 * list is kept by reference, so changes to it show after notifyDataSetChanged.
 */
public class WaitingRoomListAdapter extends MultiItemTypeAdapter<RoomListInfo> {

    public WaitingRoomListAdapter(Context context, List<RoomListInfo> datas) {
        super(context, datas);
        addItemViewDelegate(new WaitingRoomDelegate());
    }
}
