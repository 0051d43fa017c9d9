package com.solvobex.ui.roomlist.adapter;

import android.content.Context;

import com.solvobex.data.RoomListInfo;
import com.solvobex.ui.components.adapter.abslistview.MultiItemTypeAdapter;

import java.util.List;

/**
 * List adapter of the rooms in play. Every row is drawn by PlayingRoomDelegate on room_item. The
 * list is kept by reference, so changes to it show after notifyDataSetChanged.
 */
public class PlayingRoomListAdapter extends MultiItemTypeAdapter<RoomListInfo> {

    public PlayingRoomListAdapter(Context context, List<RoomListInfo> datas) {
        super(context, datas);
        addItemViewDelegate(new PlayingRoomDelegate());
    }
}
